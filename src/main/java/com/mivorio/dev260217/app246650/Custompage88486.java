/*
 * Hosts one web page in a WebView: a bundled asset page named by an intent extra, then saved
 * state, then a configured URL, in that order of preference. onCreate sets up WebView settings,
 * cookie syncing, downloads and two inner clients. PageWebViewClient sends each navigation through
 * handleUrlOverride, which hands special schemes to other apps, records lastUrl and handles load
 * errors, while PageChromeClient answers geolocation prompts. A geolocation request is parked in
 * pendingLocationCallback and pendingLocationOrigin between the prompt and
 * onRequestPermissionsResult (request code 1). The loading flag and refreshItem keep the menu's
 * loading indicator in step with page callbacks, whichever of the two comes first.
 */
package com.mivorio.dev260217.app246650;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

public class Custompage88486 extends MivorioActivity {
   /**
    * Shared across instances; only used to decide whether the parent screen is reachable.
    */
   private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();
   /**
    * Fine and coarse location are always requested together, with request code 1, which
    * onRequestPermissionsResult matches.
    */
   private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
   WebView webView;
   MenuItem refreshItem;
   /**
    * -1 is the "not yet set" sentinel checked in onCreate.
    */
   int themeId = -1;
   private int defaultIndex = -1;
   /**
    * Last page URL whose load started, never about:blank; refresh and the no-connection dialog
    * reload it.
    */
   private String currentUrl;
   /**
    * When true, sms and smsto links skip their own branch and, with every other unrecognised
    * scheme, go through the external fallback in handleUrlOverride.
    */
   private boolean handleUnknownSchemes = true;
   /**
    * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it in case a
    * page started before the menu existed.
    */
   private boolean loading = false;
   /**
    * Error dialogs are shown only while this is true, that is between onResume and onPause.
    */
   private boolean resumed;
   private boolean geolocationEnabled = false;
   private boolean zoomEnabled = true;
   /**
    * Held between the geolocation prompt and the permission result; the two fields are set and
    * cleared together.
    */
   private GeolocationPermissions.Callback pendingLocationCallback = null;
   private String pendingLocationOrigin = null;

   // Returns whether an asset page path has no parent-directory segments, so it stays under the page's asset folder.
   private static boolean isWithinAssetBase(String page) {
      // Decoding first catches encoded dots, and backslashes count as separators: "/a/%2E%2E\b"
      // becomes "/a/../b", whose ".." segment gives false.
      String decoded = Uri.decode(page).replace('\\', '/');
      for(String segment : decoded.split("/")) {
         if(segment.equals("..")) {
            return false;
         }
      }
      return true;
   }

   // Calls a WebView lifecycle method by name; a missing or failing method is ignored.
   private void invokeWebViewMethod(String methodName) {
      if(this.webView != null) {
         try {
            // Looked up by name with no arguments, so the call is skipped quietly where the method
            // can't be found.
            WebView.class.getMethod(methodName).invoke(this.webView);
         } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
         }
      }
   }

   /**
    * Expanding the refresh item's action view serves as the loading indicator; before the menu is
    * created refreshItem is null and nothing happens.
    */
   protected final void showLoadingIndicator() {
      if(this.refreshItem != null) {
         android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
      }
   }

   @Override
   public String[] getParentClassNamesArray() {
      return this.getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected String getActivityTitleForAnalytics() {
      return this.getString(R.string.Custompage88486_activity_title);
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
      // -1 means no config id was set before onCreate, so the configured id is loaded only then.
      if(this.themeId == -1) {
         this.themeId = ConfigLoader.loadConfigId(this);
      }

      this.setToolbarTitle(R.string.Custompage88486_activity_title);
      // The CookieSyncManager instance must exist before onResume, onPause and onPageFinished call
      // getInstance on it.
      CookieSyncManager.createInstance(this);
      this.webView = (WebView)this.findViewById(R.id.webView1);
      this.webView.setWebChromeClient(new Custompage88486.PageChromeClient());
      if(this.geolocationEnabled) {
         this.webView.getSettings().setGeolocationEnabled(true);
      }

      this.webView.setWebViewClient(new Custompage88486.PageWebViewClient());
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      this.webView.getSettings().setLightTouchEnabled(true);
      this.webView.getSettings().setDatabaseEnabled(true);
      WebSettings settings = this.webView.getSettings();
      // Builds "/data/data/<package name>/databases/" as the WebView database folder.
      StringBuilder databasePath = new StringBuilder("/data/data/");
      databasePath.append(this.getPackageName());
      databasePath.append("/databases/");
      settings.setDatabasePath(databasePath.toString());
      this.webView.getSettings().setDomStorageEnabled(true);
      // Mixed content mode and third-party cookie control exist only from Lollipop on.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
         CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
      }

      if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
         this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      }

      // zoomEnabled drives all the zoom and viewport settings together, but the on-screen zoom
      // buttons stay hidden either way.
      this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
      this.webView.getSettings().setDisplayZoomControls(false);
      this.webView.getSettings().setSupportZoom(this.zoomEnabled);
      this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
      this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
      // Downloads go to another app as ACTION_VIEW with the server's MIME type; if no app handles
      // that type, IntentHelper.openUrl is tried with the bare URL.
      this.webView.setDownloadListener(new DownloadListener() {
         @Override
         public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mimeType);

            try {
               Custompage88486.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
               IntentHelper.openUrl(Custompage88486.this.webView.getContext(), url);
            }
         }
      });
      // getStringExtra gives null when the extra is absent, so the check below tests for both null
      // and empty.
      String page = "";
      Intent intent = this.getIntent();
      if(intent != null) {
         page = intent.getStringExtra("com.mivorio.dev260217.app246650.NAVIGATION_PAGE");
      }

      if(page != null && !page.equals("") && isWithinAssetBase(page)) {
         String pageUrl = "file:///android_asset/Custompage88486" + page;
         this.webView.loadUrl(pageUrl);
      } else if(savedInstanceState != null) {
         this.webView.restoreState(savedInstanceState);
      } else {
         this.webView.loadUrl(this.getString(R.string.Custompage88486_webview_content));
      }

      AdLoader.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
      this.refreshItem = menu.findItem(R.id.refresh);
      // onPageStarted may have run before the menu existed, when showing the indicator did
      // nothing, so it is shown now.
      if(this.loading) {
         this.showLoadingIndicator();
      }

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      AdLoader.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.AdUnits.CONTENT);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back first walks the WebView's own history; webView can be null after its renderer
      // crashed.
      if(keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
         this.webView.goBack();
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if(item.getItemId() == R.id.refresh) {
         if(this.webView != null) {
            // currentUrl is preferred over reload() because after a load error the view shows
            // about:blank, while currentUrl still holds the page that failed.
            if(this.currentUrl != null) {
               this.webView.loadUrl(this.currentUrl);
            } else {
               this.webView.reload();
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
      // Pausing the WebView and stopping cookie sync mirror onResume; clearing resumed stops error
      // dialogs while the activity is in the background.
      this.invokeWebViewMethod("onPause");
      CookieSyncManager.getInstance().stopSync();
      this.resumed = false;
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Only request code 1 with a parked geolocation callback is handled here; all other results
      // go to the superclass.
      if(requestCode == 1 && this.pendingLocationCallback != null && this.pendingLocationOrigin != null) {
         boolean granted = false;
         // Granted only if every entry is granted, and an empty array counts as denied: for
         // [GRANTED, DENIED] the loop stops at index 1 with false.
         if(grantResults.length > 0) {
            granted = true;
            int count = grantResults.length;
            int index = 0;

            while(true) {
               if(index >= count) {
                  break;
               }

               if(grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                  granted = false;
                  break;
               }

               ++index;
            }
         }

         // The last argument false asks the WebView not to remember the decision; the pending
         // fields are cleared so a later result can't reach a stale callback.
         this.pendingLocationCallback.invoke(this.pendingLocationOrigin, granted, false);
         this.pendingLocationCallback = null;
         this.pendingLocationOrigin = null;
      } else {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      this.invokeWebViewMethod("onResume");
      CookieSyncManager.getInstance().startSync();
      this.resumed = true;
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // The WebView can be null after its renderer crashed, so state is saved only while it
      // exists.
      if(this.webView != null) {
         // Lets onCreate later restore the page history through restoreState.
         this.webView.saveState(outState);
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
      this.setContentView(R.layout.webview_main);
   }

   final class PageChromeClient extends WebChromeClient {
      @Override
      public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
         // Doubles the page's estimated size as the new quota, so an estimate of 5 MB allows 10
         // MB.
         quotaUpdater.updateQuota(estimatedDatabaseSize * 2L);
      }

      @Override
      public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
         // With geolocation off, every origin is refused at once without asking the user.
         if(Custompage88486.this.geolocationEnabled) {
            boolean fineGranted;
            if(android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88486.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
               fineGranted = false;
            } else {
               fineGranted = true;
            }

            boolean coarseGranted;
            if(android.support.v4.content.ContextCompat.checkSelfPermission(Custompage88486.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
               coarseGranted = false;
            } else {
               coarseGranted = true;
            }

            // Both permissions already held: the origin is allowed right away, without the WebView
            // remembering it.
            if(fineGranted && coarseGranted) {
               callback.invoke(origin, true, false);
            } else {
               // Parked for onRequestPermissionsResult or for the dialog buttons below.
               Custompage88486.this.pendingLocationCallback = callback;
               Custompage88486.this.pendingLocationOrigin = origin;
               // When Android wants no rationale for either permission, the system request is
               // shown straight away; otherwise an explanation dialog comes first, where OK starts
               // the request and Cancel or dismissing it refuses the origin.
               if(!ActivityCompat.shouldShowRequestPermissionRationale(Custompage88486.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Custompage88486.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                  ActivityCompat.requestPermissions(Custompage88486.this, Custompage88486.locationPermissions, 1);
               } else {
                  String message = Custompage88486.this.getString(R.string.location_permission_request);
                  DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                           case DialogInterface.BUTTON_NEGATIVE:
                              Custompage88486.this.pendingLocationCallback.invoke(Custompage88486.this.pendingLocationOrigin, false, false);
                              return;
                           case DialogInterface.BUTTON_POSITIVE:
                              ActivityCompat.requestPermissions(Custompage88486.this, Custompage88486.locationPermissions, 1);
                              return;
                           default:
                        }
                     }
                  };
                  DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                     @Override
                     public void onCancel(DialogInterface dialog) {
                        Custompage88486.this.pendingLocationCallback.invoke(Custompage88486.this.pendingLocationOrigin, false, false);
                     }
                  };
                  (new android.support.v7.app.AlertDialog.Builder(Custompage88486.this)).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
               }

               return;
            }
         } else {
            callback.invoke(origin, false, false);
            return;
         }

      }
   }

   final class PageWebViewClient extends WebViewClient {
      String lastUrl = "";

      /**
       * Acts only when the failing URL is the main page, so failed sub-resources are ignored; the
       * page is replaced by about:blank, and the dialog appears only while resumed and not
       * finishing.
       */
      private void showNoConnectionDialog(final WebView view, String failingUrl) {
         if(Custompage88486.this.currentUrl != null && Custompage88486.this.currentUrl.equals(failingUrl)) {
            view.loadUrl("about:blank");
            if(Custompage88486.this.resumed) {
               if(Custompage88486.this.isFinishing()) {
                  return;
               }

               android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage88486.this);
               builder.setTitle("No Internet connection");
               builder.setMessage("Please check your connection and try again.");
               builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     if(Custompage88486.this.currentUrl != null) {
                        // Retry reloads currentUrl, which still holds the failing page because
                        // onPageStarted never stores about:blank.
                        view.loadUrl(Custompage88486.this.currentUrl);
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

      }

      /**
       * lastUrl is recorded before launching so a later about:blank can reopen the link; a failed
       * start shows a toast and returns false.
       */
      private boolean launchExternalIntent(Uri uri, String scheme) {
         this.lastUrl = uri.toString();

         try {
            Intent intent = IntentHelper.createSmsIntent(uri, scheme);
            Custompage88486.this.startActivity(intent);
         } catch (Exception e) {
            Toast.makeText(Custompage88486.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            return false;
         }

         return true;
      }

      /**
       * Returns true when the navigation was dealt with here and the WebView must not load it,
       * false to let the WebView load it. The branches are tried in order: while
       * handleUnknownSchemes is true, its branch takes every URI not matched before it, so the
       * asset and about:blank branches after it apply only when it is false.
       */
      private boolean handleUrlOverride(WebView view, Uri uri) {
         String scheme = uri.getScheme();
         String url = uri.toString();
         if(UriUtils.isMivorioUri(uri)) {
            if(!IntentHelper.openMivorioUri(Custompage88486.this, uri)) {
               Toast.makeText(Custompage88486.this.getApplicationContext(), Custompage88486.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
            }
            this.lastUrl = uri.toString();
            return true;
         } else if("tel".equals(scheme)) {
            // The dialer gets only the phone number taken from the URI, and a toast appears if no
            // dialer exists.
            this.launchIntentWithToast(Intent.ACTION_DIAL, IntentFactory.tagUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
            return true;
         } else if(!Custompage88486.this.handleUnknownSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
            this.launchExternalIntent(IntentFactory.tagUri(uri, 5432), scheme);
            return true;
         } else if("mailto".equals(scheme)) {
            this.launchIntentWithToast(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5418), R.string.no_email_clients_configured);
            return true;
         } else if("geo".equals(scheme)) {
            this.launchIntentWithToast(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5418), R.string.no_app_found_to_open_map_location);
            return true;
         } else if("market".equals(scheme)) {
            this.launchIntentWithToast(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5432), R.string.no_app_found_to_open_market_link);
            return true;
         } else if("vnd.youtube".equals(scheme)) {
            this.launchIntentWithToast(Intent.ACTION_VIEW, IntentFactory.tagUri(uri, 5383), R.string.no_app_found_to_open_url);
            return true;
         } else if(Custompage88486.this.handleUnknownSchemes) {
            String fallbackUrl = null;
            Uri fallbackUri = null;
            // Breaking out of this block skips the open attempt and goes on to the failure toast
            // below.
            openFallback: {
               try {
                  // A URI the WebView may load returns false here, so the WebView loads it itself; the failure
                  // toast further down is reached only when the check or conversion throws.
                  if(UriUtils.shouldLoadInWebView(uri)) {
                     this.lastUrl = url;
                     return false;
                  }

                  fallbackUri = IntentFactory.resolveExternalUri(uri);
                  fallbackUrl = fallbackUri.toString();
               } catch (Exception e) {
                  break openFallback;
               }

               try {
                  try {
                     // A missing app only shows a toast, and the link still counts as handled; any
                     // other exception falls through to the failure toast.
                     IntentHelper.openUrl(view.getContext(), fallbackUrl);
                  } catch (ActivityNotFoundException e) {
                     Toast.makeText(Custompage88486.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                  }

                  this.lastUrl = fallbackUrl;
                  return true;
               } catch (Exception e) {
                  // falls through to the failure toast below
               }
            }

            Context context;
            Custompage88486 activity;
            Object[] formatArgs;
            // The toast names a shortened form of the original URI when it counts as loadable in
            // the WebView, otherwise the resolved fallback URI if one was made, or else the
            // original.
            if(UriUtils.shouldLoadInWebView(uri)) {
               context = Custompage88486.this.getApplicationContext();
               activity = Custompage88486.this;
               formatArgs = new Object[]{UriUtils.shortenForDisplay(UriUtils.getDisplayString(uri))};
            } else {
               if(fallbackUri != null) {
                  Toast.makeText(Custompage88486.this.getApplicationContext(), Custompage88486.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayString(fallbackUri)), Toast.LENGTH_SHORT).show();
                  this.lastUrl = fallbackUrl;
                  return true;
               }

               context = Custompage88486.this.getApplicationContext();
               activity = Custompage88486.this;
               formatArgs = new Object[]{UriUtils.getDisplayString(uri)};
            }

            Toast.makeText(context, activity.getString(R.string.failed_to_open_url, formatArgs), Toast.LENGTH_SHORT).show();
            this.lastUrl = url;
            return true;
         } else if("file:///android_asset/webkit/".equals(url)) {
            return false;
         } else if("about:blank".equalsIgnoreCase(url)) {
            Uri previousUri = Uri.parse(this.lastUrl);
            boolean reopenExternally;
            if(previousUri == null) {
               reopenExternally = false;
            } else {
               String previousScheme = previousUri.getScheme();
               if(!"mivorio".equals(previousScheme) && !"tel".equals(previousScheme) && !"mailto".equals(previousScheme) && !"geo".equals(previousScheme) && !"market".equals(previousScheme) && !"vnd.youtube".equals(previousScheme) && !"sms".equals(previousScheme) && !"smsto".equals(previousScheme)) {
                  reopenExternally = false;
               } else {
                  reopenExternally = true;
               }
            }

            if(reopenExternally) {
               this.handleUrlOverride(view, previousUri);
            } else {
               view.loadUrl(this.lastUrl);
            }

            return true;
         } else {
            this.lastUrl = url;
            return false;
         }
      }

      /**
       * lastUrl is recorded before launching; a messageId of 0 suppresses the failure toast, and
       * failure returns false.
       */
      private boolean launchIntentWithToast(String action, Uri uri, int messageId) {
         this.lastUrl = uri.toString();

         try {
            Intent intent = new Intent(action, uri);
            Custompage88486.this.startActivity(intent);
         } catch (Exception e) {
            if(messageId != 0) {
               Toast.makeText(Custompage88486.this.getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
            }

            return false;
         }

         return true;
      }

      @Override
      public void onLoadResource(WebView view, String url) {
      }

      @Override
      public void onPageFinished(WebView view, String url) {
         // Ends the loading state and indicator and flushes cookies; clearing history on
         // about:blank keeps Back from returning to the blank placeholder.
         Custompage88486.this.loading = false;
         if(Custompage88486.this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(Custompage88486.this.refreshItem);
         }

         CookieSyncManager.getInstance().sync();
         if(url.equals("about:blank")) {
            view.clearHistory();
         }

      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         // about:blank is skipped so currentUrl keeps the real page for refresh and retry.
         if(!url.equals("about:blank")) {
            Custompage88486.this.currentUrl = url;
         }

         Custompage88486.this.loading = true;
         Custompage88486.this.showLoadingIndicator();
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         this.showNoConnectionDialog(view, failingUrl);
      }

      @Override
      @TargetApi(Build.VERSION_CODES.N)
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
         error.getErrorCode();
         // The newer error callback feeds the same dialog, using the request's URL as the failing
         // URL.
         this.showNoConnectionDialog(view, request.getUrl().toString());
      }

      @Override
      public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
         // The dead WebView is destroyed and dropped, which is why other methods check webView for
         // null; returning true tells the system the app handled the crash so the app keeps
         // running.
         if(Custompage88486.this.webView != null) {
            Custompage88486.this.webView.destroy();
            Custompage88486.this.webView = null;
         }

         return true;
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
         return super.shouldInterceptRequest(view, url);
      }

      @Override
      @TargetApi(Build.VERSION_CODES.N)
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
         // Newer overload; it passes the request URI to the same routing as the string version.
         return this.handleUrlOverride(view, request.getUrl());
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         boolean handled;
         // A null or empty URL is consumed without loading, and lastUrl is set to it.
         if(url != null && !url.equals("")) {
            handled = this.handleUrlOverride(view, Uri.parse(url));
         } else {
            this.lastUrl = url;
            handled = true;
         }

         return handled;
      }
   }
}
