/*
 * An activity that hosts one WebView and shows one of three things: a bundled asset page named by
 * an intent extra, a restored history from saved state, or a default URL from resources. onCreate
 * configures the WebView and installs three helpers. A chrome client handles database quota and
 * geolocation prompts, a web-view client routes links by scheme either to outside apps or back
 * into the view, and a download listener hands files to a viewer app. Shared fields tie these
 * pieces together. pageUrl and loading, set by page callbacks, drive the refresh menu item and the
 * error retry. geolocationCallback and geolocationOrigin carry a pending location prompt from the
 * chrome client to onRequestPermissionsResult. resumed decides whether the connection-error dialog
 * may appear.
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage88472 extends MivorioActivity {
	
	/**
	 * Static, so one helper is shared by every instance of this activity; only isParentReachable
	 * uses it.
	 */
	private static MivorioActivity.ActivityHelper navigationHelper = new ActivityHelper();
	
	WebView webView;
	MenuItem refreshMenuItem;
	/**
	 * -1 marks the theme id as not yet loaded.
	 */
	int themeId = -1;
	private int pendingRequestId = -1;
	/**
	 * Last URL that started loading other than about:blank. Refresh and Retry reload it, and
	 * showLoadErrorDialog compares failing URLs against it.
	 */
	private String pageUrl;

		
	/**
	 * Requested together with request code 1, which is the code onRequestPermissionsResult
	 * matches.
	 */
	private static String[] locationPermissions = new String[]{
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION,
	};
	/**
	 * While true, non-local links open outside the app, and the sms/smsto branch of
	 * handleUrlOverride is skipped, so those links reach the external branch instead.
	 */
	private boolean openLinksExternally = true;
	/**
	 * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it because the
	 * menu can be built after a load has already begun.
	 */
	private boolean loading = false;
	/**
	 * While false, onCreate leaves the geolocation setting off and the chrome client denies every
	 * location prompt at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives all five zoom-related settings in onCreate.
	 */
	private boolean zoomControlsEnabled = true;
	/**
	 * Pending prompt answer, stored while runtime location permission is being asked for; cleared
	 * once the result arrives.
	 */
	private GeolocationPermissions.Callback geolocationCallback = null;
	private String geolocationOrigin = null;
	/**
	 * True between onResume and onPause; the error dialog is shown only while it is true.
	 */
	private boolean resumed;

	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage88472_activity_title);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// themeId starts at -1, so it is loaded from ConfigLoader only when no value is already
		// present.
		if (themeId == -1) {
			themeId = com.mivorio.dev260217.app246650.ConfigLoader.loadConfigId(this);
		}
		setToolbarTitle(R.string.Custompage88472_activity_title);

		// The sync manager must exist before onResume, onPause and onPageFinished call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);
		
		webView = (WebView) findViewById(R.id.webView1);

		webView.setWebChromeClient(new CustomChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new CustomWebViewClient());

		
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLightTouchEnabled(true);
		// Database and Database API settings
		webSettings.setDatabaseEnabled(true);
		// Stores web databases under the app's private data directory, built from the package
		// name.
		webSettings.setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webSettings.setDomStorageEnabled(true);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets a secure page load some insecure subresources instead of
			// blocking all of them.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}


		if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Built-in zoom is enabled, but the on-screen zoom buttons are hidden by the next line, so
		// only pinch zoom is available.
		webSettings.setBuiltInZoomControls(zoomControlsEnabled);
		webSettings.setDisplayZoomControls(false);
		webSettings.setSupportZoom(zoomControlsEnabled);
		webSettings.setLoadWithOverviewMode(zoomControlsEnabled);
		webSettings.setUseWideViewPort(zoomControlsEnabled);
		
		// Each download is offered to an ACTION_VIEW handler for its MIME type; if no app matches,
		// the URL is passed to IntentHelper.openUrl instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					IntentHelper.openUrl(webView.getContext(), url);
				}
			}
		});
		
		// getStringExtra returns null when the extra is absent, hence the null check below as well
		// as the empty check.
		String pageName = "";
		Intent startIntent = getIntent();
		if (startIntent != null) {
			pageName = startIntent.getStringExtra("com.mivorio.dev260217.app246650.NAVIGATION_PAGE");
		}
		
		if (pageName != null && !pageName.equals("")) {
			final String url = "file:///android_asset/" + "Custompage88472" + pageName;
			webView.loadUrl(url);
		}
		else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage88472_webview_content));
		}
		
		com.mivorio.dev260217.app246650.AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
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
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the refresh item so page callbacks can start and stop its action-view animation.
		super.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshMenuItem = menu.findItem(R.id.refresh);
		// A load that began before the menu existed could not animate then, because
		// refreshMenuItem was still null.
		if (loading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		com.mivorio.dev260217.app246650.AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh prefers pageUrl, so after an error has swapped in about:blank it reloads the
		// real page rather than the blank one.
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				if (pageUrl != null) {
					webView.loadUrl(pageUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		invokeWebViewMethod("onPause");
		
		// When using syncManager to manage Cookies, stop the sync when the Activity goes away
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only request code 1 with a pending prompt is answered here; every other result goes to
		// the superclass.
		if (requestCode == 1 && geolocationCallback != null && geolocationOrigin != null) {
			boolean allGranted = true;
			// An empty result array, as when the request is interrupted, counts as a denial.
			if (grantResults.length > 0) {
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
			} else {
				allGranted = false;
			}
			// Passing false as the last argument means the WebView does not remember the answer,
			// so the origin is asked again next time.
			geolocationCallback.invoke(geolocationOrigin, allGranted, false);
			// Clearing the pending prompt makes a later result with code 1 fall through to the
			// superclass.
			geolocationCallback = null;
			geolocationOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		invokeWebViewMethod("onResume");
		
		// When using syncManager to manage Cookies, start the sync when the Activity is in the foreground
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// saveState adds the WebView history to the bundle that onCreate restores.
		if (webView != null) {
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
	protected void setContentView()
	{
		super.setContentView(R.layout.webview_main);
	}
	
	/**
	 * Expands the refresh item's action view; does nothing until onCreateOptionsMenu has set
	 * refreshMenuItem.
	 */
	protected final void startRefreshAnimation()
	{
		if (refreshMenuItem != null) android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it; onPause and onResume use
	 * it. The exceptions are swallowed so the lifecycle callback continues either way.
	 */
	private void invokeWebViewMethod(final String methodName)
	{
		// Invoke the method by reflection and skip it if the WebView doesn't have it.
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				// Ignore
			} catch (IllegalAccessException e) {
				// Ignore
			} catch (InvocationTargetException e) {
				// Ignore
			}
		}
	}
	
	final class CustomChromeClient extends WebChromeClient {
		
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
											long currentQuota, long estimatedSize, long totalUsedQuota,
											WebStorage.QuotaUpdater quotaUpdater) {
			// Each time the quota is exceeded, it is raised to twice the estimated size; for
			// example, an estimate of 5 MB grants 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			if (geolocationEnabled) {
				// If both fine and coarse location are already granted, the origin is allowed
				// without asking the user.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88472.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88472.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					// Stored before asking, so the dialog listeners or onRequestPermissionsResult
					// can answer the WebView later.
					geolocationCallback = callback;
					geolocationOrigin = origin;
					// A rationale dialog is shown first when the system reports that either
					// permission should be explained.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage88472.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Custompage88472.this, android.Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						final String messageString = getString(R.string.location_permission_request);
						final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which) {
								// OK goes on to the system permission request; Cancel denies the
								// origin right away.
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Custompage88472.this, locationPermissions, 1);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									geolocationCallback.invoke(geolocationOrigin, false, false);
								}
							}
						};
						// Dismissing the dialog, for example with back, also denies the origin.
						final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog)
							{
								geolocationCallback.invoke(geolocationOrigin, false, false);
							}
						};
						new android.support.v7.app.AlertDialog.Builder(Custompage88472.this)
							.setMessage(messageString)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.setOnCancelListener(cancelListener)
							.create()
							.show();
					} else {
						ActivityCompat.requestPermissions(Custompage88472.this, locationPermissions, 1);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
		
	}
	
	/**
	 * Routes link clicks and tracks page state. lastUrl holds the last URL it handled, so an
	 * about:blank navigation can replay that URL.
	 */
	final class CustomWebViewClient extends WebViewClient { 
		
		String lastUrl = "";
		
		/**
		 * Returns true when the WebView must not load the URI, because it was handed off or
		 * dropped, and false to let the view load it. Checks run in order: the app's own action
		 * URIs, then the fixed schemes, then the openLinksExternally split.
		 */
		private boolean handleUrlOverride(final WebView view, Uri uri) {

			final String scheme = uri.getScheme();
			final String url = uri.toString();

			// A failed action link only shows a toast; the link is still recorded and consumed.
			if (UriUtils.isMivorioUri(uri)) {
				// Mivorio action link
				if (!IntentHelper.openMivorioUri(Custompage88472.this, uri)) {
					Toast.makeText(
							getApplicationContext(), 
							getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// Telephone link, launch phone dialer
				launchIntentOrToast(Intent.ACTION_DIAL, 
						IntentFactory.tagUri(UriUtils.getTelUri(uri), 5432),
						R.string.dialer_not_available);
				return true;
			} else if (!openLinksExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				// The URI is tagged and handed to launchUriIntent; true is returned even if
				// launching fails.
				Uri smsUri = IntentFactory.tagUri(uri, 5432);
				launchUriIntent(smsUri, scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				// Email link, launch compose email
				launchIntentOrToast(Intent.ACTION_VIEW, 
						IntentFactory.tagUri(uri, 5418), 
						R.string.no_email_clients_configured); 
				return true;
			} else if ("geo".equals(scheme)) {
				// Geo link, probably a map location, launch Maps
				launchIntentOrToast(Intent.ACTION_VIEW, 
						IntentFactory.tagUri(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				// Android Market link either to list all or details of one app
				launchIntentOrToast(Intent.ACTION_VIEW, 
						IntentFactory.tagUri(uri, 5432), 
						R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				// Android YouTube link, launch YouTube if applicable
				launchIntentOrToast(Intent.ACTION_VIEW, 
						IntentFactory.tagUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			} else if (openLinksExternally) {
				// No matched scheme, so open the URL outside the web view.
				Uri newUri = null;
				String newUrl = null;
				// Local URIs load inside the view; anything else is resolved by IntentFactory and
				// opened in another app.
				try {
					if (UriUtils.isLocalUri(uri)) {
						lastUrl = url;
						// Let the web view load it
						return false;
					} else {
						newUri = IntentFactory.resolveExternalUri(uri);
						newUrl = newUri.toString();
						try {
							IntentHelper.openUrl(view.getContext(), newUrl);
						}
						catch (ActivityNotFoundException e) {
							Toast.makeText(
									getApplicationContext(), 
									R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT)
							.show();
						}
						lastUrl = newUrl;
						return true;
					}
				} catch (Exception e) {
					// The toast names whichever URI is best known. newUri is non-null only if
					// resolveExternalUri returned, so in that case the resolved form is shown.
					if (UriUtils.isLocalUri(uri)) {
						Toast.makeText(
								getApplicationContext(), 
								getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.getDisplayString(uri))),
								Toast.LENGTH_SHORT).show();
						lastUrl = url;
						return true;
					} else if (newUri != null) {
						Toast.makeText(
								getApplicationContext(), 
								getString(R.string.failed_to_open_url, UriUtils.getDisplayString(newUri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = newUrl;
						return true;
					}else {
						Toast.makeText(
								getApplicationContext(), 
								getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = url;
						return true;
					}
				}
			} else {
				// Only this asset URL is handed back to the WebView unchanged when external links
				// stay in the app; other URLs fall through to the about:blank and lastUrl
				// handling below.
				if ("file:///android_asset/webkit/".equals(url)) {
					// Let the web view load its own asset page
					return false;
				} else if ("about:blank".equalsIgnoreCase(url)) {
					// A blank page was loaded in place of the last URL; handle that URL again.
					final Uri lastParsedUrl = Uri.parse(lastUrl);
					boolean knownScheme = false;
					if (lastParsedUrl != null) {
						final String lastScheme = lastParsedUrl.getScheme();
						knownScheme = "mivorio".equals(lastScheme) ||
							"tel".equals(lastScheme) ||
							"mailto".equals(lastScheme) ||
							"geo".equals(lastScheme) ||
							"market".equals(lastScheme) ||
							"vnd.youtube".equals(lastScheme) ||
							"sms".equals(lastScheme) || "smsto".equals(lastScheme);
					}
					if (knownScheme) {
						// Looks like we're trying to load a known scheme URL directly in the browser.. lets try and handle it.
						handleUrlOverride(view, lastParsedUrl);
					} else {
						view.loadUrl(lastUrl);
					}
					return true;
				}

				// Any other URL is recorded and loaded in the view.
				lastUrl = url;
				// Let the web view try and handle it - allow the URL to load in the frame
				return false;
			} 
		}
		
		/**
		 * Records the URI before trying, so lastUrl is updated even when no SMS app is found; on
		 * failure a toast appears and false is returned.
		 */
		private boolean launchUriIntent(Uri uri, String scheme) {
			lastUrl = uri.toString(); 
			try {
				Intent intent = IntentHelper.createSmsIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(
						getApplicationContext(),
						R.string.no_app_found_to_open_url, 
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Records the URI, then starts the action; on any exception it returns false and shows the
		 * toast unless message is 0.
		 */
		private boolean launchIntentOrToast(String action, Uri uri, int message) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (message != 0) {
					Toast.makeText(
							getApplicationContext(),
							message,
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

	    @Override 
	    public void onLoadResource(WebView view, String url) { 
	    	super.onLoadResource(view, url); 
	    } 
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	        // Stops the refresh animation and flushes cookies once a page finishes.
	        loading = false;
	        if (refreshMenuItem != null) android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
	        // When using syncManager to manage Cookies, call sync when the page is finished loading
	        CookieSyncManager.getInstance().sync();
	        // Clearing history after the blank error page means canGoBack is false, so the back
	        // key leaves the activity instead of stepping back through the error.
	        if(url.equals("about:blank")) {
	        	view.clearHistory();
	        }
	    } 

	    @Override 
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        
	    	// Remember the last real URL that started loading
	    	if (!url.equals("about:blank")) {
	    		pageUrl = url;
	    	}

	    	// The flag is set before animating, so a menu built later also starts the animation.
	    	loading = true;
			startRefreshAnimation();
	    } 
	    
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	    {
	    	showLoadErrorDialog(view, failingUrl);
	    }
		
		@TargetApi(Build.VERSION_CODES.N)
	    @Override
	    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
	    {
			error.getErrorCode();
			// This callback fires for subresources too; showLoadErrorDialog ignores any URL other
			// than pageUrl.
			showLoadErrorDialog(view, request.getUrl().toString());
		}

		@TargetApi(Build.VERSION_CODES.O)
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// After the render process dies, the WebView is destroyed and the field is nulled,
			// which the null checks elsewhere rely on. Returning true tells the system the app has
			// handled the loss, so the app keeps running.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}
		
		private void showLoadErrorDialog(final WebView view, String failingUrl)
		{
	    	//Reload the page with blank HTML if there is an error reaching the URL
	    	if (pageUrl != null && pageUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");
	    		//Only show prompt if currently being displayed
	    		if (resumed && !isFinishing()) {
	    			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage88472.this);
	    			builder.setTitle("No Internet connection");
	    			builder.setMessage("Please check your connection and try again.");
	    			builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which)
	    				{
	    					if(pageUrl != null) {
		    					view.loadUrl(pageUrl);
	    					}
	    				}
	    			});
	    			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which)
	    				{
	    					dialog.dismiss();
	    				}
	    			});
	    			builder.create().show();
	    		}
	  	    }
		}
		
		
		/**
		 * The request-based overload, used on newer API levels; it shares its routing with the
		 * string overload below.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request)
		{
			final Uri uri = request.getUrl();
			return handleUrlOverride(view, uri);
		}


		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String urlIn) {
			// Empty URLs are consumed without loading

			if (urlIn == null || urlIn.equals("")) {
				lastUrl = urlIn;
				return true;
			}

			// The string-based overload, used on older API levels; it parses the URL and applies
			// the same routing.
			final Uri uri = Uri.parse(urlIn);
			return handleUrlOverride(view, uri);

		}

		@Override
	    public WebResourceResponse shouldInterceptRequest (WebView view, String url) { 
	        return super.shouldInterceptRequest(view, url); 
	    }
		
	}
	
	

}
