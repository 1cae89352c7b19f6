package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** An HTTP download as ChatController.onXmlStart reads it (HttpResponse). */
public interface XmlElement {
	void connect() throws IOException;

	int getStatus();

	String getHeader(String name);

	/** The file name the URL ends with. */
	String getName();

	boolean isCancelled();

	InputStream openInputStream() throws IOException;

	void close();
}
