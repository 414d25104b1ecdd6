/*
 * Plugin component that, on creation, shows a loading dialog and requests a scan code from the
 * server, with PluginBeanCallback receiving the result. It also provides the steps that can
 * follow: opening ShowCodeActivity, directly or after a password check answered to
 * PluginPwdListener, or opening OpenScanCodeActivity. A static counter of live instances lets a
 * second copy launched with a device id finish at once instead of sending another request.
 */
package com.baidu.scancode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.scancode.beans.CreateScanCodeBean;
import com.baidu.scancode.beans.ScanCodeBeanFactory;
import com.baidu.scancode.ui.OpenScanCodeActivity;
import com.baidu.scancode.ui.ShowCodeActivity;
import com.baidu.wallet.base.controllers.PasswordController;
import com.baidu.wallet.core.beans.BeanConstants;
import com.baidu.wallet.core.plugins.pluginfake.Plugin;
import com.baidu.wallet.core.utils.GlobalUtils;

public final class WalletPlugin extends Plugin {

    private static final String TAG = WalletPlugin.class.getSimpleName();
	/**
	 * Number of instances created and not yet destroyed; it is static and changed only in onCreate
	 * and onDestroy.
	 */
	private static int activeCount = 0;

    /**
     * Device id from the launch intent, forwarded to each activity this plugin starts; it is null
     * if the extra is absent.
     */
    private String deviceId = "";

    /**
     * Handler bound to the main looper, for posting work to the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Opens ShowCodeActivity with the device id, then finishes this plugin without an exit
     * animation.
     */
    final void startShowCodeActivity(Context context) {
        Intent showScanCodeIntent = new Intent();
        showScanCodeIntent.setClass(context, ShowCodeActivity.class);
        showScanCodeIntent.putExtra("baiduwatch_deviceid_key", deviceId);
        if (!BeanConstants.isScanCodePlugin) {
            showScanCodeIntent.putExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG",
                    BeanConstants.isScanCodePlugin ? 0
                            : 2);
        }
        startActivity(showScanCodeIntent);
        finishWithoutAnim();
    }

    /**
     * Opens OpenScanCodeActivity with the device id and int key; unlike startShowCodeActivity, it
     * leaves this plugin running.
     */
    final void startOpenScanCodeActivity(Context context, int key) {
        Intent openIntent = new Intent();
        openIntent.setClass(context, OpenScanCodeActivity.class);
        openIntent.putExtra("baiduwatch_deviceid_key", deviceId);
        if (!BeanConstants.isScanCodePlugin) {
            openIntent
                    .putExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG",
                            BeanConstants.isScanCodePlugin ? 0
                                    : 2);
        }
        openIntent.putExtra("openScanCodeKey", key);
        startActivity(openIntent);
    }
	
	/**
	 * Skips the password prompt when ScanCodeProtection reports no check is needed. The check and
	 * the direct launch use getActivity(), while the prompt uses the passed context.
	 */
	public void checkPwdActivity(Context context) {
		if (!ScanCodeProtection.getInstance().needsPasswordCheck(getActivity())) {
			startShowCodeActivity(getActivity());
		} else {
			PasswordController.getPassWordInstance().checkPwd(
					context, "from_b_sao_c_type",
					new PluginPwdListener(this, context));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The launch intent must carry extras; getExtras() is dereferenced directly.
        deviceId = getActivity().getIntent().getExtras().getString("baiduwatch_deviceid_key");
        activeCount++;
        // With a device id and another instance already live, this one finishes without a request;
        // without a device id, copies run side by side. For example, the first launch makes
        // activeCount 1 and proceeds, and a second launch with a device id makes it 2 and
        // finishes.
        if(!TextUtils.isEmpty(deviceId) && activeCount > 1){
            finish();
        } else {

            CreateScanCodeBean scanCodeBean = (CreateScanCodeBean) ScanCodeBeanFactory
                    .getInstance().getBean(getActivity(),
                            53250, TAG);
            // The loading dialog is shown before the request starts and is not dismissed anywhere
            // in this class.
            GlobalUtils.safeShowDialog(getActivity(), 0, "");
            scanCodeBean.setCreateParams("0", null, null, 53253);
            scanCodeBean
                    .setResponseCallback(new PluginBeanCallback(this));
            scanCodeBean.execBean();
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clamped so that extra destroys cannot leave the count below zero, which would let two
		// later device-id launches both proceed.
		activeCount--;
		if(activeCount < 0){
			activeCount = 0;
		}
        
	}
	
}
