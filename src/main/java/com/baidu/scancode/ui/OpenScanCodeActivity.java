/*
 * Screen where the user accepts the scan-code protocol and opens scan-code payment. onCreate reads
 * three values from the intent: the open type, a flag saying whether the result goes back to a
 * caller, and a device id. Tapping next checks the payment password at once for most types. For
 * types 65231 and 65232 it first fetches and stores user info, then verifies the password or asks
 * the user to set one. submitOpen sends the open request. On success the screen either posts a
 * true result event or opens ShowCodeActivity, and then it finishes. Pressing back posts a false
 * result.
 */
package com.baidu.scancode.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.paysdk.beans.PayBeanFactory;
import com.baidu.paysdk.beans.UserInfoBean;
import com.baidu.paysdk.datamodel.DirectPayContentResponse;
import com.baidu.paysdk.storage.PayDataCache;
import com.baidu.scancode.beans.OpenScanCodeBean;
import com.baidu.scancode.beans.ScanCodeBeanFactory;
import com.baidu.scancode.datamodel.OpenScanCodeResponse;
import com.baidu.wallet.base.controllers.PasswordController;
import com.baidu.wallet.base.widget.BdActionBar;
import com.baidu.wallet.core.beans.BeanConstants;
import com.baidu.wallet.core.eventbus.EventBus;
import com.baidu.wallet.core.plugins.pluginfake.PluginBeanActivity;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

public class OpenScanCodeActivity extends PluginBeanActivity implements
        View.OnClickListener {

    private boolean openFromActivity = false; //为 true 时开通成功后回传结果，否则显示二维码界面

    Button nextButton;

    /**
     * This defaults to 65233 when the intent has no openScanCodeKey. Only 65231 and 65232 lead
     * onNextClicked to the user-info path.
     */
    private int openType;

    private String deviceId = ""; //百度手表设备 id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.layout(mAct, "wallet_scancode_open_view"));
        // bindViews must run before setupProtocolText, which uses nextButton and protocolCheckBox
        // right away.
        bindViews();
        setupProtocolText();
        initActionBar("pay_code_tips");
        openType = mAct.getIntent().getIntExtra("openScanCodeKey",
                65233);

        openFromActivity = mAct.getIntent().getBooleanExtra("openScanCodeActivityFromKey", false);
        // The device id is passed on unchanged to ShowCodeActivity when the code screen opens.
        deviceId = mAct.getIntent().getExtras().getString("baiduwatch_deviceid_key");
    }

    private TextView protocolText;

    private CheckBox protocolCheckBox;

    private void bindViews() {
        protocolText = (TextView) findViewById(ResUtils.id(mAct,
                "ebpay_protocol_text"));
        protocolCheckBox = (CheckBox) findViewById(ResUtils.id(mAct,
                "ebpay_protocol"));
        nextButton = (Button) findViewById(ResUtils.id(mAct,
                "next_btn"));
    }

    @Override
    public void onClick(View v) {

        if (v == nextButton) {
            onNextClicked();
        }

    }

    private UserInfoBean userInfoBean;

    private void onNextClicked() {
        // Example: the default 65233 matches neither 65232 nor 65231, so the password is checked
        // at once. 65231 or 65232 go through requestUserInfo first.
        if (65232 != openType
        && 65231 != openType) {
        	checkPassword();
        } else {
        	requestUserInfo();
        }
    }

    /**
     * Shows the progress dialog, which handleResponse or handleFailure dismisses, then sends the
     * password with bean 53249; this activity receives the result.
     */
    final void submitOpen(String password) {
        GlobalUtils.safeShowDialog(mAct, 0, "");
        OpenScanCodeBean bean = (OpenScanCodeBean) ScanCodeBeanFactory.getInstance().getBean(mAct, 53249,TAG);
        bean.setPassword(password);
        bean.setResponseCallback(this);
        bean.execBean();
    }

    private void setupProtocolText() {
        SpannableString ss = new SpannableString(ResUtils.getString(getActivity(),"scan_code_protocol"));

        // The first two characters are greyed and the last 12 become a link through
        // ProtocolClickSpan, so the protocol string needs at least 12 characters.
        ss.setSpan(new ForegroundColorSpan(ResUtils.getColor(getActivity(),"bd_wallet_text_gray_color")), 0, 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ProtocolClickSpan(this), ss.length() - 12, ss.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (null != protocolText) {
            protocolText.setEnabled(true);
            // Without LinkMovementMethod, taps on the click span would do nothing.
            protocolText.setMovementMethod(LinkMovementMethod.getInstance());
            protocolText.setText(ss);
        }
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(true);
        protocolCheckBox.setChecked(true);
        protocolCheckBox.setOnCheckedChangeListener(new ProtocolCheckedListener(
                this));
    }


    final void setupPassword() {
        PasswordController.getPassWordInstance().setPasswdByUser(mAct,
                new PasswordSetCallback(this));
    }

    /*
     * 按扫码付款类型校验支付密码
     */
    private void checkPassword() {
    	// This check passes the from_b_sao_c_type type, unlike the plain check in verifyPassword.
    	PasswordController.getPassWordInstance().checkPwd(mAct,"from_b_sao_c_type",
                new PasswordCheckWithTypeCallback(this));
    }

    private final static String TAG = OpenScanCodeActivity.class
            .getSimpleName();

    /*
     * 显示二维码界面
     */
    private void startShowCodeActivity() {
        Intent intent = new Intent(mAct, ShowCodeActivity.class);
        intent.putExtra("baiduwatch_deviceid_key", deviceId);
        // The plugin load flag is 0 when the scan-code module runs as a plugin and 2 otherwise.
        intent.putExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", BeanConstants.isScanCodePlugin? 0 : 2);
        intent.putExtra("scancodefromkey", true);
        startActivity(intent);
    }

    /**
     * Runs after the user-info response is stored. An account with a mobile password verifies it,
     * and any other account is sent to set one.
     */
    private void checkOrSetPassword() {
        // 账号是否设置过密码
        if (PayDataCache.getInstance().hasMobilePwd()) {
            verifyPassword();
        } else {
            setupPassword();
        }
    }

    private void verifyPassword() {
        PasswordController.getPassWordInstance().checkPwd(mAct,
                new PasswordCheckCallback(this));
    }

    private void requestUserInfo() {

        GlobalUtils.safeShowDialog(mAct, 0, "");
        // The user-info bean is created once and reused on later taps.
        if (null == userInfoBean) {
            userInfoBean = (UserInfoBean) PayBeanFactory.getInstance()
                    .getBean(mAct, 6, TAG);
        }
        userInfoBean.setResponseCallback(this);
        userInfoBean.execBean();
    }

    @Override
    public void handleFailure(int bid, int errCode, String errMsg) {
        // Dismisses the dialog before the base handling and the error toast, so a failed request
        // never leaves the spinner showing.
        GlobalUtils.safeDismissDialog(mAct, 0);
        super.handleFailure(bid, errCode, errMsg);
        GlobalUtils.toast(mAct, errMsg);
    }

    @Override
    public void handleResponse(int id, Object data, String msg) {
        // The progress dialog is dismissed for every response before the code checks which request
        // it was.
        GlobalUtils.safeDismissDialog(mAct, 0);

        // Id 6 is the user-info request from requestUserInfo. Its user and easypay data are
        // decrypted and the response is stored before the password step.
        if (id == 6) {
            GlobalUtils.safeDismissDialog(mAct, -1);

            DirectPayContentResponse directPay = (DirectPayContentResponse) data;
            directPay.user.decrypt();
            directPay.pay.easypay.decrypt();
            directPay.storeResponse(mAct);
            checkOrSetPassword();
        } else if (data instanceof OpenScanCodeResponse) {
            if (openFromActivity) {
                // Reports true on the same key that onBackPressed uses to report false.
                postEvent("ev_scancode_BaiduWalletServiceControllerForScancode_for_result", true);
                finish();
            } else {
                startShowCodeActivity();
                finish();
            }

        }
    }

    @Override
    public void initActionBar(String title) {
        BdActionBar mBdActionBar = (BdActionBar) findViewById(ResUtils.id(
                getActivity(), "bdactionbar"));
        if (mBdActionBar != null) {
            mBdActionBar.setTitle(ResUtils.string(getActivity(), title));
            mBdActionBar.setLeftZoneOnClickListener(new ActionBarBackListener(
                    this));
        }
    }

    @Override
    public boolean onBackPressed() {
        postEvent("ev_scancode_BaiduWalletServiceControllerForScancode_for_result", false);
        return super.onBackPressed();
    }

    public void postEvent(String key, Object value) {
        EventBus eventBus = EventBus.getInstance();
        // Event is an inner class of EventBus, so it is created through the bus instance.
        eventBus.post(eventBus.new Event(key, value));
    }
}
