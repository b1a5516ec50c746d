/*
 * Stand-in for the native voice-effects library "voicechanger" (libvoicechanger.so) that the app
 * shipped and that cannot be had. It implements the JNI functions declared by
 * com.torsavia.videotomp3.voicechanger.VoiceChangerEngine with real DSP on the interleaved float
 * PCM pushed into it: rate (speed and pitch together, linear resampling), pitch ratio (two-tap
 * delay-line shifter with a triangular crossfade, window = "clarity" in samples), chorus (three
 * voices), flanger, echo (damped feedback delay), reverb (Freeverb-style combs and allpasses) and
 * gain.
 *
 * Playback: pushed PCM is processed into an output ring that a playback thread drains in real
 * time after start(). There is no sound device on a build host, so the drained audio is dropped;
 * the thread only keeps the clock (played frames, counted in source frames) as a device would.
 * Rendering (renderBegin/Push/End) runs the same chain on its own state and writes a 16-bit PCM
 * WAV file.
 *
 * switchPreset takes 23 floats in stage order (see unnamed.VoicePreset):
 *   [0..3]   pitch: ratio, rate, window samples, on
 *   [4..8]   echo: time ms, feedback, mix, tightness, on
 *   [9..13]  flanger: depth ms, rate Hz, mix, feedback, on
 *   [14..17] chorus: depth ms, rate Hz, mix, on
 *   [18..22] reverb: dry dB, wet dB, low-pass Hz, high-frequency decay ratio, room size (0 = off)
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_CH 8
#define PITCH_BUF 8192          /* > largest window + 2 */
#define MOD_BUF_SEC 0.12f       /* chorus / flanger delay line */
#define ECHO_BUF_SEC 2.1f
#define NUM_COMBS 4
#define NUM_ALLPASS 2
#define RING_SEC 0.5f

typedef struct {
    float pitch_ratio, rate, window;
    int pitch_on;
    float echo_ms, echo_fb, echo_mix, echo_tight;
    int echo_on;
    float fl_depth, fl_rate, fl_mix, fl_fb;
    int fl_on;
    float ch_depth, ch_rate, ch_mix;
    int ch_on;
    float rv_dry_db, rv_wet_db, rv_lp_hz, rv_hf_ratio, rv_room;
    int rv_on;
    float gain_db;
    int pitch_engine;
} Params;

typedef struct {
    float *buf;
    int len, idx;
    float store;
} Comb;

typedef struct {
    float *buf;
    int len, idx;
} Allpass;

typedef struct {
    int sr, ch;
    /* rate */
    double rs_pos;
    float rs_prev[MAX_CH];
    int rs_have_prev;
    /* pitch */
    float *pitch_buf;           /* PITCH_BUF * ch */
    int pitch_w;
    double pitch_d;
    /* chorus / flanger */
    float *mod_buf;             /* mod_len * ch, shared write position */
    float *fl_buf;
    int mod_len, mod_w;
    double ch_phase, fl_phase;
    /* echo */
    float *echo_buf;
    int echo_len, echo_w;
    float echo_lp[MAX_CH];
    /* reverb */
    Comb combs[MAX_CH][NUM_COMBS];
    Allpass aps[MAX_CH][NUM_ALLPASS];
} Chain;

typedef struct {
    int sr, ch;
    Params p;
    Chain play, render;
    pthread_mutex_t lock;
    /* playback ring of processed frames */
    float *ring;
    int ring_cap, ring_r, ring_count;
    double played;              /* source frames played */
    pthread_t thread;
    int thread_running, playing;
    /* rendering */
    FILE *wav;
    uint32_t wav_frames;
    float *scratch;
    int scratch_cap;
} Engine;

static const int COMB_TUNING[NUM_COMBS] = {1116, 1188, 1277, 1356};
static const int ALLPASS_TUNING[NUM_ALLPASS] = {556, 441};

static float db_to_lin(float db) { return powf(10.f, db / 20.f); }

static float clampf(float v, float lo, float hi) { return v < lo ? lo : (v > hi ? hi : v); }

static void params_default(Params *p) {
    memset(p, 0, sizeof(*p));
    p->pitch_ratio = 1.f;
    p->rate = 1.f;
    p->window = 1024.f;
    p->echo_fb = 0.3f;
    p->echo_mix = 0.4f;
    p->rv_wet_db = -60.f;
    p->rv_lp_hz = 8000.f;
    p->rv_hf_ratio = 0.5f;
    p->pitch_engine = 2;
}

static void chain_init(Chain *c, int sr, int ch) {
    memset(c, 0, sizeof(*c));
    c->sr = sr;
    c->ch = ch;
    c->pitch_buf = calloc((size_t) PITCH_BUF * ch, sizeof(float));
    c->mod_len = (int) (MOD_BUF_SEC * sr) + 2;
    c->mod_buf = calloc((size_t) c->mod_len * ch, sizeof(float));
    c->fl_buf = calloc((size_t) c->mod_len * ch, sizeof(float));
    c->echo_len = (int) (ECHO_BUF_SEC * sr) + 2;
    c->echo_buf = calloc((size_t) c->echo_len * ch, sizeof(float));
    for (int k = 0; k < ch; k++) {
        int spread = (k % 2) * 23;
        for (int i = 0; i < NUM_COMBS; i++) {
            int len = (int) ((COMB_TUNING[i] + spread) * (float) sr / 44100.f);
            c->combs[k][i].len = len < 1 ? 1 : len;
            c->combs[k][i].buf = calloc((size_t) c->combs[k][i].len, sizeof(float));
        }
        for (int i = 0; i < NUM_ALLPASS; i++) {
            int len = (int) ((ALLPASS_TUNING[i] + spread) * (float) sr / 44100.f);
            c->aps[k][i].len = len < 1 ? 1 : len;
            c->aps[k][i].buf = calloc((size_t) c->aps[k][i].len, sizeof(float));
        }
    }
}

static void chain_reset(Chain *c) {
    int ch = c->ch;
    c->rs_pos = 0;
    c->rs_have_prev = 0;
    memset(c->rs_prev, 0, sizeof(c->rs_prev));
    memset(c->pitch_buf, 0, sizeof(float) * PITCH_BUF * ch);
    c->pitch_w = 0;
    c->pitch_d = 0;
    memset(c->mod_buf, 0, sizeof(float) * c->mod_len * ch);
    memset(c->fl_buf, 0, sizeof(float) * c->mod_len * ch);
    c->mod_w = 0;
    c->ch_phase = 0;
    c->fl_phase = 0;
    memset(c->echo_buf, 0, sizeof(float) * c->echo_len * ch);
    c->echo_w = 0;
    memset(c->echo_lp, 0, sizeof(c->echo_lp));
    for (int k = 0; k < ch; k++) {
        for (int i = 0; i < NUM_COMBS; i++) {
            memset(c->combs[k][i].buf, 0, sizeof(float) * c->combs[k][i].len);
            c->combs[k][i].idx = 0;
            c->combs[k][i].store = 0;
        }
        for (int i = 0; i < NUM_ALLPASS; i++) {
            memset(c->aps[k][i].buf, 0, sizeof(float) * c->aps[k][i].len);
            c->aps[k][i].idx = 0;
        }
    }
}

static void chain_free(Chain *c) {
    free(c->pitch_buf);
    free(c->mod_buf);
    free(c->fl_buf);
    free(c->echo_buf);
    for (int k = 0; k < c->ch; k++) {
        for (int i = 0; i < NUM_COMBS; i++) free(c->combs[k][i].buf);
        for (int i = 0; i < NUM_ALLPASS; i++) free(c->aps[k][i].buf);
    }
}

/* Linear-interpolated read `delay` samples behind write position w of a ring of len frames. */
static float ring_read(const float *buf, int len, int ch, int k, int w, float delay) {
    float pos = (float) w - delay;
    while (pos < 0) pos += (float) len;
    int i0 = (int) pos;
    float frac = pos - (float) i0;
    int i1 = i0 + 1;
    if (i0 >= len) i0 -= len;
    if (i1 >= len) i1 -= len;
    return buf[i0 * ch + k] * (1.f - frac) + buf[i1 * ch + k] * frac;
}

/* Runs one frame (in place) through pitch, chorus, flanger, echo, reverb and gain. */
static void process_frame(Chain *c, const Params *p, float *f) {
    int ch = c->ch;
    float sr = (float) c->sr;

    /* pitch */
    if (p->pitch_on && fabsf(p->pitch_ratio - 1.f) > 1e-4f) {
        float W = clampf(p->window, 128.f, (float) (PITCH_BUF - 4));
        float ratio = clampf(p->pitch_ratio, 0.25f, 4.f);
        for (int k = 0; k < ch; k++) c->pitch_buf[c->pitch_w * ch + k] = f[k];
        if (c->pitch_d >= W || c->pitch_d < 0) c->pitch_d = fmod(c->pitch_d, W) + (c->pitch_d < 0 ? W : 0);
        float d1 = (float) c->pitch_d;
        float d2 = d1 + W * 0.5f;
        if (d2 >= W) d2 -= W;
        float half = W * 0.5f;
        float g1 = 1.f - fabsf(d1 - half) / half;
        float g2 = 1.f - fabsf(d2 - half) / half;
        for (int k = 0; k < ch; k++) {
            float a = ring_read(c->pitch_buf, PITCH_BUF, ch, k, c->pitch_w, d1 + 1.f);
            float b = ring_read(c->pitch_buf, PITCH_BUF, ch, k, c->pitch_w, d2 + 1.f);
            f[k] = a * g1 + b * g2;
        }
        c->pitch_w = (c->pitch_w + 1) % PITCH_BUF;
        c->pitch_d += 1.0 - ratio;
        while (c->pitch_d < 0) c->pitch_d += W;
        while (c->pitch_d >= W) c->pitch_d -= W;
    }

    /* chorus and flanger share the write position of their delay lines */
    for (int k = 0; k < ch; k++) c->mod_buf[c->mod_w * ch + k] = f[k];
    if (p->ch_on && p->ch_mix > 0.f) {
        float depth = clampf(p->ch_depth, 0.f, 50.f) * sr / 1000.f;
        float base = 0.01f * sr;
        float mix = clampf(p->ch_mix, 0.f, 1.f);
        for (int k = 0; k < ch; k++) {
            float wet = 0.f;
            for (int v = 0; v < 3; v++) {
                double ph = c->ch_phase + v / 3.0 + k * 0.25;
                float d = base + depth * 0.5f * (1.f + (float) sin(2.0 * M_PI * ph));
                wet += ring_read(c->mod_buf, c->mod_len, ch, k, c->mod_w, d);
            }
            wet /= 3.f;
            f[k] = (1.f - mix) * f[k] + mix * 0.5f * (f[k] + wet) * 1.4f;
        }
        c->ch_phase += clampf(p->ch_rate, 0.01f, 20.f) / sr;
        if (c->ch_phase >= 1.0) c->ch_phase -= 1.0;
    }
    if (p->fl_on && p->fl_mix > 0.f) {
        float depth = clampf(p->fl_depth, 0.f, 50.f) * sr / 1000.f;
        float base = 0.0005f * sr;
        float mix = clampf(p->fl_mix, 0.f, 1.f);
        float fb = clampf(p->fl_fb, 0.f, 0.95f);
        float d = base + depth * 0.5f * (1.f + (float) sin(2.0 * M_PI * c->fl_phase));
        for (int k = 0; k < ch; k++) {
            float y = ring_read(c->fl_buf, c->mod_len, ch, k, c->mod_w, d);
            c->fl_buf[c->mod_w * ch + k] = f[k] + fb * y;
            f[k] = (f[k] + mix * y) / (1.f + mix);
        }
        c->fl_phase += clampf(p->fl_rate, 0.01f, 20.f) / sr;
        if (c->fl_phase >= 1.0) c->fl_phase -= 1.0;
    } else {
        for (int k = 0; k < ch; k++) c->fl_buf[c->mod_w * ch + k] = f[k];
    }
    c->mod_w = (c->mod_w + 1) % c->mod_len;

    /* echo */
    if (p->echo_on && p->echo_ms >= 1.f) {
        float d = clampf(p->echo_ms, 1.f, 2000.f) * sr / 1000.f;
        float fb = clampf(p->echo_fb, 0.f, 0.95f);
        float mix = clampf(p->echo_mix, 0.f, 1.f);
        float tight = clampf(p->echo_tight, 0.f, 0.99f);
        for (int k = 0; k < ch; k++) {
            float y = ring_read(c->echo_buf, c->echo_len, ch, k, c->echo_w, d);
            c->echo_lp[k] = y * (1.f - tight) + c->echo_lp[k] * tight;
            c->echo_buf[c->echo_w * ch + k] = f[k] + fb * c->echo_lp[k];
            f[k] = f[k] + mix * y;
        }
    } else {
        for (int k = 0; k < ch; k++) c->echo_buf[c->echo_w * ch + k] = f[k];
    }
    c->echo_w = (c->echo_w + 1) % c->echo_len;

    /* reverb */
    if (p->rv_on && p->rv_room > 0.f) {
        float room = 0.7f + 0.28f * clampf(p->rv_room, 0.f, 1.f);
        /* damping from the low-pass corner, raised by a low high-frequency decay ratio */
        float damp = expf(-2.f * (float) M_PI * clampf(p->rv_lp_hz, 100.f, sr * 0.45f) / sr);
        damp = clampf(damp + (1.f - clampf(p->rv_hf_ratio, 0.f, 1.f)) * 0.3f, 0.f, 0.95f);
        float dry = db_to_lin(p->rv_dry_db);
        float wet = db_to_lin(p->rv_wet_db);
        for (int k = 0; k < ch; k++) {
            float in = f[k] * 0.015f;
            float acc = 0.f;
            for (int i = 0; i < NUM_COMBS; i++) {
                Comb *cb = &c->combs[k][i];
                float y = cb->buf[cb->idx];
                cb->store = y * (1.f - damp) + cb->store * damp;
                cb->buf[cb->idx] = in + cb->store * room;
                if (++cb->idx >= cb->len) cb->idx = 0;
                acc += y;
            }
            for (int i = 0; i < NUM_ALLPASS; i++) {
                Allpass *ap = &c->aps[k][i];
                float b = ap->buf[ap->idx];
                float out = -acc + b;
                ap->buf[ap->idx] = acc + b * 0.5f;
                if (++ap->idx >= ap->len) ap->idx = 0;
                acc = out;
            }
            f[k] = f[k] * dry + acc * wet * 3.f;
        }
    }

    /* gain and clipping */
    float g = db_to_lin(p->gain_db);
    for (int k = 0; k < ch; k++) f[k] = clampf(f[k] * g, -1.f, 1.f);
}

/* Rate-resamples `frames` input frames and processes them; returns the frames written to out. */
static int chain_process(Chain *c, const Params *p, const float *in, int frames, float *out, int out_cap) {
    int ch = c->ch;
    double rate = (p->pitch_on ? clampf(p->rate, 0.25f, 4.f) : 1.f);
    int n = 0;
    float frame[MAX_CH];
    for (int i = 0; i < frames; i++) {
        const float *cur = in + (size_t) i * ch;
        if (!c->rs_have_prev) {
            memcpy(c->rs_prev, cur, sizeof(float) * ch);
            c->rs_have_prev = 1;
            c->rs_pos = 0;
            continue;
        }
        while (c->rs_pos < 1.0 && n < out_cap) {
            float t = (float) c->rs_pos;
            for (int k = 0; k < ch; k++) frame[k] = c->rs_prev[k] + (cur[k] - c->rs_prev[k]) * t;
            process_frame(c, p, frame);
            memcpy(out + (size_t) n * ch, frame, sizeof(float) * ch);
            n++;
            c->rs_pos += rate;
        }
        c->rs_pos -= 1.0;
        memcpy(c->rs_prev, cur, sizeof(float) * ch);
    }
    return n;
}

static int max_out_frames(const Params *p, int frames) {
    double rate = p->pitch_on ? clampf(p->rate, 0.25f, 4.f) : 1.f;
    return (int) ceil(frames / rate) + 2;
}

static float *scratch_for(Engine *e, int frames) {
    if (frames > e->scratch_cap) {
        free(e->scratch);
        e->scratch = malloc(sizeof(float) * (size_t) frames * e->ch);
        e->scratch_cap = frames;
    }
    return e->scratch;
}

static double now_sec(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* The output "device": drains the ring in real time while playing. */
static void *playback_main(void *arg) {
    Engine *e = arg;
    double last = now_sec();
    double owed = 0;
    for (;;) {
        struct timespec sl = {0, 10 * 1000 * 1000};
        nanosleep(&sl, NULL);
        pthread_mutex_lock(&e->lock);
        if (!e->playing) {
            pthread_mutex_unlock(&e->lock);
            break;
        }
        double t = now_sec();
        owed += (t - last) * e->sr;
        last = t;
        int want = (int) owed;
        int take = want < e->ring_count ? want : e->ring_count;
        if (take > 0) {
            e->ring_r = (e->ring_r + take) % e->ring_cap;
            e->ring_count -= take;
            double rate = e->p.pitch_on ? clampf(e->p.rate, 0.25f, 4.f) : 1.f;
            e->played += take * rate;
        }
        /* an empty ring stalls the clock instead of running ahead */
        owed = e->ring_count == 0 ? 0 : owed - take;
        pthread_mutex_unlock(&e->lock);
    }
    return NULL;
}

static void apply_preset(Params *p, const float *v) {
    p->pitch_ratio = v[0];
    p->rate = v[1];
    p->window = v[2];
    p->pitch_on = v[3] != 0.f;
    p->echo_ms = v[4];
    p->echo_fb = v[5];
    p->echo_mix = v[6];
    p->echo_tight = v[7];
    p->echo_on = v[8] != 0.f;
    p->fl_depth = v[9];
    p->fl_rate = v[10];
    p->fl_mix = v[11];
    p->fl_fb = v[12];
    p->fl_on = v[13] != 0.f;
    p->ch_depth = v[14];
    p->ch_rate = v[15];
    p->ch_mix = v[16];
    p->ch_on = v[17] != 0.f;
    p->rv_dry_db = v[18];
    p->rv_wet_db = v[19];
    p->rv_lp_hz = v[20];
    p->rv_hf_ratio = v[21];
    p->rv_room = v[22];
    p->rv_on = v[22] > 0.f;
}

static void write_wav_header(FILE *f, int sr, int ch, uint32_t frames) {
    uint32_t data = frames * (uint32_t) ch * 2u;
    uint32_t riff = 36u + data;
    uint32_t byte_rate = (uint32_t) sr * ch * 2u;
    uint16_t block = (uint16_t) (ch * 2);
    uint16_t fmt = 1, chans = (uint16_t) ch, bits = 16;
    uint32_t fmt_len = 16, rate = (uint32_t) sr;
    fseek(f, 0, SEEK_SET);
    fwrite("RIFF", 1, 4, f);
    fwrite(&riff, 4, 1, f);
    fwrite("WAVEfmt ", 1, 8, f);
    fwrite(&fmt_len, 4, 1, f);
    fwrite(&fmt, 2, 1, f);
    fwrite(&chans, 2, 1, f);
    fwrite(&rate, 4, 1, f);
    fwrite(&byte_rate, 4, 1, f);
    fwrite(&block, 2, 1, f);
    fwrite(&bits, 2, 1, f);
    fwrite("data", 1, 4, f);
    fwrite(&data, 4, 1, f);
}

#define ENGINE(h) ((Engine *) (intptr_t) (h))
#define JNIFN(name) Java_com_torsavia_videotomp3_voicechanger_VoiceChangerEngine_##name

JNIEXPORT jlong JNICALL JNIFN(nativeCreate)(JNIEnv *env, jclass cls, jint sampleRate, jint channelCount) {
    if (sampleRate <= 0 || channelCount <= 0 || channelCount > MAX_CH) return 0;
    Engine *e = calloc(1, sizeof(Engine));
    if (!e) return 0;
    e->sr = sampleRate;
    e->ch = channelCount;
    params_default(&e->p);
    chain_init(&e->play, sampleRate, channelCount);
    chain_init(&e->render, sampleRate, channelCount);
    pthread_mutex_init(&e->lock, NULL);
    e->ring_cap = (int) (RING_SEC * sampleRate);
    e->ring = calloc((size_t) e->ring_cap * channelCount, sizeof(float));
    return (jlong) (intptr_t) e;
}

static void stop_thread(Engine *e) {
    int join = 0;
    pthread_mutex_lock(&e->lock);
    e->playing = 0;
    if (e->thread_running) {
        e->thread_running = 0;
        join = 1;
    }
    pthread_mutex_unlock(&e->lock);
    if (join) pthread_join(e->thread, NULL);
}

JNIEXPORT void JNICALL JNIFN(nativeDestroy)(JNIEnv *env, jclass cls, jlong handle) {
    Engine *e = ENGINE(handle);
    if (!e) return;
    stop_thread(e);
    if (e->wav) {
        write_wav_header(e->wav, e->sr, e->ch, e->wav_frames);
        fclose(e->wav);
    }
    chain_free(&e->play);
    chain_free(&e->render);
    free(e->ring);
    free(e->scratch);
    pthread_mutex_destroy(&e->lock);
    free(e);
}

JNIEXPORT void JNICALL JNIFN(nativeFlushInput)(JNIEnv *env, jclass cls, jlong handle) {
    Engine *e = ENGINE(handle);
    if (!e) return;
    pthread_mutex_lock(&e->lock);
    e->ring_r = 0;
    e->ring_count = 0;
    chain_reset(&e->play);
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT jlong JNICALL JNIFN(nativeGetPlayedFrames)(JNIEnv *env, jclass cls, jlong handle) {
    Engine *e = ENGINE(handle);
    if (!e) return 0;
    pthread_mutex_lock(&e->lock);
    jlong v = (jlong) e->played;
    pthread_mutex_unlock(&e->lock);
    return v;
}

JNIEXPORT void JNICALL JNIFN(nativeSetPlayedFrames)(JNIEnv *env, jclass cls, jlong handle, jlong frames) {
    Engine *e = ENGINE(handle);
    if (!e) return;
    pthread_mutex_lock(&e->lock);
    e->played = (double) frames;
    pthread_mutex_unlock(&e->lock);
}

/* Accepts as many frames as the ring has room for after processing; returns that count. */
JNIEXPORT jint JNICALL JNIFN(nativePushPcm)(JNIEnv *env, jclass cls, jlong handle, jfloatArray data, jint offset, jint samplesPerChannel) {
    Engine *e = ENGINE(handle);
    if (!e || samplesPerChannel <= 0) return samplesPerChannel;
    jsize len = (*env)->GetArrayLength(env, data);
    if (offset < 0 || offset + (jlong) samplesPerChannel * e->ch > len) return 0;
    pthread_mutex_lock(&e->lock);
    int room = e->ring_cap - e->ring_count;
    double rate = e->p.pitch_on ? clampf(e->p.rate, 0.25f, 4.f) : 1.f;
    int accept = (int) ((room - 2) * rate);
    if (accept > samplesPerChannel) accept = samplesPerChannel;
    if (accept <= 0) {
        pthread_mutex_unlock(&e->lock);
        return 0;
    }
    float *in = malloc(sizeof(float) * (size_t) accept * e->ch);
    (*env)->GetFloatArrayRegion(env, data, offset, accept * e->ch, in);
    int cap = max_out_frames(&e->p, accept);
    float *out = scratch_for(e, cap);
    int n = chain_process(&e->play, &e->p, in, accept, out, cap);
    if (n > room) n = room;
    for (int i = 0; i < n; i++) {
        int w = (e->ring_r + e->ring_count) % e->ring_cap;
        memcpy(e->ring + (size_t) w * e->ch, out + (size_t) i * e->ch, sizeof(float) * e->ch);
        e->ring_count++;
    }
    pthread_mutex_unlock(&e->lock);
    free(in);
    return accept;
}

JNIEXPORT jboolean JNICALL JNIFN(nativeStart)(JNIEnv *env, jclass cls, jlong handle) {
    Engine *e = ENGINE(handle);
    if (!e) return JNI_FALSE;
    pthread_mutex_lock(&e->lock);
    if (e->thread_running) {
        pthread_mutex_unlock(&e->lock);
        return JNI_TRUE;
    }
    e->playing = 1;
    e->thread_running = 1;
    int rc = pthread_create(&e->thread, NULL, playback_main, e);
    if (rc != 0) {
        e->playing = 0;
        e->thread_running = 0;
    }
    pthread_mutex_unlock(&e->lock);
    return rc == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL JNIFN(nativeStop)(JNIEnv *env, jclass cls, jlong handle) {
    Engine *e = ENGINE(handle);
    if (!e) return;
    stop_thread(e);
}

JNIEXPORT jboolean JNICALL JNIFN(nativeRenderBegin)(JNIEnv *env, jclass cls, jlong handle, jstring path) {
    Engine *e = ENGINE(handle);
    if (!e || !path) return JNI_FALSE;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (!p) return JNI_FALSE;
    pthread_mutex_lock(&e->lock);
    if (e->wav) fclose(e->wav);
    e->wav = fopen(p, "wb");
    e->wav_frames = 0;
    int ok = e->wav != NULL;
    if (ok) {
        write_wav_header(e->wav, e->sr, e->ch, 0);
        chain_reset(&e->render);
    }
    pthread_mutex_unlock(&e->lock);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL JNIFN(nativeRenderPush)(JNIEnv *env, jclass cls, jlong handle, jfloatArray data, jint samplesPerChannel) {
    Engine *e = ENGINE(handle);
    if (!e || samplesPerChannel <= 0) return;
    jsize len = (*env)->GetArrayLength(env, data);
    if ((jlong) samplesPerChannel * e->ch > len) samplesPerChannel = len / e->ch;
    float *in = malloc(sizeof(float) * (size_t) samplesPerChannel * e->ch);
    (*env)->GetFloatArrayRegion(env, data, 0, samplesPerChannel * e->ch, in);
    pthread_mutex_lock(&e->lock);
    if (e->wav) {
        int cap = max_out_frames(&e->p, samplesPerChannel);
        float *out = scratch_for(e, cap);
        int n = chain_process(&e->render, &e->p, in, samplesPerChannel, out, cap);
        int16_t *pcm = malloc(sizeof(int16_t) * (size_t) n * e->ch);
        for (int i = 0; i < n * e->ch; i++) {
            float v = clampf(out[i], -1.f, 1.f);
            pcm[i] = (int16_t) lrintf(v * 32767.f);
        }
        fwrite(pcm, sizeof(int16_t), (size_t) n * e->ch, e->wav);
        free(pcm);
        e->wav_frames += (uint32_t) n;
    }
    pthread_mutex_unlock(&e->lock);
    free(in);
}

JNIEXPORT void JNICALL JNIFN(nativeRenderEnd)(JNIEnv *env, jclass cls, jlong handle) {
    Engine *e = ENGINE(handle);
    if (!e) return;
    pthread_mutex_lock(&e->lock);
    if (e->wav) {
        write_wav_header(e->wav, e->sr, e->ch, e->wav_frames);
        fclose(e->wav);
        e->wav = NULL;
    }
    pthread_mutex_unlock(&e->lock);
}

#define SETTER_BEGIN Engine *e = ENGINE(handle); if (!e) return; pthread_mutex_lock(&e->lock);
#define SETTER_END pthread_mutex_unlock(&e->lock);

JNIEXPORT void JNICALL JNIFN(nativeSetChorus)(JNIEnv *env, jclass cls, jlong handle, jfloat depthMs, jfloat rateHz, jfloat mix, jboolean enabled) {
    SETTER_BEGIN
    e->p.ch_depth = depthMs;
    e->p.ch_rate = rateHz;
    e->p.ch_mix = mix;
    e->p.ch_on = enabled ? 1 : 0;
    SETTER_END
}

JNIEXPORT void JNICALL JNIFN(nativeSetEcho)(JNIEnv *env, jclass cls, jlong handle, jfloat timeMs, jfloat feedback, jfloat mix, jfloat tightness, jboolean enabled) {
    SETTER_BEGIN
    e->p.echo_ms = timeMs;
    e->p.echo_fb = feedback;
    e->p.echo_mix = mix;
    e->p.echo_tight = tightness;
    e->p.echo_on = enabled ? 1 : 0;
    SETTER_END
}

JNIEXPORT void JNICALL JNIFN(nativeSetFlanger)(JNIEnv *env, jclass cls, jlong handle, jfloat depthMs, jfloat rateHz, jfloat mix, jfloat feedback, jboolean enabled) {
    SETTER_BEGIN
    e->p.fl_depth = depthMs;
    e->p.fl_rate = rateHz;
    e->p.fl_mix = mix;
    e->p.fl_fb = feedback;
    e->p.fl_on = enabled ? 1 : 0;
    SETTER_END
}

JNIEXPORT void JNICALL JNIFN(nativeSetGain)(JNIEnv *env, jclass cls, jlong handle, jfloat gainDb) {
    SETTER_BEGIN
    e->p.gain_db = gainDb;
    SETTER_END
}

/* Only the delay-line shifter exists here; the choice is kept for callers that read it back. */
JNIEXPORT void JNICALL JNIFN(nativeSetPitchEngine)(JNIEnv *env, jclass cls, jlong handle, jint engine) {
    SETTER_BEGIN
    e->p.pitch_engine = engine;
    SETTER_END
}

JNIEXPORT void JNICALL JNIFN(nativeSetPitchRatio)(JNIEnv *env, jclass cls, jlong handle, jfloat ratio) {
    SETTER_BEGIN
    e->p.pitch_ratio = ratio;
    e->p.pitch_on = 1;
    SETTER_END
}

JNIEXPORT void JNICALL JNIFN(nativeSetPitchSemitones)(JNIEnv *env, jclass cls, jlong handle, jfloat semitones) {
    SETTER_BEGIN
    e->p.pitch_ratio = powf(2.f, semitones / 12.f);
    e->p.pitch_on = 1;
    SETTER_END
}

JNIEXPORT void JNICALL JNIFN(nativeSetRate)(JNIEnv *env, jclass cls, jlong handle, jfloat rate) {
    SETTER_BEGIN
    e->p.rate = rate;
    e->p.pitch_on = 1;
    SETTER_END
}

JNIEXPORT void JNICALL JNIFN(nativeSetReverb)(JNIEnv *env, jclass cls, jlong handle, jfloat dryGainDb, jfloat wetGainDb, jfloat lpFreqHz, jfloat highFreqRtRatio, jfloat roomSize, jboolean enabled) {
    SETTER_BEGIN
    e->p.rv_dry_db = dryGainDb;
    e->p.rv_wet_db = wetGainDb;
    e->p.rv_lp_hz = lpFreqHz;
    e->p.rv_hf_ratio = highFreqRtRatio;
    e->p.rv_room = roomSize;
    e->p.rv_on = enabled ? 1 : 0;
    SETTER_END
}

JNIEXPORT void JNICALL JNIFN(nativeSwitchPreset)(JNIEnv *env, jclass cls, jlong handle, jfloatArray params) {
    Engine *e = ENGINE(handle);
    if (!e || !params) return;
    if ((*env)->GetArrayLength(env, params) < 23) return;
    float v[23];
    (*env)->GetFloatArrayRegion(env, params, 0, 23, v);
    pthread_mutex_lock(&e->lock);
    float gain = e->p.gain_db;
    int engine = e->p.pitch_engine;
    apply_preset(&e->p, v);
    e->p.gain_db = gain;
    e->p.pitch_engine = engine;
    pthread_mutex_unlock(&e->lock);
}
