// Stand-in for the host's AccuServerBase.Utility: static helpers that read elements out of the
// XML fragments the host hands around (an element's text is what stands between its tags).
package AccuServerBase;

import java.util.Vector;

public class Utility {

    /** The text of the first element called name, or "" when there is none. */
    public static String getElement(String name, String xml) {
        Vector elements = getElementList(name, xml);
        return elements.isEmpty() ? "" : (String) elements.get(0);
    }

    /** The first element called name as a number; 0 when it is missing or blank. */
    public static int getIntElement(String name, String xml) {
        String text = getElement(name, xml).trim();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    /** The text of each element called name, in document order. */
    public static Vector getElementList(String name, String xml) {
        Vector result = new Vector();
        String open = "<" + name + ">";
        String close = "</" + name + ">";
        int start = xml == null ? -1 : xml.indexOf(open);
        while (start >= 0) {
            int from = start + open.length();
            int end = xml.indexOf(close, from);
            if (end < 0) {
                break;
            }
            result.add(xml.substring(from, end));
            start = xml.indexOf(open, end + close.length());
        }
        return result;
    }

    public static String getExceptionText(Exception exception) {
        StringBuilder text = new StringBuilder();
        for (Throwable cause = exception; cause != null; cause = cause.getCause()) {
            text.append(cause).append('\n');
        }
        return text.toString();
    }
}
