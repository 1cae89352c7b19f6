/*
 * Stand-in for the phone's camera and microphone, the players of javax.microedition.media.Manager's capture://
 * locators (the stand-in Manager in stubs/java opens them). capture://image and capture://video give a player whose
 * VideoControl takes snapshots: generated pictures (a colour gradient with the time of the shot) in the encoding and
 * size asked, as named in video.snapshot.encodings (null: the first of them). capture://audio is the microphone:
 * its RecordControl records, as long as the recording ran, AMR frames of silence when asked for encoding=amr (it has
 * no encoder), else a WAV (8 kHz, 8 bit, mono) of a tone.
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

    private final boolean amr;

    public Camera(String locator) {
        audio = locator.startsWith("capture://audio");
        amr = locator.indexOf("encoding=amr") > 0;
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
    public String getContentType() { return audio ? (amr ? "audio/amr" : "audio/x-wav") : "video/x-camera"; }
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

    /** A picture ("encoding=jpeg&width=320&height=240"): a gradient that changes with each shot, and the time it was taken. */
    public byte[] getSnapshot(String imageType) throws MediaException {
        check();
        String type = imageType != null ? imageType : (System.getProperty("video.snapshot.encodings") + " ").split(" ")[0];
        int width = field(type, "width=", WIDTH), height = field(type, "height=", HEIGHT);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        shots++;
        for (int y = 0; y < height; y++) {
            g.setColor(new Color((y * 2 + shots * 40) % 256, 128, 255 - y * 255 / height));
            g.drawLine(0, y, width, y);
        }
        g.setColor(Color.WHITE);
        g.drawString("stand-in camera", 8, 20);
        g.drawString(new java.util.Date().toString().substring(11, 19), 8, height - 10);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(image, type.replaceAll(".*encoding=(image/)?([a-z]+).*", "$2"), out)) throw new MediaException("no encoding " + type);
            return out.toByteArray();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
    }

    private static int field(String type, String name, int otherwise) {
        int i = type.indexOf(name);
        return i < 0 ? otherwise : Integer.parseInt(type.substring(i + name.length()).split("&")[0].trim());
    }

    public void setRecordStream(java.io.OutputStream stream) { recordStream = stream; }
    public void startRecord() { recordStart = System.currentTimeMillis(); }
    public void stopRecord() { if (recordStart > 0) { recorded += System.currentTimeMillis() - recordStart; recordStart = 0; } }

    /** Writes what was recorded, as long as the recording ran: AMR, a frame of silence (NO_DATA) each 20 ms, or a WAV
     * of a 440 Hz tone, 8000 samples a second. */
    public void commit() throws IOException {
        stopRecord();
        if (amr) {
            byte[] frames = new byte[(int) (recorded / 20)];
            java.util.Arrays.fill(frames, (byte) 0x7C);
            recordStream.write("#!AMR\n".getBytes("US-ASCII"));
            recordStream.write(frames);
            recordStream.flush();
            recorded = 0;
            return;
        }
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
