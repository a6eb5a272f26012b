/*
 * Builds the settings screen. It has a notification switch stored in SessionPrefs, an ad-consent
 * switch kept in step with ConsentInformation, a banner ad, and rows that open the about screen,
 * the store listing, a share chooser, the google_play_apps link and a privacy-policy dialog.
 * onCreate reads the saved notification flag, wires each row to a private handler, and hides the
 * consent row when ConsentManager says consent is not required. refreshConsentSwitch copies a
 * PERSONALIZED status into the switch, and toggling the switch writes PERSONALIZED or
 * NON_PERSONALIZED back. Both switches are tinted by checked state at the end of setup.
 */
package com.cyrazo.soyluna;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import androidx.core.content.ContextCompat;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AppConfig;
import com.cyrazo.utils.ConsentManager;
import com.cyrazo.utils.SessionPrefs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/*
 * Activity to supporting and
 * managing app setting.
 */

public class SettingActivity extends AppCompatActivity {

    Toolbar toolbar;
    LinearLayout adLayout, consentLayout;
    SwitchCompat notiSwitch, consentSwitch;
    TextView rateText, shareText, moreAppsText, aboutText, privacyText;

    /**
     * Holds true only until onCreate replaces it with the stored preference.
     */
    Boolean notiEnabled = true;

    SessionPrefs prefs;
    ActivityHelper uiHelper;
    ConsentManager consentManager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        this.prefs = new SessionPrefs(this);

        uiHelper = new ActivityHelper(this);
        uiHelper.setupWindow(getWindow());
        uiHelper.styleWindow(getWindow());
        // Read before the switch is set further down, so the switch starts in the saved position.
        notiEnabled = prefs.isNotificationOn();

        uiHelper.initialize();

        // ------- toolbar start ------ //
        toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.nav_settings));

        setSupportActionBar(toolbar);
        ActionBar actionBarObj = getSupportActionBar();

        actionBarObj.setDisplayHomeAsUpEnabled(true);
        // ------ toolbar end ------- //

        consentManager = new ConsentManager(
                SettingActivity.this,
                () -> {
                    // Whenever ConsentManager invokes this callback, the consent switch is synced
                    // again from the stored consent status.
                    refreshConsentSwitch();

                });

        consentLayout = findViewById(R.id.ll_consent);

        notiSwitch = findViewById(R.id.switch_noti);
        consentSwitch = findViewById(R.id.switch_consent);

        rateText = findViewById(R.id.tv_rateapp);
        shareText = findViewById(R.id.tv_shareapp);
        moreAppsText = findViewById(R.id.tv_moreapp);
        aboutText = findViewById(R.id.tv_about);
        privacyText = findViewById(R.id.tv_privacy);

        // ad view container
        adLayout = findViewById(R.id.ll_adView);
        uiHelper.showBannerAd(adLayout);

        // policy consent mode
        if (consentManager.isEeaUser()) {
            // The switch is set before its listener is attached below, so this first sync does not
            // write a status back.
            refreshConsentSwitch();

        } else {
            // When consent is not required, the whole consent row is hidden, including the switch
            // and the click that opens the form.
            consentLayout.setVisibility(View.GONE);
        }

        // setChecked comes before the listener is attached, so restoring the saved value does not
        // call setNotification.
        notiSwitch.setChecked(notiEnabled);
        notiSwitch.setOnCheckedChangeListener((compoundButton, b) -> {

            saveNotiSetting(compoundButton, b);

        });

        consentSwitch.setOnCheckedChangeListener((compoundButton, b) -> {

            setConsentStatus(compoundButton, b);

        });

        aboutText.setOnClickListener(v -> {

            openAbout(v);

        });

        rateText.setOnClickListener(v -> {

            rateApp(v);

        });

        shareText.setOnClickListener(v -> {

            shareApp(v);

        });

        privacyText.setOnClickListener(v -> {

            openPrivacy(v);

        });

        moreAppsText.setOnClickListener(v -> {

            openMoreApps(v);

        });

        consentLayout.setOnClickListener(v -> {

            showConsentForm(v);

        });

        tintSwitches();
    }

    private void refreshConsentSwitch() {

        // Any status other than PERSONALIZED, including NON_PERSONALIZED or an unknown status,
        // leaves the switch unchecked.
        if (ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.PERSONALIZED) {
            consentSwitch.setChecked(true);
        } else {
            consentSwitch.setChecked(false);
        }
    }

    private void tintSwitches() {

        // The negative attribute matches the unchecked state and the second entry matches the
        // checked state, so index 0 of each color array is used when a switch is off and index 1
        // when it is on.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked},
                new int[] { android.R.attr.state_checked},
        };

        int[] thumbColors = new int[] {

            ContextCompat.getColor(this, R.color.switch_thumb_disable),
                ContextCompat.getColor(this, R.color.switch_thumb_enaable)

        };

        // Both entries share one color, so the track looks the same whether the switch is on or
        // off.
        int[] trackColors = new int[] {

            ContextCompat.getColor(this, R.color.black40_dark),
                ContextCompat.getColor(this, R.color.black40_dark)

        };

        // The same thumb and track color lists are applied to both switches, so they look
        // identical.
        DrawableCompat.setTintList(
                DrawableCompat.wrap(notiSwitch.getThumbDrawable()),
                new ColorStateList(states, thumbColors));

        DrawableCompat.setTintList(
                DrawableCompat.wrap(notiSwitch.getTrackDrawable()),
                new ColorStateList(states, trackColors));

        DrawableCompat.setTintList(
                DrawableCompat.wrap(consentSwitch.getThumbDrawable()),
                new ColorStateList(states, thumbColors));

        DrawableCompat.setTintList(
                DrawableCompat.wrap(consentSwitch.getTrackDrawable()),
                new ColorStateList(states, trackColors));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the home press as handled, and super is skipped.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // method to save notification setting
    private void saveNotiSetting(CompoundButton compoundButton, boolean b) {
        prefs.setNotification(b);
    }

    // method to save the ad consent status
    private void setConsentStatus(CompoundButton compoundButton, boolean b) {

        // Checked maps to PERSONALIZED and unchecked to NON_PERSONALIZED, the same mapping that
        // refreshConsentSwitch reads back.
        if (b) {
            ConsentInformation.getInstance(this)
                    .setConsentStatus(ConsentStatus.PERSONALIZED);
        } else {
            ConsentInformation.getInstance(this)
                    .setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        }
    }

    // method to open about screen
    private void openAbout(View v) {

        Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    // method to rate app
    private void rateApp(View view) {

        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    // method to share app
    private void shareApp(View view) {
        try
        {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            // The app name is joined directly to the store link with no space between them, and
            // two newlines follow.
            String shareMessage = getResources().getString(R.string.app_name) + "https://play.google.com/store/apps/details?id=com.cyrazo.soyluna" + "\n\n";
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_wallpaper_option)));

        }
        catch(Exception e) {
            // Any exception while building or starting the chooser only shows this toast.
            Toast.makeText(this, getResources().getString(R.string.setting_no_app_installed_option), Toast.LENGTH_SHORT).show();
        }
    }

    // method to open privacy policy
    private void openPrivacy(View view) {
        showPrivacyDialog();
    }

    // method to open more app in play store.
    private void openMoreApps(View view) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play_apps)));
        startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void showPrivacyDialog() {
        Dialog dialog;
        // From Lollipop on, the Material light alert theme is used; older versions get the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);

        else
            dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_privacy);

        WebView wv = dialog.findViewById(R.id.webview);
        wv.getSettings().setJavaScriptEnabled(true);
        String privacyPolicy = "";
        // The policy is loaded only when a current user exists; otherwise the dialog still opens,
        // with an empty WebView.
        if (AppConfig.appDetails != null)
        {
            privacyPolicy = AppConfig.appDetails.getPrivacyPolicy();
            String colorVal="#000";
            // The policy text is put into the body as it is, wrapped in a style that forces black,
            // left-aligned text.
            String customHtml ="<html><head><style> body{color: " + colorVal + " !important;text-align:left}" +
                    "</style></head>"+"<body>"+ privacyPolicy +"</body></html>";

            // A transparent background lets the dialog's own background show behind the page.
            wv.setBackgroundColor(Color.TRANSPARENT);
            // A placeholder base URL and an empty history URL are passed, and the content type
            // declares UTF-8 for the inline HTML.
            wv.loadDataWithBaseURL("blarg://ignored", customHtml, "text/html;charset=UTF-8", "utf-8", "");
        }

        dialog.show();
        // The layout is set after show so the window fills the screen width while the height wraps
        // the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // method to open consent form again from user
    private void showConsentForm(View view) {
        // Uses the ConsentManager built in onCreate, whose callback refreshes the consent switch.
        consentManager.showConsentForm();
    }
}
