/*
 * Receives callbacks from the WeChat SDK after a share. onCreate builds the API object and passes
 * it the launching intent, and the SDK then calls onReq or onResp on this activity. onResp turns
 * the result code into a toast and closes the activity, so it acts only as a short-lived callback
 * target.
 */
package com.baidu.wear.app.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.wear.app.R;
import com.baidu.wear.common.util.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The false argument tells the SDK not to check the app signature.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // This runs before super.onCreate, and the handler is this activity.
        wxApi.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are only logged, and the activity is not finished here.
        Logger.logDebug(TAG, "分享Req");
    }

    @Override
    public void onResp(BaseResp resp) {
        // Each branch shows a long toast and then calls finish(), so the activity never stays open
        // after a response.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:// 分享成功
                Logger.logDebug(TAG, "分享成功");
                Toast.makeText(this, getString(R.string.str_home_share_weibo_share_successed_txt),
                        Toast.LENGTH_LONG).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:// 分享取消
                Logger.logDebug(TAG, "分享取消");
                Toast.makeText(this, getString(R.string.str_home_share_weibo_share_canceled_txt),
                        Toast.LENGTH_LONG).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:// 分享拒绝
            // Auth-denied and any code not listed above share the failure toast.
            default:
                Logger.logDebug(TAG, "分享拒绝");
                Toast.makeText(this, getString(R.string.str_home_share_weibo_share_failed_txt),
                        Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

}
