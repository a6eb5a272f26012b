/*
 * Keeps recently played songs, offline playlists and downloads in a local SQLite database with two
 * tables. The playlists table holds ids and names. The songs table holds every song row, tagged
 * with a list name and, for playlist rows, a playlist_id. insertSong and querySongs are the shared
 * write and read paths. Order within a list comes from rowid, so deleting and reinserting a row
 * moves it to the newest end.
 */
package com.cyrazo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.model.Song;
import app.music.model.RefreshEvent;

import java.util.ArrayList;

/**
 * The app's SQLite store: recently played songs, offline playlists with their songs, and the
 * downloaded songs. All song lists live in one table, told apart by "list".
 */
public class AdManager extends SQLiteOpenHelper {

    /**
     * This order must match the values array in insertSong and the positional reads in querySongs.
     */
    private static final String[] SONG_COLUMNS = {"id", "title", "artist", "url", "image", "path", "album_id",
            "views", "downloads", "rate", "category"};

    public AdManager(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version would leave the existing
        // tables unchanged.
        super(context, "soyluna.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // list holds "recent", "playlist" or "download"; only playlist rows get a playlist_id.
        db.execSQL("CREATE TABLE songs (id TEXT, title TEXT, artist TEXT, url TEXT, image TEXT, path TEXT, "
                + "album_id TEXT, views TEXT, downloads TEXT, rate TEXT, category TEXT, list TEXT, playlist_id TEXT)");
        // SQLite AUTOINCREMENT never reuses an id, so a removed playlist's id cannot reappear as a
        // submenu item id for another playlist.
        db.execSQL("CREATE TABLE playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void insertSong(Song song, String list, String playlistId) {
        String[] values = {song.getId(), song.getTitle(), song.getArtist(), song.getUrl(), song.getImage(),
                song.getPath(), song.getAlbumId(), song.getViews(), song.getDownloads(), song.getAverageRating(),
                song.getCategoryName()};
        ContentValues row = new ContentValues();
        for (int i = 0; i < SONG_COLUMNS.length; i++) {
            row.put(SONG_COLUMNS[i], values[i]);
        }
        row.put("list", list);
        row.put("playlist_id", playlistId);
        // Each insert gets a higher rowid, which the newest-first and insertion-order queries sort
        // by.
        getWritableDatabase().insert("songs", null, row);
    }

    private ArrayList<Song> querySongs(String selection, String[] selectionArgs, String orderBy, String limit) {
        ArrayList<Song> songs = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("songs", SONG_COLUMNS, selection, selectionArgs, null, null,
                orderBy, limit)) {
            // Columns are read by position in SONG_COLUMNS order and passed to the Song
            // constructor in that same order.
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8), cursor.getString(9), cursor.getString(10)));
            }
        }
        return songs;
    }

    /**
     * Moves the song to the top of the recent list.
     */
    public void addToRecent(Song song) {
        // Deleting and then inserting gives the song the highest rowid, so it comes first under
        // rowid DESC. For example, replaying the third-newest song makes it the newest, with no
        // duplicate row.
        getWritableDatabase().delete("songs", "list=? AND id=?", new String[]{"recent", song.getId()});
        insertSong(song, "recent", null);
    }

    /**
     * The last played songs, newest first, at most limit of them. Without includeOnline only the
     * device's songs (no url) are given.
     */
    public ArrayList<Song> getRecentSongs(boolean includeOnline, String limit) {
        // Device songs carry an empty url, so the second filter keeps only them. The limit is
        // parsed to int and back, so a non-numeric limit throws NumberFormatException before any
        // query runs.
        return querySongs(includeOnline ? "list=?" : "list=? AND (url IS NULL OR url='')", new String[]{"recent"},
                "rowid DESC", String.valueOf(Integer.parseInt(limit)));
    }

    /**
     * Offline playlists, each with the album ids of its last four songs ("0" where it has fewer).
     */
    public ArrayList<RefreshEvent> getPlaylists(boolean online) {
        ArrayList<RefreshEvent> playlists = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("playlists", new String[]{"id", "name"}, null, null, null,
                null, "id")) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                ArrayList<String> art = new ArrayList<>();
                // Runs one extra query per playlist inside the outer cursor loop, taking the four
                // newest rows.
                for (Song song : querySongs("list=? AND playlist_id=?", new String[]{"playlist", id}, "rowid DESC", "4")) {
                    art.add(song.getAlbumId());
                }
                // Padding keeps exactly four tiles. For example, a playlist with two songs gives
                // [a, b, "0", "0"].
                while (art.size() < 4) {
                    art.add("0");
                }
                playlists.add(new RefreshEvent(id, cursor.getString(1), art));
            }
        }
        return playlists;
    }

    /**
     * Adds a playlist and gives the playlists after the change.
     */
    public ArrayList<RefreshEvent> addPlaylist(String name, boolean online) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        getWritableDatabase().insert("playlists", null, row);
        return getPlaylists(online);
    }

    public void removePlaylist(String playlistId, boolean online) {
        getWritableDatabase().delete("playlists", "id=?", new String[]{playlistId});
        // The playlist's song rows are deleted too, so none are left under the old id.
        getWritableDatabase().delete("songs", "list=? AND playlist_id=?", new String[]{"playlist", playlistId});
    }

    public ArrayList<Song> getPlaylistSongs(String playlistId, boolean online) {
        // Oldest added first; a null limit returns every row.
        return querySongs("list=? AND playlist_id=?", new String[]{"playlist", playlistId}, "rowid", null);
    }

    /**
     * A song already in the playlist is not added twice.
     */
    public void addToPlaylist(Song song, String playlistId, boolean online) {
        // Duplicates are judged by song id within this playlist only, so the same song can sit in
        // several playlists.
        if (querySongs("list=? AND playlist_id=? AND id=?", new String[]{"playlist", playlistId, song.getId()}, null,
                null).isEmpty()) {
            insertSong(song, "playlist", playlistId);
        }
    }

    /**
     * Takes the song out of the playlists.
     */
    public void removeSong(String songId, boolean online) {
        // Matches by song id across all playlists, not only the one on screen.
        getWritableDatabase().delete("songs", "list=? AND id=?", new String[]{"playlist", songId});
    }

    /**
     * The downloaded songs.
     */
    public ArrayList<Song> getSongs() {
        return querySongs("list=?", new String[]{"download"}, "rowid", null);
    }

    public void addDownload(Song song) {
        // Removing first keeps one download row per song id and replaces its stored details with
        // the new ones.
        removeDownload(song.getId());
        insertSong(song, "download", null);
    }

    public void removeDownload(String songId) {
        getWritableDatabase().delete("songs", "list=? AND id=?", new String[]{"download", songId});
    }
}
