/*
 * Forwards Glide's configuration calls (options, component registration and whether to parse the
 * manifest) to one ImageGlide instance kept for the module's lifetime. It excludes no other
 * modules and gives Glide the factory it uses to create every request manager.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.selridor.silk.util.glide.GlideRequestManager;
import com.selridor.silk.util.glide.ImageGlide;

import java.util.Collections;
import java.util.Set;

/**
 * Glide looks this class up by name. It hands Glide the app's module, ImageGlide, and makes every
 * RequestManager a GlideRequestManager, which GlideHelper casts to.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final ImageGlide appGlideModule = new ImageGlide();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no manifest-declared module is skipped.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference matches the factory's build signature, so every manager Glide
        // creates through it is a GlideRequestManager.
        return GlideRequestManager::new;
    }
}
