package unnamed;

import java.util.Hashtable;

/**
 * Receives the outcome of a page load of a {@link BrowserSession}.
 */
public interface ResponseListener {
    void onResponse(String url, String method, Hashtable requestParams, DownloadResult info);

    void onFailure(String url, String method, Hashtable requestParams, Throwable o);
}
