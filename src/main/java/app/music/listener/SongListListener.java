/*
 * Receives a song-list request's start, then its status, result code, message and songs.
 */
package app.music.listener;

import app.core.model.Song;

import java.util.ArrayList;

public interface SongListListener {

    void onStart();

    void onResult(String status, String resultCode, String message, ArrayList<Song> songs);
}
