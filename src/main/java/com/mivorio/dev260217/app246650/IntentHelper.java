/*
 * Starts the outside apps the custom pages hand links to: the app-scheme opener, the plain URL
 * opener, and the intent for sms links.
 */
package com.mivorio.dev260217.app246650;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class IntentHelper {
    private IntentHelper() {
    }

    /** Hands an app-scheme link to the system as a VIEW intent; false when no app takes it. */
    static boolean openMivorioUri(Context context, Uri uri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens url in the app that views it; throws ActivityNotFoundException when there is none. */
    static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The intent that writes a message to the number of a link whose scheme is sms or smsto. */
    static Intent createSmsIntent(Uri uri, String scheme) {
        return new Intent(Intent.ACTION_SENDTO, uri);
    }
}
