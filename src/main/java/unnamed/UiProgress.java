package unnamed;

import java.util.Vector;

/** Receives the results of the start-up downloads: the language list and a language pack. */
public interface UiProgress {
    void languagesReceived(Vector languages);

    void languageReceived(byte[] bytes);

    void progressFailed(int code);
}
