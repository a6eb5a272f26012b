/*
 * Robolectric tests for the login, registration, Google sign-in, forgot-password, profile and
 * drawer screens, driven through their real views. Helpers type into EditTexts by id, press a
 * button and read back the field error, the latest toast, the started intent or AppConfig's global
 * user. Work that goes to the test host's server is awaited with waitFor before the UI and the
 * shared "session" preferences are checked. Tests that cross screens hand the intent one activity
 * started to the next activity's builder, and pause and resume the first one to check what it
 * shows on return.
 */
package com.cyrazo.soyluna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.core.model.UserInfo;

import cn.refactor.library.SmoothCheckBox;

import com.cyrazo.utils.AppConfig;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestHost {

    /**
     * Field ids in form order; submit pairs values[i] with ids[i], so these arrays decide which
     * text lands in which field.
     */
    static final int[] LOGIN = {R.id.et_login_email, R.id.et_login_password};
    static final int[] REGISTER = {R.id.et_regis_name, R.id.et_regis_email, R.id.et_regis_password,
            R.id.et_regis_cpassword, R.id.et_regis_phone};
    static final int[] EDIT = {R.id.editText_profedit_name, R.id.editText_profedit_email, R.id.editText_profedit_phone,
            R.id.editText_profedit_password, R.id.editText_profedit_cpassword};

    /** Types the values into the fields, taps the button and gives the error the field shows. */
    static String submit(Activity activity, int button, int field, int[] ids, String... values) {
        // Only as many fields as there are values get set. Later fields keep whatever a previous
        // submit or the screen left in them, and the profile-edit checks rely on this when they
        // pass short forms.
        for (int i = 0; i < values.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
        activity.findViewById(button).performClick();
        return error(activity, field);
    }

    static String error(Activity activity, int field) {
        // getError() is null when no error is shown, and String.valueOf turns that into the text
        // "null". The tests compare against that text to assert that a field is clear.
        return String.valueOf(((EditText) activity.findViewById(field)).getError());
    }

    static String user() {
        UserInfo user = AppConfig.defaultUserInfo;
        return String.join(" ", user.getId(), user.getName(), user.getEmail(), user.getMobile(), user.getLoginType());
    }

    /** Taps the Google button and answers the sign-in screen it starts, with the account if one is given. */
    static void answerGoogle(LoginActivity activity, int result, String... account) {
        activity.findViewById(R.id.button_google).performClick();
        // The Google button must start the GOOGLE_SIGN_IN intent with request code 112. The
        // request read back here is then answered with receiveResult, which calls the activity's
        // onActivityResult as if the sign-in screen had returned.
        ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN 112", request.intent.getAction() + " " + request.requestCode);
        // With no account values the result data is null, as a cancelled sign-in gives. Otherwise
        // the four strings go, in the order given, to the GoogleSignInAccount constructor under
        // the "googleSignInAccount" extra.
        shadowOf(activity).receiveResult(request.intent, result, account.length == 0 ? null : new Intent().putExtra(
                "googleSignInAccount", new GoogleSignInAccount(account[0], account[1], account[2], account[3])));
    }

    static LoginActivity login(Intent intent, String email, String password) {
        // setup() takes the activity through create, start and resume, so the form is live before
        // submit types into it. The intent lets a caller replay one started by another screen,
        // such as the drawer's.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        submit(activity, R.id.button_login, LOGIN[0], LOGIN, email, password);
        return activity;
    }

    static boolean toasted(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text no longer
        // counts once another toast has been shown.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    SharedPreferences session() {
        // Uses the same file name and mode as SessionPrefs, so the tests read exactly what the app
        // stored.
        return app.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    @Test
    public void loginRejectsBadFieldsAndWrongPassword() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int button = R.id.button_login, email = LOGIN[0], password = LOGIN[1];
        // The checks run before any request is sent. An empty email and an email the app rejects
        // both flag the email field, while a password ending in a space flags the password field.
        assertEquals(a.getString(R.string.profil_cannot_empty), submit(a, button, email, LOGIN, "", "demo123"));
        assertEquals(a.getString(R.string.profil_error_invalid_email), submit(a, button, email, LOGIN, "demo.example.com", "demo123"));
        assertEquals(a.getString(R.string.profil_pass_end_space), submit(a, button, password, LOGIN, "demo@example.com", "demo123 "));
        // The invalid-email error from the previous submit is gone, so a later submit clears
        // errors that no longer apply.
        assertEquals("null", error(a, email));
        // A well-formed but wrong login reaches the server, whose refusal appears only as a toast;
        // the global user id stays empty and the screen stays open.
        submit(a, button, email, LOGIN, "demo@example.com", "wrong");
        assertTrue(waitFor(() -> toasted("Invalid email or password")));
        assertEquals("", AppConfig.defaultUserInfo.getId());
        assertFalse(AppConfig.isUserLoggedIn || a.isFinishing());
    }

    @Test
    public void loginStoresUserRemembersEmailAndSkipOpensMain() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapping the layout around the checkbox turns remember-me on, which is what makes the
        // next login screen refill the email.
        a.findViewById(R.id.ll_checkbox).performClick();
        submit(a, R.id.button_login, LOGIN[0], LOGIN, "demo@example.com", "demo123");
        assertTrue(waitFor(a::isFinishing));
        // This account has no mobile, hence the double space; the login type "normal" marks an
        // email-and-password login.
        assertEquals("1 Demo User demo@example.com  normal", user());
        assertTrue(AppConfig.isUserLoggedIn && session().getBoolean("logged_in", false));
        assertEquals(MainActivity.class.getName(), nextActivity(a).getComponent().getClassName());

        // A second login screen reads the remembered session: the email is filled in, the password
        // is left blank, and the password text is found nowhere among the stored preferences.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo@example.com", text(again, LOGIN[0]));
        assertEquals("", text(again, LOGIN[1]));
        assertFalse(session().getAll().containsValue("demo123"));
        assertTrue(((SmoothCheckBox) again.findViewById(R.id.cb_rememberme)).isChecked());
        // Skip opens the main screen and closes login without signing anyone in.
        again.findViewById(R.id.button_skip).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void googleSignInRegistersThroughServer() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A cancelled sign-in is reported only by a toast.
        answerGoogle(a, Activity.RESULT_CANCELED);
        assertTrue(toasted(a.getString(R.string.profil_err_login_goole)));
        // The Google account is registered through the server, so an address the server already
        // holds shows the same "already used" error on the login email field that a form
        // registration gets.
        answerGoogle(a, Activity.RESULT_OK, "g7", "token-7", "demo@example.com", "Demo Google");
        assertTrue(waitFor(() -> "Email address already used".equals(error(a, LOGIN[0]))));
        // A new address becomes user 3 with login type "google" and then opens the main screen, as
        // an email login does.
        answerGoogle(a, Activity.RESULT_OK, "g8", "token-8", "gina@example.com", "Gina G");
        assertTrue(waitFor(a::isFinishing));
        assertEquals("3 Gina G gina@example.com  google", user());
        assertTrue(AppConfig.isUserLoggedIn && session().getBoolean("logged_in", false));
        assertEquals(MainActivity.class.getName(), nextActivity(a).getComponent().getClassName());
    }

    @Test
    public void registerChecksFieldsInOrderThenAccountLogsIn() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each form fills one more field than the form before it, so forms[i] trips the next check
        // in order. fields[i] says which REGISTER field shows the error and errors[i] gives its
        // message. For example, form 1 has a name but only a space for the email, and expects
        // profil_enter_email on field 1.
        String[][] forms = {{"", "", "", "", ""}, {"Neo", " ", "", "", ""}, {"Neo", "neo.example.com", "", "", ""},
                {"Neo", "neo@example.com", "", "", ""}, {"Neo", "neo@example.com", "pw1 ", "", ""},
                {"Neo", "neo@example.com", "pw1", "", ""}, {"Neo", "neo@example.com", "pw1", "pw2", ""},
                {"Neo", "neo@example.com", "pw1", "pw1", " "}};
        int[] fields = {0, 1, 1, 2, 2, 3, 3, 4};
        int[] errors = {R.string.profil_enter_name, R.string.profil_enter_email, R.string.profil_error_invalid_email,
                R.string.profil_enter_password, R.string.profil_pass_end_space, R.string.profil_enter_cpassword,
                R.string.profil_pass_nomatch, R.string.profil_enter_phone};
        for (int i = 0; i < forms.length; i++) {
            assertEquals(a.getString(errors[i]), submit(a, R.id.button_register, REGISTER[fields[i]], REGISTER, forms[i]));
        }
        // A taken address fails on the email field only after the server answers, which is why the
        // test waits for the error.
        submit(a, R.id.button_register, REGISTER[1], REGISTER, "Neo", "demo@example.com", "pw1", "pw1", "5550123");
        assertTrue(waitFor(() -> "Email address already used".equals(error(a, REGISTER[1]))));
        submit(a, R.id.button_register, REGISTER[1], REGISTER, "Neo", "neo@example.com", "pw1", "pw1", "5550123");
        assertTrue(waitFor(a::isFinishing));
        // A successful registration returns the user to the login screen instead of signing in.
        // Logging in there with the new account then gives user 3.
        Intent next = nextActivity(a);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity loginActivity = login(next, "neo@example.com", "pw1");
        assertTrue(waitFor(loginActivity::isFinishing));
        assertEquals("3 Neo neo@example.com  normal", user());
    }

    @Test
    public void forgotPasswordAnswersBlankKnownAndUnknownEmail() throws Exception {
        ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        int[] ids = {R.id.et_forgot_email};
        // An email of only spaces is refused on the device with a toast; the server answers the
        // known and the unknown address with toast texts of its own.
        submit(a, R.id.button_forgot_send, ids[0], ids, "  ");
        assertTrue(toasted(a.getString(R.string.profil_enter_email)));
        submit(a, R.id.button_forgot_send, ids[0], ids, "demo@example.com");
        assertTrue(waitFor(() -> toasted("A new password has been sent to demo@example.com")));
        submit(a, R.id.button_forgot_send, ids[0], ids, "nobody@example.com");
        assertTrue(waitFor(() -> toasted("Email address not found")));
    }

    @Test
    public void profileShowsUserFromServerAndEditsIt() throws Exception {
        // With no user set, the profile screen shows the not-logged-in text and hides the edit
        // item in the toolbar menu.
        ProfileActivity guest = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(View.VISIBLE, guest.findViewById(R.id.textView_notlog).getVisibility());
        assertEquals(guest.getString(R.string.profil_not_log), text(guest, R.id.textView_notlog));
        assertFalse(((Toolbar) guest.findViewById(R.id.toolbar_pro)).getMenu().findItem(R.id.item_profile_edit).isVisible());

        // The global user is set before the screen is built. The mobile is empty here, so
        // "5550100" can only come from the server's answer, and that is what the wait watches for.
        AppConfig.defaultUserInfo = new UserInfo("1", "Demo User", "demo@example.com", "", "", "normal");
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = controller.get();
        assertTrue(waitFor(() -> text(profile, R.id.tv_prof_mobile).equals("5550100")));
        assertEquals("Demo User demo@example.com", text(profile, R.id.tv_prof_fname) + " " + text(profile, R.id.tv_prof_email));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_prof_phone).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.textView_notlog).getVisibility());
        Menu menu = ((Toolbar) profile.findViewById(R.id.toolbar_pro)).getMenu();
        assertTrue(menu.findItem(R.id.item_profile_edit).isVisible());
        // The edit item starts ProfileEditActivity; profile is paused so that resuming it later
        // shows how it refreshes.
        menu.performIdentifierAction(R.id.item_profile_edit, 0);
        controller.pause();

        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, nextActivity(profile)).setup().get();
        assertEquals("Demo User", text(edit, EDIT[0]));
        int button = R.id.button_prof_update;
        // Each submit fills only the fields up to the one under test, and the rest keep their
        // prefilled text, so a name of a single space already fails.
        assertEquals(edit.getString(R.string.profil_cannot_empty), submit(edit, button, EDIT[0], EDIT, " "));
        assertEquals(edit.getString(R.string.profil_email_empty), submit(edit, button, EDIT[1], EDIT, "Demo", ""));
        assertEquals(edit.getString(R.string.profil_pass_end_space), submit(edit, button, EDIT[3], EDIT, "Demo", "d@example.com", "1", "pw "));
        assertEquals(edit.getString(R.string.profil_pass_nomatch), submit(edit, button, EDIT[4], EDIT, "Demo", "d@example.com", "1", "pw", "px"));
        assertEquals("null", error(edit, EDIT[0]));
        // The email is already taken, so the server refuses the edit and the global user keeps its
        // old name; the user changes only after the server accepts.
        submit(edit, button, EDIT[1], EDIT, "Demo Two", "tester@example.com", "5550199", "", "");
        assertTrue(waitFor(() -> "Email address already used".equals(error(edit, EDIT[1]))));
        assertEquals("Demo User", AppConfig.defaultUserInfo.getName());
        submit(edit, button, EDIT[1], EDIT, "Demo Two", "demo2@example.com", "5550199", "", "");
        assertTrue(waitFor(edit::isFinishing));
        // A successful edit writes the new values into AppConfig's user, mobile included, and sets
        // isProfileUpdated.
        assertEquals("1 Demo Two demo2@example.com 5550199 normal", user());
        assertTrue(AppConfig.isProfileUpdated);

        // Resuming the profile screen shows the edited values and clears the flag again, so the
        // edit is applied to the screen once.
        controller.resume();
        assertEquals("Demo Two demo2@example.com 5550199", text(profile, R.id.tv_prof_fname) + " "
                + text(profile, R.id.tv_prof_email) + " " + text(profile, R.id.tv_prof_mobile));
        assertFalse(AppConfig.isProfileUpdated);
    }

    @Test
    public void drawerLogsInAndOutAndMenuFollows() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Menu menu = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
        // While logged out, the drawer's login item shows the login title and the profile item is
        // hidden.
        assertEquals(main.getString(R.string.profil_login), menu.findItem(R.id.nav_login).getTitle().toString());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());

        menu.performIdentifierAction(R.id.nav_login, 0);
        Intent intent = nextActivity(main);
        // The drawer marks its login intent with from=app. A login started that way finishes
        // without starting another activity, so the main screen underneath comes back.
        assertEquals("app", intent.getStringExtra("from"));
        controller.pause();
        LoginActivity loginActivity = login(intent, "tester@example.com", "tester456");
        assertTrue(waitFor(loginActivity::isFinishing));
        assertNull(nextActivity(loginActivity));
        controller.resume();
        assertEquals(main.getString(R.string.profil_logout), menu.findItem(R.id.nav_login).getTitle().toString());
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());

        // The same item now logs out at once: the user id becomes empty, the global flag and the
        // stored logged_in flag both become false, and the login screen is started.
        menu.performIdentifierAction(R.id.nav_login, 0);
        assertEquals("", AppConfig.defaultUserInfo.getId());
        assertFalse(AppConfig.isUserLoggedIn || session().getBoolean("logged_in", true));
        assertEquals(LoginActivity.class.getName(), nextActivity(main).getComponent().getClassName());
        // After a pause and resume the drawer is back to its logged-out title and hides the
        // profile item.
        controller.pause().resume();
        assertEquals(main.getString(R.string.profil_login), menu.findItem(R.id.nav_login).getTitle().toString());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
    }
}
