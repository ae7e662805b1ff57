/*
 * Shows an editable rebate application for one record from the rebate list and submits it. The
 * constructor stores the record and callback, inflates window_rabate_sumbit and calls bindViews.
 * bindViews fills read-only fields from the record and prefills server name, role name and role
 * id. Submit checks the two required fields, then submitRebate sends the record's time, amount and
 * getXiaohao() together with the form values through SdkApi.submitFanli. On a "1" result the
 * callback receives true and the window navigates back. show() always builds a new instance held
 * in static fields.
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
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.RatabeListResult;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import aiqu.api.AppUtils;
import aiqu.api.SdkApi;

class RebateSubmitWindow implements View.OnClickListener {

    private static RebateSubmitWindow instance;
    private static LinearLayout windowView;
    private TextView gameNameView;
    private TextView userNameView;
    private TextView chargeTimeView;
    private TextView chargeMoneyView;

    // 填写项
    private EditText serverNameField;
    private EditText roleNameField;
    private EditText roleIdField;
    private EditText expField;

    private Context context;
    private LayoutInflater inflater;

    /**
     * The record being applied for, and the listener told about a "1" submit result; RebateWindow
     * passes a callback that clears and reloads its list when given true.
     */
    private RatabeListResult.CBean rebateItem;
    private HamePageMessage callback;

    public RebateSubmitWindow(Context context, RatabeListResult.CBean rebateItem, HamePageMessage callback) {
        this.context = context;
        this.rebateItem = rebateItem;
        this.callback = callback;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_rabate_sumbit"), null);
        AppUtils.bindTitleBar(context,windowView,"",this);

        bindViews();
    }

    public static LinearLayout show(Context context, RatabeListResult.CBean rebateItem, HamePageMessage callback) {
        if (windowView == null) {
            instance = new RebateSubmitWindow(context,rebateItem,callback);
            return windowView;
        }

        windowView = null;
        instance = null;

        instance = new RebateSubmitWindow(context,rebateItem,callback);
        return windowView;
    }

    private void bindViews(){
        if(context == null) {
            Logger.msg("");
        }
        gameNameView = (TextView) windowView.findViewById(MResource.getIdByName(context, "", "game_name"));
        userNameView = (TextView) windowView.findViewById(MResource.getIdByName(context, "", "user_name"));
        chargeTimeView = (TextView) windowView.findViewById(MResource.getIdByName(context, "", "charge_time"));
        chargeMoneyView = (TextView) windowView.findViewById(MResource.getIdByName(context, "", "charge_money"));
        serverNameField = (EditText) windowView.findViewById(MResource.getIdByName(context, "", "server_name"));
        roleNameField = (EditText) windowView.findViewById(MResource.getIdByName(context, "", "role_name"));
        roleIdField = (EditText) windowView.findViewById(MResource.getIdByName(context, "", "role_id"));
        expField = (EditText) windowView.findViewById(MResource.getIdByName(context, "", "exp"));

        // Game, account, time and amount are display-only; server name, role name and role id are
        // prefilled from the record and stay editable, while the exp field starts empty.
        gameNameView.setText(rebateItem.getGamename());
        userNameView.setText(rebateItem.getXiaohao());
        chargeTimeView.setText(rebateItem.getTime());
        // Appending "" converts the amount to its String form for setText.
        chargeMoneyView.setText(rebateItem.getUser_amount() + "");
        serverNameField.setText(rebateItem.getZonename());
        roleNameField.setText(rebateItem.getRolename());
        roleIdField.setText(rebateItem.getRoleid());

        windowView.findViewById(MResource.getIdByName(context, "", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Server name and role name are required; role id and exp may be empty and are
                // then sent as empty strings.
                if(serverNameField.getText().toString().equals("")) {
                    Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
                } else if(roleNameField.getText().toString().equals("")) {
                    Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
                } else {
                    submitRebate();
                }
            }
        });
    }
    private void submitRebate(){
        new AsyncTask<Void,Void,ABCResult>(){
            @Override
            protected ABCResult doInBackground(Void... voids) {
                // Arguments go in the order time, amount as a String, server name, role id, role
                // name, exp, account; note that role id comes before role name here.
                return SdkApi.getInstance(context).submitFanli(rebateItem.getTime(), "" + rebateItem.getUser_amount(),
                        serverNameField.getText().toString(), roleIdField.getText().toString(), roleNameField.getText().toString(), expField.getText().toString(), rebateItem.getXiaohao());
            }

            @Override
            protected void onPostExecute(ABCResult abcResult) {
                // Both non-null outcomes toast getB(); only getA() equal to "1" also calls the
                // callback and navigates back, and a null result does nothing, leaving the form as
                // filled.
                if(abcResult != null && abcResult.getA().equals("1")){
                    Toast.makeText(context,abcResult.getB(),Toast.LENGTH_SHORT).show();
                    callback.sendMessage(true);
                    WindowNavigator.back();
                } else if (abcResult != null) {
                    Toast.makeText(context,abcResult.getB(),Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        // Each id is compared separately; clicks on other views fall through.
        if(view.getId() == MResource.getIdByName(context, "", "back")){
            WindowNavigator.back();
        }
        if(view.getId() == MResource.getIdByName(context, "", "close")){
            WindowNavigator.close();
        }
    }
}
