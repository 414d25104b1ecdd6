package com.baidu.clientupdate.appinfo;

/**
 * STAND-IN for the client-update SDK (not served): asks the update server named by the
 * "clientupdate_url" preference for the newest version and downloads what it names.
 * This is the server's answer: mStatus "1" when there is a newer version.
 */
public class ClientUpdateInfo implements java.io.Serializable {
    public String mStatus;
    public String mVercode;
    public String mVername;
    public String mChangelog;
    public String mDownurl;
    public String mPatchDownUrl;

    @Override
    public String toString() {
        return "ClientUpdateInfo{status=" + mStatus + ", vercode=" + mVercode + ", downurl=" + mDownurl + "}";
    }
}
