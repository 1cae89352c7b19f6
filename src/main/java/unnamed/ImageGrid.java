/*
 * Shows a 5 by 5 grid of small images as a temporary picker over the owning screen and applies the
 * chosen cell's name to a RosterScreen. All state is static, so every instance shares one grid,
 * one cursor and one saved menu. init must run first: it stores the images and sizes, saves and
 * clears the owner's main list and left label, and builds enlarged copies of the images for the
 * cursor cell. paint draws the cells in row-major order, and the key handlers move the cursor.
 * Fire, key 53 or the right soft key ends the picker through restoreMenu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class ImageGrid extends ContactListView {
	private static int imageWidth;
	/**
	 * init resets both to 5, and a cell's index is col + row * columns.
	 */
	private static int columns = 5;
	private static int rows = 5;
	private static int cellWidth;
	private static int cellHeight;
	private static int gridWidth;
	private static int gridHeight;
	/**
	 * images fill the normal cells; highlightImages holds an enlarged copy at the same index for
	 * the cursor cell.
	 */
	private static Image[] images;
	private static BaseScreen owner;
	private static int cursorRow;
	private static int cursorCol;
	/**
	 * Insets from a cell's top-left corner that centre its image; the same inset is used on both
	 * axes.
	 */
	private static int imageOffset;
	private static Image[] highlightImages;
	private static int highlightOffset;
	/**
	 * Hold the owner's main list and left label from init until restoreMenu puts them back.
	 */
	private static PickerBar savedHandler;
	private static String savedTitle;
	private static boolean ready;

	public final boolean isFocusable() {
		return true;
	}

	public static final boolean isReady() {
		return ready;
	}

	public final int getContentHeight() {
		return gridHeight;
	}

	/**
	 * Dropping both arrays makes the next init rebuild the enlarged copies.
	 */
	public final void uncheckAll() {
		images = null;
		highlightImages = null;
	}

	/**
	 * Reads what init saved, so it is only meaningful after init has run.
	 */
	private static void restoreMenu() {
		owner.setMainList(savedHandler);
		owner.setLeftLabel(savedTitle);
		ready = false;
	}

	/**
	 * Position and size are set by init, not here.
	 */
	public ImageGrid(BaseScreen screen) {
		super(0, 20, 0, 0, 0, 0, screen);
	}

	public final void paint(MirroredGraphics graphics) {
		int startX = x;
		int drawX = startX;
		int drawY = y;

		graphics.setColor(0xffffff);
		graphics.fillRect(drawX, drawY, gridWidth, gridHeight);
		graphics.setColor(0);
		graphics.drawRect(drawX, drawY, gridWidth, gridHeight);
		// The outline is drawn twice, one pixel apart, which thickens the frame.
		graphics.drawRect(drawX + 1, drawY + 1, gridWidth, gridHeight);

		for (int imgIndex = 0; imgIndex < images.length; ++imgIndex) {
			Image image = images[imgIndex];
			boolean highlight = false;

			int offset;
			// The cell's row and column are recovered from the drawing offsets; with cellHeight
			// 41, drawY - y = 82 gives row 2.
			int currentRow = (drawY - y) / cellHeight;
			int currentCol = (drawX - x) / cellWidth;
			if (cursorRow == currentRow && cursorCol == currentCol) {
				highlight = true;
			}

			if (highlight) {
				offset = highlightOffset;
				graphics.setColor(0x336699);
				graphics.fillRect(drawX + 1, drawY + 1, cellWidth - 2, cellHeight - 2);
				graphics.setColor(0xffffff);
				graphics.drawRect(drawX + 1, drawY + 1, cellWidth - 2, cellHeight - 2);
				image = highlightImages[imgIndex];
			} else {
				offset = imageOffset;
			}

			// cellWidth equals cellHeight because both come from smallestEdge / 5, so one offset
			// centres the image both ways.
			graphics.drawImage(image, drawX + offset, drawY + offset, 0);
			drawX += cellWidth;

			graphics.setColor(0);
			// Right edge of the cell just drawn; once the row is full, the row's top line is drawn
			// and drawing wraps to the next row.
			graphics.drawLine(drawX, y, drawX, y + gridHeight);
			if (drawX - x >= gridWidth) {
				graphics.drawLine(x, drawY, x + gridWidth, drawY);
				drawX = x;
				drawY += cellHeight;
			}
		}
	}

	public static final void init(ImageGrid panel, Image[] images, BaseScreen screen) {
		owner = screen;

		// Backup menus.
		savedHandler = screen.getMainList();
		screen.setMainList((PickerBar) null);

		// Backup button text.
		savedTitle = screen.getLeftLabel();
		screen.setLeftLabel((String) null);

		int screenWidth = BaseScreen.getScreenWidth();
		int screenHeight = BaseScreen.getScreenHeight();

		int bottomBarHeight = screen.getBottomBarHeight();
		// For a 240x320 screen with a 30-pixel bottom bar: 240 - 30 - 2 = 208, cells are 41, the
		// grid is 205, x = (240 - 205) / 2 = 17 and y = 320 - 205 - 30 - 3 = 82.
		int smallestEdge = Math.min(screenWidth, screenHeight) - bottomBarHeight - 2;
		ImageGrid.images = images;
		imageWidth = images[0].getWidth();
		columns = 5;
		rows = 5;
		cellWidth = smallestEdge / columns;
		cellHeight = smallestEdge / rows;
		gridWidth = cellWidth * columns;
		gridHeight = cellHeight * rows;
		panel.x = (screenWidth - gridWidth) / 2;
		panel.y = screenHeight - gridHeight - bottomBarHeight - 3;
		panel.textWidth = gridWidth;
		panel.contentHeight = gridHeight;
		// A 16-pixel image in a 41-pixel cell gives (41 - 16) / 2 = 12.
		imageOffset = (cellWidth - imageWidth) / 2;
		// Doubled but capped to leave a pixel each side. Both sizes use the width, so the result
		// is square: 16 gives min(32, 39) = 32, and highlightOffset is (41 - 32) / 2 = 4.
		int scaledWidth = Math.min(imageWidth << 1, cellWidth - 2);
		int scaledHeight = Math.min(imageWidth << 1, cellHeight - 2);

		int index;
		int width;
		// Built only while null, so later init calls reuse copies sized by the call that made them
		// until uncheckAll clears them.
		if (highlightImages == null) {
			highlightImages = new Image[images.length];

			// Nearest-neighbour enlargement of each image for the highlighted cell.
			for (index = 0; index < images.length; ++index) {
				Image source = images[index];
				width = source.getWidth();
				int height = source.getHeight();
				int[] pixels = new int[width * height];
				source.getRGB(pixels, 0, width, 0, 0, width, height);
				int[] scaled = new int[scaledWidth * scaledHeight];

				for (int row = 0; row < scaledHeight; ++row) {
					// Nearest-neighbour row mapping; at 16 to 32, each source row is used twice.
					int srcRow = row * height / scaledHeight;

					for (int col = 0; col < scaledWidth; ++col) {
						int srcCol = col * width / scaledWidth;
						scaled[col + row * scaledWidth] = pixels[srcCol + srcRow * width];
					}
				}

				// Passing true keeps the source pixels' alpha.
				highlightImages[index] = Image.createRGBImage(scaled, scaledWidth, scaledHeight, true);
			}
		}

		highlightOffset = (cellWidth - scaledWidth) / 2;

		ready = true;
	}

	private static final void selectCell(ImageGrid panel, int row, int col) {
		// If names is shorter than the image list, nothing is applied, but the menu is still
		// restored.
		int index = col + row * columns;
		if (index < AppState.names.length) {
			String text = AppState.names[index];
			((RosterScreen) panel.screen).applyName(text);
		}

		restoreMenu();
	}

	public final boolean handleKey(int keyCode, int gameAction) {
		// Fire or key 53 selects, and the right soft key cancels; every other key is consumed
		// without effect.
		if (gameAction != Canvas.FIRE && keyCode != 53) {
			if (keyCode == AppController.rightSoftKey) {
				restoreMenu();
				AppController.getInstance();
				AppController.repaintCanvas();
				return true;
			}
		} else {
			selectCell(this, cursorRow, cursorCol);
			AppController.getInstance();
			AppController.repaintCanvas();
		}

		return true;
	}

	public final boolean handleNavigation(int keyCode, int gameAction) {
		if (gameAction != Canvas.FIRE && keyCode != 53) {
			if (keyCode == AppController.rightSoftKey) {
				restoreMenu();
				AppController.getInstance();
				AppController.repaintCanvas();
				return true;
			}

			// Game actions other than the four directions leave both steps at 0, and a zero move
			// is rejected below.
			byte colStep = 0;
			byte rowStep = 0;
			switch (gameAction) {
				case Canvas.LEFT:
					colStep = -1;
					break;
				case Canvas.RIGHT:
					colStep = 1;
					break;
				case Canvas.UP:
					rowStep = -1;
					break;
				case Canvas.DOWN:
					rowStep = 1;
			}

			int newCol = cursorCol + colStep;
			int newRow = cursorRow + rowStep;
			int index = newCol + newRow * columns;
			boolean valid;
			if (cursorRow != newRow || cursorCol != newCol) {
				if (newCol >= 0 && newCol < columns) {
					if (newRow >= 0 && newRow < rows) {
						// Keeps the cursor off empty cells in a partial last row: with 23 images,
						// row 4 col 3 gives index 23 and is refused.
						if (index < images.length) {
							valid = true;
						} else {
							valid = false;
						}
					} else {
						valid = false;
					}
				} else {
					valid = false;
				}
			} else {
				valid = false;
			}

			boolean moved;
			if (valid) {
				cursorCol = newCol;
				cursorRow = newRow;
				moved = true;
			} else {
				moved = false;
			}

			// Repaints only when the cursor actually moved.
			if (moved) {
				AppController.getInstance();
				AppController.repaintCanvas();
			}
		} else {
			selectCell(this, cursorRow, cursorCol);
			AppController.getInstance();
			AppController.repaintCanvas();
		}

		return true;
	}
}
