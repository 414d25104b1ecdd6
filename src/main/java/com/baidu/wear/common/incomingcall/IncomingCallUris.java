/*
 * Holds the message paths for incoming-call features, each built by PathUtils from the same
 * "incomingcall" prefix.
 */
package com.baidu.wear.common.incomingcall;

import com.baidu.wear.common.mobileclient.PathUtils;

public class IncomingCallUris {

    /**
     * The answer, reject and quick-reply paths all sit under /incoming_call.
     */
    public static final String rpcUri = PathUtils.buildPath("incomingcall", "/rpc");
    public static final String incomingCallUri = PathUtils.buildPath("incomingcall",
            "/incoming_call");
    public static final String answerCallUri = PathUtils.buildPath("incomingcall",
            "/incoming_call/answer_call_action");
    public static final String rejectCallUri = PathUtils.buildPath("incomingcall",
            "/incoming_call/reject_call_action");
    public static final String quickReplyUri = PathUtils.buildPath("incomingcall",
            "/incoming_call/quick_reply");

}
