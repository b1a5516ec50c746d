package unnamed;

import java.util.Comparator;

/**
 * Order of the converter's result rows: mode 0 keeps task order (by id, the queue's order).
 */
public class AudioComparator implements Comparator<Object> {
    private final int mode;

    public AudioComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object o1, Object o2) {
        AudioItem a = (AudioItem) o1;
        AudioItem b = (AudioItem) o2;
        if (mode == 0) {
            return Long.compare(a.id, b.id);
        }
        return SortComparators.compareTextAsc(a.name, b.name);
    }
}
