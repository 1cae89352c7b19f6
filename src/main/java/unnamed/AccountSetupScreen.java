/*
 * Runs a single reusable screen as a state machine keyed by state5, covering several flows: a form
 * with text fields and exclusive toggles (states 1, 2, 17, 31–36), a list of network protocols (3,
 * 4), an email form (5), a selection list (6), a settings menu (7, 8) and a credentials form (9,
 * 10, 15). onRefresh builds the items and soft-key labels for the current state. onOk, onSoftLeft,
 * onSoftRight, onShow and the alert callbacks (onNavigate, onCancel, onRefresh(int),
 * clearPopupStack) move between states by setting state5 and calling restart(). Requests go out
 * through AppController, and their replies come back through handleIqType, which stores results in
 * fields such as labels, values and accountName and then changes state or shows an alert. A static
 * stack of earlier states, filled by pushState and read by popState, lets sub-states such as the
 * selection list and the credentials form return to the state that opened them.
 */
package unnamed;

import com.nimbuzz.Nimbuzz;

import java.util.Hashtable;
import java.util.Vector;

public final class AccountSetupScreen 
extends BaseScreen 
implements ActionListener, TextInputListener, ScreenListener, FieldListener {

    /**
     * Stack of earlier states, each stored as its decimal string. It is static, so it outlives
     * close() and a new instance, and only open() empties it. pushState appends to the end and
     * popState reads from the end.
     */
    private static Vector stateStack = new Vector(1);
    /**
     * The one screen reused by open(). close() sets it to null, so the next open() builds a new
     * object whose constructor resets every field.
     */
    private static AccountSetupScreen instance;
    /**
     * Current state. Every switch in this class branches on it. It is -1 when unset or after
     * popState returns -1 from an empty stack.
     */
    private short state5;
    /**
     * Value passed to open(). In states 9, 10 and 15, onRefresh casts it to String and uses it as
     * the account key when it is not null.
     */
    private Object argument;
    /**
     * Kept parallel to the rows added in state 7: element i is the action code for row i, as a
     * string, and onSoftRight parses the code for selectedIndex. The optional rows add their key
     * only when the row itself is added, so indices stay aligned. For example, without snapshot
     * support, row 5 is the pictures row and holds "6".
     */
    private Vector settingKeys;
    /**
     * First text field of the form. buildFormFields creates it only while it is null, so the same
     * object and its text carry over between rebuilds. onOk compares its text with the stored
     * password setting.
     */
    private TextField nameField;
    private TextField usernameField;
    private TextField passwordField;
    /**
     * Account text field of the form, created anew by every buildFormFields call. applyFilter
     * calls it without a null check, so the form must be built before applyFilter runs.
     */
    private TextField accountField;
    /**
     * Email field of state 5. applyFilter also toggles it whenever it is not null, even in other
     * states.
     */
    private TextField valueField;
    
    /**
     * Selection list of state 6. Its scroll position and height replace the base values in
     * getScrollOffset and getContentHeight.
     */
    private SelectList list;
    
    /**
     * The three optional toggles and checkAll behave as one exclusive group. onSoftRight clears
     * every other toggle when one is chosen.
     */
    private ToggleItem checkFirst;
    private ToggleItem checkSecond;
    private ToggleItem checkThird;
    private ToggleItem checkAll;
    /**
     * Tag strings that onSoftRight copies into selectedValue when the matching toggle is chosen.
     */
    private String firstTag;
    private String secondTag;
    private String thirdTag;
    
    /**
     * Parallel vectors filled from a list reply in handleIqType. Row i of the state-6 list shows
     * labels[i], and openSelected takes values[i].
     */
    private Vector labels;
    private Vector values;
    /**
     * The current choice. It is set by toggles, by openSelected, or by buildFormFields from
     * savedValue or the nickname setting, and onOk sends it as the old value.
     */
    private String selectedValue;
    private String selectedLabel;
    /**
     * Protocol keys from UiHelper.getEnabledProtocols, loaded when states 3 and 4 are built.
     * shownAccountKey needs this vector to be non-null.
     */
    private Vector accountKeys;
    /**
     * Key of the account being created or removed. The username and removal callbacks act only
     * when their key equals this one.
     */
    private String accountKey;
    private String accountName;
    /**
     * Key picked in state 3 or 4, whose registration reply handleIqType is still waiting for.
     */
    private String pendingKey;
    /**
     * Account field text saved before the full list is requested, so the form rebuilt after the
     * list keeps the typed text. onRefresh clears it after each form build.
     */
    private String lastAccount;
    /**
     * Set by openSelected so the rebuilt form shows the chosen entry. Like lastAccount, onRefresh
     * clears both after buildFormFields has used them.
     */
    private String savedLabel;
    private String savedValue;
    /**
     * Email text that failed validation in state 5, kept so the rebuilt field shows it again. It
     * is cleared as soon as state 5 is built.
     */
    private String savedHost;
    /**
     * When true, the toggles are enabled, the text fields are inactive and scrolling is off. When
     * false, the reverse holds.
     */
    private boolean filterEnabled;
    /**
     * Focused protocol row saved in state 3 or 4 so the rebuilt list can scroll back to it. It is
     * reset to -1 once used.
     */
    private int selectedIndex5;
    /**
     * Becomes true only when the settings update check starts (key 10). A version reply with no
     * version then shows an alert only while this is set.
     */
    private boolean retryAllowed;
    /**
     * Set once an account-created callback or alert has been handled, so onUsernameTyped reports
     * only once per key. onNavigate lets states 9 and 10 leave only after this or removed is true.
     */
    private boolean submitted;
    /**
     * Set when the account removal has been confirmed, so onAccountRemoved acts only once for the
     * same key.
     */
    private boolean removed;
    /**
     * Set by onRefresh when an intro paragraph comes before the form (states 31–36).
     * buildFormFields then leaves out the first hint, uses the other second hint, and clears the
     * flag.
     */
    private static boolean formPending;

    /**
     * Empties the stack first, so states pushed by an earlier flow cannot come back through
     * popState. A reused instance keeps its other fields, such as nameField and selectedIndex5;
     * only the state and argument are replaced, and the argument is replaced even with null.
     */
    public static AccountSetupScreen open(short startState, Object startArgument) {
        stateStack.removeAllElements();
        if (instance == null) {
            instance = new AccountSetupScreen(startState);
        } else {
            instance.state5 = startState;
        }
        instance.argument = startArgument;
        return instance;
    }

    /**
     * Returns the top state and removes it, or -1 when the stack is empty. For example, after
     * pushState(3) the stack holds "3" and this returns 3. If parsing throws, the entry stays and
     * -1 is returned, because the removal comes after the parse.
     */
    private static short popState() {
        short result = -1;
        try {
            int idx = stateStack.size() - 1;
            if (idx >= 0) {
                result = (short)Integer.parseInt(stateStack.elementAt(idx).toString());
                stateStack.removeElementAt(idx);
                return result;
            }
            result = -1;
        } catch (Exception e) {
            // Silently ignore errors
        }
        return result;
    }

    /**
     * Reports the live instance's state, or -1 when no instance exists.
     */
    public static short currentState() {
        if (instance != null) {
            return instance.state5;
        }
        return -1;
    }

    /**
     * Returns false for every key code and modifier.
     */
    public final boolean handleKey(int keyCode, int modifiers) {
        return false;
    }

    private AccountSetupScreen(short startState) {
        settingKeys = null;
        nameField = null;
        usernameField = null;
        passwordField = null;
        accountField = null;
        valueField = null;
        list = null;
        checkFirst = null;
        checkSecond = null;
        checkThird = null;
        checkAll = null;
        firstTag = null;
        secondTag = null;
        thirdTag = null;
        labels = null;
        values = null;
        selectedValue = null;
        selectedLabel = null;
        accountKeys = null;
        accountKey = null;
        accountName = null;
        pendingKey = null;
        lastAccount = null;
        savedLabel = null;
        savedValue = null;
        savedHost = null;
        filterEnabled = false;
        selectedIndex5 = -1;
        retryAllowed = false;
        submitted = false;
        removed = false;
        argument = null;
        state5 = -1;
        state5 = startState;
    }

    public final void paintForeground(MirroredGraphics graphics) {
    }

    public final void onMessage(Message message) {
    }

    /**
     * Skips -1, so an unset state is never pushed. Saving the value as a string matches the parse
     * in popState.
     */
    private static void pushState(int state) {
        if (state != -1) {
            stateStack.addElement(String.valueOf(state));
        }
    }

    /**
     * Drops only the instance. The static stack keeps its entries until the next open().
     */
    public static void close() {
        instance = null;
    }

    /**
     * Static accessor for another screen's inherited display field.
     */
    static AppController getClient(AccountSetupScreen screen) {
        return screen.display;
    }

    /**
     * In state 6 the list's own scroll offset is reported, with 0 before the list exists. All
     * other states use the base class value.
     */
    protected final int getScrollOffset() {
        switch (state5) {
            case 6:
                return list != null ? list.getScrollY() : 0;
            default:
                return super.getScrollOffset();
        }
    }

    /**
     * Same delegation as getScrollOffset, but for the content height.
     */
    protected final int getContentHeight() {
        switch (state5) {
            case 6:
                return list != null ? list.getContentHeight() : 0;
            default:
                return super.getContentHeight();
        }
    }

    /**
     * Turns the hint on for states 1–10, 15, 17 and 31 and off for the rest. It is called when a
     * state is built and when onNavigate enters states 11 or 12. Building states 3 and 4 can still
     * turn it off when no protocols are listed.
     */
    private void updateHintState() {
        switch (state5) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 15:
            case 17:
            case 31:
                showHint = true;
                break;
            default:
                showHint = false;
                break;
        }
    }

    /**
     * In the credentials states, alerts once when the created account's key matches. The submitted
     * check stops a second alert, and the network name fills both slots of string 469.
     */
    public final void onUsernameTyped(String key) {
        switch (state5) {
            case 9:
            case 10:
            case 15:
                if (accountKey != null && accountKey.equals(key) && !submitted) {
                    submitted = true;
                    String names[] = new String[2];
                    String network = UiHelper.getNetworkName(key);
                    names[0] = network;
                    names[1] = network;
                    String message = AppState.getString((short)469, names);
                    AppController disp = display;
                    disp.showAlert(3, null, message, this);
                }
                break;
        }
    }

    /**
     * Like onUsernameTyped but without the submitted check, so every matching call shows the alert
     * and sets submitted.
     */
    public final void onUsernameSet(String key) {
        switch (state5) {
            case 9:
            case 10:
            case 15:
                if (accountKey != null && accountKey.equals(key)) {
                    submitted = true;
                    String names[] = new String[2];
                    String network = UiHelper.getNetworkName(key);
                    names[0] = network;
                    names[1] = network;
                    String message = AppState.getString((short)469, names);
                    AppController disp = display;
                    disp.showAlert(3, null, message, this);
                }
                break;
        }
    }

    /**
     * In the removal states 11 and 12, takes the matching key out of the accounts table once and
     * reports the removal. The removed flag also lets onNavigate return from states 9 and 10.
     */
    public final void onAccountRemoved(String key) {
        switch (state5) {
            case 11:
            case 12:
                if (accountKey != null && accountKey.equals(key) && !removed) {
                    removed = true;
                    AppState.getAccounts().remove(accountKey);
                    String message = AppState.getString((short)458, accountName);
                    display.showAlert(3, null, message, this);
                }
                break;
        }
    }

    public final void onFinish() {
        String message = AppState.getString((short)647);
        display.showAlert(3, null, message, this);
    }

    public final void onStart() {
        String message = AppState.getString((short)456);
        display.showAlert(3, null, message, this);
    }

    /**
     * Shrinks viewHeight by the popup's bottom position and passes the new height to the list.
     * onDismiss adds the same amount back, so each confirm must be paired with a dismiss or the
     * height drifts.
     */
    public final void onConfirm() {
        viewHeight -= popup.getBottomPosition();
        if (list != null) {
            list.isItemVisible(viewHeight);
        }
    }

    /**
     * Restores the height taken by onConfirm, then resets the list's skip and scrolls to the
     * focused row.
     */
    public final void onDismiss() {
        viewHeight += popup.getBottomPosition();
        if (list != null) {
            list.isItemVisible(viewHeight);
            list.skipItem(0);
            list.scrollToFocus();
        }
    }

    /**
     * Moves list focus to the index RosterList.findIndexByPrefix returns for the typed text. A
     * result of -1 leaves the focus and repaint unchanged.
     */
    public final void onInput(String text) {
        if (list != null) {
            String labels[] = list.getNumberedLabels();
            if (labels != null) {
                int matchIndex = RosterList.findIndexByPrefix(labels, text);
                if (matchIndex != -1) {
                    list.focusIndex = matchIndex;
                    list.scrollToFocus();
                    AppController.repaintCanvas();
                }
            }
        }
    }

    /**
     * Switches between editing the text fields and choosing a toggle, and repaints.
     */
    public final void onActivate() {
        filterEnabled = !filterEnabled;
        applyFilter();
        AppController.repaintCanvas();
    }

    /**
     * Applies filterEnabled to every item of the form. On leaving toggle mode it focuses the first
     * text field: index 0 in states 1, 2 and 17, where nameField is the first item, and index 1 in
     * states 31–36, where the intro paragraph comes first.
     */
    private void applyFilter() {
        scrollEnabled = !filterEnabled;
        if (checkFirst != null) {
            checkFirst.enabled = filterEnabled;
        }
        if (checkSecond != null) {
            checkSecond.enabled = filterEnabled;
        }
        if (checkThird != null) {
            checkThird.enabled = filterEnabled;
        }
        if (checkAll != null) {
            checkAll.enabled = filterEnabled;
        }
        accountField.setActive(!filterEnabled);
        if (valueField != null) {
            valueField.setActive(!filterEnabled);
        }
        if (!filterEnabled) {
            int targetState;
            if (state5 != 1 && state5 != 17 && state5 != 2) {
                targetState = 1;
            } else {
                targetState = 0;
            }
            selectIndex(targetState);
        }
    }

    /**
     * Maps a visible row to its key by repeating onRefresh's filter, which skips "twitter" unless
     * it is registered. For example, with keys [a, twitter, b] and twitter unregistered, row 1
     * gives b. An index past the shown rows gives null, and any change to the filter in onRefresh
     * must also be made here.
     */
    private String shownAccountKey(int shownIndex) {
        Hashtable accounts = AppState.getAccounts();
        int shown = 0;
        for (int i = 0; i < accountKeys.size(); i++) {
            String key = (String)accountKeys.elementAt(i);
            boolean registered = accounts != null && accounts.containsKey(key);
            if (registered || !key.equals("twitter")) {
                if (shown == shownIndex) {
                    return key;
                }
                shown++;
            }
        }
        return null;
    }

    /**
     * Takes the focused row's value and label into both the selected and the saved fields; the
     * saved copies refill the form when it is rebuilt. It clears the popup's typed text and
     * returns to the state pushed before the list. With an empty stack the state becomes -1.
     */
    private void openSelected() {
        int idx = list.focusIndex;
        if (idx != -1) {
            selectedValue = (String)values.elementAt(idx);
            selectedLabel = (String)labels.elementAt(idx);
            savedValue = selectedValue;
            savedLabel = selectedLabel;
            if (popup != null && popup.isEditing()) {
                popup.clearInput();
            }
            state5 = popState();
            restart();
        }
    }

    /**
     * 47 and 48 are the alert codes handleIqType shows for an already-registered protocol from
     * state 4 and state 3; cancelling them returns to that state. Code 1 detaches this screen from
     * the connection.
     */
    public final void onCancel(int code) {
        display.clearScreen();
        switch (code) {
            case 47:
                state5 = 4;
                restart();
                break;

            case 48:
                state5 = 3;
                restart();
                break;

            case 1:
                AppConnection conn = AppState.getConnection();
                conn.setListener(null);
                break;

            default:
                break;
        }
    }

    /**
     * Leaves the credentials or removal state for its protocol list: 9 and 11 go to 3, and 10 and
     * 12 go to 4. The code argument is not read.
     */
    public final void onRefresh(int code) {
        display.clearScreen();
        switch (state5) {
            case 9:
            case 11:
                state5 = 3;
                restart();
                break;
            case 10:
            case 12:
                state5 = 4;
                restart();
                break;
        }
    }

    public final void onNavigate(int code) {
        display.clearScreen();
        switch (state5) {
            // From the form states, code 45 opens the settings list and also sets the loading and
            // UI state. Code 78 opens the settings list only, and any other code rebuilds the
            // current state.
            case 2:
            case 17:
            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
                display.clearScreen();
                switch (code) {
                    case 45:
                        state5 = 7;
                        restart();
                        AppState.setLoading(true);
                        AppState.setUiState(false, false);
                        return;
                    case 78:
                        state5 = 7;
                        restart();
                        return;
                    default:
                        restart();
                        return;
                }
            // Code 47 (shown from state 4) enters removal state 12, and code 48 (from state 3)
            // enters 11. It registers as the connection listener and opens the address made of the
            // account key and AppState.getDomain(), so the removal reply reaches handleIqType.
            case 3:
            case 4:
                switch (code) {
                    case 47:
                    case 48:
                        if (code == 47) {
                            state5 = 12;
                        } else {
                            state5 = 11;
                        }
                        updateHintState();
                        removed = false;
                        display.showAlert(79, null, AppState.getString((short)479, accountName), this);
                        AppConnection conn = AppState.getConnection();
                        conn.setListener(this);
                        AppController.openExternal(accountKey + "." + AppState.getDomain());
                        return;
                    default:
                        return;
                }
            // Code 78 follows a successful email update. The field text is stored as the new email
            // and the screen moves to settings.
            case 5:
                switch (code) {
                    case 78:
                        SearchState ss = AppState.getSearchState();
                        ss.text = valueField.text;
                        state5 = 7;
                        restart();
                        return;
                    default:
                        restart();
                        return;
                }
            case 7:
                switch (code) {
                    case 7:
                        display.confirmAccountAction();
                        return;
                    default:
                        return;
                }
            // Stays in the credentials state until creation or removal has been seen. After that,
            // state 9 returns to list 3; state 10 first requests the roster and then returns to
            // list 4.
            case 9:
                if (!submitted && !removed) {
                    break;
                }
                state5 = 3;
                restart();
                return;
            case 10:
                if (!submitted && !removed) {
                    break;
                }
                AppController.requestRoster();
                state5 = 4;
                restart();
                return;
            // Only code 3 leaves a removal state, returning 11 to list 3 and 12 to list 4.
            case 11:
                if (code == 3) {
                    state5 = 3;
                    restart();
                    return;
                }
                break;
            case 12:
                if (code == 3) {
                    state5 = 4;
                    restart();
                    return;
                }
                break;
            case 13:
                state5 = 3;
                restart();
                return;
            case 14:
                state5 = 4;
                restart();
                return;
            case 15:
                switch (code) {
                    case 3:
                        display.hideAlert();
                        return;
                    case 40:
                        display.clearScreen();
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Handles replies of type 3 and type 4; type 4 is read for an error condition or, for a
     * version reply, shows an alert. What happens depends on the reply kind and the current state,
     * and other type values are ignored.
     */
    public final void handleIqType(IqStanza packet, int type) {
        switch (type) {
            case 3:
                // A list reply loads labels and values; 50 is only the initial capacity. The
                // current state is pushed so openSelected or the back key can return to it, and
                // the screen enters list state 6.
                if (AppController.isLocListReply(packet)) {
                    display.clearScreen();
                    labels = new Vector(50);
                    values = new Vector(50);
                    AppController.fillLists(packet, labels, values, null);
                    pushState(state5);
                    state5 = 6;
                    restart();
                } else {
                    if (AppController.isRegReply(packet)) {
                        switch (state5) {
                            case 3:
                            case 4:
                                // The chosen protocol is already registered. The message lists the
                                // account name and username, the key is saved, and alert 48 (from
                                // state 3) or 47 (from state 4) is shown; onCancel and onNavigate
                                // read those codes. With no username child, nothing is shown.
                                if (AppController.isRegistered(packet)) {
                                    accountName = UiHelper.getNetworkName(pendingKey);
                                    String username = AppController.getQueryChild(packet, "username");
                                    if (username != null) {
                                        StringBuffer msg = new StringBuffer(300);
                                        msg.append(AppState.getString((short)430, accountName) + "\n\n");
                                        msg.append(username + "\n\n");
                                        msg.append(AppState.getString((short)478));
                                        AppState.saveAccount(pendingKey);
                                        String messageStr = msg.toString();
                                        if (state5 != 3) {
                                            display.showAlertDetailed(47, null, null, messageStr, this);
                                        } else {
                                            display.showAlertDetailed(48, null, null, messageStr, this);
                                        }
                                    }
                                } else {
                                    // The protocol is not yet registered, so credentials are
                                    // needed. The list state is pushed and state 3 leads to 9 and
                                    // state 4 to 10, so the back key can pop back to the list.
                                    display.clearScreen();
                                    pushState(state5);
                                    if (state5 == 3) {
                                        state5 = 9;
                                    } else {
                                        state5 = 10;
                                    }
                                    restart();
                                }
                                break;
                            case 9:
                            case 10:
                                // While credentials are being submitted, a type-4 registration
                                // reply reports failure with string 468.
                                if (packet.getType() == 4) {
                                    String s468 = AppState.getString((short)468);
                                    display.showAlert(3, null, s468, this);
                                }
                                break;
                            case 11:
                            case 12:
                                String name;
                                // A type-3 reply confirms removal: the key is dropped from the
                                // accounts table and removed is set. Any other type reports string
                                // 459.
                                if (packet.getType() == 3) {
                                    removed = true;
                                    AppState.getAccounts().remove(accountKey);
                                    name = AppState.getString((short)458, accountName);
                                } else {
                                    name = AppState.getString((short)459);
                                }
                                display.showAlert(3, null, name, this);
                                break;
                        }
                    } else {
                        // The stored email arrives, or "" when the reply has none. It is saved in
                        // the search state and shown by state 5.
                        if (AppController.isGetRegistration(packet)) {
                            display.clearScreen();
                            String email = AppController.getEmail(packet);
                            if (email == null) {
                                email = "";
                            }
                            SearchState ss = AppState.getSearchState();
                            ss.text = email;
                            state5 = 5;
                            restart();
                        } else {
                            // Confirms an email update made in state 5 with alert 78, which
                            // onNavigate's state-5 branch turns into saving the email and moving
                            // to settings.
                            if (AppController.isUserEmail(packet)) {
                                switch (state5) {
                                    case 5:
                                        String s272 = AppState.getString((short)272);
                                        display.showAlert(78, null, s272, this);
                                        break;
                                }
                            } else {
                                // A version reply with a version opens the voicemail view. Without
                                // one, the alert appears only if the check was started from
                                // settings.
                                if (AppController.isVmReply(packet)) {
                                    String version = AppController.getVoicemailVersion(packet);
                                    if (version != null) {
                                        String voicemailUrl = AppController.getVoicemailUrl(packet);
                                        display.showVoicemail(version, voicemailUrl);
                                    } else {
                                        if (retryAllowed) {
                                            String message = AppState.getString((short)369);
                                            display.showAlertDetailed(78, null, null, message, this);
                                        }
                                    }
                                } else {
                                    // Profile-namespace replies go to the event dispatcher with
                                    // the same type. Any reply not matched above goes to
                                    // AppController.handleReply.
                                    if (AppController.isProfileNamespace(packet)) {
                                        EventDispatcher dispatcher = AppState.getDispatcher();
                                        dispatcher.dispatch(packet, type);
                                    } else {
                                        AppController.handleReply(packet);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 4:
                // A type-4 version reply shows string 369. Other errors map condition 5 to string
                // 388, and every other condition to the generic string 647.
                if (AppController.isVmReply(packet)) {
                    String message = AppState.getString((short)369);
                    display.showAlertDetailed(3, null, null, message, this);
                } else {
                    String errorMessage = null;
                    switch (AppController.getErrorCondition((Message)packet)) {
                        case 5:
                            errorMessage = AppState.getString((short)388);
                            break;
                    }
                    if (errorMessage == null) {
                        errorMessage = AppState.getString((short)647);
                    }
                    display.showAlert(3, null, errorMessage, this);
                }
                break;
        }
    }

    /**
     * Checks the name and account fields, treating the placeholder string 753 as empty. Both
     * empty, or only the name empty, fail with string 472, and both filled passes. With only the
     * account empty, it passes only when sendRequest is true and a jid is stored; it then queues a
     * silent SettingChange and sends a "set" validate request. For example, name "abc" with an
     * empty account in state 2 sends that request, and onOk then skips normalization because the
     * account is blank.
     */
    private boolean validateFields(boolean sendRequest) {
        boolean valid;
        String name;
        String account;
        valid = true;
        name = "";
        if (nameField != null) {
            name = nameField.text;
            name = name.trim();
        }
        account = "";
        if (accountField != null) {
            account = accountField.text;
            account = account.trim();
        }
        if ((account.equals("") || account.equals(AppState.getString((short)753))) && name.equals("")) {
            display.showAlert(74, null, AppState.getString((short)472), this);
            valid = false;
        }
        if (valid && name.equals("") && !account.equals("") && !account.equals(AppState.getString((short)753))) {
            valid = false;
            display.showAlert(74, null, AppState.getString((short)472), this);
        }
        if (valid && (account.equals("") || account.equals(AppState.getString((short)753))) && !name.equals("")) {
            valid = false;
            if (sendRequest) {
                String jid = AppState.getSettings().jid;
                if (jid != null && !jid.equals("")) {
                    valid = true;
                    String s470 = AppState.getString((short)470);
                    display.showAlertDetailed(1, null, null, s470, this);
                    SettingChange relay = new SettingChange(false);
                    relay.silent = true;
                    relay.callback = this;
                    AppConnection conn = AppState.getConnection();
                    conn.enqueue(relay);
                    AppController.sendValidateRequest("set", "", null, "");
                }
            }
            if (!valid) {
                display.showAlert(74, null, AppState.getString((short)451), this);
            }
        }
        return valid;
    }

    /**
     * The cases 1–8 match the first constructor argument of the popup menu items built in
     * onSoftRight's settings branch.
     */
    public final void onShow(T9InputItem item) {
        switch (item.textX) {
            case 1:
                // Without a stored jid and password, a waiting alert is shown, a silent
                // SettingChange is queued and a "get" validate request is sent. Otherwise the
                // state-2 form opens directly.
                String jid = AppState.getSettings().jid;
                String pwd = AppState.getSettings().password;
                if (jid == null || jid.equals("") || pwd == null || pwd.equals("")) {
                    String s299 = AppState.getString((short)299);
                    display.showAlertDetailed(1, null, null, s299, this);
                    SettingChange settingsRequest = new SettingChange(false);
                    settingsRequest.silent = true;
                    settingsRequest.callback = this;
                    AppConnection conn = AppState.getConnection();
                    conn.enqueue(settingsRequest);
                    AppController.sendValidateRequest("get", (String)null, (String)null, (String)null);
                } else {
                    state5 = 2;
                    restart();
                }
                break;
            case 2:
                // With no stored email, the registration form is requested; its reply, handled in
                // handleIqType, opens state 5. Otherwise state 5 opens at once.
                SearchState ss = AppState.getSearchState();
                String pending = ss.text;
                if (pending == null || pending.equals("")) {
                    display.showAlertDetailed(1, null, null, AppState.getString((short)297), this);
                    AppConnection conn = AppState.getConnection();
                    conn.setListener(this);
                    AppController.requestRegistrationForm();
                } else {
                    state5 = 5;
                    restart();
                }
                break;
            case 3:
                // With no pending account id a profile is opened, otherwise screen 10 is opened
                // for that id.
                if (AppState.pendingAccountId == null) {
                    display.openProfile(null, 6);
                } else {
                    AppController.getInstance().openScreen(10, AppState.pendingAccountId, 0);
                }
                break;
            case 4:
                display.showAlertDetailed(7, null, null, AppState.getString((short)607), this);
                break;
            case 5:
                display.goTo(5);
                break;
            case 6:
                display.navigate(3, 1);
                break;
            case 7:
                display.goTo(1);
                break;
            case 8:
                display.goTo(2);
                break;
        }
    }

    /**
     * The action run for each state when the popup stack is cleared.
     */
    public final void clearPopupStack() {
        switch (state5) {
            // In state 1, the loading and UI state are set first. Without a session the user is
            // logged out; otherwise the alert is hidden and pending transactions are cancelled.
            case 1:
                AppState.setLoading(true);
                AppState.setUiState(false, false);
                if (!AppState.getSettings().hasSession) {
                    display.logout();
                    break;
                }
                display.hideAlert();
                TransactionManager.getInstance().cancel();
                return;
            case 2:
                display.showAlert(78, null, AppState.getString((short)427), this);
                return;
            case 17:
                AppController.requestSync();
                AppState.setUiState(true, true);
                AppState.setLoading(false);
                return;
            case 31:
                // Reads the state pushed by settings key 12. From settings (7), it goes to
                // destination 14 when push is enabled, else 10. From 11, 13 or 14 it goes to 11,
                // and otherwise it goes to 11 only in mode 1.
                switch (popState()) {
                    case 7:
                        if (AppState.getSettings().pushEnabled) {
                            display.goTo(14);
                            return;
                        }
                        display.goTo(10);
                        return;
                    case 11:
                    case 13:
                    case 14:
                        display.goTo(11);
                        return;
                    default:
                        if (AppState.getSettings().mode == 1) {
                            display.goTo(11);
                            return;
                        }
                        return;
                }
            case 32:
            case 36:
                display.goTo(11);
                return;
            // Goes to 11 in mode 1, otherwise to 10.
            case 33:
                if (state5 != 33 && state5 != 36 && state5 != 35) {
                    break;
                }
                if (AppState.getSettings().mode == 1) {
                    display.goTo(11);
                    return;
                }
                display.goTo(10);
                return;
            case 34:
            case 35:
                display.goTo(10);
                return;
            default:
                break;
        }
    }

    /**
     * The left soft key acts as back or cancel, depending on the state.
     */
    public final void onSoftLeft() {
        switch (state5) {
            // Clears the stored jid and the current choice, then either logs out (no session) or
            // hides the alert and cancels transactions.
            case 1:
                AppState.getSettings().jid = "";
                selectedValue = "";
                selectedLabel = "";
                if (!AppState.getSettings().hasSession) {
                    display.logout();
                    return;
                }
                display.hideAlert();
                TransactionManager.getInstance().cancel();
                return;
            case 2:
            case 4:
            case 5:
                state5 = 7;
                restart();
                break;
            case 3:
            case 7:
                display.hideAlert();
                return;
            // State 36 shows the confirm dialog and then also returns to the pushed state.
            case 36:
                display.showConfirmDialog();
                // falls through
            case 6:
            case 9:
            case 10:
            {
                // Returns to the state pushed before the list or credentials form. With an empty
                // stack nothing happens.
                short previous = popState();
                if (previous != -1) {
                    state5 = previous;
                    restart();
                    return;
                }
                break;
            }
            case 13:
                state5 = 4;
                restart();
                return;
            case 15:
                display.openPanel(2, null);
                return;
            case 17:
                display.hideAlert();
                return;
            case 31:
            {
                // Returns to the pushed state when there is one, otherwise hides the alert.
                short previous = popState();
                if (previous != -1) {
                    state5 = previous;
                    restart();
                    return;
                }
                display.hideAlert();
                return;
            }
            case 32:
                display.goTo(11);
                return;
            case 34:
                display.goTo(15);
                return;
            case 35:
                display.goTo(14);
                return;
            default:
                break;
        }
    }

    public final void onOk() {
        switch (state5) {
            case 1:
            case 2:
            case 17:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                // When the account still equals the stored jid and the name still equals the
                // stored password, nothing has changed. The key then acts as a per-state exit
                // without any request; states 33 and 36 do nothing here.
                if (accountField.text.equals(AppState.getSettings().jid) && nameField.text.equals(AppState.getSettings().password)) {
                    switch (state5) {
                        case 1:
                            AppState.getSettings().jid = "";
                            selectedValue = "";
                            selectedLabel = "";
                            if (!AppState.getSettings().hasSession) {
                                display.logout();
                                return;
                            }
                            display.hideAlert();
                            TransactionManager.getInstance().cancel();
                            return;
                        case 2:
                        case 35:
                            state5 = 7;
                            restart();
                            return;
                        case 17:
                            display.hideAlert();
                            return;
                        case 31:
                        {
                            short previous = popState();
                            if (previous != -1) {
                                state5 = previous;
                                restart();
                            }
                            return;
                        }
                        case 32:
                            display.goTo(11);
                            return;
                        case 34:
                            display.goTo(15);
                            return;
                        default:
                            return;
                    }
                }
                // Because && binds tighter than ||, state 2 validates with sendRequest true and
                // every other form state with false.
                if (state5 != 2 && validateFields(false) || state5 == 2 && validateFields(true)) {
                    SettingChange ddReq = new SettingChange(false);
                    String newAccount = accountField.text;
                    String oldValue = selectedValue;
                    ddReq.callback = this;
                    ddReq.oldValue = oldValue;
                    ddReq.newValue = newAccount;
                    // Normalization is requested only for a non-blank account that is not the
                    // placeholder. The trimmed account and old value are sent, while key keeps the
                    // untrimmed old choice. The request is queued before the call so the reply can
                    // find it, and the waiting alert is shown on this screen, which is the
                    // callback.
                    if (ddReq.newValue != null && !ddReq.newValue.trim().equals("") && !ddReq.newValue.trim().equals(AppState.getString((short)753))) {
                        ddReq.trimmedValue = ddReq.newValue.trim();
                        ddReq.oldValue = ddReq.oldValue != null ? ddReq.oldValue.trim() : null;
                        ddReq.key = oldValue;
                        BaseScreen callback = ddReq.callback;
                        callback.display.showAlertDetailed(1, null, null, AppState.getString((short)295), callback);
                        AppConnection conn = AppState.getConnection();
                        conn.enqueue(ddReq);
                        AppController.requestPhoneNormalization(ddReq.key, ddReq.trimmedValue);
                        return;
                    }
                }
                break;
            case 5:
            {
                // An unchanged email, compared after trimming, simply moves to settings. An empty
                // email is accepted and sent as an update. An invalid one focuses the field, shows
                // string 100, keeps the text in savedHost for the rebuild, and stays in state 5.
                String searchEmail = valueField.text;
                searchEmail = searchEmail.trim();
                SearchState searchState = AppState.getSearchState();
                String oldEmail = searchState.text;
                if (oldEmail == null) {
                    oldEmail = "";
                }
                if (!searchEmail.trim().equals(oldEmail)) {
                    boolean valid2 = true;
                    if (!searchEmail.trim().equals("") && !RosterList.isValidEmail(searchEmail)) {
                        selectItem(valueField);
                        String error100 = AppState.getString((short)100);
                        display.showAlert(3, null, error100, this);
                        savedHost = valueField.text;
                        valid2 = false;
                    }
                    if (valid2) {
                        display.showAlertDetailed(1, null, null, AppState.getString((short)304), this);
                        AppConnection conn = AppState.getConnection();
                        conn.setListener(this);
                        AppController.updateAccount(searchEmail);
                        return;
                    }
                    break;
                }
                state5 = 7;
                restart();
                return;
            }
            case 6:
                openSelected();
                return;
            case 9:
            case 10:
            case 15:
            {
                // Checks the username first and the password second. The first empty field is
                // focused and its label is placed into string 107 in alert 40. Otherwise submitted
                // is reset and a create request is sent with the screen as listener.
                boolean validation = true;
                submitted = false;
                String error = null;
                if (usernameField.text.length() == 0) {
                    validation = false;
                    selectItem(usernameField);
                    error = AppState.getString((short)115);
                }
                if (validation && passwordField.text.length() == 0) {
                    validation = false;
                    selectItem(passwordField);
                    error = AppState.getString((short)108);
                }
                if (!validation && !error.equals("")) {
                    display.showAlert(40, null, AppState.getString((short)107, error), this);
                    return;
                }
                display.showAlertDetailed(79, null, null, AppState.getString((short)467, accountName), this);
                AppConnection conn = AppState.getConnection();
                conn.setListener(this);
                AppController.createAccount(accountKey, usernameField.text, passwordField.text);
                return;
            }
            default:
                break;
        }
    }

    /**
     * The right soft key is the main action for the form, protocol list, selection list and
     * settings states.
     */
    public final void onSoftRight() {
        switch (state5) {
            case 1:
            case 2:
            case 17:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            {
                String checkedLabel = null;
                // Choosing one of the three toggles clears the others and stores its tag as the
                // choice. checkAll is dereferenced without a check because buildFormFields always
                // creates it.
                if (getSelectedItem() == checkFirst) {
                    if (checkSecond != null) {
                        checkSecond.selectFirst(false);
                    }
                    if (checkThird != null) {
                        checkThird.selectFirst(false);
                    }
                    checkAll.selectFirst(false);
                    selectedValue = firstTag;
                    checkedLabel = checkFirst.text;
                } else if (getSelectedItem() == checkSecond) {
                    if (checkFirst != null) {
                        checkFirst.selectFirst(false);
                    }
                    if (checkThird != null) {
                        checkThird.selectFirst(false);
                    }
                    selectedValue = secondTag;
                    checkAll.selectFirst(false);
                    checkedLabel = checkSecond.text;
                } else if (getSelectedItem() == checkThird) {
                    if (checkFirst != null) {
                        checkFirst.selectFirst(false);
                    }
                    if (checkSecond != null) {
                        checkSecond.selectFirst(false);
                    }
                    selectedValue = thirdTag;
                    checkAll.selectFirst(false);
                    checkedLabel = checkThird.text;
                } else if (getSelectedItem() == checkAll) {
                    if (checkFirst != null) {
                        checkFirst.selectFirst(false);
                    }
                    if (checkSecond != null) {
                        checkSecond.selectFirst(false);
                    }
                    if (checkThird != null) {
                        checkThird.selectFirst(false);
                    }
                    selectedValue = "";
                    checkAll.selectFirst(true);
                    checkedLabel = checkAll.text;
                    lastAccount = accountField.text.trim();
                    String s463 = AppState.getString((short)463);
                    display.showAlertDetailed(79, null, null, s463, this);
                    AppConnection conn = AppState.getConnection();
                    conn.setListener(this);
                    AppController.requestCountryList("ALL");
                }
                // Only when a toggle had focus: flips filterEnabled, applies it, and shows the
                // chosen label in nameField.
                if (checkedLabel != null) {
                    filterEnabled = !filterEnabled;
                    applyFilter();
                    nameField.updateDisplay(checkedLabel);
                    return;
                }
                break;
            }

            case 3:
            case 4:
                // Saves the focused row for the rebuild and maps it to a key through the same
                // filter used to list the rows. It then asks about that protocol; the reply is
                // handled under the registration branch of handleIqType.
                if (selectedIndex != -1) {
                    selectedIndex5 = selectedIndex;
                    pendingKey = shownAccountKey(selectedIndex);
                    if (pendingKey != null) {
                        accountKey = pendingKey;
                        accountName = UiHelper.getNetworkName(pendingKey);
                        String s438 = AppState.getString((short)438, accountName);
                        display.showAlertDetailed(1, null, null, s438, this);
                        AppConnection conn = AppState.getConnection();
                        conn.setListener(this);
                        AppController.selectAccount(pendingKey);
                        return;
                    }
                }
                break;

            case 6:
                openSelected();
                return;

            case 7: {
                // settingKeys gives the action code for the focused row, because rows and keys
                // were added in the same order.
                int selectedItem = Integer.parseInt(settingKeys.elementAt(selectedIndex).toString());
                switch (selectedItem) {
                    case 0:
                        AppController.resetAccount();
                        String s782 = AppState.getString((short)782);
                        AppController.getInstance().showAlert(1, null, s782, this);
                        return;

                    case 1:
                        // State 7 is pushed so backing out of the protocol list returns to
                        // settings.
                        pushState(state5);
                        state5 = 4;
                        restart();
                        return;

                    case 2:
                    {
                        // Menu items 1–4 are handled by onShow.
                        T9InputItem accountItems[] = new T9InputItem[4];
                        accountItems[0] = new T9InputItem(1, AppState.getString((short)582), null, true, false);
                        accountItems[1] = new T9InputItem(2, AppState.getString((short)579), null, true, false);
                        accountItems[2] = new T9InputItem(3, AppState.getString((short)571), null, true, false);
                        accountItems[3] = new T9InputItem(4, AppState.getString((short)58), null, true, false);
                        T9InputItem accountMenu = T9InputItem.createSelectList(accountItems, this, this, AppState.getString((short)0));
                        pushPopup(accountMenu);
                        return;
                    }

                    case 3:
                        display.goTo(6);
                        return;

                    case 4:
                    {
                        // Menu items 5 and 6 are handled by onShow.
                        T9InputItem connectionItems[] = new T9InputItem[2];
                        connectionItems[0] = new T9InputItem(5, AppState.getString((short)576), null, true, false);
                        connectionItems[1] = new T9InputItem(6, AppState.getString((short)577), null, true, false);
                        T9InputItem connectionMenu = T9InputItem.createSelectList(connectionItems, this, this, AppState.getString((short)575));
                        pushPopup(connectionMenu);
                        return;
                    }

                    case 5:
                        // An alert appears when no avatar URL is stored, but the worker thread is
                        // started in either case.
                        if (AppState.getSettings().avatarUrl == null || AppState.getSettings().avatarUrl.compareTo("") == 0) {
                            String s676 = AppState.getString((short)676);
                            display.showAlert(38, null, s676, this);
                            AppController.repaintCanvas();
                        }
                        new WorkerThread(this).start();
                        return;

                    case 6:
                        display.goTo(8);
                        return;

                    case 7:
                        display.showChatHistory(1, null);
                        return;

                    case 8:
                    {
                        T9InputItem notice[] = new T9InputItem[2];
                        // Menu items 7 and 8 are handled by onShow.
                        notice[0] = new T9InputItem(7, AppState.getString((short)461), null, true, false);
                        notice[1] = new T9InputItem(8, AppState.getString((short)462), null, true, false);
                        T9InputItem notify = T9InputItem.createSelectList(notice, this, this, AppState.getString((short)581));
                        pushPopup(notify);
                        return;
                    }

                    case 9:
                        display.goTo(4);
                        return;

                    case 10:
                        AppConnection conn = AppState.getConnection();
                        conn.setListener(this);
                        String s265 = AppState.getString((short)265);
                        display.showAlert(1, null, s265, this);
                        // The flag lets handleIqType alert when the version reply carries no
                        // version.
                        retryAllowed = true;
                        AppController.requestVersionCheck();
                        return;

                    case 11:
                        // Without a locale table, error 16 is shown instead of the language
                        // screen.
                        if (UiHelper.localeTable == null) {
                            display.showErrorCode((short)16);
                            return;
                        }
                        display.goToScreen(2);
                        return;

                    case 12:
                    {
                        // State 7 is pushed for clearPopupStack case 31 to read. The jid,
                        // save-password and enabled settings are read before resetSettings and
                        // mode 0 replace them. With a saved jid and saved password it goes to 14
                        // or 10 when enabled is false, or to 15 when it is true; otherwise it
                        // enters form state 31.
                        pushState(state5);
                        String restartJid = AppState.getSettings().jid;
                        boolean restartSavePwd = AppState.getSettings().savePassword;
                        boolean restartAutoConnect = AppState.getSettings().enabled;
                        AppState.getSettings().mode = 0;
                        AppState.resetSettings();
                        if (restartJid != null && !restartJid.equals("") && restartSavePwd && !restartAutoConnect) {
                            if (!AppState.getSettings().pushEnabled) {
                                display.goTo(10);
                                return;
                            }
                            display.goTo(14);
                            return;
                        }
                        if (restartJid != null && !restartJid.equals("") && restartSavePwd && restartAutoConnect) {
                            display.goTo(15);
                            return;
                        }
                        state5 = 31;
                        restart();
                        return;
                    }

                    default:
                        return;
                }
            }

            default:
                break;
        }
    }

    /**
     * Builds the current state's items and soft labels. State 6 gets a new input popup; in other
     * states an existing popup has its legacy key behaviour turned off.
     */
    public final void onRefresh() {
        switch (state5) {
            case 6:
                popup = new T9InputItem(1, mainFont, bottomBarHeight, this);
                popup.setLegacyKeyBehavior(true);
                break;
            default:
                if (popup != null) {
                    popup.setLegacyKeyBehavior(false);
                }
                break;
        }
        updateHintState();
        switch (state5) {
            case 1:
            case 2:
            case 17:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                // Each form build starts with the text fields active. States 31–36 first add an
                // intro (string 769 for 36, 760 in mode 1, otherwise 727) and set formPending.
                // applyFilter then focuses the first text field, after which the saved values
                // buildFormFields used are cleared.
                filterEnabled = false;
                if (state5 != 1 && state5 != 2 && state5 != 17) {
                    WrappedTextItem intro;
                    if (state5 != 36) {
                        if (AppState.getSettings().mode != 1) {
                            intro = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, AppState.getString((short)727), mainFont);
                        } else {
                            intro = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, AppState.getString((short)760), mainFont);
                        }
                    } else {
                        intro = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, AppState.getString((short)769), mainFont);
                    }
                    addItem(intro);
                    formPending = true;
                    buildFormFields();
                } else {
                    buildFormFields();
                }
                applyFilter();
                lastAccount = null;
                savedLabel = null;
                savedValue = null;
                // A first-run state-2 form with auto-connect on also starts a reconnect.
                if (state5 == 2 && AppState.getSettings().firstRun == 1 && AppState.getSettings().autoConnect) {
                    AppController.getInstance().reconnect();
                }
                break;
            case 3:
            case 4: {
                setTitle(RosterList.truncateText(smallFont, BaseScreen.screenWidth, AppState.getString((short)554)));
                Hashtable accounts = AppState.getAccounts();
                accountKeys = UiHelper.getEnabledProtocols();
                // The first row uses layout 1 and later rows use 0. shown counts the listed rows,
                // so focus is restored only when the saved row still exists; for example, with 3
                // rows a saved index of 2 is scrolled to, while 3 is dropped.
                byte shown = 0;
                int layout = 1;
                if (accountKeys != null && accountKeys.size() > 0) {
                    for (int i = 0; i < accountKeys.size(); i++) {
                        if (i != 0 && layout == 1) {
                            layout = 0;
                        }
                        String key = (String)accountKeys.elementAt(i);
                        boolean registered;
                        if (accounts != null && accounts.containsKey(key)) {
                            registered = true;
                        } else {
                            registered = false;
                        }
                        // twitter is listed only once it is already registered
                        if (registered || !key.equals("twitter")) {
                            String label = UiHelper.getNetworkName(key);
                            if (registered) {
                                label = label + " (" + AppState.getString((short)466) + ")";
                            }
                            shown++;
                            addItem(new ToggleItem(0, 20, layout, 0, 2, 2, this, mainFont, UiHelper.getGatewayIcon(key), null, null, label));
                        }
                    }
                    if (selectedIndex5 != -1) {
                        if (shown > selectedIndex5) {
                            ensureVisible(selectedIndex5);
                        }
                        selectedIndex5 = -1;
                    }
                    break;
                }
                // With no enabled protocols, the hint is turned off and two explanatory texts are
                // shown instead.
                showHint = false;
                addItem(new WrappedTextItem(0, 20, 10, 0, 2, 2, this, AppState.getString((short)285), mainFont));
                addItem(new WrappedTextItem(0, 20, 10, 0, 2, 2, this, AppState.getString((short)552), mainFont));
                break;
            }
            case 5: {
                setTitle(RosterList.truncateText(smallFont, BaseScreen.screenWidth, AppState.getString((short)579)));
                addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short)449), mainFont));
                valueField = new TextField(0, 20, 4, 0, 2, 2, this, mainFont, 1, 60, AppState.getString((short)579));
                String text = AppState.getSearchState().text;
                // Text that failed validation takes priority over the stored email and is cleared
                // once shown.
                if (savedHost != null && !savedHost.equals("")) {
                    valueField.updateDisplay(savedHost);
                } else if (text != null && !text.equals("")) {
                    valueField.updateDisplay(text);
                }
                addItem(valueField);
                savedHost = null;
                break;
            }
            case 6: {
                setTitle(RosterList.truncateText(smallFont, BaseScreen.screenWidth, AppState.getString((short)582)));
                // The list takes the current viewHeight and needs labels to be non-null. The
                // labels are set by the list reply in handleIqType before this state is entered.
                list = new SelectList(BaseScreen.screenWidth, viewHeight, 4, this, 3, mainFont);
                addItem(list);
                list.setHeader(AppState.getString((short)472) + ":", mainFont);
                int size = labels.size();
                String[] items = new String[size];
                for (int i = 0; i < size; i++) {
                    items[i] = (String)labels.elementAt(i);
                }
                list.setItems(items);
                list.setSelected(0, true);
                break;
            }
            case 8:
                // State 8 lays out the roster tree again, then becomes state 7 and falls through
                // to build the settings list.
                if (RosterScreen.rosterTree != null) {
                    RosterScreen.rosterTree.getScreen().initLayout();
                    RosterScreen.rosterTree.initLayout(RosterScreen.rosterTree.getScreen());
                    RosterScreen.rosterTree.checkAll();
                }
                display.clearScreen();
                state5 = 7;
                // falls through
            case 7: {
                // Rebuilt on every build so it stays parallel to the rows added below; the
                // push-SMS row sits between keys 8 and 9 with key "12".
                settingKeys = new Vector(10);
                setTitle(RosterList.truncateText(smallFont, BaseScreen.screenWidth, AppState.getString((short)559)));
                ToggleItem support = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, UiHelper.loadIcon("settingssupport"), null, null, AppState.getString((short)785));
                settingKeys.addElement(String.valueOf(0));
                addItem(support);
                ToggleItem communities = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, UiHelper.loadIcon("settingscommunities"), null, null, AppState.getString((short)554));
                settingKeys.addElement(String.valueOf(1));
                addItem(communities);
                ToggleItem account = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, UiHelper.loadIcon("settingsaccount"), null, null, AppState.getString((short)309));
                settingKeys.addElement(String.valueOf(2));
                addItem(account);
                ToggleItem fonts = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, UiHelper.loadIcon("settingsdisplayfonts"), null, null, AppState.getString((short)327));
                settingKeys.addElement(String.valueOf(3));
                addItem(fonts);
                ToggleItem connection = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, UiHelper.loadIcon("settingsconnection"), null, null, AppState.getString((short)575));
                settingKeys.addElement(String.valueOf(4));
                addItem(connection);
                if (display.snapshotSupported) {
                    ToggleItem camera = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, UiHelper.loadIcon("settingscamera"), null, null, AppState.getString((short)315));
                    settingKeys.addElement(String.valueOf(5));
                    addItem(camera);
                }
                ToggleItem pictures = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, UiHelper.loadIcon("displaypictures"), null, null, AppState.getString((short)573));
                settingKeys.addElement(String.valueOf(6));
                addItem(pictures);
                ToggleItem templates = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, UiHelper.loadIcon("settingstemplates"), null, null, AppState.getString((short)367));
                settingKeys.addElement(String.valueOf(7));
                addItem(templates);
                ToggleItem notifications = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, UiHelper.loadIcon("settingsnotifications"), null, null, AppState.getString((short)348));
                settingKeys.addElement(String.valueOf(8));
                addItem(notifications);
                ToggleItem pushSms = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, UiHelper.loadIcon("settingspushsms"), null, null, AppState.getString((short)700));
                settingKeys.addElement("12");
                addItem(pushSms);
                ToggleItem about = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, UiHelper.getGatewayIcon("nimbuzz"), null, null, AppState.getString((short)572));
                settingKeys.addElement(String.valueOf(9));
                addItem(about);
                ToggleItem checkUpdate = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, UiHelper.loadIcon("checkforupdate"), null, null, AppState.getString((short)317));
                if (Nimbuzz.isUpdateCheckSupported()) {
                    settingKeys.addElement(String.valueOf(10));
                    addItem(checkUpdate);
                }
                ToggleItem selectLanguage = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, UiHelper.loadIcon("languages"), null, null, AppState.getString((short)518));
                settingKeys.addElement(String.valueOf(11));
                addItem(selectLanguage);
                break;
            }
            case 9:
            case 10:
            case 15: {
                // The open() argument overrides the key; without one, the key set in state 3 or 4
                // is kept.
                if (argument != null) {
                    accountKey = (String)argument;
                }
                accountName = UiHelper.getNetworkName(accountKey);
                setTitle(RosterList.truncateText(smallFont, BaseScreen.screenWidth, AppState.getString((short)580, accountName)));
                addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, AppState.getString((short)450, accountName), mainFont));
                usernameField = new TextField(0, 20, 4, 0, 2, 2, this, mainFont, 524288, 100, AppState.getString((short)115));
                addItem(usernameField);
                passwordField = new TextField(0, 20, 4, 0, 2, 2, this, mainFont, 65536, 50, AppState.getString((short)108));
                addItem(passwordField);
                break;
            }
            default:
                break;
        }
        switch (state5) {
            case 1:
                setLeftLabel(AppState.getString((short)42));
                setRightLabel(AppState.getString((short)59));
                return;
            case 2:
                setLeftLabel(AppState.getString((short)42));
                setRightLabel(AppState.getString((short)6));
                return;
            case 3:
                setLeftLabel((String)null);
                setRightLabel(AppState.getString((short)20));
                break;
            case 4:
            case 7:
                setLeftLabel((String)null);
                setRightLabel(AppState.getString((short)6));
                return;
            case 5:
            case 6:
            case 9:
            case 10:
            case 15:
            case 17:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                setLeftLabel(AppState.getString((short)42));
                setRightLabel(AppState.getString((short)8));
                return;
            case 13:
            case 14:
                setLeftLabel(AppState.getString((short)68));
                setRightLabel(AppState.getString((short)41));
                return;
            default:
                break;
        }
    }

    /**
     * nameField is reused and filled from savedLabel, or else from the stored password. The choice
     * comes from savedValue, or else the nickname. A toggle is added only when its display string
     * is not "-", and checkAll is always added. accountField is new on every call and filled from
     * lastAccount, else the jid, else the placeholder 753. The same spacer is added four times.
     */
    private void buildFormFields() {
        setTitle(RosterList.truncateText(this.smallFont, BaseScreen.screenWidth, AppState.getString((short)627)));
        String password = AppState.getSettings().password;
        String nickname = AppState.getSettings().nickname;
        String jid = AppState.getSettings().jid;
        if (nameField == null) {
            nameField = new TextField(0, 20, 10, 0, 2, 2, this, mainFont, 524288, 32, AppState.getString((short)408));
        }
        nameField.setActive(!filterEnabled);
        nameField.setScrollable(true);
        nameField.editing = true;
        nameField.listener = this;
        if (savedLabel != null && !savedLabel.equals("")) {
            nameField.updateDisplay(savedLabel);
        } else if (password != null && !password.equals("")) {
            nameField.updateDisplay(password);
        }
        if (savedValue != null && !savedValue.equals("")) {
            selectedValue = savedValue;
        } else if (nickname != null && !nickname.equals("")) {
            selectedValue = nickname;
        }
        addItem(nameField);
        String display1 = AppState.getString((short)444);
        firstTag = AppState.getString((short)439);
        if (!display1.equals("-")) {
            checkFirst = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, 2, display1);
            checkFirst.enabled = filterEnabled;
            addItem(checkFirst);
        }
        String display2 = AppState.getString((short)445);
        secondTag = AppState.getString((short)440);
        if (!display2.equals("-")) {
            checkSecond = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, 2, display2);
            checkSecond.enabled = filterEnabled;
            addItem(checkSecond);
        }
        String display3 = AppState.getString((short)446);
        thirdTag = AppState.getString((short)441);
        if (!display3.equals("-")) {
            checkThird = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, 2, display3);
            checkThird.enabled = filterEnabled;
            addItem(checkThird);
        }
        String selectAll = AppState.getString((short)43) + "...";
        checkAll = new ToggleItem(0, 20, 1, 0, 2, 2, this, mainFont, 2, selectAll);
        checkAll.enabled = filterEnabled;
        addItem(checkAll);
        accountField = new TextField(0, 20, 10, 0, 2, 2, this, mainFont, 3, 32, AppState.getString((short)582));
        if (lastAccount != null && !lastAccount.equals("")) {
            accountField.updateDisplay(lastAccount);
        } else if (jid != null && !jid.equals("")) {
            accountField.updateDisplay(jid);
        } else {
            String hint = AppState.getString((short)753);
            accountField.updateDisplay(hint);
        }
        accountField.setActive(!filterEnabled);
        addItem(accountField);
        HeightSpacer spacer = new HeightSpacer(0, 20, 0, 0, 0, 0, this, mainFont);
        for (int i = 0; i < 4; i++) {
            addItem(spacer);
        }
        WrappedTextItem hint1 = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, AppState.getString((short)628), mainFont);
        hint1.color = 0x999999;
        // With an intro present, the first hint is left out and the second hint switches from
        // string 629 to 746. Clearing formPending makes later builds without an intro use the
        // normal hints.
        if (!formPending) {
            addItem(hint1);
        }
        WrappedTextItem hint2;
        if (formPending) {
            hint2 = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, AppState.getString((short)746), mainFont);
            formPending = false;
        } else {
            hint2 = new WrappedTextItem(0, 20, 2, 0, 2, 2, this, AppState.getString((short)629), mainFont);
        }
        hint2.color = 0x999999;
        addItem(hint2);
    }
}
