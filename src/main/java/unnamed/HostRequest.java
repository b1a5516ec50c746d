package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a request against each configured server in turn until one succeeds, and maps the outside
 * site addresses the app uses to configured ones.
 * <p>
 * Servers come from the system property {@code videotomp3.ringtone.hosts}, else the pref
 * {@code ringtoneHosts} (comma separated, e.g. {@code http://localhost:8080}); none by default.
 * A site address such as {@code https://www.tiktok.com/...} keeps its value unless the system
 * property or pref {@code videotomp3.site.<host name>} gives another origin for that host name.
 */
public class HostRequest {

    /** One request: the path is appended to each server address. */
    public abstract static class Task {
        private final String path;

        public Task(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        /** Returns true when the request to this full url succeeded. */
        public abstract boolean run(String url);
    }

    /** The configured server addresses, without a trailing slash. */
    public static List<String> getHosts() {
        String value = System.getProperty("videotomp3.ringtone.hosts");
        if (TextUtils.isEmpty(value)) {
            value = Prefs.getString("ringtoneHosts", "");
        }
        List<String> hosts = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return hosts;
        }
        for (String host : value.split(",")) {
            host = host.trim();
            while (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
            }
            if (!host.isEmpty()) {
                hosts.add(host);
            }
        }
        return hosts;
    }

    /** Tries the servers in order; true as soon as one run succeeds. */
    public static boolean tryHosts(Task task) {
        for (String host : getHosts()) {
            if (task.run(host + task.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the url with its scheme and host replaced by the configured origin for that host
     * name, or the url itself when none is configured.
     */
    public static String mapUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int hostStart = schemeEnd + 3;
        int hostEnd = url.length();
        for (int i = hostStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                hostEnd = i;
                break;
            }
        }
        String host = url.substring(hostStart, hostEnd);
        String key = "videotomp3.site." + host;
        String origin = System.getProperty(key);
        if (TextUtils.isEmpty(origin)) {
            origin = Prefs.getString(key, "");
        }
        if (TextUtils.isEmpty(origin)) {
            return url;
        }
        while (origin.endsWith("/")) {
            origin = origin.substring(0, origin.length() - 1);
        }
        return origin + url.substring(hostEnd);
    }
}
