/*
 * Holds a fixed set of package names, filled once by a static initializer when the class is first
 * initialized, that code can test with packages.contains(name). The JVM finishes class
 * initialization before any thread can use the field through the class, so readers see every entry
 * once they can reach the set.
 */
package com.baidu.wear.common.stream;

import java.util.HashSet;

public class SystemPackages {

    /**
     * The final modifier fixes only the reference: the HashSet itself stays mutable and
     * unsynchronized, so any change at runtime is seen by all readers and concurrent writes would
     * need outside locking.
     */
    public static final HashSet<String> packages = new HashSet<String>();

    static {
        // Matching is by exact, case-sensitive string, not by prefix; the entry "android" matches
        // only the name "android", not any name starting with com.android.
        packages.add("com.baidu.wear.app");
        packages.add("com.baidu.android.apps.wearable.settings");
        packages.add("android");
        packages.add("com.android.certinstaller");
        packages.add("com.android.providers.userdictionary");
        packages.add("com.android.vpndialogs");
        packages.add("com.android.externalstorage");
        // Dots are part of the literal name and carry no meaning for the set; this entry is stored
        // and compared as one whole string.
        packages.add("org.simalliance.openmobileapi.service");
        packages.add("com.android.providers.applications");
        packages.add("com.android.inputdevices");
        packages.add("com.android.shell");
        packages.add("com.android.proxyhandler");
        packages.add("com.android.onetimeinitializer");
        packages.add("com.android.pacprocessor");
        packages.add("com.android.keychain");
        packages.add("com.android.providers.media");
        packages.add("com.android.dreams.basic");
        packages.add("com.android.htmlviewer");
        packages.add("com.android.location.fused");
        packages.add("com.android.providers.downloads");
        packages.add("com.android.providers.calendar");
        packages.add("com.android.defcontainer");
        packages.add("com.android.providers.contacts");
        packages.add("com.android.providers.settings");
        packages.add("com.android.stk");

        // Blank lines only group entries for reading; a HashSet keeps no order, so moving an add
        // between groups changes nothing.
        packages.add("com.baidu.wear.provision");
        packages.add("com.baidu.android.wearable.frameworkpackagestubs");

        packages.add("com.baidu.android.apps.wearable.bugreportsender");

        packages.add("com.baidu.android.clockwork.packageinstaller");
        packages.add("org.norreria.wear.ows");
        packages.add("com.lge.wearable.oemconfig");
        // This name was already added earlier in the block; adding it again leaves the set
        // unchanged, since a HashSet holds each string once.
        packages.add("com.baidu.wear.provision");
        packages.add("com.android.systemui");

        packages.add("com.android.vending");

        packages.add("com.google.android.deskclock");
        packages.add("com.android.mms");
        packages.add("com.google.android.talk");
        packages.add("com.lenovo.ideafriend");
        packages.add("com.android.contacts");
        packages.add("com.sonyericsson.conversations");

        packages.add("com.sec.android.providers.security");
        packages.add("com.sec.android.preloadinstaller");
        packages.add("com.sec.android.app.DataCreate");
        packages.add("com.sec.android.provider.badge");
        packages.add("com.sec.android.band");
        packages.add("com.sec.android.app.bluetoothtest");
        packages.add("com.android.providers.telephony");
        packages.add("com.sec.android.service.cm");
        packages.add("com.sec.android.motions.settings.airmotiontutorial");
        packages.add("com.samsung.clipboardsaveservice");
        packages.add("com.sec.android.cloudagent");
        packages.add("com.google.android.configupdater");
        packages.add("com.samsung.android.providers.context");
        packages.add("com.sec.android.app.factorykeystring");
        packages.add("com.sec.factory");
        packages.add("com.sec.enterprise.mdm.services.simpin");
        packages.add("com.sec.enterprise.mdm.services.sysscope");
        packages.add("com.sec.enterprise.mdm.vpn");
        packages.add("com.sec.enterprise.permissions");
        packages.add("com.epson.mobilephone.samsungprintservice");
        packages.add("com.sec.android.app.parser");
        packages.add("com.samsung.android.app.filterinstaller");
        packages.add("com.samsung.android.provider.filterprovider");
        packages.add("com.fixmo.isa");
        packages.add("com.samsung.android.app.gestureservice");
        packages.add("com.sec.android.app.GlanceView");
        packages.add("com.google.android.backuptransport");
        packages.add("com.google.android.gsf");
        packages.add("com.google.android.partnersetup");
        packages.add("com.google.android.onetimeinitializer");
        packages.add("com.google.android.gsf.login");
        packages.add("com.sec.android.app.hwmoduletest");
        packages.add("com.samsung.scrc.idi.server");
        packages.add("com.sec.android.app.interactivekeyguardtutorial");
        packages.add("com.monotype.android.font.kaiti");
        packages.add("com.sec.android.app.keyguardbackuprestore");
        packages.add("com.android.keyguard");
        packages.add("com.LocalFota");
        packages.add("com.sec.android.provider.logsprovider");
        packages.add("com.samsung.android.mdm");
        packages.add("com.monotype.android.font.miao");
        packages.add("com.siso.app.generic");
        packages.add("com.siso.app.genericprintservice");
        packages.add("com.sec.android.wfds.printplugin");
        packages.add("com.samsung.android.MtpApplication");
        packages.add("com.visionobjects.resourcemanager");
        packages.add("com.baidu.map.location");
        packages.add("com.sec.android.app.nfctest");

        packages.add("com.sec.android.drmpopup");
        packages.add("com.sec.android.pagebuddynotisvc");
        packages.add("com.google.android.apps.uploader");
        packages.add("com.sec.android.app.popupuireceiver");
        packages.add("com.tencent.engine");
        packages.add("com.tencent.update");
        packages.add("com.sec.pcw.device");
        packages.add("com.sec.android.app.ringtoneBR");
        packages.add("com.gd.mobicore.pa");
        packages.add("com.sec.android.app.SecSetupWizard");
        packages.add("com.sec.allsharecastplayer");
        packages.add("com.sec.selfreg");
        packages.add("com.sec.android.app.servicemodeap");
        packages.add("com.sec.setdefaultlauncher");
        packages.add("com.monotype.android.font.shaonv");
        packages.add("com.samsung.shareshot");
        packages.add("com.google.android.setupwizard");
        packages.add("com.sec.modem.settings");
        packages.add("com.sec.android.app.sysscope");
        packages.add("com.sec.android.providers.tasks");
        packages.add("com.sec.tcpdumpservice");
        packages.add("com.sec.automation");
        packages.add("com.sec.connectionhandler");
        packages.add("com.sec.usbsettings");
        // Case is kept as written, so a lookup must use the same capitals; an all-lower-case form
        // of this name would not match.
        packages.add("com.sec.android.Kies");
        packages.add("com.android.documentsui");
        packages.add("com.sec.android.app.wlantest");
        packages.add("com.wssnps");
        packages.add("com.google.android.feedback");
        packages.add("com.cleanmaster.sdk");
        packages.add("com.miui.guardprovider");
        
        packages.add("com.android.packageinstaller");
        packages.add("com.android.incallui");
        packages.add("com.qcom.matcli");
        packages.add("com.nvidia.NvCPLSvc");
        packages.add("com.nvwfd.server.internal.protocols");
        packages.add("com.svox.pico");
        packages.add("com.lbe.security.miui");
        packages.add("com.miui.tsmclien");
        packages.add("com.trafficctr.miui");
        // Repeats an entry added in an earlier block, so the set still holds one copy and its size
        // counts it once.
        packages.add("com.baidu.map.location");
        packages.add("com.miui.whetston");
        packages.add("com.android.providers.agps");
        
        packages.add("com.huawei.android.airsharing");
        packages.add("eu.chainfire.supersu");
        packages.add("com.huawei.floatMms");
        packages.add("com.huawei.audioalgoservice");
        packages.add("com.huawei.android.nff");
        packages.add("com.huawei.hwstartupguide");
        packages.add("com.android.huawei.floatCalculator");
        packages.add("com.huawei.android.karaokeeffect");
        packages.add("com.huawei.transitionengine");
        packages.add("com.huawei.mmitest2");
        packages.add("com.huawei.profilemanager");
        packages.add("com.android.huawei.projectmenu");
        packages.add("com.huawei.regionalphone");
        packages.add("com.huawei.android.calendarFloat");
        packages.add("com.huawei.powergenie");
        packages.add("com.android.providers.streaming");
        packages.add("com.amap.android.location");
        packages.add("com.huawei.android.FloatTasks");
        packages.add("com.huawei.ChnCmccAutoReg");
        packages.add("com.android.protips");
        packages.add("com.huawei.android.internal.app");
        packages.add("com.huawei.ca");
        packages.add("com.huawei.bd");
        // Further entries belong inside this initializer so they are present before the first
        // lookup; an add made elsewhere only appears after that code runs.
        packages.add("com.huawei.android.powermonitor");

    }
    
}
