/*
 * Hosts a WebView page in a toolbar activity and decides, URL by URL, whether a link loads inside
 * the WebView or goes to another app by an intent. CustomWebViewClient sets the shared fields
 * currentUrl, loading and lastUrl as pages start, finish or fail. The retry dialog, the refresh
 * menu item and the recovery on about:blank all read those fields. CustomWebChromeClient handles
 * the page's location requests and parks the WebView callback in locationCallback and
 * locationOrigin until onRequestPermissionsResult answers it. The lifecycle methods pause and
 * resume the WebView and cookie sync and set the resumed flag that allows the retry dialog.
 */
package com.mivorio.dev260217.app246650;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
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

/**
 * Everything here runs on the UI thread through WebView and activity callbacks, so the shared
 * fields below are read and written without locking.
 */
public class Custompage88478 extends MivorioActivity {

	/**
	 * True only between onResume and onPause; showRetryDialog checks it so a dialog is never built
	 * for an activity that is not in the foreground.
	 */
	private boolean resumed;
	
	
	/**
	 * shouldOverrideUrlLoading returns handleUrl's result: true means the client has dealt with
	 * the URL and the WebView must not load it, false lets the WebView load it itself.
	 */
	final class CustomWebViewClient extends WebViewClient {

		/**
		 * The last URL handled or sent to another app. The about:blank branch of handleUrl uses it
		 * to recover the page the user was on.
		 */
		String lastUrl = "";
		
		
		/**
		 * Only a failure of the main page counts, which is the URL that onPageStarted stored in
		 * currentUrl. Failures of images or scripts with other URLs are ignored.
		 */
		private void showRetryDialog(final WebView webView, String url) {
			if (currentUrl != null && currentUrl.equals(url)) {
				// Replaces the built-in error page. onPageStarted skips about:blank, so currentUrl
				// still holds the failed URL for Retry.
				webView.loadUrl("about:blank");
				// Loading about:blank still happens when paused, so a failure in the background
				// leaves a blank page with no dialog.
				if (resumed && !isFinishing()) {
					final android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Custompage88478.this);
					dialogBuilder.setTitle("No Internet connection");
					dialogBuilder.setMessage("Please check your connection and try again.");
					dialogBuilder.setPositiveButton("Retry", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reads currentUrl when the button is pressed, not when the dialog was
							// built, so a later page start changes what Retry loads.
							if (currentUrl != null) {
								webView.loadUrl(currentUrl);
							}
						}
					});
					dialogBuilder.setNegativeButton("Cancel", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialogBuilder.create().show();
				}
			}
		}
		
		/**
		 * Routing is by scheme, in order: app URIs, tel, sms and smsto, mailto, geo, market,
		 * vnd.youtube, then a general rule that depends on openExternalLinks. Each intent branch
		 * returns true so the WebView never tries to render a scheme it cannot load.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			// A failed open still returns true and records lastUrl, so the WebView does not try to
			// load the app URI itself.
			if (UriUtils.isMivorioUri(uri)) {
				boolean result = IntentHelper.openMivorioUri(Custompage88478.this, uri);
				if (!result) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// The number is normalised for the dialer and tagged with a fixed value.
				// ACTION_DIAL only fills in the dialer and does not place the call.
				Uri dialUri = UriUtils.getTelUri(uri);
				Uri telUri = IntentFactory.tagUri(dialUri, 5432);
				launchActivityForUri(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
				return true;
			} else if (openExternalLinks == false && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri smsUri = IntentFactory.tagUri(uri, 5432);				
				launchIntent(smsUri, scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				Uri emailUri = IntentFactory.tagUri(uri, 5418);				
				launchActivityForUri(Intent.ACTION_VIEW, emailUri, R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				Uri geoUri = IntentFactory.tagUri(uri, 5418);
				launchActivityForUri(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				Uri marketUri = IntentFactory.tagUri(uri, 5432);				
				launchActivityForUri(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) { 
				Uri youtubeUri = IntentFactory.tagUri(uri, 5383);				
				launchActivityForUri(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
				return true;
			} else if (openExternalLinks) {
				String newUrl = null;
				Uri intentUri = null;
				try {
					if (UriUtils.shouldLoadInWebView(uri)) {
						lastUrl = url;
						return false;
					}
					// intentUri is assigned before anything else can throw, so the catch block can
					// tell a failure in resolving the URI from a failure in opening it.
					intentUri = IntentFactory.resolveExternalUri(uri);
					newUrl = intentUri.toString();

					try {
						IntentHelper.openUrl(view.getContext(), newUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = newUrl;
					return true;					
				} catch (Exception ex) {
					if (UriUtils.shouldLoadInWebView(uri))  {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();					
					} else if (intentUri != null){
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(intentUri)), Toast.LENGTH_SHORT).show();						
						lastUrl = newUrl;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}
					lastUrl = url;
				}
			} else {
				// The internal asset base URL always loads in place, with no change to lastUrl.
				if ("file:///android_asset/webkit/".equals(url)) {
					return false;
				} else if ("about:blank".equalsIgnoreCase(url)) {
					Uri lastUriParsed = Uri.parse(lastUrl);
					boolean blockReset = false;
					if (lastUriParsed != null) {
						String lastScheme = lastUriParsed.getScheme();
						blockReset = ("mivorio".equals(lastScheme)
								|| "tel".equals(lastScheme)
								|| "mailto".equals(lastScheme)
								|| "geo".equals(lastScheme)
								|| "market".equals(lastScheme)
								|| "vnd.youtube".equals(lastScheme)
								|| "sms".equals(lastScheme)
								|| "smsto".equals(lastScheme));
					}
					
					// Going through handleUrl again re-runs the scheme routing. For example, a
					// lastUrl of "tel:123" opens the dialer again instead of sending "tel:123" to
					// the WebView.
					if (blockReset) {
						handleUrl(view, lastUriParsed);
					} else {					
						view.loadUrl(lastUrl);					
					}
					return true;
				} else {
					lastUrl = url;
					return false;
				}
			}
			
			// Reached only from the catch block's fall-through cases, where the URI could not be
			// opened.
			return true;
		}

		/**
		 * lastUrl is set before the launch is tried, so it records the URI even when no app
		 * handles it. An errMsgId of 0 turns off the failure toast, and the result is only
		 * advisory because handleUrl ignores it.
		 */
		private boolean launchActivityForUri(String action, Uri uri, int errMsgId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errMsgId != 0)
					Toast.makeText(getApplicationContext(), errMsgId, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Same pattern as launchActivityForUri, but IntentHelper builds the SMS intent from the
		 * URI and its scheme.
		 */
		private boolean launchIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createSmsIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;			
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}
				
		@Override
		public void onLoadResource (WebView view, String url) {
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears the flag that onCreateOptionsMenu reads, so a menu created later does not
			// restart the refresh animation.
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			// Clearing history after the blank error page stops the back key from returning to
			// about:blank.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is never stored, so after an error currentUrl still names the page that
			// failed.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			startRefreshAnimation();
		}
		
		@Override
		public void onReceivedError(final WebView webView, int errorCode, final String description, final String url) {
			showRetryDialog(webView, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(final WebView webView, WebResourceRequest webResRequest,
									WebResourceError webResError) {
			webResError.getErrorCode();
			showRetryDialog(webView, webResRequest.getUrl().toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// The activity field is cleared before destroy, so the null checks in onKeyDown,
			// refresh, invokeWebViewMethod and onSaveInstanceState skip the dead view from then
			// on.
			if (webView != null) {
				final WebView webViewCopy = webView;
				webView = null;
				webViewCopy.destroy();
			}
			// Returning true tells WebView the app has handled the renderer's loss, so the app
			// process is not killed along with it.
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is blocked (true) and never parsed.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			} else {
				Uri uri = Uri.parse(url);
				return handleUrl(view, uri);
			}
		}

	}
	
 
/**
 * Answers the page's requests for more storage and for location access.
 */
final class CustomWebChromeClient extends WebChromeClient {

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// Grants double the page's estimate, for example an estimatedSize of 5 MB becomes a 10 MB
		// quota.
		quotaUpdater.updateQuota(estimatedSize * 2);
	}
	
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,
			final GeolocationPermissions.Callback callback) {
		// When location is turned off, every request is denied at once without asking the user.
		if (geolocationEnabled) {
			boolean hasAccessFine = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88478.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			boolean hasAccessCoarse = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88478.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			// Both fine and coarse location must be granted; if either one is missing the runtime
			// request is made.
			boolean hasPermissions = hasAccessFine && hasAccessCoarse;
			if (hasPermissions) {
				callback.invoke(origin, true, false);
			} else {
				// Stored in activity fields because the answer comes later in
				// onRequestPermissionsResult. A second prompt before that answer replaces the
				// stored callback.
				locationCallback = callback;		
				locationOrigin = origin;		
				boolean shouldPrompt = ActivityCompat.shouldShowRequestPermissionRationale(Custompage88478.this,
						Manifest.permission.ACCESS_FINE_LOCATION) 
						|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage88478.this,
								Manifest.permission.ACCESS_COARSE_LOCATION);
				// The explanation dialog is shown only when Android reports that a rationale is
				// due. OK makes the request, while Cancel or dismissing the dialog denies the
				// origin.
				if (shouldPrompt) {
					String msg = getString(R.string.location_permission_request);
					OnClickListener listener = new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Custompage88478.this, Custompage88478.locationPermissions, 1);
								break;
	
							case DialogInterface.BUTTON_NEGATIVE:
								locationCallback.invoke(locationOrigin, false, false);
								break;
							}
						}
					};               
					new android.support.v7.app.AlertDialog.Builder(Custompage88478.this)
						.setMessage(msg)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.setOnCancelListener(new OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								locationCallback.invoke(locationOrigin, false, false);
							}
						})
						.create().show();
				} else {
					ActivityCompat.requestPermissions(Custompage88478.this, Custompage88478.locationPermissions, 1);
				}
			}
		} else {
			// The third argument, false, tells WebView not to remember the decision, so the origin
			// is asked again next time.
			callback.invoke(origin, false, false);
		}
	}
}
	   	
    /**
     * Shared with onRequestPermissionsResult. Both are reset to null once the pending request is
     * answered.
     */
    private GeolocationPermissions.Callback locationCallback = null;    
    private String locationOrigin = null;    
    /**
     * The permissions asked for under request code 1, the code that onRequestPermissionsResult
     * checks for.
     */
    private static String[] locationPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Calls a public WebView method with no arguments, looked up by name through reflection. A
	 * missing, inaccessible or failing method is ignored, as is a null webView.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				// ignore
			} catch (IllegalAccessException e) {
				// ignore
			} catch (InvocationTargetException e) {
				// ignore
			}
		}
	}

	private static ActivityHelper activityHelper = new ActivityHelper();
	
	/**
	 * -1 marks a theme id that has not been loaded yet.
	 */
	int themeId = -1;
	WebView webView;	
	MenuItem refreshItem;
	
	private String currentUrl;
	private int pendingState = -1;	
	private boolean openExternalLinks = true;
	
	private boolean loading = false;
	
	private boolean geolocationEnabled = false;

	
	/**
	 * Drives the four zoom and viewport settings together in onCreate.
	 */
	private boolean zoomEnabled = true;
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage88478_activity_title);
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
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// themeId is loaded once. Any value other than -1 is kept.
		if (themeId == -1) {
			themeId = ConfigLoader.loadConfigId(this);
		}
		setToolbarTitle(R.string.Custompage88478_activity_title);

		// Must run before any CookieSyncManager.getInstance() call in onPause, onResume or
		// onPageFinished.
		CookieSyncManager.createInstance(this);
		
		webView = (WebView) findViewById(R.id.webView1);
        
        webView.setWebChromeClient(new CustomWebChromeClient());
		
		// Location support in WebView settings only takes effect with the chrome client's prompt
		// handler set just above.
		if (geolocationEnabled) {
		   webView.getSettings().setGeolocationEnabled(true);		  
		}
		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
	    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets an https page load some http content. Third-party cookies
			// are accepted for this WebView only.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}	    
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom works without the on-screen zoom buttons.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);				
		
        // Hand downloads to an external app
        webView.setDownloadListener(new DownloadListener() {
           public void onDownloadStart(String url, String userAgent,
			   String contentDisposition, String mimetype,
       	       long contentLength) {
       	       	Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
            		startActivity(i);
                } catch (ActivityNotFoundException e) {
                	// No app handles the type; open the URL instead
            		IntentHelper.openUrl(webView.getContext(), url);
                }
           }
        });
					
		Intent activityIntent = getIntent();
		String pageName = "";
		if (activityIntent != null) {
			pageName = activityIntent.getStringExtra("com.mivorio.dev260217.app246650.NAVIGATION_PAGE");
		}
		if (pageName != null && !pageName.equals("")) {
			String url = "file:///android_asset/Custompage88478" + pageName;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage88478_webview_content));
		}

				
		// The ad is loaded into this layout here and again in onDelayedAdLoad.
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadContentAd(this, contentAdLayout, AdConfig.AdUnits.CONTENT);				


	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
     
        refreshItem = menu.findItem(R.id.refresh);
		// If a page started loading before the menu existed, the refresh animation is started here
		// instead.
		if (loading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}
				   
        
    	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		//Reinitialise banner
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadContentAd(this, contentAdLayout, AdConfig.AdUnits.CONTENT);				
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();				

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back first steps through the WebView's own history; only with no history left does the
	    // key reach the activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        case R.id.refresh:
            // Refresh
        	if (webView != null) {
        		// Loading currentUrl rather than calling reload() brings back the failed page
        		// after an error, since the WebView is then showing about:blank.
        		if (currentUrl != null) {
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

	public void onPause() {
		super.onPause();
		// Pauses the WebView's work while the activity is in the background and stops cookie
		// syncing.
		invokeWebViewMethod("onPause");		
		CookieSyncManager.getInstance().stopSync();
		// From here on, a load failure shows no retry dialog until the next onResume.
		resumed = false;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a result for request code 1 with a pending callback is handled; everything else
		// goes to the superclass.
		if (requestCode == 1 && locationCallback != null && locationOrigin != null) {
			boolean granted = false;
			// An empty result array, which can happen when the request is interrupted, counts as
			// denied. Any single denial also denies, so [GRANTED, DENIED] gives false.
			if (grantResults.length > 0) {
				granted = true;
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
			}
			// The callback is invoked once and then cleared, so a late or repeated result cannot
			// answer the same request twice.
			locationCallback.invoke(locationOrigin, granted, false);
			locationCallback = null;
			locationOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();	
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		// Set last, after the WebView and cookie sync have been resumed.
		resumed = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Writes the WebView state that onCreate restores when no page extra is given.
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
		// onCreate looks up webView1 and contentAdLayout, so both views need to be in the layout
		// set here.
		setContentView(R.layout.webview_main);
		
	}
  
}
