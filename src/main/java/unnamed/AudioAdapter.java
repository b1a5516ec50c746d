/*
 * Draws one row for each entry of the activity's items list, which it reads straight from the
 * activity on every count and bind. The activity owns that list, so after changing it the activity
 * must call refreshAll, refreshItem or updateProgress. Each row's state text is chosen in order:
 * waiting first, then converting, then the saved file's duration and size. A converting row shows
 * a percent only when progressEvent belongs to that row's task.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.format.AudioFormatSaveActivity;

import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Rows of the converter's save page (the activity's items): name and state (waiting, converting
 * with the last progress, or the saved file's duration and size).
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.Holder> {
    public final AudioFormatSaveActivity activity;
    private final OutputPathListener listener;
    /** Last progress event from the task queue. */
    public ConvertEvent progressEvent;

    public AudioAdapter(AudioFormatSaveActivity activity, OutputPathListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /** Redraws the row's state; kind 1 = a progress update. */
    public void updateProgress(int position, byte kind) {
        // Rebinding the row re-reads progressEvent, so the caller sets that field before calling
        // this.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before the activity has
        // its items.
        List items = activity.items;
        return items == null ? 0 : items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_format_save, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The cast expects every entry to be an AudioItem; any other type throws
        // ClassCastException here.
        AudioItem item = (AudioItem) activity.items.get(position);
        holder.name.setText(item.name);
        String state;
        if (item.waiting) {
            state = activity.getString(R.string.format_waiting);
        } else if (item.converting) {
            // Only one event is kept, for one task. For example, with mediaId 7 and progress 42,
            // row id 7 shows 42 and a converting row id 8 shows 0.
            int percent = progressEvent != null && progressEvent.mediaId == item.id ? progressEvent.progress : 0;
            state = activity.getString(R.string.format_converting, percent);
        } else {
            state = FormatUtils.formatDuration(item.duration) + " | " + StringUtils.formatSize(item.size);
        }
        holder.state.setText(state);
    }

    /**
     * Looks up the two text views once per inflated row, so binding does no view search.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            state = itemView.findViewById(R.id.tv_info);
        }
    }
}
