/*
 * Drives the UI of a QR-code app login started from LoginActivity. onStart shows a progress dialog
 * and stores it in the activity's progressDialog field; onFinish dismisses it through the
 * activity; onSuccess and onFailure toast the outcome. Both outcome methods cast the result to
 * QrAppLoginResult, so the caller must deliver that type. Success also closes LoginActivity, while
 * failure leaves it open for another try.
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

class QrLoginCallback2 implements SapiCallback {

    final LoginActivity activity;

    QrLoginCallback2(LoginActivity activity) {
        this.activity = activity;
    }

    public void showLoginSuccess(QrAppLoginResult result) {

        SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
        // The location joins country, province and city with no separator and skips any that are
        // empty; for example, country 中国, no province and city 北京 give 中国北京.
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

        String msg;

        // A non-empty location is inserted after 在; otherwise the message names no place.
        if (!TextUtils.isEmpty(location)) {
            msg = String.format("您的帐号%s%s登录成功！", sapiAccount.displayname, "在" + location);
        } else {
            msg = String.format("您的帐号%s%s登录成功！", sapiAccount.displayname, "");
        }

        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

        activity.finish();
    }

    public void showLoginFailure(QrAppLoginResult result) {
        // Shows the message followed by the code; for example, message x and code -1 give x(-1).
        String msg = String.format("%s(%d)", result.getResultMsg(),result.getResultCode());
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(SapiResult result) {
        showLoginFailure((QrAppLoginResult) result);
    }

    @Override
    public void onFinish() {
        activity.dismissProgressDialog();
    }

    @Override
    public void onStart() {
        activity.progressDialog = ProgressDialog.show(activity, null, "登录中", true);
    }

    @Override
    public void onSuccess(SapiResult result) {
        showLoginSuccess((QrAppLoginResult) result);
    }

}
