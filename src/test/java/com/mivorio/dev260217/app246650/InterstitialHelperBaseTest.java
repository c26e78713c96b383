/*
 * Checks InterstitialHelperBase's callback and broadcast handling without a real ad. A scripted
 * subclass fixes the ad's state and whether it can show, and each test fires the ad events by
 * hand. Static fields of the base class are shared by every instance and every test, so they are
 * cleared before each test.
 */
package com.mivorio.dev260217.app246650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

    /**
     * Counts callback runs; JUnit makes a new test object for each test, so the count starts at 0
     * every time.
     */
    private int runs;

    /** An ad whose state the test sets, shown when it can be. */
    static final class ScriptedAd extends InterstitialHelperBase {
        /**
         * Compared with the AdState constants; isLoaded is true only for STATE_LOADED.
         */
        int state;
        boolean canShow;

        @Override
        protected boolean canShow() {
            return canShow;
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
            return true;
        }

        /**
         * Does nothing, so no load changes the state behind the test's back.
         */
        @Override
        protected void load() {
        }

        @Override
        protected boolean showAd(Activity activity) {
            return canShow;
        }
    }

    @Before
    public void clearSharedState() {
        InterstitialHelperBase.appContext = null;
        InterstitialHelperBase.awaitingAudioItem = false;
        InterstitialHelperBase.pausedAudioItem = null;
    }

    @Test
    public void actionRunsAtOnceWhenNoAdIsServed() {
        // This plain helper, built on the application, has no ad to show, so the action must run
        // at once and the call must return false.
        InterstitialHelper helper = new InterstitialHelper(RuntimeEnvironment.getApplication());

        assertFalse(helper.showWithCallback(() -> runs++));

        assertEquals(1, runs);
    }

    @Test
    public void waitingActionRunsOnceWhenTheAdIsDismissedOrFinished() {
        ScriptedAd ad = new ScriptedAd();
        ad.state = AdState.STATE_SHOWING;
        ad.canShow = true;

        ad.showWithCallback(() -> runs++);
        // While the state is still showing, a finish does not release the action.
        ad.onAdFinished();
        assertEquals(0, runs);

        ad.state = AdState.STATE_CLOSED;
        // A dismissal after closing runs the action once, and the finish that follows does not run
        // it again.
        ad.onAdDismissed();
        ad.onAdFinished();
        assertEquals(1, runs);

        ad.state = AdState.STATE_SHOWING;
        ad.showWithCallback(() -> runs++);
        ad.state = AdState.STATE_FAILED;
        // In the failed state a dismissal leaves the second action waiting, but a finish runs it.
        ad.onAdDismissed();
        assertEquals(1, runs);
        ad.onAdFinished();
        assertEquals(2, runs);
    }

    /**
     * The broadcast's state name and item share the blank extra key, so a Paused broadcast carries
     * no item: taking it stores null in place of the sentinel.
     */
    @Test
    public void receiverTakesOnlyTheFirstPauseWhileAwaiting() {
        // Building a helper sets up the local receiver manager that the broadcasts below go
        // through.
        new InterstitialHelper(RuntimeEnvironment.getApplication());
        AudioItem sentinel = new AudioItem();
        InterstitialHelperBase.pausedAudioItem = sentinel;

        // Not awaiting, so the pause is ignored.
        broadcast("Paused");
        assertSame(sentinel, InterstitialHelperBase.pausedAudioItem);

        InterstitialHelperBase.awaitingAudioItem = true;
        // Awaiting, but a Playing state is ignored as well.
        broadcast("Playing");
        assertSame(sentinel, InterstitialHelperBase.pausedAudioItem);
        broadcast("Paused");
        assertNull(InterstitialHelperBase.pausedAudioItem);
        assertFalse(InterstitialHelperBase.awaitingAudioItem);

        // The first pause that was taken cleared awaiting, so a later pause is ignored.
        InterstitialHelperBase.pausedAudioItem = sentinel;
        broadcast("Paused");
        assertSame(sentinel, InterstitialHelperBase.pausedAudioItem);
    }

    private static void broadcast(String state) {
        assertNotNull(InterstitialHelperBase.localReceiverManager);
        // Empty action and empty extra key, with the state string stored under that key; idling
        // the main looper then delivers the broadcast.
        InterstitialHelperBase.localReceiverManager.sendBroadcast(new Intent("").putExtra("", state));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
