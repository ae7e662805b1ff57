/*
 * Shows a screen for unbinding the user's phone with an SMS code. The send button requests a code
 * for the bean's phone and starts a 60-second countdown on success, and the submit button sends
 * the entered code through unbindPhone. When the result code is 1, the shared user-info bean is
 * marked unbound and a BindPhoneWindow is pushed with the same code. That window's result is
 * forwarded to the caller's callback, followed by WindowNavigator.back(). Each open() call
 * inflates a new layout into the static field.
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

import com.valnonor.sdk.domain.CodeDataMsgResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

import aiqu.api.AppUtils;
import aiqu.api.CodeCountdownTimer;
import aiqu.api.SdkApi;
import aiqu.bindphone.BindPhoneWindow;
import aiqu.config.GlobalState;

public class UnbindPhoneWindow implements View.OnClickListener {
    private static UnbindPhoneWindow instance;
    private static LinearLayout window;

    private LayoutInflater inflater;

    private Context context;
    private Button sendCodeButton;
    private TextView submitButton;
    private EditText codeEdit;
    /**
     * The same object the caller holds; a successful unbind writes mobile "0" to it and clears its
     * phone.
     */
    private MainfragmentResult.CBean.UinfoBean userInfo;
    private HamePageMessage messageCallback;

    UnbindPhoneWindow(Context context,MainfragmentResult.CBean.UinfoBean userInfo, HamePageMessage messageCallback) {
        this.context = context;
        this.messageCallback=messageCallback;
        this.userInfo=userInfo;

        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        window = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_unbind"), null);
        AppUtils.bindTitleBar(this.context, window, "", this);
        initViews();
    }

    /**
     * Both branches construct a new UnbindPhoneWindow, so each call returns a newly inflated
     * layout.
     */
    public static LinearLayout open(Context context, MainfragmentResult.CBean.UinfoBean userInfo, HamePageMessage messageCallback) {
        if (window == null) {
            instance = new UnbindPhoneWindow(context, userInfo,messageCallback);
        } else {
            instance = null;
            window = null;
            instance = new UnbindPhoneWindow(context, userInfo, messageCallback);
        }
        return window;
    }

    /**
     * The code field is read on the worker thread, and the username comes from GlobalState rather
     * than from the bean.
     */
    private void unbindPhone() {
        new AsyncTask<Void, Void, CodeDataMsgResult>() {
            @Override
            protected CodeDataMsgResult doInBackground(Void... voids) {
                return SdkApi.getInstance(context).unbindPhone(GlobalState.userInfo.username,
                        codeEdit.getText().toString());
            }

            @Override
            protected void onPostExecute(CodeDataMsgResult result) {
                // A null result shows nothing at all; any non-null result shows its message, after
                // the bind window has been pushed when the code is 1.
                if (result != null) {
                    if (result.getCode() == 1) {
                        // The bean is marked unbound before the bind window is created with it.
                        userInfo.setMobile("0");
                        userInfo.setPhone("");
                        // The code that was entered is passed on to the bind window. Its callback
                        // forwards success to this window's caller and then calls
                        // WindowNavigator.back().
                        WindowNavigator.show(BindPhoneWindow.createWindow(context, userInfo, codeEdit.getText().toString(), new HamePageMessage() {
                            @Override
                            public void sendMessage(boolean success) {
                                messageCallback.sendMessage(success);
                                WindowNavigator.back();
                            }
                        }));

                    }
                    Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }.execute();
    }

    private void initViews() {
        codeEdit = window
                .findViewById(MResource.getIdByName(context, "", "yzm_et"));
        sendCodeButton = (Button) window
                .findViewById(MResource.getIdByName(context, "",
                        "btn_get_identifycode"));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendCodeTask().execute();

            }
        });
        submitButton = (TextView) window
                .findViewById(MResource.getIdByName(context, "",
                        "sumbit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty code field, a toast is shown and no request is sent.
                if (codeEdit.getText().toString().equals("")) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                unbindPhone();
            }
        });
        // Shows the bound number as its first three characters, four asterisks and its last four
        // characters, e.g. 12345678901 becomes 123****8901; the phone must be at least four
        // characters long.
        TextView phone = window
                .findViewById(MResource.getIdByName(context, "",
                        "phone"));
        phone.setText(""+userInfo.getPhone().substring(0,3)+"****"+userInfo.getPhone().substring(userInfo.getPhone().length()-4,userInfo.getPhone().length()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(context, "", "back")) {
            WindowNavigator.back();
        }
        if (v.getId() == MResource.getIdByName(context, "", "close")) {
            WindowNavigator.close();
        }
    }

    /**
     * Requests a verification code for the bean's phone using the keys b, z and c, where c is the
     * fixed value "7".
     */
    private class SendCodeTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... voids) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("b", userInfo.getPhone());
                jsonObject.put("z", GlobalState.appId);
                jsonObject.put("c", "7");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return SdkApi.getInstance(context).verifyCode(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            super.onPostExecute(resultCode);
            // On code 1, a CodeCountdownTimer is started on the send button with 60000 ms in total
            // and 1000 ms ticks, which gives 60 one-second steps. The return then skips the
            // failure toast. Any other code shows the server message, with a null msg replaced
            // before the toast.
            if (resultCode.code == 1) {
                new CodeCountdownTimer(context, sendCodeButton,
                        60000L, 1000L).start();
                Toast.makeText(context, "\u83b7\u53d6\u9a8c\u8bc1\u7801\u6210\u529f,\u8bf7\u67e5\u770b\u624b\u673a!", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(context, resultCode.msg == null ? "" : resultCode.msg, Toast.LENGTH_SHORT).show();
        }
    }
}
