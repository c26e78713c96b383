/*
 * Shows one WebView screen and sends every link through PageClient.routeUrl, which decides whether
 * the WebView loads the page itself or hands it to another app through an intent. onCreate must
 * run first: it creates webView, attaches ChromeClient and PageClient, and loads one of three
 * start pages: a bundled asset page, a saved session or a configured URL. ChromeClient answers
 * geolocation prompts. When it must ask for permission, it keeps the pending callback and origin
 * in geoCallback and geoOrigin until onRequestPermissionsResult answers them. PageClient's page
 * callbacks keep currentUrl, loading and the refresh menu item in step. The lifecycle methods
 * pause and resume the WebView and cookie syncing, and they set the resumed flag that decides
 * whether the connection-error dialog may be shown.
 */
package com.mivorio.dev260217.app246650;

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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.lang.reflect.Method;

public class Custompage88468 extends MivorioActivity {

    /**
     * -1 means the theme id has not been loaded yet; onCreate fills it from ConfigLoader only in
     * that case.
     */
    int themeId = -1;

    private int navigationIndex = -1;
    /**
     * When true, routeUrl sends every URI that no earlier branch matches to the generic
     * external-app branch, and that branch always returns. So sms and smsto links, the asset
     * webkit URL and about:blank get their own handling only when this is false.
     */
    private boolean handleExternalSchemes = true;

    WebView webView;
    MenuItem refreshItem;
    /**
     * Set true in onPageStarted and false in onPageFinished. onCreateOptionsMenu reads it so that
     * a menu built in the middle of a load still calls startRefreshAnimation.
     */
    private boolean loading = false;

    /**
     * Both location permissions are asked for together under REQUEST_LOCATION_PERMISSION, so
     * onRequestPermissionsResult can match the answer.
     */
    private static String[] locationPermissions = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * Starts false and nothing in this class sets it. So onCreate leaves geolocation off in the
     * settings, and ChromeClient denies every prompt at once.
     */
    private boolean geolocationEnabled = false;

    /**
     * One switch that drives five zoom and viewport settings together in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * The last URL that started loading, other than about:blank. Refresh and the error dialog's
     * Retry reload it, and showConnectionErrorDialog ignores errors for any other URL.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; showConnectionErrorDialog checks it before building a
     * dialog.
     */
    private boolean resumed;

    /**
     * Together with geoOrigin, holds a geolocation prompt that is waiting for a permission result.
     * Both are set in ChromeClient and cleared after onRequestPermissionsResult answers.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();

    // Invokes a no-argument WebView method by name, ignoring it if unavailable.
    private void callWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // The method is looked up by name at run time, so an API level that lacks it
                // simply does nothing. Any exception thrown inside the call is swallowed too,
                // which keeps onPause and onResume from failing. A null webView, as after the
                // renderer is gone, skips the call.
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (NoSuchMethodException e) {}
            catch (IllegalAccessException e) {}
            catch (InvocationTargetException e) {}
        }
    }

    protected final void startRefreshAnimation() {
        // refreshItem stays null until onCreateOptionsMenu runs, so calls from onPageStarted
        // before the menu exists do nothing.
        if (refreshItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage88468_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only while the "material" theme is active.
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.themeId == -1)
            this.themeId = ConfigLoader.loadConfigId(this);

        this.setToolbarTitle(R.string.Custompage88468_activity_title);

        // The CookieSyncManager instance must exist before onPause, onResume and onPageFinished
        // call getInstance on it.
        CookieSyncManager.createInstance(this);

        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ChromeClient());
        if (this.geolocationEnabled)
            this.webView.getSettings().setGeolocationEnabled(true);
        this.webView.setWebViewClient(new PageClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // The database directory is built from the package name; for example, a package p gives
        // "/data/data/p/databases/".
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);

        // On API 21 and above, mixed HTTP/HTTPS content loads in compatibility mode, and the
        // WebView accepts third-party cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);

        // A download is first offered to any app that can view the URL with its MIME type. If no
        // activity matches, the URL alone goes to IntentHelper.openUrl.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new android.content.Intent("android.intent.action.VIEW");

                intent.setDataAndType(Uri.parse(url), mimeType);

                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });

        Intent intent = this.getIntent();
        String pageName = "";
        if (intent != null)
            pageName = intent.getStringExtra("com.mivorio.dev260217.app246650.NAVIGATION_PAGE");
        if (pageName != null && !pageName.equals("")) {
            String url = "file:///android_asset/Custompage88468" + pageName;
            this.webView.loadUrl(url);
        }
        else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        }
        else {
            this.webView.loadUrl(this.getString(R.string.Custompage88468_webview_content));
        }

        // onDelayedAdLoad requests the same content banner again later.
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Kept so that the page callbacks can drive the refresh item while a load is in progress.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.loading)
            startRefreshAnimation();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first and leaves the screen only when there is no
        // page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh)
            return super.onOptionsItemSelected(item);

        if (this.webView != null) {
            // currentUrl is loaded rather than calling reload. After an error the WebView shows
            // about:blank, which is never stored in currentUrl, so refresh retries the page that
            // failed.
            if (this.currentUrl != null)
                this.webView.loadUrl(this.currentUrl);
            else
                this.webView.reload();
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView and cookie syncing are paused along with the activity. Clearing resumed
        // stops error dialogs from being built while the screen is in the background.
        this.callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a location request with a prompt still pending is handled here; everything else
        // goes to the superclass.
        if (requestCode != REQUEST_LOCATION_PERMISSION || this.geoCallback == null || this.geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array, as for an interrupted request, counts as denied, and any single
        // denial denies the whole request. For example, [GRANTED, DENIED] gives false.
        boolean allGranted = false;
        if (grantResults.length > 0) {
            allGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }

        // Answers the prompt without asking the WebView to remember the choice, then clears the
        // pending pair so it can't be answered twice.
        this.geoCallback.invoke(this.geoOrigin, allGranted, false);
        this.geoCallback = null;
        this.geoOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Pairs with restoreState in onCreate, which uses this bundle when no navigation page
            // extra is given.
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
     * Supplies the browser-side callbacks for database quota and geolocation prompts.
     */
    final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each quota request is met with twice the estimated size; for example, an estimate of
            // 5 MB gets a 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // Both fine and coarse permissions must already be granted to allow the origin
            // straight away.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88468.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88468.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {

                callback.invoke(origin, true, false);
                return;
            }

            // Stored before permissions are requested, so onRequestPermissionsResult or the dialog
            // listeners can answer the prompt later.
            geoCallback = callback;
            geoOrigin = origin;

            // When neither permission needs a rationale, the system request is made at once.
            // Otherwise an explanation dialog is shown first.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage88468.this, android.Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(Custompage88468.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {

                ActivityCompat.requestPermissions(Custompage88468.this, locationPermissions, REQUEST_LOCATION_PERMISSION);
                return;
            }

            String message = getString(R.string.location_permission_request);

            // The negative button denies the prompt and the positive button goes on to the system
            // permission request. The cancel listener below also denies it, so a dismissed dialog
            // still answers the page.
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    switch (id) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            geoCallback.invoke(geoOrigin, false, false);
                            break;

                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Custompage88468.this, locationPermissions, REQUEST_LOCATION_PERMISSION);
                            break;
                    }
                }
            };

            DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    geoCallback.invoke(geoOrigin, false, false);
                }
            };

            new android.support.v7.app.AlertDialog.Builder(Custompage88468.this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, onClickListener)
                    .setNegativeButton(android.R.string.cancel, onClickListener)
                    .setOnCancelListener(onCancelListener)
                    .create()
                    .show();
            return;
        }
    }

    /**
     * Routes every navigation and keeps the page state and the refresh item in step with page
     * loads and errors.
     */
    final class PageClient extends WebViewClient {

        /**
         * The last URL that was routed, including ones handed to other apps. The about:blank
         * branch of routeUrl replays it.
         */
        String lastUrl = "";

        private boolean openUriWithApp(Uri uri, String scheme) {
            // Recorded before the attempt, so the about:blank branch can replay this link later.
            // Any failure to launch shows a toast and returns false; routeUrl ignores the result.
            this.lastUrl = uri.toString();

            try {
                Intent intent = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            }
            catch (Exception e) {
                Toast.makeText(Custompage88468.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private boolean startIntentWithFallback(String action, Uri uri, int errorResource) {
            this.lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            }
            catch (Exception ex) {
                // A resource id of 0 suppresses the toast, so the failure is silent.
                if (errorResource != 0)
                    Toast.makeText(Custompage88468.this.getApplicationContext(), errorResource, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private void showConnectionErrorDialog(final WebView view, String url) {
            // Errors for any URL other than the current main page are ignored, so a failing
            // sub-resource doesn't blank the page.
            if (Custompage88468.this.currentUrl == null || !Custompage88468.this.currentUrl.equals(url))
                return;

            // The page is replaced with about:blank whether or not a dialog follows. onPageStarted
            // does not record it, so currentUrl still names the failed URL for Retry.
            view.loadUrl("about:blank");

            // Activity is not resumed, attempt to show the dialog is pointless.
            if (!Custompage88468.this.resumed || Custompage88468.this.isFinishing())
                return;

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage88468.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");

            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // Retry reloads currentUrl, which still holds the failed URL.
                    if (currentUrl != null)
                        view.loadUrl(currentUrl);
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * Returns true when the WebView must not load the URI itself. Branches are tried in order:
         * internal URIs, tel, sms/smsto (only when handleExternalSchemes is false), mailto, geo,
         * market, vnd.youtube, then the generic external branch. The first match wins.
         */
        private boolean routeUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isMivorioUri(uri)) {
                // Internal URIs are always consumed, even when opening them fails and only a toast
                // is shown.
                if (!IntentHelper.openMivorioUri(Custompage88468.this, uri))
                    Toast.makeText(Custompage88468.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                this.lastUrl = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme)) {
                // tel links open the dialer with the number already filled in, through the dial
                // form of the URI.
                this.startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.tagUri(UriUtils.getTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            else if (!handleExternalSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri intentUri = IntentFactory.tagUri(uri, 5432);
                this.openUriWithApp(intentUri, scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                Uri intentUri = IntentFactory.tagUri(uri, 5418);
                this.startIntentWithFallback(Intent.ACTION_VIEW, intentUri, R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                Uri intentUri = IntentFactory.tagUri(uri, 5418);
                this.startIntentWithFallback(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                Uri intentUri = IntentFactory.tagUri(uri, 5432);
                this.startIntentWithFallback(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                Uri intentUri = IntentFactory.tagUri(uri, 5383);
                this.startIntentWithFallback(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_url);
                return true;
            }
            else if (handleExternalSchemes) {
                Uri newUri = null;
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    newUri = IntentFactory.resolveExternalUri(uri);
                    url = newUri.toString();
                    try {
                        IntentHelper.openUrl(view.getContext(), url);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(Custompage88468.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = url;
                    return true;
                }
                catch (Exception ex) {
                    // The toast names the most useful form of the link: a shortened display name
                    // for web URIs, the converted URI once it exists, or else the original.
                    if (UriUtils.shouldLoadInWebView(uri))
                        Toast.makeText(Custompage88468.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    else if (newUri != null)
                        Toast.makeText(Custompage88468.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(newUri)), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(Custompage88468.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    this.lastUrl = url;
                    return true;
                }
            }
            else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            else if ("about:blank".equalsIgnoreCase(url)) {
                // Re-route the link that led to the blank page.
                Uri lastUri = Uri.parse(this.lastUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    boolean doOverride = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                    if (doOverride) {
                        this.routeUrl(view, lastUri);
                    }
                    else {
                        view.loadUrl(this.lastUrl);
                    }
                }
                return true;
            }
            else {
                // Any remaining URL loads in the WebView and becomes lastUrl.
                this.lastUrl = url;
                return false;
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clearing loading stops onCreateOptionsMenu from calling startRefreshAnimation for a
            // page that has finished.
            loading = false;
            if (refreshItem != null)
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);

            // Cookies are synced after each finished page, so a session set by the page outlives
            // the process.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank"))
                view.clearHistory();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so that currentUrl keeps the last real page for refresh and
            // Retry.
            if (!url.equals("about:blank"))
                currentUrl = url;
            loading = true;
            startRefreshAnimation();
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            // Both error callbacks funnel into showConnectionErrorDialog; this one takes the URL
            // from the request.
            showConnectionErrorDialog(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String url) {
            showConnectionErrorDialog(view, url);
        }

        @Override
        public boolean onRenderProcessGone (WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                // The dead WebView is destroyed and dropped. Returning true tells the system the
                // app has handled the loss, so the process keeps running. callWebViewMethod,
                // refresh and onSaveInstanceState skip the null view.
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            // Both override callbacks share routeUrl, so link handling is the same on every API
            // level.
            return routeUrl(view, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading, and it is still stored as lastUrl.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);
            return routeUrl(view, uri);
        }
    }
}
