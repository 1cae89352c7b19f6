package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An XML element, and the base of the stanzas (iq, message, presence): a tag name, attributes in
 * the order they were set, text and child elements. toString() writes it as XML, the form in
 * which it is sent. Text and attribute values are written as they are held: the request code
 * escapes what the user typed (RosterList.escapeXml) before it sets it, and the parser
 * (ChatController.parseXml) hands decoded text to the tree that StanzaReader builds.
 */
public class Message {
    public String tagName;
    private final Vector attributes = new Vector();
    private final Vector children = new Vector();
    private StringBuffer text;
    /** False for an element written as its start tag alone (the stream:stream header). */
    private boolean closed = true;

    public Message(String tagName) {
        this.tagName = tagName;
    }

    public Message(String tagName, boolean closed) {
        this.tagName = tagName;
        this.closed = closed;
    }

    /** Makes the element for a tag read from the stream: the stanza kinds get their own classes. */
    public static Message create(String name, Hashtable attrs) {
        Message m = name.equals("iq") ? new IqStanza() : name.equals("message") ? new MessageStanza()
                : name.equals("presence") ? new PresenceStanza() : new Message(name);
        if (attrs != null) {
            for (Enumeration e = attrs.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                m.setAttribute(key, (String) attrs.get(key));
            }
        }
        return m;
    }

    /** Sets an attribute, replacing one of the same name; a null value removes it. */
    public void setAttribute(String name, String value) {
        for (int i = 0; i < attributes.size(); i++) {
            String[] pair = (String[]) attributes.elementAt(i);
            if (pair[0].equals(name)) {
                if (value == null) {
                    attributes.removeElementAt(i);
                } else {
                    pair[1] = value;
                }
                return;
            }
        }
        if (value != null) {
            attributes.addElement(new String[] { name, value });
        }
    }

    /** The value of the attribute, or null. */
    public String getAttribute(String name) {
        for (int i = 0; i < attributes.size(); i++) {
            String[] pair = (String[]) attributes.elementAt(i);
            if (pair[0].equals(name)) {
                return pair[1];
            }
        }
        return null;
    }

    public String getId() {
        return getAttribute("id");
    }

    public void addChild(Message child) {
        children.addElement(child);
    }

    /** The first child with this tag name, or null. */
    public Message getChild(String name) {
        for (int i = 0; i < children.size(); i++) {
            Message child = (Message) children.elementAt(i);
            if (child.tagName.equals(name)) {
                return child;
            }
        }
        return null;
    }

    /** All child elements (never null). */
    public Vector getChildren() {
        return children;
    }

    /** The child elements with this tag name, in document order (never null). */
    public Vector getChildren(String name) {
        Vector found = new Vector();
        for (int i = 0; i < children.size(); i++) {
            Message child = (Message) children.elementAt(i);
            if (child.tagName.equals(name)) {
                found.addElement(child);
            }
        }
        return found;
    }

    /** The text of the first child with this tag name, or null when there is no such child. */
    public String getChildText(String name) {
        Message child = getChild(name);
        return child == null ? null : child.getText();
    }

    public void setText(String s) {
        text = s == null ? null : new StringBuffer(s);
    }

    /** Adds text read after the text already held (text split by child elements or CDATA). */
    public void appendText(String s) {
        if (text == null) {
            text = new StringBuffer();
        }
        text.append(s);
    }

    /** The element's own text, "" when it has none. */
    public String getText() {
        return text == null ? "" : text.toString();
    }

    /** Writes the element and its subtree as XML into the buffer. */
    public void write(StringBuffer out) {
        out.append('<').append(tagName);
        for (int i = 0; i < attributes.size(); i++) {
            String[] pair = (String[]) attributes.elementAt(i);
            out.append(' ').append(pair[0]).append("=\"").append(pair[1]).append('"');
        }
        if (!closed) {
            out.append('>');
            return;
        }
        if (text == null && children.isEmpty()) {
            out.append("/>");
            return;
        }
        out.append('>');
        if (text != null) {
            out.append(text);
        }
        for (int i = 0; i < children.size(); i++) {
            ((Message) children.elementAt(i)).write(out);
        }
        out.append("</").append(tagName).append('>');
    }

    /** The position of value in names (a stanza type's number), or dflt when value is null or not listed. */
    static int indexOf(String[] names, String value, int dflt) {
        for (int i = 0; value != null && i < names.length; i++) {
            if (value.equals(names[i])) {
                return i;
            }
        }
        return dflt;
    }

    public String toString() {
        StringBuffer out = new StringBuffer(128);
        write(out);
        return out.toString();
    }
}
