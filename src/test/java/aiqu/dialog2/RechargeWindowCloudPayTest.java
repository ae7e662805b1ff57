/*
 * In debug mode, with a stub agent registered, checks that submitting a recharge sends a pay
 * request message to the agent carrying the order's URL, while the server still records the order.
 * The flag is reset after the test so later tests run in normal mode.
 */
package aiqu.dialog2;

import static com.syvavia.aiquspeedcps.AppTestSupport.find;
import static com.syvavia.aiquspeedcps.AppTestSupport.has;
import static com.syvavia.aiquspeedcps.AppTestSupport.waitFor;
import static com.syvavia.aiquspeedcps.AppTestSupport.windowScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvavia.aiquspeedcps.AppTestSupport;
import com.syvavia.aiquspeedcps.MainActivity;
import com.valnonor.sdk.floatwindow.FloatWindowManager;

import aiqu.config.GlobalState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.agent.StubAgent;
import stub.server.StubServer;

/** Cloud-game mode: the recharge window hands its pay page to the agent instead of opening it. */
@RunWith(RobolectricTestRunner.class)
public class RechargeWindowCloudPayTest {

	/**
	 * GlobalState.debugMode is global, so leaving it on would switch later tests in the same
	 * process into agent mode.
	 */
	@After
	public void tearDown() {
		GlobalState.debugMode = false;
	}

	@Test
	public void rechargeSendsPayRequestToAgent() throws Exception {
		StubServer server = AppTestSupport.server();
		server.reset();
		// The flag is set and the agent registered before the activity is built, so the app
		// connects to the agent on start.
		GlobalState.debugMode = true;
		StubAgent agent = StubAgent.register(RuntimeEnvironment.getApplication());
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.loginAsPlayer01(game);
		// onIconClick opens the menu directly, without touch events.
		FloatWindowManager.getInstance(game).onIconClick();
		find(windowScreen(), "menu_settings").performClick();
		waitFor(() -> has(windowScreen(), "charge_re"));
		find(windowScreen(), "charge_re").performClick();
		// Submitting with the default choice creates an Alipay order of 10, and its page goes to
		// the agent.
		find(windowScreen(), "sumbit").performClick();
		waitFor(() -> !agent.received().isEmpty());

		// The first message the agent got is JSON whose event key names a pay request and whose
		// data url contains the new order id.
		JSONObject request = new JSONObject(agent.received().get(0));
		assertEquals("aiqu_game_pay_request", request.getString("aiqu_game_event_key"));
		String orderId = server.lastOrderId();
		assertEquals("charge_zfb", server.order(orderId).get("kind").getAsString());
		assertEquals(10, server.order(orderId).get("amount").getAsDouble(), 0.001);
		assertTrue(request.getJSONObject("aiqu_game_data_key").getString("url").contains(orderId));
	}
}
