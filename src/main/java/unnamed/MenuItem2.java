package unnamed;

/**
 * One row of an ItemPopup: an action id (1001..1011 in the output menus, an index in the genre
 * list), an icon (0 for none), a title, and an optional "pro" mark.
 */
public class MenuItem2 {
    private final int id;
    private final int iconRes;
    private final String title;
    private final boolean mark;

    public MenuItem2(int id, int iconRes, String title) {
        this(id, iconRes, title, false);
    }

    public MenuItem2(int id, int iconRes, String title, boolean mark) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
        this.mark = mark;
    }

    public int getId() {
        return id;
    }

    /** Same as getId. */
    public int getItemId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasMark() {
        return mark;
    }
}
