package unnamed;

import java.io.InterruptedIOException;
import java.util.Hashtable;

final class PageLoader extends Thread
{
    private final AppState browser;
    private final String url;
    private final String referrer;
    private final Hashtable headers;
    private final byte[] body;

    public final void run() {
        try {
            final DownloadResult load = this.browser.fetch(this.url, this.referrer, this.headers, this.body);
            if (load != null) {
                if (!load.cancelled) {
                    this.browser.resultListener.onResult(this.url, this.referrer, this.headers, load);
                    if (load.redirectUrl != null) {
                        final long n = load.refreshSeconds * 1000;
                        if (n > 0L) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            synchronized (AppState.getLock(this.browser)) {
                                try {
                                    AppState.getLock(this.browser).wait(n);
                                } catch (InterruptedException ex) {}
                            }
                            if (System.currentTimeMillis() - currentTimeMillis < n) {
                                return;
                            }
                        }
                        final Displayable bottomItem = ChatController.getDefaultInstance().getBottomItem();
                        if ((bottomItem instanceof HtmlPage && ((HtmlPage)bottomItem).getItemAt(0) == load.target) || bottomItem == load.target) {
                            this.browser.loadPage(load.redirectUrl, "GET", null, null);
                        }
                    }
                    return;
                }
                this.browser.resultListener.onResult(this.url, this.referrer, this.headers, new InterruptedIOException("User cancel"));
                return;
            }
            else {
                this.browser.resultListener.onResult(this.url, this.referrer, this.headers, new NullPointerException("No page loaded."));
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            throw outOfMemoryError;
        } catch (Throwable t) {
            this.browser.resultListener.onResult(this.url, this.referrer, this.headers, t);
        }
    }

    PageLoader(final AppState browser, final String url, final String referrer, final Hashtable headers, final byte[] body) {
        this.browser = browser;
        this.url = url;
        this.referrer = referrer;
        this.headers = headers;
        this.body = body;
    }
}
