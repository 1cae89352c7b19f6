/*
 * Fetches one page on its own thread through BrowserSession.fetch and reports the outcome to the
 * session's listener. A null result is reported as a failure and a cancelled one as a user cancel;
 * any other result goes to onResponse. If the result carries a redirect URL, the thread may first
 * wait refreshSeconds. It then loads the redirect, but only while the result's target is still the
 * main component on screen.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.util.Hashtable;

final class PageLoader extends Thread
{
    private final BrowserSession browser;
    private final String url;
    private final String referrer;
    private final Hashtable headers;
    private final byte[] body;

    public final void run() {
        try {
            final DownloadResult load = this.browser.fetch(this.url, this.referrer, this.headers, this.body);
            if (load != null) {
                if (!load.cancelled) {
                    this.browser.listener.onResponse(this.url, this.referrer, this.headers, load);
                    if (load.redirectUrl != null) {
                        final long n = load.refreshSeconds * 1000;
                        if (n > 0L) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            // Waiting on the session lock lets another thread cancel a pending
                            // redirect by notifying it. If the wait ends early, for example after
                            // 2 seconds of a 5-second refresh, the thread returns without
                            // redirecting.
                            synchronized (BrowserSession.getLock(this.browser)) {
                                try {
                                    BrowserSession.getLock(this.browser).wait(n);
                                } catch (InterruptedException ex) {}
                            }
                            if (System.currentTimeMillis() - currentTimeMillis < n) {
                                return;
                            }
                        }
                        final UiComponent bottomItem = ChatController.getDefaultInstance().getMainComponent();
                        // A redirect is dropped once the user has moved away from the target,
                        // whether the target is shown directly or as the first item of a
                        // ScrollViewport.
                        if ((bottomItem instanceof ScrollViewport && ((ScrollViewport)bottomItem).getItemAt(0) == load.target) || bottomItem == load.target) {
                            this.browser.loadPage(load.redirectUrl, "GET", null, null);
                        }
                    }
                    return;
                }
                this.browser.listener.onFailure(this.url, this.referrer, this.headers, new InterruptedIOException("User cancel"));
                return;
            }
            else {
                this.browser.listener.onFailure(this.url, this.referrer, this.headers, new NullPointerException("No page loaded."));
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            // Out-of-memory errors propagate; any other throwable, including one raised inside
            // onResponse, goes to onFailure.
            throw outOfMemoryError;
        } catch (Throwable t) {
            this.browser.listener.onFailure(this.url, this.referrer, this.headers, t);
        }
    }

    PageLoader(final BrowserSession browser, final String url, final String referrer, final Hashtable headers, final byte[] body) {
        this.browser = browser;
        this.url = url;
        this.referrer = referrer;
        this.headers = headers;
        this.body = body;
    }
}
