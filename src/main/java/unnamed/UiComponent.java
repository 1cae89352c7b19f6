/*
 * Base UI element that carries position, size, font, colors, alignment bits and listener wiring,
 * which UiContainer lays out, paints and traverses. A repaint request climbs the parent chain,
 * with each level adding its own x and y, until the root asks the default ChatController to
 * repaint the screen. The listening flag is raised by setting a command or either listener, and
 * UiContainer.collectFocusable uses it to pick focus targets. setSize clears layoutValid, and
 * UiContainer.paint checks it before painting.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class UiComponent {
    public String name;
    public int x, y, width, height;
    public Font font;
    public int alignFlags;
    public int fgColor, bgColor;
    public boolean bordered, layoutValid, enabled, focused;
    public boolean visible = true;
    public CommandActionListener commandListener;
    public Command command;
    /**
     * Set and cleared by UiContainer.addChild and removeChild. A null parent marks a root for
     * repaints and insets.
     */
    protected UiComponent parent;
    protected ComponentEventListener layoutListener;
    /**
     * Once true it stays true, because each setter ORs in the previous value.
     */
    boolean listening;
    /**
     * -1 means unset; getPreferredSize returns null until setSize stores both values.
     */
    private int preferredWidth = -1;
    private int preferredHeight = -1;

    public UiComponent() {
        Theme settings = ChatController.getSettings();
        this.bgColor = settings.getColor("bg.color");
        this.fgColor = settings.getColor("fg.color");
    }

    /**
     * Records only the preferred size and invalidates layout; width and height are not changed.
     */
    public final void setSize(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(new StringBuffer("Dimensions can not be negative: ").
                    append(width).append("/").append(height).toString());
        } else {
            this.preferredWidth = width;
            this.preferredHeight = height;
            this.layoutValid = false;
        }
    }

    public String toString() {
        return new StringBuffer().append(super.toString()).append(this.name != null ? new StringBuffer().append(" [").append(this.name).append("]").toString() : "").toString();
    }

    public final void setCommandListener(CommandActionListener listener) {
        commandListener = listener;
        listening = listening || commandListener != null || layoutListener != null || command != null;
    }
    public final void setCommand(Command cmd) {
        this.command = cmd;
        listening = listening || commandListener != null || layoutListener != null || command != null;
    }

    public final void setLayoutListener(ComponentEventListener listener) {
        layoutListener = listener;
        listening = listening || commandListener != null || layoutListener != null || command != null;
    }
    public final void setFont(Font font) {
        this.font = font;
    }
    public void setFocused(boolean focused) {
        this.focused = focused;
        repaint();
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public final void setBordered(boolean bordered) {
        this.bordered = bordered;
    }
    public final void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
    public final void setAlignFlags(int alignFlags) {
        this.alignFlags = alignFlags;
    }
    public final void setFgColor(int fgColor) {
        this.fgColor = fgColor;
    }
    public final void setHeight(int height) {
        if (height < 0) {
            throw new IllegalArgumentException("Height cannot be negative.");
        }
        this.height = height;
    }
    /**
     * Without a layoutListener the event is dropped.
     */
    public void dispatchEvent(int action) {
        if (layoutListener != null) {
            layoutListener.onEvent(action, this);
        }
    }
    public void handleEvent(int action) {
        if (layoutListener != null) {
            ComponentEventListener listener = layoutListener;
        }
    }
    /**
     * The coordinates are in the parent's space. At the root the rectangle is ignored and the
     * whole screen is repainted.
     */
    private void repaintArea(final int cx, final int cy, final int cw, final int ch) {
        if (parent == null) {
            ChatController.getDefaultInstance().repaintScreen();
        } else {
            parent.repaintAt(cx, cy, cw, ch);
        }
    }
    /**
     * Example: a child at (5,10) inside a root-level parent at (20,30) turns (0,0) into (5,10) for
     * the parent, then into (25,40) at the root.
     */
    private void repaintAt(int cx, int cy, int cw, int ch) {
        repaintArea(x + cx, y + cy, cw, ch);
    }
    /**
     * The old rectangle is repainted before the new one, so the vacated area is redrawn.
     */
    public final void setPosition(int x, int y) {
        final int oldx = this.x;
        final int oldy = this.y;
        this.x = x;
        this.y = y;
        repaintArea(oldx, oldy, width, height);
        repaint();
    }
    public final void repaint() {
        this.repaintAt(0, 0, width, height);
    }
    /**
     * Bit 1 wins, then bit 4 beats bit 2, and 4 is the default. Example: flags 6 give 4, and flags
     * 2 alone give 2.
     */
    public final int getHorizontalAlign() {
        return (alignFlags & 1) == 1 ? 1 :
                (alignFlags & 4) != 4 && (alignFlags & 2) == 2 ? 2 : 4;
    }
    /**
     * Bit 32 wins, then bit 8 beats bit 16, and 8 is the default. Example: flags 24 give 8.
     */
    public final int getVerticalAlign() {
        return (alignFlags & 32) == 32 ? 32 :
                (alignFlags & 8) != 8 && (alignFlags & 16) == 16 ? 16 : 8;
    }
    /**
     * The bounds and the clip are both in the parent's space. Empty sizes never overlap, and
     * touching edges do not count. Example: x 0, width 10 against a clip at x 10 fails, because
     * 0+10 is not greater than 10.
     */
    public final boolean overlaps(final int clipx, final int clipy, final int clipw, final int cliph) {
        int cx = x;
        int cy = y;
        final int cw = width;
        final int ch = height;

        if (cliph <= 0 || clipw <= 0 || cw <= 0 || ch <= 0) {
            return false;
        }
        // overflow-safe rectangle intersection test
        return (clipx + clipw < clipx || clipx + clipw > cx) && (clipy + cliph < clipy || clipy + cliph > cy)
                && (cx + cw < cx || cx + cw > clipx) && (cy + ch < cy || cy + ch > clipy);
    }

    public int[] getInsets() { return new int[] {0,0}; }
    public int getMinWidth() { return 0; }
    public int getMinHeight() { return 0; }

    public final int getWidth() {
        return this.width;
    }
    public final int getAlignFlags() {
        return this.alignFlags;
    }
    public final int getBgColor() {
        return this.bgColor;
    }
    public final int getFgColor() {
        return this.fgColor;
    }
    public final int getHeight() {
        return this.height;
    }
    public final Command getCommand() {
        return this.command;
    }
    public final Font getFont() {
        return this.font;
    }
    public boolean isListening() { return this.listening; }
    public void layout() { /* no-op by default */  }
    public final int[] getPreferredSize() {
        return (preferredWidth==-1 || preferredHeight==-1) ? null :
                new int[] {this.preferredWidth, this.preferredHeight};
    }
    public void paint(Graphics graphics) {  }
}
