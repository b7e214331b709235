/*
 * Capacitor plugin registered as "InstallSource" whose one method, get, looks up the package that
 * installed this app and resolves the JavaScript call with that name and a flag for whether it
 * equals the Play Store package.
 */
package net.syvilor.app;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Reports which package installed this build and whether it came from the
 * Play Store.
 */
@CapacitorPlugin(name = "InstallSource")
public class InstallSourcePlugin extends Plugin {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    @PluginMethod
    public void get(PluginCall call) {
        Context context = getContext();
        PackageManager pm = context.getPackageManager();
        String installer = null;
        try {
            // Android 11 (API 30) and later use getInstallSourceInfo; older releases only have the
            // deprecated getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InstallSourceInfo info = pm.getInstallSourceInfo(context.getPackageName());
                installer = info.getInstallingPackageName();
            } else {
                @SuppressWarnings("deprecation")
                String legacy = pm.getInstallerPackageName(context.getPackageName());
                installer = legacy;
            }
        } catch (Exception ignored) {
            // Any lookup failure is reported as an unknown installer rather than rejecting the
            // call.
            installer = null;
        }

        JSObject ret = new JSObject();
        // A null installer becomes "" here, and fromPlay is then false because equals(null) is
        // false.
        ret.put("installer", installer == null ? "" : installer);
        ret.put("fromPlay", PLAY_STORE_PACKAGE.equals(installer));
        call.resolve(ret);
    }
}
