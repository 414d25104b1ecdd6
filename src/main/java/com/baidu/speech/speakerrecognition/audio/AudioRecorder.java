/*
 * Records 16 kHz mono 16-bit PCM from the microphone on a background thread and hands it to a
 * listener in chunks of up to 8000 bytes, flagging the final chunk as last. start() creates the
 * AudioRecord and a RecordThread. stopRecording(true) stops and releases at once, while
 * stopRecording(false) only notes the stop time so the thread keeps reading the audio captured up
 * to then. The recording flag, timestamps and byte count are shared between caller and thread, and
 * readLock keeps a read from overlapping a release. Callbacks reach a listener only while it is
 * still the registered one, so after cancel() an old thread falls silent.
 */
package com.baidu.speech.speakerrecognition.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.baidu.speech.speakerrecognition.recognizer.Logger;
import com.baidu.speech.speakerrecognition.utility.MiscUtils;

public class AudioRecorder {
	public static int maxBufferLimit = Integer.MAX_VALUE;
	private AudioCollectorListener listener;
	private int bufferSize = 0;
	private RecordThread recordThread;
	private AudioRecord audioRecord = null;
	public int errorCode = Integer.MIN_VALUE;
	private volatile boolean recording = false;
	private long startTime = 0;
	private long stopTime = 0;
	private int bytesRead = 0;
	private boolean lastChunkSent = false;
	private volatile boolean released = false;
	/**
	 * Static, so reads and releases of every recorder instance share this one lock.
	 */
	private static byte[] readLock = new byte[0];

	public AudioRecorder() {
		// 320000 bytes is 10 s of audio at 16000 samples/s times 2 bytes per sample, unless the
		// platform minimum is larger.
		bufferSize = Math.max(320000, AudioRecord.getMinBufferSize(
        16000, AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT));
	}

	public void setListener(AudioCollectorListener listener) {
		this.listener = listener;
	}

	private void createAudioRecord() {
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				16000,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	}

	/**
	 * Clearing the listener first means the thread's identity checks fail, so no callback fires
	 * during or after the teardown below.
	 */
	public synchronized void cancel() {
		listener = null;
		if (recordThread != null) {
			recordThread.interrupt();
		}
		if(audioRecord != null){
		    stopRecording(true);
		}
		setRecording(false);
		// Runs after the stop so a later start() sees a fresh take with zero counters.
		resetTake();
	}

	/** Clears what the previous take recorded, so the next one starts from zero. */
	private void resetTake() {
		startTime = 0;
		stopTime = 0;
		bytesRead = 0;
		lastChunkSent = false;
		released = false;
	}

	public synchronized boolean isRecording() {
		return recording;
	}

	private synchronized void setRecording(boolean recording) {
		this.recording = recording;
	}

	/**
	 * A call made while already recording is ignored; the new thread captures the listener current
	 * at this moment.
	 */
	public void start()
	{
		if (!isRecording())
		{
			resetTake();
			createAudioRecord();
			setRecording(true);
			recordThread = new RecordThread(listener);
			recordThread.start();
		}
	}

	/**
	 * Immediate stop releases the device now; a deferred stop leaves the thread to drain the audio
	 * captured before stopTime, then release it itself.
	 */
	public synchronized void stopRecording(boolean immediate) {
		if (!recording) {
			return;
		}
		recording = false;
		if (immediate) {
			// The released check avoids a second release when the reading thread already freed the
			// device after a read error.
			if (!released && audioRecord != null) {
				stopAndRelease();
			}
			
		} else {
			stopTime = System.currentTimeMillis();
		}
	}

	// After a deferred stop, only the bytes recorded up to the stop time are still read.
	private int getBytesToRead(int defaultBytesToRead) {
		if (recording) {
			return defaultBytesToRead;
		}
		if (released) {
			// Returning -1 ends the read loop once the device has been freed.
			return -1;
		}
		if (stopTime > startTime) {
			int actualRecordDuration = (int) (stopTime - startTime);
			
      // Example: stopped 1500 ms after start with 40000 bytes read gives 1500 * 16000 * 2 / 1000 -
      // 40000 = 8000 bytes left.
      int bytesToRead = (int) (actualRecordDuration * 16000L
					* 2 / 1000 - bytesRead);
      Logger.logVerbose("recorded time:" + actualRecordDuration + ", bytes to read: " + bytesToRead);
      return bytesToRead;
		}
		return -1;
	}

	/**
	 * Holding readLock means the device is never freed in the middle of a read; the interrupt
	 * makes the thread's next isInterrupted() check return before it touches the nulled
	 * audioRecord.
	 */
	private void stopAndRelease() {
		synchronized (readLock) {
			try {
				audioRecord.stop();
			} catch (IllegalStateException exception) {
				Logger.logVerbose(exception.toString());
			}
			audioRecord.release();
			audioRecord = null;
			released = true;
			recordThread.interrupt();
		}
	}

	private class RecordThread extends Thread {
		private AudioCollectorListener listener;

		public RecordThread(AudioCollectorListener listener) {
			setName("AudioRecordThread");
			this.listener = listener;
		}

		@Override
		public void run() {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			// On a failed init the device is freed and the listener gets onRecordingEnded with
			// false instead of any audio.
			if (audioRecord == null
					|| audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				Logger.logError("AudioRecord init failed!");
				if (audioRecord != null) {
					audioRecord.release();
					audioRecord = null;
				}
				setRecording(false);
				if (listener != null && listener == AudioRecorder.this.listener) {
					listener.onRecordingEnded(AudioRecorder.this, false);
				}
				return;
			}
			// startTime is taken just before capture begins because getBytesToRead measures a
			// deferred stop from it.
			startTime = System.currentTimeMillis();
			audioRecord.startRecording();
			// 8000 bytes is 4000 samples, 250 ms of audio per chunk.
			int blockSize = 8000;
			byte[] buffer = new byte[blockSize];
			while (true) {
				int buffersize = getBytesToRead(blockSize);
				if (buffersize <= 0) {
					break;
				}
				synchronized (readLock) {
					// Checked under the lock, after stopAndRelease may have run, so the thread
					// exits without touching the freed device.
					if (isInterrupted()) {
						return;
					}
					int readLength = Math.min(buffersize, blockSize);
					readLength = audioRecord.read(buffer, 0, readLength);
					// A failed read reports error 1001, frees the device itself and returns
					// without sending a last chunk or onRecordingEnded.
					if (readLength <= 0) {
						Logger.logError("read AudioRecord error: " + readLength);
						recording = false;
						if (listener != null
				                && listener == AudioRecorder.this.listener) {
				            listener.onRecordingError(1001);
				        }
						
						try {
							audioRecord.stop();
						} catch (IllegalStateException exception) {
							Logger.logVerbose(exception.toString());
						}
						audioRecord.release();
						audioRecord = null;
						released = true;
						return;
					}
					Logger.logVerbose("read size: " + readLength);
					bytesRead += readLength;

					boolean lastChunk = false;
					// A short read marks the end, which is what the trimmed final read after a
					// deferred stop produces.
					if (readLength < blockSize) {
						lastChunk = true;
					}
					AudioChunk chunk = new AudioChunk(MiscUtils.subArray(
							buffer, 0, readLength), lastChunk);
					if (lastChunk) {
						lastChunkSent = true;
					}
					if (listener != null
							&& listener == AudioRecorder.this.listener) {
						listener.onAudioChunk(AudioRecorder.this, chunk);
					}
				}
			}
			// When the take ends on an exact block boundary or the loop breaks first, an empty
			// chunk still gives the listener its last-chunk signal.
			if (!lastChunkSent) {
				AudioChunk chunk = new AudioChunk(new byte[0], true);
				if (listener != null
						&& listener == AudioRecorder.this.listener) {
					listener.onAudioChunk(AudioRecorder.this, chunk);
				}
			}

			// Locking the recorder keeps this release from racing stopRecording; if an immediate
			// stop already released the device, no normal-end callback is sent.
			synchronized (AudioRecorder.this) {
				if (released) {
					return;
				}
				if (audioRecord != null) {
					stopAndRelease();
				}
				if (listener != null
						&& listener == AudioRecorder.this.listener) {
					listener.onRecordingEnded(AudioRecorder.this, true);
				}
			}
		}
	}
}
