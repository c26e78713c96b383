/*
 * Hosts one WebView page that loads either a bundled asset named by the launching intent or a
 * configured content URL, and routes link taps, load errors, downloads and geolocation prompts
 * through two nested handlers. WebViewHandler records currentUrl as pages start and lastUrl as
 * links are handled. It sends tel, sms, mailto, geo, market and YouTube links and intent URIs to
 * other apps and, while openLinksExternally is true, opens ordinary links in an outside browser.
 * ChromeHandler parks a pending geolocation answer in geoCallback and geoOrigin until
 * onRequestPermissionsResult or its dialog resolves it. Lifecycle methods pause and resume the
 * WebView and cookie sync and keep the resumed flag that gates the offline dialog.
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
import java.lang.reflect.Method;

public class Custompage88474 extends MivorioActivity {
	/**
	 * Decides, for every navigation, whether the WebView loads the URL itself or the activity
	 * hands it off, and turns main-page load failures into a retry dialog.
	 */
	private class WebViewHandler extends WebViewClient {
		/**
		 * Last URL this handler let through or handed off; a later navigation to about:blank
		 * replays it.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {
			// Intentionally does nothing
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Cleared here so that a menu created after the page finished does not show the
			// indicator again.
			pageLoading = false;
			if (refreshMenuItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
			}
			// Flushes cookies to storage after each page so sessions survive the process.
			CookieSyncManager.getInstance().sync();
			// about:blank is loaded by showNoConnectionDialog to cover an error page; clearing
			// history keeps Back from landing on that placeholder.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The blank placeholder is never stored, so Retry and Refresh reload the real page
			// instead of the blank one.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			pageLoading = true;
			// Has no visible effect until the options menu exists; onCreateOptionsMenu checks
			// pageLoading to catch up.
			showRefreshIndicator();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Both onReceivedError overloads funnel into the same dialog logic.
			showNoConnectionDialog(view, failingUrl);
		}

		/**
		 * Handles load errors reported through the request-based callback.
		 * @param view WebView where error occured
		 * @param request Request that generated the error
		 * @param error Error description
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			// The request-based callback also reports subresource failures; showNoConnectionDialog
			// ignores those because it acts only when the URL matches currentUrl.
			showNoConnectionDialog(view, request.getUrl().toString());
		}

		/**
		 * Display a dialog allowing the user to retry the failed page load or cancel.
		 * @param view WebView where error occured
		 * @param failingUrl URL that failed
		 */
		private void showNoConnectionDialog(WebView view, String failingUrl) {
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				// Replaces the browser's error page; currentUrl keeps the failed address because
				// onPageStarted skips about:blank.
				view.loadUrl("about:blank");
				// When the activity is paused or finishing, no dialog appears and the page stays
				// blank until the user refreshes.
				if (resumed && !Custompage88474.this.isFinishing()) {
					android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Custompage88474.this);
					alert.setTitle("No Internet connection");
					alert.setMessage("Please check your connection and try again.");
					alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
								// Reads currentUrl at click time, so Retry loads whatever main
								// page was recorded most recently.
								view.loadUrl(currentUrl);
							}
						}
					});
					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.create().show();
				}
			}
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Destroy the crashed WebView
			if (webView != null) {
				// Once the field is null, back handling, refresh, pause, resume and state saving
				// all skip their WebView work; returning true tells the system the crash was
				// handled so the app process is not killed.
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
			// Newer-API overload; routes through the same handleUrl as the string version.
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed without loading anything, and lastUrl records it as
			// is.
			if ((url != null) && !url.equals("")) {
				// Parse the URL and extract elements
				Uri uri = Uri.parse(url);

				return handleUrl(view, uri);
			} else {
				lastUrl = url;
				return true;
			}
		}

		/**
		 * Returns true when the activity took care of the URL and the WebView must not load it,
		 * false to let the WebView load it. Specific schemes are checked first; when
		 * openLinksExternally is true every remaining URL returns from that block, so the asset
		 * and about:blank checks below run only when it is false.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			// Intent URIs are opened externally
			if (UriUtils.isMivorioUri(uri)) {
				// openExternal reports failure by returning false, which shows a toast naming the
				// link.
				if (!IntentHelper.openMivorioUri(Custompage88474.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				return true;
			}

			// Dialer
			if ("tel".equals(scheme)) {
				// Dial links are handled regardless of openLinksExternally and are passed on as
				// the scheme-specific part of the URI.
				startIntentWithError(Intent.ACTION_DIAL, IntentFactory.tagUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
				return true;
			}

			// SMS
			if (!openLinksExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startIntentForUri(IntentFactory.tagUri(uri, 5432), scheme);
				return true;
			}

			// Email
			if ("mailto".equals(scheme)) {
				startIntentWithError(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}

			// Map locations
			if ("geo".equals(scheme)) {
				startIntentWithError(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}

			// Markets
			if ("market".equals(scheme)) {
				startIntentWithError(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}

			// YouTube
			if ("vnd.youtube".equals(scheme)) {
				startIntentWithError(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// openLinksExternally starts true and is never reassigned in this class, so ordinary
			// links normally open in an external browser.
			if (openLinksExternally) {
				// Open the link outside the WebView
				Uri resolvedUri = null;
				String resolvedUrl = null;
				try {
					// Local URIs are left for the WebView to load.
					if (UriUtils.isLocalUri(uri)) {
						// Let the WebView load it
						lastUrl = urlString;
						return false;
					}
					resolvedUri = IntentFactory.resolveExternalUri(uri);
					resolvedUrl = resolvedUri.toString();
					// A missing browser app is caught here, so the link still counts as handled
					// and lastUrl is still updated.
					try {
						IntentHelper.openUrl(view.getContext(), resolvedUrl);
					} catch (ActivityNotFoundException e) {
						// No app to open URL
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = resolvedUrl;
					return true;
				} catch (Exception e) {
					if (UriUtils.isLocalUri(uri)) {
						// Unsupported URI
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
						return true;
					}

					// A non-null resolvedUri means resolution succeeded and only opening it
					// failed.
					if (resolvedUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(resolvedUri)), Toast.LENGTH_SHORT).show();
						lastUrl = resolvedUrl;
						return true;
					}

					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
					lastUrl = urlString;
					return true;
				}
			}

			// The bundled webkit asset directory page always loads inside the WebView.
			if ("file:///android_asset/webkit/".equals(urlString)) {
				return false;
			}

			// A navigation to about:blank replays lastUrl instead. For example, with lastUrl
			// "tel:123" the dialer is launched again through handleUrl; with an ordinary page URL
			// it is reloaded in the WebView.
			if ("about:blank".equalsIgnoreCase(urlString)) {
				Uri lastUri = Uri.parse(lastUrl);
				boolean redirectHandled = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					redirectHandled = ("mivorio".equals(lastScheme) || "tel".equals(lastScheme)
							|| "mailto".equals(lastScheme) || "geo".equals(lastScheme)
							|| "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) || "smsto".equals(lastScheme));
				}
				if (redirectHandled) {
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}

			// Recorded so a later about:blank can return here.
			lastUrl = urlString;
			return false;
		}

		/**
		 * Starts an Intent using the uri and scheme parameters. Then sets lastUrl to uri parameter.
		 *
		 * @param uri Uri to convert to Intent
		 * @param scheme Scheme value of provided uri
		 * @return True if the Intent launched successfully, otherwise false
		 */
		private boolean startIntentForUri(Uri uri, String scheme) {
			// Set before launching so it is recorded even when no app can handle the link.
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createSmsIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception se) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Starts an Intent using the specified Intent and Uri parameters. If the Intent fails to
		 * start and the error parameter is non-zero then a user-friendly toast alert is
		 * displayed. Then sets lastUrl to uri parameter.
		 *
		 * @param action Value of the Intent (e.g. android.intent.action.DIAL)
		 * @param uri Uri to convert to Intent
		 * @param error String resource ID of the message to be displayed on failure
		 * @return True if the Intent launched successfully, otherwise false
		 */
		private boolean startIntentWithError(String action, Uri uri, int error) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception se) {
				// Zero means fail silently; every caller here passes a real string resource.
				if (error != 0) {
					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}
	}

	/**
	 * Grows web database quotas on request and answers page geolocation prompts, asking for
	 * runtime location permission when needed.
	 */
	private class ChromeHandler extends WebChromeClient {

		@Override
		@SuppressWarnings("deprecation")
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
											long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the page's estimated size, e.g. an estimate of 5 MB yields a 10 MB
			// quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
													   GeolocationPermissions.Callback callback) {
			// geolocationEnabled starts false and is never reassigned here, so prompts are
			// normally denied at once.
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Custompage88474.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(Custompage88474.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// The final false means the answer is not remembered, so the WebView asks
					// again for the next request.
					callback.invoke(origin, true, false);
					return;
				}

				// Check if permission would show
				geoCallback = callback;
				geoOrigin = origin;
				// Request code 1 is the value onRequestPermissionsResult checks for.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage88474.this, Manifest.permission.ACCESS_FINE_LOCATION)
						&& !ActivityCompat.shouldShowRequestPermissionRationale(Custompage88474.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					// Can show permission prompt
					ActivityCompat.requestPermissions(Custompage88474.this, locationPermissions, 1);
				} else {
					// When a rationale is due, a dialog explains first: the negative button or
					// cancelling denies the origin, the positive button requests the permission.
					String allowLocationAccess = getString(R.string.location_permission_request);
					DialogInterface.OnClickListener locationPermissionClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which) {
								case DialogInterface.BUTTON_NEGATIVE:
									geoCallback.invoke(geoOrigin, false, false);
									break;
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Custompage88474.this, locationPermissions, 1);
									break;
							}
						}
					};
					DialogInterface.OnCancelListener locationPermissionCancelListener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							geoCallback.invoke(geoOrigin, false, false);
						}
					};
					android.support.v7.app.AlertDialog.Builder locationPermissionDialog = new android.support.v7.app.AlertDialog.Builder(Custompage88474.this);
					locationPermissionDialog.setMessage(allowLocationAccess);
					locationPermissionDialog.setPositiveButton(android.R.string.ok, locationPermissionClickListener);
					locationPermissionDialog.setNegativeButton(android.R.string.cancel, locationPermissionClickListener);
					locationPermissionDialog.setOnCancelListener(locationPermissionCancelListener);
					locationPermissionDialog.create().show();
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Becomes null after a renderer crash, so every use checks for null.
	 */
	WebView webView;
	MenuItem refreshMenuItem;
	/**
	 * URL of the last main page that started loading, never about:blank; used by Retry, Refresh
	 * and error matching.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; gates the offline dialog.
	 */
	private boolean resumed;
	/**
	 * -1 means not yet loaded; onCreate fills it from ConfigLoader.
	 */
	int themeId = -1;

	private int pendingRequestCode = -1;
	private boolean openLinksExternally = true;
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	private static MivorioActivity.ActivityHelper appHelper = new MivorioActivity.ActivityHelper();

	/**
	 * Use reflection to call a WebView method by name, ignoring devices that lack it.
	 * Called from onPause/onResume.
	 *
	 * @param methodName Method to invoke
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// getMethod finds only public methods; when the method is absent the exception is
				// swallowed and nothing happens.
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException ignored) {

			} catch (IllegalAccessException ignored) {

			} catch (InvocationTargetException ignored) {

			}
		}
	}

	/**
	 * Show the menuRefresh indicator/progress image
	 */
	protected final void showRefreshIndicator() {
		// show the menuRefresh indicator
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage88474_activity_title);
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
		// The parent screen is reachable only when the helper reports it so for the "material"
		// key.
		return appHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressWarnings("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaded only once per activity instance while the field still holds -1.
		if (themeId == -1) {
			themeId = ConfigLoader.loadConfigId(this);
		}

		setToolbarTitle(R.string.Custompage88474_activity_title);
		String contentFile = "";
		// Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
		// onResume.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);

		webView.setWebChromeClient(new ChromeHandler());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new WebViewHandler());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);

		webView.getSettings().setDomStorageEnabled(true);

		// Mixed content and third-party cookie settings exist only from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

        // All zoom settings follow zoomEnabled; the on-screen controls stay hidden, leaving pinch
        // zoom only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Hands the download URL and MIME type to any app that can view them, falling back to an
		// external browser.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
										String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					// Open the download URL externally
					IntentHelper.openUrl(webView.getContext(), url);
				}
			}
		});

		Intent parentIntent = getIntent();
		if (parentIntent != null) {
			// The extra may be absent, leaving contentFile null.
			contentFile = parentIntent.getStringExtra("com.mivorio.dev260217.app246650.NAVIGATION_PAGE");
		}

		if (contentFile != null && !contentFile.equals("")) {
			contentFile = "file:///android_asset/" + "Custompage88474" + contentFile;
			webView.loadUrl(contentFile);
		} else {
			if (savedInstanceState != null) {
				// Restoring here keeps the back history across rotation when no asset page was
				// requested.
				webView.restoreState(savedInstanceState);
			} else {
				contentFile = getString(R.string.Custompage88474_webview_content);
				webView.loadUrl(contentFile);
			}
		}

		LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadContentAd(this, adContainer, AdConfig.AdUnits.CONTENT);
	}

	// Menu settings
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept so WebViewHandler can update the indicator; a page already loading when the menu is
		// built shows it at once.
		refreshMenuItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			showRefreshIndicator();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadContentAd(this, adContainer, AdConfig.AdUnits.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// URL settings
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history before leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			if (webView != null) {
				// Prefers currentUrl, so after an error blanked the page, Refresh retries the
				// failed page instead of reloading the blank one.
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

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView's timers and media through reflection.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handles only the geolocation request code while a prompt is pending; other results go to
		// the superclass.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			boolean permissionGranted = false;
			// An empty result array, as from an interrupted request, counts as denied; every
			// permission must be granted.
			if (grantResults.length > 0) {
				permissionGranted = true;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						permissionGranted = false;
						break;
					}
				}
			}

			geoCallback.invoke(geoOrigin, permissionGranted, false);
			// Cleared so a late or repeated result cannot answer the same prompt twice.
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
		if (webView != null) {
			// Pairs with restoreState in onCreate to keep the page and its history.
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
