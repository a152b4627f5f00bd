package com.baidu.shucheng91.bookread.ndb.gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows one touch gesture: where it went down and whether it has since slid far enough to count
 * as a slide, and which way (View.FOCUS_LEFT/RIGHT/UP/DOWN).
 */
public class TouchHelper {
    private static final float SLIDE_DISTANCE = 30f;

    private static boolean down;
    private static float downX;
    private static float downY;
    private static float dx;
    private static float dy;

    public static void onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down = true;
                downX = event.getX();
                downY = event.getY();
                dx = 0;
                dy = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (down) {
                    dx = event.getX() - downX;
                    dy = event.getY() - downY;
                }
                break;
            default:
                break;
        }
    }

    public static boolean isSliding() {
        return down && Math.max(Math.abs(dx), Math.abs(dy)) > SLIDE_DISTANCE;
    }

    public static boolean isDirection(int direction) {
        if (!isSliding()) {
            return false;
        }
        int actual;
        if (Math.abs(dx) >= Math.abs(dy)) {
            actual = dx < 0 ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
        } else {
            actual = dy < 0 ? View.FOCUS_UP : View.FOCUS_DOWN;
        }
        return actual == direction;
    }

    public static void record(MotionEvent event) {
        onTouch(event);
    }

    public static boolean hasDirection() {
        return isSliding();
    }

    /** The distance between the first two fingers (0 with one finger). */
    public static float spacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0f;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Forgets the gesture: later moves count again only after the next touch down. */
    public static void reset() {
        down = false;
        dx = 0;
        dy = 0;
    }

    private static boolean up;

    /** As onTouch; a lift also counts where the finger was lifted. */
    public static void track(MotionEvent event) {
        onTouch(event);
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        up = action == MotionEvent.ACTION_UP;
        if (up && down) {
            dx = event.getX() - downX;
            dy = event.getY() - downY;
        }
    }

    public static boolean isSwipe() {
        return isSliding();
    }

    public static boolean isSwipeDirection(int direction) {
        return isDirection(direction);
    }

    /** The finger went down and up without sliding. */
    public static boolean isClick() {
        return down && up && !isSliding();
    }
}
