/*
 * Builds a phone-binding panel from the window_phone_bind layout and returns its root view for
 * display. The user enters a phone number and requests a code through SendCodeTask, which calls
 * SdkApi.verifyCode and starts a countdown on the send button. Phone and code are then submitted
 * through submitBind, which calls SdkApi.bindPhone. On a "1" result, submitBind writes the phone
 * into the UinfoBean passed to show(), calls the HamePageMessage callback with true and navigates
 * back. show() always constructs a new instance stored in static fields.
 */
package aiqu.dialog2;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.MResource;

import aiqu.api.AppUtils;
import aiqu.api.CodeCountdownTimer;
import aiqu.api.SdkApi;
import aiqu.config.GlobalState;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindWindow implements View.OnClickListener{

    private static PhoneBindWindow instance;
    private static LinearLayout windowView;
    private Context context;

    private TextView usernameView;
    private EditText phoneField;
    private EditText codeField;
    private Button sendCodeButton;

    private LayoutInflater inflater;
    /**
     * Callback and user record supplied by show(); both are used only after a "1" bind result, to
     * update the caller's record in place and tell it to refresh.
     */
    private HamePageMessage messageCallback;
    private MainfragmentResult.CBean.UinfoBean userInfo;

     PhoneBindWindow(Context context, HamePageMessage callback, MainfragmentResult.CBean.UinfoBean userInfo) {
        this.context = context;
        this.userInfo = userInfo;
        messageCallback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_phone_bind"), null);
        AppUtils.bindTitleBar(context,windowView,"",this);

        bindViews();
    }

    public static LinearLayout show(Context context, MainfragmentResult.CBean.UinfoBean userInfo, HamePageMessage callback) {
        if (windowView == null) {
            instance = new PhoneBindWindow(context,callback,userInfo);
            return windowView;
        }
        windowView = null;
        instance = null;

        instance = new PhoneBindWindow(context,callback,userInfo);
        return windowView;
    }

    private void bindViews() {
        // 手机号
        phoneField = (EditText) windowView.findViewById(MResource.getIdByName(context, "", "phone_et"));
        // 验证码
        codeField = (EditText)windowView.findViewById(MResource.getIdByName(context,"","yzm_et"));
        // 用户名称
        usernameView = (TextView)windowView.findViewById(MResource.getIdByName(context, "", "username"));
        // The displayed name comes from GlobalState.userInfo, not from the userInfo passed in;
        // concatenating with "" turns the value into a String for setText.
        usernameView.setText(GlobalState.userInfo.username + "");

        // 获取验证码
        sendCodeButton = (Button) windowView.findViewById(MResource.getIdByName(context, "", "btn_get_identifycode"));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty phone field is rejected here; the format is not checked, so any
                // non-empty text is sent to verifyCode.
                if(!phoneField.getText().toString().equals("")){
                    new SendCodeTask().execute();
                }else {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_LONG).show();
                }
            }

        });

        // 提交按钮
        windowView.findViewById(MResource.getIdByName(context, "", "sumbit")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Phone, then code, must be non-empty; the first empty field stops with a toast
                // and nothing is sent.
                if(phoneField.getText().toString().equals("")) {
                    Toast.makeText(context,"请输入手机号",Toast.LENGTH_LONG).show();
                } else if(codeField.getText().toString().equals("")) {
                    Toast.makeText(context,"",Toast.LENGTH_LONG).show();
                } else {
                    submitBind();
                }
            }
        });
    }

    /**
     * 提交绑定
     */
    private void submitBind() {
            // The phone is captured on the UI thread before the task starts, and this copy, not
            // the field's later text, is what gets stored in userInfo after the bind.
            final String phone = phoneField.getText().toString();
            new AsyncTask<Void, Void, ABCResult>() {
                @Override
                protected ABCResult doInBackground(Void... voids) {
                    return SdkApi.getInstance(context).bindPhone(phoneField.getText().toString(), codeField.getText().toString());
                }

                @Override
                protected void onPostExecute(ABCResult result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        if(result.getA().equals("1")) {
                            Toast.makeText(context, "", Toast.LENGTH_LONG).show();
                            // The caller's UinfoBean is updated before sendMessage(true), so the
                            // callback already sees the new mobile flag and phone when it runs.
                            userInfo.setMobile("1");
                            userInfo.setPhone(phone);

                            messageCallback.sendMessage(true);
                            WindowNavigator.back();
                        } else {
                            Toast.makeText(context, result.getB() != null ? result.getB() : "", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }.execute();
    }

    /**
     * 获取验证码任务
     */
    private class SendCodeTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... params) {
            // The request body is a JSON string with the phone under "b", GlobalState.appId under
            // "z" and the constant "4" under "c".
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("b", phoneField.getText().toString());
                jsonObject.put("z", GlobalState.appId);
                jsonObject.put("c", "4");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return SdkApi.getInstance(context).verifyCode(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            if (resultCode.code == 1) {
                // Only a code of 1 starts the countdown: the timer gets the send button with a
                // 60000 ms length and a 1000 ms tick, which is sixty one-second ticks.
                new CodeCountdownTimer(context, sendCodeButton, 60000L, 1000L).start();
                Toast.makeText(context, "获取验证码成功,请查看手机!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, resultCode.msg != null ? resultCode.msg : "", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == MResource.getIdByName(context, "", "back")){
            WindowNavigator.back();
        }
        if(view.getId() == MResource.getIdByName(context, "", "close")){
            WindowNavigator.close();
        }
    }
}
