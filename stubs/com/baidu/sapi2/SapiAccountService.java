package com.baidu.sapi2;

import android.os.Handler;
import android.os.Looper;
import com.baidu.sapi2.callback.*;
import com.baidu.sapi2.dto.SetPopularPortraitDTO;
import com.baidu.sapi2.dto.VoiceCodeSetDTO;
import com.baidu.sapi2.result.*;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.callback.VoiceCheckCallback;
import com.baidu.sapi2.callback.VoiceLoginCallback;
import com.baidu.sapi2.dto.VoiceCheckDTO;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.QrAppLoginResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.VoiceCheckResult;
import com.baidu.sapi2.result.VoiceLoginResult;
import com.baidu.sapi2.result.VoiceRegResult;
import com.baidu.sapi2.shell.callback.SapiCallBack;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: the account requests. The service is not reachable, so every request is answered, on
 * the main thread, with a refusal: onStart, onFailure with the refusal's code and text, onFinish.
 */
public class SapiAccountService {
    private final Handler main = new Handler(Looper.getMainLooper());

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void refuse(final SapiCallback callback, final SapiResult result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                callback.onFailure(result);
                callback.onFinish();
            }
        });
    }

    /** Signs in with the device's credentials; answered as a system error. */
    @SuppressWarnings("rawtypes")
    public boolean deviceLogin(final SapiCallBack callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSystemError(SapiResult.RESULT_CODE_REFUSED);
            }
        });
        return true;
    }

    @SuppressWarnings("rawtypes")
    public void qrAppLogin(SapiCallback callback, String sign, String action) {
        refuse(callback, new QrAppLoginResult());
    }

    public void getUserInfo(GetUserInfoCallback callback, String bduss) {
        refuse(callback, new GetUserInfoResult());
    }

    public void voiceCheck(VoiceCheckCallback callback, VoiceCheckDTO dto) {
        refuse(callback, new VoiceCheckResult());
    }

    public void voiceCheck(VoiceCheckCallback callback, String bduss) {
        refuse(callback, new VoiceCheckResult());
    }

    public void voiceLogin(VoiceLoginCallback callback, String token, String uid) {
        refuse(callback, new VoiceLoginResult());
    }

    @SuppressWarnings("rawtypes")
    public void voiceReg(SapiCallback callback, String token, String bduss, String authSid, boolean resetVoice) {
        refuse(callback, new VoiceRegResult());
    }

    @SuppressWarnings("rawtypes")
    public void relogin(final SapiCallBack callback, SapiAccount.ReloginCredentials credentials) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSystemError(SapiResult.RESULT_CODE_REFUSED);
            }
        });
    }

    public void qrPcLogin(QrPcLoginCallback callback, String sign, String action, String bduss) {
        refuse(callback, new QrPcLoginResult());
    }

    @SuppressWarnings("rawtypes")
    public void oauth(SapiCallback callback, String bduss) {
        refuse(callback, new OAuthResult());
    }

    public void fillUserProfile(FillUserProfileCallback callback, String bduss) {
        refuse(callback, new FillUserProfileResult());
    }

    public void fillUsername(FillUsernameCallback callback, String bduss, String username) {
        refuse(callback, new FillUsernameResult());
    }

    public void getPopularPortraitsInfo(GetPopularPortraitsCallback callback, String bduss) {
        refuse(callback, new GetPopularPortraitsInfoResult());
    }

    public void setPopularPortrait(SetPopularPortraitCallback callback, SetPopularPortraitDTO dto) {
        refuse(callback, new SetPopularPortraitResult());
    }

    public void setPortrait(SetPortraitCallback callback, String bduss, byte[] image, String contentType) {
        refuse(callback, new SetPortraitResult());
    }

    public void voiceCodeSet(VoiceCodeSetCallback callback, VoiceCodeSetDTO dto) {
        refuse(callback, new VoiceCodeSetResult());
    }
}
