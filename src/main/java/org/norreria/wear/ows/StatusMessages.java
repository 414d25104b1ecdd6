/*
 * Maps a status code to its name for messages and logs. Codes not in the switch, such as 1, give
 * "unknown status code: 1" rather than failing.
 */
package org.norreria.wear.ows;

/**
 * Text for the status codes the wearable service answers with.
 */
public final class StatusMessages {
    private StatusMessages() {
    }

    public static String messageFor(int statusCode) {
        switch (statusCode) {
            // -1 and 0 are the two success names; every other listed code names an error, a
            // timeout, an interruption or a cancel.
            case -1:
                return "SUCCESS_CACHE";
            case 0:
                return "SUCCESS";
            case 7:
                return "NETWORK_ERROR";
            case 8:
                return "INTERNAL_ERROR";
            case 9:
                return "SERVICE_INVALID";
            case 10:
                return "DEVELOPER_ERROR";
            case 13:
                return "ERROR";
            case 14:
                return "TIMEOUT";
            case 15:
                return "INTERRUPTED";
            case 16:
                return "CANCELED";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
