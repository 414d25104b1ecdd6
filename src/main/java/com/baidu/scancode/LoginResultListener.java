/*
 * Login result handler for a LoginTask. On failure it toasts the login-failed string and reports
 * false to the task's callback. On success it saves the login data and calls setAuthorize again
 * with the task's context, key and callback.
 */
package com.baidu.scancode;

import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

class LoginResultListener implements ILoginBackListener {
    final LoginTask request;

    LoginResultListener(LoginTask l) {
        request = l;
    }

    @Override
    public void onFail(int resultCode, String resultDesc) {
        GlobalUtils.toast(request.context,
                ResUtils.getString(request.context, "wallet_base_login_fail"));
		request.callback.onSetAuthorize(false);
	}

	@Override
	public void onSuccess(int loginType, String userName) {
		AccountManager.getInstance(request.context).saveBdussOrToken(
				loginType, userName);
		// Fetches the controller singleton when the BaiduWalletForScancode instance has none yet,
		// so the retry always has a controller to call.
		if (request.scancode.controller == null)
			request.scancode.controller = BaiduWalletServiceControllerForScancode
					.getInstance();
		request.scancode.controller.setAuthorize(request.context, request.key,
                request.callback);
    }
}
