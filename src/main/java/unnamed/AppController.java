/*
 * Central controller of a MIDP chat client that speaks XMPP. It keeps the display, the canvas and
 * every screen in static fields. It changes screens by setting currentScreen (the screen
 * underneath) and currentScreen2 (the one painted) and then repainting. It builds presence,
 * message, iq, BOSH and SASL stanzas and passes each one to dispatch, which hands it to the chat
 * controller or the chat request according to the connection mode. Incoming presence and iq
 * stanzas are sorted by id prefix or namespace and sent on to the room, profile, file-transfer,
 * avatar and sync handlers. The constructor that takes the MIDlet must run first, because it sets
 * instance, display and canvas, and initialize must supply the connection objects before anything
 * is dispatched.
 */
package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Implements six callback interfaces so that one object can be handed to screens, message boxes
 * and worker threads as their listener. The instance built from the MIDlet drives the whole app.
 * Instances built with the five-argument constructor are only data records: a jid, a name and a
 * date, as made by toControllerList, collectContacts and the profile handlers.
 */
public final class AppController implements Listener, ScreenListener, ActionHandler, ResultListener, Cancellable, ActionListener {
    /**
     * The InfoScreen (wait or alert dialog) shown over the current screen. Each showInfo* method
     * finishes the previous one before replacing it, and closeInfoScreen and clearScreens set it
     * back to null.
     */
    protected static InfoScreen controller;
    private static ServerConnectionController serverConnection;
    /**
     * Default HTTP timeout in seconds. The static block turns it into fallbackMode, and
     * loadTimeouts falls back to it when HttpTimeoutValue is missing or is not a number.
     */
    private static int port;
    /**
     * Default TCP timeout in seconds; 60 gives a defaultMode of 60000 ms unless loadTimeouts reads
     * TcpTimeoutValue.
     */
    private static int timeoutSeconds = 60;
    /**
     * Counter behind the ids of createRosterHashRequest; each request uses the current value and
     * advances it.
     */
    private static int retryCount;
    private static Nimbuzz app;
    private static ChatController primaryChatController;
    /**
     * The screen underneath any dialog. The show* methods set it together with currentScreen2,
     * while the dialog methods leave it alone so that closeInfoScreen can return to it.
     */
    private static BaseScreen currentScreen;
    /**
     * The screen that is painted and that receives keys through handleEvent and handleKey*. It
     * differs from currentScreen while an InfoScreen or a deferred alert is shown over it.
     */
    private static BaseScreen currentScreen2;
    /**
     * The AccountScreen opened by showFormScreen. returnToMain checks it so that it does not
     * reopen a form that is already displayed, and most navigation methods set it to null.
     */
    private static AccountScreen alertScreen;
    /**
     * The contact list, which is the main screen. initMainScreen creates it once and afterwards
     * only resets its selection. It can still be null early on, so most callers test it first.
     */
    private static ContactListScreen alertScreen2;
    private static RosterGroupForm groupForm;
    private static TemplateListScreen listScreen;
    /**
     * The native text box that showTextBox puts on the display. showSplash shows it again and
     * collectGarbage drops it.
     */
    private static TextInputBox chatScreen;
    /**
     * The screen that lists open chats and rooms. addLogEntryPending creates it on first use and
     * resetSessionState drops it.
     */
    private static RosterScreen formScreen;
    private static AccountWizardScreen fileHandler;
    private static RoomListScreen menuScreen;
    /**
     * The InitialScreen. While it is set, handleEvent paints only this screen, and keys go to it
     * when no screen is displayed. releaseMain clears its splash and sets it to null before
     * another screen is shown.
     */
    private static InitialScreen formScreen2;
    /**
     * Capacity of the pending stanza queue: queueStanza refuses a new entry once 15 are waiting.
     */
    private static int counter;
    private static UiHelper deviceInfo;
    private static AvatarManager appState;
    private static boolean active;
    /**
     * Caps extension tokens advertised in available presence. rebuildListText keeps capsExtensions
     * equal to these tokens joined by single spaces.
     */
    private static Vector cachedList;
    private static ChatController chatController;
    private static ChatRequest connectionHandler;
    /**
     * Timeout in milliseconds for connection mode 1, returned by currentMode: 60 * 1000 = 60000
     * unless loadTimeouts changes it.
     */
    private static int defaultMode;
    /**
     * Timeout in milliseconds for connection mode 2: 100 * 1000 = 100000 unless loadTimeouts
     * changes it.
     */
    private static int fallbackMode;
    private static AppController instance;
    private static MainCanvas canvas;
    private static Display display;
    /**
     * Message box type that onSyncComplete stores until flushPendingAlert shows it; -1 means no
     * box is waiting.
     */
    private static short lastAction;
    private static PhonebookEntry[] phonebookEntries;
    public static boolean sessionActive;
    /**
     * Set by onSyncComplete when an invitation popup is waiting. flushPendingAlert shows the box
     * built from lastAction, pendingArg1 and lastError, then resets all four so the box appears
     * only once.
     */
    private static boolean alertPending;
    private static short previousAction;
    private static String pendingArg1;
    private static String lastError;
    /**
     * Read and written through getPendingAction, setPendingAction, getCodeThree and
     * setCodeThreeValue. It starts at 3, and setCodeThree puts it back to 3.
     */
    private static short pendingAction;
    /**
     * Counter lowered by decrementRetry, which never goes below 0; setRetryThree puts it back to
     * 3.
     */
    private static short maxRetry;
    private static boolean chatOnly;
    /**
     * Decides what onSyncComplete and finishSync do after a phone book sync. When true, the
     * invitation popup may appear once, and the flag is then cleared.
     */
    private static boolean bookmarksReady;
    private static boolean autoAway;
    public static FileManagerScreen currentSender;
    public static Vector ignored;
    public static boolean started;
    public static String capsExtensions;
    /**
     * Key code of the right soft key. It is -7 until loadKeys reads the device's key table, and
     * clearSpecialKeys sets it to 0 if it equals a direction key.
     */
    public static int rightSoftKey;
    public static boolean pendingLogin;
    /**
     * Key code of the left soft key. It is -6 until loadKeys reads the device's key table, and
     * clearSpecialKeys sets it to 0 if it equals a direction key.
     */
    public static int leftSoftKey;
    /**
     * Seven counters filled by saveFlags: index 0 from setting 1, indexes 1 and 2 always 0, index
     * 3 the app flags, index 4 the pending-log flag as 0 or 1, and indexes 5 and 6 settings 6 and
     * 7.
     */
    public static int[] flagsArray;
    public static boolean silentMode;
    /**
     * Records which request the next contact suggestions belong to: 1 after startConnect, 2 after
     * startAuth, -1 when idle. onSuggestions acts on the value and resets it to -1; onCancel and
     * onNavigate also test it for 3.
     */
    public static short connectState;
    public static boolean backgroundMode;
    public static boolean debugMode;
    public static String statusMessage;
    public static boolean soundOn;
    /**
     * Mirrors the busy state set through setBusy, which also drives the progress of the displayed
     * screen; isBusy reads it.
     */
    private boolean busy;
    private BrowserScreen listener;
    private FileSenderThread fileSender;
    /**
     * Queue of text stanzas for the FileSenderThread. All access synchronizes on the vector
     * itself. startWorker creates a fresh one and clearQueue empties it and sets the field to
     * null.
     */
    private Vector pendingStanzas;
    private RosterEntry[] entries;
    /**
     * Sequence counter shared with the file sender through getSeq and nextIndex; clearQueue resets
     * it to 0.
     */
    private int lastIndex;
    public String platformName;
    private boolean refreshNeeded;
    private ProfileScreen alertForm;
    private RosterItem currentRosterItem;
    private RosterScreen pendingRosterScreen;
    private Timer timer;
    /**
     * Entries stored by setHeldItems. When set, startFileSearch opens the file manager in mode 1
     * with these entries instead of the main list's selection.
     */
    private Object[] pendingItems;
    /**
     * The screen to return to after the contact form or another pushed screen; goBack and
     * returnFromContact restore it and then set it to null.
     */
    private BaseScreen returnScreen;
    private RosterEntry[] contacts;
    private ChatRequest chatRequest;
    private boolean hasProfile;
    private boolean awaitingReply;
    private boolean awaitingAuth;
    /**
     * An alert held back by showWait while another InfoScreen was being replaced. showPendingAlert
     * shows it later and clears the field.
     */
    private InfoScreen pendingAlert;
    /**
     * Message box drawn over the current screen. setOverlay replaces it, and clearOverlay and the
     * onDismiss handlers remove it.
     */
    private T9InputItem overlay;
    private boolean confirmShown;
    private boolean closing;
    /**
     * Set to true by markQueueFlushed and to false by startWorker; isQueueFlushed and isConnected
     * read it.
     */
    public static boolean connected;
    private String authToken;
    private long lastTick;
    private long lastActivity;
    /**
     * Whether the device reports capture support, set by the main constructor. It lets
     * checkRecordingAvailable and isCallEnabled offer recording even when media is otherwise
     * marked unsupported.
     */
    private boolean authorized;
    /**
     * Chooses what onRosterUpdate shows once the recorder starts: 59 opens the item screen and 63
     * opens info screen 63. The main constructor and resetPending set it to -1.
     */
    private int pendingCommand;
    /**
     * Key of the current file-sender run. startWorker sets it and clearQueue resets it to "0".
     */
    public String accountJid;
    /**
     * On record instances, the raw timestamp text given to the constructor. onStanzaEvent also
     * compares it with the sender of an error presence.
     */
    public String rawId;
    public String linkUrl;
    public boolean connecting;
    /**
     * On the live controller, the height of the no-avatar icon, measured lazily by getAvatarHeight
     * (0 until measured). On record instances, the first constructor argument.
     */
    public int avatarHeight;
    /**
     * On the live controller, the content type of recorded audio, chosen in the main constructor.
     * On record instances, the time text that sortByDate parses.
     */
    public String audioMimeType;
    /**
     * On the live controller, the audio file extension: amr, mid, or null when neither format is
     * supported. On record instances, the date text that sortByDate parses.
     */
    public String audioExtension;
    /**
     * The filestore folder that requestFileStoreList asks for; on record instances, the jid passed
     * to the constructor.
     */
    public String folderName;
    public String lastMessage;
    public long startTime;
    public boolean paused;
    /**
     * Set to -1 by the record constructor; toControllerList marks room records with 5.
     */
    public int state;
    /**
     * The last suggestions passed to onSuggestions, returned by getSuggestions and getCsArray.
     */
    private static Suggestion[] suggestions;
    private static boolean notified;
    public static boolean connected2;
    public static boolean ready;
    public static String statusText;
    public static boolean visible;
    public static boolean statusFlag;
    /**
     * stopPolling leaves the timer running while this count is positive.
     */
    public static int pendingCount;
    /**
     * Set by applyInputState. While it is true, stopPolling keeps the timer, and resumeSession and
     * showFormScreen switch it off first.
     */
    public static boolean audioEnabled;
    /**
     * Set by setAway; while it is true, vibrate does nothing.
     */
    private boolean away;
    private RosterEntry[] rosterEntries;
    /**
     * Whether audio/amr is supported. requestFileStoreList refuses the voice message folder
     * without it.
     */
    private boolean amrSupported;
    /**
     * Set when message box option 2 is dismissed in onDismiss, and cleared by clearDoneFlags.
     */
    private boolean userCancelled;
    public boolean selected;
    public String password;
    private static boolean initialized;
    private static boolean logUpdatePending; // a log entry was added while the roster screen was not shown
    public static boolean repaintEnabled;
    /**
     * The roster entries the current file-sender run works on, set by startWorker and cleared by
     * clearQueue.
     */
    private RosterEntry[] heldItems;
    /**
     * Recorder timer (a FileBrowser) started by startRetryTimer or by onNavigate 62. setAway stops
     * it, and onCancel stops or cancels it.
     */
    private FileBrowser activityTimer;
    public String host;
    public boolean optionEnabled;
    public String userJid;
    public String userPassword;
    public static boolean flagA3;
    public static int hFlag;
    private boolean flagAq;
    private boolean flagAr;
    private static ContactListScreen mainMenu;
    private static boolean rosterLeft;
    public static boolean quietMode;
    public static boolean pendingLanguageSwitch;
    public static String pendingLanguage;
    /**
     * When set, the next call to tryLogin only clears the flag and returns.
     */
    private boolean skipNextLogin;
    private TextInputBox inputHost;
    private ProfileScreen eventForm;
    private T9InputItem activeMenu;
    /**
     * Set by onMenuCommand 1 when a chat list was on screen. leaveScreen then restores that list
     * instead of opening the main list, and clears the flag.
     */
    private boolean returnToSaved;
    public boolean loggingOut;
    /**
     * True while a sync started by requestSync is running. onSyncComplete and finishSync then show
     * a result box instead of taking the quiet path, and clear the flag.
     */
    private static boolean syncRequested;
    public static boolean flagT;
    private boolean uploadPending;
    public boolean snapshotSupported;
    public static boolean flagV;

    public static T9InputItem activePopup;
    public static boolean blinkOn;
    public static short currentSlot = -1;
    public static boolean offlineMode;
    public static boolean showConnectionIcon;
    public static boolean showLockIcon;
    /**
     * While true, renameItem and removeItem only queue their room actions; commitPendingActions
     * sends them later.
     */
    private static boolean editing;
    /**
     * Queued room actions, each stored as {room, text}; a null text means leave the room.
     */
    private static Vector pendingActions = new Vector();
    public boolean broadcastEnabled;
    public boolean hidden;
    public long fileSize;
    public long transferSize;

    static {
        // The defaults are turned into derived values once, when the class loads; loadTimeouts
        // recomputes the two timeouts later from the MIDlet properties.
        port = 100;
        // 60 seconds times 1000 gives 60000 ms for connection mode 1.
        defaultMode = timeoutSeconds * 1000;
        // 100 seconds times 1000 gives 100000 ms for connection mode 2.
        fallbackMode = port * 1000;
        leftSoftKey = -6;
        rightSoftKey = -7;
        counter = 15;
        // One slot for each of the seven counters that saveFlags fills.
        flagsArray = new int[]{
                0, 0, 0, 0, 0, 0, 0
        };
        // -1 marks that no suggestion request or message box is pending.
        connectState = -1;
        lastAction = -1;
        previousAction = -1;
        pendingAction = 3;
        maxRetry = 3;
        statusMessage = "";
        soundOn = true;
        repaintEnabled = true;
    }

    public static void resetSession() {
        AppState.resetSession();
    }

    /**
     * Startup step after language data is loaded: prepares and loads storage, then takes one of
     * three paths depending on the stored account. It sets AppState.initialized at the end
     * whichever path ran.
     */
    public void processPendingItem() {
        AppState.prepareStorage();
        AppState.loadStoredData();
        Account account = AppState.getStoredAccount();
        if (account != null) {
            AppState.setAccount(account);
            // An inactive account, or one without a domain, cannot sign in, so account form 8 is
            // shown instead of connecting.
            if (!account.active || account.domain == null || account.domain.compareTo("") == 0) {
                bookmarksReady = false;
                showFormScreen(8, null, (short) 0);
                resumeCanvas();
            } else {
                // A silent login suppresses the invitation popup. For example, silentLogin true
                // makes this false, so onSyncComplete goes straight to the contact list.
                bookmarksReady = !AppState.getSettings().silentLogin;
                pendingLogin = false;
                AppState.connect();
            }
        } else {
            // Without a stored account, bookmarksReady is true so that the first sync may show its
            // popup; the session is reset and the canvas comes back.
            bookmarksReady = true;
            AppState.resetSession();
            resumeCanvas();
        }
        AppState.initialized = true;
    }

    /**
     * Resumes after a pause: marks the login as manual, reloads the account, and connects if it is
     * active. Otherwise it falls back to account form 8.
     */
    public void resumeAfterPause() {
        AppState.getSettings().manualLogin = true;
        AppState.refreshAccount();
        Account account = AppState.getAccount();
        if (account != null && account.active) {
            pendingLogin = false;
            AppState.connect();
            return;
        }
        showFormScreen(8, null, (short) 0);
        resumeCanvas();
    }

    /**
     * Builds one presence stanza from optional parts and dispatches it. A null or empty argument
     * leaves its element out. For example, type 0 omits the type attribute and show 0 omits the
     * show element.
     */
    public static void sendPresence(int type, String to, String priority, int show, String nick, String statusText, String ghostInvite) {
        String text;
        PresenceStanza _presence = new PresenceStanza();
        if (type != 0)
            _presence.setType(type);

        // A directed presence is sent only when the target is non-empty; otherwise it is
        // broadcast.
        if (to != null && to.length() > 0)
            _presence.setAttribute("to", to);

        // The sender is always the current jid from AppState, whatever the caller passes.
        _presence.setAttribute("from", AppState.getJid());
        if (priority != null && priority.length() > 0) {
            Message priorityBranch = new Message("priority");
            priorityBranch.setText(priority);
            _presence.addChild(priorityBranch);
        }

        if (nick != null) {
            // Nick and status text are XML-escaped before they go into element text; the ghost
            // text at the x element is used as given.
            text = RosterList.escapeXml(nick);
            Message nickBranch = new Message("nick");
            nickBranch.setAttribute("xmlns", "http://jabber.org/protocol/nick");
            nickBranch.setText(text);
            _presence.addChild(nickBranch);
        }

        if (statusText != null) {
            text = RosterList.escapeXml(statusText);
            Message statusBranch = new Message("status");
            statusBranch.setText(text);
            _presence.addChild(statusBranch);
        }

        if (ghostInvite != null) {
            Message xBranch = new Message("x");
            xBranch.setAttribute("xmlns", "nimbuzz:ghost");
            xBranch.setText(ghostInvite);
            _presence.addChild(xBranch);
        }

        String showType = null;
        // Show codes 1 to 4 map to chat, away, xa and dnd; any other code adds no show element.
        switch (show) {
            case 1:
                showType = "chat";
                break;
            case 2:
                showType = "away";
                break;
            case 3:
                showType = "xa";
                break;
            case 4:
                showType = "dnd";
                break;
        }

        if (showType != null) {
            Message showBranch = new Message("show");
            showBranch.setText(showType);
            _presence.addChild(showBranch);
        }

        // Entity capabilities go only on type 2 presence and only when capsExtensions has tokens;
        // ext carries the space-joined list built by rebuildListText.
        if (capsExtensions != null && capsExtensions.length() > 0 && type == 2) {
            String cl = capsExtensions;
            Message capsBranch = new Message("c");
            capsBranch.setAttribute("xmlns", "http://jabber.org/protocol/caps");
            capsBranch.setAttribute("node", "nimbuzz:caps");
            capsBranch.setAttribute("ver", "1.9.4");
            capsBranch.setAttribute("ext", cl);
            _presence.addChild(capsBranch);
        }

        dispatch(_presence);
    }

    /**
     * Sends a chat message that can carry a chat state and an optional delivery receipt request.
     * Room items go to the room jid, and all other items go to the contact jid.
     */
    public static void sendChatStateMessage(RosterItem item, String text, int event, boolean includePrefs, String receiptId) {
        String chatStateTag;
        AppState.markActivity();

        MessageStanza message;
        if (item.getRoomName() != null) {
            message = new MessageStanza(item.getRoomJid(), RosterList.escapeXml(text));
            message.setType(2);
            // The from of a room message is roomName@conference.<domain>/<account name>.
            message.setAttribute("from", new StringBuffer()
                    .append(item.getRoomName()).append("@conference.").append(AppState.getDomain()).append("/")
                    .append(AppState.getAccount().name).toString());
        } else {
            message = new MessageStanza(item.getJid(), RosterList.escapeXml(text));
            message.setType(2);
            // A receipt id turns on a urn:xmpp:receipts request, and that id is set on the message
            // so the reply can be matched.
            if (receiptId != null) {
                message.setAttribute("id", receiptId);
                Message messageWithRequest = new Message("request");
                messageWithRequest.setAttribute("xmlns", "urn:xmpp:receipts");
                message.addChild(messageWithRequest);
            }
        }

        // The item's chatStates flag is saved and forced to true, so the test below always passes:
        // the state element is added for events 11 to 15, and the message is always dispatched.
        // The saved value is restored at the end.
        boolean f = item.chatStates;
        item.chatStates = true;
        if (item.chatStates || includePrefs) {
            AppState.notifyChatState();
            chatStateTag = null;
            // Event codes 11 to 15 map to active, composing, paused, inactive and gone; any other
            // code adds no state element.
            switch (event) {
                case 11:
                    chatStateTag = "active";
                    break;
                case 12:
                    chatStateTag = "composing";
                    break;
                case 13:
                    chatStateTag = "paused";
                    break;
                case 14:
                    chatStateTag = "inactive";
                    break;
                case 15:
                    chatStateTag = "gone";
                    break;
            }
            if (chatStateTag != null) {
                Message chatStateBranch = new Message(chatStateTag);
                chatStateBranch.setAttribute("xmlns", "http://jabber.org/protocol/chatstates");
                message.addChild(chatStateBranch);
            }
        }

        if ((text != null && text.length() > 0) || item.chatStates) {
            dispatch(message);
        }

        // Restores the chatStates flag saved before it was forced.
        item.chatStates = f;
    }

    /**
     * Handles presence whose sender local part is a known room, a room creation status for another
     * sender, or an occupant presence. In every case that does not return early, updateRoomMembers
     * runs last so the role and affiliation on the room stay current.
     */
    public void handleMessageStanza(PresenceStanza stanza, int presenceType) {
        String from = getSenderUser(stanza);
        if (AppState.isRoom(from)) {
            // Type 1 is an error presence; every other type is handled through its MUC status
            // code.
            switch (presenceType) {
                case 1: {
                    String errorText = null;
                    boolean shown = false;

                    // Codes come from getErrorCondition: 2 service-unavailable, 6
                    // registration-required, 7 not-authorized, 8 conflict, 9 forbidden, 10
                    // item-not-found, 11 not-allowed. Any code not listed leaves errorText null.
                    switch (getErrorCondition(stanza)) {
                        case 2:
                            errorText = AppState.getString((short) 138);
                            break;

                        case 6: {
                            boolean authRequired;
                            try {
                                Message err = stanza.getChild("error");
                                // A numeric code of 407 on the error element asks for
                                // registration. A missing error element or code attribute throws,
                                // and the catch treats that as false.
                                authRequired = (err != null && err.getAttribute("code").equals("407"));
                            } catch (Exception e) {
                                authRequired = false;
                            }
                            if (authRequired) {
                                // The dialog is the screen width minus a 20 pixel margin. Type 18
                                // is dismissed through onDismiss, which also closes the wait
                                // screen.
                                int width = BaseScreen.getScreenWidth() - 20;
                                shown = true;
                                setOverlay(new T9InputItem(18,
                                        new StringBuffer().append(AppState.getString((short) 758)).append("\n")
                                                .append(AppState.getString((short) 759)).toString(), this,
                                        currentScreen2, true,
                                        width,
                                        AppState.getString((short) 757),
                                        AppState.getString((short) 770),
                                        AppState.getString((short) 772),
                                        null));
                            } else {
                                errorText = AppState.getString((short) 141);
                            }
                            break;
                        }
                        case 7: {
                            Contact pendingRoom = AppState.getPendingRoom();
                            if (pendingRoom == null) {
                                boolean passwordRequired;
                                String id = stanza.getAttribute("id");
                                // Only the reply to a plain join (id NntrRRm, as sent by joinRoom
                                // when not invited) whose x child asks for a password yields the
                                // password text.
                                passwordRequired = (id != null && id.equals("NntrRRm"));
                                if (passwordRequired && stanza.getPresenceType() == 1 && getErrorCondition(stanza) == 7) {
                                    Message x = stanza.getChild("x");
                                    if (x != null && x.getChild("password") != null) {
                                        passwordRequired = true;
                                    } else {
                                        passwordRequired = false;
                                    }
                                } else {
                                    passwordRequired = false;
                                }
                                if (passwordRequired) {
                                    errorText = AppState.getString((short) 161);
                                }
                            } else if (from.toLowerCase()
                                    .equals(pendingRoom.jid.toLowerCase())) {
                                showInfoItem(3,
                                        null, AppState.getString((short) 149, pendingRoom.jid),
                                        (RoomListScreen) currentScreen);
                                AppState.setPendingRoom((Contact) null);
                                return;
                            }
                            break;
                        }
                        case 8:
                            errorText = AppState.getString((short) 139);
                            break;
                        case 9:
                            errorText = AppState.getString((short) 116);
                            break;
                        case 10:
                            errorText = AppState.getString((short) 153, AppState.getCurrentRoom().jid);
                            break;
                        case 11:
                            errorText = AppState.getString((short) 126);
                            break;
                    }
                    // Dialogs report to the room list when it is shown, and to this controller
                    // otherwise.
                    ScreenListener target = (currentScreen instanceof RoomListScreen) ? (RoomListScreen) currentScreen : instance;
                    // With no specific text and no password dialog shown, generic text 129 is
                    // used. For example, not-authorized without a password request ends here.
                    if (errorText == null) {
                        if (!shown) {
                            showInfoItem(40,
                                    null, AppState.getString((short) 129), target);
                        }
                    } else {
                        showInfoItem(40,
                                null, errorText, target);
                    }
                    break;
                }

                default: {
                    // MUC status codes: -1 means none, 201 a newly created room, 301 banned and
                    // 307 kicked.
                    int statusCode = getStatusCode(stanza);
                    switch (statusCode) {
                        case -1: {
                            Contact pendingRoom = AppState.getPendingRoom();
                            // A presence from the room that is pending confirms the join, so the
                            // room list reports it and the pending room is cleared; handleRoomInfo
                            // then processes the presence.
                            if (pendingRoom != null &&
                                    from.toLowerCase().equals(pendingRoom.jid.toLowerCase())) {
                                if (currentScreen instanceof RoomListScreen) {
                                    showInfoItem(3,
                                            null, AppState.getString((short) 149,
                                                    pendingRoom.jid),
                                            (RoomListScreen) currentScreen);
                                    AppState.setPendingRoom((Contact) null);
                                }
                            }
                            handleRoomInfo(stanza, presenceType);
                            break;
                        }
                        case 201: {
                            Contact pendingRoom = AppState.getPendingRoom();
                            // Creating a room: the room list becomes the event listener and the
                            // owner configuration form is requested with id NReqRCForm, which
                            // getIqKind maps to 1.
                            if (pendingRoom != null) {
                                AppState.getEventBus().setListener((RoomListScreen) currentScreen);
                                String str = pendingRoom.jid;
                                IqStanza iq = new IqStanza();
                                StringBuffer iqXml = new StringBuffer(100);
                                iqXml.append(RosterList.escapeXml(str));
                                iqXml.append("@conference.");
                                iqXml.append(AppState.getDomain());
                                iq.setAttribute("to", iqXml.toString());
                                iq.setAttribute("id",
                                        "NReqRCForm");
                                iq.setAttribute("type", "get");
                                Message ownerQ = new Message("query");
                                ownerQ.setAttribute("xmlns",
                                        "http://jabber.org/protocol/muc#owner");
                                iq.addChild(ownerQ);
                                dispatch(iq);
                            } else {
                                // A 201 with nothing pending is not wanted here, so the room is
                                // left, its chat is closed and text 153 is shown.
                                AppState.leaveRoom(from);
                                closeRoom(from);
                                showWait(AppState.getString((short) 153,
                                                AppState.getCurrentRoom().jid),
                                        true, false);
                            }
                            updateRoomMembers(stanza);
                            AppState.setPendingRoom((Contact) null);
                            break;
                        }
                        case 301:
                        case 307: {
                            handleRoomInfo(stanza, presenceType);
                            String sender = stanza.getAttribute("from");
                            String nick = sender.substring(
                                    sender.indexOf("/") + 1);
                            nick = nick + "@" + AppState.getDomain();
                            if (AppState.getJid().
                                    toLowerCase().startsWith(nick.toLowerCase())) {
                                // The own user was removed: the room's entry in the chat list is
                                // selected and removed before the reason is shown.
                                formScreen.selectItem(RosterScreen.findByName(from));
                                formScreen.removeSelected(true);
                                if (statusCode == 307) {
                                    showWait(
                                            AppState.getString((short) 135, from),
                                            false, false);
                                    formScreen.clearMarks();
                                } else if (statusCode == 301) {
                                    showWait(
                                            AppState.getString((short) 118, from),
                                            false, false);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
            }
        } else if (getStatusCode(stanza) == 201) {
            // A 201 for a sender that is not a known room: an empty submitted data form accepts
            // the default room configuration. isRoomReply recognises the reply by id NIRoom.
            IqStanza iq = new IqStanza();
            iq.setAttribute("to",
                    new StringBuffer()
                            .append(RosterList.escapeXml(from.toLowerCase()))
                            .append("@")
                            .append("conference.")
                            .append(AppState.getDomain())
                            .toString()
            );
            iq.setAttribute("id", "NIRoom");
            iq.setAttribute("type", "set");
            IqStanza message = iq;
            Message queryBranch = new Message("query");
            queryBranch.setAttribute("xmlns", "http://jabber.org/protocol/muc#owner");
            message.addChild(queryBranch);
            Message xBranch = new Message("x");
            xBranch.setAttribute("xmlns", "jabber:x:data");
            xBranch.setAttribute("type", "submit");
            queryBranch.addChild(xBranch);
            dispatch(message);
        } else {
            handleOccupantPresence(stanza);
        }
        updateRoomMembers(stanza);
    }

    /**
     * Handles a presence stanza sent by a room occupant.
     */
    private void handleOccupantPresence(PresenceStanza stanza) {
        // Updates the chat list and the roster for one occupant presence. It then syncs the
        // availability of the matching roster item and refreshes the chat list.
        int presenceType = stanza.getPresenceType();
        String rid = stanza.getAttribute("from");
        String roomJid = rid.substring(0, rid.indexOf("@"));
        String occupantId = rid.substring(rid.indexOf("/") + 1);
        boolean isRoom = AppState.isRoom(roomJid);
        if (occupantId != null) {
            // The occupant as a user jid, for example "bob@x", matched against the own jid and the
            // roster.
            String j = occupantId + "@" + AppState.getDomain();
            if (formScreen != null) {
                String sender = getSenderUser(stanza);
                Object item = RosterScreen.findByName(sender);
                if (AppState.getJid().toLowerCase().startsWith(
                        j.toLowerCase())) {
                    // For the own user, only an unavailable presence with status 307 (kicked) from
                    // a group entry is acted on.
                    if (item != null && (item instanceof RosterGroup) &&
                            presenceType == 3) {
                        switch (getStatusCode(stanza)) {
                            case 307:
                                String actorId = null;
                                Message x = stanza.getChild("x");
                                if (x != null) {
                                    Message actor = x.getChild("actor");
                                    if (actor != null) {
                                        actorId = actor.getAttribute("jid");
                                    }
                                }
                                // The actor's local part must equal the room's local part before
                                // the group is removed from the list and text 650 names it.
                                if (actorId != null && roomJid.equals(actorId.substring(0, actorId.indexOf("@")))) {
                                    RosterGroup group = (RosterGroup) item;
                                    formScreen.selectItem(item);
                                    formScreen.removeSelected(true);
                                    showWait(
                                            AppState.getString((short) 650,
                                                    group.name),
                                            false, false);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (item != null) {
                    // For another occupant of a room: leaving with 301 or 307 shows room info or
                    // an alert, any other leave is reported as a departure, a moderator gets a
                    // status line, and everything else counts as a join.
                    if (isRoom) {
                        if (presenceType == 3) {
                            switch (getStatusCode(stanza)) {
                                case 301:
                                    RosterScreen.showRoomInfo((Contact) item, occupantId);
                                    break;
                                case 307:
                                    RosterScreen.showRoomAlert((Contact) item, occupantId);
                                    break;
                                default:
                                    RosterScreen.onParticipantLeft((Contact) item, occupantId);
                                    break;
                            }
                        } else if (isModerator(stanza)) {
                            RosterScreen.showRoomStatus((Contact) item, occupantId);
                        } else {
                            formScreen.onParticipantJoined((Contact) item, occupantId);
                        }
                    } else {
                        // For a group chat, the member is looked up in the roster; an unknown jid
                        // gets a fresh entry so that the group list can still show it.
                        RosterEntry entry = AppState.findRosterEntry(j);
                        if (entry == null) {
                            entry = new RosterItem(j, null, null, null, 0, null)
                                    .toRosterEntry();
                        }
                        if (presenceType != 3)
                            formScreen.onMemberAdded((RosterGroup) item, entry);
                        else
                            formScreen.onMemberRemoved((Object) (RosterGroup) item, entry);
                    }
                }
            }
        }
        // The roster item is looked up by the full from, resource included.
        RosterItem rstItem = AppState.findRosterItem(rid);
        if (rstItem != null) {
            switch (presenceType) {
                case 2:
                    // Availability is set both before and after the two update calls, so the item
                    // ends in the state the presence type says: 2 available, 3 unavailable.
                    rstItem.available = true;
                    AppState.updateRosterItem(rstItem, false, false);
                    AppState.updatePresence(rstItem, stanza);
                    rstItem.available = true;
                    break;
                case 3:
                    rstItem.available = false;
                    AppState.updateRosterItem(rstItem, false, true);
                    AppState.updatePresence(rstItem, stanza);
                    rstItem.available = false;
                    break;
            }
            // The chat list clears its key state and rebuilds its menu after the roster change.
            if (formScreen != null) {
                formScreen.onKeyClear();
                formScreen.updateMenu();
            }
        }
    }

    private void handleRoomInfo(PresenceStanza stanza, int presenceType) {
        // Handles room presence after a status check. Another occupant's presence goes to
        // handleOccupantPresence; the own presence marks the room as joined or left.
        String rid = stanza.getAttribute("from");
        String roomNick = rid.substring(rid.indexOf("/") + 1);
        String roomNickJid = roomNick + "@" + AppState.getDomain();
        boolean isSelf = AppState.getJid().
                toLowerCase().startsWith(
                        roomNickJid.toLowerCase());
        if (!isSelf) {
            handleOccupantPresence(stanza);
            return;
        }

        if (presenceType == 2) {
            // Own available presence means the join succeeded. selectRoom runs before online is
            // set, so that it can still see that the room was not yet online and open its chat.
            Contact room = AppState.getCurrentRoom();
            selectRoom(room);
            AppState.openRoom(room);
            // A moderator who is neither admin nor owner gets text 131 naming the room; everyone
            // else gets the room info list.
            if (!isModerator(stanza)) {
                String[] arr = AppState.getRoomInfoList();
                if (arr != null && arr.length > 0) {
                    String s4 = "";
                    // Joins the names with ", ". For example, {"a","b","c"} gives "a, b, c"; an
                    // empty or null list gives text 150 instead.
                    for (int index = 0; index < arr.length; index++) {
                        s4 = s4 + arr[index];
                        if (index < arr.length - 1) {
                            s4 = s4 + ", ";
                        }
                    }
                    RosterScreen.setItemStatus(room,
                            "ROOMINFO",
                            AppState.getString((short) 151, s4));
                } else {
                    RosterScreen.setItemStatus(room,
                            "ROOMINFO",
                            AppState.getString((short) 150));
                }
            } else {
                RosterScreen.setItemStatus(room,
                        "ROOMINFO",
                        AppState.getString((short) 131, room.jid));
            }

            // Set after selectRoom, which opens the chat only for a room that was not yet online.
            room.online = true;
            refreshRoomState();
        } else {
            // Own unavailable presence: the room named by the local part of from is marked offline
            // and the room list repaints.
            String to = rid.substring(0, rid.indexOf("@"));
            Contact room = AppState.getRooms().find(to);
            if (room != null)
                room.online = false;
            refreshRoomView();
        }
    }

    private static void updateRoomMembers(PresenceStanza stanza) {
        // The target room is the pending room if there is one; otherwise it is the Contact
        // selected in the chat list, if that selection is a Contact.
        Contact chRoom = null;
        if (AppState.getPendingRoom() == null) {
            if (formScreen != null) {
                Object obj = RosterScreen.getSelectedItem2();
                if (obj != null && (obj instanceof Contact)) {
                    chRoom = (Contact) obj;
                }
            }
        } else {
            chRoom = AppState.getPendingRoom();
        }

        if (chRoom != null) {
            String room = stanza.getAttribute(
                    "from");
            String roomNick = room.substring(
                    room.indexOf("/") + 1);
            roomNick = roomNick + "@" + AppState.getDomain();
            String role = getRole(stanza.getChild("x"));
            String affiliation = getAffiliation(stanza.getChild("x"));
            // Role and affiliation are copied only from the own presence in that room, and only
            // when both are present.
            if (getSenderUser(stanza).toLowerCase().equals(chRoom.jid.toLowerCase())
                    && role != null && affiliation != null
                    && AppState.getJid().toLowerCase().startsWith(roomNick.toLowerCase())) {
                chRoom.role = role;
                chRoom.affiliation = affiliation;
            }
            // In mode 1 the chat list rebuilds its menu so that moderator actions match the new
            // role.
            if (formScreen != null &&
                    formScreen.getMode() == 1) {
                formScreen.updateMenu();
            }
        }
    }

    public static void sendValidateRequest(String type, String index, String count, String cc) {
        // Sends a phone validation iq to the validate service. count is not placed in the stanza,
        // cc becomes an attribute only when non-empty, and a "get" also carries an empty c
        // element.
        String myId = AppState.getJid();
        IqStanza iq = new IqStanza();
        iq.setAttribute("from", myId);
        iq.setAttribute("to", new StringBuffer().append("validate.").append(AppState.getDomain()).toString());
        iq.setAttribute("type", type);
        iq.setAttribute("id", "NPhNrVal");
        Message validate = new Message("validate");
        validate.setAttribute("xmlns", "http://nimbuzz.com/protocol/validate");
        iq.addChild(validate);
        if (index != null) {
            Message p = new Message("p");
            p.setText(RosterList.escapeXml(index));
            if (cc != null && cc.length() > 0) {
                p.setAttribute("cc", cc);
            }
            validate.addChild(p);
        }
        if (type.equals("get")) {
            Message c = new Message("c");
            validate.addChild(c);
        }
        dispatch(iq);
    }

    public static void sendCodeValidation(String index, String count, String cc) {
        // Like sendValidateRequest, but always a get with both the p and the c elements;
        // isCodeValidReply recognises the reply by id NCCodeVal.
        String myId = AppState.getJid();
        IqStanza iq = new IqStanza();
        iq.setAttribute("from", myId);
        iq.setAttribute("to", new StringBuffer().append("validate.").append(AppState.getDomain()).toString());
        iq.setAttribute("type", "get");
        iq.setAttribute("id", "NCCodeVal");
        Message validate = new Message("validate");
        validate.setAttribute("xmlns", "http://nimbuzz.com/protocol/validate");
        iq.addChild(validate);
        Message p = new Message("p");
        p.setText(RosterList.escapeXml(index));
        if (cc != null && cc.length() > 0) {
            p.setAttribute("cc", cc);
        }
        validate.addChild(p);
        Message c = new Message("c");
        validate.addChild(c);
        dispatch(iq);
    }

    public static void sendRoomSearch(String name, int offset, int roomCount, boolean count) {
        // Searches rooms by name with result set paging. The index element carries roomCount and
        // max is fixed at 10, so each call asks for one page of ten starting at roomCount.
        IqStanza iq = new IqStanza();
        iq.setAttribute("to", new StringBuffer().append("conference.").append(AppState.getDomain()).toString());
        iq.setAttribute("id", "NSRooms");
        iq.setAttribute("type", "set");
        Message query = new Message("query");
        query.setAttribute("xmlns", "jabber:iq:search");
        Message index = new Message("set");
        index.setAttribute("xmlns", "http://jabber.org/protocol/rsm");
        Message max = new Message("index");
        max.setText(String.valueOf(roomCount));
        index.addChild(max);
        Message count2 = new Message("max");
        count2.setText(String.valueOf(10));
        index.addChild(count2);
        query.addChild(index);
        Message room = new Message("x");
        room.setAttribute("xmlns", "jabber:x:data");
        room.setAttribute("type", "get");
        addField(room, "var", "name", name);
        // count true sends include_password_protected "false", and false sends "true".
        String v3 = "false";
        if (!count)
            v3 = "true";
        addField(room, "var", "include_password_protected",
                v3);
        query.addChild(room);
        iq.addChild(query);
        dispatch(iq);
    }

    public void sendProfileUpdate(UserProfile uProfile, int q) {
        // Shows a saving notice, then submits the own profile as a data form. The iq id depends on
        // q: 5 NPrflS, 6 NPrflSSet, 7 NPrflWS; any other q leaves the id out.
        showNotice(1, null, null,
                AppState.getString((short) 419), alertForm);
        AppState.prepareProfileUpdate();
        String myId = AppState.getJid();
        IqStanza iq = new IqStanza();
        switch (q) {
            case 5:
                iq.setAttribute("id", "NPrflS");
                break;

            case 6:
                iq.setAttribute("id", "NPrflSSet");
                break;

            case 7:
                iq.setAttribute("id", "NPrflWS");
                break;
        }
        iq.setAttribute("type", "set");
        iq.setAttribute("to", new StringBuffer().append("uprofile.").append(AppState.getDomain()).toString());
        iq.setAttribute("from", myId);
        Message profile = new Message("profile");
        profile.setAttribute("xmlns", "http://jabber.org/protocol/profile");
        iq.addChild(profile);

        Message x = new Message("x");
        x.setAttribute("xmlns", "jabber:x:data");
        x.setAttribute("type", "submit");
        profile.addChild(x);
        // The hidden FORM_TYPE field comes first and names the profile namespace of the form.
        Message field = new Message("field");
        field.setAttribute("var", "FORM_TYPE");
        field.setAttribute("type", "hidden");
        x.addChild(field);
        Message value = new Message("value");
        value.setText("http://jabber.org/protocol/profile");
        field.addChild(value);
        // Birth date and gender fields are sent only when not blank; the fields below are sent
        // whenever non-null, so an empty string clears that value on the server.
        if (!RosterList.isBlank(uProfile.birthDay))
            addField(x, "var", "birth_dayofmonth",
                    uProfile.birthDay);
        if (!RosterList.isBlank(uProfile.birthMonth))
            addField(x, "var", "birth_month",
                    uProfile.birthMonth);
        if (!RosterList.isBlank(uProfile.birthYear))
            addField(x, "var", "birth_year",
                    uProfile.birthYear);
        if (!RosterList.isBlank(uProfile.gender))
            addField(x, "var", "gender", uProfile.gender);
        if (uProfile.country != null)
            addField(x, "var", "country", uProfile.country);
        if (uProfile.region != null)
            addField(x, "var", "region", uProfile.region);
        if (uProfile.locality != null)
            addField(x, "var", "locality", uProfile.locality);
        if (uProfile.nickname != null)
            addField(x, "var", "nickname", uProfile.nickname);
        if (uProfile.status != null)
            addField(x, "var", "status", uProfile.status);
        dispatch(iq);
    }


    
    public void resumeSession()
    {
        // Polling input state is switched off before the session resumes.
        if (audioEnabled) applyInputState(false);
        sessionActive = true;
        // With nothing displayed, only the wait screen is closed; all is false, so the overlay and
        // screens stay as they are.
        if (currentScreen2 == null) clearScreens(false);

        AppState.resume();
    }
    
    public void returnToMain()
    {
        // Refreshes the main list, then shows account form 3 unless that form is already the
        // displayed screen.
        refreshMainList();

        if (alertScreen == null || currentScreen2 != alertScreen) {
            showFormScreen(3, (String) null, (short) 0);
        }
    }
    
    public void showConnectionError()
    {
        showFormScreen(3, AppState.getString((short) 388), (short) 0);

    }
    
    public void showPrompt()
    {
        // Message box type 3; its soft keys are texts 552 and 8.
        setOverlay(T9InputItem.createMessageBox(3, AppState.getString((short) 271), this,
                currentScreen2, AppState.getString((short) 552), null, AppState.getString((short) 8), null));
    }
    
    public void showConfirmDialog()
    {

        BaseScreen screen = currentScreen2;
        // The dialog is the screen width minus a 20 pixel margin; type 15 is cleared by onDismiss.
        int width = (BaseScreen.getScreenWidth() - 20);

        setOverlay(new T9InputItem(15, AppState.getString((short) 767), this, currentScreen2,
                true, width, AppState.getString((short) 766), AppState.getString((short) 59),
                AppState.getString((short) 8), null));
    }
    
    public void showBlockDialog()
    {
        BaseScreen screen = currentScreen2;
        int width = (BaseScreen.getScreenWidth() - 20);
        // Type 13, used both for blocking and for unblocking; onDismiss clears it.
        setOverlay(new T9InputItem(13, AppState.getString((short) 730), this, currentScreen2,
                true, width, AppState.getString((short) 729), null, AppState.getString((short) 42), null));
    }
    
    public void showUnblockDialog()
    {
        BaseScreen screen = currentScreen2;
        int width = (BaseScreen.getScreenWidth() - 20);
        setOverlay(new T9InputItem(13, AppState.getString((short) 728), this, currentScreen2,
                true, width, AppState.getString((short) 732), null, AppState.getString((short) 42), null));
    }
    
    public void showRemoveDialog()
    {
        BaseScreen screen = currentScreen2;
        int width = (BaseScreen.getScreenWidth() - 20);
        // Text 768 with "{0}" replaced by the configured title.
        String text = AppState.replace(AppState.getString((short) 768), "{0}",
                AppState.getConfig().title);

        setOverlay(new T9InputItem(16, text, this, currentScreen2, true, width,
                AppState.getString((short) 700), AppState.getString((short) 42), null, null));
    }
    
    private void flushPendingAlert()
    {
        // Shows the box deferred by onSyncComplete, then resets the four fields to their empty
        // values so the box is shown only once.
        if (alertPending) {
            short action = lastAction;
            String arg1 = pendingArg1;
            String arg2 = lastError;

            setOverlay(T9InputItem.createMessageBox(action, this, currentScreen2,
                    arg1, arg2));
            alertPending = false;
            lastAction = -1;
            pendingArg1 = null;
            lastError = null;
        }
    }
    
    public void queueCommand(short command, String arg1, String arg2)
    {
        // Shows the box over the displayed screen, then closes the wait screen while keeping the
        // overlay just set.
        setOverlay(T9InputItem.createMessageBox(command, this, currentScreen2,
                arg1, arg2));
        clearScreens(false);
    }
    
    private static void addField(Message parent, String name, String value,
            String text)
    {
        // Adds a data form field: name and value set one attribute (for example var="name"), and
        // text becomes the escaped value child.
        Message field = new Message("field");
        field.setAttribute(name, value);
        Message valueNode = new Message("value");
        valueNode.setText(RosterList.escapeXml(text));
        field.addChild(valueNode);
        parent.addChild(field);
    }
    
    public static Message compressRequest(String method)
    {
        // Stream compression request naming one method, for example one of those returned by
        // getCompressionMethods.
        Message compress = new Message("compress");
        compress.setAttribute("xmlns", "http://jabber.org/protocol/compress");
        Message methodNode = new Message("method");
        methodNode.setText(method);
        compress.addChild(methodNode);
        return compress;
    }
    
    public static Message createHttpBindBody()
    {
        // First BOSH body of the handshake, with a handshake start child; rid and sid are left
        // empty in this body.
        Message body = new Message("body");
        body.setAttribute("xmlns", "http://jabber.org/protocol/httpbind");
        body.setAttribute("rid", "");
        body.setAttribute("sid", "");
        Message hsk = new Message("hskstart");
        hsk.setAttribute("xmlns", "nimbuzz:handshake");
        body.addChild(hsk);
        return body;
    }
    
    public static Message terminateStreamBody()
    {
        // BOSH terminate body carrying an unavailable presence (type 3), which ends the session.
        Message body = new Message("body");
        body.setAttribute("type", "terminate");
        body.setAttribute("xmlns", "http://jabber.org/protocol/httpbind");
        body.setAttribute("rid", "");
        body.setAttribute("sid", "");
        PresenceStanza presence = new PresenceStanza();
        presence.setType(3);
        presence.setAttribute("xmlns", "jabber:client");
        body.addChild(presence);
        return body;

    }
    
    public static Message emptyHttpBindBody()
    {
        Message body = new Message("body");
        body.setAttribute("xmlns", "http://jabber.org/protocol/httpbind");
        body.setAttribute("rid", "");
        body.setAttribute("sid", "");
        return body;
    }
    
    public static Message restartStreamBody(String to)
    {
        // BOSH restart body (xmpp:restart="true") used to restart the stream within the same
        // session.
        Message body = new Message("body");
        body.setAttribute("to", to);
        body.setAttribute("xmlns", "http://jabber.org/protocol/httpbind");
        body.setAttribute("xmlns:xmpp", "urn:xmpp:xbosh");
        body.setAttribute("xmpp:restart", "true");
        body.setAttribute("xml:lang", "en");
        body.setAttribute("rid", "");
        body.setAttribute("sid", "");
        return body;
    }
    
    public static Message connectStreamBody(String to)
    {
        // BOSH session request: wait 5 seconds, hold 0, ack 1, and no sid yet.
        Message body = new Message("body");
        body.setAttribute("to", to);
        body.setAttribute("xmlns", "http://jabber.org/protocol/httpbind");
        body.setAttribute("xmlns:xmpp", "urn:xmpp:xbosh");
        body.setAttribute("ack", "1");
        body.setAttribute("hold", "0");
        body.setAttribute("xmpp:version", "1.0");
        body.setAttribute("wait", "5");
        body.setAttribute("secure", "false");
        body.setAttribute("ver", "1.6");
        body.setAttribute("xml:lang", "en");
        body.setAttribute("rid", "");
        return body;
    }
    
    public static void saslResponse(String text)
    {
        // Answers a SASL challenge with the text supplied by the caller.
        Message response = new Message("response");
        response.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-sasl");
        response.setText(text);
        dispatch(response);
    }
    
    public static void emptySaslResponse()
    {
        // An empty SASL response, as sent after the last DIGEST-MD5 challenge.
        Message response = new Message("response");
        response.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-sasl");
        dispatch(response);
    }
    
    public static void saslAuth()
    {
        // Starts SASL authentication with DIGEST-MD5; the server's challenges are answered through
        // saslResponse.
        Message auth = new Message("auth");
        auth.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-sasl");
        auth.setAttribute("mechanism", "DIGEST-MD5");
        dispatch(auth);
    }
    
    public static void sendReceipt(RosterItem item, String id)
    {
        // Acknowledges message id with a urn:xmpp:receipts received element, sent to the item's
        // full jid.
        AppState.updateActivity();
        Message message = new MessageStanza(item.getFullJid());
        message.setAttribute("id", id);

        Message received = new Message("received");
        received.setAttribute("xmlns", "urn:xmpp:receipts");
        received.setAttribute("id", id);

        message.addChild(received);

        dispatch(message);
    }
    
    public static Message openStream()
    {
        // Opening stream element addressed to the current domain, with version 1.0.
        Message stream = new Message("stream:stream", false);
        stream.setAttribute("xmlns", "jabber:client");
        stream.setAttribute("xmlns:stream", "http://etherx.jabber.org/streams");
        stream.setAttribute("to", AppState.getDomain());
        stream.setAttribute("version", "1.0");
        return stream;
    }
    
    // Ban the user from the chat room
    public static void sendBanUser(String jid)
    {
        // Sends a muc#admin get for items with affiliation outcast, which lists the banned users;
        // isBannedUsersList recognises the reply by id NBUsersL.
        dispatch(buildAdminQuery(jid, "NBUsersL", "affiliation", "outcast"));    
    }

    public static void sendRoleBan(String jid)
    {
        // A muc#admin get for role participant, using the id isUsersToBan checks.
        dispatch(buildAdminQuery(jid, "NUToBanL", "role", "participant"));
    }
    
    // Kick the user from the chat room
    public static void sendKickUser(String jid)
    {
        // The same role query as sendRoleBan, but with the id isUsersToKick checks.
        dispatch(buildAdminQuery(jid, "NUToKickL", "role", "participant"));
    }
    
    public static void sendNonModList(String jid)
    {
        // The same role query again, with the id isNonModUsers checks.
        dispatch(buildAdminQuery(jid, "NNonModUList", "role", "participant"));

    }
    
    public AppController(int avatarHeight, String folderName,
            String password, String rawId, String linkUrl, boolean connecting, int extra)
    {
        // The extra int is not used; the call chains to the six-argument constructor.
        this(avatarHeight, folderName, password, rawId, linkUrl, connecting);
    }

    private AppController(int iInitialize, String sKey, String sDiff,
            String title, String linkUrl_2, boolean isDownload)
    {
        // Builds the record through the five-argument constructor, then overrides the empty
        // linkUrl that constructor left.
        this(iInitialize, sKey, sDiff, title, isDownload);
        this.linkUrl = linkUrl_2;
    }

    public void startFileList(int mode, Vector list, boolean onlyMessages, RosterEntry[] contacts, int winner)
    {
        // Drops the previous file manager before building the new one; it is shown at once unless
        // checkPendingAction defers it.
        currentSender = null;
        currentSender = new FileManagerScreen(mode, list, onlyMessages,
                contacts, winner);

        if (checkPendingAction(mode)) {
            startFileSend();
            return;
        } else {
            return;
        }
    }

    public void startFileListWithData(int mode, Vector list, boolean onlyMessages, RosterEntry[] contacts, byte[] mediaData, long chunk)
    {
        currentSender = null;

        // The media bytes and duration are attached before the screen is shown.
        currentSender = new FileManagerScreen(mode, list, onlyMessages, contacts);
        currentSender.setMediaData(mediaData);
        currentSender.setDuration(chunk);

        if (checkPendingAction(mode)) {
            startFileSend();
        } else {
            return;
        }
    }

    public void startFileTransfer(int mode, FileEntry request, AppController parent, int action)
    {
        currentSender = null;
        currentSender = new FileManagerScreen(mode, request, parent, action);

        if (checkPendingAction(mode)) {
            startFileSend();
        } else {
            return;
        }
    }
    
    public void startFileTransferItem(int mode, FileEntry request)
    {
        currentSender = null;

        currentSender = new FileManagerScreen(mode, request);

        if (checkPendingAction(mode)) {
            startFileSend();
        } else {
            return;
        }
    }
    
    /**
     * mode is not used: the file manager is always built in mode 0.
     */
    private void startFileListBasic(int mode, Vector list, boolean onlyMessages)
    {
        currentSender = null;

        currentSender = new FileManagerScreen(0, list, onlyMessages);

        if (checkPendingAction(0)) {
            startFileSend();
        } else {
            return;
        }
    }
    
    public static void sendChatState(RosterItem item, String chatState, int flag, boolean sendToAll)
    {
        // Same as sendChatStateMessage without a receipt request.
        sendChatStateMessage(item, chatState, flag, sendToAll, null);
    }
    
    public static void sendPresenceSimple(int mode, String target,
            String presence, int touser)
    {
        // Presence with only a type, target and priority; touser is not used.
        sendPresence(mode, target, presence, 0, null, null, null);
    }
    
    public static void sendPresenceExtended(int mode, String target,
            String presence, int message, String url, String url2)
    {
        sendPresence(mode, target, presence, message, url, url2, null);
    }
    
    public static void sendFileInfo(String jid, String file, String type,
            String pos)
    {
        // A broadcast type 2 presence with show 2: file is sent as the priority, type as the nick,
        // pos as the status, and a fixed value in the x element. jid is not used.
        sendPresence(2, null, file, 2, type, pos, "65535");
    }
    
    public static void notifyRosterItems(Vector rosterItems)
    {
        // Sends a type 5 presence to each roster item in the vector, one stanza per item.
        Enumeration en = rosterItems.elements();
        while (en.hasMoreElements()) {
            sendPresenceSimple(5,
                    ((RosterItem) en.nextElement()).getJid(), null, 0);
        }
    }

    public void sendShortCommand(short command)
    {
        openScreen(command, true);

    }

    public void queueShort(short option)
    {
        showAccountScreen(option, (Object) null);
    }
    public void showCode(int code)
    {
        showHeaderScreen(code, -1);
    }
    
    public void promptWith(String code, String url)
    {
        promptInput(code, url);
    }

    public void setLastActivity(long value)
    {
        this.lastActivity = value;
    }

    public void setLastTick(long value)
    {
        this.lastTick = value;
    }



    public void saveFlags()
    {
        // Takes a snapshot of the counters that sumFlagsExceptFour, sumAllFlags and showCountAlert
        // read.
        flagsArray[0] = AppState.getSetting(1);
        flagsArray[1] = 0;
        flagsArray[2] = 0;
        flagsArray[3] = AppState.getAppFlags();
        flagsArray[4] = (logUpdatePending ? 1 : 0);
        flagsArray[5] = AppState.getSetting(6);
        flagsArray[6] = AppState.getSetting(7);
    }

    public static void loadTimeouts()
    {
        // Reads the two timeout properties in seconds. A missing or non-numeric value keeps the
        // default; for example, TcpTimeoutValue "30" gives 30000 ms.
        int value = timeoutSeconds;
        try {
            value = Integer.parseInt(Nimbuzz.readProperty("TcpTimeoutValue"));
        } catch (Exception e) {
            // keep the default
        }
        defaultMode = value * 1000;

        value = port;
        try {
            value = Integer.parseInt(Nimbuzz.readProperty("HttpTimeoutValue"));
        } catch (Exception e) {
            // keep the default
        }
        fallbackMode = value * 1000;
    }

    private static void resetCachedList()
    {
        // Reuses the vector when it exists, so references held elsewhere stay valid.
        if (cachedList == null) {
            cachedList = new Vector(5);
        } else {
            cachedList.removeAllElements();
        }

        // The list is reset to the features the connection controller declares as supported.
        String[] features = ServerConnectionController.supportedFeatures;
        for (int i = 0; i < features.length; i++) {
            cachedList.addElement(features[i]);
        }

        rebuildListText();
    }
    
    private static void rebuildListText()
    {
        // Joins the tokens with single spaces. For example, {"a","b"} gives "a b"; an empty list
        // gives "".
        StringBuffer sb = new StringBuffer();
        int size = cachedList.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sb.append(" ");
            }
            sb.append(cachedList.elementAt(i));
        }
        capsExtensions = sb.toString();

    }

    public static void dispatchStanza(IqStanza stanza, int type)
    {

        // Iq replies for a file transfer go to the open file manager; without one they are
        // dropped.
        if (currentSender != null) {
            currentSender.handleResponse(stanza, type);
        }
    }
    
    public void vibrate(int duration)
    {
        if (!away) {
            display.vibrate(duration);
        }
    }
    
    /**
     * Paints with the given graphics context: on the initial screen when it is
     * shown, otherwise on the displayed screen.
     * 
     * @param grp
     *            graphics context
     */
    public static void handleEvent(MirroredGraphics grp)
    {
        // The InitialScreen, while set, is painted instead of any other screen.
        if (formScreen2 != null) {
            formScreen2.draw(grp);
        }
        else if (currentScreen2 != null) {
            // Progress follows the scrollbar length. When it changes, the global state becomes 5
            // (progress above 0) or 0, and the items are refreshed before painting.
            int progress = currentScreen2.getProgress();
            currentScreen2.setProgress(currentScreen2.getScrollbarLength());
            if (currentScreen2.getProgress() != progress) {
                if (currentScreen2.getProgress() > 0) {
                    BaseScreen.setState(5);
                } else {
                    BaseScreen.setState(0);
                }
                currentScreen2.refreshItems();
            }
            currentScreen2.paint(grp);
        }
    }

    public static void handleKeyPress(int keyCode)
    {
         
         /*
          * When key code pressed when current screen is null then dispatch
          * the key code to form screen
          */
        if (currentScreen2 == null) {
            // Before any screen is displayed, only the InitialScreen gets keys.
            if (formScreen2 != null) {
                formScreen2.keyPressed(keyCode);
            }
             
        } else {
            int action = 0;
            // MIDP getGameAction throws IllegalArgumentException for codes that are not valid
            // keys; the action then stays 0.
            try {
                action = ((Canvas) canvas).getGameAction(keyCode);
            } catch (IllegalArgumentException iae) {
                // key has no game action
            }

            currentScreen2.dispatchKey(keyCode, action);
        }
    }

    public static void handleKeyRelease(int keyCode)
    {
        // Key releases go only to the displayed screen, with the same game action lookup as
        // presses.
        if (currentScreen2 != null) {
            int action = 0;
            try {
                action = ((Canvas) canvas).getGameAction(keyCode);
            } catch (IllegalArgumentException iae) {
                // key has no game action
            }

            currentScreen2.dispatchKeyEvent(keyCode, action);
        }
    }

    public static void handleKeyRepeat(int keyCode)
    {
        // Key repeats go to the displayed screen through dispatchKeyDown.
        if (currentScreen2 != null) {
            int action = 0;
            try {
                action = ((Canvas) canvas).getGameAction(keyCode);
            } catch (IllegalArgumentException iae) {
                // key has no game action
            }

            currentScreen2.dispatchKeyDown(keyCode, action);
        }
    }


    public void suspendNetwork()
    {
        // Restarts the open InfoScreen: finish, mark dirty, start again, then repaint.
        if (AppController.controller != null) {
            AppController.controller.onFinish();
            AppController.controller.setDirty(true);
            AppController.controller.onStart();
            repaintCanvas();
        }
    }



    public static void initMainScreen()
    {
        // Creates the contact list once; later calls keep the object and only reset its selection.
        if (alertScreen2 == null) {
            alertScreen2 = ContactListScreen.onStart();
        } else {
            alertScreen2.resetSelection();
        }

        currentScreen = alertScreen2;
    }

    
    public static void closeMainScreen()
    {
        ContactListScreen.redrawList();
    }
    
    public static void clearResumeFlag()
    {
        // Clears the session flag and saves it, so the next start does not resume the session.
        sessionActive = false;
        AppState.saveExitState();
    }



    public static int getCanvasWidth()
    {
        return MainCanvas.canvasWidth();
    }

    public static int getCanvasHeight()
    {
        return MainCanvas.canvasHeight();
    }

    public static int getCurrentScreenWidth()
    {
        return BaseScreen.getScreenWidth();
    }

    public static Hashtable getDeviceProperties()
    {
        return UiHelper.getDeviceProperties();
    }

    /**
     * Changes only the underlying screen; the displayed one stays until something sets
     * currentScreen2.
     */
    public void setCurrentScreen(BaseScreen screen)
    {
        currentScreen = screen;
        repaintCanvas();
    }

    /**
     * Sets the currently displayed screen and repaints.
     * 
     * @param screen
     *            the screen to display
     */
    public void setDisplayedScreen(BaseScreen screen)
    {
        // Changes only the painted screen, so currentScreen remains the screen to come back to.
        currentScreen2 = screen;
        repaintCanvas();
    }

    public void refreshChatScreen()
    {
        // Resets the account setup screen only in its states 3 and 4.
        if (currentScreen2 != null
                && currentScreen2 instanceof AccountSetupScreen) {
            BaseScreen caScr = (AccountSetupScreen) currentScreen2;
            switch (AccountSetupScreen.currentState()) {
            case 3:
            case 4: {
                caScr.reset();
                repaintCanvas();
                break;
            }
            }

        } else {
            // Nothing to do ....
        }

    }
    
    public void onAdResponse(ChatController controller)
    {
        // Only responses with id 12 are handled; text that is empty or equals the unavailable
        // marker hides the ad.
        if (SplashAdDispatcher.responseId == 12) {

            if (controller.formMethod != null
                    && !controller.formMethod.equals("")
                    && !controller.formMethod.equals("-ad unavailable-")) {

                AppState.adText = controller.formMethod;
                AppState.showAd();
            } else {
                AppState.hideAd();
            }
            
        }else{
            // do nothing
        }
    }


    public void stopPlayback()
    {
        // Only an overlay of item type 3 is removed; any other overlay stays.
        boolean flag = false;
        if (overlay != null) {
            if (overlay.itemType == 3) {
                flag = true;
            }

            if (flag) {
                clearOverlay();
            }
        }
    }

    /**
     * Starts file search
     * 
     * @param type
     *            int
     * @param list
     *            Vector
     */
    public void startFileSearch(int type, Vector list)
    {

        // Opens the file manager for sending: type 3 limits it to messages. When the connected2
        // flag is set, it opens without contacts; otherwise it uses the held items (mode 1) or the
        // main list's selection (mode 0).
        refreshMainList();

        boolean usePresence = (type == 3);
        if (!usePresence) {
            if (connected2) {
                startFileListBasic(0, list, false);
            } else {
                if (pendingItems == null) {
                    startFileListWithData(0, list, false,alertScreen2.getSelectedRosterEntries(), null, 0L);
                } else {
                    startFileListWithData(1, list, false, (RosterEntry[]) pendingItems, null, 0L);
                }
            }
        } else {
            if (connected2) {
                startFileListBasic(0, list, true);
            } else {
                if (pendingItems == null) {
                    startFileListWithData(0, list, true,
                            alertScreen2.getSelectedRosterEntries(), null, 0L);
                } else {
                    startFileListWithData(1, list, true, (RosterEntry[]) pendingItems, null, 0L);
                }
            }
        }
    }

    public void openScreen(short screenType, boolean animate)
    {
        // Every other screen reference is cleared so that only the InitialScreen in the requested
        // state is painted.
        alertScreen = null;
        currentScreen2 = null;
        currentScreen = null;
        formScreen2 = InitialScreen.getInstance(this);
        formScreen2.setState(screenType);
        formScreen2.setAnimating(animate);
        activateInitialScreen();
    }
    
    /**
     * Perform logout operation
     */
    public void logout()
    {
        // Drops the splash, sets keepAlive in the config, and shows account screen 3.
        alertScreen = null;

        if (formScreen2 != null) {
            formScreen2.clearSplash();
            formScreen2 = null;
        }

        AppConfig config = AppState.getConfig();
        // The config is stored back after the change.
        config.keepAlive = true;
        AppState.setConfig(config);

        showAccountScreen((short) 3, (Object) null);

    }

    private static void releaseMain()
    {
        // Frees the InitialScreen's splash before another screen takes over.
        if (formScreen2 != null) {
            formScreen2.clearSplash();
            formScreen2 = null;
        }
    }
    
    
    public void resetSessionState()
    {
        // Clears the pending-log flag, the saved and current chat lists, and the group list.
        logUpdatePending = false;
        pendingRosterScreen = null;
        formScreen = null;
        if (AppState.getGroups() != null) {
            AppState.getGroups().removeAllElements();
        }
    }
    
    
    public static void decrementRetry()
    {
        // Counts down and stops at 0: 3, 2, 1, 0, 0.
        maxRetry = (maxRetry > 0 ? (short) (maxRetry - 1) : 0);
    }

    public static void setRetryThree()
    {
        maxRetry = 3;
    }
    
    public static void setCodeThree()
    {
        pendingAction = 3;
    }

    public static void resetPendingCommand()
    {
        connectState = -1;
    }

    public static void markNotified()
    {
        notified = true;
    }
    public static void disableCache()
    {
        setFormBusy(false);
    }
    
    
    public static void sendRosterHeader()
    {
        dispatch(buildCommand("rh"));
    }
    
    public static void sendRosterNotice()
    {
        dispatch(buildCommand("NRstHU"));
    }
    

    public static void closeIfLoggedIn()
    {
        // Log Out the User if Flag is set
        if (sessionActive) {
            AppState.logOut(AppState.getCurrentUser());
            AppState.saveState();
        }
        Nimbuzz.quit();
    }



    public void onFinish()
    {
        // No default implementation
    }

    public void onStart()
    {
        // the voice recorder (activityTimer) has started: show its notice
        onRosterUpdate();
    }

    public void cancel()
    {
        // No default implementation
    }

    public void onKeyDown(int keyCode)
    {
        // No default implementation
    }

    public void onKeyUp(int keyCode)
    {
        // No default implementation
    }
    
    public void onCommand(T9InputItem item)
    {
        // No default implementation
    }
    
    public void onBytes(byte[] mediaData)
    {
        // no implementation
    }


    public void onMediaData(byte[] mediaData)
    {
        // no implementation
    }

    public void onItems(Vector list)
    {
        // no implementation
    }
    
    public void onImage(Image image)
    {
        // no implementation
    }
    
    public void onItem(FileEntry connectionHandler)
    {
        // no implementation
    }
    
    public void showTextBox(TextField parent, TextBoxListener listener,
            String title, String initialText, int maxLength, int position,
            boolean numeric, String helpText, String leftText,
            boolean suggestionsEnabled)
    {
        // Shows a native text box. parent, helpText and leftText are not passed on. The chat
        // list's panel is told about the box when it has one.
        chatScreen = new TextInputBox(title, initialText, maxLength,
                position, this, listener, numeric, null, null,
                suggestionsEnabled);
        display.setCurrent(chatScreen);
        if (AppController.formScreen != null
                && AppController.formScreen.getPanel() != null) {
            AppController.formScreen.getPanel().setTextBox(chatScreen);
        }
    }
    
    /**
     * Initialises the AppController with the primary connection controller,
     * chat controller and chat request.
     * 
     * @param e
     *            the connection controller
     * @param c
     *            the chat controller
     * @param r
     *            the chat request
     */
    static void initialize(ServerConnectionController e, ChatController c,
            ChatRequest r)
    {
        // Supplies the connection objects dispatch needs; dispatch reads serverConnection on every
        // call.
        serverConnection = e;
        chatController = c;
        connectionHandler = r;
    }
    
    // utility functions
    static int nextIndex(AppController controller)
    {
        // Returns the current sequence value and then advances it, so the first call after
        // clearQueue returns 0.
        return controller.lastIndex++;
    }
    
    
    public static boolean isSaslFailure(Message stanza)
    {
        // True for a failure element in the SASL namespace; the tag is compared without regard to
        // case.
        if (stanza.tagName.toLowerCase().compareTo("failure") == 0
                && stanza.getAttribute("xmlns").compareTo(
                        "urn:ietf:params:xml:ns:xmpp-sasl") == 0) {
            return true;
        }
        return false;
    }

    public static boolean isSaslSuccess(Message stanza)
    {
        // True for a success element in the SASL namespace.
        if (stanza.tagName.toLowerCase().compareTo("success") == 0
                && stanza.getAttribute("xmlns").compareTo(
                        "urn:ietf:params:xml:ns:xmpp-sasl") == 0) {
            return true;
        }
        return false;
    }

    public static boolean isSaslChallenge(Message stanza)
    {
        // True for a challenge element in the SASL namespace; its text is answered through
        // saslResponse.
        if (stanza.tagName.toLowerCase().compareTo("challenge") == 0
                && stanza.getAttribute("xmlns").compareTo(
                        "urn:ietf:params:xml:ns:xmpp-sasl") == 0) {
            return true;
        }
        return false;
    }
    
    public static boolean isStreamFeatures(Message stanza)
    {
        return stanza.tagName.equals("stream:features");
    }
    
    public long getLastActivity()
    {
        return lastActivity;
    }

    public long getLastTick()
    {
        return lastTick;
    }

    public int getAvatarHeight()
    {
        // 0 means not yet measured: the height is taken from the no_avatar icon once. Without the
        // icon it stays 0, and requestAvatar then sends nothing.
        if (avatarHeight == 0) {
            Image cachedIcon = UiHelper
                    .loadIcon("no_avatar");
            if (cachedIcon != null) {
                avatarHeight = cachedIcon.getHeight();
            }
        }
        return avatarHeight;
    }
    
    public static String getNickValue(MessageStanza stanza)
    {
        // Returns the text of the nick child, or null when there is none.
        Message nick = stanza.getChild("nick");
        if (nick != null) {
            return nick.getText();
        }
        return null;
    }
    
    public static String getIdSuffix(IqStanza stanza)
    {
        // The part after the last underscore. For example, "NFTStrmInit_abc" gives "abc"; an id
        // without an underscore, or no id, gives null.
        String id = stanza.getAttribute("id");
        if (id != null) {
            int index = id.lastIndexOf('_');
            if (index != -1) {
                return id.substring(index + 1);
            }
        }
        return null;
    }
    
    static Vector setPendingStanzas(AppController this_, Vector  pendingStanzas)
    {
        this_.pendingStanzas = pendingStanzas;
        return pendingStanzas;
    }

    public void onDismiss(int optionCode)
    {
        // Right soft key of a message box, by box type: 3 restarts the map screen, 12 to 15 only
        // close, 18 also closes the wait screen, 5 and 4 to 9 cancel the running transaction, and
        // 1 and 2 close, with 2 also recording that the user cancelled.
        switch (optionCode) {
        case 3: {
            ((MapImageScreen) currentScreen).onStart();
            break;
        }
        case 14: 
        case 12: 
        case 13: 
        case 15: 
            clearOverlay();
            repaintCanvas();
            break;
        case 18: 
            clearOverlay();
            clearScreens(false);
            repaintCanvas();
            break;

        case 5:
            clearOverlay();
            clearScreens(false);
            TransactionManager.getInstance().cancel();
            break;


        case 4:
        case 6:
        case 7:
        case 8:
        case 9:
            clearOverlay();
            repaintCanvas();

            TransactionManager.getInstance().cancel();

            break;

        case 1:
        case 2:
            if (optionCode == 2) {
                userCancelled = true;
            }
            clearOverlay();
            repaintCanvas();
            break;

        default: {
            // No default implementation;
        }
        }
    }
    
    public void onRefresh(int command)
    {
        // Only command 2 refreshes the main list.
        if (command == 2) {
            refreshMainList();
        }
    }

    
    private void markAwaitingDone(boolean value)
    {
        // Stores the orientation choice: fullScreen is always set, landscape takes value, and the
        // config is saved.
        awaitingReply = false;

        AppState.getConfig().fullScreen = true;
        AppState.getConfig().landscape = value;

        AppState.saveConfig();
    }

    public AppController(int i, String initDate, String titleAlt, String providerContact, boolean isHttpRequest)
    {
        // Record constructor: every text field starts as "" and state as -1, so that unset values
        // are empty rather than null.
        this.folderName = "";
        this.password = "";
        this.rawId = "";
        this.audioExtension = "";
        this.audioMimeType = "";
        this.linkUrl = "";
        this.platformName = "";
        this.state = -1;
        this.avatarHeight = i;
        if (initDate != null) {
            this.folderName = initDate;
        }

        if (titleAlt != null) {
            this.password = titleAlt;
        }
        
        if (providerContact != null && providerContact.length() > 0) {
            this.rawId = providerContact;

            // A raw value of 20 to 24 characters is parsed as one date-time; shorter or longer
            // values are reformatted as a date and searched for a time.
            if (providerContact.length() >= 20 && providerContact.length() <= 24) {
                String[] dtFields = RosterList
                        .parseDateTime(providerContact);
                this.audioExtension = dtFields[0];
                this.audioMimeType = dtFields[1];
            } else {
                this.audioExtension = RosterList
                        .reformatDate(providerContact);
                this.audioMimeType = RosterList.extractTime(providerContact);
            }
        } else {
            // With no raw value, the record is stamped with the current time.
            this.audioExtension = RosterList.formatDate(System
                    .currentTimeMillis());
            this.audioMimeType = RosterList.formatTime(System
                            .currentTimeMillis());
        }

        this.connecting = isHttpRequest;
    }

    // notifications

    public void notifyClosed()
    {
        // Drops the splash and shows info pair 82 with text 369.
        releaseMain();
        showInfoPair(82, null, null, AppState.getString((short) 369), this);
    }

    /**
     * Drops the text input box and asks for a garbage collection.
     */
    public static void collectGarbage()
    {
        // Drops the text box so that it can be collected, then asks for garbage collection.
        if (chatScreen != null) {

            chatScreen = null;

            System.gc();
        }
    }

    public static boolean isFeatureEnabled()
    {
        return logUpdatePending;
    }

    public static boolean isChatOnly()
    {
        return chatOnly;
    }

    public static boolean isNotified()
    {
        return notified;
    }

    public static boolean isBookmarksReady()
    {
        return bookmarksReady;
    }

    public static boolean isActive()
    {
        return active;
    }

    public static short getPendingAction()
    {
        return pendingAction;
    }
    
    public static AvatarManager getAppState()
    {
        return appState;
    }
    
    public static FileManagerScreen getCurrentSender()
    {
        return currentSender;
    }

    public static ChatController getPrimaryChatController()
    {
        return primaryChatController;
    }

    public static ContactListScreen getMainScreen()
    {
        return alertScreen2;
    }

    public static RosterScreen getRosterScreen()
    {
        return formScreen;
    }


    public static BaseScreen getCurrentScreen()
    {
        return currentScreen;
    }

    public static BaseScreen getDisplayedScreen()
    {
        return currentScreen2;
    }

    public static AppController getInstance()
    {
        return instance;
    }


    public static TextInputBox getChatScreen()
    {
        return chatScreen;
    }

    public static Display getDisplay()
    {
        return display;
    }

    public static Suggestion[] getSuggestions()
    {
        return suggestions;
    }
    public static Nimbuzz getNimbuzz()
    {
        return app;
    }

    public static InfoScreen getInfoScreen()
    {
        return controller;
    }

    public static MainCanvas getCanvas()
    {
        return canvas;
    }

    public static InitialScreen getInitialScreen()
    {
        return formScreen2;
    }
    
    
    public static UiHelper getUiHelper()
    {
        return deviceInfo;
    }

    public static boolean isRoutable(IqStanza inIq)
    {
        // True when the id starts with any file-transfer prefix: stream init, IBB open, get file,
        // IBB close, packet data, forward or delete.
        if (isStreamInit(inIq) || isInitIbb(inIq) || isFtGetFile(inIq)
                || isCloseIbb(inIq) || isFtPacketData(inIq)
                || isFtForward(inIq) || isDeleteFile(inIq)) {
            return true;
        } else {
            return false;
        }
    }
    
    public static void setPendingAction(int code)
    {
        pendingAction = (short) code;
    }

    private static void storePhoneList(Suggestion[] phones)
    {
        // Replaces the stored phone list: the store is cleared first, then one status message is
        // added per suggestion.
        AppState.clearStore("NPhnLst");
        if (phones != null) {
            for (int i = 0; i < phones.length; i++) {
                AppState.addStatusMessage(new StatusMessage(phones[i].prefix,
                        phones[i].label, phones[i].tokens,
                        phones[i].positions));
                        
            }
        }

    }


    public static int sumFlagsExceptFour()
    {
        // Sums every counter except index 4, the pending-log flag. For example, {2,0,0,1,1,0,3}
        // gives 6, while sumAllFlags gives 7.
        return flagsArray[0] + flagsArray[1] + flagsArray[2] + flagsArray[3]
                + flagsArray[5] + flagsArray[6];

    }

    /** sums all flags */
    public static int sumAllFlags()
    {
        return flagsArray[0] + flagsArray[1] + flagsArray[2] + flagsArray[3]
                + flagsArray[4] + flagsArray[5] + flagsArray[6];

    }



    public void setAway(boolean away)
    {
        if (away)
        {
            // Going away stops the recorder, the player, playback and the camera.
            if (activityTimer != null)
            {
                activityTimer.stop();
            }

            if (deviceInfo != null && UiHelper.isPlaying())
            {
                deviceInfo.closePlayer();
            }

            if (currentSender != null && currentSender.isPlaying())
            {
                currentSender.stopPlayback();
            }

            if (currentSender != null && currentSender.isCameraMode())
            {
                currentSender.stopPlayer(false);
                repaintEnabled = true;
                setBusy(false);
            }

            // Runs before away is updated, so vibrate still acts and 0 stops any running
            // vibration.
            vibrate(0);
        }
        else if (currentSender != null && currentSender.isCameraMode())
        {
            currentSender.stopPlayer(false);
            repaintEnabled = true;
            setBusy(false);
        }

        this.away = away;
    }

    public void handleKey(int keyCode)
    {
        // Key 1 brings the canvas back unless the native text box is shown. Keys 2 and 3 play the
        // chat or message sound at the configured volume and vibrate for the configured time.
        switch (keyCode)
        {
            case 1:
                if (chatScreen != null && chatScreen.isShown())
                {
                    break;
                }
                resumeCanvas();
                return;
            case 2:
                // marginTop and maxHeight serve as the chat sound volume and vibration length; 0
                // turns either one off.
                int msgVolume = AppState.getConfig().marginTop;
                int msgVibration = AppState.getConfig().maxHeight;
                if (msgVolume > 0 && currentScreen2 instanceof BaseScreen && currentScreen2.isFocusable())
                {
                    // The player is reopened when nothing is loaded, when something other than
                    // "chat" is loaded, or when the MIDlet asks for the sounds to be reloaded.
                    if (deviceInfo.getCurrentFileName() == null || ((deviceInfo.getCurrentFileName().compareTo("chat") != 0) ||
                            Nimbuzz.isSoundReloadRequired()))
                    {
                        deviceInfo.openPlayer("chat");
                    }

                    UiHelper.setVolume(msgVolume);
                    UiHelper.startPlayback();
                }
                if (msgVibration > 0)
                {
                    vibrate(msgVibration);
                }
                break;
            case 3:
                // padding and maxWidth serve as the message sound volume and vibration length.
                int msgVolume2 = AppState.getConfig().padding;
                int msgVibration2 = AppState.getConfig().maxWidth;
                if (msgVolume2 > 0 && currentScreen2 instanceof BaseScreen && currentScreen2.isFocusable())
                {
                    deviceInfo.playWithVolume("message", msgVolume2);
                }
                if (msgVibration2 > 0)
                {
                    vibrate(msgVibration2);
                    return;
                }
                break;
            default:
                break;
        }
    }

    public static void showSplash()
    {
        if (chatScreen != null)
        {
            display.setCurrent(chatScreen);
        }
    }

    public void showCanvas()
    {
        // A fresh canvas replaces the old one and becomes current.
        canvas = new MainCanvas(this);
        display.setCurrent(canvas);
    }

    public void resumeCanvas()
    {
        // Before the canvas exists this does nothing.
        if (canvas != null)
        {
            display.setCurrent(canvas);
            repaintCanvas();
        }
    }

    public static void repaintCanvas()
    {
        // Painting is skipped while repaintEnabled is false, for example while the camera player
        // shows video.
        if (canvas != null && repaintEnabled)
        {
            canvas.repaint();
        }
    }

    public void onRetry()
    {
        // When a photo waited for the camera test, or a file manager is open while the connected2
        // flag is set, the session resumes; otherwise account screen 7 opens.
        if (awaitingAuth || ((connected2 && currentSender != null)))
        {
            awaitingAuth = false;
            resumeSession();
        }
        else
        {
            awaitingAuth = false;
            sendCommand((short) 7, (Object) null);
        }
    }

    public void onRosterUpdate()
    {
        // Called when the recorder starts. pendingCommand chooses what to show: 59 opens the item
        // screen with the contacts, and 63 opens info screen 63.
        if (pendingCommand == 59)
        {
            showInfoItem(59, RosterItem.fromEntries(contacts), null, this);
        }
        else if (pendingCommand == 63)
        {
            showInfoScreen(63, (ScreenListener) this);
        }
    }

    public void requestItems(RosterEntry[] contacts)
    {
        // Keeps the contacts for the recording that follows and shows item screen 58.
        this.contacts = contacts;
        showInfoItem(58, RosterItem.fromEntries(this.contacts), null, this);
    }

    public void promptInputFresh(String title, String val)
    {
        // Like promptInput but clears the done flags first and uses dialog 17. The value is stored
        // in password, which onNavigate opens as a URL.
        clearDoneFlags();
        password = val;

        if (password != null)
        {
            showInfoItem(17, null, AppState.getText((short) 347, title), this);
        }
    }

    public void promptInput(String title, String val)
    {
        // Stores the value as the URL that onNavigate 14 opens, and shows dialog 14 with text 347
        // naming the title.
        password = val;

        if (password != null)
        {
            showInfoItem(14, null, AppState.getText((short) 347, title), this);
        }
    }

    public void notifyMessage(Contact item)
    {
        // Shows text 149 naming the room jid.
        showInfoItem(3, null, AppState.getText((short) 149, item.jid), this);
    }

    public void checkDuplicateItem(String jid)
    {
        RosterEntry[] allContacts = AppState.getContacts();

        // An existing contact with that jid is only reported; otherwise a type 5 presence goes to
        // the jid and text 421 is shown.
        for (int i = 0; i < allContacts.length; i++)
        {
            if (allContacts[i].matchesJid(jid))
            {
                showInfoItem(3, null, AppState.getText((short) 183, allContacts[i].name), this);
                return;
            }
        }

        sendPresenceSimple(5, jid, null, 0);
        showWait(AppState.getText((short) 421), false, false);
    }

    /**
     * @param data  The received data; null or empty if nothing was received.
     * @param stamp The stamp passed on with the data.
     */
    public void onData(byte[] data, long stamp)
    {
        // Delivery of recorded or captured data. When a reply is awaited, empty data reports error
        // 501 and other data opens the file manager in mode 41. Otherwise the data goes to mode 40
        // with the contacts and the stamp.
        if (awaitingReply)
        {
            awaitingReply = false;

            if (data == null || data.length <= 0)
            {
                setLoadingState(false);
                setBusy(false);
                showWait(AppState.getText((short) 501), true, false);
                return;
            }
            else
            {
                startFileListWithData(41, null, false, null, data, 0L);
            }
        }
        else
        {
            startFileListWithData(40, null, false, contacts, data, stamp);
        }

        // Shows any alert deferred while the capture screen was up.
        flushPending();
    }

    public void onErrorRetry(Exception ex, boolean msg)
    {
        // An error while a reply is awaited gives 502 for a security refusal and 501 for anything
        // else, after clearing the loading state.
        if (awaitingReply)
        {
            awaitingReply = false;

            if (ex instanceof SecurityException)
            {
                showWait(AppState.getText((short) 502), true, false);
            }
            else
            {
                finishVisibility(false, false);
                showWait(AppState.getText((short) 501), false, false);
            }

            return;
        }

        // Otherwise the exception type chooses the text: security 502, I/O 500, media 501; any
        // other exception is ignored.
        if (ex instanceof SecurityException)
        {
            showWait(AppState.getText((short) 502), true, false);
        }
        else if (ex instanceof IOException)
        {
            showWait(AppState.getText((short) 500), true, false);
        }
        else if (ex instanceof MediaException)
        {
            showWait(AppState.getText((short) 501), true, false);
        }
    }

    public boolean checkRecordingAvailable(boolean showProfile)
    {
        AppConfig config = AppState.getConfig();

        // Media support with recording forbidden gives notice 501; with recording allowed the
        // caller may proceed.
        if (config.mediaSupported)
        {
            if (config.mediaSupported && !config.recordingAllowed)
            {
                showWait(AppState.getText((short) 501), false, false);
                return false;
            }
            return true;
        }

        // Without media support but with capture support, info screen 62 opens and showProfile is
        // remembered for finishVisibility; the caller must not proceed.
        if (authorized)
        {
            showInfoScreen(62, (ScreenListener) this);
            hasProfile = showProfile;
            return false;
        }

        showWait(AppState.getText((short) 501), false, false);
        return false;
    }

    public void cancelCapture()
    {
        // Clears the awaited reply and the busy state, then shows notice 489.
        awaitingReply = false;
        setBusy(false);
        showWait(AppState.getText((short) 489), false, false);
    }

    public void onError(Exception ex)
    {
        // Any error ends the pending suggestion request; only a security refusal is reported, with
        // text 249.
        connectState = -1;

        if (ex instanceof SecurityException)
        {
            showWait(AppState.getText((short) 249), false, false);
        }
    }

    private void onPrivacyReply(IqStanza iq)
    {
        // For the profile shown before sending (id NOthrPrflFS), item screen 49 opens for the
        // stored roster item; other profile replies only show notice 417.
        if (iq.getAttribute("id").equals("NOthrPrflFS"))
        {
            showInfoItem(49, currentRosterItem, AppState.getText((short) 417), null);
        }
        else
        {
            showWait(AppState.getText((short) 417), false, false);
        }
    }

    void onAck(IqStanza stanza)
    {
        // Reading the id has no effect; the acknowledgement only clears the busy state.
        stanza.getAttribute("id");
        setBusy(false);
    }

    public static boolean isLocReply(IqStanza stanza)
    {
        // The reply checks below compare the id exactly; an iq without an id throws from equals.
        return stanza.getAttribute("id").equals("NIPLoc");
    }

    public static boolean isPrivacyListReply(IqStanza stanza)
    {
        return stanza.getAttribute("id").equals("NSetPrivacyList");
    }

    public static boolean isRegReply(IqStanza stanza)
    {
        return stanza.getAttribute("id").equals("NTReg");
    }

    public static boolean isPhoneValidReply(IqStanza stanza)
    {
        return stanza.getAttribute("id").equals("NPhNrVal");
    }

    public static boolean isRoomLocReply(IqStanza stanza)
    {
        return stanza.getAttribute("id").equals("NRLoc");
    }

    public static boolean isLocListReply(IqStanza stanza)
    {
        return stanza.getAttribute("id").equals("NIPLocList");
    }

    public static boolean isVmReply(IqStanza stanza)
    {
        return stanza.getAttribute("id").equals("NVM");
    }

    public static boolean isPhoneNormReply(IqStanza stanza)
    {
        return stanza.getAttribute("id").equals("NPhNrNorm");
    }

    public static boolean isFfReply(IqStanza stanza)
    {
        return stanza.getAttribute("id").equals("ff-001");
    }

    public static boolean isCodeValidReply(IqStanza stanza)
    {
        return stanza.getAttribute("id").equals("NCCodeVal");
    }

    public static boolean isClientConfReply(IqStanza stanza)
    {
        return stanza.getAttribute("id").equals("NClntConf");
    }

    public static boolean isRoomReply(IqStanza stanza)
    {
        return stanza.getAttribute("id").equals("NIRoom");
    }

    public static boolean isSessionReply(IqStanza stanza)
    {
        // These two checks guard against a missing id, unlike the checks above.
        if (stanza.getAttribute("id") != null)
        {
            return (stanza.getAttribute("id").equals("Nsession"));
        }
        return false;
    }

    public static boolean isBindReply(IqStanza stanza)
    {
        if (stanza.getAttribute("id") != null)
        {
            return (stanza.getAttribute("id").equals("Nbind"));
        }
        return false;
    }

    public static boolean hasCloseTag(IqStanza a)
    {
        // The has*Tag checks test only for a direct child with that tag name, whatever its
        // namespace.
        Message childMsg = a.getChild("close");

        if (childMsg == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public static boolean hasOpenTag(IqStanza a)
    {
        Message childMsg = a.getChild("open");

        if (childMsg == null)
        {
            return false;
        }
        else
        {
            return true;
        }

    }

    public static boolean hasDataTag(IqStanza a)
    {
        Message childMsg = a.getChild("data");

        if (childMsg == null)
        {
            return false;
        }
        else
        {
            return true;
        }

    }

    public static boolean hasSiTag(IqStanza a)
    {
        Message childMsg = a.getChild("si");

        if (childMsg == null)
        {
            return false;
        }
        else
        {
            return true;
        }

    }

    public static boolean hasAvatarTag(MessageStanza a)
    {
        Message childMsg = a.getChild("avatar");

        if (childMsg == null)
        {
            return false;
        }
        else
        {
            return true;
        }

    }

    public static boolean hasNickTag(MessageStanza a)
    {
        Message childMsg = a.getChild("nick");

        if (childMsg == null)
        {
            return false;
        }
        else
        {
            return true;
        }

    }

    public static boolean isSpecialKey(int keyCode)
    {
        // True for the canvas's four direction keys.
        if (keyCode == canvas.keyUp || keyCode == canvas.keyDown || keyCode == canvas.keyRight || keyCode == canvas.keyLeft)
        {
            return true;
        }

        return false;
    }

    // Drops soft key bindings that collide with the directional keys.
    public static void clearSpecialKeys(int key)
    {
        if (key == canvas.keyUp || key == canvas.keyDown || key == canvas.keyLeft || key == canvas.keyRight)
        {
            // A soft key that shares its code with a direction key is switched off, together with
            // BaseScreen's matching OK or Back key.
            if (leftSoftKey == canvas.keyUp || leftSoftKey == canvas.keyDown || leftSoftKey == canvas.keyLeft ||
                    leftSoftKey == canvas.keyRight)
            {
                leftSoftKey = 0;
                BaseScreen.keyOk = 0;
            }

            if (rightSoftKey == canvas.keyUp || rightSoftKey == canvas.keyDown || rightSoftKey == canvas.keyLeft ||
                    rightSoftKey == canvas.keyRight)
            {
                rightSoftKey = 0;
                BaseScreen.keyBack = 0;
            }
        }
    }

    /**
     * Shutdown polling.
     */
    public void stopPolling()
    {
        // Cancels the polling timer only when input polling is off and nothing is pending.
        if (timer != null && !audioEnabled && pendingCount <= 0)
        {
            timer.cancel();
            timer = null;
        }
    }

    public void stopTimer()
    {
        // Cancels the timer unconditionally.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    public void clearLoadedScreen()
    {
        // Drops the browser screen and asks for garbage collection.
        this.listener = null;
        System.gc();
    }

    public void clearOverlay()
    {
        overlay = null;
        repaintCanvas();
    }

    public void setOverlay(T9InputItem position)
    {
        // Replaces any existing overlay with the new one and repaints.
        if (this.overlay != null)
        {
            this.overlay = null;
        }

        this.overlay = position;
        repaintCanvas();
    }

    public void showForm(int id, Object data, int keyCode)
    {
        // Builds a fresh profile screen, shows it as both screens, and forwards keyCode so that it
        // can act at once.
        if (alertForm != null)
        {
            alertForm = null;
        }

        alertForm = new ProfileScreen(id, data);
        alertForm.reset();
        currentScreen = alertForm;
        currentScreen2 = alertForm;
        repaintCanvas();
        alertForm.onKeyPress(keyCode);
    }

    public void startLoading(String jid)
    {
        // Ignored while a request is marked as connecting, and for a null or empty address.
        if (connecting || (jid == null || jid.compareTo("") == 0))
        {
            return;
        }
        clearDoneFlags();

        if (listener != null)
        {
            listener = null;
        }
        // The MIDlet frees its resources before the browser screen is built.
        Nimbuzz.releaseResources();
        listener = new BrowserScreen();
        listener.reset();
        currentScreen = listener;
        currentScreen2 = listener;
        repaintCanvas();

        showInfoItem(38, null, AppState.getText((short) 779), this);
        repaintCanvas();

        // A connect thread loads the address while info screen 38 waits.
        new ConnectThread(this, jid).start();
    }

    private boolean checkPendingAction(int switchFix)
    {
        // Proceed at once, except for modes 30 and 32 while autoConnect is off. Those start a
        // status thread first, save the setting, and wait with awaitingAuth set.
        if (!AppState.getConfig().autoConnect && (switchFix == 30 || switchFix == 32))
        {
        }
        else
        {
            return true;
        }

        AppState.getConfig().autoConnect = true;

        // Without an avatar URL, notice 676 is shown while the thread runs.
        if (AppState.getConfig().avatarUrl == null || AppState.getConfig().avatarUrl.compareTo("") == 0)
        {
            showInfoItem(38, null, AppState.getText((short) 676), this);
            repaintCanvas();
        }

        StatusThread statusThread = new StatusThread(this);
        statusThread.start();

        AppState.saveSettings();
        awaitingAuth = true;
        return false;
    }

    public void startAuth(boolean showAlert)
    {
        // Mode 2 tells onSuggestions to send an update with nick names.
        connectState = 2;

        if (showAlert)
        {
            showInfoItem(79, null, AppState.getText((short) 671), this);
        }

        // The browser loads the phone book; its results come back through onSuggestions.
        FileBrowser statusThread = new FileBrowser(this);
        statusThread.attach(this);
        statusThread.load();
    }

    public void startConnect(boolean showAlert)
    {
        // Mode 1 tells onSuggestions to send the full phone book, in chunks if needed.
        connectState = 1;

        if (showAlert)
        {
            showInfoItem(79, null, AppState.getText((short) 671), this);
        }

        FileBrowser statusThread = new FileBrowser(this);
        statusThread.attach(this);
        statusThread.load();
    }

    public void startRetryTimer()
    {
        if (activityTimer != null)
        {
            activityTimer = null;
        }
        // Sets 59 so that onRosterUpdate shows the item screen once the recorder starts; the
        // schedule is 30000 ms, that is 30 seconds.
        pendingCommand = 59;
        activityTimer = new FileBrowser(this);
        activityTimer.schedule(30000);
    }

    public void restartRecording() // record again: a new take, as the first
    {
        startRetryTimer();
    }

    public void runCheck()
    {
        // A fresh browser lists the file system roots.
        new FileBrowser(this).listRoots();
    }

    public void triggerAction5()
    {
        openScreen((short) 5, true);
    }

    public void triggerAction3()
    {
        openScreen((short) 3, true);
    }

    public void triggerAction4()
    {
        openScreen((short) 4, true);
    }

    public void triggerAction6()
    {
        openScreen((short) 6, true);
    }

    public void triggerAction7Quiet()
    {
        openScreen((short) 7, false);
    }

    public void triggerAction24()
    {
        openScreen((short) 24, false);
    }

    public void triggerAction8()
    {
        openScreen((short) 8, false);
    }

    public void showError(int id)
    {
        showFormScreen(id, (String) null, (short) 0);
    }

    public void showStatus(int c)
    {
        showGroupDetail(c, (AppController) null, false);
    }

    public void showScreenFor(int i, AppController c)
    {
        showGroupDetail(i, c, false);
    }

    public void showAlertFlag(int i, boolean b)
    {
        showGroupDetail(i, (AppController) null, true);
    }

    public void showItemAction(int i, RosterEntry c)
    {
        showContactForm(i, c, false);
    }

    public void finishVisibility(boolean show, boolean progressDebug)
    {
        // Sets the loading state; progressDebug also clears busy. On success, a stored showProfile
        // opens contact form 19 once; otherwise the item request goes on with the stored contacts.
        setLoadingState(show);

        if (progressDebug)
        {
            setBusy(false);
        }

        if (show)
        {
            if (hasProfile)
            {
                showContactForm(19, (RosterEntry) null, false);
                hasProfile = false;
                return;
            }

            requestItems(contacts);
        }
    }

    public void startWorker(String c, RosterEntry[] keysTemp)
    {
        // Stops and clears any earlier run before the new queue and thread start.
        clearQueue();
        connected = false;
        accountJid = c;
        heldItems = keysTemp;
        pendingStanzas = new Vector();
        fileSender = new FileSenderThread(this);
        fileSender.start();
    }

    public void startTimer(long schedulePeriod)
    {

        // Starts one timer only: later calls do nothing while it runs. schedulePeriod is not used,
        // and the task runs every 500 ms.
        if (timer == null)
        {
            timer = new Timer();

            ScrollTask scrollTask = new ScrollTask(this);
            timer.schedule(scrollTask, 0L, 500);
        }
    }

    public static Vector collectContacts()
    {
        // Gathers items of kinds 1, 6 and 7 and the rooms, converted to records, then returns them
        // newest first through sortByDate.
        Vector items1 = AppState.getItems(1, false);
        Vector items6 = AppState.getItems(6, false);
        Vector items7 = AppState.getItems(7, false);
        Vector rooms = toControllerList(AppState.getRoomList().entries);
        Vector all = new Vector();
        copyDevices(items1, all);
        copyDevices(items6, all);
        copyDevices(items7, all);
        copyDevices(rooms, all);
        return sortByDate(all);
    }

    public static String[] parseIgnoreList(IqStanza ignoredPayload)
    {
        String[] ignores = null;
        Message[] items = getQueryItems(ignoredPayload, false);

        // Both ignore lists are replaced by fresh ones before parsing.
        AppController.ignored = new Vector();

        RosterScreen.markedJids = new Vector();

        try
        {
            if (items != null)
            {
                ignores = new String[items.length];

                for (int i = 0; i < items.length; i++)
                {
                    // Each ignore value is kept whole in both lists, and its local part goes into
                    // the result. For example, "nick@x" gives "nick".
                    String rosterItem = items[i].getAttribute("ignore");
                    AppController.ignored.addElement(rosterItem);
                    RosterScreen.markedJids.addElement(rosterItem);
                    ignores[i] = rosterItem.substring(0, rosterItem.indexOf("@"));
                }
            }
        }
        catch (Exception ex)
        {
        }

        System.gc();
        return ignores;
    }

    public void onStanzaEvent(RosterItem item, PresenceStanza stanza, int event)
    {
        switch (event)
        {
            // Only event 3 is handled: an error presence (type 3) whose from equals rawId, while
            // an InfoScreen is displayed, flushes pending alerts and shows text 225 with the error
            // text.
            case 3:
                if (this.rawId != null)
                {
                    String expectedJid = this.rawId;
                    boolean matches = stanza.getType() == 3 && expectedJid.equals(stanza.getAttribute("from"));

                    if (matches && currentScreen2 instanceof InfoScreen)
                    {
                        flushPending();
                        String errorText = getErrorText((Message) stanza);

                        if (errorText == null)
                        {
                            errorText = "";
                        }

                        showWait(AppState.getText((short) 225, errorText), true, false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows an alert, or keeps it pending while the current alert screen is dismissed.
     */
    public void showWait(String text, boolean error, boolean replaceCurrent)
    {
        // Either shows the alert at once or, when replacing an InfoScreen that is displayed,
        // closes it and keeps the new alert pending. Error alerts use type 40, others type 3.
        boolean showNow = true;

        if (currentScreen2 != null && currentScreen2 instanceof InfoScreen && replaceCurrent)
        {
            ((InfoScreen) currentScreen2).onFinish();
            showNow = false;
        }

        int type = 3;

        if (error)
        {
            type = 40;
        }

        if (showNow)
        {
            showInfoItem(type, null, text, instance);
            return;
        }

        // A newer pending alert replaces the older one, so only the last one is shown.
        if (pendingAlert != null)
        {
            synchronized (pendingAlert)
            {
                pendingAlert = null;
                pendingAlert = new InfoScreen(type, null, text, instance);
                return;
            }
        }

        pendingAlert = new InfoScreen(type, null, text, instance);
    }

    private void showPendingAlert()
    {
        if (pendingAlert != null)
        {
            // Shows the deferred alert over the current screen once, then drops it.
            synchronized (pendingAlert)
            {
                pendingAlert.reset();
                currentScreen2 = pendingAlert;
                repaintCanvas();
                pendingAlert = null;
            }
        }
    }

    public void wakeWorker()
    {
        if (pendingStanzas != null)
        {
            // Wakes the file sender thread waiting on the queue.
            synchronized (pendingStanzas)
            {
                pendingStanzas.notify();
            }
        }
    }

    public void clearQueue()
    {
        if (fileSender != null)
        {
            fileSender.stopRunning();
        }

        if (pendingStanzas != null)
        {
            // The field is checked again inside the lock, because the sender thread may have
            // cleared it in between.
            synchronized (pendingStanzas)
            {
                if (pendingStanzas != null)
                {
                    pendingStanzas.removeAllElements();
                    pendingStanzas = null;
                }
            }
        }

        lastIndex = 0;
        accountJid = "0";
        heldItems = null;
    }

    public boolean queueStanza(String stanza)
    {
        if (pendingStanzas != null)
        {
            synchronized (pendingStanzas)
            {
                // Refuses a new entry once 15 are waiting. Without a queue the stanza is not
                // stored, yet true is returned.
                if (pendingStanzas == null || pendingStanzas.size() >= counter)
                {
                    return false;
                }

                pendingStanzas.addElement(stanza);
                return true;
            }
        }

        return true;
    }

    public void updateStatus(String text, int value)
    {
        // These three setters update the ProgressScreen only when it is the current screen. value
        // is not shown.
        if (currentScreen != null && currentScreen instanceof ProgressScreen)
        {
            ProgressScreen statusScreen = (ProgressScreen) currentScreen;
            String.valueOf(value);
            statusScreen.setStatus(text);
        }
    }

    public void updateTitle(String text)
    {
        if (currentScreen != null && currentScreen instanceof ProgressScreen)
        {
            ((ProgressScreen) currentScreen).setTitleText(text);
        }
    }

    public void updateMessage(String text)
    {
        if (currentScreen != null && currentScreen instanceof ProgressScreen)
        {
            ((ProgressScreen) currentScreen).setMessage(text);
        }
    }

    public static void removeCached(String entry)
    {
        // Removes one token and rebuilds capsExtensions; an unknown token changes nothing.
        int indexOf = cachedList.indexOf(entry);

        if (indexOf != -1)
        {
            cachedList.removeElementAt(indexOf);
            rebuildListText();
        }
    }

    public static void addCached(String entry)
    {
        // Adds a token only once and rebuilds capsExtensions.
        if (cachedList.indexOf(entry) == -1)
        {
            cachedList.addElement(entry);
            rebuildListText();
        }
    }

    public static void ignoreAll(String[] names, String alias)
    {
        // Sends the same text, alias, as a chat message to each name.
        for (int i = 0; i < names.length; i++)
        {
            sendChat(names[i], alias);
        }
    }

    public static void sendProfileUpdate(RosterEntry[] items, String sessionID, String serviceManagerID, String k, String v, boolean isNew, long tempStamp)
    {
        // A stream-initiation iq to the filestore service, sent with the current session id as
        // from.
        dispatch(buildStanza("saf", AppState.getSessionId(), items, sessionID, serviceManagerID, k, v, isNew, tempStamp));
    }

    public static void sendAvatar(String a, String b, String c)
    {
        // A stream-initiation iq to the avatar service, with no sender and no recipient list.
        dispatch(buildStanza("avatar", (String) null, (RosterEntry[]) null, a, b, (String) null, c, false, 0L));
    }

    public static void sendPresence(String tJID, boolean t)
    {
        String from = AppState.getSessionId();
        IqStanza iq;

        // t false sends an empty result, and t true sends a not-allowed error, both addressed to
        // the filestore service.
        if (!t)
        {
            iq = buildPresence(from, tJID);
        }
        else
        {
            iq = buildPresenceAlt(from, tJID);
        }
        dispatch(iq);
    }

    public static void sendPresenceNormal(String tJID, boolean t)
    {
        String from = AppState.getSessionId();
        IqStanza iq;

        // Always sends the empty result, whatever t is.
        if (true)
        {
            iq = buildPresence(from, tJID);
        }
        else
        {
            iq = buildPresenceAlt(from, tJID);
        }
        dispatch(iq);
    }

    public static void sendPresenceAlt(String tJID, boolean t)
    {
        String from = AppState.getSessionId();
        IqStanza iq;

        // Also always sends the empty result.
        if (false)
        {
            iq = buildPresenceAlt(from, tJID);
        }
        else
        {
            iq = buildPresence(from, tJID);
        }
        dispatch(iq);
    }

    private static void addLogEntryPending(Object f)
    {
        // Creates the chat list on first use, then selects the item in it.
        if (formScreen == null)
        {
            formScreen = new RosterScreen();
            formScreen.reset();
        }

        formScreen.selectItem(f);
    }

    public static void addToLog(Object bec)
    {
        // The item is unmarked, the main list leaves its busy look, and the pending-log flag
        // clears. The displayed screen must be the contact list for its popups to be cleared.
        if (formScreen != null)
        {
            RosterScreen.unmarkItem(bec);
            setFormBusy(true);
            AppController.logUpdatePending = false;
            ((ContactListScreen) currentScreen2).clearPopupStack();
        }
    }

    public static void loadKeys(Hashtable shortcuts)
    {
        // The table must hold Integer values under LSK and RSK.
        leftSoftKey = ((Integer) shortcuts.get("LSK")).intValue();
        rightSoftKey = ((Integer) shortcuts.get("RSK")).intValue();
    }

    /**
     * Send a message using the current serverConnection mode.
     *
     * @param msg Message to send
     */
    static void dispatch(Message msg)
    {
        // Mode 1 queues the stanza on the chat controller and mode 2 sends it through the chat
        // request. Any other mode, or a missing handler, drops it.
        switch (serverConnection.getConnectionMode())
        {
            case 1:
                if (chatController != null)
                {
                    chatController.enqueue(msg);
                }
                break;
            case 2:
                if (connectionHandler != null)
                {
                    connectionHandler.dispatch(msg);
                    return;
                }
                break;
            default:
                break;
        }
    }

    public static int currentMode()
    {
        // Timeout for the active connection mode: mode 2 uses fallbackMode and every other mode
        // uses defaultMode.
        int mode = defaultMode;

        switch (AppState.getConnection().getConnectionMode())
        {
            case 1:
                return defaultMode;
            case 2:
                return fallbackMode;
            default:
                return mode;
        }
    }

    public boolean isAway()
    {
        return away;
    }

    public boolean isAuthorized()
    {
        return authorized;
    }

    static int getSeq(AppController c)
    {
        return c.lastIndex;
    }

    static boolean isQueueFlushed(AppController c)
    {
        return c.connected;
    }

    static Vector getQueue(AppController c)
    {
        return c.pendingStanzas;
    }

    static RosterEntry[] getSelectedItems(AppController c)
    {
        return c.heldItems;
    }

    public T9InputItem getOverlay()
    {
        return overlay;
    }

    static String getQueueKey(AppController c)
    {
        return c.accountJid;
    }

    public String getUserJid()
    {
        return audioMimeType; // the sound files' content type
    }

    public String getHost()
    {
        return audioExtension; // the sound files' extension, null without sounds
    }

    public String getUserPassword()
    {
        return userPassword;
    }

    public String getAuthToken()
    {
        return authToken;
    }

    static BrowserScreen getLoadingScreenOf(AppController c)
    {
        return c.listener;
    }

    public BrowserScreen getLoadingScreen()
    {
        return listener;
    }

    public static String[] parseContactList(IqStanza stanza)
    {
        return getItemUsernames(stanza);
    }

    public static String[] parseRoomList(IqStanza stanza)
    {
        return getItemUsernames(stanza);
    }

    public static String[] parseGroupList(IqStanza stanza)
    {
        return getItemUsernames(stanza);
    }

    public static String[] parseMemberList(IqStanza stanza)
    {
        return getItemUsernames(stanza);
    }

    public static void sendStanza(IqStanza stanza)
    {
        dispatch(stanza);
    }

    public static void setChatOnly(boolean chatOnly)
    {
        AppController.chatOnly = chatOnly;
    }

    public static void markBookmarksReady(boolean ready)
    {
        // Sets bookmarksReady to true whatever ready is.
        bookmarksReady = true;
    }

    public static void clearLogPending(boolean pending)
    {
        // Clears the pending-log flag whatever pending is.
        logUpdatePending = false;
    }

    public static void setFormBusy(boolean busy)
    {
        // Passes the busy look to the main list when it exists.
        if (alertScreen2 != null)
        {
            alertScreen2.updateList(busy);
        }
    }

    private void markLogPending(Object f)
    {
        // Only when the chat list is not shown: the flag is set, the item is selected in the chat
        // list, and the main list is marked and repainted.
        if (currentScreen2 != formScreen && currentScreen != formScreen)
        {
            logUpdatePending = true;
            addLogEntryPending(f);

            if (alertScreen2 != null)
            {
                alertScreen2.updateList(true);
                alertScreen2.onKeyClear();
            }
        }
    }

    public void addGroupEntry(RosterGroup item, RosterItem c)
    {
        // When the chat list is hidden, the group's entry opens with a GROUP status line;
        // otherwise the item is marked and an OTHER status line is written.
        if ((currentScreen2 != formScreen && currentScreen != formScreen))
        {
            showGroup(item);
            RosterScreen.setItemStatus(item, "GROUP", AppState.getText((short) 165, c.getDisplayName()));
            return;
        }

        RosterScreen.markItem(item);
        RosterScreen.setItemStatus(RosterScreen.getSelectedItem2(), "OTHER",
                AppState.getText((short) 166, c.getDisplayName()));
    }

    public void updateItem(RosterItem c, String text, String text2, int chatState)
    {
        // Chat states are passed on only for a real state (not -1) and only once the chat list
        // exists.
        if (chatState != -1 && formScreen != null)
        {
            RosterScreen.onChatState(c, chatState);
        }

        // Non-empty text marks the log as pending, writes the status text and marks the item
        // changed.
        if (text != null && text.length() > 0)
        {
            markLogPending(c);
            RosterScreen.setItemStatusText(c, c.getDisplayName(), text);

            markItemChanged(c);
        }
    }

    public void updateObject(Object f, RosterItem c, String text, String text2)
    {
        if (text != null && text.length() > 0)
        {
            markLogPending(f);
            RosterScreen.setItemStatusText(f, c.getDisplayName(), text);

            markItemChanged(f);
        }
    }

    public static void setRoomInfo(Object c, String name)
    {
        // Null or empty names leave the ROOMINFO line as it is.
        if (name != null && name.length() > 0)
        {
            RosterScreen.setItemStatus(c, "ROOMINFO", name);
        }
    }

    public static void sendGroupMessage(String to, String text)
    {
        // Sends type 3 text to the room "to@conference.<domain>", with the room name in lower
        // case; empty text sends nothing.
        if (text != null && text.length() > 0)
        {
            MessageStanza message = new MessageStanza(to.toLowerCase() + "@conference." + serverConnection.getDomain(),
                    RosterList.escapeXml(text));
            message.setType(3);

            dispatch(message);
        }
    }

    public static void sendChat(String to, String text)
    {
        // A type 1 message with escaped text to the given jid.
        MessageStanza message = new MessageStanza(to, RosterList.escapeXml(text));
        message.setType(1);

        dispatch(message);
    }

    public static void kickUser(String room, String nick)
    {
        String reason = AppState.getText((short) 136, nick);
        // Role none for the nick, with reason text 136, sent with id NKickUser.
        dispatch(buildAdminSet(room, "NKickUser", new String[][]{{"nick", nick}, {"role", "none"}}, reason));
    }

    public static void banUser(String room, String jid)
    {
        String reason = AppState.getText((short) 119, jid);
        // Affiliation outcast for the jid, with reason text 119.
        dispatch(buildAdminSet(room, "NBanUser", new String[][]{{"jid", jid}, {"affiliation", "outcast"}}, reason));
    }

    public static void unbanUser(String room, String jid)
    {
        String reason = AppState.getText((short) 159, jid);
        // Affiliation member for the jid, with reason text 159.
        dispatch(buildAdminSet(room, "NUnbanUser", new String[][]{{"jid", jid}, {"affiliation", "member"}}, reason));
    }

    public static void sendRoomQuery(String room, String target)
    {
        // Disco info request to the room, or to one occupant when target is given.
        dispatch(buildRoomRequest(AppState.getSessionId(), target, room));
    }

    public void showNotice(String text)
    {
        showInfoItem(81, null, text, instance);
    }

    public void setAuthToken(String authToken)
    {
        this.authToken = authToken;
    }

    public void setPendingItems(RosterEntry[] heldItems)
    {
        this.contacts = heldItems;
    }

    public void setPendingScreen(BaseScreen pendingItems)
    {
        this.returnScreen = pendingItems;
    }

    public void setLogView(RosterScreen pendingScreen)
    {
        this.pendingRosterScreen = pendingScreen;
    }

    public void setHeldItems(RosterEntry[] pendingLog)
    {
        this.pendingItems = pendingLog;
    }

    public void markQueueFlushed(boolean connected)
    {
        // Sets connected to true whatever the argument is.
        this.connected = true;
    }

    public void refreshMain()
    {
        refresh(true);
    }

    public void hideAlert()
    {
        // Returns to the main list and clears busy.
        leaveScreen(false);
        setBusy(false);
    }
	
	public void handleLocation(IqStanza iq)
	{
		String from= null;
		// Drops the splash; the sender's nick is taken from the reply, or "" when none is found.
		releaseMain();
		from= getNickname(iq);
		if (from== null) from= "";
		
		// latitude, longitude, accuracy
		String[] location= new String[]{"","","0"};
		// Latitude, longitude and accuracy default to "", "" and "0"; each child found replaces
		// its slot.
		Message geoloc= iq.getChild("geoloc");
		if (geoloc!= null)
		{
			location= new String[]{"","","0"};
			Message lat= geoloc.getChild("lat");
			if (lat!= null) location[0]= lat.getText();
			Message lon= geoloc.getChild("lon");
			if (lon!= null) location[1]= lon.getText();
			Message accuracy= geoloc.getChild("accuracy");
			if (accuracy!= null) location[2]= accuracy.getText();			
		}		
		// Without both coordinates, text 225 names the sender; otherwise a map screen becomes both
		// screens and is redrawn.
		if (location[0].equals("") || location[1].equals(""))
		{
			showWait(AppState.getString((short)225, from), true, false);			
		}
		else
		{
			currentScreen= currentScreen2= new MapImageScreen(from, location[0], location[1], location[2]);
			showGeoScreen();			
		}		
	}
	
	public static String[] getFileInfo(Message message, boolean withTag)
	{
		String[] array= null;
		// Reads a file element: name, size, description ("" when missing) and sender. withTag also
		// adds duration and timestamp from the data form, which stay null when the form lacks
		// them.
		Message file= message.getChild("file");
		if (file!= null)
		{
			String jid= message.getAttribute("from");
			String name= file.getAttribute("name");
			String size= file.getAttribute("size");
			String description= null;
			Message desc= file.getChild("desc");
			if (desc!= null)
			{
				description= desc.getText();
			}
			if (!withTag)
			{
				array= new String[4];
				array[0]= name;
				array[1]= size;
				array[2]= description== null ? "" : description;
				array[3]= jid;				
			}
			else
			{
				array= new String[6];
				array[0]= name;
				array[1]= size;
				array[2]= description== null ? "" : description;
				array[3]= jid;				
				Message x= file.getChild("x");
				if (x!= null)
				{
					Hashtable att= parseFieldValues(x);
					if (att!= null)
					{
						array[4]= (String)att.get("duration");
						array[5]= (String)att.get("timestamp");
					}
				}
			}
		}
		return array;
	}

	public static UserProfile parseProfile(IqStanza iq)
	{
		// Every data form field with a value is passed to the profile; the sender becomes
		// sourceKey when it is non-empty.
		UserProfile p= new UserProfile();
		String jid= iq.getAttribute("from");
		Message profile= iq.getChild("profile");
		if (profile!= null)
		{
			Message x= profile.getChild("x");
			if (x!= null)
			{
				Vector children= x.getChildren();
				if (children!= null && children.size()> 0)
				{
					for (int i= 0; i< children.size(); i++)
					{
						Message item= (Message)children.elementAt(i);
						String var= item.getAttribute("var");
						Message value= item.getChild("value");
						if (value!= null)
						{
							String val= value.getText();
							if (val!= null)
							{
								p.setProfileField(var, val);
							}
						}
					}
				}
			}
		}
		if (jid!= null && jid.compareTo("")!= 0) p.sourceKey= jid;
		return p;
	}

	private void markItemChanged(Object item)
	{
		if (formScreen!= null)
		{
			// The item is found in the chat list by identity, and the changed mark depends on its
			// type: contact, group or room.
			RosterScreen rUi= formScreen;
			Vector items= RosterScreen.getRosterItems();
			if (items!= null && items.size()> 0)
			{
				for (int i= 0; i< items.size(); i++)
				{
					Object o= items.elementAt(i);
					if (o== item)
					{
						if (o instanceof RosterItem)
						{
							// a contact 
							((RosterItem)o).setChanged(true);
						}
						else if (o instanceof AbstractGroup)
						{
							// a group
							((AbstractGroup)o).expanded = true;
						}
						else if (o instanceof Contact)
						{
							((Contact)o).pending = true;
						}
						break;
					}
				}
			}
		}
		// The main list's texts are refreshed for rooms and contacts even when the chat list does
		// not exist.
		if (item instanceof Contact)
		{
			Contact contact= (Contact)item;
			ContactListScreen cUi= alertScreen2;
			ContactListScreen.rosterList.updateContactText(contact, null, null);
		}
		if (item instanceof RosterItem)
		{
			RosterItem contact= (RosterItem)item;
			ContactListScreen cUi= alertScreen2;
			ContactListScreen.rosterList.onItemUpdated(contact);
		}
	}

	// Maps the first child of <error> to an error condition code; 1 when none matches
	public static int getErrorCondition(Message element)
	{
		String condition= "";		
		int errorCondition= 1;
		Message error= element.getChild("error");
		if (error!= null)
		{
			Vector children= error.getChildren();
			if (children!= null && children.size()> 0)
			{
				// Only the first child of error is examined. For example, an error whose first
				// child is conflict gives 8; an empty error element gives 1.
				Message child= (Message)children.elementAt(0);
				condition= child.tagName;				
				if (condition.equals("service-unavailable"))
				{
					errorCondition= 2;
				}
				else if (condition.equals("recipient-unavailable"))
				{
					errorCondition= 3;
				}
				else if (condition.equals("resource-constraint"))
				{
					errorCondition= 4;
				}
				else if (condition.equals("not-acceptable"))
				{
					errorCondition= 5;
				}
				else if (condition.equals("registration-required"))
				{
					errorCondition= 6;
				}
				else if (condition.equals("not-authorized"))
				{
					errorCondition= 7;
				}
				else if (condition.equals("conflict"))
				{
					errorCondition= 8;
				}
				else if (condition.equals("forbidden"))
				{
					errorCondition= 9;
				}
				else if (condition.equals("item-not-found"))
				{
					errorCondition= 10;
				}
				else if (condition.equals("not-allowed"))
				{
					errorCondition= 11;
				}
				else if (condition.equals("jid-malformed"))
				{
					errorCondition= 12;
				}
				else if (condition.equals("remote-server-not-found"))
				{
					errorCondition= 13;
				}
				else if (condition.equals("unexpected-request"))
				{
					errorCondition= 14;
				}
				else if (condition.equals("remote-server-timeout"))
				{
					errorCondition= 15;
				}
				else if (condition.equals("bad-request"))
				{
					errorCondition= 17;
				}
				else if (condition.equals("internal-server-error"))
				{
					errorCondition= 16;
				}				
			}
		}
		return errorCondition;
	}

	public static int getErrorType(Message element)
	{
		String type= "";		
		// Maps the error type attribute: cancel 1, continue 2, modify 3, auth 4, wait 5, and -1
		// when it is missing or unknown.
		int errorCondition= -1;
		Message error= element.getChild("error");
		if (error!= null)
		{
			type= error.getAttribute("type");
			if (type!= null)
			{
				if (type.equals("cancel"))
				{
					errorCondition= 1; 
				}
				else if (type.equals("continue"))
				{
					errorCondition= 2; 
				}
				else if (type.equals("modify"))
				{
					errorCondition= 3; 
				}
				else if (type.equals("auth"))
				{
					errorCondition= 4; 
				}
				else if (type.equals("wait"))
				{
					errorCondition= 5; 
				}
			}
		}
		return errorCondition;
	}

	public static int getErrorCode(Message element)
	{
		String code= "";		
		// -1 when there is no code; a non-numeric code throws NumberFormatException.
		int errorCode= -1;
		Message error= element.getChild("error");
		if (error!= null)
		{
			code= error.getAttribute("code");			
			if (code!= null)
			{
				errorCode= Integer.parseInt(code); 
			}
		}
		return errorCode;
	}

	public static int getStatusCode(PresenceStanza presence)
	{		
		// Reads only the first status child of the first x child. For example, code "201" gives
		// 201; none gives -1.
		Message x= presence.getChild("x");
		if (x!= null)
		{
			Message status= x.getChild("status");
			if (status!= null)
			{
				String code= status.getAttribute("code");
				if (code!= null)
				{
					return Integer.parseInt(code);
				}
			}
		}
		return -1;
	}

	public static long getFileSize(IqStanza iq)
	{
		// 0 when the si, file or size part is missing; a non-numeric size throws.
		Message si= iq.getChild("si");
		if (si!= null)
		{
			Message file= si.getChild("file");
			if (file!= null)
			{
				String sizeStr= file.getAttribute("size");
				if (sizeStr!= null)
				{
					return Long.parseLong(sizeStr);
				}
			}
		}
		return 0;
	}

	public static String getEmail(IqStanza iq)
	{
		Message query= iq.getChild("query");
		if (query!= null)
		{
			Message email= query.getChild("email");
			if (email!= null)
			{
				// Returns the email text without surrounding white space.
				String uemail= email.getText();
				if (uemail!= null)
				{
					return uemail.trim();
				}
				return uemail;				
			}
		}
		return null;
	}

	public static String getData(IqStanza iq)
	{
		// "" when the data element or its text is missing.
		Message data= iq.getChild("data");
		if (data!= null)
		{			
			String text= data.getText();
			if (text!= null)
			{
				return text;
			}
		}
		return "";
	}

	public static String getRole(Message element)
	{
		// The role of the first item child, or null.
		Message item= element.getChild("item");
		if (item!= null)
		{
			String role= item.getAttribute("role");
			if (role!= null)
			{
				return role;
			}
		}
		return null;
	}

	public static String getAffiliation(Message element)
	{
		// The affiliation of the first item child, or null.
		Message item= element.getChild("item");
		if (item!= null)
		{
			String affiliation= item.getAttribute("affiliation");
			if (affiliation!= null)
			{
				return affiliation;
			}
		}
		return null;
	}

	public static char getSequence(IqStanza iq)
	{
		Message data= iq.getChild("data");
		if (data!= null)
		{
			String text= data.getAttribute("seq");
			if (text!= null)
			{
				// Narrows the parsed seq to a char. For example, "3" gives 3, while 65536 wraps to
				// 0.
				return (char)Integer.parseInt(text);
			}
		}
		return 0;
	}

	public static boolean isRosterHash(IqStanza iq)
	{
		// Recognises a roster hash query by its namespace; a query without xmlns gives false.
		Message query= iq.getChild("query");
		if (query!= null)
		{
			String ns= query.getAttribute("xmlns");
			if (ns!= null)
			{
				if (ns.equals("http://nimbuzz.com/protocols/rosterhash"))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isVersionQuery(IqStanza iq)
	{
		Message query= iq.getChild("query");
		if (query!= null)
		{
			String ns= query.getAttribute("xmlns");
			if (ns!= null)
			{
				if (ns.equals("jabber:iq:version"))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isMucPresence(PresenceStanza presence)
	{
		// Any x child namespace starting with the MUC namespace counts, including muc#user.
		Message x= presence.getChild("x");
		if (x!= null)
		{
			String xmlns= x.getAttribute("xmlns");
			if (xmlns!= null)
			{
				if (xmlns.startsWith("http://jabber.org/protocol/muc"))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isProfileNamespace(IqStanza iq)
	{
		Message profile= iq.getChild("profile");
		if (profile!= null)
		{
			String xmlns= profile.getAttribute("xmlns");
			if (xmlns!= null)
			{
				if (xmlns.compareTo("http://jabber.org/protocol/profile")== 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isSmsPushError(IqStanza iq)
	{
		// The SMS push checks below all require the id NVSMSPush and then look at different
		// children.
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NVSMSPush"))
			{
				Message error = iq.getChild("error");
				if (error != null)
				{
					if (error.getChild("remaining") != null)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isSmsPushUnverified(IqStanza iq)
	{
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NVSMSPush"))
			{
				Message query = iq.getChild("query");
				Message state = query != null ? query.getChild("state") : null;
				if (state != null)
				{
					// A state other than "verified" counts as unverified; a state without text
					// throws.
					if (!state.getText().equals("verified"))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isSmsPushVerified(IqStanza iq)
	{
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NVSMSPush"))
			{
				Message query = iq.getChild("query");
				if (query != null)
				{
					Message state = query.getChild("state");
					if (state != null)
					{
						if (state.getText().equals("verified"))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	public static short getSmsPushWait(IqStanza iq)
	{
		// Wait time from the error; 3 when the id does not match or no wait element exists. A
		// non-numeric value throws.
		short wait = 3;
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NVSMSPush"))
			{
				Message error = iq.getChild("error");
				if (error != null)
				{
					Message waitTime = error.getChild("wait");
					if (waitTime != null)
					{
						wait = Short.parseShort(waitTime.getText());
					}
				}
			}
		}
		return wait;
	}
	
	public static int getSmsPushRemaining(IqStanza iq)
	{
		// Attempts left, or -1 when absent.
		int remaining = -1;
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NVSMSPush"))
			{
				Message error = iq.getChild("error");
				if (error != null)
				{
					Message attemptsRemaining = error.getChild("remaining");
					if (attemptsRemaining != null)
					{
						remaining = Integer.parseInt(attemptsRemaining.getText());
					}
				}
			}
		}
		return remaining;
	}
	
	public static boolean isSmsPush(IqStanza iq)
	{
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NVSMSPush"))
			{
				return true;
			}
		}
		return false;
	}
	
	public static boolean isFbleReset(IqStanza iq)
	{
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NNfbleRst"))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isFbleConfirm(IqStanza iq)
	{
		if (iq.getAttribute("id")!= null)
		{
			if (iq.getAttribute("id").equals("NNfbleConf"))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isTokenId(IqStanza iq)
	{
		// The checks below compare the id without a null test; an iq without an id throws.
		if (iq.getAttribute("id").equals("token"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isAvatarRequest(IqStanza iq)
	{
		if (iq.getAttribute("id").equals("NAvatR"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isWorldTokenRequest(IqStanza iq)
	{
		if (iq.getAttribute("id").equals("NWorldToken"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isFf002(IqStanza iq)
	{
		if (iq.getAttribute("id").equals("ff-002"))
		{
			return true;
		}
		return false;
	}

	public static boolean isProfileSelf(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		// Ids of replies to the own profile: the get from openProfile or the sets from
		// sendProfileUpdate.
		if (attribute!= null && (attribute.equals("NPrflS") || attribute.equals("NPrflWS") || attribute.equals("NPrflSSet")))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isOtherProfile(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		// Ids of replies to another user's profile, one for each openProfile account type.
		if (attribute!= null && (attribute.equals("NOthrPrfl") || attribute.equals("NOthrPrflFS") || attribute.equals("NOthrPrflFR") || attribute.equals("NOthrPrflFCR")))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isProfileGroup(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		// Ids of profile gets for the own user, set by openProfile's account types 5 to 9.
		if (attribute!= null && (attribute.equals("NPrflG") || attribute.equals("NPrflGdn") || attribute.equals("NPrflWG") || attribute.equals("NPrflSG") || attribute.equals("NPrflLG")))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isUserEmail(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NUEmail"))
		{
			return true;
		}
		return false;
	}

	public static boolean isIgnoreRoomUsers(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NIgRoomU"))
		{
			return true;
		}
		return false;
	}

	public static boolean isDeleteRoomUsers(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NDRoomU"))
		{
			return true;
		}
		return false;
	}

	public static boolean isServerDisco(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NSrvD"))
		{
			return true;
		}
		return false;
	}

	public static boolean isUsersToBan(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NUToBanL"))
		{
			return true;
		}
		return false;
	}

	public static boolean isNonModUsers(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NNonModUList"))
		{
			return true;
		}
		return false;
	}

	public static boolean isBannedUsersList(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NBUsersL"))
		{
			return true;
		}
		return false;
	}		

	public static boolean isUsersToKick(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NUToKickL"))
		{
			return true;
		}
		return false;
	}	

	public static boolean isGetRegistration(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NGetReg"))
		{
			return true;
		}
		return false;
	}

	public static boolean isIgnoreRoomList(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.equals("NIgRoomL"))
		{
			return true;
		}
		return false;
	}

	public static boolean isFtPacketData(IqStanza iq)
	{
		// File-transfer ids carry a suffix, such as "_" plus the stream id, so these checks
		// compare prefixes only.
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTPcktDat"))
		{
			return true;
		}
		return false;
	}

	public static boolean isStreamInit(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTStrmInit"))
		{
			return true;
		}
		return false;
	}

	public static boolean isCloseIbb(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTCloseIBB"))
		{
			return true;
		}
		return false;
	}

	public static boolean isFtGetFile(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTGFL"))
		{
			return true;
		}
		return false;
	}

	public static boolean isDeleteFile(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTDelF"))
		{
			return true;
		}
		return false;
	}

	public static boolean isStreamFileList(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTStrFL"))
		{
			return true;
		}
		return false;
	}

	public static boolean isInitIbb(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTInitIBB"))
		{
			return true;
		}
		return false;
	}

	public static boolean isRestoreHistoryUser(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NRstHU"))
		{
			return true;
		}
		return false;
	}

	public static boolean isFtForward(IqStanza iq)
	{
		String attribute= iq.getAttribute("id");
		if (attribute!= null && attribute.startsWith("NFTFwd"))
		{
			return true;
		}
		return false;
	}

	public static boolean isAvatarFrom(IqStanza iq)
	{
		String attribute= iq.getAttribute("from");
		if (attribute!= null && attribute.startsWith("avatar"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean hasInvite(Message message)
	{
		Message child = message.getChild("x");
		if (child != null && child.getChild("invite") != null)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isVoicemail(Message message)
	{
		Message child = message.getChild("voicemail");
		// The tag must match and the namespace must be exact; a voicemail child without xmlns
		// throws.
		if (child != null && child.getAttribute("xmlns").equals("http://nimbuzz.com/protocol/voicemail"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isFileTransfer(Message message)
	{
		Message child = message.getChild("file");
		if (child != null && child.getAttribute("xmlns").equals("http://jabber.org/protocol/si/profile/file-transfer"))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isRosterXMessage(Message message)
	{
		Message rosterX = message.getChild("x");
		if(rosterX!=null)
		{
			// The x child must carry xmlns, otherwise equals is called on null.
			return rosterX.getAttribute("xmlns").equals("http://jabber.org/protocol/rosterx");
		}
		return false;
	}
	
	public static boolean isRosterX(IqStanza iq)
	{
		Message rosterX= iq.getChild("x");
		if(rosterX!=null)
		{
			return rosterX.getAttribute("xmlns").equals("http://jabber.org/protocol/rosterx");
		}
		return false;
	}

	public static boolean isRosterQuery(IqStanza iq)
	{
		Message query= iq.getChild("query");
		if (query!= null)
		{
			return query.getAttribute("xmlns").equals("jabber:iq:roster");
		}
		return false;
	}
	
	public static boolean isDiscoInfo(IqStanza iq)
	{
		try
		{
			// Missing namespaces throw, and the catch turns any failure into false.
			Message discoInfo = iq.getChild("query");
			if(discoInfo != null)
			{
				if(discoInfo.getAttribute("xmlns").equals("http://jabber.org/protocol/disco#info"))
				{
					return true;
				}
			}
		}
		catch(Exception e)
		{
		}
		return false;
	}
	
	public static String getValidateText(IqStanza iq)
	{
		try
		{
			Message validate = iq.getChild("validate");
			if(validate != null)
			{
				Message p = validate.getChild("p");
				if (p != null)
				{
					return p.getText();
				}
			}
		}
		catch(Exception e)
		{
		}
		return null;
	}
	
	public static String getErrorText(Message iq)
	{
		Message error = iq.getChild("error");
		if (error != null)
		{
			Message text = error.getChild("text");
			if(text != null)
			{
				return text.getText();
			}
		}
		return null;
	}

	public static String getQueryHash(IqStanza iq)
	{
		Message q = iq.getChild("query");
		if (q != null)
		{
			Message hash = q.getChild("hash");
			if (hash != null)
			{
				return hash.getText();
			}
		}
		return null;
	}
	
	public static String getQueryBody(IqStanza iq)
	{
		Message q = iq.getChild("query");
		if (q != null)
		{
			return q.getText();
		}
		return "";
	}
	
	public static String getQueryValue(IqStanza iq)
	{
		Message q = iq.getChild("query");
		if (q != null)
		{
			return q.getText();
		}
		return "";
	}
	
	public static String getQueryChild(IqStanza iq, String ch)
	{
		try
		{		
			Message q = iq.getChild("query");
			if (q != null)
			{
				Message val = q.getChild(ch);
				if (val != null)
				{
					return val.getText();
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public static String getNickname(IqStanza iq)
	{
		try
		{
			// The n element is looked for at the top level first, then inside query.
			Message n = iq.getChild("n");
			if (n==null)
			{
				Message query= iq.getChild("query");
				n = query.getChild("n");
			}
			if (n != null)
			{
				return n.getText();
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public static String getVoicemailVersion(IqStanza iq)
	{
		try
		{
			Message vm = iq.getChild("vm");
			if (vm != null)
			{			
				Message version = vm.getChild("version");
				if (version != null)
				{
					Message major = version.getChild("major");
					Message minor = version.getChild("minor");
					Message build = version.getChild("build");
					// "major.minor.build". For example, 1, 2 and 3 give "1.2.3"; a missing part
					// throws and the result is null.
					return major.getText()+"."+minor.getText()+"."+build.getText();
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}
	
	public static String getVoicemailUrl(IqStanza iq)
	{
		try
		{
			Message vm = iq.getChild("vm");
			if (vm != null)
			{			
				Message version = vm.getChild("version");
				if (version != null)
				{
					Message descriptiveUrl = version.getChild("descriptive_url");
					// A version without descriptive_url throws, and null is returned.
					return descriptiveUrl.getText();
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public static Message getValidateChild(IqStanza iq)
	{
		try
		{
			Message validate = iq.getChild("validate");
			if(validate != null)
			{
				Message c = validate.getChild("c");
				if(c != null)
				{
					return c;
				}
			}
		}
		catch(Exception e)
		{
		}
		return null;
	}

	public static boolean isValidatedPhone(IqStanza iq)
	{
		try
		{
			Message validate = iq.getChild("validate");
			if(validate != null)
			{
				Message c = validate.getChild("p");
				if(c != null)
				{
					// True only for state="verified" on the p child.
					return c.getAttribute("state").equals("verified");
				}
			}
		}
		catch(Exception e)
		{
		}
		return false;
	}
	
	public static boolean isRegistered(IqStanza iq)
	{
		try
		{
			Message query = iq.getChild("query");
			if(query != null)
			{
				if(query.getChild("registered") != null)
				{
					return true;
				}
			}
		}
		catch(Exception e)
		{
		}
		return false;
	}
	
	public static boolean isSmsPushEnabled(IqStanza iq)
	{
		Message query = iq.getChild("query");
		if (query != null)
		{
			Message x = query.getChild("x");
			if (x != null)
			{
				// True only when the form field sms.push.enabled has the value "true".
				Hashtable att = parseFieldValues(x);
				if (att != null && att.size()> 0)
				{
					String val = (String)att.get("sms.push.enabled");
					if (val != null && val.equals("true"))
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static boolean isVoicemailMessage(Message message)
	{
		if (isFileTransfer(message))
		{
			Message fileBlock = message.getChild("file");
			Message x = fileBlock.getChild("x");
			if (x != null)
			{
				Hashtable att = parseFieldValues(x);
				if (att != null)
				{
					String tags = (String)att.get("tags");
					// A file transfer counts as a voice message when its tags field equals
					// "voicemessage", ignoring case.
					if (tags != null && tags.toLowerCase().equals("voicemessage"))
					{
						return true;
					}
				}
			}
		}
		return false;
	}
 
	// A moderator role held by someone who is neither admin nor owner
	private static boolean isModerator(PresenceStanza presence)
	{
		// Role and affiliation both come from the item of the x child.
		String affiliation = getAffiliation(presence.getChild("x"));
		String role = getRole(presence.getChild("x"));
		if (affiliation != null && role != null)
		{
			if (!(affiliation.equals("admin") || affiliation.equals("owner")))
			{
				if (role.equals("moderator"))
				{
					return true;
				}
			}
		}
		return false;
	}



    public static boolean isGatewayPresence(PresenceStanza presence)
    {
        // A gateway presence has no type. The text before the first '.' of from must be an enabled
        // protocol, and a username child in the gateway namespace must be present.
        if(presence.getAttribute("type") != null)
            return false;
        String s = presence.getAttribute("from");
        if(s.indexOf(".") != -1)
            s = s.substring(0, s.indexOf("."));
        Vector vector = UiHelper.getEnabledProtocols();
        if(vector == null || vector.size() <= 0 || !vector.contains(s))
            return false;
        Message message = presence.getChild("username");
        return message != null && message.getAttribute("xmlns").equals("nimbuzz:gateway");
    }

    public static boolean isGatewayMessage(MessageStanza stanza)
    {
        String s = stanza.getAttribute("from");
        // The first label of from, for example "proto" in "proto.x", must be an enabled protocol;
        // a from without '.' throws.
        String s1 = s.substring(0, s.indexOf("."));
        return UiHelper.getEnabledProtocols().contains(s1);
    }

    public static String getGatewayName(PresenceStanza presence)
    {
        String s = presence.getAttribute("from");
        return s.substring(0, s.indexOf("."));
    }

    public static String getSenderUser(Message node)
    {
        // Local part of from, for example "alice" in "alice@x/r"; a from without '@' throws.
        String s = node.getAttribute("from");
        return s.substring(0, s.indexOf("@"));
    }

    public static String getMessageSender(MessageStanza stanza)
    {
        String s = stanza.getAttribute("from");
        return s.substring(0, s.indexOf("@"));
    }

    public static String getNullableSender(Message node)
    {
        String s = node.getAttribute("from");
        // Like getSenderUser, but null when there is no from.
        if(s != null)
            return s.substring(0, s.indexOf("@"));
        else
            return null;
    }

    public static String getInviteFrom(MessageStanza stanza)
    {
        // The from of the first invite inside x, or null.
        Message message = stanza.getChild("x");
        if(message != null)
        {
            Message message1 = message.getChild("invite");
            if(message1 != null)
                return message1.getAttribute("from");
        }
        return null;
    }

    public static Vector getRosterXItems(MessageStanza stanza)
    {
        Message message = stanza.getChild("x");
        // Items of a roster exchange x child; any other x, or no x, gives null.
        if(message != null && message.getAttribute("xmlns").equals("http://jabber.org/protocol/rosterx"))
            return message.getChildren();
        else
            return null;
    }

    public static Vector getIqRosterX(IqStanza iq)
    {
        Message message = iq.getChild("x");
        if(message != null && message.getAttribute("xmlns").equals("http://jabber.org/protocol/rosterx"))
            return message.getChildren();
        else
            return null;
    }

    public static String getGetUrl(IqStanza iq)
    {
        Message message = iq.getChild("get");
        if(message != null)
            return message.getAttribute("url");
        else
            return null;
    }

    public static int getCountValue(IqStanza iq)
    {
        // The count inside the result set of the query, or 0.
        int i = 0;
        Message message = iq.getChild("query");
        if(message != null)
        {
            Message message1 = message.getChild("set");
            if(message1 != null)
            {
                Message message2 = message1.getChild("count");
                if(message2 != null)
                    i = Integer.parseInt(message2.getText());
            }
        }
        return i;
    }

    public static void parseCountryList(IqStanza iq, Vector vector, Vector vector1, String as[])
    {
        try
        {
            Message message = iq.getChild("countrylist");
            if(message != null)
            {
                // Fills names and codes side by side, one pair per child; any failure ends filling
                // quietly.
                Vector vector2 = message.getChildren();
                if(vector2 != null && vector2.size() > 0)
                {
                    int i = vector2.size();
                    for(int j = 0; j < i; j++)
                    {
                        Message message1 = (Message)vector2.elementAt(j);
                        String s = message1.getAttribute("cc");
                        vector.addElement(message1.getText());
                        vector1.addElement(s);
                    }

                }
            }
            return;
        }
        catch(Exception _ex)
        {
            return;
        }
    }

    private static Hashtable parseFieldValues(Message node)
    {
        if(node == null)
            return null;
        // Maps each field's var to the text of its value. For example, var tags with value
        // "voicemessage" becomes tags to "voicemessage". With no fields, the result is null.
        Vector vector = node.getChildren("field");
        if(vector != null && vector.size() > 0)
        {
            Hashtable hashtable = new Hashtable(vector.size());
            for(int i = 0; i < vector.size(); i++)
            {
                Message message1 = (Message)vector.elementAt(i);
                if(message1 != null)
                {
                    Message message2 = message1.getChild("value");
                    if(message2 != null)
                        hashtable.put(message1.getAttribute("var"), message2.getText());
                }
            }

            return hashtable;
        } else
        {
            return null;
        }
    }

    public static Message buildHttpBindBody(Vector vector)
    {
        // A BOSH body with empty rid and sid wrapping the given stanzas in order.
        Message message = new Message("body");
        message.setAttribute("xmlns", "http://jabber.org/protocol/httpbind");
        message.setAttribute("rid", "");
        message.setAttribute("sid", "");
        for (int i = 0; i < vector.size(); i++) {
            message.addChild((Message)vector.elementAt(i));
        }
        return message;
    }

    public static void copyDevices(Vector vector, Vector vector1)
    {
        if(vector != null)
        {
            // Every element must be an AppController record, otherwise the cast throws.
            for(int i = 0; i < vector.size(); i++)
                vector1.addElement((AppController)vector.elementAt(i));

        }
    }

    public static Vector toControllerList(Vector vector)
    {
        Vector vector1 = new Vector();
        if(vector != null)
        {
            for(int i = 0; i < vector.size(); i++)
            {
                // Each roster entry becomes a record: the jid as folderName, the name as password,
                // the current time as its date, and state 5.
                RosterEntry entry = (RosterEntry)vector.elementAt(i);
                AppController dev = new AppController(0, entry.jid, entry.getName(), null, false);
                dev.state = 5;
                vector1.addElement(dev);
            }

        }
        return vector1;
    }

    public static boolean hasNotAuthorized(Message node)
    {
        // True when any direct child is named not-authorized.
        Vector vector = node.getChildren();
        if(vector != null)
        {
            for(int i = 0; i < vector.size(); i++)
            {
                Message message = (Message)vector.elementAt(i);
                String s = message.tagName;
                if(s.equals("not-authorized"))
                    return true;
            }

        }
        return false;
    }

    public static boolean isHandshakeChallenge(Message node)
    {
        String s = node.tagName;
        if(s != null && s.equals("hskchallenge"))
            return true;
        else
            return false;
    }

    public static boolean isHandshakeSuccess(Message node)
    {
        String s = node.tagName;
        if(s != null && s.equals("hsksuccess"))
            return true;
        else
            return false;
    }

    public static int getIqKind(IqStanza iq)
    {
        byte byte0 = -1;
        // Maps the ids of the room search and configuration replies to 0 to 3; any other id gives
        // -1.
        String s = iq.getAttribute("id");
        if(s.equals("NSRooms"))
            byte0 = 0;
        else
        if(s.equals("NReqRCForm"))
            byte0 = 1;
        else
        if(s.equals("NSRCfgForm"))
            byte0 = 2;
        else
        if(s.equals("NDRoomU"))
            byte0 = 3;
        return byte0;
    }

    static int getProfileKind(IqStanza iq)
    {
        // Form mode for an own profile reply: NPrflSG 10, NPrflWG 9, and 2 otherwise.
        byte byte0 = 2;
        String s = iq.getAttribute("id");
        if(s != null)
            if(s.equals("NPrflSG"))
                byte0 = 10;
            else
            if(s.equals("NPrflWG"))
                byte0 = 9;
        return byte0;
    }

    /** The replies to openProfile and sendProfileUpdate (they make this the listener): the own profile opens its form
     *  (2, 9 nickname, 10), another's is shown; a saved profile goes out in the presence (status, nick). */
    public void handleIqType(IqStanza iq, int type)
    {
        // Own profile gets with a result open the profile form. The gardening id NPrflGdn uses
        // mode 9.
        if(type == 3 && isProfileGroup(iq))
        {
            closeInfoScreen();
            showForm("NPrflGdn".equals(iq.getAttribute("id")) ? 9 : getProfileKind(iq), parseProfile(iq), 0);
        } else
        if(type == 3 && isProfileSelf(iq))
        {
            // A saved own profile closes the wait screen, sends presence with the new data and
            // returns to the contact list.
            closeInfoScreen();
            AppState.publishPresence();
            showContactList();
        } else
        if(isProfileGroup(iq) || isOtherProfile(iq) || isProfileSelf(iq))
            handleIqResult(iq, type);
        else
        if(alertScreen2 != null)
            alertScreen2.handleIqType(iq, type);
    }

    /** Other elements go to the contact list, the listener before the profile request. */
    public void onMessage(Message message)
    {
        // Passes every other element on to the contact list.
        if(alertScreen2 != null)
            alertScreen2.onMessage(message);
    }

    protected void handleIqResult(IqStanza iq, int i)
    {
        // The wait screen closes first. Type 4 is an error and type 3 a result; any other type
        // only closes the screen.
        closeInfoScreen();
        if(i == 4)
        {
            // item-not-found is treated like an empty profile; any other error shows its text, or
            // text 226 when it has none.
            if(getErrorCondition((Message)iq) == 10)
                onPrivacyReply(iq);
            else
            {
                String s = getErrorText(iq);
                if(s == null)
                    s = AppState.getString((short)226);
                showWait(s, true, false);
            }
        } else
        if(i == 3)
        {
            UserProfile profile1 = parseProfile(iq);
            // A complete profile goes to onPrivacyReply. Otherwise the form opens in mode 5 to 8,
            // chosen by the id, with the stored roster item attached.
            if(profile1.isComplete())
            {
                onPrivacyReply(iq);
            } else
            {
                profile1.rosterItem = currentRosterItem;
                i = 5;
                if(iq.getAttribute("id").equals("NOthrPrflFS"))
                    i = 6;
                else
                if(iq.getAttribute("id").equals("NOthrPrflFR"))
                    i = 7;
                else
                if(iq.getAttribute("id").equals("NOthrPrflFCR"))
                    i = 8;
                showForm(i, profile1, 0);
            }
        }
    }

    public void tryLogin()
    {
        // Language check at sign-in: missing data opens language screen 16, data from another
        // build opens state 19, and valid data is loaded before processPendingItem runs.
        if(skipNextLogin)
        {
            skipNextLogin = false;
            return;
        }
        
        // The caps list is rebuilt before the language is checked.
        resetCachedList();
        byte abyte0[] = UiHelper.getLanguageData();
        String s = UiHelper.getLanguageCode();
        if(s == null || abyte0 == null)
        {

            openScreen((short)16, true);
            AppState.setBusy(true);
            return;
        }
        // When the stored language version differs from the build version, the language is kept
        // pending and the InitialScreen asks for it again.
        if(!AppState.getLanguageVersion().equals(Nimbuzz.getVersion()))
        {
            // stored language data does not match this build
            AppController.pendingLanguageSwitch = true;
            AppController.pendingLanguage = s;
            formScreen2.setState((short)19);
            repaintCanvas();
            AppState.setBusy(true);
            return;
        }
        AppState.loadLanguage(abyte0);
        String s1 = UiHelper.getTextDirection();
        // Any direction other than "" or "LTR" turns mirroring on; for example, "RTL" sets
        // mirrored to 1.
        if(!s1.equals("") && !s1.equals("LTR"))
            MirroredGraphics.mirrored = 1;
        else
            MirroredGraphics.mirrored = 0;
        UiHelper.saveLanguage(s, s1);
        UiHelper.save();
        processPendingItem();
        AppState.setBusy(true);
    }

    public void applyLanguageSelection()
    {
        String s = UiHelper.getLanguageCode();
        String as[] = AppState.getLanguages();
        if(as != null && as.length > 0)
        {
            // The first stored language is chosen. Its direction is always "LTR" here, so
            // mirroring is switched off.
            String s1 = as[0];
            s = s1;
            String s2 = "LTR";
            if(!s2.equals("") && !s2.equals("LTR"))
                MirroredGraphics.mirrored = 1;
            else
                MirroredGraphics.mirrored = 0;
            UiHelper.saveLanguage(s1, s2);
        }
        AppState.setLanguage(s);
        // An exit request aborts with a RuntimeException before startup goes on.
        if(AppState.exitPending)
            throw new RuntimeException();
        processPendingItem();
        AppState.setBusy(true);
    }

    public void onMenuCommand(int i)
    {
        // Left soft key of a message box, by box type. 18 restarts the sign-in path, 5 reconnects,
        // 1 returns to the main list while keeping a shown chat list, 12, 16 and 15 leave the
        // screen, and 7 and 9 open the invitations.
        switch(i)
        {
        case 18: // '\022'
            clearOverlay();
            AppState.getAppState().loginState = 1;
            AppState.saveSettings();
            AppController dev = AppController.instance;
            String s = AppState.getAppState().userName;
            boolean flag = AppState.getAppState().rememberLogin;
            boolean flag1 = AppState.getAppState().loginRejected;
            // The account screen is shown when no user is stored, when login is not remembered, or
            // when the last login was rejected; otherwise a config screen opens.
            if(s == null || s.equals("") || !flag || flag1)
                dev.showAccountScreen((short)31, null);
            else
            if(AppState.getAppState().hasProfiles)
                dev.showHeaderScreen(14, -1);
            else
                dev.showHeaderScreen(11, -1);
            repaintCanvas();
            break;

        case 5: // '\005'
            clearOverlay();
            startConnect(true);
            break;

        case 1: // '\001'
            if(currentScreen2 instanceof RosterScreen)
            {
                pendingRosterScreen = (RosterScreen)currentScreen2;
                returnToSaved = true;
            }
            clearOverlay();
            alertScreen2.handleDefaultAction(true);
            break;

        case 12: // '\f'
        case 16: // '\020'
            clearOverlay();
            leaveScreen(false);
            repaintCanvas();
            break;

        case 15: // '\017'
            clearOverlay();
            AppController.instance.leaveScreen(false);
            break;

        case 7: // '\007'
        case 9: // '\t'
            clearOverlay();
            showEditForm(20, (Object)AppState.getInvites()); // the friends the phone book found
            break;

        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 6: // '\006'
        case 8: // '\b'
        case 10: // '\n'
        case 11: // '\013'
        case 13: // '\r'
        case 14: // '\016'
        case 17: // '\021'
        default:
            break;
        }
    }

    private void applyInputState(boolean flag)
    {
        // Ignored while an account screen is displayed.
        if(currentScreen2 != null && (currentScreen2 instanceof AccountScreen))
            return;
        audioEnabled = flag;
        if(flag)
        {
            // A file manager still capturing waits for authorisation instead of showing the box.
            if(currentScreen instanceof FileManagerScreen && currentSender != null && !currentSender.isNotCapturing())
            {

                awaitingAuth = true;
                overlay = null;
            }
            // Without a pending capture, a message box is shown and polling starts every 500 ms;
            // switching off stops polling and clears a type 2 overlay.
            if(!awaitingAuth && currentScreen2 != null)
                setOverlay(T9InputItem.createMessageBox(2, AppState.getString((short)400), this, currentScreen2, AppState.getString((short)570), null, AppState.getString((short)28), null));
            awaitingAuth = false;
            setTimeout(500);
        } else
        {
            stopPolling();
            if(overlay != null && overlay.itemType == 2)
                clearOverlay();
            awaitingAuth = false;
        }
    }

    public void showCountAlert(boolean flag)
    {
        boolean flag1 = false;
        // Builds a summary of the counters at index 0, 5 and 6, one line each. The box appears
        // only when at least one of them is positive and the screen allows scrolling, or no screen
        // is displayed.
        saveFlags();
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(AppState.getString((short)402));
        if(currentScreen2 == null || currentScreen2.isScrollEnabled())
        {
            if(flagsArray[0] > 0)
            {
                stringbuffer.append('\n' + String.valueOf(flagsArray[0]) + ' ' + AppState.getString((short)403));
                flag1 = true;
            }
            if(flagsArray[5] > 0)
            {
                flag1 = true;
                stringbuffer.append('\n' + String.valueOf(flagsArray[5]) + ' ' + AppState.getString((short)401));
            }
            if(flagsArray[6] > 0)
            {
                stringbuffer.append('\n' + String.valueOf(flagsArray[6]) + ' ' + AppState.getString((short)404));
                flag1 = true;
            }
            if(flag1)
                setOverlay(T9InputItem.createMessageBox(1, stringbuffer.toString(), this, currentScreen2, null, AppState.getString((short)66), AppState.getString((short)28), null));
        }
    }

    public static void handleOutOfMemory(String s)
    {
        try
        {
            // First tries to free memory and show info pair 34; if that runs out of memory too, a
            // plain Form with the text and the location replaces the screen.
            System.gc();
            AppController dev = AppController.instance;
            if(formScreen2 != null)
            {
                dev = AppController.instance;
                formScreen2.clearSplash();
            }
            if(currentScreen2 != null)
                currentScreen2.clearItems();
            AppState.freeMemory();
            AppController.instance.showInfoPair(34, null, null, AppState.getString((short)224), AppController.instance);
            return;
        }
        catch(OutOfMemoryError _ex)
        {
            System.gc();
            Form errorForm = new Form("Exception");
            errorForm.append(AppState.getString((short)224) + "\nError in: " + s);
            display.setCurrent(errorForm);
            app = null;
            return;
        }
    }

    public static void sendToAccount(String s)
    {
        // Accepts a filestore stream offer with IBB, replying with the given id.
        sendStanza(buildSiResult(s, "saf." + AppState.getDomain()));
    }

    private static IqStanza makeReplyStanza(String s, String s1)
    {
        // Empty result from s to the filestore service, answering id s1.
        return buildResultIq(s, "saf." + AppState.getDomain(), s1);
    }

    private static IqStanza makeNotAllowedError(String s, String s1)
    {
        // Error reply refusing the filestore request with not-allowed.
        IqStanza message = new IqStanza();
        message.setAttribute("type", "error");
        message.setAttribute("to", "saf." + AppState.getDomain());
        message.setAttribute("from", s);
        message.setAttribute("id", s1);
        Message errorMessage = new Message("error");
        errorMessage.setAttribute("type", "cancel");
        message.addChild(errorMessage);
        Message notAllowed = new Message("not-allowed");
        notAllowed.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
        message.addChild(notAllowed);
        return message;
    }

    public static void sendGeolocRequest(String s)
    {
        // Geolocation get to a user; isRoomLocReply recognises the reply by id NRLoc.
        String from = AppState.getJid();
        IqStanza message = new IqStanza();
        message.setAttribute("type", "get");
        message.setAttribute("id", "NRLoc");
        message.setAttribute("to", s);
        message.setAttribute("from", from);
        Message geoloc = new Message("geoloc");
        geoloc.setAttribute("xmlns", "http://jabber.org/protocol/geoloc");
        message.addChild(geoloc);
        sendStanza(message);
    }

    public static void sendProfileRequest(String s)
    {
        String from = AppState.getJid();
        IqStanza iqSt = new IqStanza();
        iqSt.setAttribute("type", "get");
        iqSt.setAttribute("from", from);
        iqSt.setAttribute("to", s);
        iqSt.setAttribute("xmlns", "jabber:client");
        iqSt.setAttribute("id", "NProfile");
        Message message = new Message("profile");
        message.setAttribute("xmlns", "http://jabber.org/protocol/profile");
        iqSt.addChild(message);
        sendStanza(iqSt);
    }

    public static IqStanza buildSiResult(String s, String s1)
    {
        // Accepts a stream offer by choosing IBB as the stream method in a submitted feature form.
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "result");
        iq.setAttribute("to", s1);
        iq.setAttribute("id", s);
        Message message = new Message("si");
        message.setAttribute("xmlns", "http://jabber.org/protocol/si");
        iq.addChild(message);
        Message feature = new Message("feature");
        feature.setAttribute("xmlns", "http://jabber.org/protocol/feature-neg");
        message.addChild(feature);
        Message x = new Message("x");
        x.setAttribute("xmlns", "jabber:x:data");
        x.setAttribute("type", "submit");
        feature.addChild(x);
        Message field = new Message("field");
        field.setAttribute("var", "stream-method");
        x.addChild(field);
        Message value = new Message("value");
        value.setText("http://jabber.org/protocol/ibb");
        field.addChild(value);
        return iq;
    }

    public static IqStanza buildResultIq(String s, String s1, String s2)
    {
        // Empty result addressed to s1, from s, with id s2.
        IqStanza result = new IqStanza();
        result.setAttribute("type", "result");
        result.setAttribute("to", s1);
        result.setAttribute("from", s);
        result.setAttribute("id", s2);
        return result;
    }

    public static IqStanza buildDomainResult(String s)
    {
        // Empty result to the domain with the given id.
        IqStanza result = new IqStanza();
        result.setAttribute("id", s);
        result.setAttribute("type", "result");
        result.setAttribute("to", AppState.getDomain());
        return result;
    }

    public void showMainMenu()
    {
        // Resets the session and shows the phone list screen in mode 9.
        AppState.resetSession();
        releaseMain();
        BaseScreen screen = new PhoneListScreen(9, null);
        screen.reset();
        currentScreen = screen;
        currentScreen2 = screen;
        repaintCanvas();
    }

    public void showListScreen(int i)
    {
        alertScreen = null;
        releaseMain();
        // The screens opened below follow one pattern: drop the splash, build, reset, make the
        // screen both current and displayed, then repaint.
        BaseScreen screen = new ListChoiceScreen(i);
        screen.reset();
        currentScreen = screen;
        currentScreen2 = currentScreen;
        repaintCanvas();
    }

    public void showOptions(int i)
    {
        releaseMain();
        // Mode i is not used; the option list always opens in mode 1.
        BaseScreen screen = new OptionListScreen(1);
        screen.reset();
        currentScreen = screen;
        currentScreen2 = currentScreen;
        repaintCanvas();
        resumeCanvas();
    }

    public void showHeaderScreen(int i, int j)
    {
        releaseMain();
        // The config is prepared before the screen reads it.
        AppState.prepareConfig();
        BaseScreen screen = new ConfigScreen(i, j);
        screen.reset();
        currentScreen = screen;
        currentScreen2 = screen;
        repaintCanvas();
    }

    public void showAccountScreen(short word0, Object obj)
    {
        alertScreen = null;
        releaseMain();
        // The account setup screen is obtained for the given state.
        BaseScreen screen = AccountSetupScreen.open(word0, obj);
        screen.reset();
        currentScreen = screen;
        currentScreen2 = screen;
        repaintCanvas();
    }

    public void showUserDetail(int i, AppController dev, boolean flag)
    {
        releaseMain();
        // flag is not used; the detail screen always gets true.
        BaseScreen screen = new ContactDetailScreen(i, dev, true);
        screen.reset();
        currentScreen = screen;
        currentScreen2 = screen;
        repaintCanvas();
    }

    public void showUserDetailIdx(int i, AppController dev, int j)
    {
        releaseMain();
        BaseScreen screen = new ContactDetailScreen(i, dev, j);
        screen.reset();
        currentScreen = screen;
        currentScreen2 = screen;
        repaintCanvas();
    }

    private void showGroupDetail(int i, AppController dev, boolean flag)
    {
        releaseMain();
        BaseScreen screen = new MessageCentreScreen(i, dev, flag);
        screen.reset();
        currentScreen = screen;
        currentScreen2 = screen;
        repaintCanvas();
    }

    public void showContactForm(int i, RosterEntry entry, boolean isForward)
    {
        releaseMain();
        fileHandler = new AccountWizardScreen(i, entry, this, isForward);
        fileHandler.reset();
        currentScreen = fileHandler;
        currentScreen2 = fileHandler;
        repaintCanvas();
    }

    public void showContactFormAt(int i, RosterEntry entry, int j)
    {
        releaseMain();
        // i is not used; the wizard opens in mode 1 at position j.
        fileHandler = new AccountWizardScreen(1, entry, this, j);
        fileHandler.reset();
        currentScreen = fileHandler;
        currentScreen2 = fileHandler;
        repaintCanvas();
    }

    public void showContactFormList(int i, RosterEntry entry, RosterEntry entries[])
    {
        releaseMain();
        fileHandler = new AccountWizardScreen(i, entry, entries, this);
        fileHandler.reset();
        currentScreen = fileHandler;
        currentScreen2 = fileHandler;
        repaintCanvas();
    }

    public void showEditForm(int i, Object obj)
    {
        releaseMain();
        fileHandler = new AccountWizardScreen(i, obj);
        fileHandler.reset();
        currentScreen = fileHandler;
        currentScreen2 = fileHandler;
        repaintCanvas();
    }

    public void showEditFormAt(int i, int j)
    {
        releaseMain();
        fileHandler = new AccountWizardScreen(i, j);
        fileHandler.reset();
        currentScreen = fileHandler;
        currentScreen2 = fileHandler;
        repaintCanvas();
    }

    public void showChatHistory(int i, Popup popup)
    {
        releaseMain();
        listScreen = new TemplateListScreen(i, popup);
        listScreen.reset();
        currentScreen = listScreen;
        currentScreen2 = currentScreen;
        repaintCanvas();
    }

    public void showInfoScreen(int i, ScreenListener listener)
    {
        releaseMain();
        // The dialog methods below replace only currentScreen2, so closeInfoScreen can return to
        // currentScreen.
        if(controller != null)
        {
            controller.onFinish();
            controller = null;
        }
        controller = new InfoScreen(i, listener);
        controller.reset();
        currentScreen2 = controller;
        repaintCanvas();
    }

    public void showInfoItem(int i, RosterItem item, String s, ScreenListener listener)
    {
        releaseMain();
        if(controller != null)
        {
            controller.onFinish();
            controller = null;
        }
        controller = new InfoScreen(i, item, s, listener);
        controller.reset();
        currentScreen2 = controller;
        repaintCanvas();
    }

    public void showInfoList(int i, String s, String as[], ScreenListener listener)
    {
        releaseMain();
        if(controller != null)
        {
            controller.onFinish();
            controller = null;
        }
        controller = new InfoScreen(i, s, as, listener);
        controller.reset();
        currentScreen2 = controller;
        repaintCanvas();
    }

    public void showInfoPair(int i, RosterItem item, String s, String s1, ScreenListener listener)
    {
        // Unlike the other dialog methods, this one keeps the splash.
        if(controller != null)
        {
            controller.onFinish();
            controller = null;
        }
        controller = new InfoScreen(i, null, s, s1, listener);
        controller.reset();
        currentScreen2 = controller;
        repaintCanvas();
    }

    public void closeInfoScreen()
    {
        // Returns to the underlying screen, or to account form 2 when there is none.
        if(controller != null)
            controller.onFinish();
        if(currentScreen != null)
        {
            currentScreen2 = currentScreen;
            repaintCanvas();
        } else
        {
            showFormScreen(2, null, (short)0);
        }
        controller = null;
        if(currentScreen2 != null)
        {
            if(currentScreen2 instanceof RosterScreen)
            {
                RosterScreen rosterScreen = formScreen;
                // an empty chat list falls back to the contact list
                if(RosterScreen.getRosterItems().size() <= 0)
                {
                    currentScreen2 = alertScreen2;
                    repaintCanvas();
                }
            }
            currentScreen2.setProgress(-1);
            if(currentScreen2 == alertScreen2)
                alertScreen2.refreshItems();
        }
        repaintCanvas();
    }

    public void openContact(RosterEntry entry)
    {
        // Plays the message sound and opens the contact form, unless wizard mode 1 is already
        // displayed. The current screen is kept for the return.
        boolean flag = true;
        if(alertScreen2 != null)
            alertScreen2.refreshItems();
        if(entry != null)
        {
            handleKey(3);
            if(currentScreen2 != null && (currentScreen2 instanceof AccountWizardScreen) && ((AccountWizardScreen)currentScreen2).getMode() == 1)
                flag = false;
            if(flag)
            {
                // A file manager that is displayed is asked to exit first.
                if(currentSender != null && currentSender == currentScreen2)
                    currentSender.onExitRequested();
                returnScreen = currentScreen;
                showContactForm(1, entry, false);
            }
        }
    }

    public void returnFromContact(int i)
    {
        // Drops the handled pending contact. If another contact is pending, its form opens next;
        // otherwise the saved screen comes back.
        AppState.dropPendingContact();
        RosterEntry entry = AppState.getPendingContact();
        if(entry == null)
            if(returnScreen != null)
            {
                if(returnScreen instanceof ContactListScreen)
                    alertScreen2.refreshItems();
                // A template list in mode 2, or an option list whose onStart returns 1, returns to
                // the chat screen of the selected item instead.
                if((returnScreen instanceof TemplateListScreen) && ((TemplateListScreen)returnScreen).getMode() == 2 || (returnScreen instanceof OptionListScreen) && ((OptionListScreen)returnScreen).onStart() == 1)
                {
                    RosterScreen rosterScreen = formScreen;
                    showChatScreenFor(RosterScreen.getSelectedItem2());
                } else
                {
                    currentScreen = returnScreen;
                    currentScreen2 = returnScreen;
                    repaintCanvas();
                }
                returnScreen = null;
            } else
            {
                leaveScreen(false);
                alertScreen2.refreshItems();
            }
        else
            showContactForm(1, entry, false);
    }

    public void returnToRoster()
    {
        // With no chats, returns to the main list; otherwise to the chat list. A pending contact
        // then opens on top.
        if(formScreen == null || RosterScreen.getRosterItems() == null || RosterScreen.getRosterItems().size() <= 0)
            leaveScreen(false);
        else
            showChatScreen();
        RosterEntry entry = AppState.getPendingContact();
        if(entry != null)
        {
            returnScreen = currentScreen;
            showContactForm(1, entry, false);
        }
    }

    public static void stopRosterTimers()
    {
        // Pauses and clears both lists, the chat list only when it has items.
        if(formScreen != null && RosterScreen.getRosterItems() != null && RosterScreen.getRosterItems().size() > 0)
        {
            formScreen.onPause();
            formScreen.clearItems();
        }
        BaseScreen screen = alertScreen2;
        if(screen != null)
        {
            screen.onPause();
            screen.clearItems();
        }
    }

    public void resetAll()
    {
        // Stops services, clears data, resets avatars and the caps list, and marks the account
        // fields for clearing.
        AppState.stopServices();
        if(formScreen != null && RosterScreen.getRosterItems().size() > 0)
            RosterScreen.resetItems();
        resetCachedList();
        alertScreen2 = null;
        appState.reset();
        bookmarksReady = false;
        AppState.clearData();
        AppState.currentSession = null;
        AccountScreen.clearFields = true;
    }

    public void showChatScreen()
    {
        if(formScreen != null)
        {
            // Shows the chat list, refreshes the main list and shows any deferred alert.
            currentScreen = formScreen;
            currentScreen2 = formScreen;
            repaintCanvas();
            rosterLeft = false;
            alertScreen2.refreshItems();
            showPendingAlert();
        }
    }

    public void showChatScreenFor(Object obj)
    {
        // Selects the item in the chat list (creating the list if needed) and shows it.
        releaseMain();
        addLogEntryPending(obj);
        currentScreen = formScreen;
        currentScreen2 = formScreen;
        repaintCanvas();
        rosterLeft = false;
        showPendingAlert();
        alertScreen2.refreshItems();
    }

    public void restoreSavedRoster()
    {
        // Returns to the chat list saved by onMenuCommand 1 and forgets it.
        if(pendingRosterScreen != null)
        {
            rosterLeft = false;
            currentScreen = pendingRosterScreen;
            currentScreen2 = currentScreen;
            repaintCanvas();
            pendingRosterScreen = null;
            showPendingAlert();
        }
    }

    public void showContactWizard()
    {
        if(fileHandler != null)
        {
            currentScreen = fileHandler;
            currentScreen2 = currentScreen;
            repaintCanvas();
        }
    }

    private void showStoredEditor()
    {
        // The file manager must exist, because it is reset directly.
        currentScreen = currentSender;
        ((BaseScreen) currentSender).reset();
        currentScreen2 = currentSender;
        repaintCanvas();
    }

    public void showGroupsScreen(int i)
    {
        releaseMain();
        menuScreen = new RoomListScreen(i);
        menuScreen.reset();
        currentScreen = menuScreen;
        currentScreen2 = menuScreen;
        repaintCanvas();
    }

    public void showGroupChatScreen(int i)
    {
        // One group form is reused; it is switched to mode 2, the group list.
        if(groupForm == null)
            groupForm = new RosterGroupForm(2);
        else
            groupForm.setMode(2);
        groupForm.reset();
        currentScreen = groupForm;
        currentScreen2 = currentScreen;
        repaintCanvas();
    }

    public void showGroupEntry(int i, RosterGroup group)
    {
        // The reused group form is switched to mode 1 for one group.
        if(groupForm == null)
            groupForm = new RosterGroupForm(1, group);
        else
        {
            groupForm.setMode(1);
            groupForm.setGroup(group);
        }
        groupForm.reset();
        currentScreen = groupForm;
        currentScreen2 = currentScreen;
        repaintCanvas();
    }

    public void showFormScreen(int i, String s, short word0)
    {
        releaseMain();
        // Polling input is switched off before the account form opens.
        if(audioEnabled)
            applyInputState(false);
        alertScreen = AccountScreen.getInstance(i);
        AccountScreen.setErrorText(s);
        AccountScreen.setErrorKind(word0);
        alertScreen.reset();
        currentScreen = alertScreen;
        currentScreen2 = currentScreen;
        repaintCanvas();
    }

    public void leaveScreen(boolean flag)
    {
        // Clears notifications, stops the camera, cancels pending work and closes everything. It
        // then shows the main list, or the chat list saved by onMenuCommand 1.
        NotificationManager.getInstance().clear();
        if(currentSender != null)
            currentSender.stopPlayer(false);
        AppState.cancelPending();
        releaseMain();
        clearScreens();
        alertScreen = null;
        if(!returnToSaved)
        {
            initMainScreen();
            // flag locks the main list while it is shown.
            if(flag){
                ContactListScreen.lockList();
            }
            currentScreen2 = alertScreen2;
            repaintCanvas();
            alertScreen2.relayout();
            showPendingAlert();
            pendingRosterScreen = null;
            activeMenu = null;
        } else
        {
            returnToSaved = false;
            restoreSavedRoster();
        }
    }

	/**
	 * Returns a copy of the list sorted in descending order of the parsed date fields,
	 * or null if the list is null or empty.
	 */
	public static Vector sortByDate(Vector vector) {
		// Insertion sort: each item goes before the first sorted item it is not older than. For
		// example, field 2 values 9, 10 and 11 in that order end up as 11, 10, 9.
		int count = 0;
		if (vector != null) {
			count = vector.size();
		}
		if (vector != null && count > 0) {
			Vector sorted = new Vector(count);
			Enumeration enumeration = vector.elements();
			for (int n = 0; n < count; n++) {
				AppController item = (AppController) enumeration.nextElement();
				if (sorted.size() != 0) {
					boolean inserted = false;
					int size = sorted.size();
					for (int pos = 0; pos < size; pos++) {
						AppController other = (AppController) sorted.elementAt(pos);
						int[] date = RosterList.parseTimestamp(item.audioExtension, item.audioMimeType);
						int[] otherDate = RosterList.parseTimestamp(other.audioExtension, other.audioMimeType);
						// Fields are compared as 2, 1, 0, 3 and 4; an unparsable date counts as
						// equal, so the item goes to the front.
						int cmp;
						// Fields are compared in the order 2, 1, 0, 3, 4
						if (date != null && otherDate != null) {
							if (date[2] != otherDate[2]) {
								cmp = date[2] < otherDate[2] ? -1 : 1;
							} else if (date[1] != otherDate[1]) {
								cmp = date[1] < otherDate[1] ? -1 : 1;
							} else if (date[0] != otherDate[0]) {
								cmp = date[0] < otherDate[0] ? -1 : 1;
							} else if (date[3] != otherDate[3]) {
								cmp = date[3] < otherDate[3] ? -1 : 1;
							} else if (date[4] != otherDate[4]) {
								cmp = date[4] < otherDate[4] ? -1 : 1;
							} else {
								cmp = 0;
							}
						} else {
							cmp = 0;
						}
						// Equal dates also insert in front, so a later equal item comes before an
						// earlier one.
						if (cmp >= 0) {
							inserted = true;
							sorted.insertElementAt(item, pos);
							break;
						}
					}
					if (!inserted) {
						sorted.addElement(item);
					}
				} else {
					sorted.addElement(item);
				}
			}
			return sorted;
		}
		return null;
	}

	/**
	 * Handles avatar and in-band file transfer iqs.
	 */
	public boolean handleFileTransferIq(IqStanza iq, int flag) {
		int op = -1;
		String id = iq.getAttribute("id");
		boolean handled = false;

		// Classifies the iq: 1 avatar request, 2 avatar check, 3 file offer, 4 IBB open, 5 data, 6
		// close, and -1 for anything else. Any op other than -1 counts as handled.
		if (id.equals("NAvatReq")) {
			op = 1;
		} else if (id.equals("NAvatChckU")) {
			op = 2;
		} else if (iq.getChild("si") != null) {
			op = 3;
			if (iq.getChild("si").getChild("file") == null) {
				op = -1;
			}
		} else if (iq.getChild("open") != null) {
			op = 4;
		} else if (iq.getChild("data") != null) {
			op = 5;
		} else if (iq.getChild("close") != null) {
			op = 6;
		}
		handled = (op != -1);

		// Flags 2 and 3 process the op; flag 4 only closes the avatar session; any other flag does
		// nothing.
		switch (flag) {
		case 2:
		case 3:
			switch (op) {
			case 1:
			case 2: {
				boolean isAvCheck = false;
				if (op == 2) {
					isAvCheck = true;
				}
				Message NAvatReplytag = iq.getChild("avatar");
				// Avatar info is passed on by sid, jid and md5; a check also closes the session.
				if (NAvatReplytag != null) {
					String sid = NAvatReplytag.getAttribute("sid");
					String jid = NAvatReplytag.getAttribute("jid");
					String md5 = NAvatReplytag.getAttribute("md5");
					appState.onAvatarInfo(sid, jid, md5);
				}
				if (isAvCheck) {
					appState.closeSession();
				}
				break;
			}
			case 3: {
				// An offer is accepted with IBB before its size is recorded; a missing or invalid
				// size counts as 0.
				dispatch(createRoomPresence(iq.getAttribute("id"), iq.getAttribute("from")));
				Message si = iq.getChild("si");
				if (si != null) {
					String sid = si.getAttribute("id");
					Message f = si.getChild("file");
					if (f != null && sid != null) {
						int fSize;
						try {
							fSize = Integer.parseInt(f.getAttribute("size"));
						} catch (Exception e) {
							fSize = 0;
						}
						appState.onFileOffer(sid, fSize);
					}
				}
				break;
			}
			case 4: {
				// Each IBB step is acknowledged with an empty result from the own jid; block-size
				// defaults to 0 when invalid.
				sendRoomPresence(iq.getAttribute("id"), iq.getAttribute("from"));
				Message open = iq.getChild("open");
				if (open != null) {
					String sid = open.getAttribute("sid");
					int bs;
					try {
						bs = Integer.parseInt(open.getAttribute("block-size"));
					} catch (Exception e) {
						bs = 0;
					}
					appState.onStreamOpen(sid, bs);
				}
				break;
			}
			case 5: {
				Message data = iq.getChild("data");
				if (data != null) {
					String sid = data.getAttribute("sid");
					appState.onStreamData(sid, data.getText());
					sendRoomPresence(iq.getAttribute("id"), iq.getAttribute("from"));
				}
				break;
			}
			case 6: {
				sendRoomPresence(iq.getAttribute("id"), iq.getAttribute("from"));
				Message closeMessage = iq.getChild("close");
				if (closeMessage != null) {
					String sid = closeMessage.getAttribute("sid");
					if (appState.hasStream(sid)) {
						String jid = appState.getStreamJid(sid);
						if (jid != null) {
							// A finished avatar stream for the own jid becomes the user's avatar;
							// any finished stream triggers a repaint.
							if (AppState.getOwnJid().compareTo(jid) == 0) {
								AppState.getCurrentUser().setAvatar(appState.getAvatar(jid));
							}
							repaintCanvas();
						}
					}
				}
				// The result iq was already sent above
				appState.closeSession();
				AppState.setRefreshNeeded(true);
				AppState.refresh();
				break;
			}
			default:
				break;
			}
			break;
		case 4:
			appState.closeSession();
			break;
		default:
			break;
		}
		// Any handled iq lets the avatar manager send its next queued request.
		if (handled) {
			appState.processQueue();
		}
		return handled;
	}

	/**
	 * Open a user profile from a given jid or my own.
	 */
	public void openProfile(String jid, int accountType) {
		// Stores the roster item of the profile, or a new one when the jid is not a contact.
		if (jid != null) {
			if (AppState.findContact(jid) == null) {
				currentRosterItem = new RosterItem(jid, null, null, "none", 8, null);
			} else {
				currentRosterItem = AppState.findContact(jid).rosterItem;
			}
		}

		// Show wait screen
		showInfoPair(1, null, null, AppState.getString((short) 414), this);

		AppState.prepareProfileRequest();
		String sjid = AppState.getOwnJid();
		String from;
		if (jid == null) {
			from = sjid;
		} else {
			from = jid;
		}
		// A null jid, or the own jid, asks for the own profile. The account type then chooses the
		// reply id: 5 to 9 for the own profile, 2 to 4 and default for others. Type 4 always uses
		// the other-profile ids.
		boolean isMine = from.equals(sjid);

		IqStanza iq = new IqStanza();
		// Distinguish between profile requests
		if (isMine && accountType != 4) {
			switch (accountType) {
			case 5:
				iq.setAttribute("id", "NPrflG");
				break;
			case 6:
				iq.setAttribute("id", "NPrflSG");
				break;
			case 7:
				iq.setAttribute("id", "NPrflWG");
				break;
			case 8:
				iq.setAttribute("id", "NPrflLG");
				break;
			case 9:
				iq.setAttribute("id", "NPrflGdn");
				break;
			default:
				break;
			}
		} else {
			switch (accountType) {
			case 2:
				iq.setAttribute("id", "NOthrPrflFS");
				break;
			case 3:
				iq.setAttribute("id", "NOthrPrflFR");
				break;
			case 4:
				iq.setAttribute("id", "NOthrPrflFCR");
				break;
			default:
				iq.setAttribute("id", "NOthrPrfl");
				break;
			}
		}
		iq.setAttribute("type", "get");
		iq.setAttribute("from", sjid);
		iq.setAttribute("to", from);
		Message profile = new Message("profile");
		profile.setAttribute("xmlns", "http://jabber.org/protocol/profile");
		iq.addChild(profile);
		// Send profile get request
		dispatch(iq);
	}

	/**
	 * Show profile data for a user.
	 */
	public void onProfileReceived(MessageStanza profile) {
		// Builds a record from the file info (name, size, description, sender). The size is used
		// as startTime, 0 when invalid, and the record is shown in form 6.
		String[] pData = getFileInfo(profile, false);
		RosterItem item = null;
		if (AppState.findContact(profile.getAttribute("from")) != null) {
			item = AppState.findContact(profile.getAttribute("from")).rosterItem;
		}
		if (item == null) {
			item = new RosterItem(pData[3], null, null, "none", 8, null);
		}
		AppController cd = new AppController(0, item.getJid(), item.getName(), null, false);
		cd.platformName = pData[0];
		long time;
		if (pData[1] == null) {
			time = 0L;
		} else {
			try {
				time = Long.parseLong(pData[1]);
			} catch (NumberFormatException e) {
				time = 0L;
			}
		}
		cd.startTime = time;
		AppState.showForm(6, cd, pData[2]);
		// Plays the message sound, clears the main list's keys and popups, and sets hFlag to 1.
		handleKey(3);
		if (alertScreen2 != null) {
			alertScreen2.onKeyClear();
		}
		if (currentScreen2 == alertScreen2) {
			alertScreen2.clearPopupStack();
		}
		setHFlag(true);
	}

	/**
	 * Builds a vCard out of a csv full profile message.
	 */
	public void onProfileUpdated(MessageStanza profile) {
		// Like onProfileReceived, but with the duration as startTime and the timestamp as the
		// record's date, shown in form 7.
		String[] pData = getFileInfo(profile, true);
		RosterItem item = null;
		if (AppState.findContact(profile.getAttribute("from")) != null) {
			item = AppState.findContact(profile.getAttribute("from")).rosterItem;
		}
		if (item == null) {
			item = new RosterItem(pData[3], null, null, "none", 8, null);
		}
		AppController cd = new AppController(0, item.getJid(), item.getName(), pData[5], false);
		cd.platformName = pData[0];
		long time;
		if (pData[4] == null) {
			time = 0L;
		} else {
			try {
				time = Long.parseLong(pData[4]);
			} catch (NumberFormatException e) {
				time = 0L;
			}
		}
		cd.startTime = time;
		AppState.showForm(7, cd, "");

		handleKey(3);
		if (alertScreen2 != null) {
			alertScreen2.onKeyClear();
		}

		if (currentScreen2 == alertScreen2) {
			alertScreen2.clearPopupStack();
		}
		setHFlag(true);
	}

	/**
	 * Builds the reply to a server handshake challenge.
	 */
	public static Message buildHandshakeResponse(Message req) {
		// Answers a handshake challenge. The text is hex-decoded and split at commas; a fixed
		// marker is removed from each part. Two MD5 rounds combine the second part, a fixed text
		// and the first part, and the first part plus the second digest is returned hex-encoded.
		String reqS = req.getText();
		Message result = new Message("hskresponse");
		result.setAttribute("xmlns", "nimbuzz:handshake");
		String tmp;
		try {
			tmp = new String(RosterList.hexToBytes(reqS), "iso-8859-1");
		} catch (UnsupportedEncodingException e1) {
			tmp = "";
		}
		String[] splitStr = AppState.split(tmp, ',');
		String s0;
		// Without the first marker, the response text is null.
		if (splitStr[0].indexOf("f28d6b") != -1) {
			String ranChallenge = AppState.replace(splitStr[0], "f28d6b", "");
			String challenge2;
			try {
				challenge2 = new String(RosterList.hexToBytes(splitStr[1]), "iso-8859-1");
			} catch (UnsupportedEncodingException e2) {
				challenge2 = "";
			}
			// The second part is hex-decoded separately and must contain the second marker.
			if (challenge2.indexOf("cbad65") != -1) {
				String challenge2Key = AppState.replace(challenge2, "cbad65", "");
				StringBuffer sb = new StringBuffer();
				sb.append(challenge2Key);
				sb.append("YOUR_HANDSHAKE_SECRET");
				sb.append(ranChallenge);
				Md5Digest digest = new Md5Digest(false, false, false, false, false);
				byte[] sbBytes;
				try {
					sbBytes = sb.toString().getBytes("iso-8859-1");
				} catch (UnsupportedEncodingException e4) {
					sbBytes = null;
				}
				digest.reset();
				digest.update(sbBytes);
				byte[] digestedBytes = new byte[16];
				digest.digest(digestedBytes, 0);
				String digestedStr;
				try {
					// ISO-8859-1 maps each byte to one char, so this round trip keeps the 16
					// digest bytes unchanged before hex encoding.
					digestedStr = RosterList.bytesToHex(new String(digestedBytes, "iso-8859-1").getBytes("iso-8859-1"));
				} catch (UnsupportedEncodingException e5) {
					digestedStr = "";
				}
				byte[] digestedStrBytes;
				try {
					digestedStrBytes = digestedStr.getBytes("iso-8859-1");
				} catch (UnsupportedEncodingException e6) {
					digestedStrBytes = null;
				}
				// The second round hashes the hex text of the first digest, not its raw bytes.
				Md5Digest digest2 = new Md5Digest(false, false, false, false, false);
				digest2.reset();
				digest2.update(digestedStrBytes);
				byte[] digestedStrBytes2 = new byte[16];
				digest2.digest(digestedStrBytes2, 0);
				String dStr;
				try {
					dStr = RosterList.bytesToHex(new String(digestedStrBytes2, "iso-8859-1").getBytes("iso-8859-1"));
				} catch (UnsupportedEncodingException e7) {
					dStr = digestedStr;
				}
				// The response is the random part followed by the final hex digest, hex-encoded
				// once more.
				StringBuffer sb2 = new StringBuffer();
				sb2.append(ranChallenge);
				sb2.append(dStr);
				try {
					s0 = RosterList.bytesToHex(sb2.toString().getBytes("iso-8859-1"));
				} catch (UnsupportedEncodingException e) {
					s0 = null;
				}
			} else {
				s0 = null;
			}
		} else {
			s0 = null;
		}
		result.setText(s0);
		return result;
	}

	public static void setPushNotifications(boolean enable) {
		// Sets push notifications at the proxy service. Enabling adds a time of 0, and SMS is
		// always the type; the locale becomes xml:lang when known.
		String from = AppState.getFullJid();

		IqStanza setPushNotes = new IqStanza();
		setPushNotes.setAttribute("id", "NNfbleConf");

		setPushNotes.setAttribute("type", "set");
		setPushNotes.setAttribute("from", from);
		setPushNotes.setAttribute("to", "proxy." + AppState.getDomain());
		String langCode = UiHelper.getLocaleCode();
		if (langCode != null && !langCode.equals("")) {
			setPushNotes.setAttribute("xml:lang", langCode);
		}

		Message notifications = new Message("notifications");
		notifications.setAttribute("xmlns", "nimbuzz:pns");
		notifications.setAttribute("enable", !enable ? "false" : "true");

		if (enable) {
			Message time = new Message("time");
			time.setText("0");
			notifications.addChild(time);
		}

		Message sms = new Message("type");
		sms.setText("sms");
		notifications.addChild(sms);
		setPushNotes.addChild(notifications);

		dispatch(setPushNotes);
	}

	/**
	 * Retrieves the list of files from the filestore
	 */
	public void requestFileStoreList(ScreenListener caller) {
		// Check if amr file is supported
		if (this.folderName.equals("voicemessage") && !amrSupported) {
			showWait(AppState.getString((short) 495), false, false);
			return;
		}
		showInfoItem(1, null, AppState.getString((short) 281), caller);
		AppState.getFileManager().setListener((ActionListener) alertScreen2);

		// The voice message folder needs AMR. The "all" folder is sent without a type, which the
		// server reads as all folders.
		String folderName = this.folderName;
		IqStanza ff = new IqStanza();
		ff.setAttribute("type", "get");
		ff.setAttribute("id", "NFTStrFL");
		ff.setAttribute("to", "saf." + AppState.getDomain());
		Message files = new Message("list");
		files.setAttribute("xmlns", "nimbuzz:filestore");
		ff.addChild(files);
		Message type = new Message("type");
		type.setAttribute("name", folderName);
		// Do not add the "all" name. By default is always all.
		if (!"all".equals(folderName)) files.addChild(type);

		dispatch(ff);
	}

	/**
	 * Forwards a file from the filestore to a set of contacts.
	 */
	public static void forwardFiles(RosterEntry[] buddies, String msgId) {
		// One forward element naming the stored file, with one escaped "to" per buddy.
		IqStanza ff = new IqStanza();
		ff.setAttribute("id", "NFTFwd");
		ff.setAttribute("type", "set");
		ff.setAttribute("to", "saf." + AppState.getDomain());

		Message unobtrusive = new Message("forward");
		unobtrusive.setAttribute("xmlns", "nimbuzz:filestore");
		unobtrusive.setAttribute("name", RosterList.escapeXml(msgId));
		ff.addChild(unobtrusive);

		for (int i = 0; i < buddies.length; i++) {
			Message forwardTo = new Message("to");
			forwardTo.setText(RosterList.escapeXml(buddies[i].jid));
			unobtrusive.addChild(forwardTo);
		}

		dispatch(ff);
	}

	/**
	 * Sends a group chat invitation to a list of users.
	 */
	public static void sendRoomInvite(String rid, String[] invites) {
		// One muc#user invite per invitee, sent to the room.
		Message m = new MessageStanza();

		m.setAttribute("to", RosterList.escapeXml(rid) + "@" + "conference." + AppState.getDomain());

		Message x = new Message("x");
		x.setAttribute("xmlns", "http://jabber.org/protocol/muc#user");
		m.addChild(x);

		for (int i = 0; i < invites.length; i++) {
			Message invite = new Message("invite");
			invite.setAttribute("to", invites[i]);
			x.addChild(invite);
		}

		dispatch(m);
	}

	/**
	 * Sends a list of roster invite requests to a user.
	 */
	public static void sendRosterInvites(RosterEntry[] entries, RosterEntry buddy) {
		// A roster exchange offer to one buddy: one item with action add per entry.
		Message m = new MessageStanza();

		m.setAttribute("to", buddy.jid);
		Message x = new Message("x");
		m.addChild(x);
		x.setAttribute("xmlns", "http://jabber.org/protocol/rosterx");

		for (int i = 0; i < entries.length; i++) {
			Message invite = new Message("item");
			x.addChild(invite);

			invite.setAttribute("action", "add");
			invite.setAttribute("jid", entries[i].jid);
			invite.setAttribute("name", RosterList.escapeXml(entries[i].name));
		}
		dispatch(m);
	}

	public AppController(Nimbuzz app) {
		// Main constructor: registers this object as the single instance, builds the display,
		// canvas, chat controller, UI helper and avatar manager, and checks device features.
		pendingCommand = -1;
		instance = this;
		AppController.app = app;
		display = Display.getDisplay(app);
		canvas = new MainCanvas(this);
		AppState.setController(this);
		primaryChatController = new ChatController(false, false);
		deviceInfo = new UiHelper();
		appState = new AvatarManager();
		platformName = System.getProperty("microedition.platform");
		try {
			// Decoding with UTF-8 throws UnsupportedEncodingException where it is unsupported;
			// active records the result and isWriterEnabled reports it.
			new String("test".getBytes(), "UTF-8");
			active = true;
		} catch (UnsupportedEncodingException e) {
			active = false;
		}
		snapshotSupported = UiHelper.hasSnapshotSupport();
		authorized = UiHelper.supportsCapture();

		amrSupported = UiHelper.isMediaTypeSupported("audio/amr");
		// Recording format: AMR when supported, else MIDI; without either, audioExtension is null.
		if (amrSupported) {
			audioExtension = "amr";
			audioMimeType = "audio/amr";
		} else {
			if (UiHelper.isMediaTypeSupported("audio/midi")) {
				audioExtension = "mid";
				audioMimeType = "audio/midi";
			} else {
				audioExtension = null;
			}
		}
	}

	public void onSyncComplete(Vector rosterItems, Vector invites) {
		// Stores the roster and invitations, then closes the wait screen.
		if (rosterItems != null) {
			AppState.storeContacts(rosterItems);
		}
		if (invites != null) {
			AppState.storeInvites(invites);
			AppState.notifyInvites(invites);
		}
		this.resetPending();

		// On the quiet path, without bookmarksReady the contact list shows at once; otherwise the
		// invitation box is prepared, or nothing is shown when there are no invitations.
		if (!syncRequested) {
			if (!bookmarksReady) {
				showContactList(false);
				TransactionManager.getInstance().cancel();
				return;
			}
			bookmarksReady = false;
			alertPending = true;
			pendingArg1 = AppState.getString((short) 634);
			// Show Popup for invitations received
			if (invites != null && invites.size() != 0) {
				String msg = AppState.formatString((short) 636, String.valueOf(AppState.getInvites().size()));
				lastAction = 7;
				lastError = msg;
			} else {
				alertPending = false;
				TransactionManager.getInstance().cancel();
			}
			// The box is shown now only if the contact list is displayed; otherwise flushPending
			// shows it later.
			if (alertPending && currentScreen2 instanceof ContactListScreen) {
				flushPendingAlert();
			}
		} else {
			if (bookmarksReady) {
				bookmarksReady = false;
			}
			syncRequested = false;

			// After a sync the user asked for, the result box says how many invitations arrived,
			// or says that none did.
			if (invites != null && invites.size() != 0) {
				String msg2 = AppState.formatString((short) 636, String.valueOf(invites.size()));
				queueCommand((short) 9, AppState.getString((short) 644), msg2);
			} else {
				queueCommand((short) 8, AppState.getString((short) 644), AppState.getString((short) 668));
			}
		}
	}

	/** Find friends (main menu 53, or the number just given): the phone book goes out and its result is shown. */
	public static void requestSync() {
		// Marks the sync as user-requested before connecting, so that the result gets a box.
		syncRequested = true;
		instance.startConnect(true);
	}

	public void finishSync() {
		// Ends a sync without new data. A user-requested sync reports that nothing was found; both
		// paths acknowledge transaction types 3 and 5.
		resetPending();
		AppState.restoreStatus();
		if (syncRequested) {
			if (bookmarksReady) {
				bookmarksReady = false;
			}
			syncRequested = false;
			queueCommand((short) 8, AppState.getString((short) 644), AppState.getString((short) 668));
		} else {
			if (!bookmarksReady) {
				TransactionManager.getInstance().cancel();
			} else {
				bookmarksReady = false;
			}
		}
		TransactionManager.getInstance().acknowledgeType(3);
		TransactionManager.getInstance().acknowledgeType(5);
	}

	/**
	 * Called after discovery of server suggestions.
	 * Starts an update/add roster iq.
	 */
	public void onSuggestions(Suggestion[] suggestions) {
		AppController.suggestions = suggestions;
		// Mode 1 sends the phone book and mode 2 sends an update with nick names; any other mode
		// only stores the suggestions. The mode is reset to -1 at the end.
		switch (connectState) {
		case 1:
			// With no suggestions, an empty transaction is queued, or the sync is finished when
			// type 3 is already sending.
			if ((suggestions == null) || (suggestions.length == 0)) {
				if (!TransactionManager.getInstance().isSendingType3(3)) {
					TransactionManager.getInstance().enqueue("NONE", -1, 5);
				} else {
					finishSync();
				}
				if (!TransactionManager.getInstance().isBusy() || TransactionManager.getInstance().isSendingType3(3)) {
					closeWaitScreen(false);
				}
				return;
			}

			storePhoneList(suggestions);
			AppState.prepareSuggestions();

			final String acc = AppState.getFullJid();
			// 200 or more suggestions go out in chunks of 200. For example, 450 gives 200, 200 and
			// 50, with UiHelper.mode counting 1, 2 and 3.
			if (200 <= suggestions.length) {
				// Get first chunk of suggestions
				UiHelper.mode = 1;
				Suggestion[] suggestionChunk = new Suggestion[200];
				System.arraycopy(suggestions, 0, suggestionChunk, 0, 200);
				int i = 0;
				IqStanza iq = buildSuggestionIq(acc, suggestionChunk);
				dispatch(iq);
				// Send the other chunks of 200 suggestions
				for (i = 200; i < suggestions.length; i += 200) {
					UiHelper.mode++;
					int length = 200;
					// The last chunk holds what is left: 450 - 400 = 50.
					if ((i + 200) >= suggestions.length) {
						length = suggestions.length - i;
					}
					suggestionChunk = new Suggestion[length];
					System.arraycopy(suggestions, i, suggestionChunk, 0, length);
					iq = buildSuggestionUpdateIq(acc, suggestionChunk, null);
					if (iq != null) {
						dispatch(iq);
					}
				}
			} else {
				IqStanza iq = buildSuggestionIq(acc, suggestions);
				dispatch(iq);
			}
			break;
		case 2: {
			storePhoneList(suggestions);
			Vector nickNames = AppState.getNickNames(suggestions);
			IqStanza iq = buildSuggestionUpdateIq(AppState.getFullJid(), suggestions, nickNames);
			// When no update can be built, an empty phone book is sent instead.
			if (iq == null) {
				IqStanza fallback = buildEmptySuggestionIq(AppState.getFullJid());
				AppState.restoreStatus();
				dispatch(fallback);
			} else {
				dispatch(iq);
			}
			break;
		}
		default:
			break;
		}
		connectState = -1;
	}

	/**
	 * Centralized handler for all abort actions.
	 */
	public void onCancel(int action) {
		// Abort handler by dialog type. The wait screen always closes first, then the type decides
		// what else stops.
		resetPending();
		switch (action) {
		case 1:
			connecting = true;
			AppState.getFileManager().setListener((ActionListener) null);
			break;
		case 7:
			// Type 7 cancels the transaction only in mode 3.
			if (connectState != -1 && connectState == 3) {
				TransactionManager.getInstance().cancel();
				resetPending();
				connectState = -1;
				return;
			}
			break;
		case 9:
			Nimbuzz.terminate();
			return;
		case 14:
			TransactionManager.getInstance().cancel();
			return;
		case 38:
			// Type 38 returns from the browser and frees it.
			closeWaitScreen(false);
			// Restore the previous screen
			returnToPrevious();
			listener.onStart();
			clearLoadedScreen();
			return;
		case 46:
			cancelUpload();
			return;
		case 59:
			// Type 59 cancels a running recorder timer.
			if (activityTimer != null && !activityTimer.isDone()) {
				activityTimer.cancel();
				return;
			}
			break;
		case 61:
			closeWaitScreen(false);
			return;
		case 63:
			if (activityTimer != null) {
				activityTimer.stop();
			}
			showInfoScreen(62, (ScreenListener) this);
			return;
		default:
			break;
		}
	}

	/**
	 * Screen navigation from custom phone buttons.
	 */
	public void onNavigate(int key) {
		// Forward handler by dialog type, for the left soft key.
		switch (key) {
		case 2:
		case 3:
		case 40:
			resetPending();
			return;
		case 7:
			if (connectState != -1 && connectState == 3) {
				showInfoPair(38, null, null, AppState.getString((short) 292), this);
				new FileBrowser(this).listRoots();
				return;
			}
			break;
		case 9:
			resetPending();
			sessionActive = false;
			AppState.resumeSession();
			break;
		case 14:
		case 17: {
			boolean isProxy = false;
			try {
				// The stored URL opens in the device browser and the app exits; devices without
				// URL support get text 290 naming it.
				if (Nimbuzz.canOpenUrls()) {
					if (password != null) {
						Nimbuzz.getInstance().platformRequest(password);
					}
					isProxy = true;
				} else {
					isProxy = false;
					showWait(AppState.formatString((short) 290, password), false, false);
				}
			} catch (ConnectionNotFoundException e) {
				isProxy = false;
				showWait(AppState.formatString((short) 290, password), false, false);
			}
			if (isProxy) {
				Nimbuzz.exitApp();
				return;
			}
			break;
		}
		case 43:
		case 46:
			showAccountScreen((short) 2, (Object) null);
			return;
		case 53:
		case 54:
			openUrl(false);
			return;
		case 58:
		case 61:
			startRetryTimer();
			return;
		case 62:
			// Type 62 starts a 5000 ms recorder timer, and 63 makes onRosterUpdate show info
			// screen 63.
			uploadPending = true;
			pendingCommand = 63;
			activityTimer = new FileBrowser(this);
			activityTimer.start(5000);
			return;
		case 81:
			resetPending();
			// Type 81 returns to account screen 4 when an account setup screen is current;
			// otherwise it only closes the wait screen.
			if (currentScreen != null && currentScreen instanceof AccountSetupScreen) {
				showAccountScreen((short) 4, (Object) null);
				return;
			}
			closeWaitScreen(false);
			return;
		default:
			break;
		}
	}

	/**
	 * Open a url
	 */
	public void openUrl(boolean b) {
		// MIDP platformRequest returns true when the app must exit first, so the app exits;
		// otherwise the dialog closes. Without URL support, the link is shown as text 302.
		if (linkUrl != null) {
			try {
				if (Nimbuzz.canOpenUrls()) {
					// Open this URL in the device browser
					if (Nimbuzz.getInstance().platformRequest(linkUrl)) {
						Nimbuzz.exitApp();
						return;
					}
					this.resetPending();
					return;
				}
				instance.showInfoPair(3, null, null, AppState.formatString((short) 302, linkUrl), this);
				return;
			} catch (Exception e) {
				showWait(AppState.getString((short) 223), true, false);
			}
		}
	}

    public static void requestCountryList(String continent) {
        // Asks the IP location service for the countries of one continent.
        IqStanza iq = new IqStanza();
        iq.setAttribute("to", new StringBuffer().append("iplocation.").append(AppState.getDomain()).toString());
        iq.setAttribute("type", "get");
        iq.setAttribute("id", "NIPLocList");
        Message countryList = new Message("countrylist");
        countryList.setAttribute("xmlns", "http://nimbuzz.com/protocol/countrylist");
        countryList.setAttribute("continent", continent);
        iq.addChild(countryList);
        dispatch(iq);
    }

    public static IqStanza createPhonebookRosterRequest(String from) {
        // Requests the phone book roster for this device.
        IqStanza iq = new IqStanza();
        iq.setAttribute("id", "ff-002");
        iq.setAttribute("type", "get");
        iq.setAttribute("from", from);
        iq.setAttribute("to", new StringBuffer().append("friends.").append(AppState.getDomain()).toString());
        Message phonebookRoster = new Message("phonebookroster");
        phonebookRoster.setAttribute("xmlns", "http://nimbuzz.com/protocols/phonebookroster");
        phonebookRoster.setAttribute("did", AppState.getDeviceId());
        iq.addChild(phonebookRoster);
        return iq;
    }

    private static IqStanza createRosterHashRequest(String idPrefix) {
        IqStanza iq = new IqStanza();
        // Ids run from prefix-1 to prefix-999999 and wrap: retryCount 0 gives 1, and 999999 gives
        // 1 again.
        iq.setAttribute("id", new StringBuffer().append(idPrefix).append("-").append(retryCount++ % 999999 + 1).toString());
        iq.setAttribute("type", "get");
        iq.setAttribute("to", AppState.getDomain());
        Message query = new Message("query");
        query.setAttribute("xmlns", "http://nimbuzz.com/protocols/rosterhash");
        iq.addChild(query);
        return iq;
    }

    public static IqStanza createVerifyCodeRequest(String code) {
        // Sends the SMS push code for verification; the reply is read by the isSmsPush* checks.
        IqStanza iq = new IqStanza();
        iq.setAttribute("from", AppState.getJid());
        iq.setAttribute("to", new StringBuffer().append("validate.").append(AppState.getDomain()).toString());
        iq.setAttribute("id", "NVSMSPush");
        iq.setAttribute("type", "set");
        Message query = new Message("query");
        query.setAttribute("xmlns", "nimbuzz:verify");
        Message codeNode = new Message("code");
        codeNode.setText(RosterList.escapeXml(code));
        query.addChild(codeNode);
        iq.addChild(query);
        return iq;
    }

    public static IqStanza createVerifyRequest() {
        // The same verification request without a code.
        IqStanza iq = new IqStanza();
        iq.setAttribute("from", AppState.getJid());
        iq.setAttribute("to", new StringBuffer().append("validate.").append(AppState.getDomain()).toString());
        iq.setAttribute("id", "NVSMSPush");
        iq.setAttribute("type", "set");
        Message query = new Message("query");
        query.setAttribute("xmlns", "nimbuzz:verify");
        iq.addChild(query);
        return iq;
    }

    public static void cancelRoomConfig(String room) {
        // Cancels the room configuration form.
        String jid = AppState.getJid();
        IqStanza iq = new IqStanza();
        iq.setAttribute("from", jid);
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(RosterList.escapeXml(room));
        buffer.append("@conference.");
        buffer.append(AppState.getDomain());
        iq.setAttribute("to", buffer.toString());
        iq.setAttribute("id", "NCRCreat");
        iq.setAttribute("type", "set");
        Message query = new Message("query");
        query.setAttribute("xmlns", "http://jabber.org/protocol/muc#owner");
        Message form = new Message("x");
        form.setAttribute("xmlns", "jabber:x:data");
        form.setAttribute("type", "cancel");
        query.addChild(form);
        iq.addChild(query);
        dispatch(iq);
    }

    public static void requestRoomUsers(String room) {
        // Lists the room's occupants via disco items, id NDRoomU.
        IqStanza iq = new IqStanza();
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(RosterList.escapeXml(room));
        buffer.append("@conference.");
        buffer.append(AppState.getDomain());
        iq.setAttribute("to", buffer.toString());
        iq.setAttribute("id", "NDRoomU");
        iq.setAttribute("type", "get");
        Message query = new Message("query");
        query.setAttribute("xmlns", "http://jabber.org/protocol/disco#items");
        iq.addChild(query);
        dispatch(iq);
    }

    public static void requestRoomIgnoreList(String room) {
        // Requests the room's ignore list, id NIgRoomL.
        String jid = AppState.getJid();
        IqStanza iq = new IqStanza();
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(RosterList.escapeXml(room));
        buffer.append("@conference.");
        buffer.append(AppState.getDomain());
        StringBuffer roomJid = buffer;
        iq.setAttribute("id", "NIgRoomL");
        iq.setAttribute("type", "get");
        iq.setAttribute("from", jid);
        iq.setAttribute("to", roomJid.toString());
        Message query = new Message("query");
        query.setAttribute("xmlns", "http://jabber.org/protocol/muc#ignore");
        iq.addChild(query);
        dispatch(iq);
    }

    public static void submitRoomConfig(String room, String password) {
        // Submits the room configuration: public, persistent, open, up to 25 users, jids visible
        // to anyone. A password adds protection and the secret.
        IqStanza iq = new IqStanza();
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(RosterList.escapeXml(room));
        buffer.append("@conference.");
        buffer.append(AppState.getDomain());
        iq.setAttribute("to", buffer.toString());
        iq.setAttribute("id", "NSRCfgForm");
        iq.setAttribute("type", "set");
        Message query = new Message("query");
        query.setAttribute("xmlns", "http://jabber.org/protocol/muc#owner");
        Message form = new Message("x");
        form.setAttribute("xmlns", "jabber:x:data");
        form.setAttribute("type", "submit");
        addField(form, "var", "FORM_TYPE", "http://jabber.org/protocol/muc#roomconfig");
        addField(form, "var", "muc#roomconfig_roomname", room);
        addField(form, "var", "muc#roomconfig_maxusers", "25");
        addField(form, "var", "muc#roomconfig_publicroom", "1");
        addField(form, "var", "muc#roomconfig_persistentroom", "1");
        addField(form, "var", "muc#roomconfig_membersonly", "0");
        addField(form, "var", "muc#roomconfig_whois", "anyone");
        if (password != null && password.length() > 0) {
            addField(form, "var", "muc#roomconfig_passwordprotectedroom", "1");
            addField(form, "var", "muc#roomconfig_roomsecret", password);
        }
        query.addChild(form);
        iq.addChild(query);
        dispatch(iq);
    }

    public static void joinRoom(String room, String nickname, boolean invited, String password) {
        // Joins a room as nick. The id tells handleMessageStanza whether the join was a plain one
        // (NntrRRm) or an invitation.
        String roomName = room.toLowerCase();
        Message presence = new PresenceStanza();
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(RosterList.escapeXml(roomName));
        buffer.append("@conference.");
        buffer.append(AppState.getDomain());
        buffer.append("/");
        buffer.append(nickname);
        presence.setAttribute("to", buffer.toString());
        String id;
        if (!invited) {
            id = "NntrRRm";
        } else {
            id = "NntrIRoom";
        }
        presence.setAttribute("id", id);
        Message muc = new Message("x");
        muc.setAttribute("xmlns", "http://jabber.org/protocol/muc");
        if (password != null && password.length() > 0) {
            Message passwordNode = new Message("password");
            passwordNode.setText(RosterList.escapeXml(password));
            muc.addChild(passwordNode);
        }
        presence.addChild(muc);
        dispatch(presence);
    }

    public static void leaveRoom(String room) {
        // Leaves the room with an unavailable presence under the own username.
        String roomName = room.toLowerCase();
        String nickname = AppState.getUsername();
        Message presence = new PresenceStanza();
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(RosterList.escapeXml(roomName));
        buffer.append("@conference.");
        buffer.append(AppState.getDomain());
        buffer.append("/");
        buffer.append(nickname);
        presence.setAttribute("to", buffer.toString());
        presence.setAttribute("type", "unavailable");
        dispatch(presence);
    }

    public static void registerTransport(String service, String username, String password) {
        // Registers a transport account; the service name is prefixed to the domain.
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(service);
        buffer.append(".");
        buffer.append(AppState.getDomain());
        String transportJid = buffer.toString();
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "set");
        iq.setAttribute("to", transportJid);
        iq.setAttribute("id", "NTReg");
        Message query = new Message("query");
        query.setAttribute("xmlns", "jabber:iq:register");
        Message usernameNode = new Message("username");
        usernameNode.setText(RosterList.escapeXml(username));
        query.addChild(usernameNode);
        Message passwordNode = new Message("password");
        passwordNode.setText(RosterList.escapeXml(password));
        query.addChild(passwordNode);
        iq.addChild(query);
        dispatch(iq);
    }

    public static void unregisterTransport(String transportJid) {
        // Removes a transport registration.
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "set");
        iq.setAttribute("to", transportJid);
        iq.setAttribute("id", "NTReg");
        Message query = new Message("query");
        query.setAttribute("xmlns", "jabber:iq:register");
        query.addChild(new Message("remove"));
        iq.addChild(query);
        dispatch(iq);
    }

    public static void setActivePrivacyList(String listName) {
        // Activates a privacy list by name.
        IqStanza iq = new IqStanza();
        iq.setAttribute("id", "NSetPrivacyList");
        iq.setAttribute("from", AppState.getJid());
        iq.setAttribute("type", "set");
        Message query = new Message("query");
        query.setAttribute("xmlns", "jabber:iq:privacy");
        Message active = new Message("active");
        active.setAttribute("name", listName);
        query.addChild(active);
        iq.addChild(query);
        dispatch(iq);
    }

    public static void bindResource() {
        // Binds the client resource; isBindReply recognises the reply by id Nbind.
        String resource = ServerConnectionController.clientResource;
        IqStanza iq = new IqStanza();
        iq.setAttribute("id", "Nbind");
        iq.setAttribute("type", "set");
        Message resourceNode = new Message("resource");
        resourceNode.setText(resource);
        Message bind = new Message("bind");
        bind.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-bind");
        bind.addChild(resourceNode);
        iq.addChild(bind);
        dispatch(iq);
    }

    public static void startSession() {
        // Starts the session; isSessionReply recognises the reply by id Nsession.
        IqStanza iq = new IqStanza();
        iq.setAttribute("to", AppState.getDomain());
        iq.setAttribute("id", "Nsession");
        iq.setAttribute("type", "set");
        Message session = new Message("session");
        session.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-session");
        iq.addChild(session);
        dispatch(iq);
    }

    public static void discoverServices() {
        // Discovers server services, id NSrvD.
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "get");
        iq.setAttribute("to", AppState.getDomain());
        iq.setAttribute("id", "NSrvD");
        Message query = new Message("query");
        query.setAttribute("xmlns", "http://jabber.org/protocol/disco#items");
        iq.addChild(query);
        dispatch(iq);
    }

    public static void requestRoster() {
        // Requests the full roster, id NRst.
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "get");
        iq.setAttribute("id", "NRst");
        Message query = new Message("query");
        query.setAttribute("xmlns", "jabber:iq:roster");
        iq.addChild(query);
        dispatch(iq);
    }

    public static void requestRegistrationForm() {
        // Requests the registration form, id NGetReg.
        IqStanza iq = new IqStanza();
        iq.setAttribute("xmlns", "jabber:client");
        iq.setAttribute("type", "get");
        iq.setAttribute("id", "NGetReg");
        Message query = new Message("query");
        query.setAttribute("xmlns", "jabber:iq:register");
        iq.addChild(query);
        dispatch(iq);
    }

    public static void updateEmail(String email) {
        // Updates the email through the register namespace.
        String username = AppState.getUsername();
        IqStanza iq = new IqStanza();
        iq.setAttribute("xmlns", "jabber:client");
        iq.setAttribute("type", "set");
        iq.setAttribute("id", "NUEmail");
        Message packet = iq;
        Message query = new Message("query");
        query.setAttribute("xmlns", "jabber:iq:register");
        packet.addChild(query);
        Message usernameNode = new Message("username");
        usernameNode.setText(RosterList.escapeXml(username));
        query.addChild(usernameNode);
        Message emailNode = new Message("email");
        emailNode.setText(RosterList.escapeXml(email));
        query.addChild(emailNode);
        dispatch(packet);
    }

    public static void updateRosterItem(String jid, String name, int subscription, String[] groups) {
        // Sets one roster item. Empty names are omitted, subscription 0 sends none, and each group
        // becomes a group child.
        IqStanza iq = new IqStanza();
        iq.setAttribute("id", "NRstU");
        iq.setAttribute("type", "set");
        Message query = new Message("query");
        query.setAttribute("xmlns", "jabber:iq:roster");
        iq.addChild(query);
        Message item = new Message("item");
        item.setAttribute("jid", jid);
        if (name != null && name.length() > 0) {
            item.setAttribute("name", RosterList.escapeXml(name));
        }
        if (subscription != 0) {
            item.setAttribute("subscription", RosterItem.getSubscriptionName(subscription));
        }
        if (groups != null) {
            for (int g = 0; g < groups.length; g++) {
                Message group = new Message("group");
                group.setText(RosterList.escapeXml(groups[g]));
                item.addChild(group);
            }
        }
        query.addChild(item);
        dispatch(iq);
    }

    public static void updateRosterItems(String[] jids, String[] names, String[][] groups) {
        // Sets several roster items in one iq. The jids, names and groups arrays are parallel, and
        // names and groups must be at least as long as jids.
        int i = 0;
        IqStanza iq = new IqStanza();
        iq.setAttribute("id", "NRstU");
        iq.setAttribute("type", "set");
        Message query = new Message("query");
        query.setAttribute("xmlns", "jabber:iq:roster");
        iq.addChild(query);
        while (i < jids.length) {
            Message item = new Message("item");
            item.setAttribute("jid", jids[i]);
            String name = names[i];
            if (name != null && name.length() > 0) {
                item.setAttribute("name", RosterList.escapeXml(name));
            }
            if (groups[i] != null) {
                for (int g = 0; g < groups[i].length; g++) {
                    Message group = new Message("group");
                    group.setText(RosterList.escapeXml(groups[i][g]));
                    item.addChild(group);
                }
            }
            i++;
            query.addChild(item);
        }
        dispatch(iq);
    }

    public static Vector parseRoomList(IqStanza iq, int unused) {
        Vector rooms = new Vector(11);
        Message query = iq.getChild("query");
        if (query != null) {
            // Reads one room per item: name, num_users, num_max_users and is_password_protected.
            // The query must contain an x child.
            Vector items = query.getChild("x").getChildren("item");
            if (items != null && items.size() > 0) {
                int i = 0;
                while (i < items.size()) {
                    Contact room = new Contact();
                    Vector fields = ((Message) items.elementAt(i)).getChildren();
                    if (fields != null) {
                        for (int f = 0; f < fields.size(); f++) {
                            Message field = (Message) fields.elementAt(f);
                            Message valueNode = field.getChild("value");
                            if (valueNode != null) {
                                String var = field.getAttribute("var");
                                String value = valueNode.getText();
                                if (!var.equals("name")) {
                                    if (!var.equals("num_users")) {
                                        if (!var.equals("num_max_users")) {
                                            if (var.equals("is_password_protected")) {
                                                room.statusChanged = value.equals("true");
                                            }
                                        } else {
                                            room.maxUsers = Integer.parseInt(value);
                                        }
                                    } else {
                                        room.userCount = Integer.parseInt(value);
                                    }
                                } else {
                                    room.jid = value;
                                }
                            }
                        }
                    }
                    i++;
                    rooms.addElement(room);
                }
            }
        }
        return rooms;
    }

    public static Vector parseFileList(IqStanza iq) {
        // Parses the filestore list. A voice message gets its duration (0 when invalid) and "date
        // time" from its timestamp; a blank sender stays unset.
        Message list = iq.getChild("list");
        if (list != null) {
            Vector files = list.getChildren("file");
            if (files != null && files.size() > 0) {
                Vector entries = new Vector();
                int i = 0;
                while (true) {
                    String description = null;
                    if (i >= files.size()) {
                        return entries;
                    }
                    Message file = (Message) files.elementAt(i);
                    Message descNode = file.getChild("desc");
                    Message senderNode = file.getChild("sender");
                    Message extension = file.getChild("x");
                    if (descNode != null) {
                        String text = descNode.getText();
                        if (!isBlank(text)) {
                            description = text.trim();
                        }
                    }
                    String sender;
                    if (senderNode != null) {
                        sender = senderNode.getText();
                        if (isBlank(sender)) {
                            sender = null;
                        }
                    } else {
                        sender = null;
                    }
                    String name = file.getAttribute("name");
                    String size = file.getAttribute("size");
                    FileEntry entry = new FileEntry(name, false, null, size, description);
                    Hashtable fields = parseFieldValues(extension);
                    if (fields != null) {
                        String tags = (String) fields.get("tags");
                        if (tags != null && tags.equals("voicemessage")) {
                            try {
                                entry.duration = Integer.parseInt((String) fields.get("duration"));
                            } catch (NumberFormatException e) {
                                entry.duration = 0;
                            }
                            // Split into date and time parts
                            String[] dateTime = splitDateTime((String) fields.get("timestamp"));
                            entry.date = new StringBuffer().append(dateTime[0]).append(" ").append(dateTime[1]).toString();
                        }
                        entry.type = tags;
                    }
                    if (sender != null) {
                        entry.sender = sender;
                    }
                    entries.addElement(entry);
                    i++;
                }
            }
        }
        return null;
    }

    public static RosterEntry[] filterRosterItemsByAction(Vector items, String action) {
        // Returns the items with the given action as roster entries with groups, or null when none
        // match.
        if (items.size() > 0) {
            Vector matches = new Vector();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                Message item = (Message) items.elementAt(i);
                if (item.getAttribute("action").equals(action)) {
                    String jid = item.getAttribute("jid");
                    String name = item.getAttribute("name");
                    Vector groupNodes = item.getChildren("group");
                    String[] groups = null;
                    if (groupNodes != null) {
                        groups = new String[groupNodes.size()];
                        for (int g = 0; g < groups.length; g++) {
                            groups[g] = ((Message) groupNodes.elementAt(g)).getText();
                        }
                    }
                    matches.addElement(new RosterEntry(jid, name, groups));
                }
            }
            if (matches.size() > 0) {
                RosterEntry[] entries = new RosterEntry[matches.size()];
                matches.copyInto(entries);
                return entries;
            }
        }
        return null;
    }

    public static RosterEntry[] parseRoster(IqStanza iq) {
        // Every query child is read as a roster item, keeping its groups.
        Message query = iq.getChild("query");
        if (query != null) {
            Vector items = query.getChildren();
            if (items != null) {
                int size = items.size();
                RosterEntry[] entries = new RosterEntry[size];
                for (int i = 0; i < size; i++) {
                    Message item = (Message) items.elementAt(i);
                    String name = item.getAttribute("name");
                    String jid = item.getAttribute("jid");
                    String subscription = item.getAttribute("subscription");
                    String ask = item.getAttribute("ask");
                    Vector groupNodes = item.getChildren("group");
                    String[] groups = null;
                    if (groupNodes != null) {
                        groups = new String[groupNodes.size()];
                        for (int g = 0; g < groups.length; g++) {
                            groups[g] = ((Message) groupNodes.elementAt(g)).getText();
                        }
                    }
                    entries[i] = new RosterEntry(jid, name, subscription, ask, groups, null);
                }
                return entries;
            }
        }
        return null;
    }

    public static RosterEntry[] parsePhonebookRoster(IqStanza iq) {
        // Phone book roster entries hold only the jid; the other fields are empty.
        Message roster = iq.getChild("roster");
        if (roster != null) {
            Vector items = roster.getChildren();
            if (items != null && items.size() > 0) {
                int size = items.size();
                RosterEntry[] entries = new RosterEntry[size];
                for (int i = 0; i < size; i++) {
                    String jid = ((Message) items.elementAt(i)).getAttribute("jid");
                    entries[i] = new RosterEntry(jid, "", "", "", null, null);
                }
                return entries;
            }
        }
        return null;
    }

    private static Message[] getQueryItems(IqStanza iq, boolean unused) {
        // Items of the query as an array, or null when there are none.
        Message query = iq.getChild("query");
        if (query != null) {
            Vector items = query.getChildren("item");
            if (items != null) {
                int size = items.size();
                if (size > 0) {
                    Message[] nodes = new Message[size];
                    for (int i = 0; i < size; i++) {
                        nodes[i] = (Message) items.elementAt(i);
                    }
                    return nodes;
                }
            }
        }
        return null;
    }

    public static String[] getCompressionMethods(Message features) {
        // Compression methods offered in the stream features.
        Message compression = features.getChild("compression");
        if (compression != null) {
            Vector methods = compression.getChildren("method");
            if (methods != null) {
                String[] names = new String[methods.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = ((Message) methods.elementAt(i)).getText();
                }
                return names;
            }
        }
        return null;
    }

    public static String[] getSaslMechanisms(Message features) {
        // SASL mechanisms offered in the stream features.
        Message mechanisms = features.getChild("mechanisms");
        if (mechanisms != null) {
            Vector mechanismNodes = mechanisms.getChildren("mechanism");
            if (mechanismNodes != null) {
                String[] names = new String[mechanismNodes.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = ((Message) mechanismNodes.elementAt(i)).getText();
                }
                return names;
            }
        }
        return null;
    }

    // Local parts (before '@') of the jids of the query items
    private static String[] getItemUsernames(IqStanza iq) {
        // For example, "bob@x" gives "bob"; a jid without '@', or starting with it, gives "". A
        // missing jid throws.
        Message[] items = getQueryItems(iq, false);
        if (items != null) {
            String[] usernames = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                String jid = items[i].getAttribute("jid");
                int atIndex = jid.indexOf("@");
                if (atIndex > 0) {
                    usernames[i] = jid.substring(0, atIndex);
                } else {
                    usernames[i] = "";
                }
            }
            return usernames;
        }
        return null;
    }

    // Resource parts (after '/') of the jids of the query items
    public static String[] getItemResources(IqStanza iq) {
        // For example, "room@x/bob" gives "bob"; a jid without '/' gives "".
        Message[] items = getQueryItems(iq, false);
        if (items != null) {
            String[] resources = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                String jid = items[i].getAttribute("jid");
                int start = jid.indexOf("/") + 1;
                if (start > 0) {
                    resources[i] = jid.substring(start);
                } else {
                    resources[i] = "";
                }
            }
            return resources;
        }
        return null;
    }

    public static Vector getItemJids(IqStanza iq) {
        // Jids of the query items; missing or empty jids are skipped.
        Message[] items = getQueryItems(iq, false);
        if (items != null) {
            Vector jids = new Vector(items.length);
            for (int i = 0; i < items.length; i++) {
                String jid = items[i].getAttribute("jid");
                if (jid != null && jid.length() > 0) {
                    jids.addElement(jid);
                }
            }
            return jids;
        }
        return null;
    }

  private static IqStanza buildStanza(String service, String from, RosterEntry[] recipients, String fileName, String fileSize, String description, String sid, boolean voiceMessage, long duration)
  {
    // Stream initiation for a file upload. The id is "NFTStrmInit_" plus sid, so isStreamInit and
    // getIdSuffix can match it.
    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "set");
    iqStanza.setAttribute("to", service + "." + AppState.getDomain());

    if (from != null)
    {
      iqStanza.setAttribute("from", from);
    }

    iqStanza.setAttribute("id", "NFTStrmInit_" + sid);

    Message siMessage = new Message("si");
    siMessage.setAttribute("xmlns", "http://jabber.org/protocol/si");
    siMessage.setAttribute("id", sid);
    siMessage.setAttribute("profile", "http://jabber.org/protocol/si/profile/file-transfer");

    // Files ending in .amr carry the audio/amr mime type.
    if (fileName != null && fileName.endsWith(".amr"))
    {
      siMessage.setAttribute("mime-type", "audio/amr");
    }

    iqStanza.addChild(siMessage);

    // avatar uploads carry no recipient list
    if (!service.equals("avatar"))
    {
      Message addressesMessage = new Message("addresses");
      addressesMessage.setAttribute("xmlns", "http://jabber.org/protocol/address");
      siMessage.addChild(addressesMessage);

      // One address per recipient; recipients must be non-null for services other than avatar.
      for (int i = 0; i < recipients.length; i++)
      {
        Message addressMessage = new Message("address");
        addressMessage.setAttribute("type", "to");
        addressMessage.setAttribute("jid", recipients[i].jid);
        addressesMessage.addChild(addressMessage);
      }
    }

    Message fileMessage = new Message("file");
    fileMessage.setAttribute("xmlns", "http://jabber.org/protocol/si/profile/file-transfer");
    fileMessage.setAttribute("name", RosterList.escapeXml(fileName));
    fileMessage.setAttribute("size", fileSize);
    siMessage.addChild(fileMessage);

    if (description != null)
    {
      String escapedDescription = RosterList.escapeXml(description);
      Message descMessage = new Message("desc");
      descMessage.setText(RosterList.escapeXml(escapedDescription));
      fileMessage.addChild(descMessage);
    }

    // Voice messages add a data form with the voicemessage tag and the duration in seconds.
    if (voiceMessage)
    {
      Message xMessage = new Message("x");
      xMessage.setAttribute("xmlns", "jabber:x:data");
      xMessage.setAttribute("type", "result");
      fileMessage.addChild(xMessage);

      Message tagsField = new Message("field");
      tagsField.setAttribute("var", "tags");
      xMessage.addChild(tagsField);

      Message tagsValue = new Message("value");
      tagsValue.setText("voicemessage");
      tagsField.addChild(tagsValue);

      Message durationField = new Message("field");
      durationField.setAttribute("var", "duration");
      xMessage.addChild(durationField);

      Message durationValue = new Message("value");
      durationValue.setText(RosterList.toSeconds(duration));
      durationField.addChild(durationValue);
    }

    Message featureMessage = new Message("feature");
    featureMessage.setAttribute("xmlns", "http://jabber.org/protocol/feature-neg");
    siMessage.addChild(featureMessage);

    Message formMessage = new Message("x");
    formMessage.setAttribute("xmlns", "jabber:x:data");
    formMessage.setAttribute("type", "form");
    featureMessage.addChild(formMessage);

    Message methodField = new Message("field");
    methodField.setAttribute("var", "stream-method");

    // The avatar upload offers a single stream method; other services use list-multi.
    if (!service.equals("avatar"))
    {
      methodField.setAttribute("type", "list-multi");
    }

    else
    {
      methodField.setAttribute("type", "list-single");
    }

    formMessage.addChild(methodField);

    Message optionMessage = new Message("option");
    methodField.addChild(optionMessage);

    Message optionValue = new Message("value");
    optionValue.setText("http://jabber.org/protocol/ibb");
    optionMessage.addChild(optionValue);

    return iqStanza;
  }

  public static IqStanza buildPhonebookMerge(String from, PhonebookEntry[] entries, Vector groupIds)
  {
    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "set");
    iqStanza.setAttribute("from", from);
    iqStanza.setAttribute("to", "friends." + AppState.getDomain());
    iqStanza.setAttribute("id", "ff-001");

    Message pbMessage = new Message("pb");
    pbMessage.setAttribute("xmlns", "nimbuzz:phonebook#merge");
    pbMessage.setAttribute("did", AppState.getDeviceId());

    Hashtable hashtable = getDeviceProperties();
    String vendor = (String) hashtable.get("vendor");
    String model = (String) hashtable.get("model");
    pbMessage.setAttribute("dt", vendor + " " + model);

    if (entries != null)
    {
      for (int i = 0; i < entries.length; i++)
      {
        // Only entries with status 0 are merged; each number becomes an n child, and each group id
        // an e child with g.
        if (entries[i].status == 0)
        {
          Message entryMessage = new Message("e");
          entryMessage.setAttribute("l", String.valueOf(entries[i].hashCode()));

          for (int j = 0; j < entries[i].numbers.length; j++)
          {
            String number = entries[i].numbers[j];
            Message numberMessage = new Message("n");
            numberMessage.setText(number);
            entryMessage.addChild(numberMessage);
          }

          pbMessage.addChild(entryMessage);
        }
      }
    }

    if (groupIds != null)
    {
      Enumeration enumeration = groupIds.elements();

      while (enumeration.hasMoreElements())
      {
        int groupId = ((Integer) enumeration.nextElement()).intValue();
        Message entryMessage = new Message("e");
        entryMessage.setAttribute("g", String.valueOf(groupId));
        pbMessage.addChild(entryMessage);
      }
    }

    // nothing to merge: no request
    if (pbMessage.getChildren() != null && pbMessage.getChildren().size() != 0)
    {
      iqStanza.addChild(pbMessage);
      return iqStanza;
    }

    return null;
  }

  public static IqStanza buildPhonebook(String from, PhonebookEntry[] entries)
  {
    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "set");
    iqStanza.setAttribute("from", from);
    iqStanza.setAttribute("to", "friends." + AppState.getDomain());
    iqStanza.setAttribute("id", "ff-001");

    Message pbMessage = new Message("pb");
    pbMessage.setAttribute("xmlns", "nimbuzz:phonebook");
    pbMessage.setAttribute("did", AppState.getDeviceId());

    Hashtable hashtable = getDeviceProperties();
    String vendor = (String) hashtable.get("vendor");
    String model = (String) hashtable.get("model");
    pbMessage.setAttribute("dt", vendor + " " + model);

    try
    {
      // Sends every entry; an index error ends the list early, and the entries added so far are
      // sent.
      for (int i = 0; i < entries.length; i++)
      {
        Message entryMessage = new Message("e");
        entryMessage.setAttribute("l", String.valueOf(entries[i].hashCode()));

        for (int j = 0; j < entries[i].numbers.length; j++)
        {
          String number = entries[i].numbers[j];
          Message numberMessage = new Message("n");
          numberMessage.setText(number);
          entryMessage.addChild(numberMessage);
        }

        pbMessage.addChild(entryMessage);
      }
    }

    catch (IndexOutOfBoundsException e)
    {
    }

    iqStanza.addChild(pbMessage);
    return iqStanza;
  }

  public static void sendRoomIgnoreList(String roomName)
  {
    // Builds one list from the own ignore list followed by the room's marked list.
    Vector ignoredNicks = ignored;
    Vector roomNicks = RosterScreen.markedJids;
    int ignoredCount;

    if (ignoredNicks == null)
    {
      ignoredCount = 0;
    }
    else
    {
      ignoredCount = ignoredNicks.size();
    }

    Vector allNicks = new Vector();

    int i;

    if (ignoredNicks != null)
    {
      for (i = 0; i < ignoredNicks.size(); i++)
      {
        allNicks.addElement(ignoredNicks.elementAt(i));
      }
    }

    if (roomNicks != null)
    {
      for (i = 0; i < roomNicks.size(); i++)
      {
        allNicks.addElement(roomNicks.elementAt(i));
      }
    }

    IqStanza iqStanza = new IqStanza();

    iqStanza.setAttribute("from", AppState.getUserJid());
    iqStanza.setAttribute("id", "NIgRoomU");
    iqStanza.setAttribute("to", roomName + "@conference." + AppState.getDomain());
    iqStanza.setAttribute("type", "set");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "http://jabber.org/protocol/muc#ignore");
    iqStanza.addChild(queryMessage);

    for (i = 0; i < allNicks.size(); i++)
    {
      Message itemMessage = new Message("item");
      queryMessage.addChild(itemMessage);
      itemMessage.setAttribute("ignore", allNicks.elementAt(i).toString());
      // nicks from the own ignore list get "0", those from the room list "1"
      itemMessage.setAttribute("value", i < ignoredCount ? "0" : "1");
    }

    dispatch(iqStanza);
  }

  public void requestShopToken()
  {
    // Asks for a shop token with the branch and the version's major and minor parts. A missing
    // version counts as "0.0.0", and the version must contain at least one dot.
    connecting = false;
    AppState.beginRequest();

    showInfoItem(1, null, AppState.getString((short) 781), this);

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "get");
    iqStanza.setAttribute("to", "token." + AppState.getDomain());
    iqStanza.setAttribute("id", "NWorldToken");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "nimbuzz:token");
    iqStanza.addChild(queryMessage);

    Message typeMessage = new Message("type");
    typeMessage.setText("shop");
    queryMessage.addChild(typeMessage);

    Message branchMessage = new Message("branch");
    branchMessage.setText(Nimbuzz.getBranch());
    queryMessage.addChild(branchMessage);

    Message versionMessage = new Message("version");
    queryMessage.addChild(versionMessage);

    String version = Nimbuzz.getVersion();
    if (version == null || version.length() == 0)
    {
      version = "0.0.0";
    }

    String[] versionArray = AppState.split(version, '.');

    Message majorMessage = new Message("major");
    majorMessage.setText(versionArray[0]);
    versionMessage.addChild(majorMessage);

    Message minorMessage = new Message("minor");
    minorMessage.setText(versionArray[1]);
    versionMessage.addChild(minorMessage);

    Message categoryMessage = new Message("category");
    categoryMessage.setText("");
    queryMessage.addChild(categoryMessage);

    dispatch(iqStanza);
  }

  public static void requestVersionCheck()
  {
    // Asks the update service about this build. The version needs three parts; an empty version
    // counts as "0.0.0".
    String version = Nimbuzz.getVersion();
    if (version == null || version.length() == 0)
    {
      version = "0.0.0";
    }

    String brand = Nimbuzz.getBrand();
    String model = Nimbuzz.getModel();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("to", "update." + AppState.getDomain());
    iqStanza.setAttribute("type", "get");
    iqStanza.setAttribute("id", "NVM");

    Message vmMessage = new Message("vm");
    vmMessage.setAttribute("xmlns", "http://nimbuzz.com/protocol/versionmanagement");
    vmMessage.setAttribute("type", "short");

    Message variantMessage = new Message("variant");

    Message branchMessage = new Message("branch");
    branchMessage.setText(Nimbuzz.getBranch());
    variantMessage.addChild(branchMessage);

    Message brandMessage = new Message("brand");
    brandMessage.setText(brand);
    variantMessage.addChild(brandMessage);

    Message modelMessage = new Message("model");
    modelMessage.setText(model);
    variantMessage.addChild(modelMessage);

    vmMessage.addChild(variantMessage);

    Message versionMessage = new Message("version");

    String[] versionArray = AppState.split(version, '.');

    Message majorMessage = new Message("major");
    majorMessage.setText(versionArray[0]);
    versionMessage.addChild(majorMessage);

    Message minorMessage = new Message("minor");
    minorMessage.setText(versionArray[1]);
    versionMessage.addChild(minorMessage);

    Message buildMessage = new Message("build");
    buildMessage.setText(versionArray[2]);
    versionMessage.addChild(buildMessage);

    vmMessage.addChild(versionMessage);

    iqStanza.addChild(vmMessage);

    dispatch(iqStanza);
  }

  public static void requestTellUsToken()
  {
    // Asks for a feedback token from a fixed host rather than one derived from the domain.
    String version = Nimbuzz.getVersion();
    if (version == null || version.length() == 0)
    {
      version = "0.0.0";
    }

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "get");
    iqStanza.setAttribute("to", "token.nimbuzz.com");
    iqStanza.setAttribute("id", "token");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "nimbuzz:token");
    iqStanza.addChild(queryMessage);

    Message typeMessage = new Message("type");
    typeMessage.setText("tell-us");
    queryMessage.addChild(typeMessage);

    Message branchMessage = new Message("branch");
    branchMessage.setText(Nimbuzz.getBranch());
    queryMessage.addChild(branchMessage);

    Message versionMessage = new Message("version");
    queryMessage.addChild(versionMessage);

    String[] versionArray = AppState.split(version, '.');

    Message majorMessage = new Message("major");
    majorMessage.setText(versionArray[0]);
    versionMessage.addChild(majorMessage);

    Message minorMessage = new Message("minor");
    minorMessage.setText(versionArray[1]);
    versionMessage.addChild(minorMessage);

    dispatch(iqStanza);
  }

  public static void sendDiscoInfoResult(String to, String requestId)
  {
    // Answers disco info: a client of type phone supporting disco info and IBB, plus a form with
    // branch, brand, model, version parts and language.
    String version = Nimbuzz.getVersion();
    if (version == null || version.length() == 0)
    {
      version = "0.0.0";
    }

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("id", requestId);
    iqStanza.setAttribute("type", "result");
    iqStanza.setAttribute("to", to);

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "http://jabber.org/protocol/disco#info");

    Message identityMessage = new Message("identity");
    identityMessage.setAttribute("category", "client");
    identityMessage.setAttribute("type", "phone");
    queryMessage.addChild(identityMessage);

    Message featureMessage = new Message("feature");
    featureMessage.setAttribute("var", "http://jabber.org/protocol/disco#info");
    queryMessage.addChild(featureMessage);

    Message featureMessage2 = new Message("feature");
    featureMessage2.setAttribute("var", "http://jabber.org/protocol/ibb");
    queryMessage.addChild(featureMessage2);

    iqStanza.addChild(queryMessage);

    Message xMessage = new Message("x");
    xMessage.setAttribute("type", "result");
    xMessage.setAttribute("xmlns", "jabber:x:data");
    queryMessage.addChild(xMessage);

    Message fieldMessage = new Message("field");
    fieldMessage.setAttribute("var", "FORM_TYPE");
    fieldMessage.setAttribute("type", "hidden");
    xMessage.addChild(fieldMessage);

    Message valueMessage = new Message("value");
    valueMessage.setText("http://www.nimbuzz.com/en/protocol/clientversion");
    fieldMessage.addChild(valueMessage);

    String language = UiHelper.getLocaleCode();

    String[] versionArray = AppState.split(version, '.');

    addField(xMessage, "label", "branch", Nimbuzz.getBranch());
    addField(xMessage, "label", "brand", Nimbuzz.getBrand());
    addField(xMessage, "label", "model", Nimbuzz.getModel());
    addField(xMessage, "label", "major", versionArray[0]);
    addField(xMessage, "label", "minor", versionArray[1]);
    addField(xMessage, "label", "build", versionArray[2]);
    addField(xMessage, "label", "language", language);

    dispatch(iqStanza);
  }

  public static void sendVersionResult(String to, String eventid)
  {
    // Answers a version query with the client name and "version brand_model".
    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("id", eventid);
    iqStanza.setAttribute("type", "result");
    iqStanza.setAttribute("to", to);

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "jabber:iq:version");

    Message nameMessage = new Message("name");
    nameMessage.setText("Nimbuzz MIDP");

    Message versionMessage = new Message("version");
    versionMessage.setText(Nimbuzz.getVersion() + " " + Nimbuzz.getBrand() + "_" + Nimbuzz.getModel());

    queryMessage.addChild(nameMessage);
    queryMessage.addChild(versionMessage);

    iqStanza.addChild(queryMessage);

    dispatch(iqStanza);
  }

  public static void requestPhoneNormalization(String countryCode, String phoneNumber)
  {
    // Asks the validate service to normalise a phone number for a country code.
    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("id", "NPhNrNorm");
    iqStanza.setAttribute("to", "validate." + AppState.getDomain());
    iqStanza.setAttribute("type", "get");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "nimbuzz:normalize");

    Message nMessage = new Message("n");
    nMessage.setAttribute("cc", countryCode);
    nMessage.setText(RosterList.escapeXml(phoneNumber));
    queryMessage.addChild(nMessage);

    iqStanza.addChild(queryMessage);

    dispatch(iqStanza);
  }

  public static void requestClientConfig()
  {
    // Requests the client configuration, id NClntConf.
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("id", "NClntConf");
    iqStanza.setAttribute("to", "clientconf." + AppState.getDomain());
    iqStanza.setAttribute("from", userJid);
    iqStanza.setAttribute("type", "get");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "nimbuzz:clientconf");
    iqStanza.addChild(queryMessage);

    dispatch(iqStanza);
  }

  public static void requestNotificationRoster()
  {
    // Requests the notification roster from the proxy service.
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("id", "NNfbleRst");
    iqStanza.setAttribute("type", "get");
    iqStanza.setAttribute("from", userJid);
    iqStanza.setAttribute("to", "proxy." + AppState.getDomain());

    Message rosterMessage = new Message("roster");
    rosterMessage.setAttribute("xmlns", "nimbuzz:notifications");
    iqStanza.addChild(rosterMessage);

    dispatch(iqStanza);
  }

  public static void clearAvatar()
  {
    // Removes the own avatar, id NAvatR.
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "set");
    iqStanza.setAttribute("from", userJid);
    iqStanza.setAttribute("to", "avatar." + AppState.getDomain());
    iqStanza.setAttribute("id", "NAvatR");

    Message avatarMessage = new Message("avatar");
    avatarMessage.setAttribute("xmlns", "nimbuzz:avatar");
    iqStanza.addChild(avatarMessage);

    dispatch(iqStanza);
  }

  public static void requestAvatar(String jid)
  {
    String userJid = AppState.getUserJid();

    // No request is sent while the avatar height is 0; width and height both use the dimension
    // that AppState derives from it.
    int avatarSize = instance.getAvatarHeight();

    if (avatarSize > 0)
    {
      String size = String.valueOf(AppState.getAvatarDimension(avatarSize));

      IqStanza iqStanza = new IqStanza();
      iqStanza.setAttribute("type", "get");
      iqStanza.setAttribute("from", userJid);
      iqStanza.setAttribute("to", "avatar." + AppState.getDomain());
      iqStanza.setAttribute("id", "NAvatReq");

      Message avatarMessage = new Message("avatar");
      avatarMessage.setAttribute("xmlns", "nimbuzz:avatar");
      avatarMessage.setAttribute("jid", jid);
      avatarMessage.setAttribute("height", size);
      avatarMessage.setAttribute("width", size);
      iqStanza.addChild(avatarMessage);

      dispatch(iqStanza);
    }
  }

  public static void checkAvatar(String jid, String avatarMd5)
  {
    // Asks whether a user's avatar with this md5 is current, at the same size.
    int avatarSize = instance.getAvatarHeight();
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "get");
    iqStanza.setAttribute("from", userJid);
    iqStanza.setAttribute("to", "avatar." + AppState.getDomain());
    iqStanza.setAttribute("id", "NAvatChckU");

    String size = String.valueOf(AppState.getAvatarDimension(avatarSize));

    Message avatarMessage = new Message("avatar");
    avatarMessage.setAttribute("jid", jid);
    avatarMessage.setAttribute("md5", avatarMd5);
    avatarMessage.setAttribute("height", size);
    avatarMessage.setAttribute("width", size);
    avatarMessage.setAttribute("xmlns", "nimbuzz:avatar");
    iqStanza.addChild(avatarMessage);

    dispatch(iqStanza);
  }

  public static void openIbb(String receiver, String fileId)
  {
    // Opens an IBB stream with 4096-byte blocks; the id carries the file id after "NFTInitIBB_".
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "set");
    iqStanza.setAttribute("to", receiver + "." + AppState.getDomain());
    iqStanza.setAttribute("from", userJid);
    iqStanza.setAttribute("id", "NFTInitIBB_" + fileId);

    Message openMessage = new Message("open");
    openMessage.setAttribute("xmlns", "http://jabber.org/protocol/ibb");
    openMessage.setAttribute("block-size", "4096");
    openMessage.setAttribute("sid", fileId);
    iqStanza.addChild(openMessage);

    dispatch(iqStanza);
  }

  public static void closeIbb(String chatNode, String actionId)
  {
    // Closes the IBB stream; the id carries the action id after "NFTCloseIBB_".
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("type", "set");
    iqStanza.setAttribute("to", chatNode + "." + AppState.getDomain());
    iqStanza.setAttribute("from", userJid);
    iqStanza.setAttribute("id", "NFTCloseIBB_" + actionId);

    Message closeMessage = new Message("close");
    closeMessage.setAttribute("xmlns", "http://jabber.org/protocol/ibb");
    closeMessage.setAttribute("sid", actionId);
    iqStanza.addChild(closeMessage);

    dispatch(iqStanza);
  }

  public static void sendIbbData(String receiver, String data, int seqno, String id)
  {
    // Sends one IBB data block with its sequence number; the id carries the stream id after
    // "NFTPcktDat_".
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("from", userJid);
    iqStanza.setAttribute("id", "NFTPcktDat_" + id);
    iqStanza.setAttribute("type", "set");
    iqStanza.setAttribute("to", receiver + "." + AppState.getDomain());

    Message dataMessage = new Message("data");
    dataMessage.setAttribute("xmlns", "http://jabber.org/protocol/ibb");
    dataMessage.setAttribute("sid", "" + id);
    dataMessage.setAttribute("seq", "" + seqno);
    dataMessage.setText(data);
    iqStanza.addChild(dataMessage);

    dispatch(iqStanza);
  }

  public static void grantModerator(String roomName, String jid, String nick)
  {
    // Grants admin affiliation to the jid and moderator role to the nick in one iq.
    String userJid = AppState.getUserJid();

    IqStanza iqStanza = new IqStanza();
    iqStanza.setAttribute("from", userJid);

    roomName = RosterList.escapeXml(roomName.toLowerCase());

    iqStanza.setAttribute("to", roomName + "@conference." + AppState.getDomain());

    iqStanza.setAttribute("id", "NGMod");
    iqStanza.setAttribute("type", "set");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "http://jabber.org/protocol/muc#admin");

    Message itemMessage1 = new Message("item");
    itemMessage1.setAttribute("affiliation", "admin");
    itemMessage1.setAttribute("jid", jid);
    queryMessage.addChild(itemMessage1);

    Message itemMessage2 = new Message("item");
    itemMessage2.setAttribute("role", "moderator");
    itemMessage2.setAttribute("nick", nick);
    queryMessage.addChild(itemMessage2);

    iqStanza.addChild(queryMessage);

    dispatch(iqStanza);
  }

  private static IqStanza buildAdminSet(String roomName, String requestId, String[][] roleInfo, String reason)
  {
    IqStanza iqStanza = new IqStanza();
    // Admin set for one item with two attribute pairs and a reason; roleInfo must have two rows.
    iqStanza.setAttribute("to", RosterList.escapeXml(roomName.toLowerCase()) + "@" + "conference." + AppState.getDomain());
    iqStanza.setAttribute("id", requestId);
    iqStanza.setAttribute("type", "set");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "http://jabber.org/protocol/muc#admin");
    iqStanza.addChild(queryMessage);

    Message itemMessage = new Message("item");
    itemMessage.setAttribute(roleInfo[0][0], roleInfo[0][1]);
    itemMessage.setAttribute(roleInfo[1][0], roleInfo[1][1]);
    queryMessage.addChild(itemMessage);

    Message reasonMessage = new Message("reason");
    reasonMessage.setText(reason);
    itemMessage.addChild(reasonMessage);

    return iqStanza;
  }

  private static IqStanza buildAdminQuery(String roomName, String requestId, String key, String value)
  {
    IqStanza iqStanza = new IqStanza();
    // Admin get listing the items that match one attribute.
    iqStanza.setAttribute("to", RosterList.escapeXml(roomName.toLowerCase()) + "@" + "conference." + AppState.getDomain());
    iqStanza.setAttribute("id", requestId);
    iqStanza.setAttribute("type", "get");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "http://jabber.org/protocol/muc#admin");
    iqStanza.addChild(queryMessage);

    Message itemMessage = new Message("item");
    itemMessage.setAttribute(key, value);
    queryMessage.addChild(itemMessage);

    return iqStanza;
  }

  public static void requestRegistrationForm(String service)
  {
    // Requests a transport's registration form.
    IqStanza iqStanza = new IqStanza();

    iqStanza.setAttribute("type", "get");

    iqStanza.setAttribute("to", service + "." + AppState.getDomain());

    iqStanza.setAttribute("id", "NTReg");

    Message queryMessage = new Message("query");
    queryMessage.setAttribute("xmlns", "jabber:iq:register");
    iqStanza.addChild(queryMessage);

    dispatch(iqStanza);
  }

  public static void requestFileDownload(String filename)
  {
    // Requests an IBB download of a stored file.
    IqStanza iqStanza = new IqStanza();

    iqStanza.setAttribute("type", "get");

    iqStanza.setAttribute("to", "saf." + AppState.getDomain());

    iqStanza.setAttribute("id", "NFTGIBBF");

    Message requestMessage = new Message("getfile");
    requestMessage.setAttribute("xmlns", "nimbuzz:filestore");
    filename = RosterList.escapeXml(filename);
    requestMessage.setAttribute("name", filename);
    iqStanza.addChild(requestMessage);

    dispatch(iqStanza);
  }

  public static void requestFileInfo(String filename)
  {
    // Requests info on a stored file, id NFTGFL.
    IqStanza listIbb = new IqStanza();
    listIbb.setAttribute("type", "get");

    listIbb.setAttribute("id", "NFTGFL");
    listIbb.setAttribute("to", "saf." + AppState.getDomain());

    Message stoMsg = new Message("get");
    stoMsg.setAttribute("xmlns", "nimbuzz:filestore");
    filename = RosterList.escapeXml(filename);
    stoMsg.setAttribute("name", filename);
    listIbb.addChild(stoMsg);

    dispatch(listIbb);
  }

  public static void deleteFile(String filename)
  {
    // Deletes a stored file, id NFTDelF.
    IqStanza deleteIbbIq = new IqStanza();
    deleteIbbIq.setAttribute("type", "set");

    deleteIbbIq.setAttribute("id", "NFTDelF");

    deleteIbbIq.setAttribute("to", "saf." + AppState.getDomain());

    Message deleteMessage = new Message("delete");
    deleteMessage.setAttribute("xmlns", "nimbuzz:filestore");
    filename = RosterList.escapeXml(filename);
    deleteMessage.setAttribute("name", filename);
    deleteIbbIq.addChild(deleteMessage);

    dispatch(deleteIbbIq);
  }

    // ---- Members the pieces call that no piece held, written from their use ----

    private void activateInitialScreen() {
        // Makes the canvas current if it is not, then repaints.
        if (display.getCurrent() != canvas) {
            display.setCurrent(canvas);
        }
        repaintCanvas();
    }

    private static IqStanza buildCommand(String id) {
        // Roster query get with the given id.
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "get");
        iq.setAttribute("id", id);
        Message query = new Message("query");
        query.setAttribute("xmlns", "jabber:iq:roster");
        iq.addChild(query);
        return iq;
    }

    private static IqStanza buildPresence(String from, String id) {
        // Empty filestore result; buildPresenceAlt gives the not-allowed error.
        return makeReplyStanza(from, id);
    }

    private static IqStanza buildPresenceAlt(String from, String id) {
        return makeNotAllowedError(from, id);
    }

    private static IqStanza createRoomPresence(String id, String to) {
        // Accepts a stream offer with IBB.
        return buildSiResult(id, to);
    }

    private static void sendRoomPresence(String id, String to) {
        // Empty result acknowledging an IBB step.
        dispatch(buildResultIq(AppState.getJid(), to, id));
    }

    private static IqStanza buildRoomRequest(String from, String target, String room) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "get");
        iq.setAttribute("id", "NRoomQ");
        iq.setAttribute("from", from);
        // Appends "/target" only when a target is given.
        iq.setAttribute("to", RosterList.escapeXml(room.toLowerCase()) + "@conference." + AppState.getDomain() + (target != null ? "/" + target : ""));
        Message query = new Message("query");
        query.setAttribute("xmlns", "http://jabber.org/protocol/disco#info");
        iq.addChild(query);
        return iq;
    }

    private static IqStanza buildSuggestionIq(String from, Suggestion[] suggestions) {
        return buildSuggestionUpdateIq(from, suggestions, null);
    }

    private static IqStanza buildEmptySuggestionIq(String from) {
        return buildSuggestionUpdateIq(from, new Suggestion[0], null);
    }

    private static IqStanza buildSuggestionUpdateIq(String from, Suggestion[] suggestions, Vector nickNames) {
        // A null array gives null; an empty one gives an empty phone book. Nicks are matched to
        // suggestions by index.
        if (suggestions == null) {
            return null;
        }
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "set");
        iq.setAttribute("from", from);
        iq.setAttribute("to", "friends." + AppState.getDomain());
        iq.setAttribute("id", "ff-001");
        Message pb = new Message("pb");
        pb.setAttribute("xmlns", "nimbuzz:phonebook");
        pb.setAttribute("did", AppState.getDeviceId());
        for (int i = 0; i < suggestions.length; i++) {
            Message entry = new Message("e");
            entry.setAttribute("l", String.valueOf(suggestions[i].hashCode()));
            if (nickNames != null && i < nickNames.size() && nickNames.elementAt(i) != null) {
                entry.setAttribute("nick", nickNames.elementAt(i).toString());
            }
            // Each token of a suggestion becomes an n child; a null token array adds none.
            for (int j = 0; suggestions[i].tokens != null && j < suggestions[i].tokens.length; j++) {
                Message number = new Message("n");
                number.setText(suggestions[i].tokens[j]);
                entry.addChild(number);
            }
            pb.addChild(entry);
        }
        iq.addChild(pb);
        return iq;
    }

    private void cancelUpload() {
        // Stops the sender thread, clears the queue and forgets the upload.
        if (fileSender != null) {
            fileSender.stopRunning();
            fileSender = null;
        }
        clearQueue();
        uploadPending = false;
    }

    private void clearDoneFlags() {
        // Clears the three awaited-state flags.
        awaitingReply = false;
        awaitingAuth = false;
        userCancelled = false;
    }

    private void clearScreens() {
        // Closes the wait screen and also clears the overlay and both screen references.
        clearScreens(true);
    }

    private void clearScreens(boolean all) { // the wait screen closes; the overlay a caller just set stays unless all
        if (controller != null) {
            controller.onFinish();
            controller = null;
            if (currentScreen != null) currentScreen2 = currentScreen;
        }
        if (all) {
            overlay = null;
            currentScreen = null;
            currentScreen2 = null;
        }
    }

    private void closeRoom(String room) {
        // Closing a room returns to the chat list or the main list.
        returnToRoster();
    }

    private void closeWaitScreen(boolean keep) {
        // Clears busy and, unless keep is true, closes the wait screen.
        setBusy(false);
        if (!keep) {
            closeInfoScreen();
        }
    }

    private void resetPending() { // the dialog is done: it closes
        pendingCommand = -1;
        awaitingReply = false;
        closeInfoScreen();
    }

    private void refresh(boolean all) {
        // Refreshes the main list; all also refreshes the chat list.
        if (alertScreen2 != null) {
            alertScreen2.refreshItems();
        }
        if (all && formScreen != null) {
            formScreen.refreshItems();
        }
        repaintCanvas();
    }

    private void refreshMainList() {
        if (alertScreen2 != null) {
            alertScreen2.refreshItems();
        }
    }

    private void refreshRoomState() {
        refresh(false);
    }

    private void refreshRoomView() {
        // Repaints the room list after a room goes offline.
        if (menuScreen != null) {
            menuScreen.refreshItems();
        }
        repaintCanvas();
    }

    private void selectRoom(Contact room) {
        if (room != null) {
            AppState.setCurrentRoom(room);
            if (!room.online) { // joined just now: its chat opens in place of the wait dialog
                closeInfoScreen();
                showChatScreenFor(room);
            }
        }
    }

    public void setBusy(boolean busy) {
        // Progress 1 while busy, 0 otherwise, on the displayed screen.
        this.busy = busy;
        if (currentScreen2 != null) {
            currentScreen2.setProgress(busy ? 1 : 0);
        }
        repaintCanvas();
    }

    private void setHFlag(boolean flag) {
        // Stored as 1 or 0.
        hFlag = flag ? 1 : 0;
    }

    private void setLoadingState(boolean loading) {
        // A loading state means a reply is awaited and the screen is busy.
        awaitingReply = loading;
        setBusy(loading);
    }

    private void showContactList(boolean lock) {
        leaveScreen(lock);
    }

    public void showGeoScreen() {
        currentScreen.reset();
        repaintCanvas();
    }

    private void showGroup(RosterGroup group) {
        showGroupEntry(1, group);
    }

    private void startFileSend() {
        // Drops the splash and shows the file manager as both screens.
        releaseMain();
        currentSender.reset();
        currentScreen = currentSender;
        currentScreen2 = currentSender;
        repaintCanvas();
    }

    public static void flushPending() {
        // Shows the deferred alert and then the deferred sync box.
        instance.showPendingAlert();
        instance.flushPendingAlert();
    }

    // ---- Names the callers use for members above ----
    public static boolean isNotifyMessage(MessageStanza stanza) { return isGatewayMessage(stanza); }
    /**
     * The one-line members below are extra names for the methods they call; arguments pass through
     * unchanged.
     */
    public static void addGroupMember(String room, String nick, boolean invited, String password) { joinRoom(room, nick, invited, password); }
    public void handleRosterPush(int mode, RosterEntry from, RosterEntry[] entries) { showContactFormList(mode, from, entries); }
    /** A voice message to the contacts set by setSelectedContacts, when the phone can record. */
    public void showContactDetails() { if (checkRecordingAvailable(false)) requestItems(contacts); }
    /** The chat screen, back on the chat a chosen text or smiley goes to. */
    public void setEditedItem(Object item) { showChatScreenFor(item); }

    /**
     * Accepts a filestore offer with the given id.
     */
    public static void acknowledge(String id) { sendToAccount(id); }
    public static Vector buildEntryList(Vector items) { return toControllerList(items); }
    public void changeState(short state, boolean animate) { openScreen(state, animate); }
    public void switchScreen(short state, boolean animate) { openScreen(state, animate); }
    public void closeAlert() { closeInfoScreen(); }
    public void closeDialog() { closeInfoScreen(); }
    public void dismissDialog() { closeInfoScreen(); }
    public static void createAccount(String service, String user, String password) { registerTransport(service, user, password); }
    public void dispatchAction(int mode, int initialMode) { showHeaderScreen(mode, initialMode); }
    public void navigate(int mode, int initialMode) { showHeaderScreen(mode, initialMode); }
    public void showScreen(int mode, int initialMode) { showEditFormAt(mode, initialMode); }
    public static RosterEntry[] extractEntries(Vector items, String action) { return filterRosterItemsByAction(items, action); }
    public static void fillLists(IqStanza iq, Vector names, Vector codes, String[] selected) { parseCountryList(iq, names, codes, selected); }
    public void forceDefaultLanguage() { applyLanguageSelection(); }
    public static int getAvailableWidth() { return getCurrentScreenWidth(); }
    public static ChatController getChatController() { return getPrimaryChatController(); }
    public static ChatController getCp() { return getPrimaryChatController(); }
    public static MainCanvas getCuField() { return getCanvas(); }
    public static MainCanvas getCurrentCanvas() { return getCanvas(); }
    public static int getDisplayWidth() { return getCanvasWidth(); }
    public static int getDisplayHeight() { return getCanvasHeight(); }
    public static int getStateA() { return getCanvasWidth(); }
    public static int getStateB() { return getCanvasHeight(); }
    public static int screenWidth() { return getCanvasWidth(); }
    public static int screenHeight() { return getCanvasHeight(); }
    public static String[] getFeatures(Message features) { return getCompressionMethods(features); }
    public static String[] getMechanisms(Message features) { return getSaslMechanisms(features); }
    public static String getFrom(IqStanza stanza) { return getIdSuffix(stanza); }
    public static RosterScreen getFx() { return getRosterScreen(); }
    public static String getLink(IqStanza iq) { return getGetUrl(iq); }
    public static Vector getRosterItems(MessageStanza stanza) { return getRosterXItems(stanza); }
    public static Vector getRosterVector(IqStanza iq) { return getIqRosterX(iq); }
    public static int getTotalCount(IqStanza iq) { return getCountValue(iq); }
    public void initCanvas() {
        if (canvas == null) {
            showCanvas();
        }
    }
    public static boolean isFeaturesStanza(Message stanza) { return isStreamFeatures(stanza); }
    public static boolean isSuccess(Message stanza) { return isSaslSuccess(stanza); }
    /** A group chat room is ready once its configuration form was accepted. */
    public static boolean isSuccess(IqStanza iq) { return isRoomReply(iq); } // the group chat room was made (NIRoom result)
    public static boolean isTextKey(int keyCode) { return isSpecialKey(keyCode); }
    public static void logError(String where) { handleOutOfMemory(where); }
    public static void reportOutOfMemory(String where) { handleOutOfMemory(where); }
    public static void notifyChatState(RosterItem item, String state, int flag, boolean all) { sendChatState(item, state, flag, all); }
    public static void sendMessage(RosterItem item, String state, int flag, boolean all) { sendChatState(item, state, flag, all); }
    public void openChatRequest(int mode, FileEntry request) { startFileTransferItem(mode, request); }
    public void openScreen(short state) { sendShortCommand(state); }
    public void sendCommand(short state) { queueShort(state); }
    public void openScreen(int id, Object data, int keyCode) { showForm(id, data, keyCode); }
    public void showForm(short mode) { showFormScreen(mode, null, (short) 0); }
    public void showForm(int mode, String error, short kind) { showFormScreen(mode, error, kind); }
    public static Vector parseItems(IqStanza iq, int kind) { return parseRoomList(iq, kind); }
    public static RosterEntry[] parseRosterEntries(IqStanza iq) { return parseRoster(iq); }
    public void queueAction(short option) { queueShort(option); }
    /** State 3 is the sign-in: its screen first, then the connection (the login of the account set by AppState.setActiveAccount). */
    public void showScreen(short state) { sendShortCommand(state); if (state == 3) AppState.connect(); }
    public void showScreen(int mode) { showFormScreen(mode, (String) null, (short) 0); }
    public static void queueRosterOp(int mode, String jid, String arg, int flag) { sendPresenceSimple(mode, jid, arg, flag); }
    public static void sendAccountCommand(int mode, String jid, String arg, int flag) { sendPresenceSimple(mode, jid, arg, flag); }
    public static void sendUpdate(int mode, String jid, String arg, int flag) { sendPresenceSimple(mode, jid, arg, flag); }
    /**
     * Advances the sequence counter and discards the returned value.
     */
    public static void removeFirstItem(AppController c) { nextIndex(c); }
    public static void requestDownloadLink(String file) { requestFileInfo(file); }
    public static void requestStore(String service, String id) { openIbb(service, id); }
    public static void sendFileComplete(String service, String id) { closeIbb(service, id); }
    public static void startDownload(String file) { requestFileDownload(file); }
    public void restoreScreen(BaseScreen screen) { setDisplayedScreen(screen); }
    public static void retryLogin() { instance.tryLogin(); }
    public static void sendAccountUpdate(String jid, String name, int subscription, String[] groups) { updateRosterItem(jid, name, subscription, groups); }
    public static void updateContact(String jid, String name, int subscription, String[] groups) { updateRosterItem(jid, name, subscription, groups); }
    public static void sendInvite(String jid, String name, int subscription, String[] groups) { updateRosterItem(jid, name, subscription, groups); }
    public static void updateRosterGroups(String[] jids, String[] names, String[][] groups) { updateRosterItems(jids, names, groups); }
    public static void updateAccount(String email) { updateEmail(email); }
    public static Vector sortEntries(Vector entries) { return sortByDate(entries); }
    public void sendCommand(short state, Object data) { showAccountScreen(state, data); }
    public static void sendLeave(String room) { leaveRoom(room); }
    public void sendMessage(int id, RosterItem item, String text, ScreenListener l) { showInfoItem(id, item, text, l); }
    public void showAlert(int id, RosterItem item, String text, ScreenListener l) { showInfoItem(id, item, text, l); }
    public void showDialog(int id, RosterItem item, String text, ScreenListener l) { showInfoItem(id, item, text, l); }
    public void showDialog(int id, String title, String[] options, ScreenListener l) { showInfoList(id, title, options, l); }
    public void showMessage(int id, RosterItem item, String text, ScreenListener l) { showInfoItem(id, item, text, l); }
    public void showNotice(int id, RosterItem item, String text, ScreenListener l) { showInfoItem(id, item, text, l); }
    public void showPrompt(int id, RosterItem item, String text, ScreenListener l) { showInfoItem(id, item, text, l); }
    public void showNotification(int id, RosterItem item, String text, ScreenListener l) { showInfoItem(id, item, text, l); }
    public void sendShutdownCommand(int id, RosterItem item, String text, String title, ScreenListener l) { showInfoPair(id, item, text, title, l); }
    public void showAlert(int id, RosterItem item, String text, String title, ScreenListener l) { showInfoPair(id, item, text, title, l); }
    public void showAlertDetailed(int id, RosterItem item, String text, String title, ScreenListener l) { showInfoPair(id, item, text, title, l); }
    public void showDialog(int id, RosterItem item, String text, String title, ScreenListener l) { showInfoPair(id, item, text, title, l); }
    public void showNotice(int id, RosterItem item, String text, String title, ScreenListener l) { showInfoPair(id, item, text, title, l); }
    public void showProgress(int id, RosterItem item, String text, String title, ScreenListener l) { showInfoPair(id, item, text, title, l); }
    public static void setQueue(AppController c, Vector stanzas) { setPendingStanzas(c, stanzas); }
    public void setStatusCode(int code) { showCode(code); }
    /**
     * delay is not used; the timer always polls every 500 ms.
     */
    public void setTimeout(long delay) { startTimer(delay); }
    public void showAlert(String text, boolean error, boolean replace) { showWait(text, error, replace); }
    public void showAlertFlag(String text, boolean error, boolean replace) { showWait(text, error, replace); }
    public void showError(String text, boolean error, boolean replace) { showWait(text, error, replace); }
    public void showErrorMessage(String text, boolean error, boolean replace) { showWait(text, error, replace); }
    public void showConfirm(int id, ScreenListener l) { showInfoScreen(id, l); }
    public void showListener(int id, ScreenListener l) { showInfoScreen(id, l); }
    public void showScreen(int id, ScreenListener l) { showInfoScreen(id, l); }
    public void showContactPicker(int mode, Vector list, boolean onlyMessages, RosterEntry[] contacts, int winner) { startFileList(mode, list, onlyMessages, contacts, winner); }
    public void showFormWithItems(int mode, Vector list, boolean onlyMessages, RosterEntry[] contacts, int winner) { startFileList(mode, list, onlyMessages, contacts, winner); }
    public void showList(int mode, Vector list, boolean onlyMessages, RosterEntry[] contacts, byte[] data, long chunk) { startFileListWithData(mode, list, onlyMessages, contacts, data, chunk); }
    public void showRequestForm(int mode, FileEntry request, AppController parent, int action) { startFileTransfer(mode, request, parent, action); }
    public void showDialog(T9InputItem item) { setOverlay(item); }
    public void showItemActionFlag(int mode, RosterEntry entry, boolean forward) { showContactForm(mode, entry, forward); }
    public void showScreenForced(int mode, AppController item, boolean flag) { showUserDetail(mode, item, flag); }
    public static void showTextInput(TextField parent, TextBoxListener listener, String title, String text, int maxLength, int constraints,
            boolean numeric, String helpText, String leftText, boolean suggestions) {
        instance.showTextBox(parent, listener, title, text, maxLength, constraints, numeric, helpText, leftText, suggestions);
    }
    public void handle(ChatController ad) { onAdResponse(ad); }
    public void onSelect(int option) { onMenuCommand(option); } // the left soft key of a message box: its action (AppController.6; Retry for 5, Reply for 9)
    public void onKeyPress(int option) { onDismiss(option); } // the right one: dismiss (AppController.8)
    public void onList(int type, Vector list) { startFileSearch(type, list); }

    private static boolean isBlank(String text) {
        // True for null or white space only.
        return text == null || text.trim().length() == 0;
    }

    /** "2009-05-01T12:30:05Z" (or with a space) to {"2009-05-01", "12:30:05"}. */
    private static String[] splitDateTime(String stamp) {
        if (stamp == null) {
            return new String[] {"", ""};
        }
        // The date ends at 'T', or at a space when there is no 'T'; without either, the whole text
        // is the date.
        int sep = stamp.indexOf('T') >= 0 ? stamp.indexOf('T') : stamp.indexOf(' ');
        if (sep < 0) {
            return new String[] {stamp, ""};
        }
        String time = stamp.substring(sep + 1);
        int end = time.length();
        for (int i = 0; i < time.length(); i++) {
            char c = time.charAt(i);
            // The time ends at a fraction, a zone or an offset. For example, "12:30:05.123+01:00"
            // gives "12:30:05"; a '-' at index 0 does not end it.
            if (c == '.' || c == 'Z' || c == '+' || (c == '-' && i > 0)) { end = i; break; }
        }
        return new String[] {stamp.substring(0, sep), time.substring(0, end)};
    }

    // ---- RosterScreen's MUC list and roster edit calls ----

    public static void requestModeratorList(String room) { sendKickUser(room); }
    public static void requestAdminList(String room) { sendRoleBan(room); } // 15 ban: the participants
    public static void requestOutcastList(String room) { sendBanUser(room); } // 16 unban: the banned users
    public static void requestOwnerList(String room) { sendNonModList(room); }
    public static void requestMemberList(String room) { requestRoomUsers(room); }
    public static void requestMarkedList(String room) { requestRoomIgnoreList(room); }
    public static void saveMarkedList(String room) { sendRoomIgnoreList(room); }
    public static boolean isModeratorListResult(IqStanza iq) { return isUsersToKick(iq); }
    public static boolean isAdminListResult(IqStanza iq) { return isUsersToBan(iq); }
    public static boolean isOutcastListResult(IqStanza iq) { return isBannedUsersList(iq); }
    public static boolean isOwnerListResult(IqStanza iq) { return isNonModUsers(iq); }
    public static boolean isMemberListResult(IqStanza iq) { return isDeleteRoomUsers(iq); }
    public static boolean isMarkedListResult(IqStanza iq) { return isIgnoreRoomList(iq); }
    public static boolean isMarkedListSaved(IqStanza iq) { return isIgnoreRoomUsers(iq); }
    public static String[] getModeratorList(IqStanza iq) { return parseContactList(iq); }
    public static String[] getAdminList(IqStanza iq) { return parseGroupList(iq); }
    public static String[] getOutcastList(IqStanza iq) { return parseRoomList(iq); }
    public static String[] getOwnerList(IqStanza iq) { return parseContactList(iq); }
    public static String[] getMemberList(IqStanza iq) { return parseMemberList(iq); }
    public static String[] getMarkedList(IqStanza iq) { return parseIgnoreList(iq); }
    public static void setModerator(String room, String nick) { kickUser(room, nick); }
    public static void setAdmin(String room, String jid) { banUser(room, jid); }
    public static void setOutcast(String room, String jid) { unbanUser(room, jid); }
    public static void setOwner(String room, String jid, String nick) { grantModerator(room, jid, nick); }
    public static void createSession(int mode, String jid, String arg, int flag, String server, String resource) { sendPresenceExtended(mode, jid, arg, flag, server, resource); }
    public static void sendRosterAction(RosterItem item, String state, int flag, boolean all) { sendChatState(item, state, flag, all); }
    public static void sendRosterUpdate(RosterItem item, String text, int event, boolean prefs, String receipt) { sendChatStateMessage(item, text, event, prefs, receipt); }

    // ---- Members the other classes call that no piece held, written from their callers ----

    /** Start path: the MIDlet shows the InitialScreen (state 0, which loads the stored data); its timer then lands here. */
    public void startApplication() {
        // Rebuilds the caps list, then continues startup if a language is loaded, or opens
        // language screen 16 otherwise.
        resetCachedList(); // the caps extensions of the own presence (tryLogin does the same)
        if (AppState.isLanguageLoaded()) {
            processPendingItem();
        } else {
            openScreen((short) 16, true);
        }
    }

    public void continueStartup() { processPendingItem(); }
    public void showLanguageStep(int step) { showListScreen(step); }
    public void openAction(short state) { sendShortCommand(state); }
    public void openSection(short state) { queueShort(state); }
    public void showRoster() { leaveScreen(false); }
    public void showMainScreen() { leaveScreen(false); }
    public void showHome() { closeInfoScreen(); }
    public void showContactList() { leaveScreen(false); }
    public void showStartScreen() { leaveScreen(false); }
    public void showLogin() { queueShort((short) 3); }
    public void showSettings() { leaveScreen(false); } // ProfileScreen mode 9's Back: the contact list
    public void openSettings() { startLoading(AppState.getTestUrl()); } // the built-in browser on the JAD's TestUrl
    public void showMenu() { leaveScreen(false); } // the profile's saving notice cancelled: the contact list
    public void navigateTo(int mode) { showHeaderScreen(mode, -1); }
    public void showScreenById(int mode) { showListScreen(mode); }
    public void showView(int mode) { showGroupChatScreen(mode); } // back to the group list (RosterGroupForm mode 2)
    public void openMenu(int mode) { showListScreen(mode); }
    public void goTo(int state) { showHeaderScreen(state, -1); }
    public void goToScreen(int state) { showListScreen(state); }
    public void openPanel(int mode, Object data) { showEditForm(mode, data); }
    public void sendAction(int mode, Object data) { showEditForm(mode, data); }
    public void openGroupForm(int mode, RosterGroup group) { showGroupEntry(mode, group); }
    public void openItem(Object item) { showChatScreenFor(item); }
    public void open(Object item) { showChatScreenFor(item); }
    public void openItem(int mode, AppController item) { showScreenFor(mode, item); }
    public void reopenFileManager(int mode, FileEntry file) { startFileTransferItem(mode, file); }
    public void openFolder(ScreenListener listener) { requestFileStoreList(listener); }
    public void onCancel() { onCancel(46); }
    public void saveProfile(UserProfile profile, int kind) { sendProfileUpdate(profile, kind); }
    public void showItem(String jid) { openProfile(jid, 0); }
    public void showErrorCode(short id) { openScreen(id, true); }
    public void showError(short id, boolean replace) { openScreen(id, replace); }
    public void showVoicemail(String version, String url) { promptWith(version, url); }
    public void confirmAccountAction() { showConfirmDialog(); }
    public void clearScreen() { closeInfoScreen(); }
    /** Camera settings closed: on to the photo that waited for the camera test (checkPendingAction), else to the settings. */
    public void closeSnapshotSettings() {
        AppState.saveSettings();
        // A capture waiting on awaitingAuth with a file manager still capturing is shown now;
        // otherwise account screen 7 opens.
        if (awaitingAuth && currentSender != null && !currentSender.isNotCapturing()) {
            awaitingAuth = false;
            startFileSend();
        } else {
            queueShort((short) 7);
        }
    }
    public void exitScreen() { goBack(); }
    public void popScreen() { closeInfoScreen(); }
    public void showPrevious() { goBack(); }
    public void returnToPrevious() { goBack(); }
    public void restoreScreen() { goBack(); }
    public void reconnect() { tryLogin(); }
    public static void retryConnect() { instance.showScreen((short) 3); } // the sign-in again, with the account of the failed one
    public void setSelectedContacts(RosterEntry[] entries) { setPendingItems(entries); }
    public void setPendingState(int state) { returnFromContact(state); }
    public void setClosing(boolean closing) { this.closing = closing; }
    public boolean isBusy() { return busy; }
    public boolean isConnected() { return connected; }
    public long getTimeout() { return currentMode(); }
    public static boolean isWriterEnabled() { return active; }
    public void showLoading() { setBusy(true); }
    public void hideLoading() { setBusy(false); closeInfoScreen(); }
    public void prepareVideoDisplay() { resumeCanvas(); }
    public static void refreshDisplay() { repaintCanvas(); }
    public static void repaint() { repaintCanvas(); }
    public static void refreshList() { repaintCanvas(); }
    public static void refreshContactStatus(String jid) { repaintCanvas(); }
    /**
     * An InfoScreen over anything but a map returns to the main list; otherwise the screen
     * repaints.
     */
    public void refreshView() { if (currentScreen2 instanceof InfoScreen && !(currentScreen instanceof MapImageScreen)) leaveScreen(false); else repaintCanvas(); }
    public void updateScreen() { repaintCanvas(); }
    public void updateProgress() { wakeWorker(); } // a data block was taken: the file sender sends the next
    public void updateProgress(long value) { repaintCanvas(); }
    public static void refreshRoster() { instance.refreshMainList(); }
    public static void clearSession() { resetSession(); }
    public static void clearChats() {
        // Clears open chats only when the chat list exists.
        if (formScreen != null) {
            RosterScreen.resetItems();
        }
    }
    public static void clearInput() { clearInput(true); }
    public static void clearInput(boolean repaint) {
        // Removes the overlay, repainting only when asked.
        instance.overlay = null;
        if (repaint) {
            repaintCanvas();
        }
    }
    public static void resetPendingState() { resetPendingCommand(); }
    public static void checkPending() {
        // Quits through closeIfLoggedIn only while a session is active.
        if (sessionActive) {
            closeIfLoggedIn();
        }
    }
    public static Suggestion[] getCsArray() { return getSuggestions(); }
    public static RosterScreen getFloatView() { return formScreen; }
    public static RosterScreen getRoomRegistry() { return formScreen; }
    public static RosterGroupForm getGroupView() { return groupForm; }
    public static AvatarManager getAvatarManager() { return appState; }
    public static AvatarManager getAvatarLoader() { return appState; }
    public UiHelper getDb() { return deviceInfo; }
    public BaseScreen getScreen() { return currentScreen2; }
    public Cancellable getGm() { return formScreen2; }
    public static IqStanza buildIqResult(String id) { return buildDomainResult(id); }
    public void dispatchBody(Message stanza) { dispatch(stanza); }
    public static void acceptSubscription(String from, String id) { sendVersionResult(from, id); }
    public static void rejectSubscription(String from, String id) { sendDiscoInfoResult(from, id); }
    public void addIgnored(String ext) { addCached(ext); }
    public void removeIgnored(String ext) { removeCached(ext); }
    public void resetRoster() { resetCachedList(); }
    public void requestInfo(String jid) { sendProfileRequest(jid); }
    public static void openExternal(String transportJid) { unregisterTransport(transportJid); }
    public static void joinRoom(String room) { joinRoom(room, AppState.getUsername(), false, null); }
    public static void joinRoomRequest(String room, String password) { submitRoomConfig(room, password); }
    public static void inviteToRoom(String room, String[] jids) { sendRoomInvite(room, jids); }
    public static void sendTo(String jid, String text) { sendChat(jid, text); }
    public static void sendToAll(String[] jids, String text) {
        for (int i = 0; i < jids.length; i++) {
            sendChat(jids[i], text);
        }
    }
    public static IgnoreStore getIgnoreStore() { return IgnoreStore.getInstance(); }

    /** Goes back to the screen kept for return, else to the main list. */
    public void goBack() {
        // Restores the saved screen once; otherwise returns to the main list.
        if (returnScreen != null) {
            releaseMain();
            currentScreen = returnScreen;
            currentScreen2 = returnScreen;
            returnScreen = null;
            repaintCanvas();
        } else {
            leaveScreen(false);
        }
    }

    public static void sendRoomDelete(String room) {
        // Destroys a room as its owner.
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "set");
        iq.setAttribute("id", "NDelRoom");
        iq.setAttribute("to", RosterList.escapeXml(room.toLowerCase()) + "@conference." + AppState.getDomain());
        Message query = new Message("query");
        query.setAttribute("xmlns", "http://jabber.org/protocol/muc#owner");
        query.addChild(new Message("destroy"));
        iq.addChild(query);
        dispatch(iq);
    }

    /**
     * Marks the version as checked and continues to language step 2 when a language is loaded, or
     * to step 1 otherwise.
     */
    public void onUpToDate() { ChatController.versionChecked = true; showLanguageStep(AppState.isLanguageLoaded() ? 2 : 1); }
    public void onUpdateAvailable(String version, String url) { promptWith(version, url); }
    public void onSuccess(int code) { hideAlert(); }
    public void onFailure(int code) { showError(code); }
    public void onData(byte[] data) { onData(data, 0L); }

    // RosterScreen's room/group chat actions (id = room name): a text to send (renameItem) or leaving (removeItem); they wait while the text is being edited
    public static void setEditing(boolean on) { editing = on; }
    public static void renameItem(String id, String name) {
        // Queued while text is edited; otherwise sent at once, together with anything queued
        // before.
        pendingActions.addElement(new String[] {id, name});
        if (!editing) {
            commitPendingActions();
        }
    }
    public static void removeItem(String id) {
        // A null text marks the entry as leaving the room.
        pendingActions.addElement(new String[] {id, null});
        if (!editing) {
            commitPendingActions();
        }
    }
    public static void commitPendingActions() {
        // Sends the queued actions in order (leave or group message), then empties the queue.
        for (int i = 0; i < pendingActions.size(); i++) {
            String[] action = (String[]) pendingActions.elementAt(i);
            if (action[1] == null) {
                leaveRoom(action[0]);
            } else {
                sendGroupMessage(action[0], action[1]);
            }
        }
        clearPendingActions();
    }
    public static void clearPendingActions() { pendingActions.removeAllElements(); }
    public static void clearStoredItem() { instance.currentRosterItem = null; }
    public void showScreenFor(int id, ScreenListener listener) { showInfoScreen(id, listener); }
    public void queueCommand(short command, String arg) { queueCommand(command, arg, null); }
    public void refresh() { closeInfoScreen(); }
    public void showMessage(short state) { queueShort(state); }
    public void showMessage(int mode, int initialMode) { showHeaderScreen(mode, initialMode); }
    public int getCodeThree() { return pendingAction; }
    public void setCodeThreeValue(int remaining) { pendingAction = (short) remaining; }
    public static void resetCodeThree() { setCodeThree(); }
    public static String getBodyText(MessageStanza message) { return getMessageSender(message); } // the room name (user part of from)
    /**
     * Text of the body child.
     */
    public static String getMessageText(Message message) { return message.getChildText("body"); }
    public static String getGroupJid(MessageStanza message) {
        String from = message.getAttribute("from");
        // The jid without its resource; a from without '/' is returned as is.
        return from != null && from.indexOf('/') != -1 ? from.substring(0, from.indexOf('/')) : from;
    }
    public static boolean isPhonebookRoster(IqStanza iq) { return isFf002(iq); }
    public static Vector getStanzaList(IqStanza iq) { return parseFileList(iq); }
    public static int getResultCode(IqStanza iq) { return getIqKind(iq); }
    public static void handleReply(IqStanza iq) { instance.handleIqResult(iq, getIqKind(iq)); }
    /**
     * Joins with the nick, passing the room's statusText as the password when the room is known.
     */
    public static void openChatWith(String room) { Contact c = AppState.findRoom(room); joinRoom(room, AppState.getUsername(), false, c != null ? c.statusText : null); }
    public static void selectAccount(String network) { requestRegistrationForm(network); }
    public static void resetAccount() { instance.resetAll(); }
    public void applyFilter(int mode) { showGroupsScreen(mode); }
    public void setViewMode(int mode) { showHeaderScreen(mode, -1); }
    public void setVisibleFlag(boolean flag) { visible = flag; }
    public static boolean isFlagAf() { return logUpdatePending; }
    /** Sign out: the session ends (no automatic sign-in at the next start), the connection closes, the sign-in screen shows. */
    public void closeChat() { AppState.logOut(AppState.getAccount()); AppState.getServerConnection().resetSession(); returnToMain(); }
    public boolean ensureSession(boolean showProfile) { return checkRecordingAvailable(showProfile); }
    public void showScreen(int mode, Popup popup) { showChatHistory(mode, popup); }
    public void notifyCommand(int mode) { showOptions(mode); } // the smileys for the text box (OptionListScreen mode 1)
    public void showTab(int mode) { showGroupChatScreen(mode); }
    public void showSearchResults() { showContactWizard(); }
    public void showUserList() { showChatScreen(); }
    public void prepareConference(RosterEntry[] entries) { setPendingItems(entries); }
    public boolean canStartConference(boolean showProfile) { return checkRecordingAvailable(showProfile); }
    public void startConference(RosterEntry[] entries) { requestItems(entries); }
    public boolean isCallEnabled() { return AppState.getConfig().mediaSupported || authorized; }
    public static IqStanza buildStanza(String code) { return createVerifyCodeRequest(code); }
    public IqStanza getLastStanza() { return createVerifyRequest(); }
    public void onEmptyInput() { showWait(AppState.getString((short) 709), true, false); }
    public void finishRegistration() { goBack(); }
    public void navigate(int mode, Object data) { showEditForm(mode, data); }
    public void openScreen(int mode, AppController item) { showScreenFor(mode, item); }
    public void openScreen(int mode, Object data) { showEditForm(mode, data); }
    public void openContact(Contact room) { showChatScreenFor(room); }
    /**
     * The second argument becomes the data text and the fourth the stream id, so sid and data swap
     * names between here and sendIbbData.
     */
    public static void sendValidateRequest(String to, String sid, int seq, String data) { sendIbbData(to, sid, seq, data); }
}
