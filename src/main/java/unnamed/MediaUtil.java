package unnamed;

import javax.microedition.media.Player;

/**
 * Helpers for MMAPI players.
 */
public final class MediaUtil {
    /** Closes a player, if any, ignoring its failures. */
    public static void closeQuietly(Player player) {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }
        }
    }

    /** The camera through the video capture locator, realized; null when there is none. */
    public static Player createFallbackPlayer() {
        return FileManagerScreen.createVideoPlayer();
    }
}
