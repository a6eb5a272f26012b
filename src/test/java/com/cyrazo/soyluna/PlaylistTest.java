/*
 * Drives the app's offline playlist screens end to end on Robolectric, against the server and
 * device prepared by TestHost. The first test creates a playlist from the third page of the home
 * pager and opens it. It fills the playlist with every device song through SelectSongActivity,
 * removes one song and plays another, then filters the grid and deletes the playlist. The second
 * test seeds recent songs and a second playlist through AdManager, then adds songs to the first
 * playlist from both sources. Between clicks and assertions the tests call idle, waitFor or pause
 * and resume, so that work posted to the main looper has run before views are read.
 */
package com.cyrazo.soyluna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.PlaylistAdapter;
import app.core.model.Song;
import app.music.model.RefreshEvent;

import com.cyrazo.utils.AdManager;
import com.cyrazo.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest extends TestHost {

    /**
     * Idles first, so any menu setup posted to the main looper has run before the Toolbar's own
     * menu is read.
     */
    private static Menu menu(android.app.Activity activity, int toolbar) {
        idle();
        return ((Toolbar) activity.findViewById(toolbar)).getMenu();
    }

    /** Picks songs in SelectSongActivity: the given rows, or all when none are given. */
    private static void select(Intent intent, int... rows) {
        // setup() creates, starts and resumes the picker with the intent the calling screen
        // started, so the picker sees that screen's extras.
        try (ActivityController<SelectSongActivity> controller = Robolectric.buildActivity(SelectSongActivity.class, intent).setup()) {
            SelectSongActivity activity = controller.get();
            Menu menu = menu(activity, R.id.toolbar_select);
            // The first click comes before anything is picked and must be refused with the
            // select_song toast.
            activity.findViewById(R.id.tv_select_add).performClick();
            assertEquals(activity.getString(R.string.select_song), ShadowToast.getTextOfLatestToast());
            RecyclerView list = activity.findViewById(R.id.rv_select);
            // Rows index the RecyclerView's current child views, so they must be on screen.
            for (int row : rows) {
                list.getChildAt(row).findViewById(R.id.ll_select).performClick();
            }
            if (rows.length == 0) {
                ((CheckBox) menu.findItem(R.id.menu_cb).getActionView()).setChecked(true);
            }
            // The title reads the count, a space, then the selected string; for example, the count
            // is 3 when all three device songs are listed, or 1 for select(remove, 0).
            int count = rows.length == 0 ? list.getAdapter().getItemCount() : rows.length;
            assertEquals(count + " " + activity.getString(R.string.selected), activity.getSupportActionBar().getTitle());
            // With a selection made, the second click commits it and must finish the picker.
            activity.findViewById(R.id.tv_select_add).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void createFillOpenAndRemovePlaylists() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // Waits until the startup load has put three songs into AppConfig.favoriteSongs before
            // turning the pager.
            waitFor(() -> AppConfig.favoriteSongs.size() == 3);
            ((ViewPager) activity.findViewById(R.id.vp_home)).setCurrentItem(2);
            idle();
            RecyclerView grid = activity.findViewById(R.id.rv_myplaylist);
            // An empty name must leave the dialog open; only the click after a name is typed
            // closes it and adds one grid item.
            activity.findViewById(R.id.button_add_myplaylist).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.button_addplay_add).performClick();
            assertTrue(dialog.isShowing());
            ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText("Road Trip");
            dialog.findViewById(R.id.button_addplay_add).performClick();
            assertFalse(dialog.isShowing());
            idle();
            assertEquals(1, grid.getChildCount());

            grid.getChildAt(0).findViewById(R.id.rl_myplaylist).performClick();
            // Robolectric only records started activities, so the test starts
            // SongByOFFPlaylistActivity itself with the captured intent, which carries the
            // playlist as a serializable RefreshEvent under "item".
            Intent open = nextActivity(activity);
            RefreshEvent playlist = (RefreshEvent) open.getSerializableExtra("item");
            assertEquals("Road Trip", playlist.getName());
            try (ActivityController<SongByOFFPlaylistActivity> songs = Robolectric.buildActivity(SongByOFFPlaylistActivity.class, open).setup()) {
                SongByOFFPlaylistActivity screen = songs.get();
                RecyclerView list = screen.findViewById(R.id.rv_song_list);
                assertEquals(0, list.getAdapter().getItemCount());

                // Menu items are fired by calling onOptionsItemSelected directly, with items taken
                // from the toolbar's menu.
                screen.onOptionsItemSelected(menu(screen, R.id.toolbar_song_list).findItem(R.id.menu_add_device));
                select(nextActivity(screen));
                // The screen is paused and resumed, as if the finished picker had been closed over
                // it, before the count is checked against the three device songs.
                songs.pause().resume();
                assertEquals(3, list.getAdapter().getItemCount());

                screen.onOptionsItemSelected(menu(screen, R.id.toolbar_song_list).findItem(R.id.menu_remove_songs));
                Intent remove = nextActivity(screen);
                // Removal uses the same picker, told apart by a "type" extra equal to the
                // profile_edit string.
                assertEquals(screen.getString(R.string.profile_edit), remove.getStringExtra("type"));
                select(remove, 0);
                songs.pause().resume();
                idle();
                // Removing row 0 of three leaves two songs.
                assertEquals(2, list.getAdapter().getItemCount());
                list.getChildAt(0).findViewById(R.id.ll_off_songlist).performClick();
                // Clicking a song only records a started service; runStartedServices delivers it,
                // so that PlayerService.isPlaying() can report true.
                runStartedServices();
                assertTrue(PlayerService.isPlaying());
            }

            controller.pause().resume();
            ((PlaylistAdapter) grid.getAdapter()).getFilter().filter("zz");
            idle();
            assertEquals(0, grid.getAdapter().getItemCount());
            ((PlaylistAdapter) grid.getAdapter()).getFilter().filter("TRIP");
            idle();
            assertEquals("[11, 10, 0, 0]", ((PlaylistAdapter) grid.getAdapter()).getItem(0).getArtList().toString());
            // The more button opens a popup whose list Robolectric exposes through the latest
            // popup window; clicking item 0 deletes the playlist, which empties and hides the
            // grid.
            grid.getChildAt(0).findViewById(R.id.iv_more_myplaylist).performClick();
            ListView popup = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
            popup.performItemClick(null, 0, 0);
            idle();
            assertEquals(0, grid.getAdapter().getItemCount());
            assertEquals(View.GONE, grid.getVisibility());

            // A playlist added elsewhere shows the grid again when the screen comes back.
            new AdManager(app).addPlaylist("Elsewhere", false);
            controller.pause().resume();
            assertEquals(View.VISIBLE, grid.getVisibility());
        }
    }

    @Test
    public void addFromRecentAndAnotherPlaylistAndSearch() throws Exception {
        // AdManager is used directly as the playlist store, so data is in place before any screen
        // opens.
        AdManager store = new AdManager(app);
        // Only Gamma Song is expected to reach First from recents, even though select picks every
        // listed row; the song with an empty path must not end up there.
        store.addToRecent(new Song("3", "Gamma Song", "Artist Two", "", "11", "/music/Gamma Song.mp3", "11", "0", "0", "0", null));
        store.addToRecent(new Song("101", "Morning Window", "Sample Singer", "u", "i", "", "", "1", "1", "4", "Pop"));
        // addPlaylist returns the whole playlist list, so after the second call index 1 is Second.
        RefreshEvent first = store.addPlaylist("First", false).get(0);
        RefreshEvent second = store.addPlaylist("Second", false).get(1);
        store.addToPlaylist(new Song("1", "Alpha Song", "Artist One", "", "10", "/music/Alpha Song.mp3", "10", "0", "0", "0", null), second.getId(), false);

        Intent open = new Intent(app, SongByOFFPlaylistActivity.class).putExtra("item", first);
        try (ActivityController<SongByOFFPlaylistActivity> songs = Robolectric.buildActivity(SongByOFFPlaylistActivity.class, open).setup()) {
            SongByOFFPlaylistActivity screen = songs.get();
            screen.onOptionsItemSelected(menu(screen, R.id.toolbar_song_list).findItem(R.id.menu_add_recent));
            select(nextActivity(screen));
            // The add-from-playlist submenu lists only the other playlists: with First open, only
            // Second remains, which gives size 1.
            Menu others = menu(screen, R.id.toolbar_song_list).findItem(R.id.menu_add_playlist).getSubMenu();
            assertEquals(1, others.size());
            screen.onOptionsItemSelected(others.getItem(0));
            select(nextActivity(screen));
        }
        // Songs keep the order in which they were added: the song from recents first, then
        // Second's song.
        assertEquals("[Gamma Song, Alpha Song]", titles(store.getPlaylistSongs(first.getId(), false)));
    }

    /**
     * Reduces the songs to their titles in list order, so that a playlist can be compared as one
     * string.
     */
    private static String titles(java.util.List<Song> songs) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles.toString();
    }
}
