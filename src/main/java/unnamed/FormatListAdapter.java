/*
 * Lists the converter's selected files, reading the activity's selectedMediaList on every count
 * and bind, so the activity must notify the adapter after changing that list. Each row shows the
 * name, an info line and a play/pause button whose tag is the row's item. One shared click handler
 * forwards taps to previewController, which tracks the item playing and its button.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AudioFormatActivity;
import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * The converter's file list (the activity's selectedMediaList): name, "duration | size | codec"
 * and a preview button driven by previewController.
 */
public class FormatListAdapter extends RecyclerView.Adapter<FormatListAdapter.Holder> implements View.OnClickListener {
    private final AudioFormatActivity activity;
    /**
     * Public and replaceable; when null, every row shows the play icon and button taps are
     * ignored.
     */
    public PreviewController previewController;

    public FormatListAdapter(AudioFormatActivity activity) {
        this.activity = activity;
        this.previewController = new PreviewController();
    }

    @Override
    public int getItemCount() {
        return activity.selectedMediaList == null ? 0 : activity.selectedMediaList.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_format_file, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MultiSelectMediaInfo item = (MultiSelectMediaInfo) activity.selectedMediaList.get(position);
        holder.name.setText(item.getFileName());
        // The info line starts with the duration (65300 ms gives "01:05"), then adds " | " plus
        // the output name and " | " plus the upper-cased target path, each only when it is not
        // null.
        StringBuilder info = new StringBuilder(FormatUtils.formatDuration(item.getDuration()));
        if (item.getOutputName() != null) {
            info.append(" | ").append(item.getOutputName());
        }
        if (item.getTargetPath() != null) {
            info.append(" | ").append(item.getTargetPath().toUpperCase());
        }
        holder.info.setText(info);
        boolean playing = previewController != null && previewController.isPlaying(item);
        holder.play.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        holder.play.setTag(item);
        holder.play.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (previewController == null || !(v.getTag() instanceof MultiSelectMediaInfo)) {
            return;
        }
        PreviewController controller = previewController;
        // The old button is saved before toggle replaces it so its icon can be reset to play when
        // another row was tapped; the tapped button's own icon is left to toggle.
        ImageView oldButton = controller.playButton;
        controller.toggle((MultiSelectMediaInfo) v.getTag(), (ImageView) v);
        if (oldButton != null && oldButton != v) {
            oldButton.setImageResource(R.drawable.ic_play);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView info;
        final ImageView play;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            info = itemView.findViewById(R.id.tv_info);
            play = itemView.findViewById(R.id.iv_play);
        }
    }
}
