/*
 * Binds MediaItems to radio rows, keeps the checked row as a path, and owns at most one
 * MediaPlayer for previews. Every path that plays, resets, refreshes or releases first frees any
 * earlier player. setItems only stores the list, so rows change on the next notify from
 * setSelectedPath, refresh or the caller.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Rows of the sound chooser. A tap selects the sound, plays it once as a preview and tells the
 * listener; the phone's current sound (currentFolder) is labelled as such.
 */
public class ItemAdapter2 extends RecyclerView.Adapter<ItemAdapter2.Holder> implements View.OnClickListener {

    public interface ItemActionListener {
        /**
         * mode is the constructor's value and is passed back unchanged with every click.
         */
        void onItemClick(String audioPath, Uri uri, int mode);
    }

    private final Context context;
    /**
     * Rows whose path equals this get the current-sound label; null or empty labels none.
     */
    private String currentFolder;
    private final int mode;
    private List<MediaItem> items;
    /**
     * Compared with equals, so the check follows the path and not the position.
     */
    private String selectedPath;
    private ItemActionListener actionListener;
    /**
     * The single preview player, or null when nothing plays.
     */
    private MediaPlayer player;

    public ItemAdapter2(Context context, String currentFolder, int mode) {
        this.context = context;
        this.currentFolder = currentFolder;
        this.mode = mode;
    }

    public void setActionListener(ItemActionListener listener) {
        this.actionListener = listener;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    public void setSelectedPath(String path) {
        this.selectedPath = path;
        // This is a full redraw, because the rows of the old and new checks are not known by
        // position.
        notifyDataSetChanged();
    }

    /** Forgets the current-sound label. */
    public void clearFolder() {
        this.currentFolder = null;
    }

    /** Stops the preview. */
    public void reset() {
        stopPreview();
    }

    /** Stops the preview and redraws the rows. */
    public void refresh() {
        stopPreview();
        notifyDataSetChanged();
    }

    /** Stops the preview for good. */
    public void release() {
        stopPreview();
        actionListener = null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sound, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MediaItem item = items.get(position);
        holder.title.setText(item.getTitle());
        String info = item.getDuration() > 0 ? FormatUtils.formatDuration(item.getDuration()) : "";
        if (!TextUtils.isEmpty(currentFolder) && currentFolder.equals(item.getPath())) {
            // The current sound with a duration shows "duration | label", without one only the
            // label; with neither, the info line is hidden.
            info = TextUtils.isEmpty(info) ? context.getString(R.string.sound_current) : info + " | " + context.getString(R.string.sound_current);
        }
        holder.info.setText(info);
        holder.info.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
        holder.radio.setChecked(selectedPath != null && selectedPath.equals(item.getPath()));
        // The tag carries the item, so the adapter's single click handler can tell which row was
        // tapped.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!(v.getTag() instanceof MediaItem)) {
            return;
        }
        MediaItem item = (MediaItem) v.getTag();
        selectedPath = item.getPath();
        // A redraw clears the previous check.
        notifyDataSetChanged();
        play(item.getUri());
        if (actionListener != null) {
            actionListener.onItemClick(item.getPath(), item.getUri(), mode);
        }
    }

    private void play(Uri uri) {
        // Any earlier preview is freed first, so only one player exists at a time.
        stopPreview();
        if (uri == null) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(context, uri);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPreview();
                }
            });
            // prepare runs synchronously, so a click waits here until the source is ready.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure at any step frees the partly built player.
            stopPreview();
        }
    }

    private void stopPreview() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if release threw, so the next play builds a fresh player.
            player = null;
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final RadioButton radio;
        final TextView title;
        final TextView info;

        Holder(View view) {
            super(view);
            radio = view.findViewById(R.id.sound_radio);
            title = view.findViewById(R.id.sound_title);
            info = view.findViewById(R.id.sound_info);
        }
    }
}
