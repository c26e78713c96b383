/*
 * Stand-in for the support library's AlertDialog (obfuscated as c) and its builder c.a: hands on
 * to the framework's AlertDialog. The button methods without a label get the framework's OK and
 * Cancel.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class c {
    private final AlertDialog dialog;

    c(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** Title. */
        public a a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** Message. */
        public a b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** Positive button. */
        public a a(CharSequence label, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(label, listener);
            return this;
        }

        /** Negative button. */
        public a b(CharSequence label, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(label, listener);
            return this;
        }

        /** Positive button labelled OK. */
        public a a(DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        /** Negative button labelled Cancel. */
        public a b(DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        public a a(DialogInterface.OnCancelListener listener) {
            builder.setOnCancelListener(listener);
            return this;
        }

        public c d() {
            return new c(builder.create());
        }
    }
}
