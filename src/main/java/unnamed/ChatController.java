/*
 * Bundles several separate roles into one class, and each instance uses only the fields its
 * constructor prepares. One role is a socket message connection: a sender thread drains a queued
 * Vector of messages, can switch to compressed streams, and tears everything down on disconnect. A
 * second role sends HTTP requests: static request fields are filled and queued, and onHttpResponse
 * later picks its branch from the static requestType and reports to the static callback. A third
 * is a streaming XML parser that pushes tag and text events to a DataSink, which may be this class
 * collecting list items. The others are form submission, table and box layout, file download, and
 * a layered screen that paints and routes key events.
 */
package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatController implements ContainerChangeListener, CommandActionListener, CommandListener, ActionListener, ComponentEventListener, ScreenListener, Identifiable, DataSink, TextBoxListener, Runnable {
    /**
     * Five-character pattern matched by matchChars while it compares the current character, to
     * recognise the start of a comment after "<!".
     */
    private static final char[] CHARS_CDATA_CLOSE;
    /**
     * Matched by reading forward after "<!" to recognise a CDATA section start.
     */
    private static final char[] CHARS_CDATA_START;
    /**
     * Compared one character at a time after a ']' in text, so a full "]]>" closes a CDATA
     * section.
     */
    private static final char[] CHARS_CDATA_END;
    /**
     * Matched by reading forward after a '-' inside a comment, so "-->" ends the comment.
     */
    private static final char[] CHARS_ARROW;
    /**
     * Z-index given to the popup choice list, which lands in slot 9 of itemsArray.
     */
    public static final byte PRIORITY_DEFAULT;
    /**
     * Highest z-index accepted by addComponentAt and removeAt; the static block sets it to 7, so
     * layers span -3 to 7.
     */
    private static byte defaultPriority;
    /**
     * Set by requestImage so the next sendRequest captures the Session-Id header; sendRequest
     * clears it after one use.
     */
    private static boolean initRequested;
    private static ChatController sharedInstance;
    /**
     * This field, requestUrl, requestBody and requestType describe the single request that
     * sendRequest builds; each request method overwrites them before sending.
     */
    private static String httpMethod;
    /**
     * Items gathered between the start and end of an "li" element; each entry is a String[4] of n,
     * i, t and the element text.
     */
    private static Vector pendingItems;
    private static byte defaultDepth;
    private static ChatController defaultInstance;
    /**
     * Receiver of HTTP results; while it is null, sendRequest queues nothing and onHttpResponse
     * returns at once.
     */
    private static Cancellable callback;
    private static Theme settings;
    /**
     * Filled from the Session-Id header of the type 1 response and sent as the "s=" line of the
     * registration body.
     */
    private static String sessionId = "";
    /**
     * Contact that text entered in send mode 1 or 3 goes to.
     */
    private static RosterItem currentRosterItem;
    private static RosterGroup currentGroup;
    /**
     * Fields of the "l" element being parsed, indexed 0 name, 1 id, 2 title, 3 text; null outside
     * such an element.
     */
    private static String[] xmlItemFields;
    /**
     * Room built by startGroupChat, then opened and used for invitations when the join succeeds in
     * handleIqType.
     */
    private static RosterGroup chatGroup;
    /**
     * Set once an "l" element's id equals the language code; it makes the "li" end move that entry
     * to the front.
     */
    private static boolean inItemList;
    private static String requestUrl;
    private static int requestType;
    /**
     * paint draws the layers only while this is set, then clears it; requestRepaint sets it.
     */
    private static boolean repaintPending;
    private static byte[] requestBody;
    /**
     * Appended to each group chat room key so consecutive rooms get distinct keys.
     */
    public static short groupCounter;
    /**
     * Filled by the version XML parse; onHttpResponse compares it with the running version.
     */
    public static String latestVersion;
    public static ChatController sharedScreen;
    public static boolean versionChecked;
    /**
     * Chooses the branch in performPendingAction: 1 opens the target, 2 starts a message to it.
     */
    public static int actionMode;
    public static HtmlBox treeRoot;
    public static SplashAdDispatcher layoutListener;
    /**
     * Connector mode used for file connections; 3 is Connector.READ_WRITE.
     */
    public static int fileOpenMode;
    public static String groupTitle;
    /**
     * Live stream of the message connection; null when not connected.
     */
    private XmppSocketStream xmppConnection;
    private CommandActionListener commandListener;
    private UiComponent focusedItem;
    private RosterItem selectedRosterItem;
    /**
     * Owner of the connection; gets requeued messages, transport failures and compression notices.
     */
    private Connection2 host;
    private PageContext currentSettings;
    /**
     * Reset after each sent message and by touchTimer.
     */
    private ConnectionTimer connectionTimer;
    private FileConnection downloadFile;
    private AppController ui;
    /**
     * Selects how onTextEntered delivers text: 1 to one contact, 2 to a group, 3 stores the text
     * and sends it with type 11.
     */
    private short sendMode;
    /**
     * Source the parser reads from; it is swapped for a decompressing reader when the compression
     * tag arrives.
     */
    private InputStreamReader xmlReader;
    /**
     * Sender thread; run keeps looping only while the current thread is this one, so a newer
     * connect retires an older loop.
     */
    private Thread readerThread;
    private ActionCommand formMethodCommand;
    private DataSink xmlListener;
    private boolean running;
    private ActionCommand defaultCommand;
    /**
     * Several meanings: the parse and matchChars loops run only while it is true; on the screen it
     * is true when the canvas lacks repeat events; in performPendingAction it tells whether the
     * group is the user's own.
     */
    private boolean active;
    /**
     * Plain instance used only as a bit-flag holder: bit 4 marks compression, bit 1 marks
     * availability.
     */
    private ChatController pendingGroup;
    /**
     * Popup scroll viewport showing a choice list; onEvent, or picking an option, removes it.
     */
    private ScrollViewport statusPanel;
    /**
     * Layer slots of the screen; slot = z-index + 3, so 11 slots cover z-index -3 to 7.
     */
    private UiComponent[] itemsArray;
    private RosterGroup selectedGroup;
    private Object pendingTarget;
    /**
     * Compression counters read after each parsed character; index 1 decides when the traffic
     * count is flushed.
     */
    private int[] xmlBufferSizes;
    /**
     * Characters read by the parser, used for traffic accounting; in doLayout it instead holds a
     * width percentage.
     */
    public int charCount;
    /**
     * Holds the messages queued for sending, the form items, the table rows or cells, or a cell's
     * content, depending on the role.
     */
    public Vector itemList;
    /**
     * Several meanings: 0 or 1 picks the box direction, the parser keeps the previous character
     * here, bits serve as flags, and in tables it is a column count or 100 for percentage widths.
     */
    public int layoutMode;
    public String formMethod;
    public StreamConnection socketConnection;
    public HtmlBox viewRoot;
    /**
     * Form encoding type, but also caches the download directory and holds an ad image URL in
     * other roles.
     */
    public String formContentType;
    /**
     * Current character read by the parser, or -1 at end of stream.
     */
    public int xmlDepth;
    public String formAction;

    static {
        CHARS_CDATA_START = new char[] { '[', 'C', 'D', 'A', 'T', 'A', '[' };
        CHARS_CDATA_END = new char[] { ']', '>' };
        CHARS_CDATA_CLOSE = new char[] { '-', '-' };
        CHARS_ARROW = new char[] { '-', '>' };
        fileOpenMode = 3;
        defaultDepth = 6;
        // The second assignment leaves defaultDepth at 7, which defaultPriority copies; the slot
        // array is therefore 7 + 3 + 1 = 11 long.
        defaultDepth = (byte) (6 + 1);
        PRIORITY_DEFAULT = 6;
        defaultPriority = defaultDepth;
    }

    /**
     * Returns the last element of itemList cast to this type; Vector.lastElement throws
     * NoSuchElementException when the list is empty.
     */
    public ChatController getTopScreen() {
        return (ChatController) itemList.lastElement();
    }

    public ChatController getTopScreenCp() {
        return (ChatController) itemList.lastElement();
    }

    public FormItem getTopItem() {
        return (FormItem) itemList.lastElement();
    }

    /**
     * Stops the timer, empties the queue and ends the sender loop, then closes the stream and
     * drops every reference to it.
     */
    void disconnect() {
        connectionTimer.stop();
        // Assigning 0 clears every flag bit, availability as well as compression.
        if (pendingGroup.hasFlag(4)) {
            pendingGroup.layoutMode = 0;
        }
        if (itemList != null) {
            // notify wakes a sender thread blocked in wait(100), so it sees running false without
            // waiting out the timeout.
            synchronized (itemList) {
                itemList.removeAllElements();
                itemList.notify();
            }
        }
        running = false;
        if (this.xmppConnection != null) {
            XmppSocketStream connection = this.xmppConnection;
            try {
                // Closing tag is sent as a courtesy; an IOException is ignored because the
                // teardown in finally runs anyway.
                connection.sendRaw("</stream:stream>");
            } catch (IOException e) {
            } finally {
                if (connection.keepAlive != null) {
                    connection.keepAlive.cancel();
                }
                if (connection.parser != null) {
                    connection.parser.active = false;
                }
                if (connection.outgoing != null) {
                    connection.outgoing.removeAllElements();
                }
                connection.closed = true;
                // Each resource is closed in its own try, writer then output then input then
                // socket, so one failing close does not leave the rest open.
                try {
                    if (connection.writer != null) {
                        connection.writer.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (connection.output != null) {
                        connection.output.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (connection.input != null) {
                        connection.input.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (connection.socketHolder != null) {
                        ChatController socketHolder = connection.socketHolder;
                        if (socketHolder.socketConnection != null) {
                            socketHolder.socketConnection.close();
                        }
                    }
                } catch (Exception e) {
                }
                // References are nulled after closing so later calls on this stream see nothing
                // left to use.
                connection.parser = null;
                connection.writer = null;
                connection.output = null;
                connection.input = null;
                connection.socketHolder = null;
            }
            this.xmppConnection = null;
        }
    }

    /**
     * Delivers text typed into the input box according to sendMode; null or empty text sends
     * nothing but the display is still refreshed.
     */
    public void onTextEntered(String s) {
        if (s != null && s.length() > 0) {
            if (sendMode != 1) {
                if (sendMode == 2) {
                    RosterGroup group = currentGroup;
                    sendMode = 2;
                    AppState.prepareSend();
                    Vector members = group.getMembers();
                    String recipient = "group";
                    String title;
                    // Chooses the history title: an existing room gets a prefixed room name, a
                    // single member gives their name and makes their jid the recipient, and larger
                    // groups get a generic title.
                    if (AppState.findRoom(group.name) != null) {
                        title = new StringBuffer().append(AppState.getString((short) 260)).append(" ").append(group.name).toString();
                    } else if (members.size() <= 1) {
                        RosterEntry entry = (RosterEntry) members.elementAt(0);
                        title = entry.getName();
                        recipient = entry.jid;
                    } else {
                        title = AppState.getString((short) 200);
                    }
                    AppState.addHistory(2, new AppController(0, recipient, title, null, true), s);
                    String[] jids = new String[members.size()];
                    for (int i = 0; i < jids.length; i++) {
                        RosterEntry entry = (RosterEntry) members.elementAt(i);
                        // Members without a roster item are addressed by jid plus "/resource" when
                        // RosterItem.getResource returns one; the others use the roster item's
                        // full jid.
                        if (entry.rosterItem == null) {
                            String resource = RosterItem.getResource(entry.jid);
                            StringBuffer buffer = new StringBuffer().append(entry.jid);
                            String suffix;
                            if (resource != null) {
                                suffix = new StringBuffer().append("/").append(resource).toString();
                            } else {
                                suffix = "";
                            }
                            jids[i] = buffer.append(suffix).toString();
                        } else {
                            jids[i] = entry.rosterItem.getFullJid();
                        }
                    }
                    AppController.sendToAll(jids, s);
                    // Each group send ends with the same confirmation notification, with this as
                    // listener.
                    this.ui.showNotification(3, null, AppState.getString((short) 425), this);
                } else if (sendMode == 3) {
                    RosterItem item = currentRosterItem;
                    this.ui.open(item);
                    AppController.getIgnoreStore();
                    AppController.getIgnoreStore();
                    IgnoreStore.store(s, IgnoreStore.getDefault());
                    AppController.sendMessage(item, s, 11, true);
                }
            } else {
                RosterItem item = currentRosterItem;
                sendMode = 1;
                AppState.prepareSend();
                AppState.addHistory(2, new AppController(0, item.getJid(), item.getDisplayName(), null, true), s);
                AppController.sendTo(item.getFullJid(), s);
                String message;
                // The confirmation text depends on the contact's presence value 5 together with
                // the "notifiable-on" feature.
                if (item.getPresence() == 5 && item.hasFeature("notifiable-on")) {
                    message = AppState.getString((short) 731);
                } else {
                    message = AppState.getString((short) 425);
                }
                this.ui.showNotification(3, null, message, this);
            }
        }
        AppController.refreshDisplay();
    }

    /**
     * Downloads the element's body into a file in the download directory and returns a result that
     * carries the element status and a cancel flag.
     */
    public DownloadResult onXmlStart(XmlElement xmlElement) {
        DownloadResult parseResult = new DownloadResult(xmlElement.getStatus());
        String disposition = xmlElement.getHeader("Content-Disposition");
        String fileName;
        if (disposition == null) {
            fileName = new StringBuffer().append(xmlElement.getName()).append(" time: ").append(System.currentTimeMillis()).toString();
        } else {
            // The name is everything after the first '='; if it holds a quote, its first and last
            // characters are dropped, so `attachment; filename="a.jar"` yields a.jar.
            fileName = disposition.substring(disposition.indexOf("=") + 1, disposition.length());
            if (fileName.indexOf("\"") != -1) {
                fileName = fileName.substring(1, fileName.length() - 1);
            }
        }
        boolean created;
        try {
            downloadFile = (FileConnection) Connector.open(new StringBuffer().append(getDownloadDirectory()).append(fileName).toString(), fileOpenMode);
            // Short sleeps between file connection steps, each 5 ms by pause.
            pause();
            pause();
            if (!downloadFile.exists()) {
                pause();
                downloadFile.create();
                pause();
                pause();
            }
            created = true;
        } catch (IOException e) {
            new StringBuffer().append("Downloader.createFile() \n ").append(formContentType).append("[").append(fileName).append("]").toString();
            created = false;
        } catch (Throwable e) {
            new StringBuffer().append("Downloader.createFile() \n ").append(formContentType).append("[").append(fileName).append("]").toString();
            created = false;
        }
        if (created) {
            if (xmlElement.isCancelled()) {
                parseResult.setCancelled(true);
                return parseResult;
            }
            try {
                xmlElement.connect();
                // A missing or unparsable Content-Length becomes -1, meaning copy until end of
                // stream.
                String contentLength = xmlElement.getHeader("Content-Length");
                int expected;
                if (contentLength == null) {
                    expected = -1;
                } else {
                    try {
                        expected = Integer.parseInt(contentLength.trim());
                    } catch (NumberFormatException e) {
                        expected = -1;
                    }
                }
                InputStream input = xmlElement.openInputStream();
                OutputStream output = downloadFile.openDataOutputStream();
                int written = 0;
                byte[] buffer = new byte[2048];
                // Copies in 2048-byte chunks; the written count is checked before each write, so
                // the loop stops at end of stream or at the first read after the count reaches
                // Content-Length.
                while (true) {
                    int read = input.read(buffer);
                    if (read >= 0 && (expected == -1 || written < expected)) {
                        written += read;
                        output.write(buffer, 0, read);
                        continue;
                    }
                    output.flush();
                    output.close();
                    downloadFile.close();
                    break;
                }
            } catch (Throwable e) {
                try {
                    downloadFile.close();
                    downloadFile = null;
                } catch (Throwable e1) {
                }
                throw sneakyThrow(e);
            }
            try {
                xmlElement.close();
            } catch (Throwable e) {
            }
            try {
                downloadFile.close();
                downloadFile = null;
            } catch (Throwable e) {
            }
            // Success alert shows the directory followed by the file name.
            AppController.getInstance().getScreen().showAlert(AppState.getString((short) 786),
                    new StringBuffer().append(AppState.getString((short) 788)).append("\n").append(formContentType).append(fileName).toString());
            return parseResult;
        }
        AppController.getInstance().getScreen().showAlert(AppState.getString((short) 787), AppState.getString((short) 249));
        return parseResult;
    }

    /**
     * Resolves and caches the download directory in formContentType; synchronized so concurrent
     * callers resolve it once.
     */
    private synchronized String getDownloadDirectory() {
        if (this.formContentType != null) {
            return this.formContentType;
        }
        try {
            // Tries the standard file connection directory properties in order: memory card,
            // music, videos, photos, and finally the first file system root.
            this.formContentType = System.getProperty("fileconn.dir.memorycard");
            if (this.formContentType == null) {
                this.formContentType = System.getProperty("fileconn.dir.music");
            }
            if (this.formContentType == null) {
                this.formContentType = System.getProperty("fileconn.dir.videos");
            }
            if (this.formContentType == null) {
                this.formContentType = System.getProperty("fileconn.dir.photos");
            }
            if (this.formContentType == null) {
                Enumeration roots = FileSystemRegistry.listRoots();
                if (roots != null && roots.hasMoreElements()) {
                    this.formContentType = (String) roots.nextElement();
                }
            }
            // Appends a fixed subfolder and creates it when it does not exist.
            if (this.formContentType != null) {
                this.formContentType = new StringBuffer().append(this.formContentType).append("NimbuzzGames/").toString();
                downloadFile = (FileConnection) Connector.open(this.formContentType, fileOpenMode);
                pause();
                pause();
                pause();
                if (!downloadFile.exists()) {
                    pause();
                    downloadFile.mkdir();
                    pause();
                    pause();
                }
            }
        } catch (Throwable e) {
            // the directory stays as far as it was resolved
        }
        // The directory connection is closed and cleared whether or not resolution succeeded, so
        // downloadFile is free for the file itself.
        if (downloadFile != null) {
            try {
                downloadFile.close();
                pause();
                pause();
                downloadFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return this.formContentType;
    }

    /**
     * Encodes the form's named fields and hands the submission to currentSettings.
     */
    public void submitForm(FormItem formItem) {
        Vector fields = new Vector();
        Hashtable headers = null;
        byte[] bytes = null;
        for (int i = 0; i < itemList.size(); i++) {
            FormItem item = (FormItem) itemList.elementAt(i);
            String name = item.getName();
            if (name != null) {
                byte type = item.type;
                // Types 2, 3 and 4 are sent only when checked, and types 6, 7 and 8 only when they
                // are the item that triggered the submit; every other named item is always sent,
                // with null values sent as empty.
                if ((type != 2 && type != 3 && type != 4 || item.checked) && (type != 6 && type != 7 && type != 8 || formItem == item)) {
                    String value = item.getValue();
                    if (value == null) {
                        value = "";
                    }
                    fields.addElement(new String[] { name, value });
                }
            }
        }
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (i < fields.size()) {
            String[] field = (String[]) fields.elementAt(i);
            i++;
            // Each pair is URL-encoded as name=value followed by '&'; the trailing '&' is removed
            // below, so a=1 and b=2 give "a=1&b=2".
            buffer.append(new StringBuffer().append(StyleParser.urlEncode(field[0])).append("=").append(StyleParser.urlEncode(field[1])).append("&").toString());
        }
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
            String query = buffer.toString();
            // Only an exact "POST" sends a body; anything else appends the query to formAction
            // with '?' or '&'. formAction is reassigned, so a later GET submit extends the already
            // extended URL.
            if (!formMethod.equals("POST")) {
                if (formAction.indexOf("?") == -1) {
                    formAction = new StringBuffer().append(formAction).append("?").append(query).toString();
                } else {
                    formAction = new StringBuffer().append(formAction).append("&").append(query).toString();
                }
            } else {
                bytes = query.getBytes();
                headers = new Hashtable();
                headers.put("content-type", formContentType);
            }
        }
        // With no fields the action is unchanged and headers and body stay null.
        currentSettings.submit(formAction, formMethod, headers, bytes);
    }

    /**
     * Hand-written streaming XML reader: xmlDepth holds the current character and layoutMode the
     * previous one, and four flags track whether it is inside a tag, CDATA, a comment or a
     * declaration.
     */
    public void parseXml(InputStreamReader reader, boolean lenient) {
        try {
            this.xmlReader = reader;
            active = true;
            layoutMode = -1;
            boolean inCdata = false;
            boolean inTag = false;
            boolean inDeclaration = false;
            boolean inComment = false;
            try {
                // Starts at 1 to count the first character read just below.
                charCount = 1;
                xmlDepth = this.xmlReader.read();
                while (active && xmlDepth != -1) {
                    boolean advance = true;
                    // A '<' starts a tag only outside CDATA and comments; the tag text is
                    // collected on the next iteration.
                    if (xmlDepth == '<' && !inTag && !inCdata && !inComment) {
                        inTag = true;
                        inDeclaration = false;
                    } else if (xmlDepth == '!' && layoutMode == '<') {
                        inTag = false;
                        if (!matchChars(CHARS_CDATA_START, false)) {
                            // After the failed CDATA match, xmlDepth holds the first differing
                            // character, so this match compares current characters. For "<!--" the
                            // first match fails on '-', and this one then matches "--".
                            if (!matchChars(CHARS_CDATA_CLOSE, true)) {
                                if (!lenient) {
                                    throw new ParseAbort();
                                }
                                inDeclaration = true;
                            } else {
                                inComment = true;
                            }
                        } else {
                            inCdata = true;
                        }
                    } else if (inComment && xmlDepth == '-' && matchChars(CHARS_ARROW, false)) {
                        inComment = false;
                    } else if (xmlDepth == '>' && inDeclaration) {
                        inDeclaration = false;
                    } else if (!inDeclaration) {
                        if (!inTag) {
                            if (!inComment) {
                                // Collects text up to the next '<', except inside CDATA where '<'
                                // is ordinary text.
                                StringBuffer text = new StringBuffer();
                                while (active && xmlDepth != -1) {
                                    boolean step = true;
                                    if (xmlDepth == '<' && !inCdata) {
                                        break;
                                    }
                                    // A ']' may start "]]>"; the characters that match are kept in
                                    // pending so they can be added back as text if the sequence
                                    // breaks.
                                    if (xmlDepth == ']') {
                                        StringBuffer pending = new StringBuffer();
                                        pending.append((char) xmlDepth);
                                        int matched = 0;
                                        boolean matches = true;
                                        do {
                                            layoutMode = xmlDepth;
                                            xmlDepth = this.xmlReader.read();
                                            charCount++;
                                            if (xmlDepth == CHARS_CDATA_END[matched]) {
                                                pending.append((char) xmlDepth);
                                            } else {
                                                matches = false;
                                            }
                                            matched++;
                                        } while (active && layoutMode != -1 && matches && matched < CHARS_CDATA_END.length);
                                        // A complete "]]>" outside CDATA ends parsing through
                                        // ParseAbort.
                                        if (matches) {
                                            if (!inCdata) {
                                                throw new ParseAbort();
                                            }
                                            inCdata = false;
                                        } else {
                                            // The character that broke the match is already in
                                            // xmlDepth, so the reader does not advance and that
                                            // character is processed on the next pass.
                                            step = false;
                                            text.append(pending.toString());
                                        }
                                    } else {
                                        text.append((char) xmlDepth);
                                    }
                                    if (step) {
                                        layoutMode = xmlDepth;
                                        xmlDepth = this.xmlReader.read();
                                        charCount++;
                                    }
                                }
                                // Text that is only whitespace produces no event; other text is
                                // passed on untrimmed.
                                if (text.toString().trim().compareTo("") != 0) {
                                    String s = text.toString();
                                    // Named entities are replaced in this fixed order, so "&amp;"
                                    // is decoded before "&lt;" and "&gt;".
                                    if (s.indexOf("&quot;") != -1) {
                                        s = replaceEntity(s, "&quot;", '"');
                                    }
                                    if (s.indexOf("&apos;") != -1) {
                                        s = replaceEntity(s, "&apos;", '\'');
                                    }
                                    if (s.indexOf("&amp;") != -1) {
                                        s = replaceEntity(s, "&amp;", '&');
                                    }
                                    if (s.indexOf("&lt;") != -1) {
                                        s = replaceEntity(s, "&lt;", '<');
                                    }
                                    if (s.indexOf("&lsaquo;") != -1) {
                                        s = replaceEntity(s, "&lsaquo;", '<');
                                    }
                                    if (s.indexOf("&gt;") != -1) {
                                        s = replaceEntity(s, "&gt;", '>');
                                    }
                                    if (s.indexOf("&rsaquo;") != -1) {
                                        s = replaceEntity(s, "&rsaquo;", '>');
                                    }
                                    // numeric character references such as &#65;
                                    int start = s.indexOf("&#");
                                    int end = s.indexOf(";", start);
                                    if (start != -1 && end != -1 && s.length() > 2) {
                                        // Decimal references only: "&#65;" becomes 'A'. A code
                                        // that does not parse, such as a hex form, is skipped and
                                        // the search moves to the next "&#".
                                        while (start != -1 && end != -1 && start < end) {
                                            String code = s.substring(start + 2, end);
                                            try {
                                                char c = (char) Integer.parseInt(code);
                                                s = replaceEntity(s, new StringBuffer().append("&#").append(code).append(";").toString(), c);
                                                int next = s.indexOf("&#", end);
                                                if (next != -1) {
                                                    start = next;
                                                    end = s.indexOf(";", next);
                                                } else {
                                                    start = -1;
                                                }
                                            } catch (Exception e) {
                                                if (start + 1 < s.length()) {
                                                    start = s.indexOf("&#", start + 1);
                                                    continue;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    xmlListener.onXmlText(s);
                                }
                                // The loop stopped on '<', so the reader must not advance; the
                                // next pass sees '<' and starts a tag.
                                advance = false;
                                inCdata = false;
                            }
                        } else {
                            // Collects everything up to the closing '>', ignoring '>' inside
                            // double-quoted values; single quotes are not tracked here.
                            boolean inQuotes = false;
                            StringBuffer tag = new StringBuffer();
                            while (active && (xmlDepth != '>' || inQuotes) && xmlDepth != -1) {
                                if ('"' == xmlDepth) {
                                    inQuotes = !inQuotes;
                                }
                                tag.append((char) xmlDepth);
                                xmlDepth = this.xmlReader.read();
                            }
                            // The collecting loop reads without counting, so the tag's length is
                            // added here.
                            charCount += tag.length();
                            String s = tag.toString();
                            // On the stream compression acknowledgement tag the parser turns on
                            // decompression and continues on a reader over the decompressed
                            // stream.
                            if (s.equals("compressed xmlns=\"http://jabber.org/protocol/compress\"/")) {
                                AppState.startDecompression();
                                this.xmlReader = new InputStreamReader(AppState.getDecompressedStream());
                            }
                            // Processing instructions such as "<?xml ...?>" produce no events.
                            if (!s.startsWith("?")) {
                                int nameStart = 0;
                                int length = s.length();
                                boolean selfClosing = false;
                                boolean opening = true;
                                Hashtable attributes = null;
                                // A trailing '/' marks a self-closing tag and is cut from the name
                                // length; a leading '/' marks a closing tag.
                                if (!s.startsWith("/")) {
                                    if (s.endsWith("/")) {
                                        selfClosing = true;
                                        length--;
                                    }
                                } else {
                                    nameStart = 1;
                                    opening = false;
                                }
                                int space = s.indexOf(" ");
                                if (space == -1) {
                                    space = length;
                                }
                                // The name runs to the first space or the end, so "br/" gives "br"
                                // and `a href="x"` gives "a".
                                String name = s.substring(nameStart, space);
                                if (space + 1 < s.length()) {
                                    int quote = -1;
                                    boolean inValue = false;
                                    int equalsPos = -1;
                                    int attributeStart = 0;
                                    String rest = s.substring(space + 1, s.length());
                                    attributes = new Hashtable();
                                    int valueStart = -1;
                                    // Scans the attributes, keyed by the text from the attribute
                                    // start up to '='. For `id="5" n='x'` this stores id to 5 and
                                    // n to x; attributeStart returns to -1 after each value so the
                                    // next non-space character starts a new name.
                                    for (int i = 0; i < rest.length(); i++) {
                                        char c = rest.charAt(i);
                                        switch (c) {
                                            case ' ':
                                                break;
                                            case '"':
                                            case '\'':
                                                if (quote == c && inValue) {
                                                    inValue = false;
                                                    attributes.put(rest.substring(attributeStart, equalsPos), RosterList.unescapeXml(rest.substring(valueStart, i)));
                                                    quote = -1;
                                                    attributeStart = -1;
                                                } else if (quote == -1) {
                                                    quote = c;
                                                    inValue = true;
                                                    valueStart = i + 1;
                                                }
                                                break;
                                            case '=':
                                                if (!inValue) {
                                                    equalsPos = i;
                                                }
                                                break;
                                            default:
                                                if (!inValue && attributeStart == -1) {
                                                    attributeStart = i;
                                                }
                                                break;
                                        }
                                    }
                                }
                                // A self-closing tag produces a start event with its attributes
                                // and then an end event; attributes stay null when nothing follows
                                // the name.
                                if (!selfClosing) {
                                    if (opening) {
                                        this.xmlListener.onXmlTagStart(name, attributes);
                                    } else {
                                        this.xmlListener.onXmlTagEnd(name);
                                    }
                                } else {
                                    this.xmlListener.onXmlTagStart(name, attributes);
                                    this.xmlListener.onXmlTagEnd(name);
                                }
                            }
                            inTag = false;
                        }
                    }
                    // Moves the current character into layoutMode and reads the next one, so
                    // matchChars and the '!' test can see the previous character.
                    if (advance) {
                        layoutMode = xmlDepth;
                        xmlDepth = this.xmlReader.read();
                        charCount++;
                    }
                    // With compression stats available, traffic is flushed once index 1 reaches
                    // 512; otherwise it is flushed once 512 characters have been read.
                    xmlBufferSizes = AppState.getCompressionStats();
                    if (xmlBufferSizes != null) {
                        if (xmlBufferSizes[1] >= 512) {
                            flushXmlBuffer();
                        }
                        continue;
                    }
                    if (charCount >= 512) {
                        flushXmlBuffer();
                    }
                }
                // Final flush after end of stream or deactivation; a ParseAbort skips it and ends
                // the parse silently.
                flushXmlBuffer();
            } catch (OutOfMemoryError e) {
                AppController.handleOutOfMemory("XMLParser.parse()");
            } catch (ParseAbort e) {
            }
        } catch (IOException e) {
            // I/O failures are rethrown unchecked.
            throw sneakyThrow(e);
        }
    }

    /**
     * Handles the response to the last request built by the static request fields, choosing the
     * branch by requestType. Any exception goes to onError, and the finally block always closes
     * the stream and the response, even on the early return.
     */
    public void onHttpResponse(HttpResponse request, HttpResponse response) {
        InputStream stream = null;
        try {
            if (callback == null) {
                return;
            }
            int status = response.status;
            stream = response.inputStream;
            switch (requestType) {
                // Type 1, the init image request: keeps the Session-Id header for registration and
                // passes the image to the callback.
                case 1:
                    if (status == 200) {
                        sessionId = response.getHeader("Session-Id");
                        callback.onImage(Image.createImage(stream));
                    } else {
                        callback.onFailure(2);
                    }
                    break;
                // Type 2, the password SMS request: a body starting with "<result>" reports
                // success 5, one starting with "<error>" reports failure 3, and any other body
                // reports nothing.
                case 2:
                    if (status == 200) {
                        StringBuffer buffer = new StringBuffer();
                        byte[] bytes = new byte[255];
                        while (stream.read(bytes) != -1) {
                            buffer.append(new String(bytes).trim());
                        }
                        String s = buffer.toString();
                        if (!s.startsWith("<result>")) {
                            if (s.startsWith("<error>")) {
                                callback.onFailure(3);
                            }
                            break;
                        }
                        callback.onSuccess(5);
                    } else {
                        callback.onFailure(3);
                    }
                    break;
                // Type 3, registration: the body is searched as text for the codes 403, 409, 400,
                // 500 and 408 in that order. The first found picks the failure, so a body
                // containing "409" gives onFailure(7), and none found counts as success. The HTTP
                // status is not checked here.
                case 3: {
                    int code = 200;
                    StringBuffer buffer = new StringBuffer();
                    byte[] bytes = new byte[255];
                    while (stream.read(bytes) != -1) {
                        buffer.append(new String(bytes).trim());
                    }
                    String s = buffer.toString();
                    if (s.indexOf(String.valueOf(403)) != -1) {
                        code = 403;
                    } else if (s.indexOf(String.valueOf(409)) != -1) {
                        code = 409;
                    } else if (s.indexOf(String.valueOf(400)) != -1) {
                        code = 400;
                    } else if (s.indexOf(String.valueOf(500)) != -1) {
                        code = 500;
                    } else if (s.indexOf(String.valueOf(408)) != -1) {
                        code = 408;
                    }
                    switch (code) {
                        case 200:
                            AccountScreen.registered = true;
                            callback.onSuccess(6);
                            break;
                        case 400:
                            callback.onFailure(10);
                            break;
                        case 403:
                            callback.onFailure(8);
                            break;
                        case 408:
                            callback.onFailure(9);
                            break;
                        case 409:
                            callback.onFailure(7);
                            break;
                        case 500:
                            callback.onFailure(1);
                            break;
                        default:
                            callback.onFailure(1);
                            break;
                    }
                    break;
                }
                // Type 6, the app list: parsed with this instance as the sink, so onXmlTagStart
                // and onXmlTagEnd collect the items and pass them to the callback.
                case 6:
                    if (status == 200) {
                        InputStreamReader reader = null;
                        try {
                            reader = new InputStreamReader(stream, "UTF-8");
                            new ChatController(this).parseXmlStream(reader);
                        } finally {
                            try {
                                if (reader != null) {
                                    reader.close();
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        callback.onFailure(11);
                    }
                    break;
                case 7:
                    if (status == 200) {
                        // Type 7 body: two bytes of big-endian length, so 0x01 0x2C gives 300,
                        // then one checksum byte, then the data read one byte at a time.
                        int length = stream.read() << 8 | stream.read() & 0xff;
                        byte[] data = new byte[length];
                        byte[] checksum = new byte[1];
                        stream.read(checksum);
                        int index = 0;
                        do {
                            stream.read(data, index, 1);
                        } while (++index < length);
                        int received = data.length;
                        byte computed = 0;
                        // The checksum is the XOR of all data bytes; bytes 1, 2 and 4 must come
                        // with checksum 7.
                        for (int i = 0; i < data.length; i++) {
                            computed ^= data[i];
                        }
                        if (received == length && checksum[0] == computed) {
                            if (callback != null) {
                                callback.onData(data);
                            }
                            break;
                        }
                        AppController.getInstance().showError((short) 20, false);
                    } else {
                        AppController.getInstance().showError((short) 20, false);
                    }
                    break;
                case 9:
                    if (status == 200) {
                        InputStreamReader reader = null;
                        try {
                            // Reset before parsing so the comparison uses only the value found in
                            // this response.
                            latestVersion = "";
                            reader = new InputStreamReader(stream, "UTF-8");
                            new ChatController(new SearchWatcher(this)).parseXmlStream(reader);
                            // Versions are compared as plain strings with String.compareTo.
                            if (Nimbuzz.getVersion().compareTo(latestVersion) >= 0) {
                                AppController.getInstance().onUpToDate();
                            } else {
                                AppController.getInstance().onUpdateAvailable(latestVersion, groupTitle);
                            }
                        } finally {
                            try {
                                if (reader != null) {
                                    reader.close();
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        callback.onFailure(14);
                    }
                    break;
                case 11:
                    if (status == 200) {
                        InputStreamReader reader = null;
                        try {
                            reader = new InputStreamReader(stream, "UTF-8");
                            new ChatController(new SplashAdDispatcher(callback)).parseXmlStream(reader);
                            ChatController ad = SplashAdDispatcher.getChatController();
                            // A real image URL from the ad data triggers a type 13 request for the
                            // image; the placeholder text set by the six-boolean constructor means
                            // there is none.
                            if (ad.formContentType != null && !ad.formContentType.equals("-img unavailable-")) {
                                sendGet(ad.formContentType, 13);
                            }
                        } finally {
                            try {
                                if (reader != null) {
                                    reader.close();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
                case 12:
                    switch (status) {
                        // Type 12: after the account info is parsed, or after any failure other
                        // than 404, a type 11 check follows.
                        case 200: {
                            InputStreamReader reader = null;
                            try {
                                reader = new InputStreamReader(stream, "UTF-8");
                                new ChatController(new SplashAdDispatcher(callback)).parseXmlStream(reader);
                                requestAccountCheck(AppController.getInstance());
                            } finally {
                                try {
                                    if (reader != null) {
                                        reader.close();
                                    }
                                } catch (Exception e) {
                                }
                            }
                            break;
                        }
                        case 404:
                            break;
                        default:
                            callback.onFailure(13);
                            requestAccountCheck(AppController.getInstance());
                            break;
                    }
                    break;
                case 13:
                    if (status == 200) {
                        Image image;
                        try {
                            image = Image.createImage(stream);
                        } catch (Exception e) {
                            image = null;
                        }
                        if (image != null) {
                            AppState.cacheAdImage(image);
                            // The image is always cached; it also becomes the icon when both sides
                            // equal SplashAdDispatcher.iconSize.
                            if (image.getWidth() == SplashAdDispatcher.iconSize && image.getHeight() == SplashAdDispatcher.iconSize) {
                                AppState.adIcon = image;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            onError(e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
            response.close();
        }
    }

    /**
     * Handles commands on form items: choice commands drive popup lists and option groups, and
     * other commands act by item type.
     */
    public void onCommand(Command command, UiComponent component) {
        FormItem formItem = (FormItem) component;
        if (command instanceof ActionCommand) {
            ActionCommand actionCommand = (ActionCommand) command;
            if (actionCommand.isChoiceCommand()) {
                String choiceName = actionCommand.getChoiceName();
                if (choiceName != null) {
                    // Type 8 is a selector: it opens a vertical popup listing the other items that
                    // share its choice name.
                    if (formItem.type == 8) {
                        UiContainer popupList = new UiContainer(new ChatController(1));
                        int listHeight = 0;
                        for (int i = 0; i < itemList.size(); i++) {
                            FormItem item = (FormItem) itemList.elementAt(i);
                            if (item != formItem && choiceName.equals(item.getName())) {
                                listHeight += item.getInsets()[1];
                                popupList.addChild(item);
                            }
                        }
                        this.statusPanel = new ScrollViewport(popupList, 1, false);
                        this.statusPanel.setLayoutListener(this);
                        popupList.setBgColor(settings.getColor("bg.alt1.color"));
                        this.statusPanel.setScrollbarVisible(true);
                        // Popup height is the smaller of the items' total height and one row's
                        // preferred height times the maximum rows; rows of 20 with at most 5 cap
                        // it at 100.
                        int maxHeight = formItem.getPreferredSize()[1] * actionCommand.getMaxRows();
                        if (listHeight <= maxHeight) {
                            maxHeight = listHeight;
                        }
                        this.statusPanel.setSize(formItem.getPreferredSize()[0], maxHeight);
                        ChatController screen = getDefaultInstance();
                        int x = 0;
                        int y = 0;
                        UiComponent popup = this.statusPanel;
                        byte priority = PRIORITY_DEFAULT;
                        // Summing x and y up the parent chain gives the item's position on the
                        // screen.
                        for (UiComponent node = formItem; node != null; node = node.parent) {
                            x += node.x;
                            y += node.y;
                        }
                        int width = formItem.getWidth();
                        int height = formItem.getHeight();
                        if (!popup.layoutValid) {
                            popup.layout();
                        }
                        int screenWidth = screen.getCanvasWidth();
                        int screenHeight = screen.getCanvasHeight();
                        int popupWidth = popup.getWidth();
                        int popupHeight = popup.getHeight();
                        // place the popup above, below, right or left of the item, whichever fits
                        if (y - (popupHeight + AppController.getInstance().getScreen().getTop()) <= 0) {
                            if (y + height + popupHeight >= screenHeight) {
                                if (x + width + popupWidth >= screenWidth) {
                                    if (x - popupWidth < 0) {
                                        if (x + popupWidth > screenWidth) {
                                            x += screenWidth - (x + popupWidth);
                                        }
                                        if (y + popupHeight > screenHeight) {
                                            y += screenHeight - (y + popupHeight);
                                        }
                                        if (x < 0) {
                                            x = 0;
                                        }
                                        if (y < 0) {
                                            y = 0;
                                        }
                                    } else {
                                        x -= popupWidth;
                                        if (popupHeight < screenHeight) {
                                            if (y + popupHeight >= screenHeight) {
                                                x = y + (screenHeight - (y + popupHeight));
                                                y = 0;
                                            }
                                        } else {
                                            y = 0;
                                        }
                                    }
                                } else {
                                    x += width;
                                    if (popupHeight < screenHeight) {
                                        if (y + popupHeight >= screenHeight) {
                                            x = y + (screenHeight - (y + popupHeight));
                                            y = 0;
                                        }
                                    } else {
                                        y = 0;
                                    }
                                }
                            } else {
                                // Below the item: when the popup would cross the right edge, its
                                // right edge is aligned with the item's right edge, or it is
                                // shifted left to end at the screen edge if aligning would push it
                                // past the left side.
                                y += height;
                                if (popupWidth < screenWidth) {
                                    if (x + popupWidth >= screenWidth) {
                                        if (x + width - popupWidth <= 0) {
                                            x += screenWidth - (x + popupWidth);
                                        } else {
                                            x = x + width - popupWidth;
                                        }
                                    }
                                } else {
                                    x = 0;
                                }
                            }
                        } else {
                            // Above the item, with the same horizontal adjustment as the below
                            // case.
                            y -= popupHeight;
                            if (popupWidth < screenWidth) {
                                if (x + popupWidth >= screenWidth) {
                                    if (x + width - popupWidth <= 0) {
                                        x += screenWidth - (x + popupWidth);
                                    } else {
                                        x = x + width - popupWidth;
                                    }
                                }
                            } else {
                                x = 0;
                            }
                        }
                        popup.x = x;
                        popup.y = y;
                        screen.addComponentAt(popup, priority);
                        return;
                    }
                    // Type 4 under a choice command either toggles, or acts as one option of a
                    // group: it unchecks the other items of the same name, checks itself, closes
                    // the popup and copies its label to the group's selector.
                    if (formItem.type == 4) {
                        if (actionCommand.isToggle()) {
                            formItem.checked = !formItem.checked;
                            formItem.repaint();
                            return;
                        }
                        FormItem selector = null;
                        for (int i = 0; i < itemList.size(); i++) {
                            FormItem item = (FormItem) itemList.elementAt(i);
                            if (choiceName.equals(item.getName()) && item != formItem) {
                                if (item.checked) {
                                    item.checked = false;
                                }
                                if (item.type == 8) {
                                    selector = item;
                                }
                            }
                        }
                        formItem.checked = true;
                        if (this.statusPanel != null) {
                            getDefaultInstance().removeItem(this.statusPanel);
                            this.statusPanel = null;
                        }
                        if (selector != null) {
                            selector.setLabel(formItem.getLabel());
                            selector.repaint();
                            return;
                        }
                    }
                }
            } else {
                byte type = formItem.type;
                // Type 1 opens a confirmation screen titled with the label, or with the name when
                // the label is empty.
                if (type == 1) {
                    String title;
                    if (formItem.getLabel() != null && formItem.getLabel().compareTo("") != 0) {
                        title = formItem.getLabel();
                    } else {
                        title = formItem.getName();
                    }
                    ConfirmScreen confirmScreen = new ConfirmScreen(title, formItem);
                    AppController.getDisplay().setCurrent(confirmScreen);
                    return;
                }
                // Types 3 and 4 toggle. Type 2 acts as a radio button: clicking an unchecked one
                // unchecks the other checked type 2 items of the same name, and clicking a checked
                // one does nothing. Type 7 resets every item. Type 6 submits.
                if (type != 6) {
                    if (type != 7) {
                        if (type == 3 || type == 4) {
                            formItem.checked = !formItem.checked;
                            formItem.repaint();
                            return;
                        }
                        if (type == 2 && !formItem.checked) {
                            String name = formItem.getName();
                            if (name != null) {
                                for (int i = 0; i < itemList.size(); i++) {
                                    FormItem item = (FormItem) itemList.elementAt(i);
                                    if (item.type == 2 && name.equals(item.getName()) && item.checked) {
                                        item.checked = false;
                                        item.repaint();
                                    }
                                }
                            }
                            formItem.checked = true;
                            formItem.repaint();
                            return;
                        }
                    } else {
                        for (int i = 0; i < itemList.size(); i++) {
                            ((FormItem) itemList.elementAt(i)).reset();
                        }
                    }
                } else {
                    // A submit goes to commandListener when one is set, and to submitForm
                    // otherwise.
                    if (commandListener == null) {
                        submitForm(formItem);
                        return;
                    }
                    commandListener.onCommand(actionCommand, formItem);
                }
            }
        }
    }

    /**
     * Lays out a table: itemList holds rows, each row's itemList holds cells, and each cell's
     * itemList holds content, stacked from the top of treeRoot's line container.
     */
    public void doLayout() {
        int y = 0;
        UiContainer root = treeRoot.getLines();
        int rowCount = itemList.size();
        int columns = this.layoutMode;
        int totalHeight = 0;
        try {
            // charCount is a width percentage: an indent of 240 at 50 becomes 120. Both branches
            // do the same.
            if (charCount != 0 && charCount != 100) {
                if (charCount <= 100) {
                    treeRoot.setIndent(treeRoot.getIndent() * charCount / 100);
                } else {
                    treeRoot.setIndent(treeRoot.getIndent() * charCount / 100);
                }
            }
            for (int row = 0; row < rowCount; row++) {
                int columnX = 0;
                int rowHeight = 0;
                ChatController rowNode = (ChatController) itemList.elementAt(row);
                UiContainer rowContainer = rowNode.viewRoot.getLines();
                root.addChild(rowContainer);
                rowContainer.setPosition(0, y);
                // Columns share the width evenly, with layoutMode as the column count; a row whose
                // layoutMode is 100 gives each cell its own percentage, so 25 of 240 is 60.
                int columnWidth = treeRoot.getIndent() / columns;
                int columnCount = rowNode.itemList.size();
                for (int column = 0; column < columnCount; column++) {
                    int cellX = 0;
                    int cellY = 0;
                    ChatController cell = rowNode.getChild(column);
                    boolean percentWidth = rowNode.layoutMode == 100;
                    if (percentWidth) {
                        columnWidth = (int) (treeRoot.getIndent() * (cell.layoutMode / 100.0F));
                    }
                    int lineHeight = 0;
                    UiContainer cellContainer = cell.viewRoot.getLines();
                    rowContainer.addChild(cellContainer);
                    boolean split = false;
                    int itemCount = cell.getItemCount();
                    cellContainer.setPosition(columnX, 0);
                    int baseline = 0;
                    int index = 0;
                    // Places content in reading order: cellX advances by each item's getMinHeight
                    // value and wraps to the next line when it reaches the column width, and
                    // lineHeight tracks the tallest getMinWidth value on the line.
                    while (index < itemCount) {
                        int offset = 0;
                        UiComponent component = null;
                        boolean isText = false;
                        Object item = cell.itemAt(index);
                        TextBlock text = null;
                        if (item instanceof TextBlock) {
                            text = (TextBlock) item;
                            // A continuation block inserted by the previous pass is already laid
                            // out, so it is not laid out again.
                            if (!split) {
                                text.layoutText(columnWidth, cellX, cellY, baseline);
                                offset = -cellX;
                            }
                            isText = true;
                            split = false;
                        }
                        if (item instanceof UiComponent) {
                            component = (UiComponent) item;
                        }
                        component.layout();
                        if (isText) {
                            Vector lines = text.lines;
                            if (((String) lines.elementAt(0)).compareTo("") != 0) {
                                int lineCount = lines.size();
                                // A multi-line text that starts partway along a line, and is not a
                                // link, is split: lines from splitIndex (at least 1) move into a
                                // new block with the same font, colour, style and anchor, inserted
                                // right after it.
                                if (lineCount > 1 && cellX > 0 && text.getHref() == null) {
                                    int splitIndex = text.splitIndex;
                                    if (splitIndex != lineCount) {
                                        if (splitIndex == 0) {
                                            splitIndex = 1;
                                        }
                                        // move the lines that do not fit into a new block
                                        Vector remaining = new Vector(lineCount - 1);
                                        for (int k = splitIndex; k < lineCount; k++) {
                                            remaining.addElement(lines.elementAt(k));
                                        }
                                        for (int k = lineCount - 1; k >= splitIndex; k--) {
                                            lines.removeElementAt(k);
                                        }
                                        TextBlock continuation = new TextBlock(columnWidth, 0);
                                        continuation.setFont(text.getFont());
                                        continuation.setColor(text.getColor());
                                        continuation.setStyle(text.getStyle());
                                        continuation.setAnchor(text.getAnchor());
                                        continuation.lines = remaining;
                                        text.lines = lines;
                                        text.setText((String) lines.elementAt(0));
                                        text.setContinued(true);
                                        cell.itemList.insertElementAt(continuation, index + 1);
                                        split = true;
                                        itemCount++;
                                    }
                                }
                            } else {
                                // A block whose first line is empty drops that line and starts at
                                // the left edge of the column.
                                offset = 0;
                                text.lineWidth = columnWidth;
                                text.lineOffset = 0;
                                lines.removeElementAt(0);
                            }
                        }
                        if (cellX + component.getMinHeight() >= columnWidth) {
                            cellY = lineHeight;
                            cellX = 0;
                        }
                        component.x = cellX + offset;
                        component.y = cellY;
                        if (cellY + component.getMinWidth() > lineHeight) {
                            lineHeight = cellY + component.getMinWidth();
                            if (component instanceof TextItem) {
                                baseline = lineHeight;
                            } else {
                                baseline = cellY;
                            }
                        }
                        rowHeight = Math.max(rowHeight, Math.max(lineHeight, cellY));
                        cellContainer.addChild(component);
                        component.bgColor = cell.viewRoot.backgroundColor;
                        cellX += component.getMinHeight();
                        if (cellX >= columnWidth) {
                            cellY += lineHeight;
                            cellX = 0;
                        }
                        index++;
                        cellContainer.setHeight(Math.max(lineHeight, cellY));
                    }
                    cellContainer.setSize(columnWidth, rowHeight);
                    cell.viewRoot.setIndent(columnWidth);
                    cell.viewRoot.clearQueue();
                    columnX += columnWidth;
                }
                // Second pass: every cell is stretched to the row height, and its content is
                // shifted by the spare height, fully for align 16 and by half for align 32, the
                // values parseVerticalAlign returns for bottom and middle.
                for (int column = 0; column < rowNode.itemList.size(); column++) {
                    ChatController cell = rowNode.getChild(column);
                    UiComponent cellContainer = cell.viewRoot.getLines();
                    int spare = rowHeight - cellContainer.getHeight();
                    cellContainer.setHeight(rowHeight);
                    cellContainer.setSize(cellContainer.getPreferredSize()[0], rowHeight);
                    int itemCount = cell.getItemCount();
                    int align = cellContainer.getVerticalAlign();
                    for (int index = 0; index < itemCount; index++) {
                        UiComponent component = null;
                        Object item = cell.itemAt(index);
                        if (item instanceof UiComponent) {
                            component = (UiComponent) item;
                        }
                        switch (align) {
                            case 16:
                                component.y += spare;
                                break;
                            case 32:
                                component.y += spare / 2;
                                break;
                            default:
                                break;
                        }
                    }
                }
                totalHeight += rowHeight;
                rowContainer.setHeight(rowHeight);
                rowContainer.setSize(treeRoot.getIndent(), rowHeight);
                rowContainer.layout();
                y += rowHeight;
            }
            root.setHeight(totalHeight);
            root.setSize(treeRoot.getIndent(), totalHeight);
            root.layout();
            // The listener learns the total height; any exception above ends layout silently,
            // leaving it partly done.
            if (layoutListener != null) {
                layoutListener.setContentHeight(totalHeight);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Box layout of a container's children: layoutMode 0 lays them out in a row and 1 in a column;
     * other values leave them as they are.
     */
    public void onContainerChanged(UiContainer container) {
        switch (layoutMode) {
            case 0: {
                int[] preferred = preferredSize(container);
                // The container's own preferred size wins; without one, its insets are grown to
                // fit the children's preferred total.
                int[] size = container.getPreferredSize();
                if (size == null) {
                    size = container.getInsets();
                    if (preferred[0] > size[0]) {
                        size[0] = preferred[0];
                    }
                    if (preferred[1] > size[1]) {
                        size[1] = preferred[1];
                    }
                }
                int width = size[0];
                int height = size[1];
                container.width = width;
                int flexibleCount = 0;
                container.height = height;
                int totalWidth = 0;
                int maxHeight = 0;
                for (int i = 0; i < container.children.size(); i++) {
                    UiComponent child = (UiComponent) container.children.elementAt(i);
                    int[] childSize = child.getPreferredSize();
                    // Children without a preferred size are flexible; their insets count toward
                    // the total.
                    if (childSize == null) {
                        flexibleCount++;
                        childSize = child.getInsets();
                    }
                    totalWidth += childSize[0];
                    if (childSize[1] > maxHeight) {
                        maxHeight = childSize[1];
                    }
                }
                int extra = 0;
                int scale = 0;
                // Leftover width is split evenly among the flexible children: width 200 with one
                // fixed 80 and two flexible of 10 gives each 60. Overflow scales the fixed
                // children in thousandths instead, so 150 and 100 in 200 become 120 and 80.
                if (totalWidth <= width) {
                    if (totalWidth < width) {
                        if (flexibleCount == 0) {
                            flexibleCount = 1;
                        }
                        extra = (width - totalWidth) / flexibleCount;
                    }
                } else {
                    scale = width * 1000 / totalWidth;
                }
                // Children share one height: the tallest child, capped at the container height, or
                // the full height when all are zero; the row is centred vertically.
                if (maxHeight > height || maxHeight == 0) {
                    maxHeight = height;
                }
                int top = (height - maxHeight) / 2;
                int x = 0;
                for (int i = 0; i < container.children.size(); i++) {
                    UiComponent child = (UiComponent) container.children.elementAt(i);
                    int[] childSize = child.getPreferredSize();
                    if (childSize != null) {
                        if (scale != 0) {
                            child.width = childSize[0] * scale / 1000;
                        } else {
                            child.width = childSize[0];
                        }
                    } else {
                        child.width = extra + child.getInsets()[0];
                    }
                    child.height = maxHeight;
                    child.x = x;
                    child.y = top;
                    x += child.width;
                }
                // Any width left over goes to the last child, so the row always fills the
                // container.
                if (container.children.size() > 0) {
                    UiComponent last = (UiComponent) container.children.elementAt(container.children.size() - 1);
                    if (last.x + last.width < width) {
                        last.width = width - last.x;
                    }
                }
                break;
            }
            // Column layout, the mirror of the row case with width and height exchanged.
            case 1: {
                int[] preferred = preferredSize(container);
                int[] size = container.getPreferredSize();
                if (size == null) {
                    size = container.getInsets();
                    if (preferred[0] > size[0]) {
                        size[0] = preferred[0];
                    }
                    if (preferred[1] > size[1]) {
                        size[1] = preferred[1];
                    }
                }
                int width = size[0];
                int height = size[1];
                container.width = width;
                container.height = height;
                int flexibleCount = 0;
                int totalHeight = 0;
                int maxWidth = 0;
                for (int i = 0; i < container.children.size(); i++) {
                    UiComponent child = (UiComponent) container.children.elementAt(i);
                    int[] childSize = child.getPreferredSize();
                    if (childSize == null) {
                        flexibleCount++;
                        childSize = child.getInsets();
                    }
                    totalHeight += childSize[1];
                    if (childSize[0] > maxWidth) {
                        maxWidth = childSize[0];
                    }
                }
                int scale = 0;
                int extra = 0;
                if (totalHeight <= height) {
                    if (totalHeight < height) {
                        if (flexibleCount == 0) {
                            flexibleCount = 1;
                        }
                        extra = (height - totalHeight) / flexibleCount;
                    }
                } else {
                    scale = height * 1000 / totalHeight;
                }
                if (maxWidth > width || maxWidth == 0) {
                    maxWidth = width;
                }
                int left = (width - maxWidth) / 2;
                int y = 0;
                for (int i = 0; i < container.children.size(); i++) {
                    UiComponent child = (UiComponent) container.children.elementAt(i);
                    int[] childSize = child.getPreferredSize();
                    if (childSize != null) {
                        if (scale != 0) {
                            child.height = childSize[1] * scale / 1000;
                        } else {
                            child.height = childSize[1];
                        }
                    } else {
                        child.height = extra + child.getInsets()[1];
                    }
                    child.width = maxWidth;
                    child.x = left;
                    child.y = y;
                    y += child.height;
                }
                if (container.children.size() > 0) {
                    UiComponent last = (UiComponent) container.children.elementAt(container.children.size() - 1);
                    if (last.y + last.height < height) {
                        last.height = height - last.y;
                        return;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Measures the children, laying out nested containers first through their own listeners, so
     * the measurement works from the innermost container outward.
     */
    public int[] preferredSize(UiContainer container) {
        int maxWidth = 0;
        int maxHeight = 0;
        int totalHeight = 0;
        int totalWidth = 0;
        for (int i = 0; i < container.children.size(); i++) {
            UiComponent child = (UiComponent) container.children.elementAt(i);
            if (child instanceof UiContainer) {
                ((UiContainer) child).containerListener.onContainerChanged((UiContainer) child);
            }
            int[] size = child.getPreferredSize();
            if (size == null) {
                size = child.getInsets();
            }
            int width = size[0];
            int height = size[1];
            if (width > maxWidth) {
                maxWidth = width;
            }
            if (height > maxHeight) {
                maxHeight = height;
            }
            totalWidth += width;
            totalHeight += height;
        }
        // Mode 0 gives the summed width and the tallest height, so 30x10 and 40x20 give 70x20.
        // Mode 1 gives the widest width and the summed height. Any other mode sums both.
        if (layoutMode != 0) {
            if (layoutMode != 1) {
                maxHeight = totalHeight;
            } else {
                maxHeight = totalHeight;
                totalWidth = maxWidth;
            }
        }
        return new int[] { totalWidth, maxHeight };
    }

    /**
     * Ends list parsing: "l" stores the finished item, and "li" hands the whole list to the
     * callback and clears it.
     */
    public void onXmlTagEnd(String s) {
        if (s != null && s.compareTo("") != 0) {
            if (s.compareTo("l") == 0) {
                pendingItems.addElement(xmlItemFields);
                xmlItemFields = null;
            } else if (s.compareTo("li") == 0) {
                // Moves the first item whose id equals the language code to the front: en, de, fr
                // with "fr" becomes fr, en, de.
                if (inItemList) {
                    int preferredIndex = -1;
                    Vector sorted = new Vector(pendingItems.size());
                    for (int i = 0; i < pendingItems.size(); i++) {
                        String[] fields = (String[]) pendingItems.elementAt(i);
                        if (fields[1].compareTo(UiHelper.languageCode) == 0) {
                            sorted.addElement(fields);
                            preferredIndex = i;
                            break;
                        }
                    }
                    if (preferredIndex != -1) {
                        pendingItems.removeElementAt(preferredIndex);
                    }
                    for (int i = 0; i < pendingItems.size(); i++) {
                        sorted.addElement(pendingItems.elementAt(i));
                    }
                    pendingItems = sorted;
                }
                callback.onItems(pendingItems);
                pendingItems = null;
                return;
            }
        }
    }

    /**
     * "l" starts a new item, reading the n, i and t attributes; "li" creates the list sized by its
     * c attribute, defaulting to 1 when c is missing or not a number.
     */
    public void onXmlTagStart(String s, Hashtable hashtable) {
        if (s != null && s.compareTo("") != 0) {
            if (s.compareTo("l") == 0) {
                xmlItemFields = new String[4];
                if (hashtable != null && hashtable.size() > 0) {
                    Object name = hashtable.get("n");
                    if (name != null) {
                        xmlItemFields[0] = name.toString();
                    }
                    Object id = hashtable.get("i");
                    if (id != null) {
                        xmlItemFields[1] = id.toString();
                        if (xmlItemFields[1].compareTo(UiHelper.languageCode) == 0) {
                            inItemList = true;
                        }
                    }
                    Object title = hashtable.get("t");
                    if (title != null) {
                        xmlItemFields[2] = title.toString();
                        return;
                    }
                }
            } else if (s.compareTo("li") == 0 && hashtable != null && hashtable.size() > 0) {
                int capacity;
                try {
                    Object count = hashtable.get("c");
                    if (count != null) {
                        capacity = Integer.parseInt(count.toString());
                    } else {
                        capacity = 1;
                    }
                } catch (Exception e) {
                    capacity = 1;
                }
                pendingItems = new Vector(capacity);
            }
        }
    }

    /**
     * Builds the registration request: a POST over https whose body is newline-separated key=value
     * lines for session, user, password, lowercased country and device type, followed by the
     * language, partner, campaign and email lines only when each is non-blank.
     */
    public static void requestRegistration(String username, String password, String email, String country, Cancellable handler) {
        callback = handler;
        StringBuffer buffer = new StringBuffer(100);
        buffer.append("https://register.");
        buffer.append(AppState.getDomain());
        buffer.append("/register");
        StringBuffer body = new StringBuffer(150);
        body.append("s=");
        body.append(sessionId);
        body.append("\nun=");
        body.append(username);
        body.append("\npw=");
        body.append(password);
        body.append("\nc=");
        body.append(country.toLowerCase());
        body.append("\ndid=MIDP\n");
        if (UiHelper.getLanguageCode() != null && !UiHelper.getLanguageCode().trim().equals("")) {
            body.append("l=");
            body.append(UiHelper.getLanguageCode());
            body.append("\n");
        }
        if (Nimbuzz.getPartnerId() != null && !Nimbuzz.getPartnerId().trim().equals("")) {
            body.append("pid=");
            body.append(Nimbuzz.getPartnerId());
            body.append("\n");
        }
        if (Nimbuzz.getCampaignId() != null && !Nimbuzz.getCampaignId().trim().equals("")) {
            body.append("cid=");
            body.append(Nimbuzz.getCampaignId());
            body.append("\n");
        }
        if (email != null && !email.trim().equals("")) {
            body.append("e=");
            body.append(email);
            body.append("\n");
        }
        String url = buffer.toString();
        byte[] bytes = body.toString().getBytes();
        requestUrl = url;
        requestBody = bytes;
        requestType = 3;
        httpMethod = "POST";
        sendRequest();
    }

    /**
     * Acts on pendingTarget as chosen by actionMode. A RosterItem becomes selectedRosterItem;
     * anything else is cast to RosterGroup. clearSelection resets both, because an item left from
     * an earlier call sends a later call down the item path.
     */
    public void performPendingAction() {
        if (!(pendingTarget instanceof RosterItem)) {
            selectedGroup = (RosterGroup) pendingTarget;
            active = selectedGroup.name.equals(AppState.getMyGroup().name);
        } else {
            this.selectedRosterItem = (RosterItem) pendingTarget;
            this.selectedRosterItem.setAttachment(null);
        }
        switch (actionMode) {
            case 1: {
                IgnoreStore ignoreStore = AppController.getIgnoreStore();
                boolean found = false;
                if (this.selectedRosterItem == null) {
                    if (selectedGroup != null) {
                        RosterGroup storedGroup = null;
                        if (ignoreStore != null) {
                            storedGroup = (RosterGroup) IgnoreStore.find(selectedGroup.name);
                            found = storedGroup != null;
                        }
                        // Mode 1 for a group: the user's own group opens screen 8, a group found
                        // in the stored list is opened, and any other group starts a new group
                        // chat.
                        if (!active) {
                            if (!found) {
                                AppState.prepareGroupChat();
                                startGroupChat(selectedGroup);
                                break;
                            }
                            this.ui.open(storedGroup);
                            return;
                        }
                        this.ui.showScreen(8, layoutMode);
                        return;
                    }
                    break;
                }
                this.ui.open(pendingTarget);
                return;
            }
            case 2: {
                // Mode 2: the user's own group opens screen 7, another group is prompted for text,
                // and a contact gets a text box of up to 250 characters whose result arrives in
                // onTextEntered with send mode 1.
                if (this.selectedRosterItem == null) {
                    if (selectedGroup != null) {
                        if (!active) {
                            promptSendToGroup(selectedGroup);
                            return;
                        }
                        this.ui.showScreen(7, layoutMode);
                        return;
                    }
                    break;
                }
                RosterItem item = this.selectedRosterItem;
                sendMode = 1;
                currentRosterItem = item;
                this.ui.showTextInput(null, this, AppState.getString((short) 426, item.getDisplayName()), null, 250, 0, true, null, null, false);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Sets the group as the send target so the text box result goes through send mode 2.
     */
    public void promptSendToGroup(RosterGroup group) {
        sendMode = 2;
        currentGroup = group;
        ui.showTextInput(null, this, AppState.getString((short) 424, group.name), null, 250, 0, true, null, null, AppState.isInputModeEnabled());
    }

    /**
     * Creates a room keyed "_groupchat_" + own jid + "_" + counter + "_", joins it, and waits with
     * a progress dialog. The join result arrives in handleIqType, which invites the group's online
     * members.
     */
    public void startGroupChat(RosterGroup group) {
        currentGroup = group;
        AppState.getGroupChatManager().addListener(this);
        ui.showProgress(79, null, null, AppState.getString((short) 273), this);
        chatGroup = new RosterGroup(group.name);
        StringBuffer buffer = new StringBuffer(50);
        buffer.append("_groupchat_");
        buffer.append(AppState.getAccount().jid);
        buffer.append("_");
        buffer.append(groupCounter);
        buffer.append("_");
        chatGroup.setKey(buffer.toString());
        AppController.joinRoom(chatGroup.key, AppState.getUsername(), true, null);
        groupCounter++;
    }

    /**
     * Requests an image sized to the given width and height as PNG; the response stores the
     * session id later used in registration.
     */
    public static void requestImage(int width, int height, Cancellable handler) {
        callback = handler;
        StringBuffer buffer = new StringBuffer(150);
        buffer.append("http://register.");
        buffer.append(AppState.getDomain());
        buffer.append("/init?w=");
        buffer.append(width);
        buffer.append("&h=");
        buffer.append(height);
        buffer.append("&f=");
        buffer.append("png");
        initRequested = true;
        sendGet(buffer.toString(), 1);
    }

    /**
     * The phone number goes through RosterList.encodePlus before it is placed in the query.
     */
    public static void requestPasswordSms(String phoneNumber, Cancellable handler) {
        callback = handler;
        String number = RosterList.encodePlus(phoneNumber);
        StringBuffer buffer = new StringBuffer(150);
        buffer.append("http://");
        buffer.append("services");
        buffer.append(".");
        buffer.append(AppState.getDomain());
        buffer.append("/dbrequests/retrievePasswordSMS.php?phonenumber=");
        buffer.append(number);
        sendGet(buffer.toString(), 2);
    }

    /**
     * The version response is handled as type 9 and compared in onHttpResponse; versionChecked
     * records that the check was sent.
     */
    public static void requestLatestVersion() {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append("http://services.example/dbrequests/vm_latest_version.php?brand=");
        buffer.append(Nimbuzz.getBrand());
        buffer.append("&branch=");
        buffer.append(Nimbuzz.getBranch());
        buffer.append("&model=");
        buffer.append(Nimbuzz.getModel());
        callback = AppController.getInstance();
        sendGet(buffer.toString(), 9);
        versionChecked = true;
    }

    /**
     * The file URL is the download base, a fixed version segment with a suffix for one branch,
     * then the file name; the type 7 response is checked against its checksum.
     */
    public static void requestAppFile(String fileName, Cancellable handler) {
        callback = handler;
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(Nimbuzz.getDownloadBaseUrl());
        buffer.append("1.9.4");
        if (Nimbuzz.getBranch().equals("J2ME_TURKCELL")) {
            buffer.append("-turkcell");
        }
        buffer.append("/");
        buffer.append(fileName);
        sendGet(buffer.toString(), 7);
    }

    public static void requestAppList(Cancellable handler) {
        callback = handler;
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(Nimbuzz.getDownloadBaseUrl());
        buffer.append("1.9.4");
        if (Nimbuzz.getBranch().equals("J2ME_TURKCELL")) {
            buffer.append("-turkcell");
        }
        buffer.append("/");
        sendGet(buffer.toString(), 6);
    }

    /**
     * responseId is set to match the request type, the same type 11 that onHttpResponse reads.
     */
    public static void requestAccountCheck(Cancellable handler) {
        callback = handler;
        SplashAdDispatcher.responseId = 11;
        sendGet(SplashAdDispatcher.buildSplashUrl("0"), 11);
    }

    public static void requestAccountInfo(Cancellable handler) {
        callback = handler;
        SplashAdDispatcher.responseId = 12;
        sendGet(SplashAdDispatcher.buildSplashUrl("1"), 12);
    }

    /**
     * Delegates to the application canvas's game action mapping.
     */
    public static int mapGameAction(int keyCode) {
        AppController.getInstance();
        return ((Canvas) AppController.getCanvas()).getGameAction(keyCode);
    }

    public int getCanvasWidth() {
        AppController.getInstance();
        return ((Displayable) AppController.getCanvas()).getWidth();
    }

    public int getCanvasHeight() {
        AppController.getInstance();
        return ((Displayable) AppController.getCanvas()).getHeight();
    }

    /**
     * Screen role: sizes the layer slots from defaultPriority, creates the shared theme the first
     * time, and turns on key recording only when the canvas lacks repeat events.
     */
    private ChatController(boolean b, boolean b2, boolean b3, boolean b4, boolean b5) {
        itemsArray = new UiComponent[defaultPriority + 3 + 1];
        if (settings == null) {
            setSettings(new Theme());
        }
        AppController.getInstance();
        active = !((Canvas) AppController.getCanvas()).hasRepeatEvents();
    }

    /**
     * Draws only when a repaint was requested; otherwise it asks the application to repaint.
     */
    public void paint(Graphics graphics) {
        if (repaintPending) {
            repaintPending = false;
            getCanvasWidth();
            getCanvasHeight();
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            int translateX = graphics.getTranslateX();
            int translateY = graphics.getTranslateY();
            try {
                graphics.setColor(16777215);
                graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
                // Layers are drawn from slot 0 upward, so higher z-indexes paint on top. Each
                // visible, overlapping layer is clipped to its bounds and translated so it paints
                // in its own coordinates, then the saved translation and clip are restored.
                for (int i = 0; i < itemsArray.length; i++) {
                    UiComponent component = itemsArray[i];
                    if (component != null && component.visible) {
                        if (!component.layoutValid) {
                            component.layout();
                        }
                        if (component.overlaps(clipX, clipY, clipWidth, clipHeight)) {
                            graphics.clipRect(component.x, component.y, component.width, component.height);
                            graphics.translate(component.x, component.y);
                            component.paint(graphics);
                            graphics.translate(-graphics.getTranslateX() + translateX, -graphics.getTranslateY() + translateY);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        }
                        graphics.translate(-graphics.getTranslateX() + translateX, -graphics.getTranslateY() + translateY);
                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    }
                }
                return;
            } catch (OutOfMemoryError e) {
                Runtime.getRuntime().gc();
                return;
            } catch (Throwable e) {
                return;
            }
        }
        AppController.getInstance();
        AppController.repaint();
    }

    /**
     * Puts a component into the layer for zIndex: it detaches the component from any parent
     * container, lays it out, replaces the layer's current occupant, and clears focus.
     */
    private void addComponentAt(UiComponent component, int zIndex) {
        if (zIndex >= -3 && zIndex <= defaultPriority) {
            int slot = zIndex + 3;
            if (component.parent != null) {
                if (component.parent instanceof UiContainer) {
                    ((UiContainer) component.parent).removeChild(component);
                }
                component.parent = null;
            }
            if (!component.layoutValid) {
                component.layout();
            }
            if (itemsArray[slot] != null) {
                removeAt(zIndex);
            }
            itemsArray[slot] = component;
            setFocusedItem(null);
            component.repaint();
            return;
        }
        throw new IllegalArgumentException(new StringBuffer().append("zindex must be between [-3,").append(defaultPriority).append("].").toString());
    }

    /**
     * Empties a layer. When the focused item's topmost ancestor is the removed component, focus is
     * cleared first.
     */
    private UiComponent removeAt(int zIndex) {
        if (zIndex >= -3 && zIndex <= defaultPriority) {
            UiComponent component = itemsArray[zIndex + 3];
            if (component != null) {
                if (this.focusedItem != null) {
                    UiComponent root;
                    for (root = this.focusedItem; root.parent != null; root = root.parent) {
                    }
                    if (root == component) {
                        setFocusedItem(null);
                    }
                }
                itemsArray[zIndex + 3] = null;
                int x = component.x;
                int y = component.y;
                int width = component.width;
                int height = component.height;
                AppController.getInstance();
                AppController.repaint();
                return component;
            }
            return null;
        }
        throw new IllegalArgumentException(new StringBuffer().append("zindex must be between [-3,").append(defaultPriority).append("].").toString());
    }

    /**
     * Replaces every occurrence of entity with c, cutting up to the entity's last character found
     * from the match: "a&lt;b" becomes "a<b".
     */
    private static String replaceEntity(String s, String entity, char c) {
        for (int index = s.indexOf(entity); index != -1; index = s.indexOf(entity)) {
            s = new StringBuffer().append(s.substring(0, index)).append(c)
                    .append(s.substring(s.indexOf(entity.substring(entity.length() - 1), index) + 1)).toString();
        }
        return s;
    }

    /**
     * Parses a CSS-style colour into 0xRRGGBB; both the fallback and the value returned on a parse
     * error are -16777216.
     */
    public static int parseColor(StyleParser styleParser) {
        int color = -16777216;
        styleParser.skipWhitespace();
        try {
            if (styleParser.peek() != '#') {
                String s = styleParser.readWord().toLowerCase().trim();
                // rgb() components may be numbers or percentages and are clamped to 0 to 255. Each
                // one is shifted in by eight bits, so the starting value's top byte is shifted
                // out: "rgb(255, 0, 50%)" gives 0xFF007F.
                if (s.startsWith("rgb")) {
                    String components = s.substring(s.indexOf('(') + 1, s.length() - 1);
                    StyleParser componentParser = new StyleParser(components);
                    while (true) {
                        String token = componentParser.nextToken(',');
                        if (token == null) {
                            return color;
                        }
                        String value = token.trim();
                        int component;
                        if (value.length() != 0) {
                            if (value.endsWith("%")) {
                                component = Integer.parseInt(value.substring(0, value.length() - 1)) * 255 / 100;
                            } else {
                                component = Integer.parseInt(value);
                            }
                        } else {
                            component = 0;
                        }
                        if (component >= 0) {
                            if (component > 255) {
                                component = 255;
                            }
                        } else {
                            component = 0;
                        }
                        color = color << 8 | component;
                    }
                }
                return -16777216;
            }
            String s = styleParser.readColorToken().substring(1);
            // Three-digit hex is doubled digit by digit: "#f0a" becomes "ff00aa".
            if (s.length() == 3) {
                char red = s.charAt(0);
                char green = s.charAt(1);
                char blue = s.charAt(2);
                s = new String(new char[] { red, red, green, green, blue, blue });
            }
            return Integer.parseInt(s, 16);
        } catch (Exception e) {
            return color;
        }
    }

    /**
     * Returns pixels: "12px" gives 12, "50%" of 300 gives 150, and null or unparsable text gives
     * -1.
     */
    public static int parseDimension(String s, int total) {
        if (s == null) {
            return -1;
        }
        try {
            String value = s.trim().toLowerCase();
            if (!value.endsWith("%")) {
                int index = value.indexOf("px");
                if (index != -1) {
                    value = value.substring(0, index);
                }
                return Integer.parseInt(value);
            }
            return Integer.parseInt(value.substring(0, value.length() - 1)) * total / 100;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Right maps to 2, center to 1, and anything else to 4.
     */
    public static int parseHorizontalAlign(String s) {
        String value = s.toLowerCase();
        if (!value.equals("right")) {
            if (value.equals("center")) {
                return 1;
            }
            return 4;
        }
        return 2;
    }

    /**
     * Middle maps to 32 and bottom to 16, the values doLayout shifts by; anything else maps to 8.
     */
    public static int parseVerticalAlign(String s) {
        String value = s.toLowerCase();
        if (!value.equals("middle")) {
            if (!value.equals("bottom")) {
                return 8;
            }
            return 16;
        }
        return 32;
    }

    /**
     * Reports bit 4 of the flag holder, which startCompression sets and connect and disconnect
     * clear.
     */
    public boolean isConnected() {
        return pendingGroup.hasFlag(4);
    }

    public boolean isAvailable() {
        return pendingGroup.hasFlag(1);
    }

    public Object itemAt(int index) {
        return itemList.elementAt(index);
    }

    public void addItemObject(Object o) {
        itemList.addElement(o);
    }

    /**
     * Every item except type 9 gets the default command, or the form command when there is none,
     * with this as listener.
     */
    public void addComponent(FormItem formItem) {
        if (formItem.type != 9) {
            if (defaultCommand != null) {
                formItem.setCommand(defaultCommand);
            } else {
                formItem.setCommand(formMethodCommand);
            }
            formItem.setCommandListener(this);
        }
        itemList.addElement(formItem);
    }

    /**
     * Replaces any current connection, opens a new stream on port 5222, and starts a sender thread
     * over a fresh queue.
     */
    void connect(String server, int port) {
        try {
            if (xmppConnection != null) {
                disconnect();
            }
            if (pendingGroup.hasFlag(4)) {
                pendingGroup.layoutMode = 0;
            }
            xmppConnection = new XmppSocketStream(server, 5222, host);
            itemList = new Vector();
            running = true;
            readerThread = new Thread(this);
            readerThread.start();
            return;
        } catch (Throwable e) {
            // A SecurityException reaches the caller as a new SecurityException; any other failure
            // is reported to the session as a transport failure.
            if (!(e instanceof SecurityException)) {
                host.getSession().onTransportFailed();
                return;
            }
            throw new SecurityException();
        }
    }

    /**
     * Sender loop: under the queue lock it takes the head message or waits up to 100 ms, then
     * sends it and resets the timer.
     */
    public void run() {
        Message message = null;
        try {
            Thread thread = Thread.currentThread();
            while (running && thread.equals(readerThread)) {
                synchronized (itemList) {
                    if (itemList.size() > 0) {
                        message = (Message) itemList.elementAt(0);
                        itemList.removeElementAt(0);
                    } else {
                        itemList.wait(100);
                    }
                    if (message != null && xmppConnection != null) {
                        xmppConnection.send(message);
                        message = null;
                        connectionTimer.reset();
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            AppController.handleOutOfMemory("TCPConnectionHandler.1");
        } catch (Throwable e) {
            if (message != null) {
                host.requeue(message);
            }
            host.getSession().reconnect(false);
        } finally {
            readerThread = null;
        }
    }

    /**
     * Wraps the current streams in compressing streams with a flush mode of 1, rebuilds the UTF-8
     * writer when writing is enabled, then restarts the stream.
     */
    public void startCompression() {
        if (this.xmppConnection != null) {
            host.onCompressionEnabled();
            pendingGroup.addFlag(4);
            XmppSocketStream connection = this.xmppConnection;
            try {
                CompressedInputStream input = new CompressedInputStream(connection.input);
                CompressedOutputStream output = new CompressedOutputStream(connection.output, -1);
                output.setFlushMode(1);
                connection.output = output;
                connection.input = input;
                if (AppController.isWriterEnabled()) {
                    connection.writer = new OutputStreamWriter(connection.output, "UTF-8");
                }
            } catch (Exception e) {
            }
            resetStreams();
        }
    }

    /**
     * Queues the request described by the static fields, with a fresh instance of this class as
     * the response listener; with no callback set, nothing is queued. Set-Cookie is always
     * captured.
     */
    private static void sendRequest() {
        try {
            if (callback != null) {
                HttpResponse request = new HttpResponse();
                request.url = requestUrl;
                request.method = httpMethod;
                request.body = requestBody;
                request.listener = new ChatController(false);
                if (initRequested) {
                    request.captureHeader("Session-Id");
                    initRequested = false;
                }
                request.captureHeader("Set-Cookie");
                AppState.getHttpQueue().enqueue(request);
            }
            return;
        } catch (OutOfMemoryError e) {
            AppController.handleOutOfMemory("NimbuzzHTTP.run()");
            return;
        }
    }

    /**
     * Result of joining the room created by startGroupChat: on success the room opens and the
     * group's online members are invited; on error a message is shown, with a default text when
     * the stanza has none.
     */
    public void handleIqType(IqStanza stanza, int kind) {
        switch (kind) {
            case 3:
                if (AppController.isSuccess(stanza)) {
                    Vector members = RosterList.filterOnline(currentGroup.getMembers(), true, null, true);
                    int size = members.size();
                    String[] jids = new String[size];
                    for (int i = 0; i < size; i++) {
                        jids[i] = ((RosterEntry) members.elementAt(i)).jid;
                    }
                    ui.open(chatGroup);
                    ui.closeDialog();
                    AppController.inviteToRoom(chatGroup.key, jids);
                    return;
                }
                break;
            case 4: {
                String error = AppController.getErrorText(stanza);
                if (error == null) {
                    error = AppState.getString((short) 226);
                }
                ui.showErrorMessage(error, true, false);
                break;
            }
            default:
                break;
        }
    }

    public void onRefresh(int i) {
        ui.closeDialog();
    }

    public void onCancel(int i) {
        ui.closeDialog();
    }

    void touchTimer() {
        connectionTimer.reset();
    }

    void startTimer() {
        connectionTimer.start();
    }

    public int getItemCount() {
        return itemList.size();
    }

    public Vector getItems() {
        return itemList;
    }

    public UiComponent getFocusedItem() {
        return focusedItem;
    }

    static XmppSocketStream getConnection(ChatController controller) {
        return controller.xmppConnection;
    }

    boolean isRunning() {
        return running;
    }

    public boolean isActive() {
        return active;
    }

    public ActionCommand getDefaultCommand() {
        return defaultCommand;
    }

    static Connection2 getHost(ChatController controller) {
        return controller.host;
    }

    public ChatController() {
    }

    public ChatController(boolean b, boolean b2, boolean b3) {
    }

    public ChatController(boolean b) {
    }

    public static void requestRepaint(boolean b) {
        repaintPending = true;
    }

    public static void setSettings(Theme appConfig) {
        settings = appConfig;
    }

    public static void clearCallback(Cancellable handler) {
        callback = null;
    }

    public static void resetDefaultInstance() {
        defaultInstance = null;
    }

    public void pingConnection() {
        if (xmppConnection != null) {
            xmppConnection.ping();
        }
    }

    public int[] getConnectionStats() {
        if (xmppConnection != null) {
            return xmppConnection.getStats();
        }
        return null;
    }

    public InputStream getInputStream() {
        if (xmppConnection != null) {
            return xmppConnection.input;
        }
        return null;
    }

    /**
     * Clears pending outgoing data and restarts the stream; any failure is reported as a transport
     * failure.
     */
    void resetStreams() {
        try {
            if (this.xmppConnection != null) {
                XmppSocketStream connection = this.xmppConnection;
                connection.outgoing.removeAllElements();
                connection.restart();
            }
            return;
        } catch (Throwable e) {
            host.getSession().onTransportFailed();
            return;
        }
    }

    /**
     * Adds the compressed byte count when stats exist, otherwise the character count, to the
     * traffic total, and resets the source of the count.
     */
    private void flushXmlBuffer() {
        if (xmlBufferSizes != null) {
            AppState.getApp();
            AppState.addTraffic(xmlBufferSizes[1]);
            AppState.resetCompressionStats();
            xmlBufferSizes = null;
            return;
        }
        AppState.getApp();
        AppState.addTraffic(charCount);
        charCount = 0;
    }

    /**
     * Form role: the method and encoding defaults are set first, and the method is then
     * overwritten by the argument while the encoding keeps its default when the argument is null.
     * The form command points at the action.
     */
    public ChatController(PageContext currentSettings, String formAction, String formMethod, String formContentType) {
        this.formMethod = "get";
        this.formContentType = "application/x-www-form-urlencoded";
        commandListener = this;
        this.currentSettings = currentSettings;
        this.formAction = formAction;
        this.formMethod = formMethod;
        formMethodCommand = new ActionCommand("form", 4, 1, formAction, this);
        if (formContentType != null) {
            this.formContentType = formContentType;
        }
        itemList = new Vector();
    }

    public ChatController(HtmlBox viewRoot, boolean b) {
        itemList = new Vector();
        this.viewRoot = null;
        layoutMode = 0;
        this.viewRoot = viewRoot;
        itemList = new Vector();
    }

    public ChatController(HtmlBox viewRoot) {
        itemList = new Vector();
        this.viewRoot = null;
        layoutMode = 0;
        this.viewRoot = viewRoot;
        itemList = new Vector();
    }

    private ChatController(boolean b, boolean b2, boolean b3, boolean b4) {
        itemList = new Vector();
        itemList = new Vector();
    }

    /**
     * Connection role used by getInstanceFor; pendingGroup is created here only to hold the flag
     * bits.
     */
    private ChatController(Connection2 host) {
        running = true;
        this.host = host;
        connectionTimer = new ConnectionTimer(this);
        pendingGroup = new ChatController();
    }

    /**
     * Column box layout, used for the popup choice list.
     */
    public ChatController(int i) {
        layoutMode = 1;
    }

    public ChatController(int charCount, String formAction, int layoutMode, int i) {
        xmlDepth = -1;
        this.charCount = charCount;
        this.formAction = formAction;
        this.layoutMode = layoutMode;
    }

    /**
     * Parser role: -1 in both fields means nothing has been read yet.
     */
    public ChatController(DataSink xmlListener) {
        xmlDepth = -1;
        layoutMode = -1;
        this.xmlListener = xmlListener;
    }

    public ChatController(boolean b, boolean b2) {
        layoutMode = -1;
        ui = AppController.getInstance();
        groupCounter = 0;
    }

    public ChatController(String server, int port) {
        StringBuffer buffer = new StringBuffer("socket://");
        buffer.append(server);
        buffer.append(":");
        buffer.append(port);
        try {
            socketConnection = (StreamConnection) Connector.open(buffer.toString());
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public ChatController(boolean b, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6) {
        // Placeholder texts meaning there is no ad and no image; onHttpResponse checks for the
        // image placeholder.
        formMethod = "-ad unavailable-";
        formContentType = "-img unavailable-";
    }

    /**
     * GET with the given type; requestBody keeps whatever value it already had.
     */
    private static void sendGet(String url, int type) {
        requestUrl = url;
        requestType = type;
        httpMethod = "GET";
        sendRequest();
    }

    /**
     * Only a SecurityException is reported to the application; other errors are dropped.
     */
    public void onError(Throwable e) {
        if (e instanceof SecurityException) {
            AppState.getApp().onError((SecurityException) e);
        }
    }

    public void setCommandListener(CommandActionListener commandListener) {
        this.commandListener = commandListener;
    }

    public void setDefaultCommand(ActionCommand defaultCommand) {
        this.defaultCommand = defaultCommand;
    }

    public void setPendingTarget(Object pendingTarget) {
        this.pendingTarget = pendingTarget;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void deactivate() {
        active = false;
    }

    public void clearSelection() {
        selectedGroup = null;
        selectedRosterItem = null;
    }

    public final void addFlag(int flag) {
        layoutMode |= flag;
    }

    /**
     * Clears or sets bit 1 of the flag holder, leaving the other bits as they are.
     */
    public void setAvailable(boolean available) {
        if (!available) {
            pendingGroup.layoutMode &= ~1;
            return;
        }
        pendingGroup.addFlag(1);
    }

    /**
     * Empties every layer from the top down, converting each slot index to its z-index.
     */
    public boolean removeAll() {
        for (int i = itemsArray.length - 1; i >= 0; i--) {
            removeAt(i - 3);
        }
        return true;
    }

    /**
     * Marks every layer for relayout; paint lays each one out before drawing it.
     */
    public void invalidateAll(int i, int i1) {
        for (int index = itemsArray.length - 1; index >= 0; index--) {
            UiComponent component = itemsArray[index];
            if (component != null) {
                component.layoutValid = false;
            }
        }
    }

    /**
     * Searches from slot 9 (z-index 6) downward for a container or a listening component; the top
     * slot is skipped.
     */
    private UiComponent findFocusable() {
        for (int i = itemsArray.length - 2; i >= 0; i--) {
            if (itemsArray[i] != null && (itemsArray[i] instanceof UiContainer || itemsArray[i].isListening())) {
                return itemsArray[i];
            }
        }
        return null;
    }

    /**
     * Slot 3 is z-index 0, where addItem places components.
     */
    public UiComponent getMainComponent() {
        return itemsArray[3];
    }

    public void parseXmlStream(InputStreamReader reader) {
        parseXml(reader, false);
    }

    public void addItem(UiComponent component) {
        addComponentAt(component, 0);
    }

    /**
     * Unfocuses the previous item only; setFocus also focuses the new one.
     */
    public void setFocusedItem(UiComponent focusedItem) {
        if (focusedItem != this.focusedItem) {
            if (this.focusedItem != null && this.focusedItem.focused) {
                this.focusedItem.setFocused(false);
            }
            this.focusedItem = focusedItem;
        }
    }

    /** Moves the focus to a component and scrolls it into view. */
    public void setFocus(UiComponent component) {
        setFocusedItem(component);
        if (component != null) {
            component.setFocused(true);
            for (UiComponent p = component.parent; p != null; p = p.parent) {
                if (p instanceof ScrollViewport) {
                    ((ScrollViewport) p).scrollToVisible(component);
                    break;
                }
            }
        }
    }

    /** Sets the size of the page shown. */
    public void setSize(int width, int height) {
        UiComponent main = getMainComponent();
        if (main != null) {
            main.setSize(width, height);
        }
    }

    /**
     * Key presses go first to the focused item that is not a container, stopping if it keeps
     * focus; otherwise to its nearest ScrollViewport ancestor; otherwise to the top focusable
     * layer.
     */
    public void onPointerPress(int keyCode) {
        if (active) {
            recordKeyEvent(false, keyCode);
        }
        UiComponent item = this.focusedItem;
        if (item != null && item.focused) {
            if (!(item instanceof UiContainer)) {
                item.dispatchEvent(keyCode);
                if (item.focused) {
                    return;
                }
            }
            UiComponent parent;
            for (parent = item.parent; parent != null && !(parent instanceof ScrollViewport); parent = parent.parent) {
            }
            if (parent != null) {
                ((ScrollViewport) parent).dispatchEvent(keyCode);
                return;
            }
        }
        UiComponent focusable = findFocusable();
        if (focusable != null) {
            focusable.dispatchEvent(keyCode);
            return;
        }
    }

    /**
     * Releases go to the focused item and also to the top focusable layer, so both may handle the
     * same event.
     */
    public void onPointerRelease(int keyCode) {
        if (active) {
            recordKeyEvent(true, keyCode);
        }
        if (focusedItem != null) {
            focusedItem.handleEvent(keyCode);
        }
        UiComponent focusable = findFocusable();
        if (focusable != null) {
            focusable.handleEvent(keyCode);
        }
    }

    /**
     * Matches chars one at a time. Without checkPrevious it reads a character and then compares
     * it; with checkPrevious it compares the current character, now stored in layoutMode, and then
     * reads. Either way each step counts one character, and a mismatch leaves the reader after the
     * differing character.
     */
    private boolean matchChars(char[] chars, boolean checkPrevious) throws IOException {
        for (int i = 0; i < chars.length && active && layoutMode != -1; i++) {
            layoutMode = xmlDepth;
            if (!checkPrevious) {
                xmlDepth = xmlReader.read();
            }
            charCount++;
            if (!checkPrevious ? xmlDepth != chars[i] : layoutMode != chars[i]) {
                return false;
            }
            if (checkPrevious) {
                xmlDepth = xmlReader.read();
            }
        }
        return true;
    }

    public final boolean hasFlag(int flag) {
        return (layoutMode & flag) != 0;
    }

    public ChatController getChild(int index) {
        return (ChatController) itemList.elementAt(index);
    }

    public void onNavigate(int i) {
        if (sendMode != 1 && sendMode != 2) {
            ui.goBack();
            return;
        }
        ui.goBack();
    }

    /**
     * Closes the popup choice list on the LEFT or RIGHT game action.
     */
    public void onEvent(int keyCode, UiComponent component) {
        if (statusPanel != null && component == statusPanel) {
            getDefaultInstance();
            int action = mapGameAction(keyCode);
            if (action == 2 || action == 5) {
                getDefaultInstance().removeItem(statusPanel);
                statusPanel = null;
            }
        }
    }

    /**
     * Finds the component's layer from the top down; false when it is absent, and a null argument
     * throws.
     */
    public boolean removeItem(UiComponent component) {
        if (component != null) {
            int i = itemsArray.length - 1;
            while (i >= 0) {
                if (itemsArray[i] != component) {
                    i--;
                    continue;
                }
                if (removeAt(i - 3) != null) {
                    return true;
                }
                break;
            }
            return false;
        }
        throw new NullPointerException("Cannot remove null component.");
    }

    private void recordKeyEvent(boolean released, int keyCode) {
        if (released) {
            System.currentTimeMillis();
        }
    }

    public void onXmlText(String s) {
        if (xmlItemFields != null && s.compareTo("") != 0) {
            xmlItemFields[3] = s;
        }
    }

    public void onMessage(Message message) {
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    public static void repaintScreen() {
        AppController.getInstance();
        AppController.repaint();
    }

    /**
     * Sleeps 5 ms, ignoring interruption.
     */
    private static void pause() {
        try {
            Thread.sleep(5);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Queues a message and wakes the sender thread if it is waiting.
     */
    void enqueue(Message message) {
        synchronized (itemList) {
            itemList.addElement(message);
            itemList.notify();
            return;
        }
    }

    public static ChatController getSharedInstance() {
        if (sharedScreen == null) {
            sharedScreen = new ChatController(false, false, false, false);
        }
        return sharedScreen;
    }

    /**
     * Lazily creates the shared layered screen.
     */
    public static ChatController getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new ChatController(false, false, false, false, false);
        }
        return defaultInstance;
    }

    /**
     * The connection passed on the first call is kept; later arguments are ignored.
     */
    public static ChatController getInstanceFor(Connection2 connection) {
        if (sharedInstance == null) {
            sharedInstance = new ChatController(connection);
        }
        return sharedInstance;
    }

    public static boolean hasSharedInstance() {
        if (sharedScreen == null) {
            return false;
        }
        return true;
    }

    public static Theme getSettings() {
        return settings;
    }

    /**
     * The delegated constructor leaves xmlDepth at -1, so it takes the argument only when
     * charCount is 3: (3, url, a, b, 7) sets 7, and any other count leaves -1.
     */
    public ChatController(int charCount, String formAction, int i1, int i2, int xmlDepth) {
        this(charCount, formAction, -1, -1);
        if (this.charCount == 3 && this.xmlDepth == -1) {
            this.xmlDepth = xmlDepth;
        }
    }

    /**
     * The cast to T is erased, so any throwable, checked ones included, is thrown without being
     * declared; the return type lets callers write "throw sneakyThrow(e)" so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
