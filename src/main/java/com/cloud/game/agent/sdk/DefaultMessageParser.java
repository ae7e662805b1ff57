/*
 * Turns an agent reply into a handler call. The reply must be a JSON object whose event key names
 * a registered EventHandler and whose data key holds an object. That object is passed to the
 * handler as a string on the main thread. Malformed JSON, a missing key or a data value that is
 * not an object is logged and dropped.
 */
package com.cloud.game.agent.sdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class DefaultMessageParser implements MessageParser {

    private final String mEventKey;
    private final String mDataKey;

    public DefaultMessageParser(GameSDKConfig config) {
        this.mEventKey = config.getEventKey();
        this.mDataKey = config.getDataKey();
    }

    @Override
    public void parseMessage(final String result) {
        GameLogger.d("try parse: " + result);
        if (!TextUtils.isEmpty(result)) {
            JSONObject root;
            try {
                root = new JSONObject(result);
            } catch (JSONException e) {
                GameLogger.e("parseResult", e);
                return;
            }

            try {
                String event = root.getString(mEventKey);
                final EventHandler eventHandler = EventHandlerRegister.getEventHandler(event);
                if (eventHandler == null) {
                    GameLogger.e("No EventHandler found for event: " + event);
                } else {
                    // With the default keys,
                    // {"aiqu_game_event_key":"e1","aiqu_game_data_key":{"a":1}} calls the handler
                    // for e1 with {"a":1}.
                    final JSONObject data = root.getJSONObject(mDataKey);
                    MainExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            eventHandler.onEvent(data.toString());
                        }
                    });
                }
            } catch (JSONException e) {
                GameLogger.e("parseResult", e);
            }
        }
    }
}
