package unnamed;

import javax.microedition.lcdui.Font;

/** Screen shown while a connection for a user name is set up: title, message and status lines, and the way back. */
public final class ProgressScreen extends BaseScreen {
    private String message = "";
    private String status = "";

    public ProgressScreen() {
        mainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public void setTitleText(String text) {
        title = text;
        requestRepaint();
    }

    public void setMessage(String text) {
        message = text == null ? "" : text;
        requestRepaint();
    }

    public void setStatus(String text) {
        status = text == null ? "" : text;
        requestRepaint();
    }

    public void onShow(T9InputItem item) {
        requestRepaint();
    }

    public void paintForeground(MirroredGraphics g) {
        g.setFont(mainFont);
        g.setColor(0);
        int y = getTop() + mainFont.getHeight();
        g.drawText(message, screenWidth / 2, y, 17);
        g.drawText(status, screenWidth / 2, y + 2 * mainFont.getHeight(), 17);
    }

    public void onOk() {
        requestRepaint();
    }

    public void onSoftLeft() {
        display.onCancel(38);
    }

    public void onRefresh() {
        requestRepaint();
    }

    public boolean handleKey(int keyCode, int action) {
        return false;
    }
}
