package com.dalralia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.activities.MainActivity;
import com.dalralia.fragments.HomeFragment;
import com.dalralia.fragments.ServiceProvider_ProfileFragment;
import com.dalralia.fragments.Service_ProviderFragment;
import com.dalralia.fragments.SubCategoriesFragment;
import com.dalralia.fragments.ViewLocationFragment;
import com.dalralia.utils.Utility;
import com.google.android.gms.maps.model.LatLng;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseJobsTest extends AppTestBase {

    /**
     * Nanoseconds added to each simulated fix's elapsed-realtime stamp. It starts at zero in every
     * test, since JUnit builds a new instance per test method, and grows by six minutes with each
     * moveDevice call.
     */
    private long fixTime;

    @Before
    public void phoneWithoutPosition() {
        // Utility's fields live in a static singleton that outlasts a test.
        Utility.getInstance().myCurrentLat = Utility.getInstance().myCurrentLng = 0;
        // Zeroing the coordinates and currentLocation keeps a position left by an earlier test out
        // of this test's search or directions.
        Utility.getInstance().currentLocation = new LatLng(0, 0);
    }

    /** A provider signed up and given a profile and picture as SPEdit_ProfileFragment sends them; returns the id. */
    private String provider(String email, String name, String categoryId, String subCategoryId, double lat, double lng) throws Exception {
        // The id comes from a login, because only the sign-up reply's code is checked.
        signUp(email, "pw", 1, name);
        String id = idOf(email, "pw", 1);
        // The category and subcategory ids and the coordinates decide where the provider is listed
        // and how far it is from a searcher. The picture is a JPEG sent as Base64 text.
        JSONObject reply = post("CustomerUpdateProfile", "{\"EmailID\":\"" + email + "\",\"Password\":\"pw\",\"UserId\":\"" + id
                + "\",\"UserTypeID\":1,\"LanguageID\":1,\"Latitude\":" + lat + ",\"Longitude\":" + lng
                + ",\"IsLatLongPermanent\":true,\"NameEng\":\"" + name + "\",\"CategoryName\":\"\",\"CategoryId\":\"" + categoryId
                + "\",\"SubCategoryName\":\"\",\"SubCategoryId\":\"" + subCategoryId + "\",\"BusinessNameEng\":\"" + name
                + " Works\",\"AddressEng\":\"Amman\",\"WorkingHours\":\"9-5\",\"PhoneNo1\":\"0791111111\""
                + ",\"PhoneNo2\":\"0792222222\",\"AboutMeEng\":\"Fixes carpets\",\"ImageData\":\""
                + Base64.getEncoder().encodeToString(jpeg()) + "\"}");
        // "0" is the same success code that signUp checks.
        assertEquals("0", reply.getString("ResponseCode"));
        return id;
    }

    /** Location permission granted and GPS on, as the user would allow when the app asks. */
    private void allowLocation() {
        // Grants fine location and enables only the GPS provider, which is the one moveDevice
        // reports through.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private LocationManager locationManager() {
        return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The phone's GPS reports a position (each fix 6 min after the last, past the 5 min interval). */
    private void moveDevice(double lat, double lng) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // Six minutes is 6 × 60 × 10^9 = 360,000,000,000 ns. The first fix is stamped 6 minutes
        // past the current elapsed time and the second 12 minutes past it, so each fix is 6
        // minutes newer than the one before.
        fixTime += 6L * 60 * 1000000000L;
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixTime);
        shadowOf(locationManager()).simulateLocation(l);
        // A waitFor whose condition is always true idles the main looper once, so the location
        // callback runs before the test goes on.
        waitFor(() -> true);
    }

    /**
     * User type 2 is the consumer. logIn taps the consumer role for any type other than 1.
     */
    private MainActivity consumer() throws Exception {
        signUp("c@x.com", "pw", 2, "Carl");
        return logIn("c@x.com", "pw", 2);
    }

    /** Taps a cell of the grid on screen once it shows at least count cells. */
    private void tapGrid(MainActivity main, int count, int position) throws Exception {
        // The grid fills only when the server's reply lands, so the wait comes before any child is
        // read. The position also serves as the item id.
        waitFor(() -> ((GridView) main.findViewById(R.id.gv_categories)).getChildCount() >= count);
        GridView grid = main.findViewById(R.id.gv_categories);
        grid.performItemClick(grid.getChildAt(position), position, position);
        waitFor(() -> true);
    }

    private RecyclerView providerList(MainActivity main, int rows) throws Exception {
        // Waits for the fragment to be swapped in and for rows to be laid out, then checks the
        // adapter's full count, which can exceed the number of laid-out children.
        waitFor(() -> shown(main, R.id.app_framelayout) instanceof Service_ProviderFragment
                && ((RecyclerView) main.findViewById(R.id.rv_container)).getChildCount() > 0);
        RecyclerView list = main.findViewById(R.id.rv_container);
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    /** Waits for the picture Picasso loads from the server. */
    private void waitForPicture(ImageView image) throws Exception {
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    /** Home, Cleaning, Carpet Cleaning: the providers list. */
    private RecyclerView carpetCleaners(MainActivity main, int rows) throws Exception {
        // Taps cell 1 of the four-cell top grid, then cell 1 of the two-cell subcategory grid.
        // subCategoriesOfATappedCategory shows that the second cell is Carpet Cleaning.
        tapGrid(main, 4, 1);
        tapGrid(main, 2, 1);
        return providerList(main, rows);
    }

    private void openProfile(MainActivity main) throws Exception {
        // Opens the only row. The wait also matches the name, because the profile fills its views
        // only after its own reply.
        carpetCleaners(main, 1).getChildAt(0).performClick();
        waitFor(() -> shown(main, R.id.app_framelayout) instanceof ServiceProvider_ProfileFragment
                && text(main, R.id.tv_name).equals("Paul"));
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(MainActivity main, int id) {
        click(main.getWindow().getDecorView(), id);
    }

    private void type(MainActivity main, int id, String text) {
        type(main.getWindow().getDecorView(), id, text);
    }

    @Test
    public void homeShowsCategoriesWithTheirPictures() throws Exception {
        MainActivity main = consumer();
        GridView grid = main.findViewById(R.id.gv_categories);
        waitFor(() -> grid.getChildCount() == 4);
        assertEquals("Home Maintenance", text(grid.getChildAt(0), R.id.tv_category));
        assertEquals("Education", text(grid.getChildAt(3), R.id.tv_category));
        waitForPicture((ImageView) grid.getChildAt(0).findViewById(R.id.iv_category));
    }

    @Test
    public void subCategoriesOfATappedCategory() throws Exception {
        MainActivity main = consumer();
        tapGrid(main, 4, 1);
        assertTrue(shown(main, R.id.app_framelayout) instanceof SubCategoriesFragment);
        GridView grid = main.findViewById(R.id.gv_categories);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Carpet Cleaning", text(grid.getChildAt(1), R.id.tv_category));
        waitForPicture((ImageView) grid.getChildAt(1).findViewById(R.id.iv_category));
    }

    @Test
    public void providersOfATappedSubCategory() throws Exception {
        provider("p@x.com", "Paul", "2", "22", 31.95, 35.91);
        provider("h@x.com", "Hana", "2", "21", 31.95, 35.91);
        // Hana has subcategory 21 and Omar has no profile, so only Paul is listed under Carpet
        // Cleaning, giving one row.
        signUp("o@x.com", "pw", 1, "Omar");
        MainActivity main = consumer();
        View row = carpetCleaners(main, 1).getChildAt(0);
        assertEquals("Paul", text(row, R.id.tv_name));
        // The row's about field shows the subcategory name, not the AboutMeEng text.
        assertEquals("Carpet Cleaning", text(row, R.id.tv_about));
        waitForPicture((ImageView) row.findViewById(R.id.iv_serviceProvider_profile));
    }

    @Test
    public void searchAroundMyLocation() throws Exception {
        allowLocation();
        provider("p@x.com", "Paul", "2", "22", 31.95, 35.91);
        provider("s@x.com", "Sami", "2", "22", 32.05, 35.91);
        provider("h@x.com", "Hana", "1", "11", 32.05, 35.91);
        MainActivity main = consumer();
        // The device sits at Sami's and Hana's position. Hana belongs to another category, so
        // "carpet" matches only Sami and Paul.
        moveDevice(32.05, 35.91);
        click(main, R.id.toolbar_icon);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_search).getVisibility());
        type(main, R.id.et_looking_for, "carpet");
        click(main, R.id.tv_location);
        // The positive answer takes the current fix as the search point, as the locCaptured label
        // confirms.
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.locCaptured), text(main, R.id.tv_location));
        click(main, R.id.btn_search);
        RecyclerView list = providerList(main, 2);
        assertEquals("Sami", text(list.getChildAt(0), R.id.tv_name));
        // Sami is at the device, so 0.0 km. Paul is 0.1 degree of latitude south, about 0.1 ×
        // 111.2 km ≈ 11.1 km. The nearer provider comes first.
        assertEquals("0.0 km", text(list.getChildAt(0), R.id.tv_distance));
        assertEquals("11.1 km", text(list.getChildAt(1), R.id.tv_distance));
    }

    @Test
    public void searchTellsWhenGpsIsOffOrNothingMatches() throws Exception {
        provider("p@x.com", "Paul", "2", "22", 31.95, 35.91);
        MainActivity main = consumer();
        // GPS is off and no permission is granted, so tapping the location asks the user to turn
        // GPS on. The negative answer leaves the search without a point.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(main, R.id.toolbar_icon);
        click(main, R.id.tv_location);
        assertEquals(main.getString(R.string.turnOnGps), dialogMessage());
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        type(main, R.id.et_looking_for, "plumber");
        click(main, R.id.btn_search);
        waitFor(() -> shown(main, R.id.app_framelayout) instanceof Service_ProviderFragment
                && main.findViewById(R.id.errorMsg).isShown());
        // No provider matches "plumber", so the list fragment shows its error text instead of
        // rows.
        assertEquals("No service providers found", text(main, R.id.errorMsg));
    }

    @Test
    public void searchAroundAPointPickedOnTheMap() throws Exception {
        allowLocation();
        float density = context().getResources().getDisplayMetrics().density;
        // 100 px east of the map's centre at zoom 12 (256 dp tiles).
        double east = 35.91 + 100 * 360 / (256 * density * Math.pow(2, 12));
        provider("p@x.com", "Paul", "2", "22", 31.95, 35.91);
        provider("s@x.com", "Sami", "2", "22", 31.95, east);
        MainActivity main = consumer();
        moveDevice(31.95, 35.91);
        click(main, R.id.toolbar_icon);
        click(main, R.id.tv_location);
        // With GPS on, the negative answer opens the map picker instead of using the fix.
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> shown(main, R.id.app_framelayout) instanceof ViewLocationFragment);
        // Lets the map screen's posted delays run before the map is measured.
        passTime(600);
        View map = ((ViewGroup) main.findViewById(R.id.map)).getChildAt(0);
        waitFor(() -> map.getWidth() > 0);
        float x = map.getWidth() / 2f + 100, y = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point make a tap 100 px right of the centre.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The toolbar action confirms the picked point and returns to HomeFragment.
        click(main, R.id.toolbar_tv_action);
        waitFor(() -> shown(main, R.id.app_framelayout) instanceof HomeFragment);
        assertEquals(main.getString(R.string.locCaptured), text(main, R.id.tv_location));
        type(main, R.id.et_looking_for, "carpet");
        click(main, R.id.btn_search);
        RecyclerView list = providerList(main, 2);
        assertEquals("Sami", text(list.getChildAt(0), R.id.tv_name));
        // Sami sits on the picked point, so he is first at 0.0 km, ahead of Paul at the centre.
        assertEquals("0.0 km", text(list.getChildAt(0), R.id.tv_distance));
    }

    @Test
    public void providerProfile() throws Exception {
        provider("p@x.com", "Paul", "2", "22", 31.95, 35.91);
        MainActivity main = consumer();
        openProfile(main);
        assertEquals("Service: Carpet Cleaning", text(main, R.id.tv_position));
        assertEquals("Address: Amman", text(main, R.id.tv_address));
        assertEquals("Working hours: 9-5", text(main, R.id.tv_wokinghrs));
        assertEquals("About: \nFixes carpets", text(main, R.id.tv_about));
        waitForPicture((ImageView) main.findViewById(R.id.iv_profile));
    }

    @Test
    public void callTheProvider() throws Exception {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CALL_PHONE);
        provider("p@x.com", "Paul", "2", "22", 31.95, 35.91);
        MainActivity main = consumer();
        openProfile(main);
        click(main, R.id.rl_call);
        // Item 1 of the call dialog is the second number, PhoneNo2, as the tel: URI shows.
        shadowOf((AlertDialog) latestDialog()).clickOnItem(1);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0792222222", call.getDataString());
    }

    @Test
    public void providerPositionAndDirections() throws Exception {
        allowLocation();
        String paul = provider("p@x.com", "Paul", "2", "22", 31.95, 35.91);
        MainActivity main = consumer();
        openProfile(main);
        // The provider has moved since the profile was read; the map polls the new position.
        post("CustomerUpdateProfile", "{\"UserId\":\"" + paul + "\",\"Latitude\":31.97,\"Longitude\":35.93}");
        click(main, R.id.rl_loc);
        waitFor(() -> shown(main, R.id.app_framelayout) instanceof ViewLocationFragment);
        passTime(600);
        click(main, R.id.ll_navigate);
        // There is no device fix yet, so asking for directions fails with error_fetchRoute.
        assertEquals(main.getString(R.string.error_fetchRoute), dialogMessage());
        moveDevice(31.90, 35.90);
        // Clicks again on every pass because the map's poll of the provider lands on its own
        // schedule. The wait ends once an intent carries the device fix as saddr and the moved
        // position as daddr.
        waitFor(() -> {
            click(main, R.id.ll_navigate);
            Intent directions = shadowOf(main).getNextStartedActivity();
            return directions != null && directions.getDataString().equals("http://maps.google.com/maps?saddr=31.9,35.9&daddr=31.97,35.93");
        });
        // back from the maps app, the map polls the provider's position again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // This move happens after the resume, so only a poll restarted by the resume can carry it
        // into the next directions intent.
        post("CustomerUpdateProfile", "{\"UserId\":\"" + paul + "\",\"Latitude\":31.99,\"Longitude\":35.95}");
        waitFor(() -> {
            click(main, R.id.ll_navigate);
            Intent directions = shadowOf(main).getNextStartedActivity();
            return directions != null && directions.getDataString().endsWith("&daddr=31.99,35.95");
        });
    }
}
