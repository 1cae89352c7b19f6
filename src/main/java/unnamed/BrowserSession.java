package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;

/**
 * A browsing session: loads pages over HTTP with the session's cookies, lays them out, and hands
 * them, or the failure, to its listener; follows links and form submissions of the pages.
 */
public final class BrowserSession {
    public ResponseListener listener;
    public BrowserScreen owner;
    public final CookieStore cookieStore = new CookieStore();
    private final Object lock = new Object();
    private final boolean followRefresh;
    private String currentUrl;
    private HttpConnection connection;
    private DownloadResult loading;

    /** @param followRefresh whether a page's meta refresh is followed */
    public BrowserSession(boolean followRefresh) {
        this.followRefresh = followRefresh;
    }

    static Object getLock(BrowserSession session) {
        return session.lock;
    }

    /** A link's address made absolute against the current page. */
    String resolve(String url) {
        if (currentUrl == null || url.indexOf("://") > 0) {
            return url;
        }
        int host = currentUrl.indexOf('/', currentUrl.indexOf("://") + 3);
        String root = host < 0 ? currentUrl : currentUrl.substring(0, host);
        if (url.startsWith("/")) {
            return root + url;
        }
        String path = host < 0 ? "/" : currentUrl.substring(host);
        int q = path.indexOf('?');
        if (url.startsWith("?")) {
            return root + (q < 0 ? path : path.substring(0, q)) + url;
        }
        path = q < 0 ? path : path.substring(0, q);
        return root + path.substring(0, path.lastIndexOf('/') + 1) + url;
    }

    /** Loads a page and waits for it. */
    public DownloadResult request(String url, String method, Hashtable headers, byte[] body) throws IOException {
        return fetch(resolve(url), method, headers, body);
    }

    /** Loads a page in the background; the listener gets the outcome. */
    public void loadPage(String url, String method, Hashtable headers, byte[] body) {
        stopLoading();
        new PageLoader(this, resolve(url), method, headers, body).start();
    }

    /** Sends a form of the page. */
    public void submit(String action, String method, Hashtable headers, byte[] body) {
        if (owner != null) {
            owner.setLoading(false);
        }
        loadPage(action == null ? currentUrl : action, method, headers, body);
    }

    /** Reads a page over HTTP, following HTTP redirects, and lays it out. */
    public DownloadResult fetch(String url, String method, Hashtable headers, byte[] body) throws IOException {
        for (int hops = 0;; hops++) {
            DownloadResult result = new DownloadResult(0);
            loading = result;
            HttpConnection c = (HttpConnection) Connector.open(url);
            connection = c;
            try {
                boolean post = "POST".equals(method) && body != null;
                c.setRequestMethod(post ? HttpConnection.POST : HttpConnection.GET);
                String cookie = cookieStore.header(c.getHost());
                if (cookie != null) {
                    c.setRequestProperty("Cookie", cookie);
                }
                if (headers != null) {
                    for (Enumeration e = headers.keys(); e.hasMoreElements();) {
                        String key = (String) e.nextElement();
                        c.setRequestProperty(key, (String) headers.get(key));
                    }
                }
                if (post) {
                    c.setRequestProperty("Content-Length", String.valueOf(body.length));
                    OutputStream out = c.openOutputStream();
                    out.write(body);
                    out.close();
                }
                result.status = c.getResponseCode();
                for (int i = 0; c.getHeaderFieldKey(i) != null; i++) {
                    if (c.getHeaderFieldKey(i).toLowerCase().equals("set-cookie")) {
                        cookieStore.store(c.getHost(), c.getHeaderField(i));
                    }
                }
                String location = c.getHeaderField("Location");
                if (result.status >= 300 && result.status < 400 && location != null && hops < 5) {
                    currentUrl = url;
                    url = resolve(location);
                    method = "GET";
                    body = null;
                    continue;
                }
                currentUrl = url;
                String type = c.getType();
                int charset = type == null ? -1 : type.toLowerCase().indexOf("charset=");
                String encoding = charset < 0 ? "UTF-8" : type.substring(charset + 8).trim();
                InputStreamReader reader = new InputStreamReader(c.openInputStream(), encoding);
                new ChatController(new PageContext(this, result, ChatController.getDefaultInstance().getCanvasWidth() - 4)).parseXml(reader, true);
                reader.close();
                if (!followRefresh) {
                    result.redirectUrl = null;
                } else if (result.redirectUrl != null) {
                    result.redirectUrl = resolve(result.redirectUrl);
                }
                return result;
            } catch (IOException e) {
                if (result.cancelled) {
                    return result;
                }
                throw e;
            } finally {
                connection = null;
                try {
                    c.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Cancels the page being loaded and a pending refresh. */
    public void stopLoading() {
        DownloadResult result = loading;
        if (result != null) {
            result.cancelled = true;
        }
        HttpConnection c = connection;
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /** Shows a page that has been loaded. */
    public void handleResponse(String url, String method, Hashtable requestParams, DownloadResult info) {
        ChatController screen = ChatController.getDefaultInstance();
        UiComponent page = new ScrollViewport(info.getRoot(), 257, true);
        page.setLayoutListener(owner);
        page.setCommandListener(owner);
        screen.removeAll();
        screen.addItem(page);
        owner.pushHistory(url);
        owner.setContentShown(true);
    }

    public void handleFailure(String url, String method, Hashtable requestParams, Throwable o) {
        if (!(o instanceof java.io.InterruptedIOException)) {
            owner.showError(o.getMessage() != null ? o.getMessage() : o.toString(), url);
        }
    }

    /** A link was chosen: loads its page; a form field's command goes to its form. */
    public void handleCommand(Command command, UiComponent triggering) {
        if (!(command instanceof ActionCommand)) {
            return;
        }
        ActionCommand action = (ActionCommand) command;
        if (triggering instanceof FormItem && action.getOwner() != null) {
            action.getOwner().onCommand(command, triggering);
        } else if (action.getTarget() != null) {
            owner.setLoading(false);
            loadPage(action.getTarget(), "GET", null, null);
        }
    }
}
