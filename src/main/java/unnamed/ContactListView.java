/*
 * Draws and drives a scrollable list of roster items, each row with a checkbox, and also serves as
 * a timed worker thread for a BoxItem. The list state (items, check flags, selection, line and
 * header metrics, view bounds) is static, so it is shared by every instance. It must be set up by
 * the (BaseScreen, Font) constructor and then by setItems, and optionally setHeader, before paint
 * or handleKey are used. handleKey moves the selection, adjusts scrollY and scrollStep, and then
 * asks the avatar loader for the newly selected contact. paint lays the rows out from the same
 * metrics. When built with a BoxItem, run() either keeps scrolling the box while it reloads or
 * advances its selection once, depending on mode.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class ContactListView implements Runnable {
    public AppController display;
    public int x;
    public int y;
    public int width;
    public int contentHeight;
    public int top;
    public int textWidth;
    public int padding;
    public int delay;
    public int left;
    public BaseScreen screen;
    public int mode;
    public int scrollY;
    public int maxScroll;
    public int gap;
    public boolean active;
    public boolean scrollable;
    private BoxItem menu;
    private static int lineHeight;
    private static int iconSize;
    private static Font font;
    private static int iconHeight;
    private static Font headerFont;
    private static int scrollStep;
    private static String[] headerLines;
    private static int viewTop;
    private static int viewBottom;
    private static boolean needsRefresh;
    /**
     * Current selection object, kept equal to items.elementAt(selectedIndex) by every selection
     * change.
     */
    private static Object selected;
    private static Image defaultIcon;
    private static int headerHeight;
    private static int selectedIndex;
    private static int itemHeight;
    /**
     * One check flag per entry of items at the same index; setItems allocates it to the items
     * size.
     */
    private static boolean[] checked;
    private static Vector items;
    int lastIndex;
    
    public boolean isFocusable() {
        return true;
    }
    
    private static void pause(final long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {}
    }
    
    /**
     * Sleeps for delay first. Mode 1 then lowers menu.scrollOffset by one and refreshes every 80
     * ms for as long as menu.reloading stays true. Mode 2 runs once, only if menu.running is set.
     */
    public synchronized void run() {
        try {
            pause((long)this.delay);
            switch (this.mode) {
                case 1: {
                    while (this.menu.reloading) {
                        pause(80L);
                        final BoxItem menu = this.menu;
                        --menu.scrollOffset;
                        BoxItem.refreshAll(this.menu);
                    }
                    break;
                }
                case 2: {
                    if (this.menu.running) {
                        final BoxItem menu2 = this.menu;
                        if (menu2.items2 != null && menu2.items2.size() > 0) {
                            // Advances selected2 cyclically. With 3 items, index 2 goes back to 0
                            // and index 1 goes to 2. With no items the index is left as it is, but
                            // the box is still relaid out.
                            if (menu2.selected2 != menu2.items2.size() - 1) {
                                final BoxItem box = menu2;
                                ++box.selected2;
                            }
                            else {
                                menu2.selected2 = 0;
                            }
                        }
                        BoxItem.relayout(this.menu, true, this.menu.selected2);
                        BoxItem.resetScroll(this.menu, 0);
                        this.menu.scrollOffset = 0;
                        this.menu.selectedLine = -1;
                        this.menu.focused = false;
                    }
                    break;
                }
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
            // Running out of memory is reported under the tag "BoxThread"; any other Throwable
            // ends the run with no report.
            AppController.handleOutOfMemory("BoxThread");
        }
        catch (Throwable t) {}
    }
    
    /**
     * The text width is the full screen width while the screen reports no progress; otherwise it
     * is 6 pixels less, for example 240 becomes 234.
     */
    public final void updateSize() {
        if (this.screen.getProgress() <= 0) {
            this.textWidth = BaseScreen.getScreenWidth();
        }
        else {
            this.textWidth = BaseScreen.getScreenWidth() - 4 - 1 - 1;
        }
    }
    
    /**
     * Cancels outstanding avatar requests first, so that only the avatar of the current selection
     * is fetched. It is requested by bare JID, and only when avatars are enabled and the selection
     * is a RosterItem.
     */
    private static void refreshStatus() {
        AppController.getAvatarLoader().clearRequests();
        if (AppState.isAvatarEnabled() && ContactListView.selected != null) {
            String bareJid = null;
            if (ContactListView.selected instanceof RosterItem) {
                bareJid = RosterItem.toBareJid(((RosterItem)ContactListView.selected).getJid());
            }
            if (bareJid != null) {
                AppController.getAvatarLoader().requestAvatar(bareJid);
            }
        }
    }
    
    public ContactListView(final int x, final int top, final int padding, final int delay, final int left, final int mode, final BaseScreen screen) {
        super();
        this.x = x;
        this.top = top;
        this.left = left;
        this.mode = mode;
        this.padding = padding;
        this.delay = delay;
        this.screen = screen;
        this.display = AppController.getInstance();
        this.updateSize();
    }
    
    /**
     * Worker form used only by run(); the list fields and the screen stay unset.
     */
    public ContactListView(final BoxItem menu, final int mode, final int delay) {
        super();
        this.menu = menu;
        this.mode = mode;
        this.delay = delay;
    }
    
    public final void setScreen(final BaseScreen screen) {
        this.screen = screen;
    }
    
    public final void setScrollable(final boolean scrollable) {
        this.scrollable = scrollable;
    }
    
    public final void setViewTop(final int y) {
        this.y = y;
    }
    
    /**
     * Triggers a canvas repaint so the change shows at once.
     */
    public final void setActive(final boolean active) {
        this.active = active;
        AppController.getInstance();
        AppController.repaintCanvas();
    }
    
    public static Vector getItems() {
        return ContactListView.items;
    }
    
    /**
     * Collects the items whose check flag is set, in list order. It returns an empty vector when
     * no list has been set.
     */
    public static Vector getCheckedItems() {
        final Vector<Object> vector = new Vector<Object>(1);
        if (ContactListView.checked != null && ContactListView.checked.length > 0) {
            for (int i = 0; i < ContactListView.checked.length; ++i) {
                if (ContactListView.checked[i]) {
                    vector.addElement(ContactListView.items.elementAt(i));
                }
            }
        }
        return vector;
    }
    
    /**
     * Repaints only when there is at least one flag to clear; checkAll below follows the same
     * rule.
     */
    public void uncheckAll() {
        if (ContactListView.checked != null && ContactListView.checked.length > 0) {
            for (int i = 0; i < ContactListView.checked.length; ++i) {
                ContactListView.checked[i] = false;
            }
            AppController.getInstance();
            AppController.repaintCanvas();
        }
    }
    
    public void checkAll() {
        if (ContactListView.checked != null && ContactListView.checked.length > 0) {
            for (int i = 0; i < ContactListView.checked.length; ++i) {
                ContactListView.checked[i] = true;
            }
            AppController.getInstance();
            AppController.repaintCanvas();
        }
    }
    
    public final BaseScreen getScreen() {
        return this.screen;
    }
    
    public final boolean isActive() {
        return this.active;
    }
    
    public final int getMaxScroll() {
        return this.maxScroll;
    }
    
    public int getContentHeight() {
        return this.contentHeight;
    }
    
    public final int getViewTop() {
        return this.y;
    }
    
    public final int getScrollY() {
        return this.scrollY;
    }
    
    /**
     * Computes the row's top the way paint lays rows out: padding, scroll offset, rows above, and
     * the header plus its separator. A row counts as visible only when that top is at or below the
     * list top and the bottom fits above viewBottom. The selected row is twice as tall. Example: y
     * 20, padding 0, scrollY 0, lineHeight 20, no header, index 3 gives top 81; if that row is
     * selected its bottom is 121.
     */
    private boolean isItemVisible(final int index) {
        final int itemTop = this.y + this.padding + this.scrollY + index * ContactListView.lineHeight + ContactListView.headerHeight + 1 + ((ContactListView.headerHeight == 0) ? 0 : 1);
        int lineHeight = ContactListView.lineHeight;
        if (index == ContactListView.selectedIndex) {
            lineHeight = ContactListView.lineHeight << 1;
        }
        return itemTop >= this.y + this.padding && itemTop + lineHeight <= ContactListView.viewBottom;
    }
    
    /**
     * With n items the height is (n+1) line heights, because the selected row counts twice. For
     * example, 5 items of 20 give 120. The header adds its height plus one for the separator, and
     * maxScroll is 2 more than the result.
     */
    private void updateContentHeight() {
        if (ContactListView.items != null && ContactListView.items.size() > 0) {
            // the selected row takes two lines
            this.contentHeight = (ContactListView.items.size() - 1) * ContactListView.lineHeight + (ContactListView.lineHeight << 1);
        }
        if (ContactListView.headerLines != null && ContactListView.headerLines.length > 0) {
            ContactListView.headerHeight = ContactListView.headerLines.length * ContactListView.headerFont.getHeight() + 4 + this.padding;
            this.contentHeight += ContactListView.headerHeight + 1;
        }
        this.maxScroll = this.contentHeight + 2;
    }
    
    public final void updateWidth() {
        this.width = this.textWidth;
    }
    
    /**
     * Zeroes the scroll only when the list has been pushed below its resting position. It always
     * refreshes the avatar request, so every navigation key ends here.
     */
    private void resetScroll() {
        if (this.scrollY > 0) {
            ContactListView.scrollStep = (this.scrollY = 0);
        }
        refreshStatus();
    }
    
    /**
     * Scrolls to the top. With select it also makes row 0 current, which requires a non-empty
     * list; handleKey checks this.
     */
    private void selectFirst(final boolean select) {
        ContactListView.scrollStep = (this.scrollY = 0);
        if (select) {
            ContactListView.selected = ContactListView.items.elementAt(ContactListView.selectedIndex = 0);
        }
    }
    
    /**
     * Estimates the list's bottom edge. If that is more than the view height, scrollY is chosen so
     * the last row lines up with the screen bottom minus the bottom bar; otherwise the list stays
     * unscrolled. scrollStep is set to the end-of-list value -(maxScroll - contentHeight + 3),
     * which is -5 since maxScroll is contentHeight + 2.
     */
    private void selectLast(final boolean select) {
        final int listBottom = this.y + this.padding + ContactListView.items.size() * ContactListView.lineHeight + ContactListView.lineHeight + ContactListView.headerHeight + 1 + ((ContactListView.headerHeight == 0) ? 0 : 2);
        if (listBottom > ContactListView.viewBottom - ContactListView.viewTop - 2) {
            this.scrollY = AppController.getStateB() - this.screen.getBottomBarHeight() - listBottom;
        }
        else {
            this.scrollY = 0;
        }
        ContactListView.scrollStep = -(this.maxScroll - this.contentHeight + 3);
        if (select) {
            ContactListView.selected = ContactListView.items.elementAt(ContactListView.selectedIndex = ContactListView.items.size() - 1);
        }
    }
    
    /**
     * The vector must not be null. Selection goes back to the first row, and all check flags are
     * reset because a new array is allocated.
     */
    public void setItems(final Vector items) {
        ContactListView.items = items;
        ContactListView.selectedIndex = 0;
        ContactListView.selected = ContactListView.items.isEmpty() ? null : ContactListView.items.elementAt(0);
        ContactListView.checked = new boolean[ContactListView.items.size()];
        this.updateContentHeight();
    }
    
    /**
     * Wraps the text to lines no wider than textWidth with the chosen font, so updateSize must
     * already have run; the content height is then recomputed to include the header.
     */
    public void setHeader(final String text, final Font font) {
        if (font == null) {
            ContactListView.headerFont = UiHelper.getDefaultFont();
        }
        else {
            ContactListView.headerFont = font;
        }
        ContactListView.headerLines = RosterList.wrapText(text, ContactListView.headerFont, this.textWidth, this.textWidth, true);
        this.updateContentHeight();
    }
    
    /**
     * Captures the view bounds from the screen once, and into shared static fields, so the most
     * recently built list decides them for all instances.
     */
    public ContactListView(final BaseScreen baseScreen, final Font font) {
        this(0, 20, 0, 0, 0, 0, baseScreen);
        ContactListView.viewTop = this.screen.getTop();
        ContactListView.viewBottom = BaseScreen.getScreenHeight() - this.screen.getBottomBarHeight();
        if (font == null) {
            ContactListView.font = UiHelper.getDefaultFont();
        }
        else {
            ContactListView.font = font;
        }
        // The checkbox side is three quarters of the font height, rounded down to an even number.
        // For example, font height 18 gives 13, which becomes 12.
        final int size = ContactListView.font.getHeight() * 3 / 4;
        if (ContactListView.defaultIcon == null) {
            ContactListView.defaultIcon = AppState.fallbackAvatar;
        }
        // A row is as tall as the larger of the gateway icon plus 4 and the font height plus 4.
        ContactListView.lineHeight = UiHelper.getGatewayIcon("nimbuzz").getHeight() + 4;
        if (ContactListView.lineHeight < ContactListView.font.getHeight() + 4) {
            ContactListView.lineHeight = ContactListView.font.getHeight() + 4;
        }
        ContactListView.iconSize = size;
        // keep the checkbox size even
        if (size % 2 != 0) {
            --ContactListView.iconSize;
        }
    }
    
    /**
     * Draws nothing when there are no items. Rows are stacked from y + scrollY + padding, and only
     * rows that overlap the band from y to y + contentHeight are drawn, although every row still
     * advances the position.
     */
    public void paint(final MirroredGraphics mirroredGraphics) {
        if (ContactListView.items != null && ContactListView.items.size() > 0) {
            int rowY = this.y + this.scrollY + this.padding;
            int lineHeight = ContactListView.lineHeight;
            final int textX = 12 + ContactListView.iconSize;
            ContactListView.itemHeight = ContactListView.lineHeight;
            if (AppState.isAvatarEnabled()) {
                int height = (ContactListView.lineHeight << 1) - 6;
                if (ContactListView.defaultIcon != null) {
                    height = ContactListView.defaultIcon.getHeight();
                }
                ContactListView.iconHeight = height;
            }
            else {
                ContactListView.iconHeight = 0;
            }
            // Clips drawing to the list area below the list top; the full-screen clip is restored
            // after the rows.
            mirroredGraphics.setClip(0, this.y + this.padding, BaseScreen.getScreenWidth(), BaseScreen.getScreenHeight() - this.padding);
            if (ContactListView.headerLines != null) {
                UiHelper.drawGradientBox(mirroredGraphics, this.x + 1, rowY, this.width - 2, ContactListView.headerHeight, 16777215, 13553358, false);
                mirroredGraphics.setColor(0);
                mirroredGraphics.setFont(ContactListView.headerFont);
                for (int j = 0; j < ContactListView.headerLines.length; ++j) {
                    if (rowY + ContactListView.headerFont.getHeight() > this.y && rowY < this.y + this.contentHeight) {
                        // Anchor LEFT|BASELINE, so each header line sits on its baseline computed
                        // by UiHelper.
                        mirroredGraphics.drawText(ContactListView.headerLines[j], this.x + 2, rowY + UiHelper.getBaseline(ContactListView.headerFont), 4 | 0x40);
                    }
                    rowY += ContactListView.headerFont.getHeight();
                }
                // Leaves 4 pixels below the header text, then draws a one-pixel separator line;
                // the one-pixel step after the header matches the +1 used in the position
                // formulas.
                rowY += 4;
                mirroredGraphics.setColor(10066329);
                mirroredGraphics.drawLine(this.x + 1, rowY, this.width - 2, rowY);
                ++rowY;
            }
            ++rowY;
            mirroredGraphics.setFont(ContactListView.font);
            for (int k = 0; k < ContactListView.items.size(); ++k) {
                if (rowY + lineHeight > this.y && rowY < this.y + this.contentHeight) {
                    final RosterItem rosterItem = (RosterItem)ContactListView.items.elementAt(k);
                    lineHeight = ContactListView.lineHeight;
                    // The selected row is drawn at double height on a gray bar, with the name on
                    // the upper line and the status on the lower one.
                    if (k == ContactListView.selectedIndex) {
                        lineHeight = ContactListView.lineHeight << 1;
                        UiHelper.drawGrayBar(mirroredGraphics, this.x + 1, rowY, this.width - 2, lineHeight - 1);
                    }
                    // Centres the checkbox vertically in the row at x 4; its inside is filled
                    // separately, one pixel in from the frame.
                    final int boxY = rowY + (lineHeight - ContactListView.iconSize) / 2;
                    mirroredGraphics.setColor(0);
                    mirroredGraphics.drawRect(4, boxY, ContactListView.iconSize, ContactListView.iconSize);
                    mirroredGraphics.setColor(16777215);
                    mirroredGraphics.fillRect(5, boxY + 1, ContactListView.iconSize - 1, ContactListView.iconSize - 1);
                    if (ContactListView.checked[k]) {
                        // draws the check mark as a thick cross
                        mirroredGraphics.setColor(16737792);
                        final int markTop = boxY + 3;
                        mirroredGraphics.drawLine(7, markTop, 4 + ContactListView.iconSize - 3, boxY + ContactListView.iconSize - 3);
                        mirroredGraphics.drawLine(8, markTop, 4 + ContactListView.iconSize - 3, boxY + ContactListView.iconSize - 4);
                        mirroredGraphics.drawLine(7, boxY + 4, 4 + ContactListView.iconSize - 4, boxY + ContactListView.iconSize - 3);
                        mirroredGraphics.drawLine(7, boxY + ContactListView.iconSize - 3, 4 + ContactListView.iconSize - 3, markTop);
                        mirroredGraphics.drawLine(7, boxY + ContactListView.iconSize - 4, 4 + ContactListView.iconSize - 4, markTop);
                        mirroredGraphics.drawLine(8, boxY + ContactListView.iconSize - 3, 4 + ContactListView.iconSize - 3, boxY + 4);
                    }
                    if (k == ContactListView.selectedIndex) {
                        mirroredGraphics.setColor(16777215);
                        // The selected row gives up room on the right for the avatar image, whose
                        // size is taken from defaultIcon.
                        final int availableWidth = this.textWidth - (16 + ContactListView.iconSize + ContactListView.defaultIcon.getWidth());
                        final String nameText = RosterList.truncateText(ContactListView.font, availableWidth, (rosterItem.nickname == null) ? "" : rosterItem.nickname);
                        final String statusText = RosterList.truncateText(ContactListView.font, availableWidth, rosterItem.getStatusText());
                        mirroredGraphics.drawText(nameText, textX, rowY + 4, 4 | 0x10);
                        mirroredGraphics.setColor(10066329);
                        mirroredGraphics.drawText(statusText, textX, rowY + lineHeight - 4, 32 | 0x4);
                        if (AppState.isAvatarEnabled()) {
                            final int avatarX = this.width - ContactListView.iconHeight - 1;
                            final int avatarY = rowY + (lineHeight - ContactListView.iconHeight) / 2;
                            Image image;
                            // Falls back to the default avatar until the loader has an image for
                            // this JID.
                            if ((image = AppController.getAvatarLoader().getAvatar(rosterItem.getJid())) == null) {
                                image = ContactListView.defaultIcon;
                            }
                            mirroredGraphics.drawImage(image, avatarX, avatarY, 4 | 0x10);
                        }
                    }
                    else {
                        mirroredGraphics.setColor(0);
                        // An unselected row shows name and status on one line; each gets half of
                        // the remaining width after a space, and the status starts right after the
                        // truncated name.
                        final int availableWidth = this.textWidth - (16 + ContactListView.iconSize);
                        final int spaceWidth = ContactListView.font.stringWidth(" ");
                        final String nameText = RosterList.truncateText(ContactListView.font, (availableWidth - spaceWidth) / 2, (rosterItem.nickname == null) ? "" : rosterItem.nickname);
                        final String statusText = RosterList.truncateText(ContactListView.font, (availableWidth - spaceWidth) / 2, rosterItem.getStatusText());
                        final int statusX = textX + ContactListView.font.stringWidth(nameText) + spaceWidth;
                        mirroredGraphics.drawText(nameText, textX, rowY + (lineHeight - ContactListView.font.getHeight()) / 2, 4 | 0x10);
                        mirroredGraphics.setColor(10066329);
                        mirroredGraphics.drawText(statusText, statusX, rowY + (lineHeight - ContactListView.font.getHeight()) / 2, 4 | 0x10);
                    }
                    // Every row but the last gets a divider below it. The last row gets one only
                    // when the whole list is shorter than the screen's view height.
                    if (k != ContactListView.items.size() - 1 || (k == ContactListView.items.size() - 1 && this.maxScroll < this.screen.getViewHeight())) {
                        mirroredGraphics.setColor(13553358);
                        mirroredGraphics.drawLine(this.x + 1, rowY + lineHeight, this.width - 2, rowY + lineHeight);
                    }
                }
                rowY += lineHeight;
            }
            mirroredGraphics.setClip(0, 0, BaseScreen.getScreenWidth(), BaseScreen.getScreenHeight());
            // needsRefresh starts true in the static initializer, so the first paint after loading
            // asks for the avatar of the initial selection once.
            if (ContactListView.needsRefresh) {
                ContactListView.needsRefresh = false;
                refreshStatus();
            }
        }
    }
    
    /**
     * Returns false only when there is no list; any key is consumed otherwise, even keys it does
     * not handle. An out-of-range selectedIndex is first reset to 0. Each branch uses a MIDP game
     * action (DOWN 6, UP 1, LEFT 2, RIGHT 5, FIRE 8) but ignores it when the key code is the
     * matching numeric key (8, 2, 4, 6, 5).
     */
    public boolean handleKey(final int keyCode, final int action) {
        if (ContactListView.items != null && ContactListView.items.size() > 0) {
            if (ContactListView.selectedIndex == -1 || ContactListView.selectedIndex >= ContactListView.items.size()) {
                ContactListView.selectedIndex = 0;
            }
            if (action == 6 && keyCode != 56) {
                final int lineHeight = ContactListView.lineHeight;
                final int next = ContactListView.selectedIndex + 1;
                // Moving down inside the list selects the next row and, if it falls below the
                // view, scrolls by how far its double-height row overshoots viewBottom.
                if (next < ContactListView.items.size() - 1) {
                    ContactListView.selected = ContactListView.items.elementAt(++ContactListView.selectedIndex);
                    if (!this.isItemVisible(next)) {
                        final int itemTop = this.y + this.padding + this.scrollY + next * ContactListView.lineHeight + ContactListView.headerHeight + 1 + ((ContactListView.headerHeight == 0) ? 0 : 2);
                        int lineHeight2 = ContactListView.lineHeight;
                        if (next == ContactListView.selectedIndex) {
                            lineHeight2 = ContactListView.lineHeight << 1;
                        }
                        this.scrollY -= itemTop + lineHeight2 - ContactListView.viewBottom;
                        ContactListView.scrollStep -= ContactListView.itemHeight;
                        // Projects scrollStep onto the view height to find where the list has
                        // scrolled to; maxScroll is at least 2, so the division is safe. Once that
                        // point reaches the bottom of the view, the list is pinned to its end.
                        if (ContactListView.viewBottom - 1 <= ContactListView.viewTop - ContactListView.scrollStep * this.screen.getViewHeight() / this.maxScroll + this.screen.getProgress()) {
                            this.selectLast(false);
                        }
                    }
                }
                else if (next == ContactListView.items.size() - 1) {
                    // Reaching the last row goes through selectLast so the list is scrolled fully
                    // to the end. Stepping past it, for example from row 4 of 5, wraps to the
                    // first row.
                    this.selectLast(true);
                }
                else {
                    this.selectFirst(true);
                }
                this.resetScroll();
                return true;
            }
            if (action == 1 && keyCode != 50) {
                final int lineHeight3 = ContactListView.lineHeight;
                final int previous = ContactListView.selectedIndex - 1;
                // Moving up selects the previous row. If it is hidden, the list scrolls down one
                // line, or by the gap needed to bring the list bottom back to the list top if it
                // has gone above it.
                if (previous > 0) {
                    ContactListView.selected = ContactListView.items.elementAt(--ContactListView.selectedIndex);
                    if (!this.isItemVisible(previous)) {
                        final int listBottom = this.y + this.padding + this.scrollY + ContactListView.items.size() * ContactListView.lineHeight + ContactListView.headerHeight + 1 + ((ContactListView.headerHeight == 0) ? 0 : 2);
                        final int listTop = this.y + this.padding;
                        int step;
                        if (listBottom < listTop) {
                            step = listTop - listBottom;
                        }
                        else {
                            step = lineHeight3;
                        }
                        this.scrollY += step;
                        ContactListView.scrollStep += ContactListView.itemHeight;
                        // When the scrolled position comes within one pixel of the view top, the
                        // list is reset to the top.
                        if (ContactListView.viewTop - ContactListView.scrollStep * this.screen.getViewHeight() / this.maxScroll <= ContactListView.viewTop + 1) {
                            this.selectFirst(false);
                        }
                    }
                }
                else if (previous == 0) {
                    this.selectFirst(true);
                }
                else {
                    // Pressing up on the first row wraps around to the last one.
                    this.selectLast(true);
                }
                this.resetScroll();
                return true;
            }
            // LEFT jumps to the first row and RIGHT to the last.
            if (action == 2 && keyCode != 52) {
                this.selectFirst(true);
                this.resetScroll();
                return true;
            }
            if (action == 5 && keyCode != 54) {
                this.selectLast(true);
                this.resetScroll();
                return true;
            }
            // FIRE toggles the selected row's check flag; no repaint is requested here.
            if (action == 8 && keyCode != 53) {
                ContactListView.checked[ContactListView.selectedIndex] = !ContactListView.checked[ContactListView.selectedIndex];
                return true;
            }
            return true;
        }
        return false;
    }
    
    static {
        ContactListView.needsRefresh = true;
    }
}
