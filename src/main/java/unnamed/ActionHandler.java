/*
 * Callback contract for selecting by index, raw key presses and command input items.
 */
package unnamed;

public interface ActionHandler
{
    void onSelect(final int index);
    
    void onKeyPress(final int keyCode);
    
    void onCommand(final T9InputItem item);
}
