/*
 * Header cell that shows one entry of a list in the middle, with the entries before it to the left
 * and those after it to the right, separated by orange arrows over a grey gradient. bind stores
 * the list, picks the font and position, records the selected entry and paints at once. Entries
 * may be a RosterItem, RosterGroup or Contact, each giving a label and a key used to find its
 * position. With a single entry, the label is simply centred.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RosterItemCell extends ContactListView {
    private Vector items = null;
    private Font font = null;
    private Object item = null;
    /**
     * This field is static, so every instance shares one gradient cache. It is rebuilt lazily with
     * contentHeight+1 colours and cleared by setHeight when the height changes.
     */
    private static int gradientColors[];
    private int textBaseline;

    public final boolean isFocusable() {
        return false;
    }

    public final boolean handleKey(int i, int j) {
        return false;
    }

    public RosterItemCell(BaseScreen screen, int gap, int height) {
        super(0, 20, 0, 0, 0, 0, screen);
        // gap is the cell width used for the background, the bottom border and every truncation
        // limit.
        this.gap = gap;
        contentHeight = height;
    }

    public final void paint(MirroredGraphics g) {

        if (gradientColors == null) 
        {
            gradientColors = UiHelper.createGradient(0xffffff, 0xcecece, contentHeight + 1);
        }

        UiHelper.drawLines(g, x, y, x + gap, -1, gradientColors);
        
        g.setColor(0x999999);
        // Draws the bottom border one pixel below the content height.
        g.drawLine(x, y + contentHeight + 1, (x + gap) - 1, y + contentHeight + 1);

        // k is the arrow size. Each triangle is k pixels wide and spans from y+4 to
        // y+contentHeight-2.
        int k = contentHeight - 6;        
        
        String s = null;
        Object current = item;
        String key = null;
                
        // Takes the selected entry's label and key: display name and JID for a RosterItem, title
        // and key for a RosterGroup, and the JID for both with a Contact. Other types leave both
        // null.
        if (!(current instanceof RosterItem)) 
        {
            if (!(current instanceof RosterGroup)) 
            {
                if (current instanceof Contact) 
                {
                    Contact contact = (Contact) current;
                    s = contact.jid;
                    key = contact.jid;
                }
            }
            else 
            {
                RosterGroup gRosterItem = (RosterGroup) current;
                s = gRosterItem.getTitle();
                key = gRosterItem.key;
            }
        }
        else 
        {
            RosterItem nonGrouppedItem = (RosterItem) current;
           
            s = nonGrouppedItem.getDisplayName();
            key = nonGrouppedItem.getJid();
        }
        
        if (items.size() > 1) 
        {
            s = RosterList.truncateText(font, gap - k * 2, s);
        } 
        else 
        {
            s = RosterList.truncateText(font, gap, s);
        }
        g.setFont(font);
        if (items.size() != 1) 
        {
            
            int i3 = 5;
            
            
            short currentItem = 0;
            // Finds the selected entry's index by comparing keys; if none matches, index 0 is
            // assumed.
            for (int j3 = 0; j3 < items.size(); j3++) 
            {
                String key2 = null;
                Object objForString = items.elementAt(j3);
                
                if (!(objForString instanceof RosterItem)) 
                {
                    if (!(objForString instanceof RosterGroup)) 
                    {
                        if (objForString instanceof Contact) 
                        {
                            Contact contact2 = (Contact) objForString;                           
                            key2 = contact2.jid;
                        }
                    }
                    else 
                    {
                        RosterGroup grpRosterItem = (RosterGroup) objForString;                        
                        key2 = grpRosterItem.key;
                    }
                }
                else 
                {
                    RosterItem nonGrpRosterItem = (RosterItem) objForString;                    
                    key2 = nonGrpRosterItem.getJid();
                }
                if (key2 != null) 
                {
                    if (key2.equals(key)) 
                    {
                        currentItem = (short) j3;
                        break;
                    }
                }
            }

            // 9999 means there is no neighbour. Example with three entries: index 1 gets previous
            // 0 and next 2, index 0 gets only next 1, and index 2 gets only previous 1.
            short previousItem = 9999;
            short nextItem = 9999;
            
            if (currentItem < items.size() - 1 && currentItem > 0) 
            {
                nextItem = (short) (currentItem + 1);
                previousItem = (short) (currentItem - 1);
            }
            else if (currentItem < items.size() - 1 && currentItem == 0) 
            {
                nextItem = (short) (currentItem + 1);
            }
            if (currentItem == items.size() - 1 && currentItem > 0) 
            {
                previousItem = (short) (currentItem - 1);
            }
            
            String centerText = "";
            
            // The centre label gives up room for each arrow shown: k+12 for one arrow, 2k+18 for
            // two.
            if (nextItem == 9999 && previousItem == 9999) 
            {
            	centerText = RosterList.truncateText(font, gap, s);
            }
            else if (nextItem == 9999 && previousItem != 9999 || nextItem != 9999 && previousItem == 9999) 
            {
                centerText = RosterList.truncateText(font, gap - (k + 12), s);
            }
            else if (nextItem != 9999 && previousItem != 9999) 
            {
                centerText = RosterList.truncateText(font, gap - (k + k + 18), s);
            }
            
            StringBuffer leftText = new StringBuffer();
            StringBuffer rightText = new StringBuffer();
            
            for (int j3 = 0; j3 < items.size(); j3++) 
            {
                String title = null;
                Object objForString2 = items.elementAt(j3);
                if (!(objForString2 instanceof RosterItem)) 
                {
                    if (!(objForString2 instanceof RosterGroup)) 
                    {
                        if (objForString2 instanceof Contact) 
                        {
                            Contact contact3 = (Contact) objForString2;
                            title = contact3.jid;
                        }
                    }
                    else 
                    {
                        RosterGroup gItem = (RosterGroup) objForString2;
                        title = gItem.getTitle();
                    }
                }
                else 
                {
                    RosterItem rItem = (RosterItem) objForString2;
                    title = rItem.getDisplayName();
                }
                                
                // Left text collects every title up to the previous entry, and right text every
                // title from the next entry on, joined by spaces.
                if (j3 <= previousItem) 
                {
                    leftText.append((j3 == 0 ? title : (new StringBuffer()).append(" ").append(title).toString()));
                }
                if (j3 >= nextItem) 
                {
                    rightText.append((j3 == nextItem ? title : (new StringBuffer()).append(" ").append(title).toString()));
                }
                String leftString = leftText.toString();
                // When the left titles, centre label and arrows overflow the cell, i3 shifts left
                // by the excess. This keeps the centre label in view while the earliest titles run
                // off the left edge. Example: gap 200, left width 150, centre width 60, k 14 and
                // no next entry give 244, so i3 = 5-244+200 = -39.
                int singleWidth = font.stringWidth(leftString) + font.stringWidth(centerText) + k + 20;
                if (j3 == previousItem && singleWidth > gap && nextItem == 9999) 
                {
                    i3 = i3 - singleWidth + gap;
                }
                int doubleWidth = font.stringWidth(leftString) + font.stringWidth(centerText) + k + k + 25;
                if (j3 == previousItem && doubleWidth > gap && nextItem != 9999) 
                {
                    i3 = i3 - doubleWidth + gap;
                }
                // Left text is drawn at the previous index, once it is complete. The left-pointing
                // arrow follows it, and i3 moves past the arrow to where the centre label goes.
                if (j3 == previousItem) 
                {
                    g.setColor(0x666666);
                    g.drawText(leftString, i3, y + textBaseline + 1, Graphics.LEFT | Graphics.BASELINE);
                    int arrowX = i3 + font.stringWidth(leftString) + 5;
                    i3 = arrowX + k + 5;
                    g.setColor(0xff6600);
                    g.fillTriangle(arrowX, y + contentHeight / 2 + 1, arrowX + k, y + 4, arrowX + k, y + 4 + k);
                }
                if (j3 == currentItem) 
                {
                    g.setColor(0);
                    g.drawText(centerText, i3, y + textBaseline + 1, Graphics.LEFT | Graphics.BASELINE);
                }
                // The right arrow and right text wait for the last iteration, so rightText holds
                // all later titles. The arrow points right and sits 5 pixels after the centre
                // label.
                if (j3 == items.size() - 1 && nextItem != 9999) 
                {
                    int arrowX = i3 + font.stringWidth(centerText) + 5;
                    g.setColor(0xff6600);
                    g.fillTriangle(arrowX + k, y + contentHeight / 2 + 1, arrowX, y + 4, arrowX, y + 4 + k);
                    i3 = arrowX + k + 5;
                    g.setColor(0x666666);
                    g.drawText(rightText.toString(), i3, y + textBaseline + 1, Graphics.LEFT | Graphics.BASELINE);
                }
            }

        }
        else 
        {
            g.setColor(0);
            // A single entry is centred at half the cell width.
            g.drawText(s, gap / 2, y + textBaseline + 1, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    /**
     * paint relies on items, font and item, and only this method sets them, so painting is driven
     * through it.
     */
    public final void bind(MirroredGraphics g, Vector vector, int selIndex, int x, int y, int i) {
        items = vector;
        font = UiHelper.getFontByKind(UiHelper.getLayoutScale());
        this.x = x;
        this.y = y;
        textBaseline = UiHelper.getBaseline(font); 
        item = vector.elementAt(selIndex);
        paint(g);
    }

    public final void setHeight(int i) {

        // Clearing the cache only on a change forces the next paint to rebuild the gradient for
        // the new height.
        if (contentHeight != i) 
        {
            gradientColors = null;
        }
        contentHeight = i;
    }

    public final int getContentHeight() {
        return contentHeight;
    }
}
