/*
 * Keeps one MQTT session per device with the broker in the config's tcpServer, and passes its
 * messages to the registered handlers. init stores the config, setDeviceIdAndConnect starts the
 * watchdog and the first connect, and setLoginData stores the user's id and token. Each completed
 * connection or reconnection subscribes to the push topic; once that succeeds, it publishes a pull
 * request with the config's ids and the user's login data. Paho callbacks run off the main thread,
 * so the fields they read are volatile.
 */
package com.alritra.survey.message;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alritra.survey.bean.SurveyConfig;
import com.alritra.survey.utils.LogUtils;
import com.alritra.survey.utils.MqttWatchDog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * The survey service's push channel: an MQTT client of the service's broker (SurveyConfig's
 * tcpServer), one per device. It subscribes to the survey info topic and asks the service for the
 * logged-in user's info on the pull topic, after login, on each (re)connection and on refresh. The
 * handlers are called on the main thread.
 */
public class MessagingManager {

    /**
     * Each handler gets every arriving message with its topic name and its payload already decoded
     * as UTF-8 text.
     */
    public interface MsgHandler {
        void onMsgArrive(String topicName, String payload);

        void onConnectionLost();
    }

    /**
     * Survey info arrives on this topic; it is subscribed anew on each connection because the
     * sessions are clean.
     */
    private static final String TOPIC_PUSH = "anti-addiction://modulus/push";
    /**
     * Pull requests are published here with QoS 1 and without the retain flag.
     */
    private static final String TOPIC_PULL = "anti-addiction://modulus/pull";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a handler can be added from any thread while the main thread iterates over
     * the list.
     */
    private final List<MsgHandler> handlers = new CopyOnWriteArrayList<>();
    private SurveyConfig config;
    private MqttAsyncClient client;
    /**
     * Volatile because the Paho callback threads and the watchdog read these while the game's
     * thread sets them.
     */
    private volatile String deviceId;
    private volatile int userId;
    private volatile String jwtToken;

    /**
     * The MQTT client needs nothing from the application before init; it connects once the device
     * id is known.
     */
    public void onApplicationCreate(Application application) {
    }

    public void init(Application application, SurveyConfig config) {
        this.config = config;
    }

    public void registMsgHandler(MsgHandler handler) {
        handlers.add(handler);
    }

    /**
     * Both are stored before the refresh so the pull carries the new login. If there is no
     * connection yet, the refresh does nothing and the pull waits for the next subscription.
     */
    public void setLoginData(int userId, String jwtToken) {
        this.userId = userId;
        this.jwtToken = jwtToken;
        refreshSurveyInfo();
    }

    public void setDeviceIdAndConnect(String deviceId) {
        this.deviceId = deviceId;
        // Registers this manager so that each return to the foreground tries reconnect again.
        MqttWatchDog.getIns().watch(this);
        reconnect();
    }

    /** Connects unless connected; the client reconnects by itself after a connection it had is lost. */
    public synchronized void reconnect() {
        // Both are needed to build the client's address and id, so calls before init or before the
        // device id is known are ignored.
        if (config == null || deviceId == null) {
            return;
        }
        try {
            if (client == null) {
                // Created only once. The client id is the config's namespace, an underscore and
                // the device id: namespace "ns" and device "d1" give "ns_d1". Session state is
                // kept only in memory.
                client = new MqttAsyncClient(config.getTcpServer(), config.getMqttConfig().get("namespace") + "_" + deviceId, new MemoryPersistence());
                client.setCallback(new Callback());
            }
            // A connect attempt starts only when not connected; any exception thrown by connect is
            // logged in the catch below.
            if (!client.isConnected()) {
                MqttConnectOptions options = new MqttConnectOptions();
                options.setAutomaticReconnect(true);
                // A clean session drops the subscriptions on every reconnect, which is why
                // connectComplete subscribes again each time.
                options.setCleanSession(true);
                // Success needs no work here, since the callback's connectComplete follows.
                client.connect(options, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        LogUtils.e("mqtt connect " + config.getTcpServer() + " failed", exception);
                    }
                });
            }
        } catch (MqttException e) {
            LogUtils.e("mqtt connect " + config.getTcpServer() + " failed", e);
        }
    }

    /** Asks the service to push the logged-in user's survey info; nothing before login. */
    public synchronized void refreshSurveyInfo() {
        // A pull is sent only on a live connection and after login; otherwise it goes out once the
        // next subscription succeeds.
        if (client == null || !client.isConnected() || jwtToken == null) {
            return;
        }
        try {
            JSONObject pull = new JSONObject();
            // Starts from all the ids in the config's mqtt map. The user id (as text), token and
            // device id are then added and replace any id of the same name; userId 42 gives
            // "userId":"42".
            for (Map.Entry<String, String> id : config.getMqttConfig().entrySet()) {
                pull.put(id.getKey(), id.getValue());
            }
            pull.put("userId", String.valueOf(userId)).put("token", jwtToken).put("deviceId", deviceId);
            // Publish errors and JSON errors alike are only logged; nothing is retried until the
            // next call.
            client.publish(TOPIC_PULL, pull.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (Exception e) {
            LogUtils.e("mqtt pull failed", e);
        }
    }

    private class Callback implements MqttCallbackExtended {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // Runs for the first connection and for each automatic reconnect alike.
            LogUtils.d("mqtt connected to " + serverURI + (reconnect ? " again" : ""));
            try {
                // Subscribes with QoS 1 and pulls only after the subscription is acknowledged, so
                // the pushed answer is not missed.
                client.subscribe(TOPIC_PUSH, 1, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        refreshSurveyInfo();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        LogUtils.e("mqtt subscribe failed", exception);
                    }
                });
            } catch (MqttException e) {
                LogUtils.e("mqtt subscribe failed", e);
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            LogUtils.e("mqtt connection lost", cause);
            // Handlers learn of the loss on the main thread, while the client keeps retrying
            // because automatic reconnect is on.
            mainHandler.post(() -> {
                for (MsgHandler handler : handlers) {
                    handler.onConnectionLost();
                }
            });
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            // Decoded here so that only the text, not the message object, is handed to the main
            // thread.
            String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
            mainHandler.post(() -> {
                for (MsgHandler handler : handlers) {
                    handler.onMsgArrive(topic, payload);
                }
            });
        }

        /**
         * Delivery of the pull requests is not tracked.
         */
        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }
}
