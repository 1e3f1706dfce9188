package ada.touch;

import android.view.MotionEvent;

/**
 * Tells taps from drags, beside a GestureTracker on the same events: track() returns 4 when a
 * single finger goes up near where it went down (a tap; getX() is where), and 1 when a second
 * finger goes down (the one-finger gesture is no tap and no drag any more).
 */
public class TouchTracker extends GestureTracker {
    private static final float TAP_SLOP = 24f;
    private float downX;
    private float downY;
    private boolean tap;

    @Override
    public int track(MotionEvent event) {
        super.track(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tap = true;
                return 0;
            case MotionEvent.ACTION_POINTER_DOWN:
                tap = false;
                return DOWN;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > TAP_SLOP) tap = false;
                return 0;
            case MotionEvent.ACTION_UP:
                boolean wasTap = tap;
                tap = false;
                return wasTap ? UP : 0;
            default:
                tap = false;
                return 0;
        }
    }
}
