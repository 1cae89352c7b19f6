/*
 * Tracks outgoing items by string key and times them out. The singleton keeps a table of records;
 * each record is another NotificationManager built with the three-argument constructor, holding
 * only the MessageLine and when it was added. add marks the item pending (state 1) and starts a
 * worker thread unless one is running. Every 250 ms the worker marks items still pending after 60
 * seconds with state 4 and repaints, and it stops once nothing is pending. acknowledge sets state
 * 2 and keeps the entry; remove sets state 3 and drops it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class NotificationManager implements Runnable {
    private Thread worker;
    private Hashtable entries;
    private boolean running;
    private static NotificationManager instance;
    public long startTime;
    /**
     * The MessageLine a record tracks; its state is what the worker polls.
     */
    public MessageLine task;
    
    public final void clear() {
        this.entries.clear();
    }
    
    private NotificationManager() {
        super();
        this.entries = new Hashtable(200);
    }
    
    /**
     * Record form: it has no table and is never run.
     */
    public NotificationManager(final MessageLine task, final ChatMessageList list, final long startTime) {
        super();
        this.task = task;
        this.startTime = startTime;
    }
    
    public static NotificationManager getInstance() {
        if (NotificationManager.instance == null) {
            NotificationManager.instance = new NotificationManager();
        }
        return NotificationManager.instance;
    }
    
    /**
     * A key already in the table is replaced by the new record, restarting its one-minute timer.
     */
    public final void add(final String key, final MessageLine appState, final ChatMessageList list) {
        appState.setState((byte)1);
        this.entries.put(key, new NotificationManager(appState, list, System.currentTimeMillis()));
        // running is only set inside run(), so two adds in quick succession can start two threads.
        // Each loop also checks it is the thread stored in worker, so only the newest one keeps
        // going.
        if (!this.running) {
            (this.worker = new Thread(this)).start();
        }
    }
    
    public final void run() {
        this.running = true;
        try {
            final Thread currentThread = Thread.currentThread();
            // Only entries still in state 1 count as pending. An entry that expired or was
            // acknowledged stays in the table until remove or clear.
            while (this.running && currentThread == this.worker) {
                boolean allDone = true;
                boolean expired = false;
                final Enumeration keys = this.entries.keys();
                while (keys.hasMoreElements()) {
                    final String key = (String)keys.nextElement();
                    final NotificationManager notificationManager = (NotificationManager)this.entries.get(key);
                    if (notificationManager != null && notificationManager.task.getState() == 1) {
                        allDone = false;
                        // pending entries time out after one minute
                        if (System.currentTimeMillis() - notificationManager.startTime >= 60000L) {
                            expired = true;
                            notificationManager.task.setState((byte)4);
                        }
                    }
                }
                if (expired) {
                    AppController.getInstance();
                    AppController.repaintCanvas();
                }
                // The worker ends when an entire pass finds no entry in state 1; the next add
                // starts a new one.
                if (allDone) {
                    this.running = false;
                }
                try {
                    Thread.sleep(250L);
                }
                catch (InterruptedException ex) {}
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
            AppController.handleOutOfMemory("NotificationManager");
        }
    }
    
    /**
     * Sets state 3 and repaints before the record is dropped, so the final state is visible on
     * screen; an unknown key is ignored.
     */
    public final void remove(final String key) {
        final Object value = this.entries.get(key);
        if (value != null) {
            ((NotificationManager)value).task.setState((byte)3);
            AppController.getInstance();
            AppController.repaintCanvas();
            this.entries.remove(key);
        }
    }
    
    /**
     * Unlike remove, the record stays in the table, but it no longer counts as pending for the
     * worker.
     */
    public final void acknowledge(final String key) {
        final Object value = this.entries.get(key);
        if (value != null) {
            ((NotificationManager)value).task.setState((byte)2);
            AppController.getInstance();
            AppController.repaintCanvas();
        }
    }
}
