/*
 * Pairs a raw status code with the text StatusMessages gives for it; DataItemCallback and
 * CloudSyncSettingCallback use it.
 */
package org.norreria.wear.ows.internal;

import org.norreria.wear.ows.StatusMessages;
import org.norreria.wear.ows.common.Status;

/**
 * 把状态码转换为带说明信息的 Status。
 */
public final class StatusConverter {
    public static Status fromStatusCode(final int statusCode) {
        return new Status(statusCode, StatusMessages.messageFor(statusCode));
    }
}
