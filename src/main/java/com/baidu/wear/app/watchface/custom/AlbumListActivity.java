/*
 * Lists the device's albums in a vertical list and returns whatever the chosen album's photo
 * screen produces. onCreate sets the result to cancelled, builds the views and starts an
 * AlbumQueryTask on the thread pool. The task reports back through onAlbumsLoaded, which fills the
 * adapter or shows the error text. Tapping an album opens AlbumPhotosActivity for that bucket, and
 * an OK result from it is passed straight back to this activity's caller before finishing.
 */
package com.baidu.wear.app.watchface.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.wear.app.R;
import com.baidu.wear.app.ui.ItemSelectionListener;
import com.baidu.wear.app.ui.ListItemDividerDecoration;
import com.baidu.wear.app.watchface.custom.model.AlbumInfoItem;
import com.baidu.wear.common.util.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

public class AlbumListActivity extends Activity {
  /**
   * Selects which of the error text, progress bar and list showState makes visible; each state
   * shows exactly one of them.
   */
  private enum ViewStatus {
    LOADDING, ERROR, NORMAL
  }

  private ProgressBar progressBar;
  private TextView errorView;
  private RecyclerView recyclerView;
  private AlbumListAdapter adapter;
  private ItemSelectionListener itemClickListener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.album_list_activity);
    initViews();
    // Cancelled is the default result, so leaving by back or the navigation bar returns
    // RESULT_CANCELED. Only onActivityResult replaces it with an OK result.
    setResult(RESULT_CANCELED);
  }

  private void initViews() {
    progressBar = (ProgressBar) findViewById(R.id.progress);
    errorView = (TextView) findViewById(R.id.error);
    TextView title = (TextView) findViewById(R.id.tv_title);
    title.setText(R.string.watchface_album);
    setupRecyclerView();
    loadAlbums();
    // The loading state is shown right after the task is started; onAlbumsLoaded later switches to
    // NORMAL or ERROR.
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

  private void loadAlbums() {
    AlbumQueryTask task = new AlbumQueryTask(this);
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void setupRecyclerView() {
    // The Glide request manager is tied to this activity and shared with the adapter for the album
    // thumbnails.
    RequestManager requestManager = Glide.with((Activity) this);
    recyclerView = (RecyclerView) findViewById(R.id.album_recyclerview);
    Drawable divider =
        getResources().getDrawable(R.drawable.watchface_gridlayout_divider);
    recyclerView.addItemDecoration(new ListItemDividerDecoration(divider, 1));
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new AlbumListAdapter(this, requestManager);
    recyclerView.setAdapter(adapter);
    itemClickListener = new ItemSelectionListener() {

      @Override
      public void onItemSelected(View v, int position) {
        // The adapter stores each row's AlbumInfoItem as the view tag, so the album is read from
        // the clicked view rather than looked up by position.
        AlbumInfoItem item = (AlbumInfoItem) v.getTag();
        Intent intent = new Intent(AlbumListActivity.this, AlbumPhotosActivity.class);
        intent.putExtra("bucket_id", item.getBucketId());
        intent.putExtra("bucket_name", item.getBucketDisplayName());
        // Request code 11 is the one onActivityResult checks for.
        startActivityForResult(intent, 11);
      }

      @Override
      public void onItemDeselected(View v, int position) {
      }
    };
    adapter.setItemClickListener(itemClickListener);
  }

  /**
   * Behaves exactly like back, so the result stays cancelled unless a child already returned OK.
   */
  public void onNaviBarAction(View v) {
    onBackPressed();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result from the photos screen ends this screen, and its data intent goes to the
    // caller unchanged. A cancelled child leaves the user on the album list.
    if (11 == requestCode &&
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
   * A null result and an empty list are both treated as a load failure and show the same error
   * text.
   */
  public void onAlbumsLoaded(ArrayList<AlbumInfoItem> result) {
    Logger.logDebug("WatchFace",
        "load finish, result = " + ((result != null) ? result.size() : "null"));
    if (result != null && result.size() > 0) {
      adapter.setAlbums(result);
      showState(ViewStatus.NORMAL, null);
    } else {
      showState(ViewStatus.ERROR, getString(R.string.load_album_error_tips));
    }
  }
}
