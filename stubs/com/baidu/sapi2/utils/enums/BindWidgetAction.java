package com.baidu.sapi2.utils.enums;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: what the bind page does.
 */
public enum BindWidgetAction {
    BIND_MOBILE, BIND_EMAIL, REBIND_MOBILE, REBIND_EMAIL, UNBIND_MOBILE, UNBIND_EMAIL
}
