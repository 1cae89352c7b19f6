package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the element tree from the callbacks of ChatController.parseXml: new ChatController(new
 * StanzaReader(listener)).parseXml(reader, true). Each top-level element (a stanza,
 * stream:features, a SASL or handshake element, a BOSH body) goes to the listener when its end
 * tag is read. The stream:stream tag only opens and closes the stream and is not an element.
 */
public final class StanzaReader implements DataSink {
    private final StanzaListener listener;
    private final Vector open = new Vector();

    public StanzaReader(StanzaListener listener) {
        this.listener = listener;
    }

    public void onXmlTagStart(String name, Hashtable attributes) {
        if (name.equals("stream:stream")) {
            return;
        }
        Message element = Message.create(name, attributes);
        if (!open.isEmpty()) {
            ((Message) open.lastElement()).addChild(element);
        }
        open.addElement(element);
    }

    public void onXmlTagEnd(String name) {
        if (open.isEmpty()) {
            return;
        }
        Message element = (Message) open.lastElement();
        open.removeElementAt(open.size() - 1);
        if (open.isEmpty()) {
            listener.enqueue(element);
        }
    }

    public void onXmlText(String text) {
        if (!open.isEmpty()) {
            ((Message) open.lastElement()).appendText(text);
        }
    }
}
