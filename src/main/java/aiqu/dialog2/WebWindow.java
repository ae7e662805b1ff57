/*
 * Inflates a window page holding a WebView with JavaScript and DOM storage on and loads the given
 * URL into it. http and https links stay inside the view, while other schemes are handed to the
 * system. Back and close go to WindowNavigator.
 */
package aiqu.dialog2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.valnonor.sdk.util.MResource;

import aiqu.api.AppUtils;

/**
 * A window page showing one web page (news items, the account-cancel page).
 */
public class WebWindow implements View.OnClickListener {
    private Context context;
    private LinearLayout rootView;

    WebWindow(Context context, String title, String url) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_web"), null);
        AppUtils.bindTitleBar(context, rootView, title, this);
        WebView webView = (WebView) rootView.findViewById(MResource.getIdByName(context, "", "wv_content"));
        // JavaScript and DOM storage are switched on so that pages built on scripts and local
        // storage render and work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https links itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // Other schemes belong to other apps.
                try {
                    WebWindow.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException ignored) {
                }
                // Returning true stops the WebView from loading the scheme, whether or not an app
                // took it.
                return true;
            }
        });
        // Loading starts in the constructor, before the page is shown by WindowNavigator.
        webView.loadUrl(url);
    }

    /**
     * The returned root goes to WindowNavigator.show; the WebWindow stays reachable as the click
     * listener.
     */
    public static LinearLayout show(Context context, String title, String url) {
        return new WebWindow(context, title, url).rootView;
    }

    @Override
    public void onClick(View v) {
        // Back pops this page off the navigator's stack, while close shuts the whole dialog.
        if (v.getId() == MResource.getIdByName(context, "", "back")) {
            WindowNavigator.back();
        }
        if (v.getId() == MResource.getIdByName(context, "", "close")) {
            WindowNavigator.close();
        }
    }
}
