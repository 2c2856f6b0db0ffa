package com.branoro.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** The app's Glide setup; Glide's annotation processor writes GlideApp and GlideRequests from it. */
@GlideModule
public final class McAppGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
