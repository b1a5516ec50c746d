package unnamed;

import androidx.recyclerview.widget.GridLayoutManager;

import com.torsavia.videotomp3.voicechanger.AudioChangerActivity;

/** Presets take one of the three columns; the slider row and the footer take the whole width. */
public class EffectSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final AudioChangerActivity activity;

    public EffectSpanSizeLookup(AudioChangerActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        if (position >= 0 && position < activity.presetList.size() && activity.presetList.get(position) instanceof VoicePreset) {
            return 1;
        }
        return 3;
    }
}
