package unnamed;

import com.nimbuzz.Nimbuzz;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * A screen that shows HTML pages loaded in a browser session.
 */
public final class BrowserScreen extends BaseScreen implements ResponseListener, CommandActionListener, ComponentEventListener {
   
    /** The page content is shown. */
    private boolean contentShown = false;
    
    /** A page has been loaded at least once. */
    private boolean started = false;
    
    private BrowserSession session;
    private ChatController themeManager;

    /**
     * Whether the next key event is to be skipped.
     */
    private boolean skipNextKey = false;

    public final void onOk() {
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * The simple animation indicator for the momentary time delays.
     */
    private AnimationItem throbberForm;

    /**
     * Animated throbber icons.
     */
    private Image[] throbberFrames = new Image[6];


    /**
     * Loads new url in the current session of this browser.
     * @param url the url to load.
     * @param atStart true to load without a wait notice and without recording history.
     */
    private void loadUrl(String url, boolean atStart) {
        try {
            // Loads that start with atStart true get no wait notice and are not recorded in
            // history.
            if (!atStart) {
                // display a wait notice
                AppController.getInstance().showNotice(38, null,
                        AppState.getText((short) 780), this);
            }
            // The request runs before the old content is removed, so if it throws, the current
            // page stays in place.
            UiContainer root = session.request(url, "GET", (Hashtable) null, (byte[]) null).getRoot();
            // create a rendering surface
            themeManager.removeAll();
            UiComponent base = new ScrollViewport(root, 257, true);
            base.setLayoutListener(this);
            base.setCommandListener(this);
            // reset the current output
            themeManager.addItem(base);
            // The flags are set only after the new root is on screen; paintForeground draws
            // nothing until started is true.
            started =true;
            contentShown = true;
            if (!atStart) {
                // Only loads with a wait notice reach history; with atStart true (every load
                // through openUrl) history is left as is.
                pushHistory(url);
                AppController.getInstance().closeDialog();
            }
            restart();
        } catch (Throwable e) {
            // looks like we have failed
            if (!atStart) {
                AppController.getInstance().closeDialog();
            }
        }
    }

    /**
     * Starts the browser session and loads the given URL.
     */
    public final void initialize(String startUrl) {
        try {
            contentShown = false;
            // themeManager and session must both be set before loadUrl, which uses them.
            themeManager = ChatController.getDefaultInstance();
            // initialize themes
            ChatController.setSettings(new Theme("file://theme.properties"));
            session = new BrowserSession(false);
            session.cookieStore.load("testingcookies");

            // set the listeners
            session.listener = this;
            session.owner = this;
            // The first pushHistory finds lastUrl null, so history stays empty and the start URL
            // becomes lastUrl.
            loadUrl(startUrl, false);
        } catch (Throwable e) {
            // looks like we have failed
        }
    }

    /**
     * Releases the session and its resources.
     */
    public final void onStart() {
    	// Tears down the screen; after this the frames, session and themeManager are null.
    	this.throbberFrames=null;
    	try {
			// The cookie store is deleted only when a session was created.
			if(this.session!=null){this.session.cookieStore.delete("testingcookies");}
			ChatController.getDefaultInstance();
			ChatController.resetDefaultInstance();


    	} catch (IOException e) {
			
			}
    	this.session=null;
    	this.themeManager=null;
    	this.throbberForm=null;
    }

    /** Previously visited URLs. */
    private Vector history = null;

    /** The URL previously loaded, if any. */
    private String lastUrl = null;
    public BrowserScreen() {
		/* load the icons */
		if (this.throbberFrames != null) {
			this.throbberFrames[0] = UiHelper.loadIcon("throbber-1");
			this.throbberFrames[1] = UiHelper.loadIcon("throbber-2");
			this.throbberFrames[2] = UiHelper.loadIcon("throbber-3");
			this.throbberFrames[3] = UiHelper.loadIcon("throbber-4");
			this.throbberFrames[4] = UiHelper.loadIcon("throbber-5");
			this.throbberFrames[5] = UiHelper.loadIcon("throbber-6");

		}

		history = new Vector();
	}
    /**
     * Updates the title and, once the page is shown, the menu items.
     */
    public final void onRefresh() {
        // The title is cut to fit the screen width in the small font.
        setTitle(RosterList.truncateText(smallFont, screenWidth, AppState.getText((short) 0)));
        if (contentShown) {
            // page is loaded completely
            boolean hasHistory = false;
            // itemCount counts optional entries: one for the code 4 item, two for the history
            // pair.
            int itemCount = 0;
            boolean hasReload = false;
            AppController display = this.display;
            int index = 0;
            if (AppController.getRosterScreen() != null 
            		&& RosterScreen.getRosterItems()!= null 
            		&& RosterScreen.getRosterItems().size() > 0) {
                hasReload = true;
                itemCount++;
            }
            if (history.size() > 0) {
                itemCount += 2;
                hasHistory = true;
            }
            // Three entries are always present: the code 5 item, the item built with false, and
            // the code 3 item. With history and the code 4 item, itemCount is 3 and all 6 slots
            // are filled: 2, false, 5, 4, false, 3. With neither, the 3 slots hold 5, false, 3.
            T9InputItem[] backItems = new T9InputItem[itemCount + 3];
            if (hasHistory) {
                index = 2;
                backItems[0] = new T9InputItem(2, AppState.getText((short) 6));
                backItems[1] = new T9InputItem(false);
            }
            // These codes are the textX values that onShow switches on.
            backItems[index++] = new T9InputItem(5, AppState.getText((short) 7));
            if (hasReload) {
                backItems[index++] = new T9InputItem(4,  AppState.getText((short) 26));
            }
            backItems[index] = new T9InputItem(false);
            backItems[index + 1] = new T9InputItem(3, AppState.getText((short) 22), false, false);
            setItems(backItems);
            setRightLabel((String) null);
        }
    }
    /**
     * Sets visual state of the browser to be loading.
     * @param processing whether the content is shown; false shows the throbber.
     */
    public final void setLoading(boolean processing) {
        // The argument is the new contentShown value, so false means loading.
        contentShown = processing;
        if (throbberForm != null) {
            // The previous throbber is unchecked before a new one replaces it.
            throbberForm.uncheckAll();
        }
        if (!contentShown) {
            String message = AppState.getText((short)285);
            // Each switch to loading builds a fresh throbber, restarting at frame 0.
            throbberForm = new AnimationItem(0, 20, 0, 0, 0, 0,
                    this, null, 0, false,250, message, mainFont);
            throbberForm.frameIndex = 0;
            throbberForm.setFrames(throbberFrames, 6);
            throbberForm.checkAll();
        }
        restart();
    }

    /**
     * Marks the content as shown and hides the loading indicator.
     */
    public final void setContentShown(boolean failed) {
        // the page will be re-rendered
        contentShown = true;
        // hide the loading indicator
        if (throbberForm != null) {
            throbberForm.uncheckAll();
        }
        restart();
    }

    /**
     * Updates the current url.
     * oldUrl the URL to store.
     */
    public final void pushHistory(String oldUrl) {
        // history holds every URL before the current one: after "a" then "b", history is [a] and
        // lastUrl is b.
        if (lastUrl != null) {
            history.addElement(lastUrl);
        }
        lastUrl = oldUrl;
    }

    /**
     * Tells whether this screen has to handle the specified key.
     * @param code the key code identifying a virtual key.
     * @param action the key action
     * @return true if the key is to be handled by this item, false otherwise.
     */
    public final boolean handleKey(int code, int action) {
    	// With no list open, the key goes to the page as a release and this screen never claims
    	// it.
    	if(!super.listOpen){
    		themeManager.onPointerRelease (code);
			return false;
    	}

        // skip the matching key event
        this.skipNextKey = true;
        return false;
    }

    /**
     * Tells whether this screen has to handle the specified key.
     * @param code the key code identifying a virtual key.
     * @param action the key action
     * @return true if the key is to be handled by this item, false otherwise.
     */
    public final boolean handleDirectKey(int code, int action) {
    	// This reduces to: no list open, no skip pending, and either the action is not 8 or the
    	// content is shown with no overlay.
    	if(!super.listOpen && !this.skipNextKey && ((contentShown && super.display.getOverlay()==null || contentShown && super.display.getOverlay()!=null&& action!=8) && action==8 ||action!=8)){
		    themeManager.onPointerPress(code);
		    this.restart();
    		return false;
    	}

    	// Only one event is skipped per handleKey call.
    	this.skipNextKey = false;
        return false;
    }

    /**
     * Forwards key 8 to the page when nothing covers it.
     */
    public final void onSoftRight() {
    	// Key 8 reaches the page only when no list is open, no skip is pending, the content is
    	// shown and no overlay covers it.
    	if(!super.listOpen && !this.skipNextKey && contentShown &&  super.display.getOverlay() == null ){
		    themeManager.onPointerRelease (8);
			this.restart();
    		return ;
    	}

    	this.skipNextKey = false;
    }

    /**
     * Called when an alert window is cancelled.
     * @param reason the code of the cancelled alert.
     */
    public final void onCancel(int reason) {

        // The pending action is cleared first, so a cancelled confirmation never runs.
        super.pendingCode = -1;
        this.display.closeDialog();
        switch (reason) {
            // return to initial screen in this case
            case 38:
            	this.display.hideAlert();
                onStart();
                this.display.clearLoadedScreen();
                break;
            default:
                break;
        }
    }

        /**
     * Called when an action handler item has performed its action.
     * @param selected the item that has performed its
     * action.
     */
    public final void onShow(T9InputItem selected) {
        // The codes match the items built in onRefresh.
        switch (selected.textX) {
        case 2:
            if (history.size() > 0) {
                String historyR =
                    (String) history.lastElement();
                // lastUrl changes only when the last entry is popped; with more entries it keeps
                // its value.
                if (history.size() == 1) {
                    lastUrl = historyR;
                }
                history.removeElementAt(history.size() - 1);

                // A load still in progress is stopped before the earlier page is requested.
                if (!contentShown) {
                    // stop the pending load
                    session.stopLoading();
                }
                setLoading(false);
                // The page loads on its own thread without a wait notice and is not recorded in
                // history again.
                new LoadUrlThread(this, historyR).start();
                return;
            }
            // With empty history, the back item does nothing.
            break;
        case 3:
    		// pendingCode 9 tells onNavigate what to do once alert 84 is confirmed.
    		super.pendingCode = 9;
            this.display.showAlert(84,
                    null, null,
                    AppState.getText((short)606), this);
            return;
        case 4:
            this.display.returnToPrevious();
            onStart();
            this.display.clearLoadedScreen();
            return;
        case 5:
            this.display.hideAlert();
            onStart();
            this.display.clearLoadedScreen();
	    break;
    	}
    }
    
    /**
     * Called when an alert is confirmed.
     *
     * @param code the code that identifies the alert.
     */
    public final void onNavigate(int code) {
    	this.display.closeDialog();
        switch (code) {
        	  // 84 is the alert raised from onShow case 3.
        	  case 7:
        	  case 84:
                switch (super.pendingCode) {
                    // Set in onShow case 3; the follow-up alert is shown before onConfirmed is
                    // called.
                    case 9:
                        this.display.showAlert(16,
                                null, null,
                                AppState.getText((short)301), this);
                        Nimbuzz.onConfirmed();
                        // there is no more action to execute after this alert
                        super.pendingCode = -1;
                        break;
                    default:
                        super.pendingCode = -1;
                        break;
                }
                break;
            default:
                super.pendingCode = -1;
                break;
        }
    }


	/**
     * Requests the widget itself to draw its contents.
     */

        public final void paintForeground (MirroredGraphics g) {

        // Nothing is drawn before a page has loaded once.
        if(this.started){

        themeManager.requestRepaint(true); // start ordered repaint!
		themeManager.paint (g.getGraphics());
        super.paintStatusBar(g);
        super.paintOverlays(g);

        // While loading, the throbber is painted over the page area, after the page and overlays.
        if (!contentShown) {
            // draw a progress indicator
            // draw the backgound first
            g.setClip(0, top, screenWidth,
                    screenHeight - top - bottomBarHeight);
            super.paintBackground(g);
            g.setClip(0, 0, screenWidth, bottomBarHeight);
            // and show the throbber
            throbberForm.paintFrame(g);

            setRightLabel(AppState.getText((short) 8));
        }
        // paint the bottom label
        g.setClip(0, screenHeight - bottomBarHeight,
                screenWidth, screenHeight - bottomBarHeight);
         super.paintBottomBar(g);
   }

    }

    /**
     * Called when a command-related activity took place.
     * Forwards it to the current session.
     * @param existing the command that was executed.
     * @param triggering the component that triggered the action.
     */
    public final void onCommand(Command existing, UiComponent triggering) {
        // Type 6 form items submit their form through the command's owner. The command must then
        // be an ActionCommand, or the cast throws.
        if (triggering instanceof FormItem
                && ((FormItem) triggering).type == 6) {
            FormItem triggeringItem = (FormItem) triggering;
            ActionCommand action = (ActionCommand) existing;
            // notify the owner of the changed item
            action.getOwner().submitForm(triggeringItem);
            return;
        }
        session.handleCommand(existing, triggering);
    }

    /**
     * Called when new response to the content server was sucessfully
     * received from the remote server end.
     * Forwards it to the current session.
     * @param url the url of the request that fetched this response.
     * @param method the method of the request that fetched this response.
     * @param requestParams the request parameters used with this request.
     * @param info the parse tree describing the server response.
     */
    public final void onResponse(String url, String method, Hashtable requestParams, DownloadResult info) {
        session.handleResponse(url, method, requestParams, info);
    }

    /**
     * Called when the connection with the remote server end could not
     * be established.
     * Forwards it to the current session.
     * @param url the url of the request that fetched this response.
     * @param method the method of the request that fetched this response.
     * @param requestParams the request parameters used with this request.
     * @param o the details for this failure.
     */
    public final void onFailure(String url, String method, Hashtable requestParams, Throwable o) {
        try {
            // The content is marked shown before the failure is handled, which hides the throbber.
            setContentShown(true);
            if (session != null) {
                session.handleFailure(url, method, requestParams, o);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
    public final void onSoftLeft() {
        if (session != null) {
            session.stopLoading();
        }
    }
    
    public final void onResume() {
        // If the screen resumes while loading, the pending load is stopped.
        if (!contentShown) {
            onSoftLeft();
       }
    }

    /**
     * Immediately handles an action caused by the specified code.
     * @param code the action code, that depends on the actually perfomed action.
     */
    public final void handleAction(int code) {
        switch (code) {
            // 17 is the dialog code used by showError.
            case 17: {
                AppController.getInstance().clearOverlay();
                AppController.getInstance().restoreScreen(this);
                break;
            }
        }
    }

    /**
     * Shows an error dialog with the given text.
     */
    public final void showError(String text, String owner) {
    // The dialog is 20 pixels narrower than the display, e.g. 220 on a 240 wide screen.
    int dialogWidth = AppController.getInstance().getDisplayWidth() - 20;
    T9InputItem shortDialog = (new T9InputItem(17, owner, this, this, true, dialogWidth,
            text, AppState.getText((short) 42), null, null));
    AppController.getInstance().showDialog(shortDialog);
}
/**
 * Component events are not handled by this screen.
 * @param id the id (code) of the event.
 * @param source the component which triggered the event.
 */
public final void onEvent(int id, UiComponent source) {
}

/**
 * Loads the given URL without a wait notice; used by {@link LoadUrlThread}.
 */
static void openUrl(BrowserScreen screen, String url, boolean atStart) {
    // The atStart argument is not passed on; these loads always skip the wait notice and history.
    screen.loadUrl(url, true);
}

   /**
 * Called when this component has been layed out.
 * @param w the new width.
 * @param h the new height.
 */
public final void onLayout(int w, int h) {
	this.themeManager.setSize(w, h);
}

}
