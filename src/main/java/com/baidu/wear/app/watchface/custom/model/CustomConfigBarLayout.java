/*
 * Shows one horizontal strip of selectable watch-face options, with a title, an icon and an
 * optional extra button. Colors are drawn as circles, and pictures are loaded through Glide. The
 * outer view owns the selection state, the edit flag, the bar key and the click listener, and the
 * inner adapter reads and writes those fields directly. A tap on a row updates the selected key,
 * reports the index back into mSelectedPosition and forwards the item, with the bar key, to the
 * OnItemClickListener. Child views and the adapter exist only after onFinishInflate, and
 * initElementBar must supply a Glide RequestManager before any picture item is bound.
 */
package com.baidu.wear.app.watchface.custom.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.wear.app.R;
import com.baidu.wear.app.ui.ScrollingLinearLayoutManager;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

public class CustomConfigBarLayout extends LinearLayout {
    /**
     * Index of the selected item, written only through mItemSelectedListener and read by
     * scrollToSelectedPosition.
     */
    public int mSelectedPosition;
    private static final String TAG = "WatchFace";
    private Context mContext;
    private SelectRecyclerViewAdapter mRecyclerAdapter;
    private RecyclerView mHorRecyclerView;
    private ScrollingLinearLayoutManager mLayoutManager;
    private OnItemSelectListener mItemSelectedListener;
    private TextView mAddExtraView;
    private ImageView mBarIconView;
    private TextView mBarTitleView;

    private OnItemClickListener mItemClickListener;
    /**
     * Selection is tracked by key rather than by index, so it survives a data reload as long as an
     * item with the same key is still present.
     */
    private String mSelectedItemKey;
    private String mBarkey;
    /**
     * When true, USER_PIC items show a delete button; setIsEdit re-binds every row to apply the
     * change.
     */
    boolean mIsEdit;

    public CustomConfigBarLayout(Context context) {
        this(context, null);
    }

    public CustomConfigBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomConfigBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates the bar layout into this view itself with attachToRoot true; the children are
        // looked up later, in onFinishInflate.
        LayoutInflater.from(context).inflate(R.layout.custom_element_bar, this, true);
    }

    @Override
    protected void onFinishInflate() {
        mBarIconView = (ImageView) findViewById(R.id.bar_icon);
        mBarTitleView = (TextView) findViewById(R.id.bar_title);
        mAddExtraView = (TextView) findViewById(R.id.add_pic_btn);
        mHorRecyclerView = (RecyclerView) findViewById(R.id.select_recyclerview);
        initRecyclerView();
    }

    private void initRecyclerView() {
        mItemSelectedListener = new OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                mSelectedPosition = position;
            }
        };

        // Created after the listener so that the adapter constructor can store it.
        mRecyclerAdapter = new SelectRecyclerViewAdapter(mContext, mItemSelectedListener);

        mLayoutManager = new ScrollingLinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false, 1000);
        mLayoutManager.setOrientation(HORIZONTAL);

        mHorRecyclerView.setLayoutManager(mLayoutManager);
        mHorRecyclerView.setHorizontalScrollBarEnabled(true);
        mHorRecyclerView.setAdapter(mRecyclerAdapter);

    }

    public void setIsEdit(boolean isEdit) {
        mIsEdit = isEdit;
        mRecyclerAdapter.notifyDataSetChanged();
    }

    public void scrollToSelectedPosition() {
        mLayoutManager.smoothScrollToPosition(mHorRecyclerView, null, mSelectedPosition);
    }

    /**
     * A null click listener hides the extra button, and a non-null one shows and wires it; the
     * request manager is what the adapter uses to load picture items.
     */
    public void initElementBar(String title, int resId, OnClickListener listener, RequestManager requestManager) {
        mBarTitleView.setText(title);
        mBarIconView.setImageResource(resId);
        if (listener != null) {
            mAddExtraView.setVisibility(View.VISIBLE);
            mAddExtraView.setOnClickListener(listener);
        } else {
            mAddExtraView.setVisibility(View.GONE);
        }
        mRecyclerAdapter.setRequestManager(requestManager);
    }

    /**
     * The bar key is passed back with every callback, so one listener can serve several bars.
     */
    public void setOnItemClickListener(String barKey,OnItemClickListener listener) {
        mBarkey = barKey;
        mItemClickListener = listener;
    }

    /**
     * An empty or null key keeps the previous selected key, and a null list leaves the current
     * items untouched.
     */
    public void updateDataSet(ArrayList<SelectElementItem> itemList, String key) {
        if (!TextUtils.isEmpty(key)) {
            mSelectedItemKey = key;
        }
        mRecyclerAdapter.updateDateSet(itemList);
    }

    public void addDataItem(SelectElementItem item) {
        mRecyclerAdapter.addDataItem(item);
        // Scrolls to the new last index: after adding to a list of 5 items, it scrolls to index 5.
        mLayoutManager.smoothScrollToPosition(mHorRecyclerView, null, mRecyclerAdapter.getItemCount() - 1);
    }

    /**
     * Removes the first equal item, if there is one; the selected key is left unchanged even when
     * that item was the selected one.
     */
    public void removeItem(SelectElementItem item) {
        mRecyclerAdapter.removeItem(item);
    }

    /**
     * Selects the first item and reports it as clicked; throws IndexOutOfBoundsException when the
     * list is empty.
     */
    public SelectElementItem setDefaultSelect() {
        return mRecyclerAdapter.setDefaultSelect();
    }

    public void setExtraButtonText(String text) {
        mAddExtraView.setText(text);
    }

    /**
     * COLOR items are drawn from their color value, while INNER_PIC and USER_PIC items are loaded
     * from their path.
     */
    public enum ElementItemType {
        COLOR, INNER_PIC, USER_PIC
    }

    /**
     * Channel through which the adapter reports the selected index back to mSelectedPosition.
     */
    private interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    /**
     * Each callback receives the key of the bar that raised it; onItemEditClicked also tells
     * whether the item whose delete button was tapped is currently selected.
     */
    public interface OnItemClickListener {
        void onItemClicked(String barKey, SelectElementItem item);
        void onItemLongClicked(String barKey, SelectElementItem item);
        void onItemEditClicked(String barKey,SelectElementItem item,boolean isSelected);
    }

    private class TypeViewHolder extends RecyclerView.ViewHolder {

        ImageView elementView;
        ImageView selectIndicator;
        ImageView deleteButton;

        public TypeViewHolder(View itemView) {
            super(itemView);
            elementView = (ImageView) itemView.findViewById(R.id.element_view);
            selectIndicator = (ImageView) itemView.findViewById(R.id.select_indicator);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_button);
        }
    }

    private class SelectRecyclerViewAdapter extends RecyclerView.Adapter<TypeViewHolder> {
        private ArrayList<SelectElementItem> mItemList;
        private int mPicWidth;
        private int mColorWidth;
        private Bitmap mScaledMask;

        private RequestManager mRequestManager;

        /**
         * Assigns the outer view's mContext and mItemSelectedListener, because the adapter
         * declares neither field itself.
         */
        SelectRecyclerViewAdapter(Context context, OnItemSelectListener listener) {
            mContext = context;
            mItemSelectedListener = listener;
            mItemList = new ArrayList<SelectElementItem>();

            mPicWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.custom_element_pic_width);
            mColorWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.custom_element_color_width);

            Bitmap mask = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.custom_item_mask);
            // The mask is scaled once to the square picture size so that createPicBitmap can draw
            // it at (0, 0). The unscaled source is recycled only when scaling produced a new
            // bitmap, because createScaledBitmap can return its input unchanged.
            mScaledMask = Bitmap.createScaledBitmap(mask, mPicWidth, mPicWidth, true);
            if (mask != mScaledMask) {
                mask.recycle();
            }
        }

        private void setRequestManager(RequestManager requestManager) {
            mRequestManager = requestManager;
        }

        private void updateDateSet(ArrayList<SelectElementItem> itemList) {
            if (itemList != null) {
                mItemList.clear();
                mItemList.addAll(itemList);
                notifyDataSetChanged();
                updateSelectedPosition();
            }
        }

        // 如果选中的key在数据中存在，则修改选中的索引，并通知选中索引改变
        private void updateSelectedPosition() {
            // Reports the index of the first item whose key equals mSelectedItemKey; with no
            // match, mSelectedPosition keeps its old value.
            int count = mItemList.size();
            for (int i = 0; i < count; i++) {
                SelectElementItem item = mItemList.get(i);
                if (TextUtils.equals(item.key, mSelectedItemKey)) {
                    mItemSelectedListener.onItemSelected(i);
                    break;
                }
            }
        }

        /**
         * The new item is appended at the end, and the selection is unchanged.
         */
        private void addDataItem(SelectElementItem item) {
            mItemList.add(item);
            notifyDataSetChanged();
        }

        private void removeItem(SelectElementItem item) {
            mItemList.remove(item);
            notifyDataSetChanged();
        }

        public SelectElementItem setDefaultSelect() {
            SelectElementItem item = mItemList.get(0);
            mSelectedItemKey = item.key;
            mItemSelectedListener.onItemSelected(0);
            // Re-binds every row so the indicator moves to the first item.
            notifyDataSetChanged();
            if (mItemClickListener != null) {
                mItemClickListener.onItemClicked(mBarkey,item);
            }
            return item;
        }

        @Override
        public int getItemCount() {
            return mItemList.size();
        }

        @Override
        public void onBindViewHolder(final TypeViewHolder holder, final int position) {
            final SelectElementItem item = mItemList.get(position);
            // Colors are drawn synchronously. Pictures load asynchronously, skip the disk cache
            // and are decoded at a square of mPicWidth.
            if (item.type == ElementItemType.COLOR) {//  color like

                Bitmap colorBitmap = createColorBitmap(mColorWidth, item.color);
                holder.elementView.setImageBitmap(colorBitmap);

            } else {
                mRequestManager.load(item.path).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).override(mPicWidth, mPicWidth).into(new BitmapImageViewTarget(holder.elementView) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        // Wraps the loaded picture in the background and the mask before showing
                        // it, rather than showing the raw bitmap.
                        Bitmap resource = createPicBitmap(mPicWidth, bitmap);
                        view.setImageBitmap(resource);
                    }
                });

            }
            // The item is stored as the tag so the click and long-click handlers can read it back
            // from the view.
            holder.itemView.setTag(item);

            if (TextUtils.equals(item.key, mSelectedItemKey)) {
                holder.selectIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.selectIndicator.setVisibility(View.GONE);
            }

            // USER_PIC 可编辑状态时显示删除按钮，其他情况都不可见
            if (mIsEdit && item.type == ElementItemType.USER_PIC) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            // Tagged and rewired on every bind, because recycled rows are reused for other items.
            holder.deleteButton.setTag(item);
            holder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemEditClicked(mBarkey,(SelectElementItem) view.getTag(), TextUtils.equals(((SelectElementItem) view.getTag()).key, mSelectedItemKey));
                    }
                }
            });

            holder.itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tapping the item that is already selected does nothing; otherwise the
                    // selection moves, and notifyDataSetChanged re-binds all rows so the old row's
                    // indicator is hidden.
                    if (!TextUtils.equals(mSelectedItemKey, item.key)) {
                        mItemSelectedListener.onItemSelected(position);
                        mSelectedItemKey = item.key;
                        holder.selectIndicator.setVisibility(View.VISIBLE);
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClicked(mBarkey,(SelectElementItem) view.getTag());
                        }

                        notifyDataSetChanged();
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemLongClicked(mBarkey,(SelectElementItem) view.getTag());
                    }
                    // Returning true consumes the long press, so it does not also fire a click.
                    return true;
                }
            });
        }

        /* 根据图片生成一个带背景和遮罩的图片 */
        private Bitmap createPicBitmap(int picWidth, Bitmap bmp) {

            // RGB_565 stores no alpha, so the result is fully opaque over the background color.
            Bitmap output = Bitmap.createBitmap(picWidth, picWidth, Bitmap.Config.RGB_565);

            final Rect rect = new Rect(0, 0, picWidth, picWidth);
            Canvas canvas = new Canvas(output);

            // 背景
            int bgcolor = mContext.getResources().getColor(R.color.custom_item_pic_bg);

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            canvas.drawColor(bgcolor);

            // Turns on anti-aliasing and bitmap filtering for the scaled draws below.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // A null source rect takes the whole picture and stretches it to fill the square,
            // whatever its aspect ratio.
            canvas.drawBitmap(bmp, null, rect, paint);

            // 遮罩
            canvas.drawBitmap(mScaledMask, 0, 0, paint);

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            return output;
        }

        private Bitmap createColorBitmap(int colorWidth, int color) {
            Bitmap bitmap = Bitmap.createBitmap(colorWidth, colorWidth, Bitmap.Config.RGB_565);
            // Integer division happens before the float conversion, so a width of 41 gives a
            // radius of 20.0 and leaves one pixel unused on the right and bottom.
            float radius = colorWidth / 2;
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            Canvas canvas = new Canvas(bitmap);
            int bgColor = Color.WHITE;
            canvas.drawColor(bgColor);
            canvas.drawCircle(radius, radius, radius, paint);
            // White and very light grey circles get a 1-pixel grey outline, inset by one pixel, so
            // they stay visible on the white background.
            if (color == Color.parseColor("#ffffffff") || color == Color.parseColor("#fff0f0f0")) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1f);
                paint.setColor(Color.parseColor("#ff999999"));
                canvas.drawCircle(radius, radius, radius - 1, paint);
            }

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            return bitmap;
        }

        @Override
        public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is not attached to the parent here, because the RecyclerView adds it itself.
            TypeViewHolder holder = new TypeViewHolder(LayoutInflater.from(CustomConfigBarLayout.this.mContext)
                    .inflate(R.layout.custom_element_bar_item_big, parent, false));
            return holder;
        }

    }

}
