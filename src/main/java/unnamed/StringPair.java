/*
 * Pairs a label with a key, plus an index that is -1 unless given. Equality compares keys only.
 */
package unnamed;

public final class StringPair {
    public String label;
    public String key;
    public int index;
    
    public StringPair(final String label, final String key) {
        super();
        this.label = "";
        this.key = "";
        this.index = -1;
        this.label = label;
        this.key = key;
    }
    
    /**
     * The argument is cast without a type check, so any object that is not a StringPair throws
     * ClassCastException.
     */
    public final boolean equals(final Object o) {
        return ((StringPair)o).key.equals(this.key);
    }
    
    /**
     * Builds four pairs with empty labels, whose keys are the localized texts with ids 484 to 487.
     */
    public static StringPair[] createDefaults() {
        return new StringPair[] { new StringPair("", AppState.getText((short)484)), new StringPair("", AppState.getText((short)485)), new StringPair("", AppState.getText((short)486)), new StringPair("", AppState.getText((short)487)) };
    }
    
    public StringPair(final String label, final String key, final int index) {
        this(label, key);
        this.index = index;
    }
}
