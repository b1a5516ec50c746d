package unnamed;

/**
 * One picked file in merge order: its path, when it was picked (also its id) and its position in
 * the selection.
 */
public class SelectedFileInfo {
    private final long selectTime;
    private final String path;
    private int selectIndex;

    /** Picked now. */
    public SelectedFileInfo(String path) {
        this(System.currentTimeMillis(), path);
    }

    public SelectedFileInfo(long id, String path) {
        this(id, path, 0);
    }

    public SelectedFileInfo(long selectTime, String path, int selectIndex) {
        this.selectTime = selectTime;
        this.path = path;
        this.selectIndex = selectIndex;
    }

    /** Same as getSelectTime. */
    public long getId() {
        return selectTime;
    }

    public long getSelectTime() {
        return selectTime;
    }

    public String getPath() {
        return path;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}
