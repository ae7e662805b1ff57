/*
 * Checks WechatH5WebPayActivity, started with a url extra: it sets its title, loads that url in
 * wv_content with a Referer header and JavaScript enabled, and its WebViewClient hands weixin:
 * links to an outside app through ACTION_VIEW. Both ways out, the tv_back button and the back key,
 * finish the activity with ActivityCode.WxH5_Pay_Code as its result.
 */
package com.valnonor.sdk.ui;

import static com.syvavia.aiquspeedcps.AppTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnonor.sdk.domain.ActivityCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WechatH5WebPayActivityTest {

	@Test
	public void loadsThePayPageHandsWeixinLinksToTheAppAndReturnsItsCode() {
		String url = "http://sdk.gamesdk.example/stub/pay/wx?order=so1";
		Intent start = new Intent(RuntimeEnvironment.getApplication(), WechatH5WebPayActivity.class).putExtra("url", url);
		WechatH5WebPayActivity activity = Robolectric.buildActivity(WechatH5WebPayActivity.class, start).setup().get();
		View root = activity.getWindow().getDecorView();
		assertEquals("充值", ((TextView) find(root, "tv_charge_title")).getText().toString());
		WebView web = find(root, "wv_content");
		ShadowWebView shadowWeb = shadowOf(web);
		assertEquals(url, shadowWeb.getLastLoadedUrl());
		assertEquals("http://www.sdk-platform.example", shadowWeb.getLastAdditionalHttpHeaders().get("Referer"));
		assertTrue(web.getSettings().getJavaScriptEnabled());

		WebViewClient client = shadowWeb.getWebViewClient();
		// Ordinary http links return false and stay in the WebView.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://sdk.gamesdk.example/stub/pay/wx?order=so1&step=2"));
		// A weixin: link is consumed, and the activity starts ACTION_VIEW on it.
		assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
		Intent wechat = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, wechat.getAction());
		assertEquals("weixin://wap/pay?prepayid=wx1", wechat.getDataString());
		// checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
		// second weixin: link shows the install toast and the page stays open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no WeChat installed
		assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx2"));
		assertEquals("请检查是否安装客户端", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		find(root, "tv_back").performClick();
		assertTrue(activity.isFinishing());
		assertEquals(ActivityCode.WxH5_Pay_Code, shadowOf(activity).getResultCode());
	}

	@Test
	public void otherKeysLeaveThePageOpenAndBackReturnsItsCode() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), WechatH5WebPayActivity.class)
				.putExtra("url", "http://sdk.gamesdk.example/stub/pay/wx?order=so1");
		WechatH5WebPayActivity activity = Robolectric.buildActivity(WechatH5WebPayActivity.class, start).setup().get();
		// A volume key, pressed and released, must not finish the page.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(activity.isFinishing());
		// Back needs both down and up events before the activity finishes.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(ActivityCode.WxH5_Pay_Code, shadowOf(activity).getResultCode());
	}
}
