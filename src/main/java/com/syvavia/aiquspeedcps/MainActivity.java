package com.syvavia.aiquspeedcps;

import android.app.Activity;
import android.os.Bundle;

import com.cloud.game.agent.sdk.GameSDK;
import com.cloud.game.agent.sdk.GameSDKConfig;
import com.syvavia.aiquyouxi.AiQuYouXi;
import com.valnonor.sdk.ValnonorSdk;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnYunGameLoginListener;
import com.valnonor.sdk.floatwindow.FloatWindowManager;

/**
 * The launcher: starts the SDK, the speed tool and the agent connector, then asks for a login;
 * after it the SDK's floating icon and the speed icon are shown.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The SDK is initialised first, so GlobalState holds the game id, app id and device
        // description before the login screen opens.
        ValnonorSdk.init(this);
        AiQuYouXi.init(this);
        GameSDK.init(this, new GameSDKConfig());
        // The SDK's floating icon and the speed icon appear only after a successful login; a
        // failed login leaves both hidden.
        ValnonorSdk.login(this, new OnYunGameLoginListener() {
            @Override
            public void loginSuccess(LogincallBack logincallBack) {
                FloatWindowManager.getInstance(MainActivity.this).showFloat();
                AiQuYouXi.showFloatingView(MainActivity.this);
            }

            @Override
            public void loginError(LoginErrorMsg msg) {
            }
        });
    }
}
