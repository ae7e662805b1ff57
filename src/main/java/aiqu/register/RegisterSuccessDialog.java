/*
 * Shows a registration result dialog with a title, account and password, and forwards a click on
 * its save button to a listener set by the caller. The view is built in onCreate, which runs when
 * the dialog is first shown. The listener is read without a null check at click time, so
 * setOnSaveListener must be called before the user can tap. The button dismisses the dialog first
 * and then passes the account panel to the listener.
 */
package aiqu.register;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

public class RegisterSuccessDialog extends AlertDialog {

    private Context context;
    private String account;
    private String password;
    private String title;
    private OnSaveClickListener saveListener;
    private LinearLayout contentLayout;

    protected RegisterSuccessDialog(Context context, String title, String account, String password) {
        super(context);
        this.context = context;
        this.account = account;
        this.password = password;
        this.title = title;
    }

    public void setOnSaveListener(OnSaveClickListener listener) {
        this.saveListener = listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(context).inflate(
                MResource.getIdByName(context, "layout", "valnonor_register_dialog"), null
        );
        setContentView(view);

        contentLayout = (LinearLayout) view
                .findViewById(MResource.getIdByName(context, "id", "ll_view"));
        // The panel handed to the listener is forced visible, so a capture of it shows the account
        // and password.
        contentLayout.setVisibility(View.VISIBLE);
        TextView accountView = (TextView) view
                .findViewById(MResource.getIdByName(context, "id", "tv_account"));
        TextView passwordView = (TextView) view
                .findViewById(MResource.getIdByName(context, "id", "tv_pwd"));
        TextView textView = (TextView) view
                .findViewById(MResource.getIdByName(context, "id", "tv_title"));
        textView.setText(title);
        Button saveButton = (Button) view
                .findViewById(MResource.getIdByName(context, "id", "answer_detail_send"));

        accountView.setText(account);
        passwordView.setText(password);

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                saveListener.onSaveClick(contentLayout);
            }
        });

        // Below Android 10 the button text is replaced with a prompt to screenshot manually; this
        // matches the caller, which only captures on Android 10 and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            saveButton.setText("请手动截图保存");
        }
    }

    /**
     * Receives the account panel view, not the button that was clicked.
     */
    public interface OnSaveClickListener {

        void onSaveClick(View v);
    }
}
