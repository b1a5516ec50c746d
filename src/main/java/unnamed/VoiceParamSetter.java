package unnamed;

/**
 * Setters of the pitch, echo and reverb sliders, chosen by number: 23 rate ("frequency"),
 * 24 reverb room size (slider in %), 25/27/29 pitch ratio, 26 echo time in ms (0 turns the echo
 * off), 28 pitch window in samples ("clarity").
 */
public class VoiceParamSetter implements ParamSetter {
    private final int which;

    public VoiceParamSetter(int which) {
        this.which = which;
    }

    @Override
    public void apply(VoicePreset p, float value) {
        switch (which) {
            case 23:
                p.stage1Value2 = value;
                p.stage1Enabled = true;
                break;
            case 24:
                p.stage5Value5 = value / 100f;
                break;
            case 25:
            case 27:
            case 29:
                p.stage1Value1 = value;
                p.stage1Enabled = true;
                break;
            case 26:
                p.stage2Value1 = value;
                p.stage2Enabled = value > 0f;
                break;
            case 28:
                p.stage1Value3 = value;
                break;
            default:
                break;
        }
    }
}
