/*
 * Covers the home banners and the more-apps list, both filled over HTTP. The first two tests use
 * TestHost's shared server. The third starts its own HttpServer on a free port and points
 * AppConfig.moreAppsUrl at it, using a one-element array as a body the handler rereads on each
 * request. openMoreApps selects the drawer entry and returns the view of the fragment found by its
 * title tag.
 */
package com.cyrazo.soyluna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrazo.utils.AppConfig;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeAndMoreAppsTest extends TestHost {

    private View openMoreApps(MainActivity activity) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().findItem(R.id.nav_moreapp));
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.nav_moreapp)).getView();
    }

    @Test
    public void bannersShowAndOpenTheirLink() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            RecyclerView banners = controller.get().findViewById(R.id.rv_home_banner);
            // The server supplies two banners; tapping the first opens a chooser.
            assertTrue(waitFor(() -> banners.getChildCount() == 2));
            banners.getChildAt(0).findViewById(R.id.rl_topbanner).performClick();
            Intent chooser = nextActivity(controller.get());
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The banner's link is carried by the intent inside the chooser's EXTRA_INTENT, not by
            // the chooser itself.
            assertEquals("https://example.com/news", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        }
    }

    @Test
    public void moreAppsListFromTheServer() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Leaving before the answer: it is not delivered to the closed screen.
            synchronized (server) {
                openMoreApps(controller.get());
                controller.get().onBackPressed();
                idle();
            }
            RecyclerView list = openMoreApps(controller.get()).findViewById(R.id.rv_moreapp);
            // The second opening must fill normally with three apps, despite the earlier request
            // that was left unanswered.
            assertTrue(waitFor(() -> list.getChildCount() == 3));
            // Runs pending main-thread work before the activity closes.
            idle();
        }
    }

    @Test
    public void entryMissingAKeyIsSkippedAndEmptyListShowsText() throws Exception {
        // The first entry has every key the list reads; the second lacks cover, link and status.
        // So one row is shown and a toast starting with "Error" appears.
        String[] body = {"[{\"id_morewall\":1,\"title_morewall\":\"A\",\"cover_morewall\":\"x\",\"link_morewall\":\"y\",\"status_morewall\":1},"
                + "{\"id_morewall\":2,\"title_morewall\":\"B\"}]"};
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer lists = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lists.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, which can differ from the string length.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        lists.start();
        AppConfig.moreAppsUrl = "http://127.0.0.1:" + lists.getAddress().getPort() + "/";
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            View view = openMoreApps(controller.get());
            RecyclerView list = view.findViewById(R.id.rv_moreapp);
            assertTrue(waitFor(() -> list.getAdapter() != null));
            idle();
            assertEquals(1, list.getChildCount());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));

            // Changing body[0] makes the next request return an empty array without restarting the
            // server, so the reopened screen shows its empty view.
            body[0] = "[]";
            View empty = openMoreApps(controller.get());
            assertTrue(waitFor(() -> empty.findViewById(R.id.more_wall_empty).getVisibility() == View.VISIBLE));
        } finally {
            // Stops this server at once, even when an assertion has failed.
            lists.stop(0);
        }
    }
}
