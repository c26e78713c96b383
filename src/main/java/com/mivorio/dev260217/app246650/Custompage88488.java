/*
 * Shows one custom page inside a WebView activity, keeping ordinary web links in the app while
 * sending phone, mail, map, store, video and app-scheme links to other apps. onCreate configures
 * the WebView, attaches PageChromeClient and UrlHandlingWebViewClient, then loads an asset page
 * named by the launching Intent, the saved state, or the default page string. The two clients
 * share the activity's fields: onPageStarted sets currentUrl and pageLoading, which drive the
 * refresh item and the retry dialog. Geolocation prompts park their callback in pendingGeoCallback
 * until a dialog choice or onRequestPermissionsResult answers it. Lifecycle callbacks pause and
 * resume the WebView and cookie syncing in step with the activity.
 */
package com.mivorio.dev260217.app246650;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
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

/**
 * Activity lifecycle, menu and permission results live here; per-navigation routing and page-state
 * tracking live in the inner UrlHandlingWebViewClient.
 */
public class Custompage88488 extends MivorioActivity {
    WebView webView;
    /**
     * Both location permissions are requested together with request code 1, and
     * onRequestPermissionsResult grants location only when every entry comes back granted.
     */
    private static String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Static, so one instance is shared by every activity of this class; here it only answers
     * whether the parent screen is reachable.
     */
    private static ActivityHelper navHelper = new ActivityHelper();
    /**
     * Last non-blank URL a page load started on; refresh reloads it and handleLoadError compares
     * failing URLs against it to decide whether to show the retry dialog.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; the error dialog is built only while this is set.
     */
    private boolean resumed;
    /**
     * Null until onCreateOptionsMenu runs, so every use checks it first.
     */
    MenuItem refreshItem;
    /**
     * -1 means not loaded yet; onCreate asks ConfigLoader only in that case.
     */
    int themeId = -1;
    private int selectedIndex = -1;
    /**
     * While true, ordinary links go through UriUtils.shouldLoadInWebView and may open outside the
     * app; sms and smsto links reach launchUri only while it is false.
     */
    private boolean useExternalHandler = true;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu built in the middle of a load
     * can start its animation late.
     */
    private boolean pageLoading = false;
    /**
     * Controls both the WebView geolocation setting in onCreate and whether PageChromeClient
     * grants prompts at all; while false every origin is refused.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives five zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds the WebView's geolocation answer from the prompt until the dialog choice or the
     * permission result invokes it; onRequestPermissionsResult clears both pending fields
     * afterwards.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isParentReachable() {
        return navHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage88488_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The chrome and view clients are attached before any loadUrl, so the very first navigation
     * already goes through URL routing and page tracking.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (themeId == -1) {
            themeId = ConfigLoader.loadConfigId(this);
        }

        // Material toolbar
        setToolbarTitle(R.string.Custompage88488_activity_title);

        // Cookies for webview
        CookieSyncManager.createInstance(Custompage88488.this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new UrlHandlingWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Mixed-content modes and the third-party cookie switch exist from API 21; older versions
        // skip both calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // With zoomEnabled true, pinch zoom works, the on-screen zoom buttons stay hidden, and
        // pages open zoomed out to fit a wide viewport.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // When user clicks a link that leads to a content we can't display,
        // check if the device has an application that can handle it and
        // if so, allow it to handle it. If not, hand the URL to the
        // external opener.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                // Only ActivityNotFoundException falls back to IntentHelper.openUrl; any
                // other exception from startActivity propagates.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });

        // Starting from empty makes a missing Intent behave like a missing extra; getStringExtra
        // can still return null, which the next check covers.
        String customPagePostfixUrl = "";
        Intent intent = getIntent();
        if (intent != null) {
            customPagePostfixUrl = intent.getStringExtra("com.mivorio.dev260217.app246650.NAVIGATION_PAGE");
        }
        String customPageUrl = null;
        if ((customPagePostfixUrl != null) && (!customPagePostfixUrl.equals(""))) {
            customPageUrl = "file:///android_asset/" + "Custompage88488" + customPagePostfixUrl;
            // A postfix that escapes the asset folder is dropped, falling back to saved state or
            // the default page.
            if (!staysInAssetFolder(customPageUrl)) {
                customPageUrl = null;
            }
        }
        if (customPageUrl != null) {
            webView.loadUrl(customPageUrl);
        } else {
            // Saved history is restored only when no asset page was requested, so an explicit page
            // in the Intent wins over a recreate.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage88488_webview_content));
            }
        }

        // Fills the contentAdLayout container; onDelayedAdLoad repeats the same call later.
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);

    }

    /**
     * If a load is already running when the menu is built, e.g. after a recreate, the animation
     * starts here because onPageStarted ran while refreshItem was still null.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);

        if (pageLoading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Refresh reloads currentUrl rather than the current entry, so after an error has swapped in
     * about:blank it retries the failed page; reload() is used only before any page has started.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.refresh) {
            if (webView != null) {
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rejects a URL whose path is outside /android_asset/ or has a ".." segment; backslashes
     * become slashes first so both separators split. E.g. /android_asset/Custompage88488/../x
     * yields a ".." segment and returns false.
     */
    private static boolean staysInAssetFolder(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null || !path.startsWith("/android_asset/")) {
            return false;
        }
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls a public no-argument WebView method by name through reflection, doing nothing if the
     * method is missing or throws; also a no-op once webView is null after render-process loss.
     */
    private void invokeWebViewMethod(String method) {
        if (webView != null) {
            try {
                WebView.class.getMethod(method).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Only the WebView's navigation state goes into the bundle; onCreate restores it when no asset
     * page is given.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pauses the WebView and cookie syncing, then clears resumed so a later load error shows no
     * dialog.
     */
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");

        // Webview cookie synchronization
        CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

    /**
     * Mirrors onPause: resumes the WebView, restarts cookie syncing and re-enables the error
     * dialog.
     */
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");

        // Webview cookie synchronization
        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    /**
     * Back first walks the WebView's history; the activity handles it only when there is nothing
     * to go back to.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from onPageStarted and onCreateOptionsMenu; does nothing before the menu exists.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Repeats the content ad load from onCreate into the same layout.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
    }

    /***** WebView Client & Chrome subclasses *****************************************************/
    final class PageChromeClient extends WebChromeClient {

        /**
         * Each time a page exceeds its database quota, the new quota is twice the size it asked
         * for, e.g. 5 MB estimated gives 10 MB.
         */
        @Override
        public void onExceededDatabaseQuota(String url,
                                            String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * Three outcomes: refuse while geolocationEnabled is false, grant at once when both OS
         * permissions are held, otherwise park the callback and ask the user. Every answer passes
         * retain false, so the WebView prompts again on later requests.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       android.webkit.GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Check if we already have permission at OS level
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88488.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88488.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    // Already granted - just tell WebView. 3rd param retain = false (choice not persisted)
                    callback.invoke(origin, true, false);
                } else {
                    // Store the callback and request runtime permission
                    pendingGeoCallback = callback;
                    // Only one prompt is tracked; a second prompt before the result replaces the
                    // stored callback and origin.
                    pendingGeoOrigin = origin;
                    
                    // Check if we should explain why we need the permission
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage88488.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Custompage88488.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        
                        // Show rationale and then request
                        String rationale = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positive requests permissions with code 1 so
                                // onRequestPermissionsResult answers the stored callback; negative
                                // refuses the origin at once.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage88488.this,
                                            LOCATION_PERMISSIONS, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        
                        // Both choiceListener and a cancel listener are handed over here;
                        // cancelling refuses location just like the negative choice, so the page
                        // still gets an answer.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage88488.this);
                        builder.setMessage(rationale)
                            .setPositiveButton(android.R.string.ok, choiceListener)
                            .setNegativeButton(android.R.string.cancel, choiceListener)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                }
                            })
                            .create().show();
                    } else {
                        // Request permission directly
                        ActivityCompat.requestPermissions(Custompage88488.this,
                            LOCATION_PERMISSIONS, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }
    
    /**
     * Handles only request code 1 while a callback is parked; anything else goes to the
     * superclass. E.g. grantResults [GRANTED, DENIED] gives false, and an empty array from an
     * interrupted request also gives false. Clearing the fields afterwards stops a later result
     * from reusing the callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            // Granted only if every requested location permission was granted
            boolean granted = false;
            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Decides per navigation whether the WebView loads a URL or another app handles it, and tracks
     * lastUrl so an about:blank navigation can replay the previous target.
     */
    final class UrlHandlingWebViewClient extends WebViewClient {
        /**
         * Starts empty; written by handleUrl, launchIntent and launchUri and read when about:blank
         * arrives.
         */
        String lastUrl = "";

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // No interception - let all requests pass through normally
            return super.shouldInterceptRequest(view, url);
        }

        // Request-based variant; uses the same URL handling as the string variant
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overrides funnel into handleUrl; true means the WebView does not load the URL
            // itself.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are swallowed by returning true and are recorded in lastUrl.
            if ((url == null) || (url.equals(""))) {
                lastUrl = url;
                return true;
            } else {
                Uri uri = Uri.parse(url);
                return handleUrl(view, uri);
            }
        }

        /**
         * Checks run in order and the first match wins: app-scheme links, tel, sms/smsto while the
         * external handler is off, mailto, geo, market, vnd.youtube, then the external-handler
         * branch takes everything else while useExternalHandler is true. The webkit asset and
         * about:blank branches are reached only while it is false.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            boolean retVal = false;
            String scheme = uri.getScheme();
            String url = uri.toString();

            // App-scheme links never load in the page; a failed open shows a toast naming the
            // link.
            if (UriUtils.isMivorioUri(uri)) {
                if (!IntentHelper.openMivorioUri(Custompage88488.this, uri)) {
                    Toast.makeText(getApplicationContext(), Custompage88488.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // tel links open the dialer with ACTION_DIAL after UriUtils.getTelUri converts the
                // URI, so no call starts without the user.
                Uri telUrl = IntentFactory.tagUri(UriUtils.getTelUri(uri), 5432);
                launchIntent(Intent.ACTION_DIAL, telUrl, R.string.dialer_not_available);
                return true;
            } else if ((!useExternalHandler) && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUrl = IntentFactory.tagUri(uri, 5432);
                launchUri(smsUrl, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                Uri mailtoData = IntentFactory.tagUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, mailtoData, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                Uri mapData = IntentFactory.tagUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, mapData, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                Uri marketData = IntentFactory.tagUri(uri, 5432);
                launchIntent(Intent.ACTION_VIEW, marketData, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                Uri youTubeVideoData = IntentFactory.tagUri(uri, 5383);
                launchIntent(Intent.ACTION_VIEW, youTubeVideoData, R.string.no_app_found_to_open_url);
                return true;
            } else if (useExternalHandler) {
                String newUrl = null;
                Uri newuri = null;
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        retVal = false;
                        newUrl = url;
                    } else {
                        newuri = IntentFactory.resolveExternalUri(uri);
                        newUrl = newuri.toString();
                        try {
                            IntentHelper.openUrl(view.getContext(), newUrl);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        retVal = true;
                    }
                } catch (Exception ex) {
                    // On any other exception the toast names the best URL available: the original
                    // for in-WebView links, the converted one if conversion succeeded, else the
                    // original; the load is cancelled in every case.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), Custompage88488.this.getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        newUrl = url;
                    } else if (newuri != null) {
                        Toast.makeText(getApplicationContext(), Custompage88488.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayString(newuri)), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), Custompage88488.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        newUrl = url;
                    }
                    retVal = true;
                }
                lastUrl = newUrl;
                return retVal;
            } else if ("file:///android_asset/webkit/".equals(url)) {
                // this is for the webview that is used internally, just ignore it and bail
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // An about:blank that follows a link handed to another app (app scheme, tel, mail,
                // map, store, video or sms) reruns that link; after anything else the previous URL
                // is loaded again instead of the blank page.
                Uri lastUri = Uri.parse(lastUrl);
                boolean lastUrlIsOSAction = false;
                if (lastUri != null) {
                    String lastUrlScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastUrlScheme) || 
                        "tel".equals(lastUrlScheme) ||
                        "mailto".equals(lastUrlScheme) ||
                        "geo".equals(lastUrlScheme) ||
                        "market".equals(lastUrlScheme) ||
                        "vnd.youtube".equals(lastUrlScheme) || 
                        "sms".equals(lastUrlScheme) || 
                        "smsto".equals(lastUrlScheme)) {
                        lastUrlIsOSAction = true;
                    }
                }

                if (lastUrlIsOSAction) {
                    // handle blank url specially
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {
                retVal = false;
            }

            // URLs reaching here load in the WebView and are remembered for a later about:blank.
            lastUrl = url;
            return retVal;
        }

        /**
         * Records the URL before launching so a following about:blank can replay it. Any exception
         * from startActivity becomes a toast unless notFoundMsg is 0; handleUrl ignores the
         * boolean result.
         */
        private boolean launchIntent(String action, Uri data, int notFoundMsg) {
            lastUrl = data.toString();
            try {
                Intent intent = new Intent(action, data);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (notFoundMsg != 0) {
                    Toast.makeText(getApplicationContext(), notFoundMsg, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        /**
         * Works like launchIntent but builds the intent with IntentHelper.createSmsIntent and
         * always toasts on failure.
         */
        private boolean launchUri(Uri data, String scheme) {
            lastUrl = data.toString();
            try {
                Intent intent = IntentHelper.createSmsIntent(data, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * about:blank is kept out of currentUrl, so after an error swap both refresh and Retry
         * still target the failed page.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            startRefreshAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Cookies are synced after every finished page, not only while the activity is paused
            // or resumed.
            CookieSyncManager.getInstance().sync();

            // Keep about:blank out of the back history
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Callback for any resources loaded in the webview, e.g. JS file, CSS, AJAX call, etc.
        }

        /**
         * Both error overloads reduce the error to its failing URL for handleLoadError.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        /**
         * Returning true keeps the app running after the renderer dies; the dead WebView is
         * destroyed and webView set to null, which the null checks in refresh, state saving,
         * lifecycle and back handling rely on.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Errors for sub-resources are ignored because their URL differs from currentUrl. For the
         * main page the WebView switches to about:blank, which onPageStarted keeps out of
         * currentUrl and onPageFinished clears from history, and the dialog appears only while
         * resumed and not finishing.
         */
        private void handleLoadError(WebView view, String failingUrl) {
            // If this is an error with the currently loading page,
            // load about:blank and show error message.
            if ((currentUrl != null) && (currentUrl.equals(failingUrl))) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage88488.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reloads currentUrl, still the failed page because about:blank
                            // never overwrote it.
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
    }
}
