package unnamed;

/**
 * A presence stanza. Its type as a number: 1 error, 2 available (no type attribute), 3 unavailable,
 * 4 probe, 5 subscribe, 6 subscribed, 7 unsubscribe, 8 unsubscribed.
 */
public class PresenceStanza extends Message {
    static final String[] TYPES = { null, "error", null, "unavailable", "probe", "subscribe", "subscribed", "unsubscribe", "unsubscribed" };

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
