package com.valnonor.sdk.floatwindow;

import aiqu.config.GlobalState;
import aiqu.dialog2.FloatMenuWindow;
import aiqu.dialog2.WindowNavigator;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnonor.sdk.util.MResource;

/**
 * Shows the floating icon (a FloatLayout) in a window of the game's activity, so no overlay
 * permission is needed. Dragging moves it; a click opens the menu page through WindowNavigator.
 * Once the person hides it (GlobalState.floatHidden set by HiddenFloatTipDialog), showFloat does
 * nothing more in this process.
 */
public class FloatWindowManager implements FloatLayout.IconMoveListener {
	/**
	 * There is one instance per process, and it follows whichever activity was passed in last.
	 */
	private static FloatWindowManager instance;
	private Activity activity;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private FloatLayout floatLayout;

	private FloatWindowManager() {
	}

	/** A null activity (HiddenFloatTipDialog without an owner) keeps the current one. */
	public static FloatWindowManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new FloatWindowManager();
		}
		if (activity != null && activity != instance.activity) {
			// The icon was added through the old activity's WindowManager, so it is removed there
			// before switching.
			instance.hideFloat();
			instance.activity = activity;
		}
		return instance;
	}

	public void showFloat() {
		// A non-null floatLayout means the icon is already shown, so repeated calls never add a
		// second window.
		if (activity == null || activity.isFinishing() || floatLayout != null || GlobalState.floatHidden) {
			return;
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// This is 48 dp in pixels; at density 3.0 the icon is 144 px square.
		int size = (int) (48 * dm.density);
		floatLayout = new FloatLayout(activity);
		ImageView icon = new ImageView(activity);
		icon.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_float_icon"));
		floatLayout.addView(icon, new RelativeLayout.LayoutParams(size, size));
		floatLayout.setOnIconMoveListener(this);

		params = new WindowManager.LayoutParams();
		// An application window on the activity's token: shown over the game, no permission.
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.gravity = Gravity.TOP | Gravity.START;
		params.width = size;
		params.height = size;
		params.x = 0;
		// The icon starts at the left edge, a third of the way down; a 2400 px tall screen gives y
		// = 800.
		params.y = dm.heightPixels / 3;
		// The WindowManager is kept so that hideFloat and onIconMove use the same one the view was
		// added to.
		windowManager = activity.getWindowManager();
		windowManager.addView(floatLayout, params);
	}

	public void hideFloat() {
		if (floatLayout != null) {
			try {
				windowManager.removeView(floatLayout);
			} catch (IllegalArgumentException ignored) {
				// The activity's windows are already gone.
			}
			// floatLayout is cleared even when removal fails, so the next showFloat can add a new
			// icon.
			floatLayout = null;
		}
	}

	@Override
	public void onIconMove(float x, float y) {
		// Moves that arrive after hideFloat are ignored.
		if (floatLayout == null) {
			return;
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The icon is centred on the touch point and clamped on screen; with width 1080 and size
		// 144, x stays within 0..936.
		params.x = Math.max(0, Math.min((int) x - params.width / 2, dm.widthPixels - params.width));
		params.y = Math.max(0, Math.min((int) y - params.height / 2, dm.heightPixels - params.height));
		windowManager.updateViewLayout(floatLayout, params);
	}

	@Override
	public void onIconClick() {
		// The navigator is bound to this activity and any open page is closed before the menu
		// opens.
		WindowNavigator.init(activity);
		WindowNavigator.close();
		WindowNavigator.show(FloatMenuWindow.open(activity));
	}
}
