package com.sydelia.nationfinder.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Lets Glide's annotation processor generate GlideApp and GlideOptions in this package.
 */
@GlideModule
public final class EmigrantGlideModule extends AppGlideModule {

}
