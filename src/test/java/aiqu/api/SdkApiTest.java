/*
 * Before each test the stub server is reset and a MainActivity logs in as player01, with the
 * game's login listener wrapped so the issued token is caught and then passed on. The tests then
 * call SdkApi directly and check the parsed answers: token lookup, coupons and pay records,
 * rebates, settings and notices. The remaining endpoints go through check, which needs both a new
 * request on the path and a sensible answer. The last test feeds streamToString a long UTF-8
 * answer with no server involved.
 */
package aiqu.api;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvavia.aiquspeedcps.AppTestSupport;
import com.syvavia.aiquspeedcps.MainActivity;
import com.valnonor.sdk.ValnonorSdk;
import com.valnonor.sdk.domain.ChargeRecordResult;
import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.domain.DeductionInfo;
import com.valnonor.sdk.domain.GameSettingResult;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.MessageListResult;
import com.valnonor.sdk.domain.OnYunGameLoginListener;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.TokenGetUserInfoResult;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** The public SdkApi calls that no screen makes, as a game makes them after player01's login: what each answer carries. */
@RunWith(RobolectricTestRunner.class)
public class SdkApiTest {
	private StubServer server;
	private SdkApi api;
	private String token;

	@Before
	public void loginAsPlayer01() {
		server = AppTestSupport.server();
		server.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The game's own listener is kept so the wrapper forwards both callbacks and the game
		// still sees the login.
		OnYunGameLoginListener game = ValnonorSdk.loginListener;
		ValnonorSdk.loginListener = new OnYunGameLoginListener() {
			public void loginSuccess(LogincallBack back) {
				// Saved for theLoginTokenNamesThePlayer, which looks the player up by this token.
				token = back.token;
				game.loginSuccess(back);
			}

			public void loginError(LoginErrorMsg msg) {
				game.loginError(msg);
			}
		};
		AppTestSupport.loginAsPlayer01(main);
		api = SdkApi.getInstance(main.getApplicationContext());
	}

	@Test
	public void theLoginTokenNamesThePlayer() {
		TokenGetUserInfoResult user = api.getUserInfoByToken(token);
		assertEquals(1, user.getA());
		assertEquals("player01 10001 true", user.getC().getUsername() + " " + user.getC().getUid() + " " + user.getC().isRz());
		assertEquals(0, api.getUserInfoByToken("unknown").getA());
	}

	@Test
	public void couponsAndPayRecordsAreThePlayersOwn() {
		// player01 starts with four coupons; claiming the first offered coupon adds t201 to the
		// list and marks the offer's status as "1".
		assertEquals("[c101, c102, c103, c104]", cids());
		DealResult.DataBean offered = api.getGameCoupons().getData().get(0);
		assertEquals(1, api.getCoupon("player01", offered.getCid(), "imei1").code);
		assertEquals("[c101, c102, c103, c104, t201]", cids());
		assertEquals("1", api.getGameCoupons().getData().get(0).getStatus());

		// No pay records before the payment, so the single record afterwards must be this one.
		assertEquals(0, api.getPayRecords("0").getC().size());
		ResultCode paid = api.ptbPay("ptb", 100, "player01", "player01_1", "9001", "1", 1.0, 100.0, "1001", "o1", "imei1",
				"", "", "钻石", "", "cp1", "", "", 0, false);
		assertEquals(1, paid.code);
		List<ChargeRecordResult.CBean> records = api.getPayRecords("0").getC();
		assertEquals("o1 100.0 ptb", records.get(0).getOrderid() + " " + records.get(0).getMoney() + " " + records.get(0).getPaytype());
		assertEquals(1, records.size());
	}

	private String cids() {
		// Joins the cids of getMyDeductions into one string so the whole list is compared at once.
		return api.getMyDeductions().getC().stream().map(DeductionInfo::getCid).collect(toList()).toString();
	}

	@Test
	public void theGamesRebatesSettingsAndNoticesAreItsOwn() {
		assertEquals("[100 5%, 500 10%]", api.getGameFanli().getC().stream().map(c -> c.getMoney() + " " + c.getRebate())
				.collect(toList()).toString());
		GameSettingResult.CBean setting = api.getSdkSetting().getC();
		assertTrue(setting.isCancellation_show() && setting.isHaveCoupon() && setting.isHaveGift() && setting.isFloat_show());
		MessageListResult notices = api.getNoticeList("1");
		assertEquals("1/1 [系统消息, 活动提醒]", notices.getNow_page() + "/" + notices.getTotal_page() + " "
				+ notices.getLists().stream().map(MessageListResult.ListsBean::getTitle).collect(toList()));
		assertTrue(api.getNoticeBoard("{\"gid\":\"1001\"}").data.contains("欢迎"));
		// An unknown gid gets code 0 with the server's message instead of a notice.
		ResultCode otherGame = api.getNoticeBoard("{\"gid\":\"9999\"}");
		assertEquals("0 游戏不存在", otherGame.code + " " + otherGame.msg);
	}

	/**
	 * The count is read before the call, so earlier requests to the same path cannot satisfy the
	 * first assertion.
	 */
	private void check(String path, Callable<Object> call, Predicate<Object> sensible) throws Exception {
		int before = server.requestCount(path);
		Object result = call.call();
		assertTrue(path + " not asked", server.requestCount(path) > before);
		assertTrue(path + " answered " + result, sensible.test(result));
	}

	/**
	 * Casts to ResultCode, so it only fits calls that return one; setRole below returns a
	 * JSONObject and uses its own predicate.
	 */
	private static Predicate<Object> code(int code) {
		return r -> ((ResultCode) r).code == code;
	}

	@Test
	public void theOtherCallsNoScreenMakesAreAnswered() throws Exception {
		check("user/setRole", () -> api.setRole("双线1服", "30", "剑圣", "9001", "剑圣", new JSONObject().put("vip", 3)),
				r -> ((JSONObject) r).optInt("code") == 1);
		check("Servicesdk/versionCode", () -> api.checkVersion("{\"versionCode\":2}"), code(0));
		check("SdkSets/simulatorSwitchtwo", () -> api.switchSimulatorMode("player01"), r -> ((ResultCode) r).data.equals("0"));
		// The predicate ignores the result of sendLog and checks that the body the server received
		// holds the text.
		check("index/dolog", () -> api.sendLog("hello"), r -> server.lastRequest("index/dolog").contains("hello"));
		check("login/yzm", () -> api.verifyCode("{\"b\":\"13700137009\",\"c\":\"1\"}"), code(1));
		// Uses the code the stub server sent to that phone, so binding succeeds; the server's
		// stored phone is then checked directly.
		check("visitors/bdvisitors", () -> api.bindVisitorPhone(new JSONObject().put("username", "noreal02")
				.put("phone", "13700137009").put("yzm", server.smsCode("13700137009")).toString()),
				r -> ((ResultCode) r).code == 1 && ((ResultCode) r).username.equals("noreal02"));
		assertEquals("13700137009", server.phone("noreal02"));
	}

	@Test
	public void anAnswerLongerThanOneReadKeepsItsChineseWhole() throws Exception {
		String answer = "{\"b\":\"" + "返利说明".repeat(500) + "\"}"; // a character falls across the 4096-byte read
		// The 6-byte prefix leaves 4090 bytes in the first read, which is not a multiple of 3, so
		// a 3-byte character is cut at the 4096 mark; equality shows streamToString still returns
		// it whole.
		assertEquals(answer, SdkApi.streamToString(new ByteArrayInputStream(answer.getBytes("UTF-8"))));
	}
}
