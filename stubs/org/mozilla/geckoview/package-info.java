/*
 * Stand-in for GeckoView (org.mozilla.geckoview), the Gecko renderer, which is not served here:
 * plain classes with the members the shell calls, and no engine. No page is fetched and no script
 * runs. Results complete at once and call back on the caller's thread.
 *
 * A host (a test, or the start command) plays the extension's and the page's part with these
 * calls, so they reach the app as they would on a phone:
 *   GeckoView.getSession()                      the session the activity shows
 *   GeckoRuntime.getDefault(context)
 *       .getWebExtensionController()
 *       .installed(id)                          the built-in extension, once the app installed it
 *   extension.connectNative(app)                the background script's runtime.connectNative(app)
 *   extension.connectNative(session, app)       a content script's runtime.connectNative(app), in
 *                                               the top frame of the page the session shows
 *   port.postFromExtension(message)             the script's port.postMessage(message)
 *   port.takeMessages()                         what the app posted on the port, oldest first
 *   port.disconnectFromExtension()              the script's port.disconnect()
 *   port.isConnected()                          false once either end disconnected
 *   session.loadUri(uri)                        also a link the page follows (asks onLoadRequest)
 *   session.prompt(message)                     the page's window.prompt(message): the answer
 *                                               text, or null when dismissed
 *   session.crash()                             the content process dies
 *
 * For example, the extension's and the page's part in the game bridge's start-up:
 *   WebExtension.Port control = extension.connectNative("zhxf_control");
 *   control.postFromExtension(new JSONObject().put("type", "control_ready"));
 *   JSONObject prepare = (JSONObject) control.takeMessages().get(0);    // after the app's loadUrl
 *   control.postFromExtension(new JSONObject().put("type", "ready")
 *       .put("generation", prepare.getLong("generation")));             // the app loads the page
 *   WebExtension.Port page = extension.connectNative(session, "zhxf_page");
 *   page.postFromExtension(new JSONObject().put("type", "connected")
 *       .put("generation", prepare.getLong("generation")));
 *   String reply = session.prompt("__ZHXF_BRIDGE_V1__" + new JSONObject()
 *       .put("token", prepare.getString("token")).put("method", "getSdkState")
 *       .put("args", new JSONArray()));                                 // {"ok":true,"value":...}
 *   page.takeMessages();                                                // callbacks to the page
 */
package org.mozilla.geckoview;
