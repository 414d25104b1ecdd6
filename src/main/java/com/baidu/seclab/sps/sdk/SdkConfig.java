package com.baidu.seclab.sps.sdk;

/**
 * The scan's configuration: its level sets the mode of its working directory.
 */
public final class SdkConfig {
    public static int level = 1;
}
