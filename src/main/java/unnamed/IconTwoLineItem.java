/*
 * Focusable row showing an icon on the left with a black title and a grey subtitle stacked beside
 * it, each truncated to fit the remaining width. Its height is fixed in the constructor as the
 * taller of the icon or the two text lines, plus padding above and below. When active, the whole
 * row is filled with a blue highlight before anything else is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconTwoLineItem extends ContactListView {
    private short iconPadding;
    private String subtitle;
    private String title;
    private Font titleFont;
    private Font subtitleFont;
    private Image icon;
    
    public final int getContentHeight() {
        return contentHeight;
    }
    
    public final void paint(MirroredGraphics mirroredgraphics) {
        if (isActive()) {
            mirroredgraphics.setColor(0x6699cc);
            mirroredgraphics.fillRect(0, y, textWidth, contentHeight);
        }
        // The text block starts one padding below the row top, while the icon is centred
        // vertically in the row instead.
        int y1 = y + iconPadding;
        int k = iconPadding;
        mirroredgraphics.drawImage(icon, k, y + contentHeight / 2, Graphics.LEFT | Graphics.VCENTER);
        // k becomes the text column: padding, icon width, then padding again. It is also
        // subtracted from textWidth to give the truncation limit for both lines.
        k += iconPadding + icon.getWidth();
        mirroredgraphics.setColor(0x000000);
        mirroredgraphics.setFont(titleFont);
        mirroredgraphics.drawText(RosterList.truncateText(titleFont, textWidth - k, title), k, y1, Graphics.LEFT | Graphics.TOP);
        y1 += titleFont.getHeight();
        mirroredgraphics.setColor(0x666666);
        mirroredgraphics.setFont(subtitleFont);
        mirroredgraphics.drawText(RosterList.truncateText(subtitleFont, textWidth - k, subtitle), k, y1, Graphics.LEFT | Graphics.TOP);
    }
    
    public final boolean isFocusable() {
        return true;
    }
    
    public final boolean handleKey(int i, int j) {
        return false;
    }
    
    public IconTwoLineItem(int x,int y, int left, int top, int mode, int padding, BaseScreen screen, Image icon, 
    String title, String subtitle, Font titleFont, Font subtitleFont, short small) { 
        
            
        super(0, 20, 0, 0, 0, 0, screen);
        iconPadding = 5;
        this.title = title;
        this.subtitle = subtitle;
        this.subtitleFont = subtitleFont;
        this.titleFont = titleFont;
        this.icon = icon;
        iconPadding = 5;
        // Example: a 24-pixel icon gives 24+10=34, while 16- and 14-pixel fonts give 16+14+10=40,
        // so the row is 40 pixels tall.
        contentHeight = Math.max(this.icon.getHeight() + (iconPadding << 1), this.titleFont.getHeight() + this.subtitleFont.getHeight() + (iconPadding << 1));
    }
}
