/*
 * Tests the connection between GameSDK and a stub agent: binding when the app starts, sending
 * messages, retrying while the agent is absent, reporting state changes, and dispatching incoming
 * events. Events sent from another thread reach the registered handler only when the main looper
 * runs, and messages that are malformed, have no handler or carry no data are dropped. The shared
 * heard list records each handler call together with the thread it ran on.
 */
package com.cloud.game.agent.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.syvavia.aiquspeedcps.AppTestSupport;
import com.syvavia.aiquspeedcps.MainActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.agent.StubAgent;

/**
 * Each test works with the Robolectric application and pumps the main looper itself, idling for
 * set durations where the retry timing matters.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentConnectorTest {
	private Application app;
	/** What a handler heard: its data, and whether it ran on the main thread. */
	private final List<String> heard = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		heard.clear();
	}

	/**
	 * The handler appends the data plus " main" or " other", so assertions show both the payload
	 * and the thread that ran it.
	 */
	private void handle(String event) {
		GameSDK.registerEventHandler(event, data ->
				heard.add(data + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " other")));
	}

	@Test
	public void startBindsAgentSendsAndDispatchesOnMainThread() throws Exception {
		AppTestSupport.server();
		StubAgent agent = StubAgent.register(app);
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GameSDK.isConnected());
		assertTrue(agent.hasObserver());

		assertTrue(GameSDK.sendMessage("{\"hello\":1}"));
		assertEquals("{\"hello\":1}", agent.received().get(0));

		handle("evt_start");
		// The event is sent from a separate thread, yet heard stays empty until the main looper
		// idles, which shows handlers are posted to the main thread.
		Thread binder = new Thread(() -> {
			try {
				agent.sendEvent("evt_start", new JSONObject("{\"k\":1}"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		binder.start();
		binder.join();
		assertTrue(heard.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("{\"k\":1} main"), heard);
	}

	@Test
	public void retriesWhileAbsentTellsTheStateAndRefusesSendsWhileDown() throws Exception {
		// With no agent registered, five seconds of retries leave the SDK disconnected, and sends
		// are refused.
		GameSDK.init(app, new GameSDKConfig());
		List<ConnectionState> states = new CopyOnWriteArrayList<>();
		GameSDK.setStateListener(states::add);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(GameSDK.isConnected());
		assertFalse(GameSDK.sendMessage("{\"a\":1}"));

		// After the agent appears, four more seconds are not enough and the fifth connects it, so
		// a retry falls in that window; the listener's last state is Connected.
		StubAgent agent = StubAgent.register(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(GameSDK.isConnected());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(GameSDK.isConnected());
		assertEquals(ConnectionState.Connected, states.get(states.size() - 1));
		assertTrue(GameSDK.sendMessage("{\"a\":2}"));
		assertEquals(List.of("{\"a\":2}"), agent.received());

		// Unregistering the agent disconnects at once, reports Disconnected, and makes sends
		// return false without reaching the agent.
		StubAgent.unregister(app);
		assertFalse(GameSDK.isConnected());
		assertEquals(ConnectionState.Disconnected, states.get(states.size() - 1));
		assertFalse(GameSDK.sendMessage("{\"a\":3}"));
		assertEquals(1, agent.received().size());
	}

	@Test
	public void dropsUnhandledMalformedAndDataLessMessages() throws Exception {
		StubAgent agent = StubAgent.register(app);
		GameSDK.init(app, new GameSDKConfig());
		shadowOf(Looper.getMainLooper()).idle();
		handle("evt_drop");

		// Each of these messages reaches the SDK, but the unparseable one, the one with no handler
		// and the one with no data key are all dropped.
		assertTrue(agent.send("{not json"));
		assertTrue(agent.sendEvent("evt_nobody", new JSONObject()));
		assertTrue(agent.send("{\"aiqu_game_event_key\":\"evt_drop\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heard.isEmpty());

		// An event with an empty data object does reach its handler, on the main thread.
		agent.sendEvent("evt_drop", new JSONObject());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("{} main"), heard);
	}
}
