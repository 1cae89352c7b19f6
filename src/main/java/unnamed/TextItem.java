package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image of a page (a picture, a list bullet, a rule), or its alternative text when there is no image.
 */
public final class TextItem extends UiComponent {
    private final Image image;
    private final String label;

    public TextItem(Image image, int width, int height, Font font, String label) {
        this.image = image;
        this.label = label;
        this.font = font;
        setSize(width, height);
    }

    public int getMinWidth() {
        return getPreferredSize()[1];
    }

    public int getMinHeight() {
        return getPreferredSize()[0];
    }

    public void layout() {
        int[] size = getPreferredSize();
        width = size[0];
        height = size[1];
        layoutValid = true;
    }

    public void dispatchEvent(int keyCode) {
        if (!TextBlock.fire(this, keyCode)) {
            super.dispatchEvent(keyCode);
        }
    }

    public void paint(Graphics g) {
        if (image != null) {
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (label != null) {
            g.setColor(fgColor);
            g.setFont(font);
            g.drawRect(0, 0, width - 1, height - 1);
            g.drawString(label, 2, 2, Graphics.TOP | Graphics.LEFT);
        }
        if (focused) {
            g.setColor(ChatController.getSettings().getColor("border.color"));
            g.drawRect(0, 0, width - 1, height - 1);
        }
    }
}
