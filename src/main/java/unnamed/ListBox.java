/*
 * Lays out HTML list elements (ul, ol, dl and their child tags) by copying the parent box's line
 * geometry and moving its left edge by an indent. handleElement attaches to the current page
 * element and takes the nearest HtmlBox as theme. A list nested in a ListBox adds indentWidth and
 * flips the bullet fill. Each child of a ListBox bumps the parent's counter; an li then gets
 * either a number label (inside ol) or a drawn square bullet. handleEnd passes this box's final
 * scroll position back to the parent.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list element.
 */
public final class ListBox extends HtmlBox {

    /**
     * Creates a new instance of <code>ListBox</code>.
     */
    public ListBox() {
		// The default indent is 10 px, which makes the bullet square indentWidth - 6 = 4 px on
		// each side.
		this.indentWidth = 10;
		this.itemCounter = 0;
		this.bulletImage = null;
		this.filledBullet = true;
    }
    /**
     * Indentation level in pixels to be used for ListBoxes.
     */
    private int indentWidth;
	private int itemCounter;
	private Image bulletImage;
	private  boolean filledBullet;
    
    /* (non-Javadoc)
     * @see unnamed.HtmlBox#handleChild(unnamed.SplashAdDispatcher, java.lang.String, unnamed.DownloadResult)
     */
    public final void handleChild(SplashAdDispatcher item, String context, DownloadResult parser) {
        super.handleChild(item, context, parser);
    }

    /* (non-Javadoc)
     * @see unnamed.HtmlBox#handleEnd()
     */
    public final void handleEnd(DownloadResult info) {
        // scrollY is where this box's content ended; the parent scrolls by that amount minus its
        // own scrollDelta, which carries the list's height over to it.
        int prevIndent = this.scrollY;
        if (theme != null) {
            // offsets for scrolling and clipping
            theme.scrollBy(prevIndent - theme.scrollDelta);
            theme.offset += indent;
        }
        this.lines.setExtent(indent, prevIndent);
    }

    /* (non-Javadoc)
     * @see unnamed.HtmlBox#handleElement(java.lang.String, unnamed.AppState, unnamed.DownloadResult, java.util.Hashtable)
     */
    public final void handleElement(String origin, PageContext page, DownloadResult info, Hashtable attributes) {
		UiComponent label;
		int extraIndent = 0;
		String newCurrentName = origin.toLowerCase();
		text = newCurrentName;

		SplashAdDispatcher parent = page.getCurrentElement();
		if (parent != null) {
			attachTo(parent, true);
			if (parent instanceof HtmlBox) {
				theme = (HtmlBox) parent;
			} else {
				theme = parent.theme;
			}
		}
		applyStyle(attributes);

		if ("ul".equals(newCurrentName) || "ol".equals(newCurrentName)
			|| "dl".equals(newCurrentName)) {
			if (theme != null) {
				if (theme instanceof ListBox) {
					extraIndent = this.indentWidth;
					// Each nesting level flips filledBullet, so a list inside a list draws
					// outlined bullets and a third level draws filled ones again.
					filledBullet = !((ListBox) theme).filledBullet;
				}
				// paragraph spacing & indentation
				theme.lines.copyTo(this.lines);
				theme.scrollTo(theme.font.getHeight(), false);
				// Example: with a parent offset of 0 inside another list, x = 0 + 10 and indent =
				// parent indent - 0 - 10, so the box narrows by the same 10 px it moves right.
				this.lines.x = theme.getOffset()
					+ extraIndent;
				this.lines.y = theme.scrollY
					- theme.scrollDelta;
				this.indent = theme.getIndent() - theme.getOffset()
					- extraIndent;
			}
		} else if (theme != null && (theme instanceof ListBox)) {
			((ListBox) theme).itemCounter++;
			// The parent's counter is incremented for any child tag, not only li, so the third
			// child of an ol is numbered 3.
			this.itemCounter = ((ListBox) theme).itemCounter;
			theme.scrollTo(this.font.getHeight(), false);

			if ("li".equals(newCurrentName)) {
				// list item spacing & indentation
				this.filledBullet = ((ListBox) theme).filledBullet;
				int offset = this.indentWidth;
				if ("ol".equals(theme.getText())) {
					String numItem = "" + this.itemCounter + ".";
					// Example: with a 10 px indent and a label "3." that is 8 px wide, offset is
					// 2, so the text starts right after the number.
					offset = this.indentWidth
						- this.font.stringWidth(numItem);
					theme.handleChild(this, numItem, info);
				} else {
					// The bullet image is drawn once per box and then reused; an outlined bullet
					// first paints the background unless backgroundColor equals -16777216.
					if (this.bulletImage == null) {
						this.bulletImage = Image.createImage(
							this.indentWidth - 6,
							this.indentWidth - 6);
						Graphics g = this.bulletImage.getGraphics();
						g.setColor(textColor);
						if (!this.filledBullet) {
							if (backgroundColor != -16777216) {
								// the background is set; we should
								// erase the bullet prior to drawing an
								// outline
								g.setColor(backgroundColor);
								g.fillRect(
									0,
									0,
									this.indentWidth - 6,
									this.indentWidth - 6);
								g.setColor(textColor);
							}
							g.drawRect(
								0,
								0,
								this.indentWidth - 6,
								this.indentWidth - 6);
						} else {
							g.fillRect(
								0,
								0,
								this.indentWidth - 6,
								this.indentWidth - 6);
						}
					}

					label = new TextItem(
						this.bulletImage,
						this.indentWidth,
						this.indentWidth,
						this.font,
						"");
					label.setAlignFlags(33);

					addComponent(label);
					theme.addItem(this, label);
					// With the default width, offset becomes 10 - 4 = 6 after the bullet label is
					// added.
					offset -= this.bulletImage.getWidth();
				}
				theme.lines.copyTo(this.lines);
				this.lines.x = theme.getOffset()
					+ offset;
				this.lines.y = theme.scrollY
					- theme.scrollDelta;
				this.indent = (theme.getIndent() - theme.getOffset()
					- offset);
			} else if ("dt".equals(newCurrentName)) {
				// definition entry term
				theme.lines.copyTo(this.lines);
				// A dt keeps the parent's left edge; only a dd is indented by indentWidth, after
				// the parent moves down one line of its font.
				this.lines.x = theme.getOffset();
				this.lines.y = theme.scrollY
					- theme.scrollDelta;
				this.indent = theme.getIndent() - theme.getOffset();
			} else if ("dd".equals(newCurrentName)) {
				// definition entry description
				theme.scrollTo(theme.font.getHeight(), false);
				theme.lines.copyTo(this.lines);
				this.lines.x = theme.getOffset()
					+ this.indentWidth;
				this.lines.y = theme.scrollY
					- theme.scrollDelta;
				this.indent = theme.getIndent() - theme.getOffset()
					- this.indentWidth;
			}
		} else {
			// Any other tag whose parent is not a ListBox returns here, so it keeps its current
			// lines and never reaches setLines.
			return;
		}
		setLines(this.lines);
	}

}
