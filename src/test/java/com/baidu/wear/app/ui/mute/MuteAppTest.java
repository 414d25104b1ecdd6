/*
 * Registers packages with the shadow package manager, pairs a watch and marks it connected, then
 * reads the list MuteAppActivity builds through its adapter to check the order of the entries. It
 * then toggles one row's switch and waits for the muted package to appear as local data on the
 * host. A second test calls MuteAppComparator directly on two entries that share a sort key.
 */
package com.baidu.wear.app.ui.mute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.wear.app.MuteAppActivity;
import com.baidu.wear.app.R;
import com.baidu.wear.app.mute.MuteAppComparator;
import com.baidu.wear.app.mute.MuteAppEntry;
import com.baidu.wear.testing.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The phone's apps by catalog; muting one reaches the watch. */
public class MuteAppTest extends AppTest {

    /**
     * Registers a package whose label is the literal nonLocalizedLabel string, so no resource
     * lookup is involved.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void appsSortByCatalogAndMutingReachesTheWatch() throws Exception {
        install("com.example.news", "新闻");
        install("com.example.maps", "Maps");
        install("com.example.threed", "3D");
        pairWatch();
        app.getSharedPreferences("device", 0).edit().putBoolean("is_connected", true).commit();
        MuteAppActivity activity = Robolectric.buildActivity(MuteAppActivity.class,
                new android.content.Intent().putExtra("group", "phone")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The list carries header views, so its adapter is a HeaderViewListAdapter; reading the
        // wrapped adapter keeps positions free of headers.
        ListAdapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        await("the phone's apps", () -> adapter.getCount() >= 3);
        List<String> order = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            String label = ((MuteAppEntry) adapter.getItem(i)).getLabel();
            // Only the three labels installed here are kept, so other entries in the list cannot
            // disturb the order check.
            if (Arrays.asList("新闻", "Maps", "3D").contains(label)) order.add(label);
        }
        assertEquals(Arrays.asList("3D", "Maps", "新闻"), order);

        // Walks to the Maps row, then toggles the add switch in a row view built for that
        // position.
        int maps = 0;
        while (!"Maps".equals(((MuteAppEntry) adapter.getItem(maps)).getLabel())) maps++;
        ((CompoundButton) adapter.getView(maps, null, list).findViewById(R.id.add)).toggle();
        await("the muted app on the watch", () -> host.getLocalData("/mutedapps/com.example.maps") != null);
    }

    @Test
    public void appsUnderOneCatalogMarkerSortByLabelEitherWayRound() {
        MuteAppEntry game = new MuteAppEntry("com.example.game", "2048", null);
        MuteAppEntry threeD = new MuteAppEntry("com.example.threed", "3D", null);
        game.setSortKey("#");
        threeD.setSortKey("#");
        MuteAppComparator order = new MuteAppComparator();
        // Both entries sort under "#", so their labels decide: "2048" comes first because '2'
        // precedes '3', checked with the arguments in both orders.
        assertTrue(order.compare(game, threeD) < 0);
        assertTrue(order.compare(threeD, game) > 0);
    }
}
