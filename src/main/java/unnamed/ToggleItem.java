/*
 * Draws one focusable labelled item whose mark is a checkbox in mode 1, a radio button in mode 2
 * or images in mode 3. checked2 holds the mark. The int-mode constructor picks the font, derives
 * the box size and line heights, and wraps the text beside the mark. The image constructor chains
 * to it with mode 3, then wraps again around the image width and may enlarge the first-line
 * height. handleKey changes the mark on fire. paint draws the focus band, the mark and then the
 * lines. A disabled item reports zero height, cannot take focus and draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ToggleItem extends ContactListView {
	/**
	 * 1 is a checkbox, 2 a radio button, 3 an image mark.
	 */
	private int mode2;
	public boolean checked2;
	/**
	 * Blocks changes made from keys only; selectFirst still sets the mark.
	 */
	public boolean locked = false;
	private int cbSize;
	private int textOffset;
	private Font font4;
	private String[] lines;
	private int fontHeight;
	public String text;
	public boolean highlighted;
	public boolean enabled = true;
	/**
	 * The height of the first line's band (font or image height plus 4); later lines advance by
	 * fontHeight.
	 */
	private int tsHeight;
	private Image onImage;
	private Image checkedImage;
	private Image defaultImage;

	/** Whether this item has the focus (the item a select key press is for); checked2 is its check mark. */
	public final boolean isChecked() {
		return isActive();
	}

	/**
	 * Sets the mark directly, whatever locked is, and repaints.
	 */
	public final void selectFirst(boolean checked) {
		this.checked2 = checked;
		AppController.getInstance();
		AppController.repaintCanvas();
	}

	/**
	 * The wrap width is textWidth less x, left, the inherited mode, 4 and the mark width. The
	 * image width is used in mode 3 when there is an image; otherwise cbSize is used. For example
	 * 234 - 0 - 2 - 0 - 4 - 10 gives 218.
	 */
	private void layoutText(String text) {
		int mode = this.mode2;
		if (mode == 3 && onImage != null) {
			this.lines = RosterList.wrapText(text, this.font4, this.textWidth - x - left - super.mode - 4 - onImage.getWidth(), this.textWidth - x - left - super.mode - 4 - onImage.getWidth(), true);
		} else {
			this.lines = RosterList.wrapText(text, this.font4, this.textWidth - x - left - super.mode - 4 - this.cbSize, this.textWidth - x - left - super.mode - 4 - this.cbSize, true);
		}
	}

	public final boolean isFocusable() {
		return this.enabled ? true : false;
	}

	public final int getContentHeight() {
		// Returning 0 when disabled takes the item out of the layout.
		return this.enabled ? contentHeight + padding + delay : 0;
	}

	public final boolean handleKey(int keyCode, int gameAction) {
		// Game action 8 is FIRE, and key 53 is excluded. Modes 1 and 3 toggle. Mode 2 only ever
		// sets the mark, and returns false when it was already set.
		if (!this.locked && gameAction == 8 && keyCode != 53) {
			boolean next;
			switch (this.mode2) {
				case 1:
				case 3:
					next = !this.checked2;
					this.checked2 = next;
					return true;
				case 2:
					if (!this.checked2) {
						this.checked2 = true;
						return true;
					}
			}
		}
		return false;
	}

	public final void paint(MirroredGraphics graphics) {
		if (this.enabled) {
			int rowY = this.y;
			int cx;
			int cy;
			int innerTop;
			int innerLeft;
			int topY;
			int dx;
			int iconW;
			if (active) {
				graphics.setColor(0x6699CC);
				// Highlighted items skip the full band and get a band behind each line below
				// instead.
				if (!highlighted) {
					graphics.fillRect(x + left - 1, rowY + padding, textWidth - x - left - mode + 2, contentHeight - 2);
				}
			}

			switch (this.mode2) {
				case 1:
					cx = x + left;
					// The box is vertically centred on the font height, below the padding.
					cy = rowY + padding + (fontHeight - cbSize) / 2;
					graphics.setColor(0xffffff);
					graphics.fillRect(cx + 1, cy + 1, cbSize - 1, cbSize - 1);
					graphics.setColor(0);
					graphics.drawRect(cx, cy, cbSize, cbSize);
					if (this.checked2) {
						graphics.setColor(0xFF6600);
						innerTop = cy + 3;
						innerLeft = cx + 3;
						topY = cx + cbSize - 3;
						graphics.drawLine(innerLeft, innerTop, topY, cy + cbSize - 3);
						graphics.drawLine(cx + 4, innerTop, cx + cbSize - 3, cy + cbSize - 4);
						graphics.drawLine(innerLeft, cy + 4, cx + cbSize - 4, cy + cbSize - 3);
						graphics.drawLine(innerLeft, cy + cbSize - 3, topY, innerTop);
						graphics.drawLine(innerLeft, cy + cbSize - 4, cx + cbSize - 4, innerTop);
						graphics.drawLine(cx + 4, cy + cbSize - 3, topY, cy + 4);
					}
					break;
				case 2:
					cx = x + left;
					cy = rowY + padding + (fontHeight - cbSize) / 2;
					graphics.setColor(0x333333);
					graphics.fillArc(cx, cy, cbSize, cbSize, 0, 360);
					graphics.setColor(0xffffff);
					graphics.fillArc(cx + 1, cy + 1, cbSize - 2, cbSize - 2, 0, 360);
					if (this.checked2) {
						graphics.setColor(0xFF6600);
						graphics.fillArc(cx + 2, cy + 2, cbSize - 4, cbSize - 4, 0, 360);
					}
					break;
				case 3:
					// onImage is always drawn as the base, and checkedImage is overlaid when
					// checked; the constructor makes it onImage if none was given.
					Image image = onImage;
					if (this.checked2) {
						image = checkedImage;
					} else {
						image = null;
					}

					if (onImage != null) {
						graphics.drawImage(onImage, x + left, rowY + padding + contentHeight / 2 - 1, Graphics.VCENTER | Graphics.LEFT);
					}
					if (image != null) {
						graphics.drawImage(image, x + left, rowY + padding + contentHeight / 2 - 1, Graphics.VCENTER | Graphics.LEFT);
					}
			}

			boolean centered = false;
			if (highlighted && top == 65) {
				centered = true;
			}

			if (lines != null && lines.length > 0) {
				if (!active) {
					if (!highlighted) {
						graphics.setColor(0);
					} else {
						graphics.setColor(0x336699);
					}
				} else {
					graphics.setColor(0xffffff);
				}

				// The text starts after the mark plus 4 pixels, or at the left edge in mode 3
				// without an image.
				if (mode2 == 3) {
					if (onImage != null) {
						iconW = onImage.getWidth() + 4;
					} else {
						iconW = 0;
					}
				} else {
					iconW = cbSize + 4;
				}

				graphics.setFont(font4);
				for (int i = 0; i < lines.length; ++i) {
					if (centered) {
						// Centres each line across textWidth: 234 wide with a 100-pixel line gives
						// 67.
						dx = (textWidth - font4.stringWidth(lines[i])) / 2;
					} else {
						dx = 0;
					}

					// Highlighted lines use anchor 20 (TOP|LEFT) at the band top, each with its
					// own fill sized to the string when active. Other lines use 68 (BOTTOM|LEFT),
					// offset by the baseline and centred in tsHeight.
					if (highlighted) {
						if (active) {
							graphics.setColor(0x6699CC);
							graphics.fillRect(x + left + iconW - 1 + dx, rowY + padding - 1, font4.stringWidth(lines[i]) + 1, fontHeight + 3);
							graphics.setColor(0xffffff);
						} else {
							graphics.setColor(0x336699);
						}

						graphics.drawText(lines[i], x + left + iconW + dx, rowY + padding, 20);
					} else {
						graphics.drawText(lines[i], x + left + iconW + dx, rowY + padding + textOffset + (tsHeight - font4.getHeight()) / 2, 68);
					}

					// The first line advances by tsHeight and the rest by fontHeight.
					if (i == 0) {
						rowY += tsHeight;
					} else {
						rowY += fontHeight;
					}
				}
			}
		}
	}

	/**
	 * Passes x 0, height 0 and left 2 whatever the arguments are, and forces mode 3. The chained
	 * constructor wraps before onImage is set, so the text is wrapped again here with the image
	 * width. The first-line height is at least the font height plus 4.
	 */
	public ToggleItem(int x, int y, int width, int height, int top, int left, BaseScreen parentScreen, Font font, Image onImage, Image checkedImage, Image defaultImage, String text) {
		this(0, y, width, 0, top, 2, parentScreen, font, 3, text);
		this.onImage = onImage;
		this.checkedImage = checkedImage;
		this.defaultImage = null;
		if (this.onImage != null && this.checkedImage == null) {
			this.checkedImage = this.onImage;
		}

		if (this.onImage != null && this.defaultImage == null) {
			this.defaultImage = this.onImage;
		}

		layoutText(text);

		if (onImage != null) {
			tsHeight = onImage.getHeight() + 4;
			if (tsHeight < font4.getHeight() + 4) {
				tsHeight = font4.getHeight() + 4;
			}
		} else {
			tsHeight = fontHeight + 4;
		}

		contentHeight = lines.length * tsHeight;
		this.text = text;
	}

	public ToggleItem(int x, int y, int width, int height, int top, int left, BaseScreen parentScreen, Font font, int mode, String text) {
		super(x, y, width, height, top, left, parentScreen);
		int size;
		if (font == null) {
			// With no font given, one is picked by the layout scale.
			size = UiHelper.getLayoutScale();
			this.font4 = UiHelper.getFontBySize(size);
		} else {
			this.font4 = font;
		}

		textOffset = UiHelper.getBaseline(this.font4);
		fontHeight = this.font4.getHeight();
		tsHeight = fontHeight + 4;
		// The box is three quarters of the font height, rounded down to even: a 14-pixel font
		// gives 10.
		cbSize = fontHeight * 3 / 4;
		if (cbSize % 2 != 0) {
			--cbSize;
		}
		mode2 = mode;
		// Derived from the screen width, not the width argument.
		textWidth = BaseScreen.getScreenWidth() - 5 - 1;
		layoutText(text);
		contentHeight = lines.length * tsHeight;
		this.text = text;
	}
}
