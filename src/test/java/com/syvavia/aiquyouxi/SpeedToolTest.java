/*
 * Drives the speed tool through the real launch. MainActivity fetches the speed settings (the
 * gameAccelerate request), and a login brings up the icon dialog held in AiQuYouXi.mCacheDialog.
 * Tapping the icon opens a menu dialog whose buttons change AiQuYouXi.mSpeed and, while playing,
 * pass a speed to the native side; the tests read it back from the stub.speed system properties.
 * AiQuYouXi's fields are static, so setUp restores speed, play state and dialog before each test.
 * Other tests call AiQuYouXi.init directly to check the time flags and maximum, and check the
 * drawable helpers.
 */
package com.syvavia.aiquyouxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvavia.aiquspeedcps.AppTestSupport;
import com.syvavia.aiquspeedcps.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** The speed tool as MainActivity runs it: settings over HTTPS, the icon, the menu and the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpeedToolTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		server.reset();
		AiQuYouXi.mSpeed = 1;
		AiQuYouXi.mIsPlaying = false;
		AiQuYouXi.mCacheDialog = null;
		// stub.speed is set only when a speed reaches the native side, so it is cleared to tell a
		// new call from an old one.
		System.clearProperty("stub.speed");
	}

	/** Starts the app, waits for the settings answer, then logs in on the login screen. */
	private MainActivity startAndLogIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for exactly one settings request, then settling, means the answer is applied
		// before the login starts.
		AppTestSupport.waitFor(() -> server.requestCount("gameAccelerate") == 1);
		AppTestSupport.settle(1000);
		AppTestSupport.loginAsPlayer01(main);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Each touch goes straight to the view with fresh down and event times. The main looper is
	 * then drained so any click or dialog it posts has run before the next step.
	 */
	private static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view showing text (or, for "X", the speed indicator). */
	private static TextView text(View view, String text) {
		// Matching is by prefix, which is how "X" finds the indicator whatever the speed. The
		// search is depth-first and returns the first match.
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = text(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View openMenu() {
		// The icon is the first child of the dialog's content root; a down and an up at the same
		// spot make a tap, which opens the menu as the latest dialog.
		View icon = ((ViewGroup) AiQuYouXi.mCacheDialog.findViewById(android.R.id.content)).getChildAt(0);
		touch(icon, MotionEvent.ACTION_DOWN, 300, 500);
		touch(icon, MotionEvent.ACTION_UP, 300, 500);
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void iconDragsOpensMenuAndDrivesNativeSpeed() {
		startAndLogIn();
		// The settings request carries the game id and the platform type as JSON.
		assertEquals("{\"gameid\":\"1001\",\"type\":\"an\"}", server.lastRequest("gameAccelerate"));
		Dialog icon = AiQuYouXi.mCacheDialog;
		assertTrue(icon.isShowing());

		View iconView = ((ViewGroup) icon.findViewById(android.R.id.content)).getChildAt(0);
		int size = icon.getWindow().getAttributes().width;
		touch(iconView, MotionEvent.ACTION_DOWN, 10, 10);
		touch(iconView, MotionEvent.ACTION_MOVE, 200, 400);
		touch(iconView, MotionEvent.ACTION_UP, 200, 400);
		// A drag centres the dialog on the touch point: after a move to (200, 400), x is 200 -
		// size/2 and y is 400 - size/2, truncated to int.
		assertEquals((int) (200 - size / 2.0f), icon.getWindow().getAttributes().x);
		assertEquals((int) (400 - size / 2.0f), icon.getWindow().getAttributes().y);
		assertTrue("a drag is no click", icon.isShowing());

		View menu = openMenu();
		Dialog menuDialog = ShadowDialog.getLatestDialog();
		// Opening the menu hides the icon dialog until the menu is dismissed.
		assertFalse(icon.isShowing());
		TextView indicator = text(menu, "X");
		TextView slower = text(menu, "减速");
		TextView faster = text(menu, "加速");
		// The pause button has no text of its own; it is the first child of the row holding the 提示
		// label.
		View pause = ((ViewGroup) text(menu, "提示").getParent()).getChildAt(0);
		assertEquals("X1", indicator.getText().toString());

		// The first play inits the native side once (stub.speed.init records the two flags) and
		// sends 1 for X1. Each indicator step adds 0.5 to the native speed: X2 sends 1.5, X3 sends
		// 2, and pausing sends 1 again.
		pause.performClick();
		assertEquals("true,true", System.getProperty("stub.speed.init"));
		assertEquals("1", System.getProperty("stub.speed"));
		faster.performClick();
		assertEquals("1.5", System.getProperty("stub.speed"));
		faster.performClick();
		assertEquals("X3", indicator.getText().toString());
		assertEquals("2", System.getProperty("stub.speed"));
		pause.performClick();
		assertEquals("1", System.getProperty("stub.speed"));

		// Stopped: the label changes, nothing reaches the library; starting again at X4 sends its real
		// speed, as faster would while playing, and does not init the library again.
		System.clearProperty("stub.speed");
		System.clearProperty("stub.speed.init");
		faster.performClick();
		assertEquals("X4", indicator.getText().toString());
		assertNull(System.getProperty("stub.speed"));
		pause.performClick();
		// X4 gives 2.5, one more 0.5 step from X3.
		assertEquals("2.5", System.getProperty("stub.speed"));
		assertNull(System.getProperty("stub.speed.init"));

		menuDialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the menu brings the icon dialog back.
		assertTrue(icon.isShowing());
	}

	@Test
	public void noIconWhenTheServerTurnedItOff() {
		PreferenceUtil.put(RuntimeEnvironment.getApplication(), "showSPFloating", true);
		// showSPFloating is already true, so a missing icon shows that the fresh settings override
		// the stored preference.
		server.setSpeedSettings("1001", 0, 3, 20);
		startAndLogIn();
		assertNull(AiQuYouXi.mCacheDialog);
	}

	@Test
	public void speedTypeSetsTheTimeFlags() {
		// Row type holds the expected day and clock flags: bit 0 of the type gives the day flag
		// and bit 1 the clock flag, so type 3 sets both.
		boolean[][] flags = {{false, false}, {true, false}, {false, true}, {true, true}};
		for (int type = 0; type < 4; type++) {
			server.setSpeedSettings("1001", 1, type, 12 + type);
			// Each flag starts opposite its expected value, so the assertions prove init wrote it.
			AiQuYouXi.NEED_GET_DAY_TIME = !flags[type][0];
			AiQuYouXi.NEED_GET_CLOCK_TIME = !flags[type][1];
			AiQuYouXi.init(RuntimeEnvironment.getApplication());
			AppTestSupport.waitFor(() -> PreferenceUtil.getBoolean(RuntimeEnvironment.getApplication(), "showSPFloating", false));
			assertEquals("day, type " + type, flags[type][0], AiQuYouXi.NEED_GET_DAY_TIME);
			assertEquals("clock, type " + type, flags[type][1], AiQuYouXi.NEED_GET_CLOCK_TIME);
			// maxSpeed takes the third settings value, here 12 + type.
			assertEquals(12 + type, AiQuYouXi.maxSpeed);
		}
	}

	@Test
	public void speedStaysWithinOneToTwenty() {
		startAndLogIn();
		// Starting at 19, two presses of faster stop at 20, not 21, and twenty presses of slower
		// stop at 1.
		AiQuYouXi.mSpeed = 19;
		View menu = openMenu();
		text(menu, "加速").performClick();
		text(menu, "加速").performClick();
		assertEquals(20, AiQuYouXi.mSpeed);
		assertEquals("X20", text(menu, "X").getText().toString());
		for (int i = 0; i < 20; i++) {
			text(menu, "减速").performClick();
		}
		assertEquals(1, AiQuYouXi.mSpeed);
		assertEquals("X1", text(menu, "X").getText().toString());
	}

	@Test
	public void drawablesPaintTheGivenColourAndShowThePressedImage() {
		Context app = RuntimeEnvironment.getApplication();
		int green = 0xFF2ACBAF;
		// Both overloads of the rounded-rect helper must paint with the colour passed in.
		assertEquals(green, ((ShapeDrawable) BackgroundDrawableUtil.getRountRecdBorderDrawable(app, 8, green)).getPaint().getColor());
		assertEquals(green, ((ShapeDrawable) BackgroundDrawableUtil.getRountRecdBorderDrawable(app, 2, 8, green)).getPaint().getColor());

		StateListDrawable states = StateDrawableUtils.getStateDrawable(app, "speed_pause_normal.png", "speed_pause_press.png");
		// A pressed state alone selects the first state entry, the press image, as the current
		// drawable.
		states.setState(new int[] {android.R.attr.state_pressed});
		assertSame("a pressed view that is not selected shows the press image", states.getStateDrawable(0), states.getCurrent());
	}
}
