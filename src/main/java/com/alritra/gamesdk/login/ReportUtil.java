/*
 * Maps a raw carrier string to one of three carrier names by substring matching, for reporting.
 */
package com.alritra.gamesdk.login;

import android.text.TextUtils;

public class ReportUtil {

    /**
     * The carrier's common name: 中国移动, 中国联通, 中国电信, the name as given, or "unknown".
     */
    public static String formatNetOperator(String carrier) {
        if (TextUtils.isEmpty(carrier)) {
            return "unknown";
        }
        String lower = carrier.toLowerCase();
        // Checks run in order, so the first match wins: "China Mobile Unicom" gives 中国移动.
        // Lowercasing lets "CMCC" and "China Unicom" match.
        if (carrier.contains("移动") || lower.contains("mobile") || lower.contains("cmcc")) {
            return "中国移动";
        }
        if (carrier.contains("联通") || lower.contains("unicom")) {
            return "中国联通";
        }
        if (carrier.contains("电信") || lower.contains("telecom")) {
            return "中国电信";
        }
        return carrier;
    }
}
