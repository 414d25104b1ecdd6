/*
 * Records speech for speaker sign-up or verification, encodes it on a background thread and queues
 * the encoded audio on an EncodeWorker, reporting to one SpeakerRecognizerListener. Recorder
 * callbacks post each chunk to workHandler on encodeThread, which runs it through AudioEncoder and
 * builds an UploadRequest. uiHandler, on the context's main looper, turns result messages into
 * listener calls. The recorder's errorCode field carries the target back to the work handler as
 * arg2: a segment index for sign-up, or AudioRecorder.maxBufferLimit for verification. setUserId
 * and setSessionId must be called before any recording, and prepareSegments before
 * startRecordingSegment.
 */
package com.baidu.speech.speakerrecognition;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.speech.speakerrecognition.audio.AudioChunk;
import com.baidu.speech.speakerrecognition.audio.AudioCollectorListener;
import com.baidu.speech.speakerrecognition.audio.AudioRecorder;
import com.baidu.speech.speakerrecognition.recognizer.Logger;
import com.baidu.speech.speakerrecognition.upload.EncodeWorker;
import com.baidu.speech.speakerrecognition.upload.ResponseInfo;
import com.baidu.speech.speakerrecognition.upload.UploadRequest;
import com.baidu.speech.speakerrecognition.upload.VerifyResult;
import com.baidu.speech.speakerrecognition.utility.AudioEncoder;
import com.baidu.speech.speakerrecognition.utility.ByteFileWriter;
import com.baidu.speech.speakerrecognition.utility.DigitCodeGenerator;
import com.baidu.speech.speakerrecognition.utility.MiscUtils;

import java.util.ArrayList;

public class SpeakerRecognizer
{
  private static SpeakerRecognizer instance;
  private HandlerThread encodeThread;
  private Handler workHandler;
  private Handler uiHandler;
  private AudioEncoder audioEncoder;
  private SpeakerRecognizerListener listener;
  private Context context;
  private EncodeWorker encodeWorker;
  private AudioRecorder collector;
  private boolean encoderRunning;
  private String userId;
  private String sessionId;
  private String groupId;
  private String fileTag;
  private String currentFileName;
  private String resultToken;
  /**
   * Digit count passed to DigitCodeGenerator for segment texts and file names; setSegmentCount
   * accepts only 0 to 9 and ignores other values.
   */
  private int segmentCount = 7;
  /**
   * chunkCount numbers the chunks within one recording and totalBytes caps its captured size;
   * startCapture zeroes both.
   */
  private int chunkCount = 0;
  private int totalBytes = 0;
  /**
   * Element 0 is a single generated code and the rest come from generateCodeList; only indexes
   * below getMaxSegments are ever read.
   */
  private ArrayList<String> segmentNames;

  private SpeakerRecognizer(Context context, SpeakerRecognizerListener listener) {
    this.context = context;
    this.listener = listener;
    // The encode thread is started here and quit only by destroyInstance; initHandlers binds
    // workHandler to its looper, so it must run after start.
    this.encodeThread = new HandlerThread("audioEncodeThread");
    this.encodeThread.start();
    this.audioEncoder = new AudioEncoder();
    initHandlers();
  }
    
  private void initHandlers() {
    this.uiHandler = new Handler(this.context.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
          ResponseInfo mfeAckResult;
          int mfeError;
          // any upload or verify failure ends the recording
          switch (msg.what) {
              case 2101:
              case 2102:
              case 2103:
              case 2104:
              case 2201:
              case 2202:
              case 2203:
              case 2204:
                  if (SpeakerRecognizer.this.collector != null)
                      SpeakerRecognizer.this.collector.stopRecording(true);
                  break;
          }

          // Error codes fall through from the first switch to this one, so the listener is told
          // only after the recorder has been stopped.
          switch (msg.what) {
              case 101:
                  if (SpeakerRecognizer.this.listener != null)
                      SpeakerRecognizer.this.listener.onRecordFinish(SpeakerRecognizer.this);
                  break;
              case 102:
                  int errCode;
                  // A verify request triggers onVerifyStart. A sign-up request reports
                  // MiscUtils.decrement of its segment, which the work handler set to
                  // MiscUtils.increment of the segment index.
                  UploadRequest lastBlock = (UploadRequest)msg.obj;
                  if (lastBlock.verify) {
                      if (SpeakerRecognizer.this.listener != null)
                          SpeakerRecognizer.this.listener.onVerifyStart(SpeakerRecognizer.this);
                  }
                  else {
                      errCode = MiscUtils.decrement(lastBlock.segment);
                      if (SpeakerRecognizer.this.listener != null)
                          SpeakerRecognizer.this.listener.onUploadSignUpAudioStart(SpeakerRecognizer.this, errCode);
                  }
                  break;
              case 2100:
                  // The token is stored before the listener runs, so getResultToken already
                  // returns it inside the callback.
                  com.baidu.speech.speakerrecognition.recognizer.RecognitionResult result;
                  int errno;
                  VerifyResult vResult = (VerifyResult)msg.obj;
                  errno = MiscUtils.decrement(vResult.segment.intValue());
                  SpeakerRecognizer.this.resultToken = vResult.token;
                  if (SpeakerRecognizer.this.listener != null) {
                      result = new com.baidu.speech.speakerrecognition.recognizer.RecognitionResult(vResult.code.intValue());
                      SpeakerRecognizer.this.listener.onUploadSignUpAudioFinish(SpeakerRecognizer.this, errno, result);
                  }
                  break;

              case 2101:
              case 2102:
                  mfeAckResult = (ResponseInfo)msg.obj;
                  mfeError = MiscUtils.decrement(mfeAckResult.segment);
                  if (SpeakerRecognizer.this.listener != null) {
                      // For codes 2101 and 2102 the message code itself becomes the result code.
                      result = new com.baidu.speech.speakerrecognition.recognizer.RecognitionResult(msg.what);

                      SpeakerRecognizer.this.listener.onUploadSignUpAudioFinish(SpeakerRecognizer.this, mfeError, result);
                  }
                  break;
              case 2103:
                  mfeAckResult = (ResponseInfo)msg.obj;
                  mfeError = MiscUtils.decrement(mfeAckResult.segment);
                  if (SpeakerRecognizer.this.listener != null) {
                      // Code 2103 builds the result from the response message together with 200.
                      result = new com.baidu.speech.speakerrecognition.recognizer.RecognitionResult(mfeAckResult.message, 200);

                      SpeakerRecognizer.this.listener.onUploadSignUpAudioFinish(SpeakerRecognizer.this, mfeError, result);
                  }
                  break;
              case 2104:
                  mfeAckResult = (ResponseInfo)msg.obj;
                  mfeError = MiscUtils.decrement(mfeAckResult.segment);
                  if (SpeakerRecognizer.this.listener != null) {
                      result = new com.baidu.speech.speakerrecognition.recognizer.RecognitionResult(mfeAckResult.code);

                      if (mfeAckResult != null) {
                          result.detail = mfeAckResult.detail;
                      }
                      SpeakerRecognizer.this.listener.onUploadSignUpAudioFinish(SpeakerRecognizer.this, mfeError, result);
                  }
                  break;
              case 2200:
                  // Verification results also replace resultToken; codes 2201 to 2204 always
                  // report verified as false.
                  VerifyResult verifyResponse = (VerifyResult) msg.obj;
                  SpeakerRecognizer.this.resultToken = verifyResponse.token;
                  if (SpeakerRecognizer.this.listener != null) {
                      result = new com.baidu.speech.speakerrecognition.recognizer.RecognitionResult(verifyResponse.code.intValue());
                      SpeakerRecognizer.this.listener.onVerifyComplete(SpeakerRecognizer.this, verifyResponse.verified, result);
                  }
                  break;

              case 2201:
              case 2202:
                  if (SpeakerRecognizer.this.listener != null) {
                      result = new com.baidu.speech.speakerrecognition.recognizer.RecognitionResult(msg.what);

                      SpeakerRecognizer.this.listener.onVerifyComplete(SpeakerRecognizer.this, false, result);
                  }
                  break;
              case 2203:
                  mfeAckResult = (ResponseInfo)msg.obj;
                  if (SpeakerRecognizer.this.listener != null) {
                      result = new com.baidu.speech.speakerrecognition.recognizer.RecognitionResult(mfeAckResult.message, 200);

                      SpeakerRecognizer.this.listener.onVerifyComplete(SpeakerRecognizer.this, false, result);
                  }
                  break;
              case 2204:
                  mfeAckResult = (ResponseInfo)msg.obj;
                  if (SpeakerRecognizer.this.listener != null) {
                      result = new com.baidu.speech.speakerrecognition.recognizer.RecognitionResult(mfeAckResult.code);

                      if (mfeAckResult != null) {
                          result.detail = mfeAckResult.detail;
                      }
                      SpeakerRecognizer.this.listener.onVerifyComplete(SpeakerRecognizer.this, false, result);
                  }
                  break;
          }
      }
    };
    this.workHandler = new Handler(this.encodeThread.getLooper()) {
      // Synchronized on the handler itself, the same monitor initEncoder locks, so the encoder is
      // never reinitialized while a chunk is being encoded.
      @Override
      public synchronized void handleMessage(Message msg) {
          switch (msg.what) {
              case -1:
                  // For a normally ended recording, -1 is queued after its chunk messages and the
                  // queue runs in order, so all audio is encoded before the encoder shuts down.
                  SpeakerRecognizer.this.stopEncoder();
                  break;
              case 1:
                  short[] mfePCMBuffer;

                  SpeakerRecognizer.this.chunkCount += 1;
                  AudioChunk chunk = (AudioChunk) msg.obj;
                  // Chunk bytes become 16-bit samples, so the sample count is half the byte
                  // length; for example, 3200 bytes give 1600 samples.
                  mfePCMBuffer = MiscUtils.toShortArray(chunk.data);
                  SpeakerRecognizer.this.audioEncoder.mfeSendData(mfePCMBuffer,
                          chunk.data.length / 2);
                  Logger.logDebug("send bytes to mfe: "+ chunk.data.length);
                  // At debug log level the raw PCM is appended to a file under /speaker on
                  // external storage, named from the first six characters of fileTag and the
                  // segment value.
                  if (Logger.getLevel() <= 3) {
                      ByteFileWriter bfw = new ByteFileWriter(
                              Environment.getExternalStorageDirectory()
                                      + "/speaker/" + SpeakerRecognizer.this.fileTag.substring(0, 6) + "_"
                                      + msg.arg2 + ".pcm");
                      bfw.appendBytes(chunk.data);
                  }
                  // The output buffer is five times the input byte length, and only the
                  // mfeCallbackLength bytes actually returned are copied into the request.
                  byte[] currentEncodeBuffer = new byte[chunk.data.length * 5];
                  int mfeCallbackLength = SpeakerRecognizer.this.audioEncoder.mfeGetCallbackData(
                          currentEncodeBuffer, chunk.data.length * 5);
                  Logger.logDebug("get bytes from mfe: "+ mfeCallbackLength);
                  // Sequence numbers count chunks within the recording; for example, the seventh
                  // chunk gets 7, or -7 if it is the last.
                  UploadRequest range = new UploadRequest();
                  range.userId = SpeakerRecognizer.this.userId;
                  range.sessionId = SpeakerRecognizer.this.sessionId;
                  range.audioId = SpeakerRecognizer.this.fileTag;
                  // the last chunk is marked by a negative sequence number
                  range.sequence = (chunk.last ? -SpeakerRecognizer.this.chunkCount : SpeakerRecognizer.this.chunkCount);
                  // arg2 is the recorder's errorCode. A value from 0 to 2 marks a sign-up segment
                  // with its group and digit text; maxBufferLimit marks verification, which uses
                  // the file name.
                  if (msg.arg2 >= 0 && msg.arg2 < SpeakerRecognizer.this.getMaxSegments()) {
                      range.groupId = SpeakerRecognizer.this.groupId;
                      range.segment = MiscUtils.increment(msg.arg2);
                      range.text = SpeakerRecognizer.this.getSegmentName(msg.arg2);
                  } else if (msg.arg2 == AudioRecorder.maxBufferLimit) {
                      range.text = SpeakerRecognizer.this.getFileName();
                      range.verify = true;
                  }

                  range.data = MiscUtils.subArray(currentEncodeBuffer, 0, mfeCallbackLength);
                  if (Logger.getLevel() <= 3) {
                      ByteFileWriter bfw = new ByteFileWriter(
                              Environment.getExternalStorageDirectory()
                                      + "/speaker/" + SpeakerRecognizer.this.fileTag.substring(0, 6) + "_"
                              + range.segment + ".bv");
                      bfw.appendBytes(range.data);
                  }
                  // The request goes to the current EncodeWorker, which initEncoder replaces for
                  // each recording.
                  SpeakerRecognizer.this.encodeWorker.submit(range);
                  break;
          }
      }
    };
  }

  /**
   * Only the first call's context and listener are used; later calls return the existing instance
   * and ignore their arguments.
   */
  public static synchronized SpeakerRecognizer getInstance(Context context, SpeakerRecognizerListener listener)
  {
    if (instance == null) {
        instance = new SpeakerRecognizer(context, listener);
    }
    return instance;
  }

  /**
   * Drops the reference and quits the encode thread; the recorder is not stopped here.
   */
  public static synchronized void destroyInstance()
  {
    if (instance != null) {
      instance.encodeThread.quit();
      instance = null;
    }
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }


  public void prepareSegments() {
    // Each call draws a new group id and new segment texts, so segments recorded after different
    // calls carry different group ids.
    this.groupId = MiscUtils.generateUuid();
    this.segmentNames = new ArrayList();
    this.segmentNames.add(DigitCodeGenerator.generateCode(this.segmentCount));
    this.segmentNames
            .addAll(DigitCodeGenerator.generateCodeList(this.segmentCount));
  }

  public int getMaxSegments() {
    return 3;
  }

  public void setSegmentCount(int count) {
    if ((count >= 0) && (count <= 9))
      this.segmentCount = count;
  }

  public String getSegmentName(int index) {
    // Indexes above 2 yield an empty string; the names are generated on first use if
    // prepareSegments has not run.
    if (index > (getMaxSegments() - 1)) {
      return "";
    }
    if (this.segmentNames == null) {
        prepareSegments();
    }
    return ((String)this.segmentNames.get(index));
  }

  public void prepareFileName() {
    // A fresh digit code of segmentCount digits used as the verification text; getFileName creates
    // one if none exists yet.
    this.currentFileName = DigitCodeGenerator.generateCode(this.segmentCount);
  }

  public String getFileName() {
    if (this.currentFileName == null) {
        prepareFileName();
    }
    return this.currentFileName;
  }

  public int startRecordingSegment(int index) {
    // initEncoder returns 1002 while recording, 2001 without a user id and 2002 without a session
    // id. This method adds 2003 for an index outside 0 to 2 and 2004 when prepareSegments has not
    // run.
    int result = initEncoder();
    if (result != 0)
      return result;
    this.fileTag = MiscUtils.generateUuid();
    if ((index > getMaxSegments() - 1) || (index < 0)) {
      return 2003;
    }
    if ((this.segmentNames == null) || (this.fileTag == null)) {
        return 2004;
    }
    startCapture();

    if (this.listener != null)
      this.listener.onRecordStart(this);
    // The segment index travels on the recorder and comes back as arg2 of every chunk message.
    this.collector.errorCode = index;
    this.collector.start();
    return 0;
  }

  public int startRecording()
  {
    int result = initEncoder();
    if (result != 0) {
      return result;
    }
    this.fileTag = MiscUtils.generateUuid();
    startCapture();

    if (this.listener != null)
      this.listener.onRecordStart(this);
    // Setting maxBufferLimit as errorCode makes the work handler build verification requests.
    this.collector.errorCode = AudioRecorder.maxBufferLimit;
    this.collector.start();
    return 0;
  }

  public void resumeRecording()
  {
    // Stops the recorder with false, the same call used at the size limit, whereas cancelRecording
    // and the error codes pass true.
    if (this.collector != null) {
        this.collector.stopRecording(false);
    }
  }

  public void cancelRecording()
  {
    // Stops the recorder with true, cancels the current EncodeWorker and reports onCancel, even
    // when nothing was recording.
    if (this.collector != null) {
        this.collector.stopRecording(true);
    }
    if (this.encodeWorker != null) {
        this.encodeWorker.cancel();
    }
    if (this.listener != null)
      this.listener.onCancel(this);
  }

  public String getResultToken() {
    return this.resultToken;
  }

  private int initEncoder() {
    if (this.collector != null) {
        if (this.collector.isRecording()) {
            return 1002;
        }
    }
    if (this.userId == null) {
        return 2001;
    }
    if (this.sessionId == null) {
        return 2002;
    }

    // Clearing queued chunk and stop messages under the work handler's lock keeps stale audio and
    // a late stop from reaching the newly started encoder.
    synchronized (this.workHandler) {
      this.workHandler.removeMessages(1);
      this.workHandler.removeMessages(-1);
      if (this.encoderRunning) {
          stopEncoder();
      }
      // Start order is set parameters, init, open, start; stopEncoder undoes them as stop, close,
      // exit.
      this.audioEncoder.mfeSetParam(10, 0);
      this.audioEncoder.mfeInit(16000, 4);
      this.audioEncoder.mfeOpen();
      this.audioEncoder.mfeStart();
      this.encoderRunning = true;
    }

    if (this.encodeWorker != null)
        this.encodeWorker.cancel();
    // Each recording gets a fresh worker built with uiHandler, and the previous worker is
    // cancelled first.
    this.encodeWorker = new EncodeWorker(this.context, this.uiHandler);

    return 0;
  }

  private void stopEncoder() {
    this.audioEncoder.mfeStop();
    this.audioEncoder.mfeClose();
    this.audioEncoder.mfeExit();
    this.encoderRunning = false;
  }

  private void startCapture() {
    // The counters restart per recording, so sequence numbers and the byte limit apply to each
    // recording separately.
    this.chunkCount = 0;
    this.totalBytes = 0;

    if (this.collector == null)
      this.collector = new AudioRecorder();
    else {
      // An existing recorder is cancelled and reused, and a new callback is attached for this
      // recording.
      this.collector.cancel();
    }
    this.collector.setListener(new CollectorCallback());
  }

  private class CollectorCallback
    implements AudioCollectorListener
  {
    private CollectorCallback()
    {
    }

    @Override
    public void onAudioChunk(AudioRecorder recorder, AudioChunk chunk)
    {
      // Chunks summing to exactly 320000 bytes keep recording; the first chunk that passes the
      // limit stops it, after that chunk has already been queued.
      Logger.logVerbose("call back size: " + chunk.data.length);
      SpeakerRecognizer.this.totalBytes = (chunk.data.length + SpeakerRecognizer.this.totalBytes);
      // arg2 carries recorder.errorCode, either the segment index or maxBufferLimit, to the work
      // handler.
      SpeakerRecognizer.this.workHandler.obtainMessage(1, 0, recorder.errorCode, chunk).sendToTarget();
      // stop once the captured audio exceeds the size limit
      if (SpeakerRecognizer.this.totalBytes > 320000)
        SpeakerRecognizer.this.collector.stopRecording(false);
    }

    @Override
    public void onRecordingEnded(AudioRecorder recorder, boolean normalEnd) {
      // An abnormal end reports error 1001 through onOpened instead of finishing the recording.
      if (!normalEnd) {
        onOpened(recorder, false);
        return;
      }
      // Record-finish goes to the UI thread first; then -1 is queued behind any pending chunks on
      // the encode thread.
      SpeakerRecognizer.this.uiHandler.sendEmptyMessage(101);
      SpeakerRecognizer.this.workHandler.obtainMessage(-1).sendToTarget();
    }

    @Override
    public void onRecordingError(int code)
    {
      if (SpeakerRecognizer.this.listener != null)
        SpeakerRecognizer.this.listener.onError(SpeakerRecognizer.this, new com.baidu.speech.speakerrecognition.recognizer.RecognitionResult(1001));
    }

    @Override
    public void onRecordingStarted(AudioRecorder recorder) {
      onOpened(recorder, true);
    }

    private void onOpened(AudioRecorder recorder, boolean success)
    {
      // Only a failure produces a callback here; a successful start is already announced by
      // onRecordStart in the start methods.
      if (!success && SpeakerRecognizer.this.listener != null)
        SpeakerRecognizer.this.listener.onError(SpeakerRecognizer.this, new com.baidu.speech.speakerrecognition.recognizer.RecognitionResult(1001));
    }
  }
}
