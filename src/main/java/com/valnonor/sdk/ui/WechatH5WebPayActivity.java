/*
 * Screen that loads a payment page from the url extra in a WebView, sending a fixed Referer header
 * with the first request, under a fixed recharge title. Links using the weixin: scheme go to the
 * system as view intents, with a short notice if no app can take them; other links follow
 * WebViewClient's default handling. Leaving by back key release, back press or the back label sets
 * WxH5_Pay_Code as the result, and each of these also calls BaseActivity's dismissDialog.
 */
package com.valnonor.sdk.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ActivityCode;
import com.valnonor.sdk.util.MResource;

import java.util.HashMap;
import java.util.Map;

public class WechatH5WebPayActivity extends BaseActivity implements
        View.OnClickListener {
    private WebView webView;
    private String url;
    private TextView backView, titleView;

    /**
     * onCreate installs this client before loadUrl, so redirects from the first page already pass
     * through shouldOverrideUrlLoading.
     */
    protected void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after trying the intent means the WebView never loads weixin:
                // addresses itself, whether or not an app opened it.
                if (url.startsWith("weixin:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(WechatH5WebPayActivity.this, "请检查是否安装客户端", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else {
                    // The default returns false, so http and other links load inside the WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }


        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts open new windows without a user gesture, in addition to JavaScript and
        // DOM storage.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getApplication(), "layout",
                "valnonor_sdk_float_web"));

        webView = (WebView) findViewById(MResource.getIdByName(getApplication(),
                "id", "wv_content"));
        backView = (TextView) findViewById(MResource.getIdByName(getApplication(),
                "id", "tv_back"));
        titleView = (TextView) findViewById(MResource.getIdByName(getApplication(),
                "id", "tv_charge_title"));
        titleView.setText("充值");
        url = getIntent().getStringExtra("url");

        setupWebViewClient();
        configureWebSettings();

        // Headers passed to loadUrl apply only to this first request; navigations the page starts
        // later do not carry this Referer.
        Map<String, String> extra = new HashMap<>();
        extra.put("Referer", "http://www.sdk-platform.example");
        webView.loadUrl(url, extra);

        backView.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        // Only the dialog is dismissed here; the catch keeps any exception from that call inside
        // this method.
        super.onDestroy();
        try {
            dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key's release closes the screen with the WeChat result.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Other keys return false so normal key handling carries on.
            return false;
        }
        try {
            dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(ActivityCode.WxH5_Pay_Code);
        finish();
        // Returning false after finish still closes the screen; it only reports that the event was
        // not consumed here.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed, which finishes the activity with the result present at
        // that moment; dismissDialog then runs while the screen is closing.
        setResult(ActivityCode.WxH5_Pay_Code);
        super.onBackPressed();
        try {
            dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }


    @Override
    public void onClick(View v) {
        // Only a click whose view id matches the back label dismisses the dialog and closes the
        // screen with the WeChat result.
        if (v.getId() == backView.getId()) {
            try {
                dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("WechatH5WebPayActivity", "tv_back");
            setResult(ActivityCode.WxH5_Pay_Code);
            finish();
        }

    }


}
