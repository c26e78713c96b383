/*
 * Stand-in for Glide, the image loader: built once per app from a GlideBuilder that the modules
 * declared in the manifest (meta-data with the value "GlideModule") configure; it decodes images
 * in the builder's format.
 */
package com.bumptech.glide;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;

import java.io.IOException;
import java.io.InputStream;

public final class Glide {
    private static Glide glide;

    private final Context context;
    private final BitmapFactory.Options options = new BitmapFactory.Options();

    private Glide(Context context, GlideBuilder builder) {
        this.context = context;
        options.inPreferredConfig = builder.g == DecodeFormat.PREFER_ARGB_8888
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
    }

    public static synchronized Glide get(Context context) {
        Context app = context.getApplicationContext();
        if (glide == null || glide.context != app) {
            GlideBuilder builder = new GlideBuilder();
            try {
                Bundle metaData = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    for (String name : metaData.keySet()) {
                        if ("GlideModule".equals(metaData.get(name))) {
                            ((com.bumptech.glide.d.a) Class.forName(name).getDeclaredConstructor().newInstance()).a(builder);
                        }
                    }
                }
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("Cannot set up Glide's modules", e);
            }
            glide = new Glide(app, builder);
        }
        return glide;
    }

    /** Shows the asset at assetPath in target; an asset that cannot be read leaves it empty. */
    public void loadAsset(String assetPath, ImageView target) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            target.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
        } catch (IOException e) {
            target.setImageDrawable(null);
        }
    }
}
