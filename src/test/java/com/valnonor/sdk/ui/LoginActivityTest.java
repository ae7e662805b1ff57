/*
 * Drives LoginActivity's account, phone and quick-register pages under Robolectric, each test
 * starting from a reset StubServer and a login screen opened from a plain game Activity through
 * ValnonorSdk.login. The listener given to login stores its LogincallBack in loggedIn, so tests
 * read the login result from that field. Views are found by id name through AppTestSupport.find,
 * and pages by their child index in fl_login_content. click settles 600 ms so each background
 * request and its toast land before the assertion. assertLoggedIn checks what a finished login
 * leaves: the callback, GlobalState.userInfo and the saved-account table.
 */
package com.valnonor.sdk.ui;

import static com.syvavia.aiquspeedcps.AppTestSupport.find;
import static com.syvavia.aiquspeedcps.AppTestSupport.settle;
import static com.syvavia.aiquspeedcps.AppTestSupport.texts;
import static com.syvavia.aiquspeedcps.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import aiqu.config.GlobalState;

import com.syvavia.aiquspeedcps.AppTestSupport;
import com.valnonor.sdk.ValnonorSdk;
import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnYunGameLoginListener;
import com.valnonor.sdk.floatwindow.FloatWebActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The three login pages, opened as ValnonorSdk.login opens them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Shared with AppTestSupport and reset before every test; after reset it still knows player01
	 * with password abc12345 and a phone bound to that account.
	 */
	private StubServer server;
	private Activity game;
	private LoginActivity login;
	/**
	 * Set only by loginSuccess, so it stays null when a login is refused. open() does not clear
	 * it, so a second open() in one test keeps the earlier value until another success overwrites
	 * it.
	 */
	private LogincallBack loggedIn;

	@Before
	public void reset() {
		server = AppTestSupport.server();
		server.reset();
		open();
	}

	/** The game's activity opens the login screen through the SDK's entry. */
	private void open() {
		// setupActivity takes the game Activity through create, start and resume, so the SDK gets
		// a live Activity to init with and to start LoginActivity from.
		game = Robolectric.setupActivity(Activity.class);
		ValnonorSdk.init(game);
		ValnonorSdk.login(game, new OnYunGameLoginListener() {
			@Override
			public void loginSuccess(LogincallBack back) {
				loggedIn = back;
			}

			@Override
			public void loginError(LoginErrorMsg msg) {
			}
		});
		// login starts LoginActivity from the game; startNext returns that started LoginActivity,
		// and every later page, view and isFinishing check goes through it.
		login = AppTestSupport.startNext(game, LoginActivity.class);
	}

	/**
	 * Index 0 is the account page, 1 the phone page and 2 the quick-register page, matching the
	 * tab_phone and tab_register clicks below.
	 */
	private View page(int index) {
		return ((ViewGroup) find(login.getWindow().getDecorView(), "fl_login_content")).getChildAt(index);
	}

	private static void type(View page, String id, String text) {
		((EditText) find(page, id)).setText(text);
	}

	private static String text(View page, String id) {
		return ((TextView) find(page, id)).getText().toString();
	}

	/** Clicks, lets the background call answer, and returns the latest toast. */
	private static String click(View page, String id) {
		// A click that shows no new toast returns the previous toast text, so callers pass a click
		// whose toast differs from the last one.
		find(page, id).performClick();
		// The 600 ms let the background request answer on the main thread before the toast is
		// read.
		settle(600);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * LoginActivity finishing marks a completed login, so waitFor blocks on it first. The
	 * sub-account is the username plus "_1": player01 gives player01_1.
	 */
	private void assertLoggedIn(String username, String password) {
		waitFor(() -> login.isFinishing());
		assertEquals(username, loggedIn.username);
		assertFalse("the game gets the token", TextUtils.isEmpty(loggedIn.token));
		assertEquals(username, GlobalState.userInfo.username);
		assertEquals(password, GlobalState.userInfo.password);
		assertEquals("its first sub-account", username + "_1", GlobalState.userInfo.subUsername);
		assertTrue(UserLoginInfoDao.getInstance(login).findUserLoginInfoByName(username));
	}

	/** The success dialog's save button, with the gallery (MediaStore) taking the picture. */
	private ByteArrayOutputStream saveFromDialog(String title, String username) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, text(dialog.getWindow().getDecorView(), "tv_title"));
		assertEquals(username, text(dialog.getWindow().getDecorView(), "tv_account"));
		// Registering a stream for the first image URI under the external gallery sends the saved
		// picture's bytes into picture, where the caller can check them.
		ShadowContentResolver gallery = shadowOf(login.getContentResolver());
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		gallery.registerOutputStream(Uri.parse(MediaStore.Images.Media.getContentUri(
				MediaStore.VOLUME_EXTERNAL_PRIMARY) + "/1"), picture);
		find(dialog.getWindow().getDecorView(), "answer_detail_send").performClick();
		assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
		// The first gallery insert's RELATIVE_PATH places the image in the Pictures folder.
		assertEquals("Pictures", gallery.getInsertStatements().get(0).getContentValues()
				.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
		return picture;
	}

	@Test
	public void accountLoginPicksAndDeletesSavedAccounts() {
		// Two saved accounts fill the dropdown, which lists old99 first, then player01.
		UserLoginInfoDao.getInstance(login).saveUserLoginInfo("player01", "abc12345");
		UserLoginInfoDao.getInstance(login).saveUserLoginInfo("old99", "zzz");
		View account = page(0);
		find(account, "iv_userselect").performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = find(popup.getContentView(), "lv_pw");
		// The popup's ListView gets no window layout here, so measure and layout give it rows that
		// texts and getChildAt can reach.
		list.measure(0, 0);
		list.layout(0, 0, 400, 400);
		assertEquals("[old99, player01]", texts(list).toString());

		// Deleting row 0 (old99) removes it from both the DAO and the adapter, which leaves
		// player01 at index 0 for the item click.
		find(list.getChildAt(0), "ib_delete").performClick();
		assertFalse(UserLoginInfoDao.getInstance(login).findUserLoginInfoByName("old99"));
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertFalse(popup.isShowing());
		assertEquals("player01", text(account, "et_username"));

		// After consent, sumbit logs in with abc12345, the saved password, without any password
		// being typed.
		find(account, "iv_agree").performClick();
		find(account, "sumbit").performClick();
		assertLoggedIn("player01", "abc12345");
	}

	@Test
	public void forgotPasswordAndAgreementOpenWebPages() {
		// On the account page iv_pwdishow opens the forgot-password web page; on the register page
		// the same id toggles password visibility.
		find(page(0), "iv_pwdishow").performClick();
		Intent forgot = shadowOf(login).getNextStartedActivity();
		// This Intent is started for real so the page's title and loaded URL can be checked; the
		// privacy Intent below is only inspected.
		FloatWebActivity web = Robolectric.buildActivity(FloatWebActivity.class, forgot).setup().get();
		assertEquals("忘记密码", text(web.getWindow().getDecorView(), "tv_charge_title"));
		WebView content = find(web.getWindow().getDecorView(), "wv_content");
		assertEquals("https://sdk.gameportal.example/appview/User/forgetpwd", shadowOf(content).getLastLoadedUrl());

		find(page(0), "tv_privacy").performClick();
		Intent privacy = shadowOf(login).getNextStartedActivity();
		assertEquals(FloatWebActivity.class.getName(), privacy.getComponent().getClassName());
		assertEquals("隐私政策", privacy.getStringExtra("title"));
		assertEquals("https://oss.gameportal.example/xieyi/ysxy.html", privacy.getStringExtra("url"));
	}

	@Test
	public void accountLoginRefusesAndShowsServerMessage() {
		View account = page(0);
		type(account, "et_username", "player01");
		type(account, "et_password", "wrong");
		// Consent is checked before the username, and both checks refuse before any request is
		// sent, as the zero dologin count confirms.
		assertEquals("请先同意用户隐私协议", click(account, "sumbit"));
		find(account, "iv_agree").performClick();
		type(account, "et_username", "");
		assertEquals("请输入用户名", click(account, "sumbit"));
		assertEquals(0, server.requestCount("login/dologin"));

		type(account, "et_username", "player01");
		// The wrong password reaches the server, and its message is toasted; the screen stays
		// open, no callback fires and the account is not saved.
		assertEquals("密码错误", click(account, "sumbit"));
		assertFalse(login.isFinishing());
		assertNull(loggedIn);
		assertFalse(UserLoginInfoDao.getInstance(login).findUserLoginInfoByName("player01"));
	}

	@Test
	public void phoneRegistersWithSmsCodeSavesPictureAndLogsInAgain() {
		find(login.getWindow().getDecorView(), "tab_phone").performClick();
		View phone = page(1);
		assertEquals(View.VISIBLE, phone.getVisibility());
		type(phone, "et_phone", "13900139000");
		// Sending a code disables the button, which counts down from 60s. Idling the main looper
		// for 61 s runs the countdown past zero, so the label returns and the button is enabled
		// again.
		assertEquals("获取验证码成功,请查看手机!", click(phone, "btn_get_identifycode"));
		TextView getCode = find(phone, "btn_get_identifycode");
		assertFalse(getCode.isEnabled());
		assertEquals("60s", getCode.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(getCode.isEnabled());
		assertEquals("获取验证码", getCode.getText().toString());

		// smsCode reads back the code the server issued to this phone.
		type(phone, "et_yzm", server.smsCode("13900139000"));
		find(phone, "iv_agree").performClick();
		find(phone, "sumbit").performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ByteArrayOutputStream picture = saveFromDialog("手机号注册成功", "13900139000");
		// More than 8 bytes with 'P' at index 1, as in a PNG header.
		assertTrue(picture.size() > 8 && picture.toByteArray()[1] == 'P');
		// The server chose this account's password at registration; server.password reads it back.
		assertLoggedIn("13900139000", server.password("13900139000"));
		assertEquals("13900139000", GlobalState.userInfo.phone);

		// The account now exists: its next phone login answers without a password and logs in directly.
		open();
		// selectTab(1) reaches the phone page without a tab click.
		login.selectTab(1);
		type(page(1), "et_phone", "13900139000");
		click(page(1), "btn_get_identifycode");
		type(page(1), "et_yzm", server.smsCode("13900139000"));
		find(page(1), "iv_agree").performClick();
		find(page(1), "sumbit").performClick();
		waitFor(() -> login.isFinishing());
		assertEquals("13900139000", loggedIn.username);
		// The only dialog shown in this test is the first registration's, so the second phone
		// login showed no success dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void phoneLoginRefusesAndShowsAnswers() {
		login.selectTab(1);
		View phone = page(1);
		// Asking for a code with an empty phone is refused at once.
		assertEquals("请输入手机号", click(phone, "btn_get_identifycode"));
		assertEquals("请先同意用户隐私协议", click(phone, "sumbit"));
		find(phone, "iv_agree").performClick();
		assertEquals("请输入手机的验证码", click(phone, "sumbit"));
		type(phone, "et_yzm", "123456");
		// Consent, code and phone are checked in that order, all before any phoneRegister request
		// is sent.
		assertEquals("请填写手机号", click(phone, "sumbit"));
		assertEquals(0, server.requestCount("login/phoneRegister"));

		type(phone, "et_phone", "13800138001");
		// No code was issued to this phone yet, so the server refuses the typed 123456.
		assertEquals("验证码错误", click(phone, "sumbit"));
		click(phone, "btn_get_identifycode");
		type(phone, "et_yzm", server.smsCode("13800138001"));
		// player01's bound phone: code -7.
		assertEquals("此手机号已经注册过!", click(phone, "sumbit"));
		assertFalse(login.isFinishing());
		assertNull(loggedIn);
	}

	@Test
	public void quickRegisterFillsAccountPageAndLogsIn() {
		find(login.getWindow().getDecorView(), "tab_register").performClick();
		View register = page(2);
		// tv_generate fills username and password in the background, so waitFor polls until the
		// username is filled.
		find(register, "tv_generate").performClick();
		waitFor(() -> text(register, "et_username").length() > 0);
		String username = text(register, "et_username");
		String password = text(register, "et_password");
		// Six digits, the first not 0: for example 100000 or 987654.
		assertTrue(password.matches("[1-9][0-9]{5}"));
		assertEquals("请先同意用户隐私协议", click(register, "sumbit"));
		find(register, "iv_agree").performClick();
		find(register, "sumbit").performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		saveFromDialog("注册账号成功", username);
		// The password shown to the user is the one the server stored.
		assertEquals(password, server.password(username));

		// After registration the account page becomes visible with the new credentials copied into
		// it.
		View account = page(0);
		assertEquals(View.VISIBLE, account.getVisibility());
		assertEquals(username, text(account, "et_username"));
		assertEquals(password, text(account, "et_password"));
		find(account, "iv_agree").performClick();
		find(account, "sumbit").performClick();
		assertLoggedIn(username, password);
	}

	@Test
	public void quickRegisterPasswordShownAgainIsText() {
		View register = page(2);
		find(register, "iv_pwdishow").performClick();
		find(register, "iv_pwdishow").performClick();
		// TYPE_MASK_CLASS keeps only the input class, so the field must still be a text field
		// after being shown and hidden again.
		assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) find(register, "et_password")).getInputType() & InputType.TYPE_MASK_CLASS);
	}

	@Test
	public void quickRegisterRefusesTakenName() {
		login.selectTab(2);
		View register = page(2);
		find(register, "iv_agree").performClick();
		type(register, "et_username", "player01");
		// With consent and a name, an empty password is refused before any request.
		assertEquals("请输入密码", click(register, "sumbit"));
		type(register, "et_password", "abc12345");
		// The server refuses a name it already has: no success dialog appears and player01 keeps
		// its password.
		assertEquals("用户名已存在", click(register, "sumbit"));
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("abc12345", server.password("player01"));
	}
}
