package com.baidu.scancode.datamodel;

import com.baidu.wallet.core.NoProguard;

/**
 * The server's answer to an open-service request: success carries nothing more.
 */
public class OpenScanCodeResponse implements NoProguard {
}
