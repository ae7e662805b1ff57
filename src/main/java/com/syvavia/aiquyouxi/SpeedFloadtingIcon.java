/*
 * Shows a draggable speed-up icon in a small untitled dialog that cannot be cancelled or focused
 * and sits over the activity. IconLayout reports drags, which move the dialog window under the
 * finger. A tap opens SpeedFloatingMenu and hides the icon, and dismissing the menu shows the icon
 * again. The static AiQuYouXi.mCacheDialog holds the latest icon dialog, so constructing a new
 * instance first dismisses the one already showing. The icon size is the screen diagonal divided
 * by 19.
 */
package com.syvavia.aiquyouxi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SpeedFloadtingIcon {
    private Activity mActivity;
    private Dialog mDialog;
    private SpeedFloatingMenu mFloatingMenu;
    private int mDialogSzie;

    public SpeedFloadtingIcon(Activity activity) {
        // Dismisses the previously shown icon dialog so only one icon is on screen.
        if(AiQuYouXi.mCacheDialog != null && AiQuYouXi.mCacheDialog.isShowing()) {
            AiQuYouXi.mCacheDialog.dismiss();
            AiQuYouXi.mCacheDialog = null;
        }
        mActivity = activity;
        mDialog = new Dialog(mActivity);
        // Must be set before setContentView, because the image's layout params use this size.
        mDialogSzie = getFloatingDialogSize();
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(false);
        setContentView();
        mDialog.show();
        AiQuYouXi.mCacheDialog = mDialog;
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        mDialog.getWindow().setBackgroundDrawable(dw);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = mDialogSzie;
        lp.height = mDialogSzie;
        // With LEFT|TOP gravity these are pixel offsets from the screen's top-left corner.
        lp.x = 0;
        lp.y = 350;
        mDialog.getWindow().setAttributes(lp);
    }

    public Dialog getDialog() {
        return mDialog;
    }

    private void change2Menu() {
        // The menu is created once and reused on later taps; its dismiss listener brings the icon
        // back.
        if(mFloatingMenu == null) {
            mFloatingMenu = new SpeedFloatingMenu(mActivity, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(mDialog != null) {
                        mDialog.show();
                    }
                }
            });
        }
        mFloatingMenu.show();
        mDialog.dismiss();
    }

    public void setContentView() {
        IconLayout linearLayout = new IconLayout(mActivity);
        linearLayout.setOnIconMoveListener(new IconLayout.OnIconMoveListener() {
            WindowManager.LayoutParams windowLayoutParams;
            @Override
            public void onMove(float x, float y) {
                windowLayoutParams = mDialog.getWindow().getAttributes();
                // Centres the window on the finger, e.g. raw x 500 with size 100 gives x 450.
                windowLayoutParams.x = (int) (x - (mDialogSzie)/2.0f);
                windowLayoutParams.y = (int) (y - (mDialogSzie)/2.0f);
                mDialog.getWindow().setAttributes(windowLayoutParams);
            }

            @Override
            public void onClick() {
                change2Menu();
            }
        });
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.parseColor("#00000000"));

        ImageView imaView = new ImageView(mActivity);
        imaView.setClickable(false);
        imaView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams frontParams = new LinearLayout.LayoutParams(mDialogSzie,mDialogSzie);
        linearLayout.addView(imaView, frontParams);
        imaView.setImageBitmap(ResUtil.getBitmap(mActivity,"speed_up_icon.png"));

        mDialog.setContentView(linearLayout);
        mDialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
        // A non-focusable window leaves key input to the activity, and touches outside the icon
        // pass to the window behind.
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        mDialog.getWindow().setDimAmount(0.0f);
    }

    //初始化浮动View尺寸
    public int getFloatingDialogSize() {
        // Example: 1080x1920 has a diagonal of about 2202.9, and dividing by 19 truncates to 115
        // pixels.
        Point outSize = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(outSize);
        int powSize = outSize.x * outSize.x + outSize.y * outSize.y;
        double sqrtSize = Math.sqrt(powSize);
        double rate = 19.0;
        return (int) (sqrtSize / rate);
    }
}
