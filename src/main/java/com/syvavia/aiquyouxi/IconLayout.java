/*
 * LinearLayout that consumes every touch itself to tell a drag from a tap. On down it records the
 * raw screen point. On move it starts drag mode once the finger has travelled beyond the system
 * touch slop, and from then on reports every move in raw coordinates to the listener. On up it
 * reports a click only if no drag began. Because dispatchTouchEvent never calls super, child views
 * receive no touch events.
 */
package com.syvavia.aiquyouxi;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class IconLayout extends LinearLayout {

    private OnIconMoveListener mOnIconMoveListener;
    private PointF mPointMove = new PointF(),
            mPointDown = new PointF();
    /**
     * Reset on each down, so each gesture is classified separately.
     */
    private boolean mIsMove;

    public IconLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsMove = false;
                mPointDown.x = ev.getRawX();
                mPointDown.y = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mPointMove.x = ev.getRawX();
                mPointMove.y = ev.getRawY();
                if (mIsMove) {
                    onFloatingIconMove(ev);
                } else {
                    // The distance is measured from the down point, so small jitter below the slop
                    // still counts as a tap.
                    if (distance(mPointDown, mPointMove) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        mIsMove = true;
                        onFloatingIconMove(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mIsMove) {
                    if (mOnIconMoveListener != null) {
                        mOnIconMoveListener.onClick();
                    }
                }
                break;
        }
        // Returning true claims every event, which is needed to keep receiving move and up after
        // down.
        return true;
    }

    /**
     * Each axis difference is truncated to int before the Pythagorean sum, e.g. (0,0) to (3.9,4.9)
     * becomes 3 and 4, giving 5.
     */
    public static int distance(PointF pointf1, PointF pointf2) {
        int disX = (int) Math.abs(pointf1.x - pointf2.x);
        int disY = (int) Math.abs(pointf1.y - pointf2.y);
        double distance = Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));
        return (int) distance;
    }

    private void onFloatingIconMove(MotionEvent ev) {
        if (mOnIconMoveListener != null) {
            mOnIconMoveListener.onMove(ev.getRawX(), ev.getRawY());
        }
    }

    public void setOnIconMoveListener(OnIconMoveListener onIconMoveListener) {
        mOnIconMoveListener = onIconMoveListener;
    }

    public interface OnIconMoveListener {
        void onMove(float x, float y);

        void onClick();
    }
}
