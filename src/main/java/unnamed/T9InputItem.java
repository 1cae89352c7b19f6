/*
 * Implements a popup widget for small-screen keypad devices in several modes that share one set of
 * fields: a multi-tap keypad text entry, a scrolling list of child rows, a wrapped-text message
 * box, and the rows themselves (text rows and separators). Constructors compute geometry into
 * public fields, and the same field often means different things in different modes. For example,
 * maxChars is a character limit for entry, a row height for rows and a preferred top y for lists.
 * paint and the paintSubtitle/paintStatus methods read that geometry back. processKey moves the
 * selection and scroll offset, and the key handlers edit text and report to a TextInputListener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class T9InputItem
{
    /**
     * Letters for each keypad digit, indexed by digit, with the digit itself as the last entry.
     * handleKey cycles through one entry on repeated presses of the same key, and entries "0" and
     * "1" hold a single character.
     */
    private static final String[] t9Labels = new String[]{ "0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
    /**
     * Same table, filled in the static block and read by handleKeyEvent and appendDigit.
     */
    private static final String[] t9LabelTable;
    /**
     * Key codes for '0' to '9' (the ASCII digit codes 48 to 57), so the array index of a code is
     * its digit; indexOfDigit searches it.
     */
    private static final int[] digitCodes = new int[]{ 48, 49, 50, 51, 52, 53, 54, 55, 56, 57 };
    /**
     * Height of the title strip: hint font height plus 3 when text is set by updateHintFont,
     * otherwise 0. The clip in paint and every content-top computation subtract it.
     */
    private int hintHeight;
    private Font hintFont;
    /**
     * Y just below the last message line, recorded by paint in message mode. It starts at -1, and
     * processKey only scrolls down once it has been recorded.
     */
    private int contentBottom;
    /**
     * Started by handleKey on the first key of an entry session and by resumeInput; stopped by
     * stopInput.
     */
    private Watchdog scroller;
    private TextInputListener listener;
    /**
     * Time of the key before lastKeyTime. The multi-tap handlers compare the two to decide whether
     * a press repeats the previous key.
     */
    private long prevKeyTime;
    /**
     * Created and run on its own thread on the first digit of a handleKeyEvent session; clearInput
     * stops it and sets it to null, so one is created per session.
     */
    private SearchWatcher timeoutTask;
    /**
     * Offset that centers the message lines vertically in the message box; computed once in the
     * message constructor and never negative.
     */
    private int textPadding;
    public String text;
    /**
     * Character limit for the entry modes, the per-line row height for text rows, and the
     * preferred top y for titled lists (negative means none).
     */
    public int maxChars;
    public boolean active;
    public Image icon;
    public long lastKeyTime;
    public boolean checkable;
    public AppController screen;
    public T9InputItem[] items;
    public ActionHandler actionListener;
    public BaseScreen metrics;
    public int fontStyle;
    public Font font;
    public boolean selectable;
    public int width;
    public int height;
    public int left;
    public int top;
    public int textY;
    public Image image;
    public int selectedIndex;
    /**
     * Row height for rows, index of the scroll anchor row in list mode, and the maximum text
     * length for handleKey.
     */
    public int cursorIndex;
    /**
     * Vertical shift applied to list rows or message lines. It is 0 at the top and negative when
     * scrolled down.
     */
    public int scrollOffset;
    public boolean legacyKeyBehavior;
    public int contentHeight;
    /**
     * Bottom y of a row, set in paint; in a list, a value of 1 asks for a centered box at least
     * half the screen wide.
     */
    public int layoutMode;
    /**
     * Marks the highlighted row in a list. In handleKeyEvent it means a session is open, and in
     * handleKey it forces the next key to start a new character.
     */
    public boolean editing;
    public String subtitle;
    public String value;
    public int itemType;
    public int layoutType;
    public String[] lines;
    public int lineHeight;
    public int textX;
    public int lineSpacing;
    public boolean visible = true;
    
    static {
        // Filled here rather than at declaration; its contents match t9Labels entry for entry.
        t9LabelTable = new String[]{ "0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
    }
    
    /**
     * Assigns item.text and returns the same value, so a caller can use the assignment inside an
     * expression.
     */
    static String setText(T9InputItem item, String value) {
        item.text = value;
        return value;
    }
    
    /**
     * Draws the search-style entry box laid out by setInputFont. itemType is the strip's y, top
     * its width, lineHeight the strip height and cursorIndex the box height. The right side shows
     * how many characters remain, for example maxChars 12 with value "abc" shows " 9". The left
     * side shows subtitle, the shortened display form built by setDisplayValue.
     */
    public void paintSubtitle(final MirroredGraphics graphics) {
        final int top = this.itemType;
        graphics.setFont(this.font);
        graphics.setColor(16777215);
        graphics.fillRect(this.textX, top, this.top, this.lineHeight);
        graphics.setColor(0);
        // Centers the box in the strip. A strip height of 20 with a box height of 16 puts the box
        // 2 px below the strip top.
        final int top2 = top + (this.lineHeight - this.cursorIndex) / 2;
        graphics.drawRect(this.textX, top2, this.top, this.cursorIndex);
        if (this.icon != null) {
            // textY was set by setInputFont to center the icon within the box height.
            graphics.drawImage(this.icon, this.textX + 2, top2 + this.textY + 1, 20);
        }
        // show remaining characters
        String string = " 5";
        // With no value yet, a fixed " 5" is shown in place of a computed count.
        if (this.value != null) {
            final int n = this.maxChars - this.value.length();
            string = " " + n;
        }
        graphics.setColor(11053224);
        graphics.drawText(string, this.textX + this.top - 2, top2 + this.layoutType, 72);
        graphics.setColor(0);
        graphics.setFont(this.font);
        // layoutMode is the icon width plus 3 when an icon is present, so the text starts right of
        // the icon.
        graphics.drawText(this.subtitle, this.textX + 4 + this.layoutMode, top2 + this.layoutType, 68);
    }
    
    /**
     * Draws the entry strip laid out by the private three-argument constructor. layoutMode is the
     * strip y, lineSpacing its x, textY its width, layoutType its height and left the box height.
     * The remaining count is cursorIndex minus the text length, for example 5 minus "ab" gives "
     * 3". value holds the text as shortened by setInputText.
     */
    public void paintStatus(final MirroredGraphics graphics) {
        final int left = this.layoutMode;
        graphics.setFont(this.font);
        graphics.setColor(16777215);
        graphics.fillRect(this.lineSpacing, left, this.textY, this.layoutType);
        graphics.setColor(0);
        final int left2 = left + (this.layoutType - this.left) / 2;
        graphics.drawRect(this.lineSpacing, left2, this.textY, this.left);
        // show remaining characters
        String s = "" + this.cursorIndex;
        // With null text the limit itself is shown, without the leading space that the computed
        // count gets.
        if (this.text != null) {
            final int n = this.cursorIndex - this.text.length();
            s = " " + n;
        }
        graphics.setColor(11053224);
        graphics.drawText(s, this.lineSpacing + this.textY - 2, left2 + this.top, 72);
        graphics.setColor(0);
        graphics.setFont(this.font);
        graphics.drawText(this.value, this.lineSpacing + 4, left2 + this.top, 68);
    }
    
    /**
     * Draws a list (layoutType 1) or a message box (layoutType 2): background, clipped content,
     * title strip, frame with shadow, and scroll arrows. For lists it also stores each row's top
     * and bottom y, and processKey, fitsAfterShift and clampScroll depend on those values. A list
     * must therefore be painted before it can be navigated.
     */
    public final void paint(final MirroredGraphics mirroredGraphics) {
        mirroredGraphics.setColor(16513531);
        mirroredGraphics.fillRect(this.left, this.top, this.width, this.height);
        int n = 0;
        // The clip starts just below the title strip and ends 2 px above the box bottom, so
        // scrolled content cannot cover the title or frame.
        mirroredGraphics.setClip(this.left, this.textY + 1, this.width + 2, this.height - 2 - this.hintHeight);
        int n2 = 0;
        switch (this.layoutType) {
            case 2: {
                mirroredGraphics.setFont(this.font);
                // First baseline: content top, plus 2, plus the scroll shift and the centering
                // padding.
                int n3 = this.textY + 2 + this.scrollOffset + this.textPadding;
                final Image image = this.icon;
                if (this.lines != null) {
                    mirroredGraphics.setColor(0);
                    for (int i = 0; i < this.lines.length; ++i) {
                        // lineHeight is the anchor argument, 17 from the message constructor, and
                        // textX is the horizontal center of the box.
                        mirroredGraphics.drawText(this.lines[i], this.textX, n3, this.lineHeight);
                        if (i == this.lines.length - 1) {
                            // Recorded on the last line so processKey knows how far down the text
                            // extends.
                            this.contentBottom = n3 + this.font.getHeight();
                        }
                        // A negative scrollOffset means lines are hidden above, so the up arrow is
                        // needed.
                        if (i == 0 && this.scrollOffset < 0) {
                            n = 1;
                        }
                        // The down arrow appears while the last line ends below the box bottom,
                        // top + height.
                        if (i == this.lines.length - 1 && this.contentBottom > this.top + this.height) {
                            n2 = 1;
                        }
                        n3 += this.lineSpacing;
                    }
                    break;
                }
                break;
            }
            case 1: {
                // Running y for the next row, shifted by scrollOffset.
                int top = this.textY + 2 + this.scrollOffset;
                for (int j = 0; j < this.items.length; ++j) {
                    final T9InputItem t9InputItem = this.items[j];
                    final Font font = this.font;
                    final int fontStyle = this.fontStyle;
                    final int left = this.left;
                    final int width = this.width;
                    final int layoutMode = this.layoutMode;
                    // Positions are written back into each row so keyboard navigation can test
                    // visibility later without repainting.
                    t9InputItem.top = top;
                    // Row bottom: its top plus its height, as computed by the list constructor.
                    t9InputItem.layoutMode = top + t9InputItem.cursorIndex;
                    switch (t9InputItem.itemType) {
                        case 1: {
                            final int n5 = width - 3;
                            // The highlighted row gets a filled bar, and its text and arrow switch
                            // colour to stand out against it.
                            if (t9InputItem.editing) {
                                mirroredGraphics.setColor(6724044);
                                mirroredGraphics.fillRect(left + 2, top, n5, t9InputItem.cursorIndex);
                                mirroredGraphics.setColor(16777215);
                            }
                            else {
                                mirroredGraphics.setColor(0);
                            }
                            mirroredGraphics.setFont(font);
                            int n6 = top + 1;
                            // Text y tweaks chosen by the row constructor from the user password
                            // prefix: 2 px lower with legacyKeyBehavior at fontStyle 1, or 1 px
                            // higher when active.
                            if (t9InputItem.legacyKeyBehavior && fontStyle == 1) {
                                n6 += 2;
                            }
                            else if (t9InputItem.active) {
                                --n6;
                            }
                            int n7 = 0;
                            if (t9InputItem.checkable) {
                                // arrow marker at the right edge of the row
                                int n8 = (t9InputItem.maxChars - t9InputItem.left) / 2;
                                if (n8 % 2 == 0) {
                                    ++n8;
                                }
                                final int n9 = top + n8;
                                final int n10 = n9 + t9InputItem.left - 1;
                                final int n11 = n9 + t9InputItem.left / 2;
                                final int n12 = left + width - t9InputItem.textY - 2;
                                final int n13 = n12 + t9InputItem.textY - 2;
                                if (t9InputItem.editing) {
                                    mirroredGraphics.setColor(16777215);
                                }
                                else {
                                    mirroredGraphics.setColor(0);
                                }
                                mirroredGraphics.fillTriangle(n12, n9, n12, n10, n13, n11);
                            }
                            if (t9InputItem.image != null) {
                                final int n14 = t9InputItem.image.getHeight();
                                // The horizontal text offset is derived from the image height plus
                                // 4, and the image is centered in the row height.
                                n7 = n14 + 4;
                                final int n16 = top + (t9InputItem.maxChars - n14) / 2;
                                final int x2 = left + 6;
                                mirroredGraphics.drawImage(t9InputItem.image, x2, n16, 20);
                                // When the image is taller than the font, the text is centered
                                // against the image instead of the row.
                                if (font.getHeight() < n14) {
                                    n6 = n16 + (n14 - font.getHeight()) / 2;
                                }
                                if (t9InputItem.icon != null) {
                                    // height and lineHeight of the row hold the icon's x and y
                                    // offsets relative to the image.
                                    mirroredGraphics.drawImage(t9InputItem.icon, x2 + t9InputItem.height, n16 + t9InputItem.lineHeight, 20);
                                }
                            }
                            else if (t9InputItem.lineSpacing != -1) {
                                // lineSpacing of -1 means no indent; any other value adds 4 plus
                                // that value.
                                n7 = 4 + t9InputItem.lineSpacing;
                            }
                            if (t9InputItem.selectable) {
                                if (t9InputItem.editing) {
                                    mirroredGraphics.setColor(16777215);
                                }
                                else {
                                    mirroredGraphics.setColor(0);
                                }
                            }
                            else {
                                // Rows that are not selectable are drawn in a separate grey
                                // colour.
                                mirroredGraphics.setColor(11053224);
                            }
                            // Multi-line rows give every line a full row height and move the
                            // running y by the same amount, matching cursorIndex = lines ×
                            // maxChars.
                            if (t9InputItem.lines.length != 1) {
                                for (int k = 0; k < t9InputItem.lines.length; ++k) {
                                    mirroredGraphics.drawText(t9InputItem.lines[k], left + 6 + n7, n6, 20);
                                    n6 += t9InputItem.maxChars;
                                    top += t9InputItem.maxChars;
                                }
                                break;
                            }
                            // A single line is centered vertically within the row height.
                            mirroredGraphics.drawText(t9InputItem.lines[0], left + 6 + n7, top + (t9InputItem.maxChars - font.getHeight()) / 2, 20);
                            top += t9InputItem.maxChars;
                            break;
                        }
                        case 2: {
                            mirroredGraphics.setColor(10066329);
                            // Separator: a horizontal line across the middle of its height, inset
                            // 6 px on each side.
                            mirroredGraphics.drawLine(left + 6, top + t9InputItem.cursorIndex / 2, left + 6 + (width - 12), top + t9InputItem.cursorIndex / 2);
                            top += t9InputItem.cursorIndex;
                            break;
                        }
                    }
                }
                if (this.items != null && this.items.length > 0) {
                    // The up arrow appears when the first row starts above the content top,
                    // meaning the list is scrolled.
                    if (this.items[0].top < this.textY) {
                        n = 1;
                    }
                    // The down arrow appears when the last row ends below the box bottom.
                    if (this.items[this.items.length - 1].layoutMode > this.top + this.height) {
                        n2 = 1;
                        break;
                    }
                    break;
                }
                break;
            }
        }
        // Restores the full-screen clip so the title strip and frame, which lie outside the
        // content clip, can be drawn.
        mirroredGraphics.setClip(0, 0, this.metrics.getScreenWidth(), this.metrics.getScreenHeight());
        // The title strip is drawn only when a title is set; lists use one bar style and other
        // layouts the other.
        if (this.text != null) {
            if (this.layoutType != 1) {
                UiHelper.drawOrangeBarRows(mirroredGraphics, this.left + 1, this.top, this.width - 1, this.hintHeight);
            }
            else {
                UiHelper.drawGrayBar(mirroredGraphics, this.left + 1, this.top, this.width - 1, this.hintHeight);
            }
            mirroredGraphics.setColor(16777215);
            mirroredGraphics.setFont(this.hintFont);
            // The title is cut to the box width less 2 and centered horizontally.
            mirroredGraphics.drawText(RosterList.truncateText(this.hintFont, this.width - 2, this.text), this.left + this.width / 2 + 1, this.top + this.hintFont.getHeight() + 1, 33);
        }
        mirroredGraphics.setColor(3355443);
        // Frame, then a one-pixel shadow just outside the bottom and right edges.
        mirroredGraphics.drawRect(this.left, this.top, this.width, this.height);
        mirroredGraphics.setColor(10066329);
        mirroredGraphics.drawLine(this.left + 2, this.top + this.height + 1, this.left + this.width + 1, this.top + this.height + 1);
        mirroredGraphics.drawLine(this.left + this.width + 1, this.top + 1, this.left + this.width + 1, this.top + this.height + 1);
        mirroredGraphics.setColor(0);
        mirroredGraphics.setColor(3368601);
        // scroll indicators
        final int x3 = this.left + 2 + 4;
        if (n != 0) {
            final int n17 = this.textY + 1;
            final int n18 = n17 + 4;
            mirroredGraphics.fillTriangle(x3, n17, x3 - 4, n18, x3 + 4, n18);
        }
        if (n2 != 0) {
            final int n19 = this.top + this.height - 2;
            final int n20 = n19 - 4;
            mirroredGraphics.fillTriangle(x3, n19, x3 - 4, n20, x3 + 4, n20);
        }
        mirroredGraphics.setColor(0);
    }
    
    /**
     * Lays out a list of rows. It measures each row, sums the heights into contentHeight and
     * height, sizes the width to the widest row within screen limits, and places the box just
     * above the bottom bar. It calls this() first so screen is set before being read at the end.
     * Rows with null text are skipped and keep their existing cursorIndex as their height.
     */
    public T9InputItem(final T9InputItem[] items, final ActionHandler actionListener, final BaseScreen metrics, final int n, final int n2, final int layoutMode, final boolean editing) {
        this();
        this.items = items;
        this.actionListener = actionListener;
        this.metrics = metrics;
        this.layoutMode = layoutMode;
        this.editing = editing;
        if (n > 0) {
            this.left = n;
        }
        if (n2 > 0) {
            this.width = n2;
        }
        // Selects the first selectable row before any geometry exists; nextSelectable(-1) does not
        // need the layout.
        this.resetSelection();
        this.refreshFont();
        for (int i = 0; i < this.items.length; ++i) {
            // Each row stores its own list position here.
            this.items[i].layoutType = i;
            final T9InputItem t9InputItem = this.items[i];
            final Font font = this.font;
            final int width = this.width;
            if (t9InputItem.itemType == 1) {
                if (t9InputItem.text == null) {
                    continue;
                }
                int n3 = 0;
                int n4 = 0;
                int n5 = 0;
                // The row needs enough space for the image and for an overlaid icon at offset
                // (height, lineHeight). The space is the larger of the two extents in each
                // direction.
                if (t9InputItem.image != null) {
                    n3 = 1;
                    n5 = t9InputItem.image.getHeight();
                    n4 = t9InputItem.image.getWidth();
                    if (t9InputItem.icon != null) {
                        if (n4 <= t9InputItem.height + t9InputItem.icon.getWidth()) {
                            n4 = t9InputItem.height + t9InputItem.icon.getWidth();
                        }
                        if (n5 <= t9InputItem.lineHeight + t9InputItem.icon.getHeight()) {
                            n5 = t9InputItem.lineHeight + t9InputItem.icon.getHeight();
                        }
                    }
                    // Adds the 6 px inset before the image and 4 px after it.
                    if (n4 > 0) {
                        n4 += 6;
                        n4 += 4;
                    }
                }
                if (n3 != 0 && n5 > font.getHeight()) {
                    // Row height is the image height plus 4 when the image is taller than the
                    // font, otherwise the font height plus 2. It is then rounded up to even, so a
                    // font height of 15 gives 17 and then 18.
                    t9InputItem.maxChars = n5 + 4;
                }
                else {
                    t9InputItem.maxChars = font.getHeight() + 2;
                }
                if (t9InputItem.maxChars % 2 != 0) {
                    ++t9InputItem.maxChars;
                }
                // Wrap width is the box width less the image space and a 12 px margin; each
                // wrapped line is then truncated to that width.
                final int n6 = width - n4 - 0 - 12;
                t9InputItem.lines = RosterList.wrapText(t9InputItem.text, font, n6, n6, true);
                if (t9InputItem.lines != null) {
                    for (int j = 0; j < t9InputItem.lines.length; ++j) {
                        t9InputItem.lines[j] = RosterList.truncateText(font, n6, t9InputItem.lines[j]);
                    }
                    t9InputItem.cursorIndex = t9InputItem.lines.length * t9InputItem.maxChars;
                    int n9 = font.stringWidth(t9InputItem.lines[0]);
                    for (int l = 0; l < t9InputItem.lines.length; ++l) {
                        if (font.stringWidth(t9InputItem.lines[l]) > n9) {
                            n9 = font.stringWidth(t9InputItem.lines[l]);
                        }
                    }
                    // selectedIndex temporarily holds the width this row needs: image space, plus
                    // its widest line, plus the lineSpacing indent (-1 when there is no indent).
                    t9InputItem.selectedIndex = n4 + n9 + t9InputItem.lineSpacing;
                    if (t9InputItem.checkable) {
                        // Arrow size for checkable rows, which paint reads: 9 px tall in left and
                        // 6 px wide in textY, with 6 px added to the needed width.
                        t9InputItem.left = 9;
                        t9InputItem.textY = 6;
                        t9InputItem.selectedIndex += t9InputItem.textY;
                    }
                }
                else {
                    t9InputItem.cursorIndex = t9InputItem.maxChars;
                }
            }
            else {
                // separator row
                t9InputItem.cursorIndex = font.getHeight() / 4;
                if (t9InputItem.cursorIndex % 2 == 0) {
                    --t9InputItem.cursorIndex;
                }
            }
        }
        if (this.items.length != 0) {
            // The 3 px added to the row heights is a fixed allowance.
            this.contentHeight = 3;
            for (int n10 = 0; n10 < this.items.length; ++n10) {
                this.contentHeight += this.items[n10].cursorIndex;
            }
            int n12 = 0;
            this.height = this.contentHeight;
            for (int n13 = 0; n13 < this.items.length; ++n13) {
                if (this.items[n13].itemType == 1) {
                    final int selectedIndex = this.items[n13].selectedIndex;
                    if (selectedIndex > n12) {
                        n12 = selectedIndex;
                    }
                }
            }
            // Width is the widest row plus 12, capped at the screen width minus 20. In layoutMode
            // 1 it is at least half the screen. On a 240 px screen a widest row of 80 gives 92,
            // which is raised to 120.
            this.width = n12 + 0 + 12;
            final int n14 = metrics.getScreenWidth() / 2;
            if (this.width <= metrics.getScreenWidth() - 20) {
                if (this.layoutMode == 1 && this.width < n14) {
                    this.width = n14;
                }
            }
            else {
                this.width = metrics.getScreenWidth() - 20;
            }
            // A left of -1 means pin to x = 2. A left of 0 from a non-positive argument does not
            // equal -1, so it is centered in layoutMode 1 unless editing is set.
            if (this.left != -1) {
                if (this.layoutMode == 1 && !this.editing) {
                    this.left = (metrics.getScreenWidth() - this.width) / 2;
                }
            }
            else {
                this.left = 2;
            }
            // Places the box 3 px above the bottom bar; positionWithin or adjustVerticalPosition
            // may move it later.
            this.top = this.screen.getStateB() - this.metrics.getBottomBarHeight() - this.height - 3;
            return;
        }
        this.width = 0;
        this.height = 0;
    }
    
    /**
     * Builds a message box: a title strip, wrapped message lines and two button labels stored in
     * value and subtitle. It starts at the full height available between the top area and the
     * bottom bar. When the wrapped text needs less, it shrinks to fit and is repositioned
     * according to itemType. scrollOffset starts at 0, and paint and processKey handle overflow.
     */
    public T9InputItem(final int itemType, final String message, final ActionHandler actionListener, final BaseScreen metrics, final boolean b, final int width, final String title, final String value, final String subtitle, final Image icon) {
        this();
        this.layoutType = -1;
        this.active = true;
        this.contentBottom = -1;
        this.itemType = itemType;
        this.layoutType = 2;
        this.text = title;
        this.metrics = metrics;
        // anchor used for the message lines
        this.lineHeight = 17;
        this.value = value;
        this.subtitle = subtitle;
        this.actionListener = actionListener;
        this.icon = icon;
        this.fontStyle = UiHelper.getLayoutScale();
        this.font = UiHelper.getFontBySize(this.fontStyle);
        // Space available between the top area and the bottom bar, less 10 px of margin.
        this.height = this.screen.getStateB() - metrics.getBottomBarHeight() - metrics.getTop() - 10;
        // Must run after text is assigned, because hintHeight is only set when a title exists.
        this.updateHintFont();
        this.contentHeight = this.height - this.hintHeight;
        this.width = width;
        this.top = metrics.getTop() + 5;
        this.left = (this.screen.getStateA() - this.width) / 2;
        this.textY = this.top + this.hintHeight;
        this.lineSpacing = this.font.getHeight();
        if (message != null) {
            this.lines = RosterList.wrapText(message.trim(), this.font, this.width - 4, this.width - 4, true);
            // Text needs one font height per line. The box needs that plus the title strip plus 8
            // px.
            final int textHeight = this.lineSpacing * this.lines.length;
            final int boxHeight = textHeight + this.hintHeight + 8;
            if (this.height > boxHeight) {
                this.height = boxHeight;
                switch (this.itemType) {
                    case 1:
                        // Type 1 sits 2 px above the bottom bar; the listed types are centered in
                        // the view; any other type keeps the top placement.
                        this.top = BaseScreen.getScreenHeight() - metrics.getBottomBarHeight() - this.height - 2;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                        this.top = metrics.getTop() + (this.metrics.getViewHeight() - this.height) / 2;
                        break;
                    default:
                        break;
                }
                this.textY = this.top + this.hintHeight;
                this.contentHeight = this.height - this.hintHeight;
            }
            // vertically center the message text
            this.textPadding = (this.height - this.hintHeight - (textHeight + 0)) / 2;
            if (this.textPadding < 0) {
                this.textPadding = 0;
            }
        }
        else {
            this.lines = null;
        }
        // Horizontal center of the box, used as the x for the message lines.
        this.textX = this.left + this.width / 2;
    }
    
    /**
     * Lays out the search-style entry strip for paintSubtitle. The height argument is the space to
     * keep free below the strip, and a null font falls back to the default font. It also computes
     * maxChars, the number of characters that fit.
     */
    public void setInputFont(final int height, Font font) {
        if (font == null) {
            font = UiHelper.getDefaultFont();
        }
        this.font = font;
        this.height = height;
        // Box height is the font height plus 3, raised to the icon height plus 3 when the icon is
        // taller.
        this.cursorIndex = this.font.getHeight() + 3;
        if (this.icon != null && this.cursorIndex < this.icon.getHeight() + 3) {
            this.cursorIndex = this.icon.getHeight() + 3;
        }
        if (this.icon != null) {
            this.textY = (this.cursorIndex - this.icon.getHeight()) / 2;
        }
        this.lineHeight = this.cursorIndex + 2;
        // selectedIndex holds the font baseline, and layoutType the baseline plus 3, which is the
        // text's y offset in the box.
        this.selectedIndex = UiHelper.getBaseline(this.font);
        this.layoutType = this.selectedIndex + 3;
        this.layoutMode = 0;
        if (this.icon != null) {
            this.layoutMode = this.icon.getWidth() + 3;
        }
        // Box width is the screen width less the textX margin and 2 px.
        this.top = AppController.getInstance().getStateA() - this.textX - 2;
        // Strip y: the screen height less the reserved space, the strip height and 1.
        this.itemType = AppController.getInstance().getStateB() - this.height - this.lineHeight - 1;
        // count how many characters fit into the input box
        final int n = this.textX + this.top - 2 - this.font.stringWidth(" N") - (this.textX + 4 + this.layoutMode) - 2;
        int stringWidth = 0;
        final StringBuffer sb = new StringBuffer();
        this.maxChars = 0;
        // Counts how many "N" characters are needed to reach the width, including the one that
        // reaches or passes it. With 50 px available and 8 px per "N", widths of 8, 16 … 48 and 56
        // give 7. A width of 0 or less gives 0.
        while (stringWidth < n) {
            sb.append("N");
            stringWidth = this.font.stringWidth(sb.toString());
            ++this.maxChars;
        }
    }
    
    /**
     * Lays out the entry strip that paintStatus draws. lineSpacing is its x and cursorIndex the
     * maximum text length. It also creates the Watchdog that handleKey starts. The strip height is
     * the larger of the font height plus 2 and the cached image's height plus 4. It does not chain
     * to this(), so screen stays null.
     */
    private T9InputItem(final int lineSpacing, final int cursorIndex, final TextInputListener textInputListener) {
        this.textX = -1;
        this.cursorIndex = 8;
        this.text = "";
        this.value = "";
        this.lineSpacing = lineSpacing;
        this.listener = textInputListener;
        this.cursorIndex = cursorIndex;
        this.scroller = new Watchdog(this);
        this.font = UiHelper.getFontBySize(UiHelper.getLayoutScale());
        // Box height is the font height plus 3, and layoutType (the strip height) is 2 more.
        this.left = this.font.getHeight() + 3;
        this.layoutType = this.left + 2;
        this.maxChars = this.font.getHeight() + 2;
        final Image image = UiHelper.getCachedImage("notificationmessage");
        if (image != null) {
            final int height = image.getHeight();
            if (height + 4 > this.maxChars) {
                this.maxChars = height + 4;
            }
        }
        this.lineHeight = UiHelper.getBaseline(this.font);
        this.top = this.lineHeight + 3;
        // Strip width reaches the right screen edge less 2 px. The strip y leaves maxChars of
        // space below it.
        this.textY = AppController.getInstance().getStateA() - this.lineSpacing - 2;
        this.layoutMode = AppController.getInstance().getStateB() - this.maxChars - this.layoutType - 1;
        this.legacyKeyBehavior = false;
    }
    
    /**
     * Creates a text row (itemType ends as 1), selectable, with no indent. It does not chain to
     * this(), so screen and the list layout fields stay unset until a list constructor measures
     * it.
     */
    public T9InputItem(final int textX, final String text, final boolean b, final boolean checkable) {
        this.textX = -1;
        this.text = "";
        this.itemType = 2;
        this.selectable = true;
        this.lineSpacing = -1;
        this.itemType = 1;
        this.textX = textX;
        this.text = text;
        this.checkable = checkable;
        // Matches the lowercased getUserPassword value against two fixed prefixes. The first match
        // sets active, which raises the text in paint. Only if that fails is the shorter prefix
        // tested for legacyKeyBehavior. The first prefix begins with the second, so a value
        // matching both sets only active.
        if (AppController.getInstance().getUserPassword() != null) {
            this.active = AppController.getInstance().getUserPassword().toLowerCase().startsWith("nokia6230i");
            if (!this.active) {
                this.legacyKeyBehavior = AppController.getInstance().getUserPassword().toLowerCase().startsWith("nokia6230");
            }
        }
    }
    
    /**
     * Creates a separator row (itemType 2), which has no text to measure.
     */
    public T9InputItem(final boolean b) {
        this.textX = -1;
        this.text = "";
        this.itemType = 2;
        this.selectable = true;
        this.lineSpacing = -1;
        this.itemType = 2;
        if (AppController.getInstance().getUserPassword() != null) {
            this.active = AppController.getInstance().getUserPassword().toLowerCase().startsWith("nokia6230i");
            if (!this.active) {
                this.legacyKeyBehavior = AppController.getInstance().getUserPassword().toLowerCase().startsWith("nokia6230");
            }
        }
    }
    
    /**
     * Multi-tap entry into text. textX holds the last key code (-1 after stopInput) and height the
     * letter index within that key's label. The same key within 500 ms replaces the last character
     * with the next letter, wrapping after the digit: on key 50, "abc2" gives a, b, c, 2, a. Other
     * keys append the first letter while text is shorter than cursorIndex, otherwise they replace
     * the last character. Negative codes return false, and exceptions are caught and return false.
     */
    public boolean handleKey(final int keyCode) {
        try {
            if (keyCode >= 0) {
                boolean hadPrevious = false;
                this.prevKeyTime = this.lastKeyTime;
                boolean newChar = false;
                this.lastKeyTime = System.currentTimeMillis();
                if (this.prevKeyTime != 0L) {
                    hadPrevious = true;
                }
                // editing is set by stopInput and deleteChar, forcing a new character even within
                // 500 ms; it is cleared right after.
                if ((hadPrevious && this.lastKeyTime - this.prevKeyTime > 500L) || this.editing) {
                    newChar = true;
                }
                this.editing = false;
                // Codes outside '0' to '9' give index 0 and so behave like the '0' key.
                final int digit = indexOfDigit(keyCode);
                if (keyCode == this.textX && !newChar) {
                    // same key pressed again: cycle through its letters
                    if (this.height + 1 != t9Labels[digit].length()) {
                        this.replaceLastChar(t9Labels[digit].substring(this.height + 1, this.height + 2));
                        ++this.height;
                    }
                    else {
                        this.replaceLastChar(t9Labels[digit].substring(0, 1));
                        this.height = 0;
                    }
                }
                else if (this.text.length() < this.cursorIndex) {
                    try {
                        final String letter = t9Labels[indexOfDigit(keyCode)].substring(0, 1);
                        this.height = 0;
                        this.setInputText(this.text + letter);
                    }
                    catch (Exception ex) {}
                }
                else {
                    this.replaceLastChar(t9Labels[digit].substring(0, 1));
                    this.height = 0;
                }
                this.textX = keyCode;
                // The first key of a session marks the entry active, tells the listener and starts
                // the Watchdog. Later keys skip this.
                if (!this.active) {
                    this.active = true;
                    if (this.listener != null) {
                        this.listener.onConfirm();
                    }
                    this.scroller.start();
                }
                // Every accepted key reports the full text to the listener; without a listener the
                // call throws and the method returns false after the text has changed.
                this.listener.onInput(this.text);
                return true;
            }
            return false;
        }
        catch (Exception ex2) {
            return false;
        }
    }
    
    /**
     * Multi-tap editing of value with a session model. lineSpacing holds the last key code, left
     * the letter index and editing whether a session is open. The first digit opens the session,
     * notifies the listener and starts the timeout thread. The back key, the soft key matched with
     * false and the clear key (code 8 or -8 whose game action passes isActionKey) delete one
     * character. Deleting from empty text closes the session through clearInput. The return value
     * says whether the key was consumed.
     */
    public boolean handleKeyEvent(final int n, final int n2) {
        try {
            if (n != BaseScreen.keyBack && !BaseScreen.isSoftKeyPress(n, n2, false)) {
                int e;
                try {
                    // If the canvas lookup fails, game action 0 is used, so only the raw codes are
                    // checked.
                    e = ((Canvas) AppController.getInstance().getCuField()).getGameAction(n);
                }
                catch (Exception ex) {
                    e = 0;
                }
                final boolean clearKey = (n == -8 || n == 8) && BaseScreen.isActionKey(e);
                if (!clearKey) {
                    // OK and the other soft key are consumed only during a session.
                    if (n != BaseScreen.keyOk && !BaseScreen.isSoftKeyPress(n, n2, true)) {
                        if (n < 48 || n > 57) {
                            return false;
                        }
                        this.prevKeyTime = this.lastKeyTime;
                        this.lastKeyTime = System.currentTimeMillis();
                        if (!this.editing) {
                            this.lineSpacing = n;
                            this.appendDigit(n);
                            this.editing = true;
                            if (this.listener != null) {
                                this.listener.onConfirm();
                            }
                            if (this.timeoutTask == null) {
                                this.timeoutTask = new SearchWatcher(this);
                                new Thread(this.timeoutTask).start();
                            }
                            return true;
                        }
                        boolean b = false;
                        boolean hadPrevious = false;
                        if (this.prevKeyTime != 0L) {
                            hadPrevious = true;
                        }
                        // Here a repeat must arrive within 1000 ms, twice the limit in handleKey.
                        if (hadPrevious && this.lastKeyTime - this.prevKeyTime > 1000L) {
                            b = true;
                        }
                        final int digit = n - 48;
                        // Keys 0 and 1 have one-character labels, so each press adds a character
                        // instead of cycling.
                        if (!b && t9LabelTable[digit].length() == 1) {
                            b = true;
                        }
                        if (n == this.lineSpacing && !b) {
                            // same key pressed again: cycle through its letters
                            if (this.left + 1 != t9LabelTable[digit].length()) {
                                this.appendToValue(t9LabelTable[digit].substring(this.left + 1, this.left + 2));
                                ++this.left;
                            }
                            else {
                                this.appendToValue(t9LabelTable[digit].substring(0, 1));
                                this.left = 0;
                            }
                        }
                        else if (this.value.length() < this.maxChars) {
                            // A different key appends while value is shorter than maxChars. At the
                            // limit it replaces the last character instead.
                            this.appendDigit(n);
                        }
                        else {
                            this.appendToValue(t9LabelTable[digit].substring(0, 1));
                            this.left = 0;
                        }
                        this.lineSpacing = n;
                    }
                    else if (!this.editing) {
                        return false;
                    }
                    return true;
                }
            }
            // Storing the delete key as the last key means the next digit starts a new character
            // instead of cycling the one now last.
            this.lineSpacing = n;
            if (this.editing) {
                if (this.value.length() != 0) {
                    this.lastKeyTime = System.currentTimeMillis();
                    final int length = this.value.length();
                    if (length > 0) {
                        this.setDisplayValue(this.value.substring(0, length - 1));
                        return true;
                    }
                    this.setDisplayValue("");
                    return true;
                }
                this.clearInput();
                return true;
            }
            return false;
        }
        catch (Exception ex2) {
            return false;
        }
    }
    
    /**
     * Handles keys for lists and message boxes. n is compared with the Canvas game action values
     * (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8) and selectedIndex with raw key codes. DOWN and UP
     * are ignored when produced by the '8' or '2' keys (56, 50). For lists it moves selectedIndex
     * and adjusts scrollOffset using row positions from the last paint. cursorIndex anchors the
     * row that was scrolled to. active is cleared while moving and set at the end, so a call made
     * while it is false returns true without moving.
     */
    public final boolean processKey(final int selectedIndex, final int n) {
        if (this.layoutType == 1) {
            if ((n == 6 && selectedIndex != 56) || (n == 1 && selectedIndex != 50)) {
                final int selectedIndex2 = this.selectedIndex;
                final int n2 = this.items.length - 1;
                boolean b = false;
                if (n != 6) {
                    if (n == 1) {
                        b = true;
                        if (this.active) {
                            this.active = false;
                            // When the first and last rows are both fully inside the content area,
                            // nothing needs scrolling, so only the selection moves, wrapping at
                            // the ends.
                            if (this.items[0].overlapsRange(this.top, this.height, this.textY) && this.items[n2].overlapsRange(this.top, this.height, this.textY)) {
                                this.selectedIndex = this.previousSelectable(this.selectedIndex);
                            }
                            else if (this.hasMultipleSelectable()) {
                                // With several selectable rows, the selection moves to the
                                // previous one. The view then scrolls either to that row or to the
                                // nearest hidden text row above the anchor, whichever the
                                // comparisons below pick.
                                int shift = 0;
                                final int n3 = this.scrollOffset;
                                this.selectedIndex = this.previousSelectable(this.selectedIndex);
                                int n4 = this.cursorIndex;
                                if (n4 != 0) {
                                    // Scans up from the anchor for a text row that is not fully
                                    // visible; -1 means none was found.
                                    while (true) {
                                        if (n4 < 0) {
                                            n4 = -1;
                                            break;
                                        }
                                        if (this.items[n4].itemType == 1 && !this.items[n4].overlapsRange(this.top, this.height, this.textY)) {
                                            break;
                                        }
                                        --n4;
                                    }
                                }
                                else {
                                    n4 = -1;
                                }
                                this.cursorIndex = n4;
                                // If the selection wrapped to a later index while a hidden row
                                // exists above, the old selection is kept and the hidden row is
                                // scrolled to the content top instead.
                                if (this.selectedIndex > selectedIndex2 && this.cursorIndex != -1) {
                                    this.selectedIndex = selectedIndex2;
                                    this.scrollOffset = this.textY - this.items[this.cursorIndex].top + 2 + this.scrollOffset;
                                    this.adjustScroll(n3, this.scrollOffset);
                                }
                                else if (this.selectedIndex >= selectedIndex2 && this.cursorIndex == -1) {
                                    this.cursorIndex = n2;
                                    this.clampScroll(n3);
                                }
                                else if (!this.items[this.selectedIndex].overlapsRange(this.top, this.height, this.textY)) {
                                    if (this.cursorIndex != n2 && this.cursorIndex < this.selectedIndex) {
                                        this.cursorIndex = this.selectedIndex;
                                        this.scrollOffset = this.textY - this.items[this.cursorIndex].top + 2 + this.scrollOffset;
                                        this.adjustScroll(n3, this.scrollOffset);
                                    }
                                    else if (this.cursorIndex >= this.selectedIndex) {
                                        if (this.cursorIndex != n2) {
                                            if (this.cursorIndex != 0) {
                                                shift = this.textY - this.items[this.cursorIndex].top + 2;
                                                this.scrollOffset += shift;
                                                this.adjustScroll(n3, this.scrollOffset);
                                            }
                                            else {
                                                shift = -this.scrollOffset;
                                                this.scrollOffset = 0;
                                            }
                                        }
                                        else {
                                            this.clampScroll(n3);
                                        }
                                        // If the shift would still leave the new selection outside
                                        // the content area, the previous selection is kept.
                                        if (!this.fitsAfterShift(this.selectedIndex, shift)) {
                                            this.selectedIndex = selectedIndex2;
                                        }
                                    }
                                }
                                else {
                                    this.cursorIndex = this.selectedIndex;
                                }
                            }
                            else {
                                // With at most one selectable row, UP pages the view: it scrolls
                                // the nearest hidden row above to the content top, or wraps to
                                // align the last row with the bottom.
                                final int n5 = this.scrollOffset;
                                --this.cursorIndex;
                                boolean b3 = false;
                                while (!b3 && this.cursorIndex >= 0) {
                                    if (this.items[this.cursorIndex].overlapsRange(this.top, this.height, this.textY)) {
                                        --this.cursorIndex;
                                    }
                                    else {
                                        b3 = true;
                                    }
                                }
                                if (!b3) {
                                    this.cursorIndex = n2;
                                }
                                if (this.cursorIndex != n2) {
                                    this.scrollOffset -= this.items[this.cursorIndex].top - this.textY - 2;
                                }
                                else {
                                    this.scrollOffset -= this.items[this.cursorIndex].layoutMode + 1 - (this.top + this.height) - 1;
                                }
                                this.adjustScroll(n5, this.scrollOffset);
                            }
                        }
                    }
                }
                else {
                    b = true;
                    if (this.active) {
                        this.active = false;
                        // DOWN mirrors UP, using nextSelectable and scanning downward.
                        if (this.items[0].overlapsRange(this.top, this.height, this.textY) && this.items[n2].overlapsRange(this.top, this.height, this.textY)) {
                            this.selectedIndex = this.nextSelectable(this.selectedIndex);
                        }
                        else if (this.hasMultipleSelectable()) {
                            final int n6 = this.scrollOffset;
                            this.selectedIndex = this.nextSelectable(this.selectedIndex);
                            int n7 = this.cursorIndex;
                            if (n7 != this.items.length - 1) {
                                while (true) {
                                    if (n7 >= this.items.length) {
                                        n7 = -1;
                                        break;
                                    }
                                    if (this.items[n7].itemType == 1 && !this.items[n7].overlapsRange(this.top, this.height, this.textY)) {
                                        break;
                                    }
                                    ++n7;
                                }
                            }
                            else {
                                n7 = -1;
                            }
                            this.cursorIndex = n7;
                            if (this.selectedIndex < selectedIndex2 && this.cursorIndex != -1) {
                                this.selectedIndex = selectedIndex2;
                                // Aligns the hidden row's bottom with the box bottom, keeping the
                                // old selection because it wrapped backwards.
                                this.scrollOffset = -(this.items[this.cursorIndex].layoutMode + 1 - (this.top + this.height - 1)) + this.scrollOffset;
                                this.adjustScroll(n6, this.scrollOffset);
                            }
                            else if (this.selectedIndex <= selectedIndex2 && this.cursorIndex == -1) {
                                // The selection wrapped to the start with nothing hidden below, so
                                // the view returns to the top.
                                this.cursorIndex = 0;
                                this.scrollOffset = 0;
                            }
                            else if (!this.items[this.selectedIndex].overlapsRange(this.top, this.height, this.textY)) {
                                if (this.cursorIndex != 0 && this.cursorIndex > this.selectedIndex) {
                                    this.cursorIndex = this.selectedIndex;
                                    this.scrollOffset = -(this.items[this.selectedIndex].layoutMode + 1 - (this.top + this.height - 1)) + this.scrollOffset;
                                    this.adjustScroll(n6, this.scrollOffset);
                                }
                                else if (this.cursorIndex <= this.selectedIndex) {
                                    int shift;
                                    if (this.cursorIndex != 0) {
                                        shift = -(this.items[this.cursorIndex].layoutMode + 1 - (this.top + this.height - 1));
                                        this.scrollOffset += shift;
                                        this.adjustScroll(n6, this.scrollOffset);
                                    }
                                    else {
                                        shift = -this.scrollOffset;
                                        this.scrollOffset = 0;
                                    }
                                    if (!this.fitsAfterShift(this.selectedIndex, shift)) {
                                        this.selectedIndex = selectedIndex2;
                                    }
                                }
                            }
                            else {
                                this.cursorIndex = this.selectedIndex;
                            }
                        }
                        else {
                            // Paging down: it aligns the next hidden row's bottom with the box
                            // bottom, or wraps to the top when none remains.
                            boolean b4 = false;
                            final int n8 = this.scrollOffset;
                            ++this.cursorIndex;
                            while (!b4 && this.cursorIndex <= n2) {
                                if (this.items[this.cursorIndex].overlapsRange(this.top, this.height, this.textY)) {
                                    ++this.cursorIndex;
                                }
                                else {
                                    b4 = true;
                                }
                            }
                            if (!b4) {
                                this.cursorIndex = 0;
                            }
                            if (this.cursorIndex != 0) {
                                this.scrollOffset -= this.items[this.cursorIndex].layoutMode + 1 - (this.top + this.height) - 1;
                            }
                            else {
                                this.scrollOffset = 0;
                            }
                            this.adjustScroll(n8, this.scrollOffset);
                        }
                    }
                }
                // Moves the highlight flag from the old row to the new one.
                if (this.selectedIndex != selectedIndex2) {
                    this.items[this.selectedIndex].editing = true;
                    this.items[selectedIndex2].editing = false;
                }
                this.active = true;
                return b;
            }
            // Horizontal arrows swap when MirroredGraphics.mirrored is 1. The forward direction
            // fires onCommand only for a selected checkable text row.
            if ((MirroredGraphics.mirrored == 0 && n == 5) || (MirroredGraphics.mirrored == 1 && n == 2)) {
                if (this.actionListener != null && this.selectedIndex >= 0 && this.items[this.selectedIndex].itemType == 1 && this.items[this.selectedIndex].checkable) {
                    this.actionListener.onCommand(this.items[this.selectedIndex]);
                    return true;
                }
                return false;
            }
            // Activation happens on FIRE not produced by the '5' key (53), on the OK key, or on
            // the soft key matched with true. It needs a listener and a selected text row.
            if (((n != 8 || selectedIndex == 53) && selectedIndex != BaseScreen.keyOk && !BaseScreen.isSoftKeyPress(selectedIndex, n, true)) || this.actionListener == null || this.selectedIndex < 0 || this.items[this.selectedIndex].itemType != 1) {
                return false;
            }
            this.actionListener.onCommand(this.items[this.selectedIndex]);
        }
        else {
            if (this.layoutType != 2) {
                return false;
            }
            // Message boxes scroll by one font height, limited to what remains. With a font height
            // of 15, contentBottom 210 and box bottom 200, DOWN scrolls by 10. Message boxes
            // always return true, so they consume every key.
            if (n == 6 && selectedIndex != 56) {
                if (this.contentBottom != -1 && this.contentBottom > this.top + this.height) {
                    int n10 = this.font.getHeight();
                    if (n10 > this.contentBottom - (this.top + this.height)) {
                        n10 = this.contentBottom - (this.top + this.height);
                    }
                    this.scrollOffset -= n10;
                    return true;
                }
            }
            else if (n == 1 && selectedIndex != 50 && this.scrollOffset < 0) {
                int n9 = this.font.getHeight();
                if (n9 > -this.scrollOffset) {
                    n9 = -this.scrollOffset;
                }
                this.scrollOffset += n9;
                return true;
            }
        }
        return true;
    }
    
    /**
     * Clears every row's highlight, highlights the first selectable row (if any) and resets the
     * anchor and scroll. With null items only the indices are reset.
     */
    public final void resetSelection() {
        if (this.items != null) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].editing = false;
            }
        }
        this.selectedIndex = this.nextSelectable(-1);
        this.cursorIndex = 0;
        if (this.selectedIndex != -1) {
            this.items[this.selectedIndex].editing = true;
        }
        this.scrollOffset = 0;
    }
    
    /**
     * Counts selectable text rows and returns as soon as a second is found.
     */
    public final boolean hasMultipleSelectable() {
        int n = 0;
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i].itemType == 1 && this.items[i].selectable && ++n > 1) {
                return true;
            }
        }
        return n > 1;
    }
    
    /**
     * Searches forward for the next selectable text row after n, wrapping to the start; returns -1
     * if there is none. With n = -1 or n at the last index, it starts at 0. Example: 5 rows,
     * selectable at 1 and 3, n = 3: start 4 finds nothing, the wrapped scan over 0 to 3 finds 1.
     * With n = -1 the length is not read before the null check.
     */
    public final int nextSelectable(int n) {
        if (n >= 0 && n < this.items.length - 1) {
            ++n;
        }
        else {
            n = 0;
        }
        int n2 = n;
        if (this.items != null) {
            int n3 = -1;
            for (int i = n2; i < this.items.length; ++i) {
                if (this.items[i].itemType == 1 && this.items[i].selectable) {
                    n3 = i;
                    break;
                }
            }
            // wrap around to the start of the list
            if (n != 0 && n3 == -1) {
                for (int j = 0; j < n; ++j) {
                    if (this.items[j].itemType == 1 && this.items[j].selectable) {
                        n3 = j;
                        break;
                    }
                }
            }
            n2 = n3;
        }
        else {
            n2 = -1;
        }
        return n2;
    }
    
    /**
     * Searches backward for the previous selectable text row before i, wrapping to the end;
     * returns -1 if none. i = 0 starts at the last row, and a negative i starts at 0. Example: 5
     * rows, selectable at 1 and 3, i = 1: row 0 fails, and the wrapped scan from 4 down to 1 finds
     * 3.
     */
    public final int previousSelectable(int i) {
        int n = 0;
        if (i >= 0) {
            if (i <= 0) {
                n = this.items.length - 1;
            }
            else {
                n = i - 1;
            }
        }
        int n2 = n;
        if (this.items != null) {
            if (n > this.items.length || n < 0) {
                n = this.items.length - 1;
            }
            n2 = -1;
            for (i = n; i >= 0; --i) {
                if (this.items[i].itemType == 1 && this.items[i].selectable) {
                    n2 = i;
                    break;
                }
            }
            // wrap around to the end of the list
            if (n != this.items.length - 1 && n2 == -1) {
                for (int j = this.items.length - 1; j > n; --j) {
                    if (this.items[j].itemType == 1 && this.items[j].selectable) {
                        n2 = j;
                        break;
                    }
                }
            }
        }
        else {
            n2 = -1;
        }
        return n2;
    }
    
    /**
     * Corrects a new scroll offset n2 against the old offset n. If the first row would then fit
     * entirely, it snaps back to 0. Otherwise, if the last row would fit, the list is aligned to
     * its end with clampScroll. Otherwise n2 stays.
     */
    private void adjustScroll(final int n, final int n2) {
        final int n3 = n2 - n;
        if (!this.fitsAfterShift(0, n3)) {
            if (this.fitsAfterShift(this.items.length - 1, n3)) {
                this.clampScroll(n);
            }
        }
        else {
            this.scrollOffset = 0;
        }
    }
    
    private void clampScroll(final int n) {
        // The last row's bottom from the last paint still includes the old offset n, so
        // subtracting n gives its unscrolled bottom. That bottom is then aligned to the box
        // bottom, top + height - 1. Example: bottom 260 at n = -20 gives 280; with a box bottom of
        // 199 the offset is -81. A positive result means the content is shorter than the box, and
        // 0 is kept.
        this.scrollOffset = -(this.items[this.items.length - 1].layoutMode - n - (this.top + this.height - 1));
        if (this.scrollOffset > 0) {
            this.scrollOffset = 0;
        }
    }
    
    /**
     * Shifts the row by n2 temporarily, tests whether it would lie fully in the content area, and
     * restores its position, leaving no trace.
     */
    private boolean fitsAfterShift(final int n, final int n2) {
        final T9InputItem t9InputItem = this.items[n];
        final int layoutMode = t9InputItem.layoutMode;
        final int top = t9InputItem.top;
        t9InputItem.layoutMode += n2;
        t9InputItem.top += n2;
        final boolean b = t9InputItem.overlapsRange(this.top, this.height, this.textY);
        t9InputItem.layoutMode = layoutMode;
        t9InputItem.top = top;
        return b;
    }
    
    /**
     * Titled list: list layout first, then the title strip. The title strip adds to height in
     * layoutMode 1, so layoutAt sizes and places the box with the title included. maxChars keeps
     * the preferred top for adjustVerticalPosition, and -1 means none.
     */
    public T9InputItem(final T9InputItem[] items, final ActionHandler actionListener, final BaseScreen metrics, final int n, final int n2, final String title, final boolean editing, final int preferredTop, final int layoutMode) {
        this(items, actionListener, metrics, n, n2, layoutMode, editing);
        this.layoutType = -1;
        this.textPadding = 0;
        this.hintHeight = 0;
        this.active = true;
        this.contentBottom = -1;
        this.layoutType = 1;
        this.text = title;
        this.maxChars = preferredTop;
        this.updateHintFont();
        this.layoutAt(metrics);
    }
    
    /**
     * Ends a handleKeyEvent session. It clears value, forgets the last key and letter index,
     * resets the timing and stops the timeout task. It expects that task to exist, because a
     * session created it. The listener is told through onDismiss.
     */
    public void clearInput() {
        this.editing = false;
        this.setDisplayValue("");
        this.lineSpacing = -1;
        this.left = 0;
        this.prevKeyTime = 0L;
        this.lastKeyTime = 0L;
        this.timeoutTask.stop();
        this.timeoutTask = null;
        if (this.listener != null) {
            this.listener.onDismiss();
        }
        AppController.getInstance().repaintCanvas();
    }
    
    /**
     * Ends a handleKey session while keeping text. Resetting textX to -1 and setting editing
     * ensure the next key starts a fresh character. The Watchdog is stopped and the listener
     * dismissed.
     */
    public void stopInput() {
        this.active = false;
        this.textX = -1;
        this.height = 0;
        this.prevKeyTime = 0L;
        this.lastKeyTime = 0L;
        this.editing = true;
        this.scroller.stop();
        if (this.listener != null) {
            this.listener.onDismiss();
        }
        AppController.getInstance().repaintCanvas();
    }
    
    /**
     * Restarts entry. The listener's onConfirm fires only when input was inactive, but the
     * Watchdog is started in every case.
     */
    public void resumeInput() {
        if (this.listener != null && !this.active) {
            this.listener.onConfirm();
        }
        this.prevKeyTime = this.lastKeyTime;
        this.lastKeyTime = System.currentTimeMillis();
        this.active = true;
        this.scroller.start();
    }
    
    /**
     * Removes the last character of text while input is active; on empty text it ends input
     * instead. editing is set so the next key adds a character rather than cycling the one now
     * last.
     */
    public void deleteChar() {
        if (this.active) {
            if (this.text.length() == 0) {
                this.stopInput();
                return;
            }
            this.editing = true;
            final int length = this.text.length();
            if (length > 0) {
                this.setInputText(this.text.substring(0, length - 1));
            }
            else {
                this.setInputText("");
            }
            this.listener.onInput(this.text);
        }
    }
    
    /**
     * Only stops input, leaving text in place, and only when text is non-empty.
     */
    public void clearText() {
        if (this.text.length() != 0) {
            this.stopInput();
        }
    }
    
    /**
     * Label choice depends on whether text is empty.
     */
    public String getLeftLabel() {
        if (this.text.length() != 0) {
            return AppState.getString((short)11);
        }
        return AppState.getString((short)8);
    }
    
    /**
     * Label choice depends on whether value is empty.
     */
    public String getRightLabel() {
        if (this.value.length() == 0) {
            return AppState.getString((short)8);
        }
        return AppState.getString((short)11);
    }
    
    public String getActionLabel() {
        if (this.text.length() != 0) {
            return AppState.getString((short)42);
        }
        return "";
    }
    
    protected void refreshFont() {
        this.fontStyle = UiHelper.getLayoutScale();
        this.font = UiHelper.getFontBySize(this.fontStyle);
    }
    
    /**
     * Sets hintHeight only when a title exists. For layoutMode 1 it rebuilds height from
     * contentHeight, so calling it again does not add the strip twice.
     */
    private void updateHintFont() {
        this.hintFont = UiHelper.getFontByKind(this.fontStyle);
        if (this.text != null) {
            this.hintHeight = this.hintFont.getHeight() + 3;
            UiHelper.getBaseline(this.hintFont);
            if (this.layoutMode == 1) {
                this.height = this.contentHeight + this.hintHeight;
            }
        }
    }
    
    /**
     * n is the content height available and n2 the offset from the screen's top area. If the
     * content is taller, the box is cut to n plus the title strip and placed at that offset, and
     * true is returned, so scrolling will be needed. Otherwise the box is placed by
     * centerVertically. textY is recomputed in both cases.
     */
    protected final boolean positionWithin(final BaseScreen baseScreen, final int n, final int n2) {
        boolean b = false;
        if (n < this.contentHeight) {
            this.height = n + this.hintHeight;
            this.top = baseScreen.getTop() + n2;
            b = true;
        }
        else {
            this.centerVertically();
        }
        this.textY = this.top + this.hintHeight;
        return b;
    }
    
    protected boolean layoutAt(final BaseScreen baseScreen) {
        // Available height mirrors the message box: the space between the top area and the bottom
        // bar, less 10 px and the title strip, with a 5 px offset.
        final boolean positionWithin = this.positionWithin(baseScreen, this.screen.getStateB() - baseScreen.getBottomBarHeight() - baseScreen.getTop() - 10 - this.hintHeight, 5);
        final int n = this.screen.getStateA() - 5 - 1 - 5;
        // keep the box inside the right screen edge
        if (this.left + this.width > n) {
            this.left -= this.left + this.width - n;
            if (this.left < 2) {
                this.left = 2;
            }
        }
        return positionWithin;
    }
    
    /**
     * Uses maxChars as a preferred top. If the box would pass the limit 5 px above the bottom bar,
     * the top moves up by the overflow. If that goes above the top area plus 2, the box is
     * centered instead. Example: preferred 200, height 100, limit 275 gives 175. The reduced value
     * stays in maxChars, and a negative maxChars changes nothing.
     */
    protected final void adjustVerticalPosition() {
        if (this.maxChars >= 0) {
            boolean b = true;
            if (this.maxChars + this.height > this.screen.getStateB() - this.metrics.getBottomBarHeight() - 5) {
                this.maxChars -= this.maxChars + this.height - (this.screen.getStateB() - this.metrics.getBottomBarHeight() - 5);
                if (this.maxChars < this.metrics.getTop() + 2) {
                    b = false;
                }
            }
            if (b) {
                this.top = this.maxChars;
                return;
            }
            this.top = this.metrics.getTop() + (this.metrics.getViewHeight() - this.height) / 2;
        }
    }
    
    /**
     * With editing set, the preferred top from adjustVerticalPosition is tried; otherwise the box
     * is centered in the view.
     */
    protected void centerVertically() {
        if (this.editing) {
            this.adjustVerticalPosition();
            return;
        }
        this.top = this.metrics.getTop() + (this.metrics.getViewHeight() - this.height) / 2;
    }
    
    /**
     * Reports the box's type to the action listener.
     */
    public final void notifyLeft() {
        if (this.actionListener != null) {
            this.actionListener.onSelect(this.itemType);
        }
    }
    
    public final void notifyRight() {
        if (this.actionListener != null) {
            this.actionListener.onKeyPress(this.itemType);
        }
    }
    
    /**
     * Defaults used by the constructors that chain here: fontStyle 2 and screen. Only chained
     * constructors get screen set.
     */
    public T9InputItem() {
        this.fontStyle = 2;
        this.screen = AppController.getInstance();
    }
    
    /**
     * Builds the search-style entry: textX is the left margin, lineSpacing -1 means no previous
     * key, and the icon is loaded before setInputFont so the layout can account for it. The value
     * 8 for maxChars is replaced by setInputFont.
     */
    public T9InputItem(final int n, final Font font, final int lineSpacing, final TextInputListener textInputListener) {
        this.maxChars = 8;
        this.textX = 1;
        this.lineSpacing = -1;
        this.value = "";
        this.text = "";
        this.subtitle = "";
        this.listener = textInputListener;
        this.icon = UiHelper.loadIcon("find");
        this.setInputFont(lineSpacing, font);
    }
    
    /**
     * Stores text and derives value for display. If the text wraps onto two or more lines at the
     * available width, value becomes the first line with its last 3 characters replaced by "...".
     * Otherwise value equals the text.
     */
    private void setInputText(String text) {
        if (text == null) {
            text = "";
        }
        this.text = text;
        final String text2 = this.text;
        final String[] wrapText = RosterList.wrapText(text2, this.font, this.textY - this.lineSpacing - 1, this.textY - this.lineSpacing - 1, false);
        if (wrapText.length >= 2) {
            final String s = wrapText[0];
            this.value = "" + s.substring(0, s.length() - 3) + "...";
        }
        else {
            this.value = text2;
        }
        AppController.getInstance().repaintCanvas();
    }
    
    /**
     * Same as setInputText but for value, deriving subtitle at the width of the search entry box.
     */
    private void setDisplayValue(String value) {
        if (value == null) {
            this.value = "";
        }
        else {
            this.value = value;
        }
        final String value2 = this.value;
        final String[] wrapText = RosterList.wrapText(value2, this.font, this.top - this.textX - 1, this.top - this.textX - 1, false);
        if (wrapText.length >= 2) {
            final String s = wrapText[0];
            this.subtitle = "" + s.substring(0, s.length() - 3) + "...";
        }
        else {
            this.subtitle = value2;
        }
        AppController.getInstance().repaintCanvas();
    }
    
    /**
     * Replaces the last character of value with the argument, or uses the argument alone when
     * value is empty. The multi-tap cycling uses this.
     */
    private void appendToValue(String value) {
        final String value2 = this.value;
        final int length = value2.length();
        if (length > 0) {
            value = value2.substring(0, length - 1) + value;
        }
        this.setDisplayValue(value);
    }
    
    /**
     * Same replacement applied to text.
     */
    private void replaceLastChar(String text) {
        final String text2 = this.text;
        final int length = text2.length();
        if (length > 0) {
            text = text2.substring(0, length - 1) + text;
        }
        this.setInputText(text);
    }
    
    /**
     * Appends the first letter of the key's label and resets the letter index. A code outside '0'
     * to '9' throws on the table lookup, which is caught, so nothing is appended.
     */
    private void appendDigit(final int n) {
        try {
            final String substring = t9LabelTable[n - 48].substring(0, 1);
            this.left = 0;
            this.setDisplayValue(this.value + substring);
        }
        catch (Exception ex) {}
    }
    
    public String getValue() {
        return this.value;
    }
    
    static String getText(final T9InputItem t9InputItem) {
        return t9InputItem.text;
    }
    
    static boolean isLegacyKeyBehavior(final T9InputItem t9InputItem) {
        return t9InputItem.legacyKeyBehavior;
    }
    
    public boolean isLegacyKeyBehaviorSet() {
        return this.legacyKeyBehavior;
    }
    
    public boolean isEditing() {
        return this.editing;
    }
    
    public boolean isActive() {
        return this.active;
    }
    
    public final int getWidth() {
        return this.width;
    }
    
    public final int getLeft() {
        return this.left;
    }
    
    static TextInputListener getListener(final T9InputItem t9InputItem) {
        return t9InputItem.listener;
    }
    
    /**
     * For the three-argument constructor's layout this works out to layoutType + 1, because
     * layoutMode = stateB - maxChars - layoutType - 1.
     */
    public int getTopPosition() {
        AppController.getInstance();
        return AppController.getStateB() - this.layoutMode - this.maxChars;
    }
    
    /**
     * For the setInputFont layout this works out to lineHeight + 1, because itemType = stateB -
     * height - lineHeight - 1.
     */
    public int getBottomPosition() {
        AppController.getInstance();
        return AppController.getStateB() - this.itemType - this.height;
    }
    
    /**
     * True only when the row lies entirely within the content area: its bottom is at or above n +
     * n2 and its top is below n3. With box top 50, height 100 and content top 68, a row from 70 to
     * 88 passes and a row from 60 to 78 fails.
     */
    public boolean overlapsRange(final int n, final int n2, final int n3) {
        return this.layoutMode <= n + n2 && this.top > n3;
    }
    
    /**
     * Returns the last matching index, or 0 when the code is not a digit code.
     */
    private static int indexOfDigit(final int n) {
        int n2 = 0;
        if (digitCodes != null) {
            for (int i = 0; i < digitCodes.length; ++i) {
                if (digitCodes[i] == n) {
                    n2 = i;
                }
            }
            return n2;
        }
        return 0;
    }
    
    /**
     * Message box at screen width minus 20, with left and right labels chosen by type. Types 4 and
     * 8 get only a right label, and types without a case get none. The labels go into value and
     * subtitle.
     */
    public static T9InputItem createMessageBox(final int type, final ActionHandler actionListener, final BaseScreen metrics, final String title, final String message) {
        String rightLabel = null;
        final int width = BaseScreen.getScreenWidth() - 20;
        String leftLabel = null;
        switch (type) {
            case 4:
            case 8:
                rightLabel = AppState.getString((short)42);
                break;
            case 5:
                leftLabel = AppState.getString((short)47);
                rightLabel = AppState.getString((short)8);
                break;
            case 6:
                leftLabel = AppState.getString((short)641);
                rightLabel = AppState.getString((short)59);
                break;
            case 7:
                leftLabel = AppState.getString((short)370);
                rightLabel = AppState.getString((short)59);
                break;
            case 9:
                leftLabel = AppState.getString((short)370);
                rightLabel = AppState.getString((short)8);
                break;
            default:
                break;
        }
        return new T9InputItem(type, message, actionListener, metrics, true, width, title, leftLabel, rightLabel, null);
    }
    
    public static T9InputItem createMessageBox(final int type, final String message, final ActionHandler actionListener, final BaseScreen metrics, final String title, final String leftLabel, final String rightLabel, final Image image) {
        final int width = BaseScreen.getScreenWidth() - 20;
        return new T9InputItem(type, message, actionListener, metrics, true, width, title, leftLabel, rightLabel, null);
    }
    
    /**
     * List at x = 10, screen width minus 20, with no preferred top and layoutMode 1, which centers
     * it and makes it at least half the screen wide.
     */
    public static T9InputItem createMenu(final T9InputItem[] items, final ActionHandler actionListener, final BaseScreen metrics, final String title) {
        return new T9InputItem(items, actionListener, metrics, 10, BaseScreen.getScreenWidth() - 20, title, false, -1, 1);
    }
    
    public static T9InputItem createSelectList(final T9InputItem[] items, final ActionHandler actionListener, final BaseScreen metrics, final String title) {
        return createMenu(items, actionListener, metrics, title);
    }
    
    /**
     * Changes the visibility flag and repaints.
     */
    public void setVisible(final boolean visible) {
        this.visible = visible;
        AppController.getInstance().repaintCanvas();
    }
    
    public boolean hasFocus() {
        return this.visible;
    }
    
    public void setLegacyKeyBehavior(final boolean legacyKeyBehavior) {
        this.legacyKeyBehavior = legacyKeyBehavior;
    }
    
    /**
     * Status entry at x = 1, limited to 5 characters, with legacyKeyBehavior set.
     */
    public T9InputItem(final int n, final int n2, final TextInputListener textInputListener, final boolean b) {
        this(1, 5, textInputListener);
        this.legacyKeyBehavior = true;
    }
    
    /**
     * Text row whose lineSpacing indents the text by 4 plus that value and widens the row by the
     * same amount.
     */
    public T9InputItem(final int n, final String text, final int lineSpacing, final boolean b, final boolean b2) {
        this(109, text, false, false);
        this.lineSpacing = lineSpacing;
        this.selectable = true;
        this.checkable = false;
    }
    
    public T9InputItem(final int textX, final String text, final Image image, final boolean selectable, final boolean checkable) {
        this(textX, text, false, false);
        this.image = image;
        this.selectable = selectable;
        this.checkable = checkable;
    }
    
    public T9InputItem(final int textX, final String text) {
        this(textX, text, false, false);
    }
    
    /**
     * Row with an image and an icon overlaid at (height, lineHeight) relative to the image. The
     * list constructor widens the row to cover both.
     */
    public T9InputItem(final int n, final String text, final Image image, final Image icon, final int height, final int lineHeight, final boolean selectable, final boolean b) {
        this(84, text, image, selectable, false);
        this.icon = icon;
        this.height = height;
        this.lineHeight = lineHeight;
    }
}
