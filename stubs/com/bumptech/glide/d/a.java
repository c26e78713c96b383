/*
 * Stand-in for Glide's module interface (obfuscated as d.a): a module declared in the manifest
 * with the value "GlideModule" configures the builder before Glide is built.
 */
package com.bumptech.glide.d;

import com.bumptech.glide.GlideBuilder;

public interface a {
    void a(GlideBuilder builder);
}
