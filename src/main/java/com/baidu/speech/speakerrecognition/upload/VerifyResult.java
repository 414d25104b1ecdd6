package com.baidu.speech.speakerrecognition.upload;

/**
 * The server's answer to a recording: its code, the token it gives and whether the voice matched.
 */
public class VerifyResult {
    public Integer segment;
    public Integer code;
    public String token;
    public boolean verified;
}
