/*
 * Abstract LinearLayout base that records the screen size in portrait terms. The constructor
 * stores the shorter side in screenW, the longer side in screenH, and whether the screen is
 * landscape. It then calls onCreate, initView, initValue and initListener in that order, so
 * subclasses can build their views already knowing the screen size. The getPixel helpers scale
 * design sizes against the shorter side.
 */
package com.syvavia.aiquyouxi;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;

public abstract class CustomLinearLayout extends LinearLayout {
	protected int screenW, screenH;
	
	protected boolean isLandscape;
	public CustomLinearLayout(Context context) {
		super(context);
		
		int sw = context.getResources().getDisplayMetrics().widthPixels;
		int sh = context.getResources().getDisplayMetrics().heightPixels;
		// Orientation does not matter: a 1920x1080 landscape display still yields screenW 1080 and
		// screenH 1920.
		screenW = sh>sw?sw:sh;
		screenH = sh<sw?sw:sh;
		isLandscape = sw > sh;
		onCreate(context);
		initView(context);
		initValue(context);
		initListener(context);
	}
	
	protected void onCreate(Context context) {
	}
	
	
	protected abstract void initView(Context context);
	protected abstract void initValue(Context context);
	protected abstract void initListener(Context context);
	
	/**
	 * Returns a fraction of the short side, e.g. 0.5 on a 1080 short side gives 540.
	 */
	public int getPixel(float n) {
		return (int) (screenW * n);
	}
	
	/**
	 * Scales a size designed for a 720-pixel short side. Example: n 10 on a 1080 short side gives
	 * 15. Zero stays 0, and any nonzero result that truncates to 0 becomes 1, so thin lines never
	 * disappear.
	 */
	public int getPixelWith720(int n) {
		if (n == 0) {
			return 0;
		} 
		
		if (screenW == 720) {
			return n;
		}
		int result = (int) (screenW * (n / 720f));
		return result == 0 ? 1 : result;
	}
	
	public int getPixelWith1080(int n) {
		if (n == 0) {
			return 0;
		} 
		
		if (screenW == 1080) {
			return n;
		}
		int result = (int) (screenW * (n / 1080f));
		return result == 0 ? 1 : result;
	}
	
	/**
	 * Casts the view's context to Activity, so a non-Activity context throws ClassCastException.
	 */
	public void finish() {
		Context ctx = getContext();
		Activity a = (Activity)ctx;
		a.finish();
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
