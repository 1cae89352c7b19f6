package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The cookies of a browser session, kept in a record store between runs.
 */
public final class CookieStore {
    private final Hashtable cookies = new Hashtable();
    private String storeName;

    /** Reads the cookies saved under the name; the name is kept for later saves. */
    public void load(String name) throws IOException {
        storeName = name;
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                if (store.getNumRecords() > 0) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                    for (int n = in.readInt(); n > 0; n--) {
                        cookies.put(in.readUTF(), in.readUTF());
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }

    public void delete(String name) throws IOException {
        cookies.clear();
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }

    private void save() {
        if (storeName == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(cookies.size());
            for (Enumeration e = cookies.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                out.writeUTF(key);
                out.writeUTF((String) cookies.get(key));
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try {
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // the cookies stay for this session only
        }
    }

    /** Takes the name=value part of a Set-Cookie header from the host; it goes back to that host only. */
    public void store(String host, String setCookie) {
        if (setCookie == null) {
            return;
        }
        int semi = setCookie.indexOf(';');
        String pair = semi < 0 ? setCookie : setCookie.substring(0, semi);
        int eq = pair.indexOf('=');
        if (eq > 0) {
            cookies.put(host + " " + pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            save();
        }
    }

    /** The Cookie header value for the host, or null when it has none. */
    public String header(String host) {
        StringBuffer b = new StringBuffer();
        for (Enumeration e = cookies.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (key.startsWith(host + " ")) {
                b.append(b.length() > 0 ? "; " : "").append(key.substring(host.length() + 1)).append('=').append(cookies.get(key));
            }
        }
        return b.length() > 0 ? b.toString() : null;
    }
}
