/*
 * Confirmation dialog for hiding the floating window. The cancel icon only closes the dialog. The
 * confirm button closes the dialog, calls WindowNavigator.close, sets GlobalState.floatHidden and
 * asks FloatWindowManager to hide the float. Every resource id is resolved by name through
 * MResource at runtime.
 */
package aiqu.dialog;

import aiqu.config.GlobalState;
import aiqu.dialog2.WindowNavigator;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valnonor.sdk.util.MResource;

public class HiddenFloatTipDialog extends AlertDialog {
    public HiddenFloatTipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(),"layout","hidden_float_tip_dialog"));
        // Clipping to the outline cuts the container's children to the shape of its background.
        findViewById(MResource.getIdByName(getContext(), "id", "lin")).setClipToOutline(true);
        findViewById(MResource.getIdByName(getContext(), "id", "iv_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(MResource.getIdByName(getContext(), "id", "sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                WindowNavigator.close();
                // The flag is set before hideFloat is called, so the hidden state is recorded even
                // while the float is still being hidden.
                GlobalState.floatHidden = true;
                // getOwnerActivity() is the activity the dialog was built from only when the
                // constructor's context was an Activity; otherwise it returns null.
                com.valnonor.sdk.floatwindow.FloatWindowManager.getInstance(getOwnerActivity()).hideFloat();
            }
        });

    }
}
