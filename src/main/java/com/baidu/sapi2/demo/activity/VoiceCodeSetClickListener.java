/*
 * Submits the chosen voice code length for the signed-in account. It builds a VoiceCodeSetDTO from
 * the session bduss and the activity's digitCount and sends it, and VoiceCodeSetResultCallback
 * handles the reply.
 */
package com.baidu.sapi2.demo.activity;

import android.view.View;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.dto.VoiceCodeSetDTO;

class VoiceCodeSetClickListener implements View.OnClickListener {

    final VoiceCodeSetActivity activity;

    VoiceCodeSetClickListener(VoiceCodeSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        VoiceCodeSetDTO voiceCodeSetDTO = new VoiceCodeSetDTO();
        SapiAccountManager accountManager = SapiAccountManager.getInstance();

        // 获取当前登录的bduss
        voiceCodeSetDTO.bduss = accountManager.getSession("bduss");
        // digitCount is read at click time, so the latest selection on the page is sent.
        voiceCodeSetDTO.voiceCode = activity.digitCount;
        accountManager.getAccountService().voiceCodeSet(new VoiceCodeSetResultCallback(this), voiceCodeSetDTO);
    }

}
