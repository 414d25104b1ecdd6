/*
 * Shows the watch faces fetched for peerId as a two-column grid, marks the current one, and lets
 * the user switch faces or open the editor for customizable ones. onCreate parses a bundled JSON
 * manifest into watchFaceInfoMap, which the adapter shares. onCreateView builds the grid and posts
 * MSG_RELOAD_PREVIEW, so fetching starts through PreviewHandler on a FetchWatchFaceInfoTask. A
 * MSG_RESULT_PREVIEW message then switches the page to the grid or an error text. While resumed,
 * any added or deleted item under "watch_face" or "watch_face_current" triggers a reload.
 */
package com.baidu.wear.app.watchface;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.common.log.ErrorLogger;
import com.baidu.wear.app.R;
import com.baidu.wear.app.StatusActivity;
import com.baidu.wear.app.glide.OwsAssetBitmapModel;
import com.baidu.wear.app.ui.ButtonDialog;
import com.baidu.wear.app.ui.GridItemDividerDecoration;
import com.baidu.wear.app.ui.ItemSelectionListener;
import com.baidu.wear.app.utils.WearSettingsSync;
import com.baidu.wear.app.watchface.custom.CustomWatchFaceEditActivity;
import com.baidu.wear.app.watchface.custom.model.CustomWatchFaceInfo;
import com.baidu.wear.app.watchface.custom.model.CustomWatchFaceManifest;
import com.baidu.wear.common.mobileclient.DataChangeListener;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.norreria.wear.ows.DataItem;

/**
 * watch face preview page, display list of preview images of watch faces in
 * wear, current watch face is check as selected one.
 */
public class WatchFacePreviewFragment extends Fragment implements DataChangeListener {

    /**
     * Set by the cast in onAttach, so a host activity that is not a StatusActivity throws
     * ClassCastException there.
     */
    private StatusActivity statusActivity;

    private String peerId;

    /**
     * Updated from each non-empty load result. It is compared on click so that tapping the face
     * already shown only gives a toast.
     */
    private ComponentName currentComponent;

    private RecyclerView recyclerView;

    private WatchFacePreviewAdapter adapter;

    private View progressView;

    private TextView errorView;

    /**
     * The fetch in flight. It is cleared when a result message arrives and cancelled by
     * reloadPreviews before a new one starts.
     */
    private FetchWatchFaceInfoTask loadTask;

    /**
     * Created in onCreate on the main thread, so its messages run there, including those posted
     * from data-change callbacks.
     */
    private PreviewHandler handler;

    private ItemSelectionListener itemClickListener;

    private WatchFacePreviewAdapter.EditClickListener editClickListener;

    private boolean isCircle;

    private enum DisplayStatus {
        LOADDING, ERROR, NORMAL
    }

    private CustomWatchFaceManifest manifest;

    /**
     * Keyed by ComponentNames.makeKey(package, class) for each manifest entry. The same map object
     * is handed to the adapter, so edit buttons and the editor lookup agree.
     */
    private HashMap<String, CustomWatchFaceInfo> watchFaceInfoMap;

    /**
     * peerId travels in the arguments so it survives recreation of the fragment. onCreate reads it
     * back under the same key.
     */
    public static WatchFacePreviewFragment newInstance(String peerId){
        WatchFacePreviewFragment f = new WatchFacePreviewFragment();

        Bundle args = new Bundle();
        args.putString("state_peer_id",peerId);

        f.setArguments(args);

        return f;
    }

    public WatchFacePreviewFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.statusActivity = (StatusActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments exist only when the fragment was made through newInstance. Made with the bare
        // constructor, getArguments() is null and this line throws.
        this.peerId = getArguments().getString("state_peer_id");
        this.handler = new PreviewHandler(this);
        // get the watch screen shape info.
        isCircle = WearSettingsSync.getInstance(statusActivity.getApplicationContext())
                .isCircular();
        Logger.logDebug("WatchFace", "mPeerId = " + peerId);

        // read the customized watch face info from local.
        manifest = loadManifest();
        // The map is built before onCreateView creates the adapter that holds it. It stays empty
        // when the manifest fails to load. With duplicate keys, the later manifest entry wins.
        this.watchFaceInfoMap = new HashMap<String, CustomWatchFaceInfo>();
        if (manifest != null && manifest.infos != null) {
            indexInfos(manifest.infos);
        }
    }

    private void indexInfos(CustomWatchFaceInfo[] infos) {
        for (CustomWatchFaceInfo info : infos)
            watchFaceInfoMap
                    .put(ComponentNames.makeKey(info.watchfacePackage, info.watchfaceClassName),
                            info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final View view = inflater
                .inflate(R.layout.watchface_preview_fragment, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.watchface_recyclerview);
        this.progressView = view.findViewById(R.id.progress);
        this.errorView = (TextView) view.findViewById(R.id.error);

        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(R.string.watchface_preview_title);
        // The adapter must exist before showLoading, because the result message calls
        // adapter.updateData.
        setupRecyclerView();

        showLoading();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are registered only between onResume and onPause, so changes made while the
        // page is paused cause no reload.
        WearableManager.getInstance(statusActivity.getApplicationContext()).getDataManager().addListener("watch_face_current", this);
        WearableManager.getInstance(statusActivity.getApplicationContext()).getDataManager().addListener("watch_face", this);
    }

    @Override
    public void onPause() {
        WearableManager.getInstance(statusActivity.getApplicationContext()).getDataManager().removeListener("watch_face_current", this);
        WearableManager.getInstance(statusActivity.getApplicationContext()).getDataManager().removeListener("watch_face", this);

        super.onPause();
    }

    /**
     * setup recyclerview
     */
    private void setupRecyclerView() {
        // Glide.with(this) ties the grid's image requests to this fragment's lifecycle.
        final RequestManager glideManager = Glide.with(this);

        Drawable itemDivider = getResources().getDrawable(R.drawable.watchface_gridlayout_divider);
        recyclerView.addItemDecoration(new GridItemDividerDecoration(itemDivider));

        recyclerView.setLayoutManager(new GridLayoutManager(statusActivity, 2));

        // isCircle and watchFaceInfoMap are already set in onCreate, which runs before
        // onCreateView.
        adapter = new WatchFacePreviewAdapter(statusActivity, glideManager, isCircle,
                watchFaceInfoMap);
        recyclerView.setAdapter(adapter);

        // click to watch face, apply.
        itemClickListener = new ItemSelectionListener() {

            @Override
            public void onItemSelected(View view, int position) {
                int connectState = statusActivity.getConnectionState();
                Logger.logDebug("WatchFace", "click watch face view, connect state:" + connectState);

                // Any connection state other than 2 blocks the change and shows a disconnected
                // toast.
                if (connectState != 2) {
                    Toast.makeText(getActivity(), R.string.str_home_toast_disconnected,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The item comes from the tag set in bindItem, not from position.
                final WatchFacePreviewInfo info = (WatchFacePreviewInfo) view.getTag();

                if (ComponentNames.isSameComponent(currentComponent, info.componentName)) {
                    Toast.makeText(statusActivity, "当前正显示此表盘", Toast.LENGTH_SHORT).show();
                    return;
                }

                showConfirmDialog(info);
            }

            @Override
            public void onItemDeselected(View view, int position) {
                // remain not used
            }
        };

        // set itemClickListener
        adapter.setItemClickListener(itemClickListener);

        // click to edit.
        editClickListener = new WatchFacePreviewAdapter.EditClickListener() {
            @Override
            public void onEditClick(View view, int position) {
                // The tag is the component key set in bindItem. The edit button is visible only
                // when that key is in the map, so the lookup normally finds an entry.
                String keyStr = (String) view.getTag();
                CustomWatchFaceInfo info = watchFaceInfoMap.get(keyStr);
                Intent intent = new Intent(statusActivity,CustomWatchFaceEditActivity.class);
                intent.putExtra("watchface_info",info);
                startActivity(intent);

            }
        };

        adapter.setEditClickListener(editClickListener);
    }

    /**
     * show change preview confirm dialog
     *
     * @param info
     */
    protected void showConfirmDialog(final WatchFacePreviewInfo info) {
        // Any earlier dialog with the same tag is removed in the same transaction. Adding to the
        // back stack lets Back close the dialog, and show() commits the transaction.
        FragmentManager fm = statusActivity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("change_watchface_confirm");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = new ConfirmDialog();
        Bundle args = new Bundle();
        // The face is parcelled into the arguments, so a recreated dialog can read it back.
        args.putParcelable("info", info);
        newFragment.setArguments(args);

        newFragment.show(ft, "change_watchface_confirm");
    }

    /**
     * A public static class, so the framework can create it again after a rotation. The face
     * travels in its arguments, and the preview fragment is found by its tag.
     */
    public static class ConfirmDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Requires this preview fragment to be registered in the activity's fragment manager
            // under the tag "watchfacepreviewfragment". Both the OK button and the content view
            // call into it.
            final WatchFacePreviewFragment preview = (WatchFacePreviewFragment) getFragmentManager()
                    .findFragmentByTag("watchfacepreviewfragment");
            final WatchFacePreviewInfo info = getArguments().getParcelable("info");

            ButtonDialog.ButtonDialogBuilder dialogBuilder = new ButtonDialog.ButtonDialogBuilder(
                    getActivity());

            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    preview.applyWatchFace(info);
                }

            });

            dialogBuilder.setNegativeButton(R.string.str_home_dialog_cancel, null);

            View contentView = preview.createConfirmView(info);
            View label = contentView.findViewById(R.id.watch_face_label);

            // The label is hidden when TrustedPackages.isTrusted returns true for the face's
            // package, and shown otherwise.
            if (TrustedPackages.isTrusted(info.componentName.getPackageName())) {
                label.setVisibility(View.GONE);
            } else {
                label.setVisibility(View.VISIBLE);
            }

            dialogBuilder.setContentView(contentView);

            return dialogBuilder.create();
        }
    }

    private void applyWatchFace(WatchFacePreviewInfo info) {
        // Only sends the change request. currentComponent is not updated here; it changes with the
        // next load result.
        ComponentNames.requestWatchFaceChange(info.componentName);
    }

    protected View createConfirmView(WatchFacePreviewInfo info) {
        LayoutInflater inflater = LayoutInflater.from(statusActivity);

        // Inflated with no parent because the view becomes the dialog's content.
        View contentView = inflater.inflate(R.layout.dialog_confirm_change_watchface, null);

        ImageView preview = (ImageView) contentView.findViewById(R.id.watch_face);
        ImageView pan = (ImageView) contentView.findViewById(R.id.watch_face_pan);
        // load mask overlay
        int panResId = isCircle ? R.drawable.icon_select_circle_pan
                : R.drawable.icon_select_square_pan;

        OwsAssetBitmapModel assetModel = new OwsAssetBitmapModel(info.previewUri, info.thumbnailUrl,0);
        Logger.logDebug("WatchFace", "model = " + assetModel.toString());

        // Unlike the grid, this preview uses DiskCacheStrategy.SOURCE, so the source data is kept
        // in Glide's disk cache.
        Glide.with(statusActivity).from(OwsAssetBitmapModel.class).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .load(assetModel)
                .into(preview);

        Glide.with(statusActivity).load(panResId).diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(pan);

        return contentView;
    }

    private void showLoading() {
        // Loading is posted, not started directly, so it begins on a later turn of the main
        // looper, after onCreateView has returned.
        handler.sendEmptyMessage(MSG_RELOAD_PREVIEW);
        showStatus(DisplayStatus.LOADDING, null);
    }

    /**
     * Exactly one of the progress, error and grid views is left visible. msg is used only for
     * ERROR.
     */
    private void showStatus(DisplayStatus status, String msg) {
        switch (status) {
            case LOADDING:
                progressView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                break;
            case ERROR:
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                errorView.setText(msg);
                break;
            case NORMAL:
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Dropping queued messages and clearing the weak reference means any message handled
        // afterwards returns early without touching the fragment.
        handler.removeCallbacksAndMessages(null);
        handler.fragmentRef.clear();
        super.onDestroy();
    }

    public void startLoading() {
        // statusActivity is null only before onAttach, so no fetch starts before attachment.
        if (statusActivity != null) {
            loadTask = new FetchWatchFaceInfoTask(handler, peerId);
            // THREAD_POOL_EXECUTOR runs the fetch in parallel rather than on AsyncTask's default
            // serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void reloadPreviews(){

        if(loadTask !=null){
            // cancel(true) may interrupt the earlier fetch. A new fetch starts whether or not one
            // was running.
            loadTask.cancel(true);
        }

        startLoading();

    }

    /**
     * What codes for PreviewHandler: start a fetch, deliver a fetch result, react to a data change
     * on the watch.
     */
    private final static int MSG_RELOAD_PREVIEW = 1001;

    private final static int MSG_RESULT_PREVIEW = 1002;

    private final static int MSG_WEAR_CHANGED = 1003;

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * fragment alive.
     */
    private static class PreviewHandler extends Handler {

        private WeakReference<WatchFacePreviewFragment> fragmentRef;

        PreviewHandler(WatchFacePreviewFragment fragment) {
            fragmentRef = new WeakReference<WatchFacePreviewFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            WatchFacePreviewFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            switch (msg.what) {
                case MSG_RELOAD_PREVIEW:
                    fragment.startLoading();
                    break;
                case MSG_RESULT_PREVIEW:
                    fragment.loadTask = null;
                    WatchFaceInfoResult result = (WatchFaceInfoResult) msg.obj;
                    // A null result, a null list and an empty list all lead to the error text
                    // instead of the grid.
                    if (result != null && result.previews != null && result.previews.size() != 0) {
                        fragment.currentComponent = result.currentWatchFace;

                        fragment.adapter.updateData(result.previews, result.currentWatchFace);
                        fragment.showStatus(DisplayStatus.NORMAL, null);
                    } else {
                        fragment.showStatus(DisplayStatus.ERROR,
                                fragment.getString(R.string.watchface_load_error_tips));
                    }
                    break;
                case MSG_WEAR_CHANGED:
                    fragment.reloadPreviews();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Reads the raw manifest resource, parses it as JSON with Gson and stamps every entry with the
     * resource URL. Any exception leads to a null return, including a manifest whose infos is
     * null, which fails in the loop.
     */
    private CustomWatchFaceManifest loadManifest() {
        InputStream in = null;
        try {
            CustomWatchFaceManifest temp;
            try {
                in = statusActivity.getResources().openRawResource(R.raw.customwatchfacemenifest);
                // The whole resource is read into one buffer sized by available().
                byte[] b = new byte[in.available()];
                in.read(b);
                String manifestStr = EncodingUtils.getString(b, "utf-8");
                Gson gson = new Gson();
                temp = gson.fromJson(manifestStr, CustomWatchFaceManifest.class);
                // The pack's server: the "watchface_res_url" preference, else the app's default.
                String resUrl = PreferenceManager.getDefaultSharedPreferences(statusActivity)
                        .getString("watchface_res_url", statusActivity.getString(R.string.watchface_res_url));
                // Every entry gets the same resUrl: the "watchface_res_url" preference when set,
                // else the app's default string.
                for (CustomWatchFaceInfo info : temp.infos) {
                    info.resUrl = resUrl;
                }
            } catch (Exception e) {
                temp = null;
                ErrorLogger.logError("WatchFace", "CustomWatchFaceManifest, Exception.", e);
            }
            return temp;
        } finally {
            // The stream is closed whether parsing succeeded or not. A failed close is only logged
            // and does not change the returned value.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ErrorLogger.logError("WatchFace", "CustomWatchFaceManifest, close is IOException.", ex);
                }
            }
        }
    }

    @Override
    public void onDataItemAdded(DataItem dataItem) {
        // reload preview images
        handler.sendEmptyMessage(MSG_WEAR_CHANGED);

    }

    @Override
    public void onDataItemDeleted(DataItem dataItem) {
        // reload
        handler.sendEmptyMessage(MSG_WEAR_CHANGED);
    }
}
