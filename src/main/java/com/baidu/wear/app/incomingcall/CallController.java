package com.baidu.wear.app.incomingcall;

public interface CallController {

    public void answerCall();

    /**
     * Ends the current call.
     *
     *@return true if "hung up" call
     */

    public boolean endCall();
}
