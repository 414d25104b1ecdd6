/*
 * Bridges Glide to OWS data items: Glide calls Factory.build to get a loader holding a Context,
 * then calls getResourceFetcher for each load, and the returned OwsAssetBitmapStreamFetcher opens
 * the stream.
 */
package com.baidu.wear.app.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * OWS ModelLoader<br>
 * 把一个复杂数据类型，提供给Glide去使用的核心类，Glide可以根据你提供的ModelClass就能得到一个InputStream<br>
 */
public class OwsAssetBitmapLoader implements ModelLoader<OwsAssetBitmapModel, InputStream> {

    private Context mContext;

    public OwsAssetBitmapLoader(Context context) {
        mContext = context;
    }

    /**
     * The requested width and height are ignored; every call creates a fresh fetcher for the
     * model, so no fetcher state is shared between loads.
     */
    @Override public DataFetcher<InputStream> getResourceFetcher(OwsAssetBitmapModel model, int arg1, int arg2) {
        return new OwsAssetBitmapStreamFetcher(mContext, model);
    }

    /**
     * 工厂类应该实现ModelLoaderFactory接口，并且通过你的构建函数或者初始化得到一个ModelLoader的实例<br>
     */
    public static class Factory implements ModelLoaderFactory<OwsAssetBitmapModel, InputStream> {



        @Override
        public ModelLoader<OwsAssetBitmapModel, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new OwsAssetBitmapLoader(context);
        }

        @Override public void teardown() {

        }
    }
}
