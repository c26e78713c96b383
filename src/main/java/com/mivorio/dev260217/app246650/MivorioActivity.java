/*
 * Base of every screen. onCreate applies the detail style to detail screens, inflates the screen's
 * layout through the setContentView() hook, shows Up when the parent screen is reachable, reports
 * the screen to analytics and schedules onDelayedAdLoad. Up returns to the first parent class
 * named in getParentClassNamesArray().
 */
package com.mivorio.dev260217.app246650;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Locale;

public abstract class MivorioActivity extends Activity {

    /** How long after creation onDelayedAdLoad runs. */
    static final long DELAYED_AD_LOAD_MS = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayedAdLoad = this::onDelayedAdLoad;
    private FragmentManager supportFragmentManager;

    /**
     * Answers whether the app's theme is the one named by a key, such as "material"; the screens
     * ask it whether their parent screen is reachable.
     */
    public static class ActivityHelper {
        public boolean isParentReachable(Context context, String theme) {
            int themeId = context.getApplicationInfo().theme;
            return themeId != 0 && context.getResources().getResourceEntryName(themeId)
                    .toLowerCase(Locale.ROOT).contains(theme);
        }
    }

    protected abstract void setContentView();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
        AnalyticsTracker.trackEvent(getActivityTypeForAnalytics(), "Screen view", getActivityTitleForAnalytics());
        handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MS);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            for (String className : getParentClassNamesArray()) {
                try {
                    Intent parent = new Intent(this, Class.forName(className));
                    parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(parent);
                    finish();
                    return true;
                } catch (ClassNotFoundException e) {
                    // Try the next name.
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
