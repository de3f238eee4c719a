"use strict";
// Runs at document start in the top frame of pages that match the game's pattern, after the line
// with this generation's settings (zhxfBridgeSettings) that background.js registers before it.
(function () {
  const settings = zhxfBridgeSettings;
  // The pattern covers every port of the host; the bridge serves the game origin alone.
  if (window.location.origin !== settings.origin) return;
  const PROMPT_PREFIX = "__ZHXF_BRIDGE_V1__";
  const page = window.wrappedJSObject;

  // The app answers the prompt with {"ok":true,"value":...} or {"ok":false,"error":...}.
  function call(method, args) {
    const answer = window.prompt(PROMPT_PREFIX + JSON.stringify({token: settings.token, method, args}));
    const reply = answer === null ? null : JSON.parse(answer);
    if (!reply || !reply.ok) throw new window.Error(reply ? reply.error : "bridge_request_dismissed");
    return reply.value;
  }

  const native = createObjectIn(window, {defineAs: "ZhxfNative"});
  for (const method of settings.methods) {
    exportFunction((...args) => call(method, args), native, {defineAs: method});
  }

  const port = browser.runtime.connectNative("zhxf_page");
  port.onMessage.addListener(message => {
    if (message.type !== "callback" || message.generation !== settings.generation) return;
    const callbacks = page.ZhxfNativeCallbacks;
    const callback = callbacks && callbacks[message.method];
    if (typeof callback === "function") {
      callback.apply(callbacks, cloneInto(JSON.parse(message.argsJson), window));
    }
  });
  port.postMessage({type: "connected", generation: settings.generation});
  if (settings.debug) console.debug("zhxf bridge connected");
})();
