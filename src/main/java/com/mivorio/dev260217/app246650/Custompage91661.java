/*
 * Shows one page in a WebView inside a toolbar activity and decides, for each navigation, whether
 * the WebView loads it or another app opens it. onCreate sets up the WebView and loads the first
 * page. That page comes from an asset path named by an intent extra, from saved state, or from a
 * string resource. WebClient sends mivorio, tel, mailto, geo, market, vnd.youtube and (when
 * externalLinks is false) sms URIs to intents, and keeps lastUrl and currentUrl for replay, retry
 * and refresh. ChromeClient answers geolocation prompts, parking the callback until the permission
 * result arrives. Lifecycle callbacks forward pause and resume to the WebView and cookie sync, and
 * a refresh menu item is expanded while a page loads.
 */
package com.mivorio.dev260217.app246650;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Custompage91661 extends MivorioActivity {

    /**
     * Static, so every instance shares one helper; it is only consulted by isParentReachable.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    WebView webView;
    MenuItem refreshItem;
    /**
     * -1 means not set; onCreate then fills it from ConfigLoader.
     */
    int themeId = -1;
    private int pendingIndex = -1;
    /**
     * With the default true, the externalLinks branch of handleUrl always returns, and the
     * sms/smsto branch before it is skipped.
     */
    private boolean externalLinks = true;
    /**
     * True between onPageStarted and onPageFinished; onCreateOptionsMenu reads it to re-expand the
     * refresh item when the menu is built mid-load.
     */
    private boolean loading = false;
    /**
     * While false, onCreate leaves WebView geolocation off and ChromeClient denies every prompt at
     * once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds a geolocation prompt that is waiting for the rationale dialog or the permission
     * result; onRequestPermissionsResult answers it and sets both fields back to null.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Matched in onRequestPermissionsResult to pick out this activity's location request.
     */
    private static final int REQUEST_CODE_LOCATION = 1;

    final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

            // Grants twice the size the page estimated, e.g. an estimate of 5 MB yields a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                // The third argument false means the WebView does not remember this decision, so
                // the page may prompt again later.
                callback.invoke(origin, false, false);
                return;
            }

            // Both fine and coarse location must already be granted; if either is missing, the
            // system permission request is made.
            if (ContextCompat.checkSelfPermission(Custompage91661.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(Custompage91661.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Kept in fields because the answer comes later, from the dialog listeners or from
                // onRequestPermissionsResult.
                geoCallback = callback;
                geoOrigin = origin;

                // When the system says a rationale is due, a dialog explains the request before
                // the system prompt appears.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage91661.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(Custompage91661.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    String message = Custompage91661.this.getString(com.mivorio.dev260217.app246650.R.string.location_permission_request);

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The user's answer arrives in onRequestPermissionsResult with
                                    // REQUEST_CODE_LOCATION.
                                    ActivityCompat.requestPermissions(Custompage91661.this, LOCATION_PERMISSIONS, REQUEST_CODE_LOCATION);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                            }
                        }
                    };

                    // Dismissing the dialog with back or a tap outside denies too, so the page's
                    // prompt still gets an answer.
                    final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };

                    new android.support.v7.app.AlertDialog.Builder(Custompage91661.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();
                } else {
                    ActivityCompat.requestPermissions(Custompage91661.this, LOCATION_PERMISSIONS, REQUEST_CODE_LOCATION);
                }
            } else {
                // Permissions are already held, so location is allowed without asking; the
                // decision is not retained by the WebView.
                callback.invoke(origin, true, false);
            }
        }

    }

    final class WebClient extends WebViewClient {

        /**
         * Last URL that handleUrl or its helpers saw; an about:blank navigation replays it.
         */
        String lastUrl = "";

        private void showConnectionError(final WebView view, final String failingUrl) {
            // Reacts only when the failing URL is the page being shown, so errors for other
            // requests do not blank the page.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // onPageStarted does not record about:blank in currentUrl, so Retry and refresh
                // still target the failed page.
                view.loadUrl("about:blank");
                // The dialog is skipped when the activity is paused or finishing, so no window is
                // opened for an activity that is not in front.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage91661.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        private boolean openExternal(Uri uri, String scheme) {
            // Recorded before launching, so an about:blank replay can re-dispatch this URI.
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), com.mivorio.dev260217.app246650.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }

            return true;
        }

        /**
         * Returns true when the WebView must not load the URI itself and false when it should.
         * Checks run in order: mivorio URIs, tel, sms/smsto (only while externalLinks is false),
         * mailto, geo, market, vnd.youtube, then the externalLinks branch. The asset and
         * about:blank cases below are reached only when externalLinks is false.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            final String scheme = uri.getScheme();
            final String url = uri.toString();
            if (UriUtils.isMivorioUri(uri)) {
                // A failure only shows a toast; the URI is still consumed and recorded.
                if (!IntentHelper.openMivorioUri(Custompage91661.this, uri)) {
                    Toast.makeText(getApplicationContext(), Custompage91661.this.getString(com.mivorio.dev260217.app246650.R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                uri = IntentFactory.tagUri(UriUtils.getTelUri(uri), 5432);

                launchAction(Intent.ACTION_DIAL, uri, com.mivorio.dev260217.app246650.R.string.dialer_not_available);
                return true;
            } else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                uri = IntentFactory.tagUri(uri, 5432);

                openExternal(uri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                uri = IntentFactory.tagUri(uri, 5418);

                launchAction(Intent.ACTION_VIEW, uri, com.mivorio.dev260217.app246650.R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                uri = IntentFactory.tagUri(uri, 5418);

                launchAction(Intent.ACTION_VIEW, uri, com.mivorio.dev260217.app246650.R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                uri = IntentFactory.tagUri(uri, 5432);

                launchAction(Intent.ACTION_VIEW, uri, com.mivorio.dev260217.app246650.R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                uri = IntentFactory.tagUri(uri, 5383);

                launchAction(Intent.ACTION_VIEW, uri, com.mivorio.dev260217.app246650.R.string.no_app_found_to_open_url);
                return true;
            } else if (externalLinks) {
                String redirectUrl = null;
                Uri redirectUri = null;
                try {
                    // URIs that shouldLoadInWebView accepts stay in the WebView; every other URI
                    // is resolved and handed to another app.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = url;
                        // Returning false here lets the WebView load the URL itself
                        return false;
                    }

                    redirectUri = IntentFactory.resolveExternalUri(uri);
                    redirectUrl = redirectUri.toString();

                    try {
                        IntentHelper.openUrl(view.getContext(), redirectUrl);
                    } catch (ActivityNotFoundException e) {
                        // A missing handler app only shows a toast; navigation is still consumed
                        // and lastUrl becomes the resolved URL.
                        Toast.makeText(getApplicationContext(), com.mivorio.dev260217.app246650.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = redirectUrl;
                    return true;
                } catch (Exception e) {
                    // Any other failure is reported with one of three messages. If
                    // resolveExternalUri threw, redirectUri is still null and the original URI is
                    // shown; if it succeeded, the resolved URI is shown and recorded.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), Custompage91661.this.getString(com.mivorio.dev260217.app246650.R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (redirectUri != null) {
                        Toast.makeText(getApplicationContext(), Custompage91661.this.getString(com.mivorio.dev260217.app246650.R.string.failed_to_open_url, UriUtils.getDisplayString(redirectUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = redirectUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), Custompage91661.this.getString(com.mivorio.dev260217.app246650.R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                }
            }

            // The WebView's own asset base URL is always loaded in place.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {

                // A navigation to about:blank replays lastUrl. For example, lastUrl "tel:123" has
                // a handled scheme, so it goes back through handleUrl to the dialer; an http
                // lastUrl is loaded in the WebView instead.
                uri = Uri.parse(lastUrl);

                boolean needsHandling = false;
                if (uri != null) {
                    final String lastUrlScheme = uri.getScheme();
                    needsHandling = "mivorio".equals(lastUrlScheme) || "tel".equals(lastUrlScheme) || "mailto".equals(lastUrlScheme) || "geo".equals(lastUrlScheme)
                            || "market".equals(lastUrlScheme) || "vnd.youtube".equals(lastUrlScheme) || "sms".equals(lastUrlScheme)
                            || "smsto".equals(lastUrlScheme);
                }

                if (needsHandling) {
                    handleUrl(view, uri);
                } else {
                    view.loadUrl(lastUrl);
                }

                return true;
            }

            lastUrl = url;

            return false;
        }

        /**
         * Starts an activity for the given action and URI. Any exception becomes a toast (skipped
         * when errorStringId is 0) and a false result.
         */
        private boolean launchAction(String action, Uri uri, int errorStringId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);

                startActivity(intent);
            } catch (Exception e) {
                if (errorStringId != 0) {
                    Toast.makeText(getApplicationContext(), errorStringId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
            return true;
        }

        @TargetApi(android.os.Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // This overload runs on API 23 and newer; the older overload below supplies the
            // failing URL directly. Both lead to showConnectionError.
            showConnectionError(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showConnectionError(view, failingUrl);
        }

        @Override
        public void onLoadResource(final WebView view, final String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                // Undoes the expansion that updateRefreshIcon made when the page started.
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Flushes cookies to storage after each finished page.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // Clears history so the back key in onKeyDown cannot step onto the blank error
                // page; all earlier entries are dropped as well.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                // about:blank is not recorded, so currentUrl keeps the last real page for refresh
                // and retry.
                currentUrl = url;
            }

            loading = true;
            updateRefreshIcon();
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Used on API 24 and newer; the String overload below is used on older releases, and
            // both route through handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed and nothing is loaded.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroy the crashed WebView instance
            if (webView != null) {
                // After this, webView is null; onKeyDown, refresh, callWebViewMethod and
                // onSaveInstanceState check for null before using it. Returning true tells the
                // system the app has dealt with the renderer loss, so the app process is not
                // killed.
                webView.destroy();
                webView = null;
            }
            return true;
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return super.getString(com.mivorio.dev260217.app246650.R.string.Custompage91661_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string array resource.
        return super.getResources().getStringArray(com.mivorio.dev260217.app246650.R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegated to the shared static helper with the "material" key.
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An id already set before onCreate is kept; only -1 means it has not been set yet.
        if (themeId == -1) {
            themeId = ConfigLoader.loadConfigId(this);
        }

        setToolbarTitle(com.mivorio.dev260217.app246650.R.string.Custompage91661_activity_title);

        // Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
        // onResume.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(com.mivorio.dev260217.app246650.R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        // Only turned on when the flag is set; ChromeClient denies prompts otherwise in any case.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Builds the database directory under the app's data folder from its package name.
        webView.getSettings().setDatabasePath("/data/data/" + Custompage91661.this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content and third-party-cookie settings exist only from Lollipop, hence the
            // version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);

        // Zoom by gesture stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is first offered to any app that can view the URL with its MIME type; when
        // none exists, it falls back to IntentHelper.openUrl.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);

                try {
                    Custompage91661.this.startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });

        String navPage = "";
        final Intent intent = getIntent();
        if (intent != null) {
            navPage = intent.getStringExtra("com.mivorio.dev260217.app246650.NAVIGATION_PAGE");
        }

        if (navPage != null && !navPage.equals("")) {
            String path = "file:///android_asset/Custompage91661".concat(navPage);
            webView.loadUrl(path);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(super.getString(com.mivorio.dev260217.app246650.R.string.Custompage91661_webview_content));
        }

        // The content ad is requested here and again in onDelayedAdLoad, into the same layout.
        AdLoader.loadContentAd(Custompage91661.this, (LinearLayout) findViewById(com.mivorio.dev260217.app246650.R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.mivorio.dev260217.app246650.R.menu.webview_options_menu, menu);
        // refreshItem is only available once the menu exists, so a load that began earlier is
        // reflected here.
        refreshItem = menu.findItem(com.mivorio.dev260217.app246650.R.id.refresh);

        if (loading) {
            updateRefreshIcon();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadContentAd(Custompage91661.this, (LinearLayout) findViewById(com.mivorio.dev260217.app246650.R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and leaves the activity only when no history
        // remains.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set in onPageStarted for every page except about:blank; read by showConnectionError, its
     * Retry button and the refresh item.
     */
    String currentUrl;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case com.mivorio.dev260217.app246650.R.id.refresh:
                if (webView != null) {
                    if (currentUrl != null) {
                        // Loading currentUrl instead of calling reload means a refresh after an
                        // error brings back the failed page, not about:blank.
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * True only between onResume and onPause; showConnectionError checks it before showing a
     * dialog.
     */
    private boolean resumed;

    @Override
    public void onPause() {
        super.onPause();

        // Invokes WebView.onPause by name, paired with onResume below; cookie sync stops until the
        // next resume.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Anything other than this activity's location request with a prompt still pending goes to
        // the superclass.
        if (requestCode != REQUEST_CODE_LOCATION || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        boolean granted = false;
        // Granted only if every entry is granted; e.g. {GRANTED, DENIED} gives false, and an empty
        // array, as for an interrupted request, also gives false.
        if (grantResults.length > 0) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else {
                    granted = false;
                    break;
                }
            }
        }

        geoCallback.invoke(geoOrigin, granted, false);
        // Cleared so the answered prompt cannot be invoked a second time by a later result.
        geoCallback = null;
        geoOrigin = null;
    }

    private void callWebViewMethod(final String name) {
        if (webView != null) {
            try {
                // Looks up a public no-argument method on WebView; lookup and invocation failures
                // are caught and ignored, and nothing happens when webView is null.
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // The saved WebView history is restored in onCreate only when no NAVIGATION_PAGE extra
            // is present.
            webView.saveState(outState);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called from onPageStarted and from onCreateOptionsMenu; it does nothing until the menu has
     * been inflated.
     */
    protected final void updateRefreshIcon() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected void setContentView() {
        // The layout must contain the webView1 and contentAdLayout views that onCreate looks up.
        setContentView(com.mivorio.dev260217.app246650.R.layout.webview_main);
    }
}
