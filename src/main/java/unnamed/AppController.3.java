package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Display;

public final class AppController implements Listener, ScreenListener, ActionHandler,
        ResultListener, Cancellable {

    protected static ProtocolHandler protocolHandler;
    private static ServerConnectionController serverConnection;
    // Counter used to build unique packet ids
    private static int retryCount;
    private static Nimbuzz app;
    private static BaseScreen currentScreen;
    private static ChatController2 listScreen;
    private static ChatController chatController;
    private static int fallbackMode;
    private static MainCanvas canvas;
    private static Display display;
    private static short lastAction;
    private static boolean bookmarksReady;
    public static int[] flagsArray;
    public static boolean audioEnabled;
    public static boolean connected2;
    public static boolean flagT;
    public static boolean flagV;
    private boolean away;
    private RosterItem currentRosterItem;
    private boolean busy;
    public long startTime;
    public int state;

    public static void requestCountryList(String continent) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("to", new StringBuffer().append("iplocation.").append(Session.getDomain()).toString());
        iq.setAttribute("type", "get");
        iq.setAttribute("id", "NIPLocList");
        XmlNode countryList = new XmlNode("countrylist");
        countryList.setAttribute("xmlns", "http://nimbuzz.com/protocol/countrylist");
        countryList.setAttribute("continent", continent);
        iq.addChild(countryList);
        sendPacket(iq);
    }

    public static IqStanza createPhonebookRosterRequest(String from) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("id", "ff-002");
        iq.setAttribute("type", "get");
        iq.setAttribute("from", from);
        iq.setAttribute("to", new StringBuffer().append("friends.").append(Session.getDomain()).toString());
        XmlNode phonebookRoster = new XmlNode("phonebookroster");
        phonebookRoster.setAttribute("xmlns", "http://nimbuzz.com/protocols/phonebookroster");
        phonebookRoster.setAttribute("did", Session.getDeviceId());
        iq.addChild(phonebookRoster);
        return iq;
    }

    private static IqStanza createRosterHashRequest(String idPrefix) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("id", new StringBuffer().append(idPrefix).append("-").append(retryCount++ % 999999 + 1).toString());
        iq.setAttribute("type", "get");
        iq.setAttribute("to", Session.getDomain());
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "http://nimbuzz.com/protocols/rosterhash");
        iq.addChild(query);
        return iq;
    }

    public static IqStanza createVerifyCodeRequest(String code) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("from", Session.getJid());
        iq.setAttribute("to", new StringBuffer().append("validate.").append(Session.getServer().getHost()).toString());
        iq.setAttribute("id", "NVSMSPush");
        iq.setAttribute("type", "set");
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "nimbuzz:verify");
        XmlNode codeNode = new XmlNode("code");
        codeNode.setText(StringUtils.escapeXml(code));
        query.addChild(codeNode);
        iq.addChild(query);
        return iq;
    }

    public static IqStanza createVerifyRequest() {
        IqStanza iq = new IqStanza();
        iq.setAttribute("from", Session.getJid());
        iq.setAttribute("to", new StringBuffer().append("validate.").append(Session.getServer().getHost()).toString());
        iq.setAttribute("id", "NVSMSPush");
        iq.setAttribute("type", "set");
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "nimbuzz:verify");
        iq.addChild(query);
        return iq;
    }

    public static void cancelRoomConfig(String room) {
        String jid = Session.getJid();
        IqStanza iq = new IqStanza();
        iq.setAttribute("from", jid);
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(StringUtils.escapeXml(room));
        buffer.append("@conference.");
        buffer.append(Session.getDomain());
        iq.setAttribute("to", buffer.toString());
        iq.setAttribute("id", "NCRCreat");
        iq.setAttribute("type", "set");
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "http://jabber.org/protocol/muc#owner");
        XmlNode form = new XmlNode("x");
        form.setAttribute("xmlns", "jabber:x:data");
        form.setAttribute("type", "cancel");
        query.addChild(form);
        iq.addChild(query);
        sendPacket(iq);
    }

    public static void requestRoomUsers(String room) {
        IqStanza iq = new IqStanza();
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(StringUtils.escapeXml(room));
        buffer.append("@conference.");
        buffer.append(Session.getDomain());
        iq.setAttribute("to", buffer.toString());
        iq.setAttribute("id", "NDRoomU");
        iq.setAttribute("type", "get");
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "http://jabber.org/protocol/disco#items");
        iq.addChild(query);
        sendPacket(iq);
    }

    public static void requestRoomIgnoreList(String room) {
        String jid = Session.getJid();
        IqStanza iq = new IqStanza();
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(StringUtils.escapeXml(room));
        buffer.append("@conference.");
        buffer.append(Session.getDomain());
        StringBuffer roomJid = buffer;
        iq.setAttribute("id", "NIgRoomL");
        iq.setAttribute("type", "get");
        iq.setAttribute("from", jid);
        iq.setAttribute("to", roomJid.toString());
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "http://jabber.org/protocol/muc#ignore");
        iq.addChild(query);
        sendPacket(iq);
    }

    public static void submitRoomConfig(String room, String password) {
        IqStanza iq = new IqStanza();
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(StringUtils.escapeXml(room));
        buffer.append("@conference.");
        buffer.append(Session.getDomain());
        iq.setAttribute("to", buffer.toString());
        iq.setAttribute("id", "NSRCfgForm");
        iq.setAttribute("type", "set");
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "http://jabber.org/protocol/muc#owner");
        XmlNode form = new XmlNode("x");
        form.setAttribute("xmlns", "jabber:x:data");
        form.setAttribute("type", "submit");
        addFormField(form, "var", "FORM_TYPE", "http://jabber.org/protocol/muc#roomconfig");
        addFormField(form, "var", "muc#roomconfig_roomname", room);
        addFormField(form, "var", "muc#roomconfig_maxusers", "25");
        addFormField(form, "var", "muc#roomconfig_publicroom", "1");
        addFormField(form, "var", "muc#roomconfig_persistentroom", "1");
        addFormField(form, "var", "muc#roomconfig_membersonly", "0");
        addFormField(form, "var", "muc#roomconfig_whois", "anyone");
        if (password != null && password.length() > 0) {
            addFormField(form, "var", "muc#roomconfig_passwordprotectedroom", "1");
            addFormField(form, "var", "muc#roomconfig_roomsecret", password);
        }
        query.addChild(form);
        iq.addChild(query);
        sendPacket(iq);
    }

    public static void joinRoom(String room, String nickname, boolean invited, String password) {
        String roomName = room.toLowerCase();
        XmlNode presence = new PresenceStanza();
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(StringUtils.escapeXml(roomName));
        buffer.append("@conference.");
        buffer.append(Session.getDomain());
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
        XmlNode muc = new XmlNode("x");
        muc.setAttribute("xmlns", "http://jabber.org/protocol/muc");
        if (password != null && password.length() > 0) {
            XmlNode passwordNode = new XmlNode("password");
            passwordNode.setText(StringUtils.escapeXml(password));
            muc.addChild(passwordNode);
        }
        presence.addChild(muc);
        sendPacket(presence);
    }

    public static void leaveRoom(String room) {
        String roomName = room.toLowerCase();
        String nickname = Session.getUser().username;
        XmlNode presence = new PresenceStanza();
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(StringUtils.escapeXml(roomName));
        buffer.append("@conference.");
        buffer.append(Session.getDomain());
        buffer.append("/");
        buffer.append(nickname);
        presence.setAttribute("to", buffer.toString());
        presence.setAttribute("type", "unavailable");
        sendPacket(presence);
    }

    public static void registerTransport(String service, String username, String password) {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(service);
        buffer.append(".");
        buffer.append(Session.getDomain());
        String transportJid = buffer.toString();
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "set");
        iq.setAttribute("to", transportJid);
        iq.setAttribute("id", "NTReg");
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "jabber:iq:register");
        XmlNode usernameNode = new XmlNode("username");
        usernameNode.setText(StringUtils.escapeXml(username));
        query.addChild(usernameNode);
        XmlNode passwordNode = new XmlNode("password");
        passwordNode.setText(StringUtils.escapeXml(password));
        query.addChild(passwordNode);
        iq.addChild(query);
        sendPacket(iq);
    }

    public static void unregisterTransport(String transportJid) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "set");
        iq.setAttribute("to", transportJid);
        iq.setAttribute("id", "NTReg");
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "jabber:iq:register");
        query.addChild(new XmlNode("remove"));
        iq.addChild(query);
        sendPacket(iq);
    }

    public static void setActivePrivacyList(String listName) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("id", "NSetPrivacyList");
        iq.setAttribute("from", Session.getJid());
        iq.setAttribute("type", "set");
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "jabber:iq:privacy");
        XmlNode active = new XmlNode("active");
        active.setAttribute("name", listName);
        query.addChild(active);
        iq.addChild(query);
        sendPacket(iq);
    }

    public static void bindResource() {
        String resource = ServerConnectionController.resource;
        IqStanza iq = new IqStanza();
        iq.setAttribute("id", "Nbind");
        iq.setAttribute("type", "set");
        XmlNode resourceNode = new XmlNode("resource");
        resourceNode.setText(resource);
        XmlNode bind = new XmlNode("bind");
        bind.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-bind");
        bind.addChild(resourceNode);
        iq.addChild(bind);
        sendPacket(iq);
    }

    public static void startSession() {
        IqStanza iq = new IqStanza();
        iq.setAttribute("to", Session.getDomain());
        iq.setAttribute("id", "Nsession");
        iq.setAttribute("type", "set");
        XmlNode session = new XmlNode("session");
        session.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-session");
        iq.addChild(session);
        sendPacket(iq);
    }

    public static void discoverServices() {
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "get");
        iq.setAttribute("to", Session.getDomain());
        iq.setAttribute("id", "NSrvD");
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "http://jabber.org/protocol/disco#items");
        iq.addChild(query);
        sendPacket(iq);
    }

    public static void requestRoster() {
        IqStanza iq = new IqStanza();
        iq.setAttribute("type", "get");
        iq.setAttribute("id", "NRst");
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "jabber:iq:roster");
        iq.addChild(query);
        sendPacket(iq);
    }

    public static void requestRegistrationForm() {
        IqStanza iq = new IqStanza();
        iq.setAttribute("xmlns", "jabber:client");
        iq.setAttribute("type", "get");
        iq.setAttribute("id", "NGetReg");
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "jabber:iq:register");
        iq.addChild(query);
        sendPacket(iq);
    }

    public static void updateEmail(String email) {
        String username = Session.getUser().username;
        IqStanza iq = new IqStanza();
        iq.setAttribute("xmlns", "jabber:client");
        iq.setAttribute("type", "set");
        iq.setAttribute("id", "NUEmail");
        XmlNode packet = iq;
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "jabber:iq:register");
        packet.addChild(query);
        XmlNode usernameNode = new XmlNode("username");
        usernameNode.setText(StringUtils.escapeXml(username));
        query.addChild(usernameNode);
        XmlNode emailNode = new XmlNode("email");
        emailNode.setText(StringUtils.escapeXml(email));
        query.addChild(emailNode);
        sendPacket(packet);
    }

    public static void updateRosterItem(String jid, String name, int subscription, String[] groups) {
        IqStanza iq = new IqStanza();
        iq.setAttribute("id", "NRstU");
        iq.setAttribute("type", "set");
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "jabber:iq:roster");
        iq.addChild(query);
        XmlNode item = new XmlNode("item");
        item.setAttribute("jid", jid);
        if (name != null && name.length() > 0) {
            item.setAttribute("name", StringUtils.escapeXml(name));
        }
        if (subscription != 0) {
            item.setAttribute("subscription", RosterItem.getSubscriptionName(subscription));
        }
        if (groups != null) {
            for (int g = 0; g < groups.length; g++) {
                XmlNode group = new XmlNode("group");
                group.setText(StringUtils.escapeXml(groups[g]));
                item.addChild(group);
            }
        }
        query.addChild(item);
        sendPacket(iq);
    }

    public static void updateRosterItems(String[] jids, String[] names, String[][] groups) {
        int i = 0;
        IqStanza iq = new IqStanza();
        iq.setAttribute("id", "NRstU");
        iq.setAttribute("type", "set");
        XmlNode query = new XmlNode("query");
        query.setAttribute("xmlns", "jabber:iq:roster");
        iq.addChild(query);
        while (i < jids.length) {
            XmlNode item = new XmlNode("item");
            item.setAttribute("jid", jids[i]);
            String name = names[i];
            if (name != null && name.length() > 0) {
                item.setAttribute("name", StringUtils.escapeXml(name));
            }
            if (groups[i] != null) {
                for (int g = 0; g < groups[i].length; g++) {
                    XmlNode group = new XmlNode("group");
                    group.setText(StringUtils.escapeXml(groups[i][g]));
                    item.addChild(group);
                }
            }
            i++;
            query.addChild(item);
        }
        sendPacket(iq);
    }

    public static Vector parseRoomList(IqStanza iq, int unused) {
        Vector rooms = new Vector(11);
        XmlNode query = iq.getChild("query");
        if (query != null) {
            Vector items = query.getChild("x").getChildren("item");
            if (items != null && items.size() > 0) {
                int i = 0;
                while (i < items.size()) {
                    RoomInfo room = new RoomInfo();
                    Vector fields = ((XmlNode) items.elementAt(i)).getChildren();
                    if (fields != null) {
                        for (int f = 0; f < fields.size(); f++) {
                            XmlNode field = (XmlNode) fields.elementAt(f);
                            XmlNode valueNode = field.getChild("value");
                            if (valueNode != null) {
                                String var = field.getAttribute("var");
                                String value = valueNode.getText();
                                if (!var.equals("name")) {
                                    if (!var.equals("num_users")) {
                                        if (!var.equals("num_max_users")) {
                                            if (var.equals("is_password_protected")) {
                                                room.passwordProtected = value.equals("true");
                                            }
                                        } else {
                                            room.maxUsers = Integer.parseInt(value);
                                        }
                                    } else {
                                        room.userCount = Integer.parseInt(value);
                                    }
                                } else {
                                    room.name = value;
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
        XmlNode list = iq.getChild("list");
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
                    XmlNode file = (XmlNode) files.elementAt(i);
                    XmlNode descNode = file.getChild("desc");
                    XmlNode senderNode = file.getChild("sender");
                    XmlNode extension = file.getChild("x");
                    if (descNode != null) {
                        String text = descNode.getText();
                        if (!StringUtils.isEmpty(text)) {
                            description = text.trim();
                        }
                    }
                    String sender;
                    if (senderNode != null) {
                        sender = senderNode.getText();
                        if (StringUtils.isEmpty(sender)) {
                            sender = null;
                        }
                    } else {
                        sender = null;
                    }
                    String name = file.getAttribute("name");
                    String size = file.getAttribute("size");
                    FileEntry entry = new FileEntry(name, false, null, size, description);
                    Hashtable fields = parseFields(extension);
                    if (fields != null) {
                        String tags = (String) fields.get("tags");
                        if (tags != null && tags.equals("voicemessage")) {
                            try {
                                entry.duration = Integer.parseInt((String) fields.get("duration"));
                            } catch (NumberFormatException e) {
                                entry.duration = 0;
                            }
                            // Split into date and time parts
                            String[] dateTime = StringUtils.splitDateTime((String) fields.get("timestamp"));
                            entry.timestamp = new StringBuffer().append(dateTime[0]).append(" ").append(dateTime[1]).toString();
                        }
                        entry.tags = tags;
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
        if (items.size() > 0) {
            Vector matches = new Vector();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                XmlNode item = (XmlNode) items.elementAt(i);
                if (item.getAttribute("action").equals(action)) {
                    String jid = item.getAttribute("jid");
                    String name = item.getAttribute("name");
                    Vector groupNodes = item.getChildren("group");
                    String[] groups = null;
                    if (groupNodes != null) {
                        groups = new String[groupNodes.size()];
                        for (int g = 0; g < groups.length; g++) {
                            groups[g] = ((XmlNode) groupNodes.elementAt(g)).getText();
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
        XmlNode query = iq.getChild("query");
        if (query != null) {
            Vector items = query.getChildren();
            if (items != null) {
                int size = items.size();
                RosterEntry[] entries = new RosterEntry[size];
                for (int i = 0; i < size; i++) {
                    XmlNode item = (XmlNode) items.elementAt(i);
                    String name = item.getAttribute("name");
                    String jid = item.getAttribute("jid");
                    String subscription = item.getAttribute("subscription");
                    String ask = item.getAttribute("ask");
                    Vector groupNodes = item.getChildren("group");
                    String[] groups = null;
                    if (groupNodes != null) {
                        groups = new String[groupNodes.size()];
                        for (int g = 0; g < groups.length; g++) {
                            groups[g] = ((XmlNode) groupNodes.elementAt(g)).getText();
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
        XmlNode roster = iq.getChild("roster");
        if (roster != null) {
            Vector items = roster.getChildren();
            if (items != null && items.size() > 0) {
                int size = items.size();
                RosterEntry[] entries = new RosterEntry[size];
                for (int i = 0; i < size; i++) {
                    String jid = ((XmlNode) items.elementAt(i)).getAttribute("jid");
                    entries[i] = new RosterEntry(jid, "", "", "", null, null);
                }
                return entries;
            }
        }
        return null;
    }

    private static XmlNode[] getQueryItems(IqStanza iq, boolean unused) {
        XmlNode query = iq.getChild("query");
        if (query != null) {
            Vector items = query.getChildren("item");
            if (items != null) {
                int size = items.size();
                if (size > 0) {
                    XmlNode[] nodes = new XmlNode[size];
                    for (int i = 0; i < size; i++) {
                        nodes[i] = (XmlNode) items.elementAt(i);
                    }
                    return nodes;
                }
            }
        }
        return null;
    }

    public static String[] getCompressionMethods(XmlNode features) {
        XmlNode compression = features.getChild("compression");
        if (compression != null) {
            Vector methods = compression.getChildren("method");
            if (methods != null) {
                String[] names = new String[methods.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = ((XmlNode) methods.elementAt(i)).getText();
                }
                return names;
            }
        }
        return null;
    }

    public static String[] getSaslMechanisms(XmlNode features) {
        XmlNode mechanisms = features.getChild("mechanisms");
        if (mechanisms != null) {
            Vector mechanismNodes = mechanisms.getChildren("mechanism");
            if (mechanismNodes != null) {
                String[] names = new String[mechanismNodes.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = ((XmlNode) mechanismNodes.elementAt(i)).getText();
                }
                return names;
            }
        }
        return null;
    }

    // Local parts (before '@') of the jids of the query items
    private static String[] getItemUsernames(IqStanza iq) {
        XmlNode[] items = getQueryItems(iq, false);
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
        XmlNode[] items = getQueryItems(iq, false);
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
        XmlNode[] items = getQueryItems(iq, false);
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
}
