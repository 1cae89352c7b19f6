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

    /** True when the iq carries a child element (the query or its error). */
    public boolean hasPayload() {
        return !getChildren().isEmpty();
    }
}
