/*
 * Stand-in for the analytics service, which is not rebuilt here: each event is written to the log.
 */
package analytics;

import android.util.Log;

public final class AnalyticsService {
    public static final String TAG = "Analytics";

    private AnalyticsService() {
    }

    public static void send(String category, String action, String label) {
        Log.i(TAG, label == null ? category + " / " + action : category + " / " + action + " / " + label);
    }
}
