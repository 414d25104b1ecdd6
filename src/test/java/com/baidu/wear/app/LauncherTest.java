package com.baidu.wear.app;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.baidu.wear.app.ui.home.HomeFragment;
import com.baidu.wear.app.ui.home.WelcomeFragment;
import com.baidu.wear.testing.AppTest;

import org.junit.Test;
import org.norreria.wear.ows.OwsHostRule;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTest {

    private Fragment shown() {
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class).setup().get();
        OwsHostRule.idle();
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void welcomeWithoutASavedWatchAndHomeWithOne() {
        assertTrue(shown() instanceof WelcomeFragment);
        app.getSharedPreferences("device", 0).edit().putString("selected_device_name", "watch").commit();
        assertTrue(shown() instanceof HomeFragment);
    }
}
