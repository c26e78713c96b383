/*
 * Parameterized Robolectric test run once for each of 13 custom page classes, each built by name
 * and opened with setup(). Every test opens a page, finds its WebView (R.id.webView1), idles the
 * main looper, then drives the page through the shadow WebView's client, chrome client and
 * download listener. Started intents come from the shadow application, and toasts and dialogs from
 * Robolectric's shadows. The tests cover the start and navigation pages, history across
 * recreation, Up, link routing and its failure toasts, downloads, refresh, load errors, renderer
 * crashes, the location prompt and the content ad.
 */
package com.mivorio.dev260217.app246650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs every custom page offers, run on each of the 13 pages opened as the home screen opens them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CustompageTest {
    /** Pages whose own check keeps only local links in the WebView and sends web pages out. */
    private static final List<String> LOCAL_ONLY = Arrays.asList("Custompage88459", "Custompage88472", "Custompage88474");

    /**
     * The name pattern labels each run with its page class name.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> pages() {
        List<Object[]> pages = new ArrayList<>();
        // Each id becomes a class name, for example "Custompage88459".
        for (String id : "88459 88468 88472 88474 88476 88477 88478 88484 88485 88486 88487 88488 91661".split(" ")) {
            pages.add(new Object[] {"Custompage" + id});
        }
        return pages;
    }

    private final String name;
    private final String folder;
    private ActivityController<? extends Activity> controller;
    private Activity page;
    private WebView webView;

    public CustompageTest(String name) {
        this.name = name;
        this.folder = "file:///android_asset/" + name;
    }

    /**
     * Resolves the page class in this test's package and sets it on the given intent, so the
     * extras reach the page through an explicit intent; setup() takes it through creation to
     * resumed.
     */
    private void open(Intent extras) throws Exception {
        Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, extras.setClassName(RuntimeEnvironment.getApplication(), type.getName())).setup();
        attach(controller.get());
    }

    private void attach(Activity activity) {
        page = activity;
        webView = page.findViewById(R.id.webView1);
        // Runs the tasks already due on the main looper; tasks posted with a delay, such as the
        // delayed ad load, stay queued until the clock is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    private boolean route(String url) {
        // True means the page handled the link itself and the WebView does not load it.
        return client().shouldOverrideUrlLoading(webView, request(url));
    }

    private Intent started() {
        // Removes and returns the oldest recorded start, or null when none is left, so each check
        // sees only the intents started since the last read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void back() {
        // Sends both down and up, as a real press of the back key does.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void failStarts() {
        // From here on, startActivity throws ActivityNotFoundException for any intent no
        // registered activity matches, so the page's failure paths run.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void loadsItsStartPageOrTheNavigationPage() throws Exception {
        open(new Intent());
        // The page's "<name>_webview_content" string must equal the URL the page loaded.
        int start = page.getResources().getIdentifier(name + "_webview_content", "string", page.getPackageName());
        assertEquals(folder + "/index.html", webView.getUrl());
        assertEquals(webView.getUrl(), page.getString(start));
        // Opening and closing the asset proves the file exists; a missing asset throws IOException
        // and fails the test.
        page.getAssets().open(name + "/index.html").close();

        // The extra's path is appended to the folder: "/page2.html" loads folder + "/page2.html".
        open(new Intent().putExtra("com.mivorio.dev260217.app246650.NAVIGATION_PAGE", "/page2.html"));
        assertEquals(folder + "/page2.html", webView.getUrl());
        page.getAssets().open(name + "/page2.html").close();
    }

    @Test
    public void historySurvivesRecreationAndBackStepsThroughItThenLeaves() throws Exception {
        open(new Intent());
        // Builds a two-entry history with page2 as the current entry.
        shadowOf(webView).pushEntryToHistory(folder + "/index.html");
        shadowOf(webView).pushEntryToHistory(folder + "/page2.html");

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The view hierarchy state in the bundle shows that the page's views took part in saving.
        assertTrue(saved.containsKey("android:viewHierarchyState"));
        // recreate() yields a new activity, so page and webView are bound again.
        attach(controller.recreate().get());
        assertEquals(folder + "/page2.html", webView.getUrl());

        // The first back steps one entry back in the history and keeps the page open; the second,
        // with no history left, finishes it.
        back();
        assertEquals(folder + "/index.html", webView.getUrl());
        assertFalse(page.isFinishing());
        back();
        assertTrue(page.isFinishing());
    }

    @Test
    public void upReturnsToTheHomeScreen() throws Exception {
        open(new Intent());
        // Up must be handled, start the home screen and finish the page.
        assertTrue(shadowOf(page).clickMenuItem(android.R.id.home));
        assertEquals(Activity000.class.getName(), started().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void routesEachLinkInTheCodesOrder() throws Exception {
        open(new Intent());
        // Each row pairs a link with the action its intent must carry; every link must be
        // overridden and its intent must carry the link string unchanged.
        String[][] links = {
                {"mivorio://page/2", Intent.ACTION_VIEW},
                {"tel:5551234", Intent.ACTION_DIAL},
                {"mailto:someone@example.com", Intent.ACTION_VIEW},
                {"geo:0,0?q=museum", Intent.ACTION_VIEW},
                {"market://details?id=com.example", Intent.ACTION_VIEW},
                {"vnd.youtube:abc", Intent.ACTION_VIEW},
                {"sms:5551234", Intent.ACTION_VIEW},
        };
        for (String[] link : links) {
            assertTrue(link[0], route(link[0]));
            Intent intent = started();
            assertEquals(link[0], link[1], intent.getAction());
            assertEquals(link[0], intent.getDataString());
        }
        // A link inside the page's own folder stays in the WebView: not overridden and no intent.
        assertFalse(route(folder + "/page2.html"));
        assertNull(started());

        // Pages in LOCAL_ONLY send a web link out (true, and an intent with the URL); every other
        // page loads it itself (false, no intent).
        boolean outside = LOCAL_ONLY.contains(name);
        assertEquals(outside, route("https://example.com/a"));
        Intent web = started();
        assertEquals(outside ? "https://example.com/a" : null, web == null ? null : web.getDataString());

        // The string overload with an empty URL must be overridden without starting anything.
        assertTrue(client().shouldOverrideUrlLoading(webView, ""));
        assertNull(started());
    }

    @Test
    public void eachLinkNoAppTakesShowsItsToast() throws Exception {
        open(new Intent());
        // With every start failing, each link must still be reported as handled and must show the
        // toast for its kind.
        failStarts();
        Object[][] links = {
                {"mivorio://page/2", page.getString(R.string.failed_to_open_url, "mivorio://page/2")},
                {"tel:5551234", page.getString(R.string.dialer_not_available)},
                {"mailto:someone@example.com", page.getString(R.string.no_email_clients_configured)},
                {"geo:0,0?q=museum", page.getString(R.string.no_app_found_to_open_map_location)},
                {"market://details?id=com.example", page.getString(R.string.no_app_found_to_open_market_link)},
                {"vnd.youtube:abc", page.getString(R.string.no_app_found_to_open_url)},
                {"sms:5551234", page.getString(R.string.no_app_found_to_open_url)},
        };
        for (Object[] link : links) {
            // Clears earlier toasts so the latest one belongs to this link.
            ShadowToast.reset();
            assertTrue((String) link[0], route((String) link[0]));
            assertEquals((String) link[0], link[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void downloadGoesToAnAppForItsTypeElseAsTheBareUrl() throws Exception {
        open(new Intent());
        String url = "https://example.com/file.pdf";
        // A download with a MIME type first goes out as a VIEW intent carrying both the URL and
        // application/pdf.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 10);
        Intent typed = started();
        assertEquals(Intent.ACTION_VIEW, typed.getAction());
        assertEquals(url, typed.getDataString());
        assertEquals("application/pdf", typed.getType());

        // With starts failing and only a https browser registered, the typed intent finds no app,
        // so the page tries again with the bare URL, which the browser's filter matches; that
        // intent has no type.
        failStarts();
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        IntentFilter webPages = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit startActivity adds CATEGORY_DEFAULT, so the filter must list it for the bare
        // intent to match.
        webPages.addCategory(Intent.CATEGORY_DEFAULT);
        webPages.addDataScheme("https");
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(browser, webPages);
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 10);
        Intent bare = started();
        assertEquals(url, bare.getDataString());
        assertNull(bare.getType());
    }

    @Test
    public void refreshReloadsTheCurrentPageAndTheIndicatorFollowsLoading() throws Exception {
        open(new Intent());
        // Read before any loading so its action view can be checked as loading starts and ends.
        MenuItem refresh = shadowOf(page).getOptionsMenu().findItem(R.id.refresh);
        assertTrue(shadowOf(page).clickMenuItem(R.id.refresh));
        // Clicking refresh while the start page is current triggers exactly one reload.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // onPageStarted expands the refresh item's action view and onPageFinished collapses it
        // again.
        client().onPageStarted(webView, folder + "/page2.html", null);
        assertTrue(refresh.isActionViewExpanded());
        client().onPageFinished(webView, folder + "/page2.html");
        assertFalse(refresh.isActionViewExpanded());

        // After a move to about:blank, refresh loads the last page that began loading, folder +
        // "/page2.html", instead of reloading the blank page.
        webView.loadUrl("about:blank");
        assertTrue(shadowOf(page).clickMenuItem(R.id.refresh));
        assertEquals(folder + "/page2.html", webView.getUrl());
    }

    @Test
    public void loadErrorShowsTheBlankPageAndADialogWhoseRetryReloads() throws Exception {
        open(new Intent());
        String url = folder + "/index.html";
        client().onPageStarted(webView, url, null);
        // An error for a URL that is not the loading page, here a missing image, shows no dialog
        // and leaves the page in place.
        client().onReceivedError(webView, request(folder + "/missing.png"), error());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(url, webView.getUrl());

        // An error for the page itself replaces it with about:blank and shows the "No Internet
        // connection" dialog.
        client().onReceivedError(webView, request(url), error());
        assertEquals("about:blank", webView.getUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet connection", shadowOf(dialog).getTitle().toString());
        // The positive button loads the failed URL again; the looper is idled so that work posted
        // by the click runs before the check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, webView.getUrl());

        client().onReceivedError(webView, request(url), error());
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button closes the dialog and leaves the blank page.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("about:blank", webView.getUrl());

        // Clears recorded dialogs, so the null check below shows that a paused page raises no
        // dialog.
        ShadowAlertDialog.reset();
        controller.pause();
        client().onReceivedError(webView, request(url), error());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void survivesARendererCrash() throws Exception {
        open(new Intent());
        WebView dead = webView;
        // A crashed renderer must be reported as handled and the dead WebView destroyed; refresh,
        // pause, save, resume and back must then still work, and back finishes the page since no
        // history is left.
        assertTrue(client().onRenderProcessGone(dead, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        }));
        assertTrue(shadowOf(dead).wasDestroyCalled());
        assertTrue(shadowOf(page).clickMenuItem(R.id.refresh));
        controller.pause().saveInstanceState(new Bundle()).resume();
        back();
        assertTrue(page.isFinishing());
    }

    @Test
    public void locationPromptIsDeniedWhileSwitchedOffAndAskedForWhenOn() throws Exception {
        open(new Intent());
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        Map<String, Boolean> answers = new HashMap<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.put(origin, allow);
        // While location is switched off, the prompt is answered with false at once.
        chrome.onGeolocationPermissionsShowPrompt("https://a.example", callback);
        assertEquals(Boolean.FALSE, answers.get("https://a.example"));

        // The pages keep the switch under one of two field names, geolocationEnabled or
        // geoEnabled; it is set by reflection.
        Field flag;
        try {
            flag = page.getClass().getDeclaredField("geolocationEnabled");
        } catch (NoSuchFieldException e) {
            flag = page.getClass().getDeclaredField("geoEnabled");
        }
        flag.setAccessible(true);
        flag.setBoolean(page, true);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        chrome.onGeolocationPermissionsShowPrompt("https://b.example", callback);
        // Without the permission, the page requests it with request code 1, and granting both
        // location permissions answers the prompt with true.
        assertEquals(1, shadowOf(page).getLastRequestedPermission().requestCode);
        page.onRequestPermissionsResult(1, location,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Boolean.TRUE, answers.get("https://b.example"));

        // When a rationale is due, a dialog shows the location_permission_request text, and its
        // negative button answers false.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(location[0], true);
        chrome.onGeolocationPermissionsShowPrompt("https://c.example", callback);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.location_permission_request), shadowOf(rationale).getMessage().toString());
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, answers.get("https://c.example"));

        // Once both permissions are held, the prompt is answered with true at once, without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        chrome.onGeolocationPermissionsShowPrompt("https://d.example", callback);
        assertEquals(Boolean.TRUE, answers.get("https://d.example"));
    }

    @Test
    public void loadsTheContentAdNowAndAgainLater() throws Exception {
        open(new Intent());
        View ad = page.findViewById(R.id.contentAdLayout);
        // The ad layout is hidden after creation; the test shows it, advances the clock by
        // DELAYED_AD_LOAD_MS so onDelayedAdLoad runs, and expects it hidden again.
        assertEquals(View.GONE, ad.getVisibility());
        ad.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MivorioActivity.DELAYED_AD_LOAD_MS));
        assertEquals(View.GONE, ad.getVisibility());
    }

    /**
     * A main-frame GET request with a user gesture, no redirect and no headers, for the given URL.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * A host-lookup error with a fixed description, the kind a page gets without a network.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }
}
