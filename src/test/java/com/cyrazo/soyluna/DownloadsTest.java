/*
 * Robolectric tests for downloading and for the downloads list. Songs are queued either from the
 * row buttons or by starting DownloadService directly, saved into a temp folder under external
 * storage, and recorded through AdManager. They are then listed, filtered, played, set as
 * ringtones, shared and deleted. Progress is read by inflating the RemoteViews of notification
 * 1002, and results by checking the files and AdManager's records. Started services run only when
 * the test calls runStartedServices, and the queueing steps are done while holding the lock of the
 * test host's server object.
 */
package com.cyrazo.soyluna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OfflineSongsAdapter;
import app.core.model.Song;

import com.cyrazo.utils.AdManager;
import com.cyrazo.utils.AppConfig;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends TestHost {

    private File temp;

    @Before
    public void folder() {
        // The "<app name>/temp" folder under external storage is the file_path the download button
        // sends. It is created before each test so that saves and records have a folder to write
        // into.
        temp = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/temp");
        temp.mkdirs();
    }

    @Test
    public void downloadButtonsQueueSongsAndServiceSavesThemInOrder() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_favourite, 0);
            idle();
            RecyclerView list = activity.findViewById(R.id.rv_latest);
            assertTrue(waitFor(() -> list.getChildCount() > 2));
            // The first download button starts the service with the START action, the temp folder
            // and a file name containing the id 101. Later buttons send ADD, which joins the
            // running queue instead of starting anew.
            synchronized (server) {
                row(list, "Morning Window").findViewById(R.id.btn_songlist_download).performClick();
                Intent start = shadowOf(app).peekNextStartedService();
                assertEquals("com.mydownload.action.START", start.getAction());
                assertEquals(temp.getPath(), start.getStringExtra("file_path"));
                assertTrue(start.getStringExtra("file_name").contains("101"));
                runStartedServices();
                // Paper Boats is tapped twice, yet the notification counts 1/2, so a second
                // request for a song already in the queue adds nothing.
                for (int i = 0; i < 2; i++) {
                    row(list, "Paper Boats").findViewById(R.id.btn_songlist_download).performClick();
                    assertEquals("com.mydownload.action.ADD", shadowOf(app).peekNextStartedService().getAction());
                    runStartedServices();
                }
                assertEquals("1/2 " + app.getString(R.string.option_downloading), notification(R.id.nf_percentage));
            }
            // The UI thread lags behind: both files are saved before it handles the progress messages.
            for (int i = 0; i < 500 && DownloadService.hasPending(); i++) {
                Thread.sleep(10);
            }
            // The notification ends at "2/2" with the downloaded text and a full bar. The first
            // file is stored as "101", the requested name without ".mp3", and the second record
            // points to its file and to a cover that is not empty.
            assertTrue(waitFor(() -> notification(R.id.nf_percentage).equals("2/2 " + app.getString(R.string.option_downloaded))));
            assertEquals("100", notification(R.id.progress));
            List<Song> saved = new AdManager(app).getSongs();
            assertEquals(2, saved.size());
            assertEquals(2048, new File(temp, "101").length());
            assertEquals(new File(temp, "102").getPath(), saved.get(1).getPath());
            assertTrue(new File(saved.get(1).getImage()).length() > 0);
        }
    }

    @Test
    public void notificationStopFailedSaveAndFailedRequestEmptyTheQueue() throws Exception {
        Song song = song("101", "Morning Window");
        File partial = new File(temp, "101");
        synchronized (server) {
            // A stop tap on the notification during a download deletes the partial file and
            // empties the queue.
            start(song, temp);
            Files.write(partial.toPath(), new byte[10]);
            notificationView().findViewById(R.id.iv_stop_download).performClick();
            runStartedServices();
            assertFalse(partial.exists());
            assertFalse(DownloadService.hasPending());
        }

        // A folder that can't be made, then a server that can't be reached: nothing is reported as downloaded.
        File notFolder = new File(temp, "file");
        // Writing a one-byte file named "file" means folders can't be created under it.
        Files.write(notFolder.toPath(), new byte[1]);
        start(song, notFolder);
        assertTrue(waitFor(() -> !DownloadService.hasPending()));
        idle();
        // The notification may never have been posted; if it was, it must not say the download
        // finished.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1002) == null
                || !notification(R.id.nf_percentage).endsWith(app.getString(R.string.option_downloaded)));
        // With the server stopped the request fails, and the queue still has to empty instead of
        // staying pending.
        server.stop();
        start(song, temp);
        assertTrue(waitFor(() -> !DownloadService.hasPending()));
    }

    private void start(Song song, File folder) {
        // Starts the service the way a first download button does for one song, with the song's
        // own URL and the fixed name "101.mp3". Running the started service right away makes the
        // download begin.
        app.startService(new Intent(app, DownloadService.class).setAction("com.mydownload.action.START").putExtra("item", song)
                .putExtra("downloadUrl", song.getUrl()).putExtra("file_path", folder.getPath()).putExtra("file_name", "101.mp3"));
        runStartedServices();
    }

    @Test
    public void downloadsListShowsRecordedFilesFiltersAndPlaysTappedOne() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // The centre button opens the dashboard, whose empty view shows while no downloads are
            // recorded.
            View empty = centreButton(activity).findViewById(R.id.fl_empty);
            assertTrue(waitFor(() -> empty.getVisibility() == View.VISIBLE));

            // Three records are made but the file of 103 is deleted, and 999 is a file with no
            // record. The list later shows two rows, so both a record without its file and a file
            // without a record are left out.
            record("101", "Morning Window");
            record("102", "Paper Boats");
            new File(record("103", "Slow River").getPath()).delete();
            Files.write(new File(temp, "999").toPath(), new byte[10]);
            Menu drawer = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
            drawer.performIdentifierAction(R.id.nav_downloads, 0);
            // Opening downloads asks for storage write access with request code 1. A denial only
            // shows a toast, and the grant passed to onRequestPermissionsResult loads the list.
            assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
            String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(app.getString(R.string.error_cannot_use_features), ShadowToast.getTextOfLatestToast());
            activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
            RecyclerView list = downloadsList(activity);
            assertTrue(waitFor(() -> list.getChildCount() == 2));
            ((OfflineSongsAdapter) list.getAdapter()).getFilter().filter("paper");
            assertTrue(waitFor(() -> list.getChildCount() == 1));
            row(list, "Paper Boats").performClick();
            runStartedServices();
            assertTrue(waitFor(PlayerService::isPlaying));
            // Tapping the one filtered row still queues both downloads, not only the row shown,
            // with the position on 102.
            assertEquals(2, AppConfig.songList.size());
            assertEquals("102", AppConfig.songList.get(AppConfig.queuePosition).getId());

            record("104", "Neon Garden");
            // With the permission already granted, reopening downloads fills the list at once and
            // includes the record added in the meantime.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            drawer.performIdentifierAction(R.id.nav_downloads, 0);
            RecyclerView again = downloadsList(activity);
            assertTrue(waitFor(() -> again.getChildCount() == 3));
            row(again, "Neon Garden").performClick();
            runStartedServices();
            assertEquals("104", AppConfig.songList.get(AppConfig.queuePosition).getId());
        }
    }

    @Test
    public void rowMenuSetsAsRingtoneSharesAndDeletes() throws Exception {
        Song song = record("101", "Morning Window");
        record("102", "Paper Boats");
        // The shadow retriever reports this duration and artist for the file of 101, although the
        // file holds only ten zero bytes.
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "180000");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            RecyclerView list = centreButton(activity).findViewById(R.id.rv_song_by_cat);
            assertTrue(waitFor(() -> list.getChildCount() == 2));
            OfflineSongsAdapter adapter = (OfflineSongsAdapter) list.getAdapter();
            adapter.getFilter().filter("morning");
            assertTrue(waitFor(() -> list.getChildCount() == 1));
            View more = row(list, "Morning Window").findViewById(R.id.iv_off_songlist_option);

            // Write-settings is set to its default mode, so the first ringtone tap opens the
            // system write-settings screen. After the permission is granted, each row sets its own
            // ringtone type and shows its own toast.
            shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                    app.getPackageName(), AppOpsManager.MODE_DEFAULT);
            choose(more, R.id.popup_off_setas);
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.ll_set_ring).performClick();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextActivity(activity).getAction());
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
            int[] rows = {R.id.ll_set_ring, R.id.ll_set_noti, R.id.ll_set_alarm};
            int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
            int[] toasts = {R.string.option_ringtone_set, R.string.option_noti_set, R.string.option_alarm_set};
            for (int i = 0; i < 3; i++) {
                sheet.findViewById(rows[i]).performClick();
                assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
                assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            }

            // Share opens a chooser whose wrapped intent carries the song title in its text.
            choose(more, R.id.popup_off_share);
            Intent chooser = nextActivity(activity);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Morning Window"));

            // Confirming the delete removes the audio file, the cover and the record, leaving one
            // record. The adapter shows zero rows because the "morning" filter still applies, and
            // clearing the filter brings the remaining song back.
            choose(more, R.id.popup_off_delete);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_positif).performClick();
            assertFalse(new File(song.getPath()).exists());
            assertFalse(new File(song.getImage()).exists());
            assertEquals(1, new AdManager(app).getSongs().size());
            assertEquals(0, adapter.getItemCount());
            adapter.getFilter().filter("");
            assertTrue(waitFor(() -> adapter.getItemCount() == 1));
        }
    }

    /**
     * Finds the bottom-bar view whose text is "Centre", taps it, lets queued work run and returns
     * the view with id fragment_dash.
     */
    private static View centreButton(MainActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.space).findViewsWithText(found, "Centre", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
        return activity.findViewById(R.id.fragment_dash);
    }

    /**
     * Opens the row's popup, then finds the ListView in the newest window the shadow window
     * manager holds and clicks the position whose item has the given id.
     */
    private static void choose(View more, int item) {
        more.performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(more.getContext().getSystemService(WindowManager.class))).getViews();
        ListView menu = listIn(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == item) {
                menu.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    /**
     * Searches depth first, checking children before the view itself, and returns the first
     * ListView found, or null if there is none.
     */
    private static ListView listIn(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /**
     * Takes the first view showing the title and returns its parent as the row; found.get(0)
     * throws if no view shows that text.
     */
    private static View row(RecyclerView list, String title) {
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return (View) found.get(0).getParent();
    }

    /**
     * The downloads fragment is looked up by a tag equal to the nav_downloads string, after queued
     * work has run.
     */
    private RecyclerView downloadsList(MainActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.nav_downloads)).requireView()
                .findViewById(R.id.rv_song_by_cat);
    }

    private View notificationView() {
        // Applies the posted notification's content RemoteViews to build a real view tree, so text
        // and progress can be read; this fails if notification 1002 was never posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1002).contentView.apply(app, null);
    }

    private String notification(int id) {
        View view = notificationView().findViewById(id);
        // TextViews give their text. Any other view is cast to ProgressBar and gives its progress
        // as a string, for example "100".
        return view instanceof TextView ? ((TextView) view).getText().toString() : "" + ((ProgressBar) view).getProgress();
    }

    private Song song(String id, String title) {
        // Makes a song with the cover at <files>/<id>.png and the path temp/<id>, the name a save
        // gives "<id>.mp3" once ".mp3" is dropped. Every song's URL points to the server's
        // song1.mp3.
        String cover = new File(app.getFilesDir(), id + ".png").getPath();
        return new Song(id, title, "Artist", server.baseUrl() + "files/song1.mp3", cover, new File(temp, id).getPath(), cover,
                "0", "0", "0", "Pop");
    }

    private Song record(String id, String title) throws Exception {
        // Writes ten bytes each for the audio and the cover and adds the record directly, as if a
        // download had finished.
        Song song = song(id, title);
        Files.write(new File(song.getPath()).toPath(), new byte[10]);
        Files.write(new File(song.getImage()).toPath(), new byte[10]);
        new AdManager(app).addDownload(song);
        return song;
    }
}
