package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * Signs the user in on a stream the server has offered: SASL DIGEST-MD5 (RFC 2831), then, on the
 * restarted stream, resource binding and the session. ServerConnectionController hands it each
 * received element first (handle) while the login runs.
 */
final class SaslAuthenticator {
	private static final String B64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	/** 1 SASL exchange, 2 authenticated (stream restarting), 3 binding, 4 session, 5 roster, 6 done, 0 failed. */
	private int step;
	private ServerConnectionController connection;

	/** Starts the exchange: the DIGEST-MD5 auth element. */
	void begin(ServerConnectionController connection) {
		this.connection = connection;
		step = 1;
		AppController.getInstance().resetRoster(); // the caps extensions list anew, as AppController.tryLogin does
		AppController.saslAuth();
	}

	/** Takes an element of the login; false when it is not one (the caller handles it). */
	boolean handle(Message stanza) {
		switch (step) {
		case 1:
			if (AppController.isSaslChallenge(stanza)) {
				String challenge = decode(stanza.getText());
				if (challenge.indexOf("rspauth=") != -1) {
					AppController.emptySaslResponse();
				} else {
					AppController.saslResponse(encode(response(challenge, AppState.getUsername(),
							AppState.getSession().password, connection.getDomain(), newNonce())));
				}
				return true;
			}
			if (AppController.isSaslSuccess(stanza)) {
				step = 2;
				if (connection.getConnectionMode() == 1) {
					connection.flushOutgoing();
				}
				return true;
			}
			if (AppController.isSaslFailure(stanza)) {
				AppState.getSession().loginRejected = AppController.hasNotAuthorized(stanza);
				refused();
				return true;
			}
			return false;
		case 2:
			if (AppController.isStreamFeatures(stanza)) {
				step = 3;
				AppController.bindResource();
				return true;
			}
			return false;
		case 3:
		case 4:
			if (stanza instanceof IqStanza && (step == 3 ? AppController.isBindReply((IqStanza) stanza)
					: AppController.isSessionReply((IqStanza) stanza))) {
				if (((IqStanza) stanza).getType() != 3) {
					refused();
				} else if (step == 3) {
					step = 4;
					AppController.startSession();
				} else {
					step = 5;
					connection.onSessionEstablished();
					connection.onSessionInit();
				}
				return true;
			}
			return false;
		case 5:
			// the roster asked for when the session started: the user is signed in
			if (stanza instanceof IqStanza && "NRst".equals(stanza.getAttribute("id"))) {
				step = 6;
				AppState.getRosterManager().applyEntries(AppController.parseRosterEntries((IqStanza) stanza));
				AppState.setLoggedIn(true);
				AppController.discoverServices();
				AppState.setMode(AppState.getSession().presenceMode);
				AppController.getInstance().showContactList();
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	/** The server refused the login: the connection closes and the client shows its failed-login state. */
	private void refused() {
		step = 0;
		connection.resetSession();
		connection.onLoginAborted();
		AppController.getInstance().openScreen((short) 7, false);
	}

	/** The DIGEST-MD5 reply to a challenge (RFC 2831 2.1.2), digest-uri xmpp/domain. */
	static String response(String challenge, String user, String password, String domain, String cnonce) {
		String realm = field(challenge, "realm");
		if (realm == null) {
			realm = domain;
		}
		String nonce = field(challenge, "nonce");
		String uri = "xmpp/" + domain;
		try {
			byte[] secret = Md5Digest.md5((user + ":" + realm + ":" + password).getBytes("UTF-8"));
			byte[] tail = (":" + nonce + ":" + cnonce).getBytes("UTF-8");
			byte[] a1 = new byte[secret.length + tail.length];
			System.arraycopy(secret, 0, a1, 0, secret.length);
			System.arraycopy(tail, 0, a1, secret.length, tail.length);
			String ha1 = hex(Md5Digest.md5(a1));
			String ha2 = hex(Md5Digest.md5(("AUTHENTICATE:" + uri).getBytes("UTF-8")));
			String kd = hex(Md5Digest.md5((ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + ha2).getBytes("UTF-8")));
			return "username=\"" + user + "\",realm=\"" + realm + "\",nonce=\"" + nonce + "\",cnonce=\"" + cnonce
					+ "\",nc=00000001,qop=auth,digest-uri=\"" + uri + "\",response=" + kd + ",charset=utf-8";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** The value of name="value" or name=value in a challenge, or null. */
	static String field(String challenge, String name) {
		int at = ("," + challenge).indexOf("," + name + "=");
		if (at == -1) {
			return null;
		}
		at += name.length() + 1;
		if (at < challenge.length() && challenge.charAt(at) == '"') {
			return challenge.substring(at + 1, challenge.indexOf('"', at + 1));
		}
		int end = challenge.indexOf(',', at);
		return challenge.substring(at, end == -1 ? challenge.length() : end);
	}

	private static String newNonce() {
		Random random = new Random(System.currentTimeMillis());
		return hex(Md5Digest.md5(Long.toString(random.nextLong()).getBytes()));
	}

	static String hex(byte[] b) {
		StringBuffer out = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			out.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
		}
		return out.toString();
	}

	static String encode(String s) {
		byte[] b;
		try {
			b = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			b = s.getBytes();
		}
		StringBuffer out = new StringBuffer((b.length + 2) / 3 * 4);
		for (int i = 0; i < b.length; i += 3) {
			int n = (b[i] & 0xff) << 16 | (i + 1 < b.length ? (b[i + 1] & 0xff) << 8 : 0) | (i + 2 < b.length ? b[i + 2] & 0xff : 0);
			for (int j = 0; j < 4; j++) {
				out.append(i + j - 1 < b.length ? B64.charAt(n >> (18 - 6 * j) & 63) : '=');
			}
		}
		return out.toString();
	}

	static String decode(String s) {
		byte[] out = new byte[s.length() * 3 / 4];
		int n = 0, bits = 0, len = 0;
		for (int i = 0; i < s.length(); i++) {
			int v = B64.indexOf(s.charAt(i));
			if (v != -1) {
				n = n << 6 | v;
				bits += 6;
				if (bits >= 8) {
					bits -= 8;
					out[len++] = (byte) (n >> bits);
				}
			}
		}
		try {
			return new String(out, 0, len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(out, 0, len);
		}
	}
}
