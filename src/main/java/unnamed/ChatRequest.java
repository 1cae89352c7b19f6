package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

/**
 * The XMPP session over BOSH (XEP-0124, XEP-0206) at the server's http-bind URL. connect() opens the
 * session and starts the vendor handshake; then a request always waits at the server for what it
 * sends, and queued stanzas go out at once in a second one. The elements of the response bodies go,
 * in rid order, to ServerConnectionController (through a SplashAdDispatcher). After SASL success the
 * next request restarts the stream.
 */
public final class ChatRequest implements Runnable {
	private final ServerConnectionController connection;
	private final Vector pending = new Vector();
	private SplashAdDispatcher dispatcher;
	private Thread thread;
	private String url;
	private String sid;
	private long rid;
	private long handled;
	private int open;
	private boolean ready;
	private boolean restart;
	private boolean pollNow;
	private Message next;

	private ChatRequest(ServerConnectionController connection) {
		this.connection = connection;
	}

	static ChatRequest create(ServerConnectionController connection) {
		return new ChatRequest(connection);
	}

	/** Opens a session with the connection manager at url (host is the XMPP server's name). */
	void connect(String host, String url) {
		synchronized (pending) {
			this.url = url;
			sid = null;
			rid = handled = (new Random().nextInt() & 0x3fffffff) + 1;
			open = 0;
			ready = false;
			restart = false;
			pending.removeAllElements();
		}
		if (dispatcher == null) {
			dispatcher = new SplashAdDispatcher(connection);
		}
		thread = new Thread(this);
		thread.start();
	}

	/** True while a session is open. */
	boolean isReady() {
		return ready;
	}

	void dispatch(Message stanza) {
		synchronized (pending) {
			pending.addElement(stanza);
			pending.notifyAll();
		}
	}

	/** Asks the server now for what it holds. */
	void poll() {
		synchronized (pending) {
			pollNow = true;
			pending.notifyAll();
		}
	}

	/** Keeps the session alive: a request when none is waiting at the server. */
	void keepAlive() {
		synchronized (pending) {
			if (open == 0) {
				poll();
			}
		}
	}

	/** Ends the session: the queued stanzas and an unavailable presence go in a terminate body. */
	void flushPending() {
		Message body = AppController.terminateStreamBody();
		synchronized (pending) {
			for (int i = 0; i < pending.size(); i++) {
				body.addChild((Message) pending.elementAt(i));
			}
			pending.removeAllElements();
			ready = false;
			thread = null;
			pending.notifyAll();
		}
		send(body, false);
	}

	/** The session: the creation request, then the request loop. */
	public void run() {
		Thread current = Thread.currentThread();
		next = AppController.createHttpBindBody();
		if (!send(AppController.connectStreamBody(connection.getDomain()), true)) {
			if (current == thread) {
				connection.getConnectionListener().onTransportFailed();
			}
			return;
		}
		try {
			while (current == thread && ready) {
				Message body;
				synchronized (pending) {
					if (open >= 2 || open > 0 && next == null && !restart && !pollNow && pending.isEmpty()) {
						pending.wait(1000);
						continue;
					}
					if (next != null) {
						body = next;
						next = null;
					} else if (restart) {
						restart = false;
						body = AppController.restartStreamBody(connection.getDomain());
					} else {
						body = AppController.buildHttpBindBody(pending);
						pending.removeAllElements();
					}
					pollNow = false;
					open++;
				}
				final Message request = body;
				new Thread() {
					public void run() {
						if (!send(request, false) && ready) {
							ready = false;
							connection.getConnectionListener().reconnect(false);
						}
					}
				}.start();
			}
		} catch (InterruptedException e) {
		}
	}

	/** Posts a body and hands on the elements of the reply; false when the session failed. */
	private boolean send(Message body, boolean create) {
		long id;
		String session;
		synchronized (pending) {
			id = ++rid;
			session = sid;
		}
		body.setAttribute("rid", String.valueOf(id));
		if (body.getAttribute("sid") != null) {
			body.setAttribute("sid", session);
		}
		Message reply = null;
		HttpResponse http = new HttpResponse();
		http.url = url;
		http.method = "POST";
		try {
			http.body = body.toString().getBytes("UTF-8");
			if (http.getStatus() == 200) {
				final Message[] read = new Message[1];
				new ChatController(new StanzaReader(new StanzaListener() {
					public void enqueue(Message element) {
						read[0] = element;
					}
				})).parseXml(new InputStreamReader(new ByteArrayInputStream(http.readAll()), "UTF-8"), true);
				reply = read[0];
			}
		} catch (IOException e) {
		} finally {
			http.close();
		}
		synchronized (pending) {
			try {
				while (handled != id - 1 && !create && ready) {
					pending.wait(1000);
				}
			} catch (InterruptedException e) {
			}
			handled = id;
			if (!create) {
				open--;
			}
			pending.notifyAll();
			if (reply == null || "terminate".equals(reply.getAttribute("type"))) {
				return false;
			}
			if (create) {
				sid = reply.getAttribute("sid");
				ready = sid != null;
			}
			Vector children = reply.getChildren();
			for (int i = 0; i < children.size(); i++) {
				Message child = (Message) children.elementAt(i);
				if (AppController.isSaslSuccess(child)) {
					restart = true;
				}
				dispatcher.enqueue(child);
			}
		}
		return create ? ready : true;
	}
}
