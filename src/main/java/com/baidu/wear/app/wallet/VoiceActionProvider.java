/*
 * Supplies the wallet API's label text: the address of the device selected in DevicePrefsManager,
 * read fresh on each call.
 */
package com.baidu.wear.app.wallet;

import com.baidu.wear.app.WearApplication;
import com.baidu.wear.app.ui.voiceaction.DevicePrefsManager;
import com.baidu.wear.wallet.api.TextProvider;

public class VoiceActionProvider implements TextProvider {

    @Override
    public String getLabel() {
        return DevicePrefsManager.getInstance(WearApplication.getInstance()).getSelectedDeviceAddress();
    }

}
