// Stands for the game platform server's data and logic (accounts, SMS codes, balances, sub-accounts, gifts, rebates, news, coupons, orders), answering SdkApi's endpoints from that state and the request.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** All state lives here and every call runs under this object's lock (StubServer synchronizes on it). */
final class PlatformState {
	static final String BASE = "http://sdk.gamesdk.example";
	private static final Pattern PHONE = Pattern.compile("1\\d{10}");
	private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_]{4,20}");
	private static final Pattern ID_NUMBER = Pattern.compile("\\d{17}[\\dXx]");
	private static final Pattern REAL_NAME = Pattern.compile("[\\u4e00-\\u9fa5·]{2,20}");
	private final SecureRandom random = new SecureRandom();

	final JsonObject data;
	final Map<String, JsonObject> accounts = new LinkedHashMap<>();
	final Map<String, String> pendingCodes = new LinkedHashMap<>();
	final Map<String, String> lastCodes = new LinkedHashMap<>();
	final Map<String, JsonObject> orders = new LinkedHashMap<>();
	final Map<String, String> tokens = new LinkedHashMap<>();
	final List<String> logs = new ArrayList<>();
	String lastOrderId;

	PlatformState(JsonObject data) {
		this.data = data;
		for (JsonElement e : arr(data, "accounts")) {
			JsonObject a = e.getAsJsonObject();
			accounts.put(s(a, "username"), a);
		}
	}

	static PlatformState load(String path) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		return new PlatformState(JsonParser.parseString(text).getAsJsonObject());
	}

	// ---------- small JSON helpers ----------
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else if (v != null) {
				o.addProperty((String) kv[i], v.toString());
			}
		}
		return o;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static double d(JsonObject o, String k) {
		try {
			return Double.parseDouble(s(o, k).trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	static boolean b(JsonObject o, String k) {
		String v = s(o, k);
		return "true".equalsIgnoreCase(v) || "1".equals(v);
	}

	static JsonArray arr(JsonObject o, String k) {
		JsonElement e = o.get(k);
		if (e == null || !e.isJsonArray()) {
			e = new JsonArray();
			o.add(k, e);
		}
		return e.getAsJsonArray();
	}

	/** First non-empty value among the keys. */
	static String first(JsonObject req, String... keys) {
		for (String k : keys) {
			String v = s(req, k).trim();
			if (!v.isEmpty()) {
				return v;
			}
		}
		return "";
	}

	static double money(double v) {
		return new BigDecimal(String.valueOf(v)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	static JsonObject zbc(int z, String b, String c) {
		return obj("z", z, "b", b, "c", c);
	}

	static JsonObject cdm(int code, String msg, Object data) {
		return obj("code", code, "msg", msg, "data", data);
	}

	// ---------- account helpers ----------
	JsonObject account(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		JsonObject a = accounts.get(name);
		if (a == null && PHONE.matcher(name).matches()) {
			for (JsonObject x : accounts.values()) {
				if (name.equals(s(x, "phone"))) {
					return x;
				}
			}
		}
		return a;
	}

	JsonObject accountByPhone(String phone) {
		for (JsonObject x : accounts.values()) {
			if (!phone.isEmpty() && phone.equals(s(x, "phone"))) {
				return x;
			}
		}
		return null;
	}

	/** Age in whole years from the id number's birth date, -1 when there is none. */
	static int age(JsonObject a) {
		LocalDate birth = birth(s(a, "idNumber"));
		if (birth == null) {
			return a.has("age") ? (int) d(a, "age") : -1;
		}
		return Period.between(birth, LocalDate.now()).getYears();
	}

	static LocalDate birth(String id) {
		if (!ID_NUMBER.matcher(id).matches()) {
			return null;
		}
		try {
			LocalDate date = LocalDate.parse(id.substring(6, 14),
					DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
			return date.isAfter(LocalDate.now()) || date.getYear() < 1900 ? null : date;
		} catch (RuntimeException e) {
			return null;
		}
	}

	String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		pendingCodes.put(phone, code);
		lastCodes.put(phone, code);
		System.out.println("[stub server] SMS code for " + phone + ": " + code);
		return code;
	}

	/** True (and the code is used up) when code is the one last sent to phone. */
	boolean takeCode(String phone, String code) {
		if (code == null || code.isEmpty() || !code.equals(pendingCodes.get(phone))) {
			return false;
		}
		pendingCodes.remove(phone);
		return true;
	}

	private String newUsername(String prefix) {
		String name;
		do {
			name = prefix + (100000 + random.nextInt(900000));
		} while (accounts.containsKey(name));
		return name;
	}

	private JsonObject newAccount(String username, String password, String phone, boolean phoneLogin) {
		JsonObject a = obj("username", username, "password", password, "uid", String.valueOf(10001 + accounts.size()),
				"phone", phone, "phoneLogin", phoneLogin, "isRz", false, "ptb", 0, "djq", 0, "flb", 0);
		arr(a, "xiaohao").add(obj("username", username + "_1", "nickname", "默认小号"));
		arr(a, "coupons");
		arr(a, "rebates");
		accounts.put(username, a);
		arr(data, "accounts").add(a);
		return a;
	}

	private JsonObject flatLogin(JsonObject a, String msg, boolean withPassword) {
		String token = Long.toHexString(random.nextLong());
		tokens.put(token, s(a, "username"));
		JsonArray xh = arr(a, "xiaohao");
		return obj("code", 1, "msg", msg, "username", s(a, "username"), "password", withPassword ? s(a, "password") : null,
				"uid", s(a, "uid"), "isRz", b(a, "isRz"), "age", age(a), "token", token,
				"data", xh.size() > 0 ? s(xh.get(0).getAsJsonObject(), "username") : "");
	}

	// ---------- endpoints ----------
	/** Answers one endpoint; path is lower case without the host. Null means no such endpoint. */
	JsonObject handle(String path, JsonObject req) {
		switch (path) {
		case "/sdkapicoupon/login/dologin": return login(req);
		case "/sdkapicoupon/login/register": return register(req);
		case "/sdkapicoupon/login/oneregister": return obj("code", 1, "msg", "ok", "username", newUsername("aq"));
		case "/sdkapicoupon/login/yzm": return yzm(req);
		case "/sdkapicoupon/login/phoneregister": return phoneRegister(req);
		case "/sdkapicoupon/login/xiaohao": return subAccounts(req, false);
		case "/sdkapicoupon/login/addxiaohao": return subAccounts(req, true);
		case "/sdkapicoupon/sdkhome/editxiaohao": return editSubAccount(req);
		case "/sdkapicoupon/login/idcheck": return idCheck(req);
		case "/sdkapicoupon/home/index": return homeIndex(req);
		case "/sdkapicoupon/home/tokengetinfo": return tokenInfo(req);
		case "/sdkapicoupon/sdkhome/changepwd": return changePassword(req);
		case "/sdkapicoupon/sdkhome/phonebinding": return bindPhone(req);
		case "/sdkapicoupon/user/jiebinding": return unbindPhone(req);
		case "/sdkapicoupon/user/setrole": return setRole(req);
		case "/sdkapicoupon/card/giftlists": return giftList(req);
		case "/sdkapicoupon/card/getcode": return claimGift(req);
		case "/sdkapicoupon/gm/listfanliapply": return rebateList(req, false);
		case "/sdkapicoupon/gm/listfanli": return rebateList(req, true);
		case "/sdkapicoupon/gm/submitfanli": return submitRebate(req);
		case "/sdkapicoupon/gm/gamefanli": return gameFanli(req);
		case "/sdkapicoupon/news/lists": return page(arr(data, "news"), req, "lists");
		case "/sdkapicoupon/news/noticelists": return page(arr(data, "notices"), req, "lists");
		case "/sdkapicoupon/sdkmsg/getmsg": return noticeBoard(req);
		case "/sdkapicoupon/servicesdk/sdksetting": return sdkSetting(req);
		case "/sdkapicoupon/servicesdk/versioncode": return version(req);
		case "/sdkapicoupon/chargeptb/alipay": return recharge(req, "charge_zfb");
		case "/sdkapicoupon/chargeptb/wxpay": return recharge(req, "charge_wx");
		case "/sdkapicoupon/pay/controllpayinfo": return controlPay(req);
		case "/sdkapicoupon/pay/getpayway": return payWays(req);
		case "/sdkapicoupon/pay/payrecords": return payRecords(req);
		case "/sdkapicoupon/pay/getpaysuccess": return paySuccess(req);
		case "/sdkapicoupon/coupon/gamecouponlists": return couponList(req);
		case "/sdkapicoupon/coupon/mycoupons": return myCoupons(req);
		case "/sdkapicoupon/coupon/gamecoupon": return gameCoupons(req);
		case "/sdkapicoupon/coupon/getcoupon": return claimCoupon(req);
		case "/sdkapicoupon/ptbpay/ptbpay": return pay(req, "ptb");
		case "/sdkapicoupon/djqpay/djqpay": return pay(req, "djq");
		case "/sdkapicoupon/zeropay/pay": return pay(req, "zero_pay");
		case "/sdkapicoupon/alipayapp/apppay": return pay(req, "zfb_app");
		case "/sdkapicoupon/alipayh5/h5pay": return pay(req, "zfb_h5");
		case "/sdkapicoupon/wxh5/h5pay": return pay(req, "wx_h5");
		case "/sdkapicoupon/scancodepay/code": return pay(req, "qr_code");
		case "/sdkapicoupon/index/dolog": logs.add(s(req, "msg")); return cdm(1, "ok", "");
		case "/sdkapicoupon/visitors/bdvisitors": return visitorBind(req);
		case "/sdkapi2/sdksets/simulatorswitchtwo": return account(s(req, "username")) == null
				? cdm(0, "用户不存在", "") : cdm(1, "ok", s(data, "simulatorSwitch"));
		default: return null;
		}
	}

	private JsonObject login(JsonObject req) {
		String name = first(req, "z", "username");
		String password = first(req, "b", "password");
		if (name.isEmpty() || password.isEmpty()) {
			return cdm(0, "账号或密码不能为空", "");
		}
		JsonObject a = account(name);
		if (a == null) {
			return cdm(-1, "账号不存在", "");
		}
		if (!password.equals(s(a, "password"))) {
			return cdm(-2, "密码错误", "");
		}
		return flatLogin(a, "登录成功", true);
	}

	private JsonObject register(JsonObject req) {
		String name = first(req, "z", "username");
		String password = first(req, "b", "password");
		if (!USERNAME.matcher(name).matches()) {
			return cdm(0, "用户名需为4-20位字母、数字或下划线", "");
		}
		if (password.length() < 6 || password.length() > 20) {
			return cdm(0, "密码需为6-20位", "");
		}
		if (account(name) != null) {
			return cdm(0, "用户名已存在", "");
		}
		JsonObject a = newAccount(name, password, "", false);
		return obj("code", 1, "msg", "注册成功", "username", name, "password", password, "uid", s(a, "uid"),
				"isRz", false, "age", -1);
	}

	private JsonObject yzm(JsonObject req) {
		String phone = first(req, "b", "phone");
		if (!PHONE.matcher(phone).matches()) {
			return cdm(0, "手机号格式错误", "");
		}
		if ("7".equals(s(req, "c")) && accountByPhone(phone) == null) {
			return cdm(0, "该手机号未绑定账号", "");
		}
		sendCode(phone);
		return cdm(1, "验证码已发送", "");
	}

	private JsonObject phoneRegister(JsonObject req) {
		String phone = first(req, "z", "phone");
		if (!PHONE.matcher(phone).matches()) {
			return cdm(0, "手机号格式错误", "");
		}
		if (!takeCode(phone, first(req, "i", "yzm", "code"))) {
			return cdm(0, "验证码错误", "");
		}
		JsonObject a = accountByPhone(phone);
		if (a != null && !b(a, "phoneLogin")) {
			return cdm(-7, "此手机号已经注册过", "");
		}
		if (a != null) {
			return flatLogin(a, "登录成功", false);
		}
		String password = String.valueOf(100000 + random.nextInt(900000));
		return flatLogin(newAccount(accounts.containsKey(phone) ? newUsername("m") : phone, password, phone, true),
				"注册成功", true);
	}

	private JsonObject subAccounts(JsonObject req, boolean add) {
		JsonObject a = account(first(req, "username", "z"));
		if (a == null) {
			return cdm(0, "用户不存在", null);
		}
		JsonArray list = arr(a, "xiaohao");
		if (add) {
			String nickname = first(req, "nickname", "xiaohao");
			if (nickname.isEmpty() || nickname.length() > 12) {
				return cdm(0, "小号昵称需为1-12个字", null);
			}
			if (list.size() >= 10) {
				return cdm(0, "小号数量已达上限", null);
			}
			String name;
			int n = list.size() + 1;
			do {
				name = s(a, "username") + "_" + n++;
			} while (findSub(a, name) != null);
			list.add(obj("username", name, "nickname", nickname));
		}
		return cdm(1, add ? "添加成功" : "ok", list.deepCopy());
	}

	private static JsonObject findSub(JsonObject a, String name) {
		for (JsonElement e : arr(a, "xiaohao")) {
			if (s(e.getAsJsonObject(), "username").equals(name)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject editSubAccount(JsonObject req) {
		JsonObject a = account(s(req, "username"));
		JsonObject sub = a == null ? null : findSub(a, s(req, "xiaohao"));
		String nickname = s(req, "nickname").trim();
		if (sub == null) {
			return obj("a", "0", "b", "小号不存在");
		}
		if (nickname.isEmpty() || nickname.length() > 12) {
			return obj("a", "0", "b", "小号昵称需为1-12个字");
		}
		sub.addProperty("nickname", nickname);
		return obj("a", "1", "b", "修改成功");
	}

	private JsonObject idCheck(JsonObject req) {
		JsonObject a = account(first(req, "i", "username"));
		String name = first(req, "r", "name").trim();
		String id = first(req, "id", "idcard").trim();
		String error = a == null ? "用户不存在" : !REAL_NAME.matcher(name).matches() ? "请输入正确的姓名"
				: birth(id) == null ? "身份证号格式错误" : null;
		if (error != null) {
			return obj("code", 0, "msg", error, "data", error, "isRz", false, "age", -1);
		}
		a.addProperty("realName", name);
		a.addProperty("idNumber", id.toUpperCase());
		a.addProperty("isRz", true);
		int age = age(a);
		return obj("code", 1, "msg", "认证成功", "data", "认证成功", "isRz", true, "age", age);
	}

	private JsonObject homeIndex(JsonObject req) {
		JsonObject a = account(s(req, "username"));
		if (a == null) {
			return obj("a", "0", "b", "用户不存在");
		}
		String phone = s(a, "phone");
		JsonObject game = data.getAsJsonObject("game");
		JsonObject uinfo = obj("username", s(a, "username"), "ptb", d(a, "ptb"), "djq", d(a, "djq"), "flb", d(a, "flb"),
				"mobile", phone.isEmpty() ? "0" : "1", "phone", phone, "id_card", b(a, "isRz") ? "1" : "0");
		JsonObject ginfo = obj("gid", s(game, "gid"), "gamename", s(game, "gamename"), "dyEscalation", b(game, "dyEscalation"));
		return obj("a", "1", "b", "", "c", obj("uinfo", uinfo, "ginfo", ginfo));
	}

	private JsonObject tokenInfo(JsonObject req) {
		JsonObject a = account(tokens.get(s(req, "token")));
		if (a == null) {
			return obj("a", 0, "b", "token无效");
		}
		return obj("a", 1, "b", "", "c", obj("username", s(a, "username"), "uid", s(a, "uid"), "isRz", b(a, "isRz"), "age", age(a)));
	}

	private JsonObject changePassword(JsonObject req) {
		JsonObject a = account(s(req, "username"));
		String newPass = s(req, "newPass");
		if (a == null) {
			return obj("a", "0", "b", "用户不存在");
		}
		if (!s(a, "password").equals(s(req, "oldPass"))) {
			return obj("a", "0", "b", "原密码错误");
		}
		if (newPass.length() < 6 || newPass.length() > 20) {
			return obj("a", "0", "b", "新密码需为6-20位");
		}
		a.addProperty("password", newPass);
		return obj("a", "1", "b", "密码修改成功");
	}

	private JsonObject bindPhone(JsonObject req) {
		JsonObject a = account(s(req, "username"));
		String phone = s(req, "phone");
		if (a == null) {
			return obj("a", "0", "b", "用户不存在");
		}
		if (!PHONE.matcher(phone).matches()) {
			return obj("a", "0", "b", "手机号格式错误");
		}
		if (!s(a, "phone").isEmpty()) {
			return obj("a", "0", "b", "该账号已绑定手机，请先解绑");
		}
		JsonObject other = accountByPhone(phone);
		if (other != null) {
			return obj("a", "0", "b", "该手机号已绑定其他账号");
		}
		if (!takeCode(phone, s(req, "yzm"))) {
			return obj("a", "0", "b", "验证码错误");
		}
		a.addProperty("phone", phone);
		return obj("a", "1", "b", "绑定成功");
	}

	private JsonObject unbindPhone(JsonObject req) {
		String code = s(req, "yzm");
		JsonObject a = account(s(req, "uid"));
		if (a == null || s(a, "phone").isEmpty() || !takeCode(s(a, "phone"), code)) {
			return cdm(0, "验证码错误", "");
		}
		a.addProperty("phone", "");
		return cdm(1, "解绑成功", "");
	}

	private JsonObject setRole(JsonObject req) {
		JsonObject a = account(first(req, "z", "username"));
		if (a == null) {
			return cdm(0, "用户不存在", "");
		}
		arr(a, "roles").add(obj("gid", s(req, "b"), "server", s(req, "c"), "level", s(req, "d"), "rolename", s(req, "x"),
				"roleid", s(req, "f"), "xiaohao", s(req, "xh")));
		return cdm(1, "ok", "");
	}

	private JsonObject giftList(JsonObject req) {
		String user = s(req, "username");
		if (account(user) == null) {
			return obj("a", 0, "b", "用户不存在");
		}
		String type = s(req, "type");
		JsonArray lists = new JsonArray();
		for (JsonElement e : arr(data, "gifts")) {
			JsonObject g = e.getAsJsonObject();
			if (!type.isEmpty() && !type.equals(s(g, "type"))) {
				continue;
			}
			JsonObject claims = claims(g);
			String code = s(claims, user);
			lists.add(obj("giftid", s(g, "giftid"), "name", s(g, "name"), "excerpt", s(g, "excerpt"),
					"card_context", s(g, "card_context"), "code", code, "remain_num", arr(g, "codes").size() - claims.size(),
					"card_num", arr(g, "codes").size(), "is_vip", (int) d(g, "is_vip"), "is_tx", (int) d(g, "is_tx"),
					"status", code.isEmpty() ? "0" : "1"));
		}
		return obj("a", 1, "b", "", "c", obj("lists", lists));
	}

	private static JsonObject claims(JsonObject gift) {
		if (!gift.has("claimed")) {
			gift.add("claimed", new JsonObject());
		}
		return gift.getAsJsonObject("claimed");
	}

	private JsonObject claimGift(JsonObject req) {
		String user = s(req, "username");
		JsonObject gift = null;
		for (JsonElement e : arr(data, "gifts")) {
			if (s(e.getAsJsonObject(), "giftid").equals(s(req, "cid"))) {
				gift = e.getAsJsonObject();
			}
		}
		if (account(user) == null || gift == null) {
			return obj("a", 0, "b", account(user) == null ? "用户不存在" : "礼包不存在");
		}
		JsonObject claims = claims(gift);
		if (claims.has(user)) {
			return obj("a", 0, "b", "您已领取过该礼包");
		}
		JsonArray codes = arr(gift, "codes");
		if (claims.size() >= codes.size()) {
			return obj("a", 0, "b", "礼包已领完");
		}
		String code = codes.get(claims.size()).getAsString();
		claims.addProperty(user, code);
		return obj("a", 1, "b", "领取成功", "c", obj("code", code));
	}

	private JsonObject rebateList(JsonObject req, boolean applied) {
		JsonObject a = account(s(req, "username"));
		if (a == null) {
			return obj("a", 0, "b", "用户不存在");
		}
		JsonObject game = data.getAsJsonObject("game");
		String xiaohao = s(req, "xiaohao");
		JsonArray out = new JsonArray();
		for (JsonElement e : arr(a, "rebates")) {
			JsonObject r = e.getAsJsonObject();
			if (b(r, "applied") != applied || (!xiaohao.isEmpty() && !xiaohao.equals(s(r, "xiaohao")))) {
				continue;
			}
			JsonObject item = r.deepCopy();
			item.remove("applied");
			item.addProperty("gid", s(game, "gid"));
			item.addProperty("gamename", s(game, "gamename"));
			item.addProperty("image", s(game, "image"));
			out.add(item);
		}
		return obj("a", 1, "b", "", "c", out);
	}

	private JsonObject submitRebate(JsonObject req) {
		JsonObject a = account(s(req, "username"));
		if (a == null) {
			return obj("a", "0", "b", "用户不存在");
		}
		if (s(req, "servername").trim().isEmpty() || s(req, "rolename").trim().isEmpty()) {
			return obj("a", "0", "b", "请填写区服和角色名");
		}
		for (JsonElement e : arr(a, "rebates")) {
			JsonObject r = e.getAsJsonObject();
			if (!s(r, "time").equals(s(req, "time")) || Math.abs(d(r, "user_amount") - d(req, "money")) > 0.001
					|| (!s(req, "xiaohao").isEmpty() && !s(req, "xiaohao").equals(s(r, "xiaohao")))) {
				continue;
			}
			if (b(r, "applied") && (int) d(r, "state") != -1) {
				return obj("a", "0", "b", "该笔充值已申请返利");
			}
			r.addProperty("applied", true);
			r.addProperty("state", 0);
			r.addProperty("zonename", s(req, "servername").trim());
			r.addProperty("rolename", s(req, "rolename").trim());
			r.addProperty("roleid", s(req, "roleid").trim());
			r.addProperty("remark", s(req, "ext"));
			r.remove("ext_pt");
			return obj("a", "1", "b", "申请成功，请等待审核");
		}
		return obj("a", "0", "b", "充值记录不存在");
	}

	private JsonObject page(JsonArray all, JsonObject req, String key) {
		int num = Math.max(1, (int) (d(req, "num") > 0 ? d(req, "num") : 10));
		int page = Math.max(1, (int) d(req, "pagecode"));
		int total = Math.max(1, (all.size() + num - 1) / num);
		JsonArray lists = new JsonArray();
		for (int i = (page - 1) * num; i < Math.min(all.size(), page * num); i++) {
			lists.add(all.get(i).deepCopy());
		}
		return obj("a", 1, "now_page", page, "total_page", total, key, lists);
	}

	/** The game whose gid the request sends under key, or null when the data holds no such game. */
	private JsonObject game(JsonObject req, String key) {
		JsonObject game = data.getAsJsonObject("game");
		return s(game, "gid").equals(s(req, key)) ? game : null;
	}

	private JsonObject gameFanli(JsonObject req) {
		JsonObject game = game(req, "gid");
		return game == null ? obj("a", 0, "b", "游戏不存在") : obj("a", 1, "b", "", "c", arr(game, "gameFanli").deepCopy());
	}

	private JsonObject noticeBoard(JsonObject req) {
		JsonObject game = game(req, "gid");
		return game == null ? cdm(0, "游戏不存在", "") : cdm(1, "ok", s(game, "noticeBoard"));
	}

	private JsonObject sdkSetting(JsonObject req) {
		JsonObject game = game(req, "gameid");
		return game == null ? obj("a", 0, "b", "游戏不存在") : obj("a", 1, "b", "", "c", game.get("sdkSetting").deepCopy());
	}

	private JsonObject version(JsonObject req) {
		JsonObject v = data.getAsJsonObject("version");
		double have = d(obj("v", first(req, "versionCode", "version", "v", "c")), "v");
		return have < d(v, "versionCode") ? cdm(1, s(v, "note"), s(v, "url")) : cdm(0, "已是最新版本", "");
	}

	// ---------- money ----------
	private JsonObject recharge(JsonObject req, String kind) {
		// RechargeWindow puts the player's name under c and the channel under z; both are checked.
		JsonObject a = account(s(req, "c"));
		if (a == null) {
			a = account(s(req, "z"));
		}
		double amount = d(req, "b");
		boolean wx = kind.equals("charge_wx");
		if (a == null) {
			return wx ? cdm(0, "用户不存在", "") : zbc(0, "用户不存在", "");
		}
		if (amount <= 0) {
			return wx ? cdm(0, "充值金额错误", "") : zbc(0, "充值金额错误", "");
		}
		JsonObject o = newOrder(s(req, "x"), a, kind, amount, "", 0);
		String url = BASE + "/stub/pay/" + (wx ? "wx" : "alipay") + "?order=" + s(o, "id");
		return wx ? cdm(1, "ok", url) : zbc(1, "ok", payForm(url, s(o, "id"), amount));
	}

	private JsonObject newOrder(String requested, JsonObject a, String kind, double amount, String cid, double flb) {
		String id = requested.isEmpty() || orders.containsKey(requested)
				? "so" + System.currentTimeMillis() + (1000 + random.nextInt(9000)) : requested;
		JsonObject o = obj("id", id, "username", s(a, "username"), "kind", kind, "amount", money(amount), "cid", cid,
				"flb", flb, "paid", false, "created", System.currentTimeMillis() / 1000);
		orders.put(id, o);
		lastOrderId = id;
		return o;
	}

	static String payForm(String url, String id, double amount) {
		return "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
				+ "<form id=\"pay\" method=\"get\" action=\"" + url.substring(0, url.indexOf('?')) + "\">"
				+ "<input type=\"hidden\" name=\"order\" value=\"" + id + "\"/>"
				+ "<p>订单 " + id + " 应付 ￥" + money(amount) + "</p><input type=\"submit\" value=\"去支付\"/></form>"
				+ "<script>document.getElementById('pay').submit();</script></body></html>";
	}

	/** The owned, unused coupon cid of a, or null. */
	private static JsonObject coupon(JsonObject a, String cid) {
		for (JsonElement e : arr(a, "coupons")) {
			JsonObject c = e.getAsJsonObject();
			if (s(c, "cid").equals(cid) && !b(c, "used")) {
				return c;
			}
		}
		return null;
	}

	private JsonObject pay(JsonObject req, String kind) {
		JsonObject a = account(s(req, "c"));
		if (a == null) {
			return zbc(0, "用户不存在", "");
		}
		if (!b(a, "isRz")) {
			return zbc(-21, "根据国家规定，充值前请先完成实名认证", "");
		}
		if (age(a) >= 0 && age(a) < 18) {
			return zbc(-22, "未满18周岁不能充值", "");
		}
		double amount = d(req, "b");
		double flb = d(req, "flb");
		String cid = s(req, "cid");
		// platform coins are sent at 10 per yuan; the coupon's threshold is in yuan
		double original = d(req, "p") / (kind.equals("ptb") ? 10 : 1);
		if (amount < 0 || flb < 0) {
			return zbc(0, "金额错误", "");
		}
		if (flb > d(a, "flb") + 0.001) {
			return zbc(0, "福利币不足", "");
		}
		JsonObject coupon = null;
		if (!cid.isEmpty()) {
			coupon = coupon(a, cid);
			if (coupon == null || d(coupon, "end_time") * 1000 < System.currentTimeMillis()) {
				return zbc(0, "抵扣券不可用", "");
			}
			if (!b(coupon, "bybt") && original + 0.001 < d(coupon, "pay_money")) {
				return zbc(0, "未满足抵扣券使用条件", "");
			}
			if (kind.equals("djq") && !b(coupon, "is_djq")) {
				return zbc(0, "此抵扣券不支持代金券", "");
			}
		}
		switch (kind) {
		case "ptb":
		case "djq":
			if (amount > d(a, kind) + 0.001) {
				return zbc(0, kind.equals("ptb") ? "平台币不足" : "代金券不足", "");
			}
			break;
		case "zero_pay":
			double discount = d(req, "xx") > 0 ? d(req, "xx") : 1;
			double left = (original - (coupon == null ? 0 : d(coupon, "coupon_money")) - flb) * discount;
			if (amount > 0.001 || (!b(req, "is_by") && left > 0.001)) {
				return zbc(0, "订单金额不为0，请选择其他支付方式", "");
			}
			break;
		default:
			if (amount <= 0) {
				return zbc(0, "金额错误", "");
			}
		}
		JsonObject o = newOrder(s(req, "x"), a, kind, amount, cid, flb);
		String id = s(o, "id");
		switch (kind) {
		case "ptb":
		case "djq":
		case "zero_pay":
			settle(o);
			return zbc(1, "支付成功", id);
		case "zfb_app":
			// The sign value is fixed text rather than an RSA2 signature over the parameters, so
			// Alipay's app payment cannot verify this order string, unlike a signed one.
			return zbc(1, "ok", "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + id
					+ "&total_amount=" + money(amount) + "&subject=" + s(req, "y") + "&sign_type=RSA2&sign=stub");
		case "zfb_h5":
			return zbc(1, "ok", payForm(BASE + "/stub/pay/alipay?order=" + id, id, amount));
		case "wx_h5":
			return zbc(1, "ok", BASE + "/stub/pay/wx?order=" + id);
		default:
			return zbc(1, "ok", BASE + "/stub/pay/qr?order=" + id);
		}
	}

	/** Marks the order paid and moves the money: debits the coin or voucher, uses the coupon and welfare coins, credits a recharge. */
	boolean settle(JsonObject o) {
		if (o == null || b(o, "paid")) {
			return false;
		}
		JsonObject a = account(s(o, "username"));
		String kind = s(o, "kind");
		if (a != null) {
			if (kind.equals("ptb") || kind.equals("djq")) {
				a.addProperty(kind, money(d(a, kind) - d(o, "amount")));
			} else if (kind.startsWith("charge_")) {
				a.addProperty("ptb", money(d(a, "ptb") + d(o, "amount") * 10));
			}
			a.addProperty("flb", money(Math.max(0, d(a, "flb") - d(o, "flb"))));
			JsonObject c = coupon(a, s(o, "cid"));
			if (c != null) {
				c.addProperty("used", true);
			}
		}
		o.addProperty("paid", true);
		o.addProperty("paid_time", System.currentTimeMillis() / 1000);
		return true;
	}

	private JsonObject controlPay(JsonObject req) {
		JsonObject game = game(req, "b");
		return account(s(req, "z")) == null ? cdm(0, "用户不存在", "") : game == null ? cdm(0, "游戏不存在", "")
				: game.getAsJsonObject("controlPay").deepCopy();
	}

	private JsonObject payWays(JsonObject req) {
		JsonObject game = game(req, "b");
		return account(s(req, "zz")) == null ? obj("z", 0, "b", "用户不存在") : game == null ? obj("z", 0, "b", "游戏不存在")
				: obj("z", 1, "b", "", "data", arr(game, "payWays").deepCopy());
	}

	private JsonObject paySuccess(JsonObject req) {
		JsonObject o = orders.get(s(req, "orderId"));
		if (o == null) {
			return zbc(-1, "订单不存在", "");
		}
		return b(o, "paid") ? zbc(1, "支付成功", s(o, "id")) : zbc(0, "订单未支付", s(o, "id"));
	}

	private JsonObject payRecords(JsonObject req) {
		String user = s(req, "z");
		if (account(user) == null) {
			return obj("a", 0, "b", "用户不存在");
		}
		long since = (long) d(req, "d");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JsonArray list = new JsonArray();
		for (JsonObject o : orders.values()) {
			if (user.equals(s(o, "username")) && b(o, "paid") && d(o, "created") >= since) {
				list.add(obj("orderid", s(o, "id"), "money", d(o, "amount"), "paytype", s(o, "kind"),
						"time", format.format(new Date((long) d(o, "created") * 1000)), "status", "1"));
			}
		}
		return obj("a", 1, "b", "", "c", list);
	}

	private JsonObject couponItem(JsonObject c, double price) {
		boolean expired = d(c, "end_time") * 1000 < System.currentTimeMillis();
		String av = b(c, "bybt") ? "2" : expired ? "4" : price + 0.001 < d(c, "pay_money") ? "3" : "1";
		JsonObject game = data.getAsJsonObject("game");
		return obj("status", "0", "agent", "", "coupon_name", s(c, "coupon_name"), "cid", s(c, "cid"), "gid", s(game, "gid"),
				"start_time", s(c, "start_time"), "end_time", (long) d(c, "end_time"), "pay_money", s(c, "pay_money"),
				"coupon_money", (int) d(c, "coupon_money"), "gamename", s(game, "gamename"),
				"av_time", "有效期至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date((long) d(c, "end_time") * 1000)),
				"av", av, "edition", "", "type", s(c, "type"), "is_djq", b(c, "is_djq"));
	}

	private JsonObject couponList(JsonObject req) {
		JsonObject a = account(s(req, "z"));
		if (a == null) {
			return zbc(0, "用户不存在", null);
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : arr(a, "coupons")) {
			if (!b(e.getAsJsonObject(), "used")) {
				list.add(couponItem(e.getAsJsonObject(), d(req, "mm")));
			}
		}
		return obj("z", 1, "b", "", "c", list);
	}

	private JsonObject myCoupons(JsonObject req) {
		JsonObject a = account(s(req, "username"));
		if (a == null) {
			return obj("a", 0, "b", "用户不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : arr(a, "coupons")) {
			JsonObject item = couponItem(e.getAsJsonObject(), Double.MAX_VALUE);
			item.addProperty("status", b(e.getAsJsonObject(), "used") ? "1" : "0");
			list.add(item);
		}
		return obj("a", 1, "b", "", "c", list);
	}

	private JsonObject gameCoupons(JsonObject req) {
		JsonObject a = account(s(req, "username"));
		JsonArray list = new JsonArray();
		for (JsonElement e : arr(data, "couponTemplates")) {
			JsonObject t = e.getAsJsonObject();
			boolean owned = a != null && ownsCoupon(a, s(t, "cid"));
			list.add(obj("cid", s(t, "cid"), "name", s(t, "name"), "type", s(t, "type"), "coupon_money", s(t, "coupon_money"),
					"pay_money", s(t, "pay_money"), "end_time", s(t, "end_time"), "is_djq", b(t, "is_djq") ? "1" : "0",
					"is_vip", b(t, "is_vip"), "is_tx", (int) d(t, "is_tx"), "remain", (int) d(t, "remain"),
					"status", owned ? "1" : "0"));
		}
		return a == null ? obj("a", 0, "b", "用户不存在", "data", list) : obj("a", 1, "b", "", "data", list);
	}

	private static boolean ownsCoupon(JsonObject a, String cid) {
		for (JsonElement e : arr(a, "coupons")) {
			if (s(e.getAsJsonObject(), "cid").equals(cid)) {
				return true;
			}
		}
		return false;
	}

	private JsonObject claimCoupon(JsonObject req) {
		JsonObject a = account(s(req, "username"));
		JsonObject t = null;
		for (JsonElement e : arr(data, "couponTemplates")) {
			if (s(e.getAsJsonObject(), "cid").equals(s(req, "cid"))) {
				t = e.getAsJsonObject();
			}
		}
		if (a == null || t == null) {
			return cdm(0, a == null ? "用户不存在" : "优惠券不存在", "");
		}
		if (ownsCoupon(a, s(t, "cid"))) {
			return cdm(0, "您已领取过该优惠券", "");
		}
		if (d(t, "remain") < 1) {
			return cdm(0, "优惠券已领完", "");
		}
		t.addProperty("remain", (int) d(t, "remain") - 1);
		JsonObject c = t.deepCopy();
		c.addProperty("used", false);
		arr(a, "coupons").add(c);
		return cdm(1, "领取成功", s(t, "cid"));
	}

	private JsonObject visitorBind(JsonObject req) {
		String phone = "";
		String code = "";
		for (Map.Entry<String, JsonElement> e : req.entrySet()) {
			String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
			if (PHONE.matcher(v).matches() && phone.isEmpty()) {
				phone = v;
			}
		}
		for (Map.Entry<String, JsonElement> e : req.entrySet()) {
			String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
			if (!phone.isEmpty() && v.equals(pendingCodes.get(phone))) {
				code = v;
			}
		}
		JsonObject a = account(first(req, "username", "z", "uid"));
		if (a == null || phone.isEmpty()) {
			return cdm(0, a == null ? "用户不存在" : "手机号格式错误", "");
		}
		if (accountByPhone(phone) != null) {
			return cdm(0, "该手机号已绑定其他账号", "");
		}
		if (!takeCode(phone, code)) {
			return cdm(0, "验证码错误", "");
		}
		a.addProperty("phone", phone);
		return flatLogin(a, "绑定成功", true);
	}
}
