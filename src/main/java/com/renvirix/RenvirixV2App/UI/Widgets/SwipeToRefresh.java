package com.renvirix.RenvirixV2App.UI.Widgets;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvirix.RenvirixV2App.R;

/**
 * <b>This class overrides the default swipe to refresh behaviour for cases when the fast scroller
 * (thumb) is on the right AND fast scroller is enabled</b>
 * For example, if both reasons above are true then using default behaviour would be very annoying
 * because it messes up navigation with fast scroller.
 */
public class SwipeToRefresh extends SwipeRefreshLayout {
    // ================================================================================
    // Members
    // ================================================================================
    boolean dontDoSwipeToRefresh = false;
    float xMaxAllowedForSwipe;
    boolean isFastScrollEnabled = false;

    // ================================================================================
    // Constructor
    // ================================================================================
    public SwipeToRefresh(Context context) {
        this(context, null);
    }

    public SwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = getResources();
        float screenWidth = res.getDisplayMetrics().widthPixels;
        // Swipes starting within twice the horizontal margin of the right edge are left to the fast scroller
        xMaxAllowedForSwipe = screenWidth
                - res.getDimension(R.dimen.activity_horizontal_margin)
                * 2;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // if event starts near the right of the screen return false, unless the first event of the gesture isn't from there
        // also make sure that a fast scroller exists.
        if (isFastScrollEnabled) {
            final int actionMasked = MotionEventCompat.getActionMasked(ev);

            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN: {
                    // Get the pointer ID.
                    int activePointerId = MotionEventCompat.getPointerId(ev, 0);

                    // Find the index of the active pointer and fetch its corresponding position.
                    int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);

                    // Valid pointerIndex
                    if (pointerIndex >= 0) {
                        // Get the X coordinate of the current event.
                        float lastTouchX = MotionEventCompat.getX(ev, pointerIndex);

                        // The flag remembers that this gesture began in the fast scroller strip,
                        // so its later moves are not taken for a refresh pull.
                        if (lastTouchX > xMaxAllowedForSwipe) {
                            dontDoSwipeToRefresh = true;
                            return false;
                        }
                    } else {
                        // A negative index means the pointer is missing from this event; the
                        // gesture is not intercepted at all.
                        return false;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // A move in a gesture that started at the right edge is left to the children
                    // so the fast scroller keeps working.
                    if (dontDoSwipeToRefresh) {
                        return false;
                    }
                    break;
                }
            }

            // Reached on any down within the allowed area and on other actions such as up or
            // cancel, so the flag never leaks into the next gesture.
            dontDoSwipeToRefresh = false;
        }

        // if the above conditions aren't matched, call the super method
        return super.onInterceptTouchEvent(ev);
    }

    // ================================================================================
    // Setters/Getters
    // ================================================================================
    public void setFastScrollEnabled(boolean fastScrollEnabled) {
        // While false the touch handling falls straight through to the default swipe-to-refresh
        // behaviour.
        isFastScrollEnabled = fastScrollEnabled;
    }
}
