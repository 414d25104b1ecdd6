/*
 * Plain result holder with a code, an optional message and detail, and a mode.
 */
package com.baidu.speech.speakerrecognition.recognizer;

public class RecognitionResult {
    
    public int code;
    /**
     * Stays 1 unless the two-int constructor sets it.
     */
    public int mode = 1;
    public String message;
    public String detail;
    
    public RecognitionResult(int code) {
        this.code = code;
    }
    
    public RecognitionResult(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public RecognitionResult(int code, int mode) {
        this.code = code;
        this.mode = mode;
    }
    
}
