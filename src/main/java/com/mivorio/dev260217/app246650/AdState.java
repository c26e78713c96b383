/*
 * The states of an interstitial ad, as InterstitialHelperBase.getState() reports them.
 */
package com.mivorio.dev260217.app246650;

final class AdState {
    static final int STATE_IDLE = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_LOADED = 2;
    static final int STATE_SHOWING = 3;
    static final int STATE_FAILED = 4;
    static final int STATE_CLOSED = 5;

    private AdState() {
    }
}
