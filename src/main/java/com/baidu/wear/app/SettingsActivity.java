/*
 * Hosts the settings screens in one fragment container and adds watch screenshot capture with
 * sharing to WeChat, Weibo or any app that accepts an image. onCreate shows SettingsFragment and
 * prepares the share clients; onResume returns to StatusActivity when no device is bound.
 * captureScreenshot shows a progress dialog, sends the request off the UI thread and arms a
 * timeout; onSaved loads the image and opens the share popup, whose buttons use screenshotPath or
 * screenshot. For voice actions, ChooseAppDialog reports back through onAppChosen, which updates
 * the list and writes the chosen component to the watch as a data item.
 */
package com.baidu.wear.app;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.baidu.wear.ows.UpdateDownloader;
import com.baidu.wear.app.screenshot.ScreenShotListener;
import com.baidu.wear.app.screenshot.ScreenShotUtil;
import com.baidu.wear.app.screenshot.SharePopupWindow;
import com.baidu.wear.app.ui.battery.BatteryStatusFragment;
import com.baidu.wear.app.ui.mute.SettingsFragment;
import com.baidu.wear.app.ui.voiceaction.ChooseAppDialog;
import com.baidu.wear.app.ui.voiceaction.KeyedAppAdapter;
import com.baidu.wear.app.ui.voiceaction.VoiceActionsFragment;
import com.baidu.wear.app.update.OwsUpdatePopup;
import com.baidu.wear.app.utils.WeiboTokenStore;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.WearableManager;
import com.baidu.wear.common.util.Logger;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.i;
import com.sina.weibo.sdk.api.a.m;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

import org.norreria.wear.ows.DataMapItem;
import org.norreria.wear.ows.PutDataMapRequest;

/**
 * 
 * 设置界面
 *
 */
public class SettingsActivity extends Activity implements ChooseAppDialog.OnAppChosenListener, e.a {
    
    /**
     * Resolved once when the class loads; showScreenshot reads received images from a fixed
     * subfolder of this directory.
     */
    private static final String screenshotDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath();
    /**
     * Only message 1, the screenshot timeout, is handled. It acts only while the progress dialog
     * is still showing, meaning onSaved has not already dismissed it. It then nulls progressDialog
     * so captureScreenshot can run again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.str_settings_capturing_screen_overtime_toast),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * Used both for the SSO login and for the share call in shareBitmapToWeibo, so login and
     * sharing share the same settings.
     */
    private com.sina.weibo.sdk.auth.a weiboAuthInfo;
    private f weiboShareApi;
    /**
     * One instance is shared by the SSO login and the share call, so both report to
     * WeiboAuthCallback.
     */
    private WeiboAuthCallback authListener;
    /**
     * Created only when shareToWeibo finds the stored token unusable; onActivityResult forwards
     * results to it once it is non-null.
     */
    private SsoHandler ssoHandler;
    /**
     * Loaded in shareToWeibo and replaced by the result of a successful or failed login in
     * WeiboAuthCallback.
     */
    private com.sina.weibo.sdk.auth.b accessToken;
    private IWXAPI wxApi;
    private SharePopupWindow shareDialog;
    /**
     * Doubles as the busy flag: captureScreenshot does nothing while it is non-null, and the
     * timeout, onSaved and onDestroy all null it.
     */
    private ProgressDialog progressDialog;
    /**
     * Last decoded screenshot, which is what Weibo receives; screenshotPath is the copy saved by
     * ScreenShotUtil, used by WeChat and the generic share.
     */
    private Bitmap screenshot;
    private String screenshotPath;
    private SharedPreferences devicePrefs;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new SettingsFragment(), "Settings.settingsFragment")
                .commit();
        // getActionBar can return null depending on the theme, hence the check before hiding.
        if(getActionBar()!=null)
            getActionBar().hide();
        // 设置微博信息
        weiboAuthInfo = new com.sina.weibo.sdk.auth.a(this, "YOUR_WEIBO_APP_KEY",
                "http://redirect.example",
                "email,direct_messages_read,direct_messages_write," +
                      "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog,invitation_write");
        weiboShareApi = m.a(this, "YOUR_WEIBO_APP_KEY");
        authListener = new WeiboAuthCallback();
        //微信信息
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // The launching intent is handed to weiboShareApi with this activity as its e.a listener;
        // onNewIntent does the same for intents that arrive later.
        weiboShareApi.a(getIntent(), this);
        // Cleared in onResume when no device is bound.
        devicePrefs = getSharedPreferences("device", Context.MODE_PRIVATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a device unbound while this screen was in the background sends
        // the user to StatusActivity on return. commit() writes the cleared preferences
        // synchronously before the switch.
        if (!UpdateDownloader.isDeviceBound(getApplicationContext())) {
            devicePrefs.edit().clear().commit();
            startActivity(new Intent(this, StatusActivity.class));
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog window does not outlive the activity; a timeout message
        // still queued then finds progressDialog null and does nothing.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Each window focus gain re-runs checkInstalled on the popup tied to this activity, and
        // destruction dismisses it.
        OwsUpdatePopup.getInstanceWithActivity(this).dismissPopup();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            OwsUpdatePopup.getInstanceWithActivity(this).checkInstalled();
        }
    }

    public void onNaviBarAction(View v) {
        onBackPressed();
    }

    private Fragment getCurrentFragment() {
        FragmentManager fm = getFragmentManager();
        return fm.findFragmentById(R.id.fragment_container);
    }

    /**
     * Skips the transaction when the container already shows a fragment of the same class; tags
     * are not compared. For example, a second showBatteryStatus while BatteryStatusFragment is on
     * screen returns here without adding another back-stack entry. With addToBackStack, Back
     * restores the previous fragment.
     */
    public void replaceFragment(Fragment fragment, 
            boolean addToBackStack, String tag) {
        Fragment currFragment = getCurrentFragment();
        if (currFragment != null && 
            currFragment.getClass().equals(fragment.getClass())) return;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment, tag);
        if (addToBackStack)
            ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Needs a node id: with none it only shows the disconnected toast and opens nothing. The id
     * reaches the fragment as its EXTRA_NODE_ID argument.
     */
    public void showBatteryStatus() {
        BatteryStatusFragment batteryStatsFrag = new BatteryStatusFragment();
        Bundle args = new Bundle();
        String peerId = getPeerId();
        if(peerId != null){
            Logger.logError("battery", "mPeerId:"+peerId);
            args.putString("EXTRA_NODE_ID", peerId);
            batteryStatsFrag.setArguments(args);
            replaceFragment(batteryStatsFrag, true, "Settings.batterystatusfragment");
        }else{
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_home_toast_disconnected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This tag must match the one getVoiceActionFragment looks up, or onAppChosen cannot find the
     * fragment.
     */
    public void showVoiceActions() {
        VoiceActionsFragment voiceActionsFrag = new VoiceActionsFragment();
        replaceFragment(voiceActionsFrag, true, "SettingsActvity.voiceactions");
        StatService.onEvent(this, "010103", "为手表上的语音命令选择应用");
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logDebug("Setting", "onNewIntent");
        if (weiboShareApi != null) {
            weiboShareApi.a(intent, this);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            // ssoHandler is set only after shareToWeibo has gone down its login branch; before
            // that, activity results are not forwarded.
            ssoHandler.a(requestCode, resultCode, data);
        }
    }
    
    /**
     * 手表截屏
     */
    public void captureScreenshot(){
        // A non-null progressDialog means a capture is already pending, so repeat calls are
        // ignored.
        if(progressDialog !=null){
            return;
        }else{
            progressDialog = new ProgressDialog(this);
            // Not cancelable, so the dialog ends only through the timeout, a saved screenshot or
            // onDestroy.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.str_home_toast_capturing_screen));
            progressDialog.show();
            // The Runnable's fields are initialized while it is constructed here on the UI thread,
            // so the node id is read now and only the send runs on the new thread. The payload is
            // empty; only the node id and path are sent.
            new Thread(new Runnable(){
                
                String nodeId = WearableManager.getInstance(getApplicationContext()).getNodeManager().getNodeId();
                String path = "/bugreport/screenshot";
                byte[] payload = new byte[]{};
                
                @Override
                public void run() {
                    ScreenShotListener.getInstance(getApplicationContext()).sendData(nodeId, path,
                            payload);
                }
                
            }).start();
            //如果6秒内没有得到图片的反馈，则显示超时信息
            Message message = handler.obtainMessage(1);
            // Message 1 is the case handleMessage treats as the timeout.
            handler.sendMessageDelayed(message, 6000);
            // The callback replaces any earlier one and is set after the send thread starts.
            // onSaved moves to the UI thread with runOnUiThread before touching the dialog or
            // views.
            ScreenShotListener.getInstance(getApplicationContext()).setCallback(
                    new ScreenShotListener.OnSavedListener() {
                        @Override
                        public void onSaved(final String fileName) {
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    // If the timeout has already nulled the dialog, a file
                                    // arriving late is ignored and nothing is shown.
                                    // removeMessages cancels the pending timeout so it cannot
                                    // toast after a success.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                        handler.removeMessages(1);
                                        showScreenshot(fileName);
                                    }
                                    
                                }
                            });
                        }
                    }
            );
            StatService.onEvent(this, "010104", "截取手表屏幕并分享");
            
        }
    }
    
    /**
     * 显示手表图片
     * @param fileName 图片文件名
     */
    private void showScreenshot(String fileName) {
        // The path is the DCIM directory, a fixed subfolder and the received file name. decodeFile
        // returns null when the file is missing or not an image; nothing is shown and no message
        // is given.
        screenshot = BitmapFactory.decodeFile(screenshotDir + "/DuWear ScreenShot/" + fileName);
        if (screenshot != null) {
            // ScreenShotUtil stores a copy; its returned path serves WeChat and the generic share,
            // while Weibo gets the bitmap itself.
            screenshotPath = ScreenShotUtil.saveBitmapToFile(this, screenshot, fileName);
            showSharePopup(shareClickListener, screenshot);
        }
    }
    
    /**
     * Each handled button shares, dismisses the popup and, for the three named services, records
     * an analytics event; clicks from other view ids do nothing.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            //微信朋友圈
            case R.id.friend_share: {
                shareToWeixin(true);
                shareDialog.dismiss();
                StatService.onEvent(SettingsActivity.this, "010601", "点击朋友圈");
                break;
            }
            //微信好友
            case R.id.weixin_share: {
                shareToWeixin(false);
                shareDialog.dismiss();
                StatService.onEvent(SettingsActivity.this, "010602", "点击微信朋友");
                break;
            }
            //新浪微博
            case R.id.weibo_share: {
                shareToWeibo();
                shareDialog.dismiss();
                StatService.onEvent(SettingsActivity.this, "010603", "点击微博");
                break;
            }
            //其它分享方式
            case R.id.other_share:{
                Logger.logDebug("Setting", screenshotPath);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM,  Uri.fromFile(new File(screenshotPath)));
                intent.setType("image/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                shareDialog.dismiss();
                break;
            }
            }
        }
    };

    /**
     * 分享至微信
     * @param isTimeLine 是否是朋友圈
     */
    private void shareToWeixin(boolean isTimeLine) {
        //是否安装微信客户端
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.str_home_share_weixin_not_installed_txt),
                    Toast.LENGTH_LONG).show();
        } else {
            // Registers on every share, just before sending, using the same id passed to
            // createWXAPI in onCreate.
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            //初始化WXImageObject和WXMediaMessage对象
            WXImageObject imageObject = new WXImageObject();
            // The full image is passed by file path, and the thumbnail is a compressed byte array
            // made from the same file.
            imageObject.setImagePath(screenshotPath);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject =  imageObject;
            //设置缩略图
            msg.thumbData = ScreenShotUtil.compressToByteArray(screenshotPath);
            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction string comes from ScreenShotUtil.generateFileName with the argument
            // img.
            req.transaction = ScreenShotUtil.generateFileName("img");
            req.message = msg;
            // true selects the timeline scene (the friend_share button), false the chat session
            // scene (the weixin_share button).
            req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            //调用api接口发送数据到微信
            wxApi.sendReq(req);
        }
    }
    
    /**
     * 分享图片至新浪微博
     */
    private void shareToWeibo() {
        // When a() on the stored token returns true, the share happens at once. Otherwise an
        // SsoHandler is created and given authListener through its a method, and
        // WeiboAuthCallback.a(Bundle) shares after a login whose token passes the same check.
        accessToken = WeiboTokenStore.loadToken(this);
        weiboShareApi.a();
        if(accessToken.a()){
            shareBitmapToWeibo(screenshot);
        }else{
            ssoHandler = new SsoHandler(this, weiboAuthInfo);
            ssoHandler.a(authListener);
            Logger.logDebug("Setting", "auth ");
        }
    }
    
    /**
     * 显示分享列表
     * @param onClickListener 分享按钮监听器
     * @param bitmap 需要分享的图片
     */
    private void showSharePopup(View.OnClickListener onClickListener,Bitmap bitmap){
        // The popup is anchored at the bottom centre of the container_settings view; clicks go to
        // the given listener, and the bitmap is handed to the popup.
        shareDialog = new SharePopupWindow(getApplicationContext(), onClickListener,bitmap);
        shareDialog.showAtLocation((View) findViewById(R.id.container_settings),
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,0,0);
    }
    
    /**
     * Reloads the stored token instead of reading accessToken; with none stored the token string
     * stays empty. The bitmap is given to imageObj.a and then recycled, so screenshot cannot be
     * drawn again after this call.
     */
    public void shareBitmapToWeibo(Bitmap bitmap) {
        String token = "";
        com.sina.weibo.sdk.auth.b _token = WeiboTokenStore.loadToken(this);
        if(_token != null){
            token = _token.c();
        }
        ImageObject imageObj = new ImageObject();
        if(bitmap != null){
            imageObj.a(bitmap);
            bitmap.recycle();
        }
        com.sina.weibo.sdk.api.b msg = new com.sina.weibo.sdk.api.b();
        msg.b = imageObj;
        //用transaction唯一标识一个请求
        i request = new i();
        request.c = msg;
        // The request's a field holds the current time in milliseconds as a decimal string.
        request.a = String.valueOf(System.currentTimeMillis());
        // The share call runs inside this log statement, so deleting the log line would also
        // delete the share.
        Logger.logDebug("Setting", "Send: "+weiboShareApi.a(this, request, weiboAuthInfo, token, authListener));
    }

    /* (non-Javadoc)
     * @see com.sina.weibo.sdk.api.a.e.a#a(com.sina.weibo.sdk.api.a.c)
     */
    @Override
    public void a(com.sina.weibo.sdk.api.a.c baseResponse) {
        // Maps the response's b code to a toast: 0 success, 1 canceled, 2 failed; any other code
        // shows nothing.
        switch (baseResponse.b) {
        case 0:
            Toast.makeText(this, getString(R.string.str_home_share_weibo_share_successed_txt),
                    Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, getString(R.string.str_home_share_weibo_share_canceled_txt),
                    Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, getString(R.string.str_home_share_weibo_share_failed_txt),
                    Toast.LENGTH_LONG).show();
            break;
        }
    }
    
    /**
     * 微博OAuth登陆回调
     *
     */
    class WeiboAuthCallback implements com.sina.weibo.sdk.auth.c{

        /**
         * Builds accessToken from the returned bundle. When a() on it is true, the token is saved
         * before sharing, because shareBitmapToWeibo reloads the token from WeiboTokenStore rather
         * than reading accessToken.
         */
        @Override
        public void a(Bundle values) {
            accessToken = com.sina.weibo.sdk.auth.b.a(values);
            if (accessToken.a()) {
                WeiboTokenStore.saveToken(SettingsActivity.this, accessToken);
                Logger.logDebug("Setting", "auth complete");
                shareBitmapToWeibo(screenshot);
                Toast.makeText(SettingsActivity.this,
                        getString(R.string.str_home_share_weibo_auth_successed_txt),
                        Toast.LENGTH_SHORT)
                        .show();
            } else {
                String failedText = getString(R.string.str_home_share_weibo_auth_failed_txt);
                Toast.makeText(SettingsActivity.this, failedText,
                        Toast.LENGTH_LONG)
                        .show();
            }
        }

        /**
         * Login canceled: only a toast is shown, and nothing is shared.
         */
        @Override
        public void a() {
            Toast.makeText(SettingsActivity.this,
                    getString(R.string.str_home_share_weibo_auth_canceled_txt), Toast.LENGTH_LONG)
                    .show();
        }
        /**
         * Login error: only a toast is shown; the exception is not logged.
         */
        @Override
        public void a(WeiboException e) {
            Toast.makeText(SettingsActivity.this,
                    getString(R.string.str_home_share_weibo_auth_exception_txt), Toast.LENGTH_LONG)
                    .show();
        }
    }
    
    /**
     * Finds the fragment by the tag showVoiceActions gave it; the result is null when that
     * fragment is not held by the manager.
     */
    private VoiceActionsFragment getVoiceActionFragment() {
        return (VoiceActionsFragment) getFragmentManager().findFragmentByTag("SettingsActvity.voiceactions");
    }

    /**
     * Does nothing if the voice actions fragment or the entry for sourceTag is gone, or if the
     * chosen component equals the current one, so picking the same app again writes nothing to the
     * watch. appData is expected to carry component_name, which is dereferenced by the equals
     * call.
     */
    @Override
    public void onAppChosen(String sourceTag, Bundle appData, Drawable iconDrawable) {
        Logger.logDebug("Setting", "onAppChosen : "+sourceTag+" Component "+appData.getString("component_name"));
        VoiceActionsFragment fragment = getVoiceActionFragment();
        if(fragment != null){
            KeyedAppAdapter.AppEntry item = fragment.findItem(sourceTag);
            if ( item != null){
                String componentName = appData.getString("component_name");
                if( !componentName.equals(item.componentName) ){
                    fragment.setItemComponent(sourceTag, componentName);
                    fragment.setItemIcon(sourceTag, iconDrawable);
                    // Write the change to wear through data item
                    PutDataMapRequest putDataMapReq 
                      = PutDataMapRequest.createFromDataMapItem( DataMapItem.fromDataItem(item.dataItem) );
                    putDataMapReq.getDataMap().putString("preferred_component_name", componentName);
                    try {
                        WearableManager manager = ((WearApplication) getApplication()).getClientHub();
                        // Failures are only printed; the local list change made above is not
                        // rolled back.
                        manager.getDataManager().putDataItemBlocking(putDataMapReq.asPutDataRequest());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (WearableException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads the node id from the application's client hub; showBatteryStatus treats null as
     * disconnected.
     */
    public String getPeerId() {
        return ((WearApplication) getApplication()).getClientHub().getNodeManager().getNodeId();
    }

    /**
     * Passes the entry's key, label, intents, current component and tag to the dialog; the user's
     * choice comes back through onAppChosen.
     */
    public void showVoiceActionDetail(KeyedAppAdapter.AppEntry item) {
        ChooseAppDialog fragment = ChooseAppDialog.newInstance(
                item.getKey(), 
                item.label, 
                item.intents, 
                item.componentName, 
                item.tag);
        showChooseAppDialog(fragment);
    }
    
    /**
     * Any dialog already shown under the same tag is removed in the same transaction, so only one
     * stays open. Adding to the back stack lets Back dismiss it, and show commits the transaction.
     */
    private void showChooseAppDialog(DialogFragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("ChooseAppDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        fragment.show(ft, "ChooseAppDialogFragment");
    }


}
