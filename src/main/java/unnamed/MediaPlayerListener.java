package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Releases the sound player of {@link UiHelper} when its sound has played to the end or failed.
 */
public final class MediaPlayerListener implements PlayerListener {
    private final UiHelper owner;

    public MediaPlayerListener(UiHelper owner) {
        this.owner = owner;
    }

    public void playerUpdate(Player player, String event, Object data) {
        if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.ERROR.equals(event)) {
            owner.closePlayer();
        }
    }
}
