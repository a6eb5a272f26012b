/*
 * Shows the sign-in screen, which offers two ways to reach a logged-in session. Email and password
 * are checked locally in attemptLogin and sent as a user_login request. A Google account yields an
 * ID token, which is exchanged with Firebase for a user whose name, email and uid are sent as a
 * user_register request of type google. Either success fills AppConfig's static user and login
 * flag and records the session in SessionPrefs. The screen then closes when it was opened with
 * from="app" and opens MainActivity otherwise; onCreate signs out of Facebook and Firebase first.
 */
package com.cyrazo.soyluna;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.data.listener.LoginCallback;
import core.music.interfaces.RegisterListener;
import app.core.model.UserInfo;
import app.data.task.LoginTask;
import core.music.asynctask.LoadRegister;

import com.google.android.gms.tasks.Task;

import cn.refactor.library.SmoothCheckBox;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.onesignal.OneSignal;
import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AppConfig;
import com.cyrazo.utils.SessionPrefs;

public class LoginActivity extends AppCompatActivity {
    EditText emailField;
    EditText passwordField;
    SmoothCheckBox rememberMeBox;
    LinearLayout rememberMeContainer;
    Button loginButton;
    Button skipButton;
    TextView signupText;
    TextView forgotPasswordText;
    SessionPrefs sessionManager;
    ProgressDialog progressDialog;
    ActivityHelper helper;
    /**
     * Receives every activity result other than Google's request code 112.
     */
    com.facebook.CallbackManager callbackManager;
    /**
     * Read from the "from" extra and null when that extra is absent. Only the value "app" makes a
     * successful login finish this screen instead of opening MainActivity.
     */
    private String fromScreen = "";
    private FirebaseAuth firebaseAuth;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.firebaseAuth = FirebaseAuth.getInstance();
        // Each sign-out has its own try, so a failure in one still lets the other run.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FirebaseAuth.getInstance().signOut();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        this.fromScreen = getIntent().getStringExtra("from");
        this.sessionManager = new SessionPrefs(this);
        this.helper = new ActivityHelper(this);
        this.helper.setupWindow(getWindow());
        this.helper.styleWindow(getWindow());
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.action_loading));
        // The dialog cannot be dismissed by the user while a request is in flight.
        this.progressDialog.setCancelable(false);
        this.callbackManager = com.facebook.CallbackManager.Factory.create();
        this.rememberMeContainer = (LinearLayout) findViewById(R.id.ll_checkbox);
        this.rememberMeBox = (SmoothCheckBox) findViewById(R.id.cb_rememberme);
        this.emailField = (EditText) findViewById(R.id.et_login_email);
        this.passwordField = (EditText) findViewById(R.id.et_login_password);
        this.loginButton = (Button) findViewById(R.id.button_login);
        this.skipButton = (Button) findViewById(R.id.button_skip);
        this.signupText = (TextView) findViewById(R.id.tv_login_signup);
        this.forgotPasswordText = (TextView) findViewById(R.id.tv_forgotpass);
        TextView textView = (TextView) findViewById(R.id.tv);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        this.forgotPasswordText.setTypeface(this.forgotPasswordText.getTypeface(), Typeface.BOLD);
        this.signupText.setTypeface(this.signupText.getTypeface(), Typeface.BOLD);
        this.loginButton.setTypeface(this.loginButton.getTypeface(), Typeface.BOLD);
        this.skipButton.setTypeface(this.skipButton.getTypeface(), Typeface.BOLD);
        // Pre-fills the email stored when remember-me was last checked; no password is stored.
        if (this.sessionManager.isRemembered()) {
            this.emailField.setText(this.sessionManager.getSavedEmail());
            this.passwordField.setText(this.sessionManager.getSavedPassword());
            this.rememberMeBox.setChecked(true);
        }
        // Tapping the whole row toggles the checkbox, not only the box itself.
        this.rememberMeContainer.setOnClickListener(v -> onRememberMeClicked(v));
        this.skipButton.setOnClickListener(v -> onSkipClicked(v));
        this.signupText.setOnClickListener(v -> onSignupClicked(v));
        this.forgotPasswordText.setOnClickListener(v -> onForgotPasswordClicked(v));
        this.loginButton.setOnClickListener(v -> onLoginClicked(v));
        findViewById(R.id.button_google).setOnClickListener(v -> onGoogleClicked(v));
    }

    // The sign-in screen answers in onActivityResult with request code 112.
    private void onGoogleClicked(View v) {
        // Requesting the web client id makes Google return an ID token, which
        // signInWithGoogleToken needs to build the Firebase credential.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
        startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), 112);
    }

    private void onRememberMeClicked(View v) {
        this.rememberMeBox.setChecked(!this.rememberMeBox.isChecked());
    }

    private void onSkipClicked(View v) {
        // Skipping opens MainActivity without saving any session.
        openMainActivity();
    }

    private void onSignupClicked(View v) {
        Intent intent = new Intent(this, RegisterActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP: an existing instance is reused and the
        // activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void onForgotPasswordClicked(View v) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    private void onLoginClicked(View v) {
        attemptLogin();
    }

    private void attemptLogin() {
        // The checks run in a fixed order and each failure overwrites focusView, so when both
        // fields fail, the email field gets focus because it is checked last. Every path that sets
        // isValid to false also sets focusView, so requestFocus never sees null.
        EditText focusView = null;
        this.emailField.setError(null);
        this.passwordField.setError(null);
        String email = this.emailField.getText().toString();
        String password = this.passwordField.getText().toString();
        boolean isValid = true;
        if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
            this.passwordField.setError(getString(R.string.profil_error_password_sort));
            focusView = this.passwordField;
            isValid = false;
        }
        // A trailing space is rejected on its own: "abc " fails here even though it passed the
        // check above.
        if (this.passwordField.getText().toString().endsWith(" ")) {
            this.passwordField.setError(getString(R.string.profil_pass_end_space));
            focusView = this.passwordField;
            isValid = false;
        }
        // "a b@c" contains @ but also a space, so it fails isValidEmail, while "a@b" passes.
        if (TextUtils.isEmpty(email)) {
            this.emailField.setError(getString(R.string.profil_cannot_empty));
            focusView = this.emailField;
            isValid = false;
        } else if (!isValidEmail(email)) {
            this.emailField.setError(getString(R.string.profil_error_invalid_email));
            focusView = this.emailField;
            isValid = false;
        }
        if (isValid) {
            loginWithServer();
        } else {
            focusView.requestFocus();
        }
    }

    private void loginWithServer() {
        if (this.helper.isNetworkAvailable()) {
            new LoginTask(new LoginCallback() {
                @Override
                public void onStart() {
                    LoginActivity.this.progressDialog.show();
                }

                @Override
                public void onResult(String result, String islogin, String message, String user_id, String user_name) {
                    LoginActivity.this.progressDialog.dismiss();
                    if (result.equals("1")) {
                        if (islogin.equals("1")) {
                            // Only the typed email is known locally. The UserInfo gets the
                            // server's id and name, blanks for the other fields, and type normal.
                            AppConfig.defaultUserInfo = new UserInfo(user_id, user_name, LoginActivity.this.emailField.getText().toString(), "", "", "normal");
                            // The email is stored only when remember-me is checked, and the
                            // password never; otherwise the remember flag is cleared.
                            if (LoginActivity.this.rememberMeBox.isChecked()) {
                                LoginActivity.this.sessionManager.saveSession(AppConfig.defaultUserInfo, LoginActivity.this.rememberMeBox.isChecked(), "", "normal");
                            } else {
                                LoginActivity.this.sessionManager.setRememberMe(Boolean.valueOf(false));
                            }
                            // The logged-in flag is set whether or not remember-me is checked.
                            LoginActivity.this.sessionManager.setLoggedIn(Boolean.valueOf(true));
                            AppConfig.isUserLoggedIn = true;
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            // Calling equals on the literal keeps a null fromScreen from throwing,
                            // and that case goes on to MainActivity.
                            if ("app".equals(LoginActivity.this.fromScreen)) {
                                LoginActivity.this.finish();
                                return;
                            } else {
                                LoginActivity.this.openMainActivity();
                                return;
                            }
                        }
                        // A result of 1 with any other islogin means the server refused the login;
                        // its message is shown and the screen stays open.
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Any result other than 1 shows the generic server error.
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            }, this.helper.getAPIRequest("user_login", 0, "", "", "", "normal", "", "", "", "", "", this.emailField.getText().toString(), this.passwordField.getText().toString(), "", "", "", "", null)).execute();
            return;
        }
        Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing removes the login screen, so pressing back in MainActivity does not return
        // here.
        finish();
    }

    private boolean isValidEmail(String email) {
        // For example, "user@mail" passes, while "user mail@x" and "user.mail" fail.
        return email.contains("@") && !email.contains(" ");
    }

    private boolean isValidPassword(String password) {
        return password.length() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 112: result of the Google sign-in screen
        if (requestCode == 112) {
            try {
                // Task.getResult throws when sign-in failed, so the catch below gives failures
                // other than a cancel the same toast.
                if (resultCode != RESULT_CANCELED) {
                    signInWithGoogleToken(((GoogleSignInAccount) GoogleSignIn.getSignedInAccountFromIntent(data).getResult()).getIdToken());
                } else {
                    Toast.makeText(this, getString(R.string.profil_err_login_goole), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.profil_err_login_goole), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            // Every other request code is handed to the Facebook callback manager.
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void signInWithGoogleToken(String token) {
        // No access token is passed; the ID token alone forms the credential. Passing this
        // activity scopes the listener to it, so the listener is dropped if the activity stops
        // before Firebase answers.
        this.firebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(token, null)).addOnCompleteListener(this, this::onFirebaseSignInComplete);
    }

    private void onFirebaseSignInComplete(Task task) {
        if (task.isSuccessful()) {
            // After a successful task, the current user is the one just signed in, and that user's
            // Firebase uid is sent in the request.
            FirebaseUser user = this.firebaseAuth.getCurrentUser();
            registerWithGoogle(user.getDisplayName(), user.getEmail(), user.getUid());
            return;
        }
        Toast.makeText(this, "Failed to Sign IN", Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the register endpoint for Google sign-in, and the server's islogin decides the outcome.
     * -1 shows an error dialog and 1 logs the user in. Any other value is an error, shown on the
     * email field or as a toast.
     */
    private void registerWithGoogle(String name, String email, String uid) {
        if (this.helper.isNetworkAvailable()) {
            new LoadRegister(new RegisterListener() {
                @Override
                public void onStart() {
                    LoginActivity.this.progressDialog.show();
                }

                @Override
                public void onEnd(String result, String islogin, String message, String user_id, String user_name, String user_email, String user_phone) {
                    LoginActivity.this.progressDialog.dismiss();
                    if (result.equals("1")) {
                        // Every case returns, so the server-error toast after the switch is
                        // reached only when result is not 1.
                        switch (islogin) {
                            case "-1":
                                LoginActivity.this.helper.showErrorDialog(LoginActivity.this.getString(R.string.error_unauth_access), message);
                                return;
                            case "1":
                                AppConfig.defaultUserInfo = new UserInfo(user_id, user_name, user_email, "", uid, "google");
                                // Unlike the email path, remember-me is always saved as true here
                                // and the stored type is google.
                                LoginActivity.this.sessionManager.saveSession(AppConfig.defaultUserInfo, true, "", "google");
                                LoginActivity.this.sessionManager.setLoggedIn(Boolean.valueOf(true));
                                AppConfig.isUserLoggedIn = true;
                                // Tags the OneSignal push user with the server's user id.
                                OneSignal.sendTag("user_id", user_id);
                                Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.profil_login_success), Toast.LENGTH_SHORT).show();
                                if ("app".equals(LoginActivity.this.fromScreen)) {
                                    LoginActivity.this.finish();
                                    return;
                                } else {
                                    LoginActivity.this.openMainActivity();
                                    return;
                                }
                            default:
                                // Messages about an existing account or a bad email format are
                                // shown on the email field; any other message becomes a toast.
                                if (message.contains("already") || message.contains("Invalid email format")) {
                                    LoginActivity.this.emailField.setError(message);
                                    LoginActivity.this.emailField.requestFocus();
                                } else {
                                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                                try {
                                    // Signing out of Firebase after a refusal means the next
                                    // Google attempt does not reuse this Firebase session.
                                    FirebaseAuth.getInstance().signOut();
                                    return;
                                } catch (Exception ee2) {
                                    ee2.printStackTrace();
                                    return;
                                }
                        }
                    }
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.error_server_error), Toast.LENGTH_SHORT).show();
                }
            }, this.helper.getAPIRequest("user_register", 0, uid, "", "", "google", "", "", "", "", "", email, "", name, "", "", "", null)).execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }
}
