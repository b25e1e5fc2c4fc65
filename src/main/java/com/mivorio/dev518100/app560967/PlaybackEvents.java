/*
 * A holder for the playback state enum, whose only value is Paused.
 */
package com.mivorio.dev518100.app560967;

/**
 * What the audio service's playback broadcasts report.
 */
public final class PlaybackEvents {

    private PlaybackEvents() {
    }

    public enum PlaybackState {
        Paused
    }
}
