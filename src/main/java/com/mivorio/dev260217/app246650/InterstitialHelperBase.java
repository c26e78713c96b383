/*
 * Coordinates an action that must wait for an interstitial ad. showWithCallback stores the action,
 * which runs at most once: either at once, or when a subclass reports that the ad finished, failed
 * or was dismissed. Subclasses supply the ad's state and readiness through the abstract methods,
 * and every path that runs the action also asks AdLoader for another load. The static fields are
 * shared by all instances, and AudioServiceReceiver fills pausedAudioItem from a playback
 * broadcast.
 */
package com.mivorio.dev260217.app246650;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    boolean available = true;
    private Runnable pendingAction;
    static Context appContext = null;
    static android.support.v4.content.LocalBroadcastManager localReceiverManager = null;
    static boolean awaitingAudioItem = false;
    static AudioItem pausedAudioItem = null;
    static AudioServiceReceiver serviceReceiver = null;

    /**
     * Clearing after the run means any later trigger finds null and does nothing, so each stored
     * action runs at most once.
     */
    private void runPendingAction() {
        if (this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }

    }

    public String getPlacementKey() {
        return "developer_forgot_about_this_one";
    }

    protected abstract boolean canShow();

    protected abstract int getState();

    protected abstract boolean isLoaded();

    protected abstract boolean isReady();

    protected abstract void load();

    protected final void onAdDismissed() {
        if (this.getState() == AdState.STATE_CLOSED) {
            this.runPendingAction();
        }

        AdLoader.request();
    }

    protected final void onAdFinished() {
        if (this.getState() == AdState.STATE_FAILED || this.getState() == AdState.STATE_CLOSED) {
            this.runPendingAction();
        }

        AdLoader.request();
    }

    protected abstract boolean showAd(Activity activity);

    /**
     * In STATE_IDLE the action runs at once. Otherwise it runs now only if canShow is false
     * or the state is STATE_LOADED; in any other state it waits for onAdDismissed or onAdFinished.
     * The result is canShow, not whether the action ran.
     */
    public final boolean showWithCallback(Runnable action) {
        this.pendingAction = action;
        if (this.getState() == AdState.STATE_IDLE) {
            this.runPendingAction();
            AdLoader.request();
        }

        boolean canShow = this.canShow();
        if (!canShow || this.getState() == AdState.STATE_LOADED) {
            this.runPendingAction();
            AdLoader.request();
        }

        return canShow;
    }

    /**
     * Only the Paused state matters. While awaitingAudioItem is set, the broadcast's parcelable
     * item is kept as pausedAudioItem and the flag is cleared, so only the first pause after
     * arming is captured. valueOf throws for a missing or unknown state name.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("".equals(intent.getAction())) {
                    String stateName = intent.getStringExtra("");
                    switch (AudioPlayer.PlaybackState.valueOf(stateName)) {
                        case Paused:
                            if (InterstitialHelperBase.awaitingAudioItem) {
                                InterstitialHelperBase.pausedAudioItem = (AudioItem) intent.getParcelableExtra("");
                                InterstitialHelperBase.awaitingAudioItem = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }
}
