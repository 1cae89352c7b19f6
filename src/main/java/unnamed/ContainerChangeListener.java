/*
 * Called by UiContainer.layout once a container's children have been laid out.
 */
package unnamed;

public interface ContainerChangeListener {
    public void onContainerChanged(UiContainer source);
}
