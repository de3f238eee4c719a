/*
 * Process-wide singleton holding one-tap login state. It keeps checkbox flags for two agreement
 * boxes (YD and CA), in-progress flags for login and prefetch, a manual-finish flag for the page,
 * and the prefetched token and mobile number in a TDKCache. The instance is created by a nested
 * holder class on first getInstance.
 */
package com.alritra.gamecenter.android.third;

import com.alritra.gamecenter.android.util.cache.TDKCache;

public class YDRBStatus {

    private final String TOKEN_CACHE_KEY = "YD_CACHEC_KEY";
    private final String TOKEN_CACHE_TO_MOBILE_KEY = "YD_CACHEC_TO_MOBILE_KEY";
    private boolean YDCheckBoxStatus;
    private boolean CACheckBoxStatus;
    private boolean loginTag = false;
    private boolean prefetchTag = false;

    private boolean finishYDByManual = false;

    public void setFinishYDUIByManual(boolean finish) {
        this.finishYDByManual = finish;
    }

    public boolean isFinishYDByManual() {
        return this.finishYDByManual;
    }

    private YDRBStatus() {
    }

    public static YDRBStatus getInstance() {
        return Holder.instance;
    }

    /**
     * Sets both checkboxes to the same value in one call, for when the two boxes should agree.
     */
    public void setYDAndCAStatus(boolean isChecked) {
        CACheckBoxStatus = isChecked;
        YDCheckBoxStatus = isChecked;
    }

    public boolean isYDCheckBoxStatus() {
        return YDCheckBoxStatus;
    }

    public void setYDCheckBoxStatus(boolean isChecked) {
        YDCheckBoxStatus = isChecked;
    }

    public boolean isCACheckBoxStatus() {
        return CACheckBoxStatus;
    }

    public void setCACheckBoxStatus(boolean isChecked) {
        CACheckBoxStatus = isChecked;
    }

    private final TDKCache<String, String> tokenCache = new TDKCache<String, String>(200);

    /**
     * One-key support means only that a prefetched token is cached; the mobile entry plays no part
     * in this check.
     */
    public boolean isSupportOneKey() {
        return tokenCache.get(TOKEN_CACHE_KEY) != null;
    }

    public String getPrefetchToken() {
        return tokenCache.get(TOKEN_CACHE_KEY);
    }
    
    public String getPrefetchMobile() {
        return tokenCache.get(TOKEN_CACHE_TO_MOBILE_KEY);
    }

    public void setSupportOneKey(String token, String mobile) {
        tokenCache.put(TOKEN_CACHE_KEY, token);
        tokenCache.put(TOKEN_CACHE_TO_MOBILE_KEY, mobile);
    }

    /**
     * Only the token is removed, so getPrefetchMobile may still return the earlier number after
     * this call.
     */
    public void removeOneKey() {
        tokenCache.remove(TOKEN_CACHE_KEY);
    }

    public boolean isLoginInProgress() {
        return loginTag;
    }

    public void setLoginInProgress() {
        this.loginTag = true;
    }

    public void setLoginDone() {
        this.loginTag = false;
    }

    public boolean isPrefetchInProgress() {
        return prefetchTag;
    }

    public void setPrefetchInProgress() {
        this.prefetchTag = true;
    }

    public void setPrefetchDone() {
        this.prefetchTag = false;
    }

    /**
     * The JVM initializes Holder once, on first access from getInstance, which creates the single
     * instance.
     */
    private static class Holder {
        private static final YDRBStatus instance = new YDRBStatus();
    }
}
