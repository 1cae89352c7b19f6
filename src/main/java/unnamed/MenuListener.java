package unnamed;

/** Receives the item chosen in a PopupMenu. */
public interface MenuListener {
    void onMenuItemSelected(T9InputItem item);
}
