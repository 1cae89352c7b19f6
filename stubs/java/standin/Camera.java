/*
 * Stand-in for the phone's camera. MicroEmulator's Manager.createPlayer("capture://...") returns null (it has no
 * capture devices); where it does, this gives a player whose VideoControl takes snapshots: generated PNG pictures
 * (a colour gradient with the time of the shot). The program's own capture path runs on it unchanged. For a stream
 * of a type MicroEmulator can't play, createPlayer throws MediaException as a phone does (it answers null).
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class Camera implements Player, VideoControl {
    private static final int WIDTH = 160;
    private static final int HEIGHT = 120;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private int displayWidth = WIDTH;
    private int displayHeight = HEIGHT;
    private int shots;

    /** Manager.createPlayer(locator); for a capture locator that the platform can't open, the stand-in camera. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        Player player = Manager.createPlayer(locator);
        if (player == null && locator.startsWith("capture://")) {
            player = new Camera();
        }
        return player;
    }

    /** Manager.createPlayer(stream, type) as the MMAPI spec has it: MicroEmulator answers null for a type it can't
     * play (AMR among them), where a phone throws MediaException. */
    public static Player createPlayer(java.io.InputStream stream, String type) throws IOException, MediaException {
        Player player = Manager.createPlayer(stream, type);
        if (player == null) {
            throw new MediaException("no player for " + type);
        }
        return player;
    }

    private void fire(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }

    public void realize() throws MediaException { check(); if (state < REALIZED) state = REALIZED; }
    public void prefetch() throws MediaException { realize(); if (state < PREFETCHED) state = PREFETCHED; }
    public void start() throws MediaException { prefetch(); state = STARTED; fire(PlayerListener.STARTED, new Long(0)); }
    public void stop() throws MediaException { check(); if (state == STARTED) { state = PREFETCHED; fire(PlayerListener.STOPPED, new Long(0)); } }
    public void deallocate() { if (state > REALIZED) state = REALIZED; }
    public void close() { if (state != CLOSED) { state = CLOSED; fire(PlayerListener.CLOSED, null); } }
    public long setMediaTime(long time) throws MediaException { check(); return 0; }
    public long getMediaTime() { return TIME_UNKNOWN; }
    public int getState() { return state; }
    public long getDuration() { return TIME_UNKNOWN; }
    public String getContentType() { return "video/x-camera"; }
    public void setLoopCount(int count) { }
    public void addPlayerListener(PlayerListener l) { if (l != null) listeners.addElement(l); }
    public void removePlayerListener(PlayerListener l) { listeners.removeElement(l); }
    public Control[] getControls() { return new Control[] { this }; }
    public Control getControl(String type) { return type.endsWith("VideoControl") ? this : null; }

    private void check() {
        if (state == CLOSED) throw new IllegalStateException("closed");
    }

    public Object initDisplayMode(int mode, Object arg) { return null; }
    public void setDisplayLocation(int x, int y) { }
    public void setDisplaySize(int width, int height) { displayWidth = width; displayHeight = height; }
    public int getDisplayWidth() { return displayWidth; }
    public int getDisplayHeight() { return displayHeight; }
    public int getSourceWidth() { return WIDTH; }
    public int getSourceHeight() { return HEIGHT; }
    public void setVisible(boolean visible) { }

    /** A PNG picture: a gradient that changes with each shot, and the time it was taken. */
    public byte[] getSnapshot(String imageType) throws MediaException {
        check();
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        shots++;
        for (int y = 0; y < HEIGHT; y++) {
            g.setColor(new Color((y * 2 + shots * 40) % 256, 128, 255 - y * 2));
            g.drawLine(0, y, WIDTH, y);
        }
        g.setColor(Color.WHITE);
        g.drawString("stand-in camera", 8, 20);
        g.drawString(new java.util.Date().toString().substring(11, 19), 8, HEIGHT - 10);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
    }
}
