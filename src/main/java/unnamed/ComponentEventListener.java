/*
 * Receives an integer action along with the UiComponent dispatching it.
 */
package unnamed;

public interface ComponentEventListener {
    public void onEvent(int actionCommand, UiComponent source);
}
