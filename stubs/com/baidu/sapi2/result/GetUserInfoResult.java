package com.baidu.sapi2.result;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: the outcome of a GetUserInfo request.
 */
public class GetUserInfoResult extends SapiResult {
    public boolean incompleteUser;
    public String uid;
    public String username;
    public String displayname;
    public String portrait;
}
