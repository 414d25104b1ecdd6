/*
 * Grid adapter over a list of photo file paths. Each cell loads its image through Glide, showing a
 * placeholder until the image arrives, and forwards taps with the bound position to the listener.
 * setPhotos replaces the list, and getPhoto lets the activity map a tapped position back to its
 * path.
 */
package com.baidu.wear.app.watchface.custom;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.wear.app.R;
import com.baidu.wear.app.ui.ItemSelectionListener;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class AlbumPhotosAdapter extends RecyclerView.Adapter<AlbumPhotosAdapter.PhotoViewHolder> {
  /**
   * Filled only through setPhotos, which copies the caller's entries in.
   */
  private ArrayList<String> photoPaths;
  private Activity activity;
  private RequestManager requestManager;
  private ItemSelectionListener itemClickListener;

  @Override
  public void onBindViewHolder(PhotoViewHolder holder, int position) {
    bindPhoto(holder, position);
  }

  @Override
  public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  public AlbumPhotosAdapter(Activity activity, RequestManager requestManager) {
    this.activity = activity;
    this.requestManager = requestManager;
    this.photoPaths = new ArrayList<String>();
  }

  public void setPhotos(ArrayList<String> value) {
    this.photoPaths.clear();
    this.photoPaths.addAll(value);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return photoPaths.size();
  }

  /**
   * Valid only for positions within the current list; any other index throws
   * IndexOutOfBoundsException.
   */
  public String getPhoto(int index) {
    return photoPaths.get(index);
  }

  public void bindPhoto(PhotoViewHolder holder, final int position) {
    final String photoPath = photoPaths.get(position);
    // The disk cache is disabled, and the default drawable shows until the photo is decoded.
    requestManager.load(photoPath)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .placeholder(R.drawable.album_preview_default).into(holder.photo);
    // Unlike the album adapter, no tag is set; the activity resolves the path through
    // getPhoto(position).
    holder.itemView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Taps that arrive before a listener is set are ignored.
        if (itemClickListener != null) {
          itemClickListener.onItemSelected(v, position);
        }
      }
    });
  }

  public PhotoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(activity).inflate(R.layout.album_photo_item, parent, false);
    return new PhotoViewHolder(view);
  }

  class PhotoViewHolder extends RecyclerView.ViewHolder {
    public ImageView photo;

    public PhotoViewHolder(View itemView) {
      super(itemView);
      photo = (ImageView) itemView.findViewById(R.id.album_photo);
    }
  }

  public void setItemClickListener(ItemSelectionListener listener) {
    this.itemClickListener = listener;
  }
}
