package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Sends touches outside the inset content frame to Dialog.onTouchEvent, so outside-touch handling
 * follows the visible frame rather than the full window.
 */
public class DialogTouchListener implements View.OnTouchListener {

    private final Dialog dialog;
    private final int insetLeft;
    private final int insetTop;
    private final int touchSlop;

    public DialogTouchListener(Dialog dialog, Rect insets) {
        this.dialog = dialog;
        this.insetLeft = insets.left;
        this.insetTop = insets.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Add the inset margins to the Dialog's window frame to get the
        // modal frame area.
        View decor = view.findViewById(android.R.id.content);
        // Content bounds shifted by the left and top insets. Width and height are unchanged.
        int decorLeft = decor.getLeft() + insetLeft;
        int decorRight = decorLeft + decor.getWidth();
        int decorTop = decor.getTop() + insetTop;
        int decorBottom = decorTop + decor.getHeight();

        RectF currentFrame = new RectF(decorLeft, decorTop, decorRight, decorBottom);

        // If the touch is within the bounds of the dialog, don't change the motion event.
        if (currentFrame.contains(motionEvent.getX(), motionEvent.getY())) {
            return false;
        }

        MotionEvent counterpartEvent = MotionEvent.obtain(motionEvent);

        // If the event is an ACTION_UP, change it to an outside event.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            counterpartEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        // For older platforms, make the touch event out of the bounds of the dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            counterpartEvent.setAction(MotionEvent.ACTION_DOWN);
            counterpartEvent.setLocation(
                    -touchSlop - 1,
                    -touchSlop - 1
            );
        }

        // Called because this listener handles the touch itself, so click accessibility events
        // still fire.
        view.performClick();
        return dialog.onTouchEvent(counterpartEvent);
    }
}
