/*
 * Runs one MediaPlayer over the shared AppConfig queue. Screens set songList and queuePosition,
 * then send an action intent, and the service plays, pauses, resumes or stops. The player sits in
 * a static field, so isPlaying can be read without binding. Every state change is reposted as a
 * sticky Album, so subscribers that register later still see the current song. A PLAY always
 * replaces the previous player and records the song in the recent list.
 */
package com.cyrazo.soyluna;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import app.core.model.Album;
import app.core.model.Song;

import com.cyrazo.utils.AdManager;
import com.cyrazo.utils.AppConfig;
import com.cyrazo.utils.BusManager;

import java.io.IOException;

/**
 * Plays AppConfig.songList[AppConfig.queuePosition]: its file when it has a path, else its url.
 * Actions: action.ACTION_PLAY, action.ACTION_TOGGLE and action.ACTION_STOP. Each change posts the
 * playing song as a sticky Album event, which the lists and the now-playing bar redraw from.
 */
public class PlayerService extends Service {

    /**
     * Null whenever nothing is loaded; isPlaying and the TOGGLE branch both check for that.
     */
    public static MediaPlayer player;
    private static PlayerService instance;

    public static PlayerService getInstance() {
        return instance;
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent matches no action and falls through to the return.
        String action = intent != null ? intent.getAction() : null;
        if ("action.ACTION_PLAY".equals(action)) {
            play();
        } else if ("action.ACTION_TOGGLE".equals(action) && player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            postState();
        } else if ("action.ACTION_STOP".equals(action)) {
            release();
            postState();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void play() {
        // queuePosition must be a valid index into songList; ActivityHelper.playFrom sets both
        // before the PLAY intent is sent.
        Song song = AppConfig.songList.get(AppConfig.queuePosition);
        // The previous song's player is released before the new one is created, so only one plays
        // at a time.
        release();
        player = new MediaPlayer();
        try {
            // A non-empty local path wins over the url: a device song plays its file, and an API
            // song with an empty path plays its stream.
            player.setDataSource(song.getPath() != null && !song.getPath().isEmpty() ? song.getPath() : song.getUrl());
            // prepareAsync returns at once. Playback starts in this callback, which posts again so
            // that isPlaying now reads true for the toggle button.
            player.setOnPreparedListener(mediaPlayer -> {
                mediaPlayer.start();
                postState();
            });
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        new AdManager(this).addToRecent(song);
        // Posted before preparation ends, so the bar shows the new title at once while its toggle
        // still reads play.
        postState();
    }

    private void postState() {
        if (player == null) {
            // An Album with an empty name tells the bar that nothing is playing.
            BusManager.getBus().postSticky(new Album("", "", "", "", ""));
            return;
        }
        Song song = AppConfig.songList.get(AppConfig.queuePosition);
        BusManager.getBus().postSticky(new Album(song.getId(), song.getTitle(), song.getImage(), song.getImage(), song.getArtist()));
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        // release has just cleared player, so this posts the empty Album and the bar resets.
        postState();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
