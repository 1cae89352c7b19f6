package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;

/** Callback of ChatController's HTTP requests (ads, captcha, registration, version check, language files). */
public interface Cancellable {
    void handle(ChatController ad);

    void onSuccess(int code);

    void onFailure(int code);

    void onData(byte[] data);

    void onImage(Image image);

    void onItems(Vector items);
}
