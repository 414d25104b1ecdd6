/*
 * Passes the recognizer's completion code to the activity's handler as message 1001, with the code
 * boxed in obj, so the result is handled on the handler's thread.
 */
package com.baidu.sapi2.demo.activity;

import android.os.Message;

class VoiceSetupRecognizerCallback implements
        com.baidu.speech.speakerrecognition.recognizer.SpeakerRecognizer.CompletionCallback {

    final VoiceSetupNewActivity activity;

    VoiceSetupRecognizerCallback(VoiceSetupNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(int ret) {
        Message.obtain(activity.handler, 1001, ret).sendToTarget();
    }
}
