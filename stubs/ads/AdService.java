/*
 * Stand-in for the ad network's SDK, which is not rebuilt here. It serves no ad: every banner and
 * interstitial request ends in a no-fill, so ad layouts stay empty and interstitials never show.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AdService {
    public static final int ERROR_NO_FILL = 3;

    /** Told how a request ended; a served ad arrives as a view (null for an interstitial). */
    public interface Listener {
        void onAdLoaded(View ad);

        void onAdFailedToLoad(int errorCode);

        void onAdClosed();
    }

    private AdService() {
    }

    public static void loadBanner(Context context, String adUnit, Listener listener) {
        listener.onAdFailedToLoad(ERROR_NO_FILL);
    }

    public static void loadInterstitial(Context context, String placement, Listener listener) {
        listener.onAdFailedToLoad(ERROR_NO_FILL);
    }

    public static void showInterstitial(Activity activity) {
    }
}
