/*
 * Builds the three pages, stacks them in one FrameLayout and switches between them only by
 * visibility, so text typed on a page survives a tab change. The account page sends a trimmed name
 * to doLogin, which posts a JSON body to SdkApi.login on a background thread. The phone page
 * arrives already signed in, and the register page only fills the account page and goes back to
 * its tab. Both login paths end in onLoginSuccess, which may remember the account, copies the
 * server's answer into GlobalState.userInfo, reports name and token to the game and closes the
 * screen.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import aiqu.api.AppUtils;
import aiqu.api.SdkApi;
import aiqu.config.GlobalState;
import aiqu.register.OrdinaryLoginView;
import aiqu.register.PhoneLoginView;
import aiqu.register.QuickRegisterView;

import com.valnonor.sdk.ValnonorSdk;
import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the account login, phone login and quick register pages under three tabs. A successful
 * login remembers the account, fills GlobalState.userInfo, tells ValnonorSdk.loginListener and
 * finishes.
 */
public class LoginActivity extends Activity {

    /** Called by the account page with the typed (untrimmed) username and password. */
    public interface LoginHandler {
        void login(String username, String password);
    }

    /** Called by the quick register page once the new account has been shown and saved. */
    public interface RegisterCallback {
        void onRegistered(String username, String password);
    }

    /**
     * Parallel arrays indexed 0 to 2 in the same order; selectTab walks pages.length and indexes
     * tabs with the same i, so both must stay the same length.
     */
    private TextView[] tabs;
    private View[] pages;
    private OrdinaryLoginView ordinaryView;
    /**
     * Read and written only on the main thread: set in doLogin and cleared in onPostExecute.
     */
    private boolean loggingIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_login"));

        // Kept in a field because the register callback below writes the new account into it.
        ordinaryView = new OrdinaryLoginView(this, new LoginHandler() {
            @Override
            public void login(String username, String password) {
                doLogin(username.trim(), password);
            }
        });
        PhoneLoginView phoneView = new PhoneLoginView(this, new PhoneLoginView.LoginCallback() {
            @Override
            public void onLogin(String username, String password, String phone, boolean isRz, ResultCode resultCode) {
                // The phone register call has already signed the account in.
                GlobalState.userInfo.phone = phone;
                onLoginSuccess(username, password, resultCode);
            }
        });
        // Registering does not sign in: the new name and password are put into the account page
        // and that tab is shown, so the person still taps login.
        QuickRegisterView registerView = new QuickRegisterView(this, new RegisterCallback() {
            @Override
            public void onRegistered(String username, String password) {
                ordinaryView.fillAccount(username, password);
                selectTab(0);
            }
        });

        FrameLayout content = (FrameLayout) findViewById(MResource.getIdByName(this, "id", "fl_login_content"));
        // Order must match tabIds below: position 0 is the account page, 1 the phone page, 2 quick
        // register.
        pages = new View[]{ordinaryView.getRootView(), phoneView.getRootView(), registerView.getRootView()};
        for (View page : pages) {
            content.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        String[] tabIds = {"tab_account", "tab_phone", "tab_register"};
        tabs = new TextView[tabIds.length];
        for (int i = 0; i < tabIds.length; i++) {
            final int index = i;
            tabs[i] = (TextView) findViewById(MResource.getIdByName(this, "id", tabIds[i]));
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        // All three pages were added visible; this hides pages 1 and 2 and colours the first tab.
        selectTab(0);
    }

    /** Shows page index (0 account, 1 phone, 2 quick register) and marks its tab. */
    public void selectTab(int index) {
        // For example, selectTab(1) shows the phone page, hides pages 0 and 2, paints tab_phone
        // orange and the other two grey.
        for (int i = 0; i < pages.length; i++) {
            pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            tabs[i].setTextColor(i == index ? Color.parseColor("#FFFF6A00") : Color.parseColor("#FF333333"));
        }
    }

    private void doLogin(final String username, final String password) {
        // A second tap while a request is out is dropped, not queued.
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // The body uses the short keys the login call reads, plus device fields from
                // GlobalState.deviceMsg and the ids of the game and channel.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("z", username);
                    jo.put("b", password);
                    jo.put("c", GlobalState.deviceMsg.device);
                    jo.put("d", GlobalState.gameId);
                    jo.put("e", AppUtils.getDeviceId(LoginActivity.this));
                    jo.put("f", GlobalState.cpsName);
                    jo.put("x", GlobalState.appId);
                    jo.put("h", GlobalState.deviceMsg.deviceinfo);
                    jo.put("isSimulator", GlobalState.deviceMsg.isSimulator);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Blocking network call, so it runs here rather than on the main thread; a null
                // result is handled in onPostExecute.
                return SdkApi.getInstance(LoginActivity.this).login(jo.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Cleared before either branch, so the person can retry after a failed answer.
                loggingIn = false;
                // Only code 1 counts as success. A null answer or any other code shows a toast and
                // keeps the screen open.
                if (resultCode != null && resultCode.code == 1) {
                    // Prefers the name the server returns and falls back to the typed, trimmed
                    // one.
                    String name = TextUtils.isEmpty(resultCode.username) ? username : resultCode.username;
                    onLoginSuccess(name, password, resultCode);
                } else {
                    // Used when there is no answer at all or the server sent an empty msg.
                    String msg = resultCode == null || TextUtils.isEmpty(resultCode.msg)
                            ? "服务器内部错误，请您联系客服" : resultCode.msg;
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /** result is the server's login answer: isRz, age, the sub-account (data) and the token. */
    private void onLoginSuccess(String username, String password, ResultCode result) {
        // One entry per name; an empty password (phone login of an existing account) is not kept.
        if (!GlobalState.debugMode && !TextUtils.isEmpty(password)) {
            UserLoginInfoDao dao = UserLoginInfoDao.getInstance(this);
            dao.deleteUserLoginByName(username);
            dao.saveUserLoginInfo(username, password);
        }
        // userInfo is filled before the listener runs, so game code reading GlobalState inside
        // loginSuccess already sees the new account.
        GlobalState.userInfo.username = username;
        GlobalState.userInfo.password = password;
        GlobalState.userInfo.subUsername = result.data;
        GlobalState.userInfo.isRz = result.isRz;
        GlobalState.userInfo.age = result.age;
        // With no listener registered the screen still closes and userInfo is still set.
        if (ValnonorSdk.loginListener != null) {
            LogincallBack callBack = new LogincallBack();
            callBack.username = username;
            // The token comes from whichever ResultCode the path passed in: the login answer or
            // the phone page's result.
            callBack.token = result.token;
            ValnonorSdk.loginListener.loginSuccess(callBack);
        }
        finish();
    }
}
