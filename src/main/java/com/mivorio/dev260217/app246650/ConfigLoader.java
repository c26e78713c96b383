/*
 * Loads the configuration id a custom page keeps from its creation: the theme the manifest gives
 * the app.
 */
package com.mivorio.dev260217.app246650;

import android.content.Context;

final class ConfigLoader {
    private ConfigLoader() {
    }

    /** The app's theme resource id, 0 when the manifest sets none. */
    static int loadConfigId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
