/*
 * Fills a grid with portrait cells. Each cell's image loads asynchronously from its url, and the
 * cell at the selected position shows a mask.
 */
package com.baidu.sapi2.demo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.image.loader.core.ImageLoader;
import com.baidu.image.loader.core.callback.BitmapCallback;
import com.baidu.sapi2.demo.standard.R;

import java.util.List;

/**
 * The grid of popular portraits; the selected one shows its mask.
 */
public class PopularPortraitAdapter extends BaseAdapter {
    private final Context context;
    private final List<PopularPortrait> portraits;
    /**
     * -1 means no cell is selected, since no position equals it.
     */
    private int selectedPosition = -1;

    public PopularPortraitAdapter(Context context, List<PopularPortrait> portraits) {
        this.context = context;
        this.portraits = portraits;
    }

    /**
     * Only stores the position; the mask moves once the caller has the grid redraw its cells.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return portraits.size();
    }

    @Override
    public Object getItem(int position) {
        return portraits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused; a new one is inflated only when convertView is null.
        View view = convertView != null ? convertView : View.inflate(context, R.layout.layout_sapi_recommend_item, null);
        final ImageView image = (ImageView) view.findViewById(R.id.grid_item_image);
        final String url = portraits.get(position).getUrl();
        // Tagging the image with its url lets a late load tell whether the cell still shows that
        // portrait.
        image.setTag(url);
        ImageLoader.getInstance().loadImage(context, url, new BitmapCallback() {
            @Override
            public void onComplete(Bitmap bitmap) {
                // A recycled cell may have been bound to another url before this load ended; then
                // the bitmap is dropped.
                if (bitmap != null && url.equals(image.getTag())) {
                    image.setImageBitmap(bitmap);
                }
            }
        });
        // INVISIBLE rather than GONE keeps the mask's space, so cells keep the same layout whether
        // selected or not.
        view.findViewById(R.id.grid_item_mask_image).setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
