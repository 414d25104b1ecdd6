/*
 * A singleton facade for a watch's pay-code actions: refreshing a code, scanning, asking for a
 * payment result, and reading or setting the watch's authorisation. Each action is passed to the
 * scancode service controller. Setting authorisation first checks its input, the network and the
 * sign-in state, and reports failures through the callback and through toasts posted to the main
 * thread.
 */
package com.baidu.scancode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.core.utils.NetworkUtils;

/**
 * The pay-code calls the watch's wallet uses, over BaiduWalletServiceControllerForScancode.
 */
public final class BaiduWalletForScancode {
    private static final BaiduWalletForScancode INSTANCE = new BaiduWalletForScancode();

    BaiduWalletServiceControllerForScancode controller;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BaiduWalletForScancode getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the controller on first use and keeps it in the field afterwards.
     */
    private BaiduWalletServiceControllerForScancode controller() {
        if (controller == null)
            controller = BaiduWalletServiceControllerForScancode.getInstance();
        return controller;
    }

    /** A new pay code for the watch deviceId; the code is withheld while the watch isn't authorised. */
    public void refreshScanCode(Context context, String deviceId, String payType, String cardNo,
            String payCode, BaiduWalletForScancodeInterface.IRefreshScancodeCallback callback) {
        controller().refreshCode(context, payType, cardNo, payCode, deviceId, callback);
    }

    public void doWalletScanCode(Context context, String deviceId) {
        controller().doScanCode(context, deviceId);
    }

    public void requestScanCodePayResult(Context context, String payCode,
            BaiduWalletForScancodeInterface.IRequestPayResultCallback callback) {
        controller().requestScanCodeResult(context, payCode, callback);
    }

    /** Toggles the watch's authorisation; a signed-out user signs in first. */
    public void setAuthorizeForWatch(Context context, String deviceId,
            BaiduWalletForScancodeInterface.ISetAuthorizeCallback callback) {
        // With bad input, a toast shows only if there is a context to show it in, and false is
        // returned only if there is a callback to receive it.
        if (context == null || TextUtils.isEmpty(deviceId) || callback == null) {
            if (context != null)
                mainHandler.post(new InvalidParamsToast(this, context));
            if (callback != null)
                callback.onSetAuthorize(false);
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            // Toasts are posted to the main looper, so this method can be called from any thread.
            mainHandler.post(new NetworkErrorToast(this, context));
            callback.onSetAuthorize(false);
        } else if (!BaiduWallet.getInstance().isLogin()) {
            // A signed-out user goes to LoginTask on the main thread; it receives the device id
            // and the callback, and the callback is not called here.
            mainHandler.post(new LoginTask(this, context, deviceId, callback));
        } else {
            controller().setAuthorize(context, deviceId, callback);
        }
    }

    public boolean getAuthorizeForWatch(Context context, String deviceId) {
        return controller().getAuthorize(context, deviceId);
    }
}
