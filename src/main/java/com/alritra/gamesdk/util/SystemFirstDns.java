/*
 * Resolves host names for OkHttp by asking the system resolver first and, only for the host of the
 * SDK API server, falling back to a statically injected list of IP addresses. lookup validates the
 * name and normalizes failures to UnknownHostException, while lookupInternal runs the two stages
 * and reports each outcome to analytics through safeReport. The fallback list is static, volatile
 * state shared by every lookup and replaced as a whole by setHttpDnsFallbackIps. Wildcard
 * addresses returned by the system are dropped. If neither stage yields an address, the lookup
 * throws.
 */
package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKWrapper;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;
import okhttp3.HttpUrl;

/**
 * 双栈 DNS 解析器(端内 SDK 版)。
 *
 * <p>职责：用 {@link InetAddress#getAllByName} 做 dual-stack 解析,
 * 过滤 {@code anyLocal} 地址(0.0.0.0 / ::)。</p>
 *
 * <p>解析顺序：</p>
 * <ol>
 *   <li>系统 DNS({@link InetAddress#getAllByName})</li>
 *   <li>(仅当 host 匹配 SDK server)兜底 IP 列表,由 {@link #setHttpDnsFallbackIps(String[])} 注入</li>
 * </ol>
 */
public class SystemFirstDns implements Dns {

    /**
     * Shared instance handed out by getInstance. The fallback list is static, so every instance
     * sees the same list anyway.
     */
    private static final SystemFirstDns INSTANCE = new SystemFirstDns();
    /**
     * Replaced only by a full swap to a new unmodifiable list, so a lookup that reads this once
     * sees one consistent list even if a setter runs at the same time.
     */
    private static volatile List<String> sHttpDnsFallbackIps = Collections.emptyList();

    public static SystemFirstDns getInstance() {
        return INSTANCE;
    }

    /**
     * 注入兜底 IP 列表,去除空白项并去重。
     */
    public static void setHttpDnsFallbackIps(String[] ipList) {
        List<String> ipSet = new ArrayList<>();
        if (ipList != null) {
            for (int i = 0; i < ipList.length; i++) {
                String ip = ipList[i];
                if (ip != null) {
                    String normalizedIp = ip.trim();
                    if (normalizedIp.length() != 0 && !ipSet.contains(normalizedIp)) {
                        ipSet.add(normalizedIp);
                    }
                }
            }
        }
        sHttpDnsFallbackIps = Collections.unmodifiableList(ipSet);
        SDKLog.d("SystemFirstDns, setHttpDnsFallbackIps:" + sHttpDnsFallbackIps);
    }

    /**
     * 不做 DNS 缓存,这里仅打印日志。
     */
    public static void clearCache() {
        // No resolution result is kept between lookups, so clearing only logs.
        SDKLog.d("SystemFirstDns, clearCache");
    }

    private String[] getIpInfo(List<InetAddress> ips) {
        if (ips != null && !ips.isEmpty()) {
            StringBuilder ipBuilder = new StringBuilder();
            StringBuilder typeBuilder = new StringBuilder();
            for (InetAddress inetAddress : ips) {
                if (inetAddress != null) {
                    //判断类型
                    if (inetAddress instanceof Inet4Address) {
                        typeBuilder.append("ipv4,");
                    } else if (inetAddress instanceof Inet6Address) {
                        typeBuilder.append("ipv6,");
                    }
                    // ip
                    String ipStr = inetAddress.getHostAddress();
                    if (ipStr != null) {
                        ipBuilder.append(ipStr).append(",");
                    }
                }
            }
            // Drop the trailing comma that the loop leaves after the last entry.
            if (ipBuilder.length() > 0) {
                ipBuilder.deleteCharAt(ipBuilder.length() - 1);
            }
            if (typeBuilder.length() > 0) {
                typeBuilder.deleteCharAt(typeBuilder.length() - 1);
            }
            return new String[]{ipBuilder.toString(), typeBuilder.toString()};
        } else {
            return new String[]{"", ""};
        }
    }

    /**
     * Runs the report on the calling thread. Any Exception is only logged, so an analytics failure
     * cannot change the DNS result.
     */
    private static void safeReport(Runnable reportTask) {
        try {
            reportTask.run();
        } catch (Exception e) {
            // 上报失败时仅记录日志
            SDKLog.d("SystemFirstDns, report error:" + e);
        }
    }

    private static List<InetAddress> filterUnspecified(List<InetAddress> result) {
        ArrayList<InetAddress> list = new ArrayList<>();
        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                InetAddress item = result.get(i);
                if (item != null && !item.isAnyLocalAddress()) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Uses InetAddress.equals, which compares address bytes, so "::1" and "0:0:0:0:0:0:0:1" count
     * as the same entry even though their strings differ.
     */
    private static boolean listContainsAddress(List<InetAddress> list, InetAddress target) {
        if (target == null) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            InetAddress item = list.get(i);
            if (item != null && item.equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when hostname matches, ignoring case, the host of the URL from
     * SDKWrapper.getServer(). A missing server, a URL that does not parse, or any Throwable all
     * give false, so the lookup then uses the system result alone.
     */
    private static boolean isFallbackHost(String hostname) {
        try {
            // 仅 API server 走 fallback,其他域名只用系统解析
            String apiServer = SDKWrapper.getInstance().getServer();
            if (apiServer != null && apiServer.length() != 0) {
                HttpUrl serverUrl = HttpUrl.parse(apiServer);
                if (serverUrl != null && hostname.equalsIgnoreCase(serverUrl.host())) {
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            SDKLog.d("SystemFirstDns, isFallbackHost error:" + e);
            return false;
        }
    }

    /**
     * Converts the stored strings to addresses labelled with the requested hostname. Entries that
     * fail to convert are logged and skipped. The result can therefore be empty even when the
     * string list is not.
     */
    private static List<InetAddress> getHttpDnsFallbackIps(String hostname) {
        // Read the volatile field once so the whole loop works on one snapshot.
        List<String> ipList = sHttpDnsFallbackIps;
        if (ipList == null || ipList.isEmpty()) {
            return Collections.emptyList();
        } else {
            ArrayList<InetAddress> list = new ArrayList<>();
            for (int i = 0; i < ipList.size(); i++) {
                String rawIp = ipList.get(i);
                //参数校验
                if (rawIp != null) {
                    if (rawIp.length() != 0) {
                        // For an IP literal, getByName parses it without a network lookup.
                        // getByAddress then attaches the requested hostname to those bytes.
                        try {
                            // 以 hostname 封装兜底 IP 的地址
                            InetAddress inetAddress = InetAddress.getByAddress(hostname,
                                    InetAddress.getByName(rawIp).getAddress());
                            // Removes entries that are textually different but equal as addresses,
                            // which the setter's string check cannot catch.
                            if (!listContainsAddress(list, inetAddress)) {
                                list.add(inetAddress);
                            }
                        } catch (Exception exception) {
                            //异常数据,忽略即可
                            SDKLog.d("SystemFirstDns, getHttpDnsFallbackIps skip ip:"
                                    + rawIp + " " + exception);
                        }
                    }
                }
            }
            return list;
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Null and empty names are rejected before any resolution or reporting happens.
        if (hostname != null && !hostname.isEmpty()) {
            try {
                return lookupInternal(hostname);
            } catch (UnknownHostException e) {
                throw e; // 保留 UnknownHostException
            } catch (Exception e) {
                // Any other exception is turned into UnknownHostException, the only checked
                // exception the Dns interface allows, and the cause text is kept in the message.
                SDKLog.d("SystemFirstDns, lookup unexpected:" + e);
                throw new UnknownHostException("DNS resolve failed for " + hostname + ": " + e.getMessage());
            }
        } else {
            throw new UnknownHostException("hostname is null or empty");
        }
    }

    /**
     * Stage 1 is the system resolver. A non-empty filtered result is returned at once and the
     * fallback is never consulted. Otherwise localError records why, and stage 2 tries the
     * fallback IPs for the API server host only.
     */
    private List<InetAddress> lookupInternal(String hostname) throws UnknownHostException {
        final long start = System.currentTimeMillis();
        final boolean apiServerHost = isFallbackHost(hostname);
        // Sent with local-failure events to show whether a fallback will be tried. It checks only
        // that raw entries exist, before they are parsed.
        final boolean hasProjFallback = apiServerHost && !sHttpDnsFallbackIps.isEmpty();
        String localError = null;

        //系统解析
        try {
            // Resolves both IPv4 and IPv6 addresses, in the order the system returns them.
            List<InetAddress> result = Arrays.asList(InetAddress.getAllByName(hostname));
            SDKLog.d("SystemFirstDns, systemResult:" + result);

            List<InetAddress> ips = filterUnspecified(result);
            int filtered = result.size() - ips.size();
            if (!ips.isEmpty()) {
                final long costMs = System.currentTimeMillis() - start;
                final String tips = filtered > 0 ? ("filtered_unspecified_ip:" + filtered) : "";
                final String[] strings = getIpInfo(ips);
                safeReport(new Runnable() {
                    public void run() {
                        SystemFirstDnsGAUtil.reportResolveSucc("local_dns", hostname,
                                strings[0], strings[1], costMs, tips);
                    }
                });
                // Success on the first stage ends the lookup, so the fallback list is never used
                // for this call.
                return ips;
            } else if (filtered > 0) {
                // Error code "3": the system returned addresses, but every one was a wildcard
                // address.
                final long costMs = System.currentTimeMillis() - start;
                final String localErr = "system ret unspecified ip: " + getIpInfo(result)[0];
                localError = localErr;
                SDKLog.d("SystemFirstDns, " + localErr);
                safeReport(new Runnable() {
                    public void run() {
                        SystemFirstDnsGAUtil.reportLocalFail(hostname, "3", localErr, costMs,
                                hasProjFallback);
                    }
                });
            } else {
                // Error code "1": the system returned no addresses at all.
                final long costMs = System.currentTimeMillis() - start;
                localError = "system ret empty result";
                safeReport(new Runnable() {
                    public void run() {
                        SystemFirstDnsGAUtil.reportLocalFail(hostname, "1",
                                "system ret empty result", costMs, hasProjFallback);
                    }
                });
            }
        } catch (Exception e) {
            // Error code "2": resolution threw. This catch also takes UnknownHostException, so an
            // unknown host still moves on to the fallback stage.
            SDKLog.d("SystemFirstDns, system error:" + e);
            final long costMs = System.currentTimeMillis() - start;
            localError = e.getMessage();
            final String localErr = localError != null ? localError : "";
            safeReport(new Runnable() {
                public void run() {
                    SystemFirstDnsGAUtil.reportLocalFail(hostname, "2", localErr, costMs,
                            hasProjFallback);
                }
            });
        }

        // 仅 API server host 使用兜底 IP
        List<InetAddress> fallbackIps = apiServerHost
                ? getHttpDnsFallbackIps(hostname) : Collections.emptyList();
        // Fallback addresses are reported with source "api_dns" and timed from the start of the
        // whole lookup, so the time includes the failed system attempt.
        if (!fallbackIps.isEmpty()) {
            final long costMs = System.currentTimeMillis() - start;
            final String[] fallbackInfo = getIpInfo(fallbackIps);
            safeReport(new Runnable() {
                public void run() {
                    SystemFirstDnsGAUtil.reportResolveSucc("api_dns", hostname,
                            fallbackInfo[0], fallbackInfo[1], costMs, "fallback_ip");
                }
            });
            SDKLog.d("SystemFirstDns, use fallback ips:" + fallbackIps);
            // Returns a new mutable list that the caller owns.
            return new ArrayList(fallbackIps);
        } else {
            final long costMs = System.currentTimeMillis() - start;
            // Separates the two reasons the fallback stage did not answer: this host is not the
            // API server, or no stored entry became a usable address.
            final String projError = apiServerHost ? "no fallback ip" : "not sdk server host";
            final String localErr = localError == null ? "" : localError;
            safeReport(new Runnable() {
                public void run() {
                    SystemFirstDnsGAUtil.reportAllFail(hostname, localErr, projError, costMs);
                }
            });
            SDKLog.d("SystemFirstDns, all error.");
            throw new UnknownHostException("DNS resolve all failed for " + hostname);
        }
    }
}
