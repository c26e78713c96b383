/*
 * Hosts a web page inside a toolbar activity: onCreate configures the WebView and loads either an
 * asset page named by an intent extra, restored saved state, or a URL from a string resource. For
 * each navigation, the nested PageWebClient decides whether the WebView loads the URL or another
 * app receives it. It also tracks lastUrl for about:blank re-entry and currentUrl, which the
 * refresh item and the error dialog's Retry button reload. PageChromeClient answers geolocation
 * prompts by keeping the callback and origin in geoCallback/geoOrigin until
 * onRequestPermissionsResult answers request code 1. Lifecycle methods pause and resume the
 * WebView, toggle cookie sync and set pageResumed, which gates the error dialog.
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

public class Custompage88487 extends MivorioActivity
{
	/**
	 * Receives WebView storage-quota and geolocation callbacks and answers them using the
	 * activity's fields and runtime permissions.
	 */
	final class PageChromeClient extends WebChromeClient
	{
	    @Override
	    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
	    {
	        // Grants twice the estimated size whatever the current quota is, e.g. an estimate of 5
	        // MB yields a 10 MB quota.
	        quotaUpdater.updateQuota(estimatedSize*2);
	    }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final android.webkit.GeolocationPermissions.Callback callback)
        {
            // While the flag is off every origin is denied without touching Android permissions;
            // retain=false means the WebView asks again on the next request.
            if(!geolocationEnabled)
            {
                callback.invoke(origin, false, false);
                return;
            }
            // The origin is allowed at once only when both fine and coarse location are already
            // granted.
            if(android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88487.this, locationPermissions[0]) == PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88487.this, locationPermissions[1]) == PackageManager.PERMISSION_GRANTED)
            {
                callback.invoke(origin, true, false);
                return;
            }
            // Stored so the dialog listeners and onRequestPermissionsResult can answer later; a
            // second prompt before the first is answered overwrites both, so only the latest
            // callback gets a reply.
            geoCallback = callback;
            geoOrigin = origin;
            // The explanation dialog is shown if either permission wants a rationale; otherwise
            // the system request is made directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage88487.this, locationPermissions[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Custompage88487.this, locationPermissions[1]))
            {
                String content = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // OK starts the system request with code 1, which
                        // onRequestPermissionsResult matches; Cancel denies the origin
                        // immediately.
                        switch(which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Custompage88487.this, locationPermissions, 1);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                geoCallback.invoke(geoOrigin, false, false);
                                break;
                        }
                    }
                };
                // Dismissing the dialog without a button also denies, so the WebView callback is
                // never left waiting.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        geoCallback.invoke(geoOrigin, false, false);
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(Custompage88487.this).setMessage(content).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
            }
            else
                // No rationale has been asked now, we can ask directly
                ActivityCompat.requestPermissions(Custompage88487.this, locationPermissions, 1);
        }
	}

    /**
     * Decides per navigation whether the WebView loads a URL, and records in lastUrl the last URL
     * it handled so an about:blank navigation can repeat it.
     */
    final class PageWebClient extends WebViewClient
    {
        String lastUrl = "";

        /**
         * Records lastUrl before trying, so the about:blank path can re-dispatch it later; any
         * exception while building or starting the intent shows a toast and returns false.
         */
        private boolean launchExternalActivity(Uri uri, String scheme)
        {
            lastUrl = uri.toString();
            try
            {
                Intent intent = IntentHelper.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            }
            catch(Exception e)
            {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load the URL and false when it should. The checks
         * run in a fixed order: app-specific URIs, known schemes, the external-browser option, the
         * asset page, and finally about:blank.
         */
        private boolean handleUrlScheme(final WebView view, Uri uri)
        {
            final String scheme = uri.getScheme();
            final String urlString = uri.toString();

            // App-specific URIs are always consumed, even when opening them fails; the user only
            // sees a toast.
            if(UriUtils.isMivorioUri(uri))
            {
                if(!IntentHelper.openMivorioUri(Custompage88487.this, uri))
                {
                    // Show a message to the user if launching the intent failed
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme))
            {
                // tel opens the dialer with ACTION_DIAL, which shows the number without placing a
                // call; it is handled regardless of openLinksExternally.
                launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.tagUri(UriUtils.getTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            else if(!openLinksExternally && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                // sms/smsto are handled here only while openLinksExternally is false; otherwise
                // they fall through to the external-browser block below.
                launchExternalActivity(IntentFactory.tagUri(uri, 5432), scheme);
                return true;
            }
            else if ("mailto".equals(scheme))
            {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if("geo".equals(scheme))
            {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if("market".equals(scheme))
            {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if("vnd.youtube".equals(scheme))
            {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Open links in the external browser if the option is set
            if(openLinksExternally)
            {
                // Both are declared outside the try so the catch block can tell whether external
                // resolution had already succeeded.
                String externalUrl = null;
                Uri externalUri = null;
                try
                {
                    // URIs the WebView should show itself are returned to it (false) even though
                    // external opening is on.
                    if(UriUtils.shouldLoadInWebView(uri))
                    {
                        lastUrl = urlString;
                        return false;
                    }

                    // A missing handler only shows a toast; the navigation is still consumed and
                    // lastUrl points at the resolved external URL.
                    externalUri = IntentFactory.resolveExternalUri(uri);
                    externalUrl=externalUri.toString();

                    try
                    {
                        IntentHelper.openUrl(view.getContext(), externalUrl);
                    }
                    catch(android.content.ActivityNotFoundException e1)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = externalUrl;
                    return true;
                }
                catch (Exception e)
                {
                    // Every branch of the catch returns true, so a failure never lets the WebView
                    // load the URL. lastUrl becomes the resolved URL if resolution got that far,
                    // otherwise the original one.
                    if(UriUtils.shouldLoadInWebView(uri))
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    }
                    else if(externalUri != null)
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = externalUrl;
                        return true;
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = urlString;
                    return true;
                }
            }

            // Only reached while openLinksExternally is false; this exact asset URL is left to the
            // WebView.
            if("file:///android_asset/webkit/".equals(urlString))
            {
                return false;
            }

            if ("about:blank".equalsIgnoreCase(urlString))
            {
                Uri previousUrl = Uri.parse(lastUrl);
                boolean reentered=false;
                if(previousUrl != null)
                {
                    final String lastUrlScheme = previousUrl.getScheme();
                    reentered = ("mivorio".equals(lastUrlScheme)
                            || "tel".equals(lastUrlScheme)
                            || "mailto".equals(lastUrlScheme)
                            || "geo".equals(lastUrlScheme)
                            || "market".equals(lastUrlScheme)
                            || "vnd.youtube".equals(lastUrlScheme)
                            || "sms".equals(lastUrlScheme)
                            || "smsto".equals(lastUrlScheme));
                }

                if(reentered)
                    handleUrlScheme(view, previousUrl);
                else
                    view.loadUrl(lastUrl);
            }
            else
            {
                // Any other URL is recorded and loaded by the WebView itself.
                lastUrl = urlString;
                return false;
            }

            // about:blank itself is always suppressed here; only its replacement gets loaded.
            return true;
        }

        // Starts an activity for the uri, showing the given message if none can handle it
        private boolean launchIntentWithFallback(String action, Uri uri, int messageId)
        {
            // lastUrl is set before launching, so it is kept even when no activity handles the
            // intent; messageId 0 makes the failure silent.
            lastUrl = uri.toString();
            try
            {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            }
            catch(Exception e)
            {
                if(messageId != 0)
                    Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Reacts only to errors for the main page: failures whose URL differs from currentUrl,
         * such as subresources, are ignored.
         */
        private void showConnectionErrorDialog(final WebView view, String url)
        {
            if(currentUrl == null || !currentUrl.equals(url))
                return;

            // Blanking the view drops the browser's error page; onPageStarted skips about:blank,
            // so currentUrl still holds the failed URL for Retry.
            view.loadUrl("about:blank");
            // No dialog is built once the activity is paused or finishing, because showing a
            // window then could fail.
            if(!pageResumed || isFinishing())
                return;

            final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage88487.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Retry loads the page that failed, which is still held in currentUrl.
                    if(currentUrl != null)
                        view.loadUrl(currentUrl);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // The older overload only passes the failing URL; both overloads share the currentUrl
            // filter in showConnectionErrorDialog.
            showConnectionErrorDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            error.getErrorCode();
            // On newer platforms this overload also reports subresource errors, which the URL
            // comparison then filters out.
            showConnectionErrorDialog(view, request.getUrl().toString());
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Clears the loading flag and collapses the refresh action view that
            // startRefreshAnimation expanded.
            loadingPage = false;
            if (refreshItem != null)
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);

            // Pushes cookies to storage after each page so they survive a process restart.
            CookieSyncManager.getInstance().sync();

            // History is cleared on about:blank, so the back key in onKeyDown does not step back
            // onto the blank or failed page.
            if(url.equals("about:blank"))
                view.clearHistory();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // about:blank is excluded so currentUrl keeps the last real page for refresh and
            // Retry.
            if(!url.equals("about:blank"))
                currentUrl = url;

            loadingPage = true;
            // If the options menu is not created yet, refreshItem is null and onCreateOptionsMenu
            // restarts the animation from loadingPage.
            startRefreshAnimation();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // Newer platforms deliver a request object; the URL goes through the same scheme
            // dispatch as the string overload.
            return handleUrlScheme(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A null or empty URL is swallowed and stored as lastUrl without loading anything.
            if (url == null || url.equals("")) // if url is empty
            {
                lastUrl = url;
                return true;
            }

            return handleUrlScheme(view, Uri.parse(url));
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            // After the renderer dies the WebView can't be used again, so it is destroyed and the
            // field nulled; methods that use it check for null first.
            if(webView != null)
            {
                webView.destroy();
                webView = null;
            }

            // Returning true reports the crash as handled, so the system does not kill the app's
            // process.
            return true;
        }
    }

    /**
     * Index 0 is fine location and index 1 coarse; they are checked and requested together.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();
    WebView webView;
    /**
     * -1 marks the config id as not loaded yet; onCreate fills it once.
     */
    int themeId = -1;
    private int unusedInt = -1;
    /**
     * While true, URLs the WebView should not show itself are opened in other apps.
     */
    private boolean openLinksExternally = true;
    private String currentUrl;  // Kept so that the current url can be reloaded after an error
    MenuItem refreshItem;
    private boolean loadingPage = false;
    /**
     * True between onResume and onPause; the connection-error dialog is shown only while it is
     * true.
     */
    private boolean pageResumed;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    // Calls a WebView method by name via reflection, ignoring failures
    private void invokeWebViewMethod(String methodName)
    {
        // A no-op after the renderer crash has nulled the WebView. The public no-argument method
        // is looked up by name, and lookup or call failures are swallowed so lifecycle callbacks
        // never crash.
        if(webView == null)
            return;

        try
        {
            WebView.class.getMethod(methodName).invoke(webView);
        }
        catch(NoSuchMethodException missingMethod)
        {
        }
        catch(java.lang.IllegalAccessException e)
        {
        }
        catch(InvocationTargetException e)
        {
        }
    }

    /**
     * Expands the refresh item's action view to show loading; it does nothing before the menu
     * exists.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage88487_activity_title);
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
        // Uses the shared static helper with the "material" key to check whether the parent screen
        // can be reached.
        return parentChecker.isParentReachable(this, "material");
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
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // The config id is loaded only once per instance.
        if(themeId == -1)
		    themeId = ConfigLoader.loadConfigId(this);

        setToolbarTitle(R.string.Custompage88487_activity_title);

		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
        // The chrome client is set before loading any page, so geolocation and quota requests are
        // always answered.
        webView.setWebChromeClient(new PageChromeClient());

        // The WebView setting is enabled only when the flag is on; otherwise PageChromeClient
        // denies prompts anyway.
        if(geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);

		webView.setWebViewClient(new PageWebClient());
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/"+getPackageName()+"/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // From Lollipop, mixed HTTP/HTTPS content uses compatibility mode and third-party cookies
        // are accepted for this WebView.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// One flag controls pinch zoom, overview mode and wide viewport together, while the
		// on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are handed to an app that views the URL with its MIME type; if none matches,
		// the URL is opened through IntentHelper.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					IntentHelper.openUrl(webView.getContext(), url);
				}
			}
		});

		String pageName = "";
		Intent thisIntent = getIntent();
		if(thisIntent != null)
		{
			// The extra may be absent, which gives null; the check below treats null like an empty
			// name.
			pageName = thisIntent.getStringExtra("com.mivorio.dev260217.app246650.NAVIGATION_PAGE");
		}

		if(pageName != null && pageName.equals("") == false)
		{
			String pageUrl = "file:///android_asset/Custompage88487" + pageName;
			webView.loadUrl(pageUrl);
		}
		else if(savedInstanceState != null)
		{
			webView.restoreState(savedInstanceState);
		}
		else
		{
			webView.loadUrl(getString(R.string.Custompage88487_webview_content));
		}

        // Show Ads
        LinearLayout llContentAd = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the content ad into the layout's ad container once the page is set up.
        AdLoader.loadContentAd(this, llContentAd, AdUnits.CONTENT);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The refresh item is kept for the page callbacks; a load that started before the menu
        // existed gets its animation started here.
        refreshItem = menu.findItem(R.id.refresh);

        if(loadingPage)
            startRefreshAnimation();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Show Ads
        LinearLayout llContentAd = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Repeats the content ad load into the same container when the ad load is delayed.
        AdLoader.loadContentAd(this, llContentAd, AdUnits.CONTENT);
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes through WebView history first and leaves the activity only when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Refresh loads currentUrl rather than calling reload(), so after an error page it returns
        // to the failed URL instead of about:blank.
        switch(item.getItemId())
        {
            case R.id.refresh:
                if(webView != null)
                {
                    // Reload the current url if known
                    if(currentUrl != null)
                        webView.loadUrl(currentUrl);
                    else
                        webView.reload();
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
	public void onPause()
	{
		super.onPause();

        // Pauses the WebView and stops cookie sync; pageResumed=false stops error dialogs while
        // the activity is in the background.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
        pageResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Results for other request codes, or with no pending geolocation prompt, go to the
        // superclass.
        if(requestCode != 1 || geoCallback == null || geoOrigin == null)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean permSet = false;
        // Every result must be granted. An empty array, as in a cancelled request, denies, and so
        // does e.g. [GRANTED, DENIED].
        if(grantResults.length > 0)
        {
            permSet = true;
            for(int grantResult : grantResults)
            {
                if (grantResult != PackageManager.PERMISSION_GRANTED)
                {
                    permSet = false;
                    break;
                }
            }
        }
        // The pending callback is answered once and then cleared, so a later result cannot answer
        // it again.
        geoCallback.invoke(geoOrigin, permSet, false);
        geoCallback = null;
        geoOrigin = null;
    }

	@Override
    public void onResume()
    {
        super.onResume();

        // Mirrors onPause: resumes the WebView and cookie sync and lets error dialogs show again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        pageResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // WebView state is saved only while the WebView exists.
        if(webView != null)
            webView.saveState(outState);
    }

    @Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		// The layout must contain webView1 and contentAdLayout, which onCreate looks up.
		setContentView(R.layout.webview_main);
	}
}
