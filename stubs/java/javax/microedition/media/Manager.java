/*
 * Stand-in for JSR-135's javax.microedition.media.Manager, which MicroEmulator's media add-on (microemu-jsr-135)
 * would supply; built into target/classes, it stands before MicroEmulator's MIDP Manager (no players, no capture).
 * Only the members the program calls. The phone's devices: capture:// opens the camera or the microphone
 * (standin.Camera), a stream of audio/amr or audio/x-wav the loudspeaker (standin.Loudspeaker).
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;

public final class Manager {
    private static final String[] PLAYABLE = { "audio/amr", "audio/x-wav" };

    /** The types the loudspeaker plays; for "capture" the microphone's, from the device properties
     * supports.audio.capture and audio.encodings: "audio" and the audio/... of each encoding. */
    public static String[] getSupportedContentTypes(String protocol) {
        if (!"capture".equals(protocol)) return PLAYABLE;
        Vector v = new Vector();
        String encodings = "true".equals(System.getProperty("supports.audio.capture")) ? System.getProperty("audio.encodings") : null;
        for (int i = encodings == null ? -1 : encodings.indexOf("encoding="); i >= 0; i = encodings.indexOf("encoding=", i + 1)) {
            if (v.isEmpty()) v.addElement("audio");
            String name = encodings.substring(i + 9).split("[ &]")[0];
            v.addElement(name.equals("pcm") ? "audio/x-wav" : "audio/" + name);
        }
        String[] types = new String[v.size()];
        v.copyInto(types);
        return types;
    }

    /** The loudspeaker's types come from files and HTTP (or a stream); the others from nowhere. */
    public static String[] getSupportedProtocols(String type) {
        return java.util.Arrays.asList(PLAYABLE).contains(type) ? new String[] { "file", "http" } : new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.startsWith("capture://")) return createPlayer(Connector.openInputStream(locator), locator.endsWith(".amr") ? PLAYABLE[0] : PLAYABLE[1]);
        if (locator.startsWith("capture://audio") && !"true".equals(System.getProperty("supports.audio.capture"))) throw new MediaException("no audio capture");
        return new standin.Camera(locator);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (!java.util.Arrays.asList(PLAYABLE).contains(type)) throw new MediaException("no player for " + type);
        return new standin.Loudspeaker(stream, type);
    }
}
