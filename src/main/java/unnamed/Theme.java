package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Font;

/**
 * Colours and fonts of the page renderer: defaults, overridden by a "key=value" properties file
 * (colours as #rrggbb, fonts as face,style,size) read from a URL or, failing that, from the program's resources.
 */
public final class Theme {
    private final Hashtable values = new Hashtable();

    public Theme() {
        values.put("bg.color", "#ffffff");
        values.put("fg.color", "#000000");
        values.put("border.color", "#3366cc");
        values.put("bg.alt1.color", "#e0e8f0");
        values.put("font", "0,0,8");
    }

    public Theme(String url) {
        this();
        InputConnection connection = null;
        InputStream in = null;
        try {
            try {
                connection = (InputConnection) Connector.open(url, Connector.READ);
                in = connection.openInputStream();
            } catch (Exception e) {
                in = getClass().getResourceAsStream(url.substring(url.lastIndexOf('/')));
            }
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = in.read();
                if (c == '\n' || c == -1) {
                    String s = line.toString().trim();
                    int eq = s.indexOf('=');
                    if (eq > 0 && !s.startsWith("#")) {
                        values.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
                    }
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            } while (c != -1);
        } catch (Exception e) {
            // no theme file: the defaults stay
        } finally {
            try {
                if (in != null) in.close();
                if (connection != null) connection.close();
            } catch (Exception e) {
            }
        }
    }

    public int getColor(String key) {
        String s = (String) values.get(key);
        try {
            return s == null ? 0 : s.startsWith("#") ? Integer.parseInt(s.substring(1), 16) : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Font getFont(String key) {
        String s = (String) values.get(key);
        int[] f = new int[3];
        for (int i = 0, start = 0; s != null && i < 3; i++) {
            int end = s.indexOf(',', start);
            try {
                f[i] = Integer.parseInt((end < 0 ? s.substring(start) : s.substring(start, end)).trim());
            } catch (NumberFormatException e) {
                f[i] = 0;
            }
            if (end < 0) break;
            start = end + 1;
        }
        return UiHelper.loadFont(f[0], f[1], f[2]);
    }
}
