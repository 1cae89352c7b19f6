/*
 * Wraps a MIDP Graphics and sends each drawing call through it, reflecting x coordinates across
 * the screen width while mirrored equals 1, for right-to-left layouts. Box-shaped calls convert
 * their left edge with mirrorX, according to the anchor and width. Lines and triangles reflect
 * each point directly. Color and font calls pass straight through. The screen width and mirroring
 * flag are static, so they apply to every instance.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MirroredGraphics {
    private Graphics graphics;
    private static int screenWidth;
    /**
     * Mirroring is on only when this is exactly 1; it starts at 0.
     */
    public static int mirrored;
    
    /**
     * Always draws the full 0 to 360 degree ellipse in the mirrored box.
     */
    public final void fillArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
        this.graphics.fillArc(mirrorX(x, width, 4), y, width, height, 0, 360);
    }
    
    /**
     * Rectangles are positioned by their top-left corner, so the LEFT anchor (4) is passed to
     * mirrorX.
     */
    public final void drawRect(final int x, final int y, final int width, final int height) {
        this.graphics.drawRect(mirrorX(x, width, 4), y, width, height);
    }
    
    public final void fillRect(final int x, final int y, final int width, final int height) {
        this.graphics.fillRect(mirrorX(x, width, 4), y, width, height);
    }
    
    public final void fillRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        this.graphics.fillRoundRect(mirrorX(x, width, 4), y, width, height, arcWidth, arcHeight);
    }
    
    public final void setClip(final int x, final int y, final int width, final int height) {
        this.graphics.setClip(mirrorX(x, width, 4), y, width, height);
    }
    
    /**
     * Uses the width of the text in the current font so that the whole string, not just its anchor
     * point, lands in the mirrored place.
     */
    public final void drawText(final String text, final int x, final int y, final int anchor) {
        this.graphics.drawString(text, mirrorX(x, this.graphics.getFont().stringWidth(text), anchor), y, anchor);
    }
    
    public final void drawImage(final Image image, final int x, final int y, final int anchor) {
        this.graphics.drawImage(image, mirrorX(x, image.getWidth(), anchor), y, anchor);
    }
    
    /**
     * Each end point is reflected independently, so a line from 10 to 60 on a 240-wide screen
     * becomes one from 230 to 180.
     */
    public final void drawLine(int x1, final int y1, int x2, final int y2) {
        if (MirroredGraphics.mirrored == 1) {
            x1 = MirroredGraphics.screenWidth - x1;
            x2 = MirroredGraphics.screenWidth - x2;
        }
        this.graphics.drawLine(x1, y1, x2, y2);
    }
    
    public final void fillTriangle(int x1, final int y1, int x2, final int y2, int x3, final int y3) {
        if (MirroredGraphics.mirrored == 1) {
            x1 = MirroredGraphics.screenWidth - x1;
            x2 = MirroredGraphics.screenWidth - x2;
            x3 = MirroredGraphics.screenWidth - x3;
        }
        this.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }
    
    // Mirrors an x coordinate for right-to-left layout, taking the anchor into account.
    private static int mirrorX(final int x, final int width, final int anchor) {
        // Without the RIGHT bit (0x8), an HCENTER anchor (0x1) just reflects the centre. A
        // left-anchored box is moved so that its far edge lands at the reflected x. For example,
        // with width 240, x 10 and box width 50, the result is 180, covering 180 to 230.
        if (MirroredGraphics.mirrored == 1) {
            if ((anchor & 0x8) == 0x0) {
                return ((anchor & 0x1) != 0x0) ? (MirroredGraphics.screenWidth - x) : (MirroredGraphics.screenWidth - width - x);
            }
            // A right-anchored box spans x - width to x; its reflection keeps a right anchor at
            // screenWidth - (x - width).
            return MirroredGraphics.screenWidth - (x - width);
        }
        return x;
    }
    
    public final void setColor(final int color) {
        this.graphics.setColor(color);
    }
    
    public final void setFont(final Font font) {
        this.graphics.setFont(font);
    }
    
    public final void setGraphics(final Graphics graphics) {
        this.graphics = graphics;
    }
    
    public MirroredGraphics(final Graphics graphics) {
        super();
        this.graphics = graphics;
    }
    
    public final Graphics getGraphics() {
        return this.graphics;
    }
    
    public final Font getFont() {
        return this.graphics.getFont();
    }
    
    static {
        // The width is read once, when the class is initialized.
        MirroredGraphics.screenWidth = MainCanvas.canvasWidth;
        MirroredGraphics.mirrored = 0;
    }
}
