package unnamed;

import javax.microedition.media.control.VideoControl;

/**
 * The camera settings' test shot: once the camera has started, takes one picture in the chosen encoding (none
 * chosen: the phone's default), closes the camera, and closes the notice; when no picture comes, says so.
 */
final class SnapshotTestThread extends Thread {
    private final ConfigScreen screen;

    SnapshotTestThread(ConfigScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        byte[] shot = null;
        try {
            VideoControl video = ConfigScreen.getVideoControl(screen);
            String encoding = ConfigScreen.getSelectedOption(screen);
            if (video != null) {
                shot = video.getSnapshot(encoding.length() > 0 ? encoding : null);
            }
        } catch (OutOfMemoryError e) {
            AppController.logError("ConfigScreen.snapshot");
        } catch (Exception e) {
            shot = null;
        }
        MediaUtil.closeQuietly(ConfigScreen.getPlayer(screen));
        ConfigScreen.clearPlayer(screen, null);
        ConfigScreen.clearVideoControl(screen, null);
        ConfigScreen.getController(screen).closeAlert();
        if (shot == null || shot.length == 0) {
            ConfigScreen.getCore(screen).showDialog(40, null, AppState.getString((short) 230), screen);
        }
        AppController.repaintCanvas();
    }
}
