/*
 * Layout that handles every touch itself and tells a listener either that the icon is being
 * dragged, with raw screen coordinates, or that it was tapped. A gesture turns into a drag once
 * the finger moves farther than the system touch slop from where it went down; from then on each
 * move is reported, and lifting the finger after a drag reports no click.
 */
package com.valnonor.sdk.floatwindow;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class FloatLayout extends RelativeLayout{
	private PointF downPoint = new PointF();
	private PointF currentPoint = new PointF();
	private boolean dragging;
	private IconMoveListener moveListener;
	public interface IconMoveListener {
		void onIconMove(float x,float y);
		void onIconClick();
	}
	public FloatLayout(Context context) {
		super(context);
	}
	private void notifyMove(MotionEvent event) {
		if (moveListener != null) {
			moveListener.onIconMove(event.getRawX(), event.getRawY());
		}
	}

	/**
	 * Each axis difference is cut to an int before squaring: from (100,100) to (103.7,104.9) gives
	 * 3 and 4, so the result is 5.
	 */
	public static int distance(PointF p1, PointF p2) {
		int dx = (int) Math.abs(p1.x - p2.x);
		int dy = (int) Math.abs(p1.y - p2.y);
		return (int) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Each new gesture starts as a possible tap until it moves past the slop.
			dragging = false;
			downPoint.x = ev.getRawX();
			downPoint.y = ev.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:
			currentPoint.x = ev.getRawX();
			currentPoint.y = ev.getRawY();
			
			if (dragging) {
				notifyMove(ev);
			} else {
				// 移动距离的阀值
				if (distance(downPoint, currentPoint) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					dragging = true;
					notifyMove(ev);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				if (moveListener != null) {
					moveListener.onIconClick();
				}
			}
			break;
		default:
			break;
		}
		// Returning true without calling super keeps every event here, so child views never
		// receive touches.
		return true;

	}
	
	public void setOnIconMoveListener(IconMoveListener listener) {
		this.moveListener = listener;
	}
}
