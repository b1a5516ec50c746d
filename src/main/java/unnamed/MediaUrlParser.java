package unnamed;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers of TiktokParser and InsParser: collects http(s) urls found by patterns in a page,
 * undoing JSON and HTML escapes, in page order without repeats.
 */
class MediaUrlParser {

    /** Undoes the escapes a url gets inside JSON strings (possibly escaped twice) and HTML. */
    static String unescape(String s) {
        String prev;
        do {
            prev = s;
            s = s.replace("\\\\", "\\")
                    .replace("\\/", "/")
                    .replace("\\u002F", "/").replace("\\u002f", "/")
                    .replace("\\u0026", "&")
                    .replace("\\u003D", "=").replace("\\u003d", "=")
                    .replace("\\\"", "\"");
        } while (!s.equals(prev));
        return s.replace("&amp;", "&");
    }

    /** Adds group 1 of every match that unescapes to an http(s) url. */
    static void collect(String html, Pattern pattern, ArrayList<String> out) {
        Matcher m = pattern.matcher(html);
        while (m.find()) {
            String url = unescape(m.group(1));
            if ((url.startsWith("http://") || url.startsWith("https://")) && !out.contains(url)) {
                out.add(url);
            }
        }
    }
}
