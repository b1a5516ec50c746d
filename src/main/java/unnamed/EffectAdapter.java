/*
 * Binds the activity's mixed presetList to three row kinds, choosing each row's type from the
 * object stored at that position. Preset taps apply the effect through the activity and start the
 * preview. The controls row is rebuilt from the activity's controls and controlValues on every
 * bind, with one SeekBar per control.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.voicechanger.AudioChangerActivity;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * The voice changer's grid (presetList): preset tiles (the selected one highlighted, pro ones
 * badged unless the user is Pro), the slider row of the selected preset (AudioChangerActivity's
 * adMarker entry, placed after the selected preset's row) and the footer.
 */
public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PRESET = 0;
    private static final int TYPE_CONTROLS = 1;
    private static final int TYPE_FOOTER = 2;

    private final Context context;
    private final AudioChangerActivity activity;

    public EffectAdapter(Context context, AudioChangerActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return activity.presetList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = activity.presetList.get(position);
        if (item instanceof VoicePreset) {
            return TYPE_PRESET;
        }
        // Anything that is neither a preset nor the adMarker object, compared by identity, is
        // shown as the footer.
        return item == AudioChangerActivity.adMarker ? TYPE_CONTROLS : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layout;
        if (viewType == TYPE_PRESET) {
            layout = R.layout.item_voice_preset;
        } else if (viewType == TYPE_CONTROLS) {
            layout = R.layout.item_voice_controls;
        } else {
            layout = R.layout.item_voice_footer;
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view;
        // binding looks views up by id each time.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = activity.presetList.get(position);
        View view = holder.itemView;
        if (item instanceof VoicePreset) {
            final VoicePreset preset = (VoicePreset) item;
            ((TextView) view.findViewById(R.id.preset_name)).setText(preset.name);
            // Selection is by identity with currentPreset, so only that object is highlighted.
            boolean selected = preset == activity.currentPreset;
            view.findViewById(R.id.preset_bg).setBackgroundColor(selected ? 0xFF426BF6 : 0xFF1E1E24);
            ImageView pro = view.findViewById(R.id.preset_pro);
            // The badge shows for a pro preset only while the stored flag read here is false.
            pro.setVisibility(preset.isPro && !Prefs.getBoolean("kmgJSgyY", false) ? View.VISIBLE : View.GONE);
            view.setOnClickListener(v -> {
                // Taps before the activity is ready are ignored.
                if (!activity.isReady) {
                    return;
                }
                AnalyticsLogger.logEvent("VoiceChangerEditPage", "Click_" + preset.name);
                // The same stored flag goes to applyEffect as its third argument.
                activity.applyEffect(preset, true, Prefs.getBoolean("kmgJSgyY", false));
                // The chosen preset is heard at once: the preview starts if it was not playing.
                if (activity.audioEditor != null && !activity.audioEditor.isPlaying) {
                    activity.audioEditor.play();
                }
            });
        } else if (item == AudioChangerActivity.adMarker) {
            LinearLayout container = (LinearLayout) view;
            // Rows are cleared first because a recycled holder still holds the rows of its last
            // bind.
            container.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; i < activity.controls.size(); i++) {
                EffectControl control = (EffectControl) activity.controls.get(i);
                View row = inflater.inflate(R.layout.item_voice_control, container, false);
                ((TextView) row.findViewById(R.id.control_label)).setText(control.labelRes);
                SeekBar seekBar = row.findViewById(R.id.control_seek);
                seekBar.setMax(100);
                // A saved value is used where controlValues has an entry for the index; a control
                // past its end starts at its default progress.
                seekBar.setProgress(i < activity.controlValues.length ? activity.controlValues[i] : control.defaultProgress());
                // The listener gets the control's 1-based number, i + 1.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(activity, i + 1));
                container.addView(row);
            }
        }
    }
}
