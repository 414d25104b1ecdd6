/*
 * Fetches images on the phone and hands them to the watch through shared data items, with one enum
 * instance serving both sides. On the watch, load stores listeners under a key built from the URL
 * and size limits, schedules a timeout, reads any existing populate_image item and writes a
 * load_image request. On the phone, registerMobileListener picks up that request, downloads the
 * image with Volley at the given limits and writes a populate_image item holding the key and
 * either a bitmap asset or an error message. On the watch, registerWearListener reads that item
 * and decodes and caches the bitmap, and the main-thread handler then calls and drops the
 * listeners under the key; a timeout drops them the same way.
 */
package com.baidu.wear.common.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.baidu.wear.common.mobileclient.AssetUtils;
import com.baidu.wear.common.mobileclient.DataChangeListener;
import com.baidu.wear.common.mobileclient.DataManager;
import com.baidu.wear.common.mobileclient.DataResultCallback;
import com.baidu.wear.common.mobileclient.ResultSupplier;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norreria.wear.ows.Asset;
import org.norreria.wear.ows.DataItem;
import org.norreria.wear.ows.DataMap;
import org.norreria.wear.ows.DataMapItem;
import org.norreria.wear.ows.PutDataMapRequest;

/**
 * INSTANCE is the only loader, and mContext stays null until a register method runs. load,
 * getCachedBitmap and every data-manager call read mContext, so a register method must be called
 * first.
 */
public enum ImageLoader {
    INSTANCE;

    /**
     * Each registration gets at most one of these callbacks, because the handler removes the key's
     * entry after the first outcome.
     */
    public interface ImageLoadListener {

        /**
         * Called when no result for the key arrived within mCurrentTimeoutMs of the load that
         * started the request.
         */
        void onTimeout();

        /**
         * Receives the bitmap decoded from the phone's asset, or a cached bitmap straight from
         * load.
         */
        void onSuccess(Bitmap response);

        /**
         * Receives the URL parse message, or the phone's Volley error text passed through
         * String.valueOf, so a missing message arrives as "null".
         */
        void onError(String message);
    }

    private static final String TAG = "ImageLoader";

    /**
     * Both sides read and write data maps under these key names, so a change here must hold for
     * phone and watch alike.
     */
    private static final String PREFIX = "com.baidu.wear.key";

    /**
     * Path of the result item that the phone writes and the watch listens on.
     */
    private static final String POPULATE_IMAGE = "populate_image";

    /**
     * Path of the request item that the watch writes and the phone listens on.
     */
    private static final String LOAD_IMAGE = "load_image";

    private static final String IMAGE_KEY = PREFIX + ".image";

    private static final String IMAGE_URL_KEY = PREFIX + ".image_url";

    private static final String IMAGE_WIDTH_KEY = PREFIX + ".image_width";

    private static final String IMAGE_HEIGHT_KEY = PREFIX + ".image_height";

    private static final String ERROR_MESSAGE_KEY = PREFIX + ".error_message";

    private static final String LOAD_SUCCESS_KEY = PREFIX + ".load_success";

    private static final int DEFAULT_TIMEOUT_MS = 5000;

    /**
     * Read only when load schedules a timeout, so a change affects later loads and not the ones
     * already waiting.
     */
    private int mCurrentTimeoutMs = DEFAULT_TIMEOUT_MS;

    private Context mContext;

    /**
     * Maps a cache key to its waiting listeners. A present key marks a request in flight, so later
     * loads for it only append a listener. The entry is removed on success, failure, timeout or
     * cancel.
     */
    private Map<String, List<ImageLoadListener>> mImageListenerMap =
            Collections.synchronizedMap(new HashMap<String, List<ImageLoadListener>>());

    /**
     * What codes for mHandler. A load message carries width, height and URL; success and failure
     * name their key in the data bundle, and a timeout names it in obj.
     */
    private static final int MESSAGE_LOAD = 0x2f;

    private static final int MESSAGE_SUCCESS = 0x30;

    private static final int MESSAGE_FAILED = 0x31;

    private static final int MESSAGE_TIMEOUT = 0x32;

    private static final String getCacheKey(String url, int maxWidth, int maxHeight) {
        return new StringBuilder(url.length() + 12).append("#W").append(maxWidth).append("#H")
                .append(maxHeight).append(url).toString();
    }

    /**
     * The value is not checked; it becomes the delay of timeouts scheduled afterwards.
     */
    public void setTimeoutMs(int timeoutMs) {
        mCurrentTimeoutMs = timeoutMs;
    }

    public void registerMobileListener(Context context) {
        mContext = context.getApplicationContext();
        WearableManager.getInstance(mContext).getDataManager()
                .addListener(LOAD_IMAGE, new DataChangeListener() {
                    @Override
                    public void onDataItemAdded(DataItem dataItem) {
                        // handle image load request from wear side.
                        DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
                        String imageUrl = dataMap.getString(IMAGE_URL_KEY);
                        int w = dataMap.getInt(IMAGE_WIDTH_KEY);
                        int h = dataMap.getInt(IMAGE_HEIGHT_KEY);

                        // Width and height go in arg1 and arg2 and the URL in obj, so the handler
                        // needs no bundle to start the download.
                        Message message = mHandler.obtainMessage(MESSAGE_LOAD);
                        message.arg1 = w;
                        message.arg2 = h;
                        message.obj = imageUrl;
                        message.sendToTarget();
                    }

                    @Override
                    public void onDataItemDeleted(DataItem dataItem) {

                    }
                });
    }

    private void downloadImage(String imageUrl, int maxWidth, int maxHeight) {
        // Rebuilt from the same URL and limits the watch sent, so the reply's key matches the
        // watch's waiting entry.
        final String cacheKey = getCacheKey(imageUrl, maxWidth, maxHeight);
        ImageCacheProvider.getInstance(mContext)
                .getImageLoader().get(imageUrl, new com.android.volley.toolbox.ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley can call back before the image is ready with no bitmap; such
                        // calls push nothing, and only a call carrying a bitmap is sent.
                        if (response.getBitmap() != null) {
                            pushImageToWear(cacheKey, response.getBitmap(), null);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are pushed too, so the watch can report them instead of waiting
                        // for the timeout.
                        pushImageToWear(cacheKey, null, error.getMessage());
                    }
                }, maxWidth, maxHeight);

    }

    /**
     * The key goes into IMAGE_KEY and also names the asset, which is how parseImageFromDataItem
     * finds the asset again.
     */
    private void pushImageToWear(String key, Bitmap bitmap, String errorMessage) {
        DataManager dataManager = WearableManager.getInstance(mContext).getDataManager();
        PutDataMapRequest request = PutDataMapRequest.create(File.separator + POPULATE_IMAGE);
        DataMap dataMap = request.getDataMap();
        dataMap.putString(IMAGE_KEY, key);
        if (bitmap == null) {
            dataMap.putBoolean(LOAD_SUCCESS_KEY, false);
            dataMap.putString(ERROR_MESSAGE_KEY, errorMessage);
        } else {
            dataMap.putBoolean(LOAD_SUCCESS_KEY, true);
            dataMap.putAsset(key, AssetUtils.toAsset(bitmap));
        }
        // The write result is ignored; if the write does not reach the watch, its listeners only
        // see the timeout.
        dataManager.putDataItem(request.asPutDataRequest(), new DataResultCallback<DataItem>() {
            @Override
            public void onResult(ResultSupplier<DataItem> result) {

            }
        });
    }

    /**
     * Hands each new populate_image item to parseImageFromDataItem on whatever thread the data
     * manager calls back.
     */
    public void registerWearListener(Context context) {
        mContext = context.getApplicationContext();
        WearableManager.getInstance(mContext).getDataManager()
                .addListener(POPULATE_IMAGE, new DataChangeListener() {
                    @Override
                    public void onDataItemAdded(DataItem dataItem) {
                        parseImageFromDataItem(dataItem);
                    }

                    @Override
                    public void onDataItemDeleted(DataItem dataItem) {

                    }
                });
    }

    /**
     * Turns a result item into a handler message. Items whose key has no waiting entry, for
     * example after a timeout or cancel, are ignored.
     */
    private void parseImageFromDataItem(DataItem dataItem) {
        DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
        final String imageKey = dataMap.getString(IMAGE_KEY);
        /**
         * The bitmap is decoded off the main thread below.
         */
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_KEY, imageKey);
        if (mImageListenerMap.containsKey(imageKey)) {
            if (dataMap.getBoolean(LOAD_SUCCESS_KEY)) {
                // Looked up under the key itself, matching the name pushImageToWear stored the
                // asset under.
                final Asset asset = DataMapItem.fromDataItem(dataItem).getDataMap().getAsset(imageKey);
                final Message message = mHandler.obtainMessage(MESSAGE_SUCCESS);
                final Bundle fBundle = bundle;
                // This method is reached from the data listener and from load's lookup callback,
                // so it may already run on the main thread; only then does it start a separate
                // thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    new Thread("load bitmap thread") {
                        @Override
                        public void run() {
                            loadBitmapFromAsset(asset, message, fBundle, imageKey);
                        }
                    }.start();
                } else {
                    loadBitmapFromAsset(asset, message, fBundle, imageKey);
                }
            } else {
                Message errorMessage = mHandler.obtainMessage(MESSAGE_FAILED);
                errorMessage.obj = dataMap.getString(ERROR_MESSAGE_KEY);
                errorMessage.setData(bundle);
                errorMessage.sendToTarget();
                // Both items are deleted after a failure, so a later load's lookup of
                // populate_image does not find this old failure.
                deleteBwsRecord();
            }
        }
    }

    /**
     * The bitmap goes to the handler before it is cached. Because the cache entry uses the same
     * key, a later load for this URL and size is answered by getCachedBitmap without any request.
     */
    private void loadBitmapFromAsset(Asset asset, Message message, Bundle fBundle, String imageKey) {
        Bitmap bitmap = AssetUtils.bitmapFromAsset(WearableManager.getInstance(mContext).getCache(), asset);
        message.obj = bitmap;
        message.setData(fBundle);
        message.sendToTarget();
        addBitmapToCache(imageKey, bitmap);
    }

    private void addBitmapToCache(String key, Bitmap bitmap) {
        ImageCacheProvider.getInstance(mContext).getImageCache().put(key, new BitmapDrawable(bitmap));
    }

    /**
     * All listener callbacks run on the main thread. Together with throwIfNotOnMainThread, this
     * keeps load and the delivery of results on one thread over the listener map.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_LOAD:
                    // handle image load request.
                    String imageUrl = String.valueOf(msg.obj);
                    downloadImage(imageUrl, msg.arg1, msg.arg2);
                    break;
                // Listeners run in the order they were added. Removing the entry afterwards leaves
                // the still-queued timeout for this key with nothing to do.
                case MESSAGE_SUCCESS:
                    String key = msg.getData().getString(IMAGE_KEY);
                    if (mImageListenerMap.containsKey(key)) {
                        List<ImageLoadListener> listeners = mImageListenerMap.get(key);
                        for (ImageLoadListener l : listeners) {
                            if (l != null) {
                                l.onSuccess((Bitmap) msg.obj);
                            }
                        }
                        mImageListenerMap.remove(key);
                    }
                    break;
                // Same pattern as success; the error text reaches every listener for the key.
                case MESSAGE_FAILED:
                    String fKey = msg.getData().getString(IMAGE_KEY);
                    if (mImageListenerMap.containsKey(fKey)) {
                        List<ImageLoadListener> listeners = mImageListenerMap.get(fKey);
                        for (ImageLoadListener l : listeners) {
                            if (l != null) {
                                l.onError(String.valueOf(msg.obj));
                            }
                        }
                        mImageListenerMap.remove(fKey);
                    }
                    break;
                case MESSAGE_TIMEOUT:
                    // Here obj is the cache key itself, as scheduled in load. After removal, a
                    // result arriving late is dropped by parseImageFromDataItem.
                    if (mImageListenerMap.containsKey(msg.obj)) {
                        List<ImageLoadListener> listeners = mImageListenerMap.get(msg.obj);
                        for (ImageLoadListener l : listeners) {
                            if (l != null) {
                                l.onTimeout();
                            }
                        }
                        mImageListenerMap.remove(msg.obj);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;

            }
        }
    };

    /**
     * Deletes the result item and the request item by path.
     */
    private void deleteBwsRecord() {
        final WearableManager wearableManager = WearableManager.getInstance(mContext);
        wearableManager.getDataManager().deleteDataItemAsync(
                File.separator + POPULATE_IMAGE,
                new DataResultCallback<DataItem>() {
                    @Override
                    public void onResult(ResultSupplier<DataItem> result) {
                    }
                }
        );
        wearableManager.getDataManager().deleteDataItemAsync(
                File.separator + LOAD_IMAGE,
                new DataResultCallback<DataItem>() {

                    @Override
                    public void onResult(ResultSupplier<DataItem> result) {
                    }
                }
        );
    }

    /**
     * Uses both limits 0, so the key is "#W0#H0" followed by the URL.
     */
    public void load(String imageUrl, ImageLoadListener listener) {
        load(imageUrl, 0, 0, listener);
    }

    /**
     * Does nothing for an empty URL or a null listener. A bad URL gets onError at once. A key
     * already waiting gains the listener with no new request or timeout. A cached bitmap gets
     * onSuccess at once. Anything else starts a new request.
     */
    public void load(String imageUrl, int maxWidth, int maxHeight, ImageLoadListener listener) {
        if (!TextUtils.isEmpty(imageUrl) && listener != null) {
            // Throws IllegalStateException off the main thread, so the listener lists are changed
            // only on the thread the handler uses.
            throwIfNotOnMainThread();

            // Validate the URL.
            try {
                // Only the parse matters; the URL object is discarded.
                new URL(imageUrl);
            } catch (MalformedURLException e) {
                listener.onError(e.getMessage());
                return;
            }

            final String cacheKey = getCacheKey(imageUrl, maxWidth, maxHeight);
            if (mImageListenerMap.keySet().contains(cacheKey)) {
                addListener(listener, cacheKey);
            } else {
                Bitmap cachedBitmap = getCachedBitmap(imageUrl, maxWidth, maxHeight);
                if (cachedBitmap != null) {
                    listener.onSuccess(cachedBitmap);
                } else {
                    DataManager dataManager =
                            WearableManager.getInstance(mContext).getDataManager();
                    /**
                     * Just add listener here.
                     */
                    addListener(listener, cacheKey);

                    /**
                     * 1. schedule a timeout message for this key.
                     */
                    final Message message = mHandler.obtainMessage(MESSAGE_TIMEOUT, cacheKey);
                    // The same cacheKey object is the message obj, which lets removeMessages in
                    // step 2 find this timeout.
                    mHandler.sendMessageDelayed(message, mCurrentTimeoutMs);

                    /**
                     * 2. check for an already populated image.
                     */
                    dataManager.getDataItemAsync(
                            File.separator + POPULATE_IMAGE,
                            new DataResultCallback<DataItem>() {
                                @Override
                                public void onResult(ResultSupplier<DataItem> result) {
                                    try {
                                        DataItem dataItem = result.get();
                                        Logger.logDebug(TAG, "dataItem: " + dataItem);
                                        // No earlier result means the mobile side has not
                                        // answered yet, so the timeout keeps waiting for it.
                                        if (dataItem != null) {
                                            // The stored item may belong to another key; parsing
                                            // serves that key's listeners if any wait, and this
                                            // timeout is removed only when the item matches this
                                            // key.
                                            parseImageFromDataItem(dataItem);
                                            if (cacheKey.equals(DataMapItem.fromDataItem(dataItem)
                                                    .getDataMap().getString(IMAGE_KEY))) {
                                                mHandler.removeMessages(MESSAGE_TIMEOUT, cacheKey);
                                            }
                                        }
                                    } catch (RemoteException | WearableException e) {
                                    }
                                }
                            }
                    );

                    /**
                     * 3. push a request to mobile.
                     */
                    PutDataMapRequest request = PutDataMapRequest.create(File.separator + LOAD_IMAGE);
                    // Sends the URL and both limits so the phone can rebuild the same key with
                    // getCacheKey.
                    request.getDataMap().putString(IMAGE_URL_KEY, imageUrl);
                    request.getDataMap().putInt(IMAGE_WIDTH_KEY, maxWidth);
                    request.getDataMap().putInt(IMAGE_HEIGHT_KEY, maxHeight);

                    dataManager.putDataItem(request.asPutDataRequest(),
                            new DataResultCallback<DataItem>() {
                                @Override
                                public void onResult(ResultSupplier<DataItem> result) {
                                    // The pending timeout for this key stays scheduled until a
                                    // result for it arrives or the timeout is handled.
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * Creates the list on first use. A listener added twice is called twice. The plain list is
     * changed only from main-thread callers.
     */
    private void addListener(ImageLoadListener listener, String key) {
        if (mImageListenerMap.get(key) == null) {
            List<ImageLoadListener> listeners = new ArrayList<ImageLoadListener>();
            listeners.add(listener);
            mImageListenerMap.put(key, listeners);
        } else {
            mImageListenerMap.get(key).add(listener);
        }
    }

    /**
     * Drops every listener for this URL and size. The request and timeout already sent stay, and
     * their outcome finds no entry.
     */
    public void cancel(String url, int maxWidth, int maxHeight) {
        mImageListenerMap.remove(getCacheKey(url, maxWidth, maxHeight));
    }

    public void removeListener(String url, int maxWidth, int maxHeight, ImageLoadListener listener) {
        removeListener(getCacheKey(url, maxWidth, maxHeight), listener);
    }

    /**
     * Removes one listener. The entry stays even when its list empties, so the key still counts as
     * in flight until a result, timeout or cancel removes it.
     */
    private void removeListener(String key, ImageLoadListener listener) {
        List<ImageLoadListener> listeners = mImageListenerMap.get(key);
        if (listeners != null && listeners.size() > 0) {
            listeners.remove(listener);
        }
    }

    /**
     * Uses the same key loadBitmapFromAsset stores under, so only bitmaps fetched at exactly these
     * limits are found.
     */
    public Bitmap getCachedBitmap(String url, int maxWidth, int maxHeight) {
        return ImageCacheProvider.getInstance(mContext).getImageCache()
                .getBitmap(getCacheKey(url, maxWidth, maxHeight));
    }

    private void throwIfNotOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }
}
