package unnamed;

import com.torsavia.videotomp3.bean.MediaFileInfo;

import java.util.List;

/**
 * One folder group of the picker: the folder name, its media files, their count and the folder's
 * last-modified time. The first group ("All") holds every file.
 */
public class OnlineRingtoneInfo {
    public String name;
    public List<MediaFileInfo> mediaList;
    public int count;
    public long lastModified;
}
