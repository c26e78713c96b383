/*
 * Audio playback, as far as the app's broadcasts name it.
 */
package com.mivorio.dev260217.app246650;

final class AudioPlayer {
    /** The playback states that a playback broadcast carries by name. */
    enum PlaybackState {
        Playing,
        Paused,
        Stopped
    }

    private AudioPlayer() {
    }
}
