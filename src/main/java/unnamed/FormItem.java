package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A control of an HTML form. Types: 1 text, 2 radio, 3 checkbox, 4 option, 6 submit, 7 reset, 8 select, 9 hidden.
 */
public final class FormItem extends UiComponent {
    public byte type;
    public boolean checked;
    public boolean password;
    public int maxLength = 256;
    private final boolean initialChecked;
    private final String name;
    private final String initialValue;
    private String value;
    private String label;

    public FormItem(byte type, String name, String value, String label, boolean checked) {
        this.type = type;
        this.name = name;
        this.value = this.initialValue = value;
        this.label = label;
        this.checked = this.initialChecked = checked;
        this.visible = type != 9;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void reset() {
        value = initialValue;
        checked = initialChecked;
        repaint();
    }

    /** What the field shows. */
    private String text() {
        if (type == 1) {
            String s = value == null ? "" : value;
            if (password) {
                StringBuffer stars = new StringBuffer();
                for (int i = 0; i < s.length(); i++) {
                    stars.append('*');
                }
                s = stars.toString();
            }
            return s;
        }
        return label == null ? (value == null ? "" : value) : label;
    }

    public int[] getInsets() {
        int h = font.getHeight();
        switch (type) {
            case 9:
                return new int[] { 0, 0 };
            case 2:
            case 3:
                return new int[] { h, h };
            case 1:
                return new int[] { font.charWidth('m') * 10 + 4, h + 4 };
            case 8:
                return new int[] { font.stringWidth(text()) + h + 6, h + 4 };
            default:
                return new int[] { font.stringWidth(text()) + 8, h + 4 };
        }
    }

    public int getMinWidth() {
        return getInsets()[1];
    }

    public int getMinHeight() {
        return getInsets()[0];
    }

    public void layout() {
        int[] size = getPreferredSize();
        if (size == null) {
            size = getInsets();
        }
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
        int w = width - 1;
        int h = height - 1;
        g.setFont(font);
        if (type == 4 && checked) {
            g.setColor(ChatController.getSettings().getColor("bg.alt1.color"));
            g.fillRect(0, 0, width, height);
        }
        g.setColor(fgColor);
        switch (type) {
            case 2:
                g.drawArc(1, 1, w - 2, h - 2, 0, 360);
                if (checked) {
                    g.fillArc(4, 4, w - 7, h - 7, 0, 360);
                }
                break;
            case 3:
                g.drawRect(1, 1, w - 2, h - 2);
                if (checked) {
                    g.drawLine(3, h / 2, w / 2, h - 3);
                    g.drawLine(w / 2, h - 3, w - 3, 3);
                }
                break;
            case 4:
                g.drawString(text(), 4, 2, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                g.drawRect(0, 0, w, h);
                g.drawString(text(), 3, 2, Graphics.TOP | Graphics.LEFT);
                if (type == 8) {
                    int a = h / 2;
                    g.fillTriangle(w - a - 2, a - 2, w - 2, a - 2, w - 2 - a / 2, a + 2);
                }
                break;
        }
        if (focused) {
            g.setColor(ChatController.getSettings().getColor("border.color"));
            g.drawRect(0, 0, w, h);
        }
    }

    static boolean isFire(int keyCode) {
        try {
            return ChatController.mapGameAction(keyCode) == Canvas.FIRE;
        } catch (IllegalArgumentException e) {
            return keyCode == Canvas.FIRE;
        }
    }
}
