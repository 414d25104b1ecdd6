/*
 * Forwards the speaker recognizer's completion code to activity.handler as a message with what
 * 1001 and the boxed code as obj, so the handler's thread deals with it.
 */
package com.baidu.sapi2.demo.activity;

import android.os.Message;

class VoiceGuideCompleteCallback implements com.baidu.speech.speakerrecognition.recognizer.SpeakerRecognizer.CompletionCallback {

    final VoiceGuideActivity activity;

    VoiceGuideCompleteCallback(VoiceGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(int res) {
        Message.obtain(activity.handler, 1001, res).sendToTarget();
    }

}
