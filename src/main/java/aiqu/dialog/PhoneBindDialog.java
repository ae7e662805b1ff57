/*
 * Binds a phone number to the current account in two steps. FetchCodeTask requests a verification
 * code for the entered number and, on success, starts a 60-second countdown on the fetch button.
 * bindPhone then sends the number and the code to SdkApi.bindPhone. On success the number is
 * stored in GlobalState.userInfo.phone and onBindSuccess(true) is called. Both close views dismiss
 * the dialog and call doCancel, and the no-tip view also saves bind_no_tip. The layout is chosen
 * by orientation before initViews looks up its views.
 */
package aiqu.dialog;

import aiqu.api.CodeCountdownTimer;
import aiqu.api.SdCardPrefs;
import aiqu.api.SdkApi;
import aiqu.config.GlobalState;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.IdentifyCallback;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindDialog extends AlertDialog {
    private EditText etPhone, etCode;
    private Button btnGetCode;
    /**
     * Required: it is called without null checks on the success path and on both close paths.
     */
    private IdentifyCallback callback;

    public PhoneBindDialog(Context context, IdentifyCallback callback) {
        super(context);
        this.callback = callback;
    }

    private void initViews() {
        etPhone = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "phone_et"));
        etCode = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "yzm_et"));
        btnGetCode = (Button) findViewById(MResource.getIdByName(getContext(), "id", "btn_get_identifycode"));
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the number's format is not validated in this
                // code.
                if (!etPhone.getText().toString().equals("")) {
                    new FetchCodeTask().execute();
                } else {
                    Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(MResource.getIdByName(getContext(), "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etPhone.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_LONG).show();
                } else if (etCode.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_LONG).show();
                } else {
                    bindPhone();
                }
            }
        });
    }

    /**
     * Runs the code request on a worker thread and reports the outcome on the main thread. Each
     * click that passes the check starts a new task.
     */
    private class FetchCodeTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... voids) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("b", etPhone.getText().toString());
                // The JSON sent to verifyCode holds b as the phone number, z as GlobalState.appId
                // and c as the fixed string "4".
                obj.put("z", GlobalState.appId);
                obj.put("c", "4");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return SdkApi.getInstance(getContext()).verifyCode(obj.toString());
        }

        @Override
        protected void onPostExecute(ResultCode code) {
            super.onPostExecute(code);
            // The result is used without a null check. A code of 1 starts the countdown and shows
            // a success toast.
            if (code.code == 1) {
                // 60 * 1000 ms in total with 1000 ms ticks gives 60 one-second ticks, driven by
                // CodeCountdownTimer on btnGetCode.
                new CodeCountdownTimer(getContext(), btnGetCode, 60 * 1000, 1000).start();
                Toast.makeText(getContext(), "获取验证码成功,请查看手机!", Toast.LENGTH_LONG).show();
            } else {
                // Falls back to a fixed parameter-error message when the server sends no msg.
                Toast.makeText(getContext(), code.msg == null ? "参数错误" : code.msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void bindPhone() {
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                // Both fields are read on the worker thread at the moment the request is sent.
                return SdkApi.getInstance(getContext()).bindPhone(etPhone.getText().toString(), etCode.getText().toString());
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                super.onPostExecute(result);
                // A null result shows nothing and leaves the dialog open.
                if (result != null) {
                    if (result.getA().equals("1")) {
                        Toast.makeText(getContext(), "绑定成功", Toast.LENGTH_LONG).show();
                        // The phone field is read again after the request, so the stored value is
                        // whatever the field holds now. This path does not dismiss the dialog.
                        GlobalState.userInfo.phone = etPhone.getText().toString();
                        callback.onBindSuccess(true);
                    } else {
                        // Shows the server's message from getB(), or a generic failure text when
                        // it is null.
                        Toast.makeText(getContext(), result.getB() != null ? result.getB() : "获取结果失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape selects the horizontal layout and every other orientation selects the vertical
        // one. Both layouts must contain the same view ids.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(MResource.getIdByName(getContext(), "layout", "dialog_phone_bind_horizontal"));
        } else {
            setContentView(MResource.getIdByName(getContext(), "layout", "dialog_phone_bind_vertical"));
        }
        findViewById(MResource.getIdByName(getContext(), "id", "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.doCancel();
            }
        });
        findViewById(MResource.getIdByName(getContext(), "id", "tv_no_tip")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Saves the choice as bind_no_tip = "1" before the callback is told the user
                // cancelled.
                SdCardPrefs.getInstance(getContext()).putValue("bind_no_tip", "1");
                callback.doCancel();
            }
        });
        initViews();
    }
}
