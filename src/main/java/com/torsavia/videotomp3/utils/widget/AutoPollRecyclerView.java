/*
 * Scrolls by a fixed step on a Runnable that reposts itself. startAutoPoll and stopAutoPoll set
 * the two flags and post or remove pollTask. onTouchEvent pauses scrolling on a press and restarts
 * it on release, using canRun to remember that polling should resume.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that scrolls itself slowly and endlessly while polling is on. A touch pauses the
 * scrolling; lifting the finger resumes it.
 */
public class AutoPollRecyclerView extends RecyclerView {
    private static final long INTERVAL = 16;
    private static final int STEP_PX = 2;
    private boolean running;
    /**
     * canRun outlives a touch-down pause so the release knows to restart, while running is false
     * during the press.
     */
    private boolean canRun;
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (running && canRun) {
                // At 2 px every 16 ms, this moves about 125 px per second.
                scrollBy(STEP_PX, STEP_PX);
                postDelayed(this, INTERVAL);
            }
        }
    };

    public AutoPollRecyclerView(Context context) {
        super(context);
    }

    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoPoll() {
        if (running) {
            // Removes the pending task first so two repost chains never run at once.
            stopAutoPoll();
        }
        canRun = true;
        running = true;
        postDelayed(pollTask, INTERVAL);
    }

    public void stopAutoPoll() {
        canRun = false;
        running = false;
        removeCallbacks(pollTask);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (running) {
                    stopAutoPoll();
                    canRun = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (canRun) {
                    startAutoPoll();
                }
                break;
        }
        return super.onTouchEvent(e);
    }
}
