package com.alritra.gamesdk.util;

import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

/**
  * 双栈 DNS 解析相关 GA 上报(端内 SDK 版)。
  *
  * <p>三个事件:</p>
  * <ul>
  *   <li>sdk_c_dns_resolve_success:RESOLVE_SUCC(local_dns / api_dns)</li>
  *   <li>sdk_c_dns_local_fail:RESOLVE_FAIL(host / sdkErrorCode / sdkErrMsg / 耗时)</li>
  *   <li>sdk_c_dns_all_fail:RESOLVE_FAIL_ALL(host / 系统错误 / 兜底错误 / 总耗时)</li>
  * </ul>
  * <p>约定:</p>
  * <ul>
  *   <li>事件类型按场景区分:正常 success 用 normal,失败用 abnormal</li>
  *   <li>事件名统一使用 sdk_c_ 前缀</li>
  * </ul>
  */
public class SystemFirstDnsGAUtil {

    /**
     * 解析成功:上报 source/host/ip/ipType/耗时/扩展字段。
     * - RESOLVE_SUCC 在成功路径上既会用于首跳本地命中,也会用于首跳本地失败后的 api_dns 兜底命中。
     */
    public static void reportResolveSucc(String source, String host, String ips,
            String ipTypes, long cost, String projExt) {
        // Every value is sent as a string. The cost is milliseconds as decimal text, and the tips
        // may be "".
        GASDKMnanger.getGASDK().track("sdk_c_dns_resolve_success", SDKParamsBuilder.newInstance()
                .append("source", source)
                .append("domain", host)
                .append("resolved_ip", ips)
                .append("ip_type", ipTypes)
                .append("cost_ms", String.valueOf(cost))
                .append("sdk_event_tips", projExt)
                .append("sdk_event_type", "normal"));
    }

    /**
     * 本地解析失败:上报 host/sdkErrorCode/sdkErrMsg/cost/proj_will_fallback。
     * - 仅描述 local_dns 首跳失败，不承载 api_dns 兜底失败语义。
     */
    public static void reportLocalFail(String host, String sdkErrorCode,
            String sdkErrMsg, long cost, boolean projWillFallback) {
        // SystemFirstDns passes proj_will_fallback as true only for the SDK server host while the
        // fallback list is non-empty.
        GASDKMnanger.getGASDK().track("sdk_c_dns_local_fail", SDKParamsBuilder.newInstance()
                .append("domain", host)
                .append("sdk_error_code", sdkErrorCode)
                .append("sdk_error_msg", sdkErrMsg)
                .append("cost_ms", String.valueOf(cost))
                .append("proj_will_fallback", String.valueOf(projWillFallback))
                .append("sdk_event_type", "abnormal"));
    }

    /**
     * 全链路失败(本地 + api_dns 兜底均失败)上报
     * @param host            请求的域名
     * @param levelLocalError localDns 错误信息
     * @param levelAPIDNSError api_dns 错误信息
     * @param time            花费时间
     */
    public static void reportAllFail(String host, String levelLocalError,
            String levelAPIDNSError, long time) {
        // SystemFirstDns sends httpdns_error as "no fallback ip" or "not sdk server host".
        // local_error is never null and may be "".
        GASDKMnanger.getGASDK().track("sdk_c_dns_all_fail", SDKParamsBuilder.newInstance()
                .append("domain", host)
                .append("local_error", levelLocalError)
                .append("httpdns_error", levelAPIDNSError)
                .append("total_cost_ms", String.valueOf(time))
                .append("sdk_event_type", "abnormal"));
    }

}
