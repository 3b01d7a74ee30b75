/*
 * Gesture listener that turns horizontal flings into swipe actions on BaseActivity. onDown re-arms
 * the shared swipeAllowed flag for each gesture. onScroll disarms it when the vertical movement
 * goes past the dpToPx value of 400. onFling acts only while the flag is still set.
 */
package com.quatevex.bussystem.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.quatevex.util.DensityUtils;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final BaseActivity activity;

    SwipeGestureListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Re-arming on every down event makes an earlier disarm affect only the gesture where it
        // happened.
        activity.swipeAllowed = true;
        return super.onDown(event);
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent currEvent, float velocityX, float velocityY) {
        // distance is the horizontal offset from the down event to the current event. Positive
        // values mean movement to the right.
        double distance = currEvent.getX() - downEvent.getX();
        if (activity.swipeAllowed) {
            // A horizontal swipe over a fifth of the screen width triggers the action
            if (!activity.swipeBackEnabled) {
                // With a screen width of 1080 the threshold is 216 px: +300 calls onSwipeRight and
                // -300 calls onSwipeLeft.
                if (distance > BaseActivity.screenWidth / 5.0)
                    activity.onSwipeRight();
                else if (distance < 0.0 && BaseActivity.screenWidth / 5.0 + distance < 0.0)
                    activity.onSwipeLeft();
            } else if (distance > BaseActivity.screenWidth / 5.0 && Math.abs(velocityX) > DensityUtils.dpToPx(activity, 500.0f))
                activity.onBackPressed();
        }
        // The swipe actions do not change the return value, which comes from the base class.
        return super.onFling(downEvent, currEvent, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent currEvent, float distanceX, float distanceY) {
        try {
            float distance = currEvent.getY() - downEvent.getY();
            int threshold = DensityUtils.dpToPx(activity, 400.0f);
            // Past the threshold in either direction, the gesture counts as vertical and no fling
            // action will fire for it.
            if (distance > threshold || distance < -threshold)
                activity.swipeAllowed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onScroll(downEvent, currEvent, distanceX, distanceY);
    }
}
