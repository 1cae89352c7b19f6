/*
 * Lays out and draws a scrolling list of word-wrapped items, each with a mark: a checkbox in mode
 * 1, a radio button in mode 2, or icons in mode 3. setItems wraps each item, plus the first line
 * of an optional subtitle, into itemLines. It totals the content height in maxScroll and resets
 * every selection. scrollY is the list's offset and is zero or negative when scrolled. handleKey
 * moves focusIndex up or down, adjusts scrollY so the focused row shows, and toggles marks. paint
 * places rows from y + scrollY. The row height rowHeight + (lines - 1) * lineHeight3 is recomputed
 * in several methods and must stay the same formula everywhere.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectList extends ContactListView {
	/**
	 * In frame mode, frameIndices[i] picks the overlay drawn over item i's icon from imageFrames,
	 * and -1 means no overlay.
	 */
	private Image[] imageFrames;
	private int[] frameIndices;
	public boolean readOnly = false;
	/**
	 * Selects the mark style: 1 for multiple checkboxes, 2 for a single radio choice, 3 for icons.
	 */
	private int selectionMode;
	/**
	 * The height of each wrapped line after an item's first; the first line takes rowHeight.
	 */
	private int lineHeight3;
	private Font titleFont;
	private Image checkedIcon;
	private Image blankIcon;
	private int textBaseline;
	/**
	 * Stays -1 until setItems; handleKey does nothing while it is -1.
	 */
	public int focusIndex = -1;
	/**
	 * One flag per item, reallocated and cleared by every non-empty setItems.
	 */
	public boolean[] selected3;
	private String[][] itemLines;
	private String[] titleLines;
	public String[] subtitles;
	private boolean useSingleImage = false;
	private boolean hasFrames = false;
	private Font itemFont;
	private int rowHeight;
	private int boxSize;
	private int titleHeight = 0;

	/**
	 * The index is ignored; this only scrolls back to the top.
	 */
	public final void skipItem(int index) {
		this.scrollY = 0;
	}

	public final void isItemVisible(int height) {
		this.contentHeight = height;
	}

	/**
	 * With singleImage, paint always draws blankIcon and overlays checkedIcon on selected items.
	 */
	public SelectList(int width, int height, int itemPadding, BaseScreen screen, Image image1, Image image2, boolean singleImage, Font font) {
		this(width, height, itemPadding, screen, image1, image2, font);
		this.useSingleImage = singleImage;
	}

	/**
	 * The itemPadding argument is ignored and 2 is used. Frame mode draws blankIcon and then the
	 * item's frame image.
	 */
	public SelectList(int width, int height, int itemPadding, BaseScreen screen, Image image, Image[] imageArray, int[] indexArray, Font font) {
		this(width, height, 2, screen, image, (Image) null, false, font);
		this.imageFrames = imageArray;
		this.frameIndices = indexArray;
		this.hasFrames = true;
	}

	/**
	 * The two loops together cover every index in order, so each entry is the item index, a space
	 * and its joined lines. Returns null before items are set or while there is no focus.
	 */
	public final synchronized String[] getNumberedLabels() {
		int selectedIndex = this.focusIndex;
		if (itemLines != null && selectedIndex != -1) {
			String[] newArray = new String[itemLines.length];
			int counter = 0;

			int loopIndex;
			for (loopIndex = 0; loopIndex < selectedIndex + 1; ++loopIndex) {
				String item = RosterList.joinStrings(itemLines[loopIndex]);
				newArray[counter++] = "" + loopIndex + " " + item;
			}

			for (loopIndex = selectedIndex + 1; loopIndex < itemLines.length; ++loopIndex) {
				String item = RosterList.joinStrings(itemLines[loopIndex]);
				newArray[counter++] = "" + loopIndex + " " + item;
			}

			return newArray;
		} else {
			return null;
		}
	}

	public final boolean isFocusable() {
		return scrollable;
	}

	public final int getContentHeight() {
		return contentHeight;
	}

	/**
	 * Needs selected3, which setItems creates.
	 */
	public final int countSelected() {
		int count = 0;
		for (int i = 0; i < this.selected3.length; ++i) {
			if (this.selected3[i]) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Sets every flag to the given value, and does nothing before setItems.
	 */
	public final void selectFirst(boolean init) {
		if (this.selected3 != null) {
			for (int i = 0; i < this.selected3.length; ++i) {
				this.selected3[i] = init;
			}
		}
	}

	public final void setSelected(int index, boolean checked) {
		if (this.selected3 != null) {
			this.selected3[index] = checked;
		}
	}

	/**
	 * Wraps the title to width - 4 and sets titleHeight to the line count times the font height
	 * plus padding; 2 lines of a 16-pixel font with padding 2 give 34. If items are already laid
	 * out, that height is added to maxScroll; otherwise layoutItems adds it later.
	 */
	public final void setHeader(String title, Font font) {
		if (font == null) {
			titleFont = UiHelper.getDefaultFont();
		} else {
			titleFont = font;
		}
		int wrapWidth = width - 4;
		titleLines = RosterList.wrapText(title, titleFont, wrapWidth, wrapWidth, true);
		titleHeight = titleLines.length * titleFont.getHeight() + padding;
		if (maxScroll > 0) {
			maxScroll += titleHeight;
		}
	}

	public SelectList(int width, int height, int itemPadding, BaseScreen screen, int mode, Font font) {
		super(0, 20, 0, 0, 0, 0, screen);
		this.useSingleImage = false;
		this.readOnly = false;
		this.focusIndex = -1;
		this.hasFrames = false;
		padding = itemPadding;
		this.width = width;
		gap = this.width;
		updateWidth();
		contentHeight = height;
		selectionMode = mode;
		if (font == null) {
			this.itemFont = UiHelper.getDefaultFont();
		} else {
			this.itemFont = font;
		}

		this.textBaseline = UiHelper.getBaseline(this.itemFont);
		// boxSize is three quarters of the font height, rounded down to an even number: a 15-pixel
		// font gives 11, then 10.
		this.rowHeight = this.itemFont.getHeight() + 4;
		lineHeight3 = itemFont.getHeight();
		this.boxSize = itemFont.getHeight() * 3 / 4;
		if (this.boxSize % 2 != 0) {
			--this.boxSize;
		}
	}

	/**
	 * Mode 3. Rows grow to the icon height plus 4 when the icon is taller than the font.
	 */
	public SelectList(int width, int height, int itemPadding, BaseScreen screen, Image icon1, Image icon2, Font font) {
		this(width, height, itemPadding, screen, 3, font);
		blankIcon = icon1;
		checkedIcon = icon2;
		if (blankIcon == null) {
			rowHeight = itemFont.getHeight() + 4;
		} else if (blankIcon.getHeight() <= itemFont.getHeight()) {
			rowHeight = itemFont.getHeight() + 4;
		} else {
			rowHeight = blankIcon.getHeight() + 4;
		}
	}

	/**
	 * Sums the heights of the rows above to find this row's top relative to the view. The row
	 * counts as visible when its span, plus 4 and one extra line of margin, fits inside
	 * contentHeight. With allowAbove it also counts when its top is above the view. An index out
	 * of range returns false.
	 */
	private boolean isRowVisible(int rowIndex, boolean allowAbove) {
		int totalHeight = 0;
		if (rowIndex >= 0 && rowIndex < itemLines.length) {
			int i;
			for (i = 0; i < rowIndex; ++i) {
				totalHeight += rowHeight + (itemLines[i].length - 1) * lineHeight3;
			}

			i = rowHeight + (itemLines[rowIndex].length - 1) * lineHeight3 + 4 + lineHeight3;
			int absoluteTop = scrollY + titleHeight + totalHeight;
			return absoluteTop < 0 && allowAbove || absoluteTop >= 0 && absoluteTop + i <= contentHeight;
		} else {
			return false;
		}
	}

	/**
	 * If the focused row is off screen, it scrolls so the row's top is shown (row above) or its
	 * bottom meets contentHeight (row below). A row at offset 300 with span 24 and contentHeight
	 * 250 gives scrollY -= 74. It then snaps back to 0 when the first row already sits between the
	 * screen top and the bottom bar. This reads itemLines[0], so it needs items.
	 */
	public final synchronized void scrollToFocus() {
		if (!this.isRowVisible(this.focusIndex, false)) {
			int offset = 0;

			for (int row = 0; row < this.focusIndex; ++row) {
				offset += this.rowHeight + (this.itemLines[row].length - 1) * this.lineHeight3;
			}

			int focusSpan = this.rowHeight + (this.itemLines[this.focusIndex].length - 1) * this.lineHeight3 + 4;
			offset = this.scrollY + this.titleHeight + offset;
			if (offset < 0) {
				this.scrollY += -offset + y;
			} else {
				this.scrollY -= offset + focusSpan - this.contentHeight;
			}
		}

		int firstRowHeight = this.rowHeight + (this.itemLines[0].length - 1) * this.lineHeight3;
		int firstRowSpan = this.rowHeight + (this.itemLines[0].length - 1) * this.lineHeight3 + 4;
		int firstRowBottom = this.scrollY + this.titleHeight + firstRowHeight;
		int topLimit = this.screen.getTop() + this.padding;
		BaseScreen screen = this.screen;
		int bottomPosition = BaseScreen.getScreenHeight() - this.screen.getBottomBarHeight();
		if (this.titleLines == null) {
			if (firstRowBottom >= topLimit && firstRowBottom + firstRowSpan <= bottomPosition) {
				this.scrollY = 0;
			}
		} else if (firstRowBottom - this.titleHeight >= topLimit) {
			this.scrollY = 0;
		}
	}

	/**
	 * The wrap width is availableWidth - x - 4 - startX; width 240, x 0 and startX 18 give 218.
	 * maxScroll ends as the sum of all row heights, plus 4, plus titleHeight when there is a
	 * header.
	 */
	private void layoutItems(String[] items, int startX, int availableWidth) {
		maxScroll = 0;

		for (int index = 0; index < items.length; ++index) {

			String[] lines = RosterList.wrapText(items[index], itemFont, availableWidth - x - 4 - startX, availableWidth - x - 4 - startX, true);
			String[] subtitleLines = null;
			String[] merged = null;
			// Blank or whitespace-only subtitles are skipped, and only the first wrapped subtitle
			// line is kept.
			if (subtitles != null && subtitles[index] != null && !subtitles[index].trim().equals("")) {
				merged = RosterList.wrapText(subtitles[index], itemFont, availableWidth - x - 4 - startX, availableWidth - x - 4 - startX, true);
				if (merged[0] != null) {
					subtitleLines = merged;
				}
			}

			int k;
			if (subtitleLines != null) {
				// Append the first wrapped subtitle line below the item's own lines.
				merged = new String[lines.length + 1];

				for (k = 0; k < lines.length; ++k) {
					merged[k] = lines[k];
				}

				merged[lines.length] = subtitleLines[0];
				lines = merged;
				itemLines[index] = merged;
			} else {
				itemLines[index] = lines;
			}

			k = rowHeight + (lines.length - 1) * lineHeight3;
			maxScroll += k;
		}

		maxScroll += 4;
		if (titleLines != null) {
			maxScroll += titleHeight;
		}
	}

	public final void setItems(String items[]) {
		if (items != null && items.length > 0) {
			int startX;
			// The text indent: the icon width plus 4 in mode 3, otherwise the box plus 8. paint
			// uses the same rule, so both must change together.
			if (selectionMode == 3) {
				if (blankIcon != null) {
					startX = blankIcon.getWidth() + 4;
				} else {
					startX = 4;
				}
			} else {
				startX = boxSize + 8;
			}

			itemLines = new String[items.length][];
			layoutItems(items, startX, width);
			// When the content is taller than the view, the items are wrapped again 7 pixels
			// narrower. This can add lines and raise maxScroll.
			if (this.maxScroll > screen.getViewHeight()) {
				layoutItems(items, startX, width - 7);
			}

			// An existing focus is kept but clamped to the last item; an unset focus becomes 0.
			if (this.focusIndex != -1) {
				if (focusIndex >= itemLines.length) {
					focusIndex = itemLines.length - 1;
				}
			} else {
				focusIndex = 0;
			}

			this.selected3 = new boolean[this.itemLines.length];
			selectFirst(false);
		}

		// Repaints even when items is null or empty, which leaves the previous items in place.
		AppController.getInstance();
		AppController.repaintCanvas();
	}

	public final boolean handleKey(int keyCode, int gameAction) {
		int index;
		if (itemLines != null && itemLines.length > 0 && focusIndex != -1) {
			// Game action 6 is DOWN, and key 56 is excluded. If the focused row shows, focus moves
			// to the next item; a next item not fully visible scrolls by its height, capped at the
			// remaining content. With maxScroll 400, contentHeight 250 and scrollY -120, the
			// remaining content is 30, so a 40-pixel row scrolls 30. Past the last item, focus
			// wraps to the top. If the focused row does not show, the list scrolls one rowHeight
			// and focus stays.
			if (gameAction == 6 && keyCode != 56) {
				index = rowHeight;
				boolean isVisible = isRowVisible(focusIndex, true);
				if (isVisible) {
					int nextIndex = focusIndex + 1;
					if (nextIndex < itemLines.length) {
						++focusIndex;
						isVisible = isRowVisible(nextIndex, true);
						if (!isVisible) {
							index = rowHeight + (itemLines[focusIndex].length - 1) * lineHeight3;
							if (index < contentHeight) {
								nextIndex = maxScroll - (-scrollY + contentHeight);
								if (index > nextIndex) {
									index = nextIndex;
								}

								scrollY -= index;
							} else {
								scrollY -= rowHeight;
							}
						}
					} else {
						scrollY = 0;
						focusIndex = 0;
					}
				} else {
					scrollY -= index;
				}

				return true;
			}

			// Game action 1 is UP, and key 50 is excluded. While scrolled, focus moves up one,
			// scrolling by that row's height if it was hidden, and the step is capped at -scrollY
			// so the list never passes the top. At the top, focus wraps from the first item to the
			// last and the list scrolls to the bottom: contentHeight 250 and maxScroll 400 give
			// -150, clamped to 0 when everything fits.
			if (gameAction == 1 && keyCode != 50) {
				int step = rowHeight;
				int maxStep = -scrollY;
				if (scrollY < 0) {
					int prevIndex = focusIndex - 1;
					if (prevIndex >= 0) {
						--focusIndex;
						if (!isRowVisible(prevIndex, false)) {
							step = rowHeight + (itemLines[focusIndex].length - 1) * lineHeight3;
						} else {
							step = 0;
						}
					}

					if (step > maxStep) {
						step = maxStep;
					}

					scrollY += step;
					return true;
				}

				if (focusIndex == 0) {
					scrollY = contentHeight - maxScroll;
				}

				if (scrollY > 0) {
					scrollY = 0;
				}

				if (focusIndex == 0) {
					focusIndex = itemLines.length - 1;
				} else {
					--focusIndex;
				}

				return true;
			}

			// Fire on a list that is not read-only. Modes 1 and 3 toggle the mark. Mode 2 selects
			// only an unselected item, clearing the others, and returns false when nothing
			// changed.
			if (gameAction == 8 && keyCode != 53 && !this.readOnly) {
				boolean checked;

				switch (selectionMode) {
					case 1:
					case 3:
						checked = !this.selected3[focusIndex];
						this.selected3[focusIndex] = checked;
						return true;
					case 2:
						if (!this.selected3[focusIndex]) {
							selectFirst(false);
							this.selected3[focusIndex] = true;
							return true;
						}
				}
			}
		}

		return false;
	}

	public final void paint(MirroredGraphics graphics) {
		if (itemLines != null && itemLines.length > 0) {
			// Title lines are drawn only when they overlap the view, and a 4-pixel gap follows
			// them.
			int rowY = y + scrollY + padding;
			int itemIndex;
			int itemTextX;
			if (titleLines != null) {
				graphics.setColor(0);
				graphics.setFont(titleFont);
				for (int titleIndex = 0; titleIndex < titleLines.length; ++titleIndex) {
					itemIndex = rowY + titleFont.getHeight();
					if (itemIndex > y && rowY < y + contentHeight) {
						graphics.drawText(titleLines[titleIndex], x + 2, rowY + textBaseline, 68);
					}

					rowY += titleFont.getHeight();
				}

				rowY += 4;
			}

			for (itemIndex = 0; itemIndex < itemLines.length; ++itemIndex) {
				int rowHeightTotal = rowHeight + (itemLines[itemIndex].length - 1) * lineHeight3;
				if (rowY + rowHeightTotal > 0 && rowY + rowHeightTotal > y && rowY < y + contentHeight) {
					int boxYOffset;
					if (itemIndex == focusIndex) {
						// The focus band covers the row's full height less 2 pixels.
						itemTextX = rowHeight + (itemLines[focusIndex].length - 1) * lineHeight3 - 2;
						graphics.setColor(0x6699CC);
						graphics.fillRect(x + 1, rowY + 1, width - 2, itemTextX);
					}

					boolean isSelected;
					switch (selectionMode) {
						case 1:
							itemTextX = x + 2;
							// The box is vertically centred in the first line's band.
							boxYOffset = rowY + (rowHeight - boxSize) / 2;
							isSelected = this.selected3[itemIndex];
							graphics.setColor(0xffffff);
							graphics.fillRect(itemTextX + 1, boxYOffset + 1, boxSize - 1, boxSize - 1);
							graphics.setColor(0);
							graphics.drawRect(itemTextX, boxYOffset, boxSize, boxSize);
							// Six lines draw a three-pixel-thick X inset 3 pixels inside the box.
							if (isSelected) {
								int innerTop = boxYOffset + 3;
								graphics.setColor(0xFF6600);
								int innerLeft = itemTextX + 3;
								graphics.drawLine(innerLeft, innerTop, itemTextX + boxSize - 3, boxYOffset + boxSize - 3);
								graphics.drawLine(itemTextX + 4, innerTop, itemTextX + boxSize - 3, boxYOffset + boxSize - 4);
								graphics.drawLine(innerLeft, boxYOffset + 4, itemTextX + boxSize - 4, boxYOffset + boxSize - 3);
								graphics.drawLine(innerLeft, boxYOffset + boxSize - 3, itemTextX + boxSize - 3, innerTop);
								graphics.drawLine(innerLeft, boxYOffset + boxSize - 4, itemTextX + boxSize - 4, innerTop);
								graphics.drawLine(itemTextX + 4, boxYOffset + boxSize - 3, itemTextX + boxSize - 3, boxYOffset + 4);
							}
							break;
						case 2:
							itemTextX = x + 2;
							boxYOffset = rowY + (rowHeight - boxSize) / 2;
							isSelected = this.selected3[itemIndex];
							graphics.setColor(0x333333);
							// A dark disc with a white inner disc, plus an orange dot when
							// selected.
							graphics.fillArc(itemTextX, boxYOffset, boxSize, boxSize, 0, 360);
							graphics.setColor(0xffffff);
							graphics.fillArc(itemTextX + 1, boxYOffset + 1, boxSize - 2, boxSize - 2, 0, 360);
							if (isSelected) {
								graphics.setColor(0xFF6600);
								graphics.fillArc(itemTextX + 2, boxYOffset + 2, boxSize - 4, boxSize - 4, 0, 360);
							}
							break;
						case 3:
							Image offImage;
							// Plain icon mode swaps between checkedIcon and blankIcon; frame and
							// single-image modes always start from blankIcon and overlay on top.
							if (!hasFrames && !useSingleImage) {
								boolean isChecked = this.selected3[itemIndex];
								boolean on;
								if (isChecked) {
									on = true;
								} else {
									on = false;
								}

								if (on) {
									offImage = checkedIcon;
								} else {
									offImage = blankIcon;
								}
							} else {
								offImage = blankIcon;
							}

							if (offImage != null) {
								// Centred on blankIcon's height when there is one, so the base and
								// overlays line up.
								int iconY = rowY + (rowHeight - (blankIcon != null ? blankIcon : offImage).getHeight()) / 2;
								graphics.drawImage(offImage, x + 2, iconY, Graphics.TOP | Graphics.LEFT);
								if (hasFrames) {
									boxYOffset = frameIndices[itemIndex];
									if (boxYOffset != -1 && imageFrames != null && boxYOffset < imageFrames.length) {
										graphics.drawImage(imageFrames[boxYOffset], x + 2, iconY, Graphics.TOP | Graphics.LEFT);
									}
								} else if (useSingleImage && this.selected3[itemIndex]) {
									graphics.drawImage(checkedIcon, x + 2, iconY, Graphics.TOP | Graphics.LEFT);
								}
							}
					}

					if (selectionMode == 3) {
						if (blankIcon != null) {
							itemTextX = blankIcon.getWidth() + 4;
						} else {
							itemTextX = 4;
						}
					} else {
						itemTextX = boxSize + 8;
					}

					if (itemIndex == focusIndex) {
						graphics.setColor(0xFFFFFF);
					} else {
						graphics.setColor(0);
					}

					graphics.setFont(itemFont);

					for (boxYOffset = 0; boxYOffset < itemLines[itemIndex].length; ++boxYOffset) {
						if (boxYOffset == 0) {
							// Anchor 68 is BOTTOM|LEFT, so y is the text's bottom; the first line
							// is centred in the rowHeight band.
							graphics.drawText(itemLines[itemIndex][boxYOffset], x + 2 + itemTextX, rowY + textBaseline + 1 + (rowHeight - lineHeight3) / 2, 68);
							rowY += rowHeight;
						} else {
							graphics.drawText(itemLines[itemIndex][boxYOffset], x + 2 + itemTextX, rowY + textBaseline - 3, 68);
							rowY += lineHeight3;
						}
					}
				} else {
					// Rows off screen still advance rowY by their height, so later rows stay in
					// place.
					for (itemTextX = 0; itemTextX < itemLines[itemIndex].length; ++itemTextX) {
						if (itemTextX == 0) {
							rowY += rowHeight;
						} else {
							rowY += lineHeight3;
						}
					}
				}
			}
		}
	}
}
