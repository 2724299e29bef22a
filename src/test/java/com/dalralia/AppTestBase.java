package com.dalralia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dalralia.activities.MainActivity;
import com.dalralia.activities.SignInActivity;
import com.dalralia.server.StandInServer;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh server stand-in for each test, points the app at it, and drives the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;
    /** The last sign-in screen and main screen started, for a test that rebuilds them. */
    protected ActivityController<SignInActivity> signInController;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("dalralia.server", server.baseUrl());
    }

    /**
     * Closes the test's screens, so that the chat's and the map's polls and MainActivity's push
     * receiver do not reach into later tests, then lets their last replies land here.
     */
    @After
    public void stopServer() throws Exception {
        for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STOPPED}) {
            for (Activity activity : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
                if (stage == Stage.RESUMED)
                    InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            }
        }
        waitFor(() -> !requestsUnderWay());
        server.stop();
    }

    /** Whether the app has sent requests whose replies it has not yet handled (Volley keeps them till then). */
    protected boolean requestsUnderWay() throws Exception {
        Method queue = JordanApplication.class.getDeclaredMethod("getRequestQueue");
        queue.setAccessible(true);
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> inFlight = (Set<?>) current.get(queue.invoke(JordanApplication.getInstance()));
        synchronized (inFlight) {
            return !inFlight.isEmpty();
        }
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper (Volley's replies land there) until the condition holds. The clock moves
     * on with real time, since Picasso's thread waits on the same clock before handing on images.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
            passTime(20);
        }
        fail("condition not reached");
    }

    /** Lets posted delays (such as the login's two seconds) pass. */
    protected void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The phone turns: the activity is handed the configuration it runs with, in landscape. */
    protected void turnThePhone(ActivityController<?> controller) throws Exception {
        Field current = Activity.class.getDeclaredField("mCurrentConfig");
        current.setAccessible(true);
        Configuration turned = new Configuration((Configuration) current.get(controller.get()));
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
    }

    /** The phone loses its connection. */
    protected void goOffline() {
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Posts a request as the app does, for setting up what a test needs. */
    protected JSONObject post(String service, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + service).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** Signs a user up through the server; returns the email. */
    protected String signUp(String email, String password, int userType, String name) throws Exception {
        JSONObject reply = post("CustomerRegistration", "{\"EmailID\":\"" + email + "\",\"Password\":\"" + password
                + "\",\"NameEng\":\"" + name + "\",\"Phone\":\"0790000000\",\"UserTypeID\":" + userType + ",\"LanguageID\":1}");
        if (!"0".equals(reply.getString("ResponseCode")))
            fail(reply.toString());
        return email;
    }

    protected SignInActivity startSignIn() throws Exception {
        signInController = Robolectric.buildActivity(SignInActivity.class).setup();
        SignInActivity activity = signInController.get();
        waitFor(() -> true);
        return activity;
    }

    protected Fragment shown(FragmentActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    protected void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The user id the server gives this account at login. */
    protected String idOf(String email, String password, int userType) throws Exception {
        return post("CustomerLogin", "{\"EmailID\":\"" + email + "\",\"Password\":\"" + password + "\",\"UserTypeID\":" + userType
                + ",\"LanguageID\":1}").getJSONArray("ResponsePacket").getJSONObject(0).getString("userId");
    }

    /** Taps a role on the sign-in screen and returns the login screen it opens. */
    protected View chooseRole(SignInActivity signIn, int role) throws Exception {
        click(signIn.findViewById(R.id.app_login_frame), role);
        waitFor(() -> true);
        return shown(signIn, R.id.app_login_frame).getView();
    }

    /** Logs in through the sign-in screens and returns the MainActivity that the login starts. */
    protected MainActivity logIn(String email, String password, int userType) throws Exception {
        SignInActivity signIn = startSignIn();
        chooseRole(signIn, userType == 1 ? R.id.iv_serviceProvider : R.id.iv_consumer);
        return logInHere(signIn, email, password);
    }

    /** Fills in the login screen shown, then submits it. */
    protected MainActivity logInHere(SignInActivity signIn, String email, String password) throws Exception {
        View login = shown(signIn, R.id.app_login_frame).getView();
        type(login, R.id.et_email, email);
        type(login, R.id.edt_password, password);
        return submitLogin(signIn);
    }

    /** Taps Login (which waits two seconds first) and returns the MainActivity the login starts. */
    protected MainActivity submitLogin(SignInActivity signIn) throws Exception {
        click(shown(signIn, R.id.app_login_frame).getView(), R.id.btn_login);
        passTime(2100);
        waitFor(() -> signIn.isFinishing() || (latestDialog() != null && latestDialog().isShowing() && !(latestDialog() instanceof android.app.ProgressDialog)));
        if (!signIn.isFinishing())
            fail("login failed: " + dialogMessage());
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(signIn).getNextStartedActivity()).setup();
        MainActivity main = mainController.get();
        waitFor(() -> true);
        return main;
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog this screen shows with this message, or null. */
    protected AlertDialog alert(Activity screen, String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context owner = d.getContext();
            while (owner instanceof ContextWrapper && owner != screen)
                owner = ((ContextWrapper) owner).getBaseContext();
            TextView text = d.findViewById(android.R.id.message);
            if (owner == screen && d.isShowing() && text != null && message.equals(text.getText().toString()))
                return (AlertDialog) d;
        }
        return null;
    }

    /** Presses a button of the dialog on screen. */
    protected void pressDialogButton(int which) throws Exception {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        waitFor(() -> true);
    }

    /** A small JPEG picture. */
    protected static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    protected String dialogMessage() {
        Dialog d = latestDialog();
        assertNotNull(d);
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
