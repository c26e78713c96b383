/*
 * Gives the Glide builder it receives the PREFER_ARGB_8888 decode format, favouring 32-bit colour
 * decoding.
 */
package com.mivorio.dev260217.app246650;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {
    @Override
    public final void a(GlideBuilder builder) {
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
