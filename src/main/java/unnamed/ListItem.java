package unnamed;

/**
 * One row of ItemAdapter's help list: a header, or a question whose answer (a description, else a
 * link text, with an optional image and Lottie animation) is shown while it is expanded. An
 * imageResId of -1 means no image; width and height of 0 let the image or animation fill the
 * width. animationName names an assets folder holding the animation as data.json and its images
 * under images/.
 */
public class ListItem {
    private final boolean header;
    private final CharSequence title;
    private final CharSequence description;
    private final CharSequence linkText;
    private final int imageResId;
    private final int imageWidth;
    private final int imageHeight;
    private final String animationName;
    private boolean expanded;

    /** A header row. */
    public ListItem(CharSequence title) {
        this(true, title, null, null, -1, 0, 0, null);
    }

    /** A question row. */
    public ListItem(CharSequence title, CharSequence description, CharSequence linkText, int imageResId,
                    int imageWidth, int imageHeight, String animationName) {
        this(false, title, description, linkText, imageResId, imageWidth, imageHeight, animationName);
    }

    private ListItem(boolean header, CharSequence title, CharSequence description, CharSequence linkText,
                     int imageResId, int imageWidth, int imageHeight, String animationName) {
        this.header = header;
        this.title = title;
        this.description = description;
        this.linkText = linkText;
        this.imageResId = imageResId;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.animationName = animationName;
    }

    public boolean isHeader() {
        return header;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public CharSequence getLinkText() {
        return linkText;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getAnimationName() {
        return animationName;
    }

    public String getImageAssetsFolder() {
        return animationName + "/images/";
    }

    public String getAnimationFile() {
        return animationName + "/data.json";
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
