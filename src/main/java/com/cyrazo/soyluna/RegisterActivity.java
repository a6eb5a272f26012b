/*
 * Collects a new account's name, email, password, confirmation and phone. On a button tap,
 * validateForm checks them before register sends a LoadRegister request. A successful result opens
 * LoginActivity with the activity stack cleared above it, and this screen finishes. Server errors
 * about the email are shown on the email field, and other errors appear as a dialog or a toast.
 * The sign-in link just finishes this screen.
 */
package com.cyrazo.soyluna;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import core.music.asynctask.LoadRegister;
import core.music.interfaces.RegisterListener;

import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.SessionPrefs;

public class RegisterActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    EditText nameEdit, emailEdit, passwordEdit, cpasswordEdit, phoneEdit;
    Button registerButton;
    TextView signInLink;
    ActivityHelper helper;

    private boolean isValidEmail(String email) {
        return (!email.contains("@") || email.contains(" ")) ? false : true;
    }

    private void onRegisterClick(View view) {
        if (validateForm()) {
            register();
        }
    }

    /**
     * Finishing returns to whichever screen opened registration.
     */
    private void onSignInClick(View view) {
        finish();
    }

    /**
     * Runs only with a network connection. The request is built from the field text as typed, and
     * a literal "normal" is among its fixed arguments.
     */
    private void register() {
        if (helper.isNetworkAvailable()) {
            LoadRegister register = new LoadRegister(new RegisterListener() {
                @Override
                public void onEnd(String successStatus, String resultCode, String resultMessage, String userId, String userName, String userEmail, String userPhone) {
                    progressDialog.dismiss();
                    if (successStatus.equals("1")) {
                        switch (resultCode) {
                            case "1":
                                Toast.makeText(RegisterActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                                // LoginActivity, so Back does not lead to the registration form
                                // again.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("from", "");
                                startActivity(intent);
                                finish();
                                break;
                            case "-1":
                                helper.showErrorDialog(getString(R.string.error_unauth_access), resultMessage);
                                break;
                            default:
                                // The email field gets the error when the server message contains
                                // "already" or "Invalid email format". All other messages become a
                                // toast.
                                if (resultMessage.contains("already") || resultMessage.contains("Invalid email format")) {
                                    emailEdit.setError(resultMessage);
                                    emailEdit.requestFocus();
                                } else {
                                    Toast.makeText(RegisterActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }
            }, helper.getAPIRequest("user_register", 0, "", "", "", "normal", "", "", "", "", "", emailEdit.getText().toString(), passwordEdit.getText().toString(), nameEdit.getText().toString(), phoneEdit.getText().toString(), "", "", null));
            register.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks name, email, email format, password, trailing space, confirm, match and phone, in
     * that order. It stops at the first failure, which sets that field's error and focus.
     */
    private Boolean validateForm() {
        if (nameEdit.getText().toString().trim().isEmpty()) {
            nameEdit.setError(getResources().getString(R.string.profil_enter_name));
            nameEdit.requestFocus();
            return false;
        } else if (emailEdit.getText().toString().trim().isEmpty()) {
            emailEdit.setError(getResources().getString(R.string.profil_enter_email));
            emailEdit.requestFocus();
            return false;
        } else if (!isValidEmail(emailEdit.getText().toString())) {
            emailEdit.setError(getString(R.string.profil_error_invalid_email));
            emailEdit.requestFocus();
            return false;
        } else if (passwordEdit.getText().toString().isEmpty()) {
            passwordEdit.setError(getResources().getString(R.string.profil_enter_password));
            passwordEdit.requestFocus();
            return false;
        } else if (passwordEdit.getText().toString().endsWith(" ")) {
            passwordEdit.setError(getResources().getString(R.string.profil_pass_end_space));
            passwordEdit.requestFocus();
            return false;
        } else if (cpasswordEdit.getText().toString().isEmpty()) {
            cpasswordEdit.setError(getResources().getString(R.string.profil_enter_cpassword));
            cpasswordEdit.requestFocus();
            return false;
        } else if (!passwordEdit.getText().toString().equals(cpasswordEdit.getText().toString())) {
            cpasswordEdit.setError(getResources().getString(R.string.profil_pass_nomatch));
            cpasswordEdit.requestFocus();
            return false;
        }else if (phoneEdit.getText().toString().trim().isEmpty()) {
            phoneEdit.setError(getResources().getString(R.string.profil_enter_phone));
            phoneEdit.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        new SessionPrefs(this);
        helper = new ActivityHelper(this);
        helper.styleWindow(getWindow());
        helper.setupWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.profil_registering));
        progressDialog.setCancelable(false);

        signInLink = findViewById(R.id.tv_regis_signin);
        registerButton = findViewById(R.id.button_register);
        nameEdit = findViewById(R.id.et_regis_name);
        emailEdit = findViewById(R.id.et_regis_email);
        passwordEdit = findViewById(R.id.et_regis_password);
        cpasswordEdit = findViewById(R.id.et_regis_cpassword);
        phoneEdit=findViewById(R.id.et_regis_phone);

        TextView textView = findViewById(R.id.tv);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        signInLink.setTypeface(signInLink.getTypeface(), Typeface.BOLD);

        registerButton.setOnClickListener(RegisterActivity.this::onRegisterClick);
        signInLink.setOnClickListener(RegisterActivity.this::onSignInClick);
    }
}
