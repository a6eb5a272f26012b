/*
 * Lets the signed-in user change their name, email, phone and, for "normal" logins, their
 * password. onCreate fills the fields from AppConfig.defaultUserInfo and wires the save button. A
 * tap runs validateInputs, then submitProfileUpdate, which sends an ApiRequestTask request with
 * the field text. On a successful result, saveProfile copies the edited values back into
 * AppConfig.defaultUserInfo, AppConfig.isProfileUpdated is set so ProfileActivity refreshes itself
 * in onResume, and this screen closes. Server-side errors are shown as a field error, a dialog or
 * a toast.
 */
package com.cyrazo.soyluna;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import androidx.core.view.ViewCompat;

import app.core.task.ApiRequestTask;
import core.music.interfaces.ApiCallback;

import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AppConfig;
import com.cyrazo.utils.SessionPrefs;

public class ProfileEditActivity extends AppCompatActivity {

    Toolbar toolbar;
    ActivityHelper helper;
    ProgressDialog progressDialog;
    LinearLayout passLayout, cpassLayout;
    View passDivider, cpassDivider;
    SessionPrefs sessionPrefs;

    private EditText nameEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText cpasswordEdit;

    /**
     * Nothing is sent unless every rule in validateInputs passes.
     */
    private void onSaveClick(View view) {
        if (validateInputs()) {
            submitProfileUpdate();
        }
    }

    /**
     * Field text is read when the request is built, so the password fields are sent even when they
     * are hidden. They hold whatever was typed, which is empty if nothing was entered.
     */
    private void submitProfileUpdate() {
        if (helper.isNetworkAvailable()) {
            ApiRequestTask updateProfile = new ApiRequestTask(new ApiCallback() {
                @Override
                public void onEnd(String successStatus, String resultCode, String resultMessage) {
                    progressDialog.dismiss();
                    if (successStatus.equals("1")) {
                        switch (resultCode) {
                            case "1":
                                // The order matters: shared user info is updated first, then the
                                // flag tells ProfileActivity to redraw from it when it resumes,
                                // and only then does this activity finish.
                                saveProfile();
                                AppConfig.isProfileUpdated = Boolean.TRUE;
                                ProfileEditActivity.this.finish();
                                Toast.makeText(ProfileEditActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
                                break;
                            case "-1":
                                helper.showErrorDialog(getString(R.string.error_unauth_access), resultMessage);
                                break;
                            default:
                                // The email error is chosen by matching a substring of the
                                // server's message text. Any other wording falls through to a
                                // plain toast.
                                if (resultMessage.contains("Email address already used")) {
                                    emailEdit.setError(resultMessage);
                                    emailEdit.requestFocus();
                                } else {
                                    Toast.makeText(ProfileEditActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    } else {
                        // Every success status other than "1" gets the same generic server-error
                        // toast.
                        Toast.makeText(ProfileEditActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }
            }, helper.getAPIRequest("user_profile_update", 0, "", "", "", "", "", "", "", "", "", emailEdit.getText().toString(), passwordEdit.getText().toString(), nameEdit.getText().toString(), phoneEdit.getText().toString(), AppConfig.defaultUserInfo.getId(), "", null));
            updateProfile.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the raw, untrimmed field text into the shared user object. A non-empty password also
     * turns remember-me off in SessionPrefs.
     */
    private void saveProfile() {
        AppConfig.defaultUserInfo.setName(nameEdit.getText().toString());
        AppConfig.defaultUserInfo.setEmail(emailEdit.getText().toString());
        AppConfig.defaultUserInfo.setMobile(phoneEdit.getText().toString());
        if (!passwordEdit.getText().toString().equals(""))
            sessionPrefs.setRememberMe(false);
    }

    /**
     * Rules are checked in order and the first failure wins: it sets an error on that field, moves
     * focus there and returns false. Errors on name, email and confirm are cleared first, so a
     * fixed field loses its old error on the next tap.
     */
    private Boolean validateInputs() {
        nameEdit.setError(null);
        emailEdit.setError(null);
        cpasswordEdit.setError(null);

        if (nameEdit.getText().toString().trim().isEmpty()) {
            nameEdit.setError(getString(R.string.profil_cannot_empty));
            nameEdit.requestFocus();
            return false;
        } else if (emailEdit.getText().toString().trim().isEmpty()) {
            emailEdit.setError(getString(R.string.profil_email_empty));
            emailEdit.requestFocus();
            return false;
        } else if (passwordEdit.getText().toString().endsWith(" ")) {
            passwordEdit.setError(getString(R.string.profil_pass_end_space));
            passwordEdit.requestFocus();
            return false;
        } else if (!passwordEdit.getText().toString().trim().equals(cpasswordEdit.getText().toString().trim())) {
            cpasswordEdit.setError(getString(R.string.profil_pass_nomatch));
            cpasswordEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Must run after the EditText fields are found in onCreate. The password fields are not
     * filled, so they start empty.
     */
    public void fillFields() {
        nameEdit.setText(AppConfig.defaultUserInfo.getName());
        phoneEdit.setText(AppConfig.defaultUserInfo.getMobile());
        emailEdit.setText(AppConfig.defaultUserInfo.getEmail());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_edit);

        sessionPrefs = new SessionPrefs(this);
        helper = new ActivityHelper(this);
        helper.setupWindow(getWindow());
        helper.styleWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.action_loading));
        progressDialog.setCancelable(false);

        toolbar = findViewById(R.id.toolbar_proedit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppCompatButton saveButton = findViewById(R.id.button_prof_update);

        passLayout = findViewById(R.id.ll_prof_edit_pass);
        cpassLayout = findViewById(R.id.ll_prof_edit_cpass);
        passDivider = findViewById(R.id.view_prof_edit_pass);
        cpassDivider = findViewById(R.id.view_prof_edit_cpass);

        nameEdit = findViewById(R.id.editText_profedit_name);
        emailEdit = findViewById(R.id.editText_profedit_email);
        phoneEdit = findViewById(R.id.editText_profedit_phone);
        passwordEdit = findViewById(R.id.editText_profedit_password);
        cpasswordEdit = findViewById(R.id.editText_profedit_cpassword);

        ViewCompat.setBackgroundTintList(nameEdit, ColorStateList.valueOf(getResources().getColor(R.color.primary)));
        ViewCompat.setBackgroundTintList(emailEdit, ColorStateList.valueOf(getResources().getColor(R.color.primary)));
        ViewCompat.setBackgroundTintList(phoneEdit, ColorStateList.valueOf(getResources().getColor(R.color.primary)));
        ViewCompat.setBackgroundTintList(passwordEdit, ColorStateList.valueOf(getResources().getColor(R.color.primary)));
        ViewCompat.setBackgroundTintList(cpasswordEdit, ColorStateList.valueOf(getResources().getColor(R.color.primary)));

        // password fields and email editing only for accounts with a normal login
        if (AppConfig.defaultUserInfo.getLoginType().equals("normal")) {
            passLayout.setVisibility(View.VISIBLE);
            cpassLayout.setVisibility(View.VISIBLE);
            passDivider.setVisibility(View.VISIBLE);
            cpassDivider.setVisibility(View.VISIBLE);
            emailEdit.setEnabled(true);
        } else {
            passLayout.setVisibility(View.GONE);
            cpassLayout.setVisibility(View.GONE);
            passDivider.setVisibility(View.GONE);
            cpassDivider.setVisibility(View.GONE);
            emailEdit.setEnabled(false);
        }

        LinearLayout adLayout = findViewById(R.id.ll_adView);
        helper.showBannerAd(adLayout);
        // Fields are filled only after the visibility rules are applied and before the save button
        // can be tapped.
        fillFields();

        saveButton.setOnClickListener(ProfileEditActivity.this::onSaveClick);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
