package com.valnonor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import aiqu.api.SdkApi;
import aiqu.config.GlobalState;

import com.valnonor.sdk.domain.ControllPayResult;
import com.valnonor.sdk.domain.DeviceMsg;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.OnYunGameLoginListener;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.ui.LoginActivity;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * The SDK's entry for the game: init once, then login, then pay.
 */
public class ValnonorSdk {

	/** Told by LoginActivity when a login succeeds. */
	public static OnYunGameLoginListener loginListener;

	/**
	 * Reads the game id (meta-data VALNONOR_GAMEID, an int) into GlobalState.gameId, makes the
	 * app id and cps name once per process, and describes the device.
	 */
	public static void init(Activity activity) {
		// Stays 0 when there is no meta-data or no such key, so gameId is then "0".
		int gameId = 0;
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				gameId = appInfo.metaData.getInt("VALNONOR_GAMEID");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		GlobalState.gameId = String.valueOf(gameId);
		// Ids already set are kept, so a second init in the same process does not change them.
		if (GlobalState.appId == null) {
			GlobalState.appId = UUID.randomUUID().toString().replace("-", "");
		}
		if (GlobalState.cpsName == null) {
			GlobalState.cpsName = UUID.randomUUID().toString().replace("-", "");
		}
		DeviceMsg deviceMsg = new DeviceMsg();
		deviceMsg.device = "android";
		deviceMsg.deviceinfo = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
		// Counts as an emulator when the build fingerprint starts with "generic" or the hardware
		// name contains goldfish or ranchu.
		deviceMsg.isSimulator = Build.FINGERPRINT.startsWith("generic")
				|| Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
		GlobalState.deviceMsg = deviceMsg;
	}

	/** Opens the login screen; the listener hears of a successful login. */
	public static void login(Activity activity, OnYunGameLoginListener listener) {
		// Held in a static field, so a later login replaces the earlier listener.
		loginListener = listener;
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/**
	 * Asks the server for the balances, the discount and the welfare-coin and subsidy switches, then opens the
	 * payment screen for the order. The listener hears of the payment's outcome.
	 */
	public static void pay(final Activity activity, final OrderInfo orderInfo, final OnPaymentListener listener) {
		// Both requests run off the main thread; onPostExecute runs on the main thread, where the
		// Toast and startActivity belong.
		new AsyncTask<Void, Void, ControllPayResult>() {
			private MainfragmentResult home;

			@Override
			protected ControllPayResult doInBackground(Void... voids) {
				// The payment screen filters its channels on the balances (no platform-coin row at 0),
				// so they are read before it opens.
				home = SdkApi.getInstance(activity).getHomeIndex();
				return SdkApi.getInstance(activity).getControlPayInfo();
			}

			@Override
			protected void onPostExecute(ControllPayResult result) {
				super.onPostExecute(result);
				// The balances change only when the home request succeeded with user info;
				// otherwise the earlier values are kept.
				if (home != null && "1".equals(home.getA()) && home.getC() != null && home.getC().getUinfo() != null) {
					GlobalState.userInfo.ttb = home.getC().getUinfo().getPtb();
					GlobalState.userInfo.djq = home.getC().getUinfo().getDjq();
					GlobalState.userInfo.flb = home.getC().getUinfo().getFlb();
				}
				// With no pay settings, the payment screen is not opened and the listener gets
				// code -1 with the original price.
				if (result == null) {
					Toast.makeText(activity, "服务器内部错误，请您联系客服", Toast.LENGTH_SHORT).show();
					listener.paymentError(new PaymentErrorMsg(-1, "服务器内部错误，请您联系客服", orderInfo.originalPrice));
					return;
				}
				// A discount outside (0, 1] means no discount.
				orderInfo.discount = result.discount > 0 && result.discount <= 1 ? result.discount : 1.0;
				// Computed from strings, so binary double error stays out: 9.99 at 0.95 is 9.4905,
				// rounded half up to 9.49.
				orderInfo.realPrice = new BigDecimal(String.valueOf(orderInfo.originalPrice))
						.multiply(new BigDecimal(String.valueOf(orderInfo.discount)))
						.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				String ratio = result.getActivity_ratio();
				// BigDecimal throws on null or non-numeric text, and either case falls back to a
				// ratio of "1".
				try {
					new BigDecimal(ratio);
				} catch (Exception e) {
					ratio = "1";
				}
				Intent intent = new Intent(activity, ChargeActivity.class);
				intent.putExtra("order_info", orderInfo);
				intent.putExtra("is_open_flb", result.isFlb());
				intent.putExtra("is_open_bybt", result.isBybt());
				intent.putExtra("is_bybt_ratio", ratio);
				// Set before the screen starts so that it can find the listener.
				ChargeActivity.paymentListener = listener;
				activity.startActivity(intent);
			}
		}.execute();
	}
}
