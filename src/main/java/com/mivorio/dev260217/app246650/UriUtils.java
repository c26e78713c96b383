/*
 * Checks and display forms of the links the custom pages route: which links are the app's own
 * (scheme "mivorio"), which the WebView may load itself, the number of a tel link, and the text a
 * failure toast shows.
 */
package com.mivorio.dev260217.app246650;

import android.net.Uri;

final class UriUtils {
    /** Longest display text a toast shows whole. */
    static final int MAX_DISPLAY_LENGTH = 60;

    private UriUtils() {
    }

    /** Whether the link uses the app's own scheme, which the pages hand to IntentHelper. */
    static boolean isMivorioUri(Uri uri) {
        return "mivorio".equalsIgnoreCase(uri.getScheme());
    }

    /** Whether the link is local (a file, such as a bundled page). */
    static boolean isLocalUri(Uri uri) {
        return "file".equalsIgnoreCase(uri.getScheme());
    }

    /** Whether the WebView may load the link itself: local links and web pages. */
    static boolean shouldLoadInWebView(Uri uri) {
        String scheme = uri.getScheme();
        return isLocalUri(uri) || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** The bare number of a tel link, without the scheme. */
    static String getPhoneNumber(Uri uri) {
        return uri.getSchemeSpecificPart();
    }

    /** The tel: form of a tel link, for the dialer. */
    static Uri getTelUri(Uri uri) {
        return Uri.fromParts("tel", getPhoneNumber(uri), null);
    }

    /** The link as a reader sees it, with escapes decoded. */
    static String getDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** The display text cut to MAX_DISPLAY_LENGTH characters, ending in an ellipsis when cut. */
    static String shortenForDisplay(String text) {
        return text.length() <= MAX_DISPLAY_LENGTH ? text : text.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
    }
}
