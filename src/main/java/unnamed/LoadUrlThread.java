package unnamed;

/**
 * Loads a web page.
 */
final class LoadUrlThread extends Thread {

    /** The url to load. */
    private final String url;

    /** The screen that loads the url. */
    private final BrowserScreen screen;

    /**
     * Creates a new instance of <code>LoadUrlThread</code>.
     *
     * @param screen The screen that loads the url.
     * @param url The url to load.
     */
    LoadUrlThread(BrowserScreen screen, String url) {
        this.screen = screen;
        this.url = url;
    }

    /*
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // Runs off the calling thread; openUrl loads without a wait notice and without recording
        // history.
        BrowserScreen.openUrl(screen, this.url, true);
    }
    
}
