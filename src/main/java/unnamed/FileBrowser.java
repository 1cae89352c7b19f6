package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

/**
 * The phone's folders and files (JSR-75 FileConnection): lists the roots and folders, reads the chosen file and
 * queues it, Base64 in 4096-byte chunks, for the in-band transfer of its controller; takes camera snapshots;
 * keeps the phone book as a vCard file; records voice messages from the microphone. Each job runs in its own thread
 * and reports to the listener.
 */
public final class FileBrowser implements Runnable {
    private static final int ROOTS = 1, DIRECTORY = 2, SEND_FILE = 3, SEND_DATA = 4, SNAPSHOT = 5, EXPORT = 6, LOAD = 7, RECORD = 8;
    private static final String CONTACTS = "contacts.vcf";
    private final ResultListener listener;
    private AppController controller;
    private String path;
    private int job;
    private byte[] data;
    private VideoControl video;
    private Suggestion[] contacts;
    private boolean transferring;
    private int limit;
    private boolean ended, dropped, done;

    public FileBrowser(ResultListener listener) {
        this.listener = listener;
    }

    private void run(int job) {
        this.job = job;
        new Thread(this).start();
    }

    public void attach(AppController controller) {
        this.controller = controller;
    }

    public void setTransferring(boolean transferring) {
        this.transferring = transferring;
    }

    /** Goes into a folder (or selects a file) by its URL, or one folder up with "..". */
    public void setPath(String path) {
        if ("..".equals(path)) {
            int slash = this.path.lastIndexOf('/', this.path.length() - 2);
            this.path = slash > "file:///".length() ? this.path.substring(0, slash + 1) : null;
        } else {
            this.path = path.startsWith("file://") ? path : "file:///" + path;
        }
    }

    public boolean isRoot() {
        return path == null || path.indexOf('/', "file:///".length()) == path.length() - 1;
    }

    public void listRoots() {
        path = null;
        run(ROOTS);
    }

    public void listDirectory() {
        run(path == null ? ROOTS : DIRECTORY);
    }

    public void sendSelectedFile() {
        run(SEND_FILE);
    }

    public void sendData(byte[] data) {
        this.data = data;
        run(SEND_DATA);
    }

    public void captureSnapshot(VideoControl video) {
        this.video = video;
        run(SNAPSHOT);
    }

    public Suggestion createSuggestion(String prefix, String label) {
        return new Suggestion(this, prefix, label);
    }

    public void export(Suggestion[] contacts) {
        this.contacts = contacts;
        run(EXPORT);
    }

    public void load() {
        run(LOAD);
    }

    /**
     * Records the microphone (capture://audio, AMR where the phone plays it) for at most limit ms: onStart() once it
     * records, then onData(the recording, its length in ms). cancel() ends it early and keeps it, stop() drops it.
     */
    public void start(int limit) {
        this.limit = limit;
        run(RECORD);
    }

    public void schedule(int limit) {
        start(limit);
    }

    public synchronized void cancel() {
        ended = true;
        notifyAll();
    }

    public synchronized void stop() {
        dropped = true;
        cancel();
    }

    public boolean isDone() {
        return done;
    }

    public void close() {
        transferring = false;
        data = null;
    }

    public void run() {
        try {
            switch (job) {
                case ROOTS: {
                    Vector roots = new Vector();
                    for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements();) {
                        String root = (String) e.nextElement();
                        roots.addElement(new FileEntry(root, true, "file:///" + root, null, null));
                    }
                    listener.onList(3, roots);
                    break;
                }
                case DIRECTORY: {
                    Vector entries = new Vector();
                    FileConnection dir = (FileConnection) Connector.open(path, Connector.READ);
                    if (!dir.isDirectory()) { // a file was chosen: its name and size, for the send screen
                        FileEntry file = new FileEntry(dir.getName(), false, path, String.valueOf(dir.fileSize()), null);
                        dir.close();
                        listener.onItem(file);
                        break;
                    }
                    for (Enumeration e = dir.list(); e.hasMoreElements();) {
                        String name = (String) e.nextElement();
                        boolean folder = name.endsWith("/");
                        FileEntry entry = new FileEntry(name, folder, path, null, null);
                        if (!folder) {
                            FileConnection file = (FileConnection) Connector.open(path + name, Connector.READ);
                            entry.size = file.fileSize();
                            file.close();
                        }
                        entries.addElement(entry);
                    }
                    dir.close();
                    listener.onList(2, entries);
                    break;
                }
                case SEND_FILE: {
                    byte[] bytes = read(path);
                    listener.onData(bytes, bytes.length);
                    queue(bytes);
                    break;
                }
                case SEND_DATA:
                    queue(data);
                    break;
                case SNAPSHOT:
                    String encoding = AppState.getSettings().statusText; // the camera settings' choice
                    listener.onBytes(video.getSnapshot(encoding.length() > 0 ? encoding : null));
                    break;
                case EXPORT:
                    writeContacts();
                    listener.onFinish();
                    break;
                case LOAD:
                    listener.onSuggestions(readContacts());
                    break;
                case RECORD:
                    record();
                    break;
            }
        } catch (OutOfMemoryError e) {
            listener.onErrorRetry(new Exception("out of memory"), false);
        } catch (Exception e) {
            listener.onError(e);
        }
    }

    private void record() {
        Player player = null;
        try {
            player = Manager.createPlayer(UiHelper.isMediaTypeSupported("audio/amr") ? "capture://audio?encoding=amr" : "capture://audio");
            RecordControl control = null;
            if (player != null) {
                player.realize();
                control = (RecordControl) player.getControl("RecordControl");
            }
            if (control == null) {
                throw new MediaException("no microphone");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            control.setRecordStream(out);
            control.startRecord();
            player.start();
            long begin = System.currentTimeMillis();
            listener.onStart();
            synchronized (this) {
                if (!ended) {
                    wait(limit);
                }
            }
            control.commit();
            done = true;
            if (!dropped) {
                listener.onData(out.toByteArray(), System.currentTimeMillis() - begin);
            }
        } catch (Exception e) {
            done = true;
            if (!dropped) {
                listener.onErrorRetry(e, false);
            }
        } finally {
            if (player != null) {
                player.close();
            }
        }
    }

    private static byte[] read(String url) throws Exception {
        FileConnection file = (FileConnection) Connector.open(url, Connector.READ);
        InputStream in = file.openInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        file.close();
        return out.toByteArray();
    }

    /** Hands the bytes to the controller's transfer queue in 4096-byte chunks. */
    private void queue(byte[] bytes) {
        transferring = true;
        controller.fileSize = bytes.length;
        Vector queue = AppController.getQueue(controller);
        for (int i = 0; i < bytes.length && transferring && queue != null; i += 4096) {
            synchronized (queue) {
                queue.addElement(ByteCodec.encode(bytes, i, Math.min(4096, bytes.length - i)));
                queue.notify();
            }
        }
        controller.markQueueFlushed(true);
        controller.wakeWorker();
    }

    private static String contactsUrl() {
        Enumeration roots = FileSystemRegistry.listRoots();
        return "file:///" + roots.nextElement() + CONTACTS;
    }

    /** The phone book as vCards: FN is the name, each TEL a number with its kind. */
    private void writeContacts() throws Exception {
        StringBuffer vcf = new StringBuffer();
        for (int i = 0; i < contacts.length; i++) {
            Suggestion c = contacts[i];
            vcf.append("BEGIN:VCARD\r\nVERSION:2.1\r\nN:").append(c.label == null ? "" : c.label).append(';')
                    .append(c.prefix == null ? "" : c.prefix).append("\r\nFN:").append(c.describe()).append("\r\n");
            for (int k = 0; c.tokens != null && k < c.tokens.length; k++) {
                vcf.append("TEL;X-KIND=").append(c.positions[k]).append(':').append(c.tokens[k]).append("\r\n");
            }
            vcf.append("END:VCARD\r\n");
        }
        FileConnection file = (FileConnection) Connector.open(contactsUrl(), Connector.READ_WRITE);
        if (!file.exists()) {
            file.create();
        }
        file.truncate(0);
        OutputStream out = file.openOutputStream();
        out.write(vcf.toString().getBytes("UTF-8"));
        out.close();
        file.close();
    }

    private Suggestion[] readContacts() throws Exception {
        Vector found = new Vector();
        FileConnection file = (FileConnection) Connector.open(contactsUrl(), Connector.READ);
        boolean exists = file.exists();
        file.close();
        String text = exists ? new String(read(contactsUrl()), "UTF-8") : "";
        Suggestion current = null;
        for (int start = 0, end; start < text.length(); start = end + 1) {
            end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            int colon = line.indexOf(':');
            if (line.startsWith("N:")) {
                int semi = line.indexOf(';');
                current = semi < 0 ? createSuggestion(null, line.substring(2)) : createSuggestion(line.substring(semi + 1), line.substring(2, semi));
                found.addElement(current);
            } else if (line.startsWith("TEL") && current != null && colon > 0) {
                int kind = line.indexOf("X-KIND=");
                current.addToken(line.substring(colon + 1), kind < 0 ? 0 : Integer.parseInt(line.substring(kind + 7, colon)));
            }
        }
        Suggestion[] result = new Suggestion[found.size()];
        found.copyInto(result);
        return result;
    }
}
