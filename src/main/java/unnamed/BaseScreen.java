/*
 * Base for full-screen views. It keeps a vertically scrolling array of ContactListView items, a
 * bottom bar of soft-key labels, and a set of layered menus: the main PickerBar, nested PickerBars
 * in listStack, T9InputItem popups in popupStack, an optional sub list, and the controller's
 * overlay. Subclasses fill items and labels in onRefresh and react through hooks such as onOk,
 * onSoftLeft, onShow and handleKey. handleKeyEvent offers each key first to the top-most open
 * layer, and only then to item scrolling and the hooks. Layout values are shared statics, set by
 * setScreenSize, the constructor and initLayout.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen implements ScreenListener, ActionHandler
{
  /**
   * Scale chosen by UiHelper in initLayout; it selects mainFont and smallFont and is shared by all
   * screens.
   */
  private static int layoutMode = 2;
  
  /**
   * Set true by initLayout and false by clearReady; read through isReady.
   */
  private static boolean ready;
  /**
   * Shared value read through getState and getPendingState; it is -1 until the first screen is
   * built, and the constructor sets it to 0.
   */
  private static int state = -1;
  private static Image backgroundImage;
  /**
   * Soft-key codes are copied from AppController when this class loads; later changes there are
   * not seen here.
   */
  public static int keyOk = AppController.leftSoftKey;
  public static int keyBack = AppController.rightSoftKey;
  public static int screenWidth;
  public static int screenHeight;
  public static Image connectionIcon;
  public static Image midHintImage;
  public static Font titleFont;
  /**
   * Menu that a soft key opens in handleKeyEvent; while it is null, no menu opens and the bottom
   * bar shows no menu label.
   */
  private PickerBar mainList;
  
  /**
   * Vertical shift of the items, zero or negative: paint places the first item at top plus this
   * value, so -40 moves every item 40 pixels up.
   */
  private int scrollOffset;
  
  /**
   * Index of the first focusable item, found by updateSelection; it is only set while still -1, so
   * resetSelection must run before a fresh scan.
   */
  private int firstSelectable = -1;
  
  /**
   * Index of the last focusable item; together with firstSelectable it marks where up and down
   * scrolling wrap around.
   */
  private int lastSelectable = -1;
  
  /**
   * Scrollable items in display order; addItem makes each item's lastIndex equal to its slot here.
   */
  private ContactListView[] items;
  
  public PickerBar subList;
  
  public boolean subListOpen;
  
  public int pendingCode;
  
  /**
   * When true, finishTransition clears a ContactListScreen's popups and calls onKeyClear; every
   * transition sets it back to false.
   */
  public boolean needsReset;
  /**
   * Lets the bottom bar center activeIcon while no overlay is shown.
   */
  public boolean showHint;
  public boolean scrollEnabled = true;
  public boolean wasListOpen;
  /**
   * Inline editor that gets keys first when no menu is open and it has focus; while it is editing,
   * the bottom bar shows only its right label.
   */
  public T9InputItem popup;
  public AppController display;
  
  /**
   * The content area runs from top down to screenHeight - bottomBarHeight; viewHeight is that
   * span, recomputed by initLayout and relayout.
   */
  public int top;
  public int bottomBarHeight;
  public int viewHeight;
  
  public String title;
  public int textBaseline;
  public int leftTextX;
  
  /**
   * Nested PickerBars opened from menu groups; the last one receives keys, and the field is set to
   * null whenever it is emptied.
   */
  public Stack listStack;
  
  public boolean listOpen;
  
  public String leftLabel;
  
  public String rightLabel;
  
  /**
   * Total item height, never less than viewHeight; scrolling and the scrollbar divide by it.
   */
  public int contentHeight;
  public int selectedIndex = -1;
  public Font mainFont;
  public Font smallFont;
  /**
   * Scrollbar length in pixels, as used by paint and getScrollbarTop; zero or below hides the
   * scrollbar.
   */
  public int progress = -1;
  
  public Image keyboardIcon;
  
  public Image activeIcon;
  
  public Image titleImage;
  
  /**
   * Stacked popups: all of them are painted, but only the top one takes keys, and the field is
   * null whenever the stack is empty.
   */
  public Stack popupStack;

  /**
   * Called by onCommand after a menu command is chosen and the menus are closed.
   */
  public abstract void onShow(T9InputItem paramT9InputItem);

  public abstract void paintForeground(MirroredGraphics paramMirroredGraphics);

  /**
   * Called when the ok key is not consumed by any open layer.
   */
  public abstract void onOk();

  /**
   * Called by finishTransition when needsReset is set on a ContactListScreen.
   */
  public void onKeyClear()
  {
  }

  /**
   * Called when the back key is not consumed by an open layer.
   */
  public abstract void onSoftLeft();

  public void onSoftRight()
  {
  }

  /**
   * Called by reset after items and labels are cleared and before the focus scan.
   */
  public abstract void onRefresh();

  /**
   * Receives a key that no layer or other hook consumed; the return value is ignored.
   */
  public abstract boolean handleKey(int paramInt1, int paramInt2);

  public boolean isFocusable()
  {
    return true;
  }

  /**
   * Target of dispatchKeyEvent; keys sent this way skip handleKeyEvent and every menu layer.
   */
  public boolean handleDirectKey(int keyCode, int action)
  {
    return false;
  }

  /**
   * Called after the back key closes the nested lists.
   */
  public void onPause()
  {
  }

  /**
   * Called after a nested list consumes a key with action 8 or the ok key.
   */
  public void onBack()
  {
  }

  public void onKeyPress(int keyCode)
  {
  }

  public void onRefresh(int keyCode)
  {
  }

  public void onNavigate(int keyCode)
  {
  }

  public final void onSelect(int keyCode)
  {
  }

  public void onCancel(int keyCode)
  {
  }

  public final void setTitle(String title)
  {
    // The title is cut to the screen width minus 16 pixels using smallFont, so this must run after
    // initLayout has set smallFont.
    this.title = RosterList.truncateText(this.smallFont, screenWidth - 16, title);
  }

  public final void setItems(T9InputItem[] t9InputItems)
  {
    if (t9InputItems != null)
    {
      // Builds the menu PickerBar with this screen as both listeners; null input removes the menu.
      mainList = new PickerBar(t9InputItems, 2, this, this, false, -1, 2);
    }
    else
    {
      mainList = null;
    }
  }

  public final synchronized void setProgress(int progress)
  {
    this.progress = progress;
  }

  public static int getPendingState()
  {
    // Zero or below gives 0; otherwise the result is one more than the state, so 3 yields 4.
    if (BaseScreen.state <= 0)
    {
      return 0;
    }
    return BaseScreen.state + 1;
  }

  public final void paintKeyboardHint(MirroredGraphics mirroredGraphics)
  {
    // Both hint painters pick the icon the bottom bar centers and then draw the bar.
    this.activeIcon = this.keyboardIcon;
    paintTitleBar(mirroredGraphics);
  }

  public final void paintMidHint(MirroredGraphics mirroredGraphics)
  {
    this.activeIcon = midHintImage;
    paintTitleBar(mirroredGraphics);
  }

  public final void paintBottomBar(MirroredGraphics mirroredGraphics)
  {
    paintTitleBar(mirroredGraphics);
  }

  public void dispatchKey(int keyCode, int action)
  {
    handleKeyEvent(keyCode, action);
  }

  /**
   * Both key entry points run the full layered handling in handleKeyEvent.
   */
  public final void dispatchKeyDown(int keyCode, int action)
  {
    handleKeyEvent(keyCode, action);
  }

  public final void dispatchKeyEvent(int keyCode, int action)
  {
    handleDirectKey(keyCode, action);
  }

  private boolean isItemVisible(ContactListView item)
  {
    // True only when the whole item lies inside the view; a partly shown item counts as hidden, so
    // scrolling brings it fully into view.
    if (item.getViewTop() >= top && item.getViewTop() + item.getContentHeight() <= viewHeight + top)
    {
      return true;
    }
    return false;
  }

  public final void selectIndex(int index)
  {
    // Moves the active mark by deactivating the current item and activating the new one. If the
    // current slot is null, it stops without any change; an index of -1 or a missing item array is
    // ignored.
    if ((index != -1) && (items != null))
    {
      if (selectedIndex != -1)
      {
        if (items[selectedIndex] == null)
        {
          return;
        }
        items[selectedIndex].setActive(false);
      }
      if (items[index] != null)
      {
        items[index].setActive(true);
        selectedIndex = index;
      }
    }
  }

  public final void selectItem(ContactListView item)
  {
    // Relies on the lastIndex that addItem stored.
    selectIndex(item.lastIndex);
  }

  public final void scrollToItem(ContactListView item)
  {
    ensureVisible(item.lastIndex);
  }

  /**
   * Draws the bottom bar: the bar itself, an optional centered icon, and left and right labels.
   * Without an overlay, the labels come from the open menus or from the screen's own labels; with
   * an overlay, its value goes on the left and its subtitle on the right.
   */
  private void paintTitleBar(MirroredGraphics mirroredGraphics)
  {
    UiHelper.drawOrangeBar(mirroredGraphics, 0, screenHeight - bottomBarHeight, screenWidth,
        bottomBarHeight);

    // The icon shows as a hint when no overlay is up, or whenever the main menu is open.
    if (((showHint) && (activeIcon != null) && (display.getOverlay() == null)) || ((listOpen) && (mainList != null)))
    {
      int iconHeight = activeIcon.getHeight();
      int iconX = screenWidth / 2;
      int iconY = screenHeight - bottomBarHeight + (bottomBarHeight - iconHeight) / 2;
      mirroredGraphics.drawImage(activeIcon, iconX, iconY, 17);
    }
    mirroredGraphics.setFont(mainFont);
    mirroredGraphics.setColor(16777215);
    T9InputItem overlay = display.getOverlay();
    // When a menu exists, the menu label replaces one screen label on every paint; AccountScreen
    // puts it on the right, which matches its back-key menu in handleKeyEvent.
    if ((overlay == null) && (mainList != null))
    {
      if (!(this instanceof AccountScreen))
      {
        leftLabel = AppState.getString((short) 38);
      }
      else
      {
        rightLabel = AppState.getString((short) 38);
      }
    }
    if (overlay == null)
    {
      // An editing popup owns the bar, and only its right label is drawn.
      if ((popup != null) && (popup.isEditing()))
      {
        mirroredGraphics.setColor(16777215);
        mirroredGraphics.drawText(popup.getRightLabel(), screenWidth - 3, screenHeight - bottomBarHeight + textBaseline + 1, 72);
        return;
      }
      int labelsWidth = screenWidth - 4;
      String leftText = "";
      String rightText = "";
      if (activeIcon != null)
      {
        labelsWidth -= activeIcon.getWidth();
      }
      // Each label gets half of the width left after the icon: with screenWidth 240 and a 20-pixel
      // icon, (236 - 20) / 2 = 108 pixels.
      int labelWidth = labelsWidth / 2;
      mirroredGraphics.setColor(16777215);

      // While any menu or popup is open, fixed strings replace both screen labels.
      if (((listOpen) || ((popupStack != null) && (popupStack.size() > 0)) ||
      (subListOpen)))
      {
        leftText = RosterList.truncateText(mainFont, labelWidth,
            AppState.getString((short)49));
      }
      else if (leftLabel != null)
      {
        leftText = RosterList.truncateText(mainFont, labelWidth, leftLabel);
      }
      mirroredGraphics.drawText(leftText, 2, screenHeight - bottomBarHeight + textBaseline + 1, 68);

      if (((listOpen) || ((popupStack != null) && (popupStack.size() > 0))
      || (subListOpen)))
      {
        rightText = RosterList.truncateText(mainFont, labelWidth,
            AppState.getString((short)8));
      }
      else if (rightLabel != null)
      {
        rightText = RosterList.truncateText(mainFont, labelWidth, rightLabel);
      }
      mirroredGraphics.drawText(rightText, screenWidth - 3, screenHeight - bottomBarHeight + textBaseline + 1, 72);
      return;
    }
    T9InputItem currentOverlay = display.getOverlay();
    // An overlay with neither a value nor a subtitle leaves only the bar and icon.
    int hasLabels = ((currentOverlay.subtitle != null) || (currentOverlay.value != null)) ? 1 : 0;
    if (hasLabels != 0)
    {
      int labelsWidth = screenWidth - 4;
      if (activeIcon != null)
      {
        labelsWidth -= activeIcon.getWidth();
      }
      int labelWidth = labelsWidth / 2;
      mirroredGraphics.setColor(16777215);
      if (currentOverlay.value != null)
      {
        mirroredGraphics.drawText(RosterList.truncateText(mainFont, labelWidth, currentOverlay.value), 2, screenHeight - bottomBarHeight + textBaseline + 1, 68);
      }
      if (currentOverlay.subtitle != null)
      {
        mirroredGraphics.drawText(
          RosterList.truncateText(mainFont, labelWidth, currentOverlay.subtitle), screenWidth - 3,
            screenHeight - bottomBarHeight + textBaseline + 1, 72);
      }
    }
  }

  public final void setMainList(PickerBar pickerBar)
  {
    mainList = pickerBar;
  }

  /**
   * Pushing a popup also clears any text being edited in the inline editor.
   */
  public final void pushPopup(T9InputItem t9InputItem)
  {
    if (popupStack == null)
    {
      popupStack = new Stack();
    }
    popupStack.addElement(t9InputItem);
    if ((popup != null) && (popup.isEditing()))
    {
      popup.clearInput();
    }
  }

  public final void setItems(T9InputItem[] t9InputItems, T9InputItem t9InputItem, String paramString)
  {
    // Opens a further popup from the right edge of the current top popup, aligned with the given
    // item's top; with no popup open, it does nothing.
    if ((popupStack != null) && (!popupStack.empty()))
    {
      T9InputItem item = (T9InputItem) popupStack.peek();
      int left = item.getLeft() + item.getWidth();
      int top = t9InputItem.top;
      pushPopup(new T9InputItem(t9InputItems, this, this, left, screenWidth - 20, null, true, top, 1));
    }
  }

  /**
   * Opens a nested list two pixels to the right of the innermost nested list, or of the main list
   * when none is nested, aligned vertically with the chosen item. The list is only kept when a
   * main menu exists, and opening it marks the menu as open.
   */
  public final void pushSubList(T9InputItem[] t9InputItems, T9InputItem t9InputItem)
  {
    T9InputItem list;
    if ((listStack != null) && (!listStack.empty()))
    {
      list = (PickerBar) listStack.peek();
    }
    else
    {
      list = mainList;
    }
    int top = t9InputItem.top;
    int left = list.getLeft() + list.getWidth() + 2;
    PickerBar newList = new PickerBar(
        t9InputItems, left, this, this, true, top, 2);
    if (mainList != null)
    {
      if (listStack == null)
      {
        listStack = new Stack();
      }
      listOpen = true;
      listStack.addElement(newList);
    }
  }

  /**
   * Closes the menus after a command. Items that are not checkable also drop every nested list and
   * popup. wasListOpen records whether the menu was open before closing, and finishTransition runs
   * last.
   */
  public final void onCommand(T9InputItem t9InputItem)
  {
    if (!t9InputItem.checkable)
    {
      onFinish();
      clearPopupStack();
    }
    wasListOpen = listOpen;
    listOpen = false;
    subListOpen = false;
    onShow(t9InputItem);
    finishTransition();
  }

  public final void onCommandGroup(T9InputItem[] t9InputItems, T9InputItem t9InputItem)
  {
    pushSubList(t9InputItems, t9InputItem);
  }

  public final boolean isCurrent()
  {
    if (display.getDisplayedScreen() != this)
    {
      return false;
    }
    return true;
  }

  public static void setScreenSize(int width, int height)
  {
    screenHeight = height;
    screenWidth = width;
  }

  public static void clearReady(boolean flag)
  {
    BaseScreen.ready = false;
  }

  public static synchronized void setState(int state)
  {
    BaseScreen.state = state;
  }

  /**
   * Matches one of two fixed sets of key codes, the left or the right soft key according to left,
   * and also requires the action to pass isActionKey.
   */
  public static boolean isSoftKeyPress(int paramInt1, int action, boolean left)
  {

    if (((left) && ((paramInt1 == -6) || (paramInt1 == 21) || (paramInt1 == -21) || (paramInt1 == -202) || (paramInt1 == -1)) && (isActionKey(action))) || ((!left) && ((paramInt1 == -7) || (paramInt1 == 22) || (paramInt1 == -22) || (paramInt1 == -203) || (paramInt1 == -4))
        && ((isActionKey(action)))))
    {
      return true;
    }
    return false;
  }

  /**
   * True for any action other than the five values handleKeyEvent uses for moving and selecting,
   * so a key reported with one of those actions is never taken as a soft key.
   */
  public static boolean isActionKey(int paramInt)
  {
    if (((paramInt != 6) && (paramInt != 1) && (paramInt != 2) && (paramInt != 5) && (paramInt != 8)))
    {
      return true;
    }
    return false;
  }

  private void onFinish()
  {
    // Drops every nested list; the field returns to null, which the other checks treat as none
    // open.
    if (listStack != null)
    {
      listStack.removeAllElements();
      listStack = null;
    }
  }

  public void popSubList()
  {
    // Closes only the innermost nested list.
    if (listStack != null)
    {
      listStack.pop();
      if (listStack.size() == 0)
      {
        listStack = null;
      }
    }
  }

  public final void clearRightLabel()
  {
    // The label is kept while the menu is open.
    if (!listOpen)
    {
      rightLabel = null;
    }
  }

  public static int getScreenWidth()
  {
    return screenWidth;
  }

  public final void clearItems()
  {
    // Slots are nulled before the array is dropped; an empty array is left in place.
    if ((items != null) && (items.length > 0))
    {
      for (int index = 0; index < items.length; index++)
      {
        items[index] = null;
      }
      items = null;
    }
  }

  public boolean isScrollEnabled()
  {
    return scrollEnabled;
  }

  public final String getLeftLabel()
  {
    return leftLabel;
  }

  public final void setLeftLabel(String leftLabel)
  {
    this.leftLabel = leftLabel;
  }

  public final void setRightLabel(String paramString)
  {
    rightLabel = paramString;
  }

  public final ContactListView getSelectedItem()
  {
    // Returns null when nothing is selected.
    if (selectedIndex != -1)
    {
      return items[selectedIndex];
    }
    return null;
  }

  public int getScrollbarLength()
  {
    // The bar length scales the view height by the visible fraction: viewHeight 100 and
    // contentHeight 400 give 100 * 100 / 400 = 25. It is 0 when everything fits and at least 1
    // otherwise.
    updateContentHeight();
    if ((getContentHeight() == 0) || (getContentHeight() <= viewHeight))
    {
      return 0;
    }
    int length = viewHeight * viewHeight / getContentHeight();
    if (length <= 0)
    {
      return 1;
    }
    return length;
  }

  public int getScrollbarTop()
  {
    if (getContentHeight() == 0)
    {
      return 0;
    }
    // Maps the scroll offset onto the view: top 20, scrollOffset -200, viewHeight 100 and
    // contentHeight 400 give 20 + 50 = 70. The result is pulled up so that a bar of length
    // progress ends one pixel above the bottom bar.
    int barTop = top - getScrollOffset() * viewHeight / getContentHeight();
    if (barTop + progress <= screenHeight - bottomBarHeight - 1)
    {
      return barTop;
    }
    return screenHeight - bottomBarHeight - 1 - progress;
  }

  protected int getScrollOffset()
  {
    return scrollOffset;
  }

  protected int getContentHeight()
  {
    return contentHeight;
  }

  public final synchronized int getProgress()
  {
    return progress;
  }

  public static int getLayoutMode()
  {
    return layoutMode;
  }

  public final int getTop()
  {
    return top;
  }

  public final int getBottomBarHeight()
  {
    return bottomBarHeight;
  }

  public final synchronized int getViewHeight()
  {
    return viewHeight;
  }

  public static int getScreenHeight()
  {
    return screenHeight;
  }

  public static synchronized int getState()
  {
    return state;
  }

  public static boolean isReady()
  {
    return ready;
  }
  
  public final PickerBar getMainList()
  {
    return mainList;
  }

  public final void resetSelection()
  {
    // Clears the selection and focus bounds and scrolls back to the top; it does not deactivate
    // the current item.
    firstSelectable = (lastSelectable = selectedIndex = -1);
    scrollOffset = 0;
  }

  public final void addItem(ContactListView contactListView)
  {
    // Appends by copying into an array one slot longer, so each add costs the current length. The
    // item learns its screen and its index, which selectItem and scrollToItem use later.
    contactListView.setScreen(this);
    int newLength = items != null ? items.length + 1 : 1;
    ContactListView[] newItems = new ContactListView[newLength];
    if (items != null)
    {
      System.arraycopy(items, 0, newItems, 0, items.length);
    }
    newItems[(newItems.length - 1)] = contactListView;
    contactListView.lastIndex = newItems.length - 1;
    items = newItems;
  }

  public final void updateSelection()
  {
    // Recomputes content height and focus bounds, then activates the selected item, or the first
    // focusable item when none is selected. Every slot is expected to be non-null.
    updateContentHeight();
    if (items != null)
    {
      for (int index = 0; index < items.length; index++)
      {
        if (items[index].isFocusable())
        {
          if (firstSelectable == -1)
          {
            firstSelectable = index;
          }
          lastSelectable = index;
        }
      }
    }
    if ((selectedIndex == -1) && (firstSelectable != -1))
    {
      items[firstSelectable].setActive(true);
      selectedIndex = firstSelectable;
      return;
    }
    if ((selectedIndex != -1) && (selectedIndex < items.length))
    {
      items[selectedIndex].setActive(true);
    }
  }

  // Content height is the sum of the item heights, but never less than the visible area.
  private void updateContentHeight()
  {
    // With no items, the content is exactly the view, so getScrollbarLength returns 0.
    if ((items != null) && (items.length != 0))
    {
      int total = 0;
      for (int index = 0; index < items.length; index++)
      {
        total += items[index].getContentHeight();
      }
      if (total < viewHeight)
      {
        total = viewHeight;
      }
      contentHeight = total;
    }
    else
    {
      contentHeight = viewHeight;
    }
  }

  public final void ensureVisible(int index)
  {
    // Scrolls so the item at index starts at the top of the view, unless it is already fully
    // visible. The offset is the sum of the heights above it, capped so the view never runs past
    // the content: heights of 20, index 5, contentHeight 200 and viewHeight 150 give distance 100,
    // capped to 50, so scrollOffset becomes -50. The index becomes selected without changing any
    // active flag, and a repaint follows.
    updateContentHeight();
    if ((index != -1) && (items[index] != null))
    {
      if (!isItemVisible(items[index]))
      {
        int distance = 0;
        if (index > 0)
        {
          for (int itemIndex = 0; itemIndex < index; itemIndex++)
          {
            distance += items[itemIndex].getContentHeight();
          }
          int maxDistance = contentHeight - getViewHeight();
          if (distance > maxDistance)
          {
            distance = maxDistance;
          }
          scrollOffset = -distance;
        }
        else if (index < 0)
        {
          for (int itemIndex = index; itemIndex < 0; itemIndex++)
          {
            distance += items[itemIndex].getContentHeight();
          }
          int maxDistance = -scrollOffset;
          if (distance > maxDistance)
          {
            distance = maxDistance;
          }
          scrollOffset += distance;
        }
      }
      selectedIndex = index;
      display.repaintCanvas();
    }
  }

  public final void showAlert(String title, String message)
  {
    display.showAlert(3, null, message, title, this);
  }

  public final void requestRepaint()
  {
    display.repaintCanvas();
  }

  public final void restart()
  {
    // Hides the scrollbar, rebuilds the screen through reset, and repaints.
    progress = -1;
    reset();
    display.repaintCanvas();
  }

  public void refreshItems()
  {
    // Recomputes the size and width of every item; unlike relayout, it keeps the active marks and
    // the view height.
    if (items != null)
    {
      for (int index = 0; index < items.length; index++)
      {
        items[index].updateSize();
        items[index].updateWidth();
      }
    }
  }

  public void relayout(boolean doErrors)
  {
    // Recomputes every item's size, the ChatMessageList scroller's size and the view height, then
    // reapplies the selection. Every item is deactivated first, so afterwards only the item chosen
    // by updateSelection is active.
    if ((items != null) && (items.length > 0))
    {
      for (int index = 0; index < items.length; index++)
      {
        items[index].updateSize();
        items[index].updateWidth();
        items[index].setActive(false);
      }
    }
    ContactListView scroller = ChatMessageList.getScroller();
    if (scroller != null)
    {
      scroller.updateSize();
      scroller.updateWidth();
    }
    viewHeight = (screenHeight - top - bottomBarHeight);
    contentHeight = viewHeight;
    updateSelection();
  }

  public final void paintStatusBar(MirroredGraphics mirroredGraphics)
  {
    // The header depends on the screen the controller is displaying, which need not be this one. A
    // ContactListScreen draws its own bar, the layout is refreshed, and the connection icon is
    // centered at the top when it is enabled and connected. A CustomHeaderScreen draws its own
    // header; any other screen gets the shared header with the title.
    BaseScreen screen = AppController.getDisplayedScreen();
    if (screen instanceof ContactListScreen)
    {
      ((ContactListScreen) screen).paintTitleBar(mirroredGraphics);
      initLayout();
      if (AppController.showConnectionIcon)
      {
        if (connectionIcon == null)
        {
          // Loaded once into a shared static field and reused afterward.
          connectionIcon = UiHelper.getCachedImage("connection");
        }
        int iconX = screenWidth / 2;
        if (AppController.connected && connectionIcon != null)
        {
          mirroredGraphics.drawImage(connectionIcon, iconX, 0, 17);
          return;
        }
      }
    }
    else
    {
      if (!(screen instanceof CustomHeaderScreen))
      {
        RosterList.drawHeader(mirroredGraphics, screenWidth, top, leftTextX, this.title, smallFont, null, connectionIcon, UiHelper.getCachedImage("connection"));
        return;
      }
      ((CustomHeaderScreen) screen).paintTitleBar(mirroredGraphics);
    }
  }

  private void finishTransition()
  {
    // Shared close-down step after menus close; it clears needsReset on every call.
    if ((this instanceof ContactListScreen) && (needsReset))
    {
      ((ContactListScreen) this).clearPopupStack();
      onKeyClear();
    }
    needsReset = false;
  }

  public void paint(MirroredGraphics graphics)
  {
    // Paints in layers, each over the one before: the cleared screen, the header, the items
    // clipped to the content area, the scrollbar, the editor subtitle, menus and overlays, the
    // bottom bar, and finally the subclass foreground over the whole screen. Any exception
    // silently stops painting and leaves what was already drawn.
    try
    {
      graphics.setColor(16777215);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      paintStatusBar(graphics);
      graphics.setClip(0, top, screenWidth, screenHeight - top - bottomBarHeight);
      if ((items != null) && (items.length > 0))
      {
        // Each item's view top is set during this walk, so isItemVisible and key scrolling use
        // positions from the last paint.
        if (items.length > 1)
        {
          int painted = 0;
          int itemTop = scrollOffset + top;
          for (int index = 0; index < items.length; index++)
          {
            items[index].setViewTop(itemTop);
            ContactListView item = items[index];
            int visible = (item.getViewTop() + item.getContentHeight() > top)
                && (item.getViewTop() < top + viewHeight) ? 1 : 0;
            if (visible == 0)
            {
              // items are laid out top to bottom, so stop after the visible run
              if (painted != 0)
              {
                break;
              }
            }
            else
            {
              items[index].paint(graphics);
              painted = 1;
            }
            itemTop += items[index].getContentHeight();
          }
        }
        else if (items[0] != null)
        {
          // A single item is pinned to the top and ignores scrollOffset.
          items[0].setViewTop(top);
          items[0].paint(graphics);
        }
      }
      // The scrollbar is drawn only when progress is positive: a divider line plus a bar at
      // getScrollbarTop with length progress.
      if (progress > 0)
      {
        state = 5;
        int dividerX = screenWidth - state / 2 - 1 - 1;
        graphics.setColor(10066329);
        paintDivider(graphics, dividerX);
        int barTop = getScrollbarTop();
        if (barTop != 0)
        {
          barTop++;
        }
        int barX = screenWidth - state + 1 - 1;
        UiHelper.drawVerticalLines(graphics, barX, barTop, state - 2,
            progress - 2, 1);
        graphics.setColor(10066329);

        graphics.drawRect(screenWidth - state - 1, barTop, state - 1, progress - 2);

      }
      graphics.setColor(13448192);
      if ((popup != null) && (popup.isEditing()))
      {
        popup.paintSubtitle(graphics);
      }
      paintOverlays(graphics);
      // The bottom bar is drawn under its own clip so it can't spill into the content area.
      graphics.setClip(0, screenHeight - bottomBarHeight, screenWidth, screenHeight - bottomBarHeight);
      paintTitleBar(graphics);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      paintForeground(graphics);
    }
    catch (Exception exc)
    {
    }
  }

  /**
   * Tiles the background image across the content area row by row. The last row and column may
   * extend past the area, so the clip must limit them. For a 50-pixel tile over 120 pixels, rows
   * start at top, top + 50 and top + 100.
   */
  public final void paintBackground(MirroredGraphics graphics)
  {
    int tileHeight;
    int tileWidth;
    int tileY;
    int bottom;
    int right;
    if (backgroundImage != null)
    {
      tileHeight = backgroundImage.getHeight();
      tileWidth = backgroundImage.getWidth();
      tileY = top;
      bottom = screenHeight - bottomBarHeight;
      right = screenWidth;
      while (tileY < bottom)
      {
        for (int tileX = 0; tileX < right; tileX += tileWidth)
        {
          graphics.drawImage(backgroundImage, tileX, tileY, 20);
        }
        tileY += tileHeight;
      }
    }
  }

  /**
   * Draws a vertical line from the top of the content area to just above the bottom bar, shortened
   * by the editor's bottom position while it is editing.
   */
  protected void paintDivider(MirroredGraphics graphics, int x)
  {
    int lineTop = top;
    int lineBottom = screenHeight - bottomBarHeight - 1;
    if ((popup != null) && (popup.isEditing()))
    {
      lineBottom -= popup.getBottomPosition();
    }
    graphics.drawLine(x, lineTop, x, lineBottom);
  }

  public final void paintOverlays(MirroredGraphics mirroredGraphics)
  {
    // Draws nothing unless some layer is open. Otherwise the tiled background goes first. Then
    // come all popups or, if there are none, the main menu or the sub list. Every nested list
    // follows, from the oldest up, and the overlay is drawn last so it sits on top.
    T9InputItem overlay = display.getOverlay();
    if ((overlay != null) || ((popupStack != null) && (!popupStack.empty()))
        || ((listStack != null) && (!listStack.empty())) || ((listOpen) && (mainList != null)) || ((subListOpen) && (subList != null)))
    {
      paintBackground(mirroredGraphics);
      if ((popupStack != null) && (!popupStack.empty()))
      {
        for (int index = 0; index < popupStack.size(); index++)
        {
          ((T9InputItem) popupStack.elementAt(index)).paint(mirroredGraphics);
        }
      }
      else if ((listOpen) && (mainList != null))
      {
        mainList.paint(mirroredGraphics);
      }
      else if ((subListOpen) && (subList != null))
      {
        subList.paint(mirroredGraphics);
      }
      if ((listStack != null) && (!listStack.empty()))
      {
        for (int index = 0; index < listStack.size(); index++)
        {
          ((PickerBar) listStack.elementAt(index)).paint(mirroredGraphics);
        }
      }
      if (overlay != null)
      {
        overlay.paint(mirroredGraphics);
      }
    }
  }

  private void clearPopupStack()
  {
    if (popupStack != null)
    {
      popupStack.removeAllElements();
      popupStack = null;
    }
  }

  /**
   * Clears items, menu and labels, then resets the selection and layout. It then calls onRefresh,
   * so any items added there are included in the focus scan that follows.
   */
  public final void reset()
  {
    clearItems();
    setItems(null);
    leftLabel = null;
    rightLabel = null;
    resetSelection();
    initLayout();
    onRefresh();
    updateSelection();
  }

  public BaseScreen()
  {
    // Reads the canvas size into the shared statics and loads the images; the shared background
    // and mid-hint images load only for the first screen. It starts with progress 1 and shared
    // state 0.
    display = AppController.getInstance();
    display.initCanvas();
    screenWidth = display.getCanvasWidth();
    screenHeight = display.getCanvasHeight();
    if (titleImage == null)
    {
      titleImage = UiHelper.loadIcon("logo-title");
    }
    initLayout();
    if (backgroundImage == null)
    {
      backgroundImage = UiHelper.loadIcon("opaque");
    }
    if (midHintImage == null)
    {
      midHintImage = UiHelper.loadIcon("midhint");
    }
    if (keyboardIcon == null)
    {
      keyboardIcon = UiHelper.loadIcon("keyboard");
    }
    activeIcon = midHintImage;
    progress = 1;
    state = 0;
  }

  public final void initLayout()
  {
    // Layout comes from the font height: a 16-pixel font gives top 24 and a bottom bar of 18. If
    // the cached notification image plus 4 pixels is taller, the bar grows to fit it; a 20-pixel
    // image makes it 24, and the text baseline moves down by (24 - 16) / 2 = 4 to center the
    // labels. viewHeight and contentHeight are reset from the result.
    layoutMode = UiHelper.getLayoutScale();
    mainFont = UiHelper.getFontBySize(layoutMode);
    smallFont = UiHelper.getFontByKind(layoutMode);
    titleFont = smallFont;
    BaseScreen.ready = true;
    top = mainFont.getHeight() * 3 / 2;
    bottomBarHeight = mainFont.getHeight() + 2;
    Image notificationImage = UiHelper.getCachedImage("notificationmessage");
    int notificationHeight = notificationImage != null ? notificationImage.getHeight() : 0;
    if ((notificationImage != null) && (notificationHeight + 4 > bottomBarHeight))
    {
      bottomBarHeight = (notificationHeight + 4);
    }
    viewHeight = (screenHeight - top - bottomBarHeight);
    contentHeight = viewHeight;
    leftTextX = UiHelper.getBaseline(mainFont);
    textBaseline = UiHelper.getBaseline(mainFont);
    if ((notificationHeight > 0) && (bottomBarHeight == notificationHeight + 4))
    {
      textBaseline += (bottomBarHeight - mainFont.getHeight()) / 2;
    }
  }

  private void handleKeyEvent(int keyCode, int action)
  {
    // Routes a key to the first layer that takes it. With an overlay up, only ok and back reach
    // it. Otherwise the order is: the inline editor, then soft keys that open the main menu, then
    // the top popup, the innermost nested list, the main menu or the sub list, or, with none open,
    // scrolling and the selected item. Keys not consumed fall through to onOk, onSoftLeft,
    // onSoftRight and handleKey.
    T9InputItem overlay = this.display.getOverlay();
    if (overlay == null)
    {
      // The editor gets keys only while no popup, menu or sub list is open and it has focus.
      if ((popup != null) && ((popupStack == null) || (popupStack.empty())) && ((mainList == null) || (!listOpen)) && (!subListOpen)
          && (popup.hasFocus()) && (popup.handleKeyEvent(keyCode, action)))
      {
        display.repaintCanvas();
        return;
      }
      // a soft key opens the main menu when nothing else is open
      if (mainList != null)
      {
        // AccountScreen in mode 3 opens its menu with the back key; other screens use the ok key.
        if ((this instanceof AccountScreen) && (AccountScreen.getScreenMode() == 3))
        {
          if ((keyCode == keyBack) || ((!display.isTextKey(keyCode)) && (isSoftKeyPress(keyCode, action, false))))
          {
            if ((!listOpen) && (!subListOpen) && ((popupStack == null) || (popupStack.empty())))
            {
              listOpen = true;
              mainList.resetSelection();
              display.repaintCanvas();
              return;
            }
          }
        }
        if (!(this instanceof AccountScreen))
        {
          if ((keyCode == keyOk) || ((!display.isTextKey(keyCode)) && (isSoftKeyPress(keyCode, action, true))))
          {
            if ((!listOpen) && (!subListOpen) && ((popupStack == null) || (popupStack.empty())))
            {
              listOpen = true;
              mainList.resetSelection();
              display.repaintCanvas();
              return;
            }
          }
        }
      }
      if ((popupStack != null) && (!popupStack.empty()))
      {
        if (popupStack.size() > 0)
        {
          // the "back" direction depends on the text direction
          if (((MirroredGraphics.mirrored == 0) && (action == 2)) || ((MirroredGraphics.mirrored == 1) && (action == 5)))
          {
            if (popupStack != null)
            {
              popupStack.pop();
              if (popupStack.size() == 0)
              {
                popupStack = null;
              }
            }
            display.repaintCanvas();
            return;
          }
          // The back key closes every popup at once, while the direction key pops only the top
          // one.
          if (keyCode == keyBack)
          {
            clearPopupStack();
            display.repaintCanvas();
            return;
          }
          if ((!display.isTextKey(keyCode)) && (isSoftKeyPress(keyCode, action, false)))
          {
            clearPopupStack();
            display.repaintCanvas();
            return;
          }
        }
        // A key the top popup does not consume falls through to the ok and back hooks below.
        if (((T9InputItem) popupStack.peek()).processKey(keyCode, action))
        {
          display.repaintCanvas();
          return;
        }
      }
      else if ((listStack != null) && (!listStack.empty()))
      {
        if (listStack.size() > 0)
        {
          if (((MirroredGraphics.mirrored == 0) && (action == 2)) || ((MirroredGraphics.mirrored == 1) && (action == 5)))
          {
            popSubList();
            display.repaintCanvas();
            return;
          }
          // Back closes every nested list and the main menu, then calls onPause.
          if ((keyCode == keyBack) || (isSoftKeyPress(keyCode, action, false)))
          {
            onFinish();
            listOpen = false;
            display.repaintCanvas();
            finishTransition();
            onPause();
            return;
          }
        }
        if (((PickerBar) listStack.peek()).processKey(keyCode, action))
        {
          if ((action == 8) || (keyCode == keyOk))
          {
            onBack();
          }
          display.repaintCanvas();
          return;
        }
      }
      else if (listOpen)
      {
        if ((keyCode == keyBack) || ((!display.isTextKey(keyCode)) && (isSoftKeyPress(keyCode, action, false))))
        {
          listOpen = false;
          display.repaintCanvas();
          finishTransition();
          return;
        }
        if (mainList.processKey(keyCode, action))
        {
          display.repaintCanvas();
          return;
        }
      }
      else if (subListOpen)
      {
        if (keyCode == keyBack)
        {
          subListOpen = false;
          display.repaintCanvas();
          return;
        }
        if ((!display.isTextKey(keyCode)) && (isSoftKeyPress(keyCode, action, false)))
        {
          subListOpen = false;
          display.repaintCanvas();
          return;
        }
        if (subList.processKey(keyCode, action))
        {
          display.repaintCanvas();
          return;
        }
      }
      else
      {
        if ((items != null) && (items.length > 0))
        {
          // Action 6 moves down: the selection goes to the next focusable item, and the view
          // scrolls as needed.
          if ((action == 6) && (keyCode != 56))
          {
            int step = UiHelper.getScrollArrow().getHeight();
            // Pixels of content below the view: contentHeight 400, scrollOffset -250 and
            // viewHeight 100 leave 50.
            int remaining = contentHeight - (-scrollOffset + viewHeight);
            // At the bottom, with the last focusable item or nothing selected, the view wraps to
            // the top if scrolling is enabled.
            if ((remaining <= 0) && ((selectedIndex == -1) || (selectedIndex == lastSelectable)))
            {
              // wrap around to the top
              if (isScrollEnabled())
              {
                scrollOffset = 0;
                if (firstSelectable != -1)
                {
                  selectIndex(firstSelectable);
                }
              }
            }
            else
            {
              if (selectedIndex != -1)
              {
                int next = -1;
                if ((items != null) && (items.length > 0))
                {
                  for (int index = selectedIndex + 1; index < items.length; index++)
                  {
                    if (items[index].isFocusable())
                    {
                      next = index;
                      break;
                    }
                  }
                }
                if (next != -1)
                {
                  ContactListView nextItem = items[next];
                  // A visible next item is selected without scrolling. A hidden one is selected
                  // and scrolled in by the gap between the two items' bottoms. If that gap is a
                  // full view or more, only the arrow step scrolls and the selection stays.
                  if (!isItemVisible(nextItem))
                  {
                    ContactListView current = items[selectedIndex];
                    int distance = nextItem.getViewTop() + nextItem.getContentHeight() - (current.getViewTop() + current.getContentHeight());
                    if (distance < viewHeight)
                    {
                      selectIndex(next);
                      step = distance;
                    }
                  }
                  else
                  {
                    step = 0;
                    selectIndex(next);
                  }
                }
              }
              int delta;
              // Scrolling never passes the end of the content.
              if (step > remaining)
              {
                delta = remaining;
              }
              else
              {
                delta = step;
              }
              scrollOffset -= delta;
            }
            display.repaintCanvas();
          }
          else if ((action == 1) && (keyCode != 50))
          {
            int step = UiHelper.getScrollArrow().getHeight();
            // Action 1 moves up, and the content above the view is -scrollOffset pixels.
            int remaining = -scrollOffset;
            if ((remaining <= 0) && ((selectedIndex == -1) || (selectedIndex == firstSelectable)))
            {
              // wrap around to the bottom
              if (isScrollEnabled())
              {
                // Shows the last view of content: viewHeight 100 and contentHeight 400 give -300.
                scrollOffset = viewHeight - contentHeight;
                if (lastSelectable != -1)
                {
                  selectIndex(lastSelectable);
                }
              }
            }
            else
            {
              int previous = -1;
              if ((items != null) && (items.length > 0))
              {
                for (int index = selectedIndex - 1; index >= 0; index--)
                {
                  if (items[index].isFocusable())
                  {
                    previous = index;
                    break;
                  }
                }
              }
              if (previous != -1)
              {
                ContactListView previousItem = items[previous];
                if (!isItemVisible(previousItem))
                {
                  // For upward moves, the gap is measured between the two items' tops.
                  int distance = items[selectedIndex].getViewTop() - previousItem.getViewTop();
                  if (distance < viewHeight)
                  {
                    selectIndex(previous);
                    step = distance;
                  }
                }
                else
                {
                  step = 0;
                  selectIndex(previous);
                }
              }
              int delta;
              if (step > remaining)
              {
                delta = remaining;
              }
              else
              {
                delta = step;
              }
              scrollOffset += delta;
            }
            display.repaintCanvas();
          }
        }
        // Other keys go to the selected item, or to the only item when none is selected; ok and
        // back keys are kept for the hooks below.
        if ((items != null) && (keyCode != keyOk) && (!isSoftKeyPress(keyCode, action, true)) && (keyCode != keyBack) && (!isSoftKeyPress(keyCode, action, false)))
        {
          if (selectedIndex == -1)
          {
            if ((items.length == 1) && (items[0].handleKey(keyCode, action)))
            {
              display.repaintCanvas();
            }
          }
          else if (items[selectedIndex].handleKey(keyCode, action))
          {
            display.repaintCanvas();
          }
        }
      }
      // Scrolling does not return, so a scrolling key also reaches these checks and handleKey.
      if ((keyCode == keyOk) || ((!display.isTextKey(keyCode)) && (isSoftKeyPress(keyCode, action, true))))
      {
        onOk();
        return;
      }
      if ((keyCode == keyBack) || ((!display.isTextKey(keyCode)) && (isSoftKeyPress(keyCode, action, false))))
      {
        onSoftLeft();
        return;
      }
      if ((action == 8) && (keyCode != 53))
      {
        onSoftRight();
        return;
      }
      handleKey(keyCode, action);
      return;
    }
    // While an overlay is shown, ok and back become its left and right notifications, and every
    // other key is dropped.
    if ((keyCode == keyOk) || ((!display.isTextKey(keyCode)) && (isSoftKeyPress(keyCode, action, true))))
    {
      overlay.notifyLeft();
      return;
    }
    if ((keyCode == keyBack) || ((!display.isTextKey(keyCode)) && (isSoftKeyPress(keyCode, action, false))))
    {
      overlay.notifyRight();
    }
  }
}
