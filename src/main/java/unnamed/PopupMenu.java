package unnamed;

/** A pop-up list of menu items drawn over its screen; one is open at a time. */
public final class PopupMenu implements ActionHandler {
    private static PopupMenu open;
    private final BaseScreen screen;
    private MenuListener listener;
    private T9InputItem list;

    public PopupMenu(final BaseScreen screen) {
        this.screen = screen;
    }

    public static boolean isOpen() {
        return open != null;
    }

    public static void close() {
        open = null;
        AppController.repaintCanvas();
    }

    public static void show(final PopupMenu menu, final T9InputItem[] items, final MenuListener listener) {
        menu.listener = listener;
        menu.list = T9InputItem.createMenu(items, menu, menu.screen, null);
        open = menu;
        AppController.repaintCanvas();
    }

    public void onKey(final int keyCode, final int action) {
        if (keyCode == BaseScreen.keyBack || BaseScreen.isSoftKeyPress(keyCode, action, false)) {
            close();
        } else if (this.list.processKey(keyCode, action)) {
            AppController.repaintCanvas();
        }
    }

    public void paint(final MirroredGraphics graphics) {
        if (this.list != null) {
            this.list.paint(graphics);
        }
    }

    public void onSelect(final int index) {
        if (this.list.selectedIndex >= 0) {
            onCommand(this.list.items[this.list.selectedIndex]);
        }
    }

    public void onKeyPress(final int keyCode) {
        close();
    }

    public void onCommand(final T9InputItem item) {
        close();
        item.layoutType = this.list.selectedIndex + 1; // the pop-up numbers its entries from 1 (RosterScreen case 19)
        if (this.listener != null) {
            this.listener.onMenuItemSelected(item);
        }
    }
}
