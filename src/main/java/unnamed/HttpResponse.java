package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * An HTTP request and its response (MIDP HttpConnection). The caller fills url, method, body and
 * listener; connect() sends it and fills status, inputStream and the headers asked for with
 * captureHeader(); run() (the HTTP queue) hands it to the listener when it is done.
 */
public final class HttpResponse implements XmlElement, Runnable {
	public String url;
	public String method = HttpConnection.GET;
	public byte[] body;
	public int status = -1;
	public InputStream inputStream;
	public ChatController listener;
	private final Vector captured = new Vector();
	private final Hashtable headers = new Hashtable();
	private HttpConnection connection;
	private boolean cancelled;

	public HttpResponse() {
	}

	/** The response header name is kept for getHeader() after the connection is closed. */
	public void captureHeader(String name) {
		captured.addElement(name);
	}

	public synchronized void connect() throws IOException {
		if (connection != null || cancelled) {
			return;
		}
		connection = (HttpConnection) Connector.open(url);
		connection.setRequestMethod(method.toUpperCase());
		if (body != null && !HttpConnection.GET.equals(method.toUpperCase())) { // a GET sends no body (the last POST body stays in ChatController)
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("Content-Length", String.valueOf(body.length));
			OutputStream out = connection.openOutputStream();
			out.write(body);
			AppState.getStats().offset += body.length; // the data counter's Sent figure
			out.close();
		}
		status = connection.getResponseCode();
		for (int i = 0; i < captured.size(); i++) {
			String name = (String) captured.elementAt(i);
			String value = connection.getHeaderField(name);
			if (value != null) {
				headers.put(name.toLowerCase(), value);
			}
		}
		try {
			inputStream = connection.openInputStream();
		} catch (IOException e) { // MIDP hands the body of an error reply; the host's connection throws
			if (status < 400) {
				throw e;
			}
			inputStream = new java.io.ByteArrayInputStream(new byte[0]);
		}
	}

	/** The HTTP status (the request is sent first), -1 when it failed. */
	public int getStatus() {
		try {
			connect();
		} catch (IOException e) {
			status = -1;
		}
		return status;
	}

	public int getContent() {
		return getStatus();
	}

	/** Sends the request when it was not sent yet. */
	public void read() throws IOException {
		connect();
	}

	public String getHeader(String name) {
		String value = (String) headers.get(name.toLowerCase());
		if (value == null && connection != null) {
			try {
				value = connection.getHeaderField(name);
			} catch (IOException e) {
			}
		}
		return value;
	}

	/** The last part of the URL's path. */
	public String getName() {
		String path = url.indexOf('?') == -1 ? url : url.substring(0, url.indexOf('?'));
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
		close();
	}

	public InputStream openInputStream() throws IOException {
		connect();
		return inputStream;
	}

	/** Reads the whole response body. */
	public byte[] readAll() throws IOException {
		InputStream in = openInputStream();
		byte[] data = new byte[0];
		byte[] buffer = new byte[1024];
		int n;
		while (in != null && (n = in.read(buffer)) != -1) {
			byte[] more = new byte[data.length + n];
			System.arraycopy(data, 0, more, 0, data.length);
			System.arraycopy(buffer, 0, more, data.length, n);
			data = more;
		}
		return data;
	}

	public synchronized void close() {
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
		}
	}

	/** Sends the request and tells the listener: the response (request and response are this object) or the error. */
	public void run() {
		try {
			connect();
			if (listener != null) {
				listener.onHttpResponse(this, this);
			}
		} catch (Throwable e) {
			if (listener != null) {
				listener.onError(e);
			}
		} finally {
			close();
		}
	}
}
