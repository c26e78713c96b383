/*
 * Tells the galleries how to set a wallpaper when no app takes the "set as" chooser: through the
 * fallback screen when the app names one (it names none, so the galleries write it directly).
 */
package com.mivorio.dev260217.app246650;

import android.app.Activity;
import android.content.Intent;

final class ActivityFallbackHelper {
    /** The screen shown when no app takes a "set as" request; null when there is none. */
    static Class<? extends Activity> fallbackActivity;

    private ActivityFallbackHelper() {
    }

    /** The ACTION_ATTACH_DATA ("set as") chooser exists on every platform version. */
    static boolean isSetAsIntentSupported() {
        return true;
    }

    static boolean hasFallbackActivity() {
        return fallbackActivity != null;
    }

    static void startFallbackActivity(Activity activity) {
        activity.startActivity(new Intent(activity, fallbackActivity));
    }
}
