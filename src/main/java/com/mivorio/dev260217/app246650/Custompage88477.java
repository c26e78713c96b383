/*
 * Shows a web page in a WebView with JavaScript, DOM storage, databases, cookies and optional zoom
 * turned on, and picks the start page from an asset path in the launching intent, from saved
 * state, or from a string resource. Each navigation passes through PageWebViewClient.handleUrl,
 * which sends dial, mail, map, store, video, SMS and app-specific links to other apps, and then
 * either hands other links out or loads them in place, depending on openLinksExternally.
 * currentUrl, loading, resumed and lastRequestedUrl are shared by the page callbacks, the refresh
 * menu item, the connection-error dialog and the redirect after a blank page. A geolocation prompt
 * from the page is held in pendingGeoCallback and pendingGeoOrigin until the runtime permission
 * result answers it.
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
import java.lang.reflect.Method;

public class Custompage88477 extends MivorioActivity
{
  /**
   * Both permissions are asked for in one request with request code 1, the code
   * onRequestPermissionsResult checks for.
   */
  private static String[] locationPermissions = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
  private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
  /**
   * -1 means not loaded yet, and onCreate fills it from ConfigLoader only in that case.
   */
  int themeId = -1;
  private int defaultIndex = -1;
  /**
   * When true, links that UriUtils does not mark for the WebView are opened in another app. When
   * false they load in place, and sms/smsto links go through launchExternalIntent.
   */
  private boolean openLinksExternally = true;
  WebView webView;
  /**
   * The last non-blank URL that began loading. Refresh and Retry reload it, and
   * showConnectionError ignores errors for any other URL.
   */
  private String currentUrl;
  /**
   * Set in onPageStarted and cleared in onPageFinished, so a menu built in the middle of a load
   * can still show the indicator.
   */
  private boolean loading = false;
  MenuItem refreshItem;
  /**
   * While false, onCreate leaves WebView geolocation off and every page prompt is denied.
   */
  private boolean geolocationEnabled = false;
  private boolean zoomEnabled = true;
  /**
   * True between onResume and onPause; the error dialog is only built while it is true.
   */
  private boolean resumed;
  /**
   * Filled when a page prompt needs a runtime permission, then consumed and cleared in
   * onRequestPermissionsResult.
   */
  private GeolocationPermissions.Callback pendingGeoCallback = null;
  private String pendingGeoOrigin = null;

  /**
   * Looks up a public no-argument WebView method by name and calls it. It does nothing once the
   * WebView has been destroyed and set to null, and it swallows missing-method, access and
   * invocation failures, so a failed call leaves the page as it was.
   */
  private void invokeWebViewMethod(String methodName)
  {
    if (this.webView == null) {
      return;
    }
    try {
      Method method = WebView.class.getMethod(methodName, new Class[0]);
      method.invoke(this.webView, new Object[0]); } catch (NoSuchMethodException ignored) {
    } catch (IllegalAccessException ignored) {
    } catch (InvocationTargetException ignored) {
    }
  }

  private static boolean isAssetUrl(String url)
  {
    String path = Uri.parse(url).getPath();
    if (path == null) {
      return false;
    }
    path = path.replace('\\', '/');
    if (!path.startsWith("/android_asset/")) {
      return false;
    }
    for (String segment : path.split("/")) {
      if (segment.equals("..")) {
        return false;
      }
    }
    return true;
  }

  /**
   * This is a no-op before the menu exists; onCreateOptionsMenu calls it again if a load is
   * already running.
   */
  protected final void showLoadingIndicator()
  {
    if (this.refreshItem != null)
      android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
  }

  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Custompage88477_activity_title);
  }

  protected String getActivityTypeForAnalytics()
  {
    return "Custom Page";
  }

  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  protected boolean isDetailActivity()
  {
    return false;
  }

  protected boolean isParentReachable()
  {
    return activityHelper.isParentReachable(this, "material");
  }

  protected boolean isToolbarEnabled() {
    return true;
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (this.themeId == -1) {
      this.themeId = ConfigLoader.loadConfigId(this);
    }

    setToolbarTitle(R.string.Custompage88477_activity_title);

    // The manager must exist before the CookieSyncManager.getInstance calls in onPageFinished,
    // onPause and onResume, which fail if createInstance was never called.
    CookieSyncManager.createInstance(this);

    this.webView = ((WebView)findViewById(R.id.webView1));
    this.webView.setWebChromeClient(new PageChromeClient());
    if (this.geolocationEnabled) {
      this.webView.getSettings().setGeolocationEnabled(true);
    }
    this.webView.setWebViewClient(new PageWebViewClient());
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    this.webView.getSettings().setLightTouchEnabled(true);
    this.webView.getSettings().setDatabaseEnabled(true);
    // Web databases are kept in the app's own databases directory.
    this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    this.webView.getSettings().setDomStorageEnabled(true);

    // Mixed-content mode and per-WebView third-party cookies are available only from Lollipop,
    // hence the guard.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
    }

    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
      this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }

    // One flag drives built-in zoom, zoom support, overview mode and wide viewport together, while
    // the on-screen zoom buttons stay hidden in every case.
    this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
    this.webView.getSettings().setDisplayZoomControls(false);
    this.webView.getSettings().setSupportZoom(this.zoomEnabled);
    this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
    this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);

    // A download is handed, with its MIME type, to any app that can view it. If none exists,
    // IntentHelper.openUrl gets the bare URL instead.
    this.webView.setDownloadListener(new DownloadListener() {
      public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse(url), mimetype);
        try {
          Custompage88477.this.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
          IntentHelper.openUrl(Custompage88477.this.webView.getContext(), url);
        }
      }
    });
    String pageName = "";
    Intent launchingIntent = getIntent();
    if (launchingIntent != null) {
      pageName = launchingIntent.getStringExtra("com.mivorio.dev260217.app246650.NAVIGATION_PAGE");
    }
    if ((pageName != null) && (!pageName.equals("")) && isAssetUrl("file:///android_asset/Custompage88477" + pageName))
    {
      String url = "file:///android_asset/Custompage88477" + pageName;
      this.webView.loadUrl(url);
    } else if (savedInstanceState != null) {
      this.webView.restoreState(savedInstanceState);
    } else {
      this.webView.loadUrl(getString(R.string.Custompage88477_webview_content));
    }
    // The content ad is loaded here at creation and loaded again by onDelayedAdLoad.
    AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
  }

  final class PageChromeClient extends WebChromeClient
  {
    private PageChromeClient()
    {
    }

    /**
     * Grants twice the page's estimated size; an estimate of 5 MB gives a 10 MB quota.
     */
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
      quotaUpdater.updateQuota(2L * estimatedSize);
    }

    /**
     * With geolocation off, the origin is denied. With both location permissions held, it is
     * allowed without being remembered. Otherwise the callback and origin are stored and the
     * permissions are requested, either at once or after a rationale dialog, and the answer
     * arrives in onRequestPermissionsResult or through the dialog's Cancel or dismissal.
     */
    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      if (!Custompage88477.this.geolocationEnabled) {
        callback.invoke(origin, false, false);
        return;
      }

      if ((ContextCompat.checkSelfPermission(Custompage88477.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Custompage88477.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED))
      {
        callback.invoke(origin, true, false);
      } else {
        Custompage88477.this.pendingGeoCallback = callback;
        Custompage88477.this.pendingGeoOrigin = origin;

        // A rationale is shown if either permission calls for one, so the user sees the message
        // before the system prompt.
        boolean canShowRationale = (ActivityCompat.shouldShowRequestPermissionRationale(Custompage88477.this, "android.permission.ACCESS_FINE_LOCATION")) || (ActivityCompat.shouldShowRequestPermissionRationale(Custompage88477.this, "android.permission.ACCESS_COARSE_LOCATION"));
        if (!canShowRationale)
        {
          ActivityCompat.requestPermissions(Custompage88477.this, Custompage88477.locationPermissions, 1);
        }
        else
        {
          String message = Custompage88477.this.getString(R.string.location_permission_request);
          DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
              // OK starts the system request with code 1, and Cancel denies the stored origin.
              // Other buttons do nothing.
              switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                  ActivityCompat.requestPermissions(Custompage88477.this, Custompage88477.locationPermissions, 1);
                  break;
                case DialogInterface.BUTTON_NEGATIVE:
                  Custompage88477.this.pendingGeoCallback.invoke(Custompage88477.this.pendingGeoOrigin, false, false);
              }
            }
          };
          // Dismissing the dialog with Back or an outside tap denies the origin just as Cancel
          // does.
          DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialog) {
              Custompage88477.this.pendingGeoCallback.invoke(Custompage88477.this.pendingGeoOrigin, false, false);
            }
          };
          new android.support.v7.app.AlertDialog.Builder(Custompage88477.this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
        }
      }
    }
  }

  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();

    AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
  }

  final class PageWebViewClient extends WebViewClient
  {
    /**
     * The last URL that handleUrl loaded, handed out or was given. After an error leaves the page
     * blank, handleUrl uses it to resend or reload that target.
     */
    String lastRequestedUrl = "";

    private PageWebViewClient()
    {
    }

    public final void onLoadResource(WebView view, String url)
    {
    }

    /**
     * Ends the loading state, collapses the indicator and flushes cookies. Clearing history on the
     * blank error page leaves canGoBack false, so Back leaves the activity instead of returning to
     * the failed page.
     */
    public final void onPageFinished(WebView view, String url) {
      Custompage88477.this.loading = false;
      if (Custompage88477.this.refreshItem != null) {
        android.support.v4.view.MenuItemCompat.collapseActionView(Custompage88477.this.refreshItem);
      }
      CookieSyncManager.getInstance().sync();
      if (url.equals("about:blank"))
        view.clearHistory();
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      // The blank error page does not replace currentUrl, so Retry and refresh reload the page
      // that failed.
      if (!url.equals("about:blank")) {
        Custompage88477.this.currentUrl = url;
      }
      Custompage88477.this.loading = true;
      Custompage88477.this.showLoadingIndicator();
    }

    /**
     * Both error callbacks end in showConnectionError. Because it compares the URL with
     * currentUrl, a failed image or script does not blank the page.
     */
    public final void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
      showConnectionError(view, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
      error.getErrorCode();
      String failingUrl = request.getUrl().toString();
      showConnectionError(view, failingUrl);
    }

    /**
     * The crashed WebView is destroyed and set to null, and returning true reports the crash as
     * handled. The null checks in onKeyDown, onOptionsItemSelected, onSaveInstanceState and
     * invokeWebViewMethod exist for this state.
     */
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      if (Custompage88477.this.webView != null) {
        Custompage88477.this.webView.destroy();
        Custompage88477.this.webView = null;
      }
      return true;
    }

    public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
      return super.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
      return handleUrl(view, request.getUrl());
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      // A null or empty URL is consumed without loading and is still recorded as the last
      // requested URL.
      if ((url == null) || (url.equals(""))) {
        this.lastRequestedUrl = url;
        return true;
      }

      return handleUrl(view, Uri.parse(url));
    }

    /**
     * The page is blanked first, and the dialog is skipped if the activity is in the background or
     * finishing. Retry reloads currentUrl, which still points at the failed page.
     */
    private void showConnectionError(final WebView view, String url) {

      if ((Custompage88477.this.currentUrl == null) || (!Custompage88477.this.currentUrl.equals(url)))
      {
        return;
      }
      view.loadUrl("about:blank");
      if ((!Custompage88477.this.resumed) || (Custompage88477.this.isFinishing())) {
        return;
      }
      android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage88477.this);
      builder.setTitle("No Internet connection");
      builder.setMessage("Please check your connection and try again.");
      builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
      {
        public final void onClick(DialogInterface dialog, int id) {
          if (Custompage88477.this.currentUrl != null)
            view.loadUrl(Custompage88477.this.currentUrl);
        }
      });
      builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
      {
        public final void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
        }
      });
      builder.create().show();
    }

    /**
     * Returns true when the URL is consumed and the WebView must not load it, and false to let the
     * WebView load it. App-specific URIs are tested first, then tel, sms/smsto (in-place mode
     * only), mailto, geo, market and vnd.youtube, and any other link falls to the last branch.
     */
    private boolean handleUrl(WebView view, Uri uri)
    {
      boolean handled = false;
      String scheme = uri.getScheme();
      String url = uri.toString();

      // App-specific URIs are always consumed; a toast with the URI's display text reports a
      // failure to open one.
      if (UriUtils.isMivorioUri(uri)) {
        if (!IntentHelper.openMivorioUri(Custompage88477.this, uri)) {
          Toast.makeText(Custompage88477.this.getApplicationContext(), Custompage88477.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.getDisplayString(uri) }), Toast.LENGTH_SHORT).show();
        }
        this.lastRequestedUrl = uri.toString();

        return true;
      }if ("tel".equals(scheme)) {
        // The number goes through UriUtils.getTelUri and the dialer action, which shows the number
        // and does not place the call.
        startActivityForAction("android.intent.action.DIAL", IntentFactory.tagUri(UriUtils.getTelUri(uri), 5432), R.string.dialer_not_available);
        handled = true;
      }
      else if ((!Custompage88477.this.openLinksExternally) && (("sms".equals(scheme)) || ("smsto".equals(scheme))))
      {
        launchExternalIntent(IntentFactory.tagUri(uri, 5432), scheme);
        handled = true;
      }
      else if ("mailto".equals(scheme)) {
        startActivityForAction("android.intent.action.VIEW", IntentFactory.tagUri(uri, 5418), R.string.no_email_clients_configured);
        handled = true;
      }
      else if ("geo".equals(scheme)) {
        startActivityForAction("android.intent.action.VIEW", IntentFactory.tagUri(uri, 5418), R.string.no_app_found_to_open_map_location);
        handled = true;
      }
      else if ("market".equals(scheme)) {
        startActivityForAction("android.intent.action.VIEW", IntentFactory.tagUri(uri, 5432), R.string.no_app_found_to_open_market_link);
        handled = true;
      }
      else if ("vnd.youtube".equals(scheme)) {
        startActivityForAction("android.intent.action.VIEW", IntentFactory.tagUri(uri, 5383), R.string.no_app_found_to_open_url);
        handled = true;
      } else {
        String newUrl = null;
        Uri resolvedUri = null;
        // Links that UriUtils keeps in the WebView are loaded there. Others are resolved by
        // IntentFactory and opened outside, and a missing app gives a toast. For any other
        // failure, the toast shows the shortened original, the resolved URI, or the original,
        // whichever applies, and the link is consumed.
        if (Custompage88477.this.openLinksExternally) {
          try
          {
            if (UriUtils.shouldLoadInWebView(uri)) {
              this.lastRequestedUrl = url;
              return false;
            }
            resolvedUri = IntentFactory.resolveExternalUri(uri);
            newUrl = resolvedUri.toString();
            try {
              IntentHelper.openUrl(view.getContext(), newUrl);
            } catch (ActivityNotFoundException e) {
              Toast.makeText(Custompage88477.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            this.lastRequestedUrl = newUrl;
            handled = true;
          } catch (Exception e) {
            if (UriUtils.shouldLoadInWebView(uri)) {
              Toast.makeText(Custompage88477.this.getApplicationContext(), Custompage88477.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.shortenForDisplay(UriUtils.getDisplayString(uri)) }), Toast.LENGTH_SHORT).show();
              this.lastRequestedUrl = url;
            }
            else if (resolvedUri != null) {
              Toast.makeText(Custompage88477.this.getApplicationContext(), Custompage88477.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.getDisplayString(resolvedUri) }), Toast.LENGTH_SHORT).show();
              this.lastRequestedUrl = newUrl;
            }
            else {
              Toast.makeText(Custompage88477.this.getApplicationContext(), Custompage88477.this.getString(R.string.failed_to_open_url, new Object[] { UriUtils.getDisplayString(uri) }), Toast.LENGTH_SHORT).show();
              this.lastRequestedUrl = url;
            }
            handled = true;
          }

        }
        else if (!"file:///android_asset/webkit/".equals(url)) {
          if ("about:blank".equalsIgnoreCase(url)) {
            // A blank page after an external link: hand that link out again, otherwise reload it here
            uri = Uri.parse(this.lastRequestedUrl);
            String lastScheme = (uri != null) ? uri.getScheme() : null;
            handled = (uri != null) && ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
                || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
                || "sms".equals(lastScheme) || "smsto".equals(lastScheme));
            if (handled)
              handleUrl(view, uri);
            else
              view.loadUrl(this.lastRequestedUrl);
            handled = true;
          } else {
            // Any other URL loads in the WebView and is remembered for the blank-page case.
            this.lastRequestedUrl = url;
            handled = false;
          }
        }
      }
      return handled;
    }

    /**
     * Records the URI and then starts the SMS intent built by IntentHelper. Any failure shows a
     * toast and returns false.
     */
    private boolean launchExternalIntent(Uri uri, String scheme) {
      this.lastRequestedUrl = uri.toString();
      try {
        Intent intent = IntentHelper.createSmsIntent(uri, scheme);
        Custompage88477.this.startActivity(intent);
        return true;
      } catch (Exception e) {
        Toast.makeText(Custompage88477.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
      }
      return false;
    }

    /**
     * The URI is recorded before the attempt, so the blank-page redirect can find it even if no
     * app handles it. A resource id of 0 suppresses the toast on failure.
     */
    private boolean startActivityForAction(String action, Uri uri, int errorStringResourceId) {
      this.lastRequestedUrl = uri.toString();
      try {
        Intent intent = new Intent(action, uri);
        Custompage88477.this.startActivity(intent);
        return true;
      } catch (Exception e) {
        if (errorStringResourceId != 0)
          Toast.makeText(Custompage88477.this.getApplicationContext(), errorStringResourceId, Toast.LENGTH_SHORT).show();
      }
      return false;
    }
  }

  /**
   * The refresh item is captured here, and the indicator is shown if a page began loading before
   * the menu was built.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.webview_options_menu, menu);
    this.refreshItem = menu.findItem(R.id.refresh);
    if (this.loading) {
      showLoadingIndicator();
    }
    return super.onCreateOptionsMenu(menu);
  }

  public void onDestroy()
  {
    super.onDestroy();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first walks the WebView history. With no history, or a destroyed WebView, the activity
    // handles it as usual.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView != null) && (this.webView.canGoBack())) {
      this.webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.refresh) {
      if (this.webView != null)
      {
        // Loading currentUrl, not calling reload(), makes refresh after an error leave the blank
        // page and retry the failed URL. reload() is used only before any page has started.
        if (this.currentUrl != null)
          this.webView.loadUrl(this.currentUrl);
        else
          this.webView.reload();
      }
    }
    else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * Pauses the WebView, stops cookie syncing and clears resumed, so the error dialog is not shown
   * while paused.
   */
  public void onPause()
  {
    super.onPause();
    invokeWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
    this.resumed = false;
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Results for other request codes, or with nothing pending, go to the superclass.
    if ((requestCode != 1) || (this.pendingGeoCallback == null) || (this.pendingGeoOrigin == null))
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }

    // Access is granted only if the result array is non-empty and every entry is granted. An empty
    // array, as from an interrupted request, denies, and [GRANTED, DENIED] also denies.
    boolean permissionsGranted = false;
    if (grantResults.length > 0) {
      permissionsGranted = true;
      for (int result : grantResults) {
        if (result != PackageManager.PERMISSION_GRANTED) {
          permissionsGranted = false;
          break;
        }
      }
    }

    this.pendingGeoCallback.invoke(this.pendingGeoOrigin, permissionsGranted, false);
    // Clearing the pending pair means a later result for code 1 cannot answer the same prompt
    // twice.
    this.pendingGeoCallback = null;
    this.pendingGeoOrigin = null;
  }

  /**
   * Mirrors onPause: the WebView resumes, cookie syncing restarts and error dialogs are allowed
   * again.
   */
  public void onResume() {
    super.onResume();
    invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    this.resumed = true;
  }

  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (this.webView != null) {
      // The WebView history goes into the same bundle, and onCreate restores it when no asset page
      // was requested.
      this.webView.saveState(outState);
    }
  }

  public void onStart() {
    super.onStart();
  }

  public void onStop() {
    super.onStop();
  }

  /**
   * The layout must contain webView1 and contentAdLayout, which onCreate looks up.
   */
  protected void setContentView() {
    setContentView(R.layout.webview_main);
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }
}
