package com.syvavia.aiquspeedcps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valnonor.sdk.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** What the tests and the launcher share: the host's part (stand-ins up, looper pumping, screen reading). */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	public static StubServer server() {
		return StubServer.start();
	}

	/** Runs the main looper until the condition holds; SdkApi calls run on real background threads. */
	public static void waitFor(BooleanSupplier condition) {
		// A wall-clock deadline of 20 s, because the background threads run in real time, not
		// looper time.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Runs the main-thread work posted so far, including results posted back by background
			// threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag for the caller and stops waiting.
				Thread.currentThread().interrupt();
				return;
			}
		}
		throw new AssertionError("condition not met in time");
	}

	/** Lets pending background work finish for a while (for checks that something did NOT happen). */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Starts the activity that {@code from} asked to start, as the host would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from, Class<T> type) {
		// Takes the intent off the queue, so one started activity can be started here only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getName() + " to be started, got " + next);
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, next);
		return controller.setup().get();
	}

	/** Logs player01 in on the login screen that the started app opened, as a person would. */
	public static void loginAsPlayer01(MainActivity main) {
		loginAs(main, "player01", "abc12345");
	}

	/** Logs the account in on the login screen that the started app opened, as a person would. */
	public static void loginAs(MainActivity main, String username, String password) {
		LoginActivity login = startNext(main, LoginActivity.class);
		View root = login.getWindow().getDecorView();
		((EditText) find(root, "et_username")).setText(username);
		((EditText) find(root, "et_password")).setText(password);
		find(root, "iv_agree").performClick();
		find(root, "sumbit").performClick();
		// The login screen finishes only once the login has gone through.
		waitFor(login::isFinishing);
	}

	/**
	 * What the dialog shown last and still showing shows: the floating window (WindowNavigator) shows
	 * its top page only, unless another dialog is over it.
	 */
	public static View windowScreen() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Newest first; dismissed dialogs stay in the shown list and are skipped.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i).getWindow().getDecorView();
			}
		}
		throw new AssertionError("no window shown");
	}

	/** Every shown text under the view, in drawing order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden and gone views are left out with all their children, so a gone code view adds no
		// text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public static <T extends View> T find(View root, String idName) {
		// An unknown name resolves to id 0, which matches no view, so the lookup fails with the
		// name.
		int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
		T view = root.findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + idName);
		}
		return view;
	}

	public static boolean has(View root, String idName) {
		return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName())) != null;
	}
}
