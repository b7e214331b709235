/*
 * Hosts the Capacitor web app. It registers InstallSourcePlugin, then runs the bridge setup in
 * super.onCreate. It gives the WebView a download listener that passes each URL through
 * isAllowedDownload and queues accepted ones with the system DownloadManager. Last, it checks the
 * system WebView version and shows a one-time dialog pointing to the store listing when the
 * version is too old.
 */
package net.syvilor.app;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import com.getcapacitor.BridgeActivity;

import java.util.Locale;

public class MainActivity extends BridgeActivity {

    private static final int MIN_WEBVIEW_MAJOR = 90;
    private static final String PREFS = "syvilor-webview";
    /**
     * Preference flag recording that the outdated-WebView dialog has already been shown on this
     * install.
     */
    private static final String PREF_WARNED = "outdated-warned";

    /**
     * Only HTTPS downloads from portal.example or its subdomains are handed to
     * the system DownloadManager; anything else is rejected.
     */
    static boolean isAllowedDownload(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        host = host.toLowerCase(Locale.ROOT);
        if (!scheme.equals("https")) {
            return false;
        }
        return host.equals("portal.example") || host.endsWith(".portal.example");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The plugin is registered before super.onCreate, which sets up the bridge.
        registerPlugin(InstallSourcePlugin.class);
        super.onCreate(savedInstanceState);

        getBridge().getWebView().setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (!isAllowedDownload(url)) {
                Toast.makeText(this, getString(R.string.download_blocked), Toast.LENGTH_SHORT).show();
                return;
            }
            String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimeType);
            // DownloadManager fetches outside the WebView, so the session cookies and user agent
            // are copied onto the request; getCookie returns null when there are none.
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                request.addRequestHeader("Cookie", cookies);
            }
            request.addRequestHeader("User-Agent", userAgent);
            request.setTitle(filename);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // Without a DownloadManager the download is dropped silently, with no toast.
            if (dm == null) {
                return;
            }
            dm.enqueue(request);
            Toast.makeText(this, getString(R.string.downloading, filename), Toast.LENGTH_SHORT).show();
        });

        warnIfWebViewOutdated();
    }

    /**
     * If the system WebView's major version is below MIN_WEBVIEW_MAJOR, suggest
     * updating it, once.
     */
    private void warnIfWebViewOutdated() {
        // WebView.getCurrentWebViewPackage exists only from API 26 (O).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            PackageInfo info = WebView.getCurrentWebViewPackage();
            if (info == null || info.versionName == null) {
                return;
            }
            String versionName = info.versionName;
            // Takes the text before the first dot: "89.0.4389.105" gives 89, which is below 90 and
            // triggers the warning, while "120" has no dot and is parsed whole; non-numeric text
            // throws and is caught below.
            int dot = versionName.indexOf('.');
            int major = Integer.parseInt(dot > 0 ? versionName.substring(0, dot) : versionName);
            if (major >= MIN_WEBVIEW_MAJOR) {
                return;
            }

            SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
            if (prefs.getBoolean(PREF_WARNED, false)) {
                return;
            }
            // The flag is saved before the dialog is shown, so the warning appears once whether
            // the user updates, picks later or dismisses it.
            prefs.edit().putBoolean(PREF_WARNED, true).apply();

            String packageName = info.packageName;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.webview_update_title)
                    .setMessage(R.string.webview_update_message)
                    .setPositiveButton(R.string.webview_update_button, (dialog, which) -> openStore(packageName))
                    .setNegativeButton(R.string.webview_update_later, null)
                    .show();
        } catch (Exception ignored) {
            // Version detection is best-effort; never block startup on it.
        }
    }

    private void openStore(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (Exception ignored) {
            }
        }
    }
}
