/*
 * Builds the quick-registration form from a layout found by name and wires its controls: a
 * password mask toggle, an agreement checkbox, two links that open the agreement pages in a web
 * activity, a button that asks the server for a generated account, and a submit button. Submitting
 * runs RegisterTask, which sends the typed username, password and device ID off the main thread.
 * On success it refreshes the locally saved login and shows a RegisterSuccessDialog, and the
 * dialog's save button hands the credentials to the callback. The agreed and passwordVisible flags
 * are shared by the click handlers and are only changed there.
 */
package aiqu.register;

import aiqu.api.AppUtils;
import aiqu.api.ScreenshotUtil;
import aiqu.api.SdkApi;
import aiqu.config.GlobalState;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.game.GameReportHelper;
import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.util.MResource;

import java.security.SecureRandom;

public class QuickRegisterView {

    private Activity activity;
    private LoginActivity.RegisterCallback listener;
    private EditText passwordInput;
    private EditText usernameInput;
    private TextView submitButton;
    private TextView generateButton;
    private TextView userAgreement;
    private TextView privacyPolicy;
    private ImageView agreeToggle;
    private ImageView passwordToggle;
    private LinearLayout registerLayout;

    /**
     * Starts true, so the first tap on the eye icon masks the password; each tap flips the flag
     * and the icon together.
     */
    private boolean passwordVisible = true;
    /**
     * Submitting is refused while this is false; it stays false until the user taps the agreement
     * icon, and each tap toggles it.
     */
    private boolean agreed = false;
    private View rootView;

    public QuickRegisterView(Activity activity, LoginActivity.RegisterCallback listener) {
        this.activity = activity;
        this.listener = listener;

        // Inflated with no parent, so it is not attached to any layout here; getRootView exposes
        // it.
        rootView = activity.getLayoutInflater()
                .inflate(MResource.getIdByName(activity, "layout", "login_quick_register"), null);

        passwordToggle = (ImageView) rootView
                .findViewById(MResource.getIdByName(activity, "id", "iv_pwdishow"));
        // The handler reads passwordInput only when tapped, which is why it works even though that
        // field is assigned a few lines below.
        passwordToggle.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordToggle.setImageResource(
                            MResource.getIdByName(activity, "drawable", "valnonor_eye_close"));
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // masked
                    Editable text = passwordInput.getText();
                    // Puts the cursor back at the end of the text after the input type change, so
                    // typing continues after the last character.
                    Selection.setSelection(text, text.length());
                } else {
                    passwordToggle.setImageResource(
                            MResource.getIdByName(activity, "drawable", "valnonor_eye_open"));
                    passwordVisible = true;
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // plain text
                    Editable text = passwordInput.getText();
                    Selection.setSelection(text, text.length());
                }
            }
        });

        passwordInput = (EditText) rootView
                .findViewById(MResource.getIdByName(activity, "id", "et_password"));
        usernameInput = (EditText) rootView
                .findViewById(MResource.getIdByName(activity, "id", "et_username"));
        submitButton = (TextView) rootView
                .findViewById(MResource.getIdByName(activity, "id", "sumbit"));
        submitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Checks run in a fixed order (agreement, then password, then username) and only
                // the first failure is shown; the tests compare against an empty string, so a
                // value of only spaces passes.
                if (!agreed) {
                    Toast.makeText(activity, "请先同意用户隐私协议", Toast.LENGTH_SHORT).show();
                } else if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
                } else if (usernameInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入用户名", Toast.LENGTH_SHORT).show();
                } else {
                    // A fresh task is needed per tap because an AsyncTask instance can be executed
                    // only once; repeated taps start several requests.
                    RegisterTask task = new RegisterTask();
                    task.execute();
                }
            }
        });

        agreeToggle = (ImageView) rootView
                .findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
        agreeToggle.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (agreed) {
                    agreed = false;
                    agreeToggle.setImageResource(
                            MResource.getIdByName(activity, "drawable", "valnonor_corner_square"));
                } else {
                    agreed = true;
                    agreeToggle.setImageResource(
                            MResource.getIdByName(activity, "drawable", "valnonor_crossout"));
                }
            }
        });

        userAgreement = (TextView) rootView
                .findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement"));
        // Both links open the same web activity and pass the page title and address as the title
        // and url extras.
        userAgreement.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(activity, FloatWebActivity.class);
                intent.putExtra("title", "用户隐私协议");
                intent.putExtra("url", "https://docs.example/xieyi/yhxy.html");
                activity.startActivity(intent);
            }
        });

        privacyPolicy = (TextView) rootView
                .findViewById(MResource.getIdByName(activity, "id", "tv_privacy"));
        privacyPolicy.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(activity, FloatWebActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://docs.example/xieyi/ysxy.html");
                activity.startActivity(intent);
            }
        });

        generateButton = (TextView) rootView
                .findViewById(MResource.getIdByName(activity, "id", "tv_generate"));
        generateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                generateAccount();
            }
        });

        registerLayout = (LinearLayout) rootView
                .findViewById(MResource.getIdByName(activity, "id", "ll_register"));
    }

    /**
     * Asks the server for a generated account in the background. When the result code is 1, it
     * fills the form with the returned username and a locally made six-digit password. Any other
     * result, including null, leaves the fields unchanged and shows no message.
     */
    public void generateAccount() {
        AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {

            protected ResultCode doInBackground(Void... voids) {
                SdkApi api = SdkApi.getInstance(activity);
                return api.oneRegister();
            }

            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                if (result != null && result.code == 1) {
                    // nextInt(900000) gives 0 to 899999, so adding 100000 always yields six
                    // digits: a draw of 0 becomes 100000 and a draw of 899999 becomes 999999.
                    int random = new SecureRandom().nextInt(900000) + 100000; // 100000-999999
                    fillAccount(result.username, "" + random);
                }
            }
        };
        task.execute();
    }

    public void fillAccount(String username, String password) {
        usernameInput.setText(username);
        passwordInput.setText(password);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Non-static inner task, so it reads the form fields and uses the activity and listener of the
     * enclosing view. doInBackground runs off the main thread and onPostExecute runs on it.
     */
    private class RegisterTask extends AsyncTask<Void, Void, ResultCode> {

        protected ResultCode doInBackground(Void... voids) {
            SdkApi api = SdkApi.getInstance(activity);
            // The field text is read when the background work runs, not captured at the moment
            // submit was tapped.
            return api.register(
                    usernameInput.getText().toString(),
                    passwordInput.getText().toString(),
                    AppUtils.getDeviceId(activity));
        }

        protected void onPostExecute(final ResultCode result) {
            super.onPostExecute(result);
            String message;
            // A null result is treated as a server-side failure: only a toast is shown and the
            // callback is not invoked.
            if (result == null) {
                message = "服务器内部错误，请您联系客服";
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            } else if (result.code == 1) {
                GameReportHelper.onEventRegister("quick_register", true);
                // Any stored login under the returned name is deleted first, so the save below
                // starts with no entry for that name.
                if (UserLoginInfoDao.getInstance(activity).findUserLoginInfoByName(result.username)) {
                    UserLoginInfoDao.getInstance(activity).deleteUserLoginByName(result.username);
                }
                // In debug mode the credentials are not saved locally, but the dialog and callback
                // still run.
                if (!GlobalState.debugMode) {
                    UserLoginInfoDao.getInstance(activity).saveUserLoginInfo(result.username, result.password);
                }
                RegisterSuccessDialog dialog = new RegisterSuccessDialog(
                        activity, "注册账号成功", result.username, result.password
                );
                // onRegistered is called only from this save handler, not when the dialog is
                // shown.
                dialog.setOnSaveListener(new RegisterSuccessDialog.OnSaveClickListener() {

                    public void onSaveClick(View v) {
                        // On Android 10 and later the dialog's account panel, passed in as v, is
                        // captured and saved to the gallery. On older versions nothing is
                        // captured, and the dialog's button asks the user to take a screenshot by
                        // hand.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Bitmap bitmap = ScreenshotUtil.captureView(v);
                            ScreenshotUtil.saveBitmapToGallery(activity, bitmap);
                        }
                        listener.onRegistered(result.username, result.password);
                    }
                });
                dialog.show();
            } else {
                // Any other code shows the server's message, or a generic parameter-error text
                // when msg is null.
                message = result.msg == null ? "参数错误" : result.msg;
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
