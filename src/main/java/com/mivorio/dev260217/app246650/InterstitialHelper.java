/*
 * The interstitial helper the app creates over the ad service. The first helper also registers
 * the playback receiver on the local broadcast manager.
 */
package com.mivorio.dev260217.app246650;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.view.View;

import ads.AdService;

/**
 * Keeps its own ad state in state, moved by load and showAd and by the ad service's listener
 * callbacks.
 */
final class InterstitialHelper extends InterstitialHelperBase implements AdService.Listener {
    /**
     * Holds one of the AdState values; a new helper starts idle.
     */
    private int state = AdState.STATE_IDLE;

    InterstitialHelper(Context context) {
        // The app context, the local broadcast manager and the receiver are set up only while
        // appContext is still null.
        if (appContext == null) {
            appContext = context.getApplicationContext();
            localReceiverManager = android.support.v4.content.LocalBroadcastManager.getInstance(appContext);
            serviceReceiver = new AudioServiceReceiver();
            localReceiverManager.registerReceiver(serviceReceiver, new IntentFilter(""));
        }
        // AdLoader's delayed request reaches the most recently created helper, as this assignment
        // replaces any earlier one.
        AdLoader.interstitial = this;
        // Every helper starts its first request at construction.
        load();
    }

    @Override
    protected boolean canShow() {
        // Needs both an app context and an ad in the loaded state.
        return isReady() && isLoaded();
    }

    @Override
    protected int getState() {
        return state;
    }

    @Override
    protected boolean isLoaded() {
        return state == AdState.STATE_LOADED;
    }

    @Override
    protected boolean isReady() {
        return appContext != null;
    }

    @Override
    protected void load() {
        // No second request while one is loading or an ad is showing; from idle, loaded, failed or
        // closed a new one starts.
        if (state != AdState.STATE_LOADING && state != AdState.STATE_SHOWING) {
            state = AdState.STATE_LOADING;
            AdService.loadInterstitial(appContext, getPlacementKey(), this);
        }
    }

    @Override
    protected boolean showAd(Activity activity) {
        if (!isLoaded()) {
            return false;
        }
        // Stays showing until onAdClosed, so load() ignores requests in between.
        state = AdState.STATE_SHOWING;
        AdService.showInterstitial(activity);
        return true;
    }

    @Override
    public void onAdLoaded(View ad) {
        state = AdState.STATE_LOADED;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The failed state lets the next load() start a new request.
        state = AdState.STATE_FAILED;
        onAdFinished();
    }

    @Override
    public void onAdClosed() {
        // The closed state lets the next load() request another ad.
        state = AdState.STATE_CLOSED;
        onAdDismissed();
    }
}
