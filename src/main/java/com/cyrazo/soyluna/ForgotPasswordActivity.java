package com.cyrazo.soyluna;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.e_2;
import androidx.appcompat.widget.Toolbar;

import app.data.listener.ApiCallback;
import app.data.task.ForgotPassTask;

import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.SessionPrefs;

import d.a.a.a.g_2;

/**
 * Screen that sends the entered email with the "forgot_pass" request and reports the server's
 * answer in a toast.
 */
public class ForgotPasswordActivity extends e_2 {
    Button sendButton;
    EditText emailField;
    Toolbar toolbar;
    ActivityHelper themeManager;
    ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(g_2.b(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_forgostpass);
        this.themeManager = new ActivityHelper(this);
        this.themeManager.applyWindowTheme(getWindow());
        this.themeManager.applyStatusBar(getWindow());
        R(this.toolbar);
        J().r(true);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.action_loading));
        TextView tvlog = (TextView) findViewById(R.id.tv);
        this.sendButton = (Button) findViewById(R.id.button_forgot_send);
        this.emailField = (EditText) findViewById(R.id.et_forgot_email);
        tvlog.setTypeface(tvlog.getTypeface(), 1);
        new SessionPrefs(this);
        this.sendButton.setOnClickListener(v -> onSendClicked(v));
    }

    /**
     * The network check comes first, then an email that is blank after trimming is rejected. The
     * request itself sends the untrimmed text.
     */
    private void onSendClicked(View v) {
        if (themeManager.isNetworkAvailable()) {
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
        // Only the email slot of buildRequestParams is filled; the positional order of the
        // arguments must match what buildRequestParams expects.
        new ForgotPassTask(new ApiCallback() {
            @Override
            public void onStart() {
                ForgotPasswordActivity.this.progressDialog.show();
            }

            @Override
            public void onResult(String status, String code, String msg) {
                ForgotPasswordActivity.this.progressDialog.dismiss();
                // Status "1" shows the server's own message; any other status shows the generic
                // server error.
                if (status.equals("1")) {
                    Toast.makeText(ForgotPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, ForgotPasswordActivity.this.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, themeManager.buildRequestParams("forgot_pass", 0, "", "", "", "", "", "", "", "", "", emailField.getText().toString(), "", "", "", "", "", null)).execute(new String[0]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 16908332 is android.R.id.home, the toolbar's up button.
        if (item.getItemId() == 16908332) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
