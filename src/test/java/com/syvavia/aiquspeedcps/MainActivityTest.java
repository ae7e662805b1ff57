/*
 * Checks MainActivity's start-up under Robolectric. Creating the activity fills the SDK's
 * GlobalState and leads on to LoginActivity. Logging in adds a FloatLayout window, while the speed
 * icon dialog shows only when the server's speed settings enable it. Each test first resets the
 * shared StubServer and clears the static AiQuYouXi.mCacheDialog, because both outlive a single
 * activity.
 */
package com.syvavia.aiquspeedcps;

import static com.syvavia.aiquspeedcps.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import aiqu.config.GlobalState;

import com.syvavia.aiquyouxi.AiQuYouXi;
import com.valnonor.sdk.floatwindow.FloatLayout;
import com.valnonor.sdk.ui.LoginActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.server.StubServer;

/** The launcher: SDK init, the login screen, and the floating icons after a login. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private StubServer server;

	@Before
	public void reset() {
		server = AppTestSupport.server();
		server.reset();
		// mCacheDialog is static, so a dialog left over from an earlier test would otherwise
		// satisfy the icon check here.
		AiQuYouXi.mCacheDialog = null;
	}

	@Test
	public void startsSdkAndShowsLoginScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("1001", GlobalState.gameId);
		assertNotNull(GlobalState.appId);
		assertNotNull(GlobalState.cpsName);
		assertNotNull(GlobalState.deviceMsg.deviceinfo);
		LoginActivity login = AppTestSupport.startNext(main, LoginActivity.class);
		List<String> shown = texts(login.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("账号登录", "手机登录", "快速注册", "登录")));
	}

	@Test
	public void loginShowsFloatIconAndSpeedIconOnlyWhenEnabled() {
		assertTrue(loginAndShowIcons(main()));
		// The second launch gets settings whose first value is 0, which the assertion below shows
		// turns the icon off. The dialog is cleared again so only this launch's result counts, and
		// the FloatLayout must still appear.
		server.setSpeedSettings("1001", 0, 0, 0);
		AiQuYouXi.mCacheDialog = null;
		assertFalse(loginAndShowIcons(main()));
	}

	/** The speed settings fetch and the login share AsyncTask's serial executor: the settings answer first. */
	private MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Logs player01 in from the main activity's login screen; true when the speed icon shows. */
	private boolean loginAndShowIcons(MainActivity main) {
		AppTestSupport.loginAsPlayer01(main);
		// The float layout is added as its own window, so it is found among the shadow window
		// manager's views rather than in the activity's view tree.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
		assertTrue(windows.stream().anyMatch(v -> v instanceof FloatLayout));
		// The null check covers the case where no icon dialog was created at all.
		return AiQuYouXi.mCacheDialog != null && AiQuYouXi.mCacheDialog.isShowing();
	}
}
