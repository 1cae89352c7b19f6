/*
 * Drives the splash and connection-status canvas as a state machine held in static fields that the
 * timeout and animation tasks also read. setState picks the title, message and soft-key labels for
 * each numeric state, and either arms a timeout or halts the throbber. draw paints the splash,
 * throbber, text and labels from those fields and starts the animation thread on demand. Key
 * presses, network callbacks and timer expiry move the flow on through the controller, and goBack
 * chooses where the back key leads from the current and previous state.
 */
package unnamed;

import com.nimbuzz.Nimbuzz;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Initial splash screen with different states.
 */
public final class InitialScreen extends MainCanvas implements ActionListener,
		Cancellable, ScreenListener {

	/**
	 * Current screen state, kept static so the timeout task can read it when it fires. setState is
	 * the usual writer, but handleIqType sets 23 directly.
	 */
	private static short state = 0;

	// singleton instance declaration
	private static InitialScreen instance;

	/**
	 * Shared by the class and loaded once by initLayout; clearSplash drops it, and the next
	 * initLayout loads it again.
	 */
	private static Image splashImage = null;
	/**
	 * Only the latest Timer is kept: startTimeout cancels the old one before creating a new one,
	 * and cancelTimer stops the whole Timer, not just its task.
	 */
	private static Timer timer = null;
	/**
	 * Last scheduled timeout task; cancelling the timer does not clear it, so onFailure can still
	 * run its handling directly.
	 */
	private static TimerTask timerTask = null;
	/**
	 * State before the latest setState call; goBack reads it in state 9 to choose where back
	 * leads.
	 */
	private static short previousState = -1;

	// Whether the numeric keys label is selected
	private boolean focused;

	private int backgroundColor;
	private int textColor;

	private String title = null;

	// message and button text
	private String message = null;
	private String rightLabel = null;
	private String leftLabel = null;

	// font and type for
	// status message
	private Font font = null;
	private Font labelFont = null;
	private int fontId = 0;

	// variables to draw background
	// for action message
	private int footerHeight = 0;
	private int footerBaseline = 0;

	// image and text height for
	// status screen message
	private Image [] throbberImages = new Image [6];
	/**
	 * Index into throbberImages. AnimationTask keeps it within 0..5, and goBack and the state-2
	 * retry reset it to 0.
	 */
	private int frameIndex = 0;
	private int throbberHeight = 0;

	//Rueda de progreso
	private AnimationTask animationTask;
	/**
	 * While true, draw starts a new AnimationTask whenever none exists; setAnimating(false) halts
	 * the task and drops it.
	 */
	private boolean animating = true;
	
	// frame positions in y
	private int throbberY = 0;
	private int textY = 0;

	static short currentState() {
		return state;
	}
	
	public static short getState(){
		return state;
	}

	// Timer to handle connection timeout task
	public final void startTimeout() {

		// Time allowed to load
		long timeout = 0;

		// Cancel a timer task
		cancelTimer();
		timer = null;

		// State 0 gets a fixed 1000 ms. The other listed states take their delay from
		// AppController.currentMode(). Any unlisted state, or a delay of 0 or less, leaves no
		// timer running.
		switch (state) {
		case 0:
			timeout = 1000;
			break;
		case 1:
			timeout = AppController.currentMode();
			break;
		case 3:
		case 4:
		case 5:
			timeout =
					AppController.currentMode();
			break;
		case 6:
			timeout =
					AppController.currentMode();
			break;
		case 10:
			timeout =
					AppController.currentMode();
			break;
		case 12:
			timeout =
					AppController.currentMode();
			break;
		case 14:
			timeout =
					AppController.currentMode();
			break;
		case 16:
			timeout =
					AppController.currentMode();
			break;
		case 19:
			timeout =
					AppController.currentMode();
			break;
		default:
			break;
		}

		// Start timer
		if (timeout > 0) {
			timer = new Timer();
			// The task reads the state when it fires, not now, so a later state change without a
			// new startTimeout decides what the expiry does.
			timerTask = new TimeoutTimerTask(this);
			timer.schedule(timerTask, timeout);
		}
	}

	/**
	 * Cancels the Timer and any pending task; the timer and timerTask fields keep their values,
	 * and a null timer does nothing.
	 */
	private static void cancelTimer() {

		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Releases the shared splash image and stops both the timeout and the throbber.
	 */
	public final void clearSplash() {
		splashImage = null;
		cancelTimer();
		setAnimating(false);
	}

	static void disableAnimation(final InitialScreen initialscreen) {
		initialscreen.setAnimating(false);
	}

	public final void onImage(Image image) {
	}
	public final void handle(final ChatController chatController) {
	}
	public final void onMessage(final Message message) {
	}
	
	public final void onCancel(final int oldGameEventCode) {
	}
	public final void onRefresh(final int oldGameEventCode) {
	}
	
	/**
	 * Only states 14 and 23 react. In state 14, code 3 opens screen 3, code 40 opens screen 5, and
	 * any other code is ignored; state 23 opens the roster.
	 */
	public final void onNavigate(final int oldGameEventCode) {
		switch (state) {
		case 14:
			switch (oldGameEventCode) {
			case 3:
				super.controller.showScreen(3);
				return;
			case 40:
				super.controller.showScreen(5);
				return;
			default:
				return;
			}
		case 23:
			super.controller.showRoster();
			break;
		default:
			break;
		}
	}

	/**
	 * These static accessors let AnimationTask and TimeoutTimerTask reach private fields; the
	 * assignment's value is returned too.
	 */
	static int setFrameIndex(final InitialScreen i, final int index) {
		return i.frameIndex = index;
	}

	static int getFrameIndex(final InitialScreen i) {
		return i.frameIndex;
	}

	/**
	 * Every controllerFor... accessor below returns the same controller field, whatever its name.
	 */
	static AppController controllerForDisplayCheck(final InitialScreen i) {
		return i.controller;
	}

	static AppController controllerForLanguageTimeout(final InitialScreen i) {
		return i.controller;
	}

	static AppController controllerForDisplayFetch(final InitialScreen i) {
		return i.controller;
	}

	static AppController controllerForNewAccountTimeout(final InitialScreen i) {
		return i.controller;
	}

	static AppController controllerForVersionTimeout(final InitialScreen i) {
		return i.controller;
	}

	static AppController controllerForLoadingTimeout(final InitialScreen i) {
		return i.controller;
	}

	static AppController controllerForRepaint(final InitialScreen i) {
		return i.controller;
	}

	static AppController controllerForRecoverPasswordTimeout(final InitialScreen i) {
		return i.controller;
	}

	static AppController controllerForHelpTimeout(final InitialScreen i) {
		return i.controller;
	}

	/**
	 * Static method that returns a singleton instance of the object
	 * 
	 * @return instance of InitialScreen
	 */
	public static InitialScreen getInstance(final AppController appController) {

		// Creates the single instance on the first call. Later calls rebind it to the given
		// controller, recompute the layout and clear the message, but leave state, title and
		// labels as they were.
		if (instance == null) {
			instance = new InitialScreen(appController);
		}
		instance.controller = appController;
		instance.initLayout();
		instance.message = null;
		return instance;
	}

	private InitialScreen(final AppController appController) {
		super(appController);

		// Black background and white text are only starting values; draw recomputes both from the
		// splash image on every paint.
		focused = false;
		backgroundColor = 0x000000;
		textColor = 0xffffff;
		initLayout();
	}
	
	/**
	 * Setting false halts the thread and clears the reference so that a later true lets draw start
	 * a fresh one. Setting true starts nothing until the next draw.
	 */
	public final void setAnimating(final boolean animating) {
		this.animating = animating;
		if (!animating && this.animationTask != null) {
			animationTask.halt();
			animationTask = null;
		}
	}

	public final void handleIqType(final IqStanza stanza, final int type) {

		// Only type 4 with error 400 and a confirmation stanza reacts. The state becomes 23
		// without setState, so the labels stay as they were, and onNavigate in state 23 opens the
		// roster.
		switch (type) {
		case 4:
			switch (AppController.getErrorCode((Message) stanza)) {
			case 400:
				if (AppController.isFbleConfirm(stanza)) {
					state = 23;
					super.controller.showAlert(
							40, null,
							AppState.getText((short) 736),
							this);
				}
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	public final void onSuccess(final int code) {
		switch (code) {
		// Stops throbber and timer before the alert, so the timeout cannot fire while the alert is
		// shown.
		case 5:

			setAnimating(false);
			cancelTimer();
			super.controller.showAlert(
					3, null,
					AppState.getText((short) 94),
					this);
			break;
		default:
			break;
		}
	}

	public final void onFailure(final int code) {

		switch (code) {

		case 3:

			// Stop current animation and connection tasks
			setAnimating(false);
			cancelTimer();
			super.controller.showAlert(
					40, null,
					AppState.getText((short) 96),
					this);
			return;
		case 11:
			// Codes 11 and 12 hand the flow to the controller's failure states 17 and 20.
			AppController.getInstance().changeState((short) 17, false);
			return;
		case 12:
			AppController.getInstance().changeState((short) 20, false);
			break;
		default: {
			// For any other code the pending timeout is cancelled and its handling runs at once on
			// this thread, so the failure leads to the same screen as expiry would for the current
			// state. If no task was ever scheduled, nothing happens.
			if (timerTask != null) {
				cancelTimer();
				timerTask.run();
				return;
			}
		}
		}
	}

	public final void onItems(final Vector languages) {

		// The language list ends the wait. A null list keeps the current localeTable, and
		// selection resumes at step 1 or 2 depending on whether a language is already loaded.
		setAnimating(false);
		cancelTimer();

		// Set languages and their codes, used in splash screen
		// and other places
		if (languages != null) {
			UiHelper.localeTable = languages;
		}

		if (!AppState.isLanguageLoaded()) {
			super.controller.showLanguageStep(1);
		} else {
			super.controller.showLanguageStep(2);
		}
	}

	public final void onData(final byte[] bytes) {
		// Initial data is only created when a language was already set
				final boolean isLanguageSet = AppState.isLanguageLoaded() || AppState.languageSelected;
		// The groups stay null when no language is set and are only dereferenced inside
		// isLanguageSet branches.
		RosterGroup registeredGroup = null;
				RosterGroup nonRegisteredGroup = null;
				if (isLanguageSet) {
					final Vector languages = AppState.getStringPairs();
					if (languages != null && languages.size() != 0) {
						final StringPair[] defaults = StringPair.createDefaults();
						// For each default pair that equals a stored one (indexOf compares with
						// equals), the stored pair is written back, so its stored value survives
						// the reload.
						for (int index = 0; index < defaults.length; index++) {
							final int position = languages.indexOf(defaults[index]);

							// Keep the stored value of a known entry
							if (position != -1) {
								AppState.storeStringPair((StringPair) languages
										.elementAt(position));
							}
						}
					}
				}

				// Update texts
				AppState.setTexts(bytes);

				AppState.setTestUrl(Nimbuzz.getTestUrl());

				// Localize texts
				UiHelper.applyLanguage();

				// The groups are fetched after applyLanguage and before translateTexts, then
				// renamed below from texts 257 and 593.
				if (isLanguageSet) {
					registeredGroup = AppState.getRegisteredGroup();
					nonRegisteredGroup = AppState
							.getNonRegisteredGroup();
				}

				// Translate status messages and other texts
				AppState.translateTexts(bytes);

				setAnimating(false);
				cancelTimer();

				if (isLanguageSet) {
					// Create default status messages
					AppState.setStatusMessages(StringPair
							.createDefaults());

					// Set registered and non registered groups names
					registeredGroup.name = AppState
							.getText((short) 257);

					nonRegisteredGroup.name = AppState
							.getText((short) 593);

					// Load file transfers from persistence
					AppController.getInstance().saveFlags();

					super.controller.showRoster();

					AppController.getMainScreen().updateList(true);
					if (AppState.getPreferences().notificationMode == 1) {
						AppState.getSession().addListener(this);
						AppController.setPushNotifications(true);
					}
					
				} else {
					// Without a language, startup continues through the controller instead of
					// opening the roster.
					super.controller.continueStartup(); 
				}
				UiHelper.initStatusTexts();
	}

	public final void goBack() {
		// Halts the throbber, then re-arms it with animating true and frame 0, so the next draw
		// starts a fresh animation from the first frame.
		setAnimating(false);
		cancelTimer(); // Stops a timed state
		animating = true;
		frameIndex = 0;

		switch (state) {
		case 1:
		case 2:
			Nimbuzz.exit();
			return;
		case 3:
		case 4:
		case 5:
		case 6:

			// States 3 to 6 reset the login and return to screen 3.
			AppState.resetLogin();

			final boolean hasSignedUp = AccountScreen.clearFields;
			super.controller.showScreen(3);
			return;
		case 7:
		case 8:

			// Reset retrieve information flag
			final Account currentAccount = AppState.getAccount();
			if (currentAccount != null) {
				currentAccount.active = false;
				currentAccount.domain = "";
				AppState.saveAccount(currentAccount);
			}
			super.controller.showScreen(3);
			return;
		case 9:

			// State 9 branches on previousState. Language steps return to language selection or
			// the form. When connected and the version has been checked, back exits instead of
			// reopening a screen.
			switch (previousState) {
			case 12:
				super.controller.showScreen(2);
				return;
			case 14:
				if (!Nimbuzz.isConnected()) {
					super.controller.showScreen(3);
					return;
				}
				if (!ChatController.versionChecked) {
					super.controller.showScreen(3);
					return;
				}
				Nimbuzz.exit();
				return;
			case 16:
				if (!AppState.isLanguageLoaded()) {
					Nimbuzz.exit();
					return;
				}
				super.controller.showForm((short) 7);
				return;
			case 19:
				if (AppState.isLanguageLoaded()) {
					super.controller.showLanguageStep(2);
					return;
				}
				super.controller.showLanguageStep(1);
				return;
			default:
				if (!Nimbuzz.isConnected()) {
					super.controller.showScreen(8);
					return;
				}
				if (!ChatController.versionChecked) {
					super.controller.showScreen(8);
					return;
				}
				Nimbuzz.exit();
				return;
			}
		case 10:

			ChatController.clearCallback((Cancellable) null);
			super.controller.showScreen(2);
			return;
		case 11:
			super.controller.showScreen(8);
			return;
		case 13:
			super.controller.showScreen(2);
			return;
		case 14:
		case 15:

			// Clearing the callback with null detaches the pending request before leaving the
			// screen.
			ChatController.clearCallback((Cancellable) null);
			super.controller.showScreen(8);
			return;
		case 16:
			
			setAnimating(false);
			cancelTimer();

			// Stops the connector
			ChatController.clearCallback((Cancellable) null);
			if (!AppState.isLanguageLoaded()) {
				Nimbuzz.exit();
				return;
			}
			super.controller.showForm((short) 7);
			return;
		case 17:
		case 18:
			Nimbuzz.exit();
			break;
		// States 17, 18 and 24 break out to the exit call after the switch; states 19 to 21 fall
		// into default and return.
		case 19:
		case 20:
		case 21:
			setAnimating(false);
			cancelTimer();

			// Stops the connector
			ChatController.clearCallback((Cancellable) null);
			if (!AppState.isLanguageLoaded()) {
				super.controller.showLanguageStep(1);
				return;
			}
			super.controller.showLanguageStep(2);
		default:
			return;
		case 24:
			break;
		}
		Nimbuzz.exit();
	}

	public final void keyPressed(final int keyCode) {
		try {
			int action;

			// Get user action
			try {
				// getGameAction throws IllegalArgumentException for key codes the device does not
				// define; those are treated as action 0, meaning no game action.
				action = getGameAction(keyCode);
			} catch (final IllegalArgumentException e) {
				action = 0;
			}
			
			// Left soft key
			if (keyCode == BaseScreen.keyOk
					|| (!AppController.isSpecialKey(keyCode)
					&& BaseScreen
							.isSoftKeyPress(keyCode, action, true))) {
				// The left soft key acts per state: 2 re-arms the throbber and retries login, 7
				// and 8 retry the connection, 17 and 20 force the default language, and 18 opens
				// screen 16. Other states ignore it.
				switch (state) {
				case 2:
					animating = true;
					frameIndex = 0;
					AppController.retryLogin();
					return;
				case 7:
				case 8:
					AppController.retryConnect();
					return;
				case 17:
				case 20:
					AppController.getInstance().forceDefaultLanguage();
					return;
				case 18:
					controller.openScreen((short) 16);
					break;
				default:
					break;
				}
				return;
			} else if (keyCode == BaseScreen.keyBack
					|| (!AppController.isSpecialKey(keyCode)
					&& BaseScreen
							.isSoftKeyPress(keyCode, action, false))) {
				goBack();
				return;
			}

			if (Nimbuzz.isConnected()) {

				// This state list must match the one in draw, which shows the underlined label
				// only in these states while connected.
				switch (state) {
				case 2:
				case 7:
				case 8:
				case 9:
				case 11:
				case 13:
				case 15:
				case 17:
				case 18:
				case 21:
					break;
				default:
					return;
				}

				// Only navigation keys toggle the label selection
				if (!AppController.isSpecialKey(keyCode)
						&& action != Canvas.UP
						&& action != Canvas.DOWN
						&& action != Canvas.LEFT
						&& action != Canvas.RIGHT) {
					if (action == Canvas.FIRE && focused) {
						controller.changeState((short) 22, true);
						ChatController.requestLatestVersion();
					}
					return;
				}

				// Any arrow key toggles the label's focus and repaints. FIRE on a focused label
				// moves to state 22 and requests the latest version.
				focused = !focused;
				AppController.getInstance().repaintCanvas();
			}
		} catch (final Exception e) {
		}
	}

	private void initLayout() {
	
		// Initialize general text
		font = UiHelper.getFontByKind(UiHelper.getLayoutScale());

		// Initialize footer bar level texts
		fontId = UiHelper.getLayoutScale();
		font = UiHelper.getFontBySize(fontId);
		// The footer is the font height plus 2, raised to the image height plus 4 when the image
		// is taller. Example: a 16 px font gives 18, a 20 px image raises it to 24, and the
		// baseline then moves down (24-16)/2 = 4 to centre the text.
		footerHeight = font.getHeight() + 2;
		int tmpHeight = 0;
		final Image footerBgImage = UiHelper
				.getCachedImage("notificationmessage");
		if (footerBgImage != null) {
			tmpHeight = footerBgImage.getHeight();
			if (footerHeight < tmpHeight + 4) {
				footerHeight = tmpHeight + 4;
			}
		}
		footerBaseline = UiHelper.getBaseline(font);
		if (tmpHeight > 0 && footerHeight == tmpHeight + 4) {
			footerBaseline += (footerHeight - font.getHeight()) / 2;
		}

		// Adjust coordinates in y axis, for status messages
		try {
			if (throbberImages != null){
				throbberImages[0] =
					    UiHelper.loadIcon("throbber-1");
				throbberImages[1] =
				    UiHelper.loadIcon("throbber-2");
				throbberImages[2] =
				    UiHelper.loadIcon("throbber-3");
				throbberImages[3] =
				    UiHelper.loadIcon("throbber-4");
				throbberImages[4] =
				    UiHelper.loadIcon("throbber-5");
				throbberImages[5] =
				    UiHelper.loadIcon("throbber-6");
			}
			if (throbberImages != null
					&& throbberImages[0] != null) {
				throbberHeight = throbberImages[0].getHeight();
				textY = 2;
				throbberY = 2;
				// textY and throbberY both start at 2, and the shorter item is centred against the
				// taller. For a 24 px throbber and a 16 px font, textY becomes 6 and throbberY
				// stays 2.
				if (font.getHeight() <= throbberHeight) {
					textY +=
							(throbberHeight - font.getHeight()) / 2;
				} else {
					throbberY += (font.getHeight() - throbberHeight) / 2;
				}
			}
		} catch (final Exception e) {
		}

		// Load splash screen image
		try {
			// Loaded only while the static image is null; a load failure leaves it null and the
			// exception is swallowed.
			if (splashImage == null) {
				splashImage = UiHelper.loadIcon("splash-default");
			}
		} catch (final Exception e) {
		}
	}
	
	public final void draw(final MirroredGraphics g) {
		try {

			fontId = UiHelper.getLayoutScale();
			font = UiHelper.getFontBySize(fontId);

			// Default background color
			backgroundColor = 0xff6600;

			// Draw background
			int i = controller.screenWidth();
			i = i / 2;
			final Image splash = AppState.customSplash != null ?
					AppState.customSplash : splashImage;

			// Use the first pixel of the splash image as background
			final int[] splashPixelColor = new int[splash.getWidth()
					* splash.getHeight()];
			// Reads only the top-left pixel. Its colour fills the whole screen behind the image.
			splash.getRGB(splashPixelColor, 0, 1, 0, 0, 1, 1);
			backgroundColor = splashPixelColor[0];

			// Draw splash image
			int j = 40;
			// The splash centre sits at half the screen width and 40% of its height, for example y
			// = 128 on a 320 px screen.
			j = j * controller.screenHeight() / 100;

			// Set text color according to background color
			final int intensity =
					(((backgroundColor >> 16) & 0xff) * 299
							+ ((backgroundColor >> 8) & 0xff) * 587
							+ (backgroundColor & 0xff) * 114) / 1000;
			// Luminance uses weights 299, 587 and 114 per thousand. For 0xff6600 it is (255*299 +
			// 102*587 + 0)/1000 = 136, which is not below 128, so the text is black.
			textColor = intensity < 128 ? 0xffffff : 0x000000;

			// Draw / fill solid color for background
			g.setColor(backgroundColor);
			g.fillRect(0, 0, MainCanvas.canvasWidth, canvasHeight());
			g.drawImage(splash, i, j, Graphics.HCENTER | Graphics.VCENTER);

			// Initialize animation frame task
			if (animating
					&& animationTask == null) {
				animationTask = new AnimationTask(this);
				animationTask.start();
			}

			// Draw title
			if (title != null) {
				int k;
				i = controller.screenWidth();
				// With a visible throbber, its width plus 6 px is taken from the width left for
				// the title before truncation.
				if (throbberImages[frameIndex] != null
						&& animating) {
					i -= throbberImages[frameIndex].getWidth()
							+ 6;
				}
				final String s = RosterList.truncateText(font, i, title);
				i = font.stringWidth(s);

				if (throbberImages[frameIndex] != null
						&& animating) {
					j = controller.screenWidth();
					// Throbber and title are centred as one block whose width is the text width
					// plus rowHeight+1. The text then starts rowHeight+4 to the right of the
					// icon's left edge.
					k = (j - (i + UiHelper.rowHeight + 1)) / 2;
					g.drawImage(throbberImages[frameIndex], k, throbberY,
							Graphics.TOP | Graphics.LEFT);
					k += UiHelper.rowHeight + 4;
				} else {
					j = controller.screenWidth();
					k = (j - i) / 2;
				}
				g.setColor(textColor);
				g.setFont(font);
				g.drawText(s, k, textY,
						Graphics.TOP |
						Graphics.LEFT);
			}

			// Draw status messages
			i = controller.screenWidth();
			i /= 2;
			final int x = MainCanvas.canvasWidth - 4;
			final int lineHeight = font.getHeight();
			int startY = 85;
			String text = AppState.statusText != null ?
							AppState.statusText : "";
			// Ad text replaces the status text, and a state message replaces both.
			if (AppState.adText != null) {
				text = AppState.adText; // the text ad (SplashAdDispatcher, AppController.onAdResponse)
			}
			// Replace general purpose text by specific one if exists
			if (message != null) {
				startY = 65;
				text = message;
			}

			if (text != null) {

				final String[] lines =
						RosterList.wrapText(text, font, x, x, true);
				final int length = lines.length;
				// startY is a percentage of screen height, centred on the text block. Example: on
				// a 320 px screen with three 14 px lines, 85% gives 272, minus 21, so the first
				// line is drawn at 251.
				startY = startY * controller.screenHeight() / 100
						- length * lineHeight / 2;
				g.setFont(
						UiHelper.getFontBySize(1));
				g.setColor(textColor);
				// Lines are drawn with the size-1 font but spaced by the height of font plus 2.
				for (int index = 0; index < length; ++index) {
					g.drawText(lines[index], i, startY,
							Graphics.HCENTER |
							Graphics.TOP);

					// Go to next line
					startY += lineHeight + 2;
				}
				g.setFont(font);
			}

			// Draw numerical keys
			if (Nimbuzz.isConnected()) {
				boolean showInfo = false;
				// This is the same state list as in keyPressed. The label is drawn just below the
				// last text line, at the startY that the loop leaves behind.
				switch (state) {
				case 2:
				case 7:
				case 8:
				case 9:
				case 11:
				case 13:
				case 15:
				case 17:
				case 18:
				case 21:
					showInfo = true;
					break;
				default:
					break;
				}

				// Display message
				if (showInfo) {

					// Get label
					if (labelFont == null) {
						try {
							labelFont = UiHelper.loadFont(
									font.getFace(),
									Font.STYLE_UNDERLINED,
									font.getSize());
						} catch (final Exception e) {
							labelFont = null;
						}
					}
					final String label = AppState.getText((short) 317);

					// Display label
					if (labelFont != null && label != null
							&& label.length() > 0) {
						j = labelFont.stringWidth(label);
						i = controller.screenWidth() / 2;
						i -= j / 2;

						// If the label is selected, highlight its
						// background
						if (focused) {
							g.setColor(0x0099ff);
							g.fillRect(i, startY, j,
									labelFont.getHeight());
							g.setColor(0xffffff);
						} else {
							g.setColor(0x0099ff);
						}
						g.setFont(labelFont);
						g.drawText(label,
								controller.screenWidth() / 2,
								startY,
								Graphics.HCENTER | Graphics.TOP);
						g.setFont(font);
					}
				}
			}

			if (rightLabel != null) {

				// Calculate position and draw button
				i = controller.screenWidth() - 3;
				// Soft-key labels sit on the footer baseline, 3 px in from the right and left
				// edges.
				j = controller.screenHeight() -
						footerHeight + footerBaseline + 1;
				g.setColor(textColor);
				g.drawText(rightLabel, i, j,
						Graphics.BASELINE | Graphics.RIGHT);
			}

			if (leftLabel != null) {

				// Calculate position and draw button
				j = controller.screenHeight() -
						footerHeight + footerBaseline + 1;
				g.setColor(textColor);
				g.drawText(leftLabel, 3, j,
						Graphics.BASELINE | Graphics.LEFT);
			}
		} catch (final Exception e) {
		}
	}
	
	/**
	 * Waiting states arm startTimeout and keep the throbber. Failure states halt throbber and
	 * timer and offer retry or back labels. Unlisted states only reset the message and focus.
	 */
	public final void setState(final short newState) {

		// Update state
		previousState = state;

		state = newState;

		// Reset message
		message = null;

		// Reset focus
		focused = false;

		switch (newState) {
		case 0:

			// Set default message to right and left buttons
			leftLabel = null;
			rightLabel = null;

			// Initialize timeout
			startTimeout();
			// The initial data load runs on its own thread. If the state is still 0 after 1000 ms,
			// the timeout task calls startApplication.
			new Thread(new InitialLoadTask()).start();
			break;

		case 1:

			startTimeout();

			// Set general purpose text
			title = AppState.getText((short) 300);

			// Set default message to right and left buttons
			leftLabel = null;
			rightLabel = AppState.getText((short) 8);
			break;

		case 2:

			setAnimating(false);
			cancelTimer();

			title = AppState.getText((short) 103);
			message = AppState.getText((short) 104);
			leftLabel = AppState.getText((short) 47);
			rightLabel = AppState.getText((short) 22);
			break;

		case 3:
			startTimeout();
			title = AppState.getText((short) 539);
			leftLabel = null;
			rightLabel = AppState.getText((short) 8);
			break;

		case 4:
			startTimeout();
			title = AppState.getText((short) 545);
			leftLabel = null;
			rightLabel = AppState.getText((short) 8);
			break;

		case 5:
			startTimeout();
			title = AppState.getText((short) 550);
			leftLabel = null;
			rightLabel = AppState.getText((short) 8);
			break;

		case 6:
			startTimeout();
			title = AppState.getText((short) 538);
			leftLabel = null;
			rightLabel = AppState.getText((short) 8);
			break;

		case 7:
			setAnimating(false);
			cancelTimer();
			title = AppState.getText((short) 103);
			message = AppState.getText((short) 97);
			leftLabel = AppState.getText((short) 47);
			rightLabel = AppState.getText((short) 6);
			break;

		case 8:
			setAnimating(false);
			cancelTimer();
			title = AppState.getText((short) 103);
			message = AppState.getText((short) 303);
			leftLabel = AppState.getText((short) 47);
			rightLabel = AppState.getText((short) 6);
			break;

		case 9:
			// Hides any active popup before the failure texts are set.
			if (AppController.activePopup != null) {
				AppController.activePopup.setVisible(false);
			}
			setAnimating(false);
			cancelTimer();
			// Without a loaded language, fixed English strings are used instead of text-table
			// lookups; the later language-aware states follow the same pattern.
			if (AppState.isLanguageLoaded()) {
				title = AppState.getText((short) 103);
				message = AppState.getText((short) 97);
				if (Nimbuzz.isConnected()) {
					if (ChatController.versionChecked) {
						rightLabel = AppState.getText((short) 22);
					} else {
						rightLabel = AppState.getText((short) 6);
					}
				} else {
					rightLabel = AppState.getText((short) 6);
				}
			} else {
				title = "Connection failed!";
				message = "Urgh, the connection attempt to the Brightchat server failed.";
				rightLabel = "Back";
			}
			leftLabel = null;
			break;

		case 10:

			startTimeout();

			// Set general purpose text
			title = AppState.getText((short) 285);

			// Set default message to right and left buttons
			leftLabel = null;
			rightLabel = AppState.getText((short) 8);
			break;

		case 11:
		case 13:

			setAnimating(false);
			cancelTimer();

			// Set general purpose text
			title = AppState.getText((short) 103);
			message = AppState.getText((short) 303);

			// Set default message to right and left buttons
			leftLabel = null;
			rightLabel = AppState.getText((short) 6);
			break;

		case 12:

			startTimeout();

			// Set general purpose text
			title = AppState.getText((short) 308);

			// Set default message to right and left buttons
			leftLabel = null;
			rightLabel = null;
			break;

		case 14:

			startTimeout();

			// Set general purpose text
			title = AppState.getText((short) 539);
			message = AppState.getText((short) 193);

			// Set default message to right and left buttons
			leftLabel = null;
			rightLabel = AppState.getText((short) 8);
			break;

		case 15:

			setAnimating(false);
			cancelTimer();

			// Set general purpose text
			title = AppState.getText((short) 103);
			message = AppState.getText((short) 303);

			// Set default message to right and left buttons
			leftLabel = null;
			rightLabel = AppState.getText((short) 6);
			break;

		case 16:

			// The timeout is armed before the app list is requested, so a request that never
			// answers leads to state 18 through the timeout task.
			startTimeout();
			// Initialize version check
			ChatController.requestAppList(this);

			// Set general purpose text
			if (AppState.isLanguageLoaded()) {
				title = AppState.getText((short) 296);
				rightLabel = AppState.getText((short) 8);
			} else {
				title = "Retrieving available languages...";
				rightLabel = "Cancel";
			}

			// Set default message to right and left buttons
			leftLabel = null;

			break;

		case 17:

			setAnimating(false);
			cancelTimer();
			if (AppState.isLanguageLoaded()) {
				title = AppState.getText((short) 103);
				message = AppState.getFormattedText((short) 677, UiHelper.languageName);
				leftLabel = AppState.getText((short) 42);
				rightLabel = AppState.getText((short) 6);
				break;
			}
			title = "Connection failed!";
			message = AppState.replace("The language list couldn't be retrieved. Do you want to force the application to use the default language ({0})?",
					"{0}", UiHelper.languageName);
			leftLabel = "Ok";
			rightLabel = "Exit";
			break;

		case 18:

			setAnimating(false);
			cancelTimer();
			if (AppState.isLanguageLoaded()) {
				title = AppState.getText((short) 103);
				message = AppState.getText((short) 303);
				leftLabel = AppState.getText((short) 47);
				rightLabel = AppState.getText((short) 6);
				break;
			}
			title = "Connection failed!";
			message = "Connection attempt to the Brightchat server timed out. Please try again.";
			leftLabel = "Retry";
			rightLabel = "Exit";
			break;

		case 19:

			startTimeout();
			// A pending language switch downloads that language's .gz file; otherwise the current
			// locale name is requested. On expiry the timeout task moves to state 21.
			if (AppController.pendingLanguageSwitch) {
				ChatController.requestAppFile(AppController.pendingLanguage + ".gz",
						this);
			} else {
				ChatController.requestAppFile(UiHelper
						.getLocaleName(), this);
			}

			// Set general purpose text
			if (AppState.isLanguageLoaded()) {
				title = AppState.getText((short) 618);
				rightLabel = AppState.getText((short) 8);
			} else {
				title = "Downloading Language...";
				rightLabel = "Cancel";
			}

			// Set default message to right and left buttons
			leftLabel = null;

			break;

		case 20:

			setAnimating(false);
			cancelTimer();
			if (AppState.isLanguageLoaded()) {
				title = AppState.getText((short) 103);
				message = AppState.getFormattedText((short) 678, UiHelper.languageName);
				leftLabel = AppState.getText((short) 42);
				rightLabel = AppState.getText((short) 6);
				break;
			}
			title = "Connection failed!";
			message = AppState.replace("The selected language couldn't be retrieved. Do you want to force the application to use the default language ({0})?",
					"{0}", UiHelper.languageName);
			leftLabel = "Ok";
			rightLabel = "Back";
			break;

		case 21:

			setAnimating(false);
			cancelTimer();

			// Set general purpose text
			if (AppState.isLanguageLoaded()) {
				title = AppState.getText((short) 103);
				message = AppState.getText((short) 303);
				rightLabel = AppState.getText((short) 6);
			} else {
				title = "Connection failed!";
				message = "Connection attempt to the Brightchat server timed out. Please try again.";
				rightLabel = "Back";
			}

			// Set default message to right and left buttons
			leftLabel = null;

			break;

		case 22:

			// Stops a timed state
			cancelTimer();

			// General purpose text
			title = AppState.getText((short) 285);
			message = AppState.getText((short) 265);

			leftLabel = null;
			rightLabel = null;
			break;

		case 24:

			// Stops a timed state
			cancelTimer();

			// General purpose text
			title = AppState.getText((short) 541);
			message = AppState.getText((short) 288);

			leftLabel = null;
			rightLabel = AppState.getText((short) 22);
			break;

		default:
			break;
		}

		if (message != null) {
			final int x =
					MainCanvas.canvasWidth - 5 - 1;
			fontId = UiHelper.getLayoutScale();
			font = UiHelper.getFontBySize(fontId);
			RosterList.wrapText(message, font, x - 6, x - 6,
					true);
		}
	}
}
