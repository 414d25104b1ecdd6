/*
 * Shows the photos of one album in a four-column grid and returns the result of the photo crop
 * screen to its caller. onCreate reads the bucket id and name from the launching intent, builds
 * the views, and starts an AlbumPhotoQueryTask for that bucket. onPhotosLoaded fills the adapter
 * or shows an error. Tapping a photo opens PhotoCropActivity with its path, and an OK result from
 * it is forwarded to the caller before finishing, so AlbumListActivity then finishes too.
 */
package com.baidu.wear.app.watchface.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.wear.app.R;
import com.baidu.wear.app.ui.GridItemDividerDecoration;
import com.baidu.wear.app.ui.ItemSelectionListener;
import com.baidu.wear.common.util.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

public class AlbumPhotosActivity extends Activity {
  private enum ViewStatus {
    LOADDING, ERROR, NORMAL
  }

  private ProgressBar progressBar;
  private TextView errorView;
  private RecyclerView recyclerView;
  private AlbumPhotosAdapter adapter;
  private ItemSelectionListener itemClickListener;
  /**
   * Taken from the "bucket_id" extra that AlbumListActivity sets; it is passed unchanged to the
   * query task and is null if the extra is absent.
   */
  private String bucketId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reuses the album list layout, so that layout must keep the progress, error, tv_title and
    // album_recyclerview ids this screen looks up.
    setContentView(R.layout.album_list_activity);
    Intent intent = getIntent();
    bucketId = intent.getStringExtra("bucket_id");
    String bucketName = intent.getStringExtra("bucket_name");
    initViews(bucketName);
    // Loading starts after initViews, so the adapter and views exist before onPhotosLoaded can use
    // them.
    loadPhotos();
    setResult(RESULT_CANCELED);
  }

  private void initViews(String bucketName) {
    progressBar = (ProgressBar) findViewById(R.id.progress);
    errorView = (TextView) findViewById(R.id.error);
    TextView title = (TextView) findViewById(R.id.tv_title);
    title.setText(bucketName);
    setupRecyclerView();
    showState(ViewStatus.LOADDING, null);
  }

  private void showState(ViewStatus status, String msg) {
    switch (status) {
      case LOADDING:
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        break;
      case ERROR:
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(msg);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        break;
      case NORMAL:
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        break;
      default:
    }
  }

  private void loadPhotos() {
    AlbumPhotoQueryTask task = new AlbumPhotoQueryTask(this, bucketId);
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void setupRecyclerView() {
    RequestManager requestManager = Glide.with((Activity) this);
    recyclerView = (RecyclerView) findViewById(R.id.album_recyclerview);
    Drawable divider =
        getResources().getDrawable(R.drawable.photos_gridlayout_divider);
    recyclerView.addItemDecoration(new GridItemDividerDecoration(divider));
    // Four photos per row.
    recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
    adapter = new AlbumPhotosAdapter(this, requestManager);
    recyclerView.setAdapter(adapter);
    itemClickListener = new ItemSelectionListener() {

      @Override
      public void onItemSelected(View v, int position) {
        // Unlike the album list, the photo is looked up by position in the adapter instead of from
        // a view tag.
        String item = adapter.getPhoto(position);
        Logger.logDebug("WatchFace", "photo path = " + item);
        Intent intent = new Intent(AlbumPhotosActivity.this, PhotoCropActivity.class);
        intent.putExtra("photo_path", item);
        // Request code 12 is the one onActivityResult checks for.
        startActivityForResult(intent, 12);
      }

      @Override
      public void onItemDeselected(View v, int position) {
      }
    };
    adapter.setItemClickListener(itemClickListener);
  }

  public void onNaviBarAction(View v) {
    onBackPressed();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result from the crop screen is forwarded, with its data intent unchanged. When
    // this screen was opened from AlbumListActivity, that activity forwards the same data again.
    if (12 == requestCode &&
        resultCode == RESULT_OK) {
      setResult(resultCode, data);
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * A null result and an empty list both show the same error text that the album list uses.
   */
  public void onPhotosLoaded(ArrayList<String> result) {
    Logger.logDebug("WatchFace",
        "load finish, result = " + ((result != null) ? result.size() : "null"));
    if (result != null && result.size() > 0) {
      adapter.setPhotos(result);
      showState(ViewStatus.NORMAL, null);
    } else {
      showState(ViewStatus.ERROR, getString(R.string.load_album_error_tips));
    }
  }
}
