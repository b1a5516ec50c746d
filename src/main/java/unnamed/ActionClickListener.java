/*
 * Serves both editor screens from one listener. Each constructor stores its host as Object
 * together with a button number. onClick picks the handler by the host's runtime type, which then
 * acts on that screen's fields and methods according to the number. Numbers with no case do
 * nothing.
 */
package unnamed;

import android.view.View;

import com.torsavia.videotomp3.voicechanger.AudioChangerActivity;

/**
 * Button clicks of the editor screens, chosen by number. Voice changer: 0 toolbar back (asks
 * before leaving an opened file), 1 play / pause, 2 save (a pro effect first needs Pro or the
 * "VoiceEffectsAd" reward), 3 cancel the running export.
 */
public class ActionClickListener implements View.OnClickListener {
    private final Object host;
    private final int which;

    public ActionClickListener(AudioChangerActivity host, int which) {
        this.host = host;
        this.which = which;
    }

    /**
     * Cutter: 0 undo, 1 leave (after the exit dialog), 2 tap on the mark guide, 3 tap on the
     * onboarding guide (next step), 4 redo, 5 tap on the undo guide, 7 toolbar back.
     */
    public ActionClickListener(com.torsavia.videotomp3.AudioCutterNewActivity host, int which) {
        this.host = host;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        if (host instanceof AudioChangerActivity) {
            onChangerClick((AudioChangerActivity) host);
        } else if (host instanceof com.torsavia.videotomp3.AudioCutterNewActivity) {
            onCutterClick((com.torsavia.videotomp3.AudioCutterNewActivity) host);
        }
    }

    private void onCutterClick(com.torsavia.videotomp3.AudioCutterNewActivity a) {
        switch (which) {
            case 0:
                CutTask.stepHistory(a, true);
                break;
            case 1:
                a.finishWithResult();
                break;
            case 2:
                a.dismissTrimGuide();
                break;
            case 3:
                // Advances the onboarding before checking it: from step 4 the increment gives 5,
                // so the guide closes instead of showing another step.
                a.guideStep++;
                if (a.guideStep < 5) {
                    a.showGuideStep(a.guideStep, false);
                } else {
                    a.dismissOnboarding();
                }
                break;
            case 4:
                CutTask.stepHistory(a, false);
                break;
            case 5:
                a.dismissScaleGuide();
                break;
            case 7:
                a.onExitRequested();
                break;
            default:
                break;
        }
    }

    private void onChangerClick(AudioChangerActivity a) {
        switch (which) {
            case 0:
                if (a.isReady) {
                    a.showUndoDialog(1);
                } else {
                    a.finish();
                }
                break;
            case 1:
                // Ignored until an editor exists and the file is ready; then playback toggles on
                // the editor's isPlaying flag.
                if (a.audioEditor == null || !a.isReady) {
                    return;
                }
                if (a.audioEditor.isPlaying) {
                    a.audioEditor.pause();
                } else {
                    a.audioEditor.play();
                }
                break;
            case 2:
                if (!a.isReady) {
                    return;
                }
                // Logged before the gate, so a save tap is counted even when it only opens the
                // reward ad.
                AnalyticsLogger.logEvent("VoiceChangerEditPage", "VoiceChangerEditPage_Click_Save");
                // The ad is requested only when the preset is pro, the stored flag is off, a
                // bannerAd exists and it reports no access. If any of these fails, including a
                // null bannerAd, export starts directly.
                if (a.currentPreset.isPro && !Prefs.getBoolean("kmgJSgyY", false) && a.bannerAd != null && !a.bannerAd.hasAccess()) {
                    a.bannerAd.requestAd("VoiceEffectsAd");
                } else {
                    a.startExport();
                }
                break;
            case 3:
                // The flag is set before the task is told to cancel, and the button is disabled so
                // the cancel cannot be sent twice.
                a.isCancelled = true;
                if (a.exportTask != null) {
                    a.exportTask.cancel();
                }
                if (a.cancelButton != null) {
                    a.cancelButton.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }
}
