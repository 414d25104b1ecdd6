package com.baidu.speech.speakerrecognition.audio;

/**
 * Told what an AudioRecorder captures and how the recording goes.
 */
public interface AudioCollectorListener {
    void onRecordingStarted(AudioRecorder recorder);

    void onAudioChunk(AudioRecorder recorder, AudioChunk chunk);

    /** normalEnd is false when the microphone could not be opened. */
    void onRecordingEnded(AudioRecorder recorder, boolean normalEnd);

    void onRecordingError(int errorCode);
}
