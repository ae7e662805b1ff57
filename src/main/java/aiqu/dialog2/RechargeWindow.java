/*
 * Builds a recharge form with six preset amounts in a grid, a free-entry amount field, two payment
 * options toggled between wechatOption and alipayOption, a submit button and an embedded WebView.
 * Amounts are kept in the seven-slot amounts array, where selectedIndex points at either a preset
 * or the last slot, which mirrors the typed value. On submit the selected amount is divided by 10
 * and a new order number is generated. Then either wxPayCharge runs, with its URL loaded into the
 * WebView, or alipayCharge runs, with its URL opened in AlipayH5WebActivity. With
 * GlobalState.debugMode set, both paths instead pass the URL to sendPayRequest, which sends a
 * Gson-serialised event through GameSDK.
 */
package aiqu.dialog2;

import aiqu.api.AppUtils;
import aiqu.api.SdkApi;
import aiqu.config.GlobalState;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.game.agent.sdk.GameSDK;
import com.google.gson.Gson;
import com.valnonor.sdk.domain.Event;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.YunPayRequest;
import com.valnonor.sdk.ui.AlipayH5WebActivity;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RechargeWindow implements View.OnClickListener {
    private Context context;
    private static LinearLayout rootView;
    private static RechargeWindow instance;
    private LayoutInflater inflater;
    private HamePageMessage pageMessage;

    private LinearLayout wechatOption;
    private LinearLayout alipayOption;
    private ImageView wechatIcon;
    private ImageView alipayIcon;
    private EditText amountEdit;
    private TextView submitButton;
    private GridLayout amountGrid;

    private List<TextView> amountButtons = new ArrayList<>();
    /**
     * Slots 0 to 5 hold the presets set in initViews; slot 6 holds the typed amount and has no
     * button.
     */
    private int[] amounts = new int[7];
    /**
     * Starts at 0 to match the first button, which createAmountButtons highlights.
     */
    private int selectedIndex = 0;

    /**
     * False means the alipayOption choice is active, so startH5Pay is the default submit path.
     */
    private boolean wechatSelected = false;

    private WebView webView;

    private String payType;
    /**
     * Set in onClick just before a payment call, as the selected amount divided by 10.
     */
    private double amount;
    private String orderNo="";

    /**
     * Always constructs a new instance, and the constructor sets rootView, so each call returns a
     * fresh form with preset 0 selected.
     */
    public static LinearLayout createWindow(Context context, HamePageMessage hamePageMessage) {
        if (rootView == null) {
            instance = new RechargeWindow(context, hamePageMessage);
        } else {
            rootView = null;
            instance = null;
            instance = new RechargeWindow(context, hamePageMessage);
        }
        return rootView;
    }

    RechargeWindow(Context context, HamePageMessage hamePageMessage) {
        this.context = context;
        this.pageMessage = hamePageMessage;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_charge_ptb"), null);
        AppUtils.bindTitleBar(this.context, rootView, "", this);
        initViews();
    }

    private void initViews() {
        // The WebView is only used by loadPayPage to open the payment URL returned by the server.
        webView = (WebView) rootView.findViewById(MResource.getIdByName(context, "", "wv_content"));
        //支持js的使用
        webView.getSettings().setJavaScriptEnabled(true);
        // 加载图片
        webView.getSettings().setLoadsImagesAutomatically(true);
        //不使用缓存
        webView.getSettings().setAppCacheEnabled(false);
        // 开启DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // 设置可以支持缩放
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        // 自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // setMixedContentMode exists only from API 21 onward, so it is guarded by the SDK check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 页面加载事件
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL with the weixin: scheme cannot be rendered by the WebView, so it is handed
                // to an external app through ACTION_VIEW. The cast requires context to be an
                // Activity. Returning true stops the WebView from trying to load the URL itself.
                if (url.startsWith("weixin:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        ((Activity) context).startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        // Reached when no installed app handles the weixin: intent; the WebView
                        // still does not load the URL.
                        Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        amountEdit = (EditText) rootView.findViewById(MResource.getIdByName(context, "", "et_money"));
        wechatOption = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "", "ll_wx"));
        alipayOption = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "", "ll_zfb"));
        amountGrid = (GridLayout) rootView.findViewById(MResource.getIdByName(context, "", "grid"));
        submitButton = (TextView) rootView.findViewById(MResource.getIdByName(context, "", "sumbit"));
        wechatIcon = (ImageView) rootView.findViewById(MResource.getIdByName(context, "", "select_wx"));
        alipayIcon = (ImageView) rootView.findViewById(MResource.getIdByName(context, "", "select_zfb"));
        wechatOption.setOnClickListener(this);
        alipayOption.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field falls back to preset 0. Otherwise the parsed number goes into
                // the last slot; for example, typing 300 sets amounts[6] to 300 and removes the
                // highlight from the preset buttons.
                if (amountEdit.getText().toString().equals("")) {
                    selectAmount(0);
                } else {
                    amounts[amounts.length - 1] = Integer.parseInt(amountEdit.getText().toString());
                    selectAmount(amounts.length - 1);
                }
            }
        });

        // Each preset is later divided by 10 on submit, so 100 becomes an amount of 10.0.
        amounts[0] = 100;
        amounts[1] = 200;
        amounts[2] = 500;
        amounts[3] = 1000;
        amounts[4] = 2000;
        amounts[5] = 5000;

        createAmountButtons();
    }

    private void startH5Pay() {
        // A fresh order number is generated for every attempt, and the worker thread reads it from
        // the field.
        orderNo = generateOrderNo();
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... voids) {
                // The last argument re-multiplies by 10, so a preset of 100 gives amount 10.0 and
                // the string "100.0". GlobalState.userInfo must already be set, since its username
                // is read here.
                return SdkApi.getInstance(context).alipayCharge(payType, amount, GlobalState.userInfo.username, GlobalState.cpsName, orderNo, GlobalState.appId, AppUtils.getDeviceId(context), amount * 10 + "");
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                // Code 1 counts as success, with result.data used as the payment URL. In debug
                // mode the URL goes to sendPayRequest instead of a new Activity.
                if (result != null && result.code == 1) {
                    if (GlobalState.debugMode) {
                        sendPayRequest(result.data,"");
                    }else {
                        Intent intent = new Intent(context, AlipayH5WebActivity.class);
                        intent.putExtra("url", result.data);
                        ((Activity) context).startActivity(intent);
                    }
                } else {
                    // Both a null result and a null message fall back to the fixed error text.
                    String str = result == null ? null : result.msg;
                    if (str == null) {
                        str = "支付宝本地服务器错误！";
                    }
                    Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void loadPayPage() {
        orderNo = generateOrderNo();
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... voids) {
                // Same arguments and amount conversion as startH5Pay, but sent through
                // wxPayCharge.
                return SdkApi.getInstance(context).wxPayCharge(payType, amount, GlobalState.userInfo.username, GlobalState.cpsName,orderNo , GlobalState.appId, AppUtils.getDeviceId(context), amount * 10 + "");
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (result != null && result.code == 1) {
                    if (GlobalState.debugMode) {
                        Logger.msg("");
                        sendPayRequest(result.data,"");
                    }else {
                        Map<String, String> header = new HashMap<String, String>();
                        header.put("Referer", "");
                        // The URL is loaded in the embedded WebView along with the header map. A
                        // later weixin: redirect is then caught by shouldOverrideUrlLoading.
                        webView.loadUrl(result.data, header);
                    }
                } else {
                    String str = result == null ? null : result.msg;
                    if (str == null) {
                        // Same fallback text as the other payment path when there is no result or
                        // no message.
                        str = "支付宝本地服务器错误！";
                    }
                    Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * nextInt(9999) gives 0 to 9998, and % 9000 + 1000 maps that to 1000 to 9999 (0 becomes 1000,
     * 8999 becomes 9999, 9998 becomes 1998). The suffix is therefore always four digits appended
     * to the millisecond clock, and values 1000 to 1998 come up twice as often.
     */
    private String generateOrderNo() {
        Random rand = new Random();
        int rands = rand.nextInt(9999);
        rands = rands % 9000 + 1000;
        return "" + System.currentTimeMillis() + rands;
    }

    private void createAmountButtons() {
        float dp = context.getResources().getDisplayMetrics().density;
        // The loop stops at amounts.length - 1, so buttons are made only for the six presets,
        // never for the typed slot.
        for (int index = 0; index < amounts.length - 1; index++) {
            TextView button = new TextView(context);
            // The button is added first because GridLayout supplies its LayoutParams on addView,
            // and the cast on the next line relies on that.
            amountGrid.addView(button);
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) button.getLayoutParams();
            // index % 3 picks the column and index < 3 picks the row; for example, index 4 lands
            // in column 1, row 1. The middle column gets 10 dp side margins.
            params.columnSpec = GridLayout.spec(index % 3, 1, 1f);
            if (index < 3) {
                params.rowSpec = GridLayout.spec(0, 1, 1f);
            } else {
                params.rowSpec = GridLayout.spec(1, 1, 1f);
            }
            if ((index % 3) == 1) {
                params.leftMargin = params.rightMargin = (int) (10 * dp);
            }
            params.topMargin = params.bottomMargin = (int) (5 * dp);
            // Sizes are converted from dp using display density; at density 2, 30 dp becomes 60
            // px.
            params.height = (int) (30 * dp);
            button.setText(amounts[index] + "");
            button.setGravity(Gravity.CENTER);
            params.setGravity(Gravity.FILL);
            button.setLayoutParams(params);
            button.setTextColor(Color.parseColor("#333333"));
            button.setBackgroundResource(MResource.getIdByName(context, "drawable", "window_amount_bg"));
            amountButtons.add(button);
            final int i = index;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAmount(i);
                }
            });
        }
        // Highlights preset 0 to match the initial selectedIndex of 0.
        amountButtons.get(0).setTextColor(Color.parseColor("#FFFFFF"));
        amountButtons.get(0).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2ACBAF")));
    }

    /**
     * The last slot has no button, so selecting it only clears the previous highlight. The guard
     * keeps amountButtons, which has six entries, from being read at index 6. For example, from
     * preset 2, typing moves to slot 6 and resets button 2; tapping button 1 afterwards skips the
     * reset and lights button 1.
     */
    public void selectAmount(int index) {
        if (index == amounts.length - 1) {
            if (selectedIndex != amounts.length - 1) {
                amountButtons.get(selectedIndex).setTextColor(Color.parseColor("#333333"));
                amountButtons.get(selectedIndex).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F2F2F2")));
            }
            selectedIndex = amounts.length - 1;
        } else {
            if (selectedIndex != amounts.length - 1) {
                amountButtons.get(selectedIndex).setTextColor(Color.parseColor("#333333"));
                amountButtons.get(selectedIndex).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F2F2F2")));
            }
            selectedIndex = index;
            amountButtons.get(selectedIndex).setTextColor(Color.parseColor("#FFFFFF"));
            amountButtons.get(selectedIndex).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2ACBAF")));
        }
    }

    /**
     * Wraps url and orderId in an Event named "aiqu_game_pay_request" and serialises it twice with
     * Gson, once for the log and once for GameSDK.
     */
    public void sendPayRequest(String url, String orderId) {
        Event<YunPayRequest> event = new Event<>("aiqu_game_pay_request", new YunPayRequest(url, orderId));
        Gson gson = new Gson();
        Logger.msg(gson.toJson(event));
        GameSDK.sendMessage(gson.toJson(event));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(context, "", "back")) {
            WindowNavigator.back();
        }
        if (v.getId() == MResource.getIdByName(context, "", "close")) {
            WindowNavigator.close();
        }
        // 10d forces floating division, so a preset of 500 gives 50.0 and a typed 5 gives 0.5
        // instead of 0. wechatSelected then chooses between the two payment paths.
        if (submitButton.getId() == v.getId()) {
            payType = wechatSelected ? "" : "";
            amount = amounts[selectedIndex] / 10d;
            if (wechatSelected) {
                loadPayPage();
            } else {
                startH5Pay();
            }
        }
        if (wechatOption.getId() == v.getId()) {
            // Tapping the option that is already active returns early, leaving the icons untouched
            // and ending onClick.
            if (wechatSelected) {
                return;
            }
            wechatSelected = true;
            wechatIcon.setImageResource(MResource.getIdByName(context, "drawable", "recharge_selection"));
            alipayIcon.setImageResource(MResource.getIdByName(context, "drawable", "recharge_unchecked"));
        }
        if (alipayOption.getId() == v.getId()) {
            // The mirror of the check above: returns when this option is already active, so the
            // icons are swapped only on a real change.
            if (!wechatSelected) {
                return;
            }
            wechatSelected = false;
            wechatIcon.setImageResource(MResource.getIdByName(context, "drawable", "recharge_unchecked"));
            alipayIcon.setImageResource(MResource.getIdByName(context, "drawable", "recharge_selection"));
        }
    }
}
