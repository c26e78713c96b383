/*
 * Stand-in for Glide's GlideBuilder: the options the modules set before Glide is built; g is the
 * decode format (obfuscated name), RGB_565 unless a module asks for another.
 */
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

public final class GlideBuilder {
    public DecodeFormat g = DecodeFormat.PREFER_RGB_565;
}
