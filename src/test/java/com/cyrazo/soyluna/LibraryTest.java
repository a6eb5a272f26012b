/*
 * Tests the on-device library: album and artist tabs built from TestHost.deviceSongs, the song
 * lists opened from them, playback through PlayerService, and the recently played list. In
 * Robolectric, starting a service only queues its intent. Playback steps therefore call
 * runStartedServices after each action, then read state from PlayerService.isPlaying and
 * PlayerService.player. Recent songs are stored through AdManager, which the last test fills
 * directly before the main screen starts.
 */
package com.cyrazo.soyluna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.AlbumAdapter;
import app.core.model.Song;

import com.cyrazo.utils.AdManager;
import com.cyrazo.utils.AppConfig;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends TestHost {

    @Test
    public void albumsAndArtistsOpenTheirSongs() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            RecyclerView albums = activity.findViewById(R.id.rv_albums);
            RecyclerView artists = activity.findViewById(R.id.rv_cat);
            assertTrue(waitFor(() -> albums.getChildCount() == 2));
            // The artists page has no adapter until its tab is selected, so it loads only when
            // shown.
            assertNull(artists.getAdapter());
            ((ViewPager) activity.findViewById(R.id.vp_home)).setCurrentItem(1);
            assertTrue(waitFor(() -> artists.getChildCount() == 2));

            ((AlbumAdapter) albums.getAdapter()).getFilter().filter("album b");
            // The filter leaves a single album, the one tapped next, whose id is 11.
            idle();
            assertEquals(1, albums.getAdapter().getItemCount());
            ((ViewPager) activity.findViewById(R.id.vp_home)).setCurrentItem(0);
            idle();
            tap(albums, albums.getChildAt(0));
            Intent album = nextActivity(activity);
            // The playback test below builds these same id and type extras by hand to open an
            // album list directly.
            assertEquals("11", album.getStringExtra("id"));
            assertEquals(activity.getString(R.string.albums), album.getStringExtra("type"));

            ((ViewPager) activity.findViewById(R.id.vp_home)).setCurrentItem(1);
            idle();
            tap(artists, artists.getChildAt(0));
            Intent artist = nextActivity(activity);
            assertEquals("Artist One", artist.getStringExtra("name"));
            // Feeding the captured intent to a new SongByOfflineActivity checks that it lists this
            // artist's two songs and shows the name as its title.
            try (ActivityController<SongByOfflineActivity> songs = Robolectric.buildActivity(SongByOfflineActivity.class, artist).setup()) {
                RecyclerView list = songs.get().findViewById(R.id.rv_song_list);
                assertEquals(2, list.getAdapter().getItemCount());
                assertEquals("Artist One", songs.get().getSupportActionBar().getTitle());
            }
        }
    }

    @Test
    public void emptyLibraryShowsMessages() throws Exception {
        // Setting an empty song table before setup ensures the first library load sees no songs.
        TestHost.deviceSongs = new String[0][];
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // The empty message is looked up in the list's parent, where it appears only after
            // loading while the list itself is hidden.
            View page = (View) activity.findViewById(R.id.rv_albums).getParent();
            assertTrue(waitFor(() -> page.findViewById(R.id.tv_empty_msg) != null));
            assertEquals(activity.getString(R.string.err_no_albums_found),
                    ((android.widget.TextView) page.findViewById(R.id.tv_empty_msg)).getText());
            assertEquals(View.GONE, page.findViewById(R.id.rv_albums).getVisibility());
            assertEquals(0, AppConfig.favoriteSongs.size());
        }
    }

    @Test
    public void playbackFromASongListAndTheNowPlayingBar() throws Exception {
        // Opens album 10 directly with the same extras an album tap produces.
        Intent album = new Intent(app, SongByOfflineActivity.class).putExtra("id", "10").putExtra("name", "Album A")
                .putExtra("type", app.getString(R.string.albums));
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
             ActivityController<SongByOfflineActivity> songs = Robolectric.buildActivity(SongByOfflineActivity.class, album).setup()) {
            RecyclerView list = songs.get().findViewById(R.id.rv_song_list);
            // Tapping the second row queues both album songs, records the song as recent and marks
            // only that row with the equalizer view.
            list.getChildAt(1).findViewById(R.id.ll_off_songlist).performClick();
            runStartedServices();
            assertEquals(2, AppConfig.songList.size());
            assertTrue(PlayerService.isPlaying());
            // Recent songs are read back with Beta Song first, since it was the last one played.
            assertEquals("Beta Song", new AdManager(app).getRecentSongs(false, AppConfig.recentLimit).get(0).getTitle());
            assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.equalizer_view_off).getVisibility());
            assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.equalizer_view_off).getVisibility());

            MainActivity activity = main.get();
            // The main screen's now-playing bar shows the current title. Its toggle pauses
            // playback and changes its own text to the play string.
            assertEquals("Beta Song", text(activity, R.id.tv_now_playing));
            activity.findViewById(R.id.btn_now_playing_toggle).performClick();
            runStartedServices();
            assertFalse(PlayerService.isPlaying());
            assertEquals(activity.getString(R.string.play), text(activity, R.id.btn_now_playing_toggle));

            // A media play/pause key event sent as an ordered broadcast resumes playback. idle
            // lets the broadcast be delivered before the queued services run.
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
            app.sendOrderedBroadcast(button, null);
            idle();
            runStartedServices();
            assertTrue(PlayerService.isPlaying());

            activity.findViewById(R.id.btn_now_playing_toggle).performClick();
            runStartedServices();
            // Pausing and then destroying the main activity leaves PlayerService.player null.
            main.pause().stop().destroy();
            runStartedServices();
            assertNull(PlayerService.player);
        }
    }

    @Test
    public void recentListsPlayedSongsNewestFirst() throws Exception {
        AdManager store = new AdManager(app);
        // The local song is added before the streamed one, so the newest-first list puts the local
        // song at position 1.
        store.addToRecent(new Song("1", "Alpha Song", "Artist One", "", "10", "/music/Alpha Song.mp3", "10", "0", "0", "0", null));
        store.addToRecent(new Song("101", "Morning Window", "Sample Singer", server.baseUrl() + "files/song1.mp3", "i", "", "", "1", "1", "4", "Pop"));
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            SpaceNavigationView bottom = activity.findViewById(R.id.space);
            java.util.ArrayList<View> recent = new java.util.ArrayList<>();
            // The bottom tab is found by its label text, and the click goes to the label's parent,
            // the tab itself.
            bottom.findViewsWithText(recent, activity.getString(R.string.nav_recent), View.FIND_VIEWS_WITH_TEXT);
            ((View) recent.get(0).getParent()).performClick();
            idle();
            RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
            assertEquals(2, list.getAdapter().getItemCount());
            list.getChildAt(1).findViewById(R.id.rl_songlist).performClick();
            runStartedServices();
            // Tapping row 1 plays the older local song, and queuePosition points at it in the new
            // queue.
            assertEquals("Alpha Song", AppConfig.songList.get(AppConfig.queuePosition).getTitle());
            assertTrue(PlayerService.isPlaying());
        }
    }
}
