/*
 * Checks that ids pinned in ResourceIds equal the generated R constants and resolve in
 * Robolectric's resource table.
 */
package com.baidu.wear.resources.ids;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.baidu.wear.app.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void pinnedIdsMatchTheResourceTable() {
        // Both must be the same int, so code using either finds one string.
        assertEquals(ResourceIds.StringIds.app_name, R.string.app_name);
        Context context = RuntimeEnvironment.getApplication();
        // The table maps that id back to its entry name.
        assertEquals("app_name", context.getResources().getResourceEntryName(ResourceIds.StringIds.app_name));
    }
}
