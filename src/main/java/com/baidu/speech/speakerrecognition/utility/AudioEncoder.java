/*
 * Declares native encoder entry points implemented in a native library loaded when the class is
 * initialised; a missing library makes loading fail with UnsatisfiedLinkError.
 */
package com.baidu.speech.speakerrecognition.utility;

public class AudioEncoder {
  public native int mfeInit(int output_file_id, int buffer_size);
  public native int mfeExit();
  public native int mfeStart();
  public native int mfeStop();
  public native int mfeSendData(short[] pcm_buffer, int size);
  public native int mfeGetCallbackData(byte[] buffer, int readOffset);
  public native int mfeOpen();
  public native int mfeClose();
  public native int mfeSetParam(int param_id, int value);
  
  static{
    System.loadLibrary("BDVoiceEncoder_V1");
  }
}
