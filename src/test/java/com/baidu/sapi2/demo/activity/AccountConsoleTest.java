/*
 * Drives the demo's account screens under Robolectric, using the shared SapiAccountManager
 * singleton. Tests sign in by passing a built account to validate or addLoginAccount. They build
 * activities with setup and check views, started intents and session values. Started activities
 * are read back with shadowOf(...).getNextStartedActivity, which takes one queued intent per call.
 */
package com.baidu.sapi2.demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.result.VoiceCodeSetResult;
import com.baidu.sapi2.demo.activity.accountmgr.AccountMgrActivity;
import com.baidu.sapi2.demo.standard.R;
import com.baidu.sapi2.demo.standard.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountConsoleTest {

    /**
     * Runs after every test; the manager is a singleton, so saved accounts would otherwise leak
     * into later tests and break their signed-out checks.
     */
    @After
    public void signOut() {
        SapiAccountManager manager = SapiAccountManager.getInstance();
        for (SapiAccount account : manager.getLoginAccounts()) {
            manager.removeLoginAccount(account);
        }
    }

    /**
     * uid, displayname and username are set from the two arguments, and bduss is derived from the
     * uid, e.g. uid 1 gives bduss-1.
     */
    private static SapiAccount account(String uid, String name) {
        SapiAccount account = new SapiAccount();
        account.uid = uid;
        account.displayname = name;
        account.username = name;
        account.bduss = "bduss-" + uid;
        return account;
    }

    @Test
    public void consoleRowsStartTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Signed out, the login row shows and the relogin row is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.sapi_normal_login_li).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.sapi_normal_relogin_li).getVisibility());
        Object[][] rows = {
                {R.id.sapi_normal_login_li, LoginActivity.class},
                {R.id.sapi_sms_login_li, SmsLoginActivity.class},
                {R.id.sapi_normal_reg_li, RegisterActivity.class},
                {R.id.sapi_normal_fastreg_li, FastRegActivity.class},
                {R.id.sapi_normal_quick_user_reg_li, QuickUserRegActivity.class},
                {R.id.sapi_normal_voice_login_new_li, VoiceCheckNewActivity.class},
                {R.id.sapi_normal_voice_login_li, VoiceCheckActivity.class},
                {R.id.sapi_normal_qq_webview_login_li, SocialLoginActivity.class},
                {R.id.sapi_normal_sina_weibo_sso_login_li, SinaSSOLoginActivity.class},
                {R.id.sapi_normal_weixin_sso_login_li, WXEntryActivity.class},
                {R.id.sapi_account_manger, AccountMgrActivity.class},
                {R.id.sapi_modify_passowrd, ModifyPwdActivity.class},
                {R.id.sapi_operation_record, OperationRecordActivity.class},
                {R.id.sapi_bind_widget_bind_mobile, BindWidgetActivity.class},
        };
        // Reading the next started intent right after each click pairs every row with its own
        // intent, and the simple name in the null message tells which row started nothing.
        for (Object[] row : rows) {
            home.findViewById((Integer) row[0]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertNotNull(((Class<?>) row[1]).getSimpleName(), started);
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void pcSignInCodeScannedSignedOutIsLeftAlone() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the PC sign-in needs a session to confirm with; signed out, the scan changes nothing
        home.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("result_text", "https://qr.example/?cmd=login&lp=pc&sign=s1"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.sapi_normal_login_li).getVisibility());
    }

    @Test
    public void verifiedSidReachesTheVoiceSetupThroughTheCodePage() {
        VoiceCheckNewActivity check = Robolectric.buildActivity(VoiceCheckNewActivity.class).setup().get();
        // Request code 1002 with an EXTRA_AUTH_SID extra delivers the verified sid; the activity
        // this starts is captured and used as the intent for the code page.
        check.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("EXTRA_AUTH_SID", "sid-1"));
        Intent codePage = shadowOf(check).getNextStartedActivity();
        VoiceCodeSetActivity codeSet = Robolectric.buildActivity(VoiceCodeSetActivity.class, codePage).setup().get();
        // The success handler is invoked directly with an empty result. The next activity must
        // carry the sid under the lower-case extra_auth_sid key, so sid-1 is passed from one key
        // to the other.
        new VoiceCodeSetResultCallback(new VoiceCodeSetClickListener(codeSet)).handleSuccess(new VoiceCodeSetResult());
        assertEquals("sid-1", shadowOf(codeSet).getNextStartedActivity().getStringExtra("extra_auth_sid"));
    }

    @Test
    public void eachScreenOpensWithItsViewsSignedOut() {
        Object[][] screens = {
                {SmsLoginActivity.class, R.id.sapi_webview},
                {RegisterActivity.class, R.id.sapi_webview},
                {QuickUserRegActivity.class, R.id.sapi_webview},
                {SinaSSOLoginActivity.class, R.id.sapi_webview},
                {ModifyPwdActivity.class, R.id.sapi_webview},
                {OperationRecordActivity.class, R.id.sapi_webview},
                {UniteBindActivity.class, R.id.title},
                {AccountMgrActivity.class, R.id.account_list},
                {ImagePickerActivity.class, R.id.pop_layout},
                {VoiceCheckNewActivity.class, R.id.btn_finish},
                {VoiceCodeSetActivity.class, R.id.btn_voice_number_next},
                {VoiceSetupNewActivity.class, R.id.voice_setup_new_record_btn},
                {VoiceLoginNewActivity.class, R.id.voice_login_new_record_btn},
                {BindWidgetActivity.class, R.id.sapi_webview},
                {FillUProfileActivity.class, R.id.sapi_webview},
                {FillUnameActivity.class, R.id.username},
        };
        // This loop runs signed out: each screen must build and inflate the listed view.
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0]).setup().get();
            assertNotNull(((Class<?>) screen[0]).getSimpleName(), activity.findViewById((Integer) screen[1]));
        }
        // The profile and image recommendation screens are built only after an account is
        // validated. The profile shows alice, the name given to both displayname and username.
        SapiAccountManager.getInstance().validate(account("1", "alice"));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals("alice", ((TextView) profile.findViewById(R.id.sapi_username)).getText().toString());
        ImageRecommendActivity recommend = Robolectric.buildActivity(ImageRecommendActivity.class).setup().get();
        assertNotNull(recommend.findViewById(R.id.sapi_image_recommend_gridView));
    }

    @Test
    public void accountManagerListsSwitchesAndDeletesSavedAccounts() {
        SapiAccountManager manager = SapiAccountManager.getInstance();
        manager.addLoginAccount(account("1", "alice"));
        manager.addLoginAccount(account("2", "bob"));
        // Validating the first saved account makes alice current, so row 0 shows the
        // current-account icon.
        manager.validate(manager.getLoginAccounts().get(0));

        AccountMgrActivity activity = Robolectric.buildActivity(AccountMgrActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.account_list);
        // Two saved accounts give a count of 3, so the adapter has one row beyond the accounts.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("alice", ((TextView) first.findViewById(R.id.label_username)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.icon_cur_account).getVisibility());

        // Clicking row 1 switches the session to bob, uid 2.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("2", manager.getSession("uid"));

        // The right title button is pressed before the unbind button in row 1. After the unbind,
        // one account is left and the session uid is back to 1.
        activity.findViewById(R.id.title_btn_right).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_unbind).performClick();
        assertEquals(1, manager.getLoginAccounts().size());
        assertEquals("1", manager.getSession("uid"));
    }

    /**
     * NATIVE graphics mode makes Bitmap compression and decoding run for real, so the JPEG's byte
     * length and dimensions can be checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void portraitCropMakesThe160PixelJpegTheUploadTakes() {
        SapiAccountManager.getInstance().validate(account("1", "alice"));
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        // A 640x480 input, which is not square, must come out as a 160x160 JPEG of at most 104857
        // bytes.
        byte[] jpeg = new PortraitUploadTask(activity).compressBitmap(photo);
        assertTrue(jpeg.length <= 104857);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(160, decoded.getWidth());
        assertEquals(160, decoded.getHeight());
    }

    @Test
    public void refusedRequestShowsItsMessage() {
        SapiAccountManager.getInstance().validate(account("1", "alice"));
        FillUnameActivity activity = Robolectric.buildActivity(FillUnameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText("alice2");
        // Idling the main looper runs the work queued on the main thread after the click, so the
        // toast has been shown before it is read.
        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal's message is shown as a toast, and the activity stays open instead of
        // finishing.
        assertEquals("登录服务不可用(-202)", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
