/*
 * Stand-in for the phone's camera. MicroEmulator's Manager.createPlayer("capture://...") returns null (it has no
 * capture devices); where it does, this gives a player whose VideoControl takes snapshots: generated PNG pictures
 * (a colour gradient with the time of the shot). The program's own capture path runs on it unchanged. For a stream
 * of a type MicroEmulator can't play, createPlayer throws MediaException as a phone does (it answers null).
 * capture://audio is the microphone: where the device says so (the MMAPI system properties supports.audio.capture
 * and audio.encodings), its RecordControl records a WAV (8 kHz, 8 bit, mono) of a tone, as long as the recording ran.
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
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

public final class Camera implements Player, VideoControl, RecordControl {
    private static final int WIDTH = 160;
    private static final int HEIGHT = 120;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private int displayWidth = WIDTH;
    private int displayHeight = HEIGHT;
    private int shots;
    private final boolean audio;
    private java.io.OutputStream recordStream;
    private long recordStart;
    private long recorded;

    private Camera(boolean audio) {
        this.audio = audio;
    }

    /** Manager.getSupportedContentTypes(protocol); for "capture", where the platform names none, the microphone's
     * types from the device properties: "audio" and the audio/... of each of audio.encodings. */
    public static String[] getSupportedContentTypes(String protocol) {
        String[] types = Manager.getSupportedContentTypes(protocol);
        if ((types == null || types.length == 0) && "capture".equals(protocol)
                && "true".equals(System.getProperty("supports.audio.capture"))) {
            Vector v = new Vector();
            v.addElement("audio");
            String encodings = System.getProperty("audio.encodings");
            for (int i = encodings == null ? -1 : encodings.indexOf("encoding="); i >= 0; i = encodings.indexOf("encoding=", i + 1)) {
                int end = encodings.indexOf(' ', i);
                String name = encodings.substring(i + 9, end < 0 ? encodings.length() : end);
                name = name.indexOf('&') < 0 ? name : name.substring(0, name.indexOf('&'));
                v.addElement(name.equals("pcm") ? "audio/x-wav" : "audio/" + name);
            }
            types = new String[v.size()];
            v.copyInto(types);
        }
        return types;
    }

    /** Manager.createPlayer(locator); for a capture locator that the platform can't open, the stand-in camera. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        Player player = Manager.createPlayer(locator);
        if (player == null && locator.startsWith("capture://")) {
            player = new Camera(locator.startsWith("capture://audio"));
            if (((Camera) player).audio && !"true".equals(System.getProperty("supports.audio.capture"))) {
                throw new MediaException("no audio capture");
            }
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
    public String getContentType() { return audio ? "audio/x-wav" : "video/x-camera"; }
    public void setLoopCount(int count) { }
    public void addPlayerListener(PlayerListener l) { if (l != null) listeners.addElement(l); }
    public void removePlayerListener(PlayerListener l) { listeners.removeElement(l); }
    public Control[] getControls() { return new Control[] { this }; }
    public Control getControl(String type) { return type.endsWith(audio ? "RecordControl" : "VideoControl") ? this : null; }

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

    public void setRecordStream(java.io.OutputStream stream) { recordStream = stream; }
    public void startRecord() { recordStart = System.currentTimeMillis(); }
    public void stopRecord() { if (recordStart > 0) { recorded += System.currentTimeMillis() - recordStart; recordStart = 0; } }

    /** Writes what was recorded: a WAV of a 440 Hz tone, 8000 samples a second, as long as the recording ran. */
    public void commit() throws IOException {
        stopRecord();
        int n = (int) (recorded * 8);
        byte[] wav = new byte[44 + n];
        String[] tags = { "RIFF", "WAVE", "fmt ", "data" };
        int[] at = { 0, 8, 12, 36 };
        for (int i = 0; i < tags.length; i++) System.arraycopy(tags[i].getBytes("US-ASCII"), 0, wav, at[i], 4);
        int[][] fields = { { 4, 36 + n, 4 }, { 16, 16, 4 }, { 20, 1, 2 }, { 22, 1, 2 }, { 24, 8000, 4 }, { 28, 8000, 4 },
                { 32, 1, 2 }, { 34, 8, 2 }, { 40, n, 4 } };
        for (int i = 0; i < fields.length; i++)
            for (int b = 0; b < fields[i][2]; b++) wav[fields[i][0] + b] = (byte) (fields[i][1] >> (8 * b));
        for (int i = 0; i < n; i++) wav[44 + i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        recordStream.write(wav);
        recordStream.flush();
        recorded = 0;
    }
}
