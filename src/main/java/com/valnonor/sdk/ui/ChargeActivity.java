/*
 * Shows an order's price, lets the user lower it with a coupon, welfare coins or a subsidy, and
 * pays the rest through a channel list loaded from the server, or through payZero when nothing is
 * left to pay. onCreate reads the order and starts three independent background loads: channels,
 * balances and coupons. Every toggle or coupon click recomputes the welfare coin label with
 * updateFlbDeduction and then orderInfo.realPrice with updateRealPrice, writing both into the
 * shared OrderInfo. A channel click runs startPay, which creates the order id and calls the
 * matching server API. Results then come back directly, through the Alipay handler, or through a
 * later order query, and go to the static paymentListener before the activity finishes.
 */
package com.valnonor.sdk.ui;

import aiqu.adapter.ChannelPayRenderer;
import aiqu.adapter.DeductionAdapter;
import aiqu.api.AppUtils;
import aiqu.api.ArithUtils;
import aiqu.api.DensityUtils;
import aiqu.api.SdkApi;
import aiqu.config.GlobalState;
import aiqu.dialog.IdentifyDialog;
import aiqu.dialog.QrCodePayDialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.game.GameReportHelper;
import com.cloud.game.agent.sdk.EventHandler;
import com.cloud.game.agent.sdk.GameSDK;
import com.google.gson.Gson;
import com.valnonor.sdk.domain.ActivityCode;
import com.valnonor.sdk.domain.ChannelMessage;
import com.valnonor.sdk.domain.DeductionCategroyBean;
import com.valnonor.sdk.domain.DeductionInfo;
import com.valnonor.sdk.domain.Event;
import com.valnonor.sdk.domain.IdentifyCallback;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.PayType;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.YunPayRequest;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChargeActivity
 * Payment page of the SDK, uses the landscape or portrait layout depending on the screen orientation
 */
@SuppressWarnings("unchecked")
public class ChargeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    private LinearLayout payLinearLayout;    //Payment mode container
    private OrderInfo orderInfo;            //Confirm order information
    private WebView webView;
    /**
     * Created once the channels load; it draws the entries into payLinearLayout and passes each
     * clicked channel's id to startPay.
     */
    private ChannelPayRenderer channelRenderer;
    private List<ChannelMessage> channelMessages;    //Payment channels

    /**
     * Static and never assigned in this class, so the caller must set it before starting the
     * activity; every success, failure and cancel path in this class reports through it, and all
     * instances share it.
     */
    public static OnPaymentListener paymentListener;

    /**
     * This constant is used to identify the message sent by the Handler when the payment result returned by Alipay is processed
     */
    private int payResultWhat = 1000;
    /**
     * Original price
     */
    private TextView priceText;
    /**
     * Actual payment amount
     */
    private TextView realMoneyText;
    /**
     * discount
     */
    private TextView discountText;
    /**
     * Row holding the welfare coin switch; it is hidden when the intent turns welfare coins off or
     * when the refreshed balance is not above zero.
     */
    private RelativeLayout flbLayout;
    /**
     * Clickable text that opens an app with a fixed package name when it is installed, otherwise a
     * browser page whose query carries GlobalState.cpsName.
     */
    private TextView fanliText;
    /**
     * Welfare coin deduction amount
     */
    private TextView flbDeductionText;
    /**
     * Available welfare coins
     */
    private TextView flbText;
    /**
     * Platform coin balance
     */
    private TextView ptbText;
    /**
     * Voucher balance
     */
    private TextView djqText;
    /**
     * Shows the subsidy reduction as "-￥" plus an amount; updateRealPrice sets it from the ratio
     * when the subsidy is on and resets it to 0.0 otherwise.
     */
    private TextView subsidyCountText;
    /**
     * Label shown with the voucher balance
     */
    private TextView flagDou2Text;
    /**
     * Label shown with the welfare coin balance
     */
    private TextView flagDou1Text;
    /**
     * username
     */
    private TextView usernameText;
    /**
     * Its tag, "0" or "1", is the on/off state of welfare coin deduction; only updateFlbDeduction
     * changes the image, so tag and image can differ until that method runs.
     */
    private ImageView flbSwitch;
    /**
     * Subsidy switch
     */
    private ImageView subsidySwitch;
    /**
     * Holds the subsidy title with the reduction percent coloured red, built once in initViews
     * from the ratio extra.
     */
    private TextView subsidyLabel;
    /**
     * Shown in place of the channel area only when the actual amount is zero or less; a click
     * submits the order through payZero.
     */
    private Button payButton;
    /**
     * Assigned in setupDeductionList once the coupons arrive, so it stays null until then.
     */
    private ExpandableListView deductionListView;
    /**
     * Payment channel area
     */
    private RelativeLayout payWayLayout;
    /**
     * Deduction list adapter
     */
    private DeductionAdapter deductionAdapter;
    /**
     * Deduction coupons grouped by their "av" value:
     * usable coupons ("1"), coupons with "av" "3" or "4", coupons with "av" "2"
     */
    List<DeductionInfo> usableDeductions = new ArrayList();
    /**
     * The three lists are appended to allDeductions in the order usable, "2", then "3"/"4". Any
     * index below usableDeductions.size() in allDeductions is therefore a usable coupon, and
     * startPay relies on this when it reads usableDeductions with selectedIndex.
     */
    List<DeductionInfo> otherDeductions = new ArrayList();
    List<DeductionInfo> bybtDeductions = new ArrayList();

    /**
     * All coupons shown in the list
     */
    private List<DeductionInfo> allDeductions = new ArrayList<DeductionInfo>();
    /**
     * Position of user selected deduction voucher
     */
    private int selectedIndex = -1;
    /**
     * Whether the subsidy is selected
     * Default not selected
     */
    private boolean isSubsidy = false;
    /**
     * Whether purchase events are reported
     */
    private boolean reportEnabled = false;

    /**
     * CID of the selected coupon
     */
    private String selectedCid = "";
    /**
     * Discount
     */
    private double discountRate = 1.0;

    /**
     * Chooses the landscape or portrait layout from the current orientation, then reads the order
     * and wires the views. It also starts the background loads; the loading dialog shown first is
     * dismissed when the channel list arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE makes the window shrink when the soft keyboard opens, so focused input
        // fields stay on screen.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showDialog("玩命加载中...");
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(MResource.getIdByName(ChargeActivity.this, "layout", "ttw_charge_l"));
        } else {
            setContentView(MResource.getIdByName(ChargeActivity.this, "layout", "ttw_charge"));
        }
        // The caller must pass the order as a Serializable extra under "order_info"; initViews
        // reads its prices at once, and the payment paths then mutate this same object.
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("order_info");
        initViews();
        // These three AsyncTasks can finish in any order. Each fills its own views, but
        // loadDeductions also recomputes realPrice and reads the welfare coin label as it stands
        // at that moment.
        loadChannels();
        refreshBalance();
        loadDeductions();

        // A "pay_result_event" sent through the cloud game SDK triggers a server check of the
        // current order; the event data itself is only logged.
        GameSDK.registerEventHandler("pay_result_event", new EventHandler() {
            @Override
            public void onEvent(String data) {
                Logger.msg(String.format("receive payment event, data = %s", data));
                onPayResultEvent(data);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Any exception from dismissing the progress dialog is only logged, so super.onDestroy
        // still runs.
        try {
            dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The event payload is ignored; whether orderInfo.orderId was paid is decided solely by the
     * server query.
     */
    private void onPayResultEvent(String data) {
        new OrderQueryTask().execute();
    }

    /**
     * Queries the payment result of the current order
     */
    private class OrderQueryTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... params) {
            // Runs off the main thread and checks the orderId that the last startPay or payZero
            // call stored in orderInfo.
            SdkApi api = SdkApi.getInstance(mContext);
            return api.checkPaySuccess(orderInfo.orderId);
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            try {
                dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only code 1 counts as paid. Any other code is reported to the listener as an error
            // with code -1 and the current realPrice.
            if (resultCode.code == 1) {
                //Recharge success
                PaymentCallbackInfo info = new PaymentCallbackInfo();
                info.money = orderInfo.realPrice;
                info.msg = "充值成功";
                info.subUserName = GlobalState.userInfo.subUsername;
                paymentListener.paymentSuccess(info);
                if (reportEnabled) {
                    Logger.msg(orderInfo.toString());
                    // The purchase report passes the amount cast to int, so a realPrice of 12.9 is
                    // sent as 12; it is sent only when the server enabled reporting in
                    // refreshBalance.
                    GameReportHelper.onEventPurchase("prop", orderInfo.productName, orderInfo.orderId, 1, orderInfo.payType, "¥", true, (int) orderInfo.realPrice);
                }
            } else {
                //Recharge failure
                paymentListener.paymentError(new PaymentErrorMsg(-1, "充值失败", orderInfo.realPrice));
                if (reportEnabled) {
                    GameReportHelper.onEventPurchase("prop", orderInfo.productName, orderInfo.orderId, 1, orderInfo.payType, "¥", false, (int) orderInfo.realPrice);
                }
            }
            // The activity closes on either outcome, so one query ends the payment session.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs when the user comes back from the WeChat app opened by the web view;
        // the check only happens when an order id is set and the pay type is "wx".
        if (!TextUtils.isEmpty(orderInfo.orderId)) {
            if ("wx".equals(orderInfo.payType)) {
                showDialog("支付结果查询中...");
                // The query is posted through payHandler to run one second later on the main
                // thread; the dialog shown just before is dismissed when OrderQueryTask finishes.
                payHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new OrderQueryTask().execute();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Handles the payment result returned by the Alipay SDK
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages come from the thread started by startAlipaySdk, whose what field is
            // payResultWhat; that field must stay equal to the 1000 in this case label, or results
            // are dropped.
            switch (msg.what) {
                case 1000:
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String resultInfo = result.get("result");
                    String resultStatus = result.get("resultStatus");
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The order state is confirmed by the server before success is reported
                        showDialog("支付结果查询中...");
                        new OrderQueryTask().execute();
                    } else {
                        // If payment result is <> 9000, pay failure
                        paymentListener.paymentError(new PaymentErrorMsg(Integer.valueOf(resultStatus), result.get("memo"), orderInfo.realPrice));
                        if (reportEnabled) {
                            GameReportHelper.onEventPurchase("prop", orderInfo.productName, orderInfo.orderId, 1, orderInfo.payType, "¥", false, (int) orderInfo.realPrice);
                        }
                        // A failed Alipay result closes the page at once, without a server query.
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * initialization page
     */
    private void initViews() {
        //Original price
        priceText = (TextView) findViewById(MResource.getIdByName(ChargeActivity.this, "id", "price"));
        // The original price is shown exactly as stored in the order, with a currency sign in
        // front.
        priceText.setText("￥" + orderInfo.originalPrice);
        //Actual payment amount
        realMoneyText = (TextView) findViewById(MResource.getIdByName(ChargeActivity.this, "id", "tv_real_momey"));
        //discount
        discountText = (TextView) findViewById(MResource.getIdByName(ChargeActivity.this, "id", "tv_discount"));
        //Welfare coin deduction switch
        flbSwitch = (ImageView) findViewById(MResource.getIdByName(ChargeActivity.this, "id", "iv_switch_flb"));
        flbSwitch.setTag("0");    //Not deduction by default
        flbSwitch.setOnClickListener(this);
        //Subsidy switch
        subsidySwitch = (ImageView) findViewById(MResource.getIdByName(ChargeActivity.this, "id", "iv_subsidy"));
        subsidySwitch.setTag("0");    //Not open by default
        subsidySwitch.setOnClickListener(this);
        //Subsidy
        subsidyLabel = (TextView) findViewById(MResource.getIdByName(ChargeActivity.this, "id", "tv_subsidy"));
        subsidyCountText = (TextView) findViewById(MResource.getIdByName(ChargeActivity.this, "id", "tv_subsidy_count"));

        //Remind users they have several coins
        usernameText = (TextView) findViewById(MResource.getIdByName(ChargeActivity.this, "id", "tv_username"));
        // Requires GlobalState.userInfo to be filled before this activity starts; the same object
        // supplies the balances and the sub-account name later.
        usernameText.setText(GlobalState.userInfo.username + ",您当前拥有");

        //Deduction amount
        flbDeductionText = (TextView) findViewById(MResource.getIdByName(ChargeActivity.this, "id", "tv_flb_deduction"));
        //The number of welfare coins available
        flbText = (TextView) findViewById(MResource.getIdByName(this, "id", "tv_flb"));
        //Platform coin balance
        ptbText = (TextView) findViewById(MResource.getIdByName(ChargeActivity.this, "id", "tv_ptb"));
        //Voucher balance
        djqText = (TextView) findViewById(MResource.getIdByName(this, "id", "tv_djq"));
        flagDou2Text = (TextView) findViewById(MResource.getIdByName(this, "id", "tv_flag_dou2"));
        flagDou1Text = (TextView) findViewById(MResource.getIdByName(this, "id", "tv_flag_dou1"));
        flbLayout = (RelativeLayout) findViewById(MResource.getIdByName(ChargeActivity.this, "id", "rl_flb"));
        //Pay button
        payButton = (Button) findViewById(MResource.getIdByName(ChargeActivity.this, "id", "btn_pay"));
        payButton.setOnClickListener(this);
        payWayLayout = (RelativeLayout) findViewById(MResource.getIdByName(ChargeActivity.this, "id", "rl_pay_way"));
        //Hide the welfare coin views when disabled
        if (!getIntent().getBooleanExtra("is_open_flb", true)) {
            flbLayout.setVisibility(View.GONE);
            findViewById(MResource.getIdByName(ChargeActivity.this, "id", "view1")).setVisibility(View.GONE);
            flbText.setVisibility(View.GONE);
            flagDou1Text.setVisibility(View.GONE);
        }
        //Subsidy
        if (!getIntent().getBooleanExtra("is_open_bybt", true)) {
            findViewById(MResource.getIdByName(ChargeActivity.this, "id", "view2")).setVisibility(View.GONE);
            findViewById(MResource.getIdByName(ChargeActivity.this, "id", "rl_baiyi")).setVisibility(View.GONE);
        } else {
            //Show the reduction rate
            BigDecimal subsidyRatio = new BigDecimal(getIntent().getStringExtra("is_bybt_ratio"));    //1.0-0.9=0.1
            // Reduction percent = (1 - ratio) * 100, cast to int. With BigDecimal the subtraction
            // is exact, so a ratio of "0.9" gives 0.1 * 100 = 10 and the label shows 10%.
            String info = "百亿补贴（减免" + (int) (new BigDecimal(1).subtract(subsidyRatio).multiply(new BigDecimal(100)).doubleValue()) + "%）";
            SpannableString spannableString = new SpannableString(info);
            // The red span starts at the full-width opening bracket and runs to the end of the
            // text, so it covers the percent and the closing bracket.
            int startIndex = info.indexOf("（");
            // Color the reduction rate red
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), startIndex, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            subsidyLabel.setText(spannableString);
        }
        //discount
        if (ArithUtils.multiply2(orderInfo.discount, 10.0) >= 10) {
            discountText.setText("");
        } else {
            discountText.setText("(" + ArithUtils.multiply2(orderInfo.discount, 10.0) + "折)");
        }
        //Subsidy discount
        orderInfo.byDiscount = Double.valueOf(getIntent().getStringExtra("is_bybt_ratio"));
        backView = (ImageView) findViewById(MResource.getIdByName(this, "id", "iv_back"));
        backView.setOnClickListener(this);
        payLinearLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "lv_pay"));
        fanliText = (TextView) findViewById(MResource.getIdByName(this, "id", "charge_text_fanli"));
        fanliText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the installed app when the package is present; otherwise it opens a
                // view intent on a page whose query carries the channel name.
                boolean isPkgInstalled = AppUtils.isPackageInstalled(ChargeActivity.this, "com.box.aiqu5536");
                if (isPkgInstalled) {
                    AppUtils.launchApp(ChargeActivity.this, "com.box.aiqu5536");
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://m.gamebox.example/box?tgid=" + GlobalState.cpsName);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });
        // The web view hosts the WeChat H5 payment page that startPay loads; it is resolved by
        // name through the application context.
        webView = (WebView) findViewById(MResource.getIdByName(this.getApplication(), "id", "wv_content"));
        // JavaScript and DOM storage are on for the payment page, app cache is off, and the page
        // is fitted to the width with zoom allowed.
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The mixed content setting exists only from API 21, hence the version check; ALWAYS_ALLOW
        // lets a secure page load insecure resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The page start, finish and error overrides only call through to the superclass; only
        // shouldOverrideUrlLoading changes behaviour.
        webView.setWebViewClient(new WebViewClient() {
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

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;

                // A web view cannot load weixin: links itself, so they are handed to an app
                // through ACTION_VIEW. Returning true stops the web view from trying to load them,
                // even when no app is found and only a toast is shown.
                if (url.startsWith("weixin:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        result = true;
                    } catch (final ActivityNotFoundException ignored) {
                        Toast.makeText(ChargeActivity.this, "请检查是否安装客户端", Toast.LENGTH_SHORT).show();
                        result = true;
                    }

                } else {
                    // Any other URL keeps the default handling, so the web view loads it itself.
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press reports a user cancel with code -5 and the current realPrice, then lets the
        // default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            paymentListener.paymentError(new PaymentErrorMsg(-5, "用户取消支付！", orderInfo.realPrice));
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles clicks on the back button, the switches and the pay button
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Stays 0 unless a coupon is selected; it is passed on so that both the welfare coin cap
        // and the price subtract the coupon amount.
        double couponMoney = 0;
        // Each branch compares the clicked view's id with an id resolved by name at click time, in
        // the order back, welfare coin switch, subsidy switch, pay.
        if (view.getId() == MResource.getIdByName(ChargeActivity.this, "id", "iv_back")) {
            // Orientation is set to follow the sensor before the cancel (-5) is reported and the
            // page closes.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            paymentListener.paymentError(new PaymentErrorMsg(-5, "用户取消支付！", orderInfo.realPrice));
            finish();
        } else if (view.getId() == MResource.getIdByName(ChargeActivity.this, "id", "iv_switch_flb")) {
            // Using welfare coins always turns the subsidy off. selectDeduction then re-marks the
            // remembered coupon that turning the subsidy on had cleared in the list, or clears all
            // marks when selectedIndex is -1.
            resetSubsidySwitch();
            selectDeduction(selectedIndex);
            if (selectedIndex == -1) {
                //No deduction voucher selected
                if (orderInfo.originalPrice <= 0.00) {
                    Toast.makeText(mContext, "需花费金额已经为0，不需要在抵扣了", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    //Toggle the welfare coin switch
                    if (flbSwitch.getTag().equals("0")) {
                        flbSwitch.setTag("1");
                    } else {
                        flbSwitch.setTag("0");
                    }
                }
            } else {
                //A deduction voucher is selected
                if (!allDeductions.get(selectedIndex).isIs_djq()) {
                    Toast.makeText(mContext, "此抵用券不支持福利币", Toast.LENGTH_SHORT).show();
                    return;
                }
                couponMoney = allDeductions.get(selectedIndex).getCoupon_money();
                // If the coupon already covers the price, for example a coupon of 10 on an order
                // of 10, there is nothing left for welfare coins to deduct.
                if (orderInfo.originalPrice <= couponMoney) {
                    Toast.makeText(mContext, "需花费金额已经为0，不需要在抵扣了", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    //Toggle the welfare coin switch
                    if (flbSwitch.getTag().equals("0")) {
                        flbSwitch.setTag("1");
                    } else {
                        flbSwitch.setTag("0");
                    }
                }
            }
            //Deduction amount changed
            updateFlbDeduction(flbSwitch.getTag().equals("1"), couponMoney);
            //Actual payment amount
            updateRealPrice(couponMoney, false);
        } else if (view.getId() == MResource.getIdByName(ChargeActivity.this, "id", "iv_subsidy")) {
            // The subsidy excludes coupons and welfare coins. Turning it on prices the order by
            // the ratio alone, sets the welfare coin tag to "0" with a zero deduction, and clears
            // the coupon marks.
            if (subsidySwitch.getTag().equals("0")) {
                //Turn the subsidy on
                subsidySwitch.setTag("1");
                subsidySwitch.setImageResource(MResource.getIdByName(ChargeActivity.this, "drawable", "aiqu_selected"));
                //Actual payment amount
                updateRealPrice(0.00, true);
                //Set the flb selected state to unopened
                flbSwitch.setTag("0");
                //Deduction amount changed
                updateFlbDeduction(flbSwitch.getTag().equals("1"), 0.00);
                //Don't choose to deduct
                selectDeduction(-1);
                // selectedIndex is deliberately left unchanged here, so turning the subsidy off
                // later restores the same coupon.
                isSubsidy = true;
            } else {
                //Turn the subsidy off
                if (selectedIndex >= 0) {
                    couponMoney = allDeductions.get(selectedIndex).getCoupon_money();
                }
                selectDeduction(selectedIndex);
                //Deduction amount changed
                updateFlbDeduction(flbSwitch.getTag().equals("1"), couponMoney);
                //Actual payment amount
                updateRealPrice(couponMoney, false);
                resetSubsidySwitch();
            }
        } else if (payButton.getId() == MResource.getIdByName(ChargeActivity.this, "id", "btn_pay")) {
            //The pay button is only shown when nothing is left to pay
            payZero();
        }
    }

    /**
     * Reloads the user's balances and updates the balance views
     */
    private void refreshBalance() {
        // Runs at creation and again after platform coin or voucher payments succeed. It writes
        // the balances into the shared GlobalState.userInfo, then updates the views.
        new AsyncTask<Void, Void, MainfragmentResult>() {
            @Override
            protected MainfragmentResult doInBackground(Void... params) {
                SdkApi api = SdkApi.getInstance(mContext);
                return api.getHomeIndex();
            }

            @Override
            protected void onPostExecute(MainfragmentResult result) {
                super.onPostExecute(result);
                // A value of "1" means success. Any other value sets all three balances to -1,
                // which updateFlbDeduction treats as having no welfare coins.
                if ("1".equals(result.getA())) {
                    //Reset balance
                    GlobalState.userInfo.ttb = result.getC().getUinfo().getPtb();//Platform coins
                    GlobalState.userInfo.djq = result.getC().getUinfo().getDjq(); //Vouchers
                    GlobalState.userInfo.flb = result.getC().getUinfo().getFlb();//Welfare Coins
                    // Purchase event reporting follows a flag from the server's game info, so it
                    // stays off until this load succeeds.
                    reportEnabled = result.getC().getGinfo().isDyEscalation();
                    ptbText.setText(GlobalState.userInfo.ttb + "平台币");
                    // A welfare coin balance of zero or less hides the balance text and the whole
                    // switch row, so the switch cannot be reached.
                    if (GlobalState.userInfo.flb > 0.00) {
                        flbText.setText(GlobalState.userInfo.flb + "福利币");
                    } else {
                        flbText.setVisibility(View.GONE);
                        flagDou1Text.setVisibility(View.GONE);
                        flbLayout.setVisibility(View.GONE);
                    }
                    // A voucher balance of zero or less only hides its text; the voucher channel
                    // still checks the balance itself in startPay.
                    if (GlobalState.userInfo.djq > 0.00) {
                        djqText.setText(GlobalState.userInfo.djq + "代金券");
                    } else {
                        djqText.setVisibility(View.GONE);
                        flagDou2Text.setVisibility(View.GONE);
                    }
                } else {
                    GlobalState.userInfo.ttb = -1;
                    GlobalState.userInfo.djq = -1;
                    GlobalState.userInfo.flb = -1;
                }
            }
        }.execute();
    }

    /**
     * Updates the subsidy amount and the actual payment amount
     *
     * @param couponMoney amount of the selected coupon
     * @param subsidy     whether the subsidy is used
     */
    private void updateRealPrice(double couponMoney, boolean subsidy) {
        //Subsidy selected
        if (subsidy) {
            // The subsidy amount is the original price times (1 - ratio), read again from the
            // intent extra: an original of 100 with ratio 0.9 shows about 10 off.
            subsidyCountText.setText("-￥" + ArithUtils.multiply2(orderInfo.originalPrice, 1 - Double.valueOf(getIntent().getStringExtra("is_bybt_ratio"))));
            //Actual payment amount = original price * subsidy ratio
            orderInfo.realPrice = orderInfo.originalPrice < 0.0 ? 0 :
                    ArithUtils.multiply2(orderInfo.originalPrice, Double.valueOf(getIntent().getStringExtra("is_bybt_ratio")));
            realMoneyText.setText("￥" + orderInfo.realPrice);
        } else {
            //Set the subsidy amount to 0
            subsidyCountText.setText("-￥" + 0.0);
            // The welfare coin amount is read back from its label by dropping the two-character
            // "-￥" prefix, so that label must keep this format; "-￥5.0" yields 5.0.
            orderInfo.deductionFlb = Double.valueOf(flbDeductionText.getText().toString().trim().substring(2));
            //Actual payment amount = (total amount - coupon - welfare coins) * discount
            orderInfo.realPrice = ArithUtils.multiply2(orderInfo.originalPrice - couponMoney - orderInfo.deductionFlb, orderInfo.discount);
            orderInfo.realPrice = orderInfo.realPrice < 0.0 ? 0 : orderInfo.realPrice;
            realMoneyText.setText("￥" + orderInfo.realPrice);
        }
        // Zero or less swaps the channel area for the pay button, which is the only way to submit
        // an order with nothing left to pay.
        if (orderInfo.realPrice <= 0) {
            payWayLayout.setVisibility(View.GONE);
            payButton.setVisibility(View.VISIBLE);
        } else {
            payWayLayout.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an order id for the given pay type, or null for an unknown type
     */
    private String buildOrderId(String payType) {
        Random random = new Random();
        // nextInt(9999) returns 0 to 9998; modulo 9000 maps this to 0 to 8999, and adding 1000
        // gives 1000 to 9999, so the suffix always has four digits.
        int RandomSec = (random.nextInt(9999) % (9999 - 1000 + 1) + 1000);
        String orderId = "";
        // Order id = type prefix + current time in milliseconds + the four digits. For example,
        // "zfb" yields "yxzfb", then the time, then a number from 1000 to 9999.
        if (payType.equals("zfb")) {
            orderId = "yxzfb" + System.currentTimeMillis() + RandomSec;
        } else if (payType.equals("wx")) {
            orderId = "yxwx" + System.currentTimeMillis() + RandomSec;
        } else if (payType.equals("djq")) {
            orderId = "yxdjq" + System.currentTimeMillis() + RandomSec;
        } else if (payType.equals("flb")) {
            orderId = "yxflb" + System.currentTimeMillis() + RandomSec;
        } else if (payType.equals("ptb")) {
            orderId = "yxptb" + System.currentTimeMillis() + RandomSec;
        } else if (payType.equals("qr_code")) {
            orderId = "yxcode" + System.currentTimeMillis() + RandomSec;
        } else if (payType.equals("zero_pay")) {
            orderId = "yxzero" + System.currentTimeMillis() + RandomSec;
        } else {
            // An unknown type gives null; every call in this class passes one of the types listed
            // above.
            return null;
        }
        return orderId;
    }

    /**
     * Resets only the subsidy tag, image and flag; callers recompute the deduction and the price
     * themselves.
     */
    private void resetSubsidySwitch() {
        subsidySwitch.setTag("0");
        subsidySwitch.setImageResource(MResource.getIdByName(ChargeActivity.this, "drawable", "aiqu_unselected"));
        isSubsidy = false;
    }

    /**
     * Loading Payment Channels
     */
    private void loadChannels() {
        new AsyncTask<Void, Void, List<ChannelMessage>>() {
            @Override
            protected List<ChannelMessage> doInBackground(Void... params) {
                SdkApi api = SdkApi.getInstance(ChargeActivity.this);
                // The channels are requested for GlobalState.appId on a background thread.
                return api.getPayChannels(GlobalState.appId);
            }

            @Override
            protected void onPostExecute(List<ChannelMessage> channelMessages) {
                super.onPostExecute(channelMessages);
                try {
                    // This dismisses the loading dialog that onCreate showed before the layout was
                    // set.
                    dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null result becomes an empty list, so the renderer still runs and receives no
                // channels.
                ChargeActivity.this.channelMessages = channelMessages != null ? channelMessages : new ArrayList<ChannelMessage>();
                channelRenderer = new ChannelPayRenderer(ChargeActivity.this.mContext,
                        payLinearLayout);
                channelRenderer.renderChannels(ChargeActivity.this.channelMessages, new ChannelPayRenderer.OnChannelClickListener() {
                    @Override
                    public void onChannelClick(ChannelMessage channel) {
                        // A click passes the channel's id to startPay, which switches on the
                        // PayType constants.
                        startPay(channel.channelId);
                    }
                });
            }
        }.execute();
    }

    /**
     * Loads the deduction coupons for this order
     */
    private void loadDeductions() {
        new AsyncTask<Void, Void, List<DeductionInfo>>() {
            @Override
            protected List<DeductionInfo> doInBackground(Void... params) {
                // The request body carries the user name, game id, channel name, app id, original
                // price and sub-account under short keys; the coupon list is fetched for this
                // order's amount.
                JSONObject object = new JSONObject();
                try {
                    object.put("z", GlobalState.userInfo.username);
                    object.put("e", GlobalState.gameId);
                    object.put("f", GlobalState.cpsName);
                    object.put("b", GlobalState.appId);
                    object.put("mm", orderInfo.originalPrice);
                    object.put("xiaohao", GlobalState.userInfo.subUsername);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SdkApi api = SdkApi.getInstance(ChargeActivity.this);
                return api.getDeductionList(object.toString());
            }

            @Override
            protected void onPostExecute(List<DeductionInfo> deductions) {
                super.onPostExecute(deductions);
                allDeductions.clear();
                // A null result leaves the coupon list unset and does not recompute the price
                // here.
                if (deductions != null) {
                    for (DeductionInfo item : deductions) {
                        // Coupons are split by their av field; values other than "1" to "4" are
                        // dropped and never shown.
                        if ("1".equals(item.getAv())) {
                            //Usable coupon
                            usableDeductions.add(item);
                        } else if ("2".equals(item.getAv())) {
                            bybtDeductions.add(item);
                        } else if ("3".equals(item.getAv()) || "4".equals(item.getAv())) {
                            otherDeductions.add(item);
                        }
                    }
                    // The first usable coupon is pre-selected and priced in. It is also index 0 of
                    // allDeductions, because usable coupons are added first, so selectedIndex 0 is
                    // valid for both lists.
                    if (usableDeductions.size() > 0) {
                        //Select the first usable coupon by default
                        usableDeductions.get(0).setSelect(true);
                        selectedIndex = 0;
                        selectedCid = usableDeductions.get(0).getCid();
                        updateRealPrice(usableDeductions.get(0).getCoupon_money(), false);
                    } else {
                        updateRealPrice(0.0, false);
                    }
                    allDeductions.addAll(usableDeductions);
                    allDeductions.addAll(bybtDeductions);
                    allDeductions.addAll(otherDeductions);
                    // The group header shows the usable count with the pre-selected coupon's
                    // amount, or 0 and 0 when none is usable.
                    if (usableDeductions.size() > 0) {
                        setupDeductionList(allDeductions, new DeductionCategroyBean(usableDeductions.size(), usableDeductions.get(0).getCoupon_money()));
                    } else {
                        setupDeductionList(allDeductions, new DeductionCategroyBean(0, 0));
                    }
                }
            }
        }.execute();
    }

    /**
     * Select or Cancel deduction vouchers
     */
    private void selectDeduction(int position) {
        // A position of 0 or more marks that coupon alone as selected and refreshes the header
        // with its amount; this branch uses the adapter directly, so the coupons must have loaded.
        if (position >= 0) {
            allDeductions.get(position).setSelect(true);
            for (int i = 0; i < allDeductions.size(); i++) {
                if (position != i) {
                    allDeductions.get(i).setSelect(false);
                }
            }
            selectedCid = allDeductions.get(position).getCid();
            deductionAdapter.setCategory(new DeductionCategroyBean(usableDeductions.size(), allDeductions.get(position).getCoupon_money()));
            deductionAdapter.notifyDataSetChanged();
        } else {
            //A negative position cancels all selections
            for (int i = 0; i < allDeductions.size(); i++) {
                allDeductions.get(i).setSelect(false);
            }
            // Clearing leaves selectedIndex untouched; only the list marks, selectedCid and the
            // header amount are reset.
            selectedCid = "";
            // The null check lets callers clear the selection before the coupon list exists, for
            // example when the subsidy is turned on early.
            if (deductionAdapter != null) {
                deductionAdapter.setCategory(new DeductionCategroyBean(usableDeductions.size(), 0));
                deductionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Initialize list of redemption vouchers
     * manually calculate a value to set the group and child spacing size
     *
     * @param deductionList         coupons to show
     * @param deductionCategroyBean group header data
     */
    private void setupDeductionList(List<DeductionInfo> deductionList, DeductionCategroyBean deductionCategroyBean) {
        deductionListView = (ExpandableListView) findViewById(MResource.getIdByName(ChargeActivity.this, "id", "deduction_elv"));
        deductionAdapter = new DeductionAdapter(deductionCategroyBean, deductionList);
        deductionListView.setAdapter(deductionAdapter);
        // Returning false keeps the default expand and collapse on header clicks, which in turn
        // fire the height listeners below.
        deductionListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return false;
            }
        });
        //Click the child to select the coupon and update the deductions
        deductionListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                resetSubsidySwitch();

                // Only children in the usable range react, since usable coupons take the first
                // indexes of allDeductions; other clicks are consumed and ignored.
                if (childPosition >= 0 && childPosition < usableDeductions.size()) {
                    // Clicking the coupon that is already selected deselects it, sets
                    // selectedIndex to -1, and recomputes with no coupon.
                    if (allDeductions.get(childPosition).isSelect()) {
                        //Close Deduction Coupon
                        allDeductions.get(childPosition).setSelect(false);
                        selectedIndex = -1;
                        for (int i = 0; i < allDeductions.size(); i++) {
                            if (childPosition != i) {
                                allDeductions.get(i).setSelect(false);
                            }
                        }
                        selectedCid = "";
                        deductionAdapter.setCategory(new DeductionCategroyBean(usableDeductions.size(), 0));
                        deductionAdapter.notifyDataSetChanged();
                        //Recalculate the welfare coin deduction without a coupon
                        updateFlbDeduction(flbSwitch.getTag().equals("1"), 0.00);
                        //Actual payment amount
                        updateRealPrice(0.00, false);
                    } else {
                        //Select the coupon
                        allDeductions.get(childPosition).setSelect(true);
                        selectedIndex = childPosition;
                        //Cancel all other selections
                        for (int i = 0; i < allDeductions.size(); i++) {
                            if (childPosition != i) {
                                allDeductions.get(i).setSelect(false);
                            }
                        }
                        selectedCid = allDeductions.get(childPosition).getCid();
                        deductionAdapter.setCategory(new DeductionCategroyBean(usableDeductions.size(), allDeductions.get(childPosition).getCoupon_money()));
                        deductionAdapter.notifyDataSetChanged();
                        double couponMoney = allDeductions.get(childPosition).getCoupon_money();

                        // A non-combinable coupon forces welfare coin use off in the image, label
                        // and stored amount, but the switch tag keeps its value.
                        if (!allDeductions.get(childPosition).isIs_djq()) {
                            //This coupon cannot be combined with welfare coins
                            updateFlbDeduction(false, 0.0);
                        } else {
                            updateFlbDeduction(flbSwitch.getTag().equals("1"), couponMoney);
                        }
                        //Actual payment amount
                        updateRealPrice(couponMoney, false);
                    }
                }
                //event interception
                return true;
            }
        });
        deductionListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                ViewGroup.LayoutParams layoutParams = deductionListView.getLayoutParams();
                // On collapse the list height is set to a fixed 25 + 15 = 40dp, converted to
                // pixels.
                layoutParams.height = DensityUtils.dp2px(mContext, 25f + 15f);
                deductionListView.setLayoutParams(layoutParams);
            }
        });
        deductionListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // On expand the height is recomputed from the measured rows by adjustListHeight.
                adjustListHeight(deductionListView);
            }
        });
        // An empty coupon list hides the view entirely.
        if (deductionList.size() <= 0) {
            deductionListView.setVisibility(View.GONE);
        }
    }

    /**
     * Dynamically calculate the height of the entire list box
     *
     * @param listView
     */
    private void adjustListHeight(ExpandableListView listView) {
        try {
            // The cast throws if a different adapter is set; the catch below only logs it, so the
            // height stays unchanged.
            DeductionAdapter expandableAdapter = (DeductionAdapter) listView
                    .getExpandableListAdapter();

            if (expandableAdapter != null) {
                int totalHeight = 0;
                int dividerCount = 0;
                for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
                    //Measure the group header
                    View groupView = expandableAdapter.getGroupView(i, false, null, listView);
                    // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
                    // height without a parent constraint.
                    groupView.measure(0, 0);
                    totalHeight += groupView.getMeasuredHeight();
                    dividerCount += expandableAdapter.getChildrenCount(0) - 1;
                }
                for (int i = 0; i < expandableAdapter.getChildrenCount(0); i++) {
                    //Measure each child
                    View childView = expandableAdapter.getChildView(0, i, false, null, listView);
                    childView.measure(0, 0);
                    totalHeight += childView.getMeasuredHeight();
                    //Count the dividers
                    dividerCount += (expandableAdapter.getChildrenCount(0) - 1);
                }
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                // Height = all group headers + all children of group 0 + divider height times the
                // counted dividers; 10dp is then added on top.
                params.height = totalHeight + (listView.getDividerHeight() * dividerCount);
                //Extra padding
                params.height = params.height + DensityUtils.dp2px(mContext, 10f);
                listView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the welfare coin deduction
     */
    private void updateFlbDeduction(boolean isUse, double couponMoney) {
        // Only a negative balance, which a failed refreshBalance sets, is refused with a toast; a
        // zero balance passes and deducts 0 when the remaining price is positive.
        if (GlobalState.userInfo.flb < 0) {
            Toast.makeText(mContext, "您没有福利币，不能抵扣", Toast.LENGTH_SHORT).show();
        } else {
            if (isUse) {
                //Use welfare coins
                flbSwitch.setImageResource(MResource.getIdByName(ChargeActivity.this, "drawable", "aiqu_selected"));
                //Deduct at most the amount left after the coupon
                if (GlobalState.userInfo.flb > orderInfo.originalPrice - couponMoney) {
                    flbDeductionText.setText("-￥" + ArithUtils.subtract2(orderInfo.originalPrice, couponMoney));
                } else {
                    flbDeductionText.setText("-￥" + GlobalState.userInfo.flb);
                }
            } else {
                //Cancel Deduction
                flbSwitch.setImageResource(MResource.getIdByName(ChargeActivity.this, "drawable", "aiqu_unselected"));
                flbDeductionText.setText("-￥" + 0.00);
            }
            //Store the deducted amount in the order
            orderInfo.deductionFlb = Double.valueOf(flbDeductionText.getText().toString().trim().substring(2));
        }
    }

    /**
     * Starts a payment through the given channel
     */
    private synchronized void startPay(final int payMethod) {
        /**
         * Reset discounted values
         */
        if (isSubsidy) {
            //Subsidy discount
            discountRate = orderInfo.byDiscount;
        } else {
            // discountRate is sent to the server with each request; the voucher case below may
            // replace it again before the request is made.
            discountRate = orderInfo.discount;
        }

        // Each payment case below dismisses this dialog on cancel, on a failed check, or after the
        // server reply.
        showDialog("正在努力的加载...");
        switch (payMethod) {
            // Every attempt sets the pay type and builds a fresh order id before the request, so
            // OrderQueryTask always checks the latest attempt.
            case PayType.ZFB:
                //Alipay SDK
                orderInfo.payType = "zfb";
                orderInfo.orderId = buildOrderId("zfb");

                new AsyncTask<Void, Void, ResultCode>() {
                    @Override
                    protected ResultCode doInBackground(Void... voids) {
                        SdkApi api = SdkApi.getInstance(ChargeActivity.this);
                        return api.alipayAppPay(orderInfo.payType, orderInfo.realPrice, GlobalState.userInfo.username,
                                GlobalState.userInfo.subUsername, orderInfo.roleId, orderInfo.serverId
                                , discountRate, orderInfo.originalPrice, GlobalState.gameId, orderInfo.orderId, AppUtils.getDeviceId(mContext),
                                GlobalState.appId, GlobalState.cpsName, orderInfo.productName, orderInfo.productDesc, orderInfo.cpOderId,
                                orderInfo.attach, selectedCid, orderInfo.deductionFlb, isSubsidy);
                    }

                    @Override
                    protected void onPostExecute(ResultCode resultCode) {
                        super.onPostExecute(resultCode);
                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On success, data holds the order string that startAlipaySdk passes to
                        // the Alipay SDK; an empty string starts nothing.
                        if (resultCode.code == 1) {
                            if (!TextUtils.isEmpty(resultCode.data)) {
                                startAlipaySdk(resultCode.data);
                            }
                        } else {
                            paymentListener.paymentError(new PaymentErrorMsg(-1, resultCode.msg, orderInfo.realPrice));
                            // The listener gets code -1 first; handlePayError then decides from
                            // the server code whether to show a dialog or close.
                            handlePayError(resultCode.code, resultCode.msg);
                        }
                    }
                }.execute();
                break;

            // This shares the "zfb" pay type and id prefix with the SDK path; only the API call
            // and the follow-up differ.
            case PayType.ZFB_H5:
                //Alipay H5
                orderInfo.payType = "zfb";
                orderInfo.orderId = buildOrderId("zfb");
                Logger.msg("productName2 = " + orderInfo.productName);
                new AsyncTask<Void, Void, ResultCode>() {
                    @Override
                    protected ResultCode doInBackground(Void... voids) {

                        SdkApi api = SdkApi.getInstance(ChargeActivity.this);
                        return api.alipayH5Pay(orderInfo.payType, orderInfo.realPrice, GlobalState.userInfo.username,
                                GlobalState.userInfo.subUsername, orderInfo.roleId, orderInfo.serverId,
                                discountRate, orderInfo.originalPrice, GlobalState.gameId, orderInfo.orderId, AppUtils.getDeviceId(mContext),
                                GlobalState.appId, GlobalState.cpsName, orderInfo.productName, orderInfo.productDesc, orderInfo.cpOderId,
                                orderInfo.attach, selectedCid, orderInfo.deductionFlb, isSubsidy);
                    }

                    @Override
                    protected void onPostExecute(ResultCode resultCode) {
                        super.onPostExecute(resultCode);
                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (resultCode != null && resultCode.code == 1) {
                            // When GlobalState.debugMode is set, the payment URL goes to the cloud
                            // game client through sendPayRequest instead of a local web activity.
                            if (GlobalState.debugMode) {
                                sendPayRequest(resultCode.data, orderInfo.payType);
                            } else {
                                Logger.msg("开始跳转AlipayH5WebActivity url = " + resultCode.data);
                                Intent intent = new Intent(ChargeActivity.this, AlipayH5WebActivity.class);
                                intent.putExtra("url", resultCode.data);
                                // onActivityResult runs a delayed order query when this request
                                // code returns ZfbH5_Pay_Code or WxH5_Pay_Code.
                                startActivityForResult(intent, ActivityCode.Charge_Pay_Code);
                            }
                        } else {
                            String message;
                            // An empty server message is replaced by a generic retry text before
                            // it reaches the listener and the toast.
                            if (TextUtils.isEmpty(resultCode.msg)) {
                                message = "服务端异常请稍后重试！";
                            } else {
                                message = resultCode.msg;
                            }
                            paymentListener.paymentError(new PaymentErrorMsg(-1, message, orderInfo.realPrice));
                            handlePayError(resultCode.code, message);
                        }
                    }
                }.execute();
                break;
            case PayType.WX_H5:
                //WeChat H5, loaded in the web view
                orderInfo.payType = "wx";
                orderInfo.orderId = buildOrderId("wx");
                new AsyncTask<Void, Void, ResultCode>() {
                    @Override
                    protected ResultCode doInBackground(Void... voids) {

                        SdkApi api = SdkApi.getInstance(ChargeActivity.this);
                        return api.wxH5Pay(orderInfo.payType, orderInfo.realPrice, GlobalState.userInfo.username,
                                GlobalState.userInfo.subUsername, orderInfo.roleId, orderInfo.serverId,
                                discountRate, orderInfo.originalPrice, GlobalState.gameId, orderInfo.orderId, AppUtils.getDeviceId(mContext),
                                GlobalState.appId, GlobalState.cpsName, orderInfo.productName, orderInfo.productDesc, orderInfo.cpOderId,
                                orderInfo.attach, selectedCid, orderInfo.deductionFlb, isSubsidy);
                    }

                    @Override
                    protected void onPostExecute(ResultCode resultCode) {
                        super.onPostExecute(resultCode);
                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (resultCode.code == 1 && GlobalState.debugMode) {
                            sendPayRequest(resultCode.data, orderInfo.payType);
                        } else if (resultCode.code == 1) {
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Referer", "http://www.gamebox.example");
                            // The page request carries the fixed Referer header given in
                            // extraHeaders.
                            webView.loadUrl(resultCode.data, extraHeaders);
                        } else {
                            paymentListener.paymentError(new PaymentErrorMsg(-1, resultCode.msg, orderInfo.realPrice));
                            handlePayError(resultCode.code, resultCode.msg);
                        }
                    }
                }.execute();
                break;
            // The server returns the QR content in data for QrCodePayDialog; closing the dialog
            // starts an order query, which reports the result and finishes.
            case PayType.QR_CODE:
                //QR code payment
                orderInfo.payType = "qr_code";
                orderInfo.orderId = buildOrderId("qr_code");
                new AsyncTask<Void, Void, ResultCode>() {
                    @Override
                    protected ResultCode doInBackground(Void... voids) {
                        SdkApi api = SdkApi.getInstance(ChargeActivity.this);
                        return api.scanCodePay(orderInfo.payType, orderInfo.realPrice, GlobalState.userInfo.username,
                                GlobalState.userInfo.subUsername, orderInfo.roleId, orderInfo.serverId
                                , discountRate, orderInfo.originalPrice, GlobalState.gameId, orderInfo.orderId, AppUtils.getDeviceId(mContext),
                                GlobalState.appId, GlobalState.cpsName, orderInfo.productName, orderInfo.productDesc, orderInfo.cpOderId,
                                orderInfo.attach, selectedCid, orderInfo.deductionFlb, isSubsidy);
                    }

                    @Override
                    protected void onPostExecute(final ResultCode resultCode) {
                        super.onPostExecute(resultCode);
                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (resultCode != null && resultCode.code == 1) {
                            QrCodePayDialog dialog = new QrCodePayDialog(mContext, resultCode.data, new QrCodePayDialog.DismissCallback() {
                                @Override
                                public void onCancel() {
                                    new OrderQueryTask().execute();
                                }
                            });
                            dialog.show();
                            // Back presses and outside touches cannot close the dialog, so the
                            // order query always goes through its cancel callback.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                        } else {
                            String message;
                            if (TextUtils.isEmpty(resultCode.msg)) {
                                message = "服务端异常请稍后重试！";
                            } else {
                                message = resultCode.msg;
                            }
                            paymentListener.paymentError(new PaymentErrorMsg(-1, message, orderInfo.realPrice));
                            handlePayError(resultCode.code, message);
                        }
                    }
                }.execute();
                break;
            case PayType.PTB: {
                //Platform coins, balance check (10 platform coins = 1 yuan)
                if (ArithUtils.multiply2(orderInfo.realPrice, 10) <= GlobalState.userInfo.ttb) {
                    // couponMoney only feeds the confirmation dialog and stays 0 under the
                    // subsidy. selectedIndex can index usableDeductions because usable coupons
                    // come first in allDeductions.
                    double couponMoney = 0;
                    if (!isSubsidy) {
                        if (selectedIndex > -1) {
                            couponMoney = usableDeductions.get(selectedIndex).getCoupon_money();
                        }
                    }
                    // The dialog shows the breakdown and waits; the order is created only on
                    // confirm. For example, a realPrice of 12.5 was checked above as 125 coins and
                    // is sent as 125.
                    DialogUtil.popDjqDialog(mContext, false, isSubsidy, orderInfo.originalPrice, orderInfo.realPrice, couponMoney,
                            orderInfo.deductionFlb, discountRate, new DialogUtil.DialogListener() {
                        @Override
                        public void onCancel() {
                            try {
                                dismissDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfirm() {
                            orderInfo.payType = "ptb";
                            orderInfo.orderId = buildOrderId("ptb");
                            new AsyncTask<Void, Void, ResultCode>() {
                                @Override
                                protected ResultCode doInBackground(Void... voids) {

                                    SdkApi api = SdkApi.getInstance(ChargeActivity.this);
                                    // Both amounts are converted to coins (times 10) for the
                                    // server, while discountRate and deductionFlb are sent
                                    // unconverted.
                                    return api.ptbPay(orderInfo.payType, ArithUtils.multiply2(orderInfo.realPrice, 10), GlobalState.userInfo.username,
                                            GlobalState.userInfo.subUsername, orderInfo.roleId, orderInfo.serverId,
                                            discountRate, ArithUtils.multiply2(orderInfo.originalPrice, 10), GlobalState.gameId, orderInfo.orderId, AppUtils.getDeviceId(mContext),
                                            GlobalState.appId, GlobalState.cpsName, orderInfo.productName, orderInfo.productDesc, orderInfo.cpOderId,
                                            orderInfo.attach, selectedCid, orderInfo.deductionFlb, isSubsidy);
                                }

                                @Override
                                protected void onPostExecute(ResultCode resultCode) {
                                    super.onPostExecute(resultCode);
                                    try {
                                        dismissDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (resultCode.code == 1) {
                                        // Success reloads the shared balances, reports realPrice
                                        // in currency units rather than coins, and closes the
                                        // page.
                                        refreshBalance();
                                        PaymentCallbackInfo info = new PaymentCallbackInfo();
                                        info.money = orderInfo.realPrice;
                                        info.msg = "购买成功";
                                        info.subUserName = GlobalState.userInfo.subUsername;
                                        paymentListener.paymentSuccess(info);
                                        if (reportEnabled) {
                                            Logger.msg(orderInfo.toString());
                                            GameReportHelper.onEventPurchase("prop", orderInfo.productName, orderInfo.orderId, 1, orderInfo.payType, "¥", true, (int) orderInfo.realPrice);
                                        }
                                        finish();
                                    } else {
                                        paymentListener.paymentError(new PaymentErrorMsg(-1, resultCode.msg, orderInfo.realPrice));
                                        handlePayError(resultCode.code, resultCode.msg);
                                    }
                                }
                            }.execute();
                        }
                    });
                } else {
                    try {
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Too few coins only show a toast; the page stays open so another channel can
                    // be picked.
                    Toast.makeText(this, "平台币不足！10平台币 = 1元", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case PayType.DJQ: {
                //Vouchers
                if (selectedIndex > -1 && !usableDeductions.get(selectedIndex).isIs_djq() && !isSubsidy) {
                    // A coupon that cannot be combined blocks voucher payment unless the subsidy
                    // is on; the user must pick another coupon.
                    Toast.makeText(this, "此抵扣券不支持代金券，请重新选择抵扣券", Toast.LENGTH_SHORT).show();
                    try {
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Vouchers must cover the undiscounted amount: a realPrice of 80 with discount 0.8
                // needs 80 / 0.8 = 100 vouchers, while with the subsidy or no discount realPrice
                // itself is compared.
                if ((isSubsidy || orderInfo.discount >= 1.0 ? orderInfo.realPrice : ArithUtils.divide4(orderInfo.realPrice, orderInfo.discount)) > GlobalState.userInfo.djq) {
                    try {
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(this, "代金券不足！", Toast.LENGTH_SHORT).show();
                    return;
                }
                double couponMoney = 0;
                if (!isSubsidy) {
                    //Original discount
                    double realDiscountRate = orderInfo.discount;
                    // Below 1.0 the voucher price is realPrice / discount and the rate sent
                    // becomes 1.0, so 80 at 0.8 is sent as 100 at 1.0; otherwise the price and
                    // rate pass through unchanged.
                    if (realDiscountRate < 1.0) {
                        //Vouchers pay the undiscounted amount
                        orderInfo.djqPrice = ArithUtils.divide4(orderInfo.realPrice, realDiscountRate);
                        discountRate = 1.0;
                    } else {
                        orderInfo.djqPrice = orderInfo.realPrice;
                        discountRate = realDiscountRate;
                    }
                    if (selectedIndex > -1) {
                        couponMoney = usableDeductions.get(selectedIndex).getCoupon_money();
                    }
                } else {
                    // With the subsidy, the subsidy ratio is sent as the rate and vouchers pay
                    // realPrice directly.
                    discountRate = orderInfo.byDiscount;
                    orderInfo.djqPrice = orderInfo.realPrice;
                }
                // The dialog receives orderInfo.discount rather than the adjusted discountRate,
                // together with the voucher price computed above.
                DialogUtil.popDjqDialog(mContext, true, isSubsidy, orderInfo.originalPrice, orderInfo.djqPrice,
                        couponMoney, orderInfo.deductionFlb, orderInfo.discount, new DialogUtil.DialogListener() {
                    @Override
                    public void onCancel() {
                        try {
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConfirm() {
                        orderInfo.payType = "djq";
                        orderInfo.orderId = buildOrderId("djq");
                        new AsyncTask<Void, Void, ResultCode>() {
                            @Override
                            protected ResultCode doInBackground(Void... voids) {
                                SdkApi api = SdkApi.getInstance(ChargeActivity.this);
                                // djqPay receives djqPrice, the undiscounted voucher amount,
                                // instead of realPrice.
                                return api.djqPay(orderInfo.payType, orderInfo.djqPrice, GlobalState.userInfo.username,
                                        GlobalState.userInfo.subUsername, orderInfo.roleId, orderInfo.serverId,
                                        discountRate, orderInfo.originalPrice, GlobalState.gameId, orderInfo.orderId, AppUtils.getDeviceId(mContext),
                                        GlobalState.appId, GlobalState.cpsName, orderInfo.productName, orderInfo.productDesc, orderInfo.cpOderId,
                                        orderInfo.attach, selectedCid, orderInfo.deductionFlb, isSubsidy);
                            }

                            @Override
                            protected void onPostExecute(ResultCode resultCode) {
                                super.onPostExecute(resultCode);
                                try {
                                    dismissDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (resultCode.code == 1) {
                                    //Payment successful
                                    PaymentCallbackInfo info = new PaymentCallbackInfo();
                                    // The listener is told realPrice, not the voucher amount that
                                    // was charged.
                                    info.money = orderInfo.realPrice;
                                    info.msg = "购买成功";
                                    info.subUserName = GlobalState.userInfo.subUsername;
                                    paymentListener.paymentSuccess(info);
                                    refreshBalance();
                                    finish();
                                } else {
                                    //Payment failure
                                    paymentListener.paymentError(new PaymentErrorMsg(resultCode.code, resultCode.msg, orderInfo.realPrice));
                                    //Give user payment feedback
                                    handlePayError(resultCode.code, resultCode.msg);
                                }
                            }
                        }.execute();
                    }
                });
                break;
            }
            default:
        }
    }

    /**
     * Sends a pay request to the cloud game client
     *
     * @param url
     */
    public void sendPayRequest(String url, String payType) {
        // The URL and pay type are wrapped in a named event, serialised with Gson and handed to
        // the cloud game SDK; no reply is read here, apart from the "pay_result_event" handler
        // registered in onCreate.
        Event<YunPayRequest> event = new Event<YunPayRequest>("aiqu_game_pay_request", new YunPayRequest(url, payType));
        Gson gson = new Gson();
        String data = gson.toJson(event);
        Logger.msg(data);
        GameSDK.sendMessage(data);
    }

    /**
     * Pops up the real-name authentication dialog
     */
    private void showRealNameDialog() {
        final IdentifyDialog dialog = new IdentifyDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        // Clearing FLAG_ALT_FOCUSABLE_IM and giving the dialog an EditText view lets the soft
        // keyboard open for the dialog's input fields.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setView(new EditText(this));
        // Back presses and outside touches cannot close the dialog; only its callbacks dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setCallback(new IdentifyCallback() {
            @Override
            public void doCancel() {
                dialog.dismiss();
            }

            @Override
            public void onBindSuccess(boolean isBind) {
                // A successful bind closes the page instead of retrying the payment; false leaves
                // the dialog open.
                if (isBind) {
                    Toast.makeText(ChargeActivity.this, "实名认证成功", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    finish();
                }
            }
        });
    }

    /**
     * Notice of payment success
     *
     * @param msg
     */
    private void notifyPaymentSuccess(String msg) {
        // Called only from payZero; reports the current realPrice with the given message to the
        // static listener.
        PaymentCallbackInfo info = new PaymentCallbackInfo();
        info.money = orderInfo.realPrice;
        info.msg = msg;
        info.subUserName = GlobalState.userInfo.subUsername;
        paymentListener.paymentSuccess(info);
    }

    /**
     * Handles a failed payment
     */
    private void handlePayError(int error, String msg) {
        // Code -21 asks for real-name authentication and keeps the page open. Code -22 shows an
        // under-18 notice whose two buttons both close the page. Any other code shows the message
        // and closes.
        if (error == -21) {
            showRealNameDialog();
        } else if (error == -22) {
            DialogUtil.popupWarmPromptDialog(mContext, false, true, "您还未满18周岁",
                    "为响应国家规定,未满18周岁不能充值", "我知道了", "关闭", new DialogUtil.DialogListener() {
                        @Override
                        public void onCancel() {
                            finish();
                        }

                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Starts the Alipay SDK with the given order string
     *
     * @param orderString
     */

    private void startAlipaySdk(final String orderString) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, so it runs on its own thread; the
                // result map goes to payHandler, which handles it on the main thread.
                PayTask alipay = new PayTask(ChargeActivity.this);
                Map<String, String> result = alipay.payV2(orderString, true);
                Message msg = new Message();
                msg.what = payResultWhat;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Pays an order whose actual amount is zero
     */
    private void payZero() {
        // Submits the order with the zero_pay type and sends orderInfo.discount directly, because
        // discountRate is not recomputed on this path.
        showDialog("加载中...");
        orderInfo.payType = "zero_pay";
        orderInfo.orderId = buildOrderId("zero_pay");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                SdkApi api = SdkApi.getInstance(ChargeActivity.this);
                return api.zeroPay(orderInfo.payType, orderInfo.realPrice, GlobalState.userInfo.username,
                        GlobalState.userInfo.subUsername, orderInfo.roleId, orderInfo.serverId,
                        orderInfo.discount, orderInfo.originalPrice, GlobalState.gameId, orderInfo.orderId, AppUtils.getDeviceId(mContext),
                        GlobalState.appId, GlobalState.cpsName, orderInfo.productName, orderInfo.productDesc, orderInfo.cpOderId,
                        orderInfo.attach, selectedCid, orderInfo.deductionFlb, isSubsidy);
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                try {
                    dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success shows the server message or a default text, reports success and closes.
                // A failure reports -1 to the listener and then goes through handlePayError with
                // the server code.
                if (resultCode.code == 1) {
                    String message;
                    if (TextUtils.isEmpty(resultCode.msg)) {
                        message = "支付成功";
                    } else {
                        message = resultCode.msg;
                    }
                    Toast.makeText(ChargeActivity.this, message, Toast.LENGTH_SHORT).show();
                    notifyPaymentSuccess(message);
                    finish();
                } else {
                    String message;
                    if (TextUtils.isEmpty(resultCode.msg)) {
                        message = "服务端异常请稍后重试！";
                    } else {
                        message = resultCode.msg;
                    }
                    paymentListener.paymentError(new PaymentErrorMsg(-1, message, orderInfo.realPrice));
                    handlePayError(resultCode.code, message);
                }
            }
        }.execute();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both H5 result codes lead to the same order query, run one second later through
        // payHandler; other results are ignored and the page stays open.
        if (requestCode == ActivityCode.Charge_Pay_Code && resultCode == ActivityCode.ZfbH5_Pay_Code) {
            showDialog("支付结果查询中...");
            payHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new OrderQueryTask().execute();
                }
            }, 1000);
        }
        if (requestCode == ActivityCode.Charge_Pay_Code && resultCode == ActivityCode.WxH5_Pay_Code) {
            showDialog("支付结果查询中...");
            payHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new OrderQueryTask().execute();
                }
            }, 1000);
        }
    }

}
