/*
 * Builds a password-change panel from the window_password layout and returns its root view for the
 * caller to display. Each show() call constructs a new instance. The constructor inflates the
 * layout, passes itself to AppUtils.bindTitleBar, then binds the input fields. The submit listener
 * checks the three fields locally. Only after that does submitPassword send the old and new
 * passwords through SdkApi.changePassword on a background thread, and the result either navigates
 * back or shows the returned message.
 */
package aiqu.dialog2;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.util.MResource;

import aiqu.api.AppUtils;
import aiqu.api.SdkApi;

public class PasswordWindow implements View.OnClickListener{

    /**
     * Latest instance and its root view, held statically; show() replaces both on every call, so
     * only the most recently built panel is referenced here.
     */
    private static PasswordWindow instance;
    private static LinearLayout windowView;
    private Context context;

    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private TextView submitButton;

    private LayoutInflater inflater;
    PasswordWindow(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_password"), null);
        AppUtils.bindTitleBar(context,windowView,"",this);

        bindViews();
    }

    /**
     * Both branches end with a freshly inflated instance; when a view already exists the statics
     * are cleared first, so a repeat call never returns the earlier view.
     */
    public static LinearLayout show(Context context) {
        if (windowView == null) {
            instance = new PasswordWindow(context);
            return windowView;
        }

        windowView = null;
        instance = null;

        instance = new PasswordWindow(context);
        return windowView;
    }

    private void bindViews() {
        oldPasswordField = (EditText) windowView.findViewById(MResource.getIdByName(context, "", "old_password"));
        newPasswordField = (EditText) windowView.findViewById(MResource.getIdByName(context, "", "new_password"));
        confirmPasswordField = (EditText) windowView.findViewById(MResource.getIdByName(context, "", "new_password2"));
        submitButton = (TextView) windowView.findViewById(MResource.getIdByName(context, "", "sumbit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: old, new and confirm must be
                // non-empty, then new must match confirm before anything is sent.
                if(oldPasswordField.getText().toString().equals("")) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                } else if(newPasswordField.getText().toString().equals("")) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                } else if(confirmPasswordField.getText().toString().equals("")) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                } else if(!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    Toast.makeText(context, "两次新密码输入不一致", Toast.LENGTH_SHORT).show();
                } else {
                    // Submit stays disabled until onPostExecute re-enables it, so repeated taps
                    // cannot start a second request while one is pending.
                    submitButton.setClickable(false);
                    submitPassword();
                }
            }
        });
    }

    private void submitPassword() {
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... params) {
                // Field text is read when the task runs, so the values sent are those present in
                // the fields at that moment.
                return SdkApi.getInstance(context).changePassword(oldPasswordField.getText().toString(),newPasswordField.getText().toString());
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                super.onPostExecute(result);
                submitButton.setClickable(true);
                // A null result leaves the panel open with no message; the button was already
                // re-enabled above, so the user can retry.
                if (result != null) {
                    if(result.getA().equals("1")) {
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                        WindowNavigator.back();
                    } else {
                        Toast.makeText(context, result.getB() != null ? result.getB() : "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        // The two id checks are independent; a view matching neither is ignored.
        if(view.getId() == MResource.getIdByName(context, "", "back")){
            WindowNavigator.back();
        }
        if(view.getId() == MResource.getIdByName(context, "", "close")){
            WindowNavigator.close();
        }
    }
}
