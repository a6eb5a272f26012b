/*
 * Drives the main screen's navigation drawer and the settings screen under Robolectric, checking
 * which screen or outgoing intent each entry produces. The first test selects three drawer entries
 * that swap content in place, then three that start other activities. The second test opens the
 * settings screen twice: once before anything is loaded, and once after MainActivity has filled
 * AppConfig.appDetails and the consent library has been set to its EEA debug region. The consent
 * row stays hidden in the first run and is used in the second. idle, waitFor, nextActivity and app
 * come from TestHost.
 */
package com.cyrazo.soyluna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndSettingsTest extends TestHost {

    @Test
    public void drawerEntriesOpenTheirScreens() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            NavigationView navigation = activity.findViewById(R.id.navigationView);
            // Each row pairs a drawer item id with the string the action bar title must show after
            // that item is selected.
            int[][] screens = {{R.id.nav_recent, R.string.nav_recently_played}, {R.id.nav_favourite, R.string.nav_favourite},
                    {R.id.nav_moreapp, R.string.nav_moreapp}};
            for (int[] screen : screens) {
                activity.onNavigationItemSelected(navigation.getMenu().findItem(screen[0]));
                idle();
                assertEquals(activity.getString(screen[1]), activity.getSupportActionBar().getTitle());
                // The count stays at one on every pass, so selecting a second in-place screen
                // replaces the first rather than stacking on top of it.
                assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
            }
            // One back press from any of these screens empties the stack, restores the dashboard
            // title and checks the home item again.
            activity.onBackPressed();
            idle();
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals(activity.getString(R.string.dashboard), activity.getSupportActionBar().getTitle());
            assertTrue(navigation.getMenu().findItem(R.id.nav_home).isChecked());

            // The two arrays are parallel: items[i] must start activities[i], and each check reads
            // the next started intent rather than a fragment.
            Class<?>[] activities = {SettingActivity.class, SuggestionActivity.class, ProfileActivity.class};
            int[] items = {R.id.nav_settings, R.id.nav_suggest, R.id.nav_profile};
            for (int i = 0; i < items.length; i++) {
                activity.onNavigationItemSelected(navigation.getMenu().findItem(items[i]));
                assertEquals(activities[i].getName(), nextActivity(activity).getComponent().getClassName());
            }
        }
    }

    @Test
    public void settingsSwitchesAndRows() throws Exception {
        try (ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup()) {
            SettingActivity activity = controller.get();
            // With no app details loaded yet, the consent row is hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.ll_consent).getVisibility());
            SwitchCompat notification = activity.findViewById(R.id.switch_noti);
            assertTrue(notification.isChecked());
            // The second SettingActivity below finds this switch unchecked, so turning
            // notifications off here outlives this activity instance.
            notification.performClick();

            // Each click is followed at once by reading the next started intent, so clicks and
            // checks must stay in the same order.
            activity.findViewById(R.id.tv_about).performClick();
            assertEquals(AboutActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
            activity.findViewById(R.id.tv_rateapp).performClick();
            assertEquals("market://details?id=com.cyrazo.soyluna", nextActivity(activity).getDataString());
            activity.findViewById(R.id.tv_shareapp).performClick();
            assertEquals(Intent.ACTION_CHOOSER, nextActivity(activity).getAction());
            activity.findViewById(R.id.tv_moreapp).performClick();
            assertEquals(activity.getString(R.string.google_play_apps), nextActivity(activity).getDataString());
        }
        // The test waits until MainActivity has filled AppConfig.appDetails, so the next settings
        // screen starts with details loaded.
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            waitFor(() -> com.cyrazo.utils.AppConfig.appDetails != null);
        }
        ConsentInformation consent = ConsentInformation.getInstance(app);
        // The EEA debug region makes the consent library treat the device as one where consent is
        // asked, which is the case the consent controls below need.
        consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        try (ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup()) {
            SettingActivity activity = controller.get();
            assertFalse(((SwitchCompat) activity.findViewById(R.id.switch_noti)).isChecked());
            SwitchCompat consentSwitch = activity.findViewById(R.id.switch_consent);
            // Switching consent on records personalized consent straight away.
            consentSwitch.performClick();
            assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());

            // The row opens an AlertDialog; its negative button stores non-personalized consent
            // and unchecks the switch, keeping dialog and switch in step.
            activity.findViewById(R.id.ll_consent).performClick();
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
            assertFalse(consentSwitch.isChecked());

            activity.findViewById(R.id.tv_privacy).performClick();
            // The privacy policy opens in a dialog whose WebView gets HTML through
            // loadDataWithBaseURL; only the presence of the heading text is checked.
            Dialog privacy = ShadowDialog.getLatestDialog();
            WebView page = privacy.findViewById(R.id.webview);
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Privacy Policy"));
        }
    }
}
