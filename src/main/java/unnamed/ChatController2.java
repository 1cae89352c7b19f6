package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/** Picker of texts sent before (the history list of a kind): the chosen text goes back to the text box that opened it. */
public final class ChatController2 extends BaseScreen {
    private final int mode;
    private final Popup popup;
    private int selected;

    public ChatController2(int mode, Popup popup) {
        this.mode = mode;
        this.popup = popup;
        mainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public int getMode() {
        return mode;
    }

    private Vector items() {
        return AppState.getItems(mode, false);
    }

    public void onShow(T9InputItem item) {
        requestRepaint();
    }

    public void paintForeground(MirroredGraphics g) {
        Vector list = items();
        g.setFont(mainFont);
        int y = getTop();
        for (int i = 0; i < list.size(); i++, y += mainFont.getHeight()) {
            g.setColor(i == selected ? 0x0000ff : 0);
            g.drawText(((AppController) list.elementAt(i)).platformName, 2, y, 20);
        }
    }

    public void onOk() {
        Vector list = items();
        if (selected < list.size()) {
            popup.onTextEntered(((AppController) list.elementAt(selected)).platformName);
        }
        display.goBack();
    }

    public void onSoftLeft() {
        display.goBack();
    }

    public void onRefresh() {
        requestRepaint();
    }

    public boolean handleKey(int keyCode, int action) {
        int size = items().size();
        if (action == Canvas.UP && selected > 0) {
            selected--;
        } else if (action == Canvas.DOWN && selected < size - 1) {
            selected++;
        } else {
            return false;
        }
        requestRepaint();
        return true;
    }
}
