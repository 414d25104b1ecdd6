package com.baidu.speech.speakerrecognition.audio;

/**
 * A piece of recorded 16 kHz mono 16-bit audio; the last one of a recording is marked.
 */
public class AudioChunk {
    public final byte[] data;
    public final boolean last;

    public AudioChunk(byte[] data, boolean last) {
        this.data = data;
        this.last = last;
    }
}
