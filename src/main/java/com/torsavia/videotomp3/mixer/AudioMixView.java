package com.torsavia.videotomp3.mixer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;

import unnamed.AudioPlayer;
import unnamed.DisplayUtils;
import unnamed.WaveformCache;

/**
 * One track of the mixer timeline: a bar as wide as the file is long, drawn with its waveform in
 * the track's colour. Its translationX is where the track starts on the timeline. A tap selects
 * it; a long press picks it up so it can be moved in time; on release the new start is handed to
 * its AudioPlayer and reported through OnItemSelectListener.
 */
public class AudioMixView extends View {
    /** Track colours by tag, the same order as the tag backgrounds. */
    private static final int[] COLORS = {0xFFB642F6, 0xFF42C3F6, 0xFFFA954C, 0xFFF6D34E};
    private static final int WAVE_POINTS = 600;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final GestureDetector gestureDetector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int radius;

    private MultiSelectMediaInfo mediaInfo;
    private AudioMixManager manager;
    private AudioPlayer player;
    private OnItemSelectListener listener;
    private int tag;
    private boolean disable;
    private boolean selected;
    private boolean canSelect = true;
    private boolean canDrag = true;
    private boolean dragging;
    private float downRawX;
    private float downTranslationX;
    private int maxEndWidth;
    private int startDuration;
    /** -1 normal; in the two-track A/B mode 1 plays first, 2 is the track cut to the other's length. */
    private int playType = -1;
    private long playOffset;
    private int selectionStart = -1;
    private int selectionEnd = -1;
    private byte[] waveData;

    public AudioMixView(Context context) {
        super(context);
        radius = DisplayUtils.dpToPx(context, 4f);
        fillPaint.setStyle(Paint.Style.FILL);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(0xCCFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 2f));
        borderPaint.setColor(0xFFFFFFFF);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(0x99000000);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!canSelect) {
                    return false;
                }
                setHasSelected(true);
                if (listener != null) {
                    listener.onItemPressed(AudioMixView.this);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!canSelect) {
                    return;
                }
                setHasSelected(true);
                if (listener != null) {
                    listener.onItemPressed(AudioMixView.this);
                    listener.onItemLongPress(AudioMixView.this, disable);
                }
                if (canDrag && playType == -1) {
                    dragging = true;
                    downRawX = e.getRawX();
                    downTranslationX = getTranslationX();
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    invalidate();
                }
            }
        });
    }

    /** Binds the file, its colour tag and the timeline; the clip player is made here. */
    public void bind(MultiSelectMediaInfo mediaInfo, int tag, AudioMixManager manager) {
        this.mediaInfo = mediaInfo;
        this.tag = tag;
        this.manager = manager;
        fillPaint.setColor(COLORS[tag % COLORS.length]);
        player = new AudioPlayer(mediaInfo, tag, disable, manager);
        player.setVolume(mediaInfo.getVolume());
        if (!disable) {
            manager.addPlayer(player);
        }
        if (mediaInfo != null) {
            loadWaveData(mediaInfo.getFilePath());
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public MultiSelectMediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** Replaces the file of this track; it keeps its place on the timeline. */
    public void setMediaInfo(MultiSelectMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        mediaInfo.setDelay(startDuration);
        if (player != null) {
            if (manager != null) {
                manager.removePlayer(player);
            }
            player.release();
        }
        player = new AudioPlayer(mediaInfo, tag, disable, manager);
        player.setStartDuration(startDuration);
        if (!disable && manager != null) {
            manager.addPlayer(player);
        }
        waveData = null;
        loadWaveData(mediaInfo.getFilePath());
        invalidate();
    }

    public String getAudioPath() {
        return mediaInfo == null ? null : mediaInfo.getFilePath();
    }

    public long getDuration() {
        return mediaInfo == null ? 0 : mediaInfo.getDuration();
    }

    public int getVieTag() {
        return tag;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
        invalidate();
    }

    public boolean isDisabled() {
        return disable;
    }

    public void setHasSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    /** true when the track has been moved away from the timeline start. */
    public boolean hasOffset() {
        return startDuration > 0;
    }

    public float getVolume() {
        return mediaInfo == null ? 1f : mediaInfo.getVolume();
    }

    public void setVolume(float volume) {
        if (mediaInfo != null) {
            mediaInfo.setVolume(volume);
        }
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public int getPlayerStartDuration() {
        return startDuration;
    }

    public int getPlayerEndDuration() {
        if (playType == 2) {
            // The cut track only plays for the other track's length.
            return startDuration + (int) playOffset;
        }
        return startDuration + (int) getDuration();
    }

    /** Places the track at x pixels, which is startDuration milliseconds on the timeline. */
    public void setStartTranslation(int x, int startDuration) {
        setTranslationX(x);
        setStartDuration(startDuration);
    }

    /** Right edge (pixels) the track may be moved up to. */
    public void setEndTranslationX(int maxEndWidth) {
        this.maxEndWidth = maxEndWidth;
    }

    /** Moves the track to x pixels after the timeline scale changed; its start time stays. */
    public void offsetTranslation(int x) {
        setTranslationX(x);
    }

    /** Zoom in by scale: the start position grows with the widths. */
    public void dragRight(float scale, int maxEndWidth) {
        this.maxEndWidth = maxEndWidth;
        setTranslationX(getTranslationX() * scale);
        scaleSelection(scale);
    }

    /** Zoom out by scale: the start position shrinks with the widths. */
    public void dragLeft(float scale, int maxEndWidth) {
        this.maxEndWidth = maxEndWidth;
        setTranslationX(getTranslationX() / scale);
        scaleSelection(1f / scale);
    }

    /** Back to the timeline start. */
    public void resetTranslation() {
        setTranslationX(0);
        setStartDuration(0);
        if (player != null) {
            player.resetPosition();
        }
    }

    public void resetPlayer() {
        if (player != null) {
            player.resetPosition();
            player.setStartDuration(startDuration);
        }
    }

    /**
     * A/B mode: type 1 plays from the start, type 2 plays only offset milliseconds (the other
     * track's length); -1 ends the mode.
     */
    public void setPlayType(int type, long offset) {
        this.playType = type;
        this.playOffset = offset;
        if (player != null) {
            player.setSongDuration(type == 2 ? (int) offset : (int) getDuration());
        }
        invalidate();
    }

    /** Highlighted span in pixels inside the track; -1, -1 clears it. */
    public void setSelectionRange(int start, int end) {
        selectionStart = start;
        selectionEnd = end;
        invalidate();
    }

    /** Loads the waveform of path in the background and redraws when it is there. */
    public void loadWaveData(final String path) {
        if (path == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] data = WaveformCache.getInstance().load(path, WAVE_POINTS);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaInfo != null && path.equals(mediaInfo.getFilePath())) {
                            waveData = data;
                            invalidate();
                        }
                    }
                });
            }
        }, "mix-wave").start();
    }

    private void setStartDuration(int startDuration) {
        this.startDuration = startDuration;
        if (mediaInfo != null) {
            mediaInfo.setDelay(startDuration);
        }
        if (player != null) {
            player.setStartDuration(startDuration);
        }
    }

    private void scaleSelection(float scale) {
        if (selectionStart >= 0 && selectionEnd >= 0) {
            selectionStart = (int) (selectionStart * scale);
            selectionEnd = (int) (selectionEnd * scale);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        if (!dragging) {
            return handled || super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float x = downTranslationX + event.getRawX() - downRawX;
                float maxX = Math.max(0, maxEndWidth - getWidth());
                x = Math.max(0, Math.min(x, maxX));
                setTranslationX(x);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                if (manager != null) {
                    // Snapped to the timeline's 100 ms grid.
                    int start = manager.dragDistanceToDuration(getTranslationX());
                    setTranslationX(manager.durationToWidth(start));
                    setStartDuration(start);
                }
                invalidate();
                if (listener != null) {
                    listener.onItemDragEnd(this, player);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            if (manager != null) {
                manager.removePlayer(player);
            }
            player.release();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        fillPaint.setAlpha(disable ? 0x40 : (dragging ? 0xB0 : 0xFF));
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        if (waveData != null && waveData.length > 0 && !disable) {
            // Unsigned 8-bit samples centred on 128; one bar per pixel column pair.
            float center = height / 2f;
            int step = 2;
            for (int px = 0; px < width; px += step) {
                int index = (int) ((long) px * waveData.length / width);
                int amplitude = Math.abs((waveData[index] & 0xFF) - 128);
                float half = Math.max(1f, amplitude / 128f * (center - 2));
                canvas.drawRect(px, center - half, px + 1, center + half, wavePaint);
            }
        }
        if (playType == 2 && selectionEnd > selectionStart) {
            // Outside the span played in A/B mode is dimmed.
            if (selectionStart > 0) {
                canvas.drawRect(0, 0, selectionStart, height, maskPaint);
            }
            if (selectionEnd < width) {
                canvas.drawRect(selectionEnd, 0, width, height, maskPaint);
            }
        }
        if (selected) {
            float inset = borderPaint.getStrokeWidth() / 2f;
            rect.set(inset, inset, width - inset, height - inset);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
    }

    public interface OnItemSelectListener {
        /** A tap on the track. */
        void onItemPressed(AudioMixView audioMixView);

        /** A long press; isInvalid when the track's file can't be used. */
        void onItemLongPress(AudioMixView audioMixView, boolean isInvalid);

        /** The track was let go after being moved; aPlayer is its clip player. */
        void onItemDragEnd(AudioMixView audioMixView, AudioPlayer aPlayer);
    }
}
