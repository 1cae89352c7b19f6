package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The other user in chat and presence tests: a bare XMPP client (SASL PLAIN, bind, session) on the stand-in server. */
final class Buddy implements AutoCloseable {
	final String user;
	private final Socket socket;
	private final OutputStream out;
	private final StringBuffer in = new StringBuffer();
	private int seen; // what wait() has consumed of `in`

	Buddy(String user, String password) throws Exception {
		this(user, password, "test");
	}

	Buddy(String user, String password, String resource) throws Exception {
		this.user = user;
		socket = new Socket("127.0.0.1", 5222);
		out = socket.getOutputStream();
		Thread reader = new Thread(() -> {
			byte[] b = new byte[8192];
			try (InputStream is = socket.getInputStream()) {
				for (int n; (n = is.read(b)) > 0;) {
					synchronized (in) { in.append(new String(b, 0, n, StandardCharsets.UTF_8)); in.notifyAll(); }
				}
			} catch (Exception e) { /* closed */ }
		});
		reader.setDaemon(true);
		reader.start();
		open();
		String plain = "\0" + user + "\0" + password;
		send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
				+ Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)) + "</auth>");
		if (!waitFor("<success|<failure").startsWith("<success")) throw new IllegalStateException(user + ": auth failed");
		open();
		send("<iq type='set' id='b1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>" + resource + "</resource></bind></iq>");
		waitFor("id=.b1.");
		send("<iq type='set' id='s1'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>");
		waitFor("id=.s1.");
		send("<presence/>");
	}

	private void open() throws Exception {
		send("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' to='chat.example' version='1.0'>");
		waitFor("</stream:features>");
	}

	void send(String xml) throws Exception {
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Waits (10 s) for the regex in what arrived since the last match; returns the text from the match on. */
	String waitFor(String regex) throws Exception {
		Pattern p = Pattern.compile(regex, Pattern.DOTALL);
		long end = System.currentTimeMillis() + 10000;
		synchronized (in) {
			while (true) {
				Matcher m = p.matcher(in);
				if (m.find(seen)) {
					String rest = in.substring(m.start());
					seen = m.end();
					return rest;
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) throw new AssertionError(user + " did not receive /" + regex + "/; got: " + in.substring(seen));
				in.wait(left);
			}
		}
	}

	String jid() {
		return user + "@chat.example";
	}

	/** Makes this user and the other contacts of each other (subscriptions both ways). */
	void befriend(Buddy other) throws Exception {
		send("<presence to='" + other.jid() + "' type='subscribe'/>");
		other.waitFor("type=['\"]subscribe['\"]");
		other.send("<presence to='" + jid() + "' type='subscribed'/><presence to='" + jid() + "' type='subscribe'/>");
		waitFor("type=['\"]subscribe['\"]");
		send("<presence to='" + other.jid() + "' type='subscribed'/>");
		other.waitFor("from=['\"]" + jid() + "/"); // the server sends our presence, not the subscribed
	}

	public void close() throws Exception {
		try { send("</stream:stream>"); } finally { socket.close(); }
	}
}
