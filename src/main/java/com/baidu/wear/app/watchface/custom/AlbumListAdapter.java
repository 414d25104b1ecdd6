/*
 * Shows one row per album, with its name and a preview image loaded through Glide. The activity
 * supplies albums through setAlbums and the click handler through setItemClickListener. Each bound
 * row stores its AlbumInfoItem as the view tag and forwards clicks to the listener with the bound
 * position.
 */
package com.baidu.wear.app.watchface.custom;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.wear.app.R;
import com.baidu.wear.app.ui.ItemSelectionListener;
import com.baidu.wear.app.watchface.custom.model.AlbumInfoItem;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder> {
  /**
   * Owned by the adapter; setAlbums copies the caller's entries into it, so later edits to the
   * caller's list do not change what is shown.
   */
  private ArrayList<AlbumInfoItem> albums;
  private Activity activity;
  private RequestManager requestManager;
  private ItemSelectionListener itemClickListener;

  @Override
  public void onBindViewHolder(AlbumViewHolder holder, int position) {
    bindAlbum(holder, position);
  }

  @Override
  public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  public AlbumListAdapter(Activity activity, RequestManager requestManager) {
    this.activity = activity;
    this.requestManager = requestManager;
    this.albums = new ArrayList<AlbumInfoItem>();
  }

  /**
   * Replaces the whole list and redraws every row; a null argument throws from addAll.
   */
  public void setAlbums(ArrayList<AlbumInfoItem> value) {
    this.albums.clear();
    this.albums.addAll(value);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return albums.size();
  }

  public void bindAlbum(AlbumViewHolder holder, final int position) {
    final AlbumInfoItem info = albums.get(position);
    holder.name.setText(info.getBucketDisplayName());
    // The disk cache is disabled for these images, so each preview is decoded from its file
    // whenever it is not in Glide's memory cache.
    requestManager.load(info.getPhotoPath())
        .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.preview);
    // This tag is how the activity's listener finds the clicked album.
    holder.itemView.setTag(info);
    // A new click listener is set on every bind, capturing the position current at bind time.
    holder.itemView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Clicks that arrive before setItemClickListener has been called are ignored.
        if (itemClickListener != null) {
          itemClickListener.onItemSelected(v, position);
        }
      }
    });
  }

  public AlbumViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(activity).inflate(R.layout.album_item, parent, false);
    return new AlbumViewHolder(view);
  }

  class AlbumViewHolder extends RecyclerView.ViewHolder {
    public ImageView preview;
    public TextView name;

    public AlbumViewHolder(View itemView) {
      super(itemView);
      preview = (ImageView) itemView.findViewById(R.id.album_preview);
      name = (TextView) itemView.findViewById(R.id.album_name);
    }
  }

  public void setItemClickListener(ItemSelectionListener listener) {
    this.itemClickListener = listener;
  }
}
