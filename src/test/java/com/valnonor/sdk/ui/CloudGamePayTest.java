/*
 * Checks the payment screen in the mode GlobalState.debugMode turns on, where the web pay page is
 * sent to a registered StubAgent as a JSON event instead of opening locally. pay() logs a user in,
 * has the game pay 6 yuan and clicks the named channel row. The listener keeps its last answer in
 * heard. The first test answers the agent's request with a pay-result event and expects the order
 * check to report success. The second expects a refused order to reach the game but never the
 * agent.
 */
package com.valnonor.sdk.ui;

import static com.syvavia.aiquspeedcps.AppTestSupport.find;
import static com.syvavia.aiquspeedcps.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvavia.aiquspeedcps.AppTestSupport;
import com.syvavia.aiquspeedcps.MainActivity;
import com.valnonor.sdk.ValnonorSdk;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;

import java.util.concurrent.atomic.AtomicReference;

import aiqu.config.GlobalState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.agent.StubAgent;
import stub.server.StubServer;

/** Cloud-game mode: the payment screen hands the pay page to the agent, whose pay result checks the order. */
@RunWith(RobolectricTestRunner.class)
public class CloudGamePayTest {
	private StubServer server;
	/** What the game's pay listener heard last. */
	private final AtomicReference<Object> heard = new AtomicReference<>();

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		server.reset();
		GlobalState.debugMode = true;
	}

	@After
	public void tearDown() {
		// debugMode is static, so it is switched off again and other test classes do not run with
		// it on.
		GlobalState.debugMode = false;
	}

	/** Logs the user in, has the game pay 6 yuan and picks the channel on the payment screen. */
	private ChargeActivity pay(String user, String channel) {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.loginAs(game, user, "abc12345");
		OrderInfo order = new OrderInfo();
		order.originalPrice = 6;
		order.productName = "60钻石";
		order.productDesc = "60钻石";
		order.cpOderId = "cp-1";
		order.roleId = "r1";
		order.serverId = "s1";
		order.attach = "";
		ValnonorSdk.pay(game, order, new OnPaymentListener() {
			public void paymentSuccess(PaymentCallbackInfo info) {
				heard.set(info);
			}

			public void paymentError(PaymentErrorMsg msg) {
				heard.set(msg);
			}
		});
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		ChargeActivity charge = AppTestSupport.startNext(game, ChargeActivity.class);
		LinearLayout channels = find(charge.getWindow().getDecorView(), "lv_pay");
		// The channel rows come from a background load, so the wait needs at least one before
		// matching tv_paymethod; the loop clicks every matching row, not just the first.
		waitFor(() -> channels.getChildCount() > 0);
		for (int i = 0; i < channels.getChildCount(); i++) {
			if (channel.equals(((TextView) find(channels.getChildAt(i), "tv_paymethod")).getText().toString())) {
				channels.getChildAt(i).performClick();
			}
		}
		return charge;
	}

	@Test
	public void payRequestGoesToAgentAndItsResultChecksTheOrder() throws Exception {
		StubAgent agent = StubAgent.register(RuntimeEnvironment.getApplication());
		// With automatic answers off, the request stays pending until the test sends the result
		// itself.
		agent.setAnswerPayRequests(false);
		ChargeActivity charge = pay("player01", "支付宝网页支付");
		waitFor(() -> !agent.received().isEmpty());
		JSONObject request = new JSONObject(agent.received().get(0));
		assertEquals("aiqu_game_pay_request", request.getString("aiqu_game_event_key"));
		JSONObject data = request.getJSONObject("aiqu_game_data_key");
		String orderId = server.lastOrderId();
		// The server records the order as zfb_h5, while the event sent to the agent names pay type
		// zfb and carries a url containing the order id.
		assertEquals("zfb_h5", server.order(orderId).get("kind").getAsString());
		assertTrue(data.getString("url").contains(orderId));
		assertEquals("zfb", data.getString("payType"));
		// No answer reaches the game while the agent holds the request.
		assertNull(heard.get());

		assertTrue(server.markPaid(orderId));
		// The pay result is sent from a separate thread, as a call into the app from outside would
		// be, and join ensures it has been sent before the wait.
		Thread binder = new Thread(() -> {
			try {
				agent.sendEvent(StubAgent.PAY_RESULT, data);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		binder.start();
		binder.join();
		waitFor(() -> heard.get() != null);
		PaymentCallbackInfo info = (PaymentCallbackInfo) heard.get();
		// 6 yuan at the 0.9 rate is 5.4.
		assertEquals(5.4, info.money, 0.001);
		assertEquals("the sub-account the login gave", "player01_1", info.subUserName);
		assertTrue(charge.isFinishing());
	}

	@Test
	public void aRefusedWechatOrderIsNotForwardedAndTheGameHearsIt() {
		StubAgent agent = StubAgent.register(RuntimeEnvironment.getApplication());
		pay("noreal02", "微信支付");
		waitFor(() -> heard.get() != null);
		assertEquals("根据国家规定，充值前请先完成实名认证", ((PaymentErrorMsg) heard.get()).msg);
		AppTestSupport.settle(300);
		// After a short settle the agent has still received nothing, so the refused order never
		// left the app.
		assertTrue("nothing reaches the agent", agent.received().isEmpty());
	}
}
