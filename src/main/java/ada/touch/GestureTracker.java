package ada.touch;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the first finger of a touch gesture. track() returns a mask: 1 when the finger goes
 * down, 2 when it moves, 4 when it goes up or the gesture is cancelled.
 */
public class GestureTracker {
    public static final int DOWN = 1;
    public static final int MOVE = 2;
    public static final int UP = 4;

    private int pointerId = -1;
    private float x = 0f;
    private float y = 0f;

    public int track(MotionEvent event) {
        int result = 0;
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pointerId = event.getPointerId(0);
                result = DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerId != -1 && event.findPointerIndex(pointerId) != -1) {
                    result = MOVE;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (pointerId != -1 && event.getPointerId(index) == pointerId) {
                    store(event);
                    pointerId = -1;
                    result = UP;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pointerId != -1) {
                    store(event);
                    pointerId = -1;
                    result = UP;
                }
                break;
        }
        if (pointerId != -1) store(event);
        return result;
    }

    private void store(MotionEvent event) {
        int index = event.findPointerIndex(pointerId);
        if (index != -1) {
            x = event.getX(index);
            y = event.getY(index);
        }
    }

    /** Sets point to the finger's position; false when no finger is followed. */
    public boolean getPoint(PointF point) {
        if (pointerId == -1) return false;
        point.set(x, y);
        return true;
    }

    /** Last x position of the finger, kept after it goes up. */
    public float getX() {
        return x;
    }

    public void reset() {
        pointerId = -1;
    }
}
