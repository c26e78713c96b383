/*
 * What a gallery hands to each of its photo pages: the image loader that decodes their photos.
 */
package com.mivorio.dev260217.app246650;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.LifecycleListener;

import java.util.Collections;

final class PhotoSettings {
    final RequestManager imageLoader;

    private PhotoSettings(RequestManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    static PhotoSettings getInstance(Context context) {
        // What Glide.with(applicationContext) makes; Glide.with cannot be compiled here, as one of its
        // overloads takes the support library's FragmentActivity, which the app does not have.
        return new PhotoSettings(new RequestManager(context.getApplicationContext(), LifecycleListener::onStart,
                Collections::emptySet));
    }
}
