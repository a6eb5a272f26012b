/*
 * Checks the main screen's starting layout in a single test. It verifies the nine drawer items,
 * the home title, DashboardFragment in the main container with HomeFragment in its child
 * container, each of four bottom-bar labels once, and three pages in the home pager. idle runs
 * before any view is read, so work posted during setup has finished.
 */
package com.cyrazo.soyluna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.fragment.DashboardFragment;
import app.fragment.HomeFragment;

import com.google.android.material.navigation.NavigationView;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestHost {

    @Test
    public void startsWithDrawerDashboardAndHome() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            idle();
            Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
            for (int id : new int[]{R.id.nav_home, R.id.nav_recent, R.id.nav_favourite, R.id.nav_downloads, R.id.nav_moreapp,
                    R.id.nav_suggest, R.id.nav_settings, R.id.nav_profile, R.id.nav_login}) {
                assertNotNull(menu.findItem(id));
            }
            // The title is a CharSequence, so toString makes it comparable with the String from
            // getString.
            assertEquals(activity.getString(R.string.nav_home), activity.getSupportActionBar().getTitle().toString());

            Fragment dashboard = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(dashboard instanceof DashboardFragment);
            SpaceNavigationView bottom = activity.findViewById(R.id.space);
            // Requiring exactly one match per label also catches a label that shows up twice in
            // the bottom bar.
            for (int name : new int[]{R.string.nav_home, R.string.nav_recent, R.string.nav_favourite, R.string.more_apps}) {
                ArrayList<android.view.View> found = new ArrayList<>();
                bottom.findViewsWithText(found, activity.getString(name), ViewGroup.FIND_VIEWS_WITH_TEXT);
                assertEquals(1, found.size());
            }
            // HomeFragment is looked up in the dashboard's child fragment manager, not in the
            // activity's manager.
            assertTrue(dashboard.getChildFragmentManager().findFragmentById(R.id.fragment_dash) instanceof HomeFragment);
            assertEquals(3, ((ViewPager) activity.findViewById(R.id.vp_home)).getAdapter().getCount());
        }
    }
}
