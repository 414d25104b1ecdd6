package com.baidu.speech.speakerrecognition.upload;

/**
 * One block of encoded audio to upload. A negative sequence marks the last block of a recording;
 * a verify block is a sign-in attempt, the others enrol a segment of a group.
 */
public class UploadRequest {
    public String userId;
    public String sessionId;
    public String audioId;
    public String groupId;
    public int sequence;
    public int segment;
    public String text;
    public boolean verify;
    public byte[] data;
}
