/*
 * Records about one second of audio and reports through CompletionCallback whether its second half
 * is loud enough to count as voice. start() builds a new AudioRecorder with a RecorderListener
 * that appends each chunk; at 32000 bytes it stops the recorder and runs detectVoice on a new
 * thread. Reported codes are 1 for voice, 0 for quiet, -1 for too little audio, -100 when the
 * recorder ends abnormally, -101 when started after cancel(), or the recorder's error code. A
 * callback must be set before start(), since the error paths call it directly.
 */
package com.baidu.speech.speakerrecognition.recognizer;

import com.baidu.speech.speakerrecognition.audio.AudioChunk;
import com.baidu.speech.speakerrecognition.audio.AudioCollectorListener;
import com.baidu.speech.speakerrecognition.audio.AudioRecorder;
import com.baidu.speech.speakerrecognition.utility.MiscUtils;

public class SpeakerRecognizer {
  private AudioRecorder recorder;
  private byte[] audioBuffer;
  private int collectedBytes = 0;
  private volatile boolean cancelled = false;
  private CompletionCallback callback ;
  /**
   * In dB of mean sample energy; a steady amplitude of about 1800 gives 10 * log10(1800 * 1800) ≈
   * 65.1, just above it.
   */
  private int threshold = 65;
  public interface CompletionCallback 
  {
      public void onComplete(int detectedResult);
  }
  
  public void setCallback(CompletionCallback callback) {
      
      this.callback = callback;
  }
  
  private class RecorderListener implements AudioCollectorListener {
    private volatile boolean reported = false;
    @Override
    public void onRecordingStarted(AudioRecorder recorder) {}
    @Override
    public void onRecordingError(int errorCode) {
      callback.onComplete(errorCode);
    }
    @Override
    public void onRecordingEnded(AudioRecorder recorder, boolean normalEnd) {
      if (!normalEnd) {
        callback.onComplete(-100);
      }
    }
    @Override
    public void onAudioChunk(AudioRecorder recorder, AudioChunk chunk) {
      if (cancelled || reported) {
        return;
      }
      Logger.logVerbose("call back size: " + chunk.data.length);
      collectedBytes += chunk.data.length;
      audioBuffer = MiscUtils.concat(audioBuffer, chunk.data);
      // 32000 bytes is 16000 samples, one second at 16 kHz, exactly what detectVoice needs.
      if (collectedBytes >= 32000) {
        // The immediate stop ends further chunks; detection runs on its own thread instead of the
        // recorder's.
        SpeakerRecognizer.this.recorder.stopRecording(true);
        new Thread(){
          @Override
          public void run() {
            int detectedResult = detectVoice(MiscUtils.toShortArray(audioBuffer));
            if (!cancelled && !reported && callback != null) {
              // Setting reported first means later chunks are dropped and only one result is
              // reported.
              reported = true;
              callback.onComplete(detectedResult); 
            }
          }
        }.start();
      }
    }
  }
  
  // Mean energy of samples 8000..16000 in dB: 0 below the threshold, 1 otherwise, -1 if too short.
  private int detectVoice(short[] data){
    if(data == null || data.length < 16000){
        return -1;
    }
    
    float thre=0;
    for(int i=8000;i<16000;i++)
    {
     // Each product fits in an int, since 32768 * 32768 = 2^30.
     thre+=(float)(data[i]*data[i]);
    }
    thre=thre/8000;
    // Pure silence makes thre zero and the log negative infinity, which falls below the threshold
    // and returns 0.
    float db=(float) (10*Math.log10(thre));
    if(db < threshold){
        return 0;
    }
    return 1;
  }
  
  public void start() {
    // Nothing here sets cancelled back to false, so after cancel() every start reports -101.
    if (cancelled) {
      callback.onComplete(-101);
      return;
    }
    initRecorder();
    recorder.start();
  }
  
  /**
   * A new recorder and empty buffer per start so the next take does not mix with the last one.
   */
  private void initRecorder() {
    recorder = new AudioRecorder();
    recorder.setListener(new RecorderListener());
    collectedBytes = 0;
    audioBuffer = null;
  }

  /**
   * Setting cancelled makes pending chunks and any detection result be dropped.
   */
  public void cancel(){
    this.cancelled = true;
    recorder.stopRecording(true);
  }
}
