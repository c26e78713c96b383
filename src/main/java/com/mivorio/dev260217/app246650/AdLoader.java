/*
 * The app's front to the ad service: loads the content banner into a screen's ad layout, and asks
 * for the next interstitial a while after the last one was used.
 */
package com.mivorio.dev260217.app246650;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import ads.AdService;

final class AdLoader {
    /** Delay before another interstitial is requested, so that a run of no-fills doesn't spin. */
    static final long REQUEST_DELAY_MS = 60000;

    static InterstitialHelper interstitial;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable loadInterstitial = () -> {
        if (interstitial != null) {
            interstitial.load();
        }
    };

    private AdLoader() {
    }

    /** Shows the banner for adUnit in layout, or hides the layout when none is served. */
    static void loadContentAd(Activity activity, LinearLayout layout, String adUnit) {
        if (layout == null) {
            return;
        }
        AdService.loadBanner(activity, adUnit, new AdService.Listener() {
            @Override
            public void onAdLoaded(View ad) {
                layout.removeAllViews();
                layout.addView(ad);
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                layout.removeAllViews();
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    static void request() {
        handler.removeCallbacks(loadInterstitial);
        handler.postDelayed(loadInterstitial, REQUEST_DELAY_MS);
    }
}
