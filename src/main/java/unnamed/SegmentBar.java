/*
 * Focusable level control drawn under an optional caption. It is either segmentCount boxes filled
 * up to value or, through the second constructor, one continuous bar whose value is a pixel width.
 * Two action codes step value down or up through setValue, which clamps it and can request a
 * repaint. With vertical set, the boxes grow taller from left to right as a staircase sharing one
 * bottom edge.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SegmentBar extends ContactListView {
    public boolean disabled;
    public boolean repaintOnChange;
    private int segmentCount;
    private Font captionFont;
    private String caption;
    private int availableWidth;
    int segmentHeight;          
    private int segmentWidth;   
    private int segmentGap;     
    private boolean vertical;   
    public int value;
    private int filledEnd;
    private boolean allowZero;
    private boolean continuous;
    
    public final void setX(int x) {
        this.x = x;
    }
    
    public final void setValue(int i) {

        int j = segmentCount;
        // The upper bound is the segment count, or the segment's pixel width in continuous mode.
        // Above it the value becomes the bound, below 0 it becomes 0, and 0 itself is ignored
        // unless allowZero holds.
        if (continuous) {
            j = segmentWidth;
        }
        if (i <= j) {
            if (i >= 0) {
                if (allowZero || i != 0)
                {
                    value = i;
                }
            }
            else
            {
                value = 0;
            }
        }
        else
        {
            value = j;
        }
        
        if (repaintOnChange) {
            AppController.getInstance();AppController.repaintCanvas();
        }
    }
    
    public final void paint(MirroredGraphics g) {
        int i = y;
        
        if (active) {
            UiHelper.drawGrayBar(g, x + left - 1, i + padding - 1, (textWidth - x - left) - mode + 2, contentHeight + 4);
        }
        
        if (caption != null && caption.length() > 0) {
            if (active) {
                g.setColor(0xffffff);
            } else {
                g.setColor(0x000000);
            }
            g.setFont(captionFont);
            g.drawText(caption, x + left, i + padding, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(0x000000);
        // Space for the caption line is reserved even when no caption is set, matching
        // contentHeight.
        i += padding + captionFont.getHeight() + 2;
        int j = x + left;
        int k;
        if (vertical) {
            // In vertical mode the first box is shortest and shifted down, and each later box
            // grows by segmentGap and moves up by the same amount. Example: height 20 with 4
            // segments gives a gap of 5 and heights 5, 10, 15, 20 with their bottoms aligned.
            k = segmentHeight - segmentGap * (segmentCount - 1);
            i += segmentHeight - k;
        } else {
            k = segmentHeight;
        }
        filledEnd = 0;
        
        int l = segmentWidth;
        for (int i1 = 0; i1 < segmentCount; i1++) {
            if (!continuous) {
                // Box n is filled orange when value is at least n.
                if (i1 + 1 <= value) {
                    g.setColor(0xff6600);
                    filledEnd = j;
                } else {
                    g.setColor(0xffffff);
                }
            } else {
                g.setColor(0xff6600);
                l = value;
                filledEnd += j;
            }
            if (continuous) {
                g.setColor(0xcecece);
                g.fillRect(j, i, segmentWidth, k);
                g.setColor(0xff9900);
                // Continuous mode paints a grey track of full segment width, then an orange fill
                // value-3 pixels wide, inset by 2.
                g.fillRect(j + 2, i + 2, l - 3, k - 3);
            } else {
                g.fillRect(j, i, l, k);
            }
            g.setColor(0x000000);
            g.drawRect(j, i, segmentWidth, k);
            j += segmentWidth + 2;
            if (vertical) {
                k += segmentGap;
                i -= segmentGap;
            }
        }
    }
    
    public SegmentBar(int x,int y,int left, int top, int mode, int padding, BaseScreen screen, Font font, String caption, int segmentHeight, int segmentCount, boolean vertical) {
        super(x, y, left, top, mode, padding, screen);
        filledEnd = 0;
        allowZero = true;
        continuous = false;
        disabled = false;
        repaintOnChange = true;
        value = 0;
        if (font == null) {
            this.captionFont = UiHelper.getDefaultFont();
        } else {
            this.captionFont = font;
        }
        this.caption = caption;
        
        this.segmentHeight = segmentHeight;
        this.segmentCount = segmentCount;
        this.vertical = vertical;
        availableWidth = (textWidth - this.x - this.left) - this.mode;
        // Each segment leaves a 2-pixel gap. Example: with 200 pixels available and 5 segments,
        // each is (200-10)/5=38 wide and the preferred width is 5*40=200.
        segmentWidth = (availableWidth - 2 * this.segmentCount) / this.segmentCount;
        contentHeight = captionFont.getHeight() + 2 + this.segmentHeight;
        if (this.vertical) {
            segmentGap = this.segmentHeight / this.segmentCount;
        }
    }
    
    public SegmentBar(int x, int y, int left, int top, int mode, int padding, BaseScreen screen, Font font, String caption, int height) {
        // Builds a captionless, horizontal, one-segment bar with fixed layout values. It then
        // turns on continuous mode, so value runs from 0 to segmentWidth.
        this(0, 17, 2, 0, 6, 6, screen, font, null, height, 1, false);
        continuous = true;
    }
    
    public final int getContentHeight() {
        return contentHeight + padding + delay;
    }
    
    public final int getPreferredWidth() {
        return segmentCount * (segmentWidth + 2);
    }
    
    public final int getX() {
        return x;
    }
    
    public final int resetScroll() {
        return left;
    }
    
    public final int getRightMargin() {
        return mode;
    }
    
    public final boolean isFocusable() {
        if (!disabled) {
            return true;
        }
        return false;
    }
    
    public final boolean handleKey(int i, int j) {
        if (disabled) {
            return false;
        }
        // Action 2 decrements unless the key is 52, and action 5 increments unless the key is 54;
        // a disabled bar consumes nothing.
        if (j == 2 && i != 52) {      
            setValue(value - 1);
            return true;
        }
        if (j == 5 && i != 54) {     
            setValue(value + 1);
            return true;
        } else {
            return false;
        }
    }
    
    public final void setToMax() {
        if (!continuous) {
            setValue(segmentCount);
        } else {
            setValue(segmentWidth);
        }
    }
}
