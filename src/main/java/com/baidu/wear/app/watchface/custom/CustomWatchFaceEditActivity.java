/*
 * Runs the watch-face customisation screen: it loads a watch face's resource manifest in the
 * background, turns it into the background, time-style, intensity and second-hand bars, and
 * recomposes a preview image on each selection. Load results, preview bitmaps and stored settings
 * arrive as messages on EditHandler. The shared userConfig map holds the chosen item key per bar.
 * Saving serialises that map to JSON and hands it to the CustomWatchfaceResTransfer service. User
 * photos picked from the album are moved into a userBackground folder and offered beside the
 * built-in backgrounds, where edit mode lets them be deleted.
 */
package com.baidu.wear.app.watchface.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.wear.app.R;
import com.baidu.wear.app.WearApplication;
import com.baidu.wear.app.ui.ButtonDialog;
import com.baidu.wear.app.utils.FileUtils;
import com.baidu.wear.app.utils.WearSettingsSync;
import com.baidu.wear.app.watchface.custom.model.CustomConfigBarElement;
import com.baidu.wear.app.watchface.custom.model.CustomConfigBarLayout;
import com.baidu.wear.app.watchface.custom.model.CustomConfigBarLayout.ElementItemType;
import com.baidu.wear.app.watchface.custom.model.CustomConfigItemElement;
import com.baidu.wear.app.watchface.custom.model.CustomFaceConfigManifest;
import com.baidu.wear.app.watchface.custom.model.CustomWatchFaceInfo;
import com.baidu.wear.app.watchface.custom.model.SelectElementItem;
import com.baidu.wear.common.util.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Shows a loading/error panel until the manifest is bound, then the custom panel. All mutable
 * state is touched on the main thread, because the background task and the preview composer report
 * back through the handler.
 */
public class CustomWatchFaceEditActivity extends Activity {

    /**
     * Receives codes 1001 (load result), 1002 (preview bitmap) and 1003 (stored config JSON);
     * ResourceLoadTask and PreviewComposer both get it.
     */
    private EditHandler handler;

    private View loadingContainer;
    private RelativeLayout customContainer;
    private ImageView loadingBackIcon;
    private ImageView backIcon;
    private ImageView previewPanView;

    private ImageView errorIcon;
    private TextView loadingTips;
    private ProgressBar progressBar;
    private Button retryButton;

    private CustomWatchFaceBackgroundBar backgroundBar;
    private CustomConfigBarLayout timeStyleBar;
    private CustomConfigBarLayout intensityBar;
    private CustomConfigBarLayout secondHandBar;
    private Button saveLeftButton;
    private Button saveRightButton;

    /**
     * Turns userConfig into a preview bitmap, which comes back as message 1002. It must be started
     * before its first requestCompose, and stopped in onDestroy.
     */
    private PreviewComposer configController;

    private CustomWatchFaceInfo watchFaceInfo;
    private ArrayList<SelectElementItem> backgroundItems;
    private ArrayList<SelectElementItem> timeStyleItems;
    private ArrayList<SelectElementItem> intensityItems;
    private ArrayList<SelectElementItem> secondHandItems;
    /**
     * Key of the background currently chosen. The change callback and the delete flow compare
     * against it to decide whether deleting an image also means picking another background.
     */
    protected String selectedBackgroundKey;
    /**
     * Maps a bar key ("background", "timeStyle", "intentsity", "secondHandColor") to the key of
     * the chosen item. Missing entries get the bar's first item in bindManifest. The whole map may
     * be swapped out by restoreConfig.
     */
    private HashMap<String, String> userConfig;
    private String watchfaceDir;
    /**
     * Folder holding the unpacked resources. Built-in image paths are made from it, and it is sent
     * to the composer and to the transfer service.
     */
    private String resDir;
    /**
     * File path of the chosen background, sent with a save so the service can transfer the image.
     */
    private String backgroundPath;
    private ResourceLoadTask loadTask;
    /**
     * True while background images show delete controls. The extra button and the back key both
     * act differently while it is set.
     */
    protected boolean editing;

    /**
     * Time-style item keys whose manifest entry sets hideSecond. They are used to hide the
     * second-hand bar when the saved time style needs it.
     */
    private HashSet<String> hideSecondKeys;

    private View.OnClickListener extraButtonListener;
    private CustomWatchFaceBackgroundBar.OnElementSelectListener backgroundListener;
    private CustomConfigBarLayout.OnItemClickListener itemClickListener;
    /**
     * Value of WearSettingsSync.isCircular(), only handed to the PreviewComposer.
     */
    private boolean settingsFlag;

    private enum DisplayStatus {
        // 加载中
        LOADDING,

        // 加载失败
        ERROR,

        // 正常
        NORMAL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in this order: views first, so showStatus can work; then paths, handler and
        // map, all of which must exist before the load task can post its result.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_watchface_activity);

        initViews();

        watchFaceInfo = getIntent().getParcelableExtra("watchface_info");
        settingsFlag = WearSettingsSync.getInstance(getApplicationContext()).isCircular();
        StringBuilder builder = new StringBuilder();
        // With class name "Face" and version 3 the face folder is "<external files>/Face_3". With
        // resource name "res" and version 2 the resource folder is "<external
        // files>/Face_3/res_2".
        builder.append(getExternalFilesDir(null)).append("/").append(
                watchFaceInfo.watchfaceClassName).append("_").append(watchFaceInfo.watchfaceVersion);
        watchfaceDir = builder.toString();
        builder.append("/").append(watchFaceInfo.resName).append("_").append(watchFaceInfo.resVersion);
        resDir = builder.toString();

        handler = new EditHandler(this);
        userConfig = new HashMap<String, String>();
        hideSecondKeys = new HashSet<String>();
        // 创建预览图合景器
        configController = new PreviewComposer(this, handler, resDir, settingsFlag);
        // The result comes back asynchronously through the handler; until then the loading panel
        // is shown.
        loadWatchFace(watchfaceDir);
    }

    private void loadWatchFace(String watchfaceDir) {
        // The loading state is also reached from the retry button, so a fresh task replaces the
        // field each time.
        showStatus(DisplayStatus.LOADDING);
        // 开始加载资源
        loadTask = new ResourceLoadTask(handler, watchFaceInfo, watchfaceDir);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Toggles between the loading/error panel and the custom panel. The loading and error states
     * differ only in icon, spinner, retry button and text.
     */
    private void showStatus(DisplayStatus status) {
        switch (status) {
            case NORMAL:
                loadingContainer.setVisibility(View.GONE);
                customContainer.setVisibility(View.VISIBLE);
                break;
            case LOADDING:
                loadingContainer.setVisibility(View.VISIBLE);
                customContainer.setVisibility(View.GONE);
                errorIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                loadingTips.setText(R.string.watchface_loading);
                break;
            case ERROR:
                loadingContainer.setVisibility(View.VISIBLE);
                customContainer.setVisibility(View.GONE);
                errorIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                loadingTips.setText(R.string.watchface_loading_error);
                break;
        }
    }

    private void initViews() {
        backIcon  = (ImageView) findViewById(R.id.back_icon);
        loadingBackIcon = (ImageView) findViewById(R.id.loading_back_icon);
        loadingContainer = findViewById(R.id.loadding_container);
        errorIcon = (ImageView) findViewById(R.id.error_icon);
        loadingTips = (TextView) findViewById(R.id.loadding_tips);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        retryButton = (Button) findViewById(R.id.load_retry_btn);
        customContainer = (RelativeLayout) findViewById(R.id.custom_container);
        previewPanView = (ImageView) findViewById(R.id.preview_pan_view);
        backgroundBar = (CustomWatchFaceBackgroundBar) findViewById(R.id.background_element_bar);
        timeStyleBar = (CustomConfigBarLayout) findViewById(R.id.timestyle_element_bar);
        intensityBar = (CustomConfigBarLayout) findViewById(R.id.intensity_element_bar);
        secondHandBar = (CustomConfigBarLayout) findViewById(R.id.secondhand_element_bar);
        saveLeftButton = (Button) findViewById(R.id.save_config_left_btn);
        saveRightButton = (Button) findViewById(R.id.save_config_right_btn);

        // The left button saves without asking the watch to apply the face (need_apply false).
        saveLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveConfig(false);
            }
        });

        saveRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Applying needs a connection, so when the application is not ready only a toast
                // is shown and nothing is sent.
                if (WearApplication.getInstance().isReady()) {
                    saveConfig(true);
                } else {
                    Toast.makeText(CustomWatchFaceEditActivity.this,
                            R.string.watchface_config_save_disconnected, Toast.LENGTH_SHORT).show();
                }
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        loadingBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadWatchFace(watchfaceDir);
            }
        });

        final RequestManager requestManager = Glide.with(this);
        // One button serves two roles: outside edit mode it opens the album to add a photo, and
        // inside edit mode (where its text reads "done") it leaves edit mode.
        extraButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editing) {
                    openAlbum();
                } else {
                    exitEditMode();
                }
            }
        };

        backgroundListener = new CustomWatchFaceBackgroundBar.OnElementSelectListener() {
            @Override
            public void onElementSelected(SelectElementItem item) {
                // A background choice updates the config entry, the saved path, the selected key
                // and the bar highlight, and then recomposes the preview.
                userConfig.put("background", item.key);
                backgroundPath = item.path;
                selectedBackgroundKey = item.key;
                backgroundBar.setSelect(item.key);
                applyConfig();
            }

            @Override
            public void onElementRemoved(SelectElementItem item) {
                enterEditMode();
            }

            @Override
            public void onElementChanged(final SelectElementItem item) {
                // Deleting the image that is in use needs confirmation and a replacement
                // background. Any other image is deleted at once with no reselection.
                if (TextUtils.equals(selectedBackgroundKey, item.key)) {
                    showDeleteConfirm(item);
                } else {
                    deleteElementItem(item, false);
                }
            };
        };
        // Shared by the time-style, intensity and second-hand bars; barKey tells which userConfig
        // entry the click changes.
        itemClickListener = new CustomConfigBarLayout.OnItemClickListener() {
            @Override
            public void onItemClicked(String barKey, SelectElementItem item) {
                userConfig.put(barKey, item.key);
                if ("background".equals(barKey)) {
                    backgroundPath = item.path;
                }

                // A time style flagged hideSecond has no second hand, so its colour bar is hidden.
                // Any other time style shows the bar again.
                if ("timeStyle".equals(barKey)) {
                    if (item.hideSecond) {
                        secondHandBar.setVisibility(View.GONE);
                    } else {
                        secondHandBar.setVisibility(View.VISIBLE);
                    }
                }

                applyConfig();
            }

            @Override
            public void onItemLongClicked(String barKey, SelectElementItem item) {
                if ("background".equals(barKey)) {
                    enterEditMode();
                }
            }

            @Override
            public void onItemEditClicked(String barKey, final SelectElementItem item,
                    boolean selected) {
                // Same rule as for the background bar: a selected item needs confirmation, while
                // an unselected one is removed directly.
                if (selected) {
                    showDeleteConfirm(item);
                } else {
                    deleteElementItem(item, false);
                }
            }

        };

        // The background bar gets its own select/remove/change callbacks and the album button. The
        // other three bars get their click listener only once the manifest is bound.
        backgroundBar.bindBar(getString(R.string.watchface_config_bar_background_title),
                R.drawable.custom_bar_bg_icon, extraButtonListener, backgroundListener,
                requestManager);

        timeStyleBar.initElementBar(getString(R.string.watchface_config_bar_timestyle_title),
                R.drawable.custom_bar_timestyle_icon, null, requestManager);
        intensityBar.initElementBar(getString(R.string.watchface_config_bar_intensity_title),
                R.drawable.custom_bar_intensity_icon, null, requestManager);
        secondHandBar.initElementBar(getString(R.string.watchface_config_bar_secondhand_title),
                R.drawable.custom_bar_secondhand_icon, null, requestManager);
    }

    /**
     * Only the item's key and path go into the arguments, so the dialog can rebuild the item after
     * the activity is recreated.
     */
    protected void showDeleteConfirm(final SelectElementItem item) {
        final FragmentManager fm = getFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        final Fragment prev = fm.findFragmentByTag("delete_image_confirm_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment dialog = new DeleteConfirmDialog();
        Bundle args = new Bundle();
        args.putString("key", item.key);
        args.putString("path", item.path);
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "delete_image_confirm_dialog");
    }

    /**
     * A public static class, so the framework can create it again after a rotation. The item to
     * delete travels in its arguments.
     */
    public static class DeleteConfirmDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final CustomWatchFaceEditActivity activity = (CustomWatchFaceEditActivity) getActivity();
            // The item is rebuilt as a user picture with colour 0. Only user pictures reach this
            // dialog through the delete controls, and deletion needs only key and path.
            final SelectElementItem item = new SelectElementItem(getArguments().getString("key"),
                    ElementItemType.USER_PIC, getArguments().getString("path"), 0);
            ButtonDialog.ButtonDialogBuilder builder = new ButtonDialog.ButtonDialogBuilder(activity);
            builder.setPositiveButton(R.string.watchface_delete_image_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming deletes the image and moves the selection to another background.
                    activity.deleteElementItem(item, true);
                }
            });
            builder.setNegativeButton(R.string.str_home_dialog_cancel, null);
            builder.setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_confirm_delete_image, null));
            return builder.create();
        }
    }

    /**
     * When selectOther is true, the bar's first item becomes the background before the old file is
     * removed. The watch is told about the new background, the config and preview are updated, and
     * then the file is deleted and the item dropped from the bar.
     */
    protected void deleteElementItem(SelectElementItem item, boolean selectOther) {
        if (selectOther) {
            SelectElementItem selectFirst = backgroundBar.selectFirst();
            // The new background is pushed to the service at once, without waiting for a save.
            startBackgroundUpdate(selectFirst.path, selectFirst.key);
            userConfig.put("background", selectFirst.key);
            backgroundPath = selectFirst.path;
            selectedBackgroundKey = selectFirst.key;
            applyConfig();
        }
        FileUtils.deletePath(item.path);
        backgroundBar.removeItem(item);
    }

    /**
     * Tells the transfer service which watch face (name, version, class, package) should switch to
     * the given background file and key.
     */
    private void startBackgroundUpdate(String newBackgroundPath, String newBackgroundKey) {
        Intent intent = new Intent(this, CustomWatchfaceResTransfer.class);
        intent.setAction("com.baidu.wear.app.watchface.custom.update_background");

        intent.putExtra("watchface_name", watchFaceInfo.watchfaceName);
        intent.putExtra("watchface_version", watchFaceInfo.watchfaceVersion);
        intent.putExtra("class_name", watchFaceInfo.watchfaceClassName);
        intent.putExtra("package_name", watchFaceInfo.watchfacePackage);
        intent.putExtra("background_path", newBackgroundPath);
        intent.putExtra("background_key", newBackgroundKey);
        startService(intent);
    }

    /**
     * The flag becomes the "need_apply" extra: true from the right button, which also asks the
     * watch to apply the face, and false from the left one.
     */
    protected void saveConfig(boolean applyOnAddonly) {
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
        // The map is written as a flat JSON object, for example
        // {"background":"bg1","timeStyle":"t2"}, the same shape restoreConfig reads back.
        String json = gson.toJson(userConfig, type);

        Logger.logDebug("WatchFace", "user config = " + json);

        //開始傳輸资源与配置数据
        Intent intent = new Intent(this, CustomWatchfaceResTransfer.class);
        intent.setAction("com.baidu.wear.app.watchface.custom.transfer_config");
        intent.putExtra("user_config", json);
        intent.putExtra("res_dir", resDir);
        intent.putExtra("need_apply", applyOnAddonly);

        intent.putExtra("watchface_name", watchFaceInfo.watchfaceName);
        intent.putExtra("watchface_version", watchFaceInfo.watchfaceVersion);
        intent.putExtra("class_name", watchFaceInfo.watchfaceClassName);
        intent.putExtra("package_name", watchFaceInfo.watchfacePackage);
        intent.putExtra("background_path", backgroundPath);
        startService(intent);
        String savedMsg = getString(R.string.watchface_config_save_ok);
        Toast.makeText(this, applyOnAddonly ? getString(R.string.watchface_config_savechange_ok)
                : savedMsg, Toast.LENGTH_SHORT).show();
    }

    protected void applyConfig() {
        // The composer works from the map as it is now; its bitmap arrives later as message 1002.
        configController.requestCompose(userConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // While deleting images, back only leaves edit mode. In any other case the activity
        // handles the key as usual.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                && editing) {
            exitEditMode();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the task and clearing queued messages keeps late results from touching views
        // after destruction. The composer is then stopped.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        handler.removeCallbacksAndMessages(null);
        configController.stop();
        super.onDestroy();
    }

    /**
     * Replaces the whole map, not merging it, and re-reads the selected background. Reached
     * through message 1003.
     */
    public void restoreConfig(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
        userConfig = gson.fromJson(json, type);
        selectedBackgroundKey = userConfig.get("background");
    }

    /**
     * A null barList counts as a failed load. Otherwise each bar's entries become items, and
     * userConfig is filled with defaults for missing keys before the bars and preview are
     * populated.
     */
    private void bindManifest(CustomFaceConfigManifest result) {
        if (result.barList != null) {
            for (CustomConfigBarElement bar : result.barList) {
                ArrayList<SelectElementItem> items = new ArrayList<SelectElementItem>();
                for (CustomConfigItemElement item : bar.itemlist) {
                    // "image" entries become built-in pictures at resDir/data, keyed by
                    // dataSelect. "color" entries carry the parsed colour int and no path. Entries
                    // of any other type are skipped.
                    if ("image".equals(bar.itemType)) {
                        SelectElementItem newItem = new SelectElementItem(item.dataSelect,
                                ElementItemType.INNER_PIC, resDir + "/" + item.data, 0);
                        if (item.hideSecond) {
                            newItem.hideSecond = true;
                            hideSecondKeys.add(item.dataSelect);
                        }
                        items.add(newItem);
                    } else if ("color".equals(bar.itemType)) {
                        items.add(new SelectElementItem(item.dataSelect, ElementItemType.COLOR,
                                null, Color.parseColor(item.data)));
                    }
                }

                // Only the background list gets the user's photos appended, after the built-in
                // ones. Bar keys not listed here are ignored.
                if ("background".equals(bar.barKey)) {
                    backgroundItems = items;
                    backgroundItems.addAll(loadUserBackgrounds());
                } else if ("timeStyle".equals(bar.barKey)) {
                    timeStyleItems = items;
                    timeStyleBar.setOnItemClickListener(bar.barKey, itemClickListener);
                } else if ("intentsity".equals(bar.barKey)) {
                    intensityItems = items;
                    intensityBar.setOnItemClickListener(bar.barKey, itemClickListener);
                } else if ("secondHandColor".equals(bar.barKey)) {
                    secondHandItems = items;
                    secondHandBar.setOnItemClickListener(bar.barKey, itemClickListener);
                }
            }

            String currentKey = userConfig.get("background");
            // Without a stored choice, the first item of the bar is the default. For example,
            // background items ["bg1","bg2"] and no stored key give background = "bg1".
            if (currentKey == null) {
                currentKey = backgroundItems.get(0).key;
                userConfig.put("background", currentKey);
                selectedBackgroundKey = currentKey;
            }

            // Sets backgroundPath from the matching item so a save without any tap still sends a
            // path.
            findBackgroundPath(backgroundItems, currentKey);
            backgroundBar.setItems(backgroundItems, currentKey);

            currentKey = userConfig.get("timeStyle");
            if (currentKey == null) {
                currentKey = timeStyleItems.get(0).key;
                userConfig.put("timeStyle", currentKey);
            }
            // Computed from the time style in effect before its bar is filled. The second-hand bar
            // is hidden after the preview request, once all four entries are set.
            boolean hideSecondHand = hideSecondKeys.contains(currentKey);
            timeStyleBar.updateDataSet(timeStyleItems, currentKey);

            currentKey = userConfig.get("intentsity");
            if (currentKey == null) {
                currentKey = intensityItems.get(0).key;
                userConfig.put("intentsity", currentKey);
            }
            intensityBar.updateDataSet(intensityItems, currentKey);

            currentKey = userConfig.get("secondHandColor");
            if (currentKey == null) {
                currentKey = secondHandItems.get(0).key;
                userConfig.put("secondHandColor", currentKey);
            }
            secondHandBar.updateDataSet(secondHandItems, currentKey);

            // All four keys are present at this point, so the first preview request uses a
            // complete config.
            configController.requestCompose(userConfig);
            if (hideSecondHand) {
                secondHandBar.setVisibility(View.GONE);
            }
            showStatus(DisplayStatus.NORMAL);
        } else {
            showStatus(DisplayStatus.ERROR);
        }
    }

    /**
     * Each file in userBackground becomes a user picture whose key and path are both its absolute
     * path. A missing folder, or a null or empty listing, gives an empty list.
     */
    private ArrayList<SelectElementItem> loadUserBackgrounds() {
        ArrayList<SelectElementItem> items = new ArrayList<SelectElementItem>();
        File userBackgroundDir = new File(getExternalFilesDir(null), "userBackground");
        if (userBackgroundDir.exists()) {
            File[] files = userBackgroundDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    items.add(new SelectElementItem(file.getAbsolutePath(),
                            ElementItemType.USER_PIC, file.getAbsolutePath(), 0));
                }
            }
        }
        return items;
    }

    /**
     * Takes the first item whose key matches. If none matches, backgroundPath keeps its old value.
     */
    private void findBackgroundPath(ArrayList<SelectElementItem> items, String currentKey) {
        for (SelectElementItem item : items) {
            if (TextUtils.equals(item.key, currentKey)) {
                backgroundPath = item.path;
                break;
            }
        }
    }

    private void openAlbum() {
        Intent intent = new Intent(this, AlbumListActivity.class);
        // Request code 10 is matched in onActivityResult.
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                // The album screen returns the cropped image's path. An empty or missing path is
                // ignored.
                String path = data.getStringExtra("crop_image_path");
                if (!TextUtils.isEmpty(path)) {
                    saveUserImage(path);
                }
            }
        }
    }

    /**
     * Moves the cropped file into userBackground and adds it to the bar only if the rename
     * succeeds.
     */
    private void saveUserImage(String path) {
        File parent = new File(getExternalFilesDir(null), "userBackground");
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // Named by whole seconds: 5,000 ms gives "user_pic_5.jpg".
        String fileName = "user_pic_" + System.currentTimeMillis() / 1000 + ".jpg";

        File src = new File(path);
        File dst = new File(parent, fileName);
        if (src.renameTo(dst)) {
            addUserBackgroundItem(dst.getAbsolutePath());
        }
    }

    private void addUserBackgroundItem(String absolutePath) {
        // Key and path are both the absolute path, matching loadUserBackgrounds, so the item keeps
        // its key across restarts.
        SelectElementItem item = new SelectElementItem(absolutePath,
                ElementItemType.USER_PIC, absolutePath, 0);
        backgroundBar.addItem(item);
    }



    /**
     * Shows delete controls on the background bar and turns the extra button into "done".
     */
    private void enterEditMode() {
        backgroundBar.setIsEdit(true);
        editing = true;
        backgroundBar.setExtraButtonText(getString(R.string.watchface_edit_ok));
    }


    /**
     * Hides the delete controls and restores the button's "select picture" text.
     */
    private void exitEditMode() {
        backgroundBar.setIsEdit(false);
        editing = false;
        backgroundBar.setExtraButtonText(getString(R.string.watchface_edit_select_pic));
    }


    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive.
     * Messages arriving after the activity is collected are dropped.
     */
    private static class EditHandler extends Handler {

        private WeakReference<CustomWatchFaceEditActivity> activityRef;

        EditHandler(CustomWatchFaceEditActivity activity) {
            this.activityRef = new WeakReference<CustomWatchFaceEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CustomWatchFaceEditActivity activity = activityRef.get();
            if (activity != null) {
                Logger.logDebug("WatchFace", "msg = " + msg.what);
                switch (msg.what) {
                    case 1001:
                        // arg1 == 1 means success, with the manifest in obj. The composer is
                        // started before bindManifest because binding already requests a preview.
                        boolean succeed = msg.arg1 == 1;
                        if (succeed) {
                            // 启动预览图合成服务
                            activity.configController.start();

                            // 显示资源
                            activity.bindManifest((CustomFaceConfigManifest) msg.obj);
                        } else {
                            activity.showStatus(DisplayStatus.ERROR);
                        }
                        break;
                    case 1002:
                        // On success obj is the composed preview bitmap; on failure only a toast
                        // is shown.
                        succeed = msg.arg1 == 1;
                        if (succeed) {
                            activity.previewPanView.setImageBitmap((Bitmap) msg.obj);
                        } else {
                            Toast.makeText(activity, "bitmap 错误", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1003:
                        // obj holds the stored config JSON.
                        activity.restoreConfig((String) msg.obj);
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }
}
