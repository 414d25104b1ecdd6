/*
 * Home screen of the account demo. It shows either a logged-out menu of login and registration
 * entries or a logged-in menu with the session's tokens and account tools, and onResume chooses
 * between them from SapiAccountManager's login state. onCreate inflates the layout, and setupViews
 * binds every row and gives it a listener that holds this activity, so rows reach methods here
 * such as relogin, deviceLogin, qrPcLogin or logout. Account-service calls report to callback
 * objects that also receive this activity. A receiver created in onCreate is registered in
 * onResume and unregistered in onPause, so it listens only while the screen is in the foreground.
 */
package com.baidu.sapi2.demo.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.demo.BaseActivity;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.sapi2.utils.enums.QrLoginAction;
import com.baidu.sapi2.utils.enums.SocialType;

import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends BaseActivity {

    private View normalLoginItem;

    private View smsLoginItem;

    private View normalRegItem;

    private View fastRegItem;

    private View quickUserRegItem;

    private View reloginItem;

    private View qrPcLoginItem;

    private View qrAppLoginItem;

    private View fillUprofileItem;

    private View deviceLoginItem;

    private View voiceLoginNewItem;

    private View voiceLoginItem;

    private View incompleteUserVoiceLoginItem;

    private View qqWebviewLoginItem;

    private View txWeiboWebviewLoginItem;

    private View sinaWeiboWebviewLoginItem;

    private View renrenWebviewLoginItem;

    private View sinaWeiboSsoLoginItem;

    private View weixinSsoLoginItem;

    private View userProfileItem;

    private View accountManagerItem;

    private View oauthItem;

    private View modifyPasswordItem;

    private View operationRecordItem;

    private View bindMobileItem;

    private View bindEmailItem;

    private View rebindMobileItem;

    private View rebindEmailItem;

    private View unbindMobileItem;

    private View unbindEmailItem;

    private View basicHeader;

    private View socialHeader;

    private View securityCenterHeader;

    private Button logoutButton;

    private LinearLayout accountInfoLayout;

    private TextView displayNameView;

    private TextView bdussView;

    private TextView uidView;

    private TextView ptokenView;

    private TextView stokenView;

    private TextView socialTypeView;

    /**
     * Copies of session values. showLoggedInState fills them by key and fills the info views from
     * them, and onResume sets them to null when nobody is logged in.
     */
    private String bduss;

    private String ptoken;

    private String stoken;

    private String uid;

    /**
     * Shared by relogin and deviceLogin. It stays null until one of them runs, which is why
     * dismissProgress checks for null.
     */
    ProgressDialog progressDialog;

    private String displayName;

    /**
     * Raw map from device id to the session uid, written when request 1002 returns OK. The device
     * id is the key, so a later result on the same device replaces the earlier uid.
     */
    Map sessionUids = new HashMap();

    /**
     * Built once in onCreate. onResume registers it for the silent-share action and onPause
     * unregisters it, so the two calls must stay paired.
     */
    private BroadcastReceiver sessionReceiver;

    /**
     * QR app login
     */
    private void qrAppLogin(Map<String, String> loginResult) {
        // 扫码+APP登陆
        SapiAccountManager.getInstance().getAccountService()
                .qrAppLogin(new QrLoginCallback(this), loginResult.get("sign"), QrLoginAction.LOGIN.getName());
    }

    /**
     * qr pc login
     */
    void qrPcLogin(Map<String, String> loginResult, QrLoginAction action) {
        // 取session
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        // Reads session.bduss, so a session must exist. onActivityResult reaches this call only
        // after isLogin returns true. The callback is also given the action, the parsed QR fields
        // and the session.
        SapiAccountManager.getInstance().getAccountService()
                .qrPcLogin(new QrPcLoginResultCallback(this, action, loginResult, session),
                        loginResult.get("sign"), action.getName(), session.bduss);
    }

    /**
     * 注销
     */
    final void logout() {
        // The manager logs out before the views switch, so the menu matches the new state once
        // this method returns.
        SapiAccountManager.getInstance().logout();
        showLoggedOutState();
    }

    private void setupTitle() {
        // 标题栏
        setBtnVisibility(View.INVISIBLE, View.INVISIBLE); // 首页隐藏返回按钮
        // The title is the app name followed by the configured environment's enum name with
        // "DOMAIN_" removed. For example, a constant named DOMAIN_X is shown as "(X)".
        setTitleText(String.format("%s (%s)", getString(R.string.sapi_app_name), SapiAccountManager.getInstance().getSapiConfiguration().environment.name().replace("DOMAIN_", "")));
    }

    private void bindAccountInfoViews() {
        // 登录信息
        accountInfoLayout = (LinearLayout) findViewById(R.id.sapi_account_info_li);
        // These text views receive the cached session values in showLoggedInState and are emptied
        // in showLoggedOutState.
        displayNameView = (TextView) findViewById(R.id.sapi_account_displayname);
        bdussView = (TextView) findViewById(R.id.sapi_account_bduss);
        uidView = (TextView) findViewById(R.id.sapi_account_uid);
        ptokenView = (TextView) findViewById(R.id.sapi_account_ptoken);
        stokenView = (TextView) findViewById(R.id.sapi_account_stoken);
        socialTypeView = (TextView) findViewById(R.id.sapi_account_social_type);
    }

    /**
     * Must run after setContentView, because every lookup here assumes the home layout is
     * inflated. A missing id gives null, and the setOnClickListener calls below would then throw a
     * NullPointerException.
     */
    private void bindItemViews() {

        // Header
        basicHeader = findViewById(R.id.sapi_home_list_header_basic);
        socialHeader = findViewById(R.id.sapi_home_list_header_social);
        securityCenterHeader = findViewById(R.id.sapi_home_list_header_security_center);

        // 登录
        normalLoginItem = findViewById(R.id.sapi_normal_login_li);

        smsLoginItem = findViewById(R.id.sapi_sms_login_li);

        // 注册
        normalRegItem = findViewById(R.id.sapi_normal_reg_li);

        // 快速注册
        fastRegItem = findViewById(R.id.sapi_normal_fastreg_li);

        // 快速用户注册
        quickUserRegItem = findViewById(R.id.sapi_normal_quick_user_reg_li);

        // 重新登录
        reloginItem = findViewById(R.id.sapi_normal_relogin_li);

        // 扫码pc登录
        qrPcLoginItem = findViewById(R.id.sapi_normal_qr_pclogin_li);

        // 扫码APP登录
        qrAppLoginItem = findViewById(R.id.sapi_normal_qr_applogin_li);

        // 设置用户名
        fillUprofileItem = findViewById(R.id.sapi_normal_fill_uprofile_li);

        // 设备登录
        deviceLoginItem = findViewById(R.id.sapi_normal_device_login_li);

        // 新版声纹登录
        voiceLoginNewItem = findViewById(R.id.sapi_normal_voice_login_new_li);

        // 声纹登录
        voiceLoginItem = findViewById(R.id.sapi_normal_voice_login_li);

        // 不完善用户怎么登录
        incompleteUserVoiceLoginItem = findViewById(R.id.sapi_normal_incomplete_user_voice_login_li);

        // qq网页登录
        qqWebviewLoginItem = findViewById(R.id.sapi_normal_qq_webview_login_li);

        // 腾讯微博网页登录
        txWeiboWebviewLoginItem = findViewById(R.id.sapi_normal_tx_weibo_webview_login_li);

        // 新浪微博网页登录
        sinaWeiboWebviewLoginItem = findViewById(R.id.sapi_normal_sina_weibo_webview_login_li);

        // 人人网网页登录
        renrenWebviewLoginItem = findViewById(R.id.sapi_normal_renren_webview_login_li);

        // 新浪免登录
        sinaWeiboSsoLoginItem = findViewById(R.id.sapi_normal_sina_weibo_sso_login_li);

        // 微信登录
        weixinSsoLoginItem = findViewById(R.id.sapi_normal_weixin_sso_login_li);

        // 我的资料
        userProfileItem = findViewById(R.id.sapi_user_profile);

        // 帐号管理
        accountManagerItem = findViewById(R.id.sapi_account_manger);

        // OAuth
        oauthItem = findViewById(R.id.sapi_oauth);

        // 修改密码
        modifyPasswordItem = findViewById(R.id.sapi_modify_passowrd);

        // 操作记录
        operationRecordItem = findViewById(R.id.sapi_operation_record);

        // 绑定手机
        bindMobileItem = findViewById(R.id.sapi_bind_widget_bind_mobile);

        // 绑定邮箱
        bindEmailItem = findViewById(R.id.sapi_bind_widget_bind_email);

        // 换绑手机
        rebindMobileItem = findViewById(R.id.sapi_bind_widget_rebind_mobile);

        // 换绑邮箱
        rebindEmailItem = findViewById(R.id.sapi_bind_widget_rebind_email);

        // 解绑手机
        unbindMobileItem = findViewById(R.id.sapi_bind_widget_unbind_mobile);

        // 解绑邮箱
        unbindEmailItem = findViewById(R.id.sapi_bind_widget_unbind_email);

        // 退出按钮
        logoutButton = (Button) findViewById(R.id.sapi_logout_btn);

        // Each row gets its own listener object built with this activity. Which method a row
        // finally triggers is decided inside its listener class, not here.
        normalLoginItem.setOnClickListener(new HomeLoginClickListener(this));

        smsLoginItem.setOnClickListener(new HomeSmsLoginClickListener(this));

        normalRegItem.setOnClickListener(new HomeRegisterClickListener(this));

        fastRegItem.setOnClickListener(new FastRegClickListener(this));

        quickUserRegItem.setOnClickListener(new QuickUserRegClickListener(this));

        reloginItem.setOnClickListener(new LogoutClickListener(this));

        qrPcLoginItem.setOnClickListener(new QrScanClickListener(this));

        qrAppLoginItem.setOnClickListener(new QrScanButtonClickListener(this));

        fillUprofileItem.setOnClickListener(new RefreshClickListener(this));

        deviceLoginItem.setOnClickListener(new HomeStatusClickListener(this));

        voiceLoginNewItem.setOnClickListener(new HomeVoiceCheckNewClickListener(this));

        voiceLoginItem.setOnClickListener(new HomeVoiceCheckClickListener(this));

        incompleteUserVoiceLoginItem.setOnClickListener(new HomeVoiceLoginClickListener(this));

        qqWebviewLoginItem.setOnClickListener(new HomeSocialQqClickListener(this));

        txWeiboWebviewLoginItem.setOnClickListener(new HomeSocialTencentWeiboClickListener(this));

        sinaWeiboWebviewLoginItem.setOnClickListener(new HomeSocialSinaWeiboClickListener(this));

        renrenWebviewLoginItem.setOnClickListener(new HomeSocialRenrenClickListener(this));

        sinaWeiboSsoLoginItem.setOnClickListener(new HomeSinaSsoClickListener(this));

        weixinSsoLoginItem.setOnClickListener(new HomeWeixinClickListener(this));

        userProfileItem.setOnClickListener(new HomeProfileClickListener(this));

        accountManagerItem.setOnClickListener(new HomeAccountMgrClickListener(this));

        oauthItem.setOnClickListener(new HomeLogoutClickListener(this));

        modifyPasswordItem.setOnClickListener(new HomeModifyPwdClickListener(this));

        operationRecordItem.setOnClickListener(new HomeOperationRecordClickListener(this));

        bindMobileItem.setOnClickListener(new HomeBindMobileClickListener(this));

        bindEmailItem.setOnClickListener(new HomeBindEmailClickListener(this));

        rebindMobileItem.setOnClickListener(new HomeRebindMobileClickListener(this));

        rebindEmailItem.setOnClickListener(new HomeRebindEmailClickListener(this));

        unbindMobileItem.setOnClickListener(new HomeUnbindMobileClickListener(this));

        // 解绑邮箱
        unbindEmailItem.setOnClickListener(new HomeUnbindEmailClickListener(this));

        // The logout button has its own listener. It is visible only in the logged-in state.
        logoutButton.setOnClickListener(new HomeSwitchAccountClickListener(this));

    }

    /**
     * Reads each value from the session by key and caches it in the fields before filling the
     * views. The row switches below mirror showLoggedOutState, except for device login, the three
     * voice rows, account manager and OAuth, which have the same setting in both states.
     */
    final void showLoggedInState() {
        // 保存数据
        displayName = SapiAccountManager.getInstance().getSession("displayname");
        ptoken = SapiAccountManager.getInstance().getSession("ptoken");
        stoken = SapiAccountManager.getInstance().getSession("stoken");
        bduss = SapiAccountManager.getInstance().getSession("bduss");
        uid = SapiAccountManager.getInstance().getSession("uid");

        // 主界面stuff
        accountInfoLayout.setVisibility(View.VISIBLE);
        logoutButton.setVisibility(View.VISIBLE);

        displayNameView.setText(displayName);
        bdussView.setText(bduss);
        ptokenView.setText(ptoken);
        stokenView.setText(stoken);
        uidView.setText(uid);
        // A social account whose social type is null leaves whatever text the view already had. A
        // non-social account always shows the fixed label.
        if (SapiAccountManager.getInstance().getSession().isSocialAccount()) {
            SocialType socialType = SapiAccountManager.getInstance().getSession().getSocialType();
            if (socialType != null) {
                socialTypeView.setText(socialType.getName());
            }
        } else {
            socialTypeView.setText("百度帐号");
        }

        // While logged in, the basic and social headers are hidden and only the security-center
        // header is shown.
        basicHeader.setVisibility(View.GONE);

        socialHeader.setVisibility(View.GONE);

        securityCenterHeader.setVisibility(View.VISIBLE);

        // Password, SMS and registration entries are hidden once a session exists.
        normalLoginItem.setVisibility(View.GONE);

        smsLoginItem.setVisibility(View.GONE);

        normalRegItem.setVisibility(View.GONE);

        fastRegItem.setVisibility(View.GONE);

        quickUserRegItem.setVisibility(View.GONE);

        // Relogin and PC QR login are shown only while logged in, because both read the current
        // session.
        reloginItem.setVisibility(View.VISIBLE);

        qrPcLoginItem.setVisibility(View.VISIBLE);

        qrAppLoginItem.setVisibility(View.GONE);

        fillUprofileItem.setVisibility(View.VISIBLE);

        deviceLoginItem.setVisibility(View.GONE);

        voiceLoginNewItem.setVisibility(View.VISIBLE);

        voiceLoginItem.setVisibility(View.VISIBLE);

        incompleteUserVoiceLoginItem.setVisibility(View.VISIBLE);

        // All social webview and SSO login entries are hidden while logged in.
        qqWebviewLoginItem.setVisibility(View.GONE);

        txWeiboWebviewLoginItem.setVisibility(View.GONE);

        sinaWeiboWebviewLoginItem.setVisibility(View.GONE);

        renrenWebviewLoginItem.setVisibility(View.GONE);

        sinaWeiboSsoLoginItem.setVisibility(View.GONE);

        weixinSsoLoginItem.setVisibility(View.GONE);

        // The account manager row is shown in both states, and OAuth stays hidden in both.
        accountManagerItem.setVisibility(View.VISIBLE);

        oauthItem.setVisibility(View.GONE);

        userProfileItem.setVisibility(View.VISIBLE);

        modifyPasswordItem.setVisibility(View.VISIBLE);

        operationRecordItem.setVisibility(View.VISIBLE);

        // Bind, rebind and unbind rows for mobile and email appear only in this state, next to the
        // security-center header.
        bindMobileItem.setVisibility(View.VISIBLE);

        bindEmailItem.setVisibility(View.VISIBLE);

        rebindMobileItem.setVisibility(View.VISIBLE);

        rebindEmailItem.setVisibility(View.VISIBLE);

        unbindMobileItem.setVisibility(View.VISIBLE);

        unbindEmailItem.setVisibility(View.VISIBLE);
    }

    /**
     * Clears only the views. The cached bduss, uid and token fields keep their values until
     * onResume nulls them, including right after logout.
     */
    private void showLoggedOutState() {
        // 主界面
        accountInfoLayout.setVisibility(View.GONE);

        // Every info text is emptied, so no token stays on screen after logout.
        logoutButton.setVisibility(View.GONE);

        displayNameView.setText("");
        bdussView.setText("");
        ptokenView.setText("");
        stokenView.setText("");
        uidView.setText("");
        socialTypeView.setText("");

        // The basic and social headers return, and the security-center header is hidden.
        basicHeader.setVisibility(View.VISIBLE);

        socialHeader.setVisibility(View.VISIBLE);

        securityCenterHeader.setVisibility(View.GONE);

        normalLoginItem.setVisibility(View.VISIBLE);

        smsLoginItem.setVisibility(View.VISIBLE);

        normalRegItem.setVisibility(View.VISIBLE);

        fastRegItem.setVisibility(View.VISIBLE);

        quickUserRegItem.setVisibility(View.VISIBLE);

        // Relogin, PC QR login and profile fill are hidden again, because they need a session. App
        // QR login becomes available.
        reloginItem.setVisibility(View.GONE);

        qrPcLoginItem.setVisibility(View.GONE);

        qrAppLoginItem.setVisibility(View.VISIBLE);

        fillUprofileItem.setVisibility(View.GONE);

        deviceLoginItem.setVisibility(View.GONE);

        voiceLoginItem.setVisibility(View.VISIBLE);

        voiceLoginNewItem.setVisibility(View.VISIBLE);

        incompleteUserVoiceLoginItem.setVisibility(View.VISIBLE);

        qqWebviewLoginItem.setVisibility(View.VISIBLE);

        txWeiboWebviewLoginItem.setVisibility(View.VISIBLE);

        sinaWeiboWebviewLoginItem.setVisibility(View.VISIBLE);

        renrenWebviewLoginItem.setVisibility(View.VISIBLE);

        sinaWeiboSsoLoginItem.setVisibility(View.VISIBLE);

        weixinSsoLoginItem.setVisibility(View.VISIBLE);

        accountManagerItem.setVisibility(View.VISIBLE);

        oauthItem.setVisibility(View.GONE);

        // Profile, password, operation-record and bind rows are hidden until the next login.
        userProfileItem.setVisibility(View.GONE);

        modifyPasswordItem.setVisibility(View.GONE);

        operationRecordItem.setVisibility(View.GONE);

        bindMobileItem.setVisibility(View.GONE);

        bindEmailItem.setVisibility(View.GONE);

        rebindMobileItem.setVisibility(View.GONE);

        rebindEmailItem.setVisibility(View.GONE);

        unbindMobileItem.setVisibility(View.GONE);

        unbindEmailItem.setVisibility(View.GONE);
    }

    /**
     * 重新登录
     */
    final void relogin() {
        // Takes the relogin credentials from the current session, so a session must exist. The row
        // is visible only in the logged-in state.
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        SapiAccount.ReloginCredentials reloginCredentials = session.getReloginCredentials();
        // The indeterminate dialog goes into the shared field so that dismissProgress can close it
        // later.
        progressDialog = ProgressDialog.show(HomeActivity.this, null, "重新登录中...", true);

        SapiAccountManager.getInstance().getAccountService()
                .relogin(new ReLoginCallback(this), reloginCredentials);
    }

    final void fillUserProfile() {
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        // Sends the session bduss. The result goes to a BindAccountCallback that holds this
        // activity.
        SapiAccountManager.getInstance().getAccountService()
                .fillUserProfile(new BindAccountCallback(this), session.bduss);
    }

    final void startFillProfile() {
        Intent fillUProfileIntent = new Intent(this, FillUProfileActivity.class);
        // Passes the session bduss and a simplified flag as extras, read directly from the session
        // object.
        fillUProfileIntent.putExtra("EXTRA_BDUSS", SapiAccountManager.getInstance().getSession().bduss);
        fillUProfileIntent.putExtra("EXTRA_SIMPLIFIED", true);
        startActivity(fillUProfileIntent);
    }

    /**
     * 设备信息登录
     */
    final void deviceLogin() {
        progressDialog = ProgressDialog.show(HomeActivity.this, null, "登录中...", true);
        // deviceLogin returns whether the request started. When it returns false, the dialog is
        // closed here at once and a toast suggests another login method.
        final boolean startStatus = SapiAccountManager.getInstance().getAccountService().deviceLogin(new LoginCallBack(HomeActivity.this));
        if (!startStatus) {
            dismissProgress();
            Toast.makeText(HomeActivity.this, "登录失败，请使用其他登录方式", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OAuth登录
     */
    final void oauthLogin() {
        String bduss;
        // Reads bduss by key from the session, while fillUserProfile reads the bduss field of the
        // SapiAccount object.
        bduss = SapiAccountManager.getInstance().getSession("bduss");
        SapiAccountManager.getInstance().getAccountService().oauth(new OAuthCallback(this), bduss);
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            // Closes the dialog only while it is showing and the activity is not finishing, so a
            // second call does nothing.
            if (progressDialog.isShowing() && !isFinishing()) progressDialog.dismiss();
        }
    }

    /**
     * 初始化
     */
    @Override
    protected void setupViews() {
        // The base setup runs first, then the title, then the account-info views, and last the
        // item rows with their listeners.
        super.setupViews();
        setupTitle();
        bindAccountInfoViews();
        bindItemViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Cancelled scans and other results are ignored.
        if (resultCode == RESULT_OK) {
            // 扫一扫
            if (requestCode == 1001) {
                // On a successful 1001 result, data is read without a null check. Text that does
                // not match the QR login schema shows a toast and stops here.
                String qrInfo = data.getStringExtra("result_text");
                if (!SapiUtils.isQrLoginSchema(qrInfo)) {
                    Toast.makeText(HomeActivity.this, "抱歉，您扫描的二维码有误，请重新扫描", Toast.LENGTH_SHORT).show();
                    return;
                }
                // login
                Map<String, String> loginResult = SapiUtils.parseQrLoginSchema(qrInfo);
                // "lp" selects the flow: "pc" runs the PC login with the NOTICE action when logged
                // in, and "app" runs the app login. A missing key or any other value does nothing.
                String mode = loginResult.get("lp");
                if ("pc".equals(mode) && SapiAccountManager.getInstance().isLogin()) {
                    // 扫码PC登录
                    qrPcLogin(loginResult, QrLoginAction.NOTICE);
                }
                if ("app".equals(mode)) {
                    // 扫码+APP登陆
                    qrAppLogin(loginResult);
                }
            }
            // Request 1002 stores the current session uid under this device's id.
            if (requestCode == 1002) {
                sessionUids.put(com.baidu.android.common.util.DeviceId.get(this), SapiAccountManager.getInstance().getSession("uid"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, because view binding looks up ids in it.
        setContentView(R.layout.layout_sapi_home);
        setupViews();
        // The receiver is only created here. Registration waits for onResume.
        sessionReceiver = new SilentShareReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Android throws IllegalArgumentException when unregisterReceiver gets a receiver that is
        // not registered. This call depends on the registration made in onResume.
        unregisterReceiver(sessionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login state is read again on every resume, so coming back from a login or logout screen
        // redraws the right menu.
        if (SapiAccountManager.getInstance().isLogin()) {
            showLoggedInState();
        } else {
            // With no login, the cached session copies are set to null before the views are
            // cleared.
            displayName = (null);
            bduss = (null);
            ptoken = (null);
            uid = (null);
            stoken = (null);
            showLoggedOutState();
        }
        // Registers for the silent-share action on each resume, matching the unregister in
        // onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.intent.action.SILENT_SHARE");
        registerReceiver(sessionReceiver, filter);
    }
}
