/*
 * Writes two real files into the app's files directory and names a third path that is never
 * created, registers them with the scan as protected files and a protected dex file, then starts
 * the scan with a notifier that logs each callback by name. The test polls until onSuccess stores
 * its result list, then checks that the list holds exactly the missing path and the one-byte dex
 * file, not the present config file. The callback log must open with appear and end with success
 * followed by disappear.
 */
package com.baidu.seclab.sps.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norreria.wear.ows.OwsHostRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The safe-pay scan finds the missing protected file and the unreadable dex file and tells its notifier. */
@RunWith(RobolectricTestRunner.class)
public class SafePayScanTest {
    /**
     * Callback names in arrival order; any progress entries fall between the first entry and the
     * last two.
     */
    private final List<String> heard = new ArrayList<String>();
    /**
     * Set by onSuccess, and the polling loop stops once it is non-null.
     */
    private List found;

    @Test
    public void risksReachTheNotifier() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File safe = new File(app.getFilesDir(), "pay.cfg");
        Files.write(safe.toPath(), new byte[] {1});
        File badDex = new File(app.getFilesDir(), "plugin.apk");
        Files.write(badDex.toPath(), new byte[] {2});
        String missing = new File(app.getFilesDir(), "gone.cfg").getPath();

        SafePay scan = SafePayFactory.sharedInstance(app);
        scan.setSafeType(0x11);
        scan.addProtectedFiles(Arrays.asList(safe.getPath(), missing));
        scan.addProtectedDexFiles(Arrays.asList(badDex.getPath()));
        assertTrue(scan.startScan(new ScanNotifier() {
            public void onSuccess(List results, boolean finished) {
                found = results;
                heard.add("success");
            }

            public void onFailure(int errorCode, String message) {
                heard.add("failure");
            }

            public boolean onProgress(int progress, String message, int count) {
                heard.add("progress");
                return true;
            }

            public void onViewShouldAppear() {
                heard.add("appear");
            }

            public void onViewShouldDisappear() {
                heard.add("disappear");
            }
        }));
        // Up to 400 passes of 25 ms of sleep, about 10 s, each also idling the host rule.
        for (int i = 0; i < 400 && found == null; i++) {
            OwsHostRule.idle();
            Thread.sleep(25);
        }
        assertEquals(2, found.size());
        assertTrue(found.containsAll(Arrays.asList(missing, badDex.getPath())));
        assertEquals("appear", heard.get(0));
        assertEquals(Arrays.asList("success", "disappear"), heard.subList(heard.size() - 2, heard.size()));
    }
}
