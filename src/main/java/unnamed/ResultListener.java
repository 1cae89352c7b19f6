/*
 * Callbacks for an asynchronous operation's start and finish, its results as bytes, lists, items
 * or suggestions, and errors with or without retry.
 */
package unnamed;

import java.util.Vector;

public interface ResultListener {
    void onData(byte[] p0, long p1);

    void onList(int p0, Vector p1);

    void onErrorRetry(Exception p0, boolean p1);

    void onError(Exception p0);

    void onItem(FileEntry p0);

    void onSuggestions(Suggestion[] p0);

    void onBytes(byte[] p0);

    void onStart();

    void onFinish();
}
