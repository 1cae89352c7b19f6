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
     * @see unnamed.HtmlBox#handleChild(unnamed.SplashAdDispatcher, java.lang.String, unnamed.ParseResult)
     */
    public final void handleChild(SplashAdDispatcher item, String context, ParseResult parser) {
        super.handleChild(item, context, parser);
    }

    /* (non-Javadoc)
     * @see unnamed.HtmlBox#handleEnd()
     */
    public final void handleEnd(ParseResult info) {
        int prevIndent = this.cursorY;
        if (parentBox != null) {
            // offsets for scrolling and clipping
            parentBox.scrollBy(prevIndent - parentBox.scrollDelta);
            parentBox.offset += indent;
        }
        this.lines.complete(indent, prevIndent);
    }

    /* (non-Javadoc)
     * @see unnamed.HtmlBox#handleElement(java.lang.String, unnamed.AppState, unnamed.ParseResult, java.util.Hashtable)
     */
    public final void handleElement(String origin, AppState page, ParseResult info, Hashtable attributes) {
		UiComponent label;
		int extraIndent = 0;
		String newCurrentName = origin.toLowerCase();
		tagName = newCurrentName;

		SplashAdDispatcher parent = page.getCurrentElement();
		if (parent != null) {
			attachTo(parent);
			if (parent instanceof HtmlBox) {
				parentBox = (HtmlBox) parent;
			} else {
				parentBox = parent.parentBox;
			}
		}
		applyAttributes(attributes);

		if ("ul".equals(newCurrentName) || "ol".equals(newCurrentName)
			|| "dl".equals(newCurrentName)) {
			if (parentBox != null) {
				if (parentBox instanceof ListBox) {
					extraIndent = this.indentWidth;
					filledBullet = !((ListBox) parentBox).filledBullet;
				}
				// paragraph spacing & indentation
				parentBox.lines.copyTo(this.lines);
				parentBox.scrollTo(parentBox.font.getHeight(), false);
				this.lines.left = parentBox.getLeft()
					+ extraIndent;
				this.lines.top = parentBox.cursorY
					- parentBox.scrollDelta;
				this.indent = parentBox.getIndent() - parentBox.getLeft()
					- extraIndent;
			}
		} else if (parentBox != null && (parentBox instanceof ListBox)) {
			((ListBox) parentBox).itemCounter++;
			this.itemCounter = ((ListBox) parentBox).itemCounter;
			parentBox.scrollTo(this.font.getHeight(), false);

			if ("li".equals(newCurrentName)) {
				// list item spacing & indentation
				this.filledBullet = ((ListBox) parentBox).filledBullet;
				int offset = this.indentWidth;
				if ("ol".equals(parentBox.getTagName())) {
					String numItem = "" + this.itemCounter + ".";
					offset = this.indentWidth
						- this.font.stringWidth(numItem);
					parentBox.handleChild(this, numItem, info);
				} else {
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
					parentBox.addItem(this, label);
					offset -= this.bulletImage.getWidth();
				}
				parentBox.lines.copyTo(this.lines);
				this.lines.left = parentBox.getLeft()
					+ offset;
				this.lines.top = parentBox.cursorY
					- parentBox.scrollDelta;
				this.indent = (parentBox.getIndent() - parentBox.getLeft()
					- offset);
			} else if ("dt".equals(newCurrentName)) {
				// definition entry term
				parentBox.lines.copyTo(this.lines);
				this.lines.left = parentBox.getLeft();
				this.lines.top = parentBox.cursorY
					- parentBox.scrollDelta;
				this.indent = parentBox.getIndent() - parentBox.getLeft();
			} else if ("dd".equals(newCurrentName)) {
				// definition entry description
				parentBox.scrollTo(parentBox.font.getHeight(), false);
				parentBox.lines.copyTo(this.lines);
				this.lines.left = parentBox.getLeft()
					+ this.indentWidth;
				this.lines.top = parentBox.cursorY
					- parentBox.scrollDelta;
				this.indent = parentBox.getIndent() - parentBox.getLeft()
					- this.indentWidth;
			}
		} else {
			return;
		}
		setLines(this.lines);
	}

}
