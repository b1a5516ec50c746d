package unnamed;

import java.util.List;

/**
 * State of the cutter's source around an in-editor cut: the file, its length and the marks. The
 * undo and redo lists hold these; CutTask fills resultPath, resultDuration and result.
 */
public class CutRequest {
    public String path;
    public long duration;
    public List<Long> marks;
    public String resultPath;
    public long resultDuration;
    /** 0 on success, else the VideoLib error code. */
    public int result = -1;
}
