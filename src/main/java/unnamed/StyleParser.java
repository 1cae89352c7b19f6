package unnamed;

import java.util.Vector;

/**
 * Reads the tokens of an inline style or attribute value ("color: #fff; font-weight: bold").
 */
public final class StyleParser {
    private final String text;
    private int pos;

    public StyleParser(String text) {
        this.text = text == null ? "" : text;
    }

    public char peek() {
        return pos < text.length() ? text.charAt(pos) : (char) -1;
    }

    public void skipWhitespace() {
        while (pos < text.length() && text.charAt(pos) <= ' ') {
            pos++;
        }
    }

    /** The text up to the delimiter (or the end), consuming the delimiter; null at the end. */
    public String readUntil(char delimiter) {
        if (pos >= text.length()) {
            return null;
        }
        int end = text.indexOf(delimiter, pos);
        if (end < 0) {
            end = text.length();
        }
        String s = text.substring(pos, end);
        pos = end + 1;
        return s;
    }

    public String nextToken(char delimiter) {
        return readUntil(delimiter);
    }

    /** A word: letters, digits, '-', and a parenthesised group such as rgb(1,2,3). */
    public String readWord() {
        skipWhitespace();
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '(') {
                int end = text.indexOf(')', pos);
                pos = end < 0 ? text.length() : end + 1;
                break;
            }
            if (c <= ' ' || c == ';' || c == ',') {
                break;
            }
            pos++;
        }
        return text.substring(start, pos);
    }

    /** A colour token: '#' and the hex digits after it. */
    public String readColorToken() {
        skipWhitespace();
        int start = pos;
        if (pos < text.length() && text.charAt(pos) == '#') {
            pos++;
        }
        while (pos < text.length() && Character.digit(text.charAt(pos), 16) >= 0) {
            pos++;
        }
        return text.substring(start, pos);
    }

    /** The rest of the text, trimmed. */
    public String getValue() {
        String s = pos < text.length() ? text.substring(pos).trim() : "";
        pos = text.length();
        return s;
    }

    public static Vector split(String s, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) >= 0) {
            parts.addElement(s.substring(start, end));
            start = end + separator.length();
        }
        if (start < s.length()) {
            parts.addElement(s.substring(start));
        }
        return parts;
    }

    /** application/x-www-form-urlencoded form of a value (UTF-8). */
    public static String urlEncode(String s) {
        StringBuffer out = new StringBuffer();
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.' || b == '*') {
                out.append((char) b);
            } else if (b == ' ') {
                out.append('+');
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return out.toString();
    }
}
