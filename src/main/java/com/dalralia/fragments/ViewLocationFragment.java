/*
 * Shows a location on a Google map held in a child SupportMapFragment, and either lets the user
 * tap to pick a point or polls the server for another party's position. initView reads the
 * arguments into Latitude, Longitude, servideProviderID, addMarker and isPermanent.
 * onActivityCreated then adds the map, and 500 ms later showMap fills it through setDataIn_Map.
 * While the fragment is resumed, a Timer posts setPostParam to mHandler every 10 s, and each
 * "LocationTracking" reply reaches onSUCCESS, which moves the profile marker and refits the
 * camera. Points the user picks are written into Utility singleton fields rather than returned.
 */
package com.dalralia.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.dalralia.R;
import com.dalralia.ServerRequests.BaseInteractorImpl;
import com.dalralia.activities.MainActivity;
import com.dalralia.constants.Constants;
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.model.Model;
import com.dalralia.model.ServiceModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseInteractorImpl and Parser are both handed this fragment, so request results and the code-6
 * status come back through the interface methods below.
 */
public class ViewLocationFragment extends Fragment implements View.OnClickListener,OnReceiveResponse,OnReceiveCode6 {

    LinearLayout ll_navigate;
    SupportMapFragment fragment;
    GoogleMap googleMap;
    /**
     * Starts as the argument location, is replaced by each polled position in onSUCCESS, and is
     * the destination for external directions.
     */
    LatLng ProfileLatLng = null;
    static final int REQUEST_CODE_LOCATION = 2;
    Marker marker;
    Marker profileMarker;
    /**
     * Boxed Boolean that stays null unless an arguments bundle is supplied.
     */
    Boolean addMarker;
    /**
     * Created once and never reset, so each include widens the bounds; every poll adds another
     * ProfileLatLng, and the camera keeps all earlier positions in view.
     */
    LatLngBounds.Builder builder;
    String TAG = "ViewLocationFragment";

    /**
     * Milliseconds to wait after committing the map fragment before asking it for its GoogleMap.
     */
    long delayForMapToLoad = 500;
    final int ZOOM_LEVEl = 12;

    BaseInteractorImpl iBaseInteractorImpl;
    /**
     * An empty value means onResume starts no polling.
     */
    String servideProviderID = "";

    Timer timer;
    TimerTask mtTimerTask;
    Handler mHandler;
    /**
     * 0.0 is treated as "no location" by the navigate check in onClick.
     */
    Double Latitude = 0.0, Longitude = 0.0;
    Marker addressMarker;

    Boolean isPermanent;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before setHandler only because neither depends on the other. Both finish in
        // onCreate, before onResume can start the timer that posts to mHandler.
        initObjects();

        setHandler();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.view_location, container, false);
        initView(mView);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragment = SupportMapFragment.newInstance();

        //Set a FragmentTransaction to put SupportMapFragment to layout
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.map, fragment,"MAP");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();



        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showMap();
            }
        }, delayForMapToLoad);

    }

    private void initObjects() {

        ((MainActivity) getActivity()).requestPermission();
        // The interactor reports back to this fragment through onSUCCESS and onERROR.
        iBaseInteractorImpl = new BaseInteractorImpl(this);


        builder = new LatLngBounds.Builder();
        try {
            // On API 23 and above, MapsInitializer runs here only if fine location is already
            // granted; otherwise a request with code 2 is made instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Check Permissions Now
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // ask for permission
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
                } else {
                    MapsInitializer.initialize(getActivity());

                }
            } else {
                MapsInitializer.initialize(getActivity());
            }

        } catch (Exception e) {
            // Failures are only printed, so the fragment carries on with the map possibly
            // uninitialised.
            e.printStackTrace();
        }


    }

    private void setHandler() {

        // Created in onCreate on the main thread, so posts from the Timer thread run there; any
        // message it receives only hides the progress dialog.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                Utility.hideProgressDialog(getActivity());
            }
        };
    }


    private void initView(View mView) {
        // Sets a static flag on another fragment as soon as this view is built.
        SPEdit_ProfileFragment.frmLocation = true;

        ((MainActivity) getActivity()).toolbar_title.setText(getResources().getString(R.string.ChooseLocation));
        ((MainActivity) getActivity()).toolbar_icon.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar_tv_action.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).toolbar_tv_action.setClickable(true);
        ((MainActivity) getActivity()).toolbar_tv_action.setOnClickListener(this);


        // The toolbar action text also uses this listener and reaches the default branch of
        // onClick.
        ll_navigate=(LinearLayout)mView.findViewById(R.id.ll_navigate);
        ll_navigate.setOnClickListener(this);
        // Must come after ll_navigate is found, because receiveBundle may hide it.
        receiveBundle();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.ll_navigate:
                ((MainActivity) getActivity()).requestPermission();


                // Directions are refused if the target or the device location has a coordinate of
                // exactly 0.0. For example, a missing "Latitude" argument reads as 0.0 and always
                // shows the error.
                if ( (Latitude == 0.0 || Latitude == 0.0) || (Longitude == 0.0 || Longitude == 0.0) || ( (Utility.getInstance().currentLocation.latitude == 0.0) || (Utility.getInstance().currentLocation.longitude == 0.0)))
                {
                    Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.error_fetchRoute)).show();
                }

                else
                {
                    StartMapActivity();
                }

                break;
            default:
                // Any other clicked view, such as the toolbar action, pops the back stack to leave
                // this screen.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    private void receiveBundle() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // This fragment expects an arguments bundle. Missing doubles read as 0.0 and missing
            // booleans as false. servideProviderID must be present because onResume calls trim on
            // it. Without a bundle, addMarker and isPermanent stay null and are unboxed in
            // setDataIn_Map.
            Latitude = mBundle.getDouble("Latitude");
            Longitude = mBundle.getDouble("Longitude");
            servideProviderID = mBundle.getString("servideProviderID");
            addMarker = mBundle.getBoolean("addMarker");
            isPermanent  =  mBundle.getBoolean("permananentLoc");
            // Built even when both coordinates defaulted to 0.0.
            ProfileLatLng = new LatLng(Latitude, Longitude);
            // In picking mode there is no fixed destination, so the navigate button is hidden.
            if(addMarker){
                ll_navigate.setVisibility(View.GONE);
            }
        }
    }

    private void showMap() {
        // getMap returns null if the map is not ready yet. In that case nothing is drawn and
        // nothing retries.
        googleMap = fragment.getMap();
        if (googleMap != null) {
            setDataIn_Map();
        }
    }

    private void setDataIn_Map() {

        if (googleMap == null) {
            googleMap = ((SupportMapFragment) getActivity()
                    .getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
        }
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        if (googleMap == null) {
            setLocationEnable();
        }

        // Three modes. With addMarker true and isPermanent false, the user picks a point near the
        // device location. With isPermanent true, whatever addMarker is, the argument location is
        // shown and can be moved. With both false, the view mode fits the device and profile
        // locations.
        if(addMarker && !isPermanent ){
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if(marker!=null){
                        marker.remove();
                    }
                    // The earlier marker is removed first, so at most one picked marker exists.
                    // Each tap overwrites the searched coordinates and sets locationcatured.
                    marker = googleMap.addMarker(new MarkerOptions().position(latLng).draggable(false).visible(true));
                    Utility.getInstance().searched_latitude = latLng.latitude;
                    Utility.getInstance().searched_longitude = latLng.longitude;
                    Utility.getInstance().locationcatured = true;
                }
            });



            googleMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition.Builder()
                            .target(Utility.getInstance().currentLocation)
                            .zoom(ZOOM_LEVEl).build()), null);

            setLocationEnable();
        }
        else if(isPermanent){
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(ProfileLatLng).zoom(ZOOM_LEVEl).build()), null);
            // The initial marker sits at the argument location; a tap replaces it and updates the
            // searched coordinates.
            addressMarker = googleMap.addMarker(new MarkerOptions().position(ProfileLatLng).draggable(false).visible(true));

            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if(addressMarker!=null){
                        addressMarker.remove();
                    }
                    addressMarker = googleMap.addMarker(new MarkerOptions().position(latLng).draggable(false).visible(true));
                    Utility.getInstance().searched_latitude = latLng.latitude;
                    Utility.getInstance().searched_longitude = latLng.longitude;
                }
            });

            // Set before any tap, unlike picking mode, where only a tap sets it.
            Utility.getInstance().locationcatured = true;
            setLocationEnable();
        }

        else {

            setLocationEnable();
            // Adds the device location; setCameraZoom then adds ProfileLatLng, so the view spans
            // both.
            builder.include(Utility.getInstance().currentLocation);
            setCameraZoom();

        }


    }


    /**
     * Turns on the my-location layer once fine location is granted; otherwise on API 23+ it
     * requests the permission. Any exception, including one from a null map, is swallowed.
     */
    private void setLocationEnable() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Check Permissions Now
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // ask for permission
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
                } else {
                    googleMap.setMyLocationEnabled(true);
                }
            } else {
                googleMap.setMyLocationEnabled(true);
            }

        } catch (Exception e) {
        }

    }

    private void setCameraZoom() {
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        // Each call adds a new marker; onSUCCESS removes the previous one before calling again.
        profileMarker = googleMap.addMarker(new MarkerOptions().position(ProfileLatLng).draggable(false).visible(true));
        builder.include(ProfileLatLng);

        // Passing an explicit 400 x 500 px size with 12 px padding lets the bounds update work
        // even if the map has not been laid out yet.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(),
                400, 500, 12);
        googleMap.animateCamera(cu);

    }

    /**
     * Builds a POST whose body is the Gson JSON of a Model carrying only the user ID, stored both
     * as a string and as a JSONObject. If the JSON parse fails, the request is still sent without
     * the JSONObject.
     */
    private void setPostParam() {

        Model mModel = new Model();
        mModel.setUserID(servideProviderID);

        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(mModel).toString());

        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(mModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        serviceModel.setServiceName("LocationTracking");
        serviceModel.setIsPost(true);

        if (Utility.isInternetAvailable(getActivity())) {

            iBaseInteractorImpl.executeService(serviceModel);
        } else {
            // With the polling timer running, this dialog can appear again every 10 s while
            // offline.
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
        }
    }

    private void StartMapActivity() {


        // For example, a device at 10.5,76.2 and a profile at 10.6,76.3 give a URL ending in
        // saddr=10.5,76.2&daddr=10.6,76.3.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?" + "saddr=" +
                 Utility.getInstance().currentLocation.latitude + "," + Utility.getInstance().currentLocation.longitude + "&daddr=" + ProfileLatLng.latitude+ "," + ProfileLatLng.longitude));

        // Targets one specific maps activity; if that app is not installed, startActivity throws
        // ActivityNotFoundException.
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");

        startActivity(intent);

    }

    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        Utility.hideProgressDialog(getActivity());

        // The parser gets this fragment so it can call OnReceiveCode6.
        Parser mParsing = new Parser(serviceModel.getJsonObject(), getActivity(),this);

        if (serviceModel.getServiceName().equals("LocationTracking")) {


            // On success the new position is read from Utility's othersCurrentLat and
            // othersCurrentLng.
            if (mParsing.parseLocationResponse()) {

                ProfileLatLng = new LatLng(Utility.getInstance().othersCurrentLat, Utility.getInstance().othersCurrentLng);
                // Removing the old marker before setCameraZoom adds a new one keeps a single
                // profile marker.
                if (profileMarker != null) {
                    profileMarker.remove();
                }
                setCameraZoom();
            }
        }
    }

    @Override
    public void onERROR(String msg) {
        // Errors only hide the progress dialog; polling continues on its next tick.
        Utility.hideProgressDialog(getActivity());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; any other code, including REQUEST_CODE_LOCATION, falls
        // through with no action.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MapsInitializer.initialize(getActivity());
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops polling and discards its scheduled task. A cancelled Timer
        // cannot be scheduled again, so onResume creates a new one.
        if (timer != null) {
            timer.cancel();
        }
        if (mtTimerTask != null) {
            mtTimerTask.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
        }
        if (mtTimerTask != null) {
            mtTimerTask.cancel();
        }
    }

    /**
     * Polling runs while the screen is shown: onPause cancels its Timer, which cannot be
     * scheduled again, so each resume starts a new one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (servideProviderID.trim().length() > 0)
        {
            timer = new Timer();
            mtTimerTask = new TimerTask() {
                public void run() {
                    // The TimerTask runs on the Timer's background thread; posting to mHandler
                    // moves setPostParam onto the main thread, where it can touch the views and
                    // the map.
                    mHandler.post(new Runnable() {
                        public void run() {
                            setPostParam();
                        }
                    });
                }
            };
            // The first poll runs after 10 ms, then every 10000 ms until onPause or onDestroy
            // cancels it.
            timer.schedule(mtTimerTask, 10, 10000);

        }
    }

    @Override
    public void OnReceiveCode6() {
        // Shows Constants.KEY_StatusMsg with two buttons: Purchase opens PurchasePlans_Fragment in
        // R.id.app_framelayout, and Cancel dismisses the dialog.
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), Constants.KEY_StatusMsg, getResources().getString(R.string.Purchase_TAG), getResources().getString(R.string.cancel_TAG), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Utility.ShowFragment(new PurchasePlans_Fragment(), R.id.app_framelayout, null, getActivity(), TAG);
            }
        },new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        }).show();
    }
}
