package unnamed;

/** The split result page: told the cover image picked for the selected part. */
public interface SegmentExportListener {
    /** name is the path of the picked cover image. */
    void exportSegment(String name);
}
