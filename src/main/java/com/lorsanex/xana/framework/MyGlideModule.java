/*
 * Empty @GlideModule class that lets Glide's annotation processor generate the app's Glide API.
 */
package com.lorsanex.xana.framework;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyGlideModule extends AppGlideModule {}
