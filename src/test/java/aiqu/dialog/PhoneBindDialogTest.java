/*
 * Drives PhoneBindDialog against the stub server. In portrait, an account with no phone asks for a
 * code, and a wrong code leaves the server's phone empty with an error toast. The sent code then
 * binds the phone on the server and in GlobalState.userInfo and calls onBindSuccess. In landscape,
 * the do-not-remind text cancels, closes the dialog and stores its flag through SdCardPrefs under
 * an encoded key in external cache. Ordinary SharedPreferences stay in the data dir.
 */
package aiqu.dialog;

import static com.syvavia.aiquspeedcps.AppTestSupport.find;
import static com.syvavia.aiquspeedcps.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import aiqu.api.SdCardPrefs;
import aiqu.api.StringCodec;
import aiqu.config.GlobalState;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syvavia.aiquspeedcps.AppTestSupport;
import com.syvavia.aiquspeedcps.MainActivity;
import com.valnonor.sdk.domain.IdentifyCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindDialogTest {
	/**
	 * Records which callback fired, in order, for the assertions.
	 */
	private final List<String> heard = new ArrayList<>();
	private final IdentifyCallback callback = new IdentifyCallback() {
		@Override
		public void doCancel() {
			heard.add("cancel");
		}

		@Override
		public void onBindSuccess(boolean isRz) {
			heard.add("bound");
		}
	};
	private StubServer server;

	@Before
	public void setUp() {
		// Reset before each test so codes and phones from other tests are gone.
		server = AppTestSupport.server();
		server.reset();
	}

	/**
	 * Returns the decor view so find can reach the dialog's widgets by name.
	 */
	private View show(Activity activity) {
		PhoneBindDialog dialog = new PhoneBindDialog(activity, callback);
		dialog.show();
		return dialog.getWindow().getDecorView();
	}

	@Test
	public void bindsThePhoneWithTheSentCode() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.loginAs(main, "noreal02", "abc12345");
		View root = show(main);
		((EditText) find(root, "phone_et")).setText("13700137002");
		Button getCode = find(root, "btn_get_identifycode");
		getCode.performClick();
		// Waits until the server holds a code for the phone and the button has been disabled after
		// sending.
		waitFor(() -> server.smsCode("13700137002") != null && !getCode.isEnabled());
		// The bind page's code request carries c as "4", unlike the "1" sent by verifyCode in
		// SdkApiTest.
		assertTrue(server.lastRequest("login/yzm").contains("\"c\":\"4\""));

		((EditText) find(root, "yzm_et")).setText("000000".equals(server.smsCode("13700137002")) ? "111111" : "000000");
		find(root, "sumbit").performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The failed submit must not bind anything on the server.
		assertEquals("", server.phone("noreal02"));

		((EditText) find(root, "yzm_et")).setText(server.smsCode("13700137002"));
		find(root, "sumbit").performClick();
		waitFor(() -> heard.contains("bound"));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13700137002", server.phone("noreal02"));
		assertEquals("13700137002", GlobalState.userInfo.phone);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeDontRemindIsStoredEncoded() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View root = show(activity);
		assertSame(find(root, "phone_et").getParent(), find(root, "yzm_et").getParent()); // side by side: the landscape layout
		find(root, "tv_no_tip").performClick();
		assertEquals("[cancel]", heard.toString());
		// Choosing not to be reminded also removes the dialog's window.
		assertFalse(root.isAttachedToWindow());

		Context app = activity.getApplicationContext();
		assertEquals("1", SdCardPrefs.getInstance(app).getValue("bind_no_tip"));
		File file = new File(app.getExternalCacheDir(), app.getPackageName() + "/data/data.xml");
		String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The stored file holds the key only in encoded form, never the plain key text.
		assertTrue(stored, stored.contains(StringCodec.encode("bind_no_tip")) && !stored.contains("bind_no_tip"));
		// the app's own preferences still live where they did
		app.getSharedPreferences("other", Context.MODE_PRIVATE).edit().putString("k", "v").commit();
		assertTrue(new File(app.getDataDir(), "shared_prefs/other.xml").isFile());
	}
}
