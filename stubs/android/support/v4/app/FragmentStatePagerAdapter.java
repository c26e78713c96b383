/*
 * Stand-in for the support library's FragmentStatePagerAdapter: makes the pager's pages as
 * framework fragments added to the pager, removes the pages the pager lets go, and keeps the live
 * ones across the screen being recreated (saveState/restoreState, called by the pager).
 */
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter {
    private final android.app.FragmentManager fragmentManager;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentTransaction transaction;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm.framework;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /** The page's fragment: the one already made for position, or a new one from getItem. */
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < fragments.size() && fragments.get(position) != null) {
            return fragments.get(position);
        }
        Fragment fragment = getItem(position);
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.set(position, null);
        transaction().remove((Fragment) object);
    }

    /** Carries out the adds and removes of the pager's last update. */
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    public Bundle saveState() {
        Bundle state = new Bundle();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                fragmentManager.putFragment(state, "f" + i, fragment);
            }
        }
        return state;
    }

    /** Takes back the fragments that the fragment manager recreated with the screen. */
    public void restoreState(Bundle state) {
        for (String key : state.keySet()) {
            int position = Integer.parseInt(key.substring(1));
            while (fragments.size() <= position) {
                fragments.add(null);
            }
            fragments.set(position, (Fragment) fragmentManager.getFragment(state, key));
        }
    }

    private FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }
}
