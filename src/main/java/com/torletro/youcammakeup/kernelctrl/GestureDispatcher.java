/*
 * Turns raw MotionEvents into press, drag, release and hover callbacks for one tracked pointer.
 * onTouch routes each action to a handler. The handlers share activePointerId and the last
 * coordinates in downX/downY and hoverX/hoverY. Each handler either notifies the listener lists at
 * once or, when willSet is true, stores a copy of the event in pendingEvents. A later setEnabled
 * call empties that queue: it replays the copies through onTouch with willSet false when enabled,
 * and recycles them either way. A shared instance is reachable through getInstance, and the notify
 * methods walk copy-on-write listener lists.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Separate the touch event into 3 event types : press, drag and release.<br>
 * The listeners added to this utility class are responded for these events.<br>
 * The only main difference between this and Android's GestureDetector is that
 * Long press, Double tap, Flinging are not considered and ignored.
 */
public class GestureDispatcher implements ViewEventListener {

    /**
     * Copies of events deferred while willSet is true. The list is created by the first deferred
     * event and set back to null by setEnabled.
     */
    public LinkedList<MotionEvent> pendingEvents = null;
    /**
     * Static, so one random id is generated when the class is initialised and every instance
     * shares it.
     */
    public static final UUID instanceId = UUID.randomUUID();
    public View view;
    /**
     * Id of the pointer whose moves and release are reported. It is set by ACTION_DOWN and by a
     * pointer-down at index 0, and is 0 until then because it is a default int.
     */
    public int activePointerId;
    /**
     * downX/downY hold the last press, drag or release position and are the baseline for dropping
     * unchanged moves; hoverX/hoverY play the same role for hover events.
     */
    public float downX, downY, hoverX, hoverY;

    @Override
    public void setEnabled(Boolean enabled) {
        if (pendingEvents != null && pendingEvents.size() > 0) {
            // Each queued copy came from MotionEvent.obtain, so it is recycled whether or not it
            // is replayed. Replay passes false so the events reach listeners instead of being
            // queued again.
            for (int i = 0; i < pendingEvents.size(); ++i) {
                if (enabled) {
                    onTouch(pendingEvents.get(i), false);
                }
                pendingEvents.get(i).recycle();
            }
        }
        // Dropping the list after draining means the next deferred event starts a fresh queue.
        pendingEvents = null;
    }

    @Override
    public void attachView(View view) {
        this.view = view;
    }

    /**
     * Feed the MotionEvent from View.onTouchEvent() to determine the gesture.
     *
     * @param event The MotionEvent instance
     * @param willSet true to queue the event for later replay instead of notifying listeners
     */
    @Override
    public void onTouch(MotionEvent event, Boolean willSet) {
        // getActionMasked strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
        // whichever finger caused them. Any other action falls to default and is ignored.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event, willSet);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event, willSet);
                break;
            case MotionEvent.ACTION_MOVE:
                onDragMove(event, willSet);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A cancel goes down the same path as a lift, so the tracked pointer still ends with a
            // release callback.
            case MotionEvent.ACTION_POINTER_UP:
                onActionUp(event, willSet);
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
                onHoverMove(event);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                onHoverExit(event);
                break;
            default:
                break;
        }
    }

    public final void onActionDown(MotionEvent event, Boolean willSet) {
        // The action index names the finger that went down; it becomes the tracked pointer before
        // its coordinates are read.
        int pointerIndex = event.getActionIndex();
        activePointerId = event.getPointerId(pointerIndex);
        if (event.getPointerCount() > pointerIndex) {
            downX = event.getX(pointerIndex);
            downY = event.getY(pointerIndex);
            if (willSet) {
                if (pendingEvents == null) {
                    pendingEvents = new LinkedList<>();
                }
                // obtain makes a copy, because the framework may reuse the original event after
                // onTouch returns.
                pendingEvents.add(MotionEvent.obtain(event));
            } else {
                notifyPress(downX, downY);
            }
        }
    }

    public final void onHoverExit(MotionEvent event) {
        int pointerIndex = event.findPointerIndex(activePointerId);
        // findPointerIndex returns -1 when the tracked pointer is absent from this event, which
        // equals INVALID_POINTER_ID, so no hover end is sent.
        if (pointerIndex != MotionEvent.INVALID_POINTER_ID) {
            if (event.getPointerCount() > pointerIndex) {
                hoverX = event.getX(pointerIndex);
                hoverY = event.getY(pointerIndex);
                notifyHoverEnd(hoverX, hoverY);
            }
        }
    }

    public final void onHoverMove(MotionEvent event) {
        int pointerIndex = event.findPointerIndex(activePointerId);
        if (pointerIndex != MotionEvent.INVALID_POINTER_ID) {
            if (event.getPointerCount() > pointerIndex) {
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                // Skip hover events at the same location as the previous one.
                if (x != hoverX || y != hoverY) {
                    hoverX = x;
                    hoverY = y;
                    notifyHoverMove(hoverX, hoverY);
                }
            }
        }
    }

    public final void onPointerDown(MotionEvent event, Boolean willSet) {
        // Only a pointer placed at index 0 takes over tracking, as when a finger touches down
        // after the first one lifted. A second finger at index 1 or higher is ignored, so a
        // two-finger touch keeps reporting the first finger.
        if (event.getActionIndex() != 0)
            return;
        int pointerIndex = event.getActionIndex();
        activePointerId = event.getPointerId(pointerIndex);
        if (event.getPointerCount() > pointerIndex) {
            downX = event.getX(pointerIndex);
            downY = event.getY(pointerIndex);

            if (willSet) {
                if (pendingEvents == null) {
                    pendingEvents = new LinkedList<>();
                }
                pendingEvents.add(MotionEvent.obtain(event));
            } else {
                notifyPress(downX, downY);
            }
        }
    }

    public final void onDragMove(MotionEvent event, Boolean willSet) {
        // Only the tracked pointer's position is used; other fingers in the same event are
        // ignored.
        int pointerIndex = event.findPointerIndex(activePointerId);
        if (pointerIndex != MotionEvent.INVALID_POINTER_ID) {
            if (event.getPointerCount() > pointerIndex) {
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                // Skip move events at the same location as the previous one.
                if (x != downX || y != downY) {
                    // Example: with downX=10 and downY=20, a move to (10,20) is dropped, while a
                    // move to (12,20) updates the baseline and reports a drag at (12,20).
                    downX = x;
                    downY = y;
                    if (willSet) {
                        if (pendingEvents == null) {
                            pendingEvents = new LinkedList<>();
                        }
                        pendingEvents.add(MotionEvent.obtain(event));
                    } else {
                        notifyDrag(downX, downY);
                    }
                }
            }
        }
    }

    public final void onActionUp(MotionEvent event, Boolean willSet) {
        int pointerIndex = event.getActionIndex();
        // Only the tracked pointer's lift is reported; lifting any other finger leaves the gesture
        // open.
        if (event.getPointerId(pointerIndex) == activePointerId) {
            if (event.getPointerCount() > pointerIndex) {
                downX = event.getX(pointerIndex);
                downY = event.getY(pointerIndex);

                if (willSet) {
                    if (pendingEvents == null) {
                        pendingEvents = new LinkedList<>();
                    }
                    pendingEvents.add(MotionEvent.obtain(event));
                } else {
                    notifyRelease(downX, downY);
                }
                // This hover update is sent at once even when willSet is true, so it is never
                // deferred along with the queued release.
                int type = event.getToolType(pointerIndex);
                if (type == MotionEvent.TOOL_TYPE_MOUSE) {
                    // A mouse release also reports its position as a hover move.
                    hoverX = downX;
                    hoverY = downY;
                    notifyHoverMove(hoverX, hoverY);
                }
            }
        }
    }

    /**
     * A holder that carries the Singleton instance.
     */
    public static class SingletonHolder {
        /**
         * Created when SingletonHolder is first initialised, which the JVM does lazily and once.
         * The public constructor still allows separate instances that share neither listeners nor
         * state with this one.
         */
        public static final GestureDispatcher INSTANCE = new GestureDispatcher();

        /**
         * Get the Singleton instance of this class. Use
         * GestureDispatcher.getInstance() to retrieve a reference.
         */
        public static GestureDispatcher getInstance() {
            return GestureDispatcher.SingletonHolder.INSTANCE;
        }
    }

    public GestureDispatcher() {
    }

    public static GestureDispatcher getInstance() {
        return GestureDispatcher.SingletonHolder.getInstance();
    }

    // Concurrent lists allow listeners to be added or removed while dispatching
    public final CopyOnWriteArrayList<PressListener> pressListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<DragListener> dragListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<ReleaseListener> releaseListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<HoverMoveListener> hoverMoveListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<HoverEndListener> hoverEndListeners = new CopyOnWriteArrayList<>();

    public final void notifyPress(float downX, float downY) {
        // Iteration walks a snapshot of the list. A listener added during dispatch is first called
        // on the next event, and one removed during dispatch may still receive this call.
        for (PressListener l : pressListeners)
            l.onPress(downX, downY);
    }

    public final void notifyDrag(float downX, float downY) {
        for (DragListener l : dragListeners)
            l.onDrag(downX, downY);
    }

    public final void notifyHoverMove(float hoverX, float hoverY) {
        for (HoverMoveListener l : hoverMoveListeners)
            l.onHoverMove(hoverX, hoverY);
    }

    public final void notifyHoverEnd(float hoverX, float hoverY) {
        for (HoverEndListener l : hoverEndListeners)
            l.onHoverEnd(hoverX, hoverY);
    }

    public final void notifyRelease(float downX, float downY) {
        for (ReleaseListener l : releaseListeners)
            l.onRelease(downX, downY);
    }

    /**
     * The listener for pressing event.
     */
    public static interface PressListener {
        void onPress(float pressX, float pressY);
    }

    /**
     * The listener for dragging event.Can be triggered repeatedly.
     */
    public static interface DragListener {
        void onDrag(float dragX, float dragY);
    }

    /**
     * The listener for releasing event.
     */
    public static interface ReleaseListener {
        void onRelease(float releaseX, float releaseY);
    }

    /**
     * The listener for hovering-moving event
     * using soft-touch or stylus.Can be triggered repeatedly.
     */
    public static interface HoverMoveListener {
        void onHoverMove(float hoverX, float hoverY);
    }

    /**
     * The listener for ending hover-moving event
     * using soft-touch or stylus.
     */
    public static interface HoverEndListener {
        void onHoverEnd(float hoverX, float hoverY);
    }

    public void addPressListener(PressListener listener) {
        // contains uses equals, so registering the same listener twice keeps one entry, and it is
        // called once per event.
        if (!pressListeners.contains(listener)) {
            pressListeners.add(listener);
        }
    }

    public void addDragListener(DragListener listener) {
        if (!dragListeners.contains(listener)) {
            dragListeners.add(listener);
        }
    }

    public void addReleaseListener(ReleaseListener listener) {
        if (!releaseListeners.contains(listener)) {
            releaseListeners.add(listener);
        }
    }

    public void removePressListener(PressListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        pressListeners.remove(listener);
    }

    public void removeDragListener(DragListener listener) {
        dragListeners.remove(listener);
    }

    public void removeReleaseListener(ReleaseListener listener) {
        releaseListeners.remove(listener);
    }
}
