/*
 * Thin Java wrapper over the native voicechanger library. The constructor creates a native
 * instance for a sample rate and channel count and keeps its handle, and each method forwards that
 * handle to a matching native function. Effects can be set one at a time (chorus, echo, flanger,
 * reverb, gain, pitch, rate) or all at once through switchPreset's packed array. Alongside live
 * input through pushPcm, the render methods take a file path and processed buffers. destroy frees
 * the native instance and zeroes the handle.
 */
package com.torsavia.videotomp3.voicechanger;

public class VoiceChangerEngine
{
    /**
     * Loads libvoicechanger.so when the class is first initialised, before any native method can
     * run.
     */
    static
    {
        System.loadLibrary("voicechanger");
    }

    /**
     * Opaque native pointer, where 0 means destroyed. It is volatile so that the zero written by
     * destroy on one thread is seen by other threads.
     */
    public volatile long handle;

    public VoiceChangerEngine(int sampleRateIn, int channels)
    {
        handle = nativeCreate(sampleRateIn, channels);
    }

    public final void flushInput()
    {
        nativeFlushInput(handle);
    }

    public final long getPlayedFrames()
    {
        return nativeGetPlayedFrames(handle);
    }

    /**
     * With no native instance, it returns samplesPerChannel as if the whole request had been
     * taken.
     */
    public final int pushPcm(float[] buffer, int offsetSamples, int samplesPerChannel)
    {
        if (handle == 0)
        {
            return samplesPerChannel;
        }
        return nativePushPcm(handle, buffer, offsetSamples, samplesPerChannel);
    }

    /**
     * Only the first call frees anything, since the handle is then set to 0 and later calls skip
     * the native call.
     */
    public final void destroy()
    {
        if (handle != 0)
        {
            nativeDestroy(handle);
            handle = 0;
        }
    }

    public final boolean renderBegin(String outputPath)
    {
        return nativeRenderBegin(handle, outputPath);
    }

    public final void renderEnd()
    {
        nativeRenderEnd(handle);
    }

    public final void renderPush(float[] buffer, int samplesPerChannel)
    {
        nativeRenderPush(handle, buffer, samplesPerChannel);
    }

    public final void setChorus(float depthMs, float rateHz, float mix, boolean enabled)
    {
        nativeSetChorus(handle, depthMs, rateHz, mix, enabled);
    }

    public final void setEcho(float timeMs, float feedback, float mix, float tightness, boolean enabled)
    {
        nativeSetEcho(handle, timeMs, feedback, mix, tightness, enabled);
    }

    public final void setFlanger(float depthMs, float rateHz, float mix, float feedback, boolean enabled)
    {
        nativeSetFlanger(handle, depthMs, rateHz, mix, feedback, enabled);
    }

    public final void setGain(float gainDb)
    {
        nativeSetGain(handle, gainDb);
    }

    public final void setPitchEngineDefault()
    {
        // Always passes pitch engine id 2 to the native side.
        nativeSetPitchEngine(handle, 2);
    }

    public final void setPitchRatio(float ratio)
    {
        nativeSetPitchRatio(handle, ratio);
    }

    public final void setPlayedFrames(long frames)
    {
        nativeSetPlayedFrames(handle, frames);
    }

    public final void setRate(float rate)
    {
        nativeSetRate(handle, rate);
    }

    public final void setReverb(float dryGainDb, float wetGainDb, float lpFreqHz, float highFreqRtRatio, float roomSize, boolean enabled)
    {
        nativeSetReverb(handle, dryGainDb, wetGainDb, lpFreqHz, highFreqRtRatio, roomSize, enabled);
    }

    public final boolean start()
    {
        return nativeStart(handle);
    }

    public final void stop()
    {
        nativeStop(handle);
    }

    /**
     * values is the packed 23-float parameter array, in the order that
     * AudioChangerActivity.applyEffect builds it.
     */
    public final void switchPreset(float[] values)
    {
        nativeSwitchPreset(handle, values);
    }

    private static native long nativeCreate(int sampleRate, int channelCount);

    private static native void nativeDestroy(long handle);

    private static native void nativeFlushInput(long handle);

    private static native long nativeGetPlayedFrames(long handle);

    private static native int nativePushPcm(long handle, float[] data, int offset, int samplesPerChannel);

    private static native boolean nativeRenderBegin(long handle, String outputPath);

    private static native void nativeRenderEnd(long handle);

    private static native void nativeRenderPush(long handle, float[] data, int samplesPerChannel);

    private static native void nativeSetChorus(long handle, float depthMs, float rateHz, float mix, boolean enabled);

    private static native void nativeSetEcho(long handle, float timeMs, float feedback, float mix, float tightness, boolean enabled);

    private static native void nativeSetFlanger(long handle, float depthMs, float rateHz, float mix, float feedback, boolean enabled);

    private static native void nativeSetGain(long handle, float gainDb);

    private static native void nativeSetPitchEngine(long handle, int engine);

    private static native void nativeSetPitchRatio(long handle, float ratio);

    private static native void nativeSetPitchSemitones(long handle, float semitones);

    private static native void nativeSetPlayedFrames(long handle, long frames);

    private static native void nativeSetRate(long handle, float rate);

    private static native void nativeSetReverb(long handle, float dryGainDb, float wetGainDb, float lpFreqHz, float highFreqRtRatio, float roomSize, boolean enabled);

    private static native boolean nativeStart(long handle);

    private static native void nativeStop(long handle);

    private static native void nativeSwitchPreset(long handle, float[] params);
}
