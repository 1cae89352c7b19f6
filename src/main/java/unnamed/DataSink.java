package unnamed;

import java.util.Hashtable;

/** Receives what ChatController.parseXml reads: start tags with their attributes (or null), end tags, decoded text. */
public interface DataSink {
    void onXmlTagStart(String name, Hashtable attributes);

    void onXmlTagEnd(String name);

    void onXmlText(String text);
}
