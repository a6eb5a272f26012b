/*
 * Base for the app's Robolectric tests, preparing what each test runs against. Before each test,
 * startHost starts an ApiServer on a free port and points AppConfig's URLs at it. It also resets
 * the app's static lists, flags and service state, and registers the Picasso provider and
 * DeviceMedia. After each test, stopHost destroys every service that runStartedServices created,
 * then stops the server. Static helpers drive the main looper, read views and started intents, tap
 * views and draw a view to a PNG file.
 */
package com.cyrazo.soyluna;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import apiserver.ApiServer;

import app.core.model.UserInfo;

import com.cyrazo.utils.AppConfig;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, as the device and the outside world would do it: the stand-in API server on a
 * free port with the app's settings pointed at it, a MediaStore with three device songs, media the
 * player knows, started services run, and the app's static state as at a fresh start.
 */
public abstract class TestHost {

    /** Device songs: id, title, artist, album id, album, artist id. */
    static final String[][] DEVICE_SONGS = {
            {"1", "Alpha Song", "Artist One", "10", "Album A", "20"},
            {"2", "Beta Song", "Artist One", "10", "Album A", "20"},
            {"3", "Gamma Song", "Artist Two", "11", "Album B", "21"}};
    /** What the device holds in this test. */
    static String[][] deviceSongs;

    /**
     * Created for each test with a fresh temporary upload directory; tests inspect its recorded
     * reports, suggestions and app map.
     */
    protected ApiServer server;
    protected Application app;
    /**
     * Holds one controller per Service class, created on the first start and reused for later
     * intents.
     */
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // DeviceMedia reads deviceSongs, not DEVICE_SONGS, so a test can assign a different table
        // after this line.
        deviceSongs = DEVICE_SONGS;
        server = new ApiServer(new File("stubs/server/data"), Files.createTempDirectory("uploads").toFile());
        // Port 0 asks for a free port; baseUrl then gives the address actually bound, which apiUrl
        // extends with api.php.
        server.start(0);
        AppConfig.apiUrl = server.baseUrl() + "api.php";
        AppConfig.moreAppsUrl = server.baseUrl();
        // Static fields keep their values across tests in the same JVM, so each one is reset here
        // to its value at app start.
        AppConfig.songList.clear();
        AppConfig.favoriteSongs.clear();
        AppConfig.albums.clear();
        AppConfig.artistList.clear();
        AppConfig.queueSource = "";
        AppConfig.queuePosition = 0;
        AppConfig.isUserLoggedIn = false;
        AppConfig.isProfileUpdated = false;
        AppConfig.defaultUserInfo = new UserInfo("", "", "", "", "", "normal");
        AppConfig.appDetails = null;
        PlayerService.player = null;
        DownloadService.filePaths.clear();
        DownloadService.downloadUrls.clear();
        DownloadService.queuedItems.clear();
        DownloadService.fileNames.clear();
        DownloadService.totalCount = 0;
        // Without this, sticky events from one test would be delivered to subscribers that
        // register in the next.
        EventBus.getDefault().removeAllStickyEvents();
        // Every media source reports a duration of 180,000 ms and no preparation delay, so
        // ShadowMediaPlayer accepts any path the player sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cyrazo.soyluna.com.squareup.picasso");
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
    }

    @After
    public void stopHost() {
        for (ServiceController<?> controller : services.values()) {
            controller.destroy();
        }
        server.stop();
    }

    /** Idles the main looper, letting background threads (tasks, Volley, OkHttp) answer, until done. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms of real time for background threads, then advances the main
        // looper by 50 ms. After 300 rounds (about 3 s real, 15 s looper time) it returns whatever
        // done reports, so callers either assert on the result or ignore it.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return done.getAsBoolean();
    }

    static void idle() {
        // Runs only the tasks already due on the main looper; unlike waitFor, it neither advances
        // the clock nor waits for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the services the app started, as the system would, one instance per class. */
    @SuppressWarnings("unchecked")
    void runStartedServices() {
        Intent intent;
        // Robolectric only records startService calls. This loop drains them in order, resolves
        // each class by name and sends onStartCommand, with flags 0 and start id 1, to the single
        // instance for that class.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<?> controller = services.computeIfAbsent(type, t -> Robolectric.buildService(type).create());
                controller.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // A started intent whose class cannot be loaded fails the test.
                throw new AssertionError(e);
            }
        }
        // Idles afterwards, so work the services posted gets to run.
        idle();
    }

    /** A finger tap on the middle of the view, as RecyclerItemClickListener reads it. */
    static void tap(View parent, View view) {
        int[] where = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(where);
        parent.getLocationInWindow(origin);
        // Both locations are window coordinates, so their difference places the view inside
        // parent, and half its size gives the centre. For example, a 100×40 view at (20, 300) in a
        // parent at (0, 200) gives x=70, y=120.
        float x = where[0] - origin[0] + view.getWidth() / 2f, y = where[1] - origin[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP are sent to parent at the same point, 10 ms apart, so that its touch
        // listeners see a tap.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent nextActivity(Activity activity) {
        // Removes the next recorded started intent, so each call returns a different one, or null
        // when none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void writePng(View view, File file) throws Exception {
        // Draws the view at its current laid-out size; the quality value 100 has no effect for
        // PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The device's MediaStore: the songs above, their albums and artists; inserts are accepted. */
    public static class DeviceMedia extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The table is chosen by a substring of the path: "albums", then "artists", otherwise
            // songs. The projection and sort order are ignored, and all columns listed here are
            // returned.
            String path = uri.getPath();
            MatrixCursor cursor;
            List<String> seen = new ArrayList<>();
            if (path.contains("albums")) {
                cursor = new MatrixCursor(new String[]{"_id", "album", "artist", "album_art", "numsongs"});
                for (String[] song : deviceSongs) {
                    // add only runs after contains was false, so each album id gives one row: 10
                    // for Album A by Artist One and 11 for Album B by Artist Two.
                    if (!seen.contains(song[3]) && seen.add(song[3])) {
                        cursor.addRow(new Object[]{Long.parseLong(song[3]), song[4], song[2], null, 2});
                    }
                }
            } else if (path.contains("artists")) {
                cursor = new MatrixCursor(new String[]{"_id", "artist"});
                for (String[] song : deviceSongs) {
                    // One row per artist id: 20 for Artist One and 21 for Artist Two.
                    if (!seen.contains(song[5]) && seen.add(song[5])) {
                        cursor.addRow(new Object[]{Long.parseLong(song[5]), song[2]});
                    }
                }
            } else {
                cursor = new MatrixCursor(new String[]{"_id", "title", "artist", "_data", "album_id", "artist_id"});
                for (String[] song : deviceSongs) {
                    // Only the selections "album_id=?" and "artist_id=?" filter, and a null
                    // selection lists every song. Any other selection gives a null value and
                    // matches nothing. For example, "album_id=?" with args {"10"} returns Alpha
                    // Song and Beta Song.
                    String column = selection == null ? null : selection.replace("=?", "");
                    String value = "album_id".equals(column) ? song[3] : "artist_id".equals(column) ? song[5] : null;
                    if (column == null || value != null && value.equals(args[0])) {
                        // The path is built as /music/<title>.mp3, for example /music/Alpha
                        // Song.mp3, the same form the tests use for Song paths.
                        cursor.addRow(new Object[]{Long.parseLong(song[0]), song[1], song[2], "/music/" + song[1] + ".mp3",
                                Long.parseLong(song[3]), Long.parseLong(song[5])});
                    }
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Stores nothing and answers with the given Uri plus "/99".
            return Uri.withAppendedPath(uri, "99");
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
