/*
 * Callbacks that a SpeakerRecognizer delivers. Upload and verify results arrive through its
 * main-looper handler, while onRecordStart, onCancel and onError are called directly from the
 * thread that triggers them.
 */
package com.baidu.speech.speakerrecognition;

import com.baidu.speech.speakerrecognition.recognizer.RecognitionResult;

public abstract interface SpeakerRecognizerListener
{
  public abstract void onVerifyStart(SpeakerRecognizer recognizer);

  /**
   * segment is the request's segment after MiscUtils.decrement.
   */
  public abstract void onUploadSignUpAudioStart(SpeakerRecognizer recognizer, int segment);

  public abstract void onUploadSignUpAudioFinish(SpeakerRecognizer recognizer, int segment, RecognitionResult result);

  public abstract void onVerifyComplete(SpeakerRecognizer recognizer, boolean verified, RecognitionResult result);

  public abstract void onRecordStart(SpeakerRecognizer recognizer);

  public abstract void onRecordFinish(SpeakerRecognizer recognizer);

  public abstract void onCancel(SpeakerRecognizer recognizer);

  public abstract void onError(SpeakerRecognizer recognizer, RecognitionResult result);
}
