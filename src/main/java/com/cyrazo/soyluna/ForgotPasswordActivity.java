/*
 * Shows a screen where a user enters an email and asks the server to reset the password. A click
 * first checks connectivity, then checks that the field is not blank, and only then sends a
 * forgot_pass request through ApiRequestTask. The task's callback shows a progress dialog while
 * the request runs and toasts the outcome.
 */
package com.cyrazo.soyluna;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import core.music.interfaces.ApiCallback;
import app.core.task.ApiRequestTask;

import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.SessionPrefs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ForgotPasswordActivity extends AppCompatActivity {
    Button sendButton;
    EditText emailField;
    Toolbar toolbar;
    ActivityHelper helper;
    ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_forgostpass);
        this.helper = new ActivityHelper(this);
        this.helper.setupWindow(getWindow());
        this.helper.styleWindow(getWindow());
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.action_loading));
        TextView titleView = (TextView) findViewById(R.id.tv);
        this.sendButton = (Button) findViewById(R.id.button_forgot_send);
        this.emailField = (EditText) findViewById(R.id.et_forgot_email);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        new SessionPrefs(this);
        this.sendButton.setOnClickListener(v -> onSendClicked(v));
    }

    private void onSendClicked(View v) {
        // Connectivity is checked before the field, so an offline user sees the connection error
        // even when the email is empty.
        if (helper.isNetworkAvailable()) {
            // trim makes input of only spaces count as empty, but the untrimmed text is what gets
            // sent.
            if (emailField.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, getString(R.string.profil_enter_email), Toast.LENGTH_SHORT).show();
                return;
            }
            sendResetRequest();
            return;
        }
        Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
    }

    private void sendResetRequest() {
        // Only the email slot of getAPIRequest is filled; the positional order of the
        // arguments must match what getAPIRequest expects.
        new ApiRequestTask(new ApiCallback() {
            @Override
            public void onStart() {
                ForgotPasswordActivity.this.progressDialog.show();
            }

            @Override
            public void onEnd(String status, String code, String msg) {
                // The dialog shown in onStart is dismissed here before either toast appears.
                ForgotPasswordActivity.this.progressDialog.dismiss();
                // Status "1" shows the server's own message. Any other status shows the generic
                // server error and ignores msg.
                if (status.equals("1")) {
                    Toast.makeText(ForgotPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, ForgotPasswordActivity.this.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, helper.getAPIRequest("forgot_pass", 0, "", "", "", "", "", "", "", "", "", emailField.getText().toString(), "", "", "", "", "", null)).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
