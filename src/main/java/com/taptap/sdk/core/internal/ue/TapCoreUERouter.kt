/*
 * Turns one JSON request string from a game-engine bridge into a call on TapCoreUEBridge or
 * TapEventUEBridge, and returns a JSON string with a success flag. route decodes the request into
 * RouteRequest and looks the method name up in RouteMethod. It then checks that method's flags
 * against the activity, params and callback it was given. After that it runs the matching branch,
 * which often re-parses params as its own JSON object. Every failure along the way, whether
 * parsing, validation or a thrown exception, comes back as an error object instead of propagating.
 */
package com.taptap.sdk.core.internal.ue

import android.app.Activity
import android.util.Log
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import org.json.JSONObject

/**
 * Stateless singleton: nothing is kept between calls, so each route call stands alone.
 */
object TapCoreUERouter {

    private const val TAG = "TapCoreUERouter"

    /**
     * params is itself a string, so nested arguments travel as text and are parsed again by
     * whichever branch needs them.
     */
    @Serializable
    data class RouteRequest(
        val method: String,
        val params: String?
    )

    /**
     * The three flags default to false and are only read by route's checks, before any bridge
     * method runs.
     */
    enum class RouteMethod(
        val methodName: String,
        val requiresActivity: Boolean = false,
        val requiresParams: Boolean = false,
        val isAsync: Boolean = false
    ) {
        /**
         * ADD_INIT_CALLBACK is the only async entry, so it is the only method for which a missing
         * callback is rejected up front.
         */
        INIT("init", requiresActivity = true, requiresParams = true),
        ADD_INIT_CALLBACK("addInitCallback", requiresParams = false, isAsync = true),
        IS_INITIALIZED("isInitialized"),
        UPDATE_LANGUAGE("updateLanguage", requiresParams = true),
        SET_PLATFORM_AND_VERSION("setPlatformAndVersion", requiresParams = true),
        SET_SDK_ARTIFACT("setSDKArtifact", requiresParams = true),
        SEND_OPEN_LOG("sendOpenLog", requiresParams = true),
        SET_USER_ID("setUserId", requiresParams = true),
        CLEAR_USER("clearUser"),
        GET_DEVICE_ID("getDeviceId"),
        LOG_EVENT("logEvent", requiresParams = true),
        LOG_PURCHASE_EVENT("logPurchaseEvent", requiresParams = true),
        DEVICE_INITIALIZE("deviceInitialize", requiresParams = true),
        DEVICE_UPDATE("deviceUpdate", requiresParams = true),
        DEVICE_ADD("deviceAdd", requiresParams = true),
        USER_INITIALIZE("userInitialize", requiresParams = true),
        USER_UPDATE("userUpdate", requiresParams = true),
        USER_ADD("userAdd", requiresParams = true),
        ADD_COMMON_PROPERTY("addCommonProperty", requiresParams = true),
        ADD_COMMON_PROPERTIES("addCommonProperties", requiresParams = true),
        CLEAR_COMMON_PROPERTY("clearCommonProperty", requiresParams = true),
        CLEAR_COMMON_PROPERTIES("clearCommonProperties", requiresParams = true),
        CLEAR_ALL_COMMON_PROPERTIES("clearAllCommonProperties"),
        SET_OAID("setOAID", requiresParams = true),
        LOG_DEVICE_LOGIN("logDeviceLogin"),
        REGISTER_DYNAMIC_PROPERTIES("registerDynamicProperties");

        companion object {
            fun fromString(methodName: String): RouteMethod? {
                // Exact, case-sensitive linear match on methodName, so "Init" or "init " returns
                // null and route reports an unknown method.
                return values().find { it.methodName == methodName }
            }

            fun getAllMethodNames(): List<String> {
                // Names come back in enum declaration order.
                return values().map { it.methodName }
            }
        }
    }

    /**
     * 路由调用入口
     *
     * @param activity Activity 上下文
     * @param requestJson 请求 JSON 字符串
     * @param callback 异步回调
     * @return 同步调用的结果 JSON 字符串
     */
    @JvmStatic
    fun route(
        activity: Activity?,
        requestJson: String,
        callback: EngineBridgeCallback?
    ): String {
        // Everything below sits inside one try, so route always returns a response string, even
        // when a bridge call or JSONObject parsing throws.
        return try {
            Log.i(TAG, "========================================")
            Log.i(TAG, "Routing request: $requestJson")
            TapLogger.logi(TAG, "Routing request: $requestJson")

            // 解析请求
            val request = if (requestJson.isEmpty()) {
                // An empty request string skips decoding and falls into the same parse-failure
                // response as malformed JSON.
                null
            } else {
                try {
                    // A decode exception is logged and turned into null rather than rethrown,
                    // which sends it to the parse-failure response.
                    TapJson.json.decodeFromString<RouteRequest>(requestJson)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                }
            } ?: return createErrorResponse("Failed to parse route request")

            val methodName = request.method
            val params = request.params

            // Only the first 100 characters of params go to the log.
            Log.i(TAG, "Method: $methodName, Params: ${params?.take(100)}")

            // 验证方法
            val routeMethod = RouteMethod.fromString(methodName)
                ?: return createErrorResponse("Unknown method: $methodName")

            // 验证必需参数
            if (routeMethod.requiresActivity && activity == null) {
                // Checks run in a fixed order: activity, then params, then callback. So INIT with
                // neither activity nor params reports only the missing activity.
                return createErrorResponse("Activity is required for ${routeMethod.methodName} method")
            }

            // Null and "" both count as missing params, but whitespace such as " " passes and
            // reaches the branch.
            if (routeMethod.requiresParams && params.isNullOrEmpty()) {
                return createErrorResponse("Params is required for ${routeMethod.methodName} method")
            }

            if (routeMethod.isAsync && callback == null) {
                return createErrorResponse("Callback is required for async method: ${routeMethod.methodName}")
            }

            // 执行方法
            val result = when (routeMethod) {
                // The non-null assertions hold because INIT's flags made the checks above reject a
                // null activity or empty params. The bridge's return string is passed back to the
                // caller unchanged.
                RouteMethod.INIT -> TapCoreUEBridge.init(activity!!, params!!)

                RouteMethod.ADD_INIT_CALLBACK -> {
                    if (callback == null) {
                        return createErrorResponse("Callback is required for addInitCallback")
                    }
                    TapCoreUEBridge.addInitCallback(callback)
                    // Returns at once with an async marker, and the real outcome is delivered
                    // later through the registered callback.
                    createAsyncResponse()
                }

                RouteMethod.IS_INITIALIZED -> {
                    val initialized = TapCoreUEBridge.isInitialized()
                    // The boolean is sent as text, giving {"success":true,"data":"true"}.
                    createSuccessResponse(data = initialized.toString())
                }

                RouteMethod.UPDATE_LANGUAGE -> {
                    // params is raw integer text here, not JSON: "2" becomes 2, while "en" returns
                    // an invalid-language error.
                    val languageId = params!!.toIntOrNull()
                        ?: return createErrorResponse("Invalid language code: $params")
                    TapCoreUEBridge.updateLanguage(languageId)
                }

                RouteMethod.SET_PLATFORM_AND_VERSION -> {
                    // Params that are not a JSON object make JSONObject throw, and the outer catch
                    // turns that into a route error. Missing keys fall back to "".
                    val json = JSONObject(params!!)
                    val platform = json.optString("platform", "")
                    val version = json.optString("version", "")
                    TapCoreUEBridge.setPlatformAndVersion(platform, version)
                }

                RouteMethod.SET_SDK_ARTIFACT -> {
                    val json = JSONObject(params!!)
                    val artifact = json.optString("artifact", "")
                    TapCoreUEBridge.setSDKArtifact(artifact)
                }

                RouteMethod.SEND_OPEN_LOG -> {
                    val json = JSONObject(params!!)
                    val project = json.optString("project", "")
                    val version = json.optString("version", "")
                    val action = json.optString("action", "")
                    val properties = json.optString("properties", "")
                    TapCoreUEBridge.sendOpenLog(project, version, action, properties)
                }

                RouteMethod.SET_USER_ID -> {
                    val json = JSONObject(params!!)
                    val userId = json.optString("userId", "")
                    // An absent or empty properties field becomes null rather than "" before it
                    // reaches setUserId.
                    val properties = json.optString("properties", "").takeIf { it.isNotEmpty() }
                    TapCoreUEBridge.setUserId(userId, properties)
                }

                RouteMethod.CLEAR_USER -> TapCoreUEBridge.clearUser()

                RouteMethod.GET_DEVICE_ID -> {
                    val deviceId = TapCoreUEBridge.getDeviceId()
                    // The id is wrapped in quotes as text, so a null id would appear as the string
                    // "null".
                    createSuccessResponse(data = deviceId)
                }

                RouteMethod.LOG_EVENT -> {
                    val json = JSONObject(params!!)
                    val eventName = json.optString("eventName", "")
                    val properties = json.optString("properties", "").takeIf { it.isNotEmpty() }
                    TapCoreUEBridge.logEvent(eventName, properties)
                }

                // The TapEventUEBridge branches receive the params string unparsed and do their
                // own decoding.
                RouteMethod.LOG_PURCHASE_EVENT -> TapEventUEBridge.logPurchasedEvent(params)

                RouteMethod.DEVICE_INITIALIZE -> TapEventUEBridge.deviceInitialize(params)

                RouteMethod.DEVICE_UPDATE -> TapEventUEBridge.deviceUpdate(params)

                RouteMethod.DEVICE_ADD -> TapEventUEBridge.deviceAdd(params)

                RouteMethod.USER_INITIALIZE -> TapEventUEBridge.userInitialize(params)

                RouteMethod.USER_UPDATE -> TapEventUEBridge.userUpdate(params)

                RouteMethod.USER_ADD -> TapEventUEBridge.userAdd(params)

                RouteMethod.ADD_COMMON_PROPERTY -> {
                    val json = JSONObject(params!!)
                    // optString without a default still yields "" for a missing key, so
                    // addCommonProperty is called even when key is absent.
                    val key = json.optString("key")
                    val value = json.optString("value")
                    TapEventUEBridge.addCommonProperty(key, value)
                }

                RouteMethod.ADD_COMMON_PROPERTIES -> TapEventUEBridge.addCommonProperties(params)

                RouteMethod.CLEAR_COMMON_PROPERTY -> {
                    val json = JSONObject(params!!)
                    val key = json.optString("key")
                    TapEventUEBridge.clearCommonProperty(key)
                }

                RouteMethod.CLEAR_COMMON_PROPERTIES -> {
                    val json = JSONObject(params!!)
                    // keys is read as a string. If the field holds a JSON array, optString returns
                    // that array's JSON text.
                    val keys = json.optString("keys")
                    TapEventUEBridge.clearCommonProperties(keys)
                }

                RouteMethod.CLEAR_ALL_COMMON_PROPERTIES ->
                    TapEventUEBridge.clearAllCommonProperties()

                RouteMethod.SET_OAID -> {
                    val json = JSONObject(params!!)
                    val oaid = json.optString("oaid")
                    TapEventUEBridge.setOAID(oaid)
                }

                // Neither this nor the next method takes params, so any params sent with them are
                // ignored.
                RouteMethod.LOG_DEVICE_LOGIN -> TapEventUEBridge.logDeviceLoginEvent()

                RouteMethod.REGISTER_DYNAMIC_PROPERTIES -> TapEventUEBridge.registerDynamicProperties()
            }

            Log.i(TAG, "Route success: ${routeMethod.methodName}, result: $result")
            Log.i(TAG, "========================================")
            TapLogger.logi(TAG, "Route success: ${routeMethod.methodName}")
            // The branch's string becomes route's return value.
            result

        } catch (e: Exception) {
            // The exception message is logged, then embedded in the error response.
            Log.i(TAG, "Route error: ${e.message}")
            Log.i(TAG, "========================================")
            TapLogger.loge(TAG, "Route error: ${e.message}", e)
            createErrorResponse("Route error: ${e.message}")
        }
    }

    private fun createSuccessResponse(): String {
        return """{"success":true}"""
    }

    private fun createSuccessResponse(data: String?): String {
        // data goes between quotes exactly as given, so every value reaches the caller as a JSON
        // string.
        return """{"success":true,"data":"$data"}"""
    }

    private fun createAsyncResponse(): String {
        return """{"success":true,"async":true}"""
    }

    private fun createErrorResponse(message: String): String {
        // Only double quotes are escaped: a message containing a"b is written as a\"b, so a quote
        // in the method name does not end the message field.
        return """{"success":false,"message":"${message.replace("\"", "\\\"")}"}"""
    }
}
