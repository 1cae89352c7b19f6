/*
 * Unfocusable list element that draws nothing and never consumes keys; it only reserves vertical
 * space equal to half its font's height, using the layout-scaled font when none is given.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class HeightSpacer extends ContactListView {
    private Font font;

    public final int getContentHeight() {
        // Integer division rounds down, so a 15-pixel font yields a 7-pixel gap.
        return font.getHeight() / 2;
    }

    public final void paint(MirroredGraphics g) {

    }

    public final boolean isFocusable() {
        return false;
    }

    public final boolean handleKey(int i, int j) {
        return false;
    }

    public HeightSpacer(int y, int i, int left, int top, int mode, int padding, BaseScreen screen, Font font) {

        super(y, 20, 0, 0, 0, 0, screen);

        if (font == null) {
            font = UiHelper.getFontBySize(UiHelper.getLayoutScale());
        }
        this.font = font;
    }
}
