package com.baidu.speech.speakerrecognition.upload;

/**
 * What went wrong with an upload: the segment, the server's code, its message and detail.
 */
public class ResponseInfo {
    public int segment;
    public int code;
    public String message;
    public String detail;
}
