/*
 * Builds and drives a settings and verification screen whose behaviour depends on the integer mode
 * passed to the constructor. onRefresh adds the items and soft-key labels for the current mode.
 * The key handlers onOk, onSoftLeft, onSoftRight, handleKey and onNavigate read those items back
 * into the settings object or send commands, and several handlers change mode and call restart()
 * to move to another step. The verification steps register this screen with the connection before
 * they dispatch a stanza, and handleIqType routes the replies by event code, error code and
 * current mode. Two static fields, lastCommandId and retryDelay, carry state across instances and
 * restarts, and a camera-capture test in mode 9 starts SnapshotTestThread once the player reports
 * that it has started.
 */
package unnamed;

import com.nimbuzz.Nimbuzz;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

/**
 * Implements three listener interfaces so one object takes menu actions, player events from the
 * capture test and screen callbacks. Most fields below are filled only by the onRefresh branch for
 * the mode that uses them and stay null otherwise, so a handler must only touch the fields of its
 * own mode.
 */
public final class ConfigScreen extends BaseScreen implements ActionListener, PlayerListener, ScreenListener {

    private AppConfig config;
    /**
     * Current step. It is set by the constructor and reassigned by onOk (10 to 11), onShow (to 12)
     * and handleIqType (to 12, 13 or 16), always just before restart().
     */
    private int mode;
    /**
     * Read only by onSoftLeft in mode 3: the value 1 leaves with command 7, and any other value,
     * including the default -1, goes back.
     */
    private int initialMode = -1;
    /**
     * Assigned from AppState.getStats() in mode 3's onRefresh and written by onNavigate, so mode 3
     * must be refreshed before onNavigate runs in that mode.
     */
    private SearchWatcher stats;
    /**
     * Shared by modes 1 and 2. pageSlider steps are stored times 10 (step 4 is saved as 40) and
     * sizeSlider steps times 200 (step 3 is saved as 600).
     */
    private SegmentBar pageSlider;
    private SegmentBar sizeSlider;
    /**
     * Radio group for the layout scale in mode 6, with values 1 to 3. The sizeMode group below
     * holds the UI scale with the same range, and the two groups are handled independently.
     */
    private ToggleItem photoModeOne;
    private ToggleItem photoModeTwo;
    private ToggleItem photoModeThree;
    private ToggleItem sizeModeOne;
    private ToggleItem sizeModeTwo;
    private ToggleItem sizeModeThree;
    /**
     * Selectable link item in modes 11 and 15. In mode 15, onSoftRight sends command 34 only while
     * this item reports isChecked().
     */
    private ToggleItem photoItem;
    /**
     * Code input built in modes 12, 13 and 14. It is null in other modes, which is why every
     * submit path tests it before reading text.
     */
    private TextField nameField;
    /**
     * Static, so it survives restart() and new instances. onShow stores the chosen menu item's
     * textX here, and the target-7 branch of onCancel reads it and then sets it back to -1.
     */
    private static short lastCommandId;
    /**
     * Static wait value. The static initialiser sets it to 30, a 403 reply replaces it, and both
     * mode 16's onRefresh and onCancel print it.
     */
    private static short retryDelay;
    private ToggleItem linkItem;
    /**
     * optionItems and optionValues are parallel arrays of equal length built in mode 9. Index 0
     * always carries the default label, whatever value it holds.
     */
    private ToggleItem[] optionItems;
    private String[] optionValues;
    /**
     * Link item in mode 9. When it is checked, onSoftRight starts the camera test.
     */
    private ToggleItem captureItem;
    private ToggleItem enabledChoice;
    private ToggleItem disabledChoice;
    /**
     * Mode 5 radio group. onOk maps wifiChoice to threadCount 1, gprsChoice to 2 and autoChoice to
     * 4.
     */
    private ToggleItem autoChoice;
    private ToggleItem wifiChoice;
    private ToggleItem gprsChoice;
    private ToggleItem notifyCheck;
    /**
     * Capture player and its video control for the mode-9 test. Both are set to null whenever a
     * setup step fails, and the static clear methods below let other code null them as well.
     */
    private Player capturePlayer;
    private VideoControl videoControl;

    /**
     * Commits the current mode's choices. The local changed flag records whether stored settings
     * differ, so that AppState.applySettings runs at most once after the switch; modes without a
     * case do nothing here.
     */
    public final void onOk()
    {
        String selectedValue;
        int currentLayoutScale;
        int currentUiScale;
        int newLayoutScale;
        boolean modeChanged;
        boolean changed = false;
        switch (mode)
        {
        default:
            break;

        case 1: // '\001'
            // The scaled slider values are compared with the stored ones before they are written.
            // A stored marginTop of 55 loads as step 5 and saves as 50, so it counts as a change
            // even when the slider was not moved.
            modeChanged = config.marginTop != pageSlider.value * 10 || config.maxHeight != sizeSlider.value * 200;
            config.marginTop = pageSlider.value * 10;
            config.maxHeight = sizeSlider.value * 200;
            changed = modeChanged;
            // Closes the preview player that handleKey may have opened while the sliders were
            // being adjusted.
            display.getDb().closePlayer();
            display.sendCommand((short)7);
            break;

        case 2: // '\002'
            modeChanged = config.padding != pageSlider.value * 10 || config.maxWidth != sizeSlider.value * 200;
            config.padding = pageSlider.value * 10;
            config.maxWidth = sizeSlider.value * 200;
            changed = modeChanged;
            display.getDb().closePlayer();
            display.sendCommand((short)7);
            break;

        case 3: // '\003'
            // Mode 3 only opens the dialog for 7 with this screen as its listener; the counter
            // reset itself happens in onNavigate.
            display.showDialog(7, null, AppState.getString((short)471), this);
            break;

        case 5: // '\005'
            // Starts at 0, so the value stays 0 if no choice is checked. A checked wifiChoice wins
            // over gprsChoice, which wins over autoChoice.
            config.threadCount = 0;
            if (wifiChoice.checked2)
            {
                config.threadCount = 1;
            } else
            if (gprsChoice.checked2)
            {
                config.threadCount = 2;
            } else
            if (autoChoice.checked2)
            {
                config.threadCount = 4;
            }
            AppState.saveSettings(config);
            display.sendCommand((short)7);
            break;

        case 6: // '\006'
            // Reads the scales now in effect so a change can be detected. newLayoutScale defaults
            // to 0 and newUiScale to 2, and a later checked item overrides an earlier one in the
            // same group.
            currentLayoutScale = UiHelper.getLayoutScale();
            currentUiScale = UiHelper.getUiScale();
            newLayoutScale = 0;
            if (photoModeOne.checked2)
            {
                newLayoutScale = 1;
            }
            if (photoModeTwo.checked2)
            {
                newLayoutScale = 2;
            }
            if (photoModeThree.checked2)
            {
                newLayoutScale = 3;
            }
            int newUiScale = 2;
            if (sizeModeOne.checked2)
            {
                newUiScale = 1;
            }
            if (sizeModeTwo.checked2)
            {
                newUiScale = 2;
            }
            if (sizeModeThree.checked2)
            {
                newUiScale = 3;
            }
            modeChanged = currentLayoutScale != newLayoutScale || currentUiScale != newUiScale;
            if (modeChanged)
            {
                changed = true;
                // The UI scale goes into timeout and the layout scale into retryCount. The cached
                // layout scale is updated at once so later reads see the new value before settings
                // are reapplied.
                config.timeout = newUiScale;
                config.retryCount = newLayoutScale;
                UiHelper.cachedLayoutScale = config.retryCount;
                BaseScreen.clearReady(false);
                PickerBar.resetExpanded(false);
            }
            // applySettings runs here and changed is then cleared, so the shared call after the
            // switch does not run it a second time for mode 6.
            if (changed)
            {
                AppState.applySettings();
                changed = false;
            }
            // The screen for 38 is shown before SettingsReloadThread starts. The thread receives
            // this screen as its argument.
            display.showScreenFor(38, display.getDisplayedScreen());
            (new SettingsReloadThread(this)).start();
            break;

        case 8: // '\b'
            // An unchecked enabledChoice means compact is off. The value is saved and then passed
            // to AppState.setCompact, in that order.
            if (!enabledChoice.checked2)
            {
                config.compact = false;
            } else
            {
                config.compact = true;
            }
            AppState.saveSettings(config);
            AppState.setCompact(config.compact);
            display.sendCommand((short)7);
            break;

        case 9: // '\t'
            // Takes the value behind the first option item with checked2 set. statusText must be
            // non-null here because equals is called on it.
            String currentValue = config.statusText;
            selectedValue = clearPopupStack();
            config.statusText = selectedValue;
            changed = !currentValue.equals(selectedValue);
            // autoConnect is set to true whether or not the selection changed.
            config.autoConnect = true;
            display.closeSnapshotSettings();
            break;

        case 10: // '\n'
            // When config.enabled is already true, mode 10 finishes directly: it sets fontSize to
            // 1, swaps the notifiable tags and returns. Otherwise it moves to mode 11 and
            // restarts.
            if (config.enabled)
            {
                config.fontSize = 1;
                AppState.saveSettings(config);
                // The off tag is removed before the on tag is added, so the display is left
                // holding the on tag.
                display.removeIgnored("notifiable-off");
                display.addIgnored("notifiable-on");
                AppState.setNotifyMode(0);
                display.goBack();
                restart();
            } else
            {
                mode = 11;
                restart();
            }
            break;

        case 11: // '\013'
            // The listener is added before the stored stanza is dispatched, so this screen is
            // already registered when a reply arrives.
            AppState.getConnection().addListener(this);
            display.showDialog(38, null, AppState.getString((short)733), this);
            display.dispatchBody(display.getLastStanza());
            display.repaintCanvas();
            break;

        case 12: // '\f'
            // A null or empty code goes to onEmptyInput and sends nothing. Otherwise the code is
            // wrapped by AppController.buildStanza and dispatched. onSoftLeft in modes 13 and 14
            // and onShow case 1 repeat this same block.
            if (nameField != null)
            {
                String name = nameField.text;
                if (name == null || name.equals(""))
                {
                    display.onEmptyInput();
                } else
                {
                    AppState.getConnection().addListener(this);
                    display.showDialog(38, null, AppState.getString((short)734), this);
                    display.dispatchBody(AppController.buildStanza(name));
                    display.repaintCanvas();
                }
            }
            break;

        case 15: // '\017'
            // Contacts the server only when the checkbox differs from the stored fontSize. For
            // example, a stored 1 with the box cleared gives 1 against 0, so the request is sent.
            // The new value is saved only when handleIqType sees the confirmation in mode 15.
            int notifyValue = config.fontSize;
            int checkedValue;
            if (notifyCheck.checked2)
            {
                checkedValue = 1;
            } else
            {
                checkedValue = 0;
            }
            if (notifyValue != checkedValue)
            {
                AppState.getConnection().addListener(this);
                display.showDialog(38, null, AppState.getString((short)735), this);
                display.setPushNotifications(notifyCheck.checked2);
                display.repaintCanvas();
            } else
            {
                display.sendCommand((short)7);
            }
            break;

        case 16: // '\020'
            // Mode 16 navigates to 14 and rebuilds.
            AppController.getInstance().navigateTo(14);
            restart();
            break;

        case 17: // '\021'
            // colorDepth is reset to 0 before the branch is chosen. A blank user JID sends command
            // 36. Push available but not enabled goes to 10, and push available and enabled
            // requests push notifications. With push unavailable, nothing else happens.
            AppState.getSettings().colorDepth = 0;
            if (AppState.getSettings().userJid == null || AppState.getSettings().userJid.trim().equals(""))
            {
                AppController.getInstance().sendCommand((short)36);
                restart();
            } else
            if (AppState.getSettings().pushAvailable && !AppState.getSettings().enabled)
            {
                AppState.getConnection().addListener(this);
                AppController.getInstance().navigateTo(10);
            } else
            if (AppState.getSettings().pushAvailable && AppState.getSettings().enabled)
            {
                AppState.getConnection().addListener(this);
                display.setPushNotifications(true);
            }
            break;
        }
        if (changed)
        {
            AppState.applySettings();
        }
    }

    /**
     * Left soft key. Modes without a case simply go back.
     */
    public final void onSoftLeft()
    {
        switch (mode)
        {
        default:
            display.goBack();
            break;

        case 1: // '\001'
        case 2: // '\002'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 8: // '\b'
        case 10: // '\n'
        case 11: // '\013'
        case 15: // '\017'
            display.sendCommand((short)7);
            break;

        case 3: // '\003'
            switch (initialMode)
            {
            case 1: // '\001'
                display.sendCommand((short)7);
                break;

            default:
                display.goBack();
                break;
            }
            break;

        case 9: // '\t'
            display.closeSnapshotSettings();
            break;

        case 12: // '\f'
            // darkMode is written only when it is still false, so persistState runs only on a real
            // change.
            if (!AppState.getSettings().darkMode)
            {
                AppState.getSettings().darkMode = true;
                AppState.persistState();
            }
            display.showScreenFor(85, this);
            break;

        case 13: // '\r'
        case 14: // '\016'
            // Any pending transaction is cancelled before the code is submitted again.
            TransactionManager.getInstance().cancel();
            if (nameField != null)
            {
                String name = nameField.text;
                if (name == null || name.equals(""))
                {
                    display.onEmptyInput();
                } else
                {
                    AppState.getConnection().addListener(this);
                    display.showDialog(38, null, AppState.getString((short)734), this);
                    display.dispatchBody(AppController.buildStanza(name));
                    display.repaintCanvas();
                }
            }
            break;

        case 16: // '\020'
            // Mode 16 leaves with command 7 unless colorDepth is 1, in which case it goes back.
            if (AppState.getSettings().colorDepth != 1)
            {
                display.sendCommand((short)7);
            } else
            {
                display.goBack();
            }
            break;

        case 17: // '\021'
            // Cancels a pending transaction of kind 10 and goes back. If the display is still
            // connected and no user JID is set, a new transaction is queued.
            TransactionManager.getInstance().cancelIfPending(10);
            display.goBack();
            if (display.isConnected() && (AppState.getSettings().userJid == null || AppState.getSettings().userJid.trim().equals("")))
            {
                TransactionManager.getInstance().enqueue(null, (byte)3, (byte)7);
            }
            break;
        }
    }

    /**
     * Right soft key. In the radio modes it clears the other members of the group around the
     * selected item.
     */
    public final void onSoftRight()
    {
        switch (mode)
        {
        default:
            break;

        case 4: // '\004'
            // linkUrl is assigned before the dialog for 54 opens, with the display as the dialog's
            // listener.
            if (linkItem != null && linkItem.isChecked())
            {
                display.linkUrl = "http://www.chatapp.example";
                display.showDialog(54, null, AppState.getString((short)289), display);
            }
            break;

        case 5: // '\005'
            // Mode 5 only clears the other two choices. The selected item's own state is not set
            // here.
            if (getSelectedItem() == wifiChoice)
            {
                gprsChoice.selectFirst(false);
                autoChoice.selectFirst(false);
            } else
            if (getSelectedItem() == gprsChoice)
            {
                wifiChoice.selectFirst(false);
                autoChoice.selectFirst(false);
            } else
            if (getSelectedItem() == autoChoice)
            {
                wifiChoice.selectFirst(false);
                gprsChoice.selectFirst(false);
            }
            break;

        case 6: // '\006'
            // Picking a layout item clears only the other layout items and sets the picked one,
            // and the size group works the same way. A layout pick therefore never changes the
            // size selection.
            if (getSelectedItem() == photoModeOne)
            {
                photoModeThree.selectFirst(false);
                photoModeTwo.selectFirst(false);
                photoModeOne.selectFirst(true);
            } else
            if (getSelectedItem() == photoModeTwo)
            {
                photoModeThree.selectFirst(false);
                photoModeOne.selectFirst(false);
                photoModeTwo.selectFirst(true);
            } else
            if (getSelectedItem() == photoModeThree)
            {
                photoModeOne.selectFirst(false);
                photoModeTwo.selectFirst(false);
                photoModeThree.selectFirst(true);
            } else
            if (getSelectedItem() == sizeModeOne)
            {
                sizeModeThree.selectFirst(false);
                sizeModeTwo.selectFirst(false);
                sizeModeOne.selectFirst(true);
            } else
            if (getSelectedItem() == sizeModeTwo)
            {
                sizeModeThree.selectFirst(false);
                sizeModeOne.selectFirst(false);
                sizeModeTwo.selectFirst(true);
            } else
            if (getSelectedItem() == sizeModeThree)
            {
                sizeModeOne.selectFirst(false);
                sizeModeTwo.selectFirst(false);
                sizeModeThree.selectFirst(true);
            }
            break;

        // Mode 8 clears whichever of the two choices is not selected.
        case 8: // '\b'
            if (getSelectedItem() == enabledChoice)
            {
                disabledChoice.selectFirst(false);
            } else
            if (getSelectedItem() == disabledChoice)
            {
                enabledChoice.selectFirst(false);
            }
            break;

        case 9: // '\t'
            // checked becomes true if any option item reports isChecked(), a state tracked
            // separately from checked2.
            boolean checked = false;
            for (int j = 0; j < optionItems.length; j++)
            {
                if (!optionItems[j].isChecked())
                {
                    continue;
                }
                checked = true;
                break;
            }

            // When no option reports isChecked(), the dialog for 38 is shown. If the capture link
            // is checked, the camera test starts.
            if (!checked)
            {
                display.showDialog(38, null, AppState.getString((short)248), this);
                if (captureItem != null && captureItem.isChecked())
                {
                    // Both handles are cleared first so that a failed attempt cannot leave a
                    // player from an earlier run behind.
                    capturePlayer = null;
                    videoControl = null;
                    try
                    {
                        capturePlayer = Manager.createPlayer("capture://image");
                        capturePlayer.realize();
                    }
                    catch (Exception exception)
                    {
                        MediaUtil.closeQuietly(capturePlayer);
                        capturePlayer = MediaUtil.createFallbackPlayer();
                    }
                    finally
                    {
                        // Runs after both paths and tries the fallback once more if the player is
                        // still null.
                        if (capturePlayer == null)
                        {
                            capturePlayer = MediaUtil.createFallbackPlayer();
                            if (capturePlayer == null)
                            {
                                MediaUtil.closeQuietly(capturePlayer);
                                capturePlayer = null;
                            }
                        }
                    }

                    if (capturePlayer == null)
                    {
                        videoControl = null;
                        MediaUtil.closeQuietly(capturePlayer);
                        capturePlayer = null;
                    } else
                    {
                        try
                        {
                            // The VideoControl is looked up by its name string. On failure this
                            // listener is detached and the player is closed and cleared.
                            videoControl = (VideoControl)((Controllable) capturePlayer).getControl("VideoControl");
                        }
                        catch (Exception exception1) {
                            videoControl = null;
                            try
                            {
                                capturePlayer.removePlayerListener(this);
                            }
                            catch (Exception _ex) { }
                            MediaUtil.closeQuietly(capturePlayer);
                            capturePlayer = null;
                        }
                    }
                    if (videoControl != null)
                    {
                        try
                        {
                            // Display mode 1 is VideoControl.USE_DIRECT_VIDEO on the display's
                            // canvas. The listener is added before start() so the started event
                            // reaches playerUpdate, and the preview is hidden right after. Any
                            // failure closes and clears the player.
                            videoControl.initDisplayMode(1, display.getCanvas());
                            capturePlayer.addPlayerListener(this);
                            capturePlayer.start();
                            videoControl.setVisible(false);
                        }
                        catch (Exception exception2) {
                            videoControl = null;
                            MediaUtil.closeQuietly(capturePlayer);
                            capturePlayer = null;
                        }
                    }
                    // videoControl is null here after any failed step above, and in that case the
                    // dialog for 40 is shown.
                    if (videoControl == null)
                    {
                        display.showDialog(40, null, AppState.getString((short)230), this);
                    }
                }
            } else
            {
                // When some option reports isChecked(), checked2 is cleared on every other item
                // that still has it set.
                for (int j = 0; j < optionItems.length; j++)
                {
                    if (!optionItems[j].isChecked() && optionItems[j].checked2)
                    {
                        optionItems[j].selectFirst(false);
                    }
                }

            }
            break;

        case 11: // '\013'
            // Mode 11 sends command 32.
            display.sendCommand((short)32);
            break;

        case 15: // '\017'
            if (photoItem.isChecked())
            {
                display.sendCommand((short)34, null);
            }
            break;
        }
    }

    /**
     * Closes the alert first. For the code-entry modes it then reacts to the target that was
     * dismissed, and mode 14 also cancels the pending transaction before falling into the 12/13
     * handling.
     */
    public final void onCancel(int targetScreen)
    {
        display.closeAlert();
        switch (mode)
        {
        default:
            break;

        case 14: // '\016'
            TransactionManager.getInstance().cancel();
            // fall through

        case 12: // '\f'
        case 13: // '\r'
            switch (targetScreen)
            {
            case 86: // 'V'
                // Target 86 is the same number onFinish uses to open its dialog.
                display.showDialog(7, null, null, AppState.getString((short)606), this);
                break;

            case 7: // '\007'
                // Branches on the menu item that onShow last recorded.
                switch (lastCommandId)
                {
                case 2: // '\002'
                    // Both arrays put retryDelay into the first line and the user JID into the
                    // second, so with the default delay {0} becomes "30". colorDepth 1 selects the
                    // array with the alternate first line.
                    String msg1[] = {
                        AppState.formatString(AppState.getString((short)723), "{0}", (new StringBuffer()).append("").append(retryDelay).toString()), AppState.formatString(AppState.getString((short)724), "{0}", AppState.getSettings().userJid)
                    };
                    String msg2[] = {
                        AppState.formatString(AppState.getString((short)763), "{0}", (new StringBuffer()).append("").append(retryDelay).toString()), AppState.formatString(AppState.getString((short)724), "{0}", AppState.getSettings().userJid)
                    };
                    if (AppState.getSettings().colorDepth == 1)
                    {
                        msg1 = msg2;
                    }
                    // darkMode is cleared and persisted before the dialog appears.
                    AppState.getSettings().darkMode = false;
                    AppState.persistState();
                    display.showDialog(83, AppState.getString((short)704), msg1, this);
                    break;

                case 4: // '\004'
                    onFinish();
                    break;

                default:
                    display.showScreenFor(85, this);
                    break;
                }
                // Reset to -1 so that a later target-7 cancel without a new menu choice takes the
                // default branch.
                lastCommandId = -1;
                break;

            // Target 85 leaves with command 7.
            case 85: // 'U'
                display.sendCommand((short)7);
                break;
            }
            break;

        }
    }

    /**
     * Runs the chosen menu item, keyed by textX, and first records that value in lastCommandId for
     * onCancel.
     */
    public final void onShow(T9InputItem command)
    {
        lastCommandId = (short)command.textX;
        switch (command.textX)
        {
        case 1: // '\001'
            if (nameField != null)
            {
                String name = nameField.text;
                if (name == null || name.equals(""))
                {
                    display.onEmptyInput();
                } else
                {
                    AppState.getConnection().addListener(this);
                    display.showDialog(38, null, AppState.getString((short)734), this);
                    display.dispatchBody(AppController.buildStanza(name));
                    display.repaintCanvas();
                }
            }
            break;

        case 2: // '\002'
            // Registers for replies, re-sends the last stanza, sets the code-three state and
            // switches to mode 12.
            AppState.getConnection().addListener(this);
            display.dispatchBody(display.getLastStanza());
            AppController.setCodeThree();
            mode = 12;
            restart();
            break;

        case 3: // '\003'
            display.sendCommand((short)35, null);
            break;

        case 4: // '\004'
            // Case 4 clears the persisted darkMode flag before showing the closing dialog.
            AppState.getSettings().darkMode = false;
            AppState.persistState();
            onFinish();
            break;

        case 5: // '\005'
            // Case 5 sets darkMode only when it is unset, then shows the screen for 85.
            if (!AppState.getSettings().darkMode)
            {
                AppState.getSettings().darkMode = true;
                AppState.persistState();
            }
            display.showScreenFor(85, this);
            break;
        }
    }

    /**
     * Keyed refresh does nothing. The screen is built by the no-argument onRefresh.
     */
    public final void onRefresh(int key)
    {
    }

    /**
     * Shows the closing dialog under the number 86. With colorDepth 1 the three-line message is
     * cut down to its first line.
     */
    private void onFinish()
    {
        String msg[] = {
            AppState.getString((short)725), AppState.getString((short)747), AppState.getString((short)726)
        };
        String msg1[] = {
            AppState.getString((short)725)
        };
        if (AppState.getSettings().colorDepth == 1)
        {
            msg = msg1;
        }
        display.showDialog(86, AppState.getString((short)704), msg, this);
    }

    public final void onMessage(Message message)
    {
    }

    /**
     * Handles event codes 4 and 3 and ignores any other code. Inside each code the tests run in
     * order, so the first matching branch wins.
     */
    public final void handleIqType(IqStanza stanza, int eventCode)
    {
        switch (eventCode)
        {
        case 4: // '\004'
            if (display.isSmsPush(stanza))
            {
                display.closeAlert();
                // The error code decides the outcome. 410, and a 400 with no positive remaining
                // count, show the failure dialog. A 400 with a positive count moves to mode 13.
                // 403 stores the wait and moves to mode 16, and any other code shows the dialog
                // for 89.
                switch (display.getErrorCode((Message)stanza))
                {
                case 410: // '\u019A'
                    String msg1[] = {
                        AppState.getString((short)721), AppState.getString((short)722)
                    };
                    String msg2[] = {
                        AppState.getString((short)721)
                    };
                    String message;
                    // colorDepth 1 gives a one-line message under title 704. Otherwise two lines
                    // are shown under title 700.
                    if (AppState.getSettings().colorDepth == 1)
                    {
                        message = AppState.getString((short)704);
                        msg1 = msg2;
                    } else
                    {
                        message = AppState.getString((short)700);
                    }
                    display.showDialog(83, message, msg1, this);
                    if (AppState.getSettings().darkMode)
                    {
                        AppState.getSettings().darkMode = false;
                        AppState.persistState();
                    }
                    break;

                case 400: // '\u0190'
                    if (display.isSmsPushError(stanza))
                    {
                        int remaining = display.getSmsPushRemaining(stanza);
                        // Only a count above 0 moves to mode 13, after it is stored with
                        // setCodeThreeValue. A count of 0 or less falls through to the failure
                        // dialog.
                        if (remaining > 0)
                        {
                            display.setCodeThreeValue(remaining);
                            mode = 13;
                            restart();
                        } else
                        {
                            if (AppState.getSettings().darkMode)
                            {
                                AppState.getSettings().darkMode = false;
                                AppState.persistState();
                            }
                            msg1 = new String[] {
                                AppState.getString((short)721), AppState.getString((short)722)
                            };
                            msg2 = new String[] {
                                AppState.getString((short)721)
                            };
                            if (AppState.getSettings().colorDepth == 1)
                            {
                                message = AppState.getString((short)704);
                                msg1 = msg2;
                            } else
                            {
                                message = AppState.getString((short)700);
                            }
                            display.showDialog(83, message, msg1, this);
                        }
                    } else
                    {
                        // A 400 that is not a push error shows the dialog for 3.
                        display.showDialog(3, null, AppState.getString((short)647), this);
                    }
                    break;

                case 403: // '\u0193'
                    if (AppState.getSettings().darkMode)
                    {
                        AppState.getSettings().darkMode = false;
                        AppState.persistState();
                    }
                    // retryDelay is static, so the wait survives the restart into mode 16, which
                    // prints it.
                    retryDelay = display.getSmsPushWait(stanza);
                    mode = 16;
                    restart();
                    break;

                default:
                    display.showDialog(89, null, AppState.getString((short)737), this);
                    break;
                }
            } else
            if (display.isFbleConfirm(stanza) && (mode == 12 || mode == 13 || mode == 14))
            {
                display.closeAlert();
                AppState.getSettings().enabled = true;
                AppState.persistState();
                display.showScreenFor(87, this);
                restart();
                if (AppState.getSettings().darkMode)
                {
                    AppState.getSettings().darkMode = false;
                    AppState.persistState();
                }
            } else
            if (display.isFbleConfirm(stanza) && mode == 17)
            {
                display.showDialog(89, null, AppState.formatString(AppState.getString((short)707), "{0}", AppState.getSettings().userJid), this);
            } else
            if (display.isFbleConfirm(stanza))
            {
                display.showDialog(89, null, AppState.formatString(AppState.getString((short)707), "{0}", AppState.getSettings().userJid), this);
            } else
            {
                display.showDialog(91, null, AppState.getString((short)647), this);
            }
            break;

        case 3: // '\003'
            // The hash is written only when it is non-null and the settings path is writable. A
            // failed save is retried once if the path is still writable, and a second failure
            // shows an error and returns before goBack. If the path becomes unwritable after the
            // first failure, the method still goes back, and if it was unwritable from the start
            // the screen is left as it is.
            if (display.isRosterHash(stanza))
            {
                String hash = display.getQueryHash(stanza);
                if (hash != null && AppState.isWritable(AppState.getSettingsPath()))
                {
                    config.rosterHash = hash;
                    config.useCache = true;
                    if (!AppState.saveSettings(config) && AppState.isWritable(AppState.getSettingsPath()))
                    {
                        config.rosterHash = hash;
                        config.useCache = true;
                        if (!AppState.saveSettings(config))
                        {
                            display.showDialog(3, null, "Failed to write settings.", this);
                            return;
                        }
                    }
                    display.goBack();
                    display.closeAlert();
                }
            } else
            if (display.isFbleConfirm(stanza) && mode == 15)
            {
                display.closeAlert();
                // Once the server confirms, fontSize takes the checkbox value (1 or 0). The
                // notifiable tags are then swapped to match.
                config.fontSize = notifyCheck.checked2 ? 1 : 0;
                AppState.saveSettings(config);
                if (!notifyCheck.checked2)
                {
                    display.removeIgnored("notifiable-on");
                    display.addIgnored("notifiable-off");
                } else
                {
                    display.removeIgnored("notifiable-off");
                    display.addIgnored("notifiable-on");
                }
                AppState.setNotifyMode(0);
                display.sendCommand((short)7);
            } else
            if (display.isFbleConfirm(stanza) && (mode == 12 || mode == 13 || mode == 14))
            {
                display.closeAlert();
                AppState.getSettings().enabled = true;
                AppState.getSettings().fontSize = 1;
                AppState.persistState();
                display.showScreenFor(87, this);
                display.removeIgnored("notifiable-off");
                display.addIgnored("notifiable-on");
                AppState.setNotifyMode(0);
                restart();
                if (AppState.getSettings().darkMode)
                {
                    AppState.getSettings().darkMode = false;
                    AppState.persistState();
                }
            } else
            if (display.isFbleConfirm(stanza) && mode == 17)
            {
                // Mode 17 completes registration on the display.
                display.finishRegistration();
            } else
            if (display.isSmsPushUnverified(stanza))
            {
                if (!AppState.getSettings().darkMode)
                {
                    AppState.getSettings().darkMode = true;
                    AppState.persistState();
                }
                display.closeAlert();
                mode = 12;
                restart();
            } else
            if (display.isSmsPushVerified(stanza))
            {
                AppState.getConnection().addListener(this);
                display.setPushNotifications(true);
            }
            break;
        }
    }

    public final void paintForeground(MirroredGraphics g)
    {
    }

    /**
     * In mode 3 it stamps the current time, zeroes the counters, saves and restarts. In modes 12
     * to 14 it maps the direction value to command 7, going back, the dialog for 90, or exiting.
     */
    public final void onNavigate(int direction)
    {
        // This block runs before closeAlert, and it is the only path that calls
        // AppState.resetState.
        if (mode == 3)
        {
            stats.lastChangeTime = System.currentTimeMillis();
            stats.offset = 0;
            stats.count = 0;
            AppState.saveSettings(config);
            AppState.resetState();
            restart();
        }
        display.closeAlert();
        switch (mode)
        {
        default:
            break;

        case 3: // '\003'
            stats.lastChangeTime = System.currentTimeMillis();
            stats.offset = 0;
            stats.count = 0;
            AppState.saveSettings(config);
            restart();
            break;

        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
            switch (direction)
            {
            case 83: // 'S'
                display.sendCommand((short)7);
                break;

            case 86: // 'V'
                display.goBack();
                break;

            case 85: // 'U'
                display.showDialog(90, null, null, AppState.getString((short)748), this);
                break;

            // darkMode is persisted and the dialog for 16 is shown before the application's exit
            // call runs.
            case 90: // 'Z'
                if (!AppState.getSettings().darkMode)
                {
                    AppState.getSettings().darkMode = true;
                    AppState.persistState();
                }
                display.showDialog(16, null, null, AppState.getString((short)301), this);
                Nimbuzz.exit();
                break;
            }
            break;

        }
    }

    /**
     * Only the started event, PlayerListener.STARTED, is acted on. It starts SnapshotTestThread
     * with this screen once the hidden preview from onSoftRight mode 9 is running.
     */
    public final void playerUpdate(Player p_player, String p_event, Object p_eventData)
    {
        if (p_event.equals("started"))
        {
            (new SnapshotTestThread(this)).start();
        }
    }

    /**
     * Scrolling is turned off only in mode 4.
     */
    public final boolean isScrollEnabled()
    {
        if (mode == 4)
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Gives sound or vibration feedback while the sliders are moved in modes 1 and 2. It returns
     * false on every path.
     */
    public final boolean handleKey(int keyCode, int keyType)
    {
        switch (mode)
        {
        default:
            break;

        case 1: // '\001'
        case 2: // '\002'
            // Feedback fires for keyType 2 unless keyCode is 52, or for keyType 5 unless keyCode
            // is 54.
            if (keyType == 2 && keyCode != 52 || keyType == 5 && keyCode != 54)
            {
                if (getSelectedItem() == pageSlider)
                {
                    String wavFileName = null;
                    switch (mode)
                    {
                    case 1: // '\001'
                        wavFileName = "chat";
                        break;

                    case 2: // '\002'
                        wavFileName = "message";
                        break;
                    }
                    // The sound is reopened only when none is loaded, a different name is loaded,
                    // or reloading is forced. compareTo returns 0 only for equal strings.
                    if (display.getDb().getCurrentFileName() == null || display.getDb().getCurrentFileName().compareTo(wavFileName) != 0 || Nimbuzz.alwaysReloadSound())
                    {
                        display.getDb().openPlayer(wavFileName);
                    }
                    // The volume follows the slider, so step 7 gives 70. The early return skips
                    // the vibration check below.
                    display.getDb().setVolume(pageSlider.value * 10);
                    display.getDb().startPlayback();
                    return false;
                }
                // sizeSlider step 0 skips vibration, and step 3 vibrates with 600.
                if (getSelectedItem() == sizeSlider && sizeSlider.value > 0)
                {
                    display.vibrate(sizeSlider.value * 200);
                }
            }
            break;
        }
        return false;
    }

    /**
     * Stores mode and initialMode and takes the settings object. showHint is off for modes 1, 2, 3
     * and 17 and on for the rest, and no items are built here.
     */
    public ConfigScreen(int mode, int initialMode)
    {
        this.mode = mode;
        this.initialMode = initialMode;
        config = AppState.getSettings();
        switch (this.mode)
        {
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 17: // '\021'
            showHint = false;
            break;

        default:
            showHint = true;
            break;
        }
    }

    /**
     * Returns the value behind the first option item with checked2 set. It uses index 0 when none
     * is set, and returns "" when that value is null. With optionValues {null, "a", "b"} and item
     * 2 set it returns "b"; with only item 0 set it returns "".
     */
    private String clearPopupStack()
    {
        int j = 0;
        for (int i = 0; i < optionItems.length; i++)
        {
            if (optionItems[i].checked2)
            {
                j = i;
                break;
            }
        }

        String selectedOption = optionValues[j];
        if (selectedOption != null)
        {
            return selectedOption;
        } else
        {
            return "";
        }
    }

    /**
     * Builds the items for the current mode, and a second switch then sets the soft-key labels.
     * marginValue, textSize, itemStyle and midWidth are defaults shared by several branches.
     */
    public final void onRefresh()
    {
        short marginValue = 0;
        short textSize = 17;
        int itemStyle = 4;
        int midWidth = screenWidth / 2;
        switch (mode)
        {
        default:
            break;

        case 1: // '\001'
        case 2: // '\002'
            int sliderMax = 0;
            String name = "";
            int value = 0;
            setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)581)));
            switch (mode)
            {
            case 1: // '\001'
                name = AppState.getString((short)461);
                // Stored values are divided back into slider steps, so marginTop 40 gives 4 and
                // maxHeight 600 gives 3. Remainders are dropped.
                value = config.marginTop / 10;
                sliderMax = config.maxHeight / 200;
                break;

            case 2: // '\002'
                name = AppState.getString((short)462);
                value = config.padding / 10;
                sliderMax = config.maxWidth / 200;
                break;
            }
            addItem(new WrappedTextItem(0, 20, itemStyle, 0, 2, 2, this, (new StringBuffer()).append(name).append(":").toString(), mainFont));
            pageSlider = new SegmentBar(0, 20, 4, 2, 2, 2, this, mainFont, AppState.getString((short)475), mainFont.getHeight(), 10, true);
            addItem(pageSlider);
            pageSlider.setValue(value);
            sizeSlider = new SegmentBar(0, 20, 4, 2, 2, 2, this, mainFont, AppState.getString((short)480), mainFont.getHeight(), 10, false);
            addItem(sizeSlider);
            sizeSlider.setValue(sliderMax);
            break;

        case 3: // '\003'
            setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)577)));
            short textItem = 17;
            stats = AppState.getStats();
            addItem(new WrappedTextItem(midWidth, textSize, itemStyle, marginValue, 2, 2, this, AppState.getString((short)447), mainFont));
            // Shows the last change time as date and time, followed by two counters run through
            // formatVersion and given a kB suffix.
            String text = (new StringBuffer()).append(RosterList.formatDate(stats.lastChangeTime)).append(" ").append(RosterList.formatTime(stats.lastChangeTime)).toString();
            addItem(new WrappedTextItem(midWidth, textItem, itemStyle, marginValue, 2, 2, this, text, smallFont));
            String spaceStr = RosterList.formatVersion(stats.count);
            spaceStr = (new StringBuffer()).append(AppState.getString((short)436, spaceStr)).append(" kB").toString();
            addItem(new WrappedTextItem(0, 20, 16, marginValue, 2, 2, this, spaceStr, mainFont));
            spaceStr = RosterList.formatVersion(stats.offset);
            spaceStr = (new StringBuffer()).append(AppState.getString((short)435, spaceStr)).append(" kB").toString();
            addItem(new WrappedTextItem(0, 20, itemStyle, marginValue, 2, 2, this, spaceStr, mainFont));
            break;

        case 4: // '\004'
            String aboutTitle = AppState.getString((short)0);
            setTitle(RosterList.truncateText(smallFont, screenWidth, (new StringBuffer()).append(AppState.getString((short)572)).append(" ").append(aboutTitle).toString()));
            // The logo item is added only when a frame image could be made.
            Image logo = UiHelper.createFrameImage(UiHelper.getWaitIcon(), 6);
            if (logo != null)
            {
                addItem(new ImageTextItem(midWidth, 17, 10, 4, 0, 0, this, logo));
            }
            String version = (new StringBuffer()).append(AppState.getString((short)429)).append(":").toString();
            WrappedTextItem versionLabel = new WrappedTextItem(midWidth, 17, 4, 0, 2, 2, this, version, smallFont);
            addItem(versionLabel);
            version = "1.9.4";
            WrappedTextItem versionValue = new WrappedTextItem(midWidth, 17, 2, 0, 2, 2, this, version, mainFont);
            addItem(versionValue);
            String buildNum = "6863";
            versionValue = new WrappedTextItem(midWidth, 17, 2, 0, 2, 2, this, AppState.getString((short)673, buildNum), mainFont);
            addItem(versionValue);
            String rights = (new StringBuffer()).append(AppState.getString((short)428)).append(":").toString();
            versionValue = new WrappedTextItem(midWidth, 17, 4, 0, 2, 2, this, rights, smallFont);
            addItem(versionValue);
            String copyright = Nimbuzz.getInstance().getAppProperty("Copyright");
            versionValue = new WrappedTextItem(midWidth, 17, 2, 0, 2, 2, this, copyright, mainFont);
            addItem(versionValue);
            String serverLabel = (new StringBuffer()).append(AppState.getString((short)576)).append(":").toString();
            versionValue = new WrappedTextItem(midWidth, 17, 4, 0, 2, 2, this, serverLabel, smallFont);
            addItem(versionValue);
            String serverHost;
            // Connection type 2 is labelled HTTP, and any other type TCP.
            if (AppState.getConnection().getType() != 2)
            {
                serverHost = "TCP";
            } else
            {
                serverHost = "HTTP";
            }
            versionValue = new WrappedTextItem(midWidth, 17, 2, 0, 2, 2, this, serverHost, mainFont);
            addItem(versionValue);
            String contactUs = AppState.getString((short)620);
            versionValue = new WrappedTextItem(midWidth, 17, 4, 0, 2, 2, this, contactUs, smallFont);
            addItem(versionValue);
            versionValue = new WrappedTextItem(midWidth, 17, 4, 0, 2, 2, this, AppState.getString((short)674), mainFont);
            addItem(versionValue);
            // Where URLs can be opened, the address is a selectable link handled by onSoftRight in
            // mode 4. Otherwise it is plain text, and selectedIndex is set to -1 so nothing is
            // selected.
            if (Nimbuzz.canOpenUrls())
            {
                Font linkFont = UiHelper.loadFont(mainFont.getFace(), 4, mainFont.getSize());
                linkItem = new ToggleItem(0, 65, 12, 0, 4, 2, this, linkFont, null, null, null, AppState.getString((short)443));
                linkItem.highlighted = true;
                addItem(linkItem);
            } else
            {
                selectedIndex = -1;
                String urlLabel = AppState.getString((short)443);
                versionValue = new WrappedTextItem(midWidth, 17, 4, 0, 2, 2, this, urlLabel, smallFont);
                addItem(versionValue);
                String urlValue = "http://www.chatapp.example";
                versionValue = new WrappedTextItem(midWidth, 17, 4, 0, 2, 2, this, urlValue, mainFont);
                addItem(versionValue);
            }
            break;

        case 5: // '\005'
            setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)576)));
            String hint = AppState.getString((short)442);
            addItem(new WrappedTextItem(0, 20, itemStyle, 0, 2, 2, this, hint, mainFont));
            autoChoice = new ToggleItem(0, 20, 4, 0, 2, 2, this, mainFont, 2, "Automatic");
            addItem(autoChoice);
            wifiChoice = new ToggleItem(0, 20, 4, 0, 2, 2, this, mainFont, 2, AppState.getString((short)476));
            addItem(wifiChoice);
            gprsChoice = new ToggleItem(0, 20, 2, 0, 2, 2, this, mainFont, 2, AppState.getString((short)455));
            addItem(gprsChoice);
            // itemStyle is reused to hold threadCount. 1 selects wifiChoice, 2 selects gprsChoice,
            // and 0, 4 or anything else selects autoChoice, so a stored 0 reopens as automatic and
            // is saved back as 4.
            itemStyle = AppState.getSettings().threadCount;
            switch (itemStyle)
            {
            case 1: // '\001'
                wifiChoice.selectFirst(true);
                break;

            case 2: // '\002'
                gprsChoice.selectFirst(true);
                break;

            default:
                autoChoice.selectFirst(true);
                break;
            }
            break;

        case 6: // '\006'
            setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)578)));
            // Each group preselects the item that equals the current scale. A value outside 1 to 3
            // leaves its group empty, and onOk then falls back to 0 for the layout and 2 for the
            // size.
            int legacyPref = UiHelper.getLayoutScale();
            int selectedSize = UiHelper.getUiScale();
            hint = AppState.getString((short)453);
            addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, hint, mainFont));
            photoModeOne = new ToggleItem(0, 20, 1, 0, 2, 2, this, UiHelper.getFontBySize(1), 2, AppState.getString((short)473).toUpperCase());
            addItem(photoModeOne);
            photoModeOne.selectFirst(legacyPref == 1);
            photoModeTwo = new ToggleItem(0, 20, 0, 0, 2, 2, this, UiHelper.getFontBySize(2), 2, AppState.getString((short)460).toUpperCase());
            addItem(photoModeTwo);
            photoModeTwo.selectFirst(legacyPref == 2);
            photoModeThree = new ToggleItem(0, 20, 0, 0, 2, 2, this, UiHelper.getFontBySize(3), 2, AppState.getString((short)434).toUpperCase());
            addItem(photoModeThree);
            photoModeThree.selectFirst(legacyPref == 3);
            hint = AppState.getString((short)452);
            addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, hint, mainFont));
            sizeModeOne = new ToggleItem(0, 20, 1, 0, 2, 2, this, UiHelper.getFontBySize(1), 2, AppState.getString((short)473).toUpperCase());
            addItem(sizeModeOne);
            sizeModeOne.selectFirst(selectedSize == 1);
            sizeModeTwo = new ToggleItem(0, 20, 0, 0, 2, 2, this, UiHelper.getFontBySize(2), 2, AppState.getString((short)460).toUpperCase());
            addItem(sizeModeTwo);
            sizeModeTwo.selectFirst(selectedSize == 2);
            sizeModeThree = new ToggleItem(0, 20, 0, 0, 2, 2, this, UiHelper.getFontBySize(3), 2, AppState.getString((short)434).toUpperCase());
            addItem(sizeModeThree);
            sizeModeThree.selectFirst(selectedSize == 3);
            break;

        case 8: // '\b'
            setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)573)));
            hint = AppState.getString((short)431);
            addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, hint, mainFont));
            enabledChoice = new ToggleItem(0, 20, 4, 0, 2, 2, this, mainFont, 2, AppState.getString((short)432));
            addItem(enabledChoice);
            disabledChoice = new ToggleItem(0, 20, 2, 0, 2, 2, this, mainFont, 2, AppState.getString((short)433));
            addItem(disabledChoice);
            if (!config.compact)
            {
                disabledChoice.selectFirst(true);
            } else
            {
                enabledChoice.selectFirst(true);
            }
            break;

        case 9: // '\t'
            // optionValues may be null. In that case criteria stays -1, a one-element {null} array
            // still gives a default entry, and the footer uses string 696.
            optionValues = UiHelper.detectSnapshotEncodings(display);
            display.closeAlert();
            setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)574)));
            String defaultPopup = AppState.getString((short)448);
            int criteria = -1;
            if (optionValues != null)
            {
                criteria = 1;
            }

            if (optionValues == null)
            {
                optionValues = (new String[] {
                    null
                });
            }
            String strs[] = new String[optionValues.length];
            optionItems = new ToggleItem[optionValues.length];
            for (int i = 0; i < optionValues.length; i++)
            {
                // Entries after index 0 that contain both width= and height= are labelled by the
                // digits after those keys (offsets +6 and +7 are the key lengths), so
                // "...width=640&height=480" shows "640 x 480". Other entries show their raw text.
                if (i != 0)
                {
                    int code = optionValues[i].indexOf("width=");
                    int code2 = optionValues[i].indexOf("height=");
                    if (code != -1 && code2 != -1)
                    {
                        String width = UiHelper.getDigitsFrom(optionValues[i], code + 6);
                        String height = UiHelper.getDigitsFrom(optionValues[i], code2 + 7);
                        strs[i] = (new StringBuffer()).append(width).append(" x ").append(height).toString();
                    } else
                    {
                        strs[i] = optionValues[i];
                    }
                    optionItems[i] = new ToggleItem(0, 20, 2, 0, 4, 2, this, mainFont, 2, strs[i]);
                    addItem(optionItems[i]);
                } else
                {
                    strs[0] = defaultPopup;
                    optionItems[0] = new ToggleItem(0, 20, 2, 0, 4, 2, this, mainFont, 2, strs[0]);
                    addItem(optionItems[0]);
                }
            }

            // A saved statusText selects the matching entry, with null entries skipped in the
            // comparison. No match, or an empty text, selects entry 0.
            if (!AppState.getSettings().statusText.equals(""))
            {
                boolean found = false;
                int selected;
                for (selected = 0; selected < optionValues.length; selected++)
                {
                    if (optionValues[selected] == null || !optionValues[selected].equals(AppState.getSettings().statusText))
                    {
                        continue;
                    }
                    found = true;
                    break;
                }

                if (!found)
                {
                    selected = 0;
                }
                optionItems[selected].selectFirst(true);
            } else
            {
                optionItems[0].selectFirst(true);
            }
            Font captureFont = UiHelper.loadFont(mainFont.getFace(), 4, mainFont.getSize());
            captureItem = new ToggleItem(0, 20, 2, 0, 4, 2, this, captureFont, null, null, null, AppState.getString((short)477));
            captureItem.highlighted = true;
            addItem(captureItem);
            String allTexts = AppState.getString((short)437);
            if (criteria == -1)
            {
                allTexts = AppState.getString((short)696);
            }
            addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, allTexts, mainFont));
            break;

        case 10: // '\n'
            setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)700)));
            String noticeText = AppState.getString((short)706);
            addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, noticeText, mainFont));
            addItem(new HeightSpacer(1, 20, 0, 0, 0, 0, this, mainFont));
            noticeText = AppState.getString((short)745);
            addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, noticeText, mainFont));
            break;

        case 11: // '\013'
            setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)701)));
            hint = AppState.getString((short)712);
            String userJid = AppState.getSettings().userJid;
            hint = AppState.formatString(hint, "{0}", userJid);
            addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, hint, mainFont));
            addItem(new HeightSpacer(1, 20, 0, 0, 0, 0, this, mainFont));
            Font itemFont = UiHelper.loadFont(mainFont.getFace(), 4, mainFont.getSize());
            photoItem = new ToggleItem(0, 20, 1, 0, 4, 2, this, itemFont, null, null, null, AppState.getString((short)739));
            photoItem.highlighted = true;
            addItem(photoItem);
            break;

        case 12: // '\f'
            AppController.clearInput();
            setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)703)));
            hint = AppState.getString((short)709);
            addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, hint, mainFont));
            HeightSpacer heightSpacer3 = new HeightSpacer(1, 20, 0, 0, 0, 0, this, mainFont);
            addItem(heightSpacer3);
            String allAresHint = AppState.getString((short)711);
            nameField = new TextField(0, 20, 10, 0, 2, 2, this, mainFont, 2, 4, allAresHint);
            addItem(nameField);
            addItem(heightSpacer3);
            allAresHint = AppState.getString((short)714);
            addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, allAresHint, mainFont));
            break;

        case 17: // '\021'
            setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)0)));
            hint = AppState.getString((short)764);
            addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, hint, mainFont));
            heightSpacer3 = new HeightSpacer(1, 20, 0, 0, 0, 0, this, mainFont);
            addItem(heightSpacer3);
            allAresHint = AppState.getString((short)765);
            addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, allAresHint, mainFont));
            break;

        case 13: // '\r'
        case 14: // '\016'
            setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getString((short)702)));
            String nbzMsg;
            // Mode 14 shows the user JID and a second hint. Mode 13 shows the code-three value and
            // the JID.
            if (mode == 14)
            {
                nbzMsg = AppState.getString((short)713);
                nbzMsg = AppState.formatString(nbzMsg, "{0}", AppState.getSettings().userJid);
                addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, nbzMsg, mainFont));
                heightSpacer3 = new HeightSpacer(1, 20, 0, 0, 0, 0, this, mainFont);
                addItem(heightSpacer3);
                allAresHint = AppState.getString((short)710);
                addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, allAresHint, mainFont));
                addItem(heightSpacer3);
            } else
            {
                nbzMsg = AppState.getString((short)716);
                nbzMsg = AppState.formatString(nbzMsg, "{0}", String.valueOf(display.getCodeThree()));
                WrappedTextItem twi = new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, nbzMsg, mainFont);
                // Mode 13 paints the display's code-three value in red (0xff0000).
                twi.color = 0xff0000;
                addItem(twi);
                heightSpacer3 = new HeightSpacer(1, 20, 0, 0, 0, 0, this, mainFont);
                addItem(heightSpacer3);
                allAresHint = AppState.getString((short)717);
                allAresHint = AppState.formatString(allAresHint, "{0}", AppState.getSettings().userJid);
                addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, allAresHint, mainFont));
            }
            allAresHint = AppState.getString((short)711);
            nameField = new TextField(0, 20, 10, 0, 2, 2, this, mainFont, 2, 4, allAresHint);
            addItem(nameField);
            addItem(heightSpacer3);
            break;

        case 15: // '\017'
            hint = AppState.getString((short)700);
            setTitle(RosterList.truncateText(smallFont, screenWidth, hint));
            hint = AppState.getString((short)705);
            notifyCheck = new ToggleItem(0, 20, itemStyle, 0, 2, 2, this, mainFont, 1, hint);
            addItem(notifyCheck);
            notifyCheck.selectFirst(config.fontSize == 1);
            hint = AppState.getString((short)706);
            addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, hint, mainFont));
            addItem(new HeightSpacer(1, 20, 0, 0, 0, 0, this, mainFont));
            allAresHint = AppState.getString((short)749);
            addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, allAresHint, mainFont));
            Font allARes = UiHelper.loadFont(mainFont.getFace(), 4, mainFont.getSize());
            nbzMsg = AppState.formatString(AppState.getString((short)750), "{0}", AppState.getSettings().userJid);
            photoItem = new ToggleItem(0, 20, 1, 0, 4, 2, this, allARes, null, null, null, nbzMsg);
            photoItem.highlighted = true;
            addItem(photoItem);
            break;

        case 16: // '\020'
            // On entry, mode 16 clears darkMode and the code-three state, then prints retryDelay
            // using the same colorDepth rule as onCancel.
            AppState.getSettings().darkMode = false;
            AppState.persistState();
            AppController.resetCodeThree();
            hint = AppState.getString((short)702);
            setTitle(RosterList.truncateText(smallFont, screenWidth, hint));
            String mainMsg;
            if (AppState.getSettings().colorDepth != 1)
            {
                mainMsg = AppState.formatString(AppState.getString((short)723), "{0}", (new StringBuffer()).append("").append(retryDelay).toString());
                addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, mainMsg, mainFont));
            } else
            {
                mainMsg = AppState.formatString(AppState.getString((short)763), "{0}", (new StringBuffer()).append("").append(retryDelay).toString());
                addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, mainMsg, mainFont));
            }
            HeightSpacer heightSpacer4 = new HeightSpacer(1, 20, 0, 0, 0, 0, this, mainFont);
            addItem(heightSpacer4);
            mainMsg = AppState.formatString(AppState.getString((short)724), "{0}", AppState.getSettings().userJid);
            addItem(new WrappedTextItem(1, 20, itemStyle, 0, 2, 2, this, mainMsg, mainFont));
            break;
        }
        // Soft-key labels per mode. Modes 13 and 14 get a menu in place of a left label.
        switch (mode)
        {
        default:
            break;

        case 1: // '\001'
        case 2: // '\002'
            setLeftLabel(AppState.getString((short)42));
            setRightLabel(AppState.getString((short)8));
            break;

        case 3: // '\003'
            setRightLabel(AppState.getString((short)6));
            setLeftLabel(AppState.getString((short)46));
            break;

        case 4: // '\004'
            setRightLabel(AppState.getString((short)6));
            setLeftLabel((String)null);
            break;

        case 5: // '\005'
            setRightLabel(AppState.getString((short)6));
            setLeftLabel(AppState.getString((short)42));
            break;

        case 6: // '\006'
        case 8: // '\b'
            setRightLabel(AppState.getString((short)8));
            setLeftLabel(AppState.getString((short)42));
            break;

        case 9: // '\t'
            setRightLabel(AppState.getString((short)6));
            setLeftLabel(AppState.getString((short)42));
            break;

        case 17: // '\021'
            setLeftLabel(AppState.getString((short)744));
            // A maxRows of 25 or more uses string 8 for the right label, and a smaller value uses
            // 771.
            if (AppState.getSettings().maxRows >= 25)
            {
                setRightLabel(AppState.getString((short)8));
            } else
            {
                setRightLabel(AppState.getString((short)771));
            }
            break;

        case 10: // '\n'
            setLeftLabel(AppState.getString((short)744));
            setRightLabel(AppState.getString((short)8));
            break;

        case 11: // '\013'
        case 15: // '\017'
            setLeftLabel(AppState.getString((short)42));
            setRightLabel(AppState.getString((short)8));
            break;

        case 12: // '\f'
            setLeftLabel(AppState.getString((short)42));
            setRightLabel(AppState.getString((short)694));
            break;

        case 13: // '\r'
            // The first numbers of these menu items, 5, 2 and 3 here and 4 in mode 14, are the
            // same values onShow switches on.
            T9InputItem items[] = {
                new T9InputItem(5, AppState.getString((short)694), null, true, false), new T9InputItem(2, AppState.getString((short)741), null, true, false), new T9InputItem(3, AppState.getString((short)742), null, true, false)
            };
            setItems(items);
            setRightLabel(AppState.getString((short)42));
            break;

        case 14: // '\016'
            T9InputItem items2[] = {
                new T9InputItem(5, AppState.getString((short)694), null, true, false), new T9InputItem(4, AppState.getString((short)740), null, true, false), new T9InputItem(2, AppState.getString((short)741), null, true, false), new T9InputItem(3, AppState.getString((short)742), null, true, false)
            };
            setItems(items2);
            setRightLabel(AppState.getString((short)42));
            break;

        case 16: // '\020'
            setLeftLabel(AppState.getString((short)752));
            setRightLabel(AppState.getString((short)42));
            break;
        }
    }

    /**
     * The static helpers let code that holds a ConfigScreen reach its private state. The two clear
     * methods null the field and return null, ignoring their second argument.
     */
    static VideoControl clearVideoControl(ConfigScreen a, VideoControl videocontrol)
    {
        a.videoControl = null;
        return null;
    }

    static Player clearPlayer(ConfigScreen a, Player player)
    {
        a.capturePlayer = null;
        return null;
    }

    /**
     * These four accessors all return the same display controller.
     */
    static AppController getCore(ConfigScreen a)
    {
        return a.display;
    }

    static AppController getController(ConfigScreen a)
    {
        return a.display;
    }

    static AppController getDisplayController(ConfigScreen a)
    {
        return a.display;
    }

    static AppController getScreenController(ConfigScreen a)
    {
        return a.display;
    }

    static VideoControl getVideoControl(ConfigScreen a)
    {
        return a.videoControl;
    }

    static Player getPlayer(ConfigScreen a)
    {
        return a.capturePlayer;
    }

    /**
     * Exposes the mode-9 selection by calling clearPopupStack.
     */
    static String getSelectedOption(ConfigScreen a)
    {
        return a.clearPopupStack();
    }

    /**
     * lastCommandId starts at -1, meaning no menu choice, and retryDelay at 30 until a 403 reply
     * supplies a value.
     */
    static
    {
        lastCommandId = -1;
        retryDelay = 30;
    }
}
