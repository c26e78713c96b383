/*
 * Hosts a single WebView page screen. onCreate configures the WebView and attaches two clients: a
 * chrome client that answers geolocation prompts and storage quota requests, and a view client
 * that routes each navigated URI either into the WebView or out to another app through intents. It
 * then loads an asset, a restored state or a default URL. The inner clients share the activity's
 * fields: currentUrl tracks the page being shown, loading and refreshItem drive the refresh action
 * view, and resumed gates the error dialog. A geolocation prompt that needs runtime permission
 * parks its callback and origin until onRequestPermissionsResult answers request code 1.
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

public class Custompage88484 extends MivorioActivity {

	/**
	 * Both location permissions are requested together with request code 1, and
	 * onRequestPermissionsResult matches that code and requires every entry to be granted.
	 */
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	/**
	 * Shared by all instances and used only by isParentReachable.
	 */
	private static ActivityHelper helper = new ActivityHelper();
	
	/**
	 * True between onResume and onPause; handleError builds its dialog only while this holds.
	 */
	private boolean resumed;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so a menu created in the middle of a
	 * load can still start the refresh animation.
	 */
	private boolean loading = false;
    /**
     * Last URL passed to onPageStarted other than about:blank; used to match load errors, to retry
     * and to refresh.
     */
    private String currentUrl;
    /**
     * Chooses which branch of shouldOpenUrl handles ordinary URIs; sms and smsto links go to
     * openExternal only when this is false.
     */
    private boolean handleExternally = true;

    /**
     * Pending geolocation callback and origin, held while a rationale dialog or permission request
     * is outstanding; onRequestPermissionsResult invokes and clears them.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    WebView webView;
    MenuItem refreshItem;

    /**
     * -1 marks a value not yet loaded; onCreate fills it from ConfigLoader.
     */
    private int themeId = -1;
    private int reservedIndex = -1;
    /**
     * When false, every geolocation prompt is denied at once and onCreate leaves the WebView's
     * geolocation setting untouched.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the five zoom and viewport settings applied in onCreate.
     */
    private boolean zoomEnabled = true;
	
	/**
	 * Answers WebView geolocation prompts against the activity's runtime permissions and grows the
	 * storage quota when the WebView asks for more.
	 */
	final class CustomChromeClient extends WebChromeClient {

		/* (non-Javadoc)
		 * @see android.webkit.WebChromeClient#onGeolocationPermissionsShowPrompt(java.lang.String, android.webkit.GeolocationPermissions.Callback)
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(
				final String origin,
				final android.webkit.GeolocationPermissions.Callback callback) {

			// Three outcomes: grant at once if both permissions are held, defer to a permission
			// request (optionally after a rationale dialog), or deny because geolocation is off.
			if (geolocationEnabled) {
				// Check if location permissions have been granted to this activity
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88484.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88484.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Location permissions granted trigger the callback with true
					callback.invoke(origin, true, false);

				} else {
					// If location permissions weren't granted then store the callback and the origin and request the permission
					geoCallback = callback;	// Temporarily store the callback
					// Kept on the activity so the dialog listeners and onRequestPermissionsResult
					// can answer this same prompt later.
					geoOrigin = origin;

					// The rationale dialog appears if either permission warrants one; otherwise
					// the system request goes out directly.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage88484.this, Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage88484.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the positive and negative buttons are acted on; any other
								// value of which is ignored.
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// Request location permission
										ActivityCompat.requestPermissions(Custompage88484.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// Deny permission and invoke the callback
										geoCallback.invoke(geoOrigin, false, false);
										break;
								}
							}
						};
						// Dismissing the dialog without pressing a button counts as a denial, so
						// the WebView's prompt is still answered.
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Deny permission and invoke the callback
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage88484.this);
						builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();

					} else {
						ActivityCompat.requestPermissions(Custompage88484.this, locationPermissions, 1);
					}
				}

			} else {
				// If geolocation is turned off then deny permission
				callback.invoke(origin, false, false);
			}
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

			// Double the estimated size
			final long newStorage = estimatedSize * 2;
			// For example, an estimate of 5,000,000 bytes produces a new quota of 10,000,000
			// bytes.
			quotaUpdater.updateQuota(newStorage);
		}
	}

    /**
     * Tracks page start and finish for the refresh action and turns load errors of the current
     * page into a retry dialog. It also decides for each URI whether the WebView loads it or an
     * external app receives it. lastUri records the most recent URI it handled so that an
     * about:blank request can replay it.
     */
    final class CustomWebViewClient extends WebViewClient {

    	/**
    	 * Last URL handled; reloaded when about:blank is requested.
    	 */
    	String lastUri = "";

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both onReceivedError overloads funnel into handleError with the failing URL as a
            // string.
            handleError(view, failingUrl);
		}

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // The request URL is converted to a string so it can be compared with currentUrl, as
            // in the older overload.
            handleError(view, request.getUrl().toString());
        }

		private void handleError(WebView view, String failingUrl) {
		    // Errors for subresources or earlier pages are ignored, so a failing image on a
		    // working page leaves the page untouched.
		    if (currentUrl == null || !currentUrl.equals(failingUrl)) {
		        return;
		    }
		    // Blanks the view; because onPageStarted skips about:blank, currentUrl keeps the
		    // failed URL for Retry.
		    view.loadUrl("about:blank");
		    // No dialog is built for a paused or finishing activity, but the view is still
		    // blanked.
		    if (resumed && !isFinishing()) {
		        // Show the error in a dialog.
	            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage88484.this);
	            builder.setTitle("No Internet connection");
	            builder.setMessage("Please check your connection and try again.");
	            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retry loads currentUrl as it stands when the button is pressed, which
						// may differ from the URL that failed.
						if (currentUrl != null) {
							view.loadUrl(currentUrl);
						}
					}
				});	            
	            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	            builder.create().show();
		    }
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Drop the crashed WebView instead of letting the app crash
			if (webView != null) {
				// Nulling webView makes the null checks in onKeyDown, onOptionsItemSelected,
				// onSaveInstanceState and callWebViewMethod skip it; returning true tells the
				// framework the render process loss was handled.
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView webview, String url){
		    return super.shouldInterceptRequest(webview,url);
		}		

		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			// about:blank is the placeholder loaded by handleError, so it must not overwrite the
			// page being tracked.
			if(!url.equals("about:blank")){
				currentUrl = url;
			}

			loading = true;
			// Expands the refresh action view if the menu exists; otherwise onCreateOptionsMenu
			// starts it later because loading is now true.
			animateRefresh();
		}


		/**
		 * Records the URI before the attempt so it is kept even when no app handles it; any
		 * exception shows a toast and yields false.
		 */
		private boolean openExternal(Uri uri, String scheme) {
			lastUri = uri.toString();
			try {
				Intent intent = IntentHelper.createSmsIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		
		/**
		 * An errorMessageId of 0 suppresses the toast on failure; lastUri is set before the
		 * attempt, as in openExternal.
		 */
		private boolean startIntent(String action, Uri uri, int errorMessageId) {
			lastUri = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		@TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both shouldOverrideUrlLoading overloads end in shouldOpenUrl; returning true means
            // the WebView does not load the URI itself.
            return shouldOpenUrl(view, request.getUrl());
        }


		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String urlString) {

			// A null or empty URL is consumed without loading and is recorded as lastUri.
			if (urlString == null || urlString.equals("")) {
				lastUri = urlString;
				return true;
			}
			
			return shouldOpenUrl(view, Uri.parse(urlString));
		}

		/**
		 * Checks run in a fixed order: URIs that UriUtils.isMivorioUri accepts, then tel, sms and
		 * smsto (only when handleExternally is false), mailto, geo, market and vnd.youtube, each
		 * sent to an intent and consumed; then the handleExternally branch or the fallback branch.
		 * The result is false only where the WebView should load the URI.
		 */
		private boolean shouldOpenUrl(final WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			if (UriUtils.isMivorioUri(uri)) {
			    // A failed open only shows a toast; the URI is still consumed so the WebView never
			    // loads it.
			    if (!IntentHelper.openMivorioUri(Custompage88484.this, uri)) {
			        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
			    }
			    lastUri = uri.toString();
			    return true;
			}

			if ("tel".equals(scheme)) {
				// The number is extracted first and a new URI is built from it with
				// IntentFactory.tagUri before dialing; true is returned whether or not a dialer
				// exists.
				String phoneNumber = UriUtils.getPhoneNumber(uri);
				startIntent(Intent.ACTION_DIAL, IntentFactory.tagUri(phoneNumber, 5432), R.string.dialer_not_available);				
				return true;
			} else if (!handleExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternal(IntentFactory.tagUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
				startIntent(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5418), R.string.no_email_clients_configured);
				return true;				
			} else if ("geo".equals(scheme)) {
				startIntent(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				startIntent(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5432), R.string.no_app_found_to_open_market_link);				
				return true;
			}  else if ("vnd.youtube".equals(scheme)) {
				startIntent(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (handleExternally) {
				
				// Web pages stay in the WebView; anything else is converted
				// and handed to an external app.
				// If that fails, show a toast saying it could not load the URL
				
				Uri externalUri = null;
				try {
					// URIs that UriUtils says belong in the WebView pass through with false.
					if (UriUtils.shouldLoadInWebView(uri)) {
						lastUri = url;
						return false;
					}
					// Anything else is converted and opened; a missing handler only shows a toast,
					// and the URI is still consumed.
					externalUri = IntentFactory.resolveExternalUri(uri);
					String externalUrl = externalUri.toString();
					try {
						IntentHelper.openUrl(view.getContext(), externalUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUri = externalUrl;
					return true;
					
				} catch(Exception e) {
				}
				
				// This point is reached only when shouldLoadInWebView, resolveExternalUri or toString
				// threw; externalUri is non-null only if conversion succeeded before the failure.
				if (UriUtils.shouldLoadInWebView(uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
				} else if (externalUri != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
					// Conversion succeeded on this path, so the converted URI is recorded and the
					// load is consumed.
					lastUri = externalUri.toString();
					return true;
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}				
				// In the other two failure cases the original URL is recorded and the load is
				// still consumed.
				lastUri = url;
				return true;
			} else {
				// Let the WebView handle this internal asset URL itself
				if ("file:///android_asset/webkit/".equals(url)) {
					// The match is exact, including the trailing slash; any other asset URL falls
					// through.
					return false;
				} 
				
				// On about:blank, go back to the last handled URL
				if ("about:blank".equalsIgnoreCase(url)) {

					// The blank page itself is never loaded by this path; returning true after the
					// replay keeps the WebView off about:blank.
					Uri parsedUri = Uri.parse(lastUri);
					boolean isSpecialUri = false;
					if (parsedUri != null) {
						String lastUrlScheme = parsedUri.getScheme();
						// For example, a last URI with the mailto scheme reopens the mail intent
						// instead of being loaded in the WebView.
						if (    "mivorio".equals(lastUrlScheme) 
							||  "tel".equals(lastUrlScheme)
							|| 	"mailto".equals(lastUrlScheme)
							|| 	"geo".equals(lastUrlScheme)
							|| 	"market".equals(lastUrlScheme)
							|| 	"vnd.youtube".equals(lastUrlScheme)
							|| 	"sms".equals(lastUrlScheme)
							|| 	"smsto".equals(lastUrlScheme)){
							isSpecialUri = true;
						}
					}

					if(isSpecialUri){
						shouldOpenUrl(view, parsedUri); // the lastUri is a special URI, so open it through the matching intent again
					} else{
						view.loadUrl(lastUri); // otherwise load the page again
					}
					
					return true;
					
				}
				
				// Any other URL is recorded and left for the WebView to load.
				lastUri = url;
				return false;
			}
		}

		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing loading and collapsing the action view undo the expansion started in
			// onPageStarted.
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			// Flushes the cookies gathered during the load to storage.
			CookieSyncManager.getInstance().sync();
			// After the blank placeholder loads, history is cleared, so onKeyDown has no earlier
			// entry, such as the failed page, to go back to.
			if(url.equals("about:blank") ){
				view.clearHistory();
			}
		}


		@Override
		public void onLoadResource(WebView view, String url) {
		}



	}
    
    /**
     * Invokes a public no-argument WebView method by name through reflection; a missing,
     * inaccessible or throwing method is ignored, and nothing happens while webView is null.
     */
    private void callWebViewMethod(final String name) {
        if (webView != null) {
	        try {
	            final Method method = WebView.class.getMethod(name);
	            method.invoke(webView);
	        } catch (NoSuchMethodException e) {
	        } catch (IllegalAccessException e) {
	        } catch (InvocationTargetException e) {
	        }
        }
    }
    
    protected final void animateRefresh() {
    	// Does nothing until onCreateOptionsMenu has set refreshItem.
    	if (refreshItem != null) {
        	android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    	}
    }
    
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage88484_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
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
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared helper with the fixed key "material".
		return helper.isParentReachable(this, "material");		
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // themeId is set only once per instance; -1 means it has not been loaded yet.
        if (themeId == -1) {
            themeId = ConfigLoader.loadConfigId(this);
        }
        setToolbarTitle(R.string.Custompage88484_activity_title);
        // Must run before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        // Routes geolocation prompts and quota requests to the activity through
        // CustomChromeClient.
        webView.setWebChromeClient(new CustomChromeClient());
        if (geolocationEnabled) {
            // Enable the use of the location service via the WebView, this requires the location permission to be enabled
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name under the app data directory, for
        // example /data/data/com.mivorio.dev260217.app246650/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content mode and the third-party cookie setting exist only from Lollipop, hence
        // the version check; compatibility mode lets some insecure subresources load inside secure
        // pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // With zoomEnabled true, pages get pinch zoom without on-screen buttons and are laid out
        // on a wide viewport, zoomed out to fit.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is offered to any app that can view the URL with its MIME type; if none
        // exists, IntentHelper.openUrl is tried with the bare URL.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });

        // If there was an intent, see if there is an extra called NAVIGATION_PAGE
        // in that case, assume the page is a relative asset to load
        String assetName = "";
        Intent intent = getIntent();
        if (intent != null) {
            // The extra key is the package name followed by .NAVIGATION_PAGE.
            assetName = intent.getStringExtra("com.mivorio.dev260217.app246650" + ".NAVIGATION_PAGE");
        }

        // Load priority: a non-empty asset name wins, then saved WebView state, then the default
        // URL resource.
        if (assetName != null && !assetName.equals("")) {
            String assetUrl = "file:///android_asset/Custompage88484" + assetName;
            webView.loadUrl(assetUrl);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            // Load the original HTML page URL
            webView.loadUrl(getString(R.string.Custompage88484_webview_content));
        }
        
        // An ad is requested into contentAdLayout on every create, and onDelayedAdLoad issues the
        // same request again.
        AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);       
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
   		MenuInflater inflater = getMenuInflater();
   		inflater.inflate(R.menu.webview_options_menu, menu);
   		// Captured here so page callbacks can animate the item; if a load began before the menu
   		// existed, the animation starts now.
   		refreshItem = menu.findItem(R.id.refresh);
   		if (loading) {
   	    	animateRefresh();
    	}
   		return super.onCreateOptionsMenu(menu);
    }

    /* (non-Javadoc)
     * @see com.mivorio.dev260217.app246650.MivorioActivity#onDelayedAdLoad()
     */
    @Override
    public void onDelayedAdLoad() {
    	super.onDelayedAdLoad();

        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, contentAdLayout, AdConfig.AdUnits.CONTENT);        
    }

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
    /** 
    * on destroy method 
    */ 
	@Override 
	public void onDestroy() { 
	    super.onDestroy(); 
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back walks WebView history first and falls through to the activity only when there is
        // nothing to go back to or the WebView is gone.
        if((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();
        if (itemId == R.id.refresh) {
        	if (webView != null) {
                // Preferring currentUrl means that after an error has left about:blank showing,
                // refresh returns to the failed page instead of reloading the blank one.
                if (currentUrl != null) {
                	webView.loadUrl(currentUrl);
                } else {
                	webView.reload();
                }
                
        	}
        	// The item is consumed even when webView is null.
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        super.onPause();
        // Pauses the WebView through reflection, stops cookie syncing and clears resumed so that
        // no error dialog is built while paused.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Mirrors onPause: the WebView resumes, cookie syncing restarts, and error dialogs are
        // allowed again.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only save state while the WebView still exists.
        if (webView != null) {
            // Writes the WebView state into the bundle that onCreate later passes to restoreState
            // when no asset name is given.
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with other codes, or results arriving when no prompt is pending, go to the base
        // class.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            boolean allowed = false;
            // An empty result array counts as denied; otherwise every entry must be granted.
            if (grantResults.length > 0) {
                allowed = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
            }
            geoCallback.invoke(geoOrigin, allowed, false);
            // Clearing the pending pair keeps a later code-1 result from being applied to a prompt
            // that is already answered.
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
