/*
 * Forwards the speaker recognizer's completion code to VoiceCheckNewActivity's handler as a
 * message with what 1001 and the int boxed as obj, so the handler deals with it.
 */
package com.baidu.sapi2.demo.activity;

import android.os.Message;

class VoiceCheckNewCompleteListener implements com.baidu.speech.speakerrecognition.recognizer.SpeakerRecognizer.CompletionCallback {

    final VoiceCheckNewActivity activity;

    VoiceCheckNewCompleteListener(VoiceCheckNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(int i) {
        // 将结果交给页面的 Handler 处理
        Message.obtain(activity.handler, 1001, i).sendToTarget();
    }

}
