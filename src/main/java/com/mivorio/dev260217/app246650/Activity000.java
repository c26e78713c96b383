/*
 * The app's home: lists the screens that the manifest declares, by their titles, and opens the
 * chosen one once the interstitial helper lets it.
 */
package com.mivorio.dev260217.app246650;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the list once in onCreate and maps a clicked position back to a class name through
 * screenClasses.
 */
public class Activity000 extends ListActivity {

    /**
     * Holds class names in the same order as the titles handed to the adapter, so one list
     * position indexes both.
     */
    private final List<String> screenClasses = new ArrayList<>();
    private InterstitialHelper interstitialHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the list is built; its constructor already starts loading an
        // interstitial.
        interstitialHelper = new InterstitialHelper(this);
        List<CharSequence> titles = new ArrayList<>();
        try {
            PackageManager packageManager = getPackageManager();
            // GET_ACTIVITIES fills the activities array with the declared activities; the home
            // screen's own entry is skipped so it does not list itself.
            for (ActivityInfo info : packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (!info.name.equals(getClass().getName())) {
                    screenClasses.add(info.name);
                    titles.add(info.loadLabel(packageManager));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked, so creation fails outright instead of showing an empty list.
            throw new IllegalStateException(e);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Intent screen = new Intent().setClassName(this, screenClasses.get(position));
        // The start of the chosen screen is passed on as a callback; showAd is called only when
        // showWithCallback returns true.
        if (interstitialHelper.showWithCallback(() -> startActivity(screen))) {
            interstitialHelper.showAd(this);
        }
    }
}
