/*
 * Holds the application's display, network, notification and account settings as public fields,
 * and turns them into a byte stream and back. write() copies every persisted field into three
 * arrays (flags, ints, strings) and writes each array behind a one-byte count. read() reads the
 * same layout and assigns entries back by position. The two methods must therefore list fields in
 * exactly the same order. Both constructors set the same defaults. The second one then overwrites
 * most of them from its arguments.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AppConfig {
    public boolean showIcons;
    public boolean confirmExit;
    public int marginLeft;
    public int maxBytes;
    public int marginTop;
    public int maxHeight;
    public int padding;
    public int maxWidth;
    public String title;
    public String subtitle;
    public boolean autoScroll;
    public boolean debug;
    public String language;
    public boolean useNetwork;
    public boolean useCache;
    public String userAgent;
    public int threadCount;
    public int retryCount;
    public int timeout;
    public boolean secure;
    public boolean keepAlive;
    public boolean compressed;
    public boolean encrypted;
    public String version;
    public boolean notifyEnabled;
    public boolean vibrate;
    public boolean sound;
    public String statusText;
    public boolean autoConnect;
    public String avatarUrl;
    public boolean showTyping;
    public boolean showAvatar;
    public boolean fullScreen;
    public boolean landscape;
    public boolean visible;
    public boolean compact;
    public String theme;
    public int fontSize;
    public boolean darkMode;
    public int colorDepth;
    public int maxRows;
    public int pendingSlot;
    public boolean enabled;
    public boolean animated;
    // account and session settings, read through AppState.getSettings()
    public String jid = "";
    public String userJid = "";
    public String password = "";
    public String nickname = "";
    public String defaultServer = "";
    public String id = "";
    public String imageFormat = "jpeg";
    public String rosterHash = "";
    public int mode;
    public int firstRun = 1;
    public int fontKind;
    public int notificationMode;
    public int connectionType;
    public boolean hasSession;
    public boolean savePassword = true;
    public boolean pushAvailable;
    public boolean pushEnabled;
    public boolean probeEncoding;
    public boolean sortMode;
    public boolean sortOrder;
    public boolean silentLogin;
    public boolean manualLogin;
    public boolean mediaSupported = true;
    public boolean recordingAllowed = true;
    public ActionListener actionListener;
    public final void setActionListener(final ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Reads one modified-UTF-8 string; the counterpart of put.
     */
    private static String str(final DataInputStream in) throws IOException {
        return in.readUTF();
    }

    /**
     * A null field is written as "", so a record made by write() never gives a null string on
     * read; DataOutputStream.writeUTF throws UTFDataFormatException if the encoded string is
     * longer than 65535 bytes.
     */
    private static void put(final DataOutputStream out, final String s) throws IOException {
        out.writeUTF(s == null ? "" : s);
    }

    /** Writes the settings that persist (record store of AppState.saveSettings). */
    public final void write(final DataOutputStream out) throws IOException {
        // The position of each flag here must match its index in read(). A new boolean has to be
        // appended at the end of this list, mapped to the next index in read(), and read's array
        // must grow to match.
        boolean[] flags = {showIcons, confirmExit, autoScroll, debug, useNetwork, useCache, secure, keepAlive, compressed, encrypted,
                notifyEnabled, vibrate, sound, autoConnect, showTyping, showAvatar, fullScreen, landscape, visible, compact, darkMode,
                enabled, animated, hasSession, savePassword, pushAvailable, pushEnabled, probeEncoding, sortMode, sortOrder, silentLogin, manualLogin, mediaSupported, recordingAllowed};
        int[] ints = {marginLeft, maxBytes, marginTop, maxHeight, padding, maxWidth, threadCount, retryCount, timeout, fontSize,
                colorDepth, maxRows, pendingSlot, mode, firstRun, fontKind, notificationMode, connectionType};
        // The password is written as "" unless savePassword is set, so reading the record back
        // clears the password in that case.
        String[] strings = {title, subtitle, language, userAgent, version, statusText, avatarUrl, theme, jid, userJid,
                savePassword ? password : "", nickname, defaultServer, id, imageFormat, rosterHash};
        // The count byte lets read() accept a record with fewer entries. writeByte keeps only the
        // low 8 bits and read() uses the signed readByte, so each count must stay below 128.
        out.writeByte(flags.length);
        for (int i = 0; i < flags.length; i++) {
            out.writeBoolean(flags[i]);
        }
        out.writeByte(ints.length);
        for (int i = 0; i < ints.length; i++) {
            out.writeInt(ints[i]);
        }
        out.writeByte(strings.length);
        for (int i = 0; i < strings.length; i++) {
            put(out, strings[i]);
        }
    }

    /** Reads what write() wrote. */
    public final void read(final DataInputStream in) throws IOException {
        // Sized to the current 34 flags. If an older record holds fewer, say 30, then entries 30
        // to 33 stay false and still overwrite their fields, including mediaSupported and
        // recordingAllowed, whose initial value is true.
        boolean[] f = new boolean[34];
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            f[i] = in.readBoolean();
        }
        showIcons = f[0]; confirmExit = f[1]; autoScroll = f[2]; debug = f[3]; useNetwork = f[4]; useCache = f[5]; secure = f[6];
        keepAlive = f[7]; compressed = f[8]; encrypted = f[9]; notifyEnabled = f[10]; vibrate = f[11]; sound = f[12];
        autoConnect = f[13]; showTyping = f[14]; showAvatar = f[15]; fullScreen = f[16]; landscape = f[17]; visible = f[18];
        compact = f[19]; darkMode = f[20]; enabled = f[21]; animated = f[22]; hasSession = f[23]; savePassword = f[24];
        pushAvailable = f[25]; pushEnabled = f[26]; probeEncoding = f[27]; sortMode = f[28]; sortOrder = f[29];
        silentLogin = f[30]; manualLogin = f[31]; mediaSupported = f[32]; recordingAllowed = f[33];
        // Same scheme for the 18 ints: entries missing from a shorter record are assigned as 0,
        // which replaces defaults such as threadCount 4 or pendingSlot -1.
        int[] v = new int[18];
        n = in.readByte();
        for (int i = 0; i < n; i++) {
            v[i] = in.readInt();
        }
        marginLeft = v[0]; maxBytes = v[1]; marginTop = v[2]; maxHeight = v[3]; padding = v[4]; maxWidth = v[5];
        threadCount = v[6]; retryCount = v[7]; timeout = v[8]; fontSize = v[9]; colorDepth = v[10]; maxRows = v[11];
        pendingSlot = v[12]; mode = v[13]; firstRun = v[14]; fontKind = v[15]; notificationMode = v[16]; connectionType = v[17];
        // Missing string entries are assigned as null rather than "", so code reading these fields
        // after loading a short record can see null.
        String[] t = new String[16];
        n = in.readByte();
        for (int i = 0; i < n; i++) {
            t[i] = str(in);
        }
        title = t[0]; subtitle = t[1]; language = t[2]; userAgent = t[3]; version = t[4]; statusText = t[5]; avatarUrl = t[6];
        theme = t[7]; jid = t[8]; userJid = t[9]; password = t[10]; nickname = t[11]; defaultServer = t[12]; id = t[13];
        imageFormat = t[14]; rosterHash = t[15];
    }
    
    /**
     * Sets the non-zero defaults. The account fields above keep their initializer values.
     */
    public AppConfig() {
        super();
        this.marginLeft = 70;
        this.maxBytes = 1600;
        this.marginTop = 70;
        this.maxHeight = 200;
        this.padding = 70;
        this.maxWidth = 800;
        this.title = "";
        this.subtitle = "";
        this.autoScroll = true;
        this.language = "";
        this.useCache = true;
        this.userAgent = "";
        this.threadCount = 4;
        this.retryCount = 1;
        this.keepAlive = true;
        this.colorDepth = -1;
        this.version = "0.0.0";
        this.visible = true;
        this.statusText = "";
        this.avatarUrl = "";
        this.theme = "";
        this.fontSize = 1;
        this.pendingSlot = -1;
    }
    
    /**
     * Applies the same defaults as the no-argument constructor first, then overwrites them from
     * the arguments. keepAlive, enabled, animated and all account and session fields are not
     * parameters, so they keep their defaults.
     */
    public AppConfig(final boolean showIcons, final boolean confirmExit, final int marginLeft, final int maxBytes, final int marginTop, final int maxHeight, final int padding, final int maxWidth, final String title, final String subtitle, final boolean autoScroll, final boolean debug, final String language, final boolean useNetwork, final boolean useCache, final String userAgent, final int threadCount, final int retryCount, final int timeout, final boolean secure, final boolean compressed, final String version, final boolean notifyEnabled, final boolean vibrate, final boolean sound, final String statusText, final boolean autoConnect, final String avatarUrl, final boolean showTyping, final boolean fullScreen, final boolean landscape, final boolean visible, final boolean encrypted, final boolean compact, final String theme, final int fontSize, final boolean darkMode, final int colorDepth, final int maxRows, final int pendingSlot) {
        super();
        this.marginLeft = 70;
        this.maxBytes = 1600;
        this.marginTop = 70;
        this.maxHeight = 200;
        this.padding = 70;
        this.maxWidth = 800;
        this.title = "";
        this.subtitle = "";
        this.autoScroll = true;
        this.language = "";
        this.useCache = true;
        this.userAgent = "";
        this.threadCount = 4;
        this.retryCount = 1;
        this.keepAlive = true;
        this.colorDepth = -1;
        this.version = "0.0.0";
        this.visible = true;
        this.statusText = "";
        this.avatarUrl = "";
        this.theme = "";
        this.fontSize = 1;
        this.pendingSlot = -1;
        this.showIcons = showIcons;
        this.confirmExit = confirmExit;
        this.marginLeft = marginLeft;
        this.maxBytes = maxBytes;
        this.marginTop = marginTop;
        this.maxHeight = maxHeight;
        this.padding = padding;
        this.maxWidth = maxWidth;
        this.title = title;
        this.subtitle = subtitle;
        this.autoScroll = autoScroll;
        this.debug = debug;
        this.language = language;
        this.useNetwork = useNetwork;
        this.useCache = useCache;
        this.userAgent = userAgent;
        this.threadCount = threadCount;
        this.retryCount = retryCount;
        this.timeout = timeout;
        this.secure = secure;
        this.compressed = compressed;
        this.version = version;
        this.notifyEnabled = notifyEnabled;
        this.vibrate = vibrate;
        this.sound = sound;
        this.statusText = statusText;
        this.autoConnect = autoConnect;
        this.avatarUrl = avatarUrl;
        // showAvatar and showTyping both receive the showTyping argument.
        this.showAvatar = (this.showTyping = showTyping);
        this.fullScreen = fullScreen;
        this.landscape = landscape;
        this.visible = visible;
        this.encrypted = encrypted;
        this.compact = compact;
        this.theme = theme;
        this.fontSize = fontSize;
        this.darkMode = darkMode;
        this.colorDepth = colorDepth;
        this.maxRows = maxRows;
        this.pendingSlot = pendingSlot;
    }
}
