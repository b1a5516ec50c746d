package unnamed;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Links (and downloaded paths) already offered or used on the download page, kept in the
 * preferences so a copied link is offered only once.
 */
public class LinkHistory {
    private static final String KEY = "downloadLinkHistory";
    private static final int MAX = 200;
    private static LinkHistory instance;

    private final LinkedHashSet<String> links = new LinkedHashSet<>();

    public static synchronized LinkHistory getInstance() {
        if (instance == null) {
            instance = new LinkHistory();
        }
        return instance;
    }

    private LinkHistory() {
        Set<String> saved = Prefs.getPreferences().getStringSet(KEY, null);
        if (saved != null) {
            links.addAll(saved);
        }
    }

    /** True when the text is, or holds, a link (or path) already recorded. */
    public synchronized boolean contains(String text) {
        if (text == null) {
            return false;
        }
        for (String link : links) {
            if (text.contains(link)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void add(String link) {
        if (link == null) {
            return;
        }
        links.add(link.trim());
        while (links.size() > MAX) {
            links.remove(links.iterator().next());
        }
        SharedPreferences.Editor editor = Prefs.getEditor();
        editor.putStringSet(KEY, new HashSet<>(links));
        editor.apply();
    }
}
