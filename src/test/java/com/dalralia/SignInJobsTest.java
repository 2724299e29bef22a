/*
 * Drives the sign-in flows of SignInActivity end to end under Robolectric: choosing a language and
 * a role, registering, logging in, remembering credentials, recovering a password, push
 * registration, turning the phone and logging out. Each test starts the activity through
 * AppTestBase helpers, types into the fragment shown in the login frame and reads the message
 * dialog that answers a button press. The helpers press, answerAfter and ok share the answer
 * field: press records the dialog it read, and ok clicks that dialog's positive button, so ok must
 * follow a press. Tests that need an existing account create it with signUp first.
 */
package com.dalralia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalralia.activities.MainActivity;
import com.dalralia.activities.SignInActivity;
import com.dalralia.fragments.HomeFragment;
import com.dalralia.fragments.LoginFragment;
import com.dalralia.fragments.StartupFragment;
import com.dalralia.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in jobs through SignInActivity's screens against the server stand-in.
 */
public class SignInJobsTest extends AppTestBase {

    /**
     * The dialog whose message the latest press returned; it stays null until the first press, so
     * ok cannot come first.
     */
    private Dialog answer;

    @Test
    public void languageChoiceIsKeptAndTheScreenComesBackInIt() throws Exception {
        // chooseLanguage returns a new SignInActivity, because choosing a language finishes the
        // first one and starts another.
        SignInActivity again = chooseLanguage(R.id.rd_btn_arab);
        assertTrue(((RadioButton) again.findViewById(R.id.rd_btn_arab)).isChecked());
        // imageOf compares the resource each drawable was created from, so these lines check that
        // the arb variants of both role icons were loaded, not just that some image is shown.
        assertEquals(R.drawable.icon_consumerarb, imageOf(again, R.id.iv_consumer));
        assertEquals(R.drawable.icon_service_providerarb, imageOf(again, R.id.iv_serviceProvider));
        // the chosen language goes with the requests: the server answers in Arabic
        View login = chooseRole(again, R.id.iv_consumer);
        // The label must be this text rather than the English Login that is checked at the end.
        assertEquals("تسجيل الدخول", text(login, R.id.btn_login));
        type(login, R.id.et_email, "nobody@x.com");
        type(login, R.id.edt_password, "pw");
        // An unknown email gets the server's rejection in this language; the English run of the
        // same check reads Invalid email or password.
        assertEquals("البريد الإلكتروني أو كلمة المرور غير صحيحة", press(login, R.id.btn_login));

        // choosing English brings the app's English texts back
        SignInActivity english = chooseLanguage(R.id.rd_btn_eng);
        // A second choice starts from a fresh startSignIn, which shows that the language can be
        // switched back.
        assertEquals("Login", text(chooseRole(english, R.id.iv_consumer), R.id.btn_login));
    }

    /** Starts the app, chooses a language and returns the screen it restarts into. */
    private SignInActivity chooseLanguage(int radio) throws Exception {
        SignInActivity first = startSignIn();
        // Clicking the radio button in the startup frame must finish this activity and start its
        // replacement, which the next two lines check and pick up.
        click(first.findViewById(R.id.app_login_frame), radio);
        assertTrue(first.isFinishing());
        // The intent started by the finishing activity is built into a new activity and taken
        // through its whole lifecycle with setup.
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        // An always-true waitFor serves as a settling step after each screen change, here and in
        // the other tests.
        waitFor(() -> true);
        return again;
    }

    /** The same email becomes a consumer and a provider, since the role chosen goes with it. */
    @Test
    public void signUpOnTheScreensAsConsumerAndProviderThenLogEachInToHome() throws Exception {
        for (int role : new int[]{R.id.iv_consumer, R.id.iv_serviceProvider}) {
            SignInActivity signIn = startSignIn();
            click(chooseRole(signIn, role), R.id.btn_register);
            waitFor(() -> true);
            assertEquals("Registered successfully, please log in",
                    register(screen(signIn), "Sam", "sam@x.com", "0791234567", "pw1", "pw1"));
            // Once the success dialog is dismissed, the login fragment must be showing again.
            ok();
            assertTrue(shown(signIn, R.id.app_login_frame) instanceof LoginFragment);
            MainActivity main = logInHere(signIn, "sam@x.com", "pw1");
            assertTrue(shown(main, R.id.app_framelayout) instanceof HomeFragment);
            GridView grid = main.findViewById(R.id.gv_categories);
            // The categories arrive after the home screen shows, so the test waits for the grid's
            // adapter to hold 4 entries.
            waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        }
    }

    @Test
    public void signUpChecksShowTheirMessages() throws Exception {
        // The address is registered first so that the last check below has a duplicate to hit.
        signUp("taken@x.com", "pw1", 2, "Tom");
        SignInActivity signIn = startSignIn();
        click(chooseRole(signIn, R.id.iv_consumer), R.id.btn_register);
        waitFor(() -> true);
        View form = screen(signIn);
        // Each call fills all five fields and gets the message for the first field that fails;
        // each line fixes one more field than the line before.
        assertEquals(text(R.string.name_empty), register(form, "", "", "", "", ""));
        assertEquals(text(R.string.email_empty), register(form, "Sam", "", "", "", ""));
        assertEquals(text(R.string.invalid_email), register(form, "Sam", "sam@", "", "", ""));
        assertEquals(text(R.string.phone_empty), register(form, "Sam", "sam@x.com", "", "", ""));
        // 079123 is rejected as a contact number, while 0791234567 on the next lines passes.
        assertEquals(text(R.string.invalid_contact), register(form, "Sam", "sam@x.com", "079123", "", ""));
        // A password of a single space counts as empty.
        assertEquals(text(R.string.password_empty), register(form, "Sam", "sam@x.com", "0791234567", " ", ""));
        assertEquals(text(R.string.reenter_pwd), register(form, "Sam", "sam@x.com", "0791234567", "pw1", ""));
        assertEquals(text(R.string.pwd_cnfPwd_notmatch), register(form, "Sam", "sam@x.com", "0791234567", "pw1", "pw2"));
        // With every local check passed, the server answers for the address registered above.
        assertEquals("This email is already registered", register(form, "Sam", "taken@x.com", "0791234567", "pw1", "pw1"));
    }

    @Test
    public void logInChecksAndAWrongPasswordKeepTheLoginScreen() throws Exception {
        signUp("c@x.com", "pw1", 2, "Carl");
        SignInActivity signIn = startSignIn();
        View login = chooseRole(signIn, R.id.iv_consumer);
        // With nothing typed the email check fails first; the fields are then filled one at a
        // time.
        assertEquals(text(R.string.email_empty), press(login, R.id.btn_login));
        type(login, R.id.et_email, "c@x");
        assertEquals(text(R.string.invalid_email), press(login, R.id.btn_login));
        type(login, R.id.et_email, "c@x.com");
        assertEquals(text(R.string.password_empty), press(login, R.id.btn_login));
        type(login, R.id.edt_password, "wrong");
        assertEquals("Invalid email or password", press(login, R.id.btn_login));
        // A rejected login leaves the activity open on the login fragment.
        assertFalse(signIn.isFinishing());
        assertTrue(shown(signIn, R.id.app_login_frame) instanceof LoginFragment);
        // a space left after the address by the keyboard
        type(login, R.id.et_email, "c@x.com ");
        assertEquals("Invalid email or password", press(login, R.id.btn_login));

        // a server that answers with a page that is not JSON: the login tells of an error
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html>Service Unavailable</html>".getBytes();
            // Status 200 with the exact body length, so the failure comes from the body not being
            // JSON rather than from an HTTP error.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        // Setting dalralia.server sends the next request to this server; the login must then show
        // the generic server error text.
        System.setProperty("dalralia.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + page.getAddress().getPort() + "/");
        // The right password is typed so that the answer's body is what makes the login fail.
        type(login, R.id.edt_password, "pw1");
        assertEquals(text(R.string.server_error), press(login, R.id.btn_login));
        assertFalse(signIn.isFinishing());
        // stop(0) shuts the server down without waiting for exchanges still in progress.
        page.stop(0);
    }

    @Test
    public void aFailedPushRegistrationIsTriedAgainAndLetsTheNextLoginThrough() throws Exception {
        signUp("c@x.com", "pw1", 2, "Carl");
        SignInActivity signIn = startSignIn();
        // the registration at start failed: no push id is kept
        context().getSharedPreferences("", Context.MODE_PRIVATE).edit().clear().commit();
        View login = chooseRole(signIn, R.id.iv_consumer);
        type(login, R.id.et_email, "c@x.com");
        type(login, R.id.edt_password, "pw1");
        // Without a push id, the login answers with the server error message instead of going on.
        assertEquals(text(R.string.server_error), press(login, R.id.btn_login));
        ok();
        // After the message is dismissed, registration is tried again, and the test waits until
        // GCM holds a non-empty id.
        waitFor(() -> !GCM.getRegistrationId(signIn).isEmpty());
        // The fields, still filled, are submitted again and this time must get through.
        submitLogin(signIn);
    }

    @Test
    public void theLoginScreenStaysWhenThePhoneTurns() throws Exception {
        SignInActivity signIn = startSignIn();
        View login = chooseRole(signIn, R.id.iv_consumer);
        type(login, R.id.et_email, "c@x.com");
        turnThePhone(signInController);
        // The activity rebuilt after the turn must show the login fragment again, with the typed
        // email restored.
        assertTrue(shown(signIn, R.id.app_login_frame) instanceof LoginFragment);
        assertEquals("c@x.com", text(screen(signIn), R.id.et_email));
    }

    @Test
    public void rememberMeFillsTheNextLoginScreen() throws Exception {
        signUp("c@x.com", "pw1", 2, "Carl");
        // without "remember me" the password is kept nowhere on the phone
        logIn("c@x.com", "pw1", 2);
        // The whole default preferences map is turned into a string and searched, so the password
        // would be found under any key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getAll().toString().contains("pw1"));
        SignInActivity signIn = startSignIn();
        // Clicking the toggle before logging in on this screen is what must keep both fields for
        // the next visit.
        click(chooseRole(signIn, R.id.iv_consumer), R.id.tbtn_rememberme);
        logInHere(signIn, "c@x.com", "pw1");
        // A fresh SignInActivity, reached through the consumer role, must come up with both fields
        // already filled.
        View next = chooseRole(startSignIn(), R.id.iv_consumer);
        assertEquals("c@x.com", ((TextView) next.findViewById(R.id.et_email)).getText().toString());
        assertEquals("pw1", ((TextView) next.findViewById(R.id.edt_password)).getText().toString());
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownEmails() throws Exception {
        signUp("c@x.com", "pw1", 2, "Carl");
        View login = chooseRole(startSignIn(), R.id.iv_consumer);
        click(login, R.id.txt_forgotPwd);
        Dialog forgot = latestDialog();
        // The forgot-password form is a dialog, so its fields are found through the dialog
        // window's decor view rather than the activity.
        View form = forgot.getWindow().getDecorView();
        type(form, R.id.et_email, "nobody@x.com");
        assertEquals("No account found with this email", press(form, R.id.btn_send));
        type(form, R.id.et_email, "c@x.com");
        assertEquals(text(R.string.success_forgotpwd), press(form, R.id.btn_send));
        // A successful send closes the forgot-password dialog.
        assertFalse(forgot.isShowing());
    }

    /** Also the push registration: the device token reached the server; Logout drops it. */
    @Test
    public void logOutFromTheDrawerReturnsToSignInAndTheServerDropsTheDeviceToken() throws Exception {
        signUp("c@x.com", "pw1", 2, "Carl");
        MainActivity main = logIn("c@x.com", "pw1", 2);
        // Waiting until no requests are under way makes sure the token sent at login has reached
        // the server before it is read back.
        waitFor(() -> !requestsUnderWay());
        String me = Utility.GetUserModelData(main).getUserId();
        // The token the server holds for this user must equal the push id kept on the phone.
        assertEquals(GCM.getRegistrationId(main), deviceTokenOnServer(me));
        // Logout first asks for confirmation, which ok then answers with the positive button.
        assertEquals(text(R.string.logout_cnfm), press(main.findViewById(R.id.left_drawer), R.id.ll_logout));
        ok();
        waitFor(main::isFinishing);
        // Confirming finishes MainActivity, and the intent it started is built into the
        // SignInActivity that is checked below.
        Intent next = shadowOf(main).getNextStartedActivity();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        // Logging out lands on the startup fragment, the language and role choice, not on the
        // login form.
        assertTrue(shown(signIn, R.id.app_login_frame) instanceof StartupFragment);
        // After logout, the server's token for the same user is empty.
        assertEquals("", deviceTokenOnServer(me));
    }

    // ------------------------------------------------------------------------------ helpers

    private String text(int id) {
        return context().getString(id);
    }

    private View screen(SignInActivity activity) {
        return shown(activity, R.id.app_login_frame).getView();
    }

    private int imageOf(SignInActivity activity, int id) {
        // Robolectric's shadow reports the resource id the drawable was created from, so images
        // can be compared by resource.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks and returns the message of the dialog that answers (the login waits two seconds first). */
    private String press(View root, int id) throws Exception {
        // Counting the dialogs shown so far lets answerAfter ignore older ones.
        int before = ShadowDialog.getShownDialogs().size();
        click(root, id);
        // passTime moves the clock past the two-second delay so that the answer can arrive.
        passTime(2100);
        waitFor(() -> answerAfter(before) != null);
        answer = answerAfter(before);
        return ((TextView) answer.findViewById(android.R.id.message)).getText().toString();
    }

    /** The newest message dialog shown since then (other screens' progress spinners come and go meanwhile). */
    private Dialog answerAfter(int before) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back to index before, skipping spinners and closed
        // dialogs; for example, with before 3, a spinner at 3 and an alert at 4, the alert at 4 is
        // returned. It returns null until a message dialog shows, which keeps waitFor polling.
        for (int i = shown.size() - 1; i >= before; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog))
                return shown.get(i);
        }
        return null;
    }

    private void ok() throws Exception {
        ((AlertDialog) answer).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    private String register(View form, String name, String email, String phone, String password, String confirm) throws Exception {
        // Every field is set on each call, empty strings included, so the checks in
        // signUpChecksShowTheirMessages can reuse one form.
        type(form, R.id.et_name, name);
        type(form, R.id.et_email, email);
        type(form, R.id.et_phone, phone);
        type(form, R.id.et_password, password);
        type(form, R.id.et_confirm_password, confirm);
        return press(form, R.id.btn_register);
    }

    private String deviceTokenOnServer(String userId) throws Exception {
        // The user id is placed into the JSON text as is; the first ResponsePacket entry holds the
        // token, which is an empty string once it has been dropped.
        return post("UpdateDeviceToken", "{\"UserID\":\"" + userId + "\"}").getJSONArray("ResponsePacket").getJSONObject(0).getString("DeviceToken");
    }
}
