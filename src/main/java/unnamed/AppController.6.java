package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class AppController implements Dispatchable, Identifiable, ActionHandler, Refreshable, ResponseHandler
{

    protected static InfoScreen controller;
    private static ServerConnectionController serverConnection;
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
    private static RosterScreen chatScreen;
    private static AccountWizardScreen fileHandler;
    private static RoomListScreen menuScreen;
    private static InitialScreen formScreen2;
    private static UiHelper uiHelper;
    private static AppState appState;
    private static boolean statusFlag;
    private static ChatController activeChatController;
    private static MainCanvas canvas;
    private static int defaultMode;
    private static int fallbackMode;
    private static AppController instance;
    private static MainScreen mainMenu;
    private static Display display;
    private static boolean bookmarksReady;
    private static boolean rosterLeft;
    public static FileManagerScreen currentSender;
    public static int rightSoftKey;
    public static int pendingCount;
    public static int flagsArray[];
    public static boolean audioEnabled;
    public static boolean quietMode;
    public static boolean pendingLanguageSwitch;
    public static String pendingLanguage;
    private boolean skipNextLogin;
    private InputHost inputHost;
    private RosterEntry contacts[];
    private String accountJid;
    private boolean connected;
    private EventEditForm eventForm;
    private RosterItem currentRosterItem;
    private RosterScreen savedRosterScreen;
    private BaseScreen returnScreen;
    private BaseMenu activeMenu;
    private boolean hasProfile;
    private boolean amrSupported;
    private T9InputItem pendingDialog;
    private boolean returnToSaved;
    private boolean awaitingAuth;
    private boolean away;
    public boolean loggingOut;
    public String password;
    public long startTime;
    public int state;

    public static boolean isGatewayPresence(Presence presence)
    {
        if(presence.getAttribute("type") != null)
            return false;
        String s = presence.getAttribute("from");
        if(s.indexOf(".") != -1)
            s = s.substring(0, s.indexOf("."));
        Vector vector = UiHelper.getGateways();
        if(vector == null || vector.size() <= 0 || !vector.contains(s))
            return false;
        Message message = presence.getChild("username");
        return message != null && message.getAttribute("xmlns").equals("nimbuzz:gateway");
    }

    public static boolean isGatewayMessage(MessageStanza stanza)
    {
        String s = stanza.getAttribute("from");
        String s1 = s.substring(0, s.indexOf("."));
        return UiHelper.getGateways().contains(s1);
    }

    public static String getGatewayName(Presence presence)
    {
        String s = presence.getAttribute("from");
        return s.substring(0, s.indexOf("."));
    }

    public static String getSenderUser(Message node)
    {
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
        if(s != null)
            return s.substring(0, s.indexOf("@"));
        else
            return null;
    }

    public static String getInviteFrom(MessageStanza stanza)
    {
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
        Vector vector = node.getChildrenNamed("field");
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
        Vector vector = node.getChildren();
        if(vector != null)
        {
            for(int i = 0; i < vector.size(); i++)
            {
                Message message = (Message)vector.elementAt(i);
                String s = message.name;
                if(s.equals("not-authorized"))
                    return true;
            }

        }
        return false;
    }

    public static boolean isHandshakeChallenge(Message node)
    {
        String s = node.name;
        if(s != null && s.equals("hskchallenge"))
            return true;
        else
            return false;
    }

    public static boolean isHandshakeSuccess(Message node)
    {
        String s = node.name;
        if(s != null && s.equals("hsksuccess"))
            return true;
        else
            return false;
    }

    public static int getIqKind(IqStanza iq)
    {
        byte byte0 = -1;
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

    protected void handleIqResult(IqStanza iq, int i)
    {
        closeInfoScreen();
        if(i == 4)
        {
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
            if(profile1.isEmpty())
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
                showProfile(i, profile1, 0);
            }
        }
    }

    public void tryLogin()
    {
        if(skipNextLogin)
        {
            skipNextLogin = false;
            return;
        }
        
        resetCachedList();
        byte abyte0[] = UiHelper.getLanguageData();
        String s = UiHelper.getLanguageCode();
        if(s == null || abyte0 == null)
        {

            showMessageScreen((short)16, true);
            AppState.setBusy(true);
            return;
        }
        if(!AppState.getLanguageVersion().equals(Nimbuzz.getVersion()))
        {
            // stored language data does not match this build
            AppController.pendingLanguageSwitch = true;
            AppController.pendingLanguage = s;
            formScreen2.showMessage((short)19);
            repaintCanvas();
            AppState.setBusy(true);
            return;
        }
        AppState.loadLanguage(abyte0);
        String s1 = UiHelper.getTextDirection();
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
        if(AppState.exitPending)
            throw new RuntimeException();
        processPendingItem();
        AppState.setBusy(true);
    }

    public void onMenuCommand(int i)
    {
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
                savedRosterScreen = (RosterScreen)currentScreen2;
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
            showEditForm(20, (Object)AppState.getCurrentSelection());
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
        if(currentScreen2 != null && (currentScreen2 instanceof AccountScreen))
            return;
        audioEnabled = flag;
        if(flag)
        {
            if(currentScreen instanceof FileManagerScreen && currentSender != null && !currentSender.isFinished())
            {

                awaitingAuth = true;
                pendingDialog = null;
            }
            if(!awaitingAuth && currentScreen2 != null)
                showDialog(T9InputItem.createLabeledItem(2, AppState.getString((short)400), this, currentScreen2, AppState.getString((short)570), null, AppState.getString((short)28), null));
            awaitingAuth = false;
            setTimeout(500);
        } else
        {
            stopPolling();
            if(pendingDialog != null && pendingDialog.itemType == 2)
                clearOverlay();
            awaitingAuth = false;
        }
    }

    public void showCountAlert(boolean flag)
    {
        boolean flag1 = false;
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
                showDialog(T9InputItem.createLabeledItem(1, stringbuffer.toString(), this, currentScreen2, null, AppState.getString((short)66), AppState.getString((short)28), null));
        }
    }

    public static void handleOutOfMemory(String s)
    {
        try
        {
            System.gc();
            AppController dev = AppController.instance;
            if(formScreen2 != null)
            {
                dev = AppController.instance;
                formScreen2.release();
            }
            if(currentScreen2 != null)
                currentScreen2.freeResources();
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
        sendStanza(buildSiResult(s, "saf." + AppState.getDomain()));
    }

    private static IqStanza makeReplyStanza(String s, String s1)
    {
        return buildResultIq(s, "saf." + AppState.getDomain(), s1);
    }

    private static IqStanza makeNotAllowedError(String s, String s1)
    {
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
        IqStanza result = new IqStanza();
        result.setAttribute("type", "result");
        result.setAttribute("to", s1);
        result.setAttribute("from", s);
        result.setAttribute("id", s2);
        return result;
    }

    public static IqStanza buildDomainResult(String s)
    {
        IqStanza result = new IqStanza();
        result.setAttribute("id", s);
        result.setAttribute("type", "result");
        result.setAttribute("to", AppState.getDomain());
        return result;
    }

    public void showMainMenu()
    {
        AppState.resetSession();
        releaseMain();
        BaseScreen screen = new PhoneListScreen(9, null);
        screen.init();
        currentScreen = screen;
        currentScreen2 = screen;
        repaintCanvas();
    }

    public void showListScreen(int i)
    {
        alertScreen = null;
        releaseMain();
        BaseScreen screen = new ListChoiceScreen(i);
        screen.init();
        currentScreen = screen;
        currentScreen2 = currentScreen;
        repaintCanvas();
    }

    public void showOptions(int i)
    {
        releaseMain();
        BaseScreen screen = new OptionListScreen(1);
        screen.init();
        currentScreen = screen;
        currentScreen2 = currentScreen;
        repaintCanvas();
        resumeCanvas();
    }

    public void showHeaderScreen(int i, int j)
    {
        releaseMain();
        AppState.prepareConfig();
        BaseScreen screen = new ConfigScreen(i, j);
        screen.init();
        currentScreen = screen;
        currentScreen2 = screen;
        repaintCanvas();
    }

    public void showAccountScreen(short word0, Object obj)
    {
        alertScreen = null;
        releaseMain();
        BaseScreen screen = AccountSetupScreen.open(word0, obj);
        screen.init();
        currentScreen = screen;
        currentScreen2 = screen;
        repaintCanvas();
    }

    public void showUserDetail(int i, AppController dev, boolean flag)
    {
        releaseMain();
        BaseScreen screen = new ContactDetailScreen(i, dev, true);
        screen.init();
        currentScreen = screen;
        currentScreen2 = screen;
        repaintCanvas();
    }

    public void showUserDetailIdx(int i, AppController dev, int j)
    {
        releaseMain();
        BaseScreen screen = new ContactDetailScreen(i, dev, j);
        screen.init();
        currentScreen = screen;
        currentScreen2 = screen;
        repaintCanvas();
    }

    private void showGroupDetail(int i, AppController dev, boolean flag)
    {
        releaseMain();
        BaseScreen screen = new ContactListScreen(i, dev, flag);
        screen.init();
        currentScreen = screen;
        currentScreen2 = screen;
        repaintCanvas();
    }

    public void showContactForm(int i, RosterEntry entry, boolean isForward)
    {
        releaseMain();
        fileHandler = new AccountWizardScreen(i, entry, this, isForward);
        fileHandler.init();
        currentScreen = fileHandler;
        currentScreen2 = fileHandler;
        repaintCanvas();
    }

    public void showContactFormAt(int i, RosterEntry entry, int j)
    {
        releaseMain();
        fileHandler = new AccountWizardScreen(1, entry, this, j);
        fileHandler.init();
        currentScreen = fileHandler;
        currentScreen2 = fileHandler;
        repaintCanvas();
    }

    public void showContactFormList(int i, RosterEntry entry, RosterEntry entries[])
    {
        releaseMain();
        fileHandler = new AccountWizardScreen(i, entry, entries, this);
        fileHandler.init();
        currentScreen = fileHandler;
        currentScreen2 = fileHandler;
        repaintCanvas();
    }

    public void showEditForm(int i, Object obj)
    {
        releaseMain();
        fileHandler = new AccountWizardScreen(i, obj);
        fileHandler.init();
        currentScreen = fileHandler;
        currentScreen2 = fileHandler;
        repaintCanvas();
    }

    public void showEditFormAt(int i, int j)
    {
        releaseMain();
        fileHandler = new AccountWizardScreen(i, j);
        fileHandler.init();
        currentScreen = fileHandler;
        currentScreen2 = fileHandler;
        repaintCanvas();
    }

    public void showChatHistory(int i, Popup popup)
    {
        releaseMain();
        listScreen = new ChatController2(i, popup);
        listScreen.init();
        currentScreen = listScreen;
        currentScreen2 = currentScreen;
        repaintCanvas();
    }

    public void showInfoScreen(int i, Identifiable listener)
    {
        releaseMain();
        if(controller != null)
        {
            controller.close();
            controller = null;
        }
        controller = new InfoScreen(i, listener);
        controller.init();
        currentScreen2 = controller;
        repaintCanvas();
    }

    public void showInfoItem(int i, RosterItem item, String s, Identifiable listener)
    {
        releaseMain();
        if(controller != null)
        {
            controller.close();
            controller = null;
        }
        controller = new InfoScreen(i, item, s, listener);
        controller.init();
        currentScreen2 = controller;
        repaintCanvas();
    }

    public void showInfoList(int i, String s, String as[], Identifiable listener)
    {
        releaseMain();
        if(controller != null)
        {
            controller.close();
            controller = null;
        }
        controller = new InfoScreen(i, s, as, listener);
        controller.init();
        currentScreen2 = controller;
        repaintCanvas();
    }

    public void showInfoPair(int i, RosterItem item, String s, String s1, Identifiable listener)
    {
        if(controller != null)
        {
            controller.close();
            controller = null;
        }
        controller = new InfoScreen(i, null, s, s1, listener);
        controller.init();
        currentScreen2 = controller;
        repaintCanvas();
    }

    public void closeInfoScreen()
    {
        if(controller != null)
            controller.close();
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
                RosterScreen rosterScreen = chatScreen;
                // an empty chat list falls back to the contact list
                if(RosterScreen.getChats().size() <= 0)
                {
                    currentScreen2 = alertScreen2;
                    repaintCanvas();
                }
            }
            currentScreen2.setSelection(-1);
            if(currentScreen2 == alertScreen2)
                alertScreen2.refresh();
        }
        repaintCanvas();
    }

    public void openContact(RosterEntry entry)
    {
        boolean flag = true;
        if(alertScreen2 != null)
            alertScreen2.refresh();
        if(entry != null)
        {
            showNotice(3);
            if(currentScreen2 != null && (currentScreen2 instanceof AccountWizardScreen) && ((AccountWizardScreen)currentScreen2).getMode() == 1)
                flag = false;
            if(flag)
            {
                if(currentSender != null && currentSender == currentScreen2)
                    currentSender.suspend();
                returnScreen = currentScreen;
                showContactForm(1, entry, false);
            }
        }
    }

    public void returnFromContact(int i)
    {
        AppState.dropPendingContact();
        RosterEntry entry = AppState.getPendingContact();
        if(entry == null)
            if(returnScreen != null)
            {
                if(returnScreen instanceof ContactListScreen2)
                    alertScreen2.refresh();
                if((returnScreen instanceof ChatController2) && ((ChatController2)returnScreen).getMode() == 2 || (returnScreen instanceof OptionListScreen) && ((OptionListScreen)returnScreen).getMode() == 1)
                {
                    RosterScreen rosterScreen = chatScreen;
                    showChatScreenFor(RosterScreen.getSelected());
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
                alertScreen2.refresh();
            }
        else
            showContactForm(1, entry, false);
    }

    public void returnToRoster()
    {
        if(chatScreen == null || RosterScreen.getChats() == null || RosterScreen.getChats().size() <= 0)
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
        if(chatScreen != null && RosterScreen.getChats() != null && RosterScreen.getChats().size() > 0)
        {
            chatScreen.pause();
            chatScreen.close();
        }
        BaseScreen screen = alertScreen2;
        if(screen != null)
        {
            screen.pause();
            screen.release();
        }
    }

    public void resetAll()
    {
        AppState.stopServices();
        if(chatScreen != null && RosterScreen.getChats().size() > 0)
            RosterScreen.clearAll();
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
        if(chatScreen != null)
        {
            currentScreen = chatScreen;
            currentScreen2 = chatScreen;
            repaintCanvas();
            rosterLeft = false;
            alertScreen2.refresh();
            showPendingForm();
        }
    }

    public void showChatScreenFor(Object obj)
    {
        releaseMain();
        addLogEntryPending(obj);
        currentScreen = chatScreen;
        currentScreen2 = chatScreen;
        repaintCanvas();
        rosterLeft = false;
        showPendingForm();
        alertScreen2.refresh();
    }

    public void restoreSavedRoster()
    {
        if(savedRosterScreen != null)
        {
            rosterLeft = false;
            currentScreen = savedRosterScreen;
            currentScreen2 = currentScreen;
            repaintCanvas();
            savedRosterScreen = null;
            showPendingForm();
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
        currentScreen = currentSender;
        ((BaseScreen) currentSender).init();
        currentScreen2 = currentSender;
        repaintCanvas();
    }

    public void showGroupsScreen(int i)
    {
        releaseMain();
        menuScreen = new RoomListScreen(i);
        menuScreen.init();
        currentScreen = menuScreen;
        currentScreen2 = menuScreen;
        repaintCanvas();
    }

    public void showGroupChatScreen(int i)
    {
        if(groupForm == null)
            groupForm = new RosterGroupForm(2);
        else
            groupForm.setMode(2);
        groupForm.init();
        currentScreen = groupForm;
        currentScreen2 = currentScreen;
        repaintCanvas();
    }

    public void showGroupEntry(int i, RosterGroup group)
    {
        if(groupForm == null)
            groupForm = new RosterGroupForm(1, group);
        else
        {
            groupForm.setMode(1);
            groupForm.setGroup(group);
        }
        groupForm.init();
        currentScreen = groupForm;
        currentScreen2 = currentScreen;
        repaintCanvas();
    }

    public void showFormScreen(int i, String s, short word0)
    {
        releaseMain();
        if(audioEnabled)
            applyInputState(false);
        alertScreen = AccountScreen.create(i);
        AccountScreen.setTitleText(s);
        AccountScreen.setMessageId(word0);
        alertScreen.init();
        currentScreen = alertScreen;
        currentScreen2 = currentScreen;
        repaintCanvas();
    }

    public void leaveScreen(boolean flag)
    {
        Notifier.getInstance().stopAll();
        if(currentSender != null)
            currentSender.setActive(false);
        AppState.cancelPending();
        releaseMain();
        clearScreens();
        alertScreen = null;
        if(!returnToSaved)
        {
            initMainScreen();
            if(flag){
                ContactListScreen2.lockList();
            }
            currentScreen2 = alertScreen2;
            repaintCanvas();
            alertScreen2.show();
            showPendingForm();
            savedRosterScreen = null;
            activeMenu = null;
        } else
        {
            returnToSaved = false;
            restoreSavedRoster();
        }
    }
}
