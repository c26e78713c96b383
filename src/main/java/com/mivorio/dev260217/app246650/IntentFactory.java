/*
 * Builds the URIs the custom pages hand to other apps. The code passed beside a URI is kept
 * opaque: nothing decodes it, and the URI keeps its scheme and data.
 */
package com.mivorio.dev260217.app246650;

import android.net.Uri;

final class IntentFactory {
    private IntentFactory() {
    }

    /** The URI to start an app with, for the given code; the URI is handed on as it is. */
    static Uri tagUri(Uri uri, int code) {
        return uri;
    }

    /** The tel: URI of a bare phone number, for the given code. */
    static Uri tagUri(String number, int code) {
        return tagUri(Uri.fromParts("tel", number, null), code);
    }

    /** The URI to open outside the app for a link the WebView does not load: the link itself. */
    static Uri resolveExternalUri(Uri uri) {
        return uri;
    }
}
