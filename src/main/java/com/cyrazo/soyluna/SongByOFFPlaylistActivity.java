/*
 * Reuses the parent's list screen for a playlist from the local store. It overrides the name, key
 * and loader with values from the RefreshEvent extra. Each menu choice opens the song picker with
 * this playlist's id and a type; the parent reloads in onResume, so changes show on return.
 */
package com.cyrazo.soyluna;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import app.core.model.Song;
import app.music.model.RefreshEvent;

import com.cyrazo.utils.AdManager;

import java.util.ArrayList;

/**
 * The songs of one offline playlist (extra "item"). The menu opens SelectSongActivity to add songs
 * from the recent list, the device or another playlist, or to remove songs; the list is read again
 * on return.
 */
public class SongByOFFPlaylistActivity extends SongByOfflineActivity {

    private RefreshEvent getPlaylist() {
        // Read from the intent on every call rather than cached in a field.
        return (RefreshEvent) getIntent().getSerializableExtra("item");
    }

    @Override
    protected String getListName() {
        return getPlaylist().getName();
    }

    @Override
    protected String getListKey() {
        // The playlist string prefix keeps these keys apart from the album and artist keys the
        // parent builds from type plus id. For example, playlist id 3 gives that string followed
        // by "3".
        return getString(R.string.playlist) + getPlaylist().getId();
    }

    @Override
    protected ArrayList<Song> loadSongs() {
        // Songs come from the SQLite store in the order they were added, not from MediaStore.
        return new AdManager(this).getPlaylistSongs(getPlaylist().getId(), false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_song_list, menu);
        SubMenu otherPlaylists = menu.findItem(R.id.menu_add_playlist).getSubMenu();
        // Every other playlist becomes a submenu item whose item id is its numeric database id, so
        // the click handler can read the id back from getItemId.
        for (RefreshEvent playlist : new AdManager(this).getPlaylists(false)) {
            if (!playlist.getId().equals(getPlaylist().getId())) {
                otherPlaylists.add(R.id.menu_add_playlist, Integer.parseInt(playlist.getId()), 0, playlist.getName());
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The intent is built up front; an unmatched item returns to the parent's handling without
        // it being started.
        Intent intent = new Intent(this, SelectSongActivity.class);
        intent.putExtra("pid", getPlaylist().getId());
        if (item.getItemId() == R.id.menu_add_recent) {
            intent.putExtra("type", getString(R.string.nav_recent));
        } else if (item.getItemId() == R.id.menu_add_device) {
            // Any other type lists AppConfig.favoriteSongs, the device's songs.
            intent.putExtra("type", "device");
        } else if (item.getItemId() == R.id.menu_remove_songs) {
            intent.putExtra("type", getString(R.string.profile_edit));
            // The current list travels as an extra so the picker can offer these songs for
            // removal.
            intent.putExtra("array", songs);
        } else if (item.getGroupId() == R.id.menu_add_playlist) {
            intent.putExtra("type", getString(R.string.playlist));
            // The source playlist id is recovered from the item id assigned in
            // onCreateOptionsMenu.
            intent.putExtra("play_id", String.valueOf(item.getItemId()));
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }
}
