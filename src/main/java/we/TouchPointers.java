package we;

import android.view.MotionEvent;

/**
 * The pointers of one touch event: the first pointer's position, the action, and each pointer's
 * position by index.
 */
public final class TouchPointers {
    private final MotionEvent event;

    private TouchPointers(MotionEvent event) {
        this.event = event;
    }

    public static TouchPointers from(MotionEvent event) {
        return new TouchPointers(event);
    }

    public float getX() {
        return event.getX();
    }

    public float getY() {
        return event.getY();
    }

    public int getAction() {
        return event.getAction();
    }

    public float getPointerX(int index) {
        return event.getX(index);
    }

    public float getPointerY(int index) {
        return event.getY(index);
    }
}
