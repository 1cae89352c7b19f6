package unnamed;

import java.util.Vector;

/**
 * The text templates (AppState's StringPair list, kept in the record store NStatMsg; the text is the key).
 * Mode 1, from the settings: adds, edits and deletes templates. Mode 2, from a text box or the chat screen:
 * the chosen template goes back to the Popup that opened the list (onInputEvent; null when left with Back).
 */
public final class TemplateListScreen extends BaseScreen implements TextBoxListener {
    private final int mode;
    private final Popup popup;
    /** The template being edited; null while a new one is typed. */
    private StringPair edited;
    /** The screen shown before the list, shown again when a template was picked (mode 2). */
    private final BaseScreen previous = AppController.getDisplayedScreen();

    public TemplateListScreen(int mode, Popup popup) {
        this.mode = mode;
        this.popup = popup;
    }

    public int getMode() {
        return mode;
    }

    private StringPair selectedPair() {
        Vector list = AppState.getStringPairs();
        return selectedIndex >= 0 && selectedIndex < list.size() ? (StringPair) list.elementAt(selectedIndex) : null;
    }

    public void onRefresh() {
        setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short) 367)));
        Vector list = AppState.getStringPairs();
        for (int i = 0; i < list.size(); i++) {
            addItem(new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, null, null, null, ((StringPair) list.elementAt(i)).key));
        }
        if (mode == 1) {
            setItems(new T9InputItem[] { new T9InputItem(1, AppState.getString((short) 1)),
                    new T9InputItem(19, AppState.getString((short) 19), null, !list.isEmpty(), false),
                    new T9InputItem(11, AppState.getString((short) 11), null, !list.isEmpty(), false) });
        } else {
            setLeftLabel(AppState.getString((short) 49));
        }
        setRightLabel(AppState.getString((short) 6));
    }

    /** A command of the menu (mode 1): add, edit or delete a template. */
    public void onShow(T9InputItem item) {
        edited = item.textX == 1 ? null : selectedPair();
        if (item.textX == 11 && edited != null) {
            AppState.removeStringPair(edited);
            reset();
        } else if (item.textX == 1 || edited != null) {
            display.showTextBox(null, this, AppState.getString((short) 367), edited == null ? null : edited.key, 250, 0, false, null, null, false);
        }
    }

    /** The text typed for a new or edited template. */
    public void onTextEntered(String text) {
        if (text != null && text.length() > 0) {
            if (edited != null) {
                AppState.removeStringPair(edited);
            }
            AppState.storeStringPair(new StringPair(text, text));
        }
        display.setCurrentScreen(this);
        reset();
    }

    /** Fire picks the selected template (mode 2) or edits it (mode 1). */
    public void onSoftRight() {
        if (mode == 2) {
            onOk();
        } else if (selectedPair() != null) {
            onShow(new T9InputItem(19, null));
        }
    }

    public void onOk() {
        StringPair pair = selectedPair();
        if (mode == 2 && pair != null) {
            display.setDisplayedScreen(previous);
            popup.onInputEvent(pair);
        }
    }

    public void onSoftLeft() {
        if (popup != null) {
            display.setDisplayedScreen(previous);
            popup.onInputEvent(null);
        } else {
            display.goBack();
        }
    }

    public boolean handleKey(int keyCode, int action) {
        return false;
    }

    public void paintForeground(MirroredGraphics g) {
    }
}
