/*
 * Screen that shows a payment page or a privacy page in a WebView and sets ZfbH5_Pay_Code as its
 * result when the user leaves it. The intent's url extra picks the mode: if it contains ysxy it is
 * loaded as an address under the privacy title, otherwise its text is rendered as HTML markup
 * under the recharge title. Non-web schemes are kept out of the WebView, and alipay links go to
 * the system as view intents. A BaseActivity loading dialog appears on the first page start and is
 * dismissed on each page finish.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import aiqu.api.AppUtils;

import com.valnonor.sdk.domain.ActivityCode;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

public class AlipayH5WebActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webView;
	private TextView backView,titleView;
	/**
	 * Starting at 1 means only the first onPageStarted shows the loading dialog; the increment
	 * keeps redirects and later pages from showing it again.
	 */
	private int loadCount = 1;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplication(), "layout",
				"valnonor_sdk_float_web"));
		// The extra must be present: a null url would throw NullPointerException at the contains
		// call below.
		url = getIntent().getStringExtra("url");
		Logger.msg("AlipayH5WebActivity 获取到的url = " + url);
		webView = (WebView) findViewById(MResource.getIdByName(getApplication(),
				"id", "wv_content"));
		backView = (TextView) findViewById(MResource.getIdByName(getApplication(),
				"id", "tv_back"));
		titleView = (TextView) findViewById(MResource.getIdByName(getApplication(),
				"id", "tv_charge_title"));
        // The same ysxy test chooses the loading mode further down, so title and content stay
        // matched.
        if(url.contains("ysxy")){
            titleView.setText("隐私协议");
        }else{
            titleView.setText("充值");
        }
		
		
		// 启用javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setAppCacheEnabled(false);// 不缓存
		webView.getSettings().setDomStorageEnabled(true);// 启用DOM存储
		webView.getSettings().setSupportZoom(true);// 支持缩放
		webView.getSettings().setBuiltInZoomControls(true);// 启用内置缩放控件

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);// 设置此属性，可任意比例缩放。
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);// 关键点
		}

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {

				Logger.msg("AlipayH5WebActivity shouldOverrideUrlLoading的url = " + pageUrl);
				boolean isHander = false;
				if (!pageUrl.startsWith("http:") && !pageUrl.startsWith("https:")) {
					if (pageUrl.startsWith("alipays://")
							|| pageUrl.startsWith("alipay://"))
					{
						if (AppUtils.isAlipayInstalled(AlipayH5WebActivity.this)) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(pageUrl));
							startActivity(intent);
						}
					}
					isHander = true;
				}
				return isHander;
			}

			@Override
			public void onPageStarted(WebView view, String pageUrl,
					Bitmap favicon) {
				super.onPageStarted(view, pageUrl, favicon);
				if (loadCount == 1) {

					showDialog("正在加载...");
					loadCount++;

				}
			}

			@Override
			public void onPageFinished(WebView view, String pageUrl) {
				super.onPageFinished(view, pageUrl);
				
				// The catch keeps any exception from BaseActivity's dismissDialog inside this
				// callback.
				try {
					dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description,
						failingUrl);
				Logger.msg("AlipayH5WebActivity onReceivedError 错误码 = " + errorCode + "  错误提示" + description + "失败链接 = " + failingUrl);
			}

			@Override
			public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
				super.onUnhandledKeyEvent(view, event);
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// the default handling cancels the load on certificate errors
				super.onReceivedSslError(view, handler, error);
				Logger.msg("onReceivedSslError " + error.toString());
			}
		});
		// resumeTimers applies to every WebView in the process, not just this one.
		webView.resumeTimers();

        if(url.contains("ysxy")){
            webView.loadUrl(url);
        }else{
			Logger.msg("AlipayH5WebActivity loadDataWithBaseURL的url = " + url);
            // A null base URL with the extra as data: its text is rendered as markup, and relative
            // links in it have no base to resolve against.
            webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
        }

		backView.setOnClickListener(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Empty content and cleared history stop the page before the view is detached and
			// destroyed; the cast expects the WebView to still have a parent.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.clearCache(true);
			webView.destroy();
			webView = null;
		}
		setResult(ActivityCode.ZfbH5_Pay_Code);
		finish();
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean returns = false;
		// Only the back key closes the page: both branches set the same result and finish. Only
		// the returned value depends on canGoBack().
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			setResult(ActivityCode.ZfbH5_Pay_Code);
			finish();
		returns = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(ActivityCode.ZfbH5_Pay_Code);
			finish();
			returns = false;
		}
	return returns;
	
		
	}

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed, which finishes the activity and returns the result set
		// at that moment.
		setResult(ActivityCode.ZfbH5_Pay_Code);
		super.onBackPressed();
		finish();
	}


	@Override
	public void onClick(View v) {
		// Only a click whose view id matches the back label closes the screen with this result.
		if (v.getId() == backView.getId()) {
			setResult(ActivityCode.ZfbH5_Pay_Code);
			finish();
		}

	}

}
