/*
 * Full-screen canvas that forwards painting and key events to the controller. paint wraps the
 * Graphics in a MirroredGraphics kept across calls, and the controller draws through it. The key
 * callbacks swap the soft keys when the display is mirrored. The canvas size is kept in static
 * fields, which sizeChanged refreshes before laying out the displayed screen again. Exceptions
 * from paint, sizeChanged and the key callbacks are caught and not rethrown.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends Canvas {
    /**
     * Static and read through the accessors below; set in the constructor and in sizeChanged.
     */
    private static int canvasHeight;
    public static int canvasWidth;
    private MirroredGraphics drawer;
    private CanvasPanel panel;
    private boolean fontsMeasured;
    public AppController controller;
    public int keyUp;
    public int keyDown;
    public int keyLeft;
    public int keyRight;

    public static int canvasHeight() {
        return MainCanvas.canvasHeight;
    }

    public static int canvasWidth() {
        return MainCanvas.canvasWidth;
    }

    // Swaps the two soft keys while the display is mirrored
    private static int normalizeKey(final int n) {
        if (n == AppController.leftSoftKey) {
            return AppController.rightSoftKey;
        }
        if (n == AppController.rightSoftKey) {
            return AppController.leftSoftKey;
        }
        return n;
    }

    public MainCanvas(final AppController controller) {
        drawer = null;
        panel = null;
        // getKeyCode maps the Canvas game actions UP, DOWN, LEFT and RIGHT (1, 6, 2, 5) to this
        // device's key codes.
        keyUp = this.getKeyCode(1);
        keyDown = this.getKeyCode(6);
        keyLeft = this.getKeyCode(2);
        keyRight = this.getKeyCode(5);
        fontsMeasured = false;
        this.controller = controller;
        this.setFullScreenMode(true);
        // Read after switching to full screen, so the stored width and height cover the whole
        // display.
        MainCanvas.canvasWidth = this.getWidth();
        MainCanvas.canvasHeight = this.getHeight();
        panel = new CanvasPanel(false);
    }

    public void paint(final Graphics graphics) {
        try {
            // The wrapper is created on the first paint and then only rebound to each new
            // Graphics.
            if (drawer == null) {
                drawer = new MirroredGraphics(graphics);
            }
            drawer.setGraphics(graphics);
            if (controller != null) {
                controller.handleEvent(drawer);
            }
            final CanvasPanel panel = this.panel;
            if (!fontsMeasured) {
                // Times text drawing with the default font and a bold font once
                final MirroredGraphics drawer = this.drawer;
                drawer.setFont(Font.getDefaultFont());
                final long currentTimeMillis = System.currentTimeMillis();
                drawer.drawText(" ", 1, 1, 0);
                drawer.setFont(Font.getDefaultFont());
                // The threshold is five times the default font's draw time. If the bold draw takes
                // longer, e.g. 11 ms against 2 ms × 5 = 10 ms, boldFonts is set. A 0 ms default
                // draw makes any measurable bold draw exceed it.
                final long n = 5 * (System.currentTimeMillis() - currentTimeMillis);
                drawer.setFont(UiHelper.loadFont(0, 1, Font.getDefaultFont().getSize()));
                final long currentTimeMillis2 = System.currentTimeMillis();
                drawer.drawText(" ", 1, 1, 0);
                int b = 0;
                if (System.currentTimeMillis() - currentTimeMillis2 > n) {
                    b = 1;
                }
                if (b != 0) {
                    UiHelper.boldFonts = true;
                }
                // Set after a single measurement, so later paints skip it.
                fontsMeasured = true;
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            AppController.logError("NimbuzzCanvas.paint()");
        } catch (Throwable t) {
        }
    }

    protected void sizeChanged(final int n, final int n2) {
        try {
            // Acts when the width changes or the height is not smaller than the stored one; a
            // shrink in height alone at the same width is ignored.
            if (MainCanvas.canvasWidth != n || n2 >= MainCanvas.canvasHeight) {
                MainCanvas.canvasWidth = n;
                MainCanvas.canvasHeight = n2;
                BaseScreen.setScreenSize(n, n2);
                final BaseScreen displayedScreen = AppController.getDisplayedScreen();
                if (displayedScreen != null) {
                    displayedScreen.relayout(false);
                }
                // Browser screens also pass the new size to the loading screen's onLayout.
                if (displayedScreen != null && displayedScreen instanceof BrowserScreen) {
                    AppController.getInstance().getLoadingScreen().onLayout(n, n2);
                }
                AppController.getInstance();
                AppController.repaintCanvas();
                this.repaint();
            }
        } catch (Throwable t) {
        }
    }

    protected void keyRepeated(int normalizeKey) {
        if (MirroredGraphics.mirrored == 1) {
            normalizeKey = normalizeKey(normalizeKey);
        }
        try {
            controller.handleKeyRepeat(normalizeKey);
        } catch (Exception ex) {
        }
    }

    protected void keyReleased(int normalizeKey) {
        if (MirroredGraphics.mirrored == 1) {
            normalizeKey = normalizeKey(normalizeKey);
        }
        try {
            controller.clearSpecialKeys(normalizeKey);
            controller.handleKeyRelease(normalizeKey);
        } catch (Exception ex) {
        }
    }

    protected void keyPressed(int normalizeKey) {
        if (MirroredGraphics.mirrored == 1) {
            normalizeKey = normalizeKey(normalizeKey);
        }
        try {
            // Press and release clear special-key state before the handler runs; repeats skip that
            // step.
            controller.clearSpecialKeys(normalizeKey);
            controller.handleKeyPress(normalizeKey);
        } catch (Exception ex) {
        }
    }
}
