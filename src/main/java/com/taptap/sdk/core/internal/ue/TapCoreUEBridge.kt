package com.taptap.sdk.core.internal.ue

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.core.TapTapEvent
import com.taptap.sdk.core.TapTapPurchasedEvent
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.initializer.api.SessionAwareTapInitCallback
import com.taptap.sdk.initializer.api.model.Language
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.extensions.jsonToStringMap
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.serialization.decodeFromString
import org.json.JSONException
import org.json.JSONObject

/**
 * Bridge between Unreal Engine and the native TapSDK.
 *
 * This is an internal bridge class, not intended for direct use by game developers.
 */
object TapCoreUEBridge {

    private const val PLATFORM_NAME = "TapSDK-UE"
    private const val TAG = "TapCoreUEBridge"

    private val openLogService: OpenLogService? by ServiceManagerComponent.inject()

    /**
     * This is resolved once, on first use, and the same ITapOpenlog is reused afterward.
     */
    private val openlog: ITapOpenlog? by lazy { openLogService?.getOpenlog(PLATFORM_NAME) }


    /**
     * Initialize TapSDK with the given configuration (JSON).
     * @param activity activity
     * @param configJson JSON format TapCoreUEConfig
     * @return JSON format { "success": true/false, "message": "error message" }
     */
    @JvmStatic
    fun init(activity: Activity, configJson: String): String = safeExecute("init") {
        // safeExecute is inline, so this return leaves init directly with the error string. The
        // same holds for every early return inside a safeExecute block.
        if (activity.isDestroyed || activity.isFinishing) {
            return createErrorResponse("Activity is destroyed or finishing")
        }

        if (configJson.isBlank()) {
            return createErrorResponse("Config JSON is empty")
        }

        // Parse failures are logged and treated as a missing config
        val config: TapCoreUEConfig? = if (configJson.isNotEmpty()) {
            try {
                // A decode failure becomes null here and is reported as "Failed to parse config
                // JSON".
                TapJson.json.decodeFromString<TapCoreUEConfig>(configJson)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        } else {
            null
        }

        if (config == null) {
            return createErrorResponse("Failed to parse config JSON")
        }

        // Validate config
        val validationError = config.validate()
        if (validationError != null) {
            return createErrorResponse(validationError)
        }

        // Apply RND mode
        TapTapKit.isRND = config.isRND
        // isRND is set right away, before the config is applied on the main thread.
        TapLogger.logi(TAG, "TapTapKit.isRND set to: ${config.isRND}")
        // Prepare init options JSON strings
        val coreOptionsJson = config.toEventOptions()?.toString()

        // Run initialization on main thread
        ensureMainThread {
            // Build initOptions array: [coreOptions, otherOptions...]
            val initOptionsList = mutableListOf<String>()
            // Core options go first in the array, and only when toEventOptions gives a value. The
            // json of each entry in otherOptions follows in list order.
            coreOptionsJson?.let { initOptionsList.add(it) }
            // add extra module options
            config.otherOptions.forEach { initOptionsList.add(it.json) }
            val initOptions = initOptionsList.toTypedArray()

            // Initialize TapSDK
            TapTapSdk.init(activity, config.toNativeConfig(), initOptions)

            TapLogger.logi(TAG, "TapSDK initialized with options: ${initOptions.contentToString()}")
        }

        // When called off the main thread, this success reply comes back before TapTapSdk.init has
        // run, because the work was only posted. The real init outcome reaches the engine only
        // through addInitCallback.
        createSuccessResponse()
    }

    /**
     * Register SessionAwareTapInitCallback listener.
     */
    @JvmStatic
    fun addInitCallback(callback: EngineBridgeCallback) {
        TapTapSdk.addInitCallback(object : SessionAwareTapInitCallback {
            override fun onInitSuccess(sessionId: Long) {
                // On success the message is JSON null and the code is 0.
                callback.onResult("""{"code":0,"message":null,"content":"$sessionId"}""")
            }

            override fun onInitFail(errorCode: Int, errorMsg: String, sessionId: Long) {
                // JSONObject.quote adds the quotes and escapes errorMsg. The session ID is always
                // sent as a string, for example {"code":5,"message":"bad \"key\"","content":"42"}.
                callback.onResult("""{"code":$errorCode,"message":${JSONObject.quote(errorMsg)},"content":"$sessionId"}""")
            }
        })
    }

    /**
     * Check if TapSDK has been initialized.
     * @return true if initialized, false otherwise
     */
    @JvmStatic
    fun isInitialized(): Boolean = TapTapKit.isInitialized()

    /**
     * Update SDK language preference.
     * @param languageCode Native language code (same enum values used by TapSDK initializer)
     * @return JSON response object
     */
    @JvmStatic
    fun updateLanguage(languageCode: Int): String = safeExecute("updateLanguage") {
        val language = Language.from(languageCode)
        TapLocalizeUtil.preferredLanguage = language.language
        TapLogger.logi(TAG, "Language updated to: ${language.language}")
        createSuccessResponse()
    }

    /**
     * Set platform name and version for XUA.
     * @param platform Platform name key
     * @param version Platform version value
     * @return JSON response object
     */
    @JvmStatic
    fun setPlatformAndVersion(platform: String?, version: String?): String = safeExecute("setPlatformAndVersion") {
        TapLogger.logi(TAG, "setPlatformAndVersion: $platform, $version")
        // Both values must be non-blank. Otherwise only a warning is logged, and the reply is
        // still success.
        if (!platform.isNullOrBlank() && !version.isNullOrBlank()) {
            PlatformXUA.addUA(platform, version)
        } else {
            TapLogger.logw(TAG, "setPlatformAndVersion arg error , K: $platform, V: $version")
        }
        createSuccessResponse()
    }

    /**
     * Set SDK artifact identifier.
     * @param value SDK artifact identifier
     * @return JSON response object
     */
    @JvmStatic
    fun setSDKArtifact(value: String?): String = safeExecute("setSDKArtifact") {
        TapLogger.logi(TAG, "setSDKArtifact: $value")
        if (!value.isNullOrBlank()) {
            PlatformXUA.setSDKArtifact(value)
        } else {
            TapLogger.logw(TAG, "setSDKArtifact value is null or blank , Value: $value")
        }
        createSuccessResponse()
    }

    /**
     * Report an Open Log event.
     * @param project Project name
     * @param action  Event type like pay/download
     * @param propertiesJson Event properties in JSON format
     * @return JSON response object
     */
    @JvmStatic
    fun sendOpenLog(project: String, version: String, action: String, propertiesJson: String?): String = safeExecute("sendOpenLog") {
        TapLogger.logi(TAG, "sendOpenLog: project: $project, version: $version, action: $action, properties: $propertiesJson")

        if (action.isBlank()) {
            TapLogger.loge(TAG, "sendOpenLog: action is null or blank")
            return createErrorResponse("Action is empty")
        }

        // A null propertiesJson, or a null result from jsonToStringMap, sends an empty map.
        val properties = propertiesJson?.jsonToStringMap() ?: emptyMap()
        // When no OpenLogService is injected, openlog is null and nothing is reported. The reply
        // is still success.
        openlog?.reportBusinessLog(project, action, properties)
        TapLogger.logi(TAG, "SendOpenLog reported successfully")
        createSuccessResponse()
    }




    // ==================== Event ====================

    /**
     * Set user ID for TapEvent.
     * @param userId User ID String
     * @param propertiesJson properties in JSON format
     * @return JSON response object
     */
    @JvmStatic
    fun setUserId(userId: String, propertiesJson: String?): String = safeExecute("setUserId") {
        // Only an empty ID is rejected, so a whitespace-only ID is accepted.
        if (userId.isEmpty()) {
            return createErrorResponse("UserId is empty")
        }
        // Properties that fail to parse become null, and the user ID is still set with a success
        // reply.
        TapTapEvent.setUserId(userId, properties = propertiesJson?.safeToJson())
        TapLogger.logi(TAG, "User ID set: $userId")
        createSuccessResponse()
    }

    /**
     * Clear the current user for TapEvent.
     * @return JSON response object
     */
    @JvmStatic
    fun clearUser(): String = safeExecute("clearUser") {
        TapTapEvent.clearUser()
        TapLogger.logi(TAG, "User cleared")
        createSuccessResponse()
    }

    /**
     * Get the device ID from TapEvent.
     * @return Device ID string
     */
    @JvmStatic
    fun getDeviceId(): String = try {
        // This returns a plain ID rather than a JSON reply. A null ID or any exception gives "".
        val deviceId = TapTapEvent.getDeviceId() ?: ""
        TapLogger.logi(TAG, "Device ID: $deviceId")
        deviceId
    } catch (e: Exception) {
        TapLogger.loge(TAG, "getDeviceId error: ${e.message}", e)
        ""
    }

    /**
     * Log an event.
     * @param eventName Event name
     * @param propertiesJson Properties in JSON format
     * @return JSON response object
     */
    @JvmStatic
    fun logEvent(eventName: String, propertiesJson: String?): String = safeExecute("logEvent") {
        if (eventName.isBlank()) {
            return createErrorResponse("Event name is empty")
        }

        // Properties that fail to parse become null, and the event is still logged without them.
        TapTapEvent.logEvent(eventName, properties = propertiesJson?.safeToJson())
        TapLogger.logi(TAG, "Event logged: $eventName")
        createSuccessResponse()
    }

    /**
     * Log a purchase event.
     * @param orderJson Purchase event data in JSON format
     * @return JSON response object
     */
    @JvmStatic
    fun logPurchaseEvent(orderJson: String): String = safeExecute("logPurchaseEvent") {
        if (orderJson.isBlank()) {
            return createErrorResponse("Order JSON is empty")
        }

        // Malformed JSON throws JSONException here, which gives the "JSON parse error" reply. The
        // opt calls below return "" for a missing string, 0.0 for a missing amount and null for
        // missing properties.
        val json = JSONObject(orderJson)
        val orderId = json.optString("orderId")
        val event = TapTapPurchasedEvent(
            orderID = orderId,
            productName = json.optString("productName"),
            amount = json.optDouble("amount", 0.0),
            currencyType = json.optString("currencyType"),
            paymentType = json.optString("paymentMethod"),
            properties = json.optJSONObject("properties")
        )

        TapTapEvent.logPurchasedEvent(event)
        TapLogger.logi(TAG, "Purchase event logged: $orderId")
        createSuccessResponse()
    }

    // ==================== Private Methods ====================

    /**
     * Ensure the action is executed on the main thread.
     */
    private fun ensureMainThread(action: () -> Unit) {
        // On the main thread the action runs inline and finishes before init returns. Otherwise it
        // is queued on the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            val handler = android.os.Handler(Looper.getMainLooper())
            handler.post { action() }
        }
    }

    /**
     * Safely execute a block and create error response on exception.
     */
    private inline fun safeExecute(methodName: String, block: () -> String): String {
        return try {
            block()
        } catch (e: JSONException) {
            TapLogger.loge(TAG, "$methodName JSON error: ${e.message}", e)
            createErrorResponse("JSON parse error: ${e.message}")
        } catch (e: Exception) {
            TapLogger.loge(TAG, "$methodName error: ${e.message}", e)
            createErrorResponse("Error: ${e.message}")
        }
    }

    /**
     * Create success response.
     */
    private fun createSuccessResponse(data: Any? = null): String {
        // data is inserted as raw text, so it must already be valid JSON.
        return if (data == null) {
            """{"success":true}"""
        } else {
            """{"success":true,"data":$data}"""
        }
    }

    /**
     * Create error response.
     */
    private fun createErrorResponse(message: String): String {
        // Only double quotes are escaped. The message `bad "x"` becomes
        // {"success":false,"message":"bad \"x\""}.
        val escapedMessage = message.replace("\"", "\\\"")
        return """{"success":false,"message":"$escapedMessage"}"""
    }

    private fun String.safeToJson(): JSONObject? = try {
        JSONObject(this)
    } catch (e: JSONException) {
        TapLogger.loge(TAG, "safeToJson error = $e")
        null
    }

}
