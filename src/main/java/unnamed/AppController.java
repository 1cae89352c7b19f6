package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Display;

public final class AppController implements Listener, ScreenListener, ActionHandler, ResultListener, Cancellable {
    protected static InfoScreen controller;
    private static ServerConnectionController serverConnection;
    private static int port;
    private static int timeoutSeconds = 60;
    private static int retryCount;
    private static Nimbuzz app;
    private static ChatController chatController;
    private static BaseScreen currentScreen;
    private static BaseScreen currentScreen2;
    private static AccountScreen alertScreen;
    private static ContactListScreen2 alertScreen2;
    private static RosterGroupForm groupForm;
    private static ChatController2 listScreen;
    private static TextInputBox chatScreen;
    private static RosterScreen formScreen;
    private static AccountWizardScreen fileHandler;
    private static RoomListScreen menuScreen;
    private static InitialScreen formScreen2;
    private static int counter;
    private static UiHelper deviceInfo;
    private static AppConfig config;
    private static boolean active;
    private static Vector cachedList;
    private static ChatController secondaryChatController;
    private static ConnectionHandler connectionHandler;
    private static int defaultMode;
    private static int fallbackMode;
    private static AppController instance;
    private static MainCanvas canvas;
    private static Display display;
    private static short lastAction;
    private static PhonebookEntry[] phonebookEntries;
    private static boolean exitRequested;
    private static boolean alertPending;
    private static short previousAction;
    private static String pendingArg1;
    private static String lastError;
    private static short pendingAction;
    private static short maxRetry;
    private static boolean chatOnly;
    private static boolean bookmarksReady;
    private static boolean autoAway;
    public static FileManagerScreen currentSender;
    public static Vector ignored;
    public static boolean started;
    public static String capsExtensions;
    public static int rightSoftKey;
    public static boolean pendingLogin;
    public static int leftSoftKey;
    public static int[] flagsArray;
    public static boolean silentMode;
    public static short connectState;
    public static boolean backgroundMode;
    public static boolean debugMode;
    public static String statusMessage;
    public static boolean soundOn;
    private boolean busy;
    private EventListener listener;
    private FileSenderThread fileSender;
    private Vector pendingStanzas;
    private RosterEntry[] entries;
    private int lastIndex;
    private String platformName;
    private boolean refreshNeeded;
    private EventEditForm alertForm;
    private RosterItem currentRosterItem;
    private RosterScreen pendingRosterScreen;
    private Timer timer;
    private Object[] pendingItems;
    private BaseScreen activeScreen;
    private RosterEntry[] contacts;
    private ChatRequest chatRequest;
    private boolean hasProfile;
    private boolean awaitingReply;
    private boolean awaitingAuth;
    private InfoScreen pendingForm;
    private T9InputItem pendingInput;
    private boolean confirmShown;
    private boolean closing;
    private boolean connected;
    private String authToken;
    private long lastTick;
    private long lastActivity;
    private boolean authorized;
    private int pendingCommand;
    public String accountJid;
    public String rawId;
    public String linkUrl;
    public boolean connecting;
    public int avatarHeight;
    public String audioMimeType;
    public String audioExtension;
    public String folderName;
    public String lastMessage;
    public long startTime;
    public boolean paused;
    public int state;

    static {
        port = 100;
        defaultMode = timeoutSeconds * 1000;
        fallbackMode = port * 1000;
        leftSoftKey = -6;
        rightSoftKey = -7;
        counter = 15;
        flagsArray = new int[]{
                0, 0, 0, 0, 0, 0, 0
        };
        connectState = -1;
        lastAction = -1;
        previousAction = -1;
        pendingAction = 3;
        maxRetry = 3;
        statusMessage = "";
        soundOn = true;
    }

    public static void resetSession() {
        AppConfig.resetSession();
    }

    public void processPendingItem() {
        AppConfig.prepareStorage();
        AppConfig.loadStoredData();
        Account account = AppConfig.getStoredAccount();
        if (account != null) {
            AppConfig.setAccount(account);
            if (!account.active || account.domain == null || account.domain.compareTo("") == 0) {
                bookmarksReady = false;
                showAlertMessage(8, null, (short) 0);
                resumeCanvas();
            } else {
                bookmarksReady = !AppConfig.getSettings().silentLogin;
                pendingLogin = false;
                AppConfig.connect();
            }
        } else {
            bookmarksReady = true;
            AppConfig.resetSession();
            resumeCanvas();
        }
        AppConfig.initialized = true;
    }

    public void resumeAfterPause() {
        AppConfig.getSettings().manualLogin = true;
        AppConfig.refreshAccount();
        Account account = AppConfig.getAccount();
        if (account != null && account.active) {
            pendingLogin = false;
            AppConfig.connect();
            return;
        }
        showAlertMessage(8, null, (short) 0);
        resumeCanvas();
    }

    public static void sendPresence(int type, String to, String priority, int show, String nick, String statusText, String ghostInvite) {
        String text;
        PresenceStanza _presence = new PresenceStanza();
        if (type != 0)
            _presence.setType(type);

        if (to != null && to.length() > 0)
            _presence.setAttribute("to", to);

        _presence.setAttribute("from", AppConfig.getJid());
        if (priority != null && priority.length() > 0) {
            Message priorityBranch = new Message("priority");
            priorityBranch.setText(priority);
            _presence.addChild(priorityBranch);
        }

        if (nick != null) {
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

    public static void sendChatStateMessage(RosterItem item, String text, int event, boolean includePrefs, String receiptId) {
        String chatStateTag;
        AppConfig.markActivity();

        MessageStanza message;
        if (item.getRoomName() != null) {
            message = new MessageStanza(item.getRoomJid(), RosterList.escapeXml(text));
            message.setType(2);
            message.setAttribute("from", new StringBuffer()
                    .append(item.getRoomName()).append("@conference.").append(AppConfig.getDomain()).append("/")
                    .append(AppConfig.getAccount().name).toString());
        } else {
            message = new MessageStanza(item.getJid(), RosterList.escapeXml(text));
            message.setType(2);
            if (receiptId != null) {
                message.setAttribute("id", receiptId);
                Message messageWithRequest = new Message("request");
                messageWithRequest.setAttribute("xmlns", "urn:xmpp:receipts");
                message.addChild(messageWithRequest);
            }
        }

        boolean f = item.chatStates;
        item.chatStates = true;
        if (item.chatStates || includePrefs) {
            AppConfig.notifyChatState();
            chatStateTag = null;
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

        item.chatStates = f;
    }

    public void handleMessageStanza(PresenceStanza stanza, int presenceType) {
        String from = getSenderId(stanza);
        if (AppConfig.isRoom(from)) {
            switch (presenceType) {
                case 1: {
                    String errorText = null;
                    boolean shown = false;

                    switch (getErrorCondition(stanza)) {
                        case 2:
                            errorText = AppConfig.getString((short) 138);
                            break;

                        case 6: {
                            boolean authRequired;
                            try {
                                Message err = stanza.getChild("error");
                                authRequired = (err != null && err.getAttribute("code").equals("407"));
                            } catch (Exception e) {
                                authRequired = false;
                            }
                            if (authRequired) {
                                int width = BaseScreen.getScreenWidth() - 20;
                                shown = true;
                                setOverlay(new T9InputItem(18,
                                        new StringBuffer().append(AppConfig.getString((short) 758)).append("\n")
                                                .append(AppConfig.getString((short) 759)).toString(), this,
                                        currentScreen2, true,
                                        width,
                                        AppConfig.getString((short) 757),
                                        AppConfig.getString((short) 770),
                                        AppConfig.getString((short) 772),
                                        null));
                            } else {
                                errorText = AppConfig.getString((short) 141);
                            }
                            break;
                        }
                        case 7: {
                            Contact pendingRoom = AppConfig.getPendingRoom();
                            if (pendingRoom == null) {
                                boolean passwordRequired;
                                String id = stanza.getAttribute("id");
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
                                    errorText = AppConfig.getString((short) 161);
                                }
                            } else if (from.toLowerCase()
                                    .equals(pendingRoom.jid.toLowerCase())) {
                                showRoomMessage(3,
                                        null, AppConfig.getString((short) 149, pendingRoom.jid),
                                        (RoomListScreen) currentScreen);
                                AppConfig.setPendingRoom((Contact) null);
                                return;
                            }
                            break;
                        }
                        case 8:
                            errorText = AppConfig.getString((short) 139);
                            break;
                        case 9:
                            errorText = AppConfig.getString((short) 116);
                            break;
                        case 10:
                            errorText = AppConfig.getString((short) 153, AppConfig.getCurrentRoom().jid);
                            break;
                        case 11:
                            errorText = AppConfig.getString((short) 126);
                            break;
                    }
                    ScreenListener target = (currentScreen instanceof RoomListScreen) ? (RoomListScreen) currentScreen : instance;
                    if (errorText == null) {
                        if (!shown) {
                            showRoomMessage(40,
                                    null, AppConfig.getString((short) 129), target);
                        }
                    } else {
                        showRoomMessage(40,
                                null, errorText, target);
                    }
                    break;
                }

                default: {
                    int statusCode = getStatusCode(stanza);
                    switch (statusCode) {
                        case -1: {
                            Contact pendingRoom = AppConfig.getPendingRoom();
                            if (pendingRoom != null &&
                                    from.toLowerCase().equals(pendingRoom.jid.toLowerCase())) {
                                if (currentScreen instanceof RoomListScreen) {
                                    showRoomMessage(3,
                                            null, AppConfig.getString((short) 149,
                                                    pendingRoom.jid),
                                            (RoomListScreen) currentScreen);
                                    AppConfig.setPendingRoom((Contact) null);
                                }
                            }
                            handleRoomInfo(stanza, presenceType);
                            break;
                        }
                        case 201: {
                            Contact pendingRoom = AppConfig.getPendingRoom();
                            if (pendingRoom != null) {
                                AppConfig.getRoomForm().setReturnScreen((RoomListScreen) currentScreen);
                                String str = pendingRoom.jid;
                                IqStanza iq = new IqStanza();
                                StringBuffer iqXml = new StringBuffer(100);
                                iqXml.append(RosterList.escapeXml(str));
                                iqXml.append("@conference.");
                                iqXml.append(AppConfig.getDomain());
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
                                AppConfig.leaveRoom(from);
                                closeRoom(from);
                                showWait(AppConfig.getString((short) 153,
                                                AppConfig.getCurrentRoom().jid),
                                        true, false);
                            }
                            updateRoomMembers(stanza);
                            AppConfig.setPendingRoom((Contact) null);
                            break;
                        }
                        case 301:
                        case 307: {
                            handleRoomInfo(stanza, presenceType);
                            String sender = stanza.getAttribute("from");
                            String nick = sender.substring(
                                    sender.indexOf("/") + 1);
                            nick = nick + "@" + AppConfig.getDomain();
                            if (AppConfig.getJid().
                                    toLowerCase().startsWith(nick.toLowerCase())) {
                                formScreen.sendPing(RosterScreen.findByName(from));
                                formScreen.removeCurrent(true);
                                if (statusCode == 307) {
                                    showWait(
                                            AppConfig.getString((short) 135, from),
                                            false, false);
                                    formScreen.onFinish();
                                } else if (statusCode == 301) {
                                    showWait(
                                            AppConfig.getString((short) 118, from),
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
            IqStanza iq = new IqStanza();
            iq.setAttribute("to",
                    new StringBuffer()
                            .append(RosterList.escapeXml(from.toLowerCase()))
                            .append("@")
                            .append("conference.")
                            .append(AppConfig.getDomain())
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
        int presenceType = stanza.getPresenceType();
        String rid = stanza.getAttribute("from");
        String roomJid = rid.substring(0, rid.indexOf("@"));
        String occupantId = rid.substring(rid.indexOf("/") + 1);
        boolean isRoom = AppConfig.isRoom(roomJid);
        if (occupantId != null) {
            String j = occupantId + "@" + AppConfig.getDomain();
            if (formScreen != null) {
                String sender = getSenderId(stanza);
                Object item = RosterScreen.findByName(sender);
                if (AppConfig.getJid().toLowerCase().startsWith(
                        j.toLowerCase())) {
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
                                if (actorId != null && roomJid.equals(actorId.substring(0, actorId.indexOf("@")))) {
                                    RosterGroup group = (RosterGroup) item;
                                    formScreen.sendPing(item);
                                    formScreen.removeCurrent(true);
                                    showWait(
                                            AppConfig.getString((short) 650,
                                                    group.name),
                                            false, false);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (item != null) {
                    if (isRoom) {
                        if (presenceType == 3) {
                            switch (getStatusCode(stanza)) {
                                case 301:
                                    RosterScreen.setOwner((Contact) item, occupantId);
                                    break;
                                case 307:
                                    RosterScreen.kickMember((Contact) item, occupantId);
                                    break;
                                default:
                                    RosterScreen.grantRole((Contact) item, occupantId);
                                    break;
                            }
                        } else if (isModerator(stanza)) {
                            RosterScreen.setMember((Contact) item, occupantId);
                        } else {
                            formScreen.applyMucGroup((Contact) item, occupantId);
                        }
                    } else {
                        RosterEntry entry = AppConfig.findRosterEntry(j);
                        if (entry == null) {
                            entry = new RosterItem(j, null, null, null, 0, null)
                                    .toRosterEntry();
                        }
                        if (presenceType != 3)
                            formScreen.addToGroup((RosterGroup) item, entry);
                        else
                            formScreen.removeFromGroup((Object) (RosterGroup) item, entry);
                    }
                }
            }
        }
        RosterItem rstItem = AppConfig.findRosterItem(rid);
        if (rstItem != null) {
            switch (presenceType) {
                case 2:
                    rstItem.available = true;
                    AppConfig.updateRosterItem(rstItem, false, false);
                    AppConfig.updatePresence(rstItem, stanza);
                    rstItem.available = true;
                    break;
                case 3:
                    rstItem.available = false;
                    AppConfig.updateRosterItem(rstItem, false, true);
                    AppConfig.updatePresence(rstItem, stanza);
                    rstItem.available = false;
                    break;
            }
            formScreen.onKeyClear();
            formScreen.clearPopupStack();
        }
    }

    private void handleRoomInfo(PresenceStanza stanza, int presenceType) {
        String rid = stanza.getAttribute("from");
        String roomNick = rid.substring(rid.indexOf("/") + 1);
        String roomNickJid = roomNick + "@" + AppConfig.getDomain();
        boolean isSelf = AppConfig.getJid().
                toLowerCase().startsWith(
                        roomNickJid.toLowerCase());
        if (!isSelf) {
            handleOccupantPresence(stanza);
            return;
        }

        if (presenceType == 2) {
            Contact room = AppConfig.getCurrentRoom();
            selectRoom(room);
            AppConfig.openRoom(room);
            if (!isModerator(stanza)) {
                String[] arr = AppConfig.getRoomInfoList();
                if (arr != null && arr.length > 0) {
                    String s4 = "";
                    for (int index = 0; index < arr.length; index++) {
                        s4 = s4 + arr[index];
                        if (index < arr.length - 1) {
                            s4 = s4 + ", ";
                        }
                    }
                    RosterScreen.setItemStatus(room,
                            "ROOMINFO",
                            AppConfig.getString((short) 151, s4));
                } else {
                    RosterScreen.setItemStatus(room,
                            "ROOMINFO",
                            AppConfig.getString((short) 150));
                }
            } else {
                RosterScreen.setItemStatus(room,
                        "ROOMINFO",
                        AppConfig.getString((short) 131, room.jid));
            }

            room.online = true;
            refreshRoomState();
        } else {
            String to = rid.substring(0, rid.indexOf("@"));
            Contact room = AppConfig.getRooms().find(to);
            if (room != null)
                room.online = false;
            refreshRoomView();
        }
    }

    private static void updateRoomMembers(PresenceStanza stanza) {
        Contact chRoom = null;
        if (AppConfig.getPendingRoom() == null) {
            if (formScreen != null) {
                Object obj = RosterScreen.getSelectedItem();
                if (obj != null && (obj instanceof Contact)) {
                    chRoom = (Contact) obj;
                }
            }
        } else {
            chRoom = AppConfig.getPendingRoom();
        }

        if (chRoom != null) {
            String room = stanza.getAttribute(
                    "from");
            String roomNick = room.substring(
                    room.indexOf("/") + 1);
            roomNick = roomNick + "@" + AppConfig.getDomain();
            String role = getRole(stanza.getChild("x"));
            String affiliation = getAffiliation(stanza.getChild("x"));
            if (getSenderId(stanza).toLowerCase().equals(chRoom.jid.toLowerCase())
                    && role != null && affiliation != null
                    && AppConfig.getJid().toLowerCase().startsWith(roomNick.toLowerCase())) {
                chRoom.role = role;
                chRoom.affiliation = affiliation;
            }
            if (formScreen != null &&
                    formScreen.getMode() == 1) {
                formScreen.refreshRoster();
            }
        }
    }

    public static void sendValidateRequest(String type, String index, String count, String cc) {
        String myId = AppConfig.getJid();
        IqStanza iq = new IqStanza();
        iq.setAttribute("from", myId);
        iq.setAttribute("to", new StringBuffer().append("validate.").append(AppConfig.getDomain()).toString());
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
        String myId = AppConfig.getJid();
        IqStanza iq = new IqStanza();
        iq.setAttribute("from", myId);
        iq.setAttribute("to", new StringBuffer().append("validate.").append(AppConfig.getDomain()).toString());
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
        IqStanza iq = new IqStanza();
        iq.setAttribute("to", new StringBuffer().append("conference.").append(AppConfig.getDomain()).toString());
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
        showNotice(1, null, null,
                AppConfig.getString((short) 419), alertForm);
        AppConfig.prepareProfileUpdate();
        String myId = AppConfig.getJid();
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
        iq.setAttribute("to", new StringBuffer().append("uprofile.").append(AppConfig.getDomain()).toString());
        iq.setAttribute("from", myId);
        Message profile = new Message("profile");
        profile.setAttribute("xmlns", "http://jabber.org/protocol/profile");
        iq.addChild(profile);

        Message x = new Message("x");
        x.setAttribute("xmlns", "jabber:x:data");
        x.setAttribute("type", "submit");
        profile.addChild(x);
        Message field = new Message("field");
        field.setAttribute("var", "FORM_TYPE");
        field.setAttribute("type", "hidden");
        x.addChild(field);
        Message value = new Message("value");
        value.setText("http://jabber.org/protocol/profile");
        field.addChild(value);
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

}
