/*
 * Builds StateListDrawables that show one drawable while pressed and another in every other state.
 * The two drawables come from named image assets via ResUtil, from flat colors, or from rounded
 * shapes made by BackgroundDrawableUtil. Every overload adds the pressed entry first and the empty
 * state set last, because StateListDrawable uses the first matching entry and the empty set
 * matches any state.
 */
package com.syvavia.aiquyouxi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class StateDrawableUtils {
	/**
	 * Both images are loaded by file name through ResUtil with the given context.
	 */
	public static StateListDrawable getStateDrawable(Context context, String strNormal, String strPress) {

		StateListDrawable listDrawable = new StateListDrawable();
		Drawable drawablePress = ResUtil.getImageDrawable(context, strPress);
		Drawable drawableNormal = ResUtil.getImageDrawable(context, strNormal);

		listDrawable.addState(new int[] { android.R.attr.state_pressed }, drawablePress);
		listDrawable.addState(new int[] {}, drawableNormal);
		return listDrawable;
	}

	/**
	 * Produces plain rectangles with no corner radius or stroke, differing only in fill color.
	 */
	public static StateListDrawable getStateDrawable(int colorNormal, int colorPress) {

		StateListDrawable listDrawable = new StateListDrawable();
		GradientDrawable drawableNormal = new GradientDrawable();
		GradientDrawable drawablePress = new GradientDrawable();
		drawableNormal.setColor(colorNormal);
		drawablePress.setColor(colorPress);

		listDrawable.addState(new int[] { android.R.attr.state_pressed }, drawablePress);
		listDrawable.addState(new int[] {}, drawableNormal);
		return listDrawable;
	}

	/**
	 * Each state gets its own fill, radius, stroke width and stroke color through
	 * getRoundRectBorderDrawable.
	 */
	public static StateListDrawable getStateDrawable(int colorNormal, int radiuNormal, int strokeNormal,
			int strokeColorNormal, int colorPress, int radiuPress, int strokePress, int strokeColorPress) {

		StateListDrawable listDrawable = new StateListDrawable();
		Drawable drawableNormal = BackgroundDrawableUtil.getRoundRectBorderDrawable(colorNormal, radiuNormal,
				strokeNormal, strokeColorNormal);
		Drawable drawablePress = BackgroundDrawableUtil.getRoundRectBorderDrawable(colorPress, radiuPress, strokePress,
				strokeColorPress);

		listDrawable.addState(new int[] { android.R.attr.state_pressed }, drawablePress);
		listDrawable.addState(new int[] {}, drawableNormal);
		return listDrawable;
	}

	/**
	 * Each state gets its own fill and radius from the two-argument getRoundRectBorderDrawable.
	 */
	public static StateListDrawable getStateDrawable(int colorNormal, int radiuNormal, int colorPress, int radiuPress) {

		StateListDrawable listDrawable = new StateListDrawable();
		Drawable drawableNormal = BackgroundDrawableUtil.getRoundRectBorderDrawable(colorNormal, radiuNormal);
		Drawable drawablePress = BackgroundDrawableUtil.getRoundRectBorderDrawable(colorPress, radiuPress);

		listDrawable.addState(new int[] { android.R.attr.state_pressed }, drawablePress);
		listDrawable.addState(new int[] {}, drawableNormal);
		return listDrawable;
	}

	/**
	 * Both states share the same four corner radii and differ only in color. The radii are passed
	 * in topLeft, bottomLeft, topRight, bottomRight order.
	 */
	public static StateListDrawable getStateDrawable(int colorNormal, int colorPress, float topLeft, float bottomLeft,
			float topRight, float bottomRight) {

		StateListDrawable listDrawable = new StateListDrawable();
		Drawable drawableNormal = BackgroundDrawableUtil.getRoundRectDrawable(colorNormal, topLeft, bottomLeft,
				topRight, bottomRight);
		Drawable drawablePress = BackgroundDrawableUtil.getRoundRectDrawable(colorPress, topLeft, bottomLeft,
				topRight, bottomRight);

		listDrawable.addState(new int[] { android.R.attr.state_pressed }, drawablePress);
		listDrawable.addState(new int[] {}, drawableNormal);
		return listDrawable;
	}
}
