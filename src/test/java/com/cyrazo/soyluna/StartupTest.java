/*
 * Starts MainActivity repeatedly against the ApiServer and checks which dialog, if any, each start
 * leaves open. The server's app map drives the version check. When several keys are set,
 * active=false outranks a maintenance message, which outranks a newer app_version. Repeated starts
 * within one test lead to the rating dialog. An offline start shows the no-connection dialog and
 * then the back-key exit flow.
 */
package com.cyrazo.soyluna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.cyrazo.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends TestHost {

    /** Starts MainActivity, lets the version check answer and gives the dialog it left open. */
    private Dialog start() throws Exception {
        // Clears Robolectric's dialog record, so that getLatestDialog gives null when this start
        // opens no dialog.
        ShadowDialog.reset();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Without a dialog, waitFor runs all 300 rounds (about 3 s real time) before null is
            // returned.
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            return ShadowDialog.getLatestDialog();
        }
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void versionCheckAnswers() throws Exception {
        // A normal start opens no dialog, but still loads three favourites and the privacy policy
        // from the app details.
        assertNull(start());
        assertEquals(3, AppConfig.favoriteSongs.size());
        assertTrue(AppConfig.appDetails.getPrivacyPolicy().contains("Privacy Policy"));

        server.app.put("app_version", "2");
        assertEquals("A new version is available with bug fixes", message(start()));
        server.app.put("maintenance", "Back soon");
        assertEquals("Back soon", message(start()));
        server.app.put("active", false);
        assertEquals("This app has been suspended", message(start()));
    }

    @Test
    public void ratingDialogOnTheThirdStart() throws Exception {
        assertNull(start());
        assertNull(start());
        // The first two starts show nothing and the third opens RatingDialog, so the start count
        // carries over between starts in one test.
        assertTrue(start() instanceof RatingDialog);
    }

    @Test
    public void offlineStartAndBackKey() throws Exception {
        // With no active network, MainActivity shows the not-connected dialog but still loads the
        // three favourites.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            Dialog offline = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.err_internet_not_conn), ((TextView) offline.findViewById(R.id.tv_empty_msg)).getText());
            assertEquals(3, AppConfig.favoriteSongs.size());

            // The first back press closes the offline dialog and the second opens the exit dialog.
            // btn_negatif dismisses that dialog and keeps the activity; btn_positif finishes it.
            activity.onBackPressed();
            assertFalse(offline.isShowing());
            activity.onBackPressed();
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit.isShowing());
            exit.findViewById(R.id.btn_negatif).performClick();
            assertFalse(exit.isShowing() || activity.isFinishing());
            activity.onBackPressed();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_positif).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
