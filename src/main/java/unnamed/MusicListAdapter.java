/*
 * Lists the bundled tracks and previews them with one MediaPlayer shared by all rows. A track
 * counts as unlocked only when a non-empty copy of it exists in the local music folder, and
 * saveToLocal makes that copy from the assets. playingPosition records which row owns the player.
 * onClick either hands a locked track to the listener, toggles pause on the current row, or tears
 * down the old player and prepares a new one. Each change goes through notifyPlayState, which
 * redraws every row and reports the new state to the listener.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.bean.MediaFileInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of the bundled music tracks (AssetsMusicListActivity): cover and track from the app's
 * assets, a lock on tracks not yet saved to the local music folder. Tapping a saved track plays or
 * pauses it; tapping a locked one asks the listener to unlock it.
 */
public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.Holder> implements View.OnClickListener {

    /**
     * Implemented by the screen that holds the list; it is called on the main thread from row
     * clicks and from player completion.
     */
    public interface Listener {
        /**
         * position is playingPosition, which is -1 once the player was stopped or failed to start;
         * total is the current row count.
         */
        void onPlayStateChanged(int position, boolean isPlaying, int total);

        void onLockedItemClick(MediaFileInfo file);
    }

    private final Context context;
    private final Listener listener;
    private final LayoutInflater inflater;
    /**
     * Replaced wholesale by setData; getItemCount also tolerates a null list.
     */
    private List<MediaFileInfo> data = new ArrayList<>();
    /**
     * Both maps are keyed by the track's file name: artist name, and the asset path of its cover
     * image.
     */
    private HashMap<String, String> artists = new HashMap<>();
    private HashMap<String, String> covers = new HashMap<>();
    private MediaPlayer player;
    /**
     * Row whose track is loaded in player, or -1 when no player exists; it is only set after
     * start() succeeded.
     */
    private int playingPosition = -1;

    public MusicListAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public void setArtists(HashMap<String, String> artists) {
        this.artists = artists;
    }

    public void setCovers(HashMap<String, String> covers) {
        this.covers = covers;
    }

    public void setData(List<MediaFileInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    private static File localFile(String name) {
        return new File(CacheDirs.getLocalMusicDir(), name);
    }

    /** True when the track was saved to the local music folder. */
    public boolean isDownloaded(String name) {
        File file = localFile(name);
        // A zero-length file is treated as not saved, so an empty file left behind by a failed
        // copy keeps the track locked.
        return file.isFile() && file.length() > 0;
    }

    /** Copies the bundled track into the local music folder and scans it; true on success. */
    public boolean saveToLocal(String name) {
        File dest = localFile(name);
        File dir = dest.getParentFile();
        // mkdirs is only tried when the folder is missing, so an existing folder never fails this
        // step.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        if (!FileNameUtils.copyAsset(context.getAssets(), dest, name)) {
            return false;
        }
        RingtoneUtils.scanMediaFile(context, dest.getAbsolutePath());
        return true;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_assets_music, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MediaFileInfo info = data.get(position);
        String name = info.getFileName();
        holder.name.setText(FileNameUtils.stripExtension(name));
        String artist = artists.get(name);
        holder.artist.setText(artist == null ? "" : artist);
        holder.duration.setText(FormatUtils.formatDuration(info.getDuration()));
        // Holders are recycled, so the old image is cleared first; otherwise a row without a
        // cover, or with one that fails to decode, would show the previous row's picture.
        holder.cover.setImageBitmap(null);
        String cover = covers.get(name);
        if (cover != null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(cover);
                holder.cover.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (Exception ignored) {
                // no cover bundled
            } finally {
                FileNameUtils.closeQuietly(in);
            }
        }
        boolean saved = isDownloaded(name);
        // Both checks are needed: a paused or finished player on this row shows the play icon, not
        // pause.
        boolean playing = position == playingPosition && player != null && player.isPlaying();
        holder.state.setImageResource(!saved ? R.drawable.music_locked
                : playing ? R.drawable.music_pause : R.drawable.music_play);
        // The row index is stored as the tag because one listener, the adapter itself, serves
        // every row.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // The tag comes from the last bind, so it is checked against the current size in case the
        // data shrank since.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        MediaFileInfo info = data.get(position);
        if (!isDownloaded(info.getFileName())) {
            // Any preview is stopped before the unlock request, so nothing keeps playing behind
            // the unlock flow.
            stopPlaying();
            if (listener != null) {
                listener.onLockedItemClick(info);
            }
            return;
        }
        // Tapping the row that already owns the player only pauses or resumes it, keeping the
        // position instead of preparing again.
        if (position == playingPosition && player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            notifyPlayState();
            return;
        }
        stopPlaying();
        try {
            player = new MediaPlayer();
            String path = info.getFilePath();
            // Paths prefixed with "assets/" are read from the APK: for "assets/music/a.mp3" the
            // asset "music/a.mp3" is opened, and its offset and length are passed because the data
            // sits inside a larger file.
            if (path != null && path.startsWith("assets/")) {
                AssetFileDescriptor fd = context.getAssets().openFd(path.substring("assets/".length()));
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(path);
            }
            // On completion playingPosition is kept, so the row shows play and a second tap
            // restarts through player.start().
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    notifyPlayState();
                }
            });
            // prepare() is synchronous and blocks the calling main thread until the track is
            // ready.
            player.prepare();
            player.start();
            playingPosition = position;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed load releases the half-built player and resets playingPosition to -1.
            stopPlaying();
        }
        // Runs after both success and failure, so the listener always hears the outcome of a tap.
        notifyPlayState();
    }

    private void notifyPlayState() {
        // The whole list is refreshed because both the old and the new playing row change their
        // icon.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onPlayStateChanged(playingPosition, player != null && player.isPlaying(), getItemCount());
        }
    }

    /** Stops and frees the preview player. */
    public void stopPlaying() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
            playingPosition = -1;
            // Only refreshes when a player existed, so calling stopPlaying with nothing loaded
            // redraws nothing.
            notifyDataSetChanged();
        }
    }

    public void release() {
        stopPlaying();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView artist;
        final TextView duration;
        final ImageView state;

        Holder(View view) {
            super(view);
            cover = view.findViewById(R.id.music_cover);
            name = view.findViewById(R.id.music_name);
            artist = view.findViewById(R.id.music_artist);
            duration = view.findViewById(R.id.music_duration);
            state = view.findViewById(R.id.music_state);
        }
    }
}
