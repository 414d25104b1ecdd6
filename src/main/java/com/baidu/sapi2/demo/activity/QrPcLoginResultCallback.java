/*
 * Receives the outcome of one QR login request for a PC page and turns it into feedback on the
 * home screen. onStart stores a progress dialog in the activity's progressDialog field, and
 * onFinish asks the activity to dismiss it. onFailure, onIncompleteUser and onBdussExpired each
 * show a toast with the message and the code. onSuccess is routed by the action fixed at
 * construction. For NOTICE, a non-cancelable dialog lets the user choose, and its two listeners
 * call the activity's qrPcLogin again with the same map and either LOGIN or CANCEL.
 */
package com.baidu.sapi2.demo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.QrPcLoginCallback;
import com.baidu.sapi2.result.QrPcLoginResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.utils.enums.QrLoginAction;

import java.util.Map;

/**
 * 首页(仅内部使用)
 */
class QrPcLoginResultCallback extends QrPcLoginCallback {

    final HomeActivity activity;
    final QrLoginAction action;
    /**
     * The map is kept only so the dialog listeners can hand it back to qrPcLogin. The account's
     * displayname fills the LOGIN success message.
     */
    final Map map;
    final SapiAccount account;

    QrPcLoginResultCallback(HomeActivity activity, QrLoginAction action, Map map, SapiAccount account) {
        this.activity = activity;
        this.action = action;
        this.map = map;
        this.account = account;
    }

    /**
     * All three toast helpers format the result as the message followed by the code in
     * parentheses. For example, message ok with code 0 becomes ok(0).
     */
    public void showSuccessToast(QrPcLoginResult result) {
        Toast.makeText(activity, String.format("%s(%d)", result.getResultMsg(), result.getResultCode()), Toast.LENGTH_SHORT).show();
    }

    public void showIncompleteToast(QrPcLoginResult result) {
        Toast.makeText(activity, String.format("%s(%d)", result.getResultMsg(), result.getResultCode()), Toast.LENGTH_SHORT).show();
    }

    public void showFailureToast(QrPcLoginResult result) {
        Toast.makeText(activity, String.format("%s(%d)", result.getResultMsg(), result.getResultCode()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Chooses on the action given at construction, not on anything in the result. Any other action
     * value shows nothing.
     */
    public void handleLoginAction(QrPcLoginResult result) {
        switch (action) {
            case LOGIN:
                // Country, province and city are appended in that order, and each is skipped when
                // empty. A null result leaves location empty. For example, country X, an empty
                // province and city Y give XY.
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

                String msg = "";
                // With a location, 在 plus the location is inserted after the display name. Without
                // one, an empty string takes its place, so the same sentence works in both cases.
                if (!TextUtils.isEmpty(location)) {
                    msg = String.format("您的帐号%s%s登录成功！", account.displayname, "在" + location);
                } else {
                    msg = String.format("您的帐号%s%s登录成功！", account.displayname, "");
                }

                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                break;
            case CANCEL:
                Toast.makeText(activity, "操作已取消", Toast.LENGTH_SHORT).show();
                break;
            case NOTICE:
                // The dialog is built only while the activity is not finishing, because showing a
                // dialog on a finishing activity can fail.
                if (!activity.isFinishing()) {
                    // The name shown here comes from the session, with an empty default, not from
                    // the account field that the LOGIN branch uses.
                    String displayName = SapiAccountManager.getInstance().getSession("displayname", "");
                    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("提示")
                            .setMessage(String.format("您的帐号%s即将登录百度网页版，如非本人操作，请您取消", displayName))
                            .setPositiveButton("确认", new QrConfirmDialogListener(this))
                            .setNegativeButton("取消", new QrCancelDialogListener(this)).create();

                    // Neither the back key nor an outside touch closes the dialog, so the user
                    // must pick one of the two buttons, each of which calls qrPcLogin.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                break;
        }
    }

    @Override
    public void onBdussExpired(SapiResult result) {
        // The cast requires the result to be a QrPcLoginResult. Any other SapiResult subtype would
        // throw ClassCastException, and the same holds for the other three result methods.
        showSuccessToast((QrPcLoginResult) result);
    }

    @Override
    public void onFailure(SapiResult result) {
        showFailureToast((QrPcLoginResult) result);
    }

    @Override
    public void onFinish() {
        activity.dismissProgress();
    }

    @Override
    public void onIncompleteUser(SapiResult result) {
        showIncompleteToast((QrPcLoginResult) result);
    }

    @Override
    public void onStart() {
        // The dialog is stored on the activity so that dismissProgress in onFinish can close it.
        // Its text depends on whether the action is LOGIN, and the final true makes it
        // indeterminate.
        activity.progressDialog = ProgressDialog.show(activity, null,
                action == QrLoginAction.LOGIN ? "登录中" : "加载中", true);
    }

    @Override
    public void onSuccess(SapiResult result) {
        handleLoginAction((QrPcLoginResult) result);
    }
}
