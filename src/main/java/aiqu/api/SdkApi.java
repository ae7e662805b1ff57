/*
 * Wraps the game SDK's server calls: each public method gathers arguments and fields of
 * GlobalState into a request, posts it, and turns the reply into a result object, or into null or
 * an empty default when the call fails. Most methods go through sendRequest, which encrypts a JSON
 * string with CryptoUtil, gzips it and posts it; decompressToString then gunzips and decrypts the
 * reply. The rest go through postForm, which sends plain URL-encoded form fields; streamToString
 * reads the reply as UTF-8 text. One instance, handed out by getInstance, keeps a shared static
 * Context that setRole uses for the device id. Every call blocks the calling thread, including
 * 3-second pauses between retries.
 */
package aiqu.api;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.ActivityResult;
import com.valnonor.sdk.domain.ChannelMessage;
import com.valnonor.sdk.domain.ChargeRecordResult;
import com.valnonor.sdk.domain.CodeDataMsgResult;
import com.valnonor.sdk.domain.ControllPayResult;
import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.domain.DeductionInfo;
import com.valnonor.sdk.domain.FanLiResult;
import com.valnonor.sdk.domain.GameSettingResult;
import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.MessageListResult;
import com.valnonor.sdk.domain.MyDeductionResult;
import com.valnonor.sdk.domain.RatabeListResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.TokenGetUserInfoResult;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.UConstants;

import aiqu.config.GlobalState;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkApi {
	/**
	 * The shared instance; getInstance replaces it whenever it or appContext is null.
	 */
	private static  SdkApi sdkService;


	/**
	 * Static, so it is shared by every instance and the last constructor call wins; in this class
	 * only setRole reads it.
	 */
	private static Context appContext;

	/**
	 * Only getInstance calls this; it overwrites the static appContext as a side effect.
	 */
	private SdkApi(Context context) {
		super();
		appContext = context;
	}
	
	/**
	 * Not synchronized, and a passed context is used only when a new instance is built:
	 * getInstance(a) followed by getInstance(b) returns the first instance, still holding context
	 * a.
	 */
	public static SdkApi getInstance(Context context) {
		if (sdkService == null || appContext == null) {
			sdkService = new SdkApi(context);
		}

		return sdkService;
	}
	/**
	 * 把stream 转化成字符串
	 */
	public static String streamToString(InputStream inputStream) {
		// A null stream gives "" rather than null, so callers that test only for null go on to
		// parse an empty string.
		if (null != inputStream) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] bt = new byte[4096];
			int len = -1;
			try {
				// Reads in 4096-byte chunks until end of stream and closes the stream once it is
				// drained.
				while ((len = inputStream.read(bt)) != -1) {
					bytes.write(bt, 0, len);
				}
				inputStream.close();
				String sb = bytes.toString("UTF-8");
				// A reply whose top level is an array is wrapped so that callers can always build
				// a JSONObject: "[1,2]" becomes {"jarray":[1,2]}.
				if (sb.length() > 0 && sb.charAt(0) == '[') {
					return "{\"jarray\":" + sb + "}";
				}
				return sb;
			} catch (IOException e) {
				// Bytes read before the IOException are dropped and the method falls through to
				// return "".
				e.printStackTrace();
				try {
					inputStream.close();
				} catch (IOException e1) {
				}
			}
		}
		return "";
	}

	/**
	 * 压缩流
	 */
	public static void compressStream(InputStream input, OutputStream output)
			throws IOException {
		// Closing the GZIP stream also closes the output it wraps; the input stream is left open
		// for the caller.
		GZIPOutputStream gzipOut = new GZIPOutputStream(output);
		byte[] buf = new byte[1024];
		int num;
		while ((num = input.read(buf, 0, buf.length)) != -1) {
			gzipOut.write(buf, 0, num);
		}
		// finish() writes the gzip trailer; a reader of output that lacks the trailer hits an
		// unexpected end of stream.
		gzipOut.finish();
		gzipOut.close();
	}

	/**
	 * 压缩字节数组
	 */
	public static byte[] compress(byte[] data) {
		// Returns the gzip form of data, or null when compression throws any exception.
		byte[] output = null;
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(data);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			compressStream(input, bytes);
			output = bytes.toByteArray();
			bytes.flush();
			bytes.close();
			input.close();
		} catch (Exception e) {
			Logger.msg("数据压缩异常!");
			e.printStackTrace();
			output = null;
		}
		return output;
	}

	/**
	 * 解压文件
	 */
	public static String decompressToString(InputStream inputStream) {
		// Returns the decrypted reply text, or null when the stream is null or reading fails;
		// callers treat null as "no reply".
		GZIPInputStream loggzip = null;
		String jsonStr = null;
		try {
			if (inputStream != null) {
				// The stream is wrapped in a buffer before the gzip reader takes it; a reply that
				// is not gzip fails here with an IOException and goes to the catch.
				loggzip = new GZIPInputStream(new BufferedInputStream(
						inputStream));
				// This logs before any data is read, so a failure later in the read still reaches
				// the catch below.
				Logger.msg("文件解压成功");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int rd;
				// The loop ends once read returns 0 or less.
				while ((rd = loggzip.read(buf)) > 0) {
					baos.write(buf, 0, rd);
				}
				loggzip.close();
				baos.close();

				// The bytes are decoded with the platform default charset, which is UTF-8 on
				// Android.
				jsonStr = new String(baos.toByteArray());
				if (UConstants.isdebug) {
					// In debug builds the text is decrypted twice: once for the log, once for the
					// return value.
					Logger.msg("service back data:" + CryptoUtil.decrypt(jsonStr));
				}
				return CryptoUtil.decrypt(jsonStr);
			}else{
				Logger.msg("没有输入流========");
			}
		} catch (IOException e) {
			Logger.msg("解压文件异常:" + e.getMessage());
			e.printStackTrace();
		}

		return jsonStr;
	}

	/**
	 * Needs GlobalState.userInfo to be set; if it is null, a NullPointerException is thrown and
	 * not caught. Returns null when there is no reply or the reply is not a JSON object.
	 */
	public ABCResult bindPhone(String phone, String yzm) {
		JSONObject pramater = new JSONObject();
		try {
			pramater.put("phone", phone);
			pramater.put("yzm", yzm);
			pramater.put("username", GlobalState.userInfo.username);
			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/Sdkhome/phoneBinding", pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				// The reply goes through JSONObject and back to a string before Gson reads it, so
				// any reply that is not a JSON object throws JSONException here.
				// decompressToString does not wrap arrays the way streamToString does, so an array
				// reply fails too.
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				return gson.fromJson(json.toString(),
						ABCResult.class);
			}
		} catch (JSONException e1) {
			return null;
		}
		return null;
	}

	/**
	 * Form-encoded call: the fields are sent as plain name/value pairs, not encrypted, and the
	 * reply is read with streamToString instead of being decrypted.
	 */
	public com.valnonor.sdk.domain.ABCResult submitFanli(String time, String money,
											   String serverName, String roleId, String roleName, String ext,
											   String xiaohao) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", GlobalState.userInfo.username));
			params.add(new BasicNameValuePair("gid", GlobalState.gameId));
			params.add(new BasicNameValuePair("time", time));
			params.add(new BasicNameValuePair("money", money));
			params.add(new BasicNameValuePair("servername", serverName));
			params.add(new BasicNameValuePair("roleid", roleId));
			params.add(new BasicNameValuePair("rolename", roleName));
			params.add(new BasicNameValuePair("ext", ext));
			params.add(new BasicNameValuePair("xiaohao", xiaohao));
			InputStream responseData = postForm(UConstants.Sumbit_fanli, params);
			// streamToString never returns null, so a failed post yields "", new JSONObject("")
			// throws, and the method returns null.
			String str = streamToString(responseData);
			if (str != null) {
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				return gson.fromJson(json.toString(),
						com.valnonor.sdk.domain.ABCResult.class);
			}
		} catch (JSONException e) {
			return null;
		}
		return null;
	}

	/**
	 * Key c is always the fixed string "an"; dateTimestamp is passed on unchanged as key d.
	 */
	public ChargeRecordResult getPayRecords(String dateTimestamp) {
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("z", GlobalState.userInfo.username);
			pramater.put("b", GlobalState.appId);
			pramater.put("c", "an");
			pramater.put("d", dateTimestamp);
			InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/pay/payRecords",
					pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				return gson.fromJson(json.toString(),
						ChargeRecordResult.class);
			}
		} catch (JSONException e1) {
			return null;
		}
		return null;
	}

	/**
	 * Returns an empty GiftResult, not null, when there is no reply or parsing fails, so callers
	 * always get an object.
	 */
	public GiftResult getGiftList(String xiaohao, int type) {
		GiftResult result = new GiftResult();
		try {
			final JSONObject pramater = new JSONObject();
			pramater.put("gid", GlobalState.gameId);
			pramater.put("xiaohao", xiaohao);
			pramater.put("type", type);
			pramater.put("username", GlobalState.userInfo.username);
			InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/Card/giftlists",
					pramater.toString());
			String str = decompressToString(responseData);
			// Logs the decrypted reply in every build, not only debug ones.
			Logger.msg("str:  " + str);
			if (str != null) {
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				result = gson.fromJson(json.toString(), GiftResult.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The sub-account name comes from GlobalState.userInfo.subUsername, not from a parameter;
	 * failures return an empty MyDeductionResult.
	 */
	public MyDeductionResult getMyDeductions() {
		MyDeductionResult result = new MyDeductionResult();
		try {
			final JSONObject pramater = new JSONObject();
			pramater.put("appid", GlobalState.appId);
			pramater.put("cpsname", GlobalState.cpsName);
			pramater.put("username", GlobalState.userInfo.username);
			pramater.put("gameid", GlobalState.gameId);
			pramater.put("xiaohao", GlobalState.userInfo.subUsername);

			InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/coupon/mycoupons",
					pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				result = gson.fromJson(json.toString(),
						MyDeductionResult.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * type 0 posts to UConstants.fanli_list and any other value posts to a fixed list endpoint;
	 * both send the same three form fields. Returns null on failure.
	 */
	public RatabeListResult getFanliList(int type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", GlobalState.userInfo.username));
		params.add(new BasicNameValuePair("gameid", GlobalState.gameId));
		params.add(new BasicNameValuePair("xiaohao", GlobalState.userInfo.subUsername));
		InputStream responseData;
		if (type == 0) {
			responseData = postForm(UConstants.fanli_list,
					params);
		} else {
			responseData = postForm("http://sdk.gamesdk.example/sdkapicoupon/gm/listFanli",
					params);
		}
		// An empty string here, which streamToString returns for a missing stream, makes
		// JSONObject throw; the empty catch then leads to the null return.
		String str = streamToString(responseData);
		if (str != null) {
			try {
				Logger.msg(str);
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				return gson.fromJson(json.toString(),
						RatabeListResult.class);
			} catch (JSONException e) {
			}
		}
		return null;
	}

	/**
	 * Builds the 20-field payment payload shared by the other pay methods, which differ only in
	 * endpoint and, for scanCodePay and zeroPay, one extra key. The result starts empty and is
	 * filled by parseZBCJson only when a reply arrives.
	 */
	public ResultCode alipayAppPay(String payType, double je, String username,
								   String subUsername, String roleId, String serverId, Double discount,
								   Double originalPrice, String gameId,String orderId, String deviceId, String appId,
								   String cpsName, String productName, String productDesc,
								   String cpOrderId, String attach, String cid, double gamecoin,
								   boolean is_by) {
		ResultCode result = new ResultCode();
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("z", payType);
			// JSONObject.put with a double throws JSONException for NaN or infinity, so je =
			// Double.NaN skips the request and returns the empty result.
			pramater.put("b", je);
			pramater.put("c", username);
			pramater.put("d", roleId);
			pramater.put("e", serverId);
			pramater.put("f", gameId);
			// discount and originalPrice are boxed, so a null removes the key from the payload
			// instead of sending a JSON null.
			pramater.put("xx", discount);
			pramater.put("p", originalPrice);
			pramater.put("tr", subUsername);
			pramater.put("x", orderId);
			pramater.put("y", productDesc);
			pramater.put("h", deviceId);
			pramater.put("j", appId);
			pramater.put("k", cpsName);
			pramater.put("l", productName);
			pramater.put("n", attach);
			pramater.put("cpOrderId", cpOrderId);
			pramater.put("cid", cid);
			pramater.put("flb", gamecoin);
			pramater.put("is_by", is_by);
			InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/Alipayapp/apppay",
					pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				result.parseZBCJson(new JSONObject(str));

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Same payload and parsing as alipayAppPay, posted to the WeChat H5 endpoint; gamecoin is a
	 * boxed Double here, so a null leaves "flb" out.
	 */
	public ResultCode wxH5Pay(String payType, double je, String username,
							  String subUsername, String roleId, String serverId, Double discount,
							  Double originalPrice, String gameId, String orderId, String deviceId, String appId,
							  String cpsName, String productName, String productDesc,
							  String cpOrderId, String attach, String cid, final Double gamecoin,
							  final boolean is_by) {
		ResultCode result = new ResultCode();
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("z", payType);
			pramater.put("b", je);
			pramater.put("c", username);
			pramater.put("d", roleId);
			pramater.put("e", serverId);
			pramater.put("f", gameId);
			pramater.put("xx", discount);
			pramater.put("p", originalPrice);
			pramater.put("tr", subUsername);
			pramater.put("x", orderId);
			pramater.put("y", productDesc);
			pramater.put("h", deviceId);
			pramater.put("j", appId);
			pramater.put("k", cpsName);
			pramater.put("l", productName);
			pramater.put("n", attach);
			pramater.put("cpOrderId", cpOrderId);
			pramater.put("cid", cid);
			pramater.put("flb", gamecoin);
			pramater.put("is_by", is_by);

			InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/Wxh5/h5pay",
					pramater.toString());

			String str = decompressToString(responseData);
			if (str != null) {
				result.parseZBCJson(new JSONObject(str));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null, not an empty ResultCode, when there is no reply. Unlike alipayCharge, the
	 * reply is read with parseCodeDataMsgJson. ptbAmount is sent as a string under "l".
	 */
	public ResultCode wxPayCharge(String payType, double amount, String username,
								  String cpsName, String orderNo, String appId, String deviceId,
								  String ptbAmount) {
		ResultCode result = null;
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("z", payType);
			pramater.put("b", amount);
			pramater.put("c", username);
			pramater.put("os", "an");
			pramater.put("h", deviceId);
			pramater.put("x", orderNo);
			pramater.put("j", appId);
			pramater.put("k", cpsName);
			pramater.put("l", ptbAmount);

			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/ChargePtb/wxpay", pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				JSONObject json = new JSONObject(str);
				result = new ResultCode();
				result.parseCodeDataMsgJson(json);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * cpsname and the sub-account come from GlobalState; the result is null unless a reply
	 * arrives.
	 */
	public ResultCode getCoupon(String username, String card_id, String imei) {
		ResultCode result = null;
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("username", username);
			pramater.put("cid", card_id);
			pramater.put("cpsname",
					GlobalState.cpsName);
			pramater.put("imei", imei);
			pramater.put("xiaohao",
					GlobalState.userInfo.subUsername);
			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/Coupon/getcoupon", pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				JSONObject json = new JSONObject(str);
				result = new ResultCode();
				result.parseCodeDataMsgJson(json);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Makes at most two attempts. A non-200 status counts the same as an exception, and each
	 * failed attempt, the last one included, is followed by a 3-second sleep. Example: a 500 and
	 * then an IOException cost two requests plus about 6 seconds, then the method returns null.
	 */
	public InputStream postForm(String url, final List<NameValuePair> params) {
		HttpClient httpclient = HttpClientHolder.create();
		InputStream responseData = null;
		if (httpclient != null) {
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("content-type",
					"application/x-www-form-urlencoded");
			Logger.msg("request url:::" + url);
			// The form parameters are logged in every build, unlike sendRequest, which logs only
			// in debug.
			Logger.msg("request data:::" + params.toString());
			try {
				// If UTF-8 encoding were unsupported, the entity would stay unset and the post
				// would go out with no body.
				HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				httppost.setEntity(entity);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			HttpResponse response;
			int count = 0;
			while (count < 2) {
				try {
					response = httpclient.execute(httppost);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// The open content stream is handed to the caller, who must read and close
						// it; streamToString closes it.
						return response.getEntity().getContent();

					}
				} catch (ClientProtocolException e) {
					Logger.msg("网络连接异常");
					e.printStackTrace();
				} catch (IOException e) {
					Logger.msg("网络连接异常");
					e.printStackTrace();
				}
				count++;
				try {
					// sleep is static, so this pauses the current thread. An interrupt only ends
					// the pause early; the loop still goes on.
					Thread.currentThread().sleep(3000);
				} catch (InterruptedException e) {
					Logger.msg("网络连接异常");
					e.printStackTrace();
				}
			}

		}

		return responseData;
	}

	/**
	 * Sends the logged-in username (z) and the username argument (c) as separate keys. The device
	 * id is read through appContext, so getInstance must have been given a non-null context.
	 * Returns the raw reply object, or null.
	 */
	public JSONObject setRole(String username, String user_level,
							  String user_rolename, String roleid,String rolename, JSONObject extra) {
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("z", GlobalState.userInfo.username);
			pramater.put("b", GlobalState.gameId);
			pramater.put("cpsname",
					GlobalState.cpsName);
			pramater.put("c", username);
			pramater.put("d", user_level);
			pramater.put("e", user_rolename);
			pramater.put("f", roleid);
			pramater.put("x", rolename);
			pramater.put("m", AppUtils.getDeviceId(appContext.getApplicationContext()));
			pramater.put("xh",
					GlobalState.userInfo.subUsername);

			// Key h appears only when extra has at least one entry, and then as extra's JSON text,
			// not a nested object.
			if (extra != null && extra.length() > 0) {
				pramater.put("h", extra.toString());
			}

			pramater.put("i", GlobalState.appId);
			InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/user/setRole",
					pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				return new JSONObject(str);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/*
	 * 修改小号昵称
	 */
	public ABCResult editNickname(String nickname, String xiaohao) {
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("username", GlobalState.userInfo.username);
			pramater.put("gid", GlobalState.gameId);
			pramater.put("appid",
					 GlobalState.appId);
			pramater.put("xiaohao", xiaohao);
			pramater.put("nickname", nickname);
			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/sdkhome/editxiaohao",
					pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				return gson.fromJson(json.toString(),
						com.valnonor.sdk.domain.ABCResult.class);
			}
		} catch (JSONException e) {
			return null;
		}
		return null;
	}

	/**
	 * Sends only the app id; parseFlat fills the result, which stays empty if there is no reply.
	 */
	public ResultCode oneRegister() {
		ResultCode result = new ResultCode();
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("z", GlobalState.appId);
			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/login/oneRegister", pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				result.parseFlat(new JSONObject(str));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * data must already be a JSON string; sendRequest encrypts and compresses it as is. The reply
	 * is logged in every build and parsed with parseTrumpetJson.
	 */
	public ResultCode addSubAccount(String data) {
		InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/login/addxiaohao", data);
		ResultCode result = new ResultCode();
		try {
			String str = decompressToString(responseData);
			Logger.msg("添加小号返回数据：" + str);
			if (str != null) {
				result.parseTrumpetJson(new JSONObject(str));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Same payload as alipayAppPay, posted to the Alipay H5 endpoint.
	 */
	public ResultCode alipayH5Pay(String payType, double je, String username,
								  String subUsername, String roleId, String serverId, Double discount,
								  Double originalPrice, String gameId,String orderId, String deviceId, String appId,
								  String cpsName, String productName, String productDesc,
								  String cpOrderId, String attach, String cid, double gamecoin,
								  boolean is_by) {
		ResultCode result = new ResultCode();
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("z", payType);
			pramater.put("b", je);
			pramater.put("c", username);
			pramater.put("d", roleId);
			pramater.put("e", serverId);
			pramater.put("f", gameId);
			pramater.put("xx", discount);
			pramater.put("p", originalPrice);
			pramater.put("tr", subUsername);
			pramater.put("x", orderId);
			pramater.put("y", productDesc);
			pramater.put("h", deviceId);
			pramater.put("j", appId);
			pramater.put("k", cpsName);
			pramater.put("l", productName);
			pramater.put("n", attach);
			pramater.put("cpOrderId", cpOrderId);
			pramater.put("cid", cid);
			pramater.put("flb", gamecoin);
			pramater.put("is_by", is_by);

			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/AlipayH5/h5pay", pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				result.parseZBCJson(new JSONObject(str));

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Same payload as alipayAppPay, posted to the djqpay endpoint; a null gamecoin leaves "flb"
	 * out.
	 */
	public ResultCode djqPay(String payType, double je, String username,
							 String subUsername, String roleId, String serverId, Double discount,
							 Double originalPrice, String gameId,String orderId, String deviceId, String appId,
							 String cpsName, String productName, String productDesc,
							 String cpOrderId, String attach, String cid, final Double gamecoin,
							 final boolean is_by) {
		ResultCode result = new ResultCode();
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("z", payType);
			pramater.put("b", je);
			pramater.put("c", username);
			pramater.put("d", roleId);
			pramater.put("e", serverId);
			pramater.put("f", gameId);
			pramater.put("xx", discount);
			pramater.put("p", originalPrice);
			pramater.put("tr", subUsername);
			pramater.put("x", orderId);
			pramater.put("y", productDesc);
			pramater.put("h", deviceId);
			pramater.put("j", appId);
			pramater.put("k", cpsName);
			pramater.put("l", productName);
			pramater.put("n", attach);
			pramater.put("cpOrderId", cpOrderId);
			pramater.put("cid", cid);
			pramater.put("flb", gamecoin);
			pramater.put("is_by", is_by);

			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/Djqpay/djqpay", pramater.toString());

			String str = decompressToString(responseData);
			if (str != null) {
				result.parseZBCJson(new JSONObject(str));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Mirrors wxPayCharge but reads the reply with parseZBCJson; it is null when nothing comes
	 * back.
	 */
	public ResultCode alipayCharge(String payType, double amount, String username,
								   String cpsName, String orderNo, String appId, String deviceId,
								   String ptbAmount) {
		ResultCode result = null;
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("z", payType);
			pramater.put("b", amount);
			pramater.put("c", username);
			pramater.put("os", "an");
			pramater.put("h", deviceId);
			pramater.put("x", orderNo);
			pramater.put("j", appId);
			pramater.put("k", cpsName);
			pramater.put("l", ptbAmount);

			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/ChargePtb/alipay", pramater.toString());

			String str = decompressToString(responseData);
			if (str != null) {
				JSONObject json = new JSONObject(str);
				result = new ResultCode();
				result.parseZBCJson(json);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Key c is always "2". GlobalState.deviceMsg must be set, or reading deviceinfo throws a
	 * NullPointerException that is not caught.
	 */
	public ResultCode register(String username, String password, String imei) {
		ResultCode result = new ResultCode();
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("z", username);// username
			pramater.put("b", password);
			pramater.put("c", "2");
			pramater.put("d", GlobalState.gameId);
			pramater.put("e", imei);
			pramater.put("f", GlobalState.cpsName);
			pramater.put("x", GlobalState.appId);
			pramater.put("h", GlobalState.deviceMsg.deviceinfo);

			InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/login/register",
					pramater.toString());

			String str = decompressToString(responseData);
			if (UConstants.isdebug) {
				Logger.msg("注册返回数据 = :" + str);
			}
			if (str != null) {
				result.parseFlat(new JSONObject(str));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null both when there is no reply and when the reply fails to parse.
	 */
	public ControllPayResult getControlPayInfo() {
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("z", GlobalState.userInfo.username);
			pramater.put("b", GlobalState.gameId);
			pramater.put("c", GlobalState.cpsName);
			InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/pay/controllPayInfo",
					pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				return gson.fromJson(json.toString(), ControllPayResult.class);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the card id with the current username and sub-account name. An empty GiftReceiveResult
	 * stands in when the call fails.
	 */
	public GiftReceiveResult receiveGift(String card_id, String gameId) {
		GiftReceiveResult result = new GiftReceiveResult();
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("cid", card_id);
			pramater.put("username", GlobalState.userInfo.username);
			pramater.put("xiaohao",
					GlobalState.userInfo.subUsername);
			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/card/getCode", pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				result = gson.fromJson(json.toString(),
						GiftReceiveResult.class);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		result.getA();
		return result;
	}

	/**
	 * Same payload as alipayAppPay, posted to the ptbpay endpoint.
	 */
	public ResultCode ptbPay(String payType, double je, String username, String subUsername,
							 String roleId, String serverId, Double discount, Double originalPrice, String gameId,
							 String orderId, String deviceId, String appId, String cpsName,
							 String productName, String productDesc, String cpOrderId,
							 String attach, String cid, final double gamecoin, final boolean is_by) {
		ResultCode result = new ResultCode();
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("z", payType);
			pramater.put("b", je);
			pramater.put("c", username);
			pramater.put("d", roleId);
			pramater.put("e", serverId);
			pramater.put("f", gameId);
			pramater.put("xx", discount);
			pramater.put("p", originalPrice);
			pramater.put("tr", subUsername);
			pramater.put("x", orderId);
			pramater.put("y", productDesc);
			pramater.put("h", deviceId);
			pramater.put("j", appId);
			pramater.put("k", cpsName);
			pramater.put("l", productName);
			pramater.put("n", attach);
			pramater.put("cpOrderId", cpOrderId);
			pramater.put("cid", cid);
			pramater.put("flb", gamecoin);
			pramater.put("is_by", is_by);

			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/Ptbpay/ptbpay", pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				result.parseZBCJson(new JSONObject(str));

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads array "c" of the reply. Every listed key is required with its type (end_time long,
	 * coupon_money int, is_djq boolean), so one bad element throws and the whole call returns
	 * null. An empty array gives an empty list.
	 */
	public List<DeductionInfo> getDeductionList(String data) {
		try {
			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/coupon/gameCouponLists", data);
			String str = decompressToString(responseData);
			if (str != null) {
				JSONObject root = new JSONObject(str);
				JSONArray json = root.getJSONArray("c");
				DeductionInfo card;
				List<DeductionInfo> list = new ArrayList<DeductionInfo>();
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsonobj = json.getJSONObject(i);
					card = new DeductionInfo(jsonobj.getString("status"),
							jsonobj.getString("agent"),
							jsonobj.getString("coupon_name"),
							jsonobj.getString("cid"),
							jsonobj.getString("gid"),
							jsonobj.getString("start_time"),
							jsonobj.getLong("end_time"),
							jsonobj.getString("pay_money"),
							jsonobj.getInt("coupon_money"),
							jsonobj.getString("gamename"),
							jsonobj.getString("av_time"),
							jsonobj.getString("av"), jsonobj
							.getString("edition"), jsonobj
							.getString("type"), jsonobj
							.getBoolean("is_djq"));
					list.add(card);
				}
				return list;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the old and new passwords with the current username; returns null when the reply is
	 * missing or does not parse.
	 */
	public ABCResult changePassword(String oldPass, String newPass) {
		JSONObject pramater = new JSONObject();
		try {

			pramater.put("oldPass", oldPass);
			pramater.put("newPass", newPass);
			pramater.put("username", GlobalState.userInfo.username);

			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/Sdkhome/changePwd", pramater.toString());
			String str = decompressToString(responseData);

			if (str != null) {
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				return gson.fromJson(json.toString(),
						ABCResult.class);
			}
		} catch (JSONException e1) {
			return null;
		}
		return null;
	}

	/**
	 * Falls back to an empty DealResult when there is no reply or parsing fails.
	 */
	public DealResult getGameCoupons() {
		DealResult result = new DealResult();
		try {
			final JSONObject pramater = new JSONObject();
			pramater.put("gid", GlobalState.gameId);
			pramater.put("appid", GlobalState.appId);
			pramater.put("cpsname", GlobalState.cpsName);
			pramater.put("username", GlobalState.userInfo.username);
			pramater.put("xiaohao", GlobalState.userInfo.subUsername);
			InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/Coupon/gameCoupon",
					pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				result = gson.fromJson(json.toString(), DealResult.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The payload holds only orderId; the result stays empty if no reply arrives.
	 */
	public ResultCode checkPaySuccess(String orderId) {
		ResultCode result = new ResultCode();
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("orderId", orderId);
			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/pay/getPaySuccess", pramater.toString());

			String str = decompressToString(responseData);
			if (str != null) {
				result.parseZBCJson(new JSONObject(str));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Same payload as alipayAppPay, except that the order id is sent twice, under both "cpOderId"
	 * and "cpOrderId".
	 */
	public ResultCode scanCodePay(String payType, double je, String username, String subUsername,
								  String roleId, String serverId, Double discount, Double originalPrice, String gameId,
								  String orderId, String deviceId, String appId, String cpsName,
								  String productName, String productDesc, String cpOrderId,
								  String attach, String cid, final double gamecoin, final boolean is_by) {
		ResultCode result = new ResultCode();
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("z", payType);
			pramater.put("b", je);
			pramater.put("c", username);
			pramater.put("d", roleId);
			pramater.put("e", serverId);
			pramater.put("f", gameId);
			pramater.put("xx", discount);
			pramater.put("p", originalPrice);
			pramater.put("tr", subUsername);
			pramater.put("x", orderId);
			pramater.put("y", productDesc);
			pramater.put("h", deviceId);
			pramater.put("j", appId);
			pramater.put("k", cpsName);
			pramater.put("l", productName);
			pramater.put("n", attach);
			pramater.put("cpOderId", cpOrderId);
			pramater.put("cpOrderId", cpOrderId);
			pramater.put("cid", cid);
			pramater.put("flb", gamecoin);
			pramater.put("is_by", is_by);

			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/ScanCodePay/code", pramater.toString());

			String str = decompressToString(responseData);
			if (str != null) {
				result.parseZBCJson(new JSONObject(str));
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * The page size is fixed at 10. An empty reply is checked for here, so a failed post returns
	 * null without throwing.
	 */
	public ActivityResult getNewsList(String page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("num", String.valueOf(10)));
		params.add(new BasicNameValuePair("gid", GlobalState.gameId));
		params.add(new BasicNameValuePair("pagecode", page));

		InputStream response = postForm("http://sdk.gamesdk.example/sdkapicoupon/news/lists", params);
		String str = streamToString(response);
		if (str != null && !str.equals("")) {
			try {
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				return gson.fromJson(json.toString(),
						ActivityResult.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Sends only the game id; a missing reply becomes "", which JSONObject rejects, and the method
	 * returns null.
	 */
	public FanLiResult getGameFanli() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("gid", GlobalState.gameId));
		InputStream response = postForm("http://sdk.gamesdk.example/sdkapicoupon/gm/gameFanli", params);

		String str = streamToString(response);
		if (str != null) {
			JSONObject json;
			try {
				json = new JSONObject(str);
				Gson gson = new Gson();
				return gson.fromJson(
						json.toString(), com.valnonor.sdk.domain.FanLiResult.class);
			} catch (JSONException e) {
			}
		}

		return null;
	}

	/**
	 * Same payload as scanCodePay, including the duplicated order-id key, posted to the zero-pay
	 * endpoint.
	 */
	public ResultCode zeroPay(String payType, double je, String username, String subUsername,
							  String roleId, String serverId, Double discount, Double originalPrice, String gameId,
							  String orderId, String deviceId, String appId, String cpsName,
							  String productName, String productDesc, String cpOrderId,
							  String attach, String cid, final double gamecoin, final boolean is_by) {
		ResultCode result = new ResultCode();
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("z", payType);
			pramater.put("b", je);
			pramater.put("c", username);
			pramater.put("d", roleId);
			pramater.put("e", serverId);
			pramater.put("f", gameId);
			pramater.put("xx", discount);
			pramater.put("p", originalPrice);
			pramater.put("tr", subUsername);
			pramater.put("x", orderId);
			pramater.put("y", productDesc);
			pramater.put("h", deviceId);
			pramater.put("j", appId);
			pramater.put("k", cpsName);
			pramater.put("l", productName);
			pramater.put("n", attach);
			pramater.put("cpOderId", cpOrderId);
			pramater.put("cpOrderId", cpOrderId);
			pramater.put("cid", cid);
			pramater.put("flb", gamecoin);
			pramater.put("is_by", is_by);

			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/ZeroPay/pay", pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				result.parseZBCJson(new JSONObject(str));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the open response stream on HTTP 200 and null otherwise; the caller reads it,
	 * usually with decompressToString, which closes it. Below API 28 it uses the Apache client
	 * with two attempts; from API 28 on it uses HttpURLConnection with one attempt, since the
	 * Apache client is not on Android's default classpath there.
	 */
	public InputStream sendRequest(String url, String data) {
		if (UConstants.isdebug) {
			Logger.msg("request url:::" + url);
			Logger.msg("request data:::" + data);
		}
		InputStream responseData = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			HttpClient httpclient = HttpClientHolder.create();
			if (httpclient == null) {
				return null;
			}
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("content-type", "text/html");
			if (data != null) {
				// The body is the gzip of the encrypted text's bytes; when data is null the post
				// goes out with no body.
				String s = CryptoUtil.encrypt(data);
				HttpEntity myEntity = new ByteArrayEntity(compress(s
						.getBytes()));
				httppost.setEntity(myEntity);
			}
			HttpResponse response;
			int count = 0;
			// The retry works as in postForm: two attempts, a 3-second sleep after each failure,
			// and null once both have failed.
			while (count < 2) {
				try {
					response = httpclient.execute(httppost);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						return response.getEntity().getContent();

					}
				} catch (ClientProtocolException e) {
					Logger.msg("网络连接异常");
					e.printStackTrace();
				} catch (IOException e) {
					Logger.msg("网络连接异常");
					e.printStackTrace();
				}
				count++;
				try {
					Thread.currentThread().sleep(3000);
				} catch (InterruptedException e) {
					Logger.msg("网络连接异常");
					e.printStackTrace();
				}
			}
			return responseData;
		} else {
			HttpURLConnection conn = null;
			try {
				URL connectURL = new URL(url);
				conn = (HttpURLConnection) connectURL
						.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				// setRequestProperty replaces the earlier value, so the Content-Type actually sent
				// is text/html, matching the other branch.
				conn.setRequestProperty("Content-Type", "text/html");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.connect();

				// The encrypted text is gzipped straight into the connection stream. Closing it
				// finishes the gzip trailer before getResponseCode reads the status.
				GZIPOutputStream dos = new GZIPOutputStream(
						conn.getOutputStream());
				dos.write(CryptoUtil.encrypt(data).getBytes());
				dos.flush();
				dos.close();

				int status = conn.getResponseCode();

				if (HttpURLConnection.HTTP_OK == status) {
					responseData = conn.getInputStream();
				} else {
					// On a non-200 status the connection is dropped and null is returned; the
					// error body is not read.
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (conn != null) {
					conn.disconnect();
				}
				Logger.msg("返回啥：" + e.getLocalizedMessage());
			}
			return responseData;
		}

	}

	/**
	 * The username argument is sent under key "uid"; returns null on a missing or unparseable
	 * reply.
	 */
	public CodeDataMsgResult unbindPhone(String username, String yzm) {
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("uid", username);
			pramater.put("yzm", yzm);
			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/user/jieBinding",
					pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				return gson.fromJson(json.toString(),
						CodeDataMsgResult.class);
			}
		} catch (JSONException e1) {
			return null;
		}
		return null;
	}

	/**
	 * Catches every Exception, runtime ones included, so callers always get a GameSettingResult,
	 * empty if the call fails.
	 */
	public GameSettingResult getSdkSetting() {
		GameSettingResult result = new GameSettingResult();

		try {
			JSONObject pramater = new JSONObject();
			pramater.put("gameid", GlobalState.gameId);
			pramater.put("cpsname", GlobalState.cpsName);
			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/Servicesdk/sdksetting", pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				result = gson.fromJson(json.toString(),
						GameSettingResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads array "data"; a null field falls back to 0 or "". Channels are then filtered against
	 * the current user's balances, so GlobalState.userInfo must be set.
	 */
	public List<ChannelMessage> getPayChannels(String appId) {
		try {
			JSONObject pramater = new JSONObject();

			pramater.put("z", appId);
			pramater.put("zz", GlobalState.userInfo.username);
			pramater.put("b", GlobalState.gameId);
			pramater.put("bb", GlobalState.cpsName);
			InputStream responseData = sendRequest(
					"http://sdk.gamesdk.example/sdkapicoupon/Pay/getPayWay", pramater.toString());
			String str = decompressToString(responseData);

			if (str != null) {
				JSONObject root = new JSONObject(str);

				JSONArray json = root.getJSONArray("data");
				ChannelMessage channel;
				List<ChannelMessage> list = new ArrayList<ChannelMessage>();
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsonobj = json.getJSONObject(i);
					channel = new ChannelMessage((jsonobj.isNull("z") ? 0
							: jsonobj.getInt("z")),
							(jsonobj.isNull("b") ? "" : jsonobj.getString("b")),
							(jsonobj.isNull("c") ? "" : jsonobj.getString("c")),
							(jsonobj.isNull("d") ? "" : jsonobj.getString("d")));
					// The labelled block skips list.add for filtered channels. Example: with ttb
					// 0.0, djq 5 and channel ids 1, 2, 3, the result is channels 2 and 3.
					filter: {
						ValnonorUserInfo info = GlobalState.userInfo;
						/**
						 * ttb 为0时不显示渠道1，djq 为0时不显示渠道2
						 */
						if (info.ttb == 0.0 && channel.channelId == 1) {
							break filter;
						}
						if (info.djq == 0.0 && channel.channelId == 2) {
							break filter;
						}

						list.add(channel);
					}
				}
				Logger.msg("ValnonorSDKAppService:::获取到的支付类型不为null");
				return list;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Form call; an empty or unparseable reply leaves the default MainfragmentResult in place.
	 */
	public MainfragmentResult getHomeIndex() {
		MainfragmentResult result = new MainfragmentResult();
		try {
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username",
					GlobalState.userInfo.username));
			params.add(new BasicNameValuePair("gid", GlobalState.gameId));
			params.add(new BasicNameValuePair("cpsname",
					GlobalState.cpsName));
			InputStream response = postForm(
					"http://sdk.gamesdk.example/sdkapicoupon/home/index", params);
			String str = streamToString(response);
			if (str != null) {
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				result = gson.fromJson(json.toString(),
						MainfragmentResult.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * data is a prebuilt JSON string sent encrypted; parseFlat fills the result, which stays empty
	 * on failure.
	 */
	public ResultCode verifyCode(String data) {
		InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/login/yzm", data);

		ResultCode result = new ResultCode();
		try {
			String str = decompressToString(responseData);
			if (str != null) {
				result.parseFlat(new JSONObject(str));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * The reply is logged in every build; an empty reply returns null without parsing, and a parse
	 * error also returns null.
	 */
	public MessageListResult getNoticeList(String page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username",
				GlobalState.userInfo.username));
		params.add(new BasicNameValuePair("appid",
				GlobalState.appId));
		params.add(new BasicNameValuePair("pagecode", page));
		InputStream response = postForm("http://sdk.gamesdk.example/sdkapicoupon/news/noticelists", params);
		String str = streamToString(response);
		Logger.msg(str);
		if (str != null && !str.equals("")) {
			try {
				JSONObject json = new JSONObject(str);
				Gson gson = new Gson();
				return gson.fromJson(json.toString(),
						MessageListResult.class);
			} catch (JSONException e) {
			}
		}
		return null;
	}

	/**
	 * data is sent as is; parseFlat reads the reply, and the result is empty if nothing comes
	 * back.
	 */
	public ResultCode getNoticeBoard(String data) {
		InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/Sdkmsg/getmsg", data);
		ResultCode result = new ResultCode();
		try {
			String str = decompressToString(responseData);

			if (UConstants.isdebug) {
				Logger.msg("登陆返回数据：" + str);
			}
			if (str != null) {
				result.parseFlat(new JSONObject(str));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Gson parses the decrypted text directly, without a JSONObject step. Gson's
	 * JsonSyntaxException is unchecked and is not caught here, so a malformed reply reaches the
	 * caller.
	 */
	public TokenGetUserInfoResult getUserInfoByToken(String token) {
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("gameid", GlobalState.gameId);
			pramater.put("token", token);
			InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/home/tokenGetInfo",
					pramater.toString());
			String str = decompressToString(responseData);

			if (str != null) {
				Gson gson = new Gson();
				return gson.fromJson(str,
						TokenGetUserInfoResult.class);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike the login-style calls, the reply is read with parseCodeDataMsgJson.
	 */
	public ResultCode checkVersion(String data) {
		InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/Servicesdk/versionCode", data);
		ResultCode result = new ResultCode();
		try {
			String str = decompressToString(responseData);
			if (str != null) {
				result.parseCodeDataMsgJson(new JSONObject(str));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * The reply is logged in every build and parsed with parseTrumpetJson, like addSubAccount.
	 */
	public ResultCode subAccountLogin(String data) {
		InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/login/xiaohao", data);
		ResultCode result = new ResultCode();
		try {
			String str = decompressToString(responseData);
			Logger.msg("小号返回数据：" + str);
			if (str != null) {
				result.parseTrumpetJson(new JSONObject(str));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * data is a prebuilt JSON string; parseFlat fills the result, which stays empty on failure.
	 */
	public ResultCode checkIdCard(String data) {
		InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/Login/idcheck", data);
		ResultCode result = new ResultCode();
		try {
			String str = decompressToString(responseData);
			if (str != null) {
				result.parseFlat(new JSONObject(str));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * data is a prebuilt JSON string; the reply is read with parseFlat, and an empty ResultCode
	 * comes back if the call fails.
	 */
	public ResultCode login(String data) {
		InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/login/dologin", data);
		ResultCode result = new ResultCode();
		try {
			String str = decompressToString(responseData);
			if (str != null) {
				result.parseFlat(new JSONObject(str));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Same flow as login, posted to the phone-registration endpoint.
	 */
	public ResultCode phoneRegister(String data) {
		InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/login/phoneRegister", data);
		ResultCode result = new ResultCode();
		try {
			String str = decompressToString(responseData);
			if (str != null) {
				result.parseFlat(new JSONObject(str));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * The response stream is ignored and null is always returned, but the call still blocks
	 * through postForm's retries, up to about 6 seconds of sleep on failure.
	 */
	public Void sendLog(String msg) {
		List<NameValuePair> args = new ArrayList<NameValuePair>();
		args.add(new BasicNameValuePair("msg", msg));
		postForm("http://sdk.gamesdk.example/sdkapicoupon/index/dolog", args);
		return null;
	}

	/**
	 * Posts to a different host from the other calls. deviceType comes from
	 * GlobalState.deviceMsg.device. The result is null unless a reply arrives.
	 */
	public ResultCode switchSimulatorMode(String username) {
		ResultCode result = null;
		try {
			JSONObject pramater = new JSONObject();
			pramater.put("username", username);
			pramater.put("gid", GlobalState.gameId);
			pramater.put("xiaohao",
					GlobalState.userInfo.subUsername);
			pramater.put("deviceType", GlobalState.deviceMsg.device);
			InputStream responseData = sendRequest(
					"http://www.gameportal.example/Sdkapi2/SdkSets/simulatorSwitchtwo", pramater.toString());
			String str = decompressToString(responseData);
			if (str != null) {
				JSONObject json = new JSONObject(str);
				result = new ResultCode();
				result.parseCodeDataMsgJson(json);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}


	/**
	 * data is sent as is; the reply is logged only in debug builds and read with parseFlat.
	 */
	public ResultCode bindVisitorPhone(String data) {
		InputStream responseData = sendRequest("http://sdk.gamesdk.example/sdkapicoupon/visitors/bdvisitors", data);

		ResultCode result = new ResultCode();
		try {
			String str = decompressToString(responseData);
			if (UConstants.isdebug) {
				Logger.msg("游客登陆手机绑定返回数据：" + str);
			}
			if (str != null) {
				result.parseFlat(new JSONObject(str));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

}
