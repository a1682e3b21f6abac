/*
 * Builds a GestureDetector whose fling handler compares the horizontal and vertical distance
 * between the start and end of a fling. It reports the larger one's direction to an
 * OnGestureResult callback. Flings shorter than MIN_DISTANCE are ignored.
 */
package com.lorsanex.xana.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 手势识别：把一次滑动换成方向交给回调，0 上滑，1 下滑，2 左滑，3 右滑
 */
public class BuileGestureExt {

    public static final int GESTURE_UP = 0;
    public static final int GESTURE_DOWN = 1;
    public static final int GESTURE_LEFT = 2;
    public static final int GESTURE_RIGHT = 3;

    /**
     * 至少滑动这么远才算一次手势
     */
    private static final int MIN_DISTANCE = 100;

    private final Context mContext;
    private final OnGestureResult onGestureResult;

    public BuileGestureExt(Context context, OnGestureResult onGestureResult) {
        this.mContext = context;
        this.onGestureResult = onGestureResult;
    }

    public GestureDetector Buile() {
        return new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // A tie goes to the vertical branch. For example dx 150, dy −40 reports
                // GESTURE_RIGHT, and dx 30, dy −120 reports GESTURE_UP, since screen y grows
                // downward.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) < MIN_DISTANCE) {
                        return false;
                    }
                    onGestureResult.onGestureResult(dx > 0 ? GESTURE_RIGHT : GESTURE_LEFT);
                } else {
                    if (Math.abs(dy) < MIN_DISTANCE) {
                        return false;
                    }
                    onGestureResult.onGestureResult(dy > 0 ? GESTURE_DOWN : GESTURE_UP);
                }
                // true marks the fling as handled only when a direction was sent.
                return true;
            }
        });
    }

    public interface OnGestureResult {
        void onGestureResult(int direction);
    }
}
