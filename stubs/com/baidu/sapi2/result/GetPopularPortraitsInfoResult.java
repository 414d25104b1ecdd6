package com.baidu.sapi2.result;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: the popular portraits.
 */
public class GetPopularPortraitsInfoResult extends SapiResult {
    public java.util.List<PopularPortraitsInfo> popularPortraitsInfoList = new java.util.ArrayList<PopularPortraitsInfo>();

    public static class PopularPortraitsInfo {
        public String url;
        public String series;
        public int num;
        public int myItem;
    }
}
