// Stand-in for Capacitor's Android runtime, written for this app.
package com.getcapacitor;

import android.webkit.WebView;

import org.json.JSONObject;

/** One call from the page, answered through window.Capacitor.fromNative. */
public class PluginCall {

    private final WebView webView;
    private final String callbackId;

    PluginCall(WebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    public void resolve(JSObject data) {
        answer(true, "data", data);
    }

    void reject(String message) {
        answer(false, "error", new JSObject().put("message", message));
    }

    private void answer(boolean success, String key, JSObject value) {
        webView.evaluateJavascript("window.Capacitor.fromNative({\"callbackId\":" + JSONObject.quote(callbackId)
                + ",\"success\":" + success + ",\"" + key + "\":" + value + "})", null);
    }
}
