package com.selridor.silk.util.glide;

/**
 * Final subclass of com.bumptech.glide.d.a that declares no members of its own.
 */
public final class ImageGlide extends com.bumptech.glide.d.a {}
