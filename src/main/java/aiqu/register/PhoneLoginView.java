/*
 * Builds the phone login panel: the user enters a phone number, requests an SMS code, then submits
 * phone and code to SdkApi.phoneRegister. Both network calls run in AsyncTasks; the request
 * happens on a worker thread and the result is handled on the UI thread. A successful send starts
 * a 60 second countdown on the code button. On a successful registration that returns a password,
 * the local saved account is replaced unless in debug mode, a success dialog is shown, and the
 * LoginCallback fires after its save button is tapped; without a password the callback fires at
 * once.
 */
package aiqu.register;

import aiqu.api.AppUtils;
import aiqu.api.CodeCountdownTimer;
import aiqu.api.ScreenshotUtil;
import aiqu.api.SdkApi;
import aiqu.config.GlobalState;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.game.GameReportHelper;
import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:手机登录
 */
public class PhoneLoginView {
    private Activity activity;

    private View rootView;

    private EditText codeInput, phoneInput;
    private Button getCodeButton;   // 获取验证码
    private TextView submitButton;
    private ImageView agreeCheckBox;
    private TextView privacyLink;  // 隐私政策
    private TextView userAgreementLink; // 用户协议

    private ImageView clearPhoneButton; // 清除手机号
    /**
     * Starts false, so submit is refused until the agreement toggle is tapped.
     */
    private boolean agreed = false;

    private LoginCallback callback;

    public interface LoginCallback {
        /**
         * Receives the account fields from the server result, the phone number typed in, the isRz
         * flag and the whole ResultCode.
         */
        void onLogin(String username, String password, String phone, boolean isRz, ResultCode resultCode);
    }

    public PhoneLoginView(final Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        rootView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "login_phone"), null);

        getCodeButton = (Button) rootView.findViewById(MResource.getIdByName(activity, "id", "btn_get_identifycode"));
        codeInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_yzm"));
        phoneInput = (EditText) rootView.findViewById(MResource.getIdByName(activity, "id", "et_phone"));

        submitButton = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order agreement, code, phone, and only the first failure is shown.
                if (!agreed) {
                    Toast.makeText(activity, "请先同意用户隐私协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (codeInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入手机的验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (phoneInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请填写手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Inputs are passed untrimmed.
                register(phoneInput.getText().toString(), codeInput.getText().toString());
            }
        });

        agreeCheckBox = (ImageView) rootView.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (agreed) {
                    agreed = false;
                    agreeCheckBox.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_corner_square"));
                } else {
                    agreed = true;
                    agreeCheckBox.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_crossout"));
                }
            }
        });

        userAgreementLink = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement"));
        userAgreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent showIntent = new Intent(activity, FloatWebActivity.class);
                showIntent.putExtra("title", "用户协议");
                showIntent.putExtra("url", "https://oss.gameportal.example/xieyi/yhxy.html");
                activity.startActivity(showIntent);
            }
        });

        privacyLink = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "tv_privacy"));
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent showIntent = new Intent(activity, FloatWebActivity.class);
                showIntent.putExtra("title", "隐私政策");
                showIntent.putExtra("url", "https://oss.gameportal.example/xieyi/ysxy.html");
                activity.startActivity(showIntent);
            }
        });

        // 获取验证码监听事件
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked before the request; the number's format is left to the
                // server.
                if (phoneInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    sendCode(phoneInput.getText().toString());
                }
            }
        });

        clearPhoneButton = (ImageView) rootView.findViewById(MResource.getIdByName(activity, "id", "iv_clear"));
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneInput.setText("");
                // Hides the button at once; the TextWatcher below would also hide it once the text
                // is empty.
                clearPhoneButton.setVisibility(View.GONE);
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the phone field has text.
                if (TextUtils.isEmpty(editable.toString())) {
                    clearPhoneButton.setVisibility(View.GONE);
                } else {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // 发送手机获取验证码
    private void sendCode(String phone) {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // Builds the request body with the phone, the app id and a fixed "4" under
                // single-letter keys.
                JSONObject jo = new JSONObject();
                try {
                    jo = new JSONObject();
                    jo.put("b", phone);
                    jo.put("z", GlobalState.appId);
                    jo.put("c", "4");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return SdkApi.getInstance(activity).verifyCode(jo.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Code 1 is success; any other code shows the server message, or a fallback when
                // it has none.
                if (resultCode.code == 1) {
                    // 开始60s计时
                    CodeCountdownTimer codeCountdownTimer = new CodeCountdownTimer(activity, getCodeButton, 60000, 1000);
                    codeCountdownTimer.start();
                    Toast.makeText(activity, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
                } else {
                    String msg = resultCode.msg == null ? "参数错误" : resultCode.msg;
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    //手机注册
    private void register(final String  phone, final String code){
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // Combines the phone and code with device data, game id, device id, channel name
                // and app id from GlobalState into one JSON body.
                JSONObject jo = new JSONObject();
                try {
                    jo = new JSONObject();
                    jo.put("z", phone);
                    jo.put("c", GlobalState.deviceMsg.device);
                    jo.put("d", GlobalState.gameId);
                    jo.put("e", AppUtils.getDeviceId(activity));
                    jo.put("f", GlobalState.cpsName);
                    jo.put("x", GlobalState.appId);
                    jo.put("h", GlobalState.deviceMsg.deviceinfo);
                    jo.put("i", code);
                    jo.put("isSimulator", GlobalState.deviceMsg.isSimulator);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return SdkApi.getInstance(activity).phoneRegister(jo.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                if (resultCode != null) {
                    // Code -7 means the number is already registered and is reported without
                    // logging in.
                    if (resultCode.code == -7) {
                        Toast.makeText(activity, "此手机号已经注册过!", Toast.LENGTH_SHORT).show();
                    } else if (resultCode.code == 1) {
                        // 注册成功，显示注册信息对话框
                        GameReportHelper.onEventRegister("phone_register", true);


                        // Whether the server returned a password decides between the success
                        // dialog and an immediate login.
                        if (!TextUtils.isEmpty(resultCode.password)) {
                            //判断数据库是否存在改账号的信息
                            boolean findOut = UserLoginInfoDao.getInstance(activity).findUserLoginInfoByName(resultCode.username);
                            // Deleting first leaves at most one saved row for this username once
                            // the new one is written.
                            if (findOut) {//如果数据库存在改账号的信息，就删除
                                UserLoginInfoDao.getInstance(activity).deleteUserLoginByName(resultCode.username);
                            }
                            // In debug mode the new account is not stored locally.
                            if (!GlobalState.debugMode) {
                                UserLoginInfoDao.getInstance(activity).saveUserLoginInfo(resultCode.username, resultCode.password);
                            }
                            RegisterSuccessDialog rsd = new RegisterSuccessDialog(activity, "手机号注册成功", resultCode.username, resultCode.password);
                            rsd.setOnSaveListener(new RegisterSuccessDialog.OnSaveClickListener() {
                                @Override
                                public void onSaveClick(View view) {
                                    /* 存图 */
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        Bitmap bitmap = ScreenshotUtil.captureView(view);
                                        ScreenshotUtil.saveBitmapToGallery(activity, bitmap);
                                    }
                                    // In the code shown, the dialog path reaches the login
                                    // callback only through this save click.
                                    callback.onLogin(resultCode.username, resultCode.password, phone,resultCode.isRz, resultCode);
                                }
                            });
                            rsd.show();
                        } else {
                            // No password came back, so the login goes ahead with no dialog and
                            // nothing saved.
                            callback.onLogin(resultCode.username, resultCode.password, phone,resultCode.isRz, resultCode);
                        }

                    } else {
                        // Any other code shows the server's message as is.
                        Toast.makeText(activity, resultCode.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached only when the API returned null, so the fallback text is the one
                    // shown.
                    String msg = resultCode != null ? resultCode.msg : "服务器内部错误，请您联系客服";
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * The host adds this view to its own layout.
     */
    public View getRootView() {
        return this.rootView;
    }
}
