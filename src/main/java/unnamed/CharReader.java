package unnamed;

/**
 * Decodes the character entities of HTML text and folds its white space.
 */
public final class CharReader {
    private static final String[] NAMES = { "amp", "lt", "gt", "quot", "apos", "nbsp", "copy", "reg", "laquo", "raquo", "euro", "middot" };
    private static final char[] CHARS = { '&', '<', '>', '"', '\'', '\u00a0', '\u00a9', '\u00ae', '\u00ab', '\u00bb', '\u20ac', '\u00b7' };

    public static String decode(String s) {
        StringBuffer out = new StringBuffer(s.length());
        boolean space = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c <= ' ') {
                if (!space) {
                    out.append(' ');
                }
                space = true;
                continue;
            }
            space = false;
            int end = c == '&' ? s.indexOf(';', i) : -1;
            if (end > i + 1 && end - i < 10) {
                String name = s.substring(i + 1, end);
                int value = -1;
                try {
                    if (name.startsWith("#x") || name.startsWith("#X")) {
                        value = Integer.parseInt(name.substring(2), 16);
                    } else if (name.startsWith("#")) {
                        value = Integer.parseInt(name.substring(1));
                    }
                } catch (NumberFormatException e) {
                }
                for (int k = 0; value < 0 && k < NAMES.length; k++) {
                    if (NAMES[k].equals(name)) {
                        value = CHARS[k];
                    }
                }
                if (value >= 0) {
                    out.append((char) value);
                    i = end;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }
}
