/*
 * Combines three roles. As a Runnable it watches a T9InputItem and passes the item's text to its
 * listener once typing pauses. As an XML sink it reads major, minor and build numbers into a
 * version string. Its static helpers sort contacts by priority and hash strings. Each constructor
 * sets only the fields its role uses: run reads the owner set by the T9InputItem constructor, and
 * onXmlText reads the elementName set by onXmlTagStart.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SearchWatcher implements Runnable, DataSink {
    private T9InputItem owner;
    private boolean running;
    public long lastChangeTime;
    public String name;
    public byte major;
    public int offset;
    public int count;
    public byte minor;
    public byte build;
    public String elementName;
    int start;
    int length;
    ByteArrayOutputStream buffer;
    Image image;

    public void onXmlTagEnd(String title) {
    }

    SearchWatcher(T9InputItem owner) {
        this(owner, (byte) 0);
    }

    public SearchWatcher() {
        lastChangeTime = System.currentTimeMillis();
        offset = 0;
        count = 0;
    }

    /**
     * All three parts start at -1, so latestVersion is not written until major, minor and build
     * have each been read.
     */
    SearchWatcher(ChatController controller) {
        elementName = "";
        major = -1;
        minor = -1;
        build = -1;
    }

    public SearchWatcher(RosterItem rosterItem, String s) {
        name = "";
        major = 3;
        elementName = "";
        name = s;
    }

    public SearchWatcher(String s, String s2) {
        name = s2;
    }

    private SearchWatcher(T9InputItem owner, byte b) {
        this.owner = owner;
    }

    public void onXmlTagStart(String s, Hashtable hashtable) {
        elementName = s;
    }

    public void stop() {
        boolean running = false;
        this.running = running;
    }

    /**
     * True when s occurs anywhere in the last element name, e.g. ver matches version.
     */
    public boolean isMatch(final String s) {
        if (elementName != null && elementName.indexOf(s) != -1) {
            return true;
        }
        return false;
    }

    /**
     * Only mode 1 compares: it orders the Contact priority of the first item against the second
     * and returns 1, 0 or -1; any other mode returns -1.
     */
    public static byte compareItems(final Object o, final Object o2, final byte b) {
        if (b != 1) {
            return -1;
        }
        final Contact hyperlink = (Contact) o2;
        final Contact hyperlink2 = (Contact) o;
        if (hyperlink2.priority >= hyperlink.priority) {
            if (hyperlink2.priority > hyperlink.priority) {
                return 1;
            }
            return 0;
        }
        return -1;
    }

    /**
     * Weights each character by its index, so the first adds nothing: ab gives 0*97 + 1*98 = 98,
     * and with n = 10 the result is 8; n = 0 throws ArithmeticException.
     */
    public static int hashMod(final String s, final int n) {
        final char[] charArray = s.toCharArray();
        int n2 = 0;
        for (int i = 0; i < charArray.length; ++i) {
            n2 += i * charArray[i];
        }
        return n2 % n;
    }

    public static void swap(final Object[] array, final int n, final int n2) {
        final Object o = array[n];
        array[n] = array[n2];
        array[n2] = o;
    }

    /**
     * Always sorts with mode 1, whatever b is, which gives ascending priority.
     */
    public static void sort(final Object[] array, final byte b) {
        quickSort(array, 0, array.length - 1, (byte) 1);
    }

    /**
     * Quicksort on array[n..n2] with array[n] as the pivot. n4 skips items not above the pivot, n3
     * skips items above it, any out-of-place pair swaps, and the pivot finally swaps into n3.
     * Example: priorities 3,5,1 swap 5 and 1, then the pivot lands between them as 1,3,5.
     */
    public static void quickSort(final Object[] array, final int n, final int n2, final byte b) {
        if (n2 - n > 0) {
            int n3 = n2;
            final Object o = array[n];
            int n4 = n;
            while (n3 > n4) {
                while (n4 <= n2 && n3 > n4 && compareItems(array[n4], o, b) <= 0) {
                    ++n4;
                }
                while (n3 >= n && n3 >= n4 && compareItems(array[n3], o, b) > 0) {
                    --n3;
                }
                if (n3 > n4) {
                    swap(array, n4, n3);
                }
            }
            swap(array, n, n3);
            quickSort(array, n, n3 - 1, b);
            quickSort(array, n3 + 1, n2, b);
        }
    }

    // Polls the owner field and forwards its text to the listener once typing pauses
    public void run() {
        long lastKeyTime = 0L;
        running = true;
        while (true) {
            try {
                while (true) {
                    if (!running) {
                        return;
                    }
                    final long currentTimeMillis = System.currentTimeMillis();
                    // Fires when a keystroke more than 300 ms old has not been reported yet, or
                    // when the last reported text differs from the field's value; only non-blank
                    // values are stored and sent.
                    if ((owner.lastKeyTime != 0L && lastKeyTime != owner.lastKeyTime && currentTimeMillis - owner.lastKeyTime > 300L) || T9InputItem.getText(owner).compareTo(owner.getValue()) != 0) {
                        lastKeyTime = owner.lastKeyTime;
                        if (T9InputItem.getListener(owner) != null) {
                            if (owner.getValue() != null) {
                                if (owner.getValue().trim().length() > 0) {
                                    T9InputItem.setText(owner, owner.getValue());
                                    T9InputItem.getListener(owner).onInput(owner.getValue());
                                }
                            }
                        }
                    }
                    // After more than 4 s without keys, the watcher stops and the field's input is
                    // cleared; continue then finds running false and returns.
                    if (owner.lastKeyTime != 0L && currentTimeMillis - owner.lastKeyTime > 4000L) {
                        stop();
                        owner.clearInput();
                        continue;
                    }
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException ex) {
                        // An interrupt only leaves the inner loop; the outer loop re-enters it and
                        // polling carries on.
                        break;
                    }
                }
            } catch (OutOfMemoryError outOfMemoryError) {
                AppController.logError("BaseSearchField");
                return;
            } catch (Throwable t) {
                return;
            }
        }
    }

    public void onXmlText(final String s) {
        // Byte.parseByte throws NumberFormatException for text that is not a whole number from
        // -128 to 127.
        if (elementName.equals("major")) {
            major = Byte.parseByte(s);
        }
        if (elementName.equals("minor")) {
            minor = Byte.parseByte(s);
        }
        if (elementName.equals("build")) {
            build = Byte.parseByte(s);
        }
        if (elementName.equals("descriptive_url")) {
            ChatController.groupTitle = s;
        }
        if (major != -1 && minor != -1 && build != -1) {
            ChatController.latestVersion = major + "." + minor + "." + build;
        }
    }
}
