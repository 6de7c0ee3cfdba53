package com.selridor.silk.util.glide;

/**
 * Final subclass of AppGlideModule that declares no members of its own.
 */
public final class ImageGlide extends com.bumptech.glide.module.AppGlideModule {}
