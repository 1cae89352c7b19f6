package com.nimbuzz;

import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import unnamed.AppController;
import unnamed.AppState;

/**
 * The MIDlet: starts the controller and gives the application its JAD properties,
 * the device's key codes and its exit paths.
 */
public class Nimbuzz extends MIDlet {
    private static Nimbuzz instance;
    private static AppController controller;

    private static final String[] PROPERTIES = { "MIDlet-Name", "MIDlet-Version", "MIDlet-Vendor", "TcpTimeoutValue",
            "HttpTimeoutValue", "Copyright", "Brand", "Branch", "Model", "PartnerId", "CampaignId", "DownloadBaseUrl",
            "TestUrl" };

    public Nimbuzz() {
        instance = this;
    }

    protected void startApp() {
        if (controller == null) {
            controller = new AppController(this);
            controller.openScreen((short) 0, true);
        } else {
            controller.setAway(false);
            if (AppState.isLoggedIn()) {
                controller.resumeCanvas();
            } else {
                controller.resumeAfterPause();
            }
        }
    }

    /** Paused (a call, the phone's other programs): sounds, camera and recording stop, no vibration until startApp. */
    protected void pauseApp() {
        if (controller != null) {
            controller.setAway(true);
        }
    }

    /** Destroyed (Exit, or by the phone): signed in, the connection ends as at sign-out (unavailable presence, stream end). */
    protected void destroyApp(boolean unconditional) {
        if (AppState.isLoggedIn()) {
            AppState.getServerConnection().resetSession();
        }
    }

    public static Nimbuzz getInstance() {
        return instance;
    }

    public static String readProperty(String name) {
        return instance.getAppProperty(name);
    }

    private static String readProperty(String name, String fallback) {
        String value = readProperty(name);
        return value == null ? fallback : value.trim();
    }

    public static Hashtable getAppProperties() {
        Hashtable properties = new Hashtable();
        for (int i = 0; i < PROPERTIES.length; i++) {
            String value = readProperty(PROPERTIES[i]);
            if (value != null) {
                properties.put(PROPERTIES[i], value.trim());
            }
        }
        return properties;
    }

    public static String getVersion() {
        return readProperty("MIDlet-Version", "");
    }

    public static String getVendor() {
        return readProperty("MIDlet-Vendor", "");
    }

    public static String getBrand() {
        return readProperty("Brand", "");
    }

    public static String getBranch() {
        return readProperty("Branch", "");
    }

    public static String getModel() {
        return readProperty("Model", "");
    }

    public static String getPartnerId() {
        return readProperty("PartnerId");
    }

    public static String getCampaignId() {
        return readProperty("CampaignId");
    }

    public static String getDownloadBaseUrl() {
        return readProperty("DownloadBaseUrl", "");
    }

    public static String getTestUrl() {
        return readProperty("TestUrl");
    }

    public static String getPlatformProperties() {
        return System.getProperty("microedition.platform");
    }

    /** Whether the application has been logged in during this run. */
    public static boolean isConnected() {
        return AppState.isLoggedIn();
    }

    public static boolean isUpdateCheckSupported() {
        return getDownloadBaseUrl().length() > 0;
    }

    public static boolean canOpenUrls() {
        return true;
    }

    /** Sounds are loaded again before each playback on devices that lose the prefetched player. */
    public static boolean isSoundReloadRequired() {
        return "true".equals(readProperty("ReloadSound"));
    }

    public static boolean alwaysReloadSound() {
        return isSoundReloadRequired();
    }

    // Key codes of the device (MicroEmulator's default phone)
    public static int getLeftSoftKey() {
        return -6;
    }

    public static int getRightSoftKey() {
        return -7;
    }

    public static int getUpKey() {
        return -1;
    }

    public static int getDownKey() {
        return -2;
    }

    public static int getLeftKey() {
        return -3;
    }

    public static int getRightKey() {
        return -4;
    }

    public static int getOkKey() {
        return -5;
    }

    public static InputStream openResource(String name) {
        return instance.getClass().getResourceAsStream(name);
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            return null;
        }
    }

    /** A confirmed purchase or subscription in the browser: nothing is left to do on the device. */
    public static void onConfirmed() {
    }

    public static void releaseResources() {
        controller = null;
        System.gc();
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public static void exit() {
        quit();
    }

    public static void exitApp() {
        quit();
    }

    public static void terminate() {
        quit();
    }
}
