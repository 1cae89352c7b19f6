package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows one content container through a window that scrolls: up/down by a line (stepY), left/right by a
 * page (stepX), or sideways by altStep when the flags hold 0x100. Flag 1 scrolls vertically.
 */
public class ScrollViewport extends UiContainer {
    public int stepX;
    public int stepY;
    public int altStep;
    private final int flags;
    private boolean scrollbarVisible;
    private int scrollX;
    private int scrollY;

    public ScrollViewport(UiContainer content, int flags, boolean scrollbarVisible) {
        this.flags = flags;
        this.scrollbarVisible = scrollbarVisible;
        addChild(content);
    }

    public int getFlags() {
        return flags;
    }

    public UiComponent getItemAt(int i) {
        return getChild(i);
    }

    public void setScrollbarVisible(boolean visible) {
        scrollbarVisible = visible;
    }

    public int getViewWidth() {
        return width - (scrollbarVisible ? 4 : 0);
    }

    public int getViewHeight() {
        return height;
    }

    public void layout() {
        int[] size = getPreferredSize();
        if (size == null) {
            // a page: between the screen's title bar and soft key bar
            BaseScreen screen = AppController.getDisplayedScreen();
            y = screen != null ? screen.top : 0;
            size = new int[] { ChatController.getDefaultInstance().getCanvasWidth(), screen != null ? screen.viewHeight : ChatController.getDefaultInstance().getCanvasHeight() };
        }
        width = size[0];
        height = size[1];
        UiComponent content = getChild(0);
        content.layout();
        int line = content.font != null ? content.font.getHeight() : 12;
        stepY = line;
        stepX = Math.max(line, height - line);
        altStep = Math.max(line, getViewWidth() / 2);
        scroll(0, 0);
        layoutValid = true;
    }

    public void scrollBy(int dy) {
        scroll(0, dy);
    }

    public void scrollAlt(int dx) {
        scroll(dx, 0);
    }

    private void scroll(int dx, int dy) {
        UiComponent content = getChild(0);
        scrollX = Math.max(0, Math.min(scrollX + dx, content.width - getViewWidth()));
        scrollY = Math.max(0, Math.min(scrollY + dy, content.height - height));
        content.x = -scrollX;
        content.y = -scrollY;
        repaint();
    }

    /** Scrolls so that a component inside is in view. */
    public void scrollToVisible(UiComponent c) {
        int[] at = getOffsetInContainer(c, this);
        int dy = at[1] < 0 ? at[1] : Math.max(0, at[1] + c.height - height);
        int dx = at[0] < 0 ? at[0] : Math.max(0, at[0] + c.width - getViewWidth());
        scroll(dx, Math.min(dy, at[1]));
    }

    /** Keys move the focus among the links and fields of the content, or scroll when there are none. */
    public void dispatchEvent(int keyCode) {
        UiContainer content = (UiContainer) getChild(0);
        if (content.collectFocusable(true).size() > 0) {
            content.dispatchEvent(keyCode);
            return;
        }
        switch (ChatController.mapGameAction(keyCode)) {
            case Canvas.UP: scrollBy(-stepY); break;
            case Canvas.DOWN: scrollBy(stepY); break;
            case Canvas.LEFT: if ((flags & 0x100) != 0) scrollAlt(-altStep); else scrollBy(-stepX); break;
            case Canvas.RIGHT: if ((flags & 0x100) != 0) scrollAlt(altStep); else scrollBy(stepX); break;
            default: super.dispatchEvent(keyCode);
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        UiComponent content = getChild(0);
        if (scrollbarVisible && content.height > height) {
            g.setColor(fgColor);
            int bar = Math.max(4, height * height / content.height);
            g.fillRect(width - 3, scrollY * (height - bar) / (content.height - height), 3, bar);
        }
    }
}
