/*
 * Connects the Umeng push service to the SDK's push layer and analytics, held as a single instance
 * reached through Holder. The calls must come in order: onApplicationCreate reads the app key,
 * secret and resource package from string resources and runs the pre-initialization; regist stores
 * the PushParams and creates the notification channel; onCreate then starts the agent, registers
 * for a device token, installs the arrival and click handlers and registers the vendor channel
 * SDKs. The device token is sent to analytics and to the token report service, and is sent again
 * whenever setUserId runs. Each arrived or clicked message has its extra fields turned into
 * analytics labels and is handed on to the registered IPushMessageCallback.
 */
package com.alritra.growsdk.third;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calrivik.log.builder.ParamsBuilder;
import com.alritra.gamecenter.android.third.params.UpushParams;
import com.alritra.growsdk.third.manager.UpushSDKRegister;
import com.alritra.pushbase.callback.IPushMessageCallback;
import com.alritra.pushbase.manager.SDKManager;
import com.alritra.pushbase.network.ReportPushToken;
import com.alritra.pushbase.params.PushEnum;
import com.alritra.pushbase.params.PushParams;
import com.alritra.pushbase.util.LogUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class UPush {

    private static final String TAG = "UPush";
    /**
     * Analytics action names. They also decide whether the callback's click or receive method is
     * invoked.
     */
    private final String PUSH_CLICK = "push_click";
    private final String PUSH_RECEIVE = "push_receive";
    private final String channel = "umeng";
    private final String PUSH_TOKEN_UPUSH_APPKEY = "uPushAppKey";
    /**
     * Set by onApplicationCreate and used by onCreate and the handler setup in place of the
     * activity passed in, so onApplicationCreate must run first.
     */
    private Context mContext;
    public static UPush getIns() {
        return Holder.ins;
    }
    private UPush() {
    }

    private String appkey;
    private String appSecret;
    private String resourcePkgName;
    private PushParams pushParams;
    private IPushMessageCallback callback;

    /**
     * Credentials come from string resources named UMENG_APPKEY, UMENG_APPSECRET and UMENG_RESPKG.
     * A missing resource leaves that value as "" rather than failing.
     */
    public void onApplicationCreate(Context context) {
        mContext = context;
        UMConfigure.setLogEnabled(false);
        UMConfigure.enableIccidCollection(false);//关闭iccid上报
        // 获取U-Push请求参数
        appkey = getString(context, "UMENG_APPKEY");
        appSecret = getString(context, "UMENG_APPSECRET");
        resourcePkgName = getString(context, "UMENG_RESPKG");
        preInit(context);
    }

    /**
     * Requires appkey and appSecret to be loaded already, so it is only meaningful after
     * onApplicationCreate has read them.
     */
    public void preInit(Context context) {
        PushAgent.setup(context, appkey, appSecret);
        UMConfigure.preInit(context, appkey, "umeng");
    }

    /**
     * Full start-up: enables logging to match the SDK setting, initializes with the stored key and
     * secret, requests a device token, then installs the handlers for arriving and clicked
     * messages.
     */
    public void init(Context context) {
        //基础组件（日志/预加载）
        UMConfigure.setLogEnabled(SDKManager.getInstance().isLogEnable());
        UMConfigure.init(context, appkey, "umeng",
                UMConfigure.DEVICE_TYPE_PHONE,// 设备类型: UMConfigure.DEVICE_TYPE_PHONE
                // 手机；UMConfigure.DEVICE_TYPE_BOX 盒子
                appSecret);// Push推送业务的secret
        // Push 厂商初始化 获取推送消息
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setPackageListenerEnable(false);
        //设置资源包名
        if (!TextUtils.isEmpty(resourcePkgName)) {
            pushAgent.setResourcePackageName(resourcePkgName);
        }
        pushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Stored so that setUserId can report the token again later.
                upushToken = deviceToken;
                //upush token上报GA
                sendGAMasssage("client_push_token", SDKManager.getInstance().getPushParamsBuilder());

                // The token is reported to the backend only when the user id differs from the
                // literal default id string. Otherwise only the analytics event is sent, and
                // setUserId reports the token once a real id is set.
                if (!"GROWSDK-PUSHSDK-DEFAULT-USERID".equals(SDKManager.getInstance().getUserId())) {
                    // Runs the network report on a new single-thread executor. shutdown still lets
                    // the queued task finish, and the thread then ends.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ReportPushToken.getIns().reportToken(upushToken, PushEnum.UPUSH, getChannelParams());
                        }
                    });
                    executor.shutdown();
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e(TAG, "register failure：--> " + "code:" + s + ",desc:" + s1);
            }
        });

        arriveMessage();
        clickMessage();
    }

    /**
     * Marks the app as started, then stops early when the PushParams carry no UpushParams,
     * skipping all registration.
     */
    public void onCreate(Activity activity) {

        PushAgent.getInstance(mContext).onAppStart();
        // getUpushParams dereferences pushParams, so regist must have been called before this
        // point.
        if (getUpushParams() == null) {
            return;
        }
        setPushCheck();
        init(mContext);
        channelRegist(mContext);
        // A message saved before the activity existed is replayed once as a click and then
        // cleared, so a later onCreate does not report it twice.
        if (!TextUtils.isEmpty(activtyStartMsg)) {
            parsePushMsg(PUSH_CLICK, activtyStartMsg);
            activtyStartMsg = "";
        }
    }

    private void channelRegist(Context context) {
        for (UpushSDK sdk : UpushSDKRegister.getInstance().getAllSDK()) {
            sdk.channelRegist(context, getUpushParams());
        }
    }

    /**
     * Does nothing until a device token has arrived. After that, each call reports the current
     * token again on its own executor.
     */
    public void setUserId(String userId) {
        //已有token时重新上报
        if (!TextUtils.isEmpty(upushToken)) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ReportPushToken.getIns().reportToken(upushToken, PushEnum.UPUSH, getChannelParams());
                }
            });
            executor.shutdown();
        }
    }

    /**
     * Raw JSON of a push that started the activity. Set from outside and consumed by onCreate.
     */
    private String activtyStartMsg;
    public void setActivtyStartMsg(String message) {
        activtyStartMsg = message;
    }

    /**
     * Creates the notification channel with high importance before any notification is posted. The
     * channel id and name are fixed strings.
     */
    public void regist(Context context, PushParams params) {
        pushParams = params;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel("growsdk-android-pushsdk-id",
                "growsdk-android-pushsdk-name",
                NotificationManager.IMPORTANCE_HIGH);

        //如果这里的值如果低于IMPORTANCE_DEFAULT，锁屏下或者上拉通知时就不会显示通知内容
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public void setMessageHandler(IPushMessageCallback handler) {
        callback = handler;
    }

    public IPushMessageCallback getCallback() {
        return callback;
    }

    public void unRegist(Context context) {

    }

    /**
     * Handles messages delivered by Umeng. A message with an empty msg_id sends nothing to
     * analytics, and the callback receives "". The finally block always calls the callback; if
     * parsing throws, the exception text is passed as the content.
     */
    private void parsePushMsg(String gaAction, UMessage msg) {

        String pushContent = "";
        try {
            // A null msg_id throws here, and the general catch turns it into the content passed to
            // the callback.
            if (!msg.msg_id.isEmpty()) {

                Map<String, String> labelMap = new HashMap<String, String>();

                JSONObject extra = null;
                if (msg.extra == null) {
                    extra = new JSONObject();
                } else {
                    extra = new JSONObject(msg.extra);
                }

                // Each key in extra becomes an analytics label whose value is read as a string.
                Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    String value = extra.getString(next);
                    labelMap.put(next, value);
                }
                pushContent = extra.toString();
                //upush message上报GA
                ParamsBuilder builder = SDKManager.getInstance().getPushParamsBuilder().append(labelMap);
                sendGAMasssage(gaAction, builder);
                if (PUSH_CLICK.equals(gaAction)) {
                    LogUtils.i(TAG, "onMessageClicked: " + pushContent);
                } else {
                    LogUtils.i(TAG, "onMessageReceived: " + pushContent);
                }

            }
        } catch (JSONException e) {
            pushContent = e.toString();
            e.printStackTrace();

        } catch (Exception e) {
            pushContent = e.toString();
            e.printStackTrace();
        } finally {
            // The callback method follows gaAction: PUSH_CLICK goes to onMessageClick and anything
            // else goes to onMessageReceive.
            if (getCallback() != null) {
                if (PUSH_CLICK.equals(gaAction)) {
                    getCallback().onMessageClick(PushEnum.UPUSH, pushContent);
                } else {
                    getCallback().onMessageReceive(PushEnum.UPUSH, pushContent);
                }
            } else {
                LogUtils.e("The callback is null. Please check callback ");
            }

        }


    }

    /**
     * Handles the stored raw JSON string from an activity start. Whatever the outcome, the
     * callback is always told through onMessageClick.
     */
    private void parsePushMsg(String gaAction,String pushMessage) {

        String pushContent = "";
        try {
            Map<String, String> labelMap = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject(pushMessage);
            JSONObject extra = null;

            // When an "extra" key exists, labels come only from that nested object. Otherwise
            // every top-level key becomes a label.
            if (jsonObject.has("extra")) {

                extra = jsonObject.optJSONObject("extra");
                Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String next = keys.next().toString();
                    String value = "";
                    value = extra.getString(next);
                    labelMap.put(next, value);
                }

            } else {

                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String next = keys.next().toString();
                    String value = "";
                    value = jsonObject.getString(next);
                    labelMap.put(next, value);
                }

            }

            pushContent = jsonObject.toString();
            //upush message上报GA
            ParamsBuilder builder = SDKManager.getInstance().getPushParamsBuilder().append(labelMap);
            sendGAMasssage(gaAction, builder);
            LogUtils.i(TAG,"onMessageClicked: " + jsonObject);

        } catch (JSONException e) {
            pushContent = e.toString();
            e.printStackTrace();

        } catch (Exception e) {
            pushContent = e.toString();
            e.printStackTrace();
        } finally {
            // Runs even when parsing failed, so the callback always receives either the JSON text
            // or the exception text.
            if (getIns().getCallback() != null) {
                getIns().getCallback().onMessageClick(PushEnum.UPUSH, pushContent);
            } else {
                LogUtils.e("The callback is null. Please check callback ");
            }
        }
    }

    public boolean isMainProcess(Context context) {
        return UMUtils.isMainProgress(context);
    }

    private void setPushCheck() {
        //默认不检查集成配置文件，如需检查设置为true
        PushAgent.getInstance(mContext).setPushCheck(true);
    }

    private void clickMessage() {
        //点击消息
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
                parsePushMsg(PUSH_CLICK, msg);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
                parsePushMsg(PUSH_CLICK, msg);

            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                parsePushMsg(PUSH_CLICK, msg);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                parsePushMsg(PUSH_CLICK, msg);
            }


        };
        PushAgent.getInstance(mContext).setNotificationClickHandler(notificationClickHandler);
    }

    private void arriveMessage() {
        //接收消息
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                parsePushMsg(PUSH_RECEIVE, msg);
                return super.getNotification(context, msg);

            }
        };
        PushAgent.getInstance(mContext).setMessageHandler(messageHandler);
    }

    /**
     * Looks up a string resource by name at runtime. An unknown name gives identifier 0, getString
     * then throws, and the method logs and returns "".
     */
    private String getString(Context context, String string) {
        String version = "";
        try {
            version = context.getString(context.getResources().getIdentifier(string, "string", context.getPackageName()));
        } catch (Exception e) {
            Log.e(TAG, "Can not get Param : " + string);
        }

        return version;
    }

    /**
     * Sends the channel's app key under "uPushAppKey" with each token report. The map is empty
     * when there are no UpushParams.
     */
    private Map<String, String> getChannelParams() {
        Map<String, String> params = new HashMap<>();
        UpushParams upushParams = getUpushParams();
        if (upushParams != null) {
            params.put(PUSH_TOKEN_UPUSH_APPKEY, upushParams.getUpushAppkey());
        }
        return params;
    }

    private UpushParams channelParams;

    /**
     * Reads and caches the UpushParams from pushParams on the first call, adding the app key and
     * secret once. It returns null, and keeps trying on later calls, when the channel params are
     * of another type.
     */
    private UpushParams getUpushParams() {
        if (channelParams != null) {
            return channelParams;
        }
        if (pushParams.getChannelParams() instanceof UpushParams) {
            channelParams = (UpushParams) pushParams.getChannelParams();
            channelParams.addUpush(appkey, appSecret);
        }
        return channelParams;
    }

    private String upushToken;

    /**
     * A null builder is replaced with the SDK's push params builder. push_type is added before
     * tracking, so every push event carries the same type tag.
     */
    private void sendGAMasssage(String gaAction,ParamsBuilder push_builder) {
        if (push_builder == null){
            push_builder = SDKManager.getInstance().getPushParamsBuilder();
        }
        push_builder.append("push_type", PushEnum.UPUSH.getType());
        SDKManager.getInstance().getGasdk().track(gaAction, push_builder);
    }

    /**
     * The holder class is loaded, and the instance created, only when getIns first runs.
     */
    private static class Holder {
        private static final UPush ins = new UPush();
    }
}
