/*
 * Shows each mark time as a row with its 1-based number and formatted time, and highlights the row
 * matching the host AudioCutterNewActivity's selectedMarkIndex. A row tap writes the new selection
 * into that activity, syncs its seek bar, pauses its player and seeks its cut controller. The
 * delete icon hands the position and this same marks list to the listener. An Integer payload sets
 * a guide flag that keeps row 0 highlighted until another payload clears it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AudioCutterNewActivity;

import java.util.ArrayList;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * The cutter's list of marks: number and time of each mark, the selected one highlighted. A tap
 * selects the mark and moves playback there; the delete icon removes it. Payload 1 highlights
 * the first row for the mark guide, payload 2 restores it.
 */
public class MarkAdapter extends RecyclerView.Adapter<MarkAdapter.Holder> {
    private final Context context;
    private final OnMarkClickListener listener;
    /**
     * Entries must be Numbers, since binding and taps cast each one and read it with longValue.
     */
    public List marks = new ArrayList();
    private boolean guideHighlight;

    public MarkAdapter(Context context, OnMarkClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView indexText;
        final TextView timeText;
        final View deleteView;

        Holder(View itemView) {
            super(itemView);
            indexText = (TextView) itemView.findViewById(R.id.tv_mark_index);
            timeText = (TextView) itemView.findViewById(R.id.tv_mark_time);
            deleteView = itemView.findViewById(R.id.iv_mark_delete);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_cut_mark, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position, @NonNull List<Object> payloads) {
        // With several payloads the last Integer wins: 1 turns the flag on, and any other value,
        // such as 2, turns it off.
        for (Object payload : payloads) {
            if (payload instanceof Integer) {
                guideHighlight = (Integer) payload == 1;
            }
        }
        // The base class forwards to the two-argument bind, which repaints the row using the flag
        // just set.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        long time = ((Number) marks.get(position)).longValue();
        // Outside AudioCutterNewActivity the index is -1, so only the guide can highlight a row.
        int selected = context instanceof AudioCutterNewActivity ? ((AudioCutterNewActivity) context).selectedMarkIndex : -1;
        holder.indexText.setText(String.valueOf(position + 1));
        holder.timeText.setText(FormatUtils.formatTime(time, true));
        boolean highlight = position == selected || (guideHighlight && position == 0);
        // A zero background clears any highlight a recycled row kept from an earlier binding.
        holder.itemView.setBackgroundColor(highlight ? 0x3300BD7F : 0);
        // The position is read at click time, because the bound position goes stale after marks
        // are removed.
        holder.itemView.setOnClickListener(v -> onMarkTapped(holder.getAdapterPosition()));
        holder.deleteView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                listener.removeMark(pos, marks);
            }
        });
    }

    private void onMarkTapped(int pos) {
        if (pos == RecyclerView.NO_POSITION || !(context instanceof AudioCutterNewActivity)) {
            return;
        }
        AudioCutterNewActivity activity = (AudioCutterNewActivity) context;
        activity.selectedMarkIndex = pos;
        if (activity.seekBar != null) {
            activity.seekBar.setSelectedMarkIndex(pos);
        }
        if (activity.player != null) {
            activity.player.pause();
        }
        if (activity.cutController != null) {
            activity.cutController.seekTo(((Number) marks.get(pos)).longValue());
        }
        // Redraws every row so both the old and the new selection repaint.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return marks == null ? 0 : marks.size();
    }
}
