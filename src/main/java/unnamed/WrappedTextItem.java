/*
 * Unfocusable multi-line label. The text is wrapped once, in the constructor, to the screen width
 * less the left and right insets, and the height is the line count times the font height. paint
 * draws each line in the public color and then restores black.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class WrappedTextItem extends ContactListView {
    private String text;
    private String lines[];
    private int lineHeight;
    private Font font;
    public int color = 0x000000;

    public final boolean isFocusable() {
        return false;
    }

    public final boolean handleKey(int i, int j) {
        return false;
    }

    public final int getContentHeight() {
        return contentHeight + padding + delay;
    }

    public final void paint(MirroredGraphics g) {

        if (text == null || text.length() <= 0) {
            return;
        }
        int i = y + padding;
        g.setFont(font);
        g.setColor(color);
        int j = left;
        int k = 0;
        // For anchors that include Graphics.HCENTER, the left inset is dropped and the lines shift
        // left by half the pending state, rounded up.
        if (top == 17 || top == 65 || top == 33 || top == 3) {
            j = 0;
            k = BaseScreen.getPendingState();
            if (k % 2 != 0) {
                k++;
            }
            k /= 2;
        }
        int i1 = x + j - k;
        for (int l = 0; l < lines.length; l++) {
            g.drawText(lines[l], i1, i, top);
            i += lineHeight;
        }

        g.setColor(0x000000);
    }

    public WrappedTextItem(int x, int y, int left, int top, int mode, int padding, BaseScreen screen, String text, Font font) {
        super(x, y, left, top, mode, padding, screen);

        this.text = text;
        if (font == null) {
            this.font = Font.getDefaultFont();
        } else {
            this.font = font;
        }
        lineHeight = this.font.getHeight();
        
        // textWidth is replaced by the screen width minus 6, so the wrap width follows the screen
        // rather than the superclass value.
        textWidth = (BaseScreen.getScreenWidth() - 5) - 1;
        int k = textWidth - this.left - this.mode;
        lines = RosterList.wrapText(this.text, this.font, k, k, true);
        contentHeight = lines.length * lineHeight;
    }
}
