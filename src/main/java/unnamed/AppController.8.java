package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class AppController implements Listener, ScreenListener, ActionHandler, ResultListener, Cancellable
{
    protected static InfoScreen controller;

    // The connection controller instance
    private static ServerConnectionController connectionController;

    private static int port;

    // Default value in sec if timeout value not set in jad
    private static int timeoutSeconds = 60;

    private static Nimbuzz app;

    private static ChatController primaryChatController;
    private static BaseScreen currentScreen;
    private static BaseScreen currentScreen2;
    
    private static AccountScreen alertScreen;
    
    private static ContactListScreen2 alertScreen2;

    private static RosterGroupForm groupForm;

    private static TextInputBox chatScreen;

    private static RosterScreen formScreen;

    private static AccountWizardScreen fileHandler;

    private static RoomListScreen menuScreen;

    private static InitialScreen formScreen2;

    private static int counter;

    private static UiHelper deviceInfo;

    private static AppState appState;

    private  static boolean active;


    private static Vector cachedList;
    private static ChatController chatController;
    private static ChatRequest
        chatRequest;
    private static int defaultMode, fallbackMode;

    public String folderName;
    public String rawId;

    public String linkUrl;

    private static AppController instance;

    private static MainCanvas canvas;

    private static Display display;
    
    private static short connectState;
    
    private static Suggestion[] suggestions;
    private static boolean notified;
    private static boolean alertPending;
    private static short lastAction;
    private static String pendingArg1;
    private static String lastError;
    
    private static short pendingAction;
    private static short maxRetry;
    private static boolean chatOnly;
    private static boolean bookmarksReady;
    private static boolean featureEnabled;

    public static boolean connected2;
    public static boolean ready;
    public static String statusText;
    public static boolean visible;


    public static FileManagerScreen currentSender;
    public static boolean statusFlag;

    public static String cachedListText;
    public static boolean exitRequested;
    public static int pendingCount;
    // flag values filled by saveFlags
    public static int[] flagsArray;

    public static boolean audioEnabled;


    private boolean away;
    private ControllerListener listener;
    private FileSenderThread profile;
    private Vector pendingStanzas;
    private RosterEntry[] rosterEntries;
    private int lastIndex;
    private EventEditForm alertForm;
    private RosterItem currentRosterItem;
    private RosterScreen pendingRosterScreen;
    private Object[] selectedEntries;
    private BaseScreen previousScreen;
    private RosterEntry[] contacts;
    private boolean awaitingReply;
    private boolean awaitingAuth;
    private boolean amrSupported;
    private T9InputItem pendingItem;

    private boolean busy;
    
    private boolean userCancelled;

    private   long lastTick;
    private   long lastActivity;
    private int pendingCommand;


    
    public String audioExtension;
    public String audioMimeType;
    public boolean selected;
    public int avatarHeight;
    public String password;
    public String platformName;
    public long startTime;
    public boolean connecting;
    public int state;

    
    public void resumeSession()
    {
        if (audioEnabled) setAudioFlag(false);
        exitRequested = true;
        if (currentScreen2 == null) clearScreens(false);

        AppState.resume();
    }
    
    public void returnToMain()
    {
        refreshMainList();

        if (alertScreen == null || currentScreen2 != alertScreen) {
            showDialog(3, (String) null, (short) 0);
        }
    }
    
    public void showConnectionError()
    {
        showDialog(3, AppState.getString((short) 388), (short) 0);

    }
    
    public void showPrompt()
    {
        setOverlay(T9InputItem.createLabeledItem(3, AppState.getString((short) 271), this,
                currentScreen2, AppState.getString((short) 552), null, AppState.getString((short) 8), null));
    }
    
    public void showConfirmDialog()
    {

        BaseScreen screen = currentScreen2;
        int width = (BaseScreen.getScreenWidth() - 20);

        setOverlay(new T9InputItem(15, AppState.getString((short) 767), this, currentScreen2,
                true, width, AppState.getString((short) 766), AppState.getString((short) 59),
                AppState.getString((short) 8), null));
    }
    
    public void showBlockDialog()
    {
        BaseScreen screen = currentScreen2;
        int width = (BaseScreen.getScreenWidth() - 20);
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
        String text = AppState.replace(AppState.getString((short) 768), "{0}",
                AppState.getConfig().title);

        setOverlay(new T9InputItem(16, text, this, currentScreen2, true, width,
                AppState.getString((short) 700), AppState.getString((short) 42), null, null));
    }
    
    private void flushPendingAlert()
    {
        if (alertPending) {
            short action = lastAction;
            String arg1 = pendingArg1;
            String arg2 = lastError;

            setOverlay(T9InputItem.createInputItem(action, this, currentScreen2,
                    arg1, arg2));
            alertPending = false;
            lastAction = -1;
            pendingArg1 = null;
            lastError = null;
        }
    }
    
    public void queueCommand(short command, String arg1, String arg2)
    {
        setOverlay(T9InputItem.createInputItem(command, this, currentScreen2,
                arg1, arg2));
        clearScreens(false);
    }
    
    private static void addField(Message parent, String name, String value,
            String text)
    {
        Message field = new Message("field");
        field.setAttribute(name, value);
        Message valueNode = new Message("value");
        valueNode.setText(RosterList.escape(text));
        field.addChild(valueNode);
        parent.addChild(field);
    }
    
    public static Message compressRequest(String method)
    {
        Message compress = new Message("compress");
        compress.setAttribute("xmlns", "http://jabber.org/protocol/compress");
        Message methodNode = new Message("method");
        methodNode.setText(method);
        compress.addChild(methodNode);
        return compress;
    }
    
    public static Message createHttpBindBody()
    {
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
        Message response = new Message("response");
        response.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-sasl");
        response.setText(text);
        dispatch(response);
    }
    
    public static void emptySaslResponse()
    {
        Message response = new Message("response");
        response.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-sasl");
        dispatch(response);
    }
    
    public static void saslAuth()
    {
        Message auth = new Message("auth");
        auth.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-sasl");
        auth.setAttribute("mechanism", "DIGEST-MD5");
        dispatch(auth);
    }
    
    public static void sendReceipt(RosterItem item, String id)
    {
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
        dispatch(buildIqRequest(jid, "NBUsersL", "affiliation", "outcast"));    
    }

    public static void sendRoleBan(String jid)
    {
        dispatch(buildIqRequest(jid, "NUToBanL", "role", "participant"));
    }
    
    // Kick the user from the chat room
    public static void sendKickUser(String jid)
    {
        dispatch(buildIqRequest(jid, "NUToKickL", "role", "participant"));
    }
    
    public static void sendNonModList(String jid)
    {
        dispatch(buildIqRequest(jid, "NNonModUList", "role", "participant"));

    }
    
    public AppController(int avatarHeight, String folderName,
            String password, String rawId, String linkUrl, boolean connecting, int extra)
    {
        this(avatarHeight, folderName, password, rawId, linkUrl, connecting);
    }

    private AppController(int iInitialize, String sKey, String sDiff,
            String title, String linkUrl_2, boolean isDownload)
    {
        this(iInitialize, sKey, sDiff, title, isDownload);
        this.linkUrl = linkUrl_2;
    }

    public void startFileList(int mode, Vector list, boolean onlyMessages, RosterEntry[] contacts, int winner)
    {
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

        currentSender = new FileManagerScreen(mode, list, onlyMessages, contacts);
        currentSender.setMediaData(mediaData);
        currentSender.setDuration(chunk);

        if (checkPendingAction(mode)) {
            startFileSend();
        } else {
            return;
        }
    }

    public void startFileTransfer(int mode, ChatRequest request, AppController parent, int action)
    {
        currentSender = null;
        currentSender = new FileManagerScreen(mode, request, parent, action);

        if (checkPendingAction(mode)) {
            startFileSend();
        } else {
            return;
        }
    }
    
    public void startFileTransferItem(int mode, ChatRequest request)
    {
        currentSender = null;

        currentSender = new FileManagerScreen(mode, request);

        if (checkPendingAction(mode)) {
            startFileSend();
        } else {
            return;
        }
    }
    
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
        sendChatStateMessage(item, chatState, flag, sendToAll, null);
    }
    
    public static void sendPresenceSimple(int mode, String target,
            String presence, int touser)
    {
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
        sendPresence(2, null, file, 2, type, pos, "65535");
    }
    
    public static void notifyRosterItems(Vector rosterItems)
    {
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
        showScreen(option, (Object) null);
    }
    public void showCode(int code)
    {
        showStatusCode(code, -1);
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
        flagsArray[0] = AppState.getSetting(1);
        flagsArray[1] = 0;
        flagsArray[2] = 0;
        flagsArray[3] = AppState.getAppFlags();
        flagsArray[4] = (featureEnabled ? 1 : 0);
        flagsArray[5] = AppState.getSetting(6);
        flagsArray[6] = AppState.getSetting(7);
    }

    public static void loadTimeouts()
    {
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
        if (cachedList == null) {
            cachedList = new Vector(5);
        } else {
            cachedList.removeAllElements();
        }

        String[] features = ServerConnectionController.supportedFeatures;
        for (int i = 0; i < features.length; i++) {
            cachedList.addElement(features[i]);
        }

        rebuildListText();
    }
    
    private static void rebuildListText()
    {
        StringBuffer sb = new StringBuffer();
        int size = cachedList.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sb.append(" ");
            }
            sb.append(cachedList.elementAt(i));
        }
        cachedListText = sb.toString();

    }

    public static void dispatchStanza(IqStanza stanza, int type)
    {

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
    public static void handleEvent(GraphicsContext grp)
    {
        if (formScreen2 != null) {
            formScreen2.paint(grp);
        }
        else if (currentScreen2 != null) {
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
            if (formScreen2 != null) {
                formScreen2.keyPressed(keyCode);
            }
             
        } else {
            int action = 0;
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
        if (AppController.controller != null) {
            AppController.controller.onFinish();
            AppController.controller.setDirty(true);
            AppController.controller.clearPopupStack();
            repaintCanvas();
        }
    }



    public static void initMainScreen()
    {
        if (alertScreen2 == null) {
            alertScreen2 = ContactListScreen2.onStart();
        } else {
            alertScreen2.setSelectedIndex(-1);
        }

        currentScreen = alertScreen2;
    }

    
    public static void closeMainScreen()
    {
        ContactListScreen2.redrawList();
    }
    
    public static void clearResumeFlag()
    {
        exitRequested = false;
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
        currentScreen2 = screen;
        repaintCanvas();
    }

    public void refreshChatScreen()
    {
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
        boolean flag = false;
        if (pendingItem != null) {
            if (pendingItem.itemType == 3) {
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

        refreshMainList();

        boolean usePresence = (type == 3);
        if (!usePresence) {
            if (connected2) {
                startFileListBasic(0, list, false);
            } else {
                if (selectedEntries == null) {
                    startFileListWithData(0, list, false,alertScreen2.getRosterEntries(), null, 0L);
                } else {
                    startFileListWithData(1, list, false, (RosterEntry[]) selectedEntries, null, 0L);
                }
            }
        } else {
            if (connected2) {
                startFileListBasic(0, list, true);
            } else {
                if (selectedEntries == null) {
                    startFileListWithData(0, list, true,
                            alertScreen2.getRosterEntries(), null, 0L);
                } else {
                    startFileListWithData(1, list, true, (RosterEntry[]) selectedEntries, null, 0L);
                }
            }
        }
    }

    public void openScreen(short screenType, boolean animate)
    {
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
        alertScreen = null;

        if (formScreen2 != null) {
            formScreen2.clearSplash();
            formScreen2 = null;
        }

        AppConfig config = AppState.getConfig();
        config.keepAlive = true;
        AppState.setConfig(config);

        showScreen((short) 3, (Object) null);

    }

    private static void releaseMain()
    {
        if (formScreen2 != null) {
            formScreen2.clearSplash();
            formScreen2 = null;
        }
    }
    
    
    public void resetSessionState()
    {
        featureEnabled = false;
        pendingRosterScreen = null;
        formScreen = null;
        if (AppState.getGroups() != null) {
            AppState.getGroups().removeAllElements();
        }
    }
    
    
    public static void decrementRetry()
    {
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
        if (exitRequested) {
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
        // No default implementation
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
    
    public void onItem(ChatRequest chatRequest)
    {
        // no implementation
    }
    
    public void showTextBox(TextField parent, TextInputListener2 listener,
            String title, String initialText, int maxLength, int position,
            boolean numeric, String helpText, String leftText,
            boolean suggestionsEnabled)
    {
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
        connectionController = e;
        chatController = c;
        chatRequest = r;
    }
    
    // utility functions
    static int nextIndex(AppController controller)
    {
        return controller.lastIndex++;
    }
    
    
    public static boolean isSaslFailure(Message stanza)
    {
        if (stanza.tagName.toLowerCase().compareTo("failure") == 0
                && stanza.getAttribute("xmlns").compareTo(
                        "urn:ietf:params:xml:ns:xmpp-sasl") == 0) {
            return true;
        }
        return false;
    }

    public static boolean isSaslSuccess(Message stanza)
    {
        if (stanza.tagName.toLowerCase().compareTo("success") == 0
                && stanza.getAttribute("xmlns").compareTo(
                        "urn:ietf:params:xml:ns:xmpp-sasl") == 0) {
            return true;
        }
        return false;
    }

    public static boolean isSaslChallenge(Message stanza)
    {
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
        Message nick = stanza.getChild("nick");
        if (nick != null) {
            return nick.getText();
        }
        return null;
    }
    
    public static String getIdSuffix(IqStanza stanza)
    {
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

    public void onSelect(int optionCode)
    {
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
        if (command == 2) {
            refreshMainList();
        }
    }

    
    private void markAwaitingDone(boolean value)
    {
        awaitingReply = false;

        AppState.getConfig().fullScreen = true;
        AppState.getConfig().landscape = value;

        AppState.saveConfig();
    }

    public AppController(int i, String initDate, String titleAlt, String providerContact, boolean isHttpRequest)
    {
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
        releaseMain();
        showMessageBox(82, null, null, AppState.getString((short) 369), this);
    }

    /**
     * Drops the text input box and asks for a garbage collection.
     */
    public static void collectGarbage()
    {
        if (chatScreen != null) {

            chatScreen = null;

            System.gc();
        }
    }

    public static boolean isFeatureEnabled()
    {
        return featureEnabled;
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
    
    public static AppState getAppState()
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

    public static ContactListScreen2 getMainScreen()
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
        return flagsArray[0] + flagsArray[1] + flagsArray[2] + flagsArray[3]
                + flagsArray[5] + flagsArray[6];

    }

    /** sums all flags */
    public static int sumAllFlags()
    {
        return flagsArray[0] + flagsArray[1] + flagsArray[2] + flagsArray[3]
                + flagsArray[4] + flagsArray[5] + flagsArray[6];

    }


}
