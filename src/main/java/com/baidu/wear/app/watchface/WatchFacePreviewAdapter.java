/*
 * Binds a list of watch-face previews to grid cells for a RecyclerView. updateData replaces the
 * whole list and the selected component, then redraws every cell. For each cell, bindItem loads
 * the preview image through Glide from an OwsAssetBitmapModel, shades the selected cell and lays a
 * shape mask over the image. It shows the edit button only for faces whose key is in the shared
 * watchFaceInfoMap. Click, long-click and edit listeners are attached only during binding, so a
 * listener set later reaches a cell only when that cell is bound again.
 */
package com.baidu.wear.app.watchface;

import android.app.Activity;
import android.content.ComponentName;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.wear.app.R;
import com.baidu.wear.app.glide.OwsAssetBitmapModel;
import com.baidu.wear.app.ui.ItemSelectionListener;
import com.baidu.wear.app.watchface.custom.model.CustomWatchFaceInfo;
import com.baidu.wear.common.util.Logger;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WatchFacePreviewAdapter extends RecyclerView.Adapter {

    private Activity activity;

    private ItemSelectionListener itemClickListener;

    private EditClickListener editClickListener;

    private RequestManager glideRequestManager;

    private boolean isCircle;

    /**
     * Looked up by ComponentNames.componentKey of each item. The map is kept by reference, not
     * copied, so entries the caller adds later are seen at the next bind.
     */
    private HashMap<String, CustomWatchFaceInfo> watchFaceInfoMap;

    /**
     * Mask for cells that are not selected: the circle drawable on a round screen, the rectangle
     * otherwise.
     */
    private int maskResId;

    /**
     * Used only when isCircle is true, so on a rectangular screen the selected cell keeps the
     * rectangle mask.
     */
    private int currentMaskResId;

    private int defaultBgColor;

    private int currentBgColor;

    public List<ComponentName> components;

    /**
     * Owned by the adapter. updateData refills this list rather than replacing the reference.
     */
    public ArrayList<WatchFacePreviewInfo> previewInfos;

    /**
     * Face drawn as current: the cell whose componentName matches it gets the current background
     * and indicator.
     */
    public ComponentName selectedComponent;

    public WatchFacePreviewAdapter(Activity activity, RequestManager glideRequestManager,
            boolean isCircle, HashMap<String, CustomWatchFaceInfo> watchFaceInfoMap) {
        this.activity = activity;
        this.glideRequestManager = glideRequestManager;
        this.isCircle = isCircle;
        this.watchFaceInfoMap = watchFaceInfoMap;
        maskResId = R.drawable.watchface_preview_mask_rect;
        if (this.isCircle)
            maskResId = R.drawable.watchface_preview_mask_circle;

        currentMaskResId = R.drawable.watchface_preview_mask_circle_curr;
        components = new ArrayList<ComponentName>();
        previewInfos = new ArrayList<WatchFacePreviewInfo>();

        // Both colors are resolved once here, so binding does not look them up for each cell.
        defaultBgColor = activity.getResources().getColor(R.color.watchface_preview_item_bg_default);
        currentBgColor = activity.getResources().getColor(R.color.watchface_preview_item_bg_curr);
    }

    /**
     * previewInfos must be non-null, since its size() is read for the log line before anything
     * else.
     */
    public void updateData(List<WatchFacePreviewInfo> previewInfos, ComponentName currentComponent) {

        Logger.logDebug("WatchFace",
                "update dateset, size = " + previewInfos.size() + ", curr Name = "
                        + (currentComponent != null ? currentComponent.getClassName() : "null"));
        // Clearing first replaces the data instead of appending to it. One notifyDataSetChanged
        // after both the list and the selection change redraws every cell in a single pass.
        this.previewInfos.clear();

        this.previewInfos.addAll(previewInfos);
        this.selectedComponent = currentComponent;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return previewInfos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        // position indexes previewInfos and must lie in 0 to getItemCount() - 1.
        final WatchFacePreviewInfo item = previewInfos.get(position);

        OwsAssetBitmapModel assetModel = new OwsAssetBitmapModel(item.previewUri, item.thumbnailUrl,0);
        Logger.logDebug("WatchFace", "model = " + assetModel.toString());

        // DiskCacheStrategy.NONE keeps these previews out of Glide's disk cache.
        glideRequestManager.from(OwsAssetBitmapModel.class).diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(assetModel)
                .into(holder.previewImage);

        holder.itemView.setTag(item);
        holder.nameText.setText(item.title);

        // Starts with the screen-shape mask, which is replaced only for the selected cell on a
        // round screen. For example, isCircle true and selected gives the circle_curr mask, while
        // isCircle false and selected keeps the rectangle.
        int maskId = maskResId;
        // if selected
        if (ComponentNames.isSameComponent(selectedComponent, item.componentName)) {

            // Both branches set the background and indicator because holders are recycled. A
            // holder reused from the selected item would otherwise keep the current look.
            holder.itemGroup.setBackgroundColor(currentBgColor);
            holder.currentIndicator.setVisibility(View.VISIBLE);
            if (isCircle)
                maskId = currentMaskResId;
        } else {
            holder.itemGroup.setBackgroundColor(defaultBgColor);
            holder.currentIndicator.setVisibility(View.GONE);
        }

        // load mask overlay
        glideRequestManager.load(maskId).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.maskImage);

        // 点击item选中
        if (itemClickListener != null) {
            // The position is read from the holder at click time, not captured at bind time, so it
            // follows the cell after later changes to the list.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getPosition();
                    itemClickListener.onItemSelected(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getPosition();
                    itemClickListener.onItemDeselected(holder.itemView, position);
                    // Returning false leaves the long press unconsumed, so the view's normal click
                    // handling may still follow.
                    return false;
                }
            });
        }

        // edit button
        if (watchFaceInfoMap.containsKey(ComponentNames.componentKey(item.componentName))) {
            // Visibility is set in both branches so a recycled holder does not keep the button of
            // another face.
            holder.editButton.setVisibility(View.VISIBLE);
        } else {
            holder.editButton.setVisibility(View.GONE);
        }
        // edit button click
        if (editClickListener != null) {

            // The tag carries the face key, so the edit listener can find its CustomWatchFaceInfo
            // without using the position.
            holder.editButton.setTag(ComponentNames.componentKey(item.componentName));
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editClickListener.onEditClick(v, position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The layout is inflated against parent for its layout params but not attached, because
     * RecyclerView attaches item views itself.
     */
    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new ItemViewHolder(inflater.inflate(R.layout.watchface_preview_item, parent, false));
    }

    /*
     * View holder for grid item.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemGroup;

        public ImageView previewImage;

        public ImageView maskImage;

        public TextView nameText;

        public ImageView currentIndicator;

        public ImageView editButton;

        /**
         * Child views are looked up once per holder, so binding does not search the view tree each
         * time.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);

            itemGroup = (RelativeLayout) itemView.findViewById(R.id.watchface_item_group);
            previewImage = (ImageView) itemView.findViewById(R.id.watchface_preview_img);
            maskImage = (ImageView) itemView.findViewById(R.id.watchface_mask);
            nameText = (TextView) itemView.findViewById(R.id.watchface_name);
            currentIndicator = (ImageView) itemView.findViewById(R.id.watchface_curr_indicator);
            editButton = (ImageView) itemView.findViewById(R.id.watchface_edit_button);
        }
    }

    public void setItemClickListener(ItemSelectionListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Receives the edit button as view, whose tag holds the face key set in bindItem.
     */
    public interface EditClickListener {
        void onEditClick(View view, int position);
    }

    public void setEditClickListener(EditClickListener listener) {
        this.editClickListener = listener;
    }

}
