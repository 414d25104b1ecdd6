/*
 * Renders a list of custom watch-face elements onto a canvas, using fixed content. Elements are
 * drawn in list order, so later ones paint over earlier ones. "bitmap" elements load an image file
 * and rotate it by a fixed angle picked from their rotate rule. "text" elements draw a fixed
 * string picked from their content key, and any other draw type is ignored.
 */
package com.baidu.wear.app.watchface.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.baidu.wear.app.watchface.custom.model.CustomFaceDrawElement;

import java.util.ArrayList;

public class CustomFaceDrawer {
    /**
     * Shared by every text element; drawText resets it first so that no alignment or color carries
     * over from the previous element.
     */
    private static Paint textPaint = new Paint();

    public static Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static void drawElements(Canvas canvas,
                                    ArrayList<CustomFaceDrawElement> elements,
                                    String configFolder) {

        for (CustomFaceDrawElement element : elements) {
            if (TextUtils.equals("bitmap", element.drawType)) {
                drawImage(canvas, element, configFolder);
            } else if (TextUtils.equals("text", element.drawType)) {
                drawText(canvas, element);
            }
        }


        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
    }

    private static void drawText(Canvas canvas, CustomFaceDrawElement element) {

        textPaint.reset();
        textPaint.setAntiAlias(true);

        // paintColor must be a string that Color.parseColor accepts, such as #ff000000, or the
        // call throws IllegalArgumentException.
        textPaint.setTextSize(element.paintSize);
        textPaint.setColor(Color.parseColor(element.paintColor));

        String drawString = "";

        // Each content key maps to a fixed string, and an unknown key draws an empty string.
        if ("time".equals(element.drawContent)) {
            drawString = "10:10";
        } else if ("day".equals(element.drawContent)) {
            drawString = "25";
        } else if ("date".equals(element.drawContent)) {
            drawString = "10/12";
        } else if ("hour".equals(element.drawContent)) {
            drawString = "10";
        } else if ("minute".equals(element.drawContent)) {
            drawString = "10";
        } else if ("week".equals(element.drawContent)) {
            drawString = "五";
        } else if ("apm".equals(element.drawContent)) {
            drawString = "上午";
        }

        // A negative startX means the text is centered on x = 200; otherwise it is left-aligned at
        // startX. startY is always the baseline.
        int startX = 200;

        if (element.startX < 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
        } else {
            startX = element.startX;
        }

        canvas.drawText(drawString, startX, element.startY, textPaint);
    }

    private static void drawImage(Canvas canvas, CustomFaceDrawElement element, String folder) {

        // Rotation is about the point (200, 200); the rule "none" or an unknown rule leaves the
        // image unrotated.
        int degrees = 0;
        if (!"none".equals(element.rotateRule)) {
            if ("hour".equals(element.rotateRule)) {
                degrees = -60;
            } else if ("minute".equals(element.rotateRule)) {
                degrees = 60;
            } else if ("second".equals(element.rotateRule)) {
                degrees = 150;
            }
        }

        String imageName = element.drawContent;
        String imagePath;

        // 如果图片名字是绝对路径
        if (imageName.startsWith("/")) {
            imagePath = imageName;
        } else {
            // A relative name is resolved against the config folder, so folder /x with name a.png
            // gives /x/a.png.
            imagePath = folder + "/" + imageName;
        }

        // A missing or undecodable file gives null, and the element is then skipped silently.
        Bitmap image = BitmapFactory.decodeFile(imagePath);
        if (image == null) {
            return;
        }

        // save and restore confine the rotation to this one image, so later elements are drawn
        // unrotated.
        canvas.save();
        canvas.rotate(degrees, 200, 200);
        canvas.drawBitmap(image, element.startX, element.startY, bitmapPaint);
        canvas.restore();
    }

}
