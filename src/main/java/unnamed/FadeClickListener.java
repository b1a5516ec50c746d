package unnamed;

import com.torsavia.videotomp3.AudioCutterNewActivity;

/** Applies the fade lengths chosen in the cutter's fade panel (kind 3) to the bean. */
public class FadeClickListener implements EffectDialogHelper.EffectListener {
    private final AudioCutterNewActivity activity;
    private final int type;

    public FadeClickListener(AudioCutterNewActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onEffectChosen(float fadeInMs, float fadeOutMs) {
        if (activity.cutController == null) {
            return;
        }
        activity.cutController.bean.fadeIn = (long) fadeInMs;
        activity.cutController.bean.fadeOut = (long) fadeOutMs;
    }
}
