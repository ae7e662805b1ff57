/*
 * Exercises the floating icon and the settings pages opened from its menu, each test logged in as
 * player01 against a freshly reset stub server. Touch events go straight to the icon's view, pages
 * are read from the top showing dialog, and toastOf pairs each click with the toast that answers
 * it, whether the check is local or made by the server. Server-side effects (password, bound
 * phone, real-name flag, orders) are read back from the stub server. The window and icon are taken
 * down after each test because they outlive the activity.
 */
package aiqu.dialog2;

import static com.syvavia.aiquspeedcps.AppTestSupport.find;
import static com.syvavia.aiquspeedcps.AppTestSupport.has;
import static com.syvavia.aiquspeedcps.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import aiqu.config.GlobalState;

import com.google.gson.JsonObject;
import com.syvavia.aiquspeedcps.AppTestSupport;
import com.syvavia.aiquspeedcps.MainActivity;
import com.valnonor.sdk.floatwindow.FloatLayout;
import com.valnonor.sdk.floatwindow.FloatWindowManager;
import com.valnonor.sdk.ui.AlipayH5WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The floating icon, its menu and the settings windows, run from the icon after a real login as player01. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowsTest {
	/**
	 * The phone bound to player01 on the stub server; its masked form 138****8001 is what settings
	 * shows.
	 */
	private static final String PHONE = "13800138001";
	/**
	 * The number used for rebinding, shown afterwards as 137****7000.
	 */
	private static final String NEW_PHONE = "13700137000";
	private StubServer server;
	private MainActivity main;

	/**
	 * Closing the window before a new activity is built keeps a page left over from an earlier
	 * test from being taken as this test's screen.
	 */
	@Before
	public void loginAsPlayer01() {
		server = AppTestSupport.server();
		server.reset();
		WindowNavigator.close();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.loginAsPlayer01(main);
	}

	/** The icon and the window pages are static: take them down while this test's looper still runs. */
	@After
	public void takeDownIcon() {
		WindowNavigator.close();
		// Hiding the icon removes its view, and the short settle lets the looper process that
		// removal before the test ends.
		FloatWindowManager.getInstance(main).hideFloat();
		AppTestSupport.settle(50);
	}

	/** Hiding lasts for the rest of the process: a sandbox of its own stands for a freshly started app. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void iconDragsClickOpensMenuAndHideRowHidesIt() {
		// The drag goes down at (20,300), moves to (150,250) and goes up there; the icon is then
		// centred on the finger, so with a width of 100 lp.x would be 150 - 50 = 100.
		FloatLayout icon = icon();
		int dialogs = ShadowDialog.getShownDialogs().size();
		touch(icon, MotionEvent.ACTION_DOWN, 20, 300);
		touch(icon, MotionEvent.ACTION_MOVE, 150, 250);
		touch(icon, MotionEvent.ACTION_UP, 150, 250);
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
		assertEquals(150 - lp.width / 2, lp.x);
		assertEquals(250 - lp.height / 2, lp.y);
		assertEquals("a drag is not a click", dialogs, ShadowDialog.getShownDialogs().size());

		// A tap without movement opens the menu; the hide row asks for confirmation, and
		// confirming dismisses both the tip and the menu before the icon detaches.
		tap(icon);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(has(page(), "menu_hide"));
		click("menu_hide");
		Dialog tip = ShadowDialog.getLatestDialog();
		find(tip.getWindow().getDecorView(), "sure").performClick();
		assertFalse(tip.isShowing());
		assertFalse(menu.isShowing());
		waitFor(() -> icon() == null);
		// showFloat after a hide must not bring the icon back.
		FloatWindowManager.getInstance(main).showFloat();
		assertNull("stays hidden", icon());
	}

	@Test
	public void accountCancelPageAndNavigatorBackAndClose() {
		View settings = openSettings();
		// The real-name row is not clickable for an account that already passed the check, and the
		// bound phone is masked to its first three and last four digits.
		assertFalse("player01 is real-named", find(page(), "real_re").isClickable());
		assertEquals("138****8001", ((TextView) find(page(), "bind_status")).getText().toString());
		// Account cancellation opens a web page for the user; back returns to settings, a second
		// back returns to the menu, and close dismisses the window dialog.
		click("rl_account_cancel");
		WebView web = find(page(), "wv_content");
		assertEquals("http://h5.example/#/AccountCancel?username=player01", shadowOf(web).getLastLoadedUrl());
		click("back");
		assertTrue(settings.isShown());
		click("back");
		assertTrue(has(page(), "menu_settings"));
		click("close");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void passwordChangeRefusesBadInputThenChangesIt() {
		View settings = openSettings();
		click("password_re");
		type("old_password", "abc12345");
		// With only the old password filled in, some toast is expected but no request is sent,
		// since the later count of 1 covers just the wrong-password submit.
		toastOf("sumbit");
		type("new_password", "newpass1");
		type("new_password2", "newpass2");
		// A mismatch between the two new passwords is caught locally; the wrong old password is
		// the server's answer, which makes the first changePwd request.
		assertEquals("两次新密码输入不一致", toastOf("sumbit"));
		type("old_password", "wrong999");
		type("new_password2", "newpass1");
		assertEquals("原密码错误", toastOf("sumbit"));
		assertEquals(1, server.requestCount("changePwd"));
		type("old_password", "abc12345");
		// The correct old password makes the second request, and the page returns to settings once
		// it succeeds.
		click("sumbit");
		waitFor(settings::isShown);
		assertEquals("newpass1", server.password("player01"));
		assertEquals(2, server.requestCount("changePwd"));
	}

	@Test
	public void unbindWithItsCodeThenRebind() {
		View settings = openSettings();
		click("phone_re");
		// A wrong code is refused and leaves the phone bound; the code the server sent then
		// unbinds it and clears the stored phone.
		toastOf("btn_get_identifycode");
		type("yzm_et", "wrong");
		assertEquals("验证码错误", toastOf("sumbit"));
		assertEquals(PHONE, server.phone("player01"));
		type("yzm_et", server.smsCode(PHONE));
		assertEquals("解绑成功", toastOf("sumbit"));
		assertEquals("", server.phone("player01"));

		// After unbinding, the same window switches to the bind page, where the new number goes
		// through the same wrong-code then right-code steps.
		assertTrue("the rebind page", has(page(), "phone_et"));
		type("phone_et", NEW_PHONE);
		toastOf("btn_get_identifycode");
		type("yzm_et", "wrong");
		assertEquals("验证码错误", toastOf("sumbit"));
		type("yzm_et", server.smsCode(NEW_PHONE));
		assertEquals("绑定成功", toastOf("sumbit"));
		assertTrue(settings.isShown());
		assertEquals(NEW_PHONE, server.phone("player01"));
		assertEquals("137****7000", ((TextView) find(page(), "bind_status")).getText().toString());
	}

	@Test
	public void bindPhoneWhenNoneIsBound() {
		View settings = openSettings();
		click("phone_re");
		// The unbind steps run first, so player01 has no phone bound when the back press leaves
		// the bind page.
		toastOf("btn_get_identifycode");
		type("yzm_et", server.smsCode(PHONE));
		toastOf("sumbit");
		click("back");
		assertTrue("leaving the rebind page goes back to settings", settings.isShown());

		// With no phone bound, the phone row opens the bind page showing the username, and asking
		// for a code with an empty number is refused with a toast.
		click("phone_re");
		assertEquals("player01", ((TextView) find(page(), "username")).getText().toString());
		assertEquals("请输入手机号", toastOf("btn_get_identifycode"));
		type("phone_et", NEW_PHONE);
		toastOf("btn_get_identifycode");
		type("yzm_et", "wrong");
		assertEquals("验证码错误", toastOf("sumbit"));
		type("yzm_et", server.smsCode(NEW_PHONE));
		toastOf("sumbit");
		assertTrue(settings.isShown());
		assertEquals(NEW_PHONE, server.phone("player01"));
		assertEquals("137****7000", ((TextView) find(page(), "bind_status")).getText().toString());
	}

	@Test
	public void realNameCheck() {
		// A second activity logs in as noreal02, an account that has not passed the real-name
		// check, so openSettings works on that login.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.loginAs(main, "noreal02", "abc12345");
		View settings = openSettings();
		click("real_re");
		type("name_et", "张三");
		type("number_et", "1101011990");
		// A 10-digit ID number is refused locally; the 18-digit one passes, and settings then
		// shows the row as done, greyed and not clickable.
		assertEquals("身份证号格式错误", toastOf("sumbit"));
		type("number_et", "110101199003071235");
		toastOf("sumbit");
		assertTrue(settings.isShown());
		assertFalse("a passed check is shown", find(page(), "real_re").isClickable());
		assertEquals(Color.parseColor("#999999"), ((TextView) find(page(), "bind_real")).getCurrentTextColor());
		// The pass is recorded both on the server's account and in the app's GlobalState user
		// info, including the age it derives.
		assertTrue(server.account("noreal02").get("isRz").getAsBoolean());
		assertTrue(GlobalState.userInfo.isRz);
		assertTrue(GlobalState.userInfo.age >= 35);
	}

	@Test
	public void rechargeOpensAlipayPageAndWechatPageInTheWindowOrdersStayUnpaid() {
		openSettings();
		click("charge_re");
		GridLayout amounts = find(page(), "grid");
		// The fourth amount tile reads 1000; with the default Alipay choice, submitting starts
		// AlipayH5WebActivity with the new order id in its url extra.
		assertEquals("1000", ((TextView) amounts.getChildAt(3)).getText().toString());
		amounts.getChildAt(3).performClick();
		click("sumbit");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		String alipayOrder = server.lastOrderId();
		assertTrue(shadowOf(main).peekNextStartedActivity().getStringExtra("url").contains(alipayOrder));
		AppTestSupport.startNext(main, AlipayH5WebActivity.class);
		// Both orders are recorded at a tenth of the figure entered: the 1000 tile gives 100.0,
		// and a typed 50 gives 5.0.
		assertOrder(alipayOrder, "charge_zfb", 100.0);

		type("et_money", "50");
		// The WeChat choice loads its pay page inside the window's web view instead of starting an
		// activity.
		click("ll_wx");
		click("sumbit");
		WebView web = find(page(), "wv_content");
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String wxOrder = server.lastOrderId();
		assertEquals("http://sdk.gamesdk.example/stub/pay/wx?order=" + wxOrder, shadowOf(web).getLastLoadedUrl());
		assertOrder(wxOrder, "charge_wx", 5.0);
		// Neither order is paid, so the server balance for player01 stays at 1000.0.
		assertEquals(1000.0, server.ptb("player01"), 0.001);
	}

	/**
	 * Reads the order back from the stub server and checks its kind, its amount to within 0.001,
	 * and that it is still unpaid.
	 */
	private void assertOrder(String orderId, String kind, double amount) {
		JsonObject order = server.order(orderId);
		assertEquals(kind, order.get("kind").getAsString());
		assertEquals(amount, order.get("amount").getAsDouble(), 0.001);
		assertFalse(order.get("paid").getAsBoolean());
	}

	/** Returns the settings page's password row: the settings page is on the screen while it is shown. */
	private View openSettings() {
		tap(icon());
		click("menu_settings");
		waitFor(() -> has(page(), "password_re"));
		return find(page(), "password_re");
	}

	/**
	 * Only an attached FloatLayout counts, so a removed icon makes this return null, which the
	 * hide test waits for.
	 */
	private static FloatLayout icon() {
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v instanceof FloatLayout && v.isAttachedToWindow()) {
				return (FloatLayout) v;
			}
		}
		return null;
	}

	/**
	 * Down time and event time are the same, and the event goes straight to the view rather than
	 * through the window.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Down and up at the same point with no move in between, so the icon treats it as a click.
	 */
	private static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 30, 400);
		touch(v, MotionEvent.ACTION_UP, 30, 400);
	}

	/**
	 * The top showing dialog, which for the floating window is its current page.
	 */
	private static View page() {
		return AppTestSupport.windowScreen();
	}

	private static void click(String name) {
		find(page(), name).performClick();
	}

	private static void type(String name, String text) {
		((EditText) find(page(), name)).setText(text);
	}

	/** Clicks and waits for the toast that answers it (the check's own or the server's). */
	private static String toastOf(String name) {
		// Counting shown toasts before the click means an older toast with the same text cannot
		// satisfy the wait.
		int shown = ShadowToast.shownToastCount();
		click(name);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}
}
