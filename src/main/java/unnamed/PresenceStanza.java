package unnamed;

/**
 * A presence stanza. Its type as a number: 1 error, 2 available (no type attribute), 3 unavailable,
 * 4 probe, 5 subscribe, 6 unsubscribe, 7 subscribed, 8 unsubscribed (accepting a request sends 7 then 5, denying 8 then 6).
 */
public class PresenceStanza extends Message {
    static final String[] TYPES = { null, "error", null, "unavailable", "probe", "subscribe", "unsubscribe", "subscribed", "unsubscribed" };

    public PresenceStanza() {
        super("presence");
    }

    public int getType() {
        return Message.indexOf(TYPES, getAttribute("type"), 2);
    }

    public int getPresenceType() {
        return getType();
    }

    public void setType(int type) {
        setAttribute("type", TYPES[type]);
    }
}
