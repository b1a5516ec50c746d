/*
 * Data holder for a listed item: id, count, title, subtitle and path are fixed at construction,
 * and a thumbnail bitmap can be attached later.
 */
package unnamed;

import android.graphics.Bitmap;

public class ThumbnailItem {

    private final int id;
    private final int count;
    private final String title;
    private final String subtitle;
    private final String path;
    /**
     * The only mutable field; null until setThumbnail is called.
     */
    private Bitmap thumbnail;

    public ThumbnailItem(int id, int count, String title, String subtitle, String path) {
        this.id = id;
        this.count = count;
        this.title = title;
        this.subtitle = subtitle;
        this.path = path;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }
}
