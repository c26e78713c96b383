/*
 * What a gallery hands to each of its photo pages: the image loader that decodes their photos.
 */
package com.mivorio.dev260217.app246650;

import android.content.Context;

import com.bumptech.glide.Glide;

final class PhotoSettings {
    final Glide imageLoader;

    private PhotoSettings(Glide imageLoader) {
        this.imageLoader = imageLoader;
    }

    static PhotoSettings getInstance(Context context) {
        return new PhotoSettings(Glide.get(context));
    }
}
