package aiqu.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiqu.config.GlobalState;

import android.app.Activity;

import com.syvavia.aiquspeedcps.AppTestSupport;
import com.valnonor.sdk.ValnonorSdk;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** The public SdkApi calls that no screen makes, as a caller makes them: each reaches the server and reads its answer. */
@RunWith(RobolectricTestRunner.class)
public class SdkApiTest {
	private StubServer server;
	private SdkApi api;

	private void check(String path, Callable<Object> call, Predicate<Object> sensible) throws Exception {
		int before = server.requestCount(path);
		Object result = call.call();
		assertTrue(path + " not asked", server.requestCount(path) > before);
		assertTrue(path + " answered " + result, sensible.test(result));
	}

	private static Predicate<Object> code(int code) {
		return r -> ((ResultCode) r).code == code;
	}

	@Test
	public void everyCallNoScreenMakesIsAnswered() throws Exception {
		server = AppTestSupport.server();
		server.reset();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ValnonorSdk.init(activity);
		GlobalState.userInfo = new ValnonorUserInfo();
		GlobalState.userInfo.username = "player01";
		GlobalState.userInfo.subUsername = "player01_1";
		api = SdkApi.getInstance(activity.getApplicationContext());
		Predicate<Object> answered = r -> r != null;

		check("pay/payRecords", () -> api.getPayRecords("0"), answered);
		check("coupon/mycoupons", () -> api.getMyDeductions(), answered);
		check("gm/gameFanli", () -> api.getGameFanli(), answered);
		check("Servicesdk/sdksetting", () -> api.getSdkSetting(), answered);
		check("news/noticelists", () -> api.getNoticeList("1"), answered);
		check("home/tokenGetInfo", () -> api.getUserInfoByToken("unknown"), answered);
		check("Coupon/getcoupon", () -> api.getCoupon("player01", "t201", "imei1"), code(1));
		check("user/setRole", () -> api.setRole("双线1服", "30", "剑圣", "9001", "剑圣", new JSONObject().put("vip", 3)),
				r -> ((JSONObject) r).optInt("code") == 1);
		check("Sdkmsg/getmsg", () -> api.getNoticeBoard("{\"gid\":\"1001\"}"), r -> ((ResultCode) r).data.contains("欢迎"));
		check("Servicesdk/versionCode", () -> api.checkVersion("{\"versionCode\":2}"), code(0));
		check("SdkSets/simulatorSwitchtwo", () -> api.switchSimulatorMode("player01"), r -> ((ResultCode) r).data.equals("0"));
		check("index/dolog", () -> api.sendLog("hello"), r -> server.lastRequest("index/dolog").contains("hello"));
		check("login/yzm", () -> api.verifyCode("{\"b\":\"13700137009\",\"c\":\"1\"}"), code(1));
		check("visitors/bdvisitors", () -> api.bindVisitorPhone(new JSONObject().put("username", "noreal02")
				.put("phone", "13700137009").put("yzm", server.smsCode("13700137009")).toString()),
				r -> ((ResultCode) r).code == 1 && ((ResultCode) r).username.equals("noreal02"));
		assertEquals("13700137009", server.phone("noreal02"));
	}
}
