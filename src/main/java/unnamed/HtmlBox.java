/*
 * Lays out parsed HTML as nested UiContainer trees. handleElement takes a start tag: it attaches
 * this box under the current block, applies style and alignment, and does any setup the tag needs.
 * Text then goes through handleChild, and other components go through addItem. Both place children
 * on lines tracked by offset (x within the current line), scrollY (the line's bottom) and
 * scrollDelta (the line's height). handleEnd closes the box and passes its height and width up to
 * the enclosing box held in theme. While ChatController reports a shared instance, which the
 * table, tr and td tags use, content goes to that table instead of flowing here.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HtmlBox extends SplashAdDispatcher {
    /**
     * Container that receives this box's children; attachTo adds it under the parent box's
     * container, and its name is kept equal to this box's id.
     */
    protected UiContainer lines;
    /**
     * Width available to this box's content: attachTo sets it to what the parent has left after
     * its offset, body and html set it to the page body width, and advanceY widens it when a wider
     * item arrives.
     */
    protected int indent;

    public final void setIndent(final int indent) {
        this.indent = indent;
    }

    public final int getIndent() {
        return indent;
    }

    public final UiContainer getLines() {
        return lines;
    }

    protected final void setLines(final UiContainer lines) {
        this.lines = lines;
        renderComponent(lines);
        lines.name = id;
    }

    protected final void addComponent(final UiComponent component) {
        renderComponent(component, true);
    }

    /**
     * Starts with an empty container and the font stored in the settings under the key font.
     */
    public HtmlBox() {
        lines = new UiContainer();
        font = ChatController.getSettings().getFont("font");
    }

    /**
     * Opens a heading block: attaches under the current block with style and alignment like a div,
     * adopts the given heading font, and calls scrollTo with its height, first with false and then
     * with true.
     */
    private void openBlock(final SplashAdDispatcher splashAdDispatcher, final Hashtable hashtable, final Font font) {
        attachTo(splashAdDispatcher, true);
        applyStyle(hashtable);
        applyAlignment(hashtable);
        // Assigned after attachTo and applyStyle so the heading font replaces whatever font this
        // box held after them.
        this.font = font;
        scrollTo(font.getHeight(), false);
        scrollTo(font.getHeight(), true);
    }

    /**
     * Widens boxes up the theme chain until n pixels of excess width are absorbed. At each box its
     * offset is subtracted from n, and any positive remainder is added to its indent before moving
     * to its parent. Example: n = 10 with this.offset = 4 adds 6 to this indent; if the parent's
     * offset is 8, n becomes -2 and the walk stops. A null theme also ends it.
     */
    public final void advanceY(int n) {
        HtmlBox htmlBox = this;
        while (htmlBox != null && n > 0) {
            n -= htmlBox.offset;
            if (n > 0) {
                htmlBox.indent += n;
                htmlBox = htmlBox.theme;
            }
        }
    }

    /**
     * Sums getMinHeight over the queued row; clearQueue subtracts this sum from indent to get the
     * row's free space.
     */
    private static int totalWidth(final Vector vector) {
        int n = 0;
        for (int i = 0; i < vector.size(); ++i) {
            n += ((UiComponent) vector.elementAt(i)).getMinHeight();
        }
        return n;
    }

    /**
     * Moves each queued component right by n, adds bit 0x4 to the horizontal alignment flags of
     * TextBlocks, and empties the vector so clearQueue can collect the next row.
     */
    private static void shiftLines(final Vector vector, final int n) {
        for (int i = 0; i < vector.size(); ++i) {
            final UiComponent element = (UiComponent) vector.elementAt(i);
            element.x += n;
            if (element instanceof TextBlock) {
                final UiComponent textBlock = (TextBlock) element;
                textBlock.setAlignFlags(textBlock.getHorizontalAlign() | 0x4);
            }
        }
        vector.removeAllElements();
    }

    // Centres or right-aligns each row of children according to alignFlags
    public final void clearQueue() {
        // Bit 0x1 centres and bit 0x2 right-aligns; when both are set the centre branch is tested
        // first and wins, and with neither the children are left where they are.
        final boolean b = (this.alignFlags & 0x1) == 0x1;
        final boolean b2 = (this.alignFlags & 0x2) == 0x2;
        final int indent = this.indent;
        if (!b && !b2) {
            return;
        }
        final Vector<UiComponent> vector = new Vector<UiComponent>();
        // minWidth holds the top y of the row being collected and rowHeight the first child's
        // getMinWidth; -1 means no row has started yet.
        int minWidth = -1;
        int rowHeight = -1;
        for (int i = 0; i < this.lines.getChildCount(); ++i) {
            final UiComponent child = this.lines.getChild(i);
            if (minWidth == -1) {
                minWidth = child.y;
                rowHeight = child.getMinWidth();
            }
            // A child opens a new row only if its y differs from the row top and its span does not
            // overlap the row: with top 0 and rowHeight 12, a child at y 12 starts a row while one
            // at y 5 joins the current row.
            if (minWidth != child.y && (child.y <= minWidth || child.y >= minWidth + rowHeight) && (minWidth <= child.y || child.y + child.getHeight() <= minWidth)) {
                if (!b) {
                    if (b2) {
                        // Right alignment shifts by all the free width: indent 100 with a row
                        // total of 60 moves the row 40.
                        shiftLines(vector, indent - totalWidth(vector));
                    }
                } else {
                    // Centring shifts by half the free width, so the same row moves 20; integer
                    // division drops an odd pixel.
                    shiftLines(vector, (indent - totalWidth(vector)) / 2);
                }
                minWidth = child.y;
                rowHeight = child.getMinWidth();
            }
            vector.addElement(child);
        }
        // The last row is never followed by a child that closes it, so it is aligned here after
        // the loop.
        if (b) {
            shiftLines(vector, (indent - totalWidth(vector)) / 2);
        } else if (b2) {
            shiftLines(vector, indent - totalWidth(vector));
        }
    }

    /**
     * Grows the current line to height n when n exceeds its present height scrollDelta. Components
     * whose bottom (y plus getMinWidth) sits on scrollY belong to that line. TextBlocks gain the
     * difference as extra height and are laid out again; other components move down by it.
     * Example: scrollDelta 12 and n 16 grow or move those items by 4 and push scrollY down 4.
     */
    private void extendBlock(final int n) {
        final int scrollY = this.scrollY;
        final int scrollDelta = this.scrollDelta;
        if (n <= scrollDelta) {
            return;
        }
        final int n2 = n - scrollDelta;
        // Walks from the newest child backward and stops at the first one that does not end on the
        // current line, so earlier lines are untouched.
        for (int i = this.lines.getChildCount() - 1; i >= 0; --i) {
            final UiComponent child = this.lines.getChild(i);
            if (child.y + child.getMinWidth() != scrollY) {
                break;
            }
            if (child instanceof TextBlock) {
                final TextBlock textBlock = (TextBlock) child;
                textBlock.extraHeight += n2;
                int[] preferredSize = textBlock.getPreferredSize();
                // Without a preferred size, the insets array supplies the width and height to grow
                // from.
                if (preferredSize == null) {
                    preferredSize = textBlock.getInsets();
                }
                textBlock.setSize(preferredSize[0], preferredSize[1] + n2);
                textBlock.layout();
            } else {
                final UiComponent uiComponent = child;
                uiComponent.y += n2;
            }
        }
        this.scrollY = scrollY + n2;
        this.scrollDelta = n;
    }

    /**
     * Links this box under a parent. The given block's settings are copied, and the parent is that
     * block if it is an HtmlBox, otherwise that block's own theme. This container is then added to
     * the parent's container at the parent's offset and the top of its current line. indent
     * becomes the parent's indent minus its offset, e.g. 120 - 30 = 90. A null block keeps
     * whatever theme is already set.
     */
    protected final void attachTo(final SplashAdDispatcher splashAdDispatcher, final boolean b) {
        if (splashAdDispatcher != null) {
            copyFrom(splashAdDispatcher);
            if (splashAdDispatcher instanceof HtmlBox) {
                theme = (HtmlBox) splashAdDispatcher;
            } else {
                theme = splashAdDispatcher.theme;
            }
        }
        if (theme != null) {
            theme.lines.addChild(lines);
            // The parent's scrollTo runs before its scrollY and scrollDelta are read, so the
            // position below uses the values it leaves.
            theme.scrollTo(theme.font.getHeight(), false);
            lines.x = theme.getOffset();
            lines.y = theme.scrollY - theme.scrollDelta;
            indent = theme.indent - theme.getOffset();
        }
    }

    /**
     * The lowercased tag is kept in text, and handleEnd and handleChild branch on getText. Every
     * branch that does not return falls through to render lines and name it after id, and so do
     * tags with no branch here.
     */
    public void handleElement(String text, final PageContext appState, final DownloadResult downloadResult, final Hashtable hashtable) {
        text = text.toLowerCase();
        this.text = text;
        final SplashAdDispatcher currentBlock = appState.getCurrentBlock();
        if ("p".equals(text)) {
            this.attachTo(currentBlock, true);
            this.applyStyle(hashtable);
            // For p, the extra scrollTo goes to the parent with the parent's own font height.
            if (this.theme != null) {
                this.theme.scrollTo(this.theme.font.getHeight(), true);
            }
        } else if ("div".equals(text)) {
            this.attachTo(currentBlock, true);
            this.applyStyle(hashtable);
            this.applyAlignment(hashtable);
        } else if ("form".equals(text)) {
            this.attachTo(currentBlock, true);
            this.applyStyle(hashtable);
            this.scrollTo(this.font.getHeight(), false);
            final String s = (String) hashtable.get("action");
            final String s2 = (String) hashtable.get("method");
            final String s3 = (String) hashtable.get("enctype");
            // The method is GET when missing or equal to get in any letter case; any other value,
            // put for example, gives POST.
            final String s4 = (s2 == null || s2.toLowerCase().toLowerCase().equals("get")) ? "GET" : "POST";
            // The form controller is built from the page context with action, method and enctype.
            // It stays the result's current form until the form's end tag sets it to null.
            final ChatController splashScreen = new ChatController(appState, s, s4, s3);
            if (appState.submitListener != null) {
                splashScreen.setCommandListener(appState.submitListener);
            }
            downloadResult.setForm(splashScreen);
        } else if ("table".equals(text)) {
            // Table state lives in static ChatController fields: this box becomes treeRoot, the
            // enclosing block becomes layoutListener, and the parsed width goes into the shared
            // instance's charCount.
            final ChatController controllerInstance = ChatController.getSharedInstance();
            final int width = SplashAdDispatcher.parseWidth(hashtable);
            ChatController.treeRoot = this;
            ChatController.layoutListener = currentBlock;
            controllerInstance.charCount = width;
            this.attachTo(currentBlock, true);
            this.applyStyle(hashtable);
            this.applyAlignment(hashtable);
            this.scrollTo(this.font.getHeight(), false);
            this.renderComponent(this.lines);
        } else if ("h1".equals(text)) {
            this.openBlock(currentBlock, hashtable, UiHelper.loadFont(this.font.getFace(), 1, 16));
        } else if ("h2".equals(text)) {
            this.openBlock(currentBlock, hashtable, UiHelper.loadFont(this.font.getFace(), 3, 16));
        } else if ("h3".equals(text)) {
            this.openBlock(currentBlock, hashtable, UiHelper.loadFont(this.font.getFace(), 1, 0));
        } else if ("h4".equals(text)) {
            this.openBlock(currentBlock, hashtable, UiHelper.loadFont(this.font.getFace(), 1, 8));
        } else if ("h5".equals(text) || "h6".equals(text)) {
            this.openBlock(currentBlock, hashtable, UiHelper.loadFont(this.font.getFace(), 0, 0));
        } else if ("tr".equals(text)) {
            // A row adds a new group to the shared table's itemList and only copies style from the
            // current block; without attachTo no container of its own joins the flow.
            final ChatController group = new ChatController(this, false);
            ChatController.getSharedInstance().itemList.addElement(group);
            this.copyFrom(currentBlock);
            this.applyStyle(hashtable);
            this.applyAlignment(hashtable);
        } else if ("td".equals(text)) {
            final ChatController group2 = new ChatController(this);
            final ChatController topScreenCp = ChatController.getSharedInstance().getTopScreenCp();
            final int width2 = SplashAdDispatcher.parseWidth(hashtable);
            // The cell goes into the top row entry, whose layoutMode accumulates cell widths, e.g.
            // cells of 30 and 50 give 80.
            topScreenCp.itemList.addElement(group2);
            group2.setLayoutMode(width2);
            topScreenCp.layoutMode += width2;
            final ChatController sharedInstance = ChatController.getSharedInstance();
            // Keeps the table's layoutMode at least the cell count of the current row, so a third
            // cell raises it to 3 if it was lower.
            sharedInstance.layoutMode = Math.max(sharedInstance.layoutMode, ChatController.getSharedInstance().getTopScreenCp().itemList.size());
            this.copyFrom(currentBlock);
            this.applyStyle(hashtable);
            this.applyAlignment(hashtable);
        } else if ("hr".equals(text)) {
            this.attachTo(currentBlock, true);
            this.applyStyle(hashtable);
            if (this.theme != null) {
                this.theme.scrollTo(this.theme.font.getHeight(), false);
            }
            // This box's own scrollTo uses half its font height, e.g. 7 for a 14-pixel font.
            this.scrollTo(this.font.getHeight() / 2, true);
        } else if ("html".equals(text) || "body".equals(text)) {
            this.applyStyle(hashtable);
            // body and html take the page body width as indent and make their container the
            // result's root; the early return skips the shared render at the end, which this
            // branch already did.
            this.indent = appState.getBodyWidth();
            this.scrollTo(this.font.getHeight(), false);
            this.renderComponent(this.lines);
            this.lines.name = this.id;
            downloadResult.setRoot(this.lines);
            return;
        } else if ("script".equals(text) || "style".equals(text)) {
            // These tags return without any layout; for title, handleChild later uses the stored
            // tag to capture the page title.
            return;
        } else if ("meta".equals(text)) {
            downloadResult.addMeta(hashtable);
            return;
        } else if ("title".equals(text)) {
            return;
        }
        this.renderComponent(this.lines);
        this.lines.name = this.id;
    }

    /**
     * Closes the box according to the tag stored by handleElement. Most branches pass this box's
     * bottom to the parent with scrollBy, advance the parent's offset by this indent, and set the
     * container extent to indent by the final scrollY.
     */
    public void handleEnd(final DownloadResult downloadResult) {
        final String text = this.getText();
        if (!"p".equals(text)) {
            if (!"h1".equals(text) && !"h2".equals(text) && !"h3".equals(text) && !"h4".equals(text) && !"h5".equals(text) && !"h6".equals(text)) {
                if (!"div".equals(text)) {
                    if (ChatController.hasSharedInstance()) {
                        if ("table".equals(text)) {
                            final ChatController sharedInstance = ChatController.getSharedInstance();
                            // A table is laid out only here, after all its rows and cells are
                            // collected; itemList and the static sharedScreen are then cleared.
                            sharedInstance.doLayout();
                            sharedInstance.itemList = null;
                            ChatController.sharedScreen = null;
                        }
                    }
                    if ("form".equals(text)) {
                        // A form reports its bottom to the parent like a block, then clears the
                        // result's current form.
                        final int scrollY = this.scrollY;
                        if (this.theme != null) {
                            this.theme.scrollBy(scrollY - this.theme.scrollDelta);
                            final HtmlBox theme = this.theme;
                            theme.offset += this.indent;
                        }
                        this.lines.setExtent(this.indent, scrollY);
                        downloadResult.setForm(null);
                        return;
                    }
                    if ("hr".equals(text)) {
                        // An indent of 3 or less draws nothing and ends here without updating the
                        // parent.
                        if (this.indent <= 3) {
                            return;
                        }
                        // The rule is a 2-pixel-high mutable image with a line from x 0 to indent
                        // - 2 in the text colour, e.g. 0 to 98 for indent 100. It is added as a
                        // TextItem through addItem like any other component.
                        final Image mutable = Image.createImage(this.indent, 2);
                        final Graphics graphics = mutable.getGraphics();
                        graphics.setColor(this.textColor);
                        graphics.drawLine(0, 0, this.indent - 2, 0);
                        final TextItem z1 = new TextItem(mutable, this.indent, 2, this.font, "");
                        this.renderComponent(z1);
                        this.addItem(this, z1);
                        this.scrollTo(2, true);
                        final int scrollY2 = this.scrollY;
                        if (this.theme != null) {
                            this.theme.scrollBy(scrollY2 - this.theme.scrollDelta);
                            final HtmlBox theme2 = this.theme;
                            theme2.offset += this.indent;
                        }
                        this.lines.setExtent(this.indent, scrollY2);
                        return;
                    } else {
                        if ("body".equals(text) || "html".equals(text)) {
                            this.lines.setExtent(this.indent, this.scrollY);
                            return;
                        }
                        return;
                    }
                }
                int scrollY3 = this.scrollY;
                if (this.theme != null) {
                    final int scrollDelta = this.scrollDelta;
                    // A div whose last line holds nothing (offset 0) drops that line's height
                    // before reporting, e.g. scrollY 40 with scrollDelta 12 reports 28.
                    if (this.offset == 0 && scrollDelta > 0) {
                        scrollY3 -= scrollDelta;
                    }
                    this.theme.scrollBy(scrollY3 - this.theme.scrollDelta);
                    final HtmlBox theme3 = this.theme;
                    theme3.offset += this.indent;
                }
                this.lines.setExtent(this.indent, scrollY3);
                // Alignment runs last, once every child has its final position and the extent is
                // set.
                this.clearQueue();
                return;
            }
            // Headings add a line of their own font's height at the end before handing their
            // bottom to the parent.
            this.scrollTo(this.font.getHeight(), true);
            if (this.theme != null) {
                this.theme.scrollBy(this.scrollY - this.theme.scrollDelta);
                final HtmlBox theme4 = this.theme;
                theme4.offset += this.indent;
            }
            this.lines.setExtent(this.indent, this.scrollY);
            return;
        }
        // A paragraph reports its bottom to the parent, and the parent then calls scrollTo with
        // its own font height.
        final int scrollY4 = this.scrollY;
        if (this.theme != null) {
            this.theme.scrollBy(scrollY4 - this.theme.scrollDelta);
            this.theme.scrollTo(this.theme.font.getHeight(), true);
        }
        this.lines.setExtent(this.indent, scrollY4);
    }

    /**
     * Places a non-text component on the current line; when ChatController has a shared instance
     * it goes to the table's top screen instead. The component is laid out first so its preferred
     * size is known. The line grows to the component's height through extendBlock. The component
     * is placed at the current offset with its top at scrollY minus its height, and offset then
     * advances by its width.
     */
    public final void addItem(final SplashAdDispatcher splashAdDispatcher, final UiComponent uiComponent) {
        if (!ChatController.hasSharedInstance()) {
            uiComponent.layout();
            final int[] preferredSize = uiComponent.getPreferredSize();
            final int n = preferredSize[0];
            final int n2 = preferredSize[1];
            // An item that does not fit after earlier items on the line triggers scrollTo with the
            // dispatcher's font height: with indent 100 and offset 70, a 40-wide item gives 110 >
            // 100.
            if (this.offset > 0 && this.offset + n > this.indent) {
                this.scrollTo(splashAdDispatcher.font.getHeight(), false);
            }
            // An item wider than the whole indent widens this box, and its parents if needed, by
            // the excess.
            if (n > this.indent) {
                this.advanceY(n - this.indent);
            }
            this.extendBlock(n2);
            uiComponent.x = this.offset;
            uiComponent.y = this.scrollY - n2;
            this.lines.addChild(uiComponent);
            this.offset += n;
            uiComponent.name = splashAdDispatcher.id;
            return;
        }
        splashAdDispatcher.renderComponent(uiComponent, true);
        ChatController.getSharedInstance().getTopScreenCp().getTopScreen().addItemObject(uiComponent);
    }

    /**
     * Lays text out on the current line as a TextBlock. The text is decoded unless this is a p box
     * with something already on the line. Empty text is dropped, the first text inside a title
     * becomes the page title, and in table mode the block goes to the shared table.
     */
    public void handleChild(final SplashAdDispatcher splashAdDispatcher, String decode, final DownloadResult downloadResult) {
        if (this.offset == 0 || !this.getText().equals("p")) {
            decode = CharReader.decode(decode);
        }
        if (decode.length() != 0) {
            if (this.getText().equals("title") && downloadResult.getTitle() == null) {
                downloadResult.setTitle(decode.trim());
                return;
            }
            if (ChatController.hasSharedInstance()) {
                final TextBlock ac1 = new TextBlock(decode, this.indent, this.offset);
                splashAdDispatcher.renderComponent(ac1, true);
                ChatController.getSharedInstance().getTopScreenCp().getTopScreen().addItemObject(ac1);
                return;
            }
            final int indent = this.indent;
            // The wrap width is capped at the canvas width, e.g. indent 300 on a 240-wide canvas
            // wraps at 240.
            final int canvasWidth = ChatController.getDefaultInstance().getCanvasWidth();
            int indent2;
            if (indent > canvasWidth) {
                indent2 = canvasWidth;
            } else {
                indent2 = indent;
            }
            final TextBlock ac2 = new TextBlock(decode, indent2, this.offset);
            splashAdDispatcher.renderComponent(ac2);
            ac2.layout();
            final int size = ac2.lines.size();
            // A block that wraps into no lines adds nothing and leaves the line state unchanged.
            if (size == 0) {
                return;
            }
            final int height = splashAdDispatcher.font.getHeight();
            // The current line grows to at least the dispatcher's font height before the block is
            // placed at the top of that line.
            this.extendBlock(height);
            final int n = height;
            ac2.x = 0;
            ac2.y = this.scrollY - n;
            final int firstLineWidth = ac2.getFirstLineWidth();
            final int minWidth = ac2.getMinWidth();
            this.lines.addChild(ac2);
            // With several lines, scrollY moves down by getMinWidth minus getLastLineWidth,
            // scrollDelta becomes getLastLineWidth and offset the first-line width; e.g. 42 and 14
            // move scrollY by 28. A single line only advances offset.
            if (size != 1) {
                this.scrollY += minWidth - ac2.getLastLineWidth();
                this.scrollDelta = ac2.getLastLineWidth();
                this.offset = firstLineWidth;
            } else {
                this.offset += firstLineWidth;
            }
            ac2.name = splashAdDispatcher.id;
            // A CSS class, when set, replaces the id as the block's name.
            if (splashAdDispatcher.cssClass != null) {
                ac2.name = splashAdDispatcher.cssClass;
            }
        }
    }
}
