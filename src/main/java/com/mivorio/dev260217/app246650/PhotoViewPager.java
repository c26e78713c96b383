/*
 * The galleries' photo pager (R.id.pager in photo_main). currentView is the one field the screens
 * clear when another page becomes current; nothing here fills it.
 */
package com.mivorio.dev260217.app246650;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PhotoViewPager extends ViewPager {
    View currentView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
