/*
 * Exercises the favourites list: it pages songs from the test server, mixes in ad rows, and starts
 * playback through a service when a song is tapped. openFavourites selects the drawer entry and
 * returns the view of the fragment found by its title tag; the later steps rely on calling it
 * again to reload the list. The second test switches the shadow ConnectivityManager between a
 * saved network and null. That reaches the offline message, then a paging load held back while
 * offline, and finally, with the server stopped, the server error message.
 */
package com.cyrazo.soyluna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SongAdapter;

import com.cyrazo.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends TestHost {

    /**
     * Finds the fragment by the favourites title string, so the screen must be registered under
     * that tag for this lookup to work.
     */
    private View openFavourites(MainActivity activity) {
        activity.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                activity.findViewById(R.id.navigationView)).getMenu().findItem(R.id.nav_favourite));
        idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.nav_favourite));
        return fragment.getView();
    }

    @Test
    public void pagesAdsAndTapPlays() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            View view = openFavourites(controller.get());
            RecyclerView list = view.findViewById(R.id.rv_latest);
            // Page 1 (10 songs) brings the ads; the list end asks for page 2 (2 songs), whose end asks for page 3 (none).
            assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 13));
            // Scrolling to the last row must not bring in more rows; page 3 is empty, so the count
            // stays at 13.
            list.scrollToPosition(12);
            // The condition never holds, so this call only gives background loading time; its
            // result is ignored.
            waitFor(() -> false);
            assertEquals(13, list.getAdapter().getItemCount());
            list.scrollToPosition(0);
            idle();
            // Position 0 is an ad row, a plain TextView, so 13 rows are 12 songs (10 from page 1,
            // 2 from page 2) plus one ad.
            assertEquals("Test ad 5", ((TextView) list.getLayoutManager().findViewByPosition(0)).getText().toString());
            // Adapter position 2 is the second song once the ad row is skipped, so queuePosition
            // is 1. The queue takes all 12 loaded songs, tagged with the source "fav".
            list.getLayoutManager().findViewByPosition(2).findViewById(R.id.rl_songlist).performClick();
            assertEquals(12, AppConfig.songList.size());
            assertEquals(1, AppConfig.queuePosition);
            assertEquals("fav", AppConfig.queueSource);
            Intent play = shadowOf(app).getNextStartedService();
            assertEquals("action.ACTION_PLAY", play.getAction());

            // The queue is only refilled when it came from another list.
            AppConfig.songList.remove(11);
            // Position 1 is the first song, so queuePosition becomes 0. The size stays at 11,
            // showing that the shortened queue from the same source was kept.
            list.getLayoutManager().findViewByPosition(1).findViewById(R.id.rl_songlist).performClick();
            assertEquals(11, AppConfig.songList.size());
            assertEquals(0, AppConfig.queuePosition);

            ((SongAdapter) list.getAdapter()).getFilter().filter("Neon");
            // Filter results are delivered on the main looper, so idle is needed before counting.
            // Only a drop below 13 is checked.
            idle();
            assertTrue(list.getAdapter().getItemCount() < 13);

            // A new view of the same screen starts again from page 1.
            Fragment fragment = controller.get().getSupportFragmentManager().findFragmentByTag(app.getString(R.string.nav_favourite));
            // Detaching and then attaching rebuilds the fragment's view. Reaching 13 rows again
            // means both pages and the ad row were loaded anew.
            fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
            fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
            RecyclerView again = fragment.requireView().findViewById(R.id.rv_latest);
            assertTrue(waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 13));
        }
    }

    @Test
    public void noConnectionAndServerErrorViews() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // The current network is saved so it can be restored after simulating offline with
            // null.
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            View view = openFavourites(controller.get());
            // With no active network, the not-connected message is shown instead of a list.
            assertEquals(app.getString(R.string.err_internet_not_conn), ((TextView) view.findViewById(R.id.tv_empty_msg)).getText());

            shadowOf(connectivity).setActiveNetworkInfo(network);
            // Offline when page 1 is shown and scrolled to its end: once the network is back, the next scroll asks for page 2.
            RecyclerView list;
            // The list is opened and the network dropped while this thread holds the server
            // object's monitor. If the server synchronizes on it, the offline state is in place
            // before page 1 is answered.
            synchronized (server) {
                list = openFavourites(controller.get()).findViewById(R.id.rv_latest);
                shadowOf(connectivity).setActiveNetworkInfo(null);
            }
            // 11 rows are page 1's 10 songs plus one ad row; page 2 is not fetched while offline.
            assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11));
            // The first pass scrolls to the end while offline, which must fetch nothing. The
            // second pass restores the network and scrolls again, which fetches page 2 and gives
            // 13 rows.
            for (android.net.NetworkInfo state : new android.net.NetworkInfo[]{null, network}) {
                shadowOf(connectivity).setActiveNetworkInfo(state);
                list.scrollToPosition(0);
                idle();
                list.scrollToPosition(10);
                idle();
            }
            assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 13));

            // With the server stopped, the next load fails and shows the server error text, not
            // the no-connection text.
            server.stop();
            View again = openFavourites(controller.get());
            assertTrue(waitFor(() -> again.findViewById(R.id.tv_empty_msg) != null));
            assertEquals(app.getString(R.string.error_server), ((TextView) again.findViewById(R.id.tv_empty_msg)).getText());
        }
    }
}
