// Stand-in for Capacitor's Android runtime, written for this app.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Owns the WebView, loads the web app from assets and runs the page's plugin calls. */
public class Bridge {

    private final Activity activity;
    private final WebView webView;
    private final Map<String, Plugin> plugins = new HashMap<>();

    Bridge(Activity activity, List<Class<? extends Plugin>> pluginClasses) {
        this.activity = activity;
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.context = activity;
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "androidBridge");
        activity.setContentView(webView);
        // Loads the assets as a file URL; Capacitor itself serves them from a localhost address.
        webView.loadUrl("file:///android_asset/public/index.html");
    }

    public WebView getWebView() {
        return webView;
    }

    /** The page's call: {"pluginId", "methodName", "callbackId", "options"}. */
    @JavascriptInterface
    public void postMessage(String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        String pluginId = message.getString("pluginId");
        String methodName = message.getString("methodName");
        PluginCall call = new PluginCall(webView, message.getString("callbackId"));
        // The plugin method runs on the UI thread here, whereas Capacitor runs plugin calls on its
        // own background thread.
        activity.runOnUiThread(() -> run(plugins.get(pluginId), methodName, call));
    }

    private static void run(Plugin plugin, String methodName, PluginCall call) {
        for (Method method : plugin == null ? new Method[0] : plugin.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(PluginMethod.class)) {
                try {
                    method.invoke(plugin, call);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        call.reject("No plugin method " + methodName);
    }
}
