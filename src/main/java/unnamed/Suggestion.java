/*
 * Holds a search suggestion: prefix and label text plus parallel token and position arrays, with
 * equality decided by a cached hash of the display text and tokens.
 */
package unnamed;

public final class Suggestion {
    private int hashCache;
    public String prefix;
    public String label;
    public String[] tokens;
    public int[] positions;
    public int weight;

    /**
     * Equal whenever hash codes match, so two suggestions with the same text and tokens compare
     * equal.
     */
    public final boolean equals(final Object o) {
        return o instanceof Suggestion && hashCode() == ((Suggestion) o).hashCode();
    }

    /**
     * Grows both arrays by one so tokens[i] and positions[i] stay paired; the first call creates
     * them.
     */
    public final void addToken(final String s, final int n) {
        if (tokens != null) {
            final String[] array = new String[tokens.length + 1];
            final int[] array2 = new int[tokens.length + 1];
            System.arraycopy(tokens, 0, array, 0, tokens.length);
            System.arraycopy(positions, 0, array2, 0, positions.length);
            array[tokens.length] = s;
            array2[positions.length] = n;
            tokens = array;
            positions = array2;
            return;
        }
        tokens = new String[]{s};
        positions = new int[]{n};
    }

    /**
     * Returns prefix, a space and label when both are non-empty, label alone without a prefix, and
     * otherwise prefix, which may be null.
     */
    public final String describe() {
        if (label != null && label.length() != 0) {
            if (prefix != null && prefix.length() != 0) {
                return prefix + " " + label;
            }
            return label;
        } else {
            return prefix;
        }
    }

    public final int hashCode() {
        // Computed once from describe plus every token, so tokens added later leave it unchanged;
        // a hash of 0 is recomputed on each call.
        if (hashCache == 0) {
            final StringBuffer sb = new StringBuffer();
            sb.append(describe());
            for (int i = 0; tokens != null && i < tokens.length; ++i) {
                sb.append(tokens[i]);
            }
            hashCache = sb.toString().hashCode();
        }
        return hashCache;
    }

    public Suggestion(final FileBrowser fileBrowser, final String prefix, final String label) {
        this.prefix = prefix;
        this.label = label;
    }
}
