/*
 * Real-name verification dialog. The user types a name and an ID number, and confirm sends them
 * with the current user name and game id to SdkApi.checkIdCard on a background thread. On success
 * the server's verified flag and age are copied into GlobalState.userInfo and the callback's
 * onBindSuccess is called. On failure those fields are reset and the server message is toasted.
 * The cancel button only calls the callback's doCancel, so setCallback must be called before
 * either button can be pressed. A third button opens a promotional prompt that leads to another
 * installed app or to a web page.
 */
package aiqu.dialog;

import aiqu.api.AppUtils;
import aiqu.api.SdkApi;
import aiqu.config.GlobalState;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valnonor.sdk.domain.IdentifyCallback;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyDialog extends AlertDialog {
    /**
     * Kept for layout inflation, resource lookups, toasts and starting activities, including from
     * the background task.
     */
    private Context context;
    private Button btnCancel;
    private Button btnConfirm;
    private Button btnFetch;
    private EditText etName;
    private EditText etIdCard;
    /**
     * Assigned only through setCallback and used without a null check on both the success path and
     * the cancel path.
     */
    private IdentifyCallback callback;

    public void setCallback(IdentifyCallback callback) {
        this.callback = callback;
    }

    public IdentifyDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with a null parent, so its root attributes that depend on a
        // parent are not applied before it is handed to setContentView.
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "valnonor_indentify"), null);
        setContentView(view);
        etName = (EditText) view.findViewById(MResource.getIdByName(context, "id", "et_username"));
        etIdCard = (EditText) view.findViewById(MResource.getIdByName(context, "id", "et_identify"));
        btnCancel = (Button) view.findViewById(MResource.getIdByName(context, "id", "btn_cancel"));
        // One shared listener class serves both cancel and confirm and tells them apart by view
        // id.
        btnCancel.setOnClickListener(new ButtonClickListener());
        btnConfirm = (Button) view.findViewById(MResource.getIdByName(context, "id", "btn_in"));
        btnConfirm.setOnClickListener(new ButtonClickListener());
        btnFetch = (Button) view.findViewById(MResource.getIdByName(context, "id", "btn_get"));
        btnFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fetch button shows a promo prompt; confirming opens the box app if it is
                // installed, and otherwise opens the web page tagged with the cps name.
                DialogUtil.popupWarmPromptDialog(context, true, false, "去领取首充", "完成实名认证即可领取200元抵用券\n" +
                        "更有送648充值卡，详情请点击去领取按钮", "去领取", "关闭", new DialogUtil.DialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        if (AppUtils.isPackageInstalled(context, "com.box.aiqu5536")) {
                            Intent intent = new Intent();
                            // An explicit component starts one named activity of the other app
                            // directly, with the extra type set to 1.
                            intent.setComponent(new ComponentName("com.box.aiqu5536", "com.box.aiqu5536.activity.main.MainActivity"));
                            intent.putExtra("type", 1);
                            intent.setAction("android.intent.action.VIEW");
                            // SINGLE_TOP together with CLEAR_TOP reuses an existing instance of
                            // that activity instead of stacking a new one on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } else {
                            // Fallback when the package is not installed: an ACTION_VIEW on a web
                            // address that carries GlobalState.cpsName as the tgid query
                            // parameter, so the system routes it to a browser.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse("https://m.gamebox.example/box?tgid=" + GlobalState.cpsName));
                            context.startActivity(intent);
                        }


                    }
                });
            }
        });
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The ids exist only as MResource lookups, so each click resolves them by name again
            // before comparing.
            int id = v.getId();
            if (id == MResource.getIdByName(context, "id", "btn_in")) {
                // The empty checks use exact equality, so input made only of spaces passes both
                // checks and is sent unchanged.
                if (etName.getText().toString().equals("")) {
                    Toast.makeText(context, "请填写真实姓名", Toast.LENGTH_LONG).show();
                } else if (etIdCard.getText().toString().equals("")) {
                    Toast.makeText(context, "请填写身份证号", Toast.LENGTH_LONG).show();
                } else {
                    new AsyncTask<Void, Void, ResultCode>() {
                        // Silences the lint warning for reading the EditText text inside
                        // doInBackground, which runs off the main thread.
                        @SuppressLint("WrongThread")
                        @Override
                        protected ResultCode doInBackground(Void... voids) {
                            JSONObject object = new JSONObject();
                            try {
                                // GlobalState.userInfo must be non-null here. If a JSONException
                                // is thrown it is only printed, and the request still goes out
                                // with whatever keys were already put.
                                object.put("i", GlobalState.userInfo.username);
                                object.put("r", etName.getText().toString());
                                object.put("id", etIdCard.getText().toString());
                                object.put("g", GlobalState.gameId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The network call runs on the AsyncTask worker thread. Its ResultCode
                            // is delivered to onPostExecute on the main thread.
                            return SdkApi.getInstance(context).checkIdCard(object.toString());
                        }

                        @Override
                        protected void onPostExecute(ResultCode result) {
                            super.onPostExecute(result);
                            // The result is used without a null check. A code of 1 is the only
                            // success case.
                            if (result.code == 1) {
                                GlobalState.userInfo.isRz = result.isRz;
                                GlobalState.userInfo.age = result.age;
                                // The callback receives the server's isRz value rather than a
                                // fixed true.
                                callback.onBindSuccess(result.isRz);
                            } else {
                                // Any other code clears the cached verification: isRz becomes
                                // false and age becomes -1.
                                GlobalState.userInfo.isRz = false;
                                GlobalState.userInfo.age = -1;
                                Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();

                }
            }
            if (id == MResource.getIdByName(context, "id", "btn_cancel")) {
                // Cancel does not dismiss this dialog itself. Only doCancel is called.
                callback.doCancel();
            }
        }
    }

}
