/*
 * Builds the account settings screen from a user-info bean and sends row taps on to other windows
 * through WindowNavigator. The constructor inflates the layout, and initViews() then looks up each
 * row. It greys out the phone and real-name labels when the bean's flags equal "1", and hides the
 * cancel row when the game info turns it off. onClick compares the clicked id with each row in
 * turn and pushes the matching window. The callbacks passed to those windows repaint the phone or
 * real-name labels when the child window reports back. Each open() call replaces the static layout
 * with a new one.
 */
package aiqu.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.util.MResource;

import aiqu.api.AppUtils;
import aiqu.config.GlobalState;

public class SettingsWindow implements View.OnClickListener {
    private static SettingsWindow instance;
    private static LinearLayout window;

    private LayoutInflater inflater;

    private Context context;
    private RelativeLayout trumpetRow;
    private RelativeLayout passwordRow;
    private RelativeLayout phoneRow;
    private RelativeLayout realRow;
    private RelativeLayout chargeRow;
    /**
     * UnbindPhoneWindow receives this same object and changes its mobile and phone fields, so the
     * callbacks below read the current values rather than a copy.
     */
    private MainfragmentResult.CBean.UinfoBean userInfo;
    private TextView bindStatus;
    private TextView bindReal;
    private TextView bindText;
    private RelativeLayout cancelRow;


    SettingsWindow(Context context, MainfragmentResult.CBean.UinfoBean userInfo) {
        this.context = context;
        this.userInfo=userInfo;

        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        window = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_setting"), null);
        AppUtils.bindTitleBar(this.context, window, "", this);
        initViews();
    }

    /**
     * Both branches construct a new SettingsWindow, which reassigns the static window, so each
     * call returns a newly inflated layout.
     */
    public static LinearLayout open(Context context,MainfragmentResult.CBean.UinfoBean userInfo) {
        if (window == null) {
            instance = new SettingsWindow(context,userInfo);
        } else {
            instance = null;
            window = null;
            instance = new SettingsWindow(context,userInfo);
        }
        return window;
    }


    /**
     * Click listeners go only on the rows that lead somewhere; bind_status, bind_real and
     * bind_text are labels, repainted here and in the callbacks.
     */
    private void initViews() {
        trumpetRow = window.findViewById(MResource.getIdByName(context, "", "trumpet_re"));
        trumpetRow.setOnClickListener(this);
        passwordRow = window.findViewById(MResource.getIdByName(context, "", "password_re"));
        passwordRow.setOnClickListener(this);
        phoneRow = window.findViewById(MResource.getIdByName(context, "", "phone_re"));
        phoneRow.setOnClickListener(this);
        bindStatus = window.findViewById(MResource.getIdByName(context, "", "bind_status"));
        bindReal = window.findViewById(MResource.getIdByName(context, "", "bind_real"));
        bindText = window.findViewById(MResource.getIdByName(context, "", "bind_text"));
        cancelRow = window.findViewById(MResource.getIdByName(context, "", "rl_account_cancel"));
        cancelRow.setOnClickListener(this);
        realRow = window.findViewById(MResource.getIdByName(context, "", "real_re"));
        realRow.setOnClickListener(this);
        // A mobile flag of "1" means a phone is bound, and the label shows the first three and
        // last four characters, e.g. 12345678901 becomes 123****8901. The phone must be at least
        // four characters long for the substrings to work.
        if (userInfo.getMobile().equals("1")) {
            bindStatus.setText(userInfo.getPhone().substring(0,3)+"****"+userInfo.getPhone().substring(userInfo.getPhone().length()-4,userInfo.getPhone().length()));
            bindStatus.setTextColor(Color.parseColor("#999999"));
            bindText.setText("");
        }
        // This comes after the listener is attached, because setOnClickListener makes a view
        // clickable again and would undo setClickable(false) if it ran later.
        if (userInfo.getId_card().equals("1")){
            realRow.setClickable(false);
            bindReal.setTextColor(Color.parseColor("#999999"));
            bindReal.setText("");
        }
        chargeRow = window.findViewById(MResource.getIdByName(context, "", "charge_re"));
        chargeRow.setOnClickListener(this);
        // cancellation_show comes from the shared game info; when it is false the account-cancel
        // row is set to GONE and takes no space.
        if (!GlobalState.gameInfo.cancellation_show){
            cancelRow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(context, "", "back")) {
            WindowNavigator.back();
        }
        if (v.getId() == MResource.getIdByName(context, "", "close")) {
            WindowNavigator.close();
        }
        if (trumpetRow.getId() == v.getId()) {
            // The sub-account window gets a callback that ignores the result it reports.
            HamePageMessage hamepageBundleMessage = new HamePageMessage() {
                @Override
                public void sendMessage(boolean success) {

                }
            };
            WindowNavigator.show(TrumpetWindow.open(context,hamepageBundleMessage));
        }
        if (cancelRow.getId() == v.getId()) {
            // Account cancellation opens in a web window, with the shared username appended as a
            // query parameter.
            WindowNavigator.show(WebWindow.show(context,"","http://h5.example/#/AccountCancel?username="+ GlobalState.userInfo.username));
        }
        if (passwordRow.getId() == v.getId()) {
           WindowNavigator.show(PasswordWindow.show(context));
        }
        if (phoneRow.getId() == v.getId()) {
            // A bound phone leads to the unbind flow and an unbound one to the bind flow; both
            // callbacks repaint the same two labels.
            if (userInfo.getMobile().equals("1")) {
                WindowNavigator.show(UnbindPhoneWindow.open(context, userInfo, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean success) {
                        // On success the bean's phone is masked again the same way initViews does
                        // it; otherwise the status label turns the highlight colour #FF6A4D.
                        if (success) {
                            bindStatus.setText(userInfo.getPhone().substring(0, 3) + "****" + userInfo.getPhone().substring(userInfo.getPhone().length() - 4, userInfo.getPhone().length()));
                            bindText.setText("");
                            bindStatus.setTextColor(Color.parseColor("#999999"));
                        }else {
                            bindStatus.setText("");
                            bindText.setText("");
                            bindStatus.setTextColor(Color.parseColor("#FF6A4D"));
                        }
                    }
                }));
            } else {
                WindowNavigator.show(PhoneBindWindow.show(context,userInfo, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean success) {
                        // Only success repaints here; without it the labels stay as they were.
                        if (success){
                            bindStatus.setText(userInfo.getPhone().substring(0, 3) + "****" + userInfo.getPhone().substring(userInfo.getPhone().length() - 4, userInfo.getPhone().length()));
                            bindText.setText("");
                            bindStatus.setTextColor(Color.parseColor("#999999"));
                        }
                    }
                }));
            }
        }
        if (realRow.getId() == v.getId()) {
            HamePageMessage hamepageBundleMessage = new HamePageMessage() {
                @Override
                public void sendMessage(boolean success) {
                    // Applies the same disabled, greyed look that initViews gives an account that
                    // is already verified.
                    if (success) {
                        realRow.setClickable(false);
                        bindReal.setTextColor(Color.parseColor("#999999"));
                        bindReal.setText("");
                    }
                }
            };
            WindowNavigator.show(RealNameWindow.open(context,hamepageBundleMessage));

        }
        if (chargeRow.getId() == v.getId()) {
            WindowNavigator.show(RechargeWindow.createWindow(context, null));
        }
    }


}
