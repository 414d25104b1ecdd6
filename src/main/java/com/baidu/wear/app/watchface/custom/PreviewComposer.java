/*
 * Builds preview images of a custom watch face on its own HandlerThread. start() creates the
 * thread and queues loading of drawResource.json from resDir; requestCompose() then queues a
 * selection map, which becomes a background element plus the interactive elements of the chosen
 * time style, sorted by drawSeq and drawn by CustomFaceDrawer onto a 400x400 canvas. That picture
 * is placed into a 350x450 frame under a round or rectangular pan overlay, and a copy is posted to
 * resultHandler as message 1002. Since one looper runs the messages in order, the resource load
 * finishes before any compose queued after start().
 */
package com.baidu.wear.app.watchface.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.wear.app.R;
import com.baidu.wear.app.utils.FileUtils;
import com.baidu.wear.app.watchface.custom.model.CustomFaceDrawElement;
import com.baidu.wear.app.watchface.custom.model.CustomFaceResource;
import com.baidu.wear.app.watchface.custom.model.CustomFaceTimeStyleResource;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * bitmap composer of background pic for preview
 */
public class PreviewComposer {

    /**
     * Message codes handled only by ComposerHandler on the composer thread.
     */
    private static final int MSG_INIT = 2001;
    private static final int MSG_COMPOSE = 2002;

    private Context context;
    private Handler resultHandler;
    private String resDir;
    private boolean circular;
    private CustomFaceResource faceResource;

    /**
     * thread and handler exist only after start(); requestCompose and stop depend on that.
     */
    private HandlerThread thread;
    private ComposerHandler handler;
    /**
     * Reused across compose requests, cleared at the start of each and only touched on the
     * composer thread.
     */
    private ArrayList<CustomFaceDrawElement> elements;
    private PaintFlagsDrawFilter drawFilter;
    private int panResId;
    /**
     * Single 400x400 surface reused by every compose rather than allocated per request.
     */
    private Canvas canvas;
    private Bitmap bitmap;
    /**
     * These four are created lazily on the first drawWithPan and reused for later previews.
     */
    private Bitmap scaledMask;
    private Bitmap composedBitmap;
    private Canvas composedCanvas;
    private Rect drawRect;

    public PreviewComposer(Context context, Handler resultHandler, String resDir, boolean circular) {
        this.context = context;
        this.resultHandler = resultHandler;
        this.resDir = resDir;
        this.circular = circular;
        this.elements = new ArrayList<>();

        // The pan drawable is chosen once here, so the frame shape is fixed for the composer's
        // life.
        if (this.circular) {
            panResId = R.drawable.custom_preview_pan_cir;
        } else {
            panResId = R.drawable.custom_preview_pan_rect;
        }

        //initialize
        bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.RGB_565);
        canvas = new Canvas(bitmap);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(drawFilter);
    }

    /**
     * Starts the composer thread
     */
    public void start() {
        thread = new HandlerThread("watchfaceComposer");
        thread.start();
        handler = new ComposerHandler(thread.getLooper());
        handler.sendEmptyMessage(MSG_INIT);
    }

    /**
     * Stops the composer thread
     */
    public void stop() {
        if(thread!=null) {
            thread.quit();
            // Removes every message still queued on this handler, including a pending init or
            // compose.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Load the given resource for later composing
     */
    public void loadResource() {
        // Runs on the composer thread via MSG_INIT; faceResource stays null until it has been read
        // and parsed.
        File file = new File(resDir, "drawResource.json");
        String json = FileUtils.readFileText(file);
        Gson gson = new Gson();
        faceResource = gson.fromJson(json, CustomFaceResource.class);
    }

    /**
     * Request a composer using given user selection
     * @param map user selection
     */
    public void requestCompose(HashMap<String, String> map) {
        // Needs the handler created in start(); the map is handed to the composer thread as
        // msg.obj.
        Message msg = handler.obtainMessage(MSG_COMPOSE);
        msg.obj = map;
        handler.sendMessage(msg);
    }

    private void doCompose(HashMap<String, String> selectMap) {
        // A key missing from the map yields null for that value.
        String background = selectMap.get("background");
        String timeStyle = selectMap.get("timeStyle");
        String intentsity = selectMap.get("intentsity");
        String secondHandColor = selectMap.get("secondHandColor");

        //compose
        CustomFaceDrawElement backgroundInfo = createBackgroundElement(background);

        //collect ui items
        elements.clear();
        // The background is added first, but the final order comes from the drawSeq sort in
        // collectElements, where drawSeq 1 keeps it under higher values.
        elements.add(backgroundInfo);
        CustomFaceTimeStyleResource selectedStyle = findTimeStyle(timeStyle);
        collectElements(selectedStyle.resList, intentsity, secondHandColor);

        // compose result message
        Message msg = resultHandler.obtainMessage(1002);
        if (elements.size() > 0) {
            CustomFaceDrawer.drawElements(canvas, elements, resDir);
            Bitmap pan = drawWithPan(bitmap);
            // arg1 1 marks success; obj carries a separate copy, so the receiver can keep it while
            // later composes redraw composedBitmap.
            msg.arg1 = 1;
            msg.obj = pan;
            resultHandler.sendMessage(msg);
        } else {
            msg.arg1 = -1;
            resultHandler.sendMessage(msg);
        }
    }

    private Bitmap drawWithPan(Bitmap bitmap) {
        if(scaledMask == null) {
            Bitmap orign = BitmapFactory.decodeResource(context.getResources(), panResId);
            // The pan is scaled to the 350x450 frame once and cached for every later preview.
            scaledMask = Bitmap.createScaledBitmap(orign, 350, 450, true);
            if (orign != scaledMask) {
                orign.recycle();
            }
        }
        if(composedBitmap == null) {
            composedBitmap = Bitmap.createBitmap(350, 450, Bitmap.Config.RGB_565);
            composedCanvas = new Canvas(composedBitmap);
            composedCanvas.setDrawFilter(drawFilter);
            // The 400x400 picture is scaled into this 320x320 area (332-12 wide, 377-57 high),
            // offset 12 px from the left and 57 px from the top.
            drawRect = new Rect(12, 57, 332, 377);
        }
        // Filling the whole frame first clears the previous preview from areas the picture and pan
        // leave uncovered.
        composedCanvas.drawColor(Color.parseColor("#ff28292b"));
        composedCanvas.drawBitmap(bitmap, null, drawRect, CustomFaceDrawer.bitmapPaint);
        composedCanvas.drawBitmap(scaledMask, 0, 0, CustomFaceDrawer.bitmapPaint);
        composedCanvas.save(Canvas.ALL_SAVE_FLAG);
        composedCanvas.restore();
        // Returns an immutable copy so the caller's bitmap is independent of composedBitmap, which
        // the next call overwrites.
        return composedBitmap.copy(Bitmap.Config.RGB_565, false);
    }

    private void collectElements(CustomFaceDrawElement[] resList, String intentsity, String secondHandColor) {
        //add ui items if needed
        for (CustomFaceDrawElement res : resList) {
            // Only interactive elements are drawn; one is kept when its resTypeKey equals the
            // chosen intentsity or secondHandColor value or is "all". For example, secondHandColor
            // "red" keeps elements keyed "red" and "all" and drops one keyed "blue".
            if ("interactive".equals(res.timeMode)) {
                if (TextUtils.equals(intentsity, res.resTypeKey)
                        || TextUtils.equals(secondHandColor, res.resTypeKey)
                        || TextUtils.equals("all", res.resTypeKey)) {
                    elements.add(res);
                }
            }
        }
        //sort res by drawSeq, make sure low drawSeq go first
        Collections.sort(elements, new Comparator<CustomFaceDrawElement>() {
            @Override
            public int compare(CustomFaceDrawElement lhs, CustomFaceDrawElement rhs) {
                // Ascending drawSeq, so lower values are drawn first and end up underneath;
                // Collections.sort is stable, so equal values keep insertion order.
                return lhs.drawSeq - rhs.drawSeq;
            }
        });
    }

    private CustomFaceTimeStyleResource findTimeStyle(String timeStyleKey) {
        CustomFaceTimeStyleResource selectedTimeStyleRes = null;
        // Returns the first style whose timeStyle equals the key, or null when none does.
        for (CustomFaceTimeStyleResource res : faceResource.timeStyleResList) {
            if (TextUtils.equals(res.timeStyle, timeStyleKey)) {
                selectedTimeStyleRes = res;
                break;
            }
        }
        return selectedTimeStyleRes;
    }

    private CustomFaceDrawElement createBackgroundElement(String backgroundPath) {
        CustomFaceDrawElement drawInfo = new CustomFaceDrawElement();
        drawInfo.resTypeKey = "background";
        drawInfo.timeMode = "interactive";
        drawInfo.drawSeq = 1; //background always under
        drawInfo.drawType = "bitmap";
        drawInfo.drawContent = backgroundPath;
        drawInfo.drawRule = "sole";
        drawInfo.rotateRule = "none";
        // Sized and placed to cover the whole 400x400 canvas from its origin.
        drawInfo.width = 400;
        drawInfo.height = 400;
        drawInfo.startX = 0;
        drawInfo.startY = 0;
        drawInfo.paintSize = 0;
        drawInfo.paintColor = "0";
        return drawInfo;
    }

    private class ComposerHandler extends Handler {
        
        private ComposerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Every message runs on the composer thread, so the shared element list and bitmaps are
         * used from that one thread.
         */
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_INIT :
                    loadResource();
                    break;
                case MSG_COMPOSE:
                    doCompose((HashMap<String, String>) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

}
