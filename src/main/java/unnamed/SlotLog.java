/*
 * readAll empties all five slots in order from 1 to 5 into one string, with each non-blank entry
 * followed by a newline, and clears the entries as it reads them. appendSlot adds one entry to a
 * chosen slot. Both ignore slot numbers outside 1 to 5: readAll cannot pass one, and appendSlot
 * stores nothing for one.
 */
package unnamed;

import android.text.TextUtils;

/**
 * Keeps five append-only lists of strings in Prefs. Each slot has a count key, and its entries
 * are stored under the slot prefix followed by a 1-based index.
 */
public class SlotLog {


    public static String readAll() {
        String text1 = readSlot(1);
        String text2 = readSlot(2);
        String text3 = readSlot(3);
        String text4 = readSlot(4);
        String text5 = readSlot(5);
        return text1 + text2 + text3 + text4 + text5;
    }

 
    /**
     * Walks indices 1 through count, skips blank entries, blanks each entry it reads, and then
     * resets count to 0 so the next append starts again at index 1. Example: a count of 2 with
     * entries a and b yields "a\nb\n". When count is 0, nothing is written.
     */
    private static String drainEntries(String indexKey, String prefix) {
        StringBuilder sb = new StringBuilder();
        int count = Prefs.getInt(indexKey, 0);
        if (count > 0) {
            for (int i = 1; i <= count; i++) {
                String key = prefix + i;
                String data = Prefs.getString(key, "");
                if (!TextUtils.isEmpty(data)) {
                    sb.append(data).append("\n");
                    // clear the stored value for key
                    Prefs.putString(key, "");
                }
            }
            // reset index
            Prefs.putInt(indexKey, 0);
        }
        return sb.toString();
    }

    /**
     * Maps a slot number to its count key and its entry prefix; any other number yields an empty
     * string.
     */
    private static String readSlot(int slot) {
        StringBuilder sb = new StringBuilder();
        switch (slot) {
            case 1:
                sb.append(drainEntries("9faJoLu12", "10"));
                break;
            case 2:
                sb.append(drainEntries("9faJoLu13", "20"));
                break;
            case 3:
                sb.append(drainEntries("9faJoLu14", "30"));
                break;
            case 4:
                sb.append(drainEntries("9faJoLu15", "40"));
                break;
            case 5:
                sb.append(drainEntries("9faJoLu16", "50"));
                break;
        }

        return sb.toString();
    }

    public static void appendSlot(String fileName, int slot) {
        switch (slot) {
            case 1:
                appendEntry("9faJoLu12", "10", fileName);
                break;
            case 2:
                appendEntry("9faJoLu13", "20", fileName);
                break;
            case 3:
                appendEntry("9faJoLu14", "30", fileName);
                break;
            case 4:
                appendEntry("9faJoLu15", "40", fileName);
                break;
            case 5:
                appendEntry("9faJoLu16", "50", fileName);
                break;
        }


    }

    private static void appendEntry(String indexKey, String prefix, String fileName) {
        // The new entry goes under the prefix followed by the incremented count. Example: after
        // two appends to slot 2, the next entry is stored under key 203 and the count becomes 3.
        int count = Prefs.getInt(indexKey, 0) + 1;
        // set key field data
        String key = prefix + count;
        Prefs.putString(key, fileName);
        // set index
        Prefs.putInt(indexKey, count);

    }
}
