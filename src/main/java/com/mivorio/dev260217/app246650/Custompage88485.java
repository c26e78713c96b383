/*
 * Shows one in-app web page in a WebView and decides where each link goes. onCreate configures the
 * WebView and picks what to load: an asset page named by an intent extra, then saved state, then a
 * URL from a string resource. ChromeEventClient answers geolocation and storage-quota requests,
 * and PageViewClient sends links to the WebView or to other apps. The two clients share fields
 * with the activity: currentUrl is set by onPageStarted and read by retry and refresh, resumed
 * follows the lifecycle, pageLoading and refreshItem drive the refresh animation, and
 * geoCallback/geoOrigin carry a pending location prompt until onRequestPermissionsResult answers
 * it.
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
 * Activity hosting a single WebView page, with a toolbar, a refresh menu item and a content ad
 * below the page.
 */
public class Custompage88485 extends MivorioActivity {

	/**
	 * Set in onCreate; set to null once the renderer process is gone, which is why later uses
	 * check it for null first.
	 */
	WebView webView;
	/**
	 * Null until onCreateOptionsMenu runs, so every use of it checks for null.
	 */
	MenuItem refreshItem;
	/**
	 * The value -1 means no config id has been loaded yet; onCreate loads it only in that case.
	 */
	int themeId = -1;
	private int unusedInt = -1;
	/**
	 * Chooses the branch in handleUrl. When true, sms links are not special-cased, and any URL
	 * that UriUtils.shouldLoadInWebView rejects is opened outside the app.
	 */
	private boolean useIntentFallback = true;
	/**
	 * True from onPageStarted until onPageFinished, so a menu built in the middle of a load can
	 * still start the refresh animation.
	 */
	private boolean pageLoading = false;
    /**
     * Starts false and is not reassigned here, so onCreate does not enable WebView geolocation and
     * every prompt is denied at once.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Holds a location prompt until the runtime permission result arrives; both fields are cleared
     * after the answer.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Requested together under request code 1, which onRequestPermissionsResult matches.
     */
    private static String[] LOCATION_PERMISSIONS = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * URL of the last page that started loading other than about:blank; null before the first page
     * starts.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; gates the connection-error dialog.
     */
    private boolean resumed;

	private static ActivityHelper activityHelper = new ActivityHelper();

	protected String getActivityTypeForAnalytics()
	{
		return "Custom Page";
	}

	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage88485_activity_title);
	}

	protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

	/**
	 * Delegates to the shared helper with the fixed key "material".
	 */
	protected boolean isParentReachable()
  {
    return activityHelper.isParentReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  protected boolean isDetailActivity() {
      return false;
  }

	public String[] getParentClassNamesArray() {
	   return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * super.onCreate runs first because the views looked up below come from the base activity's
	 * layout.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (themeId == -1)
		{
			themeId = ConfigLoader.loadConfigId(this);
		}
		setToolbarTitle(R.string.Custompage88485_activity_title);
		
		// The sync manager must exist before the getInstance calls in onPause, onResume and
		// onPageFinished.
		CookieSyncManager.createInstance(this);
      webView = (WebView)findViewById(R.id.webView1);
      webView.setWebChromeClient(new ChromeEventClient());
      if (geolocationEnabled) {
          webView.getSettings().setGeolocationEnabled(true);
      }
		webView.setWebViewClient(new PageViewClient());
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		
		webView.getSettings().setDatabaseEnabled(true);
		// The database path points into this app's own data directory, built from its package
		// name.
		webView.getSettings().setDatabasePath("/data/data/"+this.getPackageName()+"/databases/");

        webView.getSettings().setDomStorageEnabled(true);

        // From Lollipop on, allows mixed content in compatibility mode and accepts third-party
        // cookies for this WebView only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptThirdPartyCookies(webView, true);
        }

		// Plugins are switched on only for API levels above ECLAIR_MR1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// When zoom is on, pinch zoom works without the on-screen buttons, and pages use a wide
		// viewport zoomed out to fit; when it is off, all five settings are reversed.
		if (zoomEnabled)
		{
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
		}
		else
		{
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			webView.getSettings().setUseWideViewPort(false);
		}

		// Downloads are handed to any app that views the URL with its MIME type; if no such app
		// exists, IntentHelper.openUrl gets the bare URL instead.
		webView.setDownloadListener(new DownloadListener() {
	        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setDataAndType(Uri.parse(url), mimetype); 
	            try
	            {
	            	startActivity(intent);
	            }
	            catch (ActivityNotFoundException e)
	            {
	            	IntentHelper.openUrl(webView.getContext(), url);
	            }
	        }
	    });
		
		String pageUrl = "";
		Intent intent = getIntent();
		if (intent != null)
		{
			pageUrl = intent.getStringExtra("com.mivorio.dev260217.app246650.NAVIGATION_PAGE");
		}
		if (pageUrl != null && !pageUrl.equals(""))
		{
			pageUrl = "file:///android_asset/Custompage88485" + pageUrl;
			webView.loadUrl(pageUrl);
		}
		else if (savedInstanceState != null) 
		{
			webView.restoreState(savedInstanceState);
		}
		else 
		{
			webView.loadUrl(getString(R.string.Custompage88485_webview_content));
		}
	
		// Loads the content ad here; onDelayedAdLoad repeats the same call.
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadContentAd(this, adLayout, AdConfig.AdUnits.CONTENT);
		
	}

	/**
	 * Handles the page's requests for more database storage and for geolocation.
	 */
	final class ChromeEventClient extends WebChromeClient 
	{
	    @Override
	    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
      {
          // Grants twice the size the page estimates, e.g. an estimate of 5 MB raises the quota to
          // 10 MB.
          quotaUpdater.updateQuota(estimatedSize * 2);
      }

      @Override
      public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
          if (geolocationEnabled) {

              if (ContextCompat.checkSelfPermission(Custompage88485.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                      ContextCompat.checkSelfPermission(Custompage88485.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
              {
                  // Stored so onRequestPermissionsResult can answer the page once the system
                  // dialog returns.
                  geoCallback = callback;
                  geoOrigin = origin;

                  // If no rationale is needed for either permission, the system dialog is shown
                  // straight away; otherwise an explanation dialog comes first.
                  if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage88485.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                      !ActivityCompat.shouldShowRequestPermissionRationale(Custompage88485.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                      //Permissions can be requested
                      ActivityCompat.requestPermissions(Custompage88485.this,
                              LOCATION_PERMISSIONS,
                              1);
                  } else {

                      //Provide an explanation to the user and request them again
                      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              switch (which) {
                                  case DialogInterface.BUTTON_POSITIVE:
                                      //Request again
                                      ActivityCompat.requestPermissions(Custompage88485.this,
                                              LOCATION_PERMISSIONS,
                                              1);
                                      break;
                                  case DialogInterface.BUTTON_NEGATIVE:
                                      // Declining or cancelling the explanation denies the origin
                                      // without asking the system.
                                      geoCallback.invoke(geoOrigin, false, false);
                                      break;
                              }
                          }
                      };

                      DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                          @Override
                          public void onCancel(DialogInterface dialog) {
                              geoCallback.invoke(geoOrigin, false, false);
                          }
                      };

                      new android.support.v7.app.AlertDialog.Builder(Custompage88485.this)
                              .setMessage(getString(R.string.location_permission_request))
                              .setPositiveButton(android.R.string.ok, listener)
                              .setNegativeButton(android.R.string.cancel, listener)
                              .setOnCancelListener(cancelListener)
                              .create()
                              .show();
                  }
              } else {
                  // Both permissions are held, so access is allowed; the last argument false means
                  // the choice is not remembered.
                  callback.invoke(origin, true, false);
              }
          } else  {
              // Geolocation is switched off in this activity, so the origin is denied.
              callback.invoke(origin, false, false);
          }
      }
	}

	/**
	 * Sends each navigation either into the WebView or out to other apps, and turns load errors
	 * into an about:blank page with a retry dialog.
	 */
	final class PageViewClient extends WebViewClient
	{
		/**
		 * Last URL this client routed or opened; with the fallback off, a later about:blank
		 * request replays it.
		 */
		String lastUrl = "";

        /**
         * Returns true when the URL has been consumed and the WebView must not load it, and false
         * to let the WebView load it. The schemes with their own handling are checked first,
         * before the useIntentFallback branches.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriString = uri.toString();

            // URIs matched by UriUtils.isMivorioUri go to IntentHelper; a toast reports any
            // failure, and the link counts as consumed either way.
            if (UriUtils.isMivorioUri(uri))
            {
                if (!IntentHelper.openMivorioUri(Custompage88485.this, uri))
                {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme))
            {
                // tel links open the dialer with the number taken out by UriUtils.getTelUri, not a
                // direct call.
                startActionIntent(Intent.ACTION_DIAL, IntentFactory.tagUri(UriUtils.getTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            else if (!useIntentFallback && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                startUriIntent(IntentFactory.tagUri(uri, 5432), scheme);
                return true;
            }
            else if ("mailto".equals(scheme))
            {
                startActionIntent(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme))
            {
                startActionIntent(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme))
            {
                startActionIntent(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme))
            {
                startActionIntent(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // With the fallback off, web URLs stay in the WebView. The webkit asset path loads as
            // is, and about:blank replays lastUrl.
            if (!useIntentFallback)
            {
                if ("file:///android_asset/webkit/".equals(uriString))
                {
                    return false;
                }
                else if ("about:blank".equalsIgnoreCase(uriString))
                {
                    // A lastUrl with one of the handled schemes is sent back through handleUrl;
                    // any other lastUrl is loaded into the view in place of the blank page.
                    Uri lastUrlUri = Uri.parse(lastUrl);

                    boolean isHandleable = false;
                    if (lastUrlUri != null)
                    {
                        String lastUrlScheme = lastUrlUri.getScheme();
                        if ("mivorio".equals(lastUrlScheme) ||
                                "tel".equals(lastUrlScheme) ||
                                "mailto".equals(lastUrlScheme) ||
                                "geo".equals(lastUrlScheme) ||
                                "market".equals(lastUrlScheme) ||
                                "vnd.youtube".equals(lastUrlScheme) ||
                                "sms".equals(lastUrlScheme) ||
                                "smsto".equals(lastUrlScheme))
                        {
                            isHandleable = true;
                        }
                    }
                    
                    if (isHandleable)
                    {
                        handleUrl(view, lastUrlUri);
                    }
                    else
                    {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                }
                
                // Recorded before returning false, so a later about:blank can return to this page.
                lastUrl = uriString;
                return false;
            }

            // With the fallback on, web URLs stay in the WebView and everything else is rewritten
            // by IntentFactory.resolveExternalUri and opened outside. Any exception here leaves
            // wasShown false, so the toasts below pick the most specific URL known at that point.
            Uri outboundUri = null;
            boolean wasShown = false;
            String redirectUrl = null;
            try
            {
                if (UriUtils.shouldLoadInWebView(uri))
                {
                    lastUrl = uriString;
                    return false;
                }

                // The rewritten URI, not the one clicked, is the one opened. When no app can open
                // it, a toast still counts as shown.
                outboundUri = IntentFactory.resolveExternalUri(uri);
                redirectUrl = outboundUri.toString();
                try
                {
                    IntentHelper.openUrl(view.getContext(), redirectUrl);
                    wasShown = true;
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(
                            getApplicationContext(),
                            R.string.no_app_found_to_open_url,
                            Toast.LENGTH_SHORT).show();
                    wasShown = true;
                }
            }
            catch (Exception ex)
            {
                wasShown = false;
            }
            
            // The failure toast names the clicked URL, shortened, if it belongs in the WebView.
            // Otherwise it names the rewritten URI if rewriting succeeded, and the raw URI if not.
            // redirectUrl follows the same choice.
            if (!wasShown)
            {
                if (UriUtils.shouldLoadInWebView(uri))
                {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.shortenForDisplay(UriUtils.getDisplayString(uri))),
                            Toast.LENGTH_SHORT).show();
                    redirectUrl = uriString;
                }
                else if (outboundUri != null)
                {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.getDisplayString(outboundUri)),
                            Toast.LENGTH_SHORT).show();
                    redirectUrl = outboundUri.toString();
                }
                else
                {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.getDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                    redirectUrl = uriString;
                }
            }

            // lastUrl becomes whatever was opened or reported, not always the clicked URL.
            lastUrl = redirectUrl;

            return true;
        }

        /**
         * Older overload. A null or empty URL is consumed and stored as is, without reaching
         * handleUrl.
         */
        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
            Uri uri = Uri.parse(url);

            return handleUrl(view, uri);
        }

        /**
         * API 24+ overload; it routes the request URL through the same handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
          return handleUrl(webView, request.getUrl());
        }

      /**
       * Reacts only when the failing URL is the current main page, so failed subresources are
       * ignored. The page is replaced with about:blank, which onPageStarted does not record, so
       * Retry reloads the real currentUrl. The dialog is shown only while resumed and not
       * finishing.
       */
      private void handleLoadError(final WebView view, String url) {
        if (currentUrl != null && currentUrl.equals(url)) {
          view.loadUrl("about:blank");

          if (resumed && !isFinishing()) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage88485.this);
            builder.setTitle("No Internet connection")
                .setMessage("Please check your connection and try again.")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    if (currentUrl != null) {
                      view.loadUrl(currentUrl);
                    }
                  }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
                }).create().show();
          }

        }
      }

        /**
         * Both error overloads pass the failing URL to handleLoadError.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }

      @TargetApi(Build.VERSION_CODES.N)
      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        int errorCode = error.getErrorCode();
        handleLoadError(view, request.getUrl().toString());
      }

      @Override
		public void onLoadResource(WebView view, String url) {
		}

		/**
		 * Ends the refresh animation and saves cookies. After the about:blank error page, history
		 * is cleared so the back key does not step onto the blank page.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null)
			{
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}

			CookieSyncManager.getInstance().sync();
			if (url.equals("about:blank"))
			{
				view.clearHistory();
			}
		}

		/**
		 * about:blank is skipped here so refresh and retry keep the real page's URL.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (!url.equals("about:blank")) {
          currentUrl = url;
        }
			pageLoading = true;
			animateRefreshIcon();
		}

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returning true tells the system the app has handled the lost renderer.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The renderer is gone; release the WebView instead of letting the app crash
            if (webView != null) {
                // With the field null, onKeyDown, refresh, onSaveInstanceState and
                // invokeWebViewMethod skip the WebView.
                webView.destroy();
                webView = null;
            }
            return true;
        }

    /**
     * Records lastUrl before trying, builds the sms intent with IntentHelper, and shows a toast if
     * starting it throws.
     */
    private boolean startUriIntent(Uri uri, String scheme)
    {
        lastUrl = uri.toString();
        try
        {
            Intent intent = IntentHelper.createSmsIntent(uri, scheme);
            startActivity(intent);
            return true;
        }
        catch (Exception e)
        {
            Toast.makeText(
                    getApplicationContext(),
                    R.string.no_app_found_to_open_url,
                    Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Starts a plain intent with the given action. An errorResourceId of 0 suppresses the failure
     * toast; returns true only if the activity started.
     */
    private boolean startActionIntent(String action, Uri uri, int errorResourceId)
	{
		lastUrl = uri.toString();
		try
		{
			Intent intent = new Intent(action, uri);
			startActivity(intent);
			return true;
		}
		catch (Exception e)
		{
			if (errorResourceId != 0)
			{
				Toast.makeText(
						getApplicationContext(),
						errorResourceId,
						Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}
    }

	/**
	 * Calls a public no-argument WebView method by name through reflection; reflection failures
	 * are ignored, so a method that is missing does nothing.
	 */
	private void invokeWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.webview_options_menu, menu);
		
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading)
		{
			animateRefreshIcon();
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int itemId = item.getItemId();
		if (itemId == R.id.refresh){
			if (webView != null)
			{
              if (currentUrl != null) {
                webView.loadUrl(currentUrl);
              } else  {
                webView.reload();
              }
			}
			return true;
		}else {
			return super.onOptionsItemSelected(item);
		}
	}
	


	/**
	 * Expanding the refresh item's action view shows loading; onPageFinished collapses it again.
	 */
	protected final void animateRefreshIcon()
	{
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadContentAd(this, adLayout, AdConfig.AdUnits.CONTENT);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	/**
	 * Handles only request code 1 while a prompt is pending. Location is allowed only if every
	 * result is granted. An empty result, which comes when the request is interrupted, counts as
	 * denied. The pending pair is then cleared so it is answered once.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
		//Check for Location permission callback
		if (requestCode == 1 &&
				geoCallback != null &&
				geoOrigin != null) {
			boolean locationPermitted = false;

			//Check all permissions when callback is called
			if (grantResults.length > 0) {
				locationPermitted = true;

				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						//At least one is not granted, remain false
						locationPermitted = false;
						break;
					}
				}
			}

			//Respond to the web service with the original pair of parameters
			geoCallback.invoke(geoOrigin, locationPermitted, false);
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null){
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

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
}
