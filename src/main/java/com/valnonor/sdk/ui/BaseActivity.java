package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valnonor.sdk.util.DialogUtil;

/**
 * This is the base for screens that show the shared loading dialog through DialogUtil.
 */
public class BaseActivity extends Activity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is this same activity, and it is set before a subclass's onCreate continues.
        mContext = this;
    }

    /**
     * Shows the loading dialog (its layout has no text, so msg is not shown). A dialog still open
     * is closed first, because the loading dialog cannot be cancelled by the user.
     */
    public void showDialog(String msg) {
        DialogUtil.dismissLoadingDialog();
        DialogUtil.showLoadingDialog(this);
    }

    public void dismissDialog() {
        DialogUtil.dismissLoadingDialog();
    }
}
