package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;

public final class AppController implements Dispatchable, Identifiable, Loggable, Refreshable, ResponseHandler
{
    protected static InfoScreen controller;
    private static ServerConnectionController connection;
    private static int timeoutSeconds = 60;
    private static int retryCount;
    private static BaseScreen currentScreen;
    private static BaseScreen currentScreen2;
    private static ContactListScreen2 alertScreen2;
    private static ChatController2 listScreen;
    private static TextInputBox chatScreen;
    private static RosterScreen formScreen;
    private static RoomListScreen menuScreen;
    private static InitialScreen formScreen2;
    private static int counter; // upper limit for the pending stanza queue
    private static UiHelper deviceInfo;
    private static AppState appState;
    private static boolean active;
    private static Vector cachedList;
    private static ChatController chatController;
    private static ChatRequest connectionHandler;
    private static int defaultMode;
    private static int fallbackMode;
    private static AppController instance;
    private static MainCanvas canvas;
    private static Display display;
    private static short connectState;
    private static boolean initialized;
    private static boolean alertPending;
    private static short lastAction;
    private static String lastError;
    private static short pendingAction;
    private static boolean chatOnly;
    private static boolean bookmarksReady;
    private static boolean logUpdatePending; // a log entry was added while the roster screen was not shown
    public static FileManagerScreen currentSender;
    public static Vector ignored; // Ignored contacts (JID's)
    public static int rightSoftKey;
    public static boolean exitRequested;
    public static int leftSoftKey;
    public static int[] flagsArray;
    public static boolean audioEnabled;
    public static boolean connected2;
    public static String statusMessage;
    public static boolean repaintEnabled;
    private boolean away;
    private ProgressScreen listener;
    private FileSenderThread profile;
    private Vector pendingStanzas;
    private ContactEntry[] heldItems;
    private int lastIndex;
    private String accountJid;
    private boolean connected;
    private EventEditForm alertForm;
    private RosterItem currentRosterItem;
    private RosterScreen pendingRosterScreen;
    private Timer timer;
    private Object[] storedItems;
    private BaseScreen pendingScreen;
    private ContactEntry[] contacts;
    private SessionTask activityTimer;
    private boolean awaitingReply;
    private boolean hasProfile;
    private InfoScreen pendingAlert;
    private ActionItem overlay;
    private boolean authorized;
    private String authToken;
    private long lastTick;
    private boolean awaitingAuth;
    private int pendingCommand;
    public String folderName;
    public String host;
    public String linkUrl;
    public boolean optionEnabled;
    public String password;
    public String rawId;
    public String userJid;
    public String userPassword;
    public long startTime;
    public boolean connecting;

    public void setAway(boolean away)
    {
        if (away)
        {
            if (activityTimer != null)
            {
                activityTimer.stop();
            }

            if (deviceInfo != null && UiHelper.isPlaying())
            {
                deviceInfo.stop();
            }

            if (currentSender != null && currentSender.isPlaying())
            {
                currentSender.stop();
            }

            if (currentSender != null && currentSender.isRecording())
            {
                currentSender.setRecording(false);
                repaintEnabled = true;
                setBusy(false);
            }

            vibrate(0);
        }
        else if (currentSender != null && currentSender.isRecording())
        {
            currentSender.setRecording(false);
            repaintEnabled = true;
            setBusy(false);
        }

        this.away = away;
    }

    public void handleKey(int keyCode)
    {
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
                int msgVolume = AppState.getConfig().marginTop;
                int msgVibration = AppState.getConfig().maxHeight;
                if (msgVolume > 0 && currentScreen2 instanceof BaseScreen && currentScreen2.isFocusable())
                {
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
        canvas = new MainCanvas(this);
        display.setCurrent(canvas);
    }

    public void resumeCanvas()
    {
        if (canvas != null)
        {
            display.setCurrent(canvas);
            repaintCanvas();
        }
    }

    public static void repaintCanvas()
    {
        if (canvas != null && repaintEnabled)
        {
            canvas.repaint();
        }
    }

    public void onRetry()
    {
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
        if (pendingCommand == 59)
        {
            sendQuery(59, RosterItem.fromEntries(contacts), null, this);
        }
        else if (pendingCommand == 63)
        {
            sendAction(63, (Identifiable) this);
        }
    }

    public void requestItems(ContactEntry[] contacts)
    {
        this.contacts = contacts;
        sendQuery(58, RosterItem.fromEntries(this.contacts), null, this);
    }

    public void promptInputFresh(String title, String val)
    {
        clearDoneFlags();
        password = val;

        if (password != null)
        {
            sendQuery(17, null, AppState.getText((short) 347, title), this);
        }
    }

    public void promptInput(String title, String val)
    {
        password = val;

        if (password != null)
        {
            sendQuery(14, null, AppState.getText((short) 347, title), this);
        }
    }

    public void notifyMessage(DataSink item)
    {
        sendQuery(3, null, AppState.getText((short) 149, item.jid), this);
    }

    public void checkDuplicateItem(String jid)
    {
        ContactEntry[] allContacts = AppState.getContacts();

        for (int i = 0; i < allContacts.length; i++)
        {
            if (allContacts[i].matchesAddress(jid))
            {
                sendQuery(3, null, AppState.getText((short) 183, allContacts[i].name), this);
                return;
            }
        }

        requestForm(5, jid, null, 0);
        showWait(AppState.getText((short) 421), false, false);
    }

    /**
     * @param data  The received data; null or empty if nothing was received.
     * @param stamp The stamp passed on with the data.
     */
    public void onData(byte[] data, long stamp)
    {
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
                sendData(41, null, false, null, data, 0L);
            }
        }
        else
        {
            sendData(40, null, false, contacts, data, stamp);
        }

        flushPending();
    }

    public void onErrorRetry(Exception ex, boolean msg)
    {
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

        if (config.mediaSupported)
        {
            if (config.mediaSupported && !config.recordingAllowed)
            {
                showWait(AppState.getText((short) 501), false, false);
                return false;
            }
            return true;
        }

        if (authorized)
        {
            sendAction(62, (Identifiable) this);
            hasProfile = showProfile;
            return false;
        }

        showWait(AppState.getText((short) 501), false, false);
        return false;
    }

    public void cancelCapture()
    {
        awaitingReply = false;
        setBusy(false);
        showWait(AppState.getText((short) 489), false, false);
    }

    public void onError(Exception ex)
    {
        connectState = -1;

        if (ex instanceof SecurityException)
        {
            showWait(AppState.getText((short) 249), false, false);
        }
    }

    private void onPrivacyReply(IqStanza iq)
    {
        if (iq.getAttr("id").equals("NOthrPrflFS"))
        {
            sendQuery(49, currentRosterItem, AppState.getText((short) 417), null);
        }
        else
        {
            showWait(AppState.getText((short) 417), false, false);
        }
    }

    void onAck(IqStanza stanza)
    {
        stanza.getAttr("id");
        setBusy(false);
    }

    public static boolean isLocReply(IqStanza stanza)
    {
        return stanza.getAttr("id").equals("NIPLoc");
    }

    public static boolean isPrivacyListReply(IqStanza stanza)
    {
        return stanza.getAttr("id").equals("NSetPrivacyList");
    }

    public static boolean isRegReply(IqStanza stanza)
    {
        return stanza.getAttr("id").equals("NTReg");
    }

    public static boolean isPhoneValidReply(IqStanza stanza)
    {
        return stanza.getAttr("id").equals("NPhNrVal");
    }

    public static boolean isRoomLocReply(IqStanza stanza)
    {
        return stanza.getAttr("id").equals("NRLoc");
    }

    public static boolean isLocListReply(IqStanza stanza)
    {
        return stanza.getAttr("id").equals("NIPLocList");
    }

    public static boolean isVmReply(IqStanza stanza)
    {
        return stanza.getAttr("id").equals("NVM");
    }

    public static boolean isPhoneNormReply(IqStanza stanza)
    {
        return stanza.getAttr("id").equals("NPhNrNorm");
    }

    public static boolean isFfReply(IqStanza stanza)
    {
        return stanza.getAttr("id").equals("ff-001");
    }

    public static boolean isCodeValidReply(IqStanza stanza)
    {
        return stanza.getAttr("id").equals("NCCodeVal");
    }

    public static boolean isClientConfReply(IqStanza stanza)
    {
        return stanza.getAttr("id").equals("NClntConf");
    }

    public static boolean isRoomReply(IqStanza stanza)
    {
        return stanza.getAttr("id").equals("NIRoom");
    }

    public static boolean isSessionReply(IqStanza stanza)
    {
        if (stanza.getAttr("id") != null)
        {
            return (stanza.getAttr("id").equals("Nsession"));
        }
        return false;
    }

    public static boolean isBindReply(IqStanza stanza)
    {
        if (stanza.getAttr("id") != null)
        {
            return (stanza.getAttr("id").equals("Nbind"));
        }
        return false;
    }

    public static boolean hasCloseTag(IqStanza a)
    {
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
        if (timer != null && !audioEnabled && getPendingCount() <= 0)
        {
            timer.cancel();
            timer = null;
        }
    }

    public void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    public void clearLoadedScreen()
    {
        this.listener = null;
        System.gc();
    }

    public void clearOverlay()
    {
        overlay = null;
        repaintCanvas();
    }

    public void setOverlay(ActionItem position)
    {
        if (this.overlay != null)
        {
            this.overlay = null;
        }

        this.overlay = position;
        repaintCanvas();
    }

    public void showForm(int id, Object data, int keyCode)
    {
        if (alertForm != null)
        {
            alertForm = null;
        }

        alertForm = new EventEditForm(id, data);
        alertForm.reset();
        currentScreen = alertForm;
        currentScreen2 = alertForm;
        repaintCanvas();
        alertForm.onKey(keyCode);
    }

    public void startLoading(String jid)
    {
        if (connecting || (jid == null || jid.compareTo("") == 0))
        {
            return;
        }
        clearDoneFlags();

        if (listener != null)
        {
            listener = null;
        }
        Nimbuzz.releaseResources();
        listener = new ProgressScreen();
        listener.reset();
        currentScreen = listener;
        currentScreen2 = listener;
        repaintCanvas();

        sendQuery(38, null, AppState.getText((short) 779), this);
        repaintCanvas();

        new ConnectThread(this, jid).start();
    }

    private boolean checkPendingAction(int switchFix)
    {
        if (!AppState.getConfig().autoConnect && (switchFix == 30 || switchFix == 32))
        {
        }
        else
        {
            return true;
        }

        AppState.getConfig().autoConnect = true;

        if (AppState.getConfig().avatarUrl == null || AppState.getConfig().avatarUrl.compareTo("") == 0)
        {
            sendQuery(38, null, AppState.getText((short) 676), this);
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
        connectState = 2;

        if (showAlert)
        {
            sendQuery(79, null, AppState.getText((short) 671), this);
        }

        SessionTask statusThread = new SessionTask(this);
        statusThread.attach(this);
        statusThread.execute();
    }

    public void startConnect(boolean showAlert)
    {
        connectState = 1;

        if (showAlert)
        {
            sendQuery(79, null, AppState.getText((short) 671), this);
        }

        SessionTask statusThread = new SessionTask(this);
        statusThread.attach(this);
        statusThread.execute();
    }

    public void startRetryTimer()
    {
        if (activityTimer != null)
        {
            activityTimer = null;
        }
        pendingCommand = 59;
        activityTimer = new SessionTask(this);
        activityTimer.schedule(30000);
    }

    public void runCheck()
    {
        new SessionTask(this).check();
    }

    public void triggerAction5()
    {
        sendFlagCommand((short) 5, true);
    }

    public void triggerAction3()
    {
        sendFlagCommand((short) 3, true);
    }

    public void triggerAction4()
    {
        sendFlagCommand((short) 4, true);
    }

    public void triggerAction6()
    {
        sendFlagCommand((short) 6, true);
    }

    public void triggerAction7Quiet()
    {
        sendFlagCommand((short) 7, false);
    }

    public void triggerAction24()
    {
        sendFlagCommand((short) 24, false);
    }

    public void triggerAction8()
    {
        sendFlagCommand((short) 8, false);
    }

    public void showError(int id)
    {
        queueRequest(id, (String) null, (short) 0);
    }

    public void showStatus(int c)
    {
        openScreen(c, (AppController) null, false);
    }

    public void showScreenFor(int i, AppController c)
    {
        openScreen(i, c, false);
    }

    public void showAlertFlag(int i, boolean b)
    {
        openScreen(i, (AppController) null, true);
    }

    public void showItemAction(int i, ContactEntry c)
    {
        showItem(i, c, false);
    }

    public void finishVisibility(boolean show, boolean progressDebug)
    {
        setLoadingState(show);

        if (progressDebug)
        {
            setBusy(false);
        }

        if (show)
        {
            if (hasProfile)
            {
                showItem(19, (ContactEntry) null, false);
                hasProfile = false;
                return;
            }

            requestItems(contacts);
        }
    }

    public void startWorker(String c, ContactEntry[] keysTemp)
    {
        clearQueue();
        connected = false;
        accountJid = c;
        heldItems = keysTemp;
        pendingStanzas = new Vector();
        profile = new FileSenderThread(this);
        profile.start();
    }

    public void startTimer(long schedulePeriod)
    {

        if (timer == null)
        {
            timer = new Timer();

            ScrollTask scrollTask = new ScrollTask(this);
            timer.schedule(scrollTask, 0L, 500);
        }
    }

    public static Vector collectContacts()
    {
        Vector items1 = AppState.getItems(1, false);
        Vector items6 = AppState.getItems(6, false);
        Vector items7 = AppState.getItems(7, false);
        Vector rooms = toContactVector(AppState.getRoomList());
        Vector all = new Vector();
        appendAll(items1, all);
        appendAll(items6, all);
        appendAll(items7, all);
        appendAll(rooms, all);
        return sortContacts(all);
    }

    public static String[] parseIgnoreList(IqStanza ignoredPayload)
    {
        String[] ignores = null;
        Message[] items = extractItems(ignoredPayload, false);

        AppController.ignored = new Vector();

        RosterScreen.joinedNicks = new Vector();

        try
        {
            if (items != null)
            {
                ignores = new String[items.length];

                for (int i = 0; i < items.length; i++)
                {
                    String rosterItem = items[i].getAttr("ignore");
                    AppController.ignored.addElement(rosterItem);
                    RosterScreen.joinedNicks.addElement(rosterItem);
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
            case 3:
                if (this.rawId != null)
                {
                    String expectedJid = this.rawId;
                    boolean matches = stanza.getType() == 3 && expectedJid.equals(stanza.getAttr("from"));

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
        boolean showNow = true;

        if (currentScreen2 != null && currentScreen2 instanceof InfoScreen && replaceCurrent)
        {
            ((InfoScreen) currentScreen2).dismiss();
            showNow = false;
        }

        int type = 3;

        if (error)
        {
            type = 40;
        }

        if (showNow)
        {
            sendQuery(type, null, text, instance);
            return;
        }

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
            synchronized (pendingStanzas)
            {
                pendingStanzas.notify();
            }
        }
    }

    public void clearQueue()
    {
        if (profile != null)
        {
            profile.cancel();
        }

        if (pendingStanzas != null)
        {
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
        if (currentScreen != null && currentScreen instanceof StatusScreen)
        {
            StatusScreen statusScreen = (StatusScreen) currentScreen;
            String.valueOf(value);
            statusScreen.setStatus(text);
        }
    }

    public void updateTitle(String text)
    {
        if (currentScreen != null && currentScreen instanceof StatusScreen)
        {
            ((StatusScreen) currentScreen).setTitleText(text);
        }
    }

    public void updateMessage(String text)
    {
        if (currentScreen != null && currentScreen instanceof StatusScreen)
        {
            ((StatusScreen) currentScreen).setMessage(text);
        }
    }

    public static void removeCached(String entry)
    {
        int indexOf = cachedList.indexOf(entry);

        if (indexOf != -1)
        {
            cachedList.removeElementAt(indexOf);
            saveCachedList();
        }
    }

    public static void addCached(String entry)
    {
        if (cachedList.indexOf(entry) == -1)
        {
            cachedList.addElement(entry);
            saveCachedList();
        }
    }

    public static void ignoreAll(String[] names, String alias)
    {
        for (int i = 0; i < names.length; i++)
        {
            sendChat(names[i], alias);
        }
    }

    public static void sendProfileUpdate(ContactEntry[] items, String sessionID, String serviceManagerID, String k, String v, boolean isNew, long tempStamp)
    {
        dispatch(buildStanza("saf", AppState.getSessionId(), items, sessionID, serviceManagerID, k, v, isNew, tempStamp));
    }

    public static void sendAvatar(String a, String b, String c)
    {
        dispatch(buildStanza("avatar", (String) null, (ContactEntry[]) null, a, b, (String) null, c, false, 0L));
    }

    public static void sendPresence(String tJID, boolean t)
    {
        String from = AppState.getSessionId();
        IqStanza iq;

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
        if (formScreen == null)
        {
            formScreen = new RosterScreen();
            formScreen.reset();
        }

        formScreen.sendPing(f);
    }

    public static void addToLog(Object bec)
    {
        if (formScreen != null)
        {
            formScreen.refreshItem(bec);
            setFormBusy(true);
            AppController.logUpdatePending = false;
            ((ContactListScreen2) currentScreen2).clearPopupStack();
        }
    }

    public static void loadKeys(Hashtable shortcuts)
    {
        leftSoftKey = ((Integer) shortcuts.get("LSK")).intValue();
        rightSoftKey = ((Integer) shortcuts.get("RSK")).intValue();
    }

    /**
     * Send a message using the current connection mode.
     *
     * @param msg Message to send
     */
    static void dispatch(Message msg)
    {
        switch (connection.getConnectionMode())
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

    static ContactEntry[] getSelectedItems(AppController c)
    {
        return c.heldItems;
    }

    public ActionItem getOverlay()
    {
        return overlay;
    }

    static String getQueueKey(AppController c)
    {
        return c.accountJid;
    }

    public String getUserJid()
    {
        return userJid;
    }

    public String getHost()
    {
        return host;
    }

    public String getUserPassword()
    {
        return userPassword;
    }

    public String getAuthToken()
    {
        return authToken;
    }

    static ProgressScreen getLoadingScreenOf(AppController c)
    {
        return c.listener;
    }

    public ProgressScreen getLoadingScreen()
    {
        return listener;
    }

    public static String[] parseContactList(IqStanza stanza)
    {
        return extractNames(stanza);
    }

    public static String[] parseRoomList(IqStanza stanza)
    {
        return extractNames(stanza);
    }

    public static String[] parseGroupList(IqStanza stanza)
    {
        return extractNames(stanza);
    }

    public static String[] parseMemberList(IqStanza stanza)
    {
        return extractNames(stanza);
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
        bookmarksReady = true;
    }

    public static void clearLogPending(boolean pending)
    {
        logUpdatePending = false;
    }

    public static void setFormBusy(boolean busy)
    {
        if (alertScreen2 != null)
        {
            alertScreen2.updateList(busy);
        }
    }

    private void markLogPending(Object f)
    {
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

    public void addGroupEntry(GroupEntry item, RosterItem c)
    {
        if ((currentScreen2 != formScreen && currentScreen != formScreen))
        {
            showGroup(item);
            RosterScreen.setItemStatus(item, "GROUP", AppState.getText((short) 165, c.getDisplayName()));
            return;
        }

        RosterScreen.hideItem(item);
        RosterScreen.setItemStatus(RosterScreen.getSelectedItem2(), "OTHER",
                AppState.getText((short) 166, c.getDisplayName()));
    }

    public void updateItem(RosterItem c, String text, String text2, int chatState)
    {
        if (chatState != -1 && formScreen != null)
        {
            RosterScreen.setChatState(c, chatState);
        }

        if (text != null && text.length() > 0)
        {
            markLogPending(c);
            RosterScreen.setItemLabel(c, c.getDisplayName(), text);

            markItemChanged(c);
        }
    }

    public void updateObject(Object f, RosterItem c, String text, String text2)
    {
        if (text != null && text.length() > 0)
        {
            markLogPending(f);
            RosterScreen.setItemLabel(f, c.getDisplayName(), text);

            markItemChanged(f);
        }
    }

    public static void setRoomInfo(Object c, String name)
    {
        if (name != null && name.length() > 0)
        {
            RosterScreen.setItemStatus(c, "ROOMINFO", name);
        }
    }

    public static void sendGroupMessage(String to, String text)
    {
        if (text != null && text.length() > 0)
        {
            MessageStanza message = new MessageStanza(to.toLowerCase() + "@conference." + connection.getDomain(),
                    XmlUtil.escape(text));
            message.setType(3);

            dispatch(message);
        }
    }

    public static void sendChat(String to, String text)
    {
        MessageStanza message = new MessageStanza(to, XmlUtil.escape(text));
        message.setType(1);

        dispatch(message);
    }

    public static void kickUser(String room, String nick)
    {
        String reason = AppState.getText((short) 136, nick);
        dispatch(buildAdminStanza(room, "NKickUser", new String[][]{{"nick", nick}, {"role", "none"}}, reason));
    }

    public static void banUser(String room, String jid)
    {
        String reason = AppState.getText((short) 119, jid);
        dispatch(buildAdminStanza(room, "NBanUser", new String[][]{{"jid", jid}, {"affiliation", "outcast"}}, reason));
    }

    public static void unbanUser(String room, String jid)
    {
        String reason = AppState.getText((short) 159, jid);
        dispatch(buildAdminStanza(room, "NUnbanUser", new String[][]{{"jid", jid}, {"affiliation", "member"}}, reason));
    }

    public static void sendRoomQuery(String room, String target)
    {
        dispatch(buildRoomRequest(AppState.getSessionId(), target, room));
    }

    public void showNotice(String text)
    {
        sendQuery(81, null, text, instance);
    }

    public void setAuthToken(String authToken)
    {
        this.authToken = authToken;
    }

    public void setPendingItems(ContactEntry[] heldItems)
    {
        this.contacts = heldItems;
    }

    public void setPendingScreen(BaseScreen pendingItems)
    {
        this.pendingScreen = pendingItems;
    }

    public void setLogView(RosterScreen pendingScreen)
    {
        this.pendingRosterScreen = pendingScreen;
    }

    public void setHeldItems(ContactEntry[] pendingLog)
    {
        this.storedItems = pendingLog;
    }

    public void markQueueFlushed(boolean connected)
    {
        this.connected = true;
    }

    public void refreshMain()
    {
        refresh(true);
    }

    public void hideAlert()
    {
        setBusy(false);
    }
}
