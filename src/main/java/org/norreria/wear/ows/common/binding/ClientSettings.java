package org.norreria.wear.ows.common.binding;

/**
 * Settings a service client is made with: the package it calls in the name of.
 */
public final class ClientSettings {
    private final String callingPackage;

    public ClientSettings(String callingPackage) {
        this.callingPackage = callingPackage;
    }

    public String getCallingPackage() {
        return callingPackage;
    }
}
