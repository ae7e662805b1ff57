/*
 * The confirm button rejects a blank or whitespace-only nickname with a toast; otherwise
 * updateNickname runs the request in the background. The listener is called, a toast is shown and
 * the dialog dismissed only when the result is non-null and getA() equals "1". Any other outcome
 * leaves the dialog open with no message. The cancel button just dismisses.
 */
package aiqu.dialog;

import aiqu.api.SdkApi;
import aiqu.dialog2.TrumpetWindow;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.util.MResource;

/**
 * Dialog that renames a sub-account on the server and reports the new name through the callback
 * once it succeeds.
 */
public class NickNameDialog extends AlertDialog {
    private EditText etNick;
    private TextView btnConfirm;

    private TrumpetWindow.OnInputListener callback;

    private String xiaohao;

    public NickNameDialog(Context context, TrumpetWindow.OnInputListener callback, String xiaohao) {
        // The customDialog style is looked up by name and passed in as the dialog theme.
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.callback = callback;
        this.xiaohao = xiaohao;
    }

    private void updateNickname() {
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                // Sends the new name with the sub-account's user name (xiaohao), which comes from
                // the constructor and is never updated here.
                return SdkApi.getInstance(getContext()).editNickname(etNick.getText().toString(), xiaohao);
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                super.onPostExecute(result);
                // Null and non-"1" results fall through silently. When the result is non-null,
                // getA() is assumed to be non-null.
                if (result != null && result.getA().equals("1")) {
                    // The field is read again after the request finishes, so the listener gets
                    // whatever the field holds now, including edits made while the request ran.
                    callback.onInput(etNick.getText().toString());
                    Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "trumpet_name_dialog"));
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // 30 pixels of horizontal padding on the decor view keeps the content off the screen
        // edges. The attributes object is written back unchanged.
        getWindow().getDecorView().setPadding(30, 0, 30, 0);
        getWindow().setAttributes(wl);
        etNick = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "et_nick"));
        btnConfirm = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "btn_in"));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the check trims; the untrimmed text is what editNickname receives.
                if (etNick.getText().toString().trim().equals("")) {
                    Toast.makeText(getContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
                } else {
                    updateNickname();
                }
            }
        });
        findViewById(MResource.getIdByName(getContext(), "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
