/*
 * Shows one web page in a WebView inside a toolbar activity, loading a bundled asset named by an
 * intent extra, a saved WebView state, or a URL from a string resource. onCreate configures the
 * WebView and installs two inner clients. ChromeClient answers storage-quota and geolocation
 * prompts, and WebPageClient routes each navigation through handleUrl, which sends special schemes
 * to other apps through intents and lets ordinary pages load in place. Page callbacks set
 * currentUrl and loading, which the refresh item and error dialog read. geoCallback and geoOrigin
 * carry a pending location prompt across the runtime permission request to
 * onRequestPermissionsResult.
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

import com.mivorio.dev260217.app246650.AdConfig.AdUnits;

import java.lang.reflect.InvocationTargetException;

public class Custompage88476 extends MivorioActivity
{
    /**
     * -1 means no theme id has been read yet; onCreate fills it from ConfigLoader only while it
     * still holds -1.
     */
    int themeId = -1;
    
    /**
     * Last non-blank URL whose load started. Refresh reloads it, and showErrorDialog reacts only
     * to failures for this URL, so a failed sub-resource does not blank the page.
     */
    private String currentUrl;
    private int pendingIndex = -1;
    private MenuItem refreshItem;
    /**
     * When true, handleUrl opens non-web URIs in other apps, and sms links take that general path.
     * When false, sms and smsto go through startExternalIntent and unrecognised URLs load in the
     * WebView.
     */
    private boolean openExternalApps = true;
    /**
     * Set true in onPageStarted and false in onPageFinished. onCreateOptionsMenu checks it so that
     * a menu built mid-load still shows the spinner.
     */
    private boolean loading = false;
    /**
     * True between onResume and onPause; the no-connection dialog is shown only while this is
     * true.
     */
    private boolean resumed;
    /**
     * While false, onCreate leaves WebView geolocation off and ChromeClient denies every location
     * prompt immediately.
     */
    private boolean geoEnabled = false;
    /**
     * Drives built-in zoom, zoom support, overview mode and wide viewport together; the on-screen
     * zoom buttons stay hidden either way.
     */
    private boolean zoomEnabled = true;
    private static ActivityHelper helper = new ActivityHelper();
    /**
     * A location prompt is granted without asking only when both permissions are already held;
     * both are requested together with request code 1.
     */
    private static String[] locationPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Callback and origin of a location prompt waiting on the runtime permission result;
     * onRequestPermissionsResult answers it only while both are set.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    WebView webView;

    // Calls a no-argument WebView method by name, ignoring it if unavailable.
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // getMethod finds only public methods. An exception thrown by the called method
                // itself arrives as InvocationTargetException and is dropped too.
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
    
    /**
     * Expanding the refresh item's action view shows the loading indicator. Before the menu exists
     * this does nothing, which is why onCreateOptionsMenu calls it again when a load is already
     * running.
     */
    protected final void startRefreshSpin() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage88476_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isParentReachable(this, "material");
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
        // Guard keeps an id that is already set; with the field initialised to -1, onCreate reads
        // it from ConfigLoader.
        if (themeId == -1) {
            themeId = ConfigLoader.loadConfigId(this);
        }
        
        setToolbarTitle(R.string.Custompage88476_activity_title);
        // Creates the sync manager instance that getInstance returns later in onPause, onResume
        // and onPageFinished.
        CookieSyncManager.createInstance(this);
                
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geoEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebPageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are kept under the app's private databases directory, built from the
        // package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookie settings exist only from API 21.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        	CookieManager cookieManager = CookieManager.getInstance();
        	cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are handed to any app that can view the URL with its MIME type. If none
        // exists, the URL goes to IntentHelper.openUrl instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
                downloadIntent.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(downloadIntent);
                }
                catch (ActivityNotFoundException ex) {
                    IntentHelper.openUrl(Custompage88476.this.webView.getContext(), url);
                }
            }
        });
        
        String pageName = "";
        Intent intent = getIntent();
        if (intent != null) {
            pageName = intent.getStringExtra("com.mivorio.dev260217.app246650.NAVIGATION_PAGE");
        }

        if (pageName == null || pageName.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage88476_webview_content));
            }
        } else {
            String url = "file:///android_asset/Custompage88476" + pageName;
            webView.loadUrl(url);
        }
        // Places a content ad in the layout's ad container; onDelayedAdLoad repeats this request.
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnits.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so the page callbacks can start and stop the refresh spinner.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.loading) {
            startRefreshSpin();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnits.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history first. The activity handles the key only when the WebView
        // is gone or has no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Loading currentUrl rather than calling reload matters after an error. The view then
        // shows about:blank while currentUrl still holds the failed page, so refresh retries that
        // page instead of reloading the blank one.
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView and cookie syncing together; onResume undoes both and sets resumed
        // back to true.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a pending location prompt is handled here; every other result
        // goes to the superclass.
        if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // Granted only when the result array is non-empty and every entry is granted. For
            // example [GRANTED, DENIED] gives false, and an empty array, as from an interrupted
            // request, also denies.
            boolean granted = grantResults.length > 0;
            if (granted) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            // The third argument false means the WebView does not remember this answer, so the
            // origin is asked again next time.
            geoCallback.invoke(geoOrigin, granted, false);
            // Cleared so that a later permission result cannot answer a prompt that was already
            // answered.
            geoCallback = null;
            geoOrigin = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The WebView state is saved only while it exists; webView may be null after the
        // renderer is lost.
        if (webView != null) {
            webView.saveState(state);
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    final class ChromeClient extends WebChromeClient {
        private ChromeClient() {
            
        }
        
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Doubles the page's own estimate; for an estimated 5 MB the new database quota is 10
            // MB.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Three outcomes: deny when geolocation is off, allow when both permissions are held,
            // otherwise store the callback and ask for the permissions.
            if (!geoEnabled) {
                callback.invoke(origin, false, false);
            } else if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88476.this, locationPermissions[0]) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88476.this, locationPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            } else {
                geoCallback = callback;
                geoOrigin = origin;
                // When the system says a rationale should be shown, a dialog explains first. OK
                // starts the permission request, and Cancel or dismissing the dialog denies.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage88476.this, locationPermissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(Custompage88476.this, locationPermissions[1])) {
                    String message = getString(R.string.location_permission_request);
                    final android.content.DialogInterface.OnClickListener clickListener = new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The user's answer arrives later in
                                    // onRequestPermissionsResult, which invokes the stored
                                    // callback.
                                    ActivityCompat.requestPermissions(Custompage88476.this, Custompage88476.locationPermissions, 1);
                                    return;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    new android.support.v7.app.AlertDialog.Builder(Custompage88476.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Backing out of the rationale dialog counts as a denial.
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        })
                        .create().show();
                } else {
                    // No rationale needed, so the permission request starts right away.
                    ActivityCompat.requestPermissions(Custompage88476.this, locationPermissions, 1);
                }
            }
        }
    }

    final class WebPageClient extends WebViewClient {
        /**
         * Last URL that handleUrl or its helpers processed. When a navigation to about:blank
         * arrives, it is re-handled or reloaded from here.
         */
        String lastUrl = "";

        private WebPageClient() {
            
        }
        
        /**
         * Reacts only when the failing URL is the main page. The page is always replaced by
         * about:blank, but the dialog is skipped while the activity is paused or finishing.
         */
        private void showErrorDialog(final WebView view, String url) {
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage88476.this);
                    builder.setTitle("No Internet connection").setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // Retry reloads currentUrl, which still names the failed page
                                // because onPageStarted ignores about:blank.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Records lastUrl before trying, so even a failed launch updates it. Any exception from
         * building or starting the intent shows a toast and returns false.
         */
        private boolean startExternalIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent externalIntent = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(externalIntent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returning true tells the WebView not to load the URI, either because it was handled
         * elsewhere or refused. Returning false lets it load in place. Checks run in order and the
         * first match wins, so tel, mailto, geo, market and vnd.youtube go to other apps whatever
         * openExternalApps says.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            boolean match = false;
            String scheme = uri.getScheme();
            String url = uri.toString();
            Uri fallbackUri = null;
            // URIs that UriUtils.isMivorioUri accepts are opened through IntentHelper, and a
            // failure shows a toast naming the URI. The WebView never loads them.
            if (UriUtils.isMivorioUri(uri)) {
                if (!IntentHelper.openMivorioUri(Custompage88476.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils.getDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The dial action opens the dialer with the number filled in rather than placing
                // the call.
                launchIntent("android.intent.action.DIAL", IntentFactory.tagUri(UriUtils.getTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!openExternalApps && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startExternalIntent(IntentFactory.tagUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.tagUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.tagUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.tagUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.tagUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (openExternalApps) {
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    fallbackUri = IntentFactory.resolveExternalUri(uri);
                    url = fallbackUri.toString();
                    try {
                        try {
                            IntentHelper.openUrl(view.getContext(), url);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = url;
                        return true;
                    } catch (Exception e2) {
                    }
                } catch (Exception e3) {
                }
                // The toast shows a shortened form for web-loadable URIs, the resolved URI if
                // resolution succeeded, and otherwise the original URI.
                if (UriUtils.shouldLoadInWebView(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils.shortenForDisplay(UriUtils.getDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                } else if (fallbackUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils.getDisplayString(fallbackUri)}), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils.getDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                lastUrl = url;
                return true;
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else {
                // A navigation to about:blank is replaced by lastUrl. If lastUrl has one of the
                // special schemes, such as a tel: URI, it is sent through handleUrl again. Any
                // other URL is reloaded in the WebView.
                if ("about:blank".equalsIgnoreCase(url)) {
                    fallbackUri = Uri.parse(lastUrl);
                    if (fallbackUri != null) {
                        scheme = fallbackUri.getScheme();
                        if ("mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme)) {
                            match = true;
                        }
                    }
                    if (match) {
                        handleUrl(view, fallbackUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                }
                lastUrl = url;
                return false;
            }
        }

        /**
         * Records lastUrl first, then starts the intent. On any exception it shows the given
         * message, unless the id is 0, and returns false.
         */
        private boolean launchIntent(String action, Uri uri, int failMessageId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (failMessageId != 0) {
                    Toast.makeText(getApplicationContext(), failMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Ends the loading state, stops the spinner and flushes cookies to storage.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // When about:blank finishes, as after showErrorDialog, the whole back history is
            // cleared. The back key then leaves the activity instead of stepping through earlier
            // pages.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is excluded so that currentUrl keeps the page that failed and refresh or
            // Retry can reload it.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            startRefreshSpin();
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showErrorDialog(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError resourceError) {
            resourceError.getErrorCode();
            // This newer variant reports errors for each resource. Its URL is passed on, and
            // showErrorDialog ignores any that is not currentUrl.
            showErrorDialog(view, request.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys and drops the WebView after its renderer is lost; the null checks elsewhere
            // depend on this. Returning true reports the loss as handled, so the app keeps running
            // without a page.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The newer callback passes a Uri directly, and both overloads share handleUrl's
            // decisions.
            return handleUrl(view, request.getUrl());
        }

        @Override
        @SuppressWarnings("deprecation")
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is stored as lastUrl and blocked by returning true; only
            // non-empty strings are parsed and routed.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            }
            lastUrl = url;
            return true;
        }
    }
}
