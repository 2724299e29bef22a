/*
 * Hosts the sign-in screens in one frame. It opens the login fragment when started with a true
 * "Logout" extra and the startup fragment otherwise. Back closes the activity while the startup
 * fragment is showing and pops the back stack in other cases. requestPermission asks for fine
 * location and, once it is granted and GPS is on, connects the application's Google API client or
 * starts location updates, which are stopped when the activity is destroyed.
 */
package com.dalralia.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalralia.JordanApplication;
import com.dalralia.R;
import com.dalralia.fragments.LoginFragment;
import com.dalralia.fragments.StartupFragment;
import com.dalralia.utils.Utility;

public class SignInActivity extends FragmentActivity {
    private final String TAG = "SignInActivity";

    RelativeLayout rl_parent;
    public SignInActivity mContext;
    JordanApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initObjects must run first, because it sets the content view and mContext that
        // receiveBundle and initView use.
        initObjects();
        receiveBundle();
        initView();
    }

    private void initObjects() {
        setContentView(R.layout.signin_activity);
        mContext = this;
        mApplication = JordanApplication.getInstance();

    }

    private void receiveBundle() {
        Bundle mBundle = getIntent().getExtras();
        // Without extras, or without a true Logout flag, the startup fragment is shown.
        // commitAllowingStateLoss lets the transaction go through even after state was saved.
        if (mBundle != null)
            if (mBundle.getBoolean("Logout"))
                Utility.ShowFragment(new LoginFragment(), R.id.app_login_frame, null, mContext, TAG);
            else
                getSupportFragmentManager().beginTransaction().replace(R.id.app_login_frame, new StartupFragment(), TAG).addToBackStack(TAG).commitAllowingStateLoss();
        else
            getSupportFragmentManager().beginTransaction().replace(R.id.app_login_frame, new StartupFragment(), TAG).addToBackStack(TAG).commitAllowingStateLoss();
    }

    private void initView() {
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        rl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.HideKeyboardMain(mContext, rl_parent);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // The startup fragment is itself on the back stack, so popping it would leave the frame
        // empty; finishing avoids that.
        if (getSupportFragmentManager().findFragmentById(R.id.app_login_frame) instanceof StartupFragment) {
            finish();
        } else
            getSupportFragmentManager().popBackStack();
    }

    /**
     * Handles the result of the location permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 matches the request sent by requestPermission. Only the first result is
            // checked because a single permission is requested.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Utility.getInstance().isGPSEnabled(mContext)) {
                        // A client that exists but is not connected is connected. In every other
                        // case, including a null client, updates start directly.
                        if (mApplication.mGoogleApiClient != null && !mApplication.mGoogleApiClient.isConnected()) {
                            mApplication.mGoogleApiClient.connect();
                        } else
                            mApplication.startLocationUpdates();
                    } else {
                        Utility.getInstance().showGPSAlert(this);
                    }

                }
                break;
        }
    }

    public void requestPermission() {
        // Manifest here is the platform class imported above, not com.dalralia.Manifest. Below
        // Android M, or when the permission is already granted, no dialog is shown and the same
        // GPS check runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            if (Utility.getInstance().isGPSEnabled(mContext)) {
                if (mApplication.mGoogleApiClient != null && !mApplication.mGoogleApiClient.isConnected()) {
                    mApplication.mGoogleApiClient.connect();
                } else
                    mApplication.startLocationUpdates();
            } else {
                Utility.getInstance().showGPSAlert(mContext);
            }
        }
    }



    /**
     * Stopping the location.
     */

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates run on the application object, which outlives this activity, so they continue
        // until this call stops them.
        JordanApplication.getInstance().stopLocationUpdates();
    }
}
