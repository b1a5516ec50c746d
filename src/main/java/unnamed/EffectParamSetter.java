package unnamed;

/**
 * Setters of the effect sliders, chosen by number: 0/1/8 pitch ratio, 2 echo feedback (slider
 * in %), 3 flanger mix (%), 4 flanger rate Hz, 5 flanger depth ms, 6 chorus rate Hz, 7 chorus
 * depth ms, 9 rate, 10 echo delay in samples at 44.1 kHz.
 */
public class EffectParamSetter implements ParamSetter {
    private final int which;

    public EffectParamSetter(int which) {
        this.which = which;
    }

    @Override
    public void apply(VoicePreset p, float value) {
        switch (which) {
            case 0:
            case 1:
            case 8:
                p.stage1Value1 = value;
                p.stage1Enabled = true;
                break;
            case 2:
                p.stage2Value2 = value / 100f;
                break;
            case 3:
                p.stage3Value3 = value / 100f;
                break;
            case 4:
                p.stage3Value2 = value;
                break;
            case 5:
                p.stage3Value1 = value;
                break;
            case 6:
                p.stage4Value2 = value;
                break;
            case 7:
                p.stage4Value1 = value;
                break;
            case 9:
                p.stage1Value2 = value;
                p.stage1Enabled = true;
                break;
            case 10:
                p.stage2Value1 = value * 1000f / 44100f;
                break;
            default:
                break;
        }
    }
}
