/*
 * Stand-in for GeckoView's WebRequestError (org.mozilla.geckoview), with no engine: the type of a
 * failed load. With no engine nothing fails to load, so nothing creates one.
 */
package org.mozilla.geckoview;

public class WebRequestError extends Exception {
}
