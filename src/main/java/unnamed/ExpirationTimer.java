package unnamed;

/**
 * A thread that fires an expiration command once its time limit has passed.
 */
final class ExpirationTimer implements Runnable {

    /**
     * Reference to the expire command listener.
     */
    private ConnectionHandler expireListener;

    /**
     * Reference to the fallback command listener.
     */
    private ConnectionHandler fallbackListener;

    /** The time when the timer has started. */
    private long startTime;

    /**
     * The timeout in milliseconds.
     */
    private long timeoutMillis;
    private Thread thread;

    /**
     * A unique timer identifier.
     */
    private int timerId = -1;

    /**
     * Returns a unique timer identifier.
     */
    final int getTimerId() {
        // -1 until start is called.
        return timerId;
    }

    /**
     * Returns a hash code value for the object.
     */
    public final int hashCode() {
        return timerId;
    }

    /**
     * Compares this id with another for equality.
     */
    public final boolean equals(Object data) {
        // Equality and hash depend only on timerId, so all timers not yet started are equal.
        return data instanceof ExpirationTimer
                && timerId == ((ExpirationTimer) data).timerId;
    }

    /**
     * The code to be sent when the timer reaches its time limit.
     */
    private short expireCode = -1;

    /**
     * Creates a new expiration timer.
     */
    public ExpirationTimer(short expireCode, long timeLimitMillis, ConnectionHandler fallbackCommandListener) {
        this.expireCode = expireCode;
        this.timeoutMillis = timeLimitMillis;
        this.fallbackListener = fallbackCommandListener;
    }

    /**
     * Starts running the expiration timer.
     */
    final void start(int timerId, ConnectionHandler expireCommandListener) {
        // The id and listener are set before the thread starts, so run never sees them unset.
        this.timerId = timerId;
        this.expireListener = expireCommandListener;
        startTime = System.currentTimeMillis();
        thread = new Thread(this);
        thread.start();
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        try {
            Thread currentThread = Thread.currentThread();
            // The loop ends once thread no longer refers to this thread, so a new start call
            // retires the old loop after its current sleep.
            while (currentThread == thread) {
                try {
                    Thread.sleep(1000);
                // ignore interruptions
                } catch (Exception e) {
                    // we won't care
                }
                // Checked once per second, so expiry can be up to about a second late: a 2500 ms
                // limit fires on the third check, near 3000 ms.
                if (System.currentTimeMillis() - startTime >= timeoutMillis) {
                    if (expireListener != null) {
                        // The expire listener gets the timer id and the fallback listener gets
                        // expireCode.
                        expireListener.onTimeout(timerId);
                    }
                    if (fallbackListener != null) {
                        fallbackListener.onTimeout(expireCode);
                    }
                    return;
                }
            }
        } catch (OutOfMemoryError er) {
            AppController.handleOutOfMemory("ExpirationTimerTask");
        }
    }

}
