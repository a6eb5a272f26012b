/*
 * Lists the device's songs for one album or artist and turns a tap into playback. The tap goes
 * through ActivityHelper.playFrom, which loads the queue into AppConfig, and the helper's listener
 * then starts PlayerService. getListName, getListKey and loadSongs are the hooks that subclasses
 * override for another source. While visible, the screen subscribes to the bus so its rows redraw
 * on each player change.
 */
package com.cyrazo.soyluna;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OfflineSongsAdapter;
import app.core.model.Album;
import app.core.model.Song;
import app.music.listener.ItemClickListener;

import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.BusManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The device songs of one album or artist (extras "id", "name" and "type", the albums or artist
 * string); a tap plays the list from that song. The list is read again on each return.
 */
public class SongByOfflineActivity extends AppCompatActivity {

    protected ActivityHelper helper;
    /**
     * Replaced on each load. Subclasses read it, for example to pass the current songs to the
     * picker.
     */
    protected ArrayList<Song> songs = new ArrayList<>();
    private RecyclerView recyclerView;
    private FrameLayout emptyView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);

        // The listener ignores position and id: playFrom has already set the queue and position
        // before the click reaches it, so it only has to send PLAY.
        helper = new ActivityHelper(this, (position, id) -> startPlayback());
        helper.setupWindow(getWindow());
        helper.styleWindow(getWindow());

        Toolbar toolbar = findViewById(R.id.toolbar_song_list);
        toolbar.setTitle(getListName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyView = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_song_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up songs added or removed in screens opened from here.
        showSongs();
    }

    protected String getListName() {
        return getIntent().getStringExtra("name");
    }

    /**
     * Names the list in AppConfig.queueSource while it is the play queue.
     */
    protected String getListKey() {
        // For example, the albums string plus "12". playFrom compares this key with
        // AppConfig.queueSource, so tapping again in the same unchanged list keeps the queue and
        // only moves the position.
        return getIntent().getStringExtra("type") + getIntent().getStringExtra("id");
    }

    protected ArrayList<Song> loadSongs() {
        // Any type other than the albums string filters by artist id.
        String column = getString(R.string.albums).equals(getIntent().getStringExtra("type"))
                ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.Audio.Media.ARTIST_ID;
        // The id is bound as a selection argument to the "?" placeholder rather than joined into
        // the SQL.
        return helper.getDeviceSongs(column + "=?", new String[]{getIntent().getStringExtra("id")});
    }

    private void showSongs() {
        songs = loadSongs();
        // A new adapter is built on each load. The click callback reads the songs field at tap
        // time, which is the list this adapter shows.
        recyclerView.setAdapter(new OfflineSongsAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tap may also trigger the interstitial, since handleItemClick counts clicks
                // before starting playback.
                helper.playFrom(songs, getListKey(), position);
            }
        }, "offline"));

        // Exactly one of the empty view and the list is visible, chosen by whether the load
        // returned any songs.
        emptyView.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(songs.isEmpty() ? View.GONE : View.VISIBLE);
        helper.showEmptyMessage(emptyView, getString(R.string.error_no_songs_found));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart means the sticky Album is delivered again each time the screen
        // becomes visible.
        BusManager.getBus().register(this);
    }

    @Override
    protected void onStop() {
        BusManager.getBus().unregister(this);
        super.onStop();
    }

    /**
     * The player's sticky event: the playing row shows the equalizer.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        if (recyclerView.getAdapter() != null) {
            // Redraws every row so the adapter can re-check which song is playing.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        // Removing the sticky event means a later registration, here or in another subscriber, no
        // longer receives this state until the player posts again.
        BusManager.getBus().removeStickyEvent(album);
    }

    private void startPlayback() {
        Intent intent = new Intent(this, PlayerService.class);
        // PlayerService reads the song from AppConfig, so the intent carries only the action.
        intent.setAction("action.ACTION_PLAY");
        startService(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
