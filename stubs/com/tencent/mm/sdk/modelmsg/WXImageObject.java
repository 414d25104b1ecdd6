package com.tencent.mm.sdk.modelmsg;

/**
 * STAND-IN for the old WeChat SDK, which is not served: WeChat is never installed here, so no
 * WeChat message ever arrives and nothing is sent.
 */
public class WXImageObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
