/*
 * Scrollable list of message entries drawn inside a fixed viewport, each row showing a status
 * icon, a title and a detail line. setItems supplies the Vector and resets scrolling. paint,
 * handleKey and selectMessage share selectedIndex, scrollY (zero or negative, the offset of the
 * first row) and maxScroll (the total height of all rows). Moving the selection scrolls by whole
 * rows, only as far as needed to bring the row into view. Activating a row opens a form or detail
 * screen chosen by the entry's state.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageListItem extends ContactListView {
    private Vector messages;
    private Image readIcon;
    private Image messageIcon;
    private Image newIcon;   
    private Image voicemailIcon;
    private Image fileIcon;
    private Image authIcon;
    private Font titleFont;
    private Font detailFont;
    private Font readFont;
    /**
     * Stays -1 until a selection exists; getSelectedIndex and handleKey turn it into 0 on first
     * use.
     */
    private int selectedIndex;
    private int itemType;  
    private int rowHeight;  //title + detail
    private int titleBaseline;
    private int detailBaseline;    
    private int titleAreaHeight;
    
    public final boolean isFocusable() {
        return false;
    }
    
    public final int getSelectedIndex() {
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
        return selectedIndex;
    }
    
    public final int getContentHeight() {
        return contentHeight;
    }
    
    private boolean isItemVisible(int i) {
        // Computes the row top relative to the viewport; a row counts as visible only when it lies
        // entirely inside 0..contentHeight. Example: with rowHeight 30, contentHeight 100 and
        // scrollY -30, row 3 starts at 60 and fits, while row 4 starts at 90 and overruns to 120.
        int j = scrollY + i * rowHeight;
        if (j < 0 || j + rowHeight > contentHeight) {
            return false;
        } else {
            return true;
        }
    }
    
    private void markAsRead(AppController msg) {
        // Setting connecting marks the entry read, so paint then uses the read icon and font and
        // omits the new badge. The state update and repaint make the change visible at once.
        msg.connecting = true;
        AppState.updateState(msg.state, msg.avatarHeight, true);
        AppController.getInstance();AppController.repaintCanvas();
    }
    
    public final void setItems(Vector msgs) {
        messages = msgs;
        // maxScroll becomes the total height of all rows. For a null or empty list it stays 0, and
        // the selection and scroll offset keep their previous values.
        maxScroll = 0;
        if (messages != null && messages.size() > 0) {
            maxScroll = messages.size() * rowHeight;
            selectedIndex = 0;
            scrollY = 0;
        }
        AppController.getInstance();AppController.repaintCanvas();
    }
    
    public MessageListItem(int x, int y, BaseScreen screen, int type) { 

        super(0, 20, 0, 0, 0, 0, screen);
        selectedIndex = -1;
        // The given x is the viewport width and y its visible height. type is kept as itemType and
        // passed on when a row is activated.
        width = x;
        gap = width;
        updateWidth();
        contentHeight = y;
        itemType = type;
        Image image = UiHelper.loadIcon("message");
        readFont = UiHelper.getFontBySize(UiHelper.getLayoutScale());
        titleFont = UiHelper.getFontByKind(UiHelper.getLayoutScale());
        detailFont = UiHelper.getFontBySize(UiHelper.getLayoutScale());
        titleBaseline = UiHelper.getBaseline(titleFont);
        detailBaseline = UiHelper.getBaseline(detailFont);
        if (image != null) {
            titleAreaHeight = image.getHeight() + 4;
        }
        // Example: a 16-pixel icon gives a 20-pixel title area; a 22-pixel title font is taller,
        // so the area becomes 26, and with an 18-pixel detail font rowHeight is 26+4+18=48.
        if (titleAreaHeight < titleFont.getHeight()) {
            titleAreaHeight = titleFont.getHeight() + 4;
        }
        rowHeight = titleAreaHeight + 4 + detailFont.getHeight();
    }
    
    public final synchronized void selectMessage(AppController msg) {
        if (messages != null) {
            int i = -1;
            for (int m = 0; m < messages.size(); m++) {
                AppController msg2 = (AppController) messages.elementAt(m);
                // An entry matches on avatarHeight, rawId and audioMimeType, and the first match
                // wins.
                if (msg2.avatarHeight == msg.avatarHeight && msg2.rawId.compareTo(msg.rawId) == 0 && msg2.audioMimeType.compareTo(msg.audioMimeType) == 0) {
                    i = m;
                    break;
                }
            }
            int j = selectedIndex;
            // When no entry matches, the selection is cleared to -1; when the match is already
            // fully visible, no scrolling is done.
            if (i == -1 || isItemVisible(i)) {
                selectedIndex = i;
                return;
            }
            if (i <= j) {  
                if (i < j) {  
                    // Scrolls back by the row distance from the old selection, capped at -scrollY
                    // so the offset never rises above 0.
                    int k = rowHeight * (j - i);
                    int l = -scrollY;
                    if (k > l) {
                        k = l;
                    }
                    scrollY += k;
                }
            } else {
                int i1 = rowHeight * (i - j);
                // This is the room left to scroll forward: the total height minus what is already
                // scrolled past and shown. The move is capped to it.
                int j1 = maxScroll - (-scrollY + contentHeight);
                if (i1 > j1) {
                    i1 = j1;
                }
                scrollY -= i1;
            }
            selectedIndex = i;
        }
    }
    
    public final void paint(MirroredGraphics g) {
        if (messages == null || messages.size() <= 0) {
            return;
        }
        // i is the top of row j on screen. Rows lying wholly outside y..y+contentHeight are
        // skipped rather than drawn, but i still advances by one row for each of them.
        int i = y + scrollY + padding;
        for (int j = 0; j < messages.size(); j++) {
            if (i + rowHeight > y && i < y + contentHeight) {
                int k2 = 4;
                AppController msg = (AppController) messages.elementAt(j);
                Font font = titleFont;
                if (j == selectedIndex) {
                    g.setColor(0x6699cc);
                    g.fillRect(x + 1, i + 1, width - 2, rowHeight - 2);
                }
                
                int k = msg.state;
                Image image = null;
                Image image2 = null;
                if (!msg.connecting) {
                    // Icons are loaded on first need and cached in fields for later paints.
                    if (messageIcon == null) {
                        messageIcon = UiHelper.loadIcon("message");
                    }
                    image = messageIcon;
                } else {
                    if (readIcon == null) {
                        readIcon = UiHelper.loadIcon("readmessage");
                    }
                    image = readIcon;
                }
                // States 5, 6 and 7 add a small overlay icon; any other state shows only the base
                // icon.
                switch (k) {
                case 5: 
                    if (authIcon == null) {
                        authIcon = UiHelper.loadIcon("notificationauth");
                    }
                    image2 = authIcon;
                    break;

                case 6: 
                    if (fileIcon == null) {
                        fileIcon = UiHelper.loadIcon("notificationfile");
                    }
                    image2 = fileIcon;
                    break;

                case 7: 
                    if (voicemailIcon == null) {
                        voicemailIcon = UiHelper.loadIcon("notificationvoicemail");
                    }
                    image2 = voicemailIcon;
                    break;
                }
                if (image != null) {
                    g.drawImage(image, x + 2, i + (rowHeight - image.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                    // k2 serves two purposes: it is the text's x offset after the 2-pixel margin,
                    // and it is the amount taken from textWidth for truncation.
                    k2 = 4 + image.getWidth();
                    if (image2 != null) {
                        // Places the overlay's right-bottom corner at the base icon's right-bottom
                        // corner.
                        g.drawImage(image2, x + 2 + image.getWidth(), i + (rowHeight -  image.getHeight()) / 2 + image.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
                    }
                }
                
                // Unread entries also get the new badge, drawn over the base icon at the same
                // position.
                if (!msg.connecting) {
                    if (newIcon == null) {
                        newIcon = UiHelper.loadIcon("new");
                    }
                    g.drawImage(newIcon, x + 2, i + (rowHeight - image.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                }
                if (j != selectedIndex) {
                    g.setColor(0);
                } else {
                    g.setColor(0xffffff);
                }
                if (msg.connecting) {
                    font = readFont;
                }
                g.setFont(font);
                String s = msg.password;
                g.drawText(RosterList.truncateText(font, textWidth - k2, s), x + 2 + k2, i + titleBaseline + 2, Graphics.LEFT | Graphics.BASELINE);
                g.setFont(detailFont);
                // The detail baseline sits below the title area; entries in state 5 get no detail
                // line.
                int i2 = titleAreaHeight + detailBaseline + 1;
                String s1 = "";
                if (k != 5) {
                    s1 = msg.audioExtension + " " + msg.audioMimeType;
                    g.drawText(RosterList.truncateText(font, textWidth - k2, s1), x + 2 + k2, i + i2, Graphics.LEFT | Graphics.BASELINE);
                }
            }
            i += rowHeight;
        }
    }
    
    public final boolean handleKey(int i, int j) {
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
        // Code 6, unless the key is 56, moves to the next row. Past the last row it wraps to the
        // first row and scrolls to the top.
        if (j == 6 && i != 56) {
            int k = rowHeight;
            int l = selectedIndex + 1;
            if (l >= messages.size()) {
                scrollY = 0;
                selectedIndex = 0;
                return true;
            }
            selectedIndex++;
            if (!isItemVisible(l)) {
                // Scrolls forward one row, capped at the hidden height still below the viewport.
                int i1 = maxScroll - (-scrollY + contentHeight);
                if (k > i1) {
                    k = i1;
                }
                scrollY -= k;
                return true;
            }
            return true;
        } else if (j == 1 && i != 50) {
            int j1 = rowHeight;
            int l1 = selectedIndex - 1;
            if (l1 < 0) {
                // Wrapping to the last row scrolls so the end of the list meets the viewport
                // bottom, but never to a positive offset. Example: maxScroll 150 and contentHeight
                // 100 give scrollY -50.
                scrollY = contentHeight - maxScroll;
                if (scrollY > 0) {
                    scrollY = 0;
                }
                selectedIndex = messages.size() - 1;
                return true;
            }
            selectedIndex--;
            if (!isItemVisible(l1)) {
                int k1 = -scrollY;
                if (j1 > k1) {
                    j1 = k1;
                }
                scrollY += j1;
                return true;
            }
            return true;
        } else if (j == 8 && i != 53 && messages != null && messages.size() > 0) {
            AppController msg = (AppController) messages.elementAt(selectedIndex);
            boolean isAuth = msg.state == 5;
            if (isAuth) {
                // Entries in state 5 act only when this list's itemType is also 5. In that case a
                // RosterItem built from folderName feeds a form, and the current screen is saved
                // as pending.
                boolean isAuthList = itemType == 5;
                if (isAuthList) {
                    msg = (AppController) messages.elementAt(selectedIndex);                   
                    RosterItem roster = new RosterItem(msg.folderName, null, null, null, 8, null);
                    display.setPendingScreen(AppController.getCurrentScreen());
                    display.showForm(1, roster.getEntry(), itemType);
                    return false;
                }
            } else {
                switch (msg.state) {
                default:
                    break;
                // States 1 and 7 mark unread entries read before opening, while state 6 updates
                // AppState directly. States 6 and 7 wrap the entry in a FileEntry for a request
                // form.
                case 1: 
                    if (!msg.connecting) {
                        markAsRead(msg);
                    }
                    display.showUserDetailIdx(msg.state, msg, itemType);
                    break;
                case 2: 
                    display.showUserDetailIdx(msg.state, msg, itemType);
                    break;
                case 6: 
                    FileEntry request = FileEntry.fromItem(msg);
                    AppState.updateState(msg.state, msg.avatarHeight, true);
                    display.showRequestForm(11, request, msg, itemType);
                    break;
                case 7: 
                    FileEntry request1 = FileEntry.fromItem(msg);
                    if (!msg.connecting) {
                        markAsRead(msg);
                    }
                    display.showRequestForm(14, request1, msg, itemType);
                    break;
                }
            }
        }
        return false;
    }
}
