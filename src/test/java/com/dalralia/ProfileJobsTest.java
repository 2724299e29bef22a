/*
 * Drives the app's profile, password, feedback, support and plan screens from the side drawer of a
 * logged-in user, and checks screen text, dialog messages and the profile the server keeps. Each
 * test seeds accounts with signUp and post, logs in, then opens a drawer row with open, which taps
 * the row and returns the view of the fragment the main frame then holds; edit screens are reached
 * the same way through tapAndShow. Plan tests replace the static PlayStore.service with the nested
 * Store, which records what the app asks of billing, and the @After method puts the captured
 * original back. Permission requests and picker or camera results are answered through Robolectric
 * shadows: startedForResult finds the started intent, and receiveResult or deliverResult hands
 * back the answer.
 */
package com.dalralia;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStore;
import com.dalralia.activities.MainActivity;
import com.dalralia.activities.SignInActivity;
import com.dalralia.fragments.ChangePasswordFragment;
import com.dalralia.fragments.FeedbackFragment;
import com.dalralia.fragments.ProfileFragment;
import com.dalralia.fragments.PurchasePlans_Fragment;
import com.dalralia.fragments.SupportFragment;
import com.dalralia.utils.Utility;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile, account and plan jobs, each through the drawer of a logged-in user.
 */
public class ProfileJobsTest extends AppTestBase {

    /**
     * Captured when the test instance is built, before any test body swaps the static service.
     * Store.getBuyIntent also forwards unpaid purchases to it.
     */
    private final IInAppBillingService playStore = PlayStore.service;

    /**
     * Runs after every test, passed or failed, so a Store installed by one test never answers the
     * billing calls of a later one.
     */
    @After
    public void restorePlayStore() {
        PlayStore.service = playStore;
    }

    @Test
    public void ownProfileShowsProviderAndConsumerLayouts() throws Exception {
        signUp("p@x.com", "pw1", 1, "Pete");
        // Business fields are written to the server before login, so the profile screen gets them
        // on its first fetch. Category 1 is the one the screen then shows as "Home Maintenance".
        post("CustomerUpdateProfile", "{\"UserId\":\"1\",\"CategoryId\":\"1\",\"SubCategoryId\":\"11\",\"BusinessNameEng\":\"Pete Pipes\","
                + "\"AddressEng\":\"Amman\",\"WorkingHours\":\"9-5\",\"PhoneNo1\":\"0791111111\",\"AboutMeEng\":\"Fixes leaks\"}");
        MainActivity main = logIn("p@x.com", "pw1", 1);
        View profile = open(main, R.id.ll_myProfile);
        assertTrue(shown(main, R.id.app_framelayout) instanceof ProfileFragment);
        // The profile arrives after the screen opens, so the test waits on the name; the asserts
        // that follow read fields filled by the same response.
        waitFor(() -> text(profile, R.id.tv_name).equals("Pete"));
        assertEquals("Home Maintenance", text(profile, R.id.tv_position));
        assertEquals("Pete Pipes", text(profile, R.id.tv_company));
        assertEquals("Fixes leaks", text(profile, R.id.tv_about));

        signUp("c@x.com", "pw2", 2, "Carl");
        View consumer = open(logIn("c@x.com", "pw2", 2), R.id.ll_myProfile);
        waitFor(() -> text(consumer, R.id.tv_name).equals("Carl"));
        assertEquals("0790000000", text(consumer, R.id.tv_phone));
        assertEquals("c@x.com", text(consumer, R.id.tv_mail_id));
        // The consumer layout has no company view at all, so the lookup returns null rather than a
        // hidden view.
        assertTrue(consumer.findViewById(R.id.tv_company) == null);
    }

    @Test
    public void providerEditsProfileWithCategoriesLocationAndPicture() throws Exception {
        signUp("p@x.com", "pw1", 1, "Pete");
        allowLocation();
        MainActivity main = logIn("p@x.com", "pw1", 1);
        View profile = open(main, R.id.ll_myProfile);
        waitFor(() -> text(profile, R.id.tv_name).equals("Pete"));
        View edit = tapAndShow(main, profile, R.id.btn_edit);
        Spinner category = edit.findViewById(R.id.category_spinner);
        Spinner sub = edit.findViewById(R.id.subcategory_spinner);
        // The wait for five entries keeps the later setSelection from acting on a spinner whose
        // categories have not loaded yet.
        waitFor(() -> category.getCount() == 5);
        type(edit, R.id.et_business_name, "Pete Cleans");
        type(edit, R.id.et_address, "Amman");
        type(edit, R.id.et_working_hour, "8-4");
        type(edit, R.id.et_phone1, "0791111111");
        type(edit, R.id.et_description, "Spotless");
        // With no category chosen, the update is refused before any other field is checked.
        click(edit, R.id.btn_update);
        assertEquals("Please select a category.", dialogMessage());
        // Choosing category position 2 loads a subcategory list of three entries. Position 1 there
        // is what the server later stores as "House Cleaning" and the profile shows as "Cleaning".
        category.setSelection(2);
        waitFor(() -> sub.getCount() == 3);
        sub.setSelection(1);
        // Five digits in the optional second phone field trip the 10-digit check. Emptying it
        // again lets the update go on, so an empty second phone passes.
        type(edit, R.id.et_phone2, "12345");
        click(edit, R.id.btn_update);
        assertEquals("Please enter a valid phone number (at least 10 digits).", dialogMessage());
        type(edit, R.id.et_phone2, "");
        // With the permanent-location toggle on, a chosen map point becomes required, so the next
        // update is refused until one is picked.
        click(edit, R.id.tbtn_permanentloc);
        click(edit, R.id.btn_update);
        assertEquals("Please choose your location on the map.", dialogMessage());

        // the permanent location: a tap on the map, then the toolbar's done
        click(edit, R.id.tv_location);
        // The always-true condition makes waitFor return on its first check. The call is here for
        // what waitFor does before checking, and the clock is then moved on 600 ms before the map
        // fragment is looked up by its tag.
        waitFor(() -> true);
        passTime(600);
        Fragment location = shown(main, R.id.app_framelayout);
        View map = location.getChildFragmentManager().findFragmentByTag("MAP").getView();
        // The tap lands 40 px right of and 30 px above the map's centre; tap sends a down and then
        // an up event at that point.
        tap(map, map.getWidth() / 2f + 40, map.getHeight() / 2f - 30);
        // The toolbar's action text confirms the point and returns to the editor, whose view is
        // taken again as back. The action is hidden once it has been used.
        View back = tapAndShow(main, main.findViewById(R.id.toolbar), R.id.toolbar_tv_action);
        assertEquals("Location captured", text(back, R.id.tv_location));
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_tv_action).getVisibility());

        // a new picture from the gallery
        click(back, R.id.iv_editProfile);
        // Tapping the picture first asks for storage read permission, which grantAskedPermission
        // answers. The positive dialog button then takes the gallery path, which starts a chooser;
        // the camera test takes the negative button.
        grantAskedPermission(main);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent pick = startedForResult(main, Intent.ACTION_CHOOSER);
        // The chooser is answered with a file URI to a 40×40 PNG written to a temp file.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imageFile())));
        click(back, R.id.btn_update);
        waitFor(() -> "Profile updated successfully.".equals(dialogMessage()));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        View updated = shown(main, R.id.app_framelayout).getView();
        waitFor(() -> text(updated, R.id.tv_company).equals("Pete Cleans"));
        assertEquals("Cleaning", text(updated, R.id.tv_position));
        // The server record is checked too: the subcategory name, the permanent flag, a nonzero
        // latitude from the map tap, and a stored picture name ending in .jpg even though a PNG
        // was supplied.
        JSONObject saved = profileOnServer("1");
        assertEquals("House Cleaning", saved.getString("SubCatNameEng"));
        assertTrue(saved.getBoolean("IsLatLongPermanent"));
        assertNotEquals(0.0, saved.getDouble("Latitude"), 0.0);
        assertTrue(saved.getString("ProfilePic").endsWith(".jpg"));
    }

    @Test
    public void providerEditorShowsTheTextsOfTheChosenLanguage() throws Exception {
        signUp("p@x.com", "pw1", 1, "Pete");
        // The ...Arb fields are seeded next to the English ones, so both sets exist on the server.
        post("CustomerUpdateProfile", "{\"UserId\":\"1\",\"NameArb\":\"بيت\",\"AddressEng\":\"Amman\",\"AddressArb\":\"عمان\","
                + "\"AboutMeEng\":\"Fixes leaks\",\"AboutMeArb\":\"يصلح التسريبات\"}");
        MainActivity main = logIn("p@x.com", "pw1", 1);
        // The language id is set after login but before the profile opens, so the profile screen
        // and the editor both read the ...Arb fields.
        Utility.setLanguageId(main, 2);
        View profile = open(main, R.id.ll_myProfile);
        waitFor(() -> text(profile, R.id.tv_name).equals("بيت"));
        View edit = tapAndShow(main, profile, R.id.btn_edit);
        assertEquals("بيت", text(edit, R.id.et_name));
        assertEquals("عمان", text(edit, R.id.et_address));
        assertEquals("يصلح التسريبات", text(edit, R.id.et_description));
    }

    @Test
    public void consumerEditsProfileWithCameraPicture() throws Exception {
        signUp("c@x.com", "pw2", 2, "Carl");
        allowLocation();
        MainActivity main = logIn("c@x.com", "pw2", 2);
        View profile = open(main, R.id.ll_myProfile);
        waitFor(() -> text(profile, R.id.tv_name).equals("Carl"));
        View edit = tapAndShow(main, profile, R.id.btn_edit);
        assertEquals("Carl", text(edit, R.id.et_name));
        type(edit, R.id.et_name, "Carla");
        type(edit, R.id.et_address, "Irbid");
        type(edit, R.id.et_phone1, "0792222222");

        // the camera writes its shot to the MediaStore row it was given
        click(edit, R.id.iv_editProfile);
        grantAskedPermission(main);
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Intent shoot = startedForResult(main, MediaStore.ACTION_IMAGE_CAPTURE);
        byte[] shot = imageBytes();
        // Registering a stream supplier for that URI makes the content resolver return the PNG
        // bytes whenever the app opens it.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(
                shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> new ByteArrayInputStream(shot));
        // the phone turns while the camera is open; the editor stays as it was for the shot
        turnThePhone(mainController);
        // The result carries no data, so the app has to load the picture from the URI it passed to
        // the camera.
        shadowOf(main).receiveResult(shoot, Activity.RESULT_OK, null);
        click(edit, R.id.btn_update);
        waitFor(() -> "Profile updated successfully.".equals(dialogMessage()));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        View updated = shown(main, R.id.app_framelayout).getView();
        waitFor(() -> text(updated, R.id.tv_name).equals("Carla"));
        assertEquals("Irbid", text(updated, R.id.tv_address));
        assertEquals("0792222222", text(updated, R.id.tv_phone));
        assertTrue(profileOnServer("1").getString("ProfilePic").endsWith(".jpg"));
    }

    @Test
    public void changedPasswordLogsInNextTime() throws Exception {
        signUp("c@x.com", "pw1", 2, "Carl");
        SignInActivity signIn = startSignIn();
        View login = chooseRole(signIn, R.id.iv_consumer);
        type(login, R.id.et_email, "c@x.com");
        type(login, R.id.edt_password, "pw1");
        // Ticking remember me makes the sign-in screen keep the credentials for its next start,
        // which the end of the test relies on.
        click(login, R.id.tbtn_rememberme);
        MainActivity main = submitLogin(signIn);
        View screen = open(main, R.id.ll_changePassword);
        assertTrue(shown(main, R.id.app_framelayout) instanceof ChangePasswordFragment);
        type(screen, R.id.et_old_password, "wrong");
        type(screen, R.id.et_new_password, "pw9");
        type(screen, R.id.et_cnf_password, "pw9");
        click(screen, R.id.bt_save);
        // A wrong old password is refused by the server's answer rather than by a local check, so
        // the test waits for the dialog instead of asserting at once.
        waitFor(() -> "Old password is incorrect".equals(dialogMessage()));
        type(screen, R.id.et_old_password, "pw1");
        click(screen, R.id.bt_save);
        waitFor(() -> "Password changed successfully".equals(dialogMessage()));
        assertEquals("", text(screen, R.id.et_new_password));

        // Logging out goes through the drawer row and a confirmation dialog. The activity
        // finishing shows that it went through.
        click(main.findViewById(R.id.left_drawer), R.id.ll_logout);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(main::isFinishing);
        // Asked directly, the server's login answer for the old password no longer has
        // ResponseCode "0".
        assertNotEquals("0", post("CustomerLogin", "{\"EmailID\":\"c@x.com\",\"Password\":\"pw1\",\"UserTypeID\":2}").getString("ResponseCode"));
        // next time "remember me" fills in the new password, and it logs in
        SignInActivity again = startSignIn();
        // The remembered password shown is the new one, so the change also replaced the stored
        // credentials.
        assertEquals("pw9", text(chooseRole(again, R.id.iv_consumer), R.id.edt_password));
        assertNotNull(submitLogin(again).findViewById(R.id.gv_categories));
    }

    @Test
    public void aChangeThatFailsAfterTheScreenHasGoneShowsNothing() throws Exception {
        signUp("c@x.com", "pw1", 2, "Carl");
        MainActivity main = logIn("c@x.com", "pw1", 2);
        View screen = open(main, R.id.ll_changePassword);
        type(screen, R.id.et_old_password, "pw1");
        type(screen, R.id.et_new_password, "pw9");
        type(screen, R.id.et_cnf_password, "pw9");
        // Binding a loopback socket on a free port and closing it straight away leaves a port with
        // nothing listening. The server-address property is pointed there, so the save request
        // fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("dalralia.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed.getLocalPort() + "/");
        click(screen, R.id.bt_save);
        // the screen goes (as when the system closes the app behind another) before the request fails
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        // The test only requires that all requests finish with nothing thrown once the screen is
        // gone; there is no dialog to check.
        waitFor(() -> !requestsUnderWay());
    }

    @Test
    public void feedbackIsSentAndAnEmptyCommentIsRefused() throws Exception {
        signUp("c@x.com", "pw1", 2, "Carl");
        MainActivity main = logIn("c@x.com", "pw1", 2);
        View screen = open(main, R.id.ll_feedback);
        assertTrue(shown(main, R.id.app_framelayout) instanceof FeedbackFragment);
        // An empty comment is refused at once by a dialog, with no request made.
        click(screen, R.id.btn_submit);
        assertEquals("Please enter your feedback.", dialogMessage());
        type(screen, R.id.et_comment, "Great app");
        click(screen, R.id.btn_submit);
        waitFor(() -> "Thank you for your feedback.".equals(dialogMessage()));
        assertEquals("", text(screen, R.id.et_comment));
    }

    @Test
    public void supportShowsItsPage() throws Exception {
        signUp("c@x.com", "pw1", 2, "Carl");
        MainActivity main = logIn("c@x.com", "pw1", 2);
        // The subscribe row is hidden for a consumer (role 2).
        assertEquals(View.GONE, main.findViewById(R.id.ll_subscribe).getVisibility());
        View screen = open(main, R.id.ll_support);
        assertTrue(shown(main, R.id.app_framelayout) instanceof SupportFragment);
        assertEquals("Support", main.toolbar_title.getText().toString());
        assertTrue(text(screen, R.id.tv_support).startsWith("Need help with the app?"));
    }

    @Test
    public void plansShowOneAtATimeWithTheExpiry() throws Exception {
        signUp("p@x.com", "pw1", 1, "Pete");
        // A plan is bought straight through the server first. Its ValidUpto date is the one the
        // plans screen has to quote.
        String until = post("PlanPurchase", "{\"PlanID\":1,\"UserID\":\"1\",\"TransactionID\":\"t0\"}")
                .getJSONArray("ResponsePacket").getJSONObject(0).getString("ValidUpto");
        MainActivity main = logIn("p@x.com", "pw1", 1);
        View plans = open(main, R.id.ll_subscribe);
        assertTrue(shown(main, R.id.app_framelayout) instanceof PurchasePlans_Fragment);
        assertEquals("Your subscription is valid until " + until, text(plans, R.id.tv_subexpires));
        // Plans come one at a time in the order Weekly, Monthly, Yearly. The arrow at either end
        // is INVISIBLE rather than GONE: two taps on next reach Yearly and hide next, and one tap
        // on previous shows next again.
        waitFor(() -> text(plans, R.id.tv_planName).equals("Weekly"));
        assertEquals("1.50 JOD", text(plans, R.id.tv_planPrice));
        assertEquals(View.INVISIBLE, plans.findViewById(R.id.ll_previous).getVisibility());
        click(plans, R.id.ll_next);
        click(plans, R.id.ll_next);
        assertEquals("Yearly", text(plans, R.id.tv_planName));
        assertEquals("for every 1 Year", text(plans, R.id.tv_validtill));
        assertEquals(View.INVISIBLE, plans.findViewById(R.id.ll_next).getVisibility());
        click(plans, R.id.ll_previous);
        assertEquals("Monthly", text(plans, R.id.tv_planName));
        assertEquals(View.VISIBLE, plans.findViewById(R.id.ll_next).getVisibility());
    }

    @Test
    public void buyingAPlanWithoutPaymentChangesNothing() throws Exception {
        // An unpaid Store still records the SKU asked for, but it forwards the buy request to the
        // captured original service.
        Store store = new Store(false);
        PlayStore.service = store;
        signUp("p@x.com", "pw1", 1, "Pete");
        MainActivity main = logIn("p@x.com", "pw1", 1);
        View plans = open(main, R.id.ll_subscribe);
        waitFor(() -> text(plans, R.id.tv_planName).equals("Weekly"));
        click(plans, R.id.btn_buynow);
        waitFor(() -> store.bought != null);
        assertEquals("dalralia.plan.weekly", store.bought);
        // Nothing was paid, so the expiry text keeps its empty date and the server's ValidUptoDt
        // stays empty.
        assertEquals("Your subscription is valid until ", text(plans, R.id.tv_subexpires));
        assertEquals("", profileOnServer("1").getString("ValidUptoDt"));
    }

    @Test
    public void buyingAPaidPlanExtendsTheExpiry() throws Exception {
        Store store = new Store(true);
        // The store already owns a monthly purchase. The app must consume its token before a new
        // buy, which the assert on consumed checks.
        store.owned.add(purchaseData("dalralia.plan.monthly", "old-token"));
        PlayStore.service = store;
        signUp("p@x.com", "pw1", 1, "Pete");
        MainActivity main = logIn("p@x.com", "pw1", 1);
        View plans = open(main, R.id.ll_subscribe);
        waitFor(() -> text(plans, R.id.tv_planName).equals("Weekly"));
        // One tap on next moves from Weekly to Monthly, so the SKU bought is the monthly one.
        click(plans, R.id.ll_next);
        click(plans, R.id.btn_buynow);
        waitFor(() -> shadowOf(main).getLastIntentSenderRequest() != null);
        assertEquals("old-token", store.consumed);

        // Play's purchase screen answers as it does for a paid purchase
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData(store.bought, "new-token"));
        // The result goes back with the request code the app used when it launched the buy intent
        // sender. It carries RESPONSE_CODE 0 and a purchase JSON for the bought SKU.
        deliverResult(main, shadowOf(main).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, paid);
        waitFor(() -> !profileOnServer("1").getString("ValidUptoDt").isEmpty());
        String until = profileOnServer("1").getString("ValidUptoDt");
        waitFor(() -> text(plans, R.id.tv_subexpires).equals("Your subscription is valid until " + until));
        assertEquals("dalralia.plan.monthly", store.bought);
        assertTrue(dialogMessage().startsWith("Plan purchased successfully"));
    }

    /**
     * Play Store billing that keeps what the app asks of it. Unpaid, it answers a purchase as the
     * stand-in does; paid (in tests only), it sells anything and owns what it is given.
     */
    private class Store implements IInAppBillingService {
        /**
         * Chooses between forwarding getBuyIntent to the original service and answering it with a
         * local pending intent.
         */
        final boolean paid;
        /**
         * Purchase JSON strings that getPurchases reports as owned. Any consumePurchase clears
         * them all, whatever its token.
         */
        final ArrayList<String> owned = new ArrayList<>();
        /**
         * Hold the last token consumed and the last SKU asked for; each stays null until its call
         * comes, and the tests wait on bought.
         */
        String consumed, bought;

        Store(boolean paid) {
            this.paid = paid;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is billing's OK response code, so billing is reported as supported for every
            // version and type.
            return 0;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            // The bundle gets a copy, so clearing owned in consumePurchase does not change a list
            // the app already holds.
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // The SKU is recorded before the paid check, so the unpaid test can see what was asked
            // for too.
            bought = sku;
            if (!paid)
                return playStore.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            // Robolectric records launching this pending intent as the activity's last
            // intent-sender request and starts nothing, so the test has to deliver the result
            // itself. FLAG_IMMUTABLE is needed because recent platform levels refuse a pending
            // intent without a mutability flag.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Records the token and forgets every owned purchase, whatever the token.
            consumed = purchaseToken;
            owned.clear();
            return 0;
        }
    }

    private static String purchaseData(String sku, String token) throws Exception {
        // Builds JSON in the shape of billing's purchase data; purchaseState 0 marks a completed
        // purchase.
        return new JSONObject().put("productId", sku).put("purchaseToken", token).put("purchaseState", 0).toString();
    }

    /** What the framework does with an activity's result: hands it to onActivityResult. */
    private void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) throws Exception {
        // onActivityResult is protected on Activity, so it is reached by reflection. The invoke
        // still dispatches to the activity's own override.
        Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(activity, requestCode, resultCode, data);
    }

    private JSONObject profileOnServer(String userId) throws Exception {
        // Takes the first entry of the ResponsePacket array the profile call returns.
        return post("GetCustomerProfile", "{\"UserID\":\"" + userId + "\"}").getJSONArray("ResponsePacket").getJSONObject(0);
    }

    /** Taps a drawer row and returns the screen it opens. */
    private View open(MainActivity main, int row) throws Exception {
        return tapAndShow(main, main.findViewById(R.id.left_drawer), row);
    }

    /**
     * Returns the view of whatever fragment the main frame holds after the click, so it only makes
     * sense for taps that replace that fragment.
     */
    private View tapAndShow(MainActivity main, View root, int id) throws Exception {
        click(root, id);
        waitFor(() -> true);
        return shown(main, R.id.app_framelayout).getView();
    }

    /** The intent the activity last started for a result with this action. */
    private Intent startedForResult(Activity activity, String action) {
        Intent found = null;
        // Every queued start-for-result is drained, and the last one with a matching action is
        // kept. Drained entries are gone, so a later call sees only intents started after this
        // one.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            if (action.equals(r.intent.getAction()))
                found = r.intent;
        assertNotNull(found);
        return found;
    }

    /** The user has allowed location before; a pending location request would refuse any other. */
    private void allowLocation() {
        // The grant is made on the application before login, ahead of any request from the
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The user allows what the activity has just asked for. */
    private void grantAskedPermission(Activity activity) throws Exception {
        // The permission request shows up as a started intent with the platform's
        // permission-request action, and the first name asked for must be storage read.
        Intent ask = startedForResult(activity, "android.content.pm.action.REQUEST_PERMISSIONS");
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, names[0]);
        // Granting at the application level lets later permission checks pass. The result then
        // hands back the names with one GRANTED entry for the single permission checked.
        shadowOf(activity.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        waitFor(() -> true);
    }

    private byte[] imageBytes() {
        // Builds a solid blue 40×40 bitmap and encodes it as PNG; PNG is lossless, so the quality
        // of 100 has no effect.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private File imageFile() throws Exception {
        // The temp file keeps a .png suffix and is deleted when the JVM exits.
        File f = File.createTempFile("pic", ".png");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(imageBytes());
        }
        return f;
    }

    private void tap(View v, float x, float y) {
        // A down at time 0 and an up at 10 ms at the same point, with no move in between, make a
        // single tap at (x, y).
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
