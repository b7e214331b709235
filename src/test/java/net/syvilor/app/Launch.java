/*
 * Builds MainActivity under Robolectric through create, start and resume, then prints three lines:
 * the class of the view set as the screen, the last URL loaded into the bridge's WebView, and the
 * title and message of the latest alert dialog, or "none". When the webview system property is
 * given, the WebView package is reported with that version first.
 */
package net.syvilor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app in Robolectric, its host, and prints its screen: mvn -q test -Dtest=Launch [-Dwebview=VERSION] */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // The package must be reported before the activity is built, because its start-up reads
        // the version when deciding on a dialog.
        if (System.getProperty("webview") != null) {
            PackageInfo webView = new PackageInfo();
            webView.packageName = "com.google.android.webview";
            webView.versionName = System.getProperty("webview");
            ShadowWebView.setCurrentWebViewPackage(webView);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        System.out.println("screen: " + shadowOf(activity).getContentView().getClass().getName());
        System.out.println("loaded: " + shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + (dialog == null ? "none"
                : shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage()));
    }
}
