/*
 * Shows the signed-in user's name, email and mobile, or a not-logged-in message when no user id is
 * known. onCreate builds the views and chooses between that message and loadProfile. The
 * ApiRequestTask callback opens and closes a progress dialog and, on success, calls showProfile,
 * which reads every value from the shared AppConfig.defaultUserInfo. The options menu offers
 * editing only to a logged-in user. onResume redraws the profile once when
 * AppConfig.isProfileUpdated is set, which ProfileEditActivity does after a successful save.
 */
package com.cyrazo.soyluna;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.task.ApiRequestTask;
import core.music.interfaces.ApiCallback;

import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AppConfig;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProfileActivity extends AppCompatActivity {

    ActivityHelper helper;
    ProgressDialog progressDialog;
    TextView nameView, emailView, mobileView, notLoggedView;
    Toolbar toolbar;
    LinearLayout phoneLayout;
    View phoneDivider;

    /**
     * Sends a request only when the helper reports a network; otherwise it shows a toast and sends
     * nothing. Only the method name "user_profile" and the current user id are filled in the
     * request, and every other text argument is empty.
     */
    private void loadProfile() {
        if (helper.isNetworkAvailable()) {
            ApiRequestTask userProfile = new ApiRequestTask(new ApiCallback() {
                @Override
                public void onEnd(String successStatus, String resultCode, String resultMessage) {
                    // The dialog opened in onStart is closed before any branch runs, so every
                    // outcome below leaves the screen usable.
                    progressDialog.dismiss();
                    // a "-2" status or result code carries a message for the user
                    if (successStatus.equals("1")) {
                        if (resultCode.equals("1")) {
                            // The displayed values come from AppConfig.defaultUserInfo, not from
                            // the callback arguments.
                            showProfile();
                        } else if (resultCode.equals("-2")) {
                            helper.showMessageDialog(resultMessage);
                        } else {
                            // Any result code other than "1" or "-2" under a "1" status shows the
                            // invalid-user message and then logs the user out through the helper.
                            showMessage(true, getString(R.string.profil_invalid_user));
                            helper.logout(ProfileActivity.this);
                        }
                    } else if (successStatus.equals("-2")){
                        helper.showMessageDialog(resultMessage);
                    }else {
                        Toast.makeText(ProfileActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }
            }, helper.getAPIRequest("user_profile", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.defaultUserInfo.getId(), "", null));
            userProfile.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When isVisible is false, message is ignored and the view is only hidden.
     */
    public void showMessage(Boolean isVisible, String message) {
        if (isVisible) {
            notLoggedView.setText(message);
            notLoggedView.setVisibility(View.VISIBLE);
        } else {
            notLoggedView.setVisibility(View.GONE);
        }
    }

    public void showProfile() {
        nameView.setText(AppConfig.defaultUserInfo.getName());
        mobileView.setText(AppConfig.defaultUserInfo.getMobile());
        emailView.setText(AppConfig.defaultUserInfo.getEmail());
        // The phone row and its divider are only ever made visible here, and only for a mobile
        // that is not blank after trimming. getMobile must not return null, or trim throws.
        if (!AppConfig.defaultUserInfo.getMobile().trim().isEmpty()) {
            phoneLayout.setVisibility(View.VISIBLE);
            phoneDivider.setVisibility(View.VISIBLE);
        }
        notLoggedView.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        helper = new ActivityHelper(this);
        helper.setupWindow(getWindow());
        helper.styleWindow(getWindow());

        toolbar = findViewById(R.id.toolbar_pro);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.action_loading));
        progressDialog.setCancelable(false);

        nameView = findViewById(R.id.tv_prof_fname);
        emailView = findViewById(R.id.tv_prof_email);
        mobileView = findViewById(R.id.tv_prof_mobile);
        notLoggedView = findViewById(R.id.textView_notlog);
        phoneLayout = findViewById(R.id.ll_prof_phone);
        phoneDivider = findViewById(R.id.view_prof_phone);

        LinearLayout adLayout = findViewById(R.id.ll_adView);
        helper.showBannerAd(adLayout);

        // Logged out means there is no AppConfig.defaultUserInfo or its id is empty. In that case
        // no request is sent and only the message is shown.
        if (AppConfig.defaultUserInfo == null || AppConfig.defaultUserInfo.getId().equals("")) {
            showMessage(true, getString(R.string.profil_not_log));
        } else {
            loadProfile();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_profile, menu);
        // Uses the same logged-out test as onCreate, so the edit item appears only when a profile
        // can be loaded.
        if (AppConfig.defaultUserInfo == null || AppConfig.defaultUserInfo.getId().equals("")) {
            menu.findItem(R.id.item_profile_edit).setVisible(false);
        } else {
            menu.findItem(R.id.item_profile_edit).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_profile_edit:
                // The login state is checked again at tap time, and the edit screen opens only for
                // a user with an id.
                if (AppConfig.defaultUserInfo == null || AppConfig.defaultUserInfo.getId().equals("")) {
                    Toast.makeText(this, getString(R.string.profil_not_log), Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, ProfileEditActivity.class));
                }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The flag is cleared before the redraw, so each save causes one refresh. showProfile
        // sends no new request and only reads the already updated AppConfig.defaultUserInfo.
        if (AppConfig.isProfileUpdated) {
            AppConfig.isProfileUpdated = Boolean.FALSE;
            showProfile();
        }
        super.onResume();
    }
}
