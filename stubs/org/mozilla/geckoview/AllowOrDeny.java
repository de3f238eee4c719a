/*
 * Stand-in for GeckoView's AllowOrDeny (org.mozilla.geckoview), with no engine: the answer to a
 * load request.
 */
package org.mozilla.geckoview;

public enum AllowOrDeny {
    ALLOW,
    DENY
}
