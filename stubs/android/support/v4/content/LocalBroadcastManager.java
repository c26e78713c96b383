/*
 * Stand-in for the support library's LocalBroadcastManager: broadcasts go only to receivers
 * registered here, in this process, on the main thread.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    /** One manager per application. */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    /** Queues the intent for every receiver whose filter matches its action; true if any does. */
    public synchronized boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> matching = new ArrayList<>();
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            if (entry.getValue().matchAction(intent.getAction())) {
                matching.add(entry.getKey());
            }
        }
        for (BroadcastReceiver receiver : matching) {
            handler.post(() -> receiver.onReceive(context, intent));
        }
        return !matching.isEmpty();
    }
}
