/*
 * Keeps an ordered list of children, keeps each child's parent link matched to membership, and
 * drives layout, painting and arrow-key focus movement over them. layout lays out each child,
 * drops the cached focus order and notifies containerListener. paint clips and translates to each
 * visible child in turn, and stops early if a child's layout is invalid. dispatchEvent moves focus
 * through the entries from collectFocusable. Past the first or last entry it scrolls an enclosing
 * ScrollViewport or hands the key on.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class UiContainer extends UiComponent {
    public Vector children;
    public ContainerChangeListener containerListener = AppState.defaultListener;
    /**
     * Built by the first arrow key and discarded on each layout.
     */
    protected Vector focusOrder = null;

    /**
     * Sums x and y up the parent chain and stops before container. Example: a component at (5,10)
     * in a panel at (20,30) inside container gives {25,40}. If container is not an ancestor, the
     * walk reaches the root.
     */
    public static int[] getOffsetInContainer(final UiComponent component, final UiContainer container) {
        if (component == null) {
                  throw new NullPointerException("Container.getCoordsOfComponentInContainer(Component,Container) Component parameter cannot be null");
          }
        int[] offset = new int[2];
        int x = 0, y = 0;
        UiComponent comp = component;
        while (comp != null && comp != container) {
            x += comp.x;
            y += comp.y;
            comp = comp.parent;
        }
        offset[0] = x;
        offset[1] = y;
        return offset;
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * Containers are never focus targets themselves; collectFocusable looks inside them instead.
     */
    public final boolean isListening() {
        return false;
    }

    public UiContainer() {
        this(null);
    }
    public UiContainer(ContainerChangeListener listener) {
        this.children = new Vector();
        if (listener != null) {
            this.containerListener = listener;
        }
    }
    public String toString() {
        return new StringBuffer().append(super.toString()).append(" (").append(this.children.size()).append(")").toString();
    }
    /** Sets the size the container's content takes. */
    public final void setExtent(int width, int height) {
        // Negative sizes clamp to 0 instead of throwing. Example: setExtent(-5, 40) gives width 0
        // and height 40.
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
        setSize(this.width, this.height);
    }
    /** Gives another container this one's place and look. */
    public final void copyTo(UiContainer other) {
        other.x = x;
        other.y = y;
        other.font = font;
        other.fgColor = fgColor;
        other.bgColor = bgColor;
        other.alignFlags = alignFlags;
    }
    public UiComponent getChild(int i) {
        return (UiComponent) this.children.elementAt(i);
    }
    /**
     * Returns false, changing nothing, when the component is not a child.
     */
    public boolean removeChild(UiComponent component) {
        int i = children.indexOf(component);
        if (i >= 0) {
            final UiComponent subComp = (UiComponent) this.children.elementAt(i);
            if (subComp != null) {
                subComp.parent = null;
                this.children.removeElementAt(i);
                this.layoutValid = false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A component held by another container is removed from it first, then appended after the
     * existing children.
     */
    public final void addChild(UiComponent component) {
        int cnt = children.size();
        if (component.parent != null && component.parent instanceof UiContainer) {
            ((UiContainer) component.parent).removeChild(component);
        }
        component.parent = this;
        children.insertElementAt(component, cnt);
        layoutValid = false;
    }

    /**
     * Children are laid out in list order before the listener is told, and layoutValid is set
     * last.
     */
    public void layout() {
        this.focusOrder = null;
        for (int i = 0; i < this.children.size(); i++) {
            final UiComponent child = (UiComponent) children.elementAt(i);
            child.layout();
            boolean childValid = child.layoutValid;
        }
        this.containerListener.onContainerChanged(this);
        this.layoutValid = true;
     }

    /**
     * Checks each child's name, then its subtree, before moving to the next sibling, and returns
     * the first match. Null arguments throw NullPointerException.
     */
    public static UiComponent findById(String targetId, UiContainer container) {
        if (targetId == null || container == null) {
                  throw new NullPointerException("Container.getComponentById(String,Container) parameters cannot be null");
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            final UiComponent component = container.getChild(i);
            if (targetId.equals(component.name)) {
                return component;
            } else if (component instanceof UiContainer) {
                UiComponent targetComp = findById(targetId, (UiContainer) component);
                if (targetComp != null) {
                    return targetComp;
                }
            }
        }
        return null;
    }

    /**
     * Returns {width, height}: the view size inside a ScrollViewport, {0,0} under any other
     * parent, and the canvas size at the root.
     */
    public int[] getInsets() {
        if (this.parent != null) {
            if (parent instanceof ScrollViewport) {
                ScrollViewport viewport = (ScrollViewport) this.parent;
                return new int[] { viewport.getViewWidth(), viewport.getViewHeight() };
            }
            return super.getInsets();
        } else {
            ChatController chatController = ChatController.getDefaultInstance();
            return new int[] { chatController.getCanvasWidth(), chatController.getCanvasHeight() };
        }
    }

    public void dispatchEvent(int keycode) {
        final ChatController controller = ChatController.getDefaultInstance();
        final int action = ChatController.mapGameAction(keycode);
        if (action == Canvas.UP || action == Canvas.RIGHT || action == Canvas.DOWN || action == Canvas.LEFT) {
            if (focusOrder == null) {
                focusOrder = this.collectFocusable(true);
            }
            if (focusOrder.size() > 0) {
                // With no focused entry, DOWN and RIGHT start at the first entry, and UP and LEFT
                // start at the last.
                int index = 0;
                int step = 1;
                if (action == Canvas.UP || action == Canvas.LEFT) {
                    index = focusOrder.size() - 1;
                    step = -1;
                }
                final UiComponent currFocus = controller.getFocusedItem();
                if (currFocus != null) {
                    final int focusIndex = focusOrder.indexOf(currFocus);
                    if (focusIndex >= 0) {
                        // From the first or last entry this can leave the list. Example: with
                        // three entries and focus on index 2, DOWN gives 3.
                        index = focusIndex + step;
                        if (focusIndex <= 0 || focusIndex >= focusOrder.size() - 1) {
                            index = focusIndex + step;
                        } else {
                            if (index >= 0) {
                                if (index > focusOrder.size() - 1) {
                                    index = focusOrder.size() - 1;
                                }
                            } else {
                                index = 0;
                            }
                        }
                    }
                }
                // Past either end, focus does not move. Inside a ScrollViewport the key scrolls
                // it; under another parent it goes to the layout listener. At the root, focus is
                // cleared and the key is passed to onPointerPress.
                if (index < 0 || index >= focusOrder.size()) {
                    if (parent == null || !(parent instanceof ScrollViewport)) {
                        if (parent != null || focusOrder.size() <= 0) {
                            super.dispatchEvent(keycode);
                            return;
                        }
                        controller.setFocus((UiComponent) null);
                        controller.onPointerPress(keycode);
                    } else {
                        ScrollViewport viewport = (ScrollViewport) this.parent;
                        // The cases are the MIDP Canvas values UP 1, LEFT 2, RIGHT 5 and DOWN 6.
                        // When flag 0x100 is set, horizontal keys use scrollAlt with altStep.
                        switch (action) {
                            case 1: {
                                viewport.scrollBy(-viewport.stepY);
                                break;
                            }
                            case 2: {
                                if ((viewport.getFlags() & 0x100) == 0x100) {
                                    viewport.scrollAlt(-viewport.altStep);
                                } else {
                                    viewport.scrollBy(-viewport.stepX);
                                }
                                break;
                            }
                            case 5: {
                                if ((viewport.getFlags() & 0x100) == 0x100) {
                                    viewport.scrollAlt(viewport.altStep);
                                } else {
                                    viewport.scrollBy(viewport.stepX);
                                }
                                break;
                            }
                            case 6: {
                                viewport.scrollBy(viewport.stepY);
                                break;
                            }
                        }
                    }
                    return;
                }
                // The key also reaches this container's layout listener afterwards.
                UiComponent newFocus = (UiComponent) focusOrder.elementAt(index);
                controller.setFocus(newFocus);
                newFocus.dispatchEvent(keycode);
            }
        }
        super.dispatchEvent(keycode);
    }

    public void paint(Graphics graphics) {
        final int translateX = graphics.getTranslateX();
        final int translateY = graphics.getTranslateY();
        final int x = graphics.getClipX();
        final int y = graphics.getClipY();
        final int width = graphics.getClipWidth();
        final int height = graphics.getClipHeight();

        // 0xff000000 means no background, so there is no fill and no outline.
        if (this.bgColor != 0xff000000) {
            graphics.setColor(this.bgColor);
            graphics.fillRect(x, y, width, height);
        }
        for (int i = 0; i < children.size(); i++) {
            final UiComponent uiComponent = (UiComponent) children.elementAt(i);
            // One invalid child marks this container invalid, requests a repaint from the parent
            // (or of itself at the root), and skips the later children and the borders.
            if (!uiComponent.layoutValid) {
                this.layoutValid = false;
                if (this.parent != null) {
                    this.parent.repaint();
                } else {
                    this.repaint();
                }
                return;
            }
            // The child's x and y and the clip share this container's space; clipRect intersects
            // with the current clip.
            if (uiComponent.visible && uiComponent.overlaps(x, y, width, height)) {
                graphics.clipRect(uiComponent.x, uiComponent.y, uiComponent.width, uiComponent.height);
                graphics.translate(uiComponent.x, uiComponent.y);
                uiComponent.paint(graphics);
                // Translating by the difference restores the entry translation even if the child
                // changed it; the clip is then reset.
                graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
                graphics.setClip(x, y, width, height);
            }
        }
        int color;
        if (this.bgColor != 0xff000000) {
            color = graphics.getColor();
            graphics.setColor(this.bgColor);
            graphics.drawRect(0, 0, this.width - 1, this.height - 1);
            graphics.setColor(color);
        }
        if (this.bordered) {
            color = ChatController.getSettings().getColor("border.color");
            graphics.setColor(color);
            graphics.drawRect(0, 0, this.width - 1, this.height - 1);
        }
    }

    /**
     * Follows child order, depth-first. Example: [button, panel[label, link], viewport] with
     * button and link listening gives [button, link, viewport]; panels are expanded only when
     * traversal is true.
     */
    public Vector collectFocusable(boolean traversal) {
        Vector list = new Vector();
        for (int i = 0; i < children.size(); i++) {
            UiComponent component = (UiComponent) children.elementAt(i);
            if (component.isListening() || component instanceof ScrollViewport) {
                list.addElement(component);
            } else if (traversal && component instanceof UiContainer) {
                Vector sublist = ((UiContainer) component).collectFocusable(traversal);
                for (int j = 0; j < sublist.size(); j++) {
                    list.addElement(sublist.elementAt(j));
                }
            }
        }
        return list;
    }
}
