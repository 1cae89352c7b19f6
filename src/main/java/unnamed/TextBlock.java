package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A run of page text, wrapped into lines: the first line starts at lineOffset, the others at 0,
 * all within lineWidth. A text with a command is a link.
 */
public final class TextBlock extends UiComponent {
    public Vector lines = new Vector();
    public int lineWidth;
    public int lineOffset;
    public int splitIndex;
    public int extraHeight;
    private String text;
    private boolean continued;

    public TextBlock(String text, int lineWidth, int lineOffset) {
        this.text = text;
        this.lineWidth = lineWidth;
        this.lineOffset = lineOffset;
    }

    public TextBlock(int lineWidth, int lineOffset) {
        this("", lineWidth, lineOffset);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setContinued(boolean continued) {
        this.continued = continued;
    }

    public int getColor() {
        return fgColor;
    }

    public void setColor(int color) {
        setFgColor(color);
    }

    public int getStyle() {
        return alignFlags;
    }

    public void setStyle(int style) {
        setAlignFlags(style);
    }

    public Command getAnchor() {
        return command;
    }

    public void setAnchor(Command anchor) {
        setCommand(anchor);
    }

    /** The URL of a link, null for plain text. */
    public String getHref() {
        return command instanceof ActionCommand ? ((ActionCommand) command).getTarget() : null;
    }

    /** Wraps the text at spaces; a first line that can't take the first word stays empty. */
    public void layoutText(int lineWidth, int lineOffset, int y, int baseline) {
        this.lineWidth = lineWidth;
        this.lineOffset = lineOffset;
        lines = new Vector();
        int available = lineWidth - lineOffset;
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int fit = -1;
            while (end <= text.length()) {
                int space = text.indexOf(' ', end);
                int next = space < 0 ? text.length() : space;
                if (font.substringWidth(text, start, next - start) > available) {
                    break;
                }
                fit = next;
                end = next + 1;
            }
            if (fit < 0) {
                if (lines.size() == 0 && lineOffset > 0) {
                    lines.addElement("");
                    available = lineWidth;
                    continue;
                }
                fit = start + 1;
                while (fit < text.length() && font.substringWidth(text, start, fit + 1 - start) <= available) {
                    fit++;
                }
            }
            lines.addElement(text.substring(start, fit));
            start = fit < text.length() && text.charAt(fit) == ' ' ? fit + 1 : fit;
            available = lineWidth;
        }
        if (lines.size() == 0) {
            lines.addElement("");
        }
        splitIndex = lineOffset > 0 ? 1 : lines.size();
        width = lineWidth;
        height = getMinWidth();
        layoutValid = true;
    }

    public void layout() {
        if (!continued) {
            layoutText(lineWidth, lineOffset, y, 0);
        } else {
            width = lineWidth;
            height = getMinWidth();
            layoutValid = true;
        }
    }

    private int lineX(int i) {
        return i == 0 ? lineOffset : 0;
    }

    /** The width of the last line (of the only line: from its offset). */
    public int getFirstLineWidth() {
        return lines.size() == 0 ? 0 : font.stringWidth((String) lines.lastElement());
    }

    /** The height of the last line. */
    public int getLastLineWidth() {
        return font.getHeight();
    }

    /** Height of the block. */
    public int getMinWidth() {
        return lines.size() * font.getHeight() + extraHeight;
    }

    /** Width the text takes. */
    public int getMinHeight() {
        int w = 0;
        for (int i = 0; i < lines.size(); i++) {
            w = Math.max(w, lineX(i) + font.stringWidth((String) lines.elementAt(i)));
        }
        return w;
    }

    public int[] getInsets() {
        return new int[] { lineWidth, getMinWidth() };
    }

    public void dispatchEvent(int keyCode) {
        if (!fire(this, keyCode)) {
            super.dispatchEvent(keyCode);
        }
    }

    /** FIRE on a component with a command hands the command to its listener. */
    static boolean fire(UiComponent c, int keyCode) {
        if (c.command != null && c.commandListener != null && FormItem.isFire(keyCode)) {
            c.commandListener.onCommand(c.command, c);
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        int h = font.getHeight();
        if (bgColor != 0xff000000) {
            g.setColor(bgColor);
            g.fillRect(0, 0, width, height);
        }
        g.setFont(font);
        boolean link = command != null;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int x = lineX(i);
            int w = font.stringWidth(line);
            if (focused && link) {
                g.setColor(fgColor);
                g.fillRect(x, i * h, w, h);
                g.setColor(bgColor == 0xff000000 ? 0xffffff : bgColor);
            } else {
                g.setColor(fgColor);
            }
            g.drawString(line, x, i * h, Graphics.TOP | Graphics.LEFT);
            if (link) {
                g.drawLine(x, i * h + h - 1, x + w, i * h + h - 1);
            }
        }
    }
}
