/*
 * Stand-in for the phone's loudspeaker: the player that the stand-in javax.microedition.media.Manager gives for a
 * stream of audio/amr or audio/x-wav (this machine has no sound device). It reads the stream and works out the
 * duration from the data (AMR: 20 ms a frame; WAV: the data length over the byte rate), reports STARTED on start()
 * and END_OF_MEDIA once that time has passed; stop() and close() end it sooner.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class Loudspeaker implements Player, Runnable {
    /** An AMR frame's bytes after its header byte, by frame type. */
    private static final int[] AMR_FRAME = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
    private final Vector listeners = new Vector();
    private final String type;
    private final long duration;
    private int state = UNREALIZED;
    private long played, startedAt;

    public Loudspeaker(InputStream stream, String type) throws IOException, MediaException {
        this.type = type;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0;) out.write(buffer, 0, n);
        byte[] d = out.toByteArray();
        long ms = 0;
        if (type.equals("audio/amr") && new String(d, 0, Math.min(6, d.length), "US-ASCII").equals("#!AMR\n")) {
            for (int i = 6; i < d.length; i += 1 + AMR_FRAME[d[i] >> 3 & 15]) ms += 20;
        } else if (type.equals("audio/x-wav") && d.length >= 44 && new String(d, 8, 4, "US-ASCII").equals("WAVE")) {
            ms = (d.length - 44) * 1000L / (d[28] & 255 | (d[29] & 255) << 8 | (d[30] & 255) << 16 | (d[31] & 255) << 24);
        } else {
            throw new MediaException("not " + type);
        }
        duration = ms * 1000;
    }

    private void fire(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
    }

    /** Plays: waits until the end of the media unless stopped or closed first. */
    public void run() {
        synchronized (this) {
            for (long left; state == STARTED && (left = (duration / 1000 - played) - (System.currentTimeMillis() - startedAt)) > 0;) {
                try { wait(left); } catch (InterruptedException e) { return; }
            }
            if (state != STARTED) return;
            state = PREFETCHED;
            played = 0;
        }
        fire(PlayerListener.END_OF_MEDIA, new Long(duration));
    }

    public void realize() { check(); if (state < REALIZED) state = REALIZED; }
    public void prefetch() { realize(); if (state < PREFETCHED) state = PREFETCHED; }
    public void start() {
        synchronized (this) {
            prefetch();
            if (state == STARTED) return;
            state = STARTED;
            startedAt = System.currentTimeMillis();
        }
        fire(PlayerListener.STARTED, new Long(played * 1000));
        new Thread(this).start();
    }
    public void stop() {
        synchronized (this) {
            check();
            if (state != STARTED) return;
            state = PREFETCHED;
            played += System.currentTimeMillis() - startedAt;
            notifyAll();
        }
        fire(PlayerListener.STOPPED, new Long(played * 1000));
    }
    public void deallocate() { }
    public void close() {
        synchronized (this) {
            if (state == CLOSED) return;
            state = CLOSED;
            notifyAll();
        }
        fire(PlayerListener.CLOSED, null);
    }
    public long setMediaTime(long time) { check(); return played * 1000; }
    public long getMediaTime() { return state == STARTED ? (played + System.currentTimeMillis() - startedAt) * 1000 : played * 1000; }
    public int getState() { return state; }
    public long getDuration() { return duration; }
    public String getContentType() { return type; }
    public void setLoopCount(int count) { }
    public void addPlayerListener(PlayerListener l) { if (l != null) listeners.addElement(l); }
    public void removePlayerListener(PlayerListener l) { listeners.removeElement(l); }
    public Control[] getControls() { return new Control[0]; }
    public Control getControl(String name) { return null; }

    private void check() {
        if (state == CLOSED) throw new IllegalStateException("closed");
    }
}
