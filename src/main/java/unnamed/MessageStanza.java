package unnamed;

/**
 * A message stanza. Its type as a number: 1 normal (also when absent), 2 chat, 3 groupchat,
 * 4 headline, 5 error. The body given to the constructor is written as given (already escaped).
 */
public class MessageStanza extends Message {
    static final String[] TYPES = { null, "normal", "chat", "groupchat", "headline", "error" };
    /** Chat states (XEP-0085) by the numbers the chat code sends them with (11 active ... 15 gone). */
    static final String[] CHAT_STATES = { "active", "composing", "paused", "inactive", "gone" };

    public MessageStanza() {
        super("message");
    }

    public MessageStanza(String to) {
        this();
        setAttribute("to", to);
    }

    public MessageStanza(String to, String body) {
        this(to);
        if (body != null) { // a chat state notification carries no body
            Message b = new Message("body");
            b.setText(body);
            addChild(b);
        }
    }

    public int getType() {
        return Message.indexOf(TYPES, getAttribute("type"), 1);
    }

    public void setType(int type) {
        setAttribute("type", TYPES[type]);
    }

    public Message getErrorChild() {
        return getChild("error");
    }

    /** The chat state the message carries: 11 active, 12 composing, 13 paused, 14 inactive, 15 gone; -1 none. */
    /**
     * The time stamp of a message kept for the user while offline (jabber:x:delay "CCYYMMDDThh:mm:ss" or
     * urn:xmpp:delay "CCYY-MM-DDThh:mm:ssZ"); null for a message sent just now.
     */
    public String getId() {
        java.util.Vector children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            Message child = (Message) children.elementAt(i);
            String xmlns = child.getAttribute("xmlns");
            if ("jabber:x:delay".equals(xmlns) || "urn:xmpp:delay".equals(xmlns)) {
                return child.getAttribute("stamp");
            }
        }
        return null;
    }

    public int getPriority() {
        for (int i = 0; i < CHAT_STATES.length; i++) {
            Message state = getChild(CHAT_STATES[i]);
            if (state != null && "http://jabber.org/protocol/chatstates".equals(state.getAttribute("xmlns"))) {
                return 11 + i;
            }
        }
        return -1;
    }
}
