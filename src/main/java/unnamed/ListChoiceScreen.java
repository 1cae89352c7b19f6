/*
 * Language chooser with two modes. Mode 1 uses fixed English texts and Exit. Mode 2 uses localized
 * texts and shows a left label only when the focus moves off the applied language. onRefresh fills
 * a SelectList from UiHelper.localeTable and preselects the current locale. onOk stores the first
 * checked index as the pending language and opens action 19.
 */
package unnamed;

import com.nimbuzz.Nimbuzz;

public final class ListChoiceScreen extends BaseScreen {

	private int mode = -1;
	private SelectList menu = null;
	/**
	 * Gates onOk. Mode 1 starts true, onRefresh clears it in mode 2 and whenever no locales exist,
	 * and onSoftRight sets it in mode 2.
	 */
	private boolean hasChoice = true;

	protected final int getContentHeight() {
		if (menu != null) {
			return menu.getMaxScroll();
		}
		return 0;
	}

	protected final int getScrollOffset() {
		if (menu != null) {
			return menu.getScrollY();
		}
		return 0;
	}

	public final boolean handleKey(int keyCode, int type) {
		return false;
	}

	public final void onShow(T9InputItem item) {
	}

	public final void paintForeground(MirroredGraphics g) {
	}

	public ListChoiceScreen(int m) {
		mode = m;
		showHint = true;
	}

	public final void onSoftRight() {
		if (menu != null) {
			switch (mode) {
				case 2:
					int sel = menu.focusIndex;
					// If the focus differs from the applied language index, label 42 appears and a
					// choice is allowed; if it matches, both are cleared.
					if (sel != UiHelper.getAppliedLanguageIndex()) {
						setLeftLabel(AppState.getString((short) 42));
						hasChoice = true;
					} else {
						setLeftLabel((String) null);
						hasChoice = false;
					}
					break;
			}
		}
	}

	public final void onSoftLeft() {
		switch (mode) {
			case 1:
				Nimbuzz.exit();
				break;
			case 2:
				display.openSection((short) 7);
				break;
		}
	}

	public final void onOk() {
		switch (mode) {
			case 1:
			case 2:
				// save lang choice: the first checked entry, or -1 if none
				if (hasChoice) {
					// -1 is stored when no row is checked.
					int selected = -1;
					boolean[] checked = menu.selected3;
					for (int k = 0; k < checked.length; k++) {
						if (checked[k]) {
							selected = k;
							break;
						}
					}
					UiHelper.setPendingLanguage(selected);
					display.openAction((short) 19);
				}
				break;
		}
	}

	public final void onRefresh() {
		String str_size = null;
		String str = null;
		int selItem = -1;

		switch (mode) {
			case 1:
				setTitle(RosterList.truncateText(smallFont, screenWidth, "Languages"));
				str = RosterList.truncateText(smallFont, screenWidth, "Choose your Language");
				str_size = "There are no languages available.";
				selItem = 0;
				break;
			case 2:
				setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short) 518)));
				str_size = AppState.getString((short) 287);
				str = RosterList.truncateText(smallFont, screenWidth, AppState.getString((short) 619));
				hasChoice = false;
				break;
		}
		// With a null or empty table a message replaces the list and hasChoice is cleared, so onOk
		// never touches the missing menu.
		if ((UiHelper.localeTable == null) || (UiHelper.localeTable.size() <= 0)) {
			addItem(new WrappedTextItem(getScreenWidth() / 2, 65, mainFont.getHeight() << 1, 0, 0, 0,
										this, str_size, mainFont));
			hasChoice = false;
			showHint = false;
		} else {
			menu = new SelectList(screenWidth, viewHeight, 4, this, 2, mainFont);
			menu.setHeader(str, mainFont);
			addItem(menu);
			String[] items = new String[UiHelper.localeTable.size()];
			String zLocale = UiHelper.getLocaleCode();
			for (int a = 0; a < UiHelper.localeTable.size(); a++) {
				// [0] = locale desc, [1] = locale code
				String[] lItem = (String[]) UiHelper.localeTable.elementAt(a);

				// preselect current locale
				if (null != zLocale) {
					// selItem ends at the last matching code. With no match, mode 1 keeps 0 and
					// mode 2 keeps -1, so nothing is checked.
					if (lItem[1].compareTo(zLocale) == 0) {
						selItem = a;
					}
				}
				items[a] = lItem[0];
			}
			menu.setItems(items);

			// The preselected row is also checked, so onOk has a choice even if the user checks
			// nothing new.
			if (-1 != selItem) {
				menu.setSelected(selItem, true);
				menu.focusIndex = selItem;
				menu.scrollToFocus();
			}
		}			
		switch (mode) {
			case 1:
				if (!hasChoice) {
					setLeftLabel((String) null);
				} else {
					setLeftLabel("Ok");
				}
				setRightLabel("Exit");
				break;
			case 2:
				setLeftLabel((String) null);
				setRightLabel(AppState.getString((short) 6));
				break;
		}
		// Legacy key behaviour is turned off for this list.
		if (popup != null) {
			popup.setLegacyKeyBehavior(false);
		}
	}
}
