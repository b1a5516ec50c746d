package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torsavia.videotomp3.edit.widget.MyRangeSeekBarNew;

import java.lang.ref.WeakReference;

/**
 * Timed steps of the cutter's range seek bar, holding the bar weakly. Type 14 runs the zoom
 * animation: what 1 starts it, and ticks of what 0 follow every 16 ms until zoomStep is done.
 * Type 13 scrolls the offset towards pressedOffset, half the distance per 16 ms tick.
 */
public class DelayHandler extends Handler {
    private final WeakReference<MyRangeSeekBarNew> barRef;
    private final int type;

    public DelayHandler(MyRangeSeekBarNew bar, int type) {
        super(Looper.getMainLooper());
        this.barRef = new WeakReference<>(bar);
        this.type = type;
    }

    @Override
    public void handleMessage(Message message) {
        MyRangeSeekBarNew bar = barRef.get();
        if (bar == null) {
            return;
        }
        removeMessages(0);
        if (type == 14) {
            if (!bar.zoomStep(message.what, true)) {
                sendEmptyMessageDelayed(0, 16L);
            }
        } else if (type == 13) {
            int target = bar.pressedOffset;
            if (target < 0) {
                return;
            }
            int diff = target - bar.offset;
            if (diff == 0) {
                bar.pressedOffset = -1;
                return;
            }
            int step = diff / 2;
            if (step == 0) {
                step = diff;
            }
            bar.offset += step;
            bar.onRangeChanged();
            bar.postInvalidateOnAnimation();
            sendEmptyMessageDelayed(0, 16L);
        }
    }
}
