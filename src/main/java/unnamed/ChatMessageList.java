package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatMessageList extends ContactListView {

    private static final char[] urlPrefixChars = new char[7];
    private static final char[] wwwPrefixChars = new char[4];

    private static final char[] urlTerminators = new char[]{' ', '\n', '\r', '\t', '"', '\'', '<', '>', '(', ')', ','};
    /** Line markers: a message's header line ("<head>sender</head>HH:MM"), a system line (SYS key SYS_END text). */
    private static final String HEAD = "<head>", HEAD_END = "</head>", SYS = "\u0001", SYS_END = "\u0002";

    private static final String[] linkMarkers = new String[]{"http://www.", "http://", "www."};

    /** Items for which the notice has already been added. */
    private static Vector autoAddedItems = new Vector();

    private static RosterItemCell scroller = null;

    /** The item selected by the user. */
    private Object current;

    /** The collection of items. */
    private Vector items3;

    /** Index of the currently selected item. */
    private int currentIndex;

    private Vector messageLists;

    /** The system to determine status colors. */
    private SenderColors listState = null;

    private Hashtable itemMap = null;

    private boolean centerText = true;

    /** Height of a system line. */
    private int plainLineHeight;

    /** Width available for wrapped text. */
    private int textWidth2;

    private Font labelFont;
    private Font textFont;

    private int labelBaseline;
    private int textBaseline;

    /** The height of the text font. */
    private int lineHeight;

    private Font boldFont = null;

    /**
     * Returns the scroller.
     */
    public static RosterItemCell getScroller() {
        return scroller;
    }

    /**
     * Get the slot at the given index.
     *
     * @param i
     * @return
     */
    private ItemSlot slotAt(int i) {
        return (ItemSlot) updateContentHeight().elementAt(i);
    }

    private Font getBoldFont() {
        // Build the underlined font if needed
        if (boldFont == null)
            boldFont = UiHelper.loadFont(labelFont.getFace(), labelFont.getStyle() | Font.STYLE_UNDERLINED, labelFont.getSize());

        return boldFont;
    }

    /**
     * Add display text to the chat history.
     *
     * @param target
     * @param name
     * @param text
     */
    public final void appendText(Object target, String name, String text, String from) {
        addMessageInternal(target, name, text, null, null);
    }

    /**
     * Select the given item, adding it if needed.
     */
    public final boolean selectItem(Object selectedItem) {
        boolean added = addItem(selectedItem);

        current = selectedItem;
        currentIndex = indexOfItem(selectedItem);

        updateScroll();

        return added;
    }

    /**
     * @return whether this item is visible.
     */
    public final boolean isVisible(int cursorIndex) {
        return isSlotVisible(cursorIndex, false);
    }

    /**
     * @return true when this slot is visible.
     */
    public final boolean isSlotVisible(int cursorIndex, boolean considerHead) {
        Vector slots = updateContentHeight();
        int size = slots.size();

        AppController.getDisplayedScreen();

        if (cursorIndex < size && cursorIndex >= RosterScreen.noIndex + 1 && size > 0) {
            int h = 0;
            ItemSlot s = slotAt(cursorIndex);

            if (s.count > 1) {
                h = (s.count - 1) * 20;
            } else {
                h = s.height;
            }

            int height = (s.count > 1) ? (h + s.height) : s.height;

            int y = s.y - Math.abs(scrollY);

            if (considerHead) {
                return (y > this.y + lineHeight + 3 && y + height < this.y + contentHeight);
            } else {
                return y + height > this.y + lineHeight + 3 && y < this.y + contentHeight;
            }
        }

        return false;
    }

    /**
     * Set the height of the display pane.
     *
     * @param height
     */
    public final void isItemVisible(int height) {
        contentHeight = height;
    }

    /**
     * Add an item to a group.
     * @param group target.
     * @param value added.
     */
    public static void addToGroup(Object group, RosterEntry value) {
        RosterGroup node = (RosterGroup) group;

        Vector g1 = node.getMembers();
        int m1 = g1.indexOf(value);

        if (m1 == -1) {
            node.addMember((Object) value);
        }
    }

    /**
     * Remove an item from a group.
     * @param group target.
     * @param value removed.
     */
    public static void removeFromGroup(Object group, RosterEntry value) {
        ((RosterGroup) group).removeMember(value);
    }

    /**
     * @return true if this line is a system line.
     */
    private static boolean isSystemText(String text) {
        return text != null
                && (text.startsWith(HEAD) || text.startsWith(SYS));
    }

    public final boolean isFocusable() {
        return false;
    }

    /**
     * Returns the height of the display pane.
     */
    public final int getContentHeight() {
        return contentHeight;
    }

    /**
     * Returns the currently selected item.
     *
     * @return current
     */
    public final Object getSelected() {
        return current;
    }

    /**
     * Return the list of items.
     *
     * @return items
     */
    public final Vector getItems2() {
        return items3;
    }

    /**
     * @return the link slots of the current item.
     */
    public final Vector updateContentHeight() {
        return getMessagesFor(items3.elementAt(currentIndex));
    }

    /**
     * Reset the scroll position at the bottom of the list.
     */
    public final void updateScroll() {
        // Update the max scroll size
        Vector lv = (Vector) messageLists.elementAt(currentIndex);
        int h = selectFirst(true);

        maxScroll = 0;

        if (lv != null) {
            for (int i = 0; i < lv.size(); i++) {
                MessageLine ms = (MessageLine) lv.elementAt(i);

                if (ms != null) {
                    if (isSystemText(ms.text)) {
                        maxScroll += plainLineHeight;
                    } else {
                        maxScroll += h;
                    }
                }
            }
        }

        // If we are over the content height, then scroll so that
        // the last lines are visible.
        if (maxScroll > (contentHeight - lineHeight - 3)) {
            scrollY = (contentHeight - lineHeight - 3 - maxScroll);
        } else {
            scrollY = 0;
        }
    }

    /**
     * Get the link slots of a given item, creating the list if needed.
     *
     * @param item
     *            to be processed.
     * @return the slots of the item.
     */
    public final Vector getMessagesFor(Object item) {
        Vector h3 = null;
        if (!itemMap.isEmpty()) {
            h3 = (Vector) itemMap.get(item);
        }

        if (h3 == null) {
            h3 = new Vector();
            itemMap.put(item, h3);
        }

        return h3;
    }

    /**
     * Register an item in the custom table.
     *
     * @param item
     * @return true if this item was not already there.
     */
    public final boolean addItem(Object item) {
        int index = indexOfItem(item);

        if (index == -1) {
            synchronized (items3) {
                items3.addElement(item);
            }

            Vector h2 = new Vector(50);
            messageLists.addElement(h2);

            itemMap.put(item, new Vector());

            return true;
        }
        return false;
    }

    /**
     * Clear all items and their histories.
     */
    public final void reset() {
        items3 = null;
        messageLists = null;

        items3 = new Vector();
        messageLists = new Vector();
        itemMap.clear();
        currentIndex = -1;
        current = null;

        NotificationManager.getInstance().clear();
    }

    /**
     * Create the chat message list.
     *
     * @param size width of the display pane.
     * @param height height of the display pane.
     * @param screen owning screen.
     */
    public ChatMessageList(int size, int height, BaseScreen screen) {
        super(0, 20, 0, 0, 0, 0, screen);

        // Store the size of the display pane.
        width = size;
        gap = width;
        updateWidth();

        contentHeight = height;

        items3 = new Vector();
        messageLists = new Vector();
        listState = new SenderColors();

        initLayout(screen);

        int screenWidth = BaseScreen.getScreenWidth();

        textWidth2 = screenWidth - 5 - 1 - 2;

        itemMap = new Hashtable();
    }

    /**
     * Load the fonts and set up the scroller.
     *
     * @param base
     */
    public final void initLayout(BaseScreen base) {
        // Get the font
        labelFont = UiHelper.getFontBySize(UiHelper.getLayoutScale());
        labelBaseline = UiHelper.getBaseline(labelFont);

        // Get the font
        textFont = UiHelper.getFontByKind(UiHelper.getUiScale());
        textBaseline = UiHelper.getBaseline(textFont);

        if (boldFont != null) {
            boldFont = null;
            getBoldFont();
        }

        lineHeight = textFont.getHeight();

        // Initialize the scroller cell
        if (scroller == null) {
            scroller = new RosterItemCell(base, gap, lineHeight);
        } else {
            scroller.setHeight(lineHeight);
        }

        plainLineHeight = selectFirst(false);
    }

    /**
     * Receive a text message.
     *
     * @param text
     * @param contactName
     */
    public final void postMessage(String text, String contactName) {
        if (current instanceof RosterItem) {
            RosterItem item = (RosterItem) current;

            if (!autoAddedItems.contains(current) && item.getPresence() == 5 && item.hasFeature("notifiable-on")) {
                autoAddedItems.addElement(current);

                removeMatching(current, "");

                Object o = current;

                appendLines(o, "",
                        AppState.getText((short) 743,
                                (item.nickname != null && !item.nickname.equals(""))
                                ? item.nickname : item.getName()));
            }
        }
        addMessageInternal(null, null, text, null, contactName);
    }

    /**
     * Remove all the lines in the list starting with a given string.
     *
     * @param item
     * @param header
     */
    public final void removeMatching(Object item, String header) {
        header = SYS + header + SYS_END;

        int index = indexOfItem(item);

        if (index != -1) {
            Vector lines = (Vector) messageLists.elementAt(index);
            boolean modified = false;

            for (int i = lines.size() - 1; i >= 0; i--) {
                MessageLine m = (MessageLine) lines.elementAt(i);

                String t = m.text;

                if (t != null && t.startsWith(header)) {
                    lines.removeElementAt(i);

                    modified = true;
                }
            }

            // If there was modification
            if (modified) {
                updateScroll();

                getScreen().setProgress(-1);

                AppController.getInstance().repaintCanvas();
            }
        }
    }

    /**
     * Find the link ranges in a text.
     *
     * @param text
     * @return the ranges found, or null.
     */
    public static final Vector findLinks(String text) {
        if (text.length() >= 7) {
            String lower = text.toLowerCase();
            int length = lower.length();
            Vector links = null;
            for (int i = 0; i < linkMarkers.length; i++) {
                int end = 0;
                int markerLength = linkMarkers[i].length();
                while (true) {
                    int markerIndex = lower.indexOf(linkMarkers[i], end);
                    if (markerIndex == -1) {
                        break;
                    }
                    int start = markerIndex + markerLength;
                    end = start;
                    // Scan up to the first terminator
                    scan: while (end < length) {
                        int t = 0;
                        char c = lower.charAt(end);
                        end++;
                        for (; t < urlTerminators.length; t++) {
                            if (c == urlTerminators[t]) {
                                end--;
                                break scan;
                            }
                        }
                    }
                    if (end != -1 && end - start >= 3) {
                        int dot = lower.indexOf('.', start);
                        if (dot > start && dot < end - 1) {
                            switch (i) {
                                case 1:
                                    if (end - start >= wwwPrefixChars.length) {
                                        wwwPrefixChars[0] = '\0';
                                        wwwPrefixChars[1] = '\0';
                                        wwwPrefixChars[2] = '\0';
                                        wwwPrefixChars[3] = '\0';
                                        lower.getChars(start, start + wwwPrefixChars.length, wwwPrefixChars, 0);
                                        if (wwwPrefixChars[0] == 'w' && wwwPrefixChars[1] == 'w'
                                                && wwwPrefixChars[2] == 'w' && wwwPrefixChars[3] == '.') {
                                            continue;
                                        }
                                    }
                                    break;
                                case 2:
                                    if (markerIndex - urlPrefixChars.length >= 0) {
                                        urlPrefixChars[0] = '\0';
                                        urlPrefixChars[1] = '\0';
                                        urlPrefixChars[2] = '\0';
                                        urlPrefixChars[3] = '\0';
                                        urlPrefixChars[4] = '\0';
                                        urlPrefixChars[5] = '\0';
                                        urlPrefixChars[6] = '\0';
                                        lower.getChars(markerIndex - urlPrefixChars.length, markerIndex, urlPrefixChars, 0);
                                        if (urlPrefixChars[0] == 'h' && urlPrefixChars[1] == 't' && urlPrefixChars[2] == 't'
                                                && urlPrefixChars[3] == 'p' && urlPrefixChars[4] == ':'
                                                && urlPrefixChars[5] == '/' && urlPrefixChars[6] == '/') {
                                            continue;
                                        }
                                        boolean terminated = false;
                                        for (int k = 0; k < urlTerminators.length; k++) {
                                            if (urlPrefixChars[6] == urlTerminators[k]) {
                                                terminated = true;
                                                break;
                                            }
                                        }
                                        if (!terminated) {
                                            continue;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (links == null) {
                                links = new Vector(10);
                            }
                            links.addElement(new LinkRange(markerIndex, end, (byte) 0));
                        }
                    }
                }
            }
            return links;
        }
        return null;
    }

    /**
     * Add a regular chat message.
     * @param item
     * @param name
     * @param text
     */
    private void addMessageInternal(Object item, String name, String text, String displayName, String from) {
        String sender = null;

        if (item != null) {
            addItem(item);
            sender = name;
        }

        if (text.length() > 0) {
            int ci;

            StringBuffer buf = new StringBuffer(100);

            buf.append(HEAD);
            buf.append((sender != null) ? sender : AppState.getText((short) 555));
            buf.append(HEAD_END);

            // Add the time.
            buf.append("");
            buf.append(RosterList.formatTime(System.currentTimeMillis()));
            buf.append("");

            // Save quiet state.
            boolean quiet;

            if (item != null) {
                ci = indexOfItem(item);
                quiet = false;
            } else {
                ci = currentIndex;
                quiet = true;
            }

            // Add line to history
            if (ci != -1) {
                Vector sv = (Vector) messageLists.elementAt(ci);

                // Remove the first record if needed
                if (sv.size() + 1 > 50) {
                    sv.removeElementAt(0);
                }

                MessageLine m = new MessageLine(buf.toString(), quiet);
                sv.addElement(m);

                Object selectedItem = AppController.getInstance().getFx().getSelectedItem2();

                if (selectedItem instanceof RosterItem && quiet) {
                    RosterItem selected = (RosterItem) selectedItem;
                    RosterEntry bc = selected.getEntry();

                    if (bc.isNimbuzzNetwork() && !bc.isBot()) {
                        int mark = (sender == null) ? 1 : 0;
                        ChatController ct = new ChatController(4, null, AppState.getSeparator(mark), 0);
                        m.addPart((Object) ct);

                        if (sender == null && from != null && !selected.isHidden()) {
                            NotificationManager.getInstance().add(from, m, this);
                        }
                    }
                }

                // Parse the text for markup
                MessageLine messages[];

                MessageLine mine = MessageLine.parseMessage(text, ci);

                if (mine.type != 2) {
                    String[] comps = RosterList.wrapText(mine.text, labelFont, textWidth2, textWidth2, true);

                    messages = new MessageLine[comps.length];

                    for (int i = 0; i < comps.length; i++) {
                        messages[i] = new MessageLine(comps[i], false, false);
                    }
                } else {
                    messages = mine.layoutLines(labelFont, getBoldFont(), textWidth2);
                }

                // Pre-count the number of slots.
                for (int i = 0; i < messages.length; i++) {
                    MessageLine m1 = messages[i];

                    for (int j = 0; m1.parts != null && j < m1.parts.size(); j++) {
                        ChatController ct = (ChatController) m1.parts.elementAt(j);

                        if (ct.charCount == 3) {
                            ItemSlot s = slotAt(ct.xmlDepth);
                            s.count++;
                        }
                    }
                }

                // Remove history that won't be needed because the new message
                // fills up its lines...
                while (sv.size() + messages.length > 50 && sv.size() > 1) {
                    sv.removeElementAt(0);
                }

                int start = 0;

                // Cut the new lines to fit into history
                if (messages.length > 49) {
                    start = messages.length - 49;
                }

                // Add the lines to history
                for (int i = start; i < messages.length; i++) {
                    sv.addElement(messages[i]);
                }

                // Notify in the current chat about a message for another item
                if (item != null && indexOfItem(item) != currentIndex && !(item instanceof Contact)) {
                    appendLines(current, "",
                            AppState.getText((short) 163, sender));
                }

                // Reset scroll
                updateScroll();

                // Display the newly added lines
                AppController.getInstance().repaintCanvas();
            }
        }
    }

    /**
     * Handle a key event.
     *
     * @param keyCode
     * @param action
     * @return
     */
    public final boolean handleKey(int keyCode, int action) {
        // Navigate between the items
        if (action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 &&
                MirroredGraphics.mirrored == 0 || action == Canvas.RIGHT &&
                keyCode != Canvas.KEY_NUM6 && MirroredGraphics.mirrored == 1) {
            if (items3.size() > 1 && currentIndex > 0) {
                currentIndex--;

                current = items3.elementAt(currentIndex);

                RosterScreen.setLetterIndex(RosterScreen.noIndex);

                removeMatching(current, "");

                // Reset scroll
                updateScroll();
            } else {
                return false;
            }
        } else if (action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 &&
                MirroredGraphics.mirrored == 1 || action == Canvas.RIGHT &&
                keyCode != Canvas.KEY_NUM6 && MirroredGraphics.mirrored == 0) {
            if (items3.size() > 1 && currentIndex < (items3.size() - 1)) {
                currentIndex++;

                current = items3.elementAt(currentIndex);

                RosterScreen.setLetterIndex(RosterScreen.noIndex);

                removeMatching(current, "");

                // Reset scroll
                updateScroll();
                return true;
            } else {
                return false;
            }
        } else if (action == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
            RosterScreen list = (RosterScreen) screen;

            // Let the cursor handle the key
            if (RosterScreen.hasLetterSelection() && (list.letterFocused || list.canMoveUp && list.jumpPending)) {
                AppController.getInstance().repaintCanvas();
                return true;
            }

            // Number of pixels for this scroll movement
            int v = -scrollY;

            if (v > 0) {
                int scroll = AppState.getScrollStep();

                if (scroll == 0) {
                    scroll = textFont.getHeight();
                }

                if (scroll > v) {
                    scroll = v;
                }

                scrollY += scroll;

                return true;
            }
        } else if (action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            RosterScreen list = (RosterScreen) screen;

            // Let the cursor handle the key
            if (RosterScreen.hasLetterSelection() && (list.letterFocused || list.canMoveDown && list.jumpPending)) {
                AppController.getInstance().repaintCanvas();
                return true;
            }

            int v = (maxScroll + scrollY) - (contentHeight - lineHeight - 3);

            if (v > 0) {
                int scroll = AppState.getScrollStep();

                if (scroll == 0) {
                    scroll = textFont.getHeight();
                }

                if (scroll > v) {
                    scroll = v;
                }

                scrollY -= scroll;

                return true;
            }
        } else {
            // The keypress has not been consumed.
            return false;
        }

        return true;
    }

    /**
     * Remove an item from history.
     * @param item to be removed.
     */
    public final void removeItem(Object item) {
        int index = indexOfItem(item);

        if (index >= 0) {
            // Free the message Vector of this chat history.
            Vector vec = (Vector) messageLists.elementAt(index);

            if (vec != null) {
                vec.removeAllElements();

                messageLists.removeElementAt(index);
            }

            synchronized (items3) {
                items3.removeElementAt(index);
            }

            if (index == currentIndex) {
                currentIndex = -1;
                current = null;

                listState.resetState();

                AppController.setFormBusy(true);

                if (items3.size() > 0) {
                    selectItem(items3.elementAt(0));
                }
            } else if (index < currentIndex) {
                currentIndex--;
            }

            AppController.getInstance().repaintCanvas();
        }
    }

    /**
     * Close the current item and select the first remaining one.
     */
    public final void refreshStatus() {
        // Forget the notice of the current item.
        autoAddedItems.removeElement(current);

        // Clear previous messages
        Vector vector = (Vector) messageLists.elementAt(currentIndex);
        vector.removeAllElements();

        messageLists.removeElementAt(currentIndex);

        // Reset cursor.
        Vector slots = updateContentHeight();
        slots.removeAllElements();

        RosterScreen list = display.getFx();
        RosterScreen.letterIndex = 0;
        list.jumpPending = false;
        list.lastKeyType = 6;
        RosterScreen.letterSelected = false;
        list.canMoveDown = true;
        list.letterFocused = true;
        list.canMoveUp = true;
        list.previousLetterIndex = 0;

        synchronized (items3) {
            items3.removeElementAt(currentIndex);
        }

        boolean hasItems = items3.size() > 0;

        if (hasItems) {
            listState.onItemRemoved(currentIndex);

            currentIndex = 0;
            current = items3.elementAt(currentIndex);

            updateScroll();
        } else {
            currentIndex = -1;
            current = null;

            listState.resetState();

            NotificationManager.getInstance().clear();
        }

        getScreen().setProgress(-1);

        AppController.getInstance().repaintCanvas();
    }

    /**
     * Remove all contact items and their histories.
     */
    public final void refreshItems() {
        if (items3 != null) {
            synchronized (items3) {
                Vector partList = new Vector(items3.size());

                for (int i = 0; i < items3.size(); i++) {
                    if (items3.elementAt(i) instanceof Contact) {
                        Contact bb = (Contact) items3.elementAt(i);

                        if (bb.online) {
                            AppController.refreshContactStatus(bb.jid);
                        }

                        partList.addElement(items3.elementAt(i));
                    }
                }

                if (partList.size() > 0) {
                    for (int i1 = 0; i1 < partList.size(); i1++) {
                        int itemIndex = items3.indexOf(partList.elementAt(i1));

                        Vector chatHistory = (Vector) messageLists.elementAt(itemIndex);
                        chatHistory.removeAllElements();

                        messageLists.removeElementAt(itemIndex);
                        items3.removeElementAt(itemIndex);
                    }
                }

                currentIndex = items3.indexOf(current);

                if (currentIndex == -1 && current != null) {
                    current = items3.size() > 0 ? items3.elementAt(0) : null;
                    currentIndex = items3.size() > 0 ? 0 : -1;
                }
            }
        }
    }

    /**
     * @param item
     * @return index inside the item vector.
     */
    private int indexOfItem(Object item) {
        synchronized (items3) {
            int index = -1;

            if (items3 != null && items3.size() > 0) {
                index = items3.indexOf(item);

                if (index == -1) {
                    if (item instanceof RosterItem) {
                        boolean work = true;
                        for (int i = 0, len = items3.size(); work && i < len; i++) {
                            Object o = items3.elementAt(i);
                            if (o instanceof RosterItem) {
                                RosterItem b2 = (RosterItem) o;
                                if (b2.sameAs((RosterItem) item)) {
                                    work = false;
                                    index = i;
                                }
                            }
                        }
                    }
                }

                // Find a contact with the same JID, ignoring case.
                if (index == -1) {
                    if (item instanceof Contact) {
                        boolean work = true;

                        Contact bb = (Contact) item;

                        for (int i = 0, len = items3.size(); work && i < len; i++) {
                            Object o = items3.elementAt(i);

                            if (o instanceof Contact) {
                                Contact b2 = (Contact) o;

                                if (b2.jid.toLowerCase().equals(bb.jid.toLowerCase())) {
                                    index = i;
                                    work = false;
                                }
                            }
                        }
                    }
                }
            }

            return index;
        }
    }

    /**
     * Return string concatenating all message lines in item's message list.
     * @param item for which message is return.
     * @return message string.
     */
    public final String getItemText(Object item) {
        StringBuffer mes = new StringBuffer(5000);
        int index = indexOfItem(item);

        try {
            Vector assocHistory = (Vector) messageLists.elementAt(index);
            MessageLine ms;

            StringBuffer msg;

            for (int i = assocHistory.size() - 1; i >= 0; i--) {
                msg = new StringBuffer(200);

                ms = (MessageLine) assocHistory.elementAt(i);

                if (!isSystemText(ms.text)) {
                    if (ms.text == null && ms.parts != null) {
                        for (int i1 = 0; i1 < ms.parts.size(); i1++) {
                            msg.append(ms.getPart(i1));
                        }
                    } else {
                        msg.append(ms.text.trim());
                    }
                } else if (mes.toString().compareTo("") != 0) {
                    break;
                }

                mes.insert(0, msg.toString());
            }
        } catch (Exception ex) {
        }

        return mes.toString();
    }

    /**
     * Render the chat history.
     *
     * @param g
     */
    public final void paint(MirroredGraphics g) {
        int labelH = labelFont.getHeight();
        int contentH = textFont.getHeight();
        final int sw = BaseScreen.getScreenWidth();
        final int sh = BaseScreen.getScreenHeight();
        final int tbh = screen.getBottomBarHeight();
        // Get the display pane's top-most and bottom-most pixel.
        final int top = this.y + lineHeight;
        int slotLast = -1;
        final int bottom = this.y + contentHeight;
        int seenColor2 = 0x336699;
        int seenColor1 = 0x6699cc;

        // Skip painting, if no items
        if (items3.size() > 0) {
            scroller.bind(g, items3, currentIndex, this.x, this.y, 0);

            // Set the clipping region
            g.setClip(0, screen.getTop() + lineHeight + 2, sw, sh - tbh);

            int y = this.y + (lineHeight + 3) + scrollY;

            // Refresh the localized sender text of highlighted lines.
            if (UiHelper.localeLoaded && messageLists != null) {
                for (int i8 = 0, len = messageLists.size(); i8 < len; i8++) {
                    Vector h4 = (Vector) messageLists.elementAt(i8);

                    for (int i = 0; i < h4.size(); i++) {
                        MessageLine ms = (MessageLine) h4.elementAt(i);

                        if (ms.highlighted && ms.text != null) {
                            int q1 = ms.text.indexOf(">");
                            int p1 = ms.text.indexOf(HEAD_END, q1);

                            if (p1 != -1 && q1 != -1) {
                                String s = AppState.getText((short) 555);
                                ms.text = ms.text.substring(0, q1 + 1) + s
                                        + ms.text.substring(p1, ms.text.length());

                                h4.setElementAt(ms, i);
                            }
                        }
                    }

                    messageLists.setElementAt(h4, i8);
                }

                UiHelper.localeLoaded = false;
            }

            Vector h = (Vector) messageLists.elementAt(currentIndex);

            boolean endAlpha;

            if (current instanceof RosterItem) {
                RosterItem bc = (RosterItem) current;
                bc.setChanged(false);

                endAlpha = (bc.getPresence() != 5 || bc.isActive());

                seenColor1 = listState.getColor(currentIndex, ((RosterItem) current).getId(), true);
                seenColor2 = listState.getColor(currentIndex, ((RosterItem) current).getId(), false);
            } else {
                if (current instanceof Contact) {
                    Contact ce = (Contact) current;
                    ce.pending = false;
                }
                if (current instanceof AbstractGroup) {
                    AbstractGroup gb = (AbstractGroup) current;
                    gb.expanded = false;
                }
                endAlpha = true;
            }

            int shw = 0;

            if (tbh > 0) {
                shw = 1;
            }

            // Show list of chat messages
            int h2 = selectFirst(true);
            int slot = -1;

            for (int i2 = 0, n = h.size(); i2 < n; i2++) {
                MessageLine m = (MessageLine) h.elementAt(i2);

                String text = m.text;

                int ih = (!isSystemText(text)) ? h2 : plainLineHeight;

                // Skip what is out of the screen
                if (y + ih <= this.y + lineHeight + 3 || y >= this.y + contentHeight) {
                    y += ih;
                    continue;
                }

                // Display the header line
                if (text != null && text.startsWith(HEAD)) {
                    int q2 = text.indexOf(HEAD_END, 1);
                    String headerStr = text.substring(6, q2);

                    String timestamp = text.substring(q2 + 7, q2 + 7 + 5);

                    if (!headerStr.equals(AppState.getText((short) 555))) {
                        g.setColor(0x6699cc);

                        if (!(current instanceof RosterItem)) {
                            seenColor1 = listState.getColor(currentIndex, headerStr, true);
                            seenColor2 = listState.getColor(currentIndex, headerStr, false);
                        }

                        UiHelper.drawGradientBox(g, 0, y, width - shw, contentH, seenColor1, seenColor2, true);
                    } else {
                        UiHelper.drawGradientBox(g, 0, y, width - shw, contentH, 0xfe6500, 0xcd3400, true);
                    }

                    int nx;

                    if (!endAlpha) {
                        g.setColor(0x777777);
                    } else {
                        g.setColor(0xffffff);
                    }

                    g.setFont(textFont);

                    nx = width - 3 - shw - textFont.stringWidth(timestamp);

                    g.drawText(
                            RosterList.truncateText(textFont, nx - 3, headerStr),
                            2, y + textBaseline, Graphics.BASELINE | Graphics.LEFT);

                    g.setFont(labelFont);
                    g.drawText(timestamp, width - 3 - shw, y + labelBaseline,
                            Graphics.BASELINE | Graphics.RIGHT);

                    Vector parts = m.parts;

                    if (parts != null) {
                        ChatController ctrl = (ChatController) parts.elementAt(0);

                        int midY = y + (contentH >> 1);
                        Image icon = null;

                        if (ctrl.layoutMode != 1000) {
                            icon = AppState.loadImage(ctrl);
                        }

                        if (icon != null) {
                            icon.getHeight();

                            if (ctrl.charCount == 4) {
                                int doneY = midY - (icon.getHeight() >> 1);
                                g.drawImage(icon, nx - 6 - icon.getWidth(), doneY,
                                        Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                } else if (text != null && text.startsWith(SYS)) {
                    g.setColor(0xffd270);
                    g.fillRect(0, y, width - shw, labelH);

                    int sepIndex = text.indexOf(SYS_END, 1);
                    text = text.substring(sepIndex + 1);

                    if (!endAlpha) {
                        g.setColor(0x777777);
                    } else {
                        g.setColor(0x000000);
                    }

                    g.setFont(labelFont);
                    g.drawText(text, 2, y + textBaseline, Graphics.BASELINE | Graphics.LEFT);
                } else {
                    if (!endAlpha) {
                        g.setColor(0x777777);
                    } else {
                        g.setColor(0x000000);
                    }

                    g.setFont(labelFont);

                    Vector parts = m.parts;

                    if (parts != null) {
                        int x2 = 2;
                        int size = parts.size();

                        for (int i = 0; i < size; i++) {
                            ChatController ctrl = (ChatController) parts
                                    .elementAt(i);

                            if (ctrl.charCount == 2 && ctrl.formAction != null) {
                                Image icon = AppState.loadImage(ctrl);

                                if (icon != null) {
                                    g.drawImage(icon, x2, y + (h2 - icon.getHeight()) / 2 - 1,
                                            Graphics.TOP | Graphics.LEFT);
                                    x2 += icon.getWidth();
                                } else {
                                    x2 += AppState.getIconWidth();
                                }
                            } else {
                                Font fnt2 = labelFont;

                                if (!endAlpha) {
                                    g.setColor(0x777777);
                                } else {
                                    g.setColor(0x000000);
                                }

                                boolean href = false;

                                // Hyperlink part
                                if (ctrl.charCount == 3 && ctrl.formAction != null) {
                                    href = true;
                                    // Set up the font
                                    g.setColor(0x0000ff);

                                    boldFont = getBoldFont();
                                    fnt2 = boldFont;
                                }

                                g.setFont(fnt2);

                                String display = ctrl.formAction;

                                int y2 = (centerText)
                                        ? (y + (h2 - fnt2.getHeight()) / 2) : y;

                                try {
                                if (href) {
                                    if (y2 > (top - fnt2.getHeight()) && y2 < bottom) {
                                        int w,
                                        h1;

                                        w = fnt2.stringWidth(display);
                                        h1 = fnt2.getHeight();

                                        ItemSlot s = slotAt(ctrl.xmlDepth);

                                        if (slot != ctrl.xmlDepth) {
                                            if (s.hitAreas == null) {
                                                s.hitAreas = new Vector();
                                            } else {
                                                s.hitAreas.removeAllElements();
                                            }

                                            slot = ctrl.xmlDepth;
                                        }

                                        int hy = y2 + Math.abs(scrollY);
                                        int h3 = fnt2.getHeight();

                                        if (s.hitAreas == null) {
                                            s.hitAreas = new Vector();
                                        }

                                        int[] arr = new int[] {x2, hy, w, h3};
                                        s.hitAreas.addElement(arr);

                                        // Set the slot position and dimension.
                                        if (ctrl.xmlDepth != slotLast) {
                                            if (s.x == 0 && s.y == 0) {
                                                s.setBounds(x2, y2 + Math.abs(scrollY),
                                                        w, fnt2.getHeight());
                                            }

                                            slotLast = ctrl.xmlDepth;
                                        }

                                        if (ctrl.xmlDepth == ((RosterScreen) screen)
                                                .getLetterIndex()) {
                                            g.fillRect(x2, y2,
                                                    fnt2.stringWidth(display),
                                                    fnt2.getHeight());
                                            g.setColor(0xffffff);
                                        }
                                    }
                                }
                                } catch (Exception ex) {
                                }

                                g.drawText(display, x2, y2,
                                        Graphics.TOP | Graphics.LEFT);
                                x2 += fnt2.stringWidth(display);

                                g.setFont(labelFont);
                            }
                        }
                    } else {
                        // Display only the text
                        int y1;

                        y1 = y;

                        if (centerText) {
                            y1 += (h2 - labelH) / 2;
                        }

                        g.drawText(text, 2, y1, Graphics.TOP | Graphics.LEFT);
                    }
                }

                y += ih;
            }
        }

        // Reset the clipping region
        g.setClip(0, 0, sw, sh);
    }

    /**
     * Return the height of a chat line.
     *
     * @param nav
     * @return
     */
    private int selectFirst(boolean nav) {
        if (!nav) {
            return textFont.getHeight() + 2;
        } else {
            int sp = AppState.getScrollStep() + 4;

            if (sp != 0 && textFont.getHeight() <= sp) {
                return sp;
            } else {
                centerText = false;

                return textFont.getHeight();
            }
        }
    }

    /**
     * Run through every history and re-wrap each run of consecutive
     * plain lines as one block.
     */
    public final void checkAll() {
        for (int i = 0; i < messageLists.size(); i++) {
            Vector lines = null;

            int lineStart = -1;

            StringBuffer microLine = null;

            Vector lines2 = (Vector) messageLists.elementAt(i);

            for (int j = 0; j <= lines2.size(); j++) {
                MessageLine current = null;

                if (j < lines2.size()) {
                    current = (MessageLine) lines2.elementAt(j);
                }

                // If we are in a run of plain lines...
                if (j < lines2.size()
                        && (current.text == null
                        || (current.text.indexOf(HEAD) == -1
                        && current.text.indexOf(SYS) == -1
                        && current.text.indexOf(SYS_END) == -1))) {
                    if (lineStart == -1) {
                        lineStart = j;
                    }

                    // Line made of parts
                    if (current.text == null) {
                        if (lines == null) {
                            lines = new Vector();

                            if (microLine != null) { // raw text before the parts leads them
                                lines.addElement(new ChatController(1, microLine.toString(), -1, -1));
                                microLine = null;
                            }
                        }

                        Vector s = current.parts;

                        for (int k = 0; k < s.size(); k++) {
                            ChatController c = (ChatController) s.elementAt(k);

                            if (lines.size() != 0 && (c.charCount != 2 || c.layoutMode == -1)) {
                                if (lines.size() != 0 && (c.charCount != 2 || c.layoutMode == -1)
                                        && c.charCount != 3) {
                                    ChatController ctrl = (ChatController) lines.lastElement();

                                    switch (ctrl.charCount) {
                                        case 1: {
                                            StringBuffer buf = new StringBuffer(ctrl.formAction);

                                            if (c.formAction != null) {
                                                buf.append(" ");
                                                buf.append(c.formAction);
                                            }

                                            ctrl.formAction = buf.toString();
                                            break;
                                        }

                                        case 2:
                                            lines.addElement(c);
                                            break;

                                        case 3:
                                            lines.addElement(c);
                                            break;

                                        default:
                                            break;
                                    }
                                } else {
                                    lines.addElement(c);
                                }
                            } else {
                                lines.addElement(c);
                            }
                        }
                    } else if (lines != null) { // Raw text after parts: one more text part
                        lines.addElement(new ChatController(1, " " + current.text, -1, -1));
                    } else { // Raw text
                        if (microLine == null) {
                            microLine = new StringBuffer();
                        }

                        if (microLine.length() > 0) {
                            microLine.append(" ");
                        }

                        microLine.append(current.text);
                    }
                } else {
                    // Generate the new lines
                    if ((microLine != null && microLine.length() > 0)
                        || (lines != null && lines.size() > 0)) {
                        MessageLine rs;
                        MessageLine[] res;

                        if (lines != null && lines.size() > 0) {
                            rs = new MessageLine(lines);

                            res = rs.layoutLines(labelFont, getBoldFont(), textWidth2);
                        } else {
                            String[] laidout;

                            laidout = RosterList.wrapText(microLine.toString(), labelFont, textWidth2,
                                    textWidth2, true);

                            res = new MessageLine[laidout.length];

                            for (int z = 0; z < laidout.length; z++) {
                                res[z] = new MessageLine(laidout[z], false, false);
                            }
                        }

                        // Remove old lines
                        if (res.length > 1) {
                            for (int k2 = lineStart; k2 < j; k2++) {
                                lines2.removeElementAt(lineStart);
                            }

                            // Add the new lines
                            for (int k2 = res.length - 1; k2 >= 0; k2--) {
                                lines2.insertElementAt(res[k2], lineStart);
                            }
                        }

                        microLine = null;

                        // Continue after the new lines.
                        j = lineStart + (res.length - 1);

                        lineStart = -1;
                        lines = null;
                    }

                    System.gc();
                }
            }
        }
    }

    /**
     * Append wrapped text lines with a header to the history of an item.
     *
     * @param item
     * @param header
     * @param text
     */
    public final int appendLines(Object item, String header, String text) {
        int index = indexOfItem(item);

        // If the item is found.
        if (index >= 0) {
            int diff = 0;

            Vector assocHistory = (Vector) messageLists.elementAt(index);
            String[] substrings = RosterList.wrapText(text, textFont, width - 4, width - 4, true);

            while (assocHistory.size() + substrings.length > 50) {
                MessageLine ms = (MessageLine) assocHistory.elementAt(0);

                if (!isSystemText(ms.text)) {
                    diff += selectFirst(true);
                } else {
                    diff += selectFirst(false);
                }

                int previous = -2;

                // Mark the slots of the removed line.
                if (ms.parts != null) {
                    for (int i = 0; i < ms.parts.size(); i++) {
                        ChatController ctrl = (ChatController) ms.parts.elementAt(i);

                        if (ctrl.charCount == 3 && ctrl.xmlDepth != previous) {
                            previous = ctrl.xmlDepth;
                            ItemSlot slot = slotAt(ctrl.xmlDepth);

                            if (!slot.reported) {
                                slot.reported = true;

                                RosterScreen.noIndex++;
                            }
                        }
                    }
                }

                assocHistory.removeElementAt(0);
            }

            // Remove the diff.
            for (int i1 = 0; i1 < updateContentHeight().size(); i1++) {
                ItemSlot k = slotAt(i1);

                k.setBounds(k.x, k.y - diff, k.width, k.height);
            }

            RosterScreen.letterIndex = updateContentHeight().size();

            RosterScreen.letterIndexInitialized = false;
            RosterScreen.letterSelected = false;

            for (int i = 0; i < substrings.length; i++) {
                MessageLine m = new MessageLine(SYS + header + SYS_END + substrings[i], false, false);
                assocHistory.addElement(m);
            }

            updateScroll();
            AppController.getInstance().repaintCanvas();

            return substrings.length;
        }

        return 0;
    }

    /**
     * Flags an item as holding unread lines (or clears the flag), as painting
     * the item's history clears it.
     */
    public final void mark(Object item) {
        setUnread(item, true);
    }

    public final void unmark(Object item) {
        setUnread(item, false);
    }

    private static void setUnread(Object item, boolean unread) {
        if (item instanceof RosterItem) {
            ((RosterItem) item).setChanged(unread);
        } else if (item instanceof Contact) {
            ((Contact) item).pending = unread;
        } else if (item instanceof AbstractGroup) {
            ((AbstractGroup) item).expanded = unread;
        }
    }
}
