/*
 * Draws one selectable picture tile in a custom watch-face element bar: an image loaded through
 * Glide, a selection marker and a delete button. bind() starts the image load, stores the
 * SelectElementItem as a tag on the tile and on its delete button, and routes tap, long press and
 * delete taps to the listener through those tags. setSelectedItem and setIsEdit read the same tags
 * back, so they need bind to have run first. Each loaded image is redrawn as a fixed-size square
 * over a background color with a mask bitmap on top before it is shown.
 */
package com.baidu.wear.app.watchface.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.wear.app.R;
import com.baidu.wear.app.watchface.custom.model.CustomConfigBarLayout;
import com.baidu.wear.app.watchface.custom.model.SelectElementItem;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * render view for custom element
 */
public class CustomElementView extends LinearLayout {

    /**
     * Kept for resource lookups made later, when a loaded image is composed in makeMaskedBitmap.
     */
    private Context context;
    private RelativeLayout container;
    private ImageView elementView;
    private ImageView selectIndicator;
    private ImageView deleteButton;
    /**
     * Edge length in pixels of the square tile; used for the Glide request size, the mask and the
     * composed bitmap so all three line up.
     */
    private int itemPicSize;
    /**
     * Mask scaled once per view to itemPicSize and drawn over every picture this view loads.
     */
    private Bitmap maskBitmap;

    public CustomElementView(Context context) {
        this(context, null);
    }

    public CustomElementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomElementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_element_bg_item, this, true);
        findViews(view);

        itemPicSize = this.context.getResources().getDimensionPixelOffset(R.dimen.custom_element_pic_width);
        Bitmap originBmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable
                .custom_item_mask);
        // createScaledBitmap can return its source when the size already matches, so the original
        // is recycled only when a distinct bitmap was made.
        maskBitmap = Bitmap.createScaledBitmap(originBmp, itemPicSize, itemPicSize, true);
        if (originBmp != maskBitmap) {
            originBmp.recycle();
        }
    }

    private void findViews(View view) {
        container = (RelativeLayout) view.findViewById(R.id.element_container);
        elementView = (ImageView) view.findViewById(R.id.element_view);
        selectIndicator = (ImageView) view.findViewById(R.id.select_indicator);
        deleteButton = (ImageView)view.findViewById(R.id.delete_button);
    }

    /**
     * Binding value to element view
     *
     * @return true when bind value is selected one , false otherwise
     */
    public boolean bind(final RequestManager glideRequestManager, final String selectedElementKey,
                        final CustomWatchFaceBackgroundBar.OnElementSelectListener listener, SelectElementItem value) {
        // The result reports whether this item matches selectedElementKey; TextUtils.equals also
        // counts two null keys as a match.
        boolean isSelected = false;
        // The load is asynchronous; the tile shows the masked image only once Glide delivers the
        // bitmap.
        loadImage(glideRequestManager, value.path, elementView);

        // Listeners read the item back from the clicked view's tag, so a reused view always
        // reports the item from its latest bind.
        container.setTag(value);
        deleteButton.setTag(value);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onElementSelected((SelectElementItem) v.getTag());
            }
        });
        // A long press on the tile reports removal, while a tap on the delete button reports
        // onElementChanged; returning true consumes the long press so no click follows it.
        container.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onElementRemoved((SelectElementItem)v.getTag());
                return true;
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onElementChanged((SelectElementItem)v.getTag());
            }
        });
        //check if selected currently
        if (TextUtils.equals(selectedElementKey, value.key)) {
            selectIndicator.setVisibility(VISIBLE);
            isSelected = true;
        } else {
            selectIndicator.setVisibility(GONE);
        }
        return isSelected;
    }

    /**
     * Just indicates current custom item is selected or not.
     */
    public void setSelectedItem(String elementKey) {
        // Relies on the tag set in bind, so bind must be called before this.
        SelectElementItem itemInfo = (SelectElementItem) container.getTag();
        if (TextUtils.equals(elementKey, itemInfo.key)) {
            selectIndicator.setVisibility(VISIBLE);
        } else {
            selectIndicator.setVisibility(GONE);
        }
    }

    /**
     * Shows the delete button for user pictures in edit mode, hides it otherwise.
     */
    public void setIsEdit(boolean isEdit) {
        SelectElementItem itemInfo = (SelectElementItem) deleteButton.getTag();
        // Only USER_PIC items get a delete button; other item types keep it hidden even in edit
        // mode.
        if (isEdit && itemInfo.type == CustomConfigBarLayout.ElementItemType.USER_PIC) {
            deleteButton.setVisibility(VISIBLE);
        } else {
            deleteButton.setVisibility(GONE);
        }
    }

    private void loadImage(final RequestManager glideRequestManager, String path, final ImageView view) {
        // Disk caching is off, so every bind decodes the file again, and override asks Glide for a
        // bitmap sized to the itemPicSize square.
        glideRequestManager.load(path)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)//not load from cache
                .override(itemPicSize, itemPicSize)
                .into(new BitmapImageViewTarget(view) {
                    @Override
                    public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap>
                            glideAnimation) {
                        // Overriding onResourceReady replaces the target's default of showing the
                        // raw bitmap with the masked composite.
                        Bitmap maskedBmp = makeMaskedBitmap(itemPicSize, bmp);
                        //set to view
                        view.setImageBitmap(maskedBmp);
                    }
                });
    }

    private Bitmap makeMaskedBitmap(int bmpSize, Bitmap srcBmp) {
        // RGB_565 has no alpha channel, so the tile is opaque and the background color shows
        // wherever the source is transparent.
        Bitmap composeBitmap = Bitmap.createBitmap(bmpSize, bmpSize, Bitmap.Config.RGB_565);
        Rect dstRect = new Rect(0, 0, bmpSize, bmpSize);

        Canvas tmpCanvas = new Canvas(composeBitmap);
        int bgColor = context.getResources().getColor(R.color.custom_item_pic_bg);
        Paint composePaint = new Paint();
        composePaint.setAntiAlias(true);
        // Layers go bottom to top: background color, then the source stretched over the whole
        // square (a null source rect means the full bitmap), then the mask at the origin, already
        // itemPicSize square.
        tmpCanvas.drawColor(bgColor);
        PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        // The filter turns on anti-aliasing and bitmap filtering for every draw on this canvas,
        // smoothing the scaling of the source into dstRect.
        tmpCanvas.setDrawFilter(drawFilter);
        //draw bitmap first
        tmpCanvas.drawBitmap(srcBmp, null, dstRect, composePaint);
        //draw mask above
        tmpCanvas.drawBitmap(maskBitmap, 0, 0, composePaint);
        //finish
        tmpCanvas.save(Canvas.ALL_SAVE_FLAG);
        tmpCanvas.restore();
        return composeBitmap;
    }

}
