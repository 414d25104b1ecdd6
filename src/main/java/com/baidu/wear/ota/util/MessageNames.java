/*
 * Maps the integer message codes of the update flow to their constant names so logs can show a
 * readable name; one switch does the lookup, and a code without a case yields an empty string.
 */
package com.baidu.wear.ota.util;

/**
 * Translate int value to String name
 */
public class MessageNames {
    /**
     * Pure lookup with no state: for example 201 returns MSG_DOWNLOAD_COMPLETED, while 999 falls
     * to default and returns the empty string.
     */
    public static String getMessageName(int msgCode) {
        String name = "";
        switch (msgCode) {
            case 1100:
                name = "MSG_PUSH_RECEIVED";
                break;
            case 104:
                name = "MSG_AUTO_UPDATE_CONFIRMED";
                break;
            case 202:
                name = "MSG_DOWNLOAD_CANCELED";
                break;
            case 103:
                name = "MSG_CHECK_STATUS";
                break;
            case 102:
                name = "MSG_UPDATE_SELECTED";
                break;
            case 201:
                name = "MSG_DOWNLOAD_COMPLETED";
                break;
            case 200:
                name = "MSG_DOWNLOAD_CONFIRMED";
                break;
            // The ARG_ codes 1001 to 1003 share one table with the MSG_ codes; a duplicate case
            // value would not compile, so each number maps to exactly one name.
            case 1001:
                name = "ARG_MSG_CHECKING";
                break;
            case 100:
                name = "MSG_CHECK_UPDATE";
                break;
            case 1002:
                name = "ARG_MSG_AUTO_CHECKING";
                break;
            case 1003:
                name = "ARG_MSG_PUSH_CHECKING";
                break;
            case 301:
                name = "MSG_BOOTUP_IN_VERIFYING";
                break;
            case 700:
                name = "MSG_RETRY_REQUEST";
                break;
            case 300:
                name = "MSG_VERIFY_DONE";
                break;
            case 400:
                name = "MSG_UPDATE_CONFIRMED";
                break;
            case 401:
                name = "MSG_UPDATE_COMPLETED";
                break;
            case 500:
                name = "MSG_REPORTING";
                break;
            case 600:
                name = "MSG_SHOW_DIALOG";
                break;
            case 900:
                name = "MSG_TIME_CHANGED";
                break;

            // Unknown codes leave name as the empty string, never null.
            default:
                break;
        }
        return name;
    }
}
