package com.baidu.sapi2.utils.enums;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: what a QR sign-in does.
 */
public enum QrLoginAction {
    NOTICE("notice"), LOGIN("login"), CANCEL("cancel");

    private final String name;

    QrLoginAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
