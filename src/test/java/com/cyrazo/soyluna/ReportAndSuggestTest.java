/*
 * Checks the report and suggestion screens, which send to the ApiServer started by TestHost; that
 * server records what it receives in its reports and suggestions lists. Each test first walks the
 * validation steps. Empty input gives a toast, and a user who is not logged in or is refused by
 * the server gets a dialog. Only a logged-in id that the server accepts gets the data through.
 * Login is simulated by writing AppConfig's static fields, which TestHost resets before each test.
 */
package com.cyrazo.soyluna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import app.core.model.Song;
import app.core.model.UserInfo;

import com.cyrazo.utils.AppConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportAndSuggestTest extends TestHost {

    /**
     * Reads the text from the platform message view, android.R.id.message, of an alert-style
     * dialog.
     */
    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Writes the static login fields that the screens read; the id decides how the server answers,
     * with "1" accepted and "999" refused.
     */
    private void logIn(String userId) {
        AppConfig.isUserLoggedIn = true;
        AppConfig.defaultUserInfo = new UserInfo(userId, "Demo User", "demo@example.com", "", "", "normal");
    }

    @Test
    public void reportFromTheNowPlayingBar() throws Exception {
        // The now-playing bar reports this song, so the report screen later shows its values.
        AppConfig.songList.add(new Song("103", "Slow River", "Sample Singer", "u", "i", "", "", "1520", "87", "4.5", "Pop"));
        Intent report;
        // MainActivity is closed before ReportActivity starts; only the captured intent carries
        // the song over.
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            main.get().findViewById(R.id.btn_now_playing_report).performClick();
            report = nextActivity(main.get());
        }
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        try (ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class, report).setup()) {
            ReportActivity activity = controller.get();
            assertEquals("Slow River", text(activity, R.id.tv_report_song_name));
            // 1520 views are shown in thousands with one decimal, which gives "1.5K".
            assertEquals("1.5K", text(activity, R.id.tv_report_song_views));
            assertEquals("Pop", text(activity, R.id.tv_report_song_cat));

            // An empty description is refused with a toast before login is checked.
            activity.findViewById(R.id.button_report_submit).performClick();
            assertEquals(activity.getString(R.string.report_info_msg), ShadowToast.getTextOfLatestToast());

            ((EditText) activity.findViewById(R.id.et_report)).setText("Wrong title");
            // With text but no login, a dialog opens and the server receives nothing.
            activity.findViewById(R.id.button_report_submit).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, server.reports.size());

            logIn("1");
            activity.findViewById(R.id.button_report_submit).performClick();
            // waitFor idles until the network answer finishes the activity; the report carries the
            // song id as post_id.
            assertTrue(waitFor(activity::isFinishing));
            assertEquals("103", server.reports.get(0).optString("post_id"));
            assertEquals("Wrong title", server.reports.get(0).optString("description"));
            assertEquals("Thank you, your report has been sent", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void suggestASongWithItsImage() throws Exception {
        File image = new File(app.getCacheDir(), "cover.png");
        Files.copy(new File("stubs/server/data/files/cover1.png").toPath(), image.toPath());
        try (ActivityController<SuggestionActivity> controller = Robolectric.buildActivity(SuggestionActivity.class).setup()) {
            SuggestionActivity activity = controller.get();
            EditText title = activity.findViewById(R.id.et_sugg_title), description = activity.findViewById(R.id.et_sugg_desc);
            int[] expected = {R.string.suggest_enter_song_title, R.string.suggest_enter_song_desc, R.string.suggest_select_song_image};
            // Each click must name the next missing field in order. After each toast the loop
            // fills the first empty field: round one fills the title, round two the description,
            // and round three leaves only the image missing.
            for (int message : expected) {
                activity.findViewById(R.id.button_sugg_submit).performClick();
                assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
                (title.length() == 0 ? title : description).setText("Moon Song");
            }

            // The first click only records the request for WRITE_EXTERNAL_STORAGE; after the
            // grant, the second click opens a chooser.
            activity.findViewById(R.id.ll_sugg).performClick();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            activity.findViewById(R.id.ll_sugg).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The chooser wraps a GET_CONTENT intent; the result returned to the activity carries
            // the cached file's Uri, as if the user had picked it.
            assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

            logIn("999");
            activity.findViewById(R.id.button_sugg_submit).performClick();
            // The server refuses user 999, and the screen shows this as a "Please log in again"
            // dialog; waitFor polls until that text appears.
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText(ShadowDialog.getLatestDialog()).equals("Please log in again")));

            logIn("1");
            activity.findViewById(R.id.button_sugg_submit).performClick();
            assertTrue(waitFor(() -> server.suggestions.size() == 1));
            // After the upload the form is cleared, so the test waits for an empty title and then
            // also checks the description.
            waitFor(() -> title.length() == 0);
            assertEquals("Thank you, your suggestion has been uploaded", dialogText(ShadowDialog.getLatestDialog()));
            assertEquals("", description.getText().toString());
            assertTrue(server.suggestions.get(0).optString("image").endsWith("cover.png"));
        }
    }
}
