/*
 * Shows one of many information, progress or prompt screens, chosen by an integer state code fixed
 * at construction. onRefresh builds the content for that state, sets the soft-key labels and may
 * schedule an InfoScreenTimer. The key handlers switch on the same code to report to the
 * ScreenListener, open dialogs, navigate or quit. The panel built by onRefresh is shared by the
 * scroll, divider and key methods, which fall back to BaseScreen behaviour while it is null.
 * Static accessors let InfoScreenTimer read and change this screen's state from the Timer's
 * thread.
 */
package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Timer;

public final class InfoScreen
  extends BaseScreen
{
  /**
   * Assigned only in onRefresh when a delay applies; cancelTimer cancels it but does not clear the
   * field.
   */
  protected Timer timer;
  /**
   * State code that selects content, labels and key behaviour in every switch below; resetState
   * can overwrite it with 3.
   */
  private int state2;
  /**
   * Contact whose name is formatted into titles and texts for states 58, 59, 60, 61 and 66; those
   * states read it without a null check, so it must be set for them.
   */
  private RosterItem item;
  /**
   * Used as the panel body in onRefresh unless the state replaces it.
   */
  private String title2;
  /**
   * Caption source; onRefresh substitutes a default text when it is null, and setSubtitle
   * overwrites it.
   */
  private String text;
  /**
   * Progress bar built for states 51, 52, 59, 60, 63, 64, 66, 67 and 77 and handed to their panel;
   * getTitleItemValue reports its preferred width.
   */
  private SegmentBar progress2;
  /**
   * Option strings shown as a list; the generic panel is built from them when present, and state
   * 85 replaces them with its own single entry.
   */
  private String[] options;
  /**
   * Main content item built by onRefresh; it is null until then, and each method here that touches
   * it checks for null first.
   */
  private BoxItem panel;
  private ScreenListener listener;
  /**
   * Static, so it is shared by every instance: onRefresh for state 76 creates it and onOk for
   * state 76 reads its checked flag, which needs onRefresh to have run first.
   */
  private static ToggleItem spinner;
  private WrappedTextItem subMenu;
  
  /**
   * The title argument arrives as the caption text with no item, and the null title becomes an
   * empty title2; options are stored after delegation, once initState has already run.
   */
  public InfoScreen(int type, String title, String[] options, ScreenListener listener)
  {
    this(type, null, title, null, listener);
    this.options = options;
  }
  
  /**
   * Leaves item, title2 and text null, so onRefresh later falls back to the default caption text
   * and passes a null body.
   */
  public InfoScreen(int type, ScreenListener listener)
  {
    this.state2 = type;
    this.listener = listener;
    this.item = null;
    this.title2 = null;
    initState();
  }
  
  /**
   * A null title is replaced by an empty string, so the body handed to the panel is never null on
   * this path.
   */
  public InfoScreen(int type, RosterItem item, String title, ScreenListener listener)
  {
    this.state2 = type;
    this.item = item;
    if (title == null) {
      title = "";
    }
    this.title2 = title;
    this.listener = listener;
    
    initState();
  }
  
  /**
   * Delegates for state, item, title and hint flag, then sets the caption text, which the
   * four-argument constructor leaves null.
   */
  public InfoScreen(int type, RosterItem item, String text, String title, ScreenListener listener)
  {
    this(type, item, title, listener);
    this.listener = listener;
    this.text = text;
  }
  
  public final void onShow(T9InputItem inputItem)
  {
    
  }
  
  public final void paintForeground(MirroredGraphics graphics)
  {
    
  }
  
  /**
   * Consumes no keys; returns false for every key.
   */
  public final boolean handleKey(int keyCode, int action)
  {
    return false;
  }
  
  // Accessors used by InfoScreenTimer
  static int resetState(InfoScreen screen, int state)
  {
    screen.state2 = 3;
    return 3;
  }
  
  static int getState(InfoScreen screen)
  {
    return screen.state2;
  }
  
  static BoxItem getPanel(InfoScreen screen)
  {
    return screen.panel;
  }
  
  static ScreenListener getListener(InfoScreen screen)
  {
    return screen.listener;
  }
  
  /**
   * Both accessors return the same display controller; the timer uses them to repaint and to clear
   * its rawId.
   */
  static AppController getCounter(InfoScreen screen)
  {
    return screen.display;
  }
  
  static AppController getCounterValue(InfoScreen screen)
  {
    return screen.display;
  }
  
  /**
   * Cancelling leaves the field set, so later calls cancel the same Timer again, which
   * java.util.Timer accepts without effect.
   */
  private void cancelTimer()
  {
    if (this.timer != null) {
      this.timer.cancel();
    }
  }
  
  
  /**
   * Clears every checked entry in the panel when the screen finishes.
   */
  public final void onFinish()
  {
    if (this.panel != null) {
      this.panel.uncheckAll();
    }
  }
  
  /**
   * A non-paged panel scrolls its own content, so its maximum scroll replaces the base content
   * height; paged panels and a screen with no panel use the base value.
   */
  protected final int getContentHeight()
  {
    if ((this.panel != null) && (!this.panel.paged)) {
      return this.panel.getMaxScroll();
    }
    return super.getContentHeight();
  }
  
  /**
   * Same rule as getContentHeight: an unpaged panel supplies its own scroll position.
   */
  protected final int getScrollOffset()
  {
    if ((this.panel != null) && (!this.panel.paged)) {
      return this.panel.getScrollY();
    }
    return super.getScrollOffset();
  }
  
  /**
   * With an unpaged panel that has a title item, the divider is a vertical line at the given
   * coordinate, running from 3 pixels below the title item down to the top of the bottom bar;
   * otherwise the base divider is drawn.
   */
  protected final void paintDivider(MirroredGraphics graphics, int y)
  {
    if ((this.panel == null) || (this.panel.getTitleItem() == null) || (this.panel.paged)) {
      super.paintDivider(graphics, y);
    } else {
      graphics.drawLine(y, this.top + this.panel.getTitleItem().getContentHeight() + 3, y, BaseScreen.screenHeight - this.bottomBarHeight);
    }
  }
  
  /**
   * Track height is the view height minus the title item's height and 2. Example: top 20, title
   * height 15, content height 40, track 100 and scroll offset 200 give 20 + 15 + 3 - 40*100/200 =
   * 18. The top moves up one pixel when it plus the progress value would pass one pixel above the
   * bottom bar.
   */
  public final int getScrollbarTop()
  {
    if ((this.panel == null) || (this.panel.getTitleItem() == null) || (this.panel.paged)) {
      return super.getScrollbarTop();
    }
    int trackHeight = this.viewHeight - this.panel.getTitleItem().getContentHeight() - 2;
    int barTop = this.top + this.panel.getTitleItem().getContentHeight() + 3 - getContentHeight() * trackHeight / getScrollOffset();
    if (barTop + this.progress > BaseScreen.screenHeight - this.bottomBarHeight - 1) {
      barTop--;
    }
    return barTop;
  }
  

  /**
   * Returns 0, so no bar is drawn, when the offset is zero or fits in the track; otherwise the
   * track squared over the offset, at least 1. Example: track 100 and offset 400 give 25; track 10
   * and offset 200 give 0, which is raised to 1. State 83 takes 2 more pixels off the track.
   */
  public final int getScrollbarLength()
  {
    if ((this.panel == null) || (this.panel.getTitleItem() == null) || (this.panel.paged)) {
      return super.getScrollbarLength();
    }
    int trackHeight = this.viewHeight - this.panel.getTitleItem().getContentHeight() - 2;
    if (this.state2 == 83) {
      trackHeight -= 2;
    }
    if ((getScrollOffset() == 0) || (getScrollOffset() <= trackHeight)) {
      return 0;
    }
    int barLength = trackHeight * trackHeight / getScrollOffset();
    if (barLength > 0) {
      return barLength;
    }
    return 1;
  }
  
  /**
   * Stores the text so the next onRefresh uses it as caption, and retitles an existing panel at
   * once.
   */
  public final void setSubtitle(String subtitle)
  {
    this.text = subtitle;
    if (this.panel != null) {
      this.panel.setTitle(subtitle);
    }
  }
  
  /**
   * Marks the panel hidden whatever the argument is; does nothing before onRefresh has built a
   * panel.
   */
  public final void setDirty(boolean dirty)
  {
    if (this.panel != null) {
      this.panel.hidden = true;
    }
  }
  
  /**
   * Cancels any pending timer and moves the panel selection to its first entry.
   */
  public final void onStart()
  {
    cancelTimer();
    if (this.panel != null) {
      this.panel.selectFirst(true);
    }
  }
  
  /**
   * Hints are shown only for states 8, 9 and 76; the constructors call this before text or options
   * are set.
   */
  private void initState()
  {
    switch (this.state2)
    {
    case 9: 
    case 76: 
    case 8: 
      this.showHint = true;
      break;
    default: 
      this.showHint = false;
    }
  }
  
  /**
   * For states 51, 52, 59, 63, 66, 67 and 77, clearing moves the panel's scroller to its maximum;
   * other states ignore the key.
   */
  public final void onKeyClear()
  {
    switch (this.state2)
    {
    case 51: 
    case 52: 
    case 59: 
    case 63: 
    case 66: 
    case 67: 
    case 77: 
      if (this.panel != null)
      {
        BoxItem box = this.panel;
        if (box.scroller != null) {
          box.scroller.setToMax();
        }
      }
      break;
    }
  }
  
  /**
   * Pushes an outside value into the panel's scroller for states 51, 52, 66, 67 and 77; states 59
   * and 63 respond to onKeyClear but not here.
   */
  public final void notifyValue(int i)
  {
    switch (this.state2)
    {
    case 51: 
    case 52: 
    case 66: 
    case 67: 
    case 77: 
      if (this.panel != null)
      {
        BoxItem box = this.panel;
        if (box.scroller != null) {
          box.scroller.setValue(i);
        }
      }
      break;
    }
  }
  
  /**
   * Reports the progress bar's width for the same states notifyValue serves, or 0 when the bar has
   * not been built.
   */
  public final int getTitleItemValue()
  {
    switch (this.state2)
    {
    case 51: 
    case 52: 
    case 66: 
    case 67: 
    case 77: 
      if (this.progress2 != null) {
        return this.progress2.getPreferredWidth();
      }
      break;
    }
    return 0;
  }
  
  /**
   * Returns false for every state, as the switch has no cases.
   */
  public final boolean isDisabled()
  {
    switch (this.state2)
    {
    }
    return false;
  }
  
  /**
   * States 58 to 64 and 66 to 69 are not focusable; 65 and all other states are.
   */
  public final boolean isFocusable()
  {
    switch (this.state2)
    {
    case 58: 
    case 59: 
    case 60: 
    case 61: 
    case 62: 
    case 63: 
    case 64: 
    case 66: 
    case 67: 
    case 68: 
    case 69: 
      return false;
    }
    return true;
  }
  
  /**
   * Scrolling is enabled only for states 8 and 9.
   */
  public final boolean isScrollEnabled()
  {
    switch (this.state2)
    {
    case 9: 
    case 8: 
      return true;
    }
    return false;
  }
  
  public final void onSoftRight()
  {
    switch (this.state2)
    {
    case 9: 
    case 8: 
      AppState.getInstance();
      String[] entries = null;
      Object[] items = entries;
      if ((items != null) && (items.length > 0)) {}
      break;
    }
  }
  
  
  /**
   * Most listed states hand the choice back to the listener with their own state code; 8 and 9
   * open different dialogs with the same text, 43 opens screen 2, and unlisted states ignore the
   * key.
   */
  public final void onOk()
  {
    switch (this.state2)
    {
    case 17: 
    case 58: 
    case 84: 
    case 85: 
    case 90: 
    case 92: 
    case 40: 
    case 81: 
    case 78: 
    case 14: 
    case 53: 
    case 54: 
    case 2: 
    case 7: 
    case 46: 
    case 47: 
    case 48: 
    case 62: 
    case 49: 
    case 69: 
    case 68: 
    case 70: 
    case 3: 
    case 61: 
    case 44: 
    case 45: 
      if (this.listener != null) {
        this.listener.onNavigate(this.state2);
      }
      break;
    case 8: 
      this.display.showDialog(13, null, AppState.getText((short)274), null);
      break;
    case 9: 
      this.display.showDialog(11, null, AppState.getText((short)274), null);
      break;
    case 76: 
    
      // Writes and saves the setting only when the toggle differs from the stored value; spinner
      // must already have been created by onRefresh for state 76.
      if (AppState.getInstance().optionEnabled != spinner.checked2)
      {
        AppState.getInstance().optionEnabled = spinner.checked2;
        AppState.saveSettings();
      }
      if (this.listener != null) {
        this.listener.onNavigate(this.state2);
      }
      break;
    case 43: 
      this.display.openScreen((short)2);
    }
  }
  
  /**
   * Sets both soft-key labels from localised texts by state; states not listed keep whatever
   * labels they already had.
   */
  private void setLabels()
  {
    switch (this.state2)
    {
    case 9: 
    case 8: 
      setLeftLabel(AppState.getText((short)27));
      setRightLabel(AppState.getText((short)22));
      return;
    case 17: 
      setLeftLabel(AppState.getText((short)68));
      setRightLabel(AppState.getText((short)22));
      return;
    case 43: 
    case 46: 
    case 47: 
    case 48: 
    case 54: 
    case 14: 
    case 7: 
    case 44: 
    case 53: 
      setLeftLabel(AppState.getText((short)68));
      setRightLabel(AppState.getText((short)41));
      return;
    case 58: 
    case 61: 
    case 62: 
      setLeftLabel(AppState.getText((short)60));
      setRightLabel(AppState.getText((short)8));
      return;
    case 59: 
    case 64: 
    case 60: 
    case 66: 
      setLeftLabel(null);
      setRightLabel(AppState.getText((short)61));
      return;
    case 76: 
    case 92: 
      setLeftLabel(AppState.getText((short)42));
      setRightLabel(AppState.getText((short)8));
      return;
    case 85: 
    case 84: 
      setLeftLabel(AppState.getText((short)22));
      setRightLabel(AppState.getText((short)8));
      return;
    case 90: 
      setLeftLabel(AppState.getText((short)22));
      setRightLabel(AppState.getText((short)8));
      return;
    case 87: 
    case 89: 
    case 91: 
    case 83: 
      // 87, 89, 91 and 83 clear the left label and fall through to set the same right label as 86,
      // which leaves its own left label untouched.
      setLeftLabel(null);
    case 86: 
      setRightLabel(AppState.getText((short)42));
      return;
    case 33: 
    case 34: 
    case 82: 
      setLeftLabel(null);
      setRightLabel(AppState.getText((short)22));
      return;
    case 79: 
    case 93: 
    case 16: 
      setLeftLabel(null);
      setRightLabel(null);
      return;
    case 1: 
    case 80: 
    case 67: 
    case 77: 
    case 38: 
    case 18: 
    case 52: 
    case 63: 
    case 51: 
      setLeftLabel(null);
      setRightLabel(AppState.getText((short)8));
      return;
    case 2: 
    case 3: 
    case 68: 
    case 70: 
    case 40: 
    case 45: 
    case 69: 
    case 49: 
    case 78: 
    case 81: 
      setLeftLabel(AppState.getText((short)42));
      setRightLabel(null);
      return;
    case 74: 
    case 13: 
    case 12: 
    case 11: 
      setLeftLabel(null);
      setRightLabel(AppState.getText((short)6));
    }
  }
  
  /**
   * The large first group cancels the timer, unchecks the panel's title item and reports onCancel;
   * the other states go home, quit, navigate, send a command or, when status is 1, show the login
   * screen.
   */
  public final void onSoftLeft()
  {
    switch (this.state2)
    {
    case 1: 
    case 18: 
    case 38: 
    case 44: 
    case 46: 
    case 47: 
    case 48: 
    case 7: 
    case 51: 
    case 52: 
    case 63: 
    case 53: 
    case 54: 
    case 58: 
    case 61: 
    case 62: 
    case 14: 
    case 85: 
    case 84: 
    case 90: 
    case 92: 
    case 43: 
    case 59: 
    case 60: 
    case 64: 
    case 66: 
    case 67: 
    case 77: 
    case 80: 
    case 33: 
      if (this.timer != null) {
        this.timer.cancel();
      }
      if ((this.panel != null) && (this.panel.getTitleItem() != null)) {
        this.panel.getTitleItem().uncheckAll();
      }
      if (this.listener != null) {
        this.listener.onCancel(this.state2);
      }
      break;
    case 76: 
    case 74: 
      this.display.showHome();
      break;
    case 82: 
    case 17: 
    case 8: 
    case 9: 
      Nimbuzz.quit();
      break;
    case 34: 
      // Runs a garbage collection and releases resources before quitting, unlike the plain quit
      // used for 82, 17, 8 and 9.
      System.gc();
      Nimbuzz.releaseResources();
      Nimbuzz.quit();
      break;
    // State 11 navigates to 9, and state 13 to 8.
    case 11: 
      this.display.navigate(9, null);
      break;
    case 13: 
      this.display.navigate(8, null);
      break;
    case 87: 
      this.display.sendCommand((short)7);
      break;
    case 83: 
    case 86: 
      // With status 1 the login screen is shown; otherwise the listener decides where to go.
      if (AppState.getInstance().status == 1)
      {
        this.display.showLogin();
      }
      else if (this.listener != null) {
        this.listener.onNavigate(this.state2);
      }
      break;
    case 89: 
    case 91: 
      if (AppState.getInstance().status == 1) {
        this.display.showLogin();
      } else {
        this.display.sendCommand((short)7);
      }
    }
  }
  
  /**
   * Builds the screen content for the current state. Caption starts as the text truncated to the
   * screen width and body as title2. A state either adjusts caption, body, title or flag and
   * leaves needsPanel at 1 for the shared panel built after the switch, or adds its own items and
   * sets needsPanel to 0. Labels are set next and, for a few states, a one-shot InfoScreenTimer is
   * scheduled. Any earlier timer is cancelled first, so calling this again leaves no older task
   * pending.
   */
  public final void onRefresh()
  {
    if (this.text == null) {
      this.text = AppState.getText((short)0);
    }
    String caption = RosterList.truncateText(this.mainFont, BaseScreen.screenWidth, this.text);
    String body = this.title2;
    // The box fills the view height less 4 pixels and the screen width less 5; state 84 later
    // shrinks the height for its note.
    int boxHeight = this.viewHeight - 4;
    int boxWidth = BaseScreen.getScreenWidth() - 5;
    
    cancelTimer();
    
    // Every case that adds its own items sets this to 0, so the generic panel after the switch is
    // skipped for it.
    int needsPanel = 1;
    // Passed only to the generic text panel; true for states 1, 18, 38, 79 and 80.
    boolean flag = false;
    switch (this.state2)
    {
    // These states only swap the caption and keep body and options for the generic panel.
    case 2: 
    case 14: 
    case 17: 
    case 49: 
    case 78: 
    case 92: 
    case 11: 
    case 12: 
    case 13: 
    case 74: 
    case 3: 
      caption = AppState.getText((short)544);
      break;
    case 45: 
      setTitle(RosterList.truncateText(this.smallFont, BaseScreen.screenWidth, AppState.getText((short)582)));
      caption = AppState.getText((short)544);
      break;
    case 54: 
    case 53: 
    case 7: 
    case 46: 
    case 47: 
    case 48: 
    case 44: 
    case 43: 
      caption = AppState.getText((short)547);
      break;
    case 1: 
    case 79: 
    case 80: 
      flag = true;
      caption = AppState.getText((short)552);
      break;
    case 38: 
    
      flag = true;
      caption = AppState.getText((short)552);
      break;
    case 93: 
      // State 93 keeps the caller's text as caption, without the truncation applied above.
      caption = this.text != null ? this.text : AppState.getText((short)552);
      break;
    case 18: 
    
      flag = true;
      caption = AppState.getText((short)552);
      break;
    case 16: 
      
      caption = AppState.getText((short)540);
      break;
    // Needs item: its name goes into the title and into the body parameters, together with a fixed
    // text and the toSeconds form of 30000.
    case 58: 
    
      setTitle(RosterList.truncateText(this.smallFont, BaseScreen.screenWidth, AppState.formatText((short)509, this.item.getName())));
      
      String[] params = new String[3];
      params[0] = AppState.getText((short)60);
      params[1] = this.item.getName();
      params[2] = RosterList.toSeconds(30000L);
      caption = AppState.getText((short)551);
      
      body = AppState.formatTexts((short)505, params);
      break;
    // 59 and 63 build a paused, blinking progress panel; 59 needs item for its title and pauses
    // 30000, while 63 uses a fixed title and pauses 5000.
    case 59: 
    case 63: 
      String pendingTitle;
      if (this.state2 == 59) {
        pendingTitle = RosterList.truncateText(this.smallFont, BaseScreen.screenWidth, AppState.formatText((short)509, this.item.getName()));
      } else {
        pendingTitle = RosterList.truncateText(this.smallFont, BaseScreen.screenWidth, AppState.getText((short)508));
      }
      setTitle(pendingTitle);
      
      this.progress2 = new SegmentBar(0, 17, 2, 0, 6, 6, this, this.mainFont, null, this.mainFont.getHeight());
      this.progress2.disabled = true;
      this.progress2.repaintOnChange = false;
      
      this.panel = new BoxItem(this, BaseScreen.getScreenWidth() - 5, boxHeight, this.mainFont, this.progress2, false, pendingTitle, AppState.getText((short)548));
      
      this.panel.color = 16711680;
      this.panel.blinkEnabled = true;
      this.panel.progressEnabled = true;
      if (this.state2 != 59) {
        this.panel.pause(5000L);
      } else {
        this.panel.pause(30000L);
      }
      this.panel.hasDuration = true;
      addItem(this.panel);
      needsPanel = 0;
      break;
    // Like 59 and 63 but without blinking, and the pause length comes from the display
    // controller's timeout.
    case 60: 
    case 64: 
      String timerTitle;
      if (this.state2 == 60) {
        timerTitle = RosterList.truncateText(this.smallFont, BaseScreen.screenWidth, AppState.formatText((short)509, this.item.getName()));
      } else {
        timerTitle = RosterList.truncateText(this.smallFont, BaseScreen.screenWidth, AppState.getText((short)508));
      }
      needsPanel = 0;
      
      setTitle(timerTitle);
      this.progress2 = new SegmentBar(0, 17, 2, 0, 6, 6, this, this.mainFont, null, this.mainFont.getHeight());
      this.progress2.disabled = true;
      this.progress2.repaintOnChange = false;
      this.panel = new BoxItem(this, BaseScreen.getScreenWidth() - 5, boxHeight, this.mainFont, this.progress2, false, timerTitle, AppState.getText((short)498));
      this.panel.hasDuration = true;
      long timeout = this.display.getTimeout();
      this.panel.pause(timeout);
      addItem(this.panel);
      break;
    case 61: 
    
      setTitle(RosterList.truncateText(this.smallFont, BaseScreen.screenWidth, AppState.formatText((short)509, this.item.getName())));
      caption = AppState.getText((short)544);
      
      body = AppState.getText((short)496);
      break;
    case 62: 
    
      setTitle(RosterList.truncateText(this.smallFont, BaseScreen.screenWidth, AppState.getText((short)508)));
      
      caption = AppState.getText((short)544);
      
      body = AppState.formatText((short)491, AppState.getText((short)60));
      break;
    case 33: 
    
    case 34: 
    
    case 40: 
    case 70: 
      caption = AppState.getText((short)541);
      break;
    case 68: 
    
      setTitle(RosterList.truncateText(this.smallFont, BaseScreen.screenWidth, AppState.getText((short)541)));
      
      caption = AppState.getText((short)544);
      
      body = AppState.getText((short)220);
      break;
    case 69: 
    
      setTitle(RosterList.truncateText(this.smallFont, BaseScreen.screenWidth, AppState.getText((short)541)));
      
      caption = AppState.getText((short)544);
      
      body = AppState.getText((short)222);
      break;
    // Adds a wrapped text and the shared static toggle instead of a panel; panel is not assigned
    // here.
    case 76: 
    
      setTitle(RosterList.truncateText(this.smallFont, BaseScreen.screenWidth, AppState.getText((short)544)));
      
      this.subMenu = new WrappedTextItem(0, 20, 4, 4, 2, 2, this, AppState.getText((short)263), this.mainFont);
      
      addItem(this.subMenu);
      
      spinner = new ToggleItem(0, 20, 6, 2, 2, 2, this, this.mainFont, 1, AppState.getText((short)269));
      
      addItem(spinner);
      needsPanel = 0;
      break;
    // States 51, 52, 67 and 77 share one progress panel and differ only in its title and text; 51
    // keeps the first pair.
    case 67: 
    
    case 77: 
    case 51: 
    case 52: 
      this.progress2 = new SegmentBar(0, 17, 2, 0, 6, 6, this, this.mainFont, null, this.mainFont.getHeight());
      this.progress2.disabled = true;
      this.progress2.repaintOnChange = false;
      
      String boxTitle = AppState.getText((short)543);
      String boxText = AppState.getText((short)241);
      if (this.state2 == 52)
      {
        boxTitle = AppState.getText((short)537);
        boxText = AppState.getText((short)504);
      }
      else if (this.state2 == 67)
      {
        boxTitle = AppState.getText((short)542);
        boxText = AppState.getText((short)232);
      }
      else if (this.state2 == 77)
      {
        boxTitle = AppState.getText((short)549);
        boxText = AppState.getText((short)250);
      }
      this.panel = new BoxItem(this, BaseScreen.getScreenWidth() - 5, boxHeight, this.mainFont, this.progress2, true, boxTitle, boxText);
      
      addItem(this.panel);
      needsPanel = 0;
      break;
    // Unlike the other progress panels this bar repaints on change, and the panel text names the
    // item, which must be set.
    case 66: 
    
      this.progress2 = new SegmentBar(0, 17, 2, 0, 6, 6, this, this.mainFont, null, this.mainFont.getHeight());
      this.progress2.disabled = true;
      this.progress2.repaintOnChange = true;
      this.panel = new BoxItem(this, BaseScreen.getScreenWidth() - 5, boxHeight, this.mainFont, this.progress2, false, AppState.getText((short)546), AppState.formatText((short)499, this.item.getName()));
      
      addItem(this.panel);
      needsPanel = 0;
      break;
    case 83: 
    
      // Shows the options passed to the constructor as a list under the caption.
      this.panel = new BoxItem((short)2, 2, 2, this, boxWidth, boxHeight, this.mainFont, this.options, caption);
      addItem(this.panel);
      needsPanel = 0;
      break;
    case 84: 
      String note = "";
      caption = AppState.getText((short)547);
      // The note is filled only when an account name is set and non-empty, active is true and the
      // account type is 1; otherwise it stays empty.
      if ((AppState.getInstance().accountName != null) && (!AppState.getInstance().accountName.equals("")) && (AppState.getInstance().active == true) && (AppState.getInstance().accountType == 1)) {
        if (AppState.getInstance().accountType == 1) {
          note = AppState.getText((short)708);
        } else {
          note = "";
        }
      }
      String[] noteLines = RosterList.wrapText(note, this.mainFont, boxWidth, boxWidth, true);
      // Each wrapped note line takes one font height off the box. Example: a font height of 12 and
      // 2 lines shrink the box by 24 pixels.
      if (noteLines.length > 0) {
        boxHeight -= this.mainFont.getHeight() * noteLines.length;
      }
      this.panel = new BoxItem(true, 2, 2, this, boxWidth, boxHeight, this.mainFont, body, null, false, true, null, false, caption);
      
      needsPanel = 0;
      addItem(this.panel);
      // The note goes in as a second item after the panel, with its own colour.
      WrappedTextItem noteItem = new WrappedTextItem(boxWidth / 2, 33, 4, 0, 2, 2, this, note, this.mainFont);
      
      noteItem.color = 10066329;
      addItem(noteItem);
      break;
    case 85: 
    
      // The caption depends on whether status is 1, and the options are replaced by one fixed
      // entry.
      if (AppState.getInstance().status == 1) {
        caption = AppState.getText((short)701);
      } else {
        caption = AppState.getText((short)700);
      }
      this.options = new String[1];
      this.options[0] = AppState.getText((short)715);
      this.panel = new BoxItem((short)2, 2, 2, this, boxWidth, boxHeight, this.mainFont, this.options, caption);
      
      addItem(this.panel);
      needsPanel = 0;
      break;
    case 86: 
    
      needsPanel = 0;
      this.panel = new BoxItem((short)2, 2, 2, this, boxWidth, boxHeight, this.mainFont, this.options, caption);
      
      addItem(this.panel);
      
      break;
    // The order of checks matters: 87 with status 1 is handled first, then 90, then 87 in any
    // other status, then 91; only 89 reaches the last branch.
    case 91: 
    case 89: 
    case 90: 
    case 87: 
      String[] lines = null;
      if ((this.state2 == 87) && (AppState.getInstance().status == 1))
      {
        caption = AppState.getText((short)761);
        lines = new String[1];
        lines[0] = AppState.getText((short)762);
        this.panel = new BoxItem((short)2, 2, 2, this, boxWidth, boxHeight, this.mainFont, lines, caption);
        addItem(this.panel);
        needsPanel = 0;break;
      }
      if (this.state2 == 90)
      {
        needsPanel = 0;
        caption = AppState.getText((short)22);
        this.panel = new BoxItem(true, 2, 2, this, boxWidth, boxHeight, this.mainFont, body, null, false, true, null, false, caption);
        addItem(this.panel);
        break;
      }
      if (this.state2 == 87)
      {
        caption = AppState.getText((short)700);
        lines = new String[2];
        // The user's JID replaces the {0} placeholder, and the second line depends on the account
        // type.
        lines[0] = AppState.replace(AppState.getText((short)718), "{0}", AppState.getSettings().userJid);
        String accountLine;
        if (AppState.getInstance().accountType == 1)
        {
          accountLine = AppState.getText((short)719);
        }
        else
        {
          accountLine = AppState.getText((short)720);
        }
        lines[1] = accountLine;
        this.panel = new BoxItem((short)2, 2, 2, this, boxWidth, boxHeight, this.mainFont, lines, caption);
        addItem(this.panel);
        needsPanel = 0;
        break;
      }
      if (this.state2 == 91)
      {
        caption = AppState.getText((short)700);
        this.panel = new BoxItem(true, 2, 2, this, boxWidth, boxHeight, this.mainFont, body, null, false, true, null, false, caption);
        addItem(this.panel);
        needsPanel = 0;
      }
      else
      {
        needsPanel = 0;
        
        String[] promptLines = new String[1];
        promptLines[0] = AppState.replace(AppState.getText((short)707), "{0}", AppState.getSettings().userJid);
        
        this.panel = new BoxItem((short)2, 2, 2, this, boxWidth, boxHeight, this.mainFont, promptLines, caption);
        addItem(this.panel);
      }
      break;
    }
    // Generic panel: options take priority and are shown as a list; without them state 62 uses a
    // plain body constructor and every other state a text panel carrying flag.
    if (needsPanel != 0) {
      if (this.options == null)
      {
        if (this.state2 == 62) {
          this.panel = new BoxItem((short)2, 2, 2, this, boxWidth, boxHeight, this.mainFont, body, caption);
        } else {
          this.panel = new BoxItem(true, 2, 2, this, boxWidth, boxHeight, this.mainFont, body, null, false, true, null, flag, caption);
        }
      }
      else {
        this.panel = new BoxItem(true, 2, 2, this, boxWidth, boxHeight, this.mainFont, this.options, null, null, false, caption);
      }
      addItem(this.panel);
    }
    setLabels();
    long delay = 0L;
    // Only states 1, 2, 18, 79, 93, 64 and 80 get a delay: 2 falls through to the currentMode
    // delay, 80 waits three times that and 64 waits 6500. The timer task has no case for 2 or 64,
    // so there it only cancels the timer.
    switch (this.state2)
    {
    case 2: 
    
    case 1: 
    case 18: 
    case 79: 
    case 93: 
      delay = AppController.currentMode();
      break;
    case 64: 
      delay = 6500L;
      break;
    case 80: 
      delay = AppController.currentMode() * 3;
    }
    // A zero delay schedules nothing, so the field keeps any Timer that was cancelled earlier.
    if (delay != 0L)
    {
      this.timer = new Timer();
      this.timer.schedule(new InfoScreenTimer(this), delay);
    }
  }
}
