/*
 * Shows one web page in a WebView and decides, per link, whether the WebView loads it or another
 * app is started. The page comes from an asset named by an intent extra, from saved state, or from
 * a string resource. CustomWebViewClient routes URIs by scheme and records lastUrl so a later
 * about:blank navigation can replay it. It also tracks currentUrl for refresh and retry, and swaps
 * a failed main-page load for a retry dialog. CustomWebChromeClient holds a page's geolocation
 * request in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult answers
 * request code 1. Lifecycle methods forward pause and resume to the WebView, start and stop cookie
 * syncing, and maintain isResumed, which gates the error dialog.
 */
package com.mivorio.dev260217.app246650;

import android.Manifest;
import android.annotation.SuppressLint;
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

/**
 * Activity for displaying a custom HTML page
 */
public class Custompage88459 extends MivorioActivity
{
	/**
	 * Assigned in onCreate and set back to null by onRenderProcessGone, which is why later callers
	 * check it for null.
	 */
	WebView webView;
	/**
	 * While true, every URI that reaches the external-link check in shouldHandleUrl is settled
	 * there. So the sms branch and the asset-base, about:blank and fallthrough branches run only
	 * when it is false.
	 */
	private boolean openLinksExternally = true;
	/**
	 * Stays null until onCreateOptionsMenu runs; its action view is expanded while a page loads
	 * and collapsed when loading finishes.
	 */
	MenuItem refreshItem;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so a menu created in the middle of a
	 * load can still show the refresh indicator.
	 */
	private boolean pageLoading = false;
	/**
	 * Read once in onCreate, where it drives four zoom and viewport settings together.
	 */
	private boolean zoomEnabled = true;
	/**
	 * True only between onResume and onPause; the load-error dialog is shown only while it is
	 * true.
	 */
	private boolean isResumed;
	/**
	 * Last non-blank URL a page load started with, used by refresh, by retry and to tell a
	 * main-page failure from other failures.
	 */
	private String currentUrl;
	/**
	 * Holds a geolocation request across the permission dialog; only onRequestPermissionsResult
	 * clears it.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	/**
	 * Both location permissions are requested together under request code 1, which
	 * onRequestPermissionsResult matches.
	 */
	private static String[] LOCATION_PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	/**
	 * A value of -1 means not loaded yet; onCreate fills it from ConfigLoader.
	 */
	int themeId = -1;

	// Calls a WebView lifecycle method by reflection, ignoring failures
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	@Override public void onDelayedAdLoad()
	{
		// Reloads the content ad into the same layout that onCreate filled.
		super.onDelayedAdLoad();
		// Load the content ad
		AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
	}

	@Override
	protected boolean isParentReachable()
	{
		return activityHelper.isParentReachable(this, "material");
	}

	/**
	 * Expands the refresh item's action view as a loading indicator; does nothing before the menu
	 * exists.
	 */
	protected final void startRefreshing()
	{
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static ActivityHelper activityHelper = new ActivityHelper();

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage88459_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Custom Page";
	}

	private int pendingRequestCode = -1;

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public void onBackPressed()
	{
		// Back navigation inside the page's history is handled in onKeyDown instead.
		super.onBackPressed();
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Load the ad configuration if it is not set yet
		if (themeId == -1)
		{
			// Loaded only once per instance; -1 is the not-yet-loaded marker.
			themeId = ConfigLoader.loadConfigId(this);
		}

		// Set activity title
		setToolbarTitle(R.string.Custompage88459_activity_title);

		// Creates the sync manager that onResume, onPause and onPageFinished later fetch with
		// getInstance, so it must run before them.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new CustomWebChromeClient());
		// The same flag gates CustomWebChromeClient's permission prompt, so page geolocation and
		// the prompt are switched on together.
		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// From Lollipop on, mixed content runs in compatibility mode and this WebView accepts
		// third-party cookies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// Pinch zoom follows zoomEnabled while the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads are offered to another app by URL and MIME type. If no app takes the intent,
		// IntentHelper.openUrl opens the plain URL instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					//Fall back to opening the URL itself
					IntentHelper.openUrl(webView.getContext(), url);
				}
			}
		});

		// Page choice follows a fixed precedence: the intent extra first, then saved state, then
		// the resource URL.
		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null)
		{
			navigationPage = intent.getStringExtra("com.mivorio.dev260217.app246650.NAVIGATION_PAGE");
		}
		if ((navigationPage != null) && (!navigationPage.equals("")))
		{
			String navigateUrl = "file:///android_asset/Custompage88459" + navigationPage;
			webView.loadUrl(navigateUrl);
		}
		else
		{
			if (savedInstanceState != null)
			{
				// Reached only without an extra, so on recreation a navigation extra wins over the
				// saved WebView state.
				webView.restoreState(savedInstanceState);
			}
			else
			{
				webView.loadUrl(getString(R.string.Custompage88459_webview_content));
			}
		}

		AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
	}

	/**
	 * Its own lastUrl field is the memory the about:blank replay in shouldHandleUrl depends on.
	 */
	final class CustomWebViewClient extends WebViewClient
	{
		String lastUrl = "";

		/**
		 * Records the URI before trying, then starts an SMS intent built from it. Any exception
		 * shows a toast and returns false.
		 */
		private boolean openIntentFromUri(Uri uri, String scheme)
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
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Returns true when the URI is consumed here and false to let the WebView load it. The
		 * checks run in order, so an earlier scheme match wins.
		 */
		private boolean shouldHandleUrl(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			// Consumed even when no app opens it; the user only sees a toast.
			if (UriUtils.isMivorioUri(uri))
			{
				//Hand the URI to another app
				boolean opened = IntentHelper.openMivorioUri(Custompage88459.this, uri);
				if (!opened)
				{
					Toast.makeText(getApplicationContext(),
							 getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme))
			{
				// Dial intents are started whatever openLinksExternally says, and only the phone
				// number is taken from the URI.
				startIntentFromAction(Intent.ACTION_DIAL, IntentFactory.tagUri(UriUtils.getPhoneNumber(uri),
						5432), R.string.dialer_not_available);
				return true;
			}
			if (!openLinksExternally)
			{
				// With openLinksExternally true, sms and smsto skip this and go to the external
				// block below.
				if ("sms".equals(scheme) || "smsto".equals(scheme))
				{
					openIntentFromUri(IntentFactory.tagUri(uri, 5432), scheme);
					return true;
				}
			}
			if ("mailto".equals(scheme))
			{
				// The mailto, geo, market and vnd.youtube branches ignore whether the start
				// succeeded and still consume the URI.
				startIntentFromAction(Intent.ACTION_VIEW, IntentFactory.tagUri(uri,
						5418), R.string.no_email_clients_configured);
				return true;
			}

			if ("geo".equals(scheme))
			{
				startIntentFromAction(Intent.ACTION_VIEW, IntentFactory.tagUri(uri,
						5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			if ("market".equals(scheme))
			{
				startIntentFromAction(Intent.ACTION_VIEW, IntentFactory.tagUri(uri,
						5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme))
			{
				startIntentFromAction(Intent.ACTION_VIEW, IntentFactory.tagUri(uri,
						5383), R.string.no_app_found_to_open_url);
				return true;
			}
			// Local URIs are loaded by the WebView; anything else is resolved and opened outside.
			// Every path here returns true except the local one.
			if (openLinksExternally)
			{
				Uri resolvedUri = null;
				String resolvedUrl = null;
				try
				{
					if (UriUtils.isLocalUri(uri))
					{
						//Let the WebView load this URI
						lastUrl = urlString;
						return false;
					}
					resolvedUri = IntentFactory.resolveExternalUri(uri);
					resolvedUrl = resolvedUri.toString();
					try
					{
						// This inner catch lets a missing handler still record lastUrl and consume
						// the URI.
						IntentHelper.openUrl(view.getContext(), resolvedUrl);
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = resolvedUrl;
					return true;
				}
				catch (Exception e)
				{
					// The toast names whatever stage was reached. A local URI is shortened for
					// display; once resolution succeeded the resolved URI is shown; otherwise the
					// original URI is shown.
					if (UriUtils.isLocalUri(uri))
					{
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.getDisplayString(uri))),
								Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
						return true;
					}
					else if (resolvedUri != null)
					{
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriUtils.getDisplayString(resolvedUri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = resolvedUrl;
						return true;
					}
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
					lastUrl = urlString;
					return true;
				}
			}
			// Only an exact match of the asset base URL passes to the WebView.
			if("file:///android_asset/webkit/".equals(urlString))
			{
				//Let the WebView handle the asset base URL
				return false;
			}
			if("about:blank".equalsIgnoreCase(urlString))
			{
				//A blank page replays the last URL: special schemes are handled again,
				//anything else is loaded in the WebView
				Uri lastUri = Uri.parse(lastUrl);
				boolean knownScheme = false;
				//First, handle the special Uris here
				if(lastUri != null){
					String lastScheme = lastUri.getScheme();
					knownScheme =
							"mivorio".equals(lastScheme) ||
							//Tel
							"tel".equals(lastScheme) ||
							//Mailto
							"mailto".equals(lastScheme) ||
							//Geo
							"geo".equals(lastScheme) ||
							//Market
							"market".equals(lastScheme) ||
							//YouTube app
							"vnd.youtube".equals(lastScheme) ||
							//SMS
							"sms".equals(lastScheme) ||
							"smsto".equals(lastScheme);
				}

				if (knownScheme)
				{
					//Open intents here
					shouldHandleUrl(view, lastUri);
				}
				else
				{
					//Open "real" URIs inside the WebView
					view.loadUrl(lastUrl);
				}
				return true;
			}
			//Not a special scheme, so open it in the WebView
			lastUrl = urlString;
			return false;
		}

		/**
		 * Sets lastUrl before starting, so the about:blank replay can reuse it even when the start
		 * fails. An errorStringId of 0 means a failure shows no toast.
		 */
		private boolean startIntentFromAction(String action, Uri data, int errorStringId)
		{
			lastUrl = data.toString();
			try
			{
				Intent intent = new Intent(action, data);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				//Use provided error string if we have one
				if(errorStringId != 0)
				{
					Toast.makeText(getApplicationContext(), errorStringId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// Destroys the shared WebView and nulls it; returning true reports the crash as
			// handled, so the activity keeps running without a page.
			if (webView != null)
			{
				webView.destroy();
				webView = null;
			}

			return true;
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			// On newer platforms the request's URL goes through the same routing as the string
			// overload below.
			return shouldHandleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is consumed and recorded rather than loaded.
			if (url == null || "".equals(url))
			{
				lastUrl = url;
				return true;
			}
			else
			{
				Uri uri = Uri.parse(url);
				return shouldHandleUrl(view, uri);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			int errorCode = error.getErrorCode();

			// Both error overloads end up in showLoadErrorDialog, keyed only on the failing URL.
			showLoadErrorDialog(view, request.getUrl().toString());
		}

		@SuppressWarnings("all")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			showLoadErrorDialog(view, failingUrl);
		}

		private void showLoadErrorDialog(final WebView view, final String failingUrl)
		{
			// Only a failure of the main page, the one matching currentUrl, replaces the page;
			// errors for other resources are ignored.
			if (currentUrl != null && currentUrl.equals(failingUrl))
			{
				//Stop loading any more data
				view.loadUrl("about:blank");

				// The dialog is skipped while paused or finishing, because an Activity in those
				// states cannot show one reliably.
				if (isResumed)
				{
					if (!isFinishing())
					{
						android.support.v7.app.AlertDialog.Builder dlgInfo = new android.support.v7.app.AlertDialog.Builder(
								Custompage88459.this);
						dlgInfo.setTitle("No Internet connection");
						dlgInfo.setMessage("Please check your connection and try again.");
						dlgInfo.setPositiveButton("Retry", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Retry works because onPageStarted did not overwrite currentUrl
								// with about:blank.
								if (currentUrl != null)
								{
									view.loadUrl(currentUrl);
								}
							}
						});
						dlgInfo.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						dlgInfo.create().show();
					}
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Ends the loading state, collapses the refresh indicator and flushes cookies to
			// storage.
			pageLoading = false;
			if (refreshItem != null)
			{
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();

			if(url.equals("about:blank"))
			{
				// After an error swap this leaves only the blank page in the back list, so
				// onKeyDown no longer steps back into the failing page.
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Keeping about:blank out of currentUrl is what lets refresh and retry reach the real
			// page.
			if(!url.equals("about:blank"))
			{
				currentUrl = url;
			}
			pageLoading = true;
			startRefreshing();
		}
	}

	private boolean geolocationEnabled = false;

	final class CustomWebChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
											long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the page's estimated need; an estimate of 1 MB yields a 2 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			if (geolocationEnabled)
			{
				// Both permissions already granted: allow immediately, without asking WebView to
				// retain the decision.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88459.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88459.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
					//Permission has already been granted!
					callback.invoke(origin, true, false);
				}
				else
				{
					// Stored so the asynchronous permission result or the dialog buttons can
					// answer the page later.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;

					//Ask the permission
					DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case DialogInterface.BUTTON_POSITIVE: //yes
									// Positive asks the system with request code 1; negative
									// denies at once; neutral does nothing, and no neutral button
									// is added below.
									ActivityCompat.requestPermissions(Custompage88459.this, LOCATION_PERMISSIONS, 1);
									break;
								case DialogInterface.BUTTON_NEGATIVE: //no
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
								case DialogInterface.BUTTON_NEUTRAL: //cancel
									break;
							}
						}
					};

					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(final DialogInterface dialog)
						{
							pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
						}
					};

					boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Custompage88459.this, Manifest.permission.ACCESS_FINE_LOCATION)
											|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage88459.this, Manifest.permission.ACCESS_COARSE_LOCATION);

					// Both dialog buttons share clickListener, which tells them apart by the which
					// value. Dismissing the dialog by cancelling denies the request.
					if (showRationale)
					{
						String message = getString(R.string.location_permission_request);

						android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Custompage88459.this);
						alert.setMessage(message);
						alert
								.setPositiveButton(android.R.string.ok, clickListener)
								.setNegativeButton(android.R.string.cancel, clickListener)
								.setOnCancelListener(cancelListener)
								.create().show();
					}
					else
					{
						// Without a rationale the system dialog is requested directly, and its
						// answer arrives in onRequestPermissionsResult.
						ActivityCompat.requestPermissions(Custompage88459.this, LOCATION_PERMISSIONS, 1);
					}
				}
			}
			else
			{
				// With geolocation off, every page request is denied.
				callback.invoke(origin, false, false);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		// The item is found after inflation so a load already in progress can show its indicator
		// right away.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading)
		{
			startRefreshing();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through WebView history while any exists; otherwise the activity's default
		// back handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.refresh)
		{
			if (webView != null)
			{
				// Loading currentUrl instead of reloading means that after an error swap the real
				// page loads again, not the blank page.
				if(currentUrl != null)
				{
					webView.loadUrl(currentUrl);
				}
				else
				{
					webView.reload();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		invokeWebViewMethod("onPause");
		// Cookie syncing pauses with the activity and restarts in onResume.
		CookieSyncManager.getInstance().stopSync();
		isResumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case 1:
				// A code-1 result with no pending request is passed on to the superclass.
				if (pendingGeoCallback != null && pendingGeoOrigin != null)
				{
					boolean allow = false;
					// Allowed only when results exist and every one is granted. For example,
					// [GRANTED, DENIED] gives false, and an empty array, as after an interrupted
					// request, also gives false.
					if (grantResults.length > 0)
					{
						allow = true;
						for (int result : grantResults)
						{
							if (result != PackageManager.PERMISSION_GRANTED)
							{
								allow = false;
								break;
							}
						}
					}
					pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
					// Cleared after answering, so a repeated result cannot answer the same
					// callback twice.
					pendingGeoCallback = null;
					pendingGeoOrigin = null;
				}
				else
				{
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Mirrors onPause: resume the WebView, restart cookie sync, then allow error dialogs.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		isResumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (webView != null)
		{
			// Pairs with restoreState in onCreate, which is used only when no navigation extra is
			// present.
			webView.saveState(outState);
		}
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
	public void onDestroy()
	{
		super.onDestroy();
	}

}
