/*
 * Reports a QR-code app login to HomeActivity: onStart shows a progress dialog in the activity's
 * progressDialog field, and onFinish removes it through dismissProgress. Success switches to the
 * logged-in state and toasts a greeting with the session's display name and, when known, the login
 * location. Failure toasts the message with its code.
 */
package com.baidu.sapi2.demo.activity;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.QrAppLoginResult;
import com.baidu.sapi2.result.SapiResult;

class QrLoginCallback implements SapiCallback {
    final HomeActivity activity;

    QrLoginCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.progressDialog = ProgressDialog.show(activity, null, "登录中", true);
    }

    @Override
    public void onFinish() {
        activity.dismissProgress();
    }

    public void showLoginSuccess(QrAppLoginResult result) {
        activity.showLoggedInState();
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        // The location is the non-empty parts of country, province and city joined without
        // separators; country A, province B and an empty city give AB. A null result leaves it
        // empty.
        String location = "";
        if (result != null) {
            if (!TextUtils.isEmpty(result.country)) {
                location += result.country;
            }
            if (!TextUtils.isEmpty(result.province)) {
                location += result.province;
            }
            if (!TextUtils.isEmpty(result.city)) {
                location += result.city;
            }
        }
        String tip;
        // With a location, the text puts 在 followed by the location after the display name;
        // without one, the middle part is an empty string.
        if (!TextUtils.isEmpty(location)) {
            tip = String.format("您的帐号%s%s登录成功！", session.displayname, "在" + location);
        } else {
            tip = String.format("您的帐号%s%s登录成功！", session.displayname, "");
        }
        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(SapiResult result) {
        QrAppLoginResult qrAppLoginResult = (QrAppLoginResult) result;
        showLoginSuccess(qrAppLoginResult);
    }

    public void showLoginFailure(QrAppLoginResult result) {
        Toast.makeText(activity, String.format("%s(%d)", result.getResultMsg(), result.getResultCode()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(SapiResult result) {
        QrAppLoginResult qrAppLoginResult = (QrAppLoginResult) result;
        showLoginFailure(qrAppLoginResult);
    }
}
