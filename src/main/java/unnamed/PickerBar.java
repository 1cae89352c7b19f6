/*
 * Popup list whose font state is static and shared by all instances. refreshFont reads the UI
 * scale into the font and currentIndex and sets expanded, which resetExpanded clears. layoutAt
 * fits the box vertically with positionWithin, then clamps its width and left edge to the screen.
 */
package unnamed;

public final class PickerBar extends T9InputItem {

	private static int currentIndex;
	private static boolean expanded;

	public static int getCurrentIndex() {
		return currentIndex;
	}

	public static boolean updateHintFont() {
		return expanded;
	}

	protected final void verifyPosition() {
		if (editing) {
			adjustVerticalPosition();
		}
	}

	// the argument is ignored; the flag is always cleared
	public static void resetExpanded(boolean choose) {
		expanded = false;
	}

	public PickerBar(T9InputItem[] items, int sice, ActionHandler h, BaseScreen s,
					boolean edit, int te, int be) {
		super(items, h, s, sice, BaseScreen.getScreenWidth() - 20, (String)null,
			  edit, te, be);
	}

	/**
	 * Updates the static index and flag as well as this instance's font, so every reader of
	 * getCurrentIndex sees the latest scale.
	 */
	protected final void refreshFont() {
		fontStyle = UiHelper.getUiScale();
		currentIndex = fontStyle;
		font = UiHelper.getFontBySize(fontStyle);
		expanded = true;
	}

	protected final boolean layoutAt(BaseScreen threshold) {
		boolean isViewportUpdate =
			positionWithin(threshold,
										  screen.getStateB() -
										  threshold.getBottomBarHeight() -
										  threshold.getTop() -
										  5,
										  2);
		// Maximum width is stateA minus 11; for example 240 gives 229.
		int vScroll = (screen.getStateA() - 5 - 1 - 5);
		if (width > vScroll) {
			width = vScroll;
		}
		// Layout mode 3 right-aligns the box when not editing; while editing only the minimum left
		// of 2 applies.
		if ((layoutMode == 3) && !editing) {
			left = screen.getStateA() - 5 - 1 - 5 - width;
		} else if ((layoutMode == 3) && editing) {
			if (left < 2) {
				left = 2;
			}
		} else if ((layoutMode == 2) &&
				   ((left + width) > vScroll)) {
			// Shifts left by the overflow, with a minimum of 2. Example: left 150, width 100 and
			// limit 229 give 150-21 = 129.
			left = left - ((left + width) - vScroll);
			if (left < 2) {
				left = 2;
			}
		}
		return isViewportUpdate;
	}
}
