package com.nimbuzz.controller.datatypes;

import java.util.Vector;

import unnamed.AppState;
import unnamed.Message;
import unnamed.PresenceStanza;
import unnamed.RosterEntry;
import unnamed.RowLayout;
import unnamed.SearchWatcher;

/**
 * A contact of the roster as the chat side sees it: the roster data (jid, name,
 * subscription, groups) and the live presence (availability, show, status
 * text, resources, client features).
 * Presence codes: 0 unknown (not subscribed), 1 online, 2 away, 3 extended
 * away, 4 busy, 5 offline. Availability (status): 0 none yet, 2 available,
 * 3 unavailable.
 */
public final class RosterItem {
	private static final String[] SUBSCRIPTIONS = {"none", "to", "from", "both", "remove"};
	private static final String[] SHOWS = {"chat", "away", "xa", "dnd"};

	private String jid;
	private String name;
	private byte subscriptionCode;
	private byte pendingState;
	private int type;
	private String[] groups;
	private String network;
	private String statusText = "";
	private String resource;
	private Vector resources = new Vector(1);
	private Vector features = new Vector(2);
	private int show;
	private boolean unread;
	private RosterEntry entry;
	private RowLayout layout;
	private Object attachment;

	public String nickname;
	public int status;
	public boolean available;
	public boolean chatStates;
	public boolean left;

	public RosterItem(String jid, String name, String subscription, String ask, int type, String[] groups, boolean stripResource) {
		if (jid != null && stripResource && jid.indexOf('/') != -1) {
			setResource(getResource(jid));
			jid = toBareJid(jid);
		}
		this.jid = jid == null ? "" : jid.toLowerCase();
		this.name = name != null && name.length() > 0 ? name : nameFromJid(this.jid);
		this.subscriptionCode = parseStatus(subscription);
		this.pendingState = (byte) ("subscribe".equals(ask) ? 1 : "unsubscribe".equals(ask) ? 2 : 0);
		this.type = type;
		this.groups = groups;
		this.network = networkFromJid(this.jid);
	}

	public RosterItem(String jid, String name, String subscription, String ask, int type, String[] groups) {
		this(jid, name, subscription, ask, type, groups, true);
	}

	public RosterItem(RosterEntry entry) {
		this(entry.jid, entry.name, null, null, 0, entry.groups, true);
		setEntry(entry);
	}

	/** Several contacts as one recipient: the first one's jid, the names joined. */
	public static RosterItem fromEntries(RosterEntry[] entries) {
		if (entries == null || entries.length == 0) {
			return null;
		}
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < entries.length; i++) {
			names.append(i > 0 ? ", " : "").append(entries[i].getName());
		}
		RosterItem item = new RosterItem(entries[0].jid, names.toString(), null, null, 0, null);
		if (entries.length == 1) {
			item.entry = entries[0];
		}
		return item;
	}

	public static int computePresence(byte subscription, byte pending, int availability, int show, String network) {
		if (availability == 2) {
			return 1 + show;
		}
		if (pending == 1 || (subscription != 1 && subscription != 3 && "nimbuzz".equals(network))) {
			return 0;
		}
		return 5;
	}

	public static byte parseStatus(String subscription) {
		for (int i = 0; subscription != null && i < SUBSCRIPTIONS.length; i++) {
			if (SUBSCRIPTIONS[i].equals(subscription)) {
				return (byte) i;
			}
		}
		return 0;
	}

	public static String getSubscriptionName(int code) {
		return code >= 0 && code < SUBSCRIPTIONS.length ? SUBSCRIPTIONS[code] : "none";
	}

	public static String toBareJid(String jid) {
		if (jid == null) {
			return null;
		}
		int slash = jid.indexOf('/');
		return slash == -1 ? jid : jid.substring(0, slash);
	}

	public static String getResource(String jid) {
		int slash = jid == null ? -1 : jid.indexOf('/');
		return slash == -1 || slash == jid.length() - 1 ? null : jid.substring(slash + 1);
	}

	public static String normalize(String id) {
		return id == null ? "" : toBareJid(id).toLowerCase();
	}

	/** The user part of a jid (a room occupant's nick); a gateway contact's escaped address (a%b) shown as a@b. */
	public static String nameFromJid(String jid) {
		if (jid == null) {
			return "";
		}
		if (jid.indexOf("@conference.") != -1 && getResource(jid) != null) {
			return getResource(jid);
		}
		String bare = toBareJid(jid);
		int at = bare.indexOf('@');
		return (at == -1 ? bare : bare.substring(0, at)).replace('%', '@');
	}

	/** "nimbuzz" on the home domain, the gateway's name on "<network>.<domain>", else "jabber". */
	public static String networkFromJid(String jid) {
		if (jid == null) {
			return "nimbuzz";
		}
		String bare = toBareJid(jid);
		String host = bare.substring(bare.indexOf('@') + 1).toLowerCase();
		String home = AppState.getServerDomain();
		if (home == null || host.equals(home) || bare.indexOf('@') == -1 && host.endsWith(home)) {
			return "nimbuzz";
		}
		if (host.endsWith("." + home)) {
			String sub = host.substring(0, host.indexOf('.'));
			return sub.equals("conference") ? "nimbuzz" : sub;
		}
		return "jabber";
	}

	public static boolean isTransportJid(String jid) {
		return jid != null && jid.indexOf('%') != -1 && jid.indexOf('%') < jid.indexOf('@');
	}

	/** Takes a presence stanza of the contact: availability, show, status, resource and the features of its caps ext. */
	public void applyPresence(PresenceStanza presence) {
		setPresence(presence.getType() == 2, presence.getChildText("show"), presence.getChildText("status"),
				getResource(presence.getAttribute("from")));
		Message caps = presence.getChild("c");
		String ext = caps == null ? null : caps.getAttribute("ext");
		if (ext != null) {
			features.removeAllElements();
			for (int start = 0, end; start < ext.length(); start = end + 1) {
				end = ext.indexOf(' ', start);
				end = end == -1 ? ext.length() : end;
				if (end > start) {
					addFeature(ext.substring(start, end));
				}
			}
		}
	}

	/** Takes a presence: availability, show ("away", "xa", "dnd", "chat" or null), status text, resource. */
	public void setPresence(boolean isAvailable, String showText, String text, String res) {
		if (!isAvailable && res != null && available) {
			resources.removeElement(res);
			if (!resources.isEmpty()) {
				resource = (String) resources.lastElement();
				layout = null;
				return;
			}
		}
		available = isAvailable;
		status = isAvailable ? 2 : 3;
		show = 0;
		for (int i = 1; showText != null && i < SHOWS.length; i++) {
			if (SHOWS[i].equals(showText)) {
				show = i;
			}
		}
		statusText = text == null ? "" : text;
		if (isAvailable) {
			setResource(res);
		} else if (res != null) {
			resources.removeElement(res);
			resource = resources.isEmpty() ? null : (String) resources.lastElement();
		}
		layout = null;
	}

	/** Takes the roster data of a (new) roster entry of this contact: name, subscription, groups. */
	public void setEntry(RosterEntry entry) {
		this.entry = entry;
		this.name = entry.name;
		this.subscriptionCode = entry.statusCode;
		this.pendingState = entry.pendingState;
		this.groups = entry.groups;
		this.network = entry.network;
		layout = null;
	}

	public void addFeature(String feature) {
		if (!features.contains(feature)) {
			features.addElement(feature);
		}
	}

	public void setResource(String res) {
		if (res != null && res.length() > 0) {
			resource = res;
			if (!resources.contains(res)) {
				resources.addElement(res);
			}
		}
	}

	public void setNickname(String nick) {
		nickname = nick;
		layout = null;
	}

	public void setChanged(boolean changed) {
		unread = changed;
		layout = null;
	}

	public void setAttachment(Object file) {
		attachment = file;
	}

	/** Whether the chat option is enabled: always when the chat is open already. */
	public boolean setAllowed(boolean open) {
		return open || isChatAvailable(false);
	}

	/** Drops the row layout, so the list lays the row out again. */
	public void refresh() {
		layout = null;
	}

	public void createChatRequest() {
		layout = new RowLayout(this);
	}

	public RowLayout getChatRequest() {
		return layout;
	}

	public RosterEntry getEntry() {
		if (entry == null) {
			entry = AppState.findContact(jid);
			if (entry == null) {
				entry = new RosterEntry(jid, name, getSubscriptionName(subscriptionCode), null, groups, this, true);
				entry.network = network;
			}
		}
		if (entry.rosterItem == null) {
			entry.rosterItem = this;
		}
		return entry;
	}

	public RosterEntry toRosterEntry() {
		return getEntry();
	}

	/** The gateway (transport) this contact is reached through: its roster entry, or the contact's own. */
	public RosterEntry getGateway() {
		if (!"nimbuzz".equals(network) && !"jabber".equals(network)) {
			RosterEntry gateway = AppState.findContact(jid.substring(jid.indexOf('@') + 1));
			if (gateway != null) {
				return gateway;
			}
		}
		return getEntry();
	}

	public int getPresence() {
		return computePresence(subscriptionCode, pendingState, status, show, network);
	}

	public String getStatusIcon() {
		switch (getPresence()) {
		case 1:
			return "on";
		case 2:
		case 3:
			return "away";
		case 4:
			return "dnd";
		case 5:
			return isNotifiable() ? "notifiable" : "off";
		default:
			return "unknown";
		}
	}

	public String getJid() {
		return jid;
	}

	public String getId() {
		return jid;
	}

	public String getFullJid() {
		return resource == null ? jid : jid + "/" + resource;
	}

	/** The resource as a jid suffix ("/res"), or "". */
	public String getResource() {
		return resource == null ? "" : "/" + resource;
	}

	/** The signed-in resources (SearchWatcher: name, client, major = status 2/3, minor = show 2 away, 3 xa, 4 dnd). */
	public Vector getResources() {
		Vector list = new Vector(resources.size());
		for (int i = 0; i < resources.size(); i++) {
			SearchWatcher r = new SearchWatcher();
			r.name = r.elementName = (String) resources.elementAt(i);
			r.major = (byte) status;
			r.minor = (byte) (show > 0 ? show + 1 : 0);
			list.addElement(r);
		}
		return list;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return nickname != null && nickname.length() > 0 ? nickname : name;
	}

	public String getUserName() {
		if (getRoomName() != null && getResource(jid) != null) {
			return getResource(jid);
		}
		String bare = toBareJid(jid);
		int at = bare.indexOf('@');
		return at == -1 ? bare : bare.substring(0, at);
	}

	/** The room of a room occupant (room@conference.domain/nick), else null. */
	public String getRoomName() {
		int at = jid.indexOf("@conference.");
		return at == -1 ? null : jid.substring(0, at);
	}

	public String getRoomJid() {
		return getRoomName() == null ? null : toBareJid(jid);
	}

	public String getNetwork() {
		return network;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getSubscription() {
		return subscriptionCode == 0 && pendingState == 0 ? null : getSubscriptionName(subscriptionCode);
	}

	public int getType() {
		return type;
	}

	public boolean hasFeature(String feature) {
		return features.contains(feature);
	}

	public boolean matchesStatus(String feature) {
		return hasFeature(feature);
	}

	public boolean sameAs(RosterItem other) {
		return other != null && normalize(jid).equals(normalize(other.jid));
	}

	public boolean hasUnreadMessages() {
		return unread;
	}

	public boolean hasProfile() {
		return "nimbuzz".equals(network) && getRoomName() == null;
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isNotifiable() {
		return getPresence() == 5 && hasFeature("notifiable-on");
	}

	public boolean isReachable() {
		return getPresence() != 5 || isNotifiable();
	}

	public boolean isActive() {
		return available || isNotifiable();
	}

	public boolean isInactive() {
		int presence = getPresence();
		return presence == 0 || presence == 5;
	}

	public boolean isHidden() {
		return getPresence() == 0;
	}

	public boolean isStatusHidden() {
		return getPresence() == 5 && !isNotifiable();
	}

	public boolean isChatEnabled() {
		return !left && jid.length() > 0;
	}

	public boolean isChatAvailable(boolean offlineAllowed) {
		return isChatEnabled() && (offlineAllowed || getPresence() != 0);
	}

	public boolean isInvitable() {
		return getSubscription() == null && "nimbuzz".equals(network) && getRoomName() == null;
	}

	public boolean isLocationEnabled() {
		return "nimbuzz".equals(network) && available;
	}
}
