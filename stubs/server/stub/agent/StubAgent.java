// Stand-in for the cloud agent app's service (com.cloud.smart.agent.service.InfoProxyService in the
// package com.cloud.smart.agent.service), which the app's AgentConnector finds by action and package
// and binds. It keeps the IResponseInfo that the app registers, records every message it is sent, and
// answers a pay request (event "aiqu_game_pay_request") with a "pay_result_event" message whose data
// is the request's data. It pays nothing: the app then asks the platform server about the order.
// register/unregister play the host's part: Robolectric's package manager and bindService shadows.
package stub.agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.cloud.game.agent.sdk.GameSDKConfig;
import com.cloud.smart.agent.game.IRequestInfo;
import com.cloud.smart.agent.game.IResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubAgent extends IRequestInfo.Stub {

    public static final String PACKAGE = "com.cloud.smart.agent.service";
    public static final String ACTION = "com.cloud.smart.agent.service.InfoProxyService";
    public static final ComponentName COMPONENT = new ComponentName(PACKAGE, ACTION);
    public static final String PAY_REQUEST = "aiqu_game_pay_request";
    public static final String PAY_RESULT = "pay_result_event";

    private static volatile StubAgent current;

    private final GameSDKConfig config;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile IResponseInfo observer;
    private volatile boolean answerPayRequests = true;

    public StubAgent() {
        this(new GameSDKConfig());
    }

    /** The config must use the same keys as the one the app passes to GameSDK.init. */
    public StubAgent(GameSDKConfig config) {
        this.config = config;
    }

    /** Installs a new agent (default keys) and makes bindService reach it. */
    public static StubAgent register(Application app) {
        return register(app, new StubAgent());
    }

    /**
     * Installs the agent's service: it answers queryIntentServices for the action and package that
     * AgentConnector asks for, and bindService for that intent connects (on the main looper) to the
     * agent's binder.
     */
    public static StubAgent register(Application app, StubAgent agent) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(COMPONENT);
        pm.clearIntentFilterForService(COMPONENT);
        pm.addIntentFilterForService(COMPONENT, new IntentFilter(ACTION));
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, COMPONENT, agent);
        current = agent;
        return agent;
    }

    /**
     * Removes the agent's service, as if the agent app were uninstalled: the connections bound so
     * far (the app binds only the agent) hear onServiceDisconnected, and later binds find nothing.
     */
    public static void unregister(Application app) {
        StubAgent agent = current;
        current = null;
        if (agent != null) {
            agent.observer = null;
        }
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.clearIntentFilterForService(COMPONENT);
        pm.removeService(COMPONENT);
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            connection.onServiceDisconnected(COMPONENT);
        }
    }

    /** The agent registered last, or null. */
    public static StubAgent current() {
        return current;
    }

    @Override
    public void onRequestInfoListener(IResponseInfo observer) {
        this.observer = observer;
    }

    @Override
    public void sendRequestInfo(String info) throws RemoteException {
        received.add(info);
        if (!answerPayRequests) {
            return;
        }
        JSONObject request;
        try {
            request = new JSONObject(info);
        } catch (JSONException e) {
            return;
        }
        if (PAY_REQUEST.equals(request.optString(config.getEventKey()))) {
            Object data = request.opt(config.getDataKey());
            JSONObject answer = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
            if (!(data instanceof JSONObject)) {
                try {
                    answer.put("order", data == null ? "" : String.valueOf(data));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            sendEvent(PAY_RESULT, answer);
        }
    }

    /** Sends {eventKey: event, dataKey: data} to the app; false when no observer is registered. */
    public boolean sendEvent(String event, JSONObject data) throws RemoteException {
        JSONObject message = new JSONObject();
        try {
            message.put(config.getEventKey(), event);
            message.put(config.getDataKey(), data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return send(message.toString());
    }

    /** Sends a raw message to the app; false when no observer is registered. */
    public boolean send(String message) throws RemoteException {
        IResponseInfo target = observer;
        if (target == null) {
            return false;
        }
        target.onResult(message);
        return true;
    }

    /** Every message the app sent, in order. */
    public List<String> received() {
        return received;
    }

    public boolean hasObserver() {
        return observer != null;
    }

    /** false: pay requests are only recorded, never answered. */
    public void setAnswerPayRequests(boolean answer) {
        this.answerPayRequests = answer;
    }
}
