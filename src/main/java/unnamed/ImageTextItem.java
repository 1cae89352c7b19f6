/*
 * Unfocusable element that draws an image with an optional label to its right, placed on the text
 * baseline. The first constructor stores only the image and sizes the element to it. The second
 * adds the text and font, and grows the height to the font's height when that is taller and text
 * is present. The reported height adds padding and delay to that content height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTextItem extends ContactListView {
    private String text;
    private Image image;
    private Font textFont;
    private int textOffset; 
    public final boolean handleKey(int i, int j) {
        return false;
    }
    
    public final boolean isFocusable() {
        return false;
    }
    
    public final int getContentHeight() {
        return contentHeight + padding + delay;
    }
    
    public ImageTextItem(int y, int i, int left, int top, int mode, int padding, BaseScreen screen, Image image) {
        super(y, i, left, top, mode, padding, screen);
        this.image = image;
        contentHeight = image.getHeight();
    }
    
    public final void paint(MirroredGraphics g) {
        int i = 0;
        // Each of these anchor values includes Graphics.HCENTER. Only for them, and only when x
        // equals half of AppController.getStateA(), is the drawing shifted left.
        if (top == 17 || top == 65 || top == 33 || top == 3) {
            if (display != null && x == AppController.getStateA() / 2) {
                i = BaseScreen.getPendingState();
                if (i % 2 != 0) {
                    i++;
                }
                // Rounding odd values up before halving gives a ceiling half, so 5 becomes 3.
                i /= 2;
            }
        }
        if (image != null) {
            g.drawImage(image, x - i, y + padding, top);
            if (text != null) {
                g.setColor(0x000000);
                g.setFont(textFont);
                // The label starts 4 pixels after the image's right edge, and its width limit is
                // textWidth minus this x.
                int k = x + image.getWidth() + 4 - i;
                g.drawText(RosterList.truncateText(textFont, textWidth - k, text), k, y + padding + textOffset + 1, Graphics.LEFT | Graphics.BASELINE);
            }
        }
    }
    
    public ImageTextItem(int x, int y, int left, int top, int mode, int padding, BaseScreen screen, Image image, String text, Font font) {
        this(2, 20, 4, 0, 0, 0, screen, image);
        this.text = text;
        if (font == null) {
            textFont = UiHelper.getDefaultFont();
        } else {
            this.textFont = font;
        }
        textOffset = UiHelper.getBaseline(this.textFont);
        if (text != null && this.textFont.getHeight() > contentHeight) {
            contentHeight = this.textFont.getHeight();
        }
    }
}
