"use strict";
// The app's control port: "prepare" registers content.js for the game's pages with that
// generation's settings and is answered "ready" (or "error"); "dispose" takes the registration
// back. Messages are handled one after another.

const port = browser.runtime.connectNative("zhxf_control");
let registered = null;
let queue = Promise.resolve();

async function unregister() {
  const current = registered;
  registered = null;
  if (current) await current.registration.unregister();
}

async function prepare(message) {
  const generation = message.generation;
  try {
    await unregister();
    const settings = {
      generation,
      origin: message.origin,
      token: message.token,
      methods: message.methods,
      debug: message.debug
    };
    const registration = await browser.contentScripts.register({
      matches: [message.matchPattern],
      js: [{code: "var zhxfBridgeSettings = " + JSON.stringify(settings) + ";"}, {file: "content.js"}],
      runAt: "document_start"
    });
    registered = {generation, registration};
    port.postMessage({type: "ready", generation});
  } catch (error) {
    port.postMessage({type: "error", generation, message: String(error)});
  }
}

async function dispose(message) {
  if (registered && registered.generation === message.generation) await unregister();
}

port.onMessage.addListener(message => {
  const task = message.type === "prepare" ? prepare : message.type === "dispose" ? dispose : null;
  if (task) queue = queue.then(() => task(message)).catch(error => console.error("zhxf bridge:", error));
});
port.postMessage({type: "control_ready"});
