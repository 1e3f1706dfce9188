package ada.touch;

/**
 * Follows the second finger of a touch gesture, with the masks of GestureTracker: 1 when it
 * goes down, 2 when it moves, 4 when it goes up or the gesture is cancelled.
 */
public class TouchTracker extends GestureTracker {
    public TouchTracker() {
        super(true);
    }
}
