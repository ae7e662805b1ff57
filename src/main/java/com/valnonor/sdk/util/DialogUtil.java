/*
 * Builds and shows the SDK's modal dialogs, each from a layout whose ids are looked up by type and
 * name through MResource.getIdByName at runtime. Most methods follow one order: create an
 * AlertDialog, show it, replace its window content with a custom layout, clear the input-method
 * blocking flag, make the background transparent, center the window and then wire buttons to a
 * caller-supplied callback. The only shared state is the static loading dialog, which
 * showLoadingDialog replaces and dismissLoadingDialog closes. Every other method keeps its dialog
 * in a local variable captured by its click listeners, so dismissLoadingDialog cannot close any of
 * them.
 */
package com.valnonor.sdk.util;

import aiqu.api.ArithUtils;
import aiqu.api.AgreementSpan;
import aiqu.api.DensityUtils;
import aiqu.dialog.TipsDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class DialogUtil {

    /**
     * The loading dialog owned by showLoadingDialog and dismissLoadingDialog. It is null until the
     * first showLoadingDialog call, and a dismissed dialog stays referenced here until the next
     * call replaces it.
     */
    private static AlertDialog alertDialog;

    /**
     * Receives the update dialog's progress bar, the dialog itself and its progress text when the
     * download button is pressed. The implementer drives the bar, whose max is 100, and decides
     * when to dismiss, because updateDialog gives the user no other way to close it.
     */
    public interface UpdateDownloadCallback {
        public void startDownload(ProgressBar pbDownload, Dialog dialog, TextView tvProgress);
    }

    /**
     * Called by popAgreementView only when the user accepts, before the agreement dialog is
     * dismissed.
     */
    public interface AgreeCallback {
        public void onAgree();
    }

    /**
     * Two-button outcome shared by several dialogs. Depending on the method, the callbacks run
     * before or after the dialog is dismissed, and some methods accept a null listener while
     * others call it directly.
     */
    public interface DialogListener {
        public void onConfirm();

        public void onCancel();
    }

    /**
     * Shows a non-cancellable loading dialog held in the static field. Any loading dialog still
     * showing is dismissed first, so repeated calls leave only the newest one on screen.
     */
    public static void showLoadingDialog(Context context) {
        dismissLoadingDialog();
        alertDialog = new AlertDialog.Builder(context).create();
        // A ColorDrawable created without a color is fully transparent, so only the layout's own
        // background shows.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Swallow the search and back keys while loading
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        alertDialog.show();
        // The layout is set after show() because AlertDialog installs its own content when it is
        // first created during show(). A content view set earlier would be replaced.
        alertDialog.setContentView(MResource.getIdByName(context, "layout", "aiqu_loading_alert"));
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing when no loading dialog was ever shown or it is already closed. It only touches
     * the static dialog, never the ones created by the other methods.
     */
    public static void dismissLoadingDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Shows a TipsDialog built with the caller's listener and makes it immune to the back key and
     * outside touches. When the listener's methods fire is decided inside TipsDialog.
     */
    public static void popAgreementTipView(Context context, DialogListener listener) {
        TipsDialog tipsDialog = new TipsDialog(context, listener);
        tipsDialog.show();
        tipsDialog.setCancelable(false);
        tipsDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Chooses the landscape or vertical layout from the current orientation and stretches the
     * window to the full screen width. Accepting calls callback.onAgree and then dismisses.
     * Declining does not dismiss; it stacks popAgreementTipView on top, where confirming ends the
     * process and cancelling returns to this still-open dialog.
     */
    public static void popAgreementView(Context context, AgreeCallback callback) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle("温馨提示");
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setContentView(MResource.getIdByName(context, "layout", "aiqu_dialog_privacy_agreement"));
        } else {
            window.setContentView(MResource.getIdByName(context, "layout", "aiqu_dialog_privacy_agreement_vertical"));
        }
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no text-input views.
        // Clearing the flag lets a soft keyboard attach to any text field in the custom layout.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = DensityUtils.getScreenWidth(context);
        window.setAttributes(params);
        TextView textView = window.findViewById(MResource.getIdByName(context, "id", "tv_agreement"));
        // Make the four agreement titles in the text clickable and colored
        SpannableString spannableString = new SpannableString(textView.getText().toString());
        // Each AgreementSpan gets its own key, "1" to "4", over an end-exclusive range. For
        // example, 65–80 covers characters 65 through 79, so the characters at 80, 91 and 114 stay
        // unspanned. The offsets index into the layout's text, which must be at least 126
        // characters long or setSpan throws IndexOutOfBoundsException. Changing that text means
        // moving every range here and in the color spans below.
        spannableString.setSpan(new AgreementSpan(context, "1"), 65, 80, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AgreementSpan(context, "2"), 81, 91, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AgreementSpan(context, "3"), 92, 114, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AgreementSpan(context, "4"), 115, 126, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is the movement method that delivers taps on the text to any
        // ClickableSpan in it. setHighlightColor sets the color drawn behind a tapped span.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.parseColor("#36969696"));
        // These color spans reuse the exact ranges of the AgreementSpans above, so the two sets
        // must be edited together.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2ACBAF")), 65, 80, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2ACBAF")), 81, 91, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2ACBAF")), 92, 114, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2ACBAF")), 115, 126, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        Button btnSure = window.findViewById(MResource.getIdByName(context, "id", "btn_sure"));
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onAgree();
                alertDialog.dismiss();
            }
        });
        Button btnCancel = window.findViewById(MResource.getIdByName(context, "id", "btn_cancel"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement dialog stays open underneath. If the tip dialog cancels, the user
                // is back here with both buttons still working.
                popAgreementTipView(context, new DialogListener() {
                    @Override
                    public void onConfirm() {
                        // System.exit(0) terminates the whole process, not just the current
                        // activity.
                        System.exit(0);
                    }

                    // Cancelling runs nothing here, so the agreement dialog beneath stays up for
                    // another choice.
                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    /**
     * Same setup as the agreement dialog, without the orientation switch or the width change. Each
     * button calls the listener first and then dismisses. The listener is used without a null
     * check, so callers must pass one.
     */
    public static void popPermissionDialog(Context context, DialogListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle("温馨提示");
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(MResource.getIdByName(context, "layout", "aiqu_dialog_permission"));
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        Button btnSure = window.findViewById(MResource.getIdByName(context, "id", "btn_sure"));
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm();
                alertDialog.dismiss();
            }
        });
        Button btnCancel = window.findViewById(MResource.getIdByName(context, "id", "btn_cancel"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Uses a plain Dialog with the named style instead of an AlertDialog. Because a plain Dialog
     * installs no content of its own, the view can be set before show(). The download button is
     * never disabled here, so each press calls the callback again with the same bar, dialog and
     * text.
     */
    public static void updateDialog(final Context context, final UpdateDownloadCallback callback) {
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "valnonor_up_version"), null);
        final Dialog dialog = new Dialog(context, MResource.getIdByName(context, "style", "MyDialog"));
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        final ProgressBar pb = view.findViewById(MResource.getIdByName(context, "id", "progress_download"));
        // The bar runs from 0 to 100, so callers report progress as a percentage: 0.42 of the file
        // becomes 42.
        pb.setMax(100);
        final TextView tvProgress = view.findViewById(MResource.getIdByName(context, "id", "tv_progress"));
        Button btDownload = view.findViewById(MResource.getIdByName(context, "id", "dialog_update_download"));
        btDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.startDownload(pb, dialog, tvProgress);
            }
        });
    }

    /**
     * Generic tip dialog: fills the title, content and both button texts and fixes the width at
     * 300 dp. hideTitle removes the title row, and hideCancel removes the cancel button with its
     * divider. Both buttons dismiss first and then call the listener, which may be null. Because
     * dismissal comes first, the listener can open another dialog without this one staying on top.
     */
    public static void popupWarmPromptDialog(Context context, boolean hideTitle, boolean hideCancel, String title,
                                             String content, String confirmText, String cancelText, DialogListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, MResource.getIdByName(context, "style", "MyDialogStyle")).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(MResource.getIdByName(context, "layout", "aiqu_dialog_tips"));
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = window.findViewById(MResource.getIdByName(context, "id", "tv_title"));
        tvTitle.setText(title);
        RelativeLayout rlTitle = window.findViewById(MResource.getIdByName(context, "id", "rl_title"));
        if (hideTitle) {
            // GONE takes the row out of the layout, so the content moves up instead of leaving a
            // blank gap.
            rlTitle.setVisibility(View.GONE);
        }
        TextView tvCancel = window.findViewById(MResource.getIdByName(context, "id", "tv_cancel"));
        tvCancel.setText(cancelText);
        TextView tvConfirm = window.findViewById(MResource.getIdByName(context, "id", "tv_confirm"));
        tvConfirm.setText(confirmText);
        TextView tvContent = window.findViewById(MResource.getIdByName(context, "id", "tv_content"));
        tvContent.setText(content);
        View line = window.findViewById(MResource.getIdByName(context, "id", "view_line"));
        if (hideCancel) {
            // The divider and the cancel text are hidden together, leaving only the confirm
            // button. The cancel listener is still attached below but cannot be tapped while the
            // view is GONE.
            line.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 300);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

    }

    /**
     * Payment confirmation for coupons when isCoupon is true, otherwise for the platform currency.
     * isSubsidy switches the breakdown between a single derived reduction line and separate coupon
     * and flb rows. discount only affects the tip text, because the discount view is hidden on
     * both paths. The close icon and the confirm button both dismiss first and then call the
     * listener if it is non-null.
     */
    public static void popDjqDialog(Context context, boolean isCoupon, boolean isSubsidy, double originPrice,
                                    double actualPayment, double couponDeduction, double flbDeduction, double discount, DialogListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, MResource.getIdByName(context, "style", "MyDialogStyle")).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(MResource.getIdByName(context, "layout", "aiqu_djq_dialog"));
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvOriginMoney = window.findViewById(MResource.getIdByName(context, "id", "tv_origin_momey"));
        TextView tvBY = window.findViewById(MResource.getIdByName(context, "id", "tv_by"));
        // Concatenating the double uses Java's default text, so 30.0 prints as 30.0. The subsidy
        // line below uses two fixed decimals instead.
        tvOriginMoney.setText("￥" + originPrice);
        TextView tvDiscount = window.findViewById(MResource.getIdByName(context, "id", "tv_discount"));
        if (isSubsidy) {
            tvDiscount.setVisibility(View.GONE);
            // The subsidy amount is derived rather than passed in: originPrice 30.0 minus
            // actualPayment 24.5 gives 5.5, which the "#0.00" pattern shows as 5.50.
            tvBY.setText("-￥" + new DecimalFormat("#0.00").format(originPrice - actualPayment));
            RelativeLayout rlDeduction = window.findViewById(MResource.getIdByName(context, "id", "rl_deduction"));
            rlDeduction.setVisibility(View.GONE);
            RelativeLayout rlFlb = window.findViewById(MResource.getIdByName(context, "id", "rl_flb"));
            rlFlb.setVisibility(View.GONE);
        } else {
            // Without a subsidy, each reduction row appears only for a positive amount; zero or
            // negative amounts hide it. Shown amounts use plain double text, so 5.0 stays 5.0, not
            // 5.00.
            if (couponDeduction > 0) {
                TextView tvDeduction = window.findViewById(MResource.getIdByName(context, "id", "tv_deduction"));
                tvDeduction.setText("-￥" + couponDeduction);
            } else {
                RelativeLayout rlDeduction = window.findViewById(MResource.getIdByName(context, "id", "rl_deduction"));
                rlDeduction.setVisibility(View.GONE);
            }
            if (flbDeduction > 0) {
                TextView tvFlb = window.findViewById(MResource.getIdByName(context, "id", "tv_flb"));
                tvFlb.setText("-￥" + flbDeduction);
            } else {
                RelativeLayout rlFlb = window.findViewById(MResource.getIdByName(context, "id", "rl_flb"));
                rlFlb.setVisibility(View.GONE);
            }
            // The derived reduction line is hidden on this path, so rl_by is visible only when
            // isSubsidy is true.
            RelativeLayout rlBY = window.findViewById(MResource.getIdByName(context, "id", "rl_by"));
            rlBY.setVisibility(View.GONE);
            tvDiscount.setVisibility(View.GONE);
        }
        TextView tvTip = window.findViewById(MResource.getIdByName(context, "id", "tv_tip"));
        TextView tvRealMoney = window.findViewById(MResource.getIdByName(context, "id", "tv_real_momey"));
        TextView tvTitle = window.findViewById(MResource.getIdByName(context, "id", "tv_title"));
        if (isCoupon) {
            tvTitle.setText("代金券支付确认");
            // The first tip is chosen only for coupon payments with a discount below 1 and no
            // subsidy. A subsidy, or a discount of 1 or more, gets the ratio tip.
            if (discount < 1 && !isSubsidy) {
                tvTip.setText("代金券不参与折扣充值，支付将按原价扣除");
            } else {
                tvTip.setText("支付比例：1代金券=1人民币");
            }
            // Coupons show actualPayment unscaled, while the platform branch below multiplies it
            // by 10.
            tvRealMoney.setText(actualPayment + "代金券");
        } else {
            tvTitle.setText("平台币支付确认");
            tvTip.setText("支付比例：10平台币=1人民币");
            // The amount is actualPayment multiplied by 10 through ArithUtils.multiply2, so a
            // payment of 6 shows as 60 units. The exact text depends on how multiply2 renders the
            // product.
            tvRealMoney.setText(ArithUtils.multiply2(actualPayment,10) + "平台币");
        }
        ImageView ivCancel = window.findViewById(MResource.getIdByName(context, "id", "iv_cancel"));
        Button btnConfirm = window.findViewById(MResource.getIdByName(context, "id", "btn_confirm"));
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /**
     * A notice whose only action is tv_know, which dismisses it. Unlike the other dialogs it keeps
     * AlertDialog's default cancelable setting, so the back key closes it as well.
     */
    public static void rebateWarmTipDialog(Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("温馨提示");
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(MResource.getIdByName(context, "layout", "aiqu_dialog_game_rebate"));
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        TextView textView = window.findViewById(MResource.getIdByName(context, "id", "tv_know"));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Non-cancellable notice 300 dp wide using the named style. Its single button calls
     * listener.onConfirm without dismissing, so the dialog stays up unless the listener leaves the
     * screen or ends the process. A null listener would throw when the button is clicked.
     */
    public static void closeServerDialog(Context context, DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, MResource.getIdByName(context, "style", "MyDialog"));
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(MResource.getIdByName(context, "layout", "dialog_save_account"));
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(context, 300);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        Button button = window.findViewById(MResource.getIdByName(context, "id", "btn_more_game"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
    }
}
