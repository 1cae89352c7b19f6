package unnamed;

import com.nimbuzz.Nimbuzz;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class UiHelper {
    public static int rowHeight = 32;
    public static Vector localeTable;
    public static String languageCode = "en";
    public static String languageName = "English";

    public static final String[] languageCodes = {"ar", "nl", "en", "fr", "de", "it", "pt", "es", "ru", "tr", "id", "po", "th", "hi", "vi", "be", "jv", "mt", "pu", "tg", "wu", "zh_CN", "zh_TW", "ro"};

    public static int mode;
    public static boolean localeLoaded;
    public static boolean boldFonts;
    public static int cachedLayoutScale = -1;
    private String currentFileName;

    /**
     * loadFont arguments follow the MIDP Font constants: face 0 is FACE_SYSTEM, style 0/1 is
     * STYLE_PLAIN/STYLE_BOLD, and size 8/0/16 is SIZE_SMALL/SIZE_MEDIUM/SIZE_LARGE.
     */
    private static final Font defaultFont = Font.getDefaultFont();
    private static final Font boldDefaultFont = loadFont(0, 1, defaultFont.getSize());
    private static final Font smallFont = loadFont(0, 0, 8);
    private static final Font smallBoldFont = loadFont(0, 1, 8);
    private static final Font mediumFont = loadFont(0, 0, 0);
    private static final Font mediumBoldFont = loadFont(0, 1, 0);
    private static final Font largeFont = loadFont(0, 0, 16);
    private static final Font largeBoldFont = loadFont(0, 1, 16);

    private static int[] orangeGradient = null;
    private static int[] grayGradient = null;
    private static int[] lineColors = null;
    private static short appliedLanguageIndex = -1;
    private static short pendingLanguageIndex = -1;
    private static String[] keyLabels;
    /**
     * Static fields initialise in textual order, so these baselines rely on the fonts declared
     * above them.
     */
    private static int defaultBaseline = defaultFont.getBaselinePosition();
    private static int boldBaseline = boldDefaultFont.getBaselinePosition();
    private static int smallBaseline = smallFont.getBaselinePosition();
    private static int smallBoldBaseline = smallBoldFont.getBaselinePosition();
    private static int largeBaseline = largeFont.getBaselinePosition();
    private static int largeBoldBaseline = largeBoldFont.getBaselinePosition();
    private static Hashtable statusTexts = null;
    private static Hashtable accountEmails = null;
    private static Vector enabledProtocols = null;
    private static String[] localeInfo = null;
    private static Hashtable iconCache = null;
    private static Hashtable gatewayIconCache = null;
    private static Hashtable scaledIconCache = null;
    private static Player player;
    private static boolean playing;
    private static Image waitIcon;
    private static Image scrollArrow;
    private static Image[] cachedImages = new Image[2];
    private static String[] cachedKeys = new String[2];
    private static Vector snapshotEncodings = new Vector();

    /**
     * Returns the locale code.
     *
     * @return the locale code
     */
    public static String getLocaleCode() {
        // Slot 0 holds the locale code and slot 1 the text direction; they are loaded lazily from
        // storage.
        if (UiHelper.localeInfo == null) {
            UiHelper.localeInfo = AppState.loadLocaleInfo();
        }
        return UiHelper.localeInfo[0];
    }

    /**
     * Returns the text layout direction.
     *
     * @return the text direction as a string
     */
    public static String getTextDirection() {
        if (UiHelper.localeInfo == null) {
            UiHelper.localeInfo = AppState.loadLocaleInfo();
        }
        return UiHelper.localeInfo[1];
    }

    /**
     * Sets the locale.
     *
     * @param localeCode the locale code to set
     * @param textDirection the text direction to set
     */
    public static void setLocale(String localeCode, String textDirection) {
        // Overwrites both slots without loading stored values first, then persists them.
        if (UiHelper.localeInfo == null) {
            UiHelper.localeInfo = new String[2];
        }

        UiHelper.localeInfo[0] = localeCode;
        UiHelper.localeInfo[1] = textDirection;

        AppState.saveLocaleInfo(UiHelper.localeInfo);
    }

    /**
     * Applies the pending language.
     */
    public static void applyLanguage() {
        // setPendingLanguage must have set a valid index first; the initial -1 makes elementAt
        // throw. Entries are String arrays: [1] locale code, [2] text direction, [3] display name.
        if (UiHelper.localeTable != null) {
            UiHelper.localeLoaded = true;
            final String[] entry = (String[]) UiHelper.localeTable
                    .elementAt(UiHelper.pendingLanguageIndex);
            if (UiHelper.localeInfo == null) {
                UiHelper.localeInfo = new String[2];
            }
            UiHelper.localeInfo[0] = entry[1];
            UiHelper.localeInfo[1] = entry[2];
            // Any direction other than exactly "LTR" switches drawing to mirrored mode.
            if (!UiHelper.localeInfo[1].equals("LTR")) {
                MirroredGraphics.mirrored = 1;
            } else {
                MirroredGraphics.mirrored = 0;
            }
            AppState.saveLocaleInfo(UiHelper.localeInfo);
            UiHelper.appliedLanguageIndex = UiHelper.pendingLanguageIndex;
        }
    }

    /**
     * Detects the snapshot encodings to use.
     *
     * @param controller the application controller (not used)
     * @return the detected encodings
     */
    public static String[] detectSnapshotEncodings(final AppController controller) {
        // The settings field avatarUrl serves as a cache of accepted encodings, each followed by
        // ";". A cached list is reused. Otherwise the list is rebuilt from the
        // video.snapshot.encodings system property and written back. In the returned array, slot 0
        // is a default entry followed by every encoding. Any exception during this work yields
        // null.
        String[] val = null;
        Player filePlayer = null;

        try {
            final String enc = System.getProperty("video.snapshot.encodings");
            if (AppState.getSettings().avatarUrl != null
                    && AppState.getSettings().avatarUrl.compareTo("") != 0) {
                int index1 = 0;

                UiHelper.snapshotEncodings = new Vector();

                final String avatarVal = AppState.getSettings().avatarUrl;

                int startIndex = 0;
                // Splits the cache on ";". Example:
                // "encoding=jpeg&width=160&height=120;encoding=png;" yields two entries. Text
                // after the last ";" is ignored, and a leading ";" stops parsing at once, so the
                // stored marker ";" yields no entries. Blank pieces are skipped.
                while (avatarVal.indexOf(";", index1) != -1) {
                    if (index1 != 0) {
                        ++index1;
                    }
                    startIndex = avatarVal.indexOf(";", index1);
                    if (startIndex == 0 || startIndex == -1) {
                        break;
                    }

                    final String value = avatarVal.substring(index1, startIndex)
                            .trim();
                    index1 = startIndex;

                    if (value.compareTo("") != 0) {
                        UiHelper.snapshotEncodings.addElement(value);
                    }
                }

                // Slot 0 duplicates the first encoding when showTyping is false and is null
                // otherwise. With no cached entries and showTyping false, elementAt(0) throws and
                // the outer catch returns null. With showTyping set, the result is a one-element
                // array holding null.
                if (!AppState.getSettings().showTyping) {
                    UiHelper.snapshotEncodings.insertElementAt(UiHelper.snapshotEncodings
                            .elementAt(0), 0);
                } else {
                    UiHelper.snapshotEncodings.insertElementAt(null, 0);
                }
            }

            // Detection runs only when the property exists and the cache gave no entries;
            // otherwise the cached array, or null, is returned unchanged.
            if (enc == null || UiHelper.snapshotEncodings.size() > 0) {
                if (UiHelper.snapshotEncodings.size() > 0) {
                    val = new String[UiHelper.snapshotEncodings.size()];
                    UiHelper.snapshotEncodings.copyInto(val);
                }
                return val;
            }

            UiHelper.snapshotEncodings = new Vector();

            AppState.getSettings().avatarUrl = "";

            String string = System.getProperty("video.snapshot.encodings");

            if (string != null && string.trim().compareTo("") != 0) {
                int posInit = 0;
                int posFin = posInit;
                // Each token starts at "encoding=" and ends at the next space or the next
                // "encoding=", whichever comes first, or at the end of the string. Example:
                // "encoding=jpeg&width=160&height=120 encoding=png&width=640&height=480" gives two
                // tokens. Scanning stops once "width=" or "height=" no longer occurs after the
                // previous token.
                while (string.indexOf("encoding=", posFin) != -1
                        && string.indexOf("width=", posFin) != -1
                        && string.indexOf("height=", posFin) != -1) {
                    posInit = string.indexOf("encoding=", posFin);
                    posFin = string.indexOf(" ", posInit);
                    final int index = string.indexOf("encoding=", posInit + 1);
                    if ((posFin == -1) || (posFin > index)) {
                        if (index != -1) {
                            posFin = index;
                        } else {
                            posFin = string.length();
                        }
                    }
                    String encoding = string.substring(posInit, posFin).trim();

                    if (encoding.trim().compareTo("") != 0 && UiHelper.snapshotEncodings.indexOf(encoding) == -1) {
                        boolean isValid = true;
                        int index1 = encoding.indexOf("width=");
                        int index2 = encoding.indexOf("height=");
                        if (index1 != -1 && index2 != -1) {
                            index1 += "width=".length();
                            // A "width=" or "height=" not followed by a digit makes parseInt throw
                            // on an empty string, which ends detection with a null result.
                            final int width =
                                    Integer.parseInt(UiHelper.getDigitsFrom(encoding,
                                            index1));
                            index2 += "height=".length();
                            final int height =
                                    Integer.parseInt(UiHelper.getDigitsFrom(encoding,
                                            index2));
                            // A token is dropped only when both limits are exceeded: 1280x960 is
                            // dropped, while 640x480 and 1280x480 are kept. Tokens without both
                            // size keys are always kept, and duplicate tokens are added once.
                            if (width > 640 && height > 480) {
                                isValid = false;
                            }
                        }
                        if (isValid) {

                            UiHelper.snapshotEncodings.addElement(encoding);

                            StringBuffer buff = new StringBuffer();
                            AppConfig appData = AppState.getSettings();
                            appData.avatarUrl = buff.append(appData.avatarUrl)
                            .append(encoding)
                            .append(";")
                            .toString();
                        }
                    }
                }
            }

            AppState.getSettings().showAvatar = true;
            AppState.getSettings().showTyping = true;

            // After a fresh detection, showTyping ends up false exactly when at least one encoding
            // was accepted, so slot 0 then repeats the first encoding.
            if (UiHelper.snapshotEncodings.size() > 0) {
                AppState.getSettings().showTyping = false;
            }

            if (UiHelper.snapshotEncodings.size() > 0) {
                if (!AppState.getSettings().showTyping) {
                    UiHelper.snapshotEncodings.insertElementAt(UiHelper.snapshotEncodings
                            .elementAt(0), 0);
                } else {
                    UiHelper.snapshotEncodings.insertElementAt(null, 0);
                }
                val = new String[UiHelper.snapshotEncodings.size()];
                UiHelper.snapshotEncodings.copyInto(val);
            } else {
                // Stores ";" so later calls parse an empty cache instead of re-reading the
                // property.
                AppState.getSettings().avatarUrl = ";";
                AppState.getSettings().autoConnect = true;
            }

            // Test picture, only taken while showAvatar is still unset
            if (!AppState.getSettings().showAvatar) {
                try {
                    try {
                        try {
                            filePlayer = Manager.createPlayer("capture://image");
                        } catch (final Exception ex2) {
                            filePlayer = Manager.createPlayer("capture://video");
                        }

                        filePlayer.realize();

                        final VideoControl vc =
                                (VideoControl) ((Controllable) filePlayer).getControl("VideoControl");
                        if (vc != null) {

                            vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
                                    AppController.getCuField());

                            vc.setVisible(false);

                            final String style = getSnapshotEncoding();

                            String str = null;
                            try {
                                final byte[] rawImage = vc.getSnapshot(style);

                                final Image test =
                                        Image.createImage(rawImage, 0, rawImage.length);

                                str = "&width=" + test.getWidth() + "&height=" + test.getHeight();
                            } catch (final OutOfMemoryError e) {
                                AppController.logError("Resources.takeConfiguirationPicture");
                            } catch (final MediaException ex) {
                            }

                            if (str != null) {
                                AppState.getSettings().showTyping = true;
                            }

                            AppState.getSettings().showAvatar = true;
                        }
                    } finally {
                        if (filePlayer != null) {
                            filePlayer.close();
                        }
                    }
                } catch (final MediaException ex) {
                } catch (final IOException ex) {
                } catch (final IllegalStateException ise) {
                }
            }
        } catch (final Exception e) {
            return null;
        }

        return val;
    }

    /**
     * Opens the media player.
     *
     * @param playerId the base name of the sound resource
     */
    public final void openPlayer(final String playerId) {
        // Only one player exists at a time, shared statically across instances, so the previous
        // one is released first.
        if (UiHelper.player != null) {
            closePlayer();
        }

        InputStream input = null;
        final String contentType = AppController.getInstance().getUserJid();
        final String extension = AppController.getInstance().getHost();
        // The extension comes from getHost and the content type from getUserJid. Example: id
        // "ring" with extension "amr" opens "/ring.amr". With a null extension, nothing is opened
        // and currentFileName stays null.
        final String file = "/" + playerId + "." + extension;
        try {
            if (extension != null) {
                input = Nimbuzz.openResource(file);

                UiHelper.player = Manager.createPlayer(input, contentType);
                UiHelper.player.addPlayerListener(new MediaPlayerListener(this));
                UiHelper.player.realize();
                // Prefetch failure is ignored, so a realized player is kept and may still start
                // later.
                try {
                    UiHelper.player.prefetch();
                } catch (final Exception e) {
                }

                this.currentFileName = playerId;
            }
        } catch (final MediaException ex) {
        } catch (final IOException ex2) {
        } catch (final IllegalStateException ise) {
        }
    }

    /**
     * Default constructor.
     */
    public UiHelper() {
        UiHelper.languageCode = "en";
        UiHelper.languageName = "English";
        // rowHeight is 32 when getStateB exceeds 320. Otherwise it is 20 when getStateB, or
        // failing that getStateA, lies in 129..320, and 16 for anything else. Example: getStateB
        // 240 gives 20; getStateB 100 with getStateA 100 gives 16.
        if (AppController.getInstance().getStateB() <= 320) {
            if (AppController.getInstance().getStateB() > 128) {
                UiHelper.rowHeight = 20;
            } else if (320 >= AppController.getInstance().getStateA()
                    && AppController.getInstance().getStateA() > 128) {
                UiHelper.rowHeight = 20;
            } else {
                UiHelper.rowHeight = 16;
            }
        } else {
            UiHelper.rowHeight = 32;
        }

        // For one model prefix, baselines are replaced by three quarters of the font height
        // (height 16 gives 12), and the small plain font is one pixel higher still.
        if (AppController.getInstance().getUserPassword() != null
                && AppController.getInstance().getUserPassword().toLowerCase().startsWith("nokia6230i")) {
            UiHelper.defaultBaseline = (UiHelper.defaultFont.getHeight() * 3) / 4;
            UiHelper.boldBaseline = (UiHelper.boldDefaultFont.getHeight() * 3) / 4;
            UiHelper.smallBaseline = ((UiHelper.smallFont.getHeight() * 3) / 4) - 1;
            UiHelper.smallBoldBaseline = (UiHelper.smallBoldFont.getHeight() * 3) / 4;
            UiHelper.largeBaseline = (UiHelper.largeFont.getHeight() * 3) / 4;
            UiHelper.largeBoldBaseline = (UiHelper.largeBoldFont.getHeight() * 3) / 4;
        }

        // Keys are the display names from getNetworkName, not the short ids, so lookups must use
        // names such as the one returned for "google".
        UiHelper.accountEmails = new Hashtable(8);

        UiHelper.accountEmails.put(UiHelper.getNetworkName("nimbuzz"),
                "alex.sample");
        UiHelper.accountEmails.put(UiHelper.getNetworkName("yahoo"),
                "alex.sample@yahoo.com");
        UiHelper.accountEmails.put(UiHelper.getNetworkName("live"),
                "alex.sample@hotmail.com");
        UiHelper.accountEmails.put(UiHelper.getNetworkName("skype"),
                "alex.sample");
        UiHelper.accountEmails.put(UiHelper.getNetworkName("google"),
                "alex.sample@gmail.com");
        UiHelper.accountEmails.put(UiHelper.getNetworkName("aim"),
                "alex.sample@hotmail.com");
        UiHelper.accountEmails.put(UiHelper.getNetworkName("myspace"),
                "alex.sample@mail.com");
        UiHelper.accountEmails.put(UiHelper.getNetworkName("icq"), "12345678");

        UiHelper.initStatusTexts();
    }

    /**
     * Returns the baseline for the given font.
     *
     * @param f the font to look at
     * @return the baseline position
     */
    public static int getBaseline(final Font f) {
        // Fonts are matched by identity. Any other font, including mediumFont and mediumBoldFont,
        // gets the small bold baseline.
        int baseline = UiHelper.defaultBaseline;
        if (f == UiHelper.defaultFont) {
            baseline = UiHelper.defaultBaseline;
        } else if (f == UiHelper.boldDefaultFont) {
            baseline = UiHelper.boldBaseline;
        } else if (f == UiHelper.largeFont) {
            baseline = UiHelper.largeBaseline;
        } else if (f == UiHelper.largeBoldFont) {
            baseline = UiHelper.largeBoldBaseline;
        } else if (f == UiHelper.smallFont) {
            baseline = UiHelper.smallBaseline;
        } else {
            baseline = UiHelper.smallBoldBaseline;
        }

        return baseline;
    }

    /**
     * Closes the media player.
     */
    public final void closePlayer() {
        if (UiHelper.player != null) {
            // Each step has its own catch so a failing stop cannot skip deallocate or close.
            // Clearing playing lets startPlayback start the next player.
            try {
                UiHelper.player.stop();
            } catch (final Exception e) {
            }
            try {
                UiHelper.player.deallocate();
            } catch (final Exception e) {
            }
            try {
                UiHelper.player.close();
            } catch (final Exception e) {
            }
            UiHelper.player = null;
        }
        this.currentFileName = null;
        playing = false;
        UiHelper.player = null;
    }

    /**
     * Starts a player with the given volume.
     *
     * @param fileName the name of the file to play
     * @param level the volume level to use
     */
    public final void playWithVolume(final String fileName, final int level) {
        if (AppController.getInstance().getHost() != null) {
            this.openPlayer(fileName);
        }
        // Runs after openPlayer so the level applies to the new player; with no extension, it
        // affects whichever player is still open, if any.
        UiHelper.setVolume(level);
        UiHelper.startPlayback();
    }

    /**
     * Starts the player.
     */
    public static void startPlayback() {
        if (AppController.getInstance().isAway()) {
            return;
        }
        try {
            // Without an extension there is no sound resource, so the display's INFO alert sound
            // is played instead.
            if (AppController.getInstance().getHost() == null) {
                AlertType.INFO.playSound(AppController.getDisplay());
                return;
            }

            // A start is attempted only while playing is false, and closePlayer is what clears it
            // in this class.
            if (UiHelper.player != null && !playing) {
                if (UiHelper.player.getState() == Player.STARTED) {
                    return;
                }
                UiHelper.player.start();
                playing = true;
            }
        } catch (final MediaException ex) {
        } catch (final IllegalStateException ise) {
        }
    }

    /**
     * Gets the device's properties.
     *
     * @return the properties as key-value pairs
     */
    public static Hashtable getDeviceProperties() {

        final String vendor = Nimbuzz.getVendor();
        final String model = Nimbuzz.getModel();
        final String properties = Nimbuzz.getPlatformProperties();
        Hashtable h = null;

        h = new Hashtable(10);
        // Missing values get fixed defaults, so every key is always present.
        h.put("vendor", (vendor == null) ? "Other" : vendor.trim());
        h.put("model", (model == null) ? "Cldc11Midp2LargeMmapiPdaapi" : model.trim());
        h.put("LSK", new Integer(Nimbuzz.getLeftSoftKey()));
        h.put("RSK", new Integer(Nimbuzz.getRightSoftKey()));
        h.put("RIGHT", new Integer(Nimbuzz.getRightKey()));
        h.put("LEFT", new Integer(Nimbuzz.getLeftKey()));
        h.put("UP", new Integer(Nimbuzz.getUpKey()));
        h.put("DOWN", new Integer(Nimbuzz.getDownKey()));
        h.put("OK", new Integer(Nimbuzz.getOkKey()));
        h.put("Properties", (properties == null) ? "" : properties.trim());

        return h;
    }


    /**
     * Gets an account's icon.
     *
     * @param network the name of the account's network
     * @return the account's icon
     */
    public static Image getAccountIcon(final String network) {
        if (UiHelper.iconCache == null) {
            UiHelper.iconCache = new Hashtable(16);
        }
        // Cached per id; unknown ids get the generic icon, stored under their own key.
        if (UiHelper.iconCache.get(network) == null) {
            Image img = null;
            if (network.equals("nimbuzz") || network.equals("bot")) {
                img = UiHelper.loadIcon("nimbuzzonline");
            } else if (network.equals("aim")) {
                img = UiHelper.loadIcon("aimonline");
            } else if (network.equals("icq")) {
                img = UiHelper.loadIcon("icqonline");
            } else if (network.equals("live")) {
                img = UiHelper.loadIcon("msnonline");
            } else if (network.equals("gtalk")) {
                img = UiHelper.loadIcon("gtalkonline");
            } else if (network.equals("yahoo")) {
                img = UiHelper.loadIcon("yahooonline");
            } else if (network.equals("hyves")) {
                img = UiHelper.loadIcon("hyvesonline");
            } else if (network.equals("myspace")) {
                img = UiHelper.loadIcon("myspaceonline");
            } else if (network.equals("fb")) {
                img = UiHelper.loadIcon("facebookonline");
            } else {
                img = UiHelper.loadIcon("xmpponline");
            }
            UiHelper.iconCache.put(network, img);
            return img;
        }
        return (Image) UiHelper.iconCache.get(network);
    }

    /**
     * Gets a network's (gateway) icon.
     *
     * @param network the name of the network
     * @return the network's (gateway) icon
     */
    public static Image getGatewayIcon(final String network) {
        if (UiHelper.gatewayIconCache == null) {
            UiHelper.gatewayIconCache = new Hashtable(16);
        }
        if (UiHelper.gatewayIconCache.get(network) == null) {
            Image img = null;
            if (network.equals("nimbuzz") || network.equals("bot")) {
                img = UiHelper.loadIcon("nimbuzzonlineGateway");
            } else if (network.equals("aim")) {
                img = UiHelper.loadIcon("aimonlineGateway");
            } else if (network.equals("icq")) {
                img = UiHelper.loadIcon("icqonlineGateway");
            } else if (network.equals("live")) {
                img = UiHelper.loadIcon("msnonlineGateway");
            } else if (network.equals("gtalk")) {
                img = UiHelper.loadIcon("gtalkonlineGateway");
            } else if (network.equals("yahoo")) {
                img = UiHelper.loadIcon("yahooonlineGateway");
            } else if (network.equals("hyves")) {
                img = UiHelper.loadIcon("hyvesonlineGateway");
            } else if (network.equals("myspace")) {
                img = UiHelper.loadIcon("myspaceonlineGateway");
            } else if (network.equals("fb")) {
                img = UiHelper.loadIcon("facebookonlineGateway");
            } else {
                img = UiHelper.loadIcon("xmpponlineGateway");
            }
            UiHelper.gatewayIconCache.put(network, img);
            return img;
        }
        return (Image) UiHelper.gatewayIconCache.get(network);
    }

    /**
     * Gets the full network name for the given network identifier.
     *
     * @param network the short network identifier
     * @return the full network name
     */
    public static String getNetworkName(final String network) {
        // Unknown ids are returned unchanged; "google" and "gtalk" map to the same name.
        String networkName = network;

        if (network.equals("nimbuzz")) {
            networkName = "Nimbuzz";
        } else if (network.equals("yahoo")) {
            networkName = "Yahoo!";
        } else if (network.equals("live")) {
            networkName = "Windows Live Messenger";
        } else if (network.equals("gtalk") || network.equals("google")) {
            networkName = "Google Talk";
        } else if (network.equals("aim")) {
            networkName = "AIM";
        } else if (network.equals("myspace")) {
            networkName = "MySpace IM";
        } else if (network.equals("icq")) {
            networkName = "ICQ";
        } else if (network.equals("skype")) {
            networkName = "Skype";
        } else if (network.equals("gadugadu")) {
            networkName = "Gadu-Gadu";
        } else if (network.equals("bot")) {
            networkName = "Nimbuzz Bots";
        } else if (network.equals("fb")) {
            networkName = "Facebook Chat";
        } else if (network.equals("voipnim")) {
            networkName = "Voipnim";
        } else if (network.equals("hyves")) {
            networkName = "Hyves Chat";
        } else if (network.equals("buzzaa")) {
            networkName = "Buzzaa";
        } else if (network.equals("twitter")) {
            networkName = "Twitter";
        }
        return networkName;
    }

    /**
     * Gets the picture format to use when taking snapshots.
     *
     * @return the encoding to use
     */
    public static String getSnapshotEncoding() {
        // Preference order is jpg, then png, then jpeg, each tried first in the bare form and then
        // as image/<type>. Returns null when none is listed. The property must be set (see
        // hasSnapshotSupport), since a null value throws.
        final String possiblePrefixes = System.getProperty("video.snapshot.encodings");
        int encodingIndex = possiblePrefixes.indexOf("encoding=");
        String encoding = null;
        if (possiblePrefixes.indexOf("jpg") != -1) {
            encoding = "encoding=jpg";
            encodingIndex = possiblePrefixes.indexOf(encoding);
            if (encodingIndex == -1) {
                encoding = "encoding=image/jpg";
                encodingIndex = possiblePrefixes.indexOf(encoding);
            }
            if (encodingIndex != -1) {
                return encoding;
            }
        }
        if (possiblePrefixes.indexOf("png") != -1) {
            encoding = "encoding=png";
            encodingIndex = possiblePrefixes.indexOf(encoding);
            if (encodingIndex == -1) {
                encoding = "encoding=image/png";
                encodingIndex = possiblePrefixes.indexOf(encoding);
            }
            if (encodingIndex != -1) {
                return encoding;
            }
        }
        if (possiblePrefixes.indexOf("jpeg") != -1) {
            encoding = "encoding=jpeg";
            encodingIndex = possiblePrefixes.indexOf(encoding);
            if (encodingIndex == -1) {
                encoding = "encoding=image/jpeg";
                encodingIndex = possiblePrefixes.indexOf(encoding);
            }
            if (encodingIndex != -1) {
                return encoding;
            }
        }

        return null;
    }

    /**
     * Gets the image format of an image.
     *
     * @param fileName the file name of the image
     * @return the image's file format
     */
    public static String getImageFormat(final String fileName) {
        String format = null;
        // Case-insensitive substring match on the whole name: "photo.JPEG" gives "jpg", and
        // anything without jpg, jpeg or gif, such as "a.bmp", gives "png".
        if (fileName.toLowerCase().indexOf("jpg") != -1 || fileName.toLowerCase().indexOf("jpeg") != -1) {
            format = "jpg";
        } else if (fileName.toLowerCase().indexOf("gif") != -1) {
            format = "gif";
        } else {
            format = "png";
        }
        return format;
    }

    /**
     * Gets the status text for the given network identifier.
     *
     * @param network the network identifier
     * @return the status text for the network
     */
    public static String getStatusText(final String network) {
        // statusTexts is filled by initStatusTexts (run from the constructor) and keyed by display
        // name; calling this before then throws. Unknown names give "".
        final String statusText = (String) UiHelper.statusTexts.get(network);
        return (statusText == null) ? "" : statusText;
    }

    /**
     * Gets the account's e-mail for the given network identifier.
     *
     * @param network the network identifier
     * @return the account's e-mail
     */
    public static String getAccountEmail(final String network) {
        final String statusText = (String) UiHelper.accountEmails.get(network);
        return (statusText == null) ? "" : statusText;
    }

    /**
     * Gets the file extension to use for audio files of the given media type.
     *
     * @param mediaType the media type
     * @return the extension to use, or null for the plain "audio" type
     */
    public static String getAudioFileExtension(final String mediaType) {
        // Only the exact type "audio" gives null; every other type, including unrelated ones,
        // gives "amr".
        if (!mediaType.equals("audio/amr") && mediaType.equals("audio")) {
            return null;
        }
        return "amr";
    }

    /**
     * Gets font by a size.
     *
     * @param fontSize the font size
     * @return the font
     */
    public static Font getFontBySize(final int fontSize) {
        // Sizes 1, 2 and 3 map to small, medium and large; any other value gives null.
        switch (fontSize) {
            case 2:
                return UiHelper.mediumFont;
            case 3:
                return UiHelper.largeFont;
            case 1:
                return UiHelper.smallFont;
            default:
                return null;
        }
    }

    /**
     * Gets a font by a kind.
     *
     * @param fontKind the font kind
     * @return the font
     */
    public static Font getFontByKind(final int fontKind) {
        // Setting boldFonts selects the plain fonts and clearing it selects the bold ones. Kind 8
        // is treated like 1, and unknown kinds give null.
        switch (fontKind) {
            case 2:
                if (UiHelper.boldFonts) {
                    return UiHelper.mediumFont;
                }
                return UiHelper.mediumBoldFont;
            case 3:
                if (UiHelper.boldFonts) {
                    return UiHelper.largeFont;
                }
                return UiHelper.largeBoldFont;
            case 8:
            case 1:
                if (UiHelper.boldFonts) {
                    return UiHelper.smallFont;
                }
                return UiHelper.smallBoldFont;
            default:
                return null;
        }
    }

    /**
     * Gets the label text for the key at the given index.
     *
     * @param keyIndex the index of the key to get the label for
     * @return the label
     */
    public static String getKeyLabel(final int keyIndex) {
        // Built once on first use, so labels keep the strings loaded at that moment. Valid indices
        // are 0..11.
        if (UiHelper.keyLabels == null) {
            UiHelper.keyLabels = new String[12];
            UiHelper.keyLabels[0] = AppState.getString((short) 86);
            UiHelper.keyLabels[1] = AppState.getString((short) 85);
            UiHelper.keyLabels[2] = AppState.getString((short) 89);
            UiHelper.keyLabels[3] = AppState.getString((short) 82);
            UiHelper.keyLabels[4] = AppState.getString((short) 90);
            UiHelper.keyLabels[5] = AppState.getString((short) 88);
            UiHelper.keyLabels[6] = AppState.getString((short) 87);
            UiHelper.keyLabels[7] = AppState.getString((short) 83);
            UiHelper.keyLabels[8] = AppState.getString((short) 93);
            UiHelper.keyLabels[9] = AppState.getString((short) 92);
            UiHelper.keyLabels[10] = AppState.getString((short) 91);
            UiHelper.keyLabels[11] = AppState.getString((short) 84);
        }
        return UiHelper.keyLabels[keyIndex];
    }

    /**
     * Creates a gradient array with the given parameters.
     *
     * @param startColor the start color
     * @param endColor the end color
     * @param span the length
     * @return the gradient array
     */
    public static final int[] createGradient(final int startColor, final int endColor, final int span) {
        // Builds span colors from startColor to endColor, with entry 0 exactly startColor; a span
        // of 0 or less is treated as 2. Each channel is stepped in 8.8 fixed point (value times
        // 256) so fractional steps accumulate. For example, 0xff9900 to 0xff6600 over 3 entries
        // gives divIndex 2, green steps from 153*256 by -6528 per entry, and the result is
        // {0xff9900, 0xff7f00, 0xff6600}. The integer division truncates, so the last entry lands
        // exactly on endColor only when each channel difference times 256 divides evenly by span -
        // 1.
        int span_ = span;
        if (span_ <= 0) {
            span_ = 2;
        }

        final int[] gradient = new int[ span_ ];
        final int divIndex = gradient.length - 1;

        final int startA1 = startColor >>> 24;
        final int endA1 = endColor >>> 24;
        int paso_a = ((endA1 - startA1) * 256) / divIndex;
        int r_a = startA1 * 256;

        final int startG1 = (startColor >>> 8) & 0xff;
        final int endG1 = (endColor >>> 8) & 0xff;
        int r_g = startG1 * 256;
        int paso_g = ((endG1 - startG1) * 256) / divIndex;

        final int startB1 = (startColor & 0xff);
        final int endB1 = (endColor & 0xff);
        final int paso_b = ((endB1 - startB1) * 256) / divIndex;
        int r_b = startB1 * 256;

        final int startR1 = (startColor >>> 16) & 0xff;
        final int endR1 = (endColor >>> 16) & 0xff;
        int r_r = startR1 * 256;
        int paso_r = ((endR1 - startR1) * 256) / divIndex;

        gradient[0] = startColor;
        for (int i = 1; i < gradient.length; i++) {
            r_r += paso_r;
            r_g += paso_g;
            r_b += paso_b;
            r_a += paso_a;
            // Each accumulator holds channel*256, so shifting it places the channel byte directly:
            // alpha by <<16 into bits 24-31, red by <<8 into 16-23, green as-is into 8-15, and
            // blue by >>>8 into 0-7. Inputs with a zero top byte therefore produce entries with
            // alpha 0 after entry 0.
            gradient[i] = (((r_a << 16) & 0xff000000) | ((r_r << 8) & 0x00ff0000) |
                    (r_g & 0x0000ff00) | ((r_b >>> 8) & 0x000000ff));
        }
        return gradient;
    }

    /**
     * Applies an alpha mask to an image.
     *
     * @param img the image to apply the alpha mask to
     * @param alphaMask the image to pick the alpha mask from
     * @return the image with the alpha mask applied to it
     */
    public static Image applyAlphaMask(final Image img, final Image alphaMask) {
        // Pixel arrays line up only when both images have the same size; otherwise img is returned
        // as given.
        if (img.getWidth() == alphaMask.getWidth() && img.getHeight() == alphaMask.getHeight()) {
            final int[] rgb = new int[img.getWidth() * img.getHeight()];
            final int[] rgba = new int[alphaMask.getWidth() * alphaMask.getHeight()];

            img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
            alphaMask.getRGB(rgba, 0, alphaMask.getWidth(), 0, 0, alphaMask.getWidth(),
                    alphaMask.getHeight());

            for (int i = 0; i < rgba.length; ++i) {
                final int alpha = rgba[i] >> 24;
                if (alpha != 255) {
                    rgb[i] = (rgb[i] & 0xffffff) | (alpha << 24);
                }
            }
            return Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true);
        }
        return img;
    }

    /**
     * Creates a rounded icon with the given parameters.
     *
     * @param width the icon's width
     * @param height the icon's height
     * @param pStart not used
     * @param pStop not used
     * @return the resulting icon
     */
    public static Image createRoundedIcon(final int width, final int height,
            final int pStart, final int pStop) {

        final Image img = Image.createImage(width, height);
        final Graphics g = img.getGraphics();
        // red marks the area outside the rounded rectangle, made transparent below
        g.setColor(0xff0000);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(0);
        // Corners use a 15-pixel arc; everything outside the rounded shape keeps the red fill.
        g.fillRoundRect(0, 0, img.getWidth(), img.getHeight(), 15, 15);
        final int[] rgb = new int[img.getWidth() * img.getHeight()];
        final int[] rgba = new int[img.getWidth() * img.getHeight()];
        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

        for (int i = 0; i < rgb.length; ++i) {
            // Only the low 24 bits are compared, since getRGB may report any alpha for the opaque
            // red fill.
            if ((rgb[i] & 0xffffff) != 0xff0000) {
                rgba[i] = rgb[i];
            } else {
                rgba[i] = 0;
            }
        }
        return Image.createRGBImage(rgba, img.getWidth(), img.getHeight(), true);
    }

    /**
     * Draws lines on the given graphics object with the given colors.
     *
     * @param g the graphics object to draw the lines on
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width the width
     * @param start the color of the first line, or -1 for none
     * @param colors the color array holding all the colors to use
     */
    public static void drawLines(final MirroredGraphics g, final int x, final int y,
            final int width, final int start, final int[] colors) {

        // With a start color, that line is drawn at y and the gradient rows shift down by one, so
        // the total height is colors.length + 1.
        if (start != -1) {
            g.setColor(start);
            g.drawLine(x, y, x + width, y);
        }
        for (int i = 0; i < colors.length; i++) {
            g.setColor(colors[i]);
            if (start != -1) {
                g.drawLine(x, y + i + 1, x + width, y + i + 1);
            } else {
                g.drawLine(x, y + i, x + width, y + i);
            }
        }
    }

    /**
     * Draws an orange bar with the given parameters.
     *
     * @param g the graphics object to draw on
     * @param x the x-coordinate
     * @param y the y-coordinate
     * @param width the bar's width
     * @param height the bar's height
     */
    public static void drawOrangeBarRows(final MirroredGraphics g, final int x,
            final int y, final int width, final int height) {
        // orangeGradient is shared with drawOrangeBar and rebuilt whenever a different height is
        // requested. height - 1 gradient rows plus the dark bottom line fill exactly height rows.
        if (UiHelper.orangeGradient == null ||
                UiHelper.orangeGradient.length != height - 1) {
            if (UiHelper.orangeGradient != null) {
                UiHelper.orangeGradient = null;
            }
            UiHelper.orangeGradient = createGradient(0xff9900, 0xff6600, height - 1);
        }
        int npos = 0;
        for (final int element : UiHelper.orangeGradient) {
            g.setColor(element);
            g.drawLine(x, y + npos, x + width, y + npos);
            npos++;
        }
        g.setColor(0xCD3400);
        g.drawLine(x, y + npos, x + width, y + npos);
    }

    /**
     * Draws a filled orange rectangle with the given parameters.
     *
     * @param g the graphics object to draw the rectangle on
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width the rectangle's width
     * @param height the rectangle's height
     */
    public static void drawOrangeBar(final MirroredGraphics g, final int x, final int y,
            final int width, final int height) {
        if (UiHelper.orangeGradient == null ||
                UiHelper.orangeGradient.length != height - 1) {
            if (UiHelper.orangeGradient != null) {
                UiHelper.orangeGradient = null;
            }
            UiHelper.orangeGradient = createGradient(0xff9900, 0xff6600, height - 1);
        }
        UiHelper.drawLines(g, x, y, width, 0xCD3400, UiHelper.orangeGradient);
    }

    /**
     * Draws a filled gray rectangle on the given graphics object.
     *
     * @param g the graphics object to draw the rectangle on
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width the rectangle's width
     * @param height the rectangle's height
     */
    public static void drawGrayBar(final MirroredGraphics g, final int x, final int y,
            final int width, final int height) {
        if (UiHelper.grayGradient == null
                || UiHelper.grayGradient.length != height - 1) {
            if (UiHelper.grayGradient != null) {
                UiHelper.grayGradient = null;
            }

            UiHelper.grayGradient = UiHelper.createGradient(0x6699CC, 0x336699, height - 1);
        }
        int finalWidth = width;

        // Width is clamped to the available width minus BaseScreen.getState().
        if (width > (AppController.getAvailableWidth() - BaseScreen.getState())) {
            finalWidth = AppController.getAvailableWidth() - BaseScreen.getState();
        }
        UiHelper.drawLines(g, x, y, finalWidth, 0x336699, UiHelper.grayGradient);
    }

    /**
     * Draws a box with a gradient background on the given graphics object.
     *
     * @param g the graphics object to draw on
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width the width of the box
     * @param height the height of the box
     * @param startColor the color to use at the background's starting point
     * @param endColor the color to use at the background's ending point
     * @param separated whether a first line in the end color is drawn
     */
    public static void drawGradientBox(final MirroredGraphics g, final int x, final int y,
            final int width, final int height, final int startColor,
            final int endColor, final boolean separated) {
        // Both branches cover height rows: either a full gradient, or one endColor line followed
        // by height - 1 gradient rows.
        if (!separated) {
            UiHelper.drawLines(g, x, y, width, -1,
                    UiHelper.createGradient(startColor, endColor, height));
            return;
        }
        UiHelper.drawLines(g, x, y, width, endColor,
                UiHelper.createGradient(startColor, endColor, height - 1));
    }

    /**
     * Draw vertical lines on the given graphics context using the given parameters.
     *
     * @param g the graphics context to draw on
     * @param x x-coordinate
     * @param y y-coordinate
     * @param length the length of the gradient
     * @param height the height of the lines to draw
     * @param i not used
     */
    public static void drawVerticalLines(final MirroredGraphics g, final int x, final int y,
            final int length, final int height, final int i) {
        int[] gradient = UiHelper.lineColors;
        if (gradient == null || gradient.length != length - 1) {
            if (gradient != null) {
                UiHelper.lineColors = null;
            }
            gradient = createGradient(0xcccccc, 0xaaaaaa, length);
        }
        final int[] x1 = gradient;
        UiHelper.lineColors = gradient;
        // One vertical line per gradient entry, each height pixels tall, so the block is length
        // pixels wide.
        for (int x2 = 0; x2 < x1.length; x2++) {
            g.setColor(x1[x2]);
            g.drawLine(x + x2, y, x + x2, y + height - 1);
        }
    }

    /**
     * Gets the cached image corresponding to the given key.
     *
     * @param key the key to use to get the image
     * @return the corresponding image
     */
    public static Image getCachedImage(final String key) {
        // Two-slot cache. A matching key wins; otherwise the last empty slot is filled. When both
        // slots hold other keys, the image is loaded on every call without being cached. A null
        // load leaves the slot empty, so the next call retries.
        int index = -1;
        for (int i = 0; i < UiHelper.cachedKeys.length; ++i) {
            if (UiHelper.cachedKeys[i] != null) {
                if (UiHelper.cachedKeys[i].equals(key)) {
                    index = i;
                    break;
                }
            } else {
                index = i;
            }
        }
        Image img = null;
        if (index != -1) {
            if (UiHelper.cachedImages[index] == null) {
                UiHelper.cachedImages[index] = UiHelper.loadIcon(key);
                UiHelper.cachedKeys[index] = key;
            }
            img = UiHelper.cachedImages[index];
        }
        if (img == null) {
            img = UiHelper.loadIcon(key);
        }
        return img;
    }

    /**
     * Checks if audio support is available.
     *
     * @param protocol the protocol to query, or null for all protocols
     * @return true if audio is supported, false if not
     */
    private static boolean isAudioSupported(final String protocol) {
        boolean result = false;
        boolean audioSupport = false;
        // "audio/amr" counts as support; for the capture protocol, that type is also passed to
        // setAuthToken. A bare "audio" entry counts only when no "audio/amr" is found, and then
        // "audio" is passed to setAuthToken for any protocol. A null list means no support.
        final String[] supportedContentTypes = Manager.getSupportedContentTypes(protocol);
        if (supportedContentTypes != null) {
            for (int i = 0; i < supportedContentTypes.length; i++) {
                if(!supportedContentTypes[i].equals("audio")) {
                    if(supportedContentTypes[i].equals("audio/amr")) {
                        result = true;
                        if(protocol != null && protocol.equals("capture")) {
                            AppController.getInstance().setAuthToken(supportedContentTypes[i]);
                        }
                        break;
                    }
                } else {
                    audioSupport = true;
                }
            }

            if (!result && audioSupport) {
                AppController.getInstance().setAuthToken("audio");
                return true;
            }
            return result;
        }
        return false;
    }

    /**
     * Checks if the given media type can be played from a non-capture protocol.
     *
     * @param mediaType the media type to check
     * @return true if the media type is supported, false if not
     */
    public static boolean isMediaTypeSupported(final String mediaType) {
        boolean supported = false;

        try {
            if (mediaType.equals("audio/midi")) {
                final String[] sc = Manager.getSupportedContentTypes(null);
                supported = false;
                if (sc != null) {
                    for (int i = 0; i < sc.length; i++) {
                        if (sc[i].equals("audio/midi")) {
                            supported = true;
                            break;
                        }
                    }
                }
            } else if (mediaType.equals("audio/amr")) {
                supported = isAudioSupported(null);
            }

            // A supported type still needs at least one protocol other than "capture"; only
            // audio/midi and audio/amr can pass.
            if (supported) {
                final String[] protocols = Manager.getSupportedProtocols(mediaType);
                if (protocols == null || protocols.length <= 0) {
                    return false;
                }

                for (int i = 0; i < protocols.length; i++) {
                    if (!protocols[i].equals("capture")) {
                        return true;
                    }
                }
            }
        } catch (final RuntimeException e) {
            return false;
        }

        return false;
    }

    /**
     * Checks if the given protocol is enabled.
     *
     * @param network the network to check
     * @return true if the protocol is enabled, false if not
     */
    public static boolean isProtocolEnabled(final String network) {
        if (UiHelper.enabledProtocols != null && UiHelper.enabledProtocols.size() > 0) {
            final int n = UiHelper.enabledProtocols.size();
            // Comparison is case-insensitive. Before setEnabledProtocols has run, every network
            // reports false.
            final String val = network.toLowerCase();
            for (int i = 0; i < n; i++) {
                if (val.equals(UiHelper.enabledProtocols.elementAt(i)
                        .toString().toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets all digits in a string, starting from a given index.
     *
     * @param value the string to get the digits from
     * @param start the index to start from
     * @return a string consisting of all digits found, starting from the given index
     */
    public static String getDigitsFrom(final String value, int start) {
        // Collects consecutive digits only: "width=160&height" from index 6 gives "160". A
        // non-digit at start gives "".
        final StringBuffer str = new StringBuffer();
        while (start < value.length()) {
            final char c = value.charAt(start);
            if (c >= '0' && c <= '9') {
                str.append(c);
            } else {
                break;
            }
            start++;
        }
        return str.toString();
    }

    /**
     * Loads an icon from resources.
     *
     * @param icon the name of the icon to load
     * @return the loaded icon
     */
    public static Image loadIcon(final String icon) {
        // Example: "dialog-wait" loads "/dialog-wait.png".
        return Nimbuzz.loadImage("/" + icon + ".png");
    }

    /**
     * Sets the enabled protocols to the protocols given by an array of protocol names.
     *
     * @param networks Vector holding the name for each available network
     */
    public static void setEnabledProtocols(final Vector networks) {
        // A null argument keeps the previous list. Entries are matched as "<id>.<localeSuffix>",
        // so with suffix "en", "live.en" enables "live".
        if (networks != null) {
            UiHelper.enabledProtocols = new Vector(20);

            final String localeSuffix = AppState.getLocaleSuffix();

            // Both branches enable the same ids; only the order differs, with twitter placed
            // before gadugadu and hyves for "de". getEnabledProtocols returns that order.
            if(!UiHelper.getLocaleCode().equals("de")) {
                if (networks.contains("live." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("live");
                }
                if (networks.contains("skype." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("skype");
                }
                if (networks.contains("yahoo." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("yahoo");
                }
                if (networks.contains("fb." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("fb");
                }
                if (networks.contains("gtalk." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("gtalk");
                }
                if (networks.contains("aim." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("aim");
                }
                if (networks.contains("myspace." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("myspace");
                }
                if (networks.contains("icq." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("icq");
                }
                if (networks.contains("gadugadu." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("gadugadu");
                }
                if (networks.contains("hyves." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("hyves");
                }
                if (networks.contains("twitter." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("twitter");
                }
            } else {
                if (networks.contains("live." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("live");
                }
                if (networks.contains("skype." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("skype");
                }
                if (networks.contains("yahoo." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("yahoo");
                }
                if (networks.contains("fb." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("fb");
                }
                if (networks.contains("gtalk." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("gtalk");
                }
                if (networks.contains("aim." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("aim");
                }
                if (networks.contains("myspace." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("myspace");
                }
                if (networks.contains("icq." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("icq");
                }

                if (networks.contains("twitter." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("twitter");
                }
                if (networks.contains("gadugadu." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("gadugadu");
                }
                if (networks.contains("hyves." + localeSuffix)) {
                    UiHelper.enabledProtocols.addElement("hyves");
                }
            }
        }
    }

    /**
     * Gets the network icon converted by {@link RosterList#toGrayscale}, cached per network.
     *
     * @param network the network to get the icon for
     * @return the icon
     */
    public static Image getScaledIcon(final String network) {
        if (UiHelper.scaledIconCache == null) {
            UiHelper.scaledIconCache = new Hashtable(18);
        }
        // Built from the account icon, so it shares that icon's fallback for unknown ids, and is
        // cached per id.
        if (UiHelper.scaledIconCache.get(network) == null) {
            final Image img = RosterList.toGrayscale(UiHelper.getAccountIcon(network));
            UiHelper.scaledIconCache.put(network, img);
            return img;
        }
        return (Image) UiHelper.scaledIconCache.get(network);
    }

    /**
     * Initialise hashtable of different status text and corresponding network.
     */
    public static void initStatusTexts() {
        // Keyed by display name, like accountEmails; two networks share the same string.
        UiHelper.statusTexts = new Hashtable(8);
        UiHelper.statusTexts.put(UiHelper.getNetworkName("nimbuzz"),
                AppState.getString((short)680));
        UiHelper.statusTexts.put(UiHelper.getNetworkName("yahoo"),
                AppState.getString((short)681));
        UiHelper.statusTexts.put(UiHelper.getNetworkName("live"),
                AppState.getString((short)682));
        UiHelper.statusTexts.put(UiHelper.getNetworkName("skype"),
                AppState.getString((short)683));
        UiHelper.statusTexts.put(UiHelper.getNetworkName("google"),
                AppState.getString((short)684));
        UiHelper.statusTexts.put(UiHelper.getNetworkName("aim"),
                AppState.getString((short)685));
        UiHelper.statusTexts.put(UiHelper.getNetworkName("myspace"),
                AppState.getString((short)684));
        UiHelper.statusTexts.put(UiHelper.getNetworkName("icq"),
                AppState.getString((short)686));
    }

    /**
     * Set volume level to the player.
     *
     * @param level the level to set
     */
    public static void setVolume(final int level) {
        if (UiHelper.player != null) {
            final VolumeControl volumeControl =
                    (VolumeControl) ((Controllable) UiHelper.player).getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(level);
            }
        }
    }

    /**
     * Gets the UI scale.
     *
     * @return the UI scale, at least 1 when taken from the settings
     */
    public static int getUiScale() {
        // When the picker does not supply the value, it comes from settings.timeout, with missing
        // settings or 0 treated as 1.
        if(!PickerBar.updateHintFont()) {
            AppConfig settings = AppState.getSettings();
            int hint = 1;

            if (settings != null) {
                hint = settings.timeout;
            }

            if (hint == 0) {
                hint = 1;
            }

            return hint;
        }
        return PickerBar.getCurrentIndex();
    }

    /**
     * Gets the current layout mode.
     *
     * @return the currently active layout mode
     */
    public static int getLayoutScale() {
        if (BaseScreen.isReady()) {
            return BaseScreen.getLayoutMode();
        }
        // Read from settings.retryCount once (0 or missing settings gives 1); later settings
        // changes are seen only after cachedLayoutScale is reset to -1.
        if (UiHelper.cachedLayoutScale == -1) {
            AppConfig settings = AppState.getSettings();

            UiHelper.cachedLayoutScale = 1;
            if (settings != null) {
                UiHelper.cachedLayoutScale = settings.retryCount;
            }

            if (UiHelper.cachedLayoutScale == 0) {
                UiHelper.cachedLayoutScale = 1;
            }
        }

        return UiHelper.cachedLayoutScale;
    }

    /**
     * Gets the file name of the currently active file.
     *
     * @return the currently active file's name
     */
    public final String getCurrentFileName() {
        return this.currentFileName;
    }

    /**
     * Sets the index of the language to apply.
     *
     * @param index the index of the language to apply
     */
    public static void setPendingLanguage(final int index) {
        // Stored as a short; applyLanguage and getLocaleName read it.
        UiHelper.pendingLanguageIndex = (short) index;
    }
    
    /**
     * Gets the default font.
     *
     * @return the default font
     */
    public static Font getDefaultFont() {
	return defaultFont;
    }

    /**
     * Gets all enabled protocols.
     *
     * @return a vector with every enabled protocol
     */
    public static Vector getEnabledProtocols() {
	return enabledProtocols;
    }

    /**
     * Gets the index of the currently applied language.
     *
     * @return the index of the currently active language
     */
    public static int getAppliedLanguageIndex() {
	return appliedLanguageIndex;
    }

    /**
     * Checks if audio is played back.
     *
     * @return true if audio is being played back, false if not
     */
    public static boolean isPlaying() {
        return playing;
    }
    
    /**
     * Loads the raw resource.
     *
     * @return the resource's content as a byte array
     */
    public static byte[] getResourceBytes() {
	return AppState.loadRawResource();
    }

    /**
     * Creates a frame image holding the first sixth of the given image's width.
     *
     * @param img the image to create a frame image for
     * @param afterRotA_ not used
     * @return the created frame image, or null if img is null
     */
    public static Image createFrameImage(Image img, final int afterRotA_) {
        if (img != null) {
    	    int afterRotA = img.getHeight();
    	    // The copy is one sixth as wide, so drawing the whole image at the origin keeps only
    	    // its leftmost sixth. Example: 120 wide gives 20. Images narrower than 6 pixels
    	    // produce a zero width, which createImage rejects.
    	    Image frameImg = Image.createImage(img.getWidth() / 6, afterRotA);
    	    Graphics frameImgGraphics = frameImg.getGraphics();
    	    frameImgGraphics.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
    	    return frameImg;
        }
        return null;
    }

    /**
     * Gets the locale name for the currently pending language.
     *
     * @return the pending locale's name
     */
    public static String getLocaleName() {
	if (localeTable != null) {
	    // Index 3 of a table entry holds the display name; pendingLanguageIndex must be valid.
	    return ((String []) localeTable.elementAt(pendingLanguageIndex))[3];
	}
        return "";
    }

    /**
     * Gets the icon to use for wait dialogs.
     *
     * @return the wait icon
     */
    public static Image getScrollArrow() {
        if (scrollArrow == null) {
            scrollArrow = loadIcon("scrollarrow");
        }
        return scrollArrow;
    }

    /**
     * Loaded on first use, then reused.
     */
    public static Image getWaitIcon() {
        if (waitIcon == null) {
            waitIcon = loadIcon("dialog-wait");
        }
        return waitIcon;
    }

    /**
     * Checks if audio capture is supported.
     *
     * @return true if capture supported, false if not
     */
    public static boolean supportsCapture() {
        boolean result = false;

        try {
            result = UiHelper.isAudioSupported("capture");
        } catch (final RuntimeException e) {
            return false;
        }

        return result;
    }

    /**
     * Gets whether snapshots seem to be supported or not.
     *
     * Supported means capability is advertised by the device.
     *
     * @return true if snapshots are supported, false if not
     */
    public static boolean hasSnapshotSupport() {
        // Only checks that the property is present; its content is not inspected.
        if (System.getProperty("video.snapshot.encodings") == null) {
            return false;
        }

        return true;
    }
    
    public static Font loadFont(int face, int style, int size) {
	Font font = null;
	try {
	    // If the device rejects the requested face, style or size, it falls back to the same face
	    // and style at SIZE_SMALL.
	    font = Font.getFont(face, style, size);
	} catch (Exception e) {
	    font = Font.getFont(face, style, Font.SIZE_SMALL);
	}
	return font;
    }


    /** The stored language pack (AppState), or null. */
    public static byte[] getLanguageData() {
        return AppState.getLanguageData();
    }

    /** Code of the stored language, or null when none is stored. */
    public static String getLanguageCode() {
        return AppState.getLanguageCode();
    }

    /** Keeps the language code and its text direction. */
    public static void saveLanguage(String code, String direction) {
        setLocale(code, direction);
    }

    /** Writes settings, account and lists to their record stores. */
    public static void save() {
        AppState.persistState();
    }
}
