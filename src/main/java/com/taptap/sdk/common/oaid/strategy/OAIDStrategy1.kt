/*
 * Fetches an OAID from an identifier SDK reached only by reflection, using class names passed in
 * at construction. loadClassesByReflect must succeed first, because it fills the three Reflect
 * fields that the other methods read. tryGetOAIDByReflect then registers the cert and passes a
 * dynamic proxy of the listener interface to the SDK's InitSdk. It suspends until that proxy's
 * callback or an error code resumes the coroutine.
 */
package com.taptap.sdk.common.oaid.strategy

import android.content.Context
import com.taptap.sdk.common.oaid.ErrorCode
import com.taptap.sdk.common.oaid.exception.OAIDException
import com.taptap.sdk.common.oaid.proxy.IdentifyListenerHandler
import com.taptap.sdk.common.oaid.version.Versions
import java.lang.reflect.Proxy
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.joor.Reflect

// 匹配 1.0.22、1.0.23 版本的 SDK
internal class OAIDStrategy1(
    private val mdidSdkHelperClass: String,
    private val identifierListenerClass: String,
    private val idSupplierClass: String
) : OAIDStrategy {

    override val supportedVersion: Set<Versions> = setOf(Versions.V_1_0_22, Versions.V_1_0_23)

    private var midSDKHelper: Reflect? = null
    private var identifyListener: Reflect? = null
    private var supplier: Reflect? = null

    /**
     * Any failure to resolve a class, including a missing class, is swallowed and reported as
     * false.
     */
    override fun loadClassesByReflect(): Boolean {
        try {
            midSDKHelper = Reflect.onClass(mdidSdkHelperClass)
            identifyListener = Reflect.onClass(identifierListenerClass)
            supplier = Reflect.onClass(idSupplierClass)
            return midSDKHelper != null && identifyListener != null && supplier != null
        } catch (ignore: Throwable) {
        }
        return false
    }

    override fun initPemCert(context: Context, oaidCert: String?) {
        try {
            // Calls the static InitCert with the context and cert. It does nothing if the helper
            // class was never loaded, and errors are only printed.
            midSDKHelper?.call("InitCert", context, oaidCert)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override suspend fun tryGetOAIDByReflect(context: Context, oaidCert: String?): String =
        suspendCoroutine { coroutine ->
            try {
                //  初始化 CERT
                initPemCert(context, oaidCert)

                //  获取 OAID
                val classLoader = context.classLoader

                // The handler turns the SDK's asynchronous listener callback into a resume, either
                // with the OAID or with the callback's error.
                val proxy = IdentifyListenerHandler(
                    { coroutine.resume(it) }, { coroutine.resumeWithException(it) }
                )

                val idStub = Proxy.newProxyInstance(
                    classLoader, arrayOf(identifyListener?.type()), proxy
                )

                // The raw int from InitSdk is mapped to ErrorCode, and only OK and DELAY leave the
                // coroutine waiting for the callback.
                val errorCode = ErrorCode.from(initSdk(context, idStub))
                when (errorCode) {
                    //  初始化成功，等待回调
                    ErrorCode.INIT_INFO_RESULT_OK -> {}
                    //  延迟获取，等待回调
                    ErrorCode.INIT_INFO_RESULT_DELAY -> {}
                    //  其他错误
                    else -> coroutine.resumeWithException(OAIDException(errorCode))
                }
            } catch (ignore: Exception) {
                ignore.printStackTrace()
                // Any exception from the cert step, proxy creation or InitSdk ends the wait with
                // that exception.
                coroutine.resumeWithException(ignore)
            }
        }

    /**
     * checkNotNull throws if loadClassesByReflect has not set the helper. The SDK's return value
     * is read as a Number, so any boxed integral type converts to Int.
     */
    private fun initSdk(context: Context, listener: Any): Int = checkNotNull(midSDKHelper)
        .call("InitSdk", context, true, listener)
        .get<Number>()
        .toInt()
}
