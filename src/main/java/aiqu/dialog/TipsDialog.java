/*
 * Two-button prompt that forwards the user's choice to a DialogUtil.DialogListener: sure calls
 * onConfirm and cancel calls onCancel, and each then dismisses the dialog. onCreate sets the
 * tips_dialog layout, looked up by name, before initViews finds the buttons in it. super.onCreate
 * is not called.
 */
package aiqu.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.MResource;

public class TipsDialog extends AlertDialog {
    private TextView btnSure;
    private TextView btnCancel;

    /**
     * Required: both buttons call it without a null check.
     */
    private DialogUtil.DialogListener callback;

    public TipsDialog(Context context, DialogUtil.DialogListener callback) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.callback = callback;
    }

    private void initViews() {
        btnCancel = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "btn_cancel"));
        btnSure = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "btn_sure"));
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing. The cancel
                // button follows the same order.
                callback.onConfirm();
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(), "layout", "tips_dialog"));
        initViews();
    }
}
