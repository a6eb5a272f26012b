/*
 * Runs the app's main screen: a navigation drawer whose choices either swap fragments inside the
 * R.id.fragment container or start other activities. onCreate inflates the content, reads the
 * drawer menu items, then takes one of two paths: an offline start, or an asynchronous version
 * check whose callback starts online initialization. After that it shows the dashboard and a
 * rating dialog. Back presses close things in a fixed order: drawer, open dialog, expanded panel,
 * fragment back stack, and finally an exit dialog. Static AppConfig flags carry login, ads and
 * version state between this screen and the rest of the app, and request code 1 links the storage
 * permission check to opening the downloads fragment once permission is granted.
 */
package com.cyrazo.soyluna;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.DashboardFragment;
import app.fragment.DownloadsFragment;
import app.fragment.LatestFragment;
import app.fragment.MoreWallpaperFragment;
import app.fragment.RecentFragment;

import androidx.core.content.res.ResourcesCompat;

import app.core.task.VersionCheckTask;
import app.core.callback.VersionCallback;

import com.google.android.material.navigation.NavigationView;
import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AppConfig;
import com.cyrazo.utils.ConsentManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.EventListener;

/**
 * Implements the drawer listener itself, so onCreate registers this instance with navigationView.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    /**
     * Created in onCreate; used for the window setup, the network check, the message, error and
     * update dialogs, and drawer login clicks.
     */
    ActivityHelper helper;

    /**
     * Set to the support fragment manager in onCreate before showHomeFragment runs, because
     * replaceFragment and onBackPressed both read it.
     */
    FragmentManager fragmentManager;

    /**
     * Built in onCreate with an empty callback; requestConsentStatus runs either on an offline
     * start or after a version check that passes.
     */
    ConsentManager consentManager;

    /**
     * Looked up from the drawer menu in onCreate; while it is null, updateMenuItems changes
     * nothing.
     */
    MenuItem loginMenuItem;

    MenuItem profileMenuItem;

    MenuItem suggestMenuItem;

    /**
     * Runs from onCreate right after the items are looked up, and again from onResume, so login
     * state changed by another screen shows when the user returns.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateMenuItems() {
        if (loginMenuItem != null) {
            // When AppConfig.isUserLoggedIn is true, the menu offers logout and shows the profile
            // entry; otherwise it offers login and hides the profile entry.
            if (AppConfig.isUserLoggedIn) {
                profileMenuItem.setVisible(true);
                loginMenuItem.setTitle(getResources().getString(R.string.profil_logout));
                loginMenuItem.setIcon(getResources().getDrawable(2131230972));
            } else {
                profileMenuItem.setVisible(false);
                loginMenuItem.setTitle(getResources().getString(R.string.profil_login));
                loginMenuItem.setIcon(getResources().getDrawable(2131230971));
            }
        }
    }

    /**
     * Builds a new dialog on each call and is reached only from onBackPressed when nothing else is
     * left to close; it is cancelable, so dismissing it leaves the activity open.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void showExitDialog() {
        Dialog dialog = new Dialog(MainActivity.this, R.style.ThemeDialog);
        dialog.setContentView(R.layout.layout_dialog_exit);
        dialog.getWindow().setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.bgd_exit_dialog, null));
        // WRAP_CONTENT on both axes sizes the window to the exit layout instead of the default
        // dialog width.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);

        Button btn_positif = dialog.findViewById(R.id.btn_positif);
        Button btn_negatif = dialog.findViewById(R.id.btn_negatif);

        btn_positif.setOnClickListener(view -> {
            MainActivity.this.onExitConfirmed(view);
        });
        btn_negatif.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Ends the activity; onDestroy then clears isMainActivityOpen and may stop the player.
     */
    private void onExitConfirmed(View view) {
        finish();
    }

    /**
     * The dashboard tag takes the replace branch of replaceFragment, so home replaces the
     * container contents instead of stacking on top of them.
     */
    private void showHomeFragment() {
        replaceFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    /**
     * VersionCheckTask runs asynchronously and reports through onResult; online initialization
     * happens only in that callback, never directly from onCreate.
     */
    public void checkVersion() {
        new VersionCheckTask(this, new VersionCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String status, String resultCode, String message) {
                // "-2" shows the server message as is, "-1" shows it under the unauthorized-access
                // title, and any other code goes on to the version comparison.
                if((resultCode.equals("-1") || resultCode.equals("-2"))) {
                    if (resultCode.equals("-2")) {
                        helper.showMessageDialog(message);
                    } else {
                        helper.showErrorDialog(
                                MainActivity.this.getString(R.string.error_unauth_access),
                                message);
                    }
                } else {
                    String versionCode = "";
                    try {
                        // The installed versionCode is turned into text with String.valueOf so it
                        // can be compared with AppConfig.latestVersionCode; if the lookup fails,
                        // the error is only logged.
                        versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // With ads disabled the version comparison is skipped. Otherwise the installed
                    // versionCode, as a string, must equal AppConfig.latestVersionCode, or the update
                    // dialog replaces online initialization.
                    if (!AppConfig.isAdsEnabled || AppConfig.latestVersionCode.equals(versionCode)) {
                        consentManager.requestConsentStatus();
                        appInitializer.initOnline();
                    } else {
                        helper.showUpdateDialog(AppConfig.updateMessage);
                    }
                }
            }
        }).execute();
    }

    /**
     * The tag serves three purposes: the fragment tag, the back-stack name and the toolbar title.
     * onBackPressed reads it back to restore the title.
     */
    public void replaceFragment(Fragment fragment, String tagFragmentName, FragmentManager fragmentManager) {
        for(int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStackImmediate();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        Fragment currentFragment;

        // The dashboard replaces whatever is in the container and gets no back-stack entry; every
        // other screen is added on top of it.
        if (tagFragmentName.equals(getString(R.string.dashboard))) {
            fragmentTransaction.replace(R.id.fragment, fragment, tagFragmentName);
        } else {
            // getFragments() holds the dashboard plus one fragment per back-stack entry, so this
            // index picks the topmost one. Example: with only the dashboard, the count is 0 and
            // get(0) hides the dashboard.
            currentFragment = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount());
            fragmentTransaction.hide(currentFragment);
            fragmentTransaction.add(R.id.fragment, fragment, tagFragmentName);
            // Naming the entry with the tag lets a back press undo this transaction, which removes
            // the added fragment and shows the hidden one again.
            fragmentTransaction.addToBackStack(tagFragmentName);
        }

        fragmentTransaction.commit();

        getSupportActionBar().setTitle(tagFragmentName);

        // Collapse the panel if it is expanded
        if (slidingUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that view inflation in this activity goes through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns true only when write-storage access is already granted. Otherwise, on API 23 and
     * above, it asks for write storage and phone state with request code 1 and returns false, and
     * the answer arrives in onRequestPermissionsResult. Below API 23 it returns false without
     * asking.
     */
    @Override
    public Boolean checkStoragePermission() {
        int result = androidx.core.content.ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
                }, 1);
            }
        }
        return false;
    }

    /**
     * Fragment entries go through replaceFragment using their title string as the tag, activity
     * entries start an intent, and login is handed to the helper. Every id, including unknown
     * ones, closes the drawer, and returning true marks the item as selected.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case R.id.nav_home:
                replaceFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_downloads:
                // Without permission nothing opens here; the downloads fragment opens later from
                // onRequestPermissionsResult if the user grants access.
                if (checkStoragePermission())
                    replaceFragment(new DownloadsFragment(), getString(R.string.nav_downloads), fragmentManager);
                break;
            case R.id.nav_moreapp:
                replaceFragment(new MoreWallpaperFragment(), getString(R.string.nav_moreapp), fragmentManager);
                break;
            case R.id.nav_recent:
                replaceFragment(new RecentFragment(), getString(R.string.nav_recently_played), fragmentManager);
                break;
            case R.id.nav_favourite:
                replaceFragment(new LatestFragment(), getString(R.string.nav_favourite), fragmentManager);
                break;
            case R.id.nav_settings:
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_suggest:
                intent = new Intent(this, SuggestionActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_profile:
                intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_login:
                helper.handleLoginClick();
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(Gravity.START)) {
            //Khusus menghandle navigation drawer case
            drawer.closeDrawer(Gravity.START);
        } else if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        } else if (slidingUpPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            //Khusus menghandle sliding up panel case
            slidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (fragmentManager.getBackStackEntryCount() != 0) {
            // The fragment under the top one, which the pop reveals: getFragments() holds one more
            // entry than the back stack count here.
            Fragment currentFragment = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1);
            String currentTagName = currentFragment.getTag();

            // When the revealed fragment carries one of these tags, the drawer highlights home
            // again.
            if (currentTagName.equals(getString(R.string.dashboard)) || currentTagName.equals(getString(R.string.nav_home)) ||
                    currentTagName.equals(getString(R.string.more_apps)) || currentTagName.equals(getString(R.string.latest))) {
                navigationView.setCheckedItem(R.id.nav_home);
            }

            getSupportActionBar().setTitle(currentTagName);

            // The superclass pops the top back-stack entry, which replaceFragment recorded under
            // the same tag.
            super.onBackPressed();
        } else {
            // Reached only when the back stack is empty, meaning the dashboard is the only screen
            // left.
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        // The main content has to be inflated into content_frame before the drawer menu items are
        // read and before any fragment is committed to R.id.fragment.
        getLayoutInflater().inflate(R.layout.content_main, contentFrameLayout);

        Menu nav_Menu = navigationView.getMenu();
        loginMenuItem = nav_Menu.findItem(R.id.nav_login);
        profileMenuItem = nav_Menu.findItem(R.id.nav_profile);
        suggestMenuItem = nav_Menu.findItem(R.id.nav_suggest);
        updateMenuItems();

        // Stays true until onDestroy clears it.
        AppConfig.isMainActivityOpen = true;
        helper = new ActivityHelper(this);
        helper.setupWindow(getWindow());
        fragmentManager = getSupportFragmentManager();

        navigationView.setNavigationItemSelectedListener(this);


        // Created before the network branch because both paths need it, directly here or later
        // inside the checkVersion callback.
        consentManager = new ConsentManager(this, () -> {});
        // Without a network connection the app initializes offline straight away; with one,
        // initialization waits for the version check result.
        if (!helper.isNetworkAvailable()) {
            consentManager.requestConsentStatus();
            appInitializer.initOffline();
            onOfflineStart();
        } else {
            checkVersion();
        }
        // The dashboard is shown at once on both paths, without waiting for the version check.
        showHomeFragment();

        Drawable dr = this.getResources().getDrawable(R.drawable.dr_icon);
        // Built and shown at the end of every onCreate. Colours are passed as resource ids, and
        // the empty form-submit lambda ignores the rating it receives.
        com.codemybrainsout.ratingdialog.RatingDialog.Builder rateDialog =  new com.codemybrainsout.ratingdialog.RatingDialog.Builder(this);
        rateDialog.icon(dr);
        rateDialog.session(3);
        rateDialog.threshold (4.0f);
        rateDialog.title(getString(R.string.dialog_rate_title));
        rateDialog.titleTextColor(R.color.black);
        rateDialog.positiveButtonText(getString(R.string.dialog_rate_yes));
        rateDialog.negativeButtonText(getString(R.string.dialog_rate_no));
        rateDialog.positiveButtonTextColor(R.color.black);
        rateDialog.negativeButtonTextColor(R.color.black);
        rateDialog.formTitle(getString(R.string.dialog_rate_feedback));
        rateDialog.formHint(getString(R.string.dialog_rate_feedback_hit));
        rateDialog.formSubmitText(getString(R.string.dialog_rate_submit));
        rateDialog.formCancelText(getString(R.string.dialog_rate_cancel));
        rateDialog.playstoreUrl("http://play.google.com/store/apps/details?id=" + getPackageName());
        rateDialog.onRatingBarFormSumbit(rating_result -> {
        });
        rateDialog.build().show();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so that other code checking the flag sees the activity as
        // closed.
        AppConfig.isMainActivityOpen = false;

        // The stop action is sent only when a player exists and is not playing.
        if(PlayerService.player != null && !PlayerService.player.isPlaying()) {
            final Intent intent = new Intent(getApplicationContext(), PlayerService.class);
            intent.setAction("action.ACTION_STOP");
            startService(intent);
        }

        super.onDestroy();
    }

    /**
     * Request code 1 comes from checkStoragePermission, and only the first result, write storage,
     * is checked. Example: [GRANTED, DENIED] still opens downloads, while an empty array or a
     * denied first entry shows the toast. Other request codes go only to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = false;
        switch (requestCode) {
            case 1:
                int length = grantResults.length;
                if(length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    replaceFragment(new DownloadsFragment(), getString(R.string.nav_downloads), fragmentManager);
                    granted = true;
                }

                if (!granted) {
                    Toast.makeText(this,
                            getResources().getString(R.string.error_cannot_use_features),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Re-applies the login/profile menu state from AppConfig.isUserLoggedIn each time the activity
        // comes back to the foreground.
        updateMenuItems();
        super.onResume();
    }

}
