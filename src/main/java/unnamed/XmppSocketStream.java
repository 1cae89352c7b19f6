package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The XMPP stream over a socket (socket://host:port), run by ChatController: it writes elements and
 * reads the server's with the XML parser in its own thread (StanzaReader builds them, a
 * SplashAdDispatcher hands them to ServerConnectionController). The ChatController disconnect()
 * closes its fields.
 */
final class XmppSocketStream implements Runnable {
	private static final String PING = "<iq type=\"get\" id=\"Nping\"><ping xmlns=\"urn:xmpp:ping\"/></iq>";
	ChatController socketHolder;
	InputStream input;
	OutputStream output;
	/** Writes the text when set (ChatController.startCompression), else the UTF-8 bytes go to output. */
	Writer writer;
	ChatController parser;
	TimerTask keepAlive;
	/** Texts waiting to be written, in order. */
	Vector outgoing = new Vector();
	boolean closed;
	private final Connection2 host;
	/** Hands the elements read to ServerConnectionController, in order (one thread for all connections). */
	private static SplashAdDispatcher dispatcher;
	private int sent;

	XmppSocketStream(String server, int port, Connection2 host) throws IOException {
		this.host = host;
		socketHolder = new ChatController(server, port);
		input = socketHolder.socketConnection.openInputStream();
		output = socketHolder.socketConnection.openOutputStream();
		if (dispatcher == null) {
			dispatcher = new SplashAdDispatcher((ServerConnectionController) host);
		}
		parser = new ChatController(new StanzaReader(dispatcher));
		restart();
		new Thread(this).start();
	}

	/** Opens a new stream on the connection (at the start, after SASL success and compression). */
	void restart() throws IOException {
		String header = AppController.openStream().toString();
		if (header.endsWith("/>")) {
			header = header.substring(0, header.length() - 2) + ">";
		}
		sendRaw("<?xml version=\"1.0\"?>" + header);
	}

	void send(Message message) throws IOException {
		sendRaw(message.toString());
	}

	synchronized void sendRaw(String text) throws IOException {
		outgoing.addElement(text);
		while (!outgoing.isEmpty()) {
			String s = (String) outgoing.elementAt(0);
			byte[] bytes = s.getBytes("UTF-8");
			if (writer != null) {
				writer.write(s);
				writer.flush();
			} else {
				output.write(bytes);
				output.flush();
			}
			sent += bytes.length;
			AppState.getStats().offset += bytes.length; // the data counter's Sent figure
			outgoing.removeElementAt(0);
		}
	}

	/** XMPP ping (XEP-0199): the server's reply shows the connection is alive. */
	void ping() {
		try {
			sendRaw(PING);
		} catch (IOException e) {
			lost();
		}
	}

	/** {bytes written, bytes read from the socket while the input is compressed}. */
	int[] getStats() {
		return new int[] { sent, input instanceof CompressedInputStream ? ((CompressedInputStream) input).getCount() : 0 };
	}

	/** Reads the server's stream until it ends. */
	public void run() {
		try {
			parser.parseXml(new InputStreamReader(input, "UTF-8"), true);
		} catch (Throwable e) {
		}
		lost();
	}

	private void lost() {
		if (!closed) {
			closed = true;
			host.getSession().reconnect(false);
		}
	}
}
