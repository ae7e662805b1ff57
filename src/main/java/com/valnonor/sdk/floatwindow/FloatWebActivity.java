package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * Shows the web page of the "url" extra under the "title" extra (agreements, forgotten password).
 * The back text and the back key close it.
 */
public class FloatWebActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "valnonor_sdk_float_web"));
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");

		TextView titleView = (TextView) findViewById(MResource.getIdByName(this, "id", "tv_charge_title"));
		// A missing title extra shows as empty text.
		titleView.setText(title == null ? "" : title);
		findViewById(MResource.getIdByName(this, "id", "tv_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(MResource.getIdByName(this, "id", "wv_content"));
		// JavaScript and DOM storage are both on for every page loaded here.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Links open inside this page rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		// Without a url the page stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		// super.onDestroy runs last, so the WebView is released while the activity is still being
		// torn down.
		super.onDestroy();
	}
}
