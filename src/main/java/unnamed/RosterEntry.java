/*
 * Describes one roster contact: its lower-cased JID, display name, parsed status, groups, pending
 * subscription request and network tag. The tag is derived from the JID. When a RosterItem is
 * attached, presence and name come from it; otherwise presence is computed from the stored status
 * and subscription state. The boolean helpers combine the network tag, presence and server domain
 * to decide which features apply to the contact.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

public final class RosterEntry {
    public String jid = "";
    public String name = "";
    public byte statusCode;
    public String[] groups;
    public byte pendingState;
    public String network = "nimbuzz";
    public RosterItem rosterItem;
    
    public final boolean needsApproval() {
        // A "nimbuzz" contact needs approval when its presence is not 0. For "widget" the answer
        // is always false. Any other network needs approval only when an attached RosterItem has
        // status 2 and the contact is neither external nor a bot; with no RosterItem the status
        // counts as 3, so the answer is false.
        return !this.network.equals("nimbuzz") || this.getPresence() == 0 ? 
               ((!this.network.equals("nimbuzz") && !this.network.equals("widget")) ? 
                (((this.rosterItem != null) ? ((short)this.rosterItem.status) : 3) == 2 && !this.isExternal() && !this.isBot()) : 
                false) : 
               true;
    }
    
    public final boolean isNimbuzzNetwork() {
        return this.network.equals("nimbuzz") || this.network.equals("buzzaa") || this.network.equals("voipnim") || this.network.equals("bot");
    }
    
    public final boolean isBot() {
        return this.network.equals("bot");
    }
    
    /**
     * Drops any resource after "/" from the argument, then compares case-insensitively. The stored
     * JID keeps its resource only if the entry was built with stripResource false.
     */
    public final boolean matchesJid(String s) {
        int n = 0;
        if ((n = s.indexOf("/")) != -1) {
            s = s.substring(0, n);
        }
        return this.jid.toLowerCase().equals(s.toLowerCase());
    }
    
    /**
     * External means a bare JID exists, the network is outside the four Nimbuzz-family tags, and
     * the JID does not end with the server domain.
     */
    public final boolean isExternal() {
        final String bareJid = RosterItem.toBareJid(this.jid);
        return bareJid != null && !this.isNimbuzzNetwork() && !bareJid.endsWith(AppState.getServerDomain());
    }
    
    public final boolean isChatCapable() {
        return this.isNimbuzzNetwork() || this.getPresence() != 0;
    }
    
    public final boolean isFileCapable() {
        return this.isNimbuzzNetwork() && !this.isBot();
    }
    
    public final boolean supportsConference() {
        return this.isNimbuzzNetwork() && !this.isBot();
    }
    
    /** A gateway whose transport is offline gives no status texts. */
    public final boolean isStatusDisabled() {
        return this.getPresence() == 5;
    }
    
    public final boolean isReachable() {
        return this.isNimbuzzNetwork() && this.getPresence() != 0 && !this.isBot();
    }
    
    public final int getPresence() {
        // Without a RosterItem, presence is derived from statusCode and pendingState via
        // RosterItem.computePresence.
        return (this.rosterItem != null) ? this.rosterItem.getPresence() : RosterItem.computePresence(this.statusCode, this.pendingState, 3, 0, this.network);
    }
    
    public final String getName() {
        return (this.rosterItem != null) ? this.rosterItem.getDisplayName() : this.name;
    }
    
    /**
     * A null JID leaves jid as "". Otherwise it is lower-cased, and with stripResource the part
     * from the first "/" is removed, so "A@b/phone" becomes "a@b".
     */
    public RosterEntry(final String jid, final String name, final String status, final String subscription, final String[] groups, final RosterItem rosterItem, final boolean stripResource) {
        if (jid != null && stripResource) {
            final int index = jid.indexOf("/");
            if (index != -1) {
                this.jid = jid.substring(0, index).toLowerCase();
            }
            else {
                this.jid = jid.toLowerCase();
            }
        }
        else if (jid != null) {
            this.jid = jid.toLowerCase();
        }
        this.statusCode = RosterItem.parseStatus(status);
        if (name != null && name.length() > 0) {
            this.name = name;
        }
        else {
            // An empty or null name falls back to one derived from the JID as passed in, before
            // lower-casing or stripping.
            this.name = RosterItem.nameFromJid(jid);
        }
        if (groups != null) {
            this.groups = groups;
        }
        this.rosterItem = rosterItem;
        // Only "subscribe" (1) and "unsubscribe" (2) set a pending request; any other value, or
        // null, leaves it at 0.
        if (subscription != null) {
            if (subscription.equals("subscribe")) {
                this.pendingState = 1;
            }
            else if (subscription.equals("unsubscribe")) {
                this.pendingState = 2;
            }
        }
        // The network tag is always derived from the raw JID, so the "nimbuzz" initializer does
        // not survive construction.
        this.network = RosterItem.networkFromJid(jid);
    }
    
    public RosterEntry(final String jid, final String name, final String status, final String subscription, final String[] groups, final RosterItem rosterItem) {
        this(jid, name, status, subscription, groups, rosterItem, true);
    }
    
    public RosterEntry(final String jid, final String name, final String[] groups) {
        this(jid, name, null, null, groups, null, true);
    }
}
