package com.valnonor.sdk.domain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a platform call, filled by hand from the response JSON. Each parse method reads one
 * shape of response with opt* getters, so a missing key leaves the default value.
 */
public class ResultCode {
	public int code;
	public String msg;
	public String data;
	public String username;
	public String password;
	public String token;
	public boolean isRz;
	/**
	 * -1 means the response carried no age. Only parseFlat reads age, and it keeps -1 as its
	 * default.
	 */
	public int age = -1;
	public TrumpetResult datas;
	public List<TrumpetResult.DataBean> mdatas;

	// keys z (code), b (msg), c (data)
	public void parseZBCJson(JSONObject json) throws JSONException {
		// optInt gives 0 when z is missing or is not a number. Callers that test for code 1
		// therefore treat a missing code as failure.
		code = json.optInt("z");
		msg = json.optString("b");
		// optString gives an empty string, not null, for a missing key.
		data = json.optString("c");
	}

	public void parseCodeDataMsgJson(JSONObject json) throws JSONException {
		code = json.optInt("code");
		msg = json.optString("msg");
		data = json.optString("data");
	}

	// datas takes code and msg as text; mdatas takes the sub-accounts of the array "data"
	public void parseTrumpetJson(JSONObject json) throws JSONException {
		datas = new TrumpetResult();
		datas.setCode(json.optString("code"));
		datas.setMsg(json.optString("msg"));
		// After this call mdatas is never null. It is empty when data is missing, is not an array,
		// or holds no objects.
		mdatas = new ArrayList<TrumpetResult.DataBean>();
		JSONArray array = json.optJSONArray("data");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				// Array entries that are not objects are skipped rather than added as empty beans.
				if (item == null) {
					continue;
				}
				TrumpetResult.DataBean bean = new TrumpetResult.DataBean();
				bean.setUsername(item.optString("username"));
				bean.setNickname(item.optString("nickname"));
				mdatas.add(bean);
			}
		}
	}

	// flat keys: code, msg, data (the login's sub-account), username, password, token, isRz, age
	public void parseFlat(JSONObject json) {
		code = json.optInt("code");
		msg = json.optString("msg");
		data = json.optString("data");
		username = json.optString("username");
		password = json.optString("password");
		token = json.optString("token");
		isRz = json.optBoolean("isRz");
		// The explicit -1 default keeps a missing age distinct from an age of 0.
		age = json.optInt("age", -1);
	}
}
