package unnamed;

/** Writes a slider's value into the matching parameter of the edited preset. */
public interface ParamSetter {
    void apply(VoicePreset params, float value);
}
