/*
 * Yes/no prompt whose message depends on hasUnionPay. The confirm button calls the callback's
 * onConfirm and then dismisses; cancel only dismisses. onCreate sets the layout and clips the
 * container before calling initViews, which needs those views to exist. super.onCreate is not
 * called.
 */
package aiqu.dialog;

import aiqu.dialog2.WindowNavigator;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

public class OpenApptTipDialog extends AlertDialog {
    private TextView tvTip;
    private TextView btnSure;
    private TextView btnCancel;


    private WindowNavigator.ConfirmCallback callback;
    /**
     * Fixed at construction and read only once, when initViews picks the message.
     */
    private boolean hasUnionPay;

    public OpenApptTipDialog(Context context, boolean hasUnionPay, WindowNavigator.ConfirmCallback callback) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.callback = callback;
        this.hasUnionPay = hasUnionPay;
    }

    private void initViews() {
        tvTip = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "tv_tip"));
        // When the flag is false, the text asks whether to go and enable the card. When it is
        // true, the text only says the current game supports it, yet confirm still calls
        // onConfirm.
        if (!hasUnionPay) {
            tvTip.setText("该游戏不支持省钱卡，是否前往开通？");
        } else {
            tvTip.setText("当前游戏支持省钱卡");
        }
        btnCancel = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "cancle"));
        btnSure = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "sure"));
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm runs before dismiss, so the callback runs while the dialog is still
                // showing.
                callback.onConfirm();
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(), "layout", "open_appt_tips_dialog"));
        findViewById(MResource.getIdByName(getContext(), "id", "lin")).setClipToOutline(true);
        initViews();
    }
}
