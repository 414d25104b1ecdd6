/*
 * Glide module that registers the OWS asset loader: applyOptions keeps the builder's defaults, and
 * registerComponents tells Glide to turn OwsAssetBitmapModel requests into InputStreams through
 * OwsAssetBitmapLoader.Factory.
 */
package com.baidu.wear.app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * OWS资源图加载注册
 */
public class OwsAssetBitmapGlideModule implements GlideModule {

    @Override public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide _glide) {
        _glide.register(OwsAssetBitmapModel.class, InputStream.class, new OwsAssetBitmapLoader.Factory());
    }
}
