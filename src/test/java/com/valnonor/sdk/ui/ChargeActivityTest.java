/*
 * Runs the payment screen end to end. order() launches MainActivity, logs a user in and calls
 * ValnonorSdk.pay with a listener that records each answer as a line in heard. pay() builds
 * ChargeActivity from the intent the game started and waits until the amount to pay is filled.
 * Tests then pick a channel or deduction and check the listener's line, the server's balances and
 * requests, and whether the screen finishes. The amounts bear out one rule: price less coupon and
 * welfare coins, times 0.9, unless the subsidy applies. payHeld() instead queues the screen's
 * loads for the test to run.
 */
package com.valnonor.sdk.ui;

import static com.syvavia.aiquspeedcps.AppTestSupport.find;
import static com.syvavia.aiquspeedcps.AppTestSupport.server;
import static com.syvavia.aiquspeedcps.AppTestSupport.texts;
import static com.syvavia.aiquspeedcps.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aiqu.config.GlobalState;
import aiqu.dialog.IdentifyDialog;
import aiqu.dialog.QrCodePayDialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvavia.aiquspeedcps.AppTestSupport;
import com.syvavia.aiquspeedcps.MainActivity;
import com.valnonor.sdk.ValnonorSdk;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The payment screen as the game opens it (ValnonorSdk.pay), every channel to the listener's answer. */
@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {
	/**
	 * Each answer becomes one line, "ok money msg" or "error code msg money"; comparing the whole
	 * list proves exactly one answer came.
	 */
	private final List<String> heard = new ArrayList<>();
	private StubServer server;
	/**
	 * The controller from the latest pay or payHeld call, kept so tests can reach the screen and
	 * drive its lifecycle.
	 */
	private ActivityController<ChargeActivity> screen;

	@Before
	public void setUp() {
		server = server();
		server.reset();
		// debugMode is static and CloudGamePayTest turns it on, so it is forced off here so that
		// no other test's value carries over.
		GlobalState.debugMode = false;
	}

	/** Logged in as user, the game pays an order of price yuan: the payment screen's intent. */
	private Intent order(String user, double price) {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.loginAs(game, user, "abc12345");
		OrderInfo order = new OrderInfo();
		order.originalPrice = price;
		order.productName = "钻石";
		order.cpOderId = "cp1";
		order.roleId = "9001";
		order.serverId = "1";
		ValnonorSdk.pay(game, order, new OnPaymentListener() {
			public void paymentSuccess(PaymentCallbackInfo info) {
				heard.add("ok " + info.money + " " + info.msg);
			}

			public void paymentError(PaymentErrorMsg m) {
				heard.add("error " + m.code + " " + m.msg + " " + m.money);
			}
		});
		// The payment screen's intent appears only after pay's own work has run, hence the wait;
		// getNextStartedActivity then takes it off the queue.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		return shadowOf(game).getNextStartedActivity();
	}

	/** Logged in as user, the game pays an order of price yuan; the screen has loaded. */
	private ChargeActivity pay(String user, double price) {
		screen = Robolectric.buildActivity(ChargeActivity.class, order(user, price)).setup();
		// the three loads run in turn; the coupons' answer, last, fills the amount to pay
		waitFor(() -> text("tv_real_momey").length() > 0);
		return screen.get();
	}

	/** As pay, but the screen's three loads wait in the returned executor until the test runs them. */
	private PausedExecutorService payHeld(String user, double price) {
		Intent order = order(user, price);
		PausedExecutorService loads = new PausedExecutorService();
		// With AsyncTask's executor overridden, every task the screen starts waits until runNext,
		// so a test can stop between the channel load and the coupon load.
		ShadowPausedAsyncTask.overrideExecutor(loads);
		screen = Robolectric.buildActivity(ChargeActivity.class, order).setup();
		return loads;
	}

	private <T extends View> T view(String id) {
		return find(screen.get().getWindow().getDecorView(), id);
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void channel(String name) {
		LinearLayout rows = view("lv_pay");
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).contains(name)) {
				rows.getChildAt(i).performClick();
				return;
			}
		}
		// A missing channel row fails the test instead of passing as a silent no-op.
		throw new AssertionError("no channel " + name);
	}

	/** Waits for the confirm dialog (popDjqDialog), returns its texts and confirms. */
	private List<String> confirm() {
		// The confirm button is looked up by resource name through getIdentifier, and the wait
		// ends when the latest dialog contains it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(
				screen.get().getResources().getIdentifier("btn_confirm", "id", screen.get().getPackageName())) != null);
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<String> shown = texts(root);
		find(root, "btn_confirm").performClick();
		return shown;
	}

	private void heardOne() {
		waitFor(() -> !heard.isEmpty());
	}

	private void idleOneSecond() {
		// Advances the main looper's clock by a second so that work the screen posted with a delay
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void platformCoinsAreConfirmedAndDebited() {
		pay("player01", 60);
		assertEquals("￥45.0", text("tv_real_momey")); // (60 - coupon 10) * 0.9
		channel("平台币支付");
		// 10 platform coins make 1 yuan, so 45 yuan is confirmed as 450 coins and the balance
		// drops from 1000 to 550.
		assertTrue(confirm().contains("450.0平台币"));
		heardOne();
		assertEquals(Arrays.asList("ok 45.0 购买成功"), heard);
		assertEquals(550, server.ptb("player01"), 0.001);
		// Paying also spends the coupon that came preselected.
		assertTrue(server.couponUsed("player01", "c101"));
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void vouchersPayTheUndiscountedPrice() {
		pay("player01", 60);
		channel("代金券支付");
		List<String> shown = confirm();
		// Vouchers skip the 0.9 discount: 60 less the 10 coupon is 50 vouchers, leaving 150 of
		// 200, yet the listener still hears the discounted 45.
		assertTrue(shown.toString(), shown.contains("50.0代金券") && shown.contains("代金券不参与折扣充值，支付将按原价扣除"));
		heardOne();
		assertEquals(Arrays.asList("ok 45.0 购买成功"), heard);
		assertEquals(150, server.djq("player01"), 0.001);
	}

	@Test
	public void alipayAppLeftUnpaidIsAnError() {
		pay("player01", 60);
		channel("支付宝支付");
		heardOne();
		// The PayTask here returns the user-cancel result, which the screen passes on as error
		// 6001 with the amount; the order info it received names the server's latest order.
		assertEquals(Arrays.asList("error 6001 用户中途取消 45.0"), heard);
		assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=" + server.lastOrderId()));
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void alipayH5PageResultChecksTheOrder() {
		ChargeActivity charge = pay("player01", 60);
		channel("支付宝网页支付");
		waitFor(() -> shadowOf(charge).peekNextStartedActivity() != null);
		Intent request = shadowOf(charge).peekNextStartedActivity();
		// The page request's url carries the server's latest order id.
		assertTrue(request.getStringExtra("url").contains(server.lastOrderId()));
		AlipayH5WebActivity page = Robolectric.buildActivity(AlipayH5WebActivity.class,
				shadowOf(charge).getNextStartedActivity()).setup().get();
		find(page.getWindow().getDecorView(), "tv_back").performClick();
		assertTrue(page.isFinishing());
		// The page's result code goes back to the payment screen as an activity result. The screen
		// asks pay/getPaySuccess once, and because the order was never marked paid, the listener
		// hears error -1.
		shadowOf(charge).receiveResult(request, shadowOf(page).getResultCode(), null);
		idleOneSecond();
		heardOne();
		assertEquals(Arrays.asList("error -1 充值失败 45.0"), heard);
		assertEquals(1, server.requestCount("pay/getPaySuccess"));
	}

	@Test
	public void alipayH5PageStaysOpenOnOtherKeysAndBackCloses() {
		ChargeActivity charge = pay("player01", 60);
		channel("支付宝网页支付");
		waitFor(() -> shadowOf(charge).peekNextStartedActivity() != null);
		AlipayH5WebActivity page = Robolectric.buildActivity(AlipayH5WebActivity.class,
				shadowOf(charge).getNextStartedActivity()).setup().get();
		// A key other than back must leave the page open.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(page.isFinishing());
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void wechatPageLoadsInTheScreenAndComingBackChecks() {
		pay("player01", 60);
		channel("微信支付");
		WebView web = view("wv_content");
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// This channel loads its page in the screen's own WebView rather than starting an
		// activity.
		assertEquals("http://sdk.gamesdk.example/stub/pay/wx?order=" + server.lastOrderId(), shadowOf(web).getLastLoadedUrl());
		server.markPaid(server.lastOrderId());
		// The order is marked paid, and the screen goes from pause back to resume, as when the
		// user returns. The check on return finds it paid and reports 充值成功.
		screen.pause().stop().restart().start().resume();
		idleOneSecond();
		heardOne();
		assertEquals(Arrays.asList("ok 45.0 充值成功"), heard);
	}

	@Test
	@Config(qualifiers = "land")
	public void qrCodeDialogShowsTheOrderAndClosingChecks() throws Exception {
		// Under the landscape qualifier, the dialog's QR image is read back pixel by pixel and
		// decoded with ZXing, so the test checks the encoded url itself.
		pay("player01", 60);
		channel("扫码支付");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof QrCodePayDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Bitmap qr = ((BitmapDrawable) ((ImageView) find(dialog.getWindow().getDecorView(), "wv_content")).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals("http://sdk.gamesdk.example/stub/pay/qr?order=" + server.lastOrderId(), code);
		server.markPaid(server.lastOrderId());
		// Closing the dialog triggers the order check, which finds the order paid.
		find(dialog.getWindow().getDecorView(), "btn_cancel").performClick();
		heardOne();
		assertEquals(Arrays.asList("ok 45.0 充值成功"), heard);
	}

	@Test
	public void zeroPayWhenCouponAndWelfareCoinsCoverThePrice() {
		// 50 welfare coins against a 50 yuan price: the 10 coupon leaves 40, so only 40 coins are
		// used and 10 remain.
		server.setBalance("player01", "flb", 50);
		pay("player01", 50);
		view("iv_switch_flb").performClick();
		assertEquals("-￥40.0", text("tv_flb_deduction")); // at most the price less the coupon
		assertEquals("￥0.0", text("tv_real_momey"));
		// With nothing left to pay, the channel list is hidden and btn_pay completes the order
		// directly.
		assertEquals(View.GONE, view("rl_pay_way").getVisibility());
		view("btn_pay").performClick();
		heardOne();
		assertEquals(Arrays.asList("ok 0.0 支付成功"), heard);
		assertEquals(10, server.flb("player01"), 0.001);
		assertTrue(server.couponUsed("player01", "c101"));
	}

	@Test
	public void couponAndWelfareCoinsLowerThePriceBeforeTheDiscount() {
		pay("player01", 60);
		view("iv_switch_flb").performClick();
		assertEquals("-￥30.0", text("tv_flb_deduction"));
		assertEquals("￥18.0", text("tv_real_momey")); // (60 - 10 - 30) * 0.9
		ExpandableListView coupons = view("deduction_elv");
		coupons.expandGroup(0);
		coupons.performItemClick(null, 1, 0); // the selected coupon again: dropped
		// Without the coupon: (60 - 30) * 0.9 = 27.
		assertEquals("￥27.0", text("tv_real_momey"));
		view("iv_switch_flb").performClick();
		assertEquals("-￥0.0", text("tv_flb_deduction"));
		// With welfare coins off as well: 60 * 0.9 = 54.
		assertEquals("￥54.0", text("tv_real_momey"));
	}

	@Test
	public void subsidyPricesTheOrderByItsRatio() {
		pay("player01", 100);
		// By default: (100 - 10) * 0.9 = 81.
		assertEquals("￥81.0", text("tv_real_momey"));
		view("iv_subsidy").performClick();
		assertEquals("-￥20.0", text("tv_subsidy_count"));
		assertEquals("￥80.0", text("tv_real_momey")); // 100 * 0.8: no coupon, no discount
		channel("平台币支付");
		confirm();
		heardOne();
		assertEquals(Arrays.asList("ok 80.0 购买成功"), heard);
		String sent = server.lastRequest("Ptbpay/ptbpay");
		// The platform-coin request records the ratio 0.8, the subsidy flag and an empty coupon
		// id, so the subsidy takes the coupon's place; 800 coins leave 200.
		assertTrue(sent, sent.contains("\"xx\":0.8") && sent.contains("\"is_by\":true") && sent.contains("\"cid\":\"\""));
		assertEquals(200, server.ptb("player01"), 0.001);
	}

	@Test
	public void subsidyTappedBeforeTheCouponsArrive() {
		PausedExecutorService loads = payHeld("player01", 100);
		loads.runNext(); // the channels are in (the loading dialog closes), the coupons not yet
		shadowOf(Looper.getMainLooper()).idle();
		view("iv_subsidy").performClick();
		// The subsidy price holds even though the coupon answer has not arrived.
		assertEquals("￥80.0", text("tv_real_momey"));
	}

	@Test
	public void channelsLostToTheNetworkLeaveTheScreenUp() {
		PausedExecutorService loads = payHeld("player01", 60);
		// The server is stopped before the queued channel load runs, so that request fails.
		StubServer.stop();
		loads.runNext(); // the channels' request finds no server
		server();
		shadowOf(Looper.getMainLooper()).idle();
		// No channel rows are added, and the screen stays open instead of finishing.
		assertEquals(0, ((LinearLayout) view("lv_pay")).getChildCount());
		assertFalse(screen.get().isFinishing());
	}

	@Test
	public void platformCoinShortfallIsToldAndBackCancels() {
		ChargeActivity charge = pay("player01", 200); // (200 - 10) * 0.9 = 171 yuan = 1710 coins > 1000
		channel("平台币支付");
		// The toast gives the rate, 10 coins to the yuan; no listener answer and no pay request
		// follow.
		assertEquals("平台币不足！10平台币 = 1元", ShadowToast.getTextOfLatestToast());
		assertTrue(heard.isEmpty());
		// Back then cancels with error -5 and the amount that was due.
		charge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		charge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("error -5 用户取消支付！ 171.0"), heard);
		assertTrue(charge.isFinishing());
		assertEquals(0, server.requestCount("Ptbpay/ptbpay"));
	}

	@Test
	public void aCouponThatRefusesWelfareCoinsAndVouchers() {
		pay("player01", 100);
		ExpandableListView coupons = view("deduction_elv");
		coupons.expandGroup(0);
		coupons.performItemClick(null, 2, 0); // c102, 20 off, not with welfare coins or vouchers
		// (100 - 20) * 0.9 = 72.
		assertEquals("￥72.0", text("tv_real_momey"));
		view("iv_switch_flb").performClick();
		// This coupon blocks welfare coins, so the switch leaves the deduction at 0, and the
		// voucher channel is refused with a toast. Leaving through iv_back cancels with -5, and no
		// voucher request is sent.
		assertEquals("此抵用券不支持福利币", ShadowToast.getTextOfLatestToast());
		assertEquals("-￥0.0", text("tv_flb_deduction"));
		channel("代金券支付");
		assertEquals("此抵扣券不支持代金券，请重新选择抵扣券", ShadowToast.getTextOfLatestToast());
		view("iv_back").performClick();
		assertEquals(Arrays.asList("error -5 用户取消支付！ 72.0"), heard);
		assertEquals(0, server.requestCount("Djqpay/djqpay"));
	}

	@Test
	public void unverifiedAccountGetsTheRealNameDialog() {
		pay("noreal02", 20);
		channel("平台币支付");
		confirm();
		heardOne();
		// The refused payment comes back as error -1 with the real-name message, and the identity
		// dialog opens over the screen.
		assertEquals("error -1 根据国家规定，充值前请先完成实名认证 18.0", heard.get(0));
		assertTrue(ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
		View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((TextView) find(form, "et_username")).setText("赵六");
		((TextView) find(form, "et_identify")).setText("110101199003071235");
		// Submitting the form marks the account verified on the server and closes the payment
		// screen.
		find(form, "btn_in").performClick();
		waitFor(() -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.get().isFinishing());
		assertTrue(server.account("noreal02").get("isRz").getAsBoolean());
	}

	@Test
	public void underEighteenGetsThePromptAndTheScreenCloses() {
		pay("teen03", 20);
		channel("代金券支付");
		confirm();
		heardOne();
		assertEquals("error -22 未满18周岁不能充值 18.0", heard.get(0));
		View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(texts(prompt).contains("为响应国家规定,未满18周岁不能充值"));
		// The screen stays up until the prompt's confirm is tapped, and the vouchers are not
		// spent.
		assertFalse(screen.get().isFinishing());
		find(prompt, "tv_confirm").performClick();
		assertTrue(screen.get().isFinishing());
		assertEquals(50, server.djq("teen03"), 0.001);
	}
}
