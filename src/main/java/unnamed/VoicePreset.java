package unnamed;

/**
 * One of the nine voice effects of the voice changer and its engine parameters. The values are
 * sent to VoiceChangerEngine.switchPreset as 23 floats in stage order:
 * <ol>
 * <li>pitch: ratio, rate (speed and pitch together), window in samples ("clarity"), on;</li>
 * <li>echo: time ms, feedback 0..1, mix 0..1, tightness 0..1 (damping of the repeats), on;</li>
 * <li>flanger: depth ms, rate Hz, mix 0..1, feedback 0..1, on;</li>
 * <li>chorus: depth ms, rate Hz, mix 0..1, on;</li>
 * <li>reverb: dry gain dB, wet gain dB, low-pass Hz, high-frequency decay ratio, room size 0..1
 * (0 is off).</li>
 * </ol>
 * The constants are templates; the editor works on a copy().
 */
public class VoicePreset {
    public static final VoicePreset FIRST = new VoicePreset(1, "Original", false)
            .pitch(1.0f, 1.0f, 1024f, true).echo(0f, 0.35f, 0.4f, 0.3f, false);
    public static final VoicePreset SECOND = new VoicePreset(2, "Robot", false)
            .pitch(1.0f, 1.0f, 1024f, true).echo(12f, 0.82f, 0.6f, 0f, true);
    public static final VoicePreset THIRD = new VoicePreset(3, "Cave", false)
            .echo(12000f * 1000f / 44100f, 0.45f, 0.4f, 0.5f, true).reverb(0f, -6f, 6000f, 0.5f, 0.8f);
    public static final VoicePreset FOURTH = new VoicePreset(4, "Crowd", false)
            .chorus(32f, 0.66f, 0.5f, true);
    public static final VoicePreset FIFTH = new VoicePreset(5, "Monster", true)
            .pitch(0.836f, 1.0f, 1024f, true);
    public static final VoicePreset SIXTH = new VoicePreset(6, "Child", true)
            .pitch(1.5f, 1.0f, 1024f, true);
    public static final VoicePreset SEVENTH = new VoicePreset(7, "Chipmunk", true)
            .pitch(1.8f, 1.0f, 1024f, true);
    public static final VoicePreset EIGHTH = new VoicePreset(8, "Alien", true)
            .flanger(11f, 0.3f, 0.9f, 0.5f, true);
    public static final VoicePreset NINTH = new VoicePreset(9, "Drunk", true)
            .pitch(1.0f, 0.65f, 1024f, true);

    private static final VoicePreset[] ALL = {FIRST, SECOND, THIRD, FOURTH, FIFTH, SIXTH, SEVENTH, EIGHTH, NINTH};

    public final int id;
    public final String name;
    /** Pro presets are saved only by premium users or after a rewarded ad. */
    public final boolean isPro;

    public float stage1Value1 = 1.0f, stage1Value2 = 1.0f, stage1Value3 = 1024f;
    public boolean stage1Enabled;
    public float stage2Value1, stage2Value2, stage2Value3, stage2Value4;
    public boolean stage2Enabled;
    public float stage3Value1, stage3Value2, stage3Value3, stage3Value4;
    public boolean stage3Enabled;
    public float stage4Value1, stage4Value2, stage4Value3;
    public boolean stage4Enabled;
    public float stage5Value1, stage5Value2 = -60f, stage5Value3 = 8000f, stage5Value4 = 0.5f, stage5Value5;

    public VoicePreset(int id, String name, boolean isPro) {
        this.id = id;
        this.name = name;
        this.isPro = isPro;
    }

    private VoicePreset pitch(float ratio, float rate, float window, boolean on) {
        stage1Value1 = ratio;
        stage1Value2 = rate;
        stage1Value3 = window;
        stage1Enabled = on;
        return this;
    }

    private VoicePreset echo(float timeMs, float feedback, float mix, float tightness, boolean on) {
        stage2Value1 = timeMs;
        stage2Value2 = feedback;
        stage2Value3 = mix;
        stage2Value4 = tightness;
        stage2Enabled = on;
        return this;
    }

    private VoicePreset flanger(float depthMs, float rateHz, float mix, float feedback, boolean on) {
        stage3Value1 = depthMs;
        stage3Value2 = rateHz;
        stage3Value3 = mix;
        stage3Value4 = feedback;
        stage3Enabled = on;
        return this;
    }

    private VoicePreset chorus(float depthMs, float rateHz, float mix, boolean on) {
        stage4Value1 = depthMs;
        stage4Value2 = rateHz;
        stage4Value3 = mix;
        stage4Enabled = on;
        return this;
    }

    private VoicePreset reverb(float dryDb, float wetDb, float lowPassHz, float highRatio, float roomSize) {
        stage5Value1 = dryDb;
        stage5Value2 = wetDb;
        stage5Value3 = lowPassHz;
        stage5Value4 = highRatio;
        stage5Value5 = roomSize;
        return this;
    }

    /** A copy with the same id, name and values, for editing. */
    public VoicePreset copy() {
        VoicePreset p = new VoicePreset(id, name, isPro);
        p.pitch(stage1Value1, stage1Value2, stage1Value3, stage1Enabled);
        p.echo(stage2Value1, stage2Value2, stage2Value3, stage2Value4, stage2Enabled);
        p.flanger(stage3Value1, stage3Value2, stage3Value3, stage3Value4, stage3Enabled);
        p.chorus(stage4Value1, stage4Value2, stage4Value3, stage4Enabled);
        p.reverb(stage5Value1, stage5Value2, stage5Value3, stage5Value4, stage5Value5);
        return p;
    }

    /** The preset name of an id (used in output file names); "Voice" for an unknown id. */
    public static String nameOf(int id) {
        for (VoicePreset p : ALL) {
            if (p.id == id) {
                return p.name;
            }
        }
        return "Voice";
    }
}
