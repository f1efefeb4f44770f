package places;

import android.media.MediaPlayer;

/**
 * Holds the one media player the chat plays voice and sound attachments with, so a screen can
 * stop and free it when it closes.
 */
public final class PlacesManager {
    private static MediaPlayer player;

    private PlacesManager() {
    }

    /** True while a player exists and is playing. */
    public static synchronized boolean isActive() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // already stopped or never prepared
            }
        }
    }

    public static synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
