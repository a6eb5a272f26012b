package com.cyrazo.utils;

import android.content.Context;

import app.core.model.Song;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Saves downloaded songs and records them for the downloads list.
 */
public class FileSaver {

    private static FileSaver instance;

    private Context context;
    private File coverFolder;

    public static FileSaver getInstance() {
        if (instance == null) {
            instance = new FileSaver();
        }
        return instance;
    }

    /**
     * Covers are kept in the app's own folder of that name, apart from the scanned song folder.
     */
    public void init(Context context, String folderName) {
        this.context = context.getApplicationContext();
        this.coverFolder = new File(context.getFilesDir(), folderName);
        this.coverFolder.mkdirs();
    }

    /**
     * Writes the song to path without its ".mp3" ending, fetches its cover and records the song
     * with both paths.
     */
    public void save(String path, BufferedSource source, Song song) throws IOException {
        File file = new File(path.replace(".mp3", ""));
        file.getParentFile().mkdirs();
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(source);
        }
        File cover = new File(coverFolder, song.getId() + ".png");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(song.getImage()).build()).execute();
             BufferedSink sink = Okio.buffer(Okio.sink(cover))) {
            sink.writeAll(response.body().source());
        } catch (Exception e) {
            e.printStackTrace();
        }
        new AdManager(context).addDownload(new Song(song.getId(), song.getTitle(), song.getArtist(), song.getUrl(),
                cover.getPath(), file.getPath(), cover.getPath(), song.getViews(), song.getDownloads(),
                song.getAverageRating(), song.getCategoryName()));
    }
}
