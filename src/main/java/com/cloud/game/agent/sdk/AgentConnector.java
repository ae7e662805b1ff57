/*
 * Keeps a binding to a service in a separate agent package and exchanges string messages with it
 * through AIDL interfaces. Construction starts binding at once. When the service connects, a
 * callback is registered with it, so replies arrive in onResult and go to the MessageParser, which
 * defaults to DefaultMessageParser. A missing agent, a refused or throwing bind, a disconnect and
 * a dead remote on send all go through reconnect. That method marks the connector disconnected,
 * notifies the StateListener and schedules another bind attempt on the main thread. mIsConnected
 * gates sending and becomes true only in onServiceConnected.
 */
package com.cloud.game.agent.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.cloud.smart.agent.game.IRequestInfo;
import com.cloud.smart.agent.game.IResponseInfo;

import java.util.List;

/**
 * SDK<->Agent Connector
 */
final class AgentConnector {

    /**
     * The bind intent carries both this action and this package, so only a service in that package
     * that answers the action can be resolved or bound.
     */
    private static final String SERVICE_PACKAGE_NAME = "com.cloud.smart.agent.service";
    private static final String INFO_PROXY_SERVICE = "com.cloud.smart.agent.service.InfoProxyService";

    private final Context mContext;
    private IRequestInfo mIRequestInfo;
    private MessageParser mMessageParser;

    /**
     * Reflects the last onServiceConnected or reconnect call rather than a live check of the
     * binder.
     */
    private boolean mIsConnected = false;
    private StateListener mStateListener;

    AgentConnector(Context context, GameSDKConfig config) {
        mContext = context;
        mMessageParser = new DefaultMessageParser(config);
        attemptToBindService();
    }

    /**
     * Does nothing when already connected. A missing Agent, or a bindService that throws or is
     * refused, each schedule another attempt after 5 s, so retries continue until the bind succeeds.
     */
    private void attemptToBindService() {
        GameLogger.d("AgentConnector attemptToBindService start, isConnected = " + mIsConnected);
        if (!mIsConnected) {
            final Intent serviceIntent = new Intent();
            serviceIntent.setAction(INFO_PROXY_SERVICE);
            serviceIntent.setPackage(SERVICE_PACKAGE_NAME);
            boolean delayIfAgentNotInstalled = delayIfAgentNotInstalled(serviceIntent);
            if (!delayIfAgentNotInstalled) {
                try {
                    if (!mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                        reconnect(5000L);
                    }
                } catch (Exception e) {
                    GameLogger.e("AgentConnector attemptToBindService failed", e);
                    reconnect(5000L);//如果bindService调用本身抛了异常，应该要重试了、
                }
            }
        }
    }

    private void tryRegisterCallback() {
        try {
            // A RemoteException here is only logged; it does not trigger reconnect or change the
            // connected flag.
            mIRequestInfo.onRequestInfoListener(callback);
        } catch (RemoteException e) {
            GameLogger.e("tryRegisterCallback", e);
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIRequestInfo = IRequestInfo.Stub.asInterface(service);
            GameLogger.d("AgentConnector connected");
            // The flag is set before the callback is registered and listeners are notified, so a
            // listener reacting to Connected finds sendMessage enabled.
            mIsConnected = true;
            //在连接上Service注册callback以便等待Agent返回
            tryRegisterCallback();
            //通知状态
            notifyStateChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            GameLogger.d("AgentConnector disconnected");
            // A lost connection retries after 2 s, shorter than the 5 s used when binding fails.
            reconnect(2000L);
        }
    };

    /**
     * Agent返回的结果会通过这个callback带回来
     */
    private final IResponseInfo.Stub callback = new IResponseInfo.Stub() {
        @Override
        public void onResult(String result) {
            // Empty replies are dropped. The parser field is read on each reply, so a parser set
            // through setMessageParser applies to the next one.
            if (!TextUtils.isEmpty(result) && mMessageParser != null) {
                mMessageParser.parseMessage(result);
            }
        }
    };

    //发送消息给Agent进行处理
    public boolean sendMessage(String message) {
        boolean isSent = false;
        if (TextUtils.isEmpty(message)) {
            GameLogger.d("try to send empty message, ignored");
            return false;
        }

        if (!mIsConnected) {
            GameLogger.d("try to send: " + message + " .but not connected");
            return false;
        }

        if (mIRequestInfo != null) {
            try {
                mIRequestInfo.sendRequestInfo(message);
                GameLogger.d("send: " + message);
                isSent = true;
            } catch (DeadObjectException e) {
                reconnect(0);
                GameLogger.e("sendMessage", e);
            } catch (RemoteException e) {
                GameLogger.e("sendMessage", e);
            }
        }
        return isSent;
    }

    /**
     * 判断Agent应用是否已安装
     */
    private boolean delayIfAgentNotInstalled(Intent serviceIntent) {
        // Besides checking, this schedules the 5 s retry itself when nothing matches and returns
        // true, so the caller skips bindService.
        List<ResolveInfo> serviceList = mContext
                .getPackageManager()
                .queryIntentServices(serviceIntent, 0);

        if (serviceList == null || serviceList.isEmpty()) {
            GameLogger.d("AgentConnector try to connect the Agent, but not installed.");
            reconnect(5000L);
            return true;
        }

        return false;
    }

    private void reconnect(long delayMs) {
        // Reports Disconnected even when already disconnected, so listeners can get the same state
        // repeatedly during retries.
        mIsConnected = false;
        notifyStateChanged();
        MainExecutor.runOnMainThread(delayMs, new Runnable() {
            @Override
            public void run() {
                attemptToBindService();
            }
        });
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public void setStateListener(StateListener stateListener) {
        mStateListener = stateListener;
    }

    /**
     * Sends the current flag with no comparison to a previous state, so every call notifies.
     */
    private void notifyStateChanged() {
        if (mStateListener != null) {
            if (isConnected()) {
                mStateListener.onConnectionStateChanged(ConnectionState.Connected);
            } else {
                mStateListener.onConnectionStateChanged(ConnectionState.Disconnected);
            }
        }
    }

    /**
     * Replaces the parser built from the config in the constructor; later agent replies use the
     * new one.
     */
    public void setMessageParser(MessageParser messageParser) {
        this.mMessageParser = messageParser;
    }
}
