/*
 * Builds the phone-binding form (a number field, a code field, a button that requests a
 * verification code, and a submit button) and returns its inflated root view. createWindow always
 * constructs a new instance. The constructor inflates the layout into the static rootView, and
 * that static is what createWindow returns. Requesting a code posts the number on a background
 * AsyncTask and, on code 1, starts a countdown on the button. Submitting sends the number and
 * code. On success it writes the number into the passed user record, signals pageMessage with true
 * and navigates back, while the back button signals false instead.
 */
package aiqu.bindphone;

import aiqu.api.AppUtils;
import aiqu.api.CodeCountdownTimer;
import aiqu.api.SdkApi;
import aiqu.config.GlobalState;
import aiqu.dialog2.WindowNavigator;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneWindow implements View.OnClickListener {
    private Context context;
    private static LinearLayout rootView;
    private static BindPhoneWindow instance;

    private LayoutInflater inflater;

    private MainfragmentResult.CBean.UinfoBean userInfo;
    private String unbindCode;

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;

    private HamePageMessage pageMessage;

    /**
     * Both branches build a new instance; the else branch only clears the statics first. Because
     * the constructor is what assigns rootView, the returned view is always the one inflated
     * during this call.
     */
    public static LinearLayout createWindow(Context con, MainfragmentResult.CBean.UinfoBean user, String unbindCode, HamePageMessage hamePageMessage) {
        if (rootView == null) {
            instance = new BindPhoneWindow(con, user, unbindCode, hamePageMessage);
        } else {
            rootView = null;
            instance = null;
            instance = new BindPhoneWindow(con, user, unbindCode, hamePageMessage);
        }
        return rootView;
    }

    BindPhoneWindow(Context con, MainfragmentResult.CBean.UinfoBean user, String unbindCode, HamePageMessage hamePageMessage) {
        this.context= con;
        this.pageMessage = hamePageMessage;
        this.userInfo = user;
        this.unbindCode = unbindCode;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // rootView must be assigned before initViews runs, since every findViewById there and in
        // AppUtils.bindTitleBar reads this static.
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_unbindtwo"), null);
        initViews();
    }

    private void initViews() {
        AppUtils.bindTitleBar(context, rootView, "", this);

        phoneEdit = (EditText) rootView.findViewById(MResource.getIdByName(context, "", "phone_et"));
        codeEdit = (EditText) rootView.findViewById(MResource.getIdByName(context, "", "yzm_et"));
        getCodeButton = (Button) rootView.findViewById(MResource.getIdByName(context, "", "btn_get_identifycode"));
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneEdit.getText().toString();
                // Only emptiness is checked, not the number's format; the task reads the field
                // again when it runs on the worker thread.
                if (!phoneNumber.equals("")) {
                    new SendCodeTask().execute();
                } else {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(MResource.getIdByName(context, "", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneEdit.getText().toString();
                if (phoneNumber.equals("")) {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                String codeNumber = codeEdit.getText().toString();
                if (codeNumber.equals("")) {
                    // Submission stops here when the code field is empty, so submitBind only runs
                    // with both fields filled.
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitBind();
            }
        });
    }

    private class SendCodeTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... voids) {
            JSONObject json = new JSONObject();
            try {
                // Payload keys are the phone under "b", the app id from GlobalState under "z", and
                // the fixed value "4" under "c".
                json.put("b", phoneEdit.getText().toString());
                json.put("z", GlobalState.appId);
                json.put("c", "4");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return SdkApi.getInstance(context).verifyCode(json.toString());
        }

        @Override
        protected void onPostExecute(ResultCode restResult) {
            super.onPostExecute(restResult);
            // Code 1 counts as success. The countdown runs 60 * 1000 ms in 1000 ms steps, which is
            // 60 ticks on getCodeButton.
            if (restResult.code == 1) {
                CodeCountdownTimer timer = new CodeCountdownTimer(context, getCodeButton, 60 * 1000L, 1000L);
                timer.start();
                Toast.makeText(context, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
            } else {
                String message = restResult.msg;
                // A null server message is replaced so makeText always receives a non-null string.
                if (message == null) {
                    message = "";
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void submitBind(){
        // The number is captured when submit is pressed, and that is the value stored on success;
        // the background call reads both fields again at run time.
        String phone = phoneEdit.getText().toString();

        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                return SdkApi.getInstance(context).bindPhone(phoneEdit.getText().toString(), codeEdit.getText().toString());
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                // A null result shows nothing. Otherwise the server's getB text is toasted whether
                // or not getA was "1".
                if (result != null) {
                    if (result.getA().equals("1")) {
                        // Mutates the caller's user object in place, setting the phone and the
                        // mobile flag to "1".
                        userInfo.setPhone(phone);
                        userInfo.setMobile("1");
                        pageMessage.sendMessage(true);
                        WindowNavigator.back();
                    }
                    Toast.makeText(context, result.getB(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // The two ids are resolved through MResource on each click. The back path reports false
        // before leaving, mirroring the true sent after a successful bind.
        if (v.getId() == MResource.getIdByName(context, "", "back")) {
            pageMessage.sendMessage(false);
            WindowNavigator.back();
        }
        if (v.getId() == MResource.getIdByName(context, "", "close")) {
            WindowNavigator.close();
        }
    }
}
