/*
 * Tests MainActivity under Robolectric. Start-up shows the bridge's WebView with the bundled page
 * and an InstallSource plugin the page can call. Downloads are enqueued with cookie and user agent
 * only from https addresses on portal.example. An outdated WebView brings one warning whose update
 * button opens the store, or its web page. Each test builds fresh activities with launch, and
 * reportWebView must run before launch. getInstallSource posts a message as the page would and
 * reads the script the bridge evaluated in reply.
 */
package net.syvilor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup runs create, start, postCreate, resume and visible, so the content view and any
     * start-up dialog exist once this returns.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sets the WebView package Robolectric reports; it affects only activities launched after this
     * call.
     */
    private static void reportWebView(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.webview";
        info.versionName = versionName;
        ShadowWebView.setCurrentWebViewPackage(info);
    }

    /** Calls InstallSource.get as the page's script does; returns the answer to the page. */
    private static String getInstallSource(MainActivity activity) throws Exception {
        ShadowWebView webView = shadowOf(activity.getBridge().getWebView());
        // The bridge registered itself under this name, so the shadow hands back the very object
        // the page's script would call.
        Bridge bridge = (Bridge) webView.getJavascriptInterface("androidBridge");
        // callbackId 7 is echoed in the reply, which the assertions match against.
        bridge.postMessage("{\"pluginId\":\"InstallSource\",\"methodName\":\"get\",\"callbackId\":\"7\",\"options\":{}}");
        // Runs any work posted to the main thread so the reply has been evaluated before it is
        // read.
        ShadowLooper.idleMainLooper();
        return webView.getLastEvaluatedJavascript();
    }

    private static void clickUpdate() {
        // AlertDialog delivers button clicks through a handler message, so the looper is idled for
        // the click listener and any activity start it makes to run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startShowsBridgeWebViewWithInstallSourceRegistered() throws Exception {
        MainActivity activity = launch();

        // The bridge's WebView itself is the activity's whole screen, not a child of some layout.
        assertSame(activity.getBridge().getWebView(), shadowOf(activity).getContentView());
        assertEquals("file:///android_asset/public/index.html",
                shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
        // Registered: InstallSource answers; Robolectric gives no installer, so "" and fromPlay false.
        assertTrue(getInstallSource(activity).contains("\"success\":true,\"data\":{\"installer\":\"\",\"fromPlay\":false}"));
    }

    @Test
    public void allowedDownloadIsEnqueuedAndRefusedOneIsBlocked() {
        MainActivity activity = launch();
        DownloadListener listener = shadowOf(activity.getBridge().getWebView()).getDownloadListener();
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        String url = "https://portal.example/files/report.pdf";
        // The cookie is stored for the download's URL, so the test can check that the request
        // copies it into a Cookie header.
        CookieManager.getInstance().setCookie(url, "session=abc");

        // The content disposition names report.pdf, which becomes the request title and appears in
        // the toast.
        listener.onDownloadStart(url, "Agent", "attachment; filename=report.pdf", "application/pdf", 10);

        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertTrue(request.getRequestHeaders().contains(Pair.create("Cookie", "session=abc")));
        assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", "Agent")));
        assertEquals("report.pdf", request.getTitle());
        assertEquals("application/pdf", request.getMimeType());
        assertEquals(activity.getString(R.string.downloading, "report.pdf"), ShadowToast.getTextOfLatestToast());

        // Same host but plain http: refused, so the request count stays 1 and the blocked toast
        // replaces the downloading one.
        listener.onDownloadStart("http://portal.example/report.pdf", "Agent", "", "application/pdf", 10);

        assertEquals(1, downloads.getRequestCount());
        assertEquals(activity.getString(R.string.download_blocked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outdatedWebViewIsWarnedOnceAndUpdateOpensStore() {
        // 89.0.4389.105 counts as outdated here, while 90.0.1 in another test does not.
        reportWebView("89.0.4389.105");
        MainActivity activity = launch();
        // A second activity with the same version shows no second dialog, so the warning is
        // remembered beyond a single activity.
        launch();

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        clickUpdate();
        // Robolectric does not check for a matching activity unless checkActivities is on, so the
        // market intent counts as started.
        assertEquals("market://details?id=com.google.android.webview",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void installSourceReportsPlayStore() throws Exception {
        MainActivity activity = launch();
        // Only the installing package is set; com.android.vending makes fromPlay true.
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), null, "com.android.vending");

        // The whole reply: callbackId quoted as a JSON string, then success and data in the order
        // PluginCall writes them.
        assertEquals("window.Capacitor.fromNative({\"callbackId\":\"7\",\"success\":true,"
                + "\"data\":{\"installer\":\"com.android.vending\",\"fromPlay\":true}})", getInstallSource(activity));
    }

    @Test
    public void onlyHttpsDownloadsFromPortalAreAllowed() {
        // The host check ignores case and admits subdomains of portal.example, but
        // xportal.example, plain http and a data URL are refused.
        assertTrue(MainActivity.isAllowedDownload("https://files.portal.example/a.pdf"));
        assertTrue(MainActivity.isAllowedDownload("HTTPS://Portal.EXAMPLE/a.pdf"));
        assertFalse(MainActivity.isAllowedDownload("http://portal.example/a.pdf"));
        assertFalse(MainActivity.isAllowedDownload("https://xportal.example/a.pdf"));
        assertFalse(MainActivity.isAllowedDownload("data:text/plain,portal.example"));
    }

    @Test
    public void currentOrUnreadableWebViewVersionShowsNothing() {
        // 90.0.1 is current and beta has no number to read, so neither launch shows a dialog.
        reportWebView("90.0.1");
        launch();
        reportWebView("beta");
        launch();

        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void storeFallsBackToWebPageWithoutStoreApp() {
        // A bare major version of 89 is enough to count as outdated.
        reportWebView("89");
        MainActivity activity = launch();
        String page = "https://play.google.com/store/apps/details?id=com.google.android.webview";
        // Only the https store page resolves; with checkActivities on, the market intent fails to
        // start and the activity falls back to that page.
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), new ResolveInfo());
        shadowOf(activity.getApplication()).checkActivities(true);

        clickUpdate();

        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
