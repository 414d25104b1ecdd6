package org.norreria.wear.ows.notification;

/**
 * A notification of a paired iOS-style notification centre (ANCS).
 */
public interface NotificationInfo {
}
