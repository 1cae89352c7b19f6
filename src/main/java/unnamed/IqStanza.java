package unnamed;

/** An iq stanza. Its type as a number: 1 get, 2 set, 3 result, 4 error, 0 none or unknown. */
public class IqStanza extends Message {
    static final String[] TYPES = { null, "get", "set", "result", "error" };

    public IqStanza() {
        super("iq");
    }

    public int getType() {
        return Message.indexOf(TYPES, getAttribute("type"), 0);
    }

    /**
     * True when the iq can be answered and routed: it carries an id. Replies go to their handlers
     * by id alone, and a reply to a set is often empty (no child), yet its handler waits for it.
     */
    public boolean hasPayload() {
        return getAttribute("id") != null;
    }
}
