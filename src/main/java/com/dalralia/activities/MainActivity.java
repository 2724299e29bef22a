/*
 * Hosts the app's main screen: a toolbar, a navigation drawer of menu rows and one fragment
 * container (R.id.app_framelayout), whose content is replaced through Utility.ShowFragment by menu
 * taps, notifications and dialogs. Server calls are built as a Model, serialized by Gson into a
 * ServiceModel and run by BaseInteractorImpl, whose replies return to onSUCCESS or onERROR and are
 * dispatched by service name. Push messages arrive either as launch extras or as a local "notif"
 * broadcast, and both are routed by their "status" and "Type" values. In-app purchases run through
 * IabHelper as a chain: restoreInappProducts queries the inventory, consumeItem clears an owned
 * plan, and buyItem launches the purchase flow. The activity also asks for fine location
 * permission and starts location updates through JordanApplication.
 */
package com.dalralia.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalralia.GCM;
import com.dalralia.JordanApplication;
import com.dalralia.R;
import com.dalralia.ServerRequests.BaseInteractorImpl;
import com.dalralia.constants.Constants;
import com.dalralia.constants.SharedPreferences;
import com.dalralia.fragments.CEdit_ProfileFragment;
import com.dalralia.fragments.ChangePasswordFragment;
import com.dalralia.fragments.ChatFragment;
import com.dalralia.fragments.FeedbackFragment;
import com.dalralia.fragments.HomeFragment;
import com.dalralia.fragments.MessageFragment;
import com.dalralia.fragments.MyRequestsFragment;
import com.dalralia.fragments.ProfileFragment;
import com.dalralia.fragments.PurchasePlans_Fragment;
import com.dalralia.fragments.Received_jobsFragment;
import com.dalralia.fragments.SPEdit_ProfileFragment;
import com.dalralia.fragments.ServiceProvider_ProfileFragment;
import com.dalralia.fragments.Service_ProviderFragment;
import com.dalralia.fragments.SupportFragment;
import com.dalralia.inappbilling.IabHelper;
import com.dalralia.inappbilling.IabResult;
import com.dalralia.inappbilling.Inventory;
import com.dalralia.inappbilling.Purchase;
import com.dalralia.interfaces.OnImageCapture;
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.model.AllPlans_Model;
import com.dalralia.model.Model;
import com.dalralia.model.ServiceModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnReceiveResponse to receive server replies from BaseInteractorImpl. It implements
 * OnReceiveCode6 to show the purchase prompt, and it is passed twice to each Parser it builds.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, OnReceiveResponse, OnReceiveCode6 {
    String TAG = MainActivity.class.getSimpleName();
    /**
     * Static handle on the most recently created instance, set in inItObjects. The drawer
     * callbacks use it to hide the keyboard.
     */
    public static MainActivity mMainActContext;
    /**
     * Static so the drawer listeners, closeDrawer and the back stack listener all reach the same
     * layout. It is bound in initializeView, so closeDrawer must not run before that.
     */
    private static DrawerLayout mDrawerLayout;
    JordanApplication mApplication;
    //contains the toolbar title,toggle event
    ActionBarDrawerToggle mDrawerToggle;
    //for containing the toolbar
    Toolbar mToolbar;
    /**
     * Holds the login flag that setLogoutModel clears.
     */
    SharedPreferences mSharedPreferences;
    /**
     * Runs every ServiceModel built here. Its replies come back to this activity through onSUCCESS
     * and onERROR.
     */
    BaseInteractorImpl iBaseInteractorImpl;
    final long GPS_TIME_INTERVAL = 1000 * 60 * 5;
    public LinearLayout left_drawer;
    public TextView toolbar_title, toolbar_tv_action;
    public ImageView toolbar_icon;
    public TextView txt_jobs_count, txt_msg_count;
    LinearLayout ll_parent, ll_home, ll_recv_jobs, ll_myRequests, ll_messages, ll_myProfile, ll_changePassword, ll_feedback, ll_logout,
            ll_subscribe, ll_support;
    View v_recJobs, v_subscribe;

    IabHelper mHelper;
    /**
     * A purchase result carries this code, which is neither 1 nor 2. It therefore falls to the
     * default branch of onActivityResult, where IabHelper handles it.
     */
    final int RC_REQUEST = 10001; // arbitrary request code for the purchase
    String payload = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in this order: billing setup, then objects and the first fragment, then
        // view binding. initializeView must finish before onPostCreate, because onPostCreate syncs
        // the drawer toggle built in setUpNavDrawer.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init_inAppBillingService();
        inItObjects();
        initializeView();
    }


    /**
     * Creates the IabHelper that buyItem, consumeItem and restoreInappProducts all share.
     * onDestroy disposes it and sets it to null.
     */
    private void init_inAppBillingService() {
        Log.d(TAG, "Creating IAB helper.");
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.enableDebugLogging(true);
        Log.d(TAG, "Starting setup.");
        // Setup completes asynchronously. The listener only logs the outcome and sets no state
        // that other methods check.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                } else {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                }
                Log.d(TAG, "Setup successful. Querying inventory.");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This flag lives in the Utility singleton, so code outside this activity can read it.
        // onPause and onDestroy set it back to false.
        Utility.getInstance().isInforeground = true;

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the running activity is routed like launch extras. getIntent()
        // is not updated here, so it keeps returning the first intent.
        handleIntentForNotification(intent);
    }

    private void inItObjects() {
        GCM.getRegistrationId(this);
        mApplication = JordanApplication.getInstance();

        // This assignment must come before any drawer or dialog callback that uses
        // mMainActContext.
        mMainActContext = this;
        Utility.getInstance().getCurrentLanguage(this);
        mSharedPreferences = new SharedPreferences(this, null);
        iBaseInteractorImpl = new BaseInteractorImpl(this);
        // The receiver stays registered until onDestroy. In-app alerts for pushes therefore appear
        // only while this activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("notif"));

        // A launch that carries any extras is treated as a notification and routed by its
        // "status"/"Type" values. A plain launch opens Home. An activity the system rebuilds with
        // its screens (the app closed behind the camera, say) keeps the screen it had.
        if (getSupportFragmentManager().findFragmentById(R.id.app_framelayout) == null) {
            if (getIntent().getExtras() != null) {
                handleIntentForNotification(getIntent());
            } else {
                Utility.ShowFragment(new HomeFragment(), R.id.app_framelayout, null, this, TAG);
            }
        }
        // The device token is sent to the server only when the stored value is neither empty nor
        // the literal text "null".
        if (!GCM.getRegistrationId(this).equalsIgnoreCase(null) && !GCM.getRegistrationId(this).equalsIgnoreCase("") && !GCM.getRegistrationId(this).equalsIgnoreCase("null")) {
            registerOnGCM();
        }
        // Asks for location permission at every creation. The answer, if one is needed, arrives in
        // onRequestPermissionsResult.
        requestPermission();

    }

    private void initializeView() {

        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        // onClick has no case for this id, so taps on the parent layout reach the switch and fall
        // through with no effect.
        ll_parent.setOnClickListener(this);

        left_drawer = (LinearLayout) findViewById(R.id.left_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_tv_action = (TextView) findViewById(R.id.toolbar_tv_action);
        toolbar_icon = (ImageView) findViewById(R.id.toolbar_icon);

        txt_jobs_count = (TextView) findViewById(R.id.txt_jobs_count);
        txt_msg_count = (TextView) findViewById(R.id.txt_msg_count);

        setUpToolbar();
        setUpNavDrawer();


        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ll_home.setOnClickListener(this);

        ll_recv_jobs = (LinearLayout) findViewById(R.id.ll_recv_jobs);
        ll_recv_jobs.setOnClickListener(this);
        v_recJobs = findViewById(R.id.v_recJobs);
        // Only users whose type ID is 1 see the received-jobs row and its divider. The subscribe
        // row below follows the same rule.
        if (Utility.GetUserModelData(this).getUserTypeID() == 1) {
            ll_recv_jobs.setVisibility(View.VISIBLE);
            v_recJobs.setVisibility(View.VISIBLE);
        } else {
            ll_recv_jobs.setVisibility(View.GONE);
            v_recJobs.setVisibility(View.GONE);
        }

        ll_myRequests = (LinearLayout) findViewById(R.id.ll_myRequests);
        ll_myRequests.setOnClickListener(this);

        ll_messages = (LinearLayout) findViewById(R.id.ll_messages);
        ll_messages.setOnClickListener(this);

        ll_myProfile = (LinearLayout) findViewById(R.id.ll_myProfile);
        ll_myProfile.setOnClickListener(this);

        ll_changePassword = (LinearLayout) findViewById(R.id.ll_changePassword);
        ll_changePassword.setOnClickListener(this);


        ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
        ll_feedback.setOnClickListener(this);

        ll_subscribe = (LinearLayout) findViewById(R.id.ll_subscribe);
        ll_subscribe.setOnClickListener(this);
        v_subscribe = findViewById(R.id.v_subscribe);
        if (Utility.GetUserModelData(this).getUserTypeID() == 1) {
            ll_subscribe.setVisibility(View.VISIBLE);
            v_subscribe.setVisibility(View.VISIBLE);
        } else {
            ll_subscribe.setVisibility(View.GONE);
            v_subscribe.setVisibility(View.GONE);
        }


        ll_support = (LinearLayout) findViewById(R.id.ll_support);
        ll_support.setOnClickListener(this);

        ll_logout = (LinearLayout) findViewById(R.id.ll_logout);
        ll_logout.setOnClickListener(this);


    }

    ///setup the main toolbar
    private void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // When the layout has no toolbar, no action bar is set, and setUpNavDrawer skips building
        // the drawer toggle entirely.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(R.drawable.icon_menu);
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the hamburger or arrow indicator with the drawer's open state after any restored
        // state is applied. This call needs mDrawerToggle to exist.
        mDrawerToggle.syncState();
    }

    private void setUpNavDrawer() {
        if (mToolbar != null) {
            // Turns off the action bar's own up arrow, because the toolbar navigation icon and the
            // drawer toggle manage that button.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_menu));
            // Opens the drawer from the start edge and hides the soft keyboard.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.openDrawer(Gravity.START);
                    //hiding the keyboard
                    Utility.HideKeyboardMain(mMainActContext, mToolbar);


                }
            });


            // The two framework strings are used as the accessibility descriptions for the
            // drawer's open and close actions.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                    android.R.string.ok, android.R.string.cancel) {
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);

                    Utility.HideKeyboardMain(mMainActContext, mToolbar);

                    invalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                    Utility.HideKeyboardMain(mMainActContext, mToolbar);

                    // Each time the drawer opens, fresh job and message counts are requested.
                    // onSUCCESS writes them into the two badges on the menu.
                    setPostParam_Count();
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);

                }
            };


            // Registers the toggle so that drawer slides and open/close events drive both the
            // indicator animation and the overrides above.
            mDrawerLayout.setDrawerListener(mDrawerToggle);

            // Captures the toggle's navigation listener before any back-arrow listener replaces
            // it. Drawer-style screens can then put it back on every back stack change.
            final View.OnClickListener originalToolbarListener = mDrawerToggle.getToolbarNavigationClickListener();
            Utility.HideKeyboardMain(this, toolbar_title);
            // On every back stack change, the drawer is first reset to unlocked with the hamburger
            // shown. The screen then chosen depends on the fragment now in the container.
            getSupportFragmentManager().addOnBackStackChangedListener(
                    new FragmentManager.OnBackStackChangedListener() {
                        public void onBackStackChanged() {
                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            mDrawerToggle.setDrawerIndicatorEnabled(true);
                            mDrawerToggle.setToolbarNavigationClickListener(originalToolbarListener);
                            Utility.HideKeyboardMain(MainActivity.this, toolbar_title);
                            Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.app_framelayout);

                            // The nine drawer destinations each keep the hamburger and set their
                            // own title. For example, when SupportFragment is on top, the title
                            // becomes the support string.
                            if (mFragment instanceof HomeFragment) {
                                toolbar_title.setText(getString(R.string.home));
                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                mDrawerToggle.setDrawerIndicatorEnabled(true);
                                mDrawerToggle.setToolbarNavigationClickListener(originalToolbarListener);
                            } else if (mFragment instanceof Received_jobsFragment) {
                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                mDrawerToggle.setDrawerIndicatorEnabled(true);
                                mDrawerToggle.setToolbarNavigationClickListener(originalToolbarListener);
                                toolbar_title.setText(getString(R.string.recv_jobs));
                            } else if (mFragment instanceof MyRequestsFragment) {
                                toolbar_title.setText(getString(R.string.my_request));
                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                mDrawerToggle.setDrawerIndicatorEnabled(true);
                                mDrawerToggle.setToolbarNavigationClickListener(originalToolbarListener);
                            } else if (mFragment instanceof MessageFragment) {
                                toolbar_title.setText(getString(R.string.messages_list));
                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                mDrawerToggle.setDrawerIndicatorEnabled(true);
                                mDrawerToggle.setToolbarNavigationClickListener(originalToolbarListener);
                            } else if (mFragment instanceof ProfileFragment) {
                                toolbar_title.setText(getString(R.string.profile));
                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                mDrawerToggle.setDrawerIndicatorEnabled(true);
                                mDrawerToggle.setToolbarNavigationClickListener(originalToolbarListener);
                            } else if (mFragment instanceof ChangePasswordFragment) {
                                toolbar_title.setText(getString(R.string.change_password));
                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                mDrawerToggle.setDrawerIndicatorEnabled(true);
                                mDrawerToggle.setToolbarNavigationClickListener(originalToolbarListener);
                            } else if (mFragment instanceof FeedbackFragment) {
                                toolbar_title.setText(getString(R.string.feedback));
                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                mDrawerToggle.setDrawerIndicatorEnabled(true);
                                mDrawerToggle.setToolbarNavigationClickListener(originalToolbarListener);
                            } else if (mFragment instanceof PurchasePlans_Fragment) {
                                toolbar_title.setText(getString(R.string.my_subscription));
                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                mDrawerToggle.setDrawerIndicatorEnabled(true);
                                mDrawerToggle.setToolbarNavigationClickListener(originalToolbarListener);
                            } else if (mFragment instanceof SupportFragment) {
                                toolbar_title.setText(getString(R.string.support));
                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                mDrawerToggle.setDrawerIndicatorEnabled(true);
                                mDrawerToggle.setToolbarNavigationClickListener(originalToolbarListener);
                            } else {
                                // Any other fragment locks the drawer closed and shows a back
                                // arrow that pops one entry. Service_ProviderFragment and
                                // ServiceProvider_ProfileFragment also set a title. ChatFragment
                                // and any unlisted fragment keep whatever title was last set.
                                if (mFragment instanceof Service_ProviderFragment) {
                                    toolbar_title.setText(getString(R.string.service_provider_list));
                                }
                                if (mFragment instanceof ServiceProvider_ProfileFragment) {
                                    toolbar_title.setText(getString(R.string.profile));

                                }
                                if (mFragment instanceof ChatFragment) {

                                }
                                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                                mDrawerToggle.setDrawerIndicatorEnabled(false);
                                // The indicator must be disabled first; otherwise the toggle would
                                // draw its own hamburger over this icon.
                                mToolbar.setNavigationIcon(getColoredArrow());
                                mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        getSupportFragmentManager().popBackStack();
                                    }
                                });

                            }
                        }
                    });
        }

    }

    /**
     * Wraps the back icon with DrawableCompat so it can be used as the toolbar navigation icon.
     */
    private Drawable getColoredArrow() {
        Drawable arrowDrawable = getResources().getDrawable(R.drawable.icon_back);
        Drawable wrappedArrow = DrawableCompat.wrap(arrowDrawable);

        if (arrowDrawable != null && wrappedArrow != null) {
            // mutate() gives this drawable its own state, so changes to it do not reach other
            // users of the same resource.
            arrowDrawable.mutate();
        }
        return wrappedArrow;
    }

    /**
     * Sends the user ID and language ID to "GetJobs_MessagesCount". The reply fills the drawer
     * badges in onSUCCESS.
     */
    private void setPostParam_Count() {
        Model model = new Model();
        model.setUserId(Utility.GetUserModelData(this).getUserId());
        model.setLanguageID(Utility.GetUserModelData(this).getLanguageID());
        ConvertModelToJSON(model, "GetJobs_MessagesCount");
    }

    /**
     * Sends the user ID and the current registration token to "UpdateDeviceToken". The reply only
     * hides the progress dialog in onSUCCESS.
     */
    private void registerOnGCM() {

        Model model = new Model();
        model.setUserID(Utility.GetUserModelData(this).getUserId());
        model.setDeviceToken(GCM.getRegistrationId(this));
        model.setDeviceType("1");
        ConvertModelToJSON(model, "UpdateDeviceToken");
    }

    /**
     * Serializes the model twice: once as a request body string and once as a JSONObject. If that
     * JSON parse fails, the exception is only printed and the request still goes out, without its
     * JSONObject. The call is sent only when a connection is available; otherwise an internet
     * dialog appears. Unlike setPostParamLogout, it shows no progress dialog.
     */
    private void ConvertModelToJSON(Model model, String API) {

        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(model).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(model)));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        serviceModel.setServiceName(API);
        serviceModel.setIsPost(true);

        if (Utility.isInternetAvailable(this)) {
            iBaseInteractorImpl.executeService(serviceModel);

        } else {
            Utility.getInstance().showDialog(this, getResources().getString(R.string.app_name), getString(R.string.InternetConnectionMessage)).show();
        }
    }

    /**
     * Asks the user whether to open the screen that matches a push. OK routes by status first,
     * then by type. For example, status "4" opens Received_jobsFragment with "4" in its bundle,
     * while status "7" with type "SendMessage" opens MessageFragment. Any other pair does nothing
     * beyond closing the dialog.
     */
    private void displayAlert(String message, final String type, final String status) {
        Utility.getInstance().showDialog(this, getResources().getString(R.string.app_name), message, getResources().getString(R.string.ok_TAG), getResources().getString(R.string.cancel_TAG),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.HideKeyboardMain(mMainActContext, mToolbar);
                        if (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("4") || status.equalsIgnoreCase("5")) {

                            Bundle bun = new Bundle();
                            bun.putString("status", status);

                            Utility.ShowFragment(new Received_jobsFragment(), R.id.app_framelayout, bun, MainActivity.this, TAG);

                        } else if (status.equalsIgnoreCase("2")) {
                            Utility.ShowFragment(new MyRequestsFragment(), R.id.app_framelayout, null, MainActivity.this, TAG);
                        } else if (status.equalsIgnoreCase("3")) {
                            Utility.ShowFragment(new HomeFragment(), R.id.app_framelayout, null, MainActivity.this, TAG);
                        } else if (type.equalsIgnoreCase("SendMessage")) {

                            Utility.ShowFragment(new MessageFragment(), R.id.app_framelayout, null, MainActivity.this, TAG);

                        }

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Uses the same routing table as displayAlert but without asking. Status is checked before
     * Type, so a "SendMessage" push that carries status "2" opens My requests instead of Messages.
     * An intent with no extras is ignored.
     */
    private void handleIntentForNotification(Intent intent) {
        if (intent != null) {
            Bundle mBundle = intent.getExtras();
            if (mBundle != null) {
                // Both "status" and "Type" are read with getString. Intents reaching this point
                // are expected to carry a "status" value, and that value is compared before
                // "Type".
                if (mBundle.getString("status").equalsIgnoreCase("1") || mBundle.getString("status").equalsIgnoreCase("4") || mBundle.getString("status").equalsIgnoreCase("5")) {
                    Bundle bun = new Bundle();
                    bun.putString("status", mBundle.getString("status"));
                    Utility.ShowFragment(new Received_jobsFragment(), R.id.app_framelayout, bun, this, TAG);

                } else if (mBundle.getString("status").equalsIgnoreCase("2")) {
                    Utility.ShowFragment(new MyRequestsFragment(), R.id.app_framelayout, null, this, TAG);
                } else if (mBundle.getString("status").equalsIgnoreCase("3")) {

                    Utility.ShowFragment(new HomeFragment(), R.id.app_framelayout, null, this, TAG);

                } else if (mBundle.getString("Type").equalsIgnoreCase("SendMessage")) {
                    Utility.ShowFragment(new MessageFragment(), R.id.app_framelayout, null, this, TAG);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every menu row closes the drawer first and then swaps the container's fragment. Logout
        // instead asks for confirmation.
        switch (v.getId()) {
            case R.id.ll_home:
                closeDrawer();
                // popBackStackImmediate runs synchronously, so the top entry is removed before the
                // new fragment is shown. It does nothing when the back stack is empty.
                getSupportFragmentManager().popBackStackImmediate();
                Utility.ShowFragment(new HomeFragment(), R.id.app_framelayout, null, this, TAG);

                break;
            case R.id.ll_recv_jobs:
                closeDrawer();
                getSupportFragmentManager().popBackStackImmediate();
                Utility.ShowFragment(new Received_jobsFragment(), R.id.app_framelayout, null, this, TAG);

                break;
            case R.id.ll_myRequests:
                closeDrawer();
                getSupportFragmentManager().popBackStackImmediate();
                Utility.ShowFragment(new MyRequestsFragment(), R.id.app_framelayout, null, this, TAG);

                break;
            case R.id.ll_messages:
                closeDrawer();
                getSupportFragmentManager().popBackStackImmediate();
                Utility.ShowFragment(new MessageFragment(), R.id.app_framelayout, null, this, TAG);

                break;
            case R.id.ll_myProfile:
                closeDrawer();
                getSupportFragmentManager().popBackStackImmediate();
                Utility.debug(1, TAG, "SD Slider Click");
                Utility.ShowFragment(new ProfileFragment(), R.id.app_framelayout, null, this, TAG);

                break;
            case R.id.ll_changePassword:
                closeDrawer();
                getSupportFragmentManager().popBackStackImmediate();
                Utility.ShowFragment(new ChangePasswordFragment(), R.id.app_framelayout, null, this, TAG);
                break;
            case R.id.ll_feedback:
                closeDrawer();
                getSupportFragmentManager().popBackStackImmediate();
                Utility.ShowFragment(new FeedbackFragment(), R.id.app_framelayout, null, this, TAG);
                break;
            case R.id.ll_subscribe:
                closeDrawer();
                getSupportFragmentManager().popBackStackImmediate();
                Utility.ShowFragment(new PurchasePlans_Fragment(), R.id.app_framelayout, null, this, TAG);
                break;
            case R.id.ll_support:
                closeDrawer();
                getSupportFragmentManager().popBackStackImmediate();
                Utility.ShowFragment(new SupportFragment(), R.id.app_framelayout, null, this, TAG);
                break;
            case R.id.ll_logout:
                closeDrawer();
                // Confirming runs setPostParamLogout. The session is cleared only after the server
                // reply succeeds in onSUCCESS.
                Utility.getInstance().showDialog(this, getResources().getString(R.string.app_name), getResources().getString(R.string.logout_cnfm), getResources().getString(R.string.logout), getResources().getString(R.string.cancel_TAG),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setPostParamLogout();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;

        }
    }

    /**
     * Builds the same kind of request as ConvertModelToJSON for "Logout". It also shows a progress
     * dialog, which onSUCCESS or onERROR hides.
     */
    private void setPostParamLogout() {
        Model model = new Model();
        model.setUserID(Utility.GetUserModelData(this).getUserId());
        model.setLanguageID(Utility.GetUserModelData(this).getLanguageID());

        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(model).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(model)));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        serviceModel.setServiceName("Logout");
        serviceModel.setIsPost(true);

        if (Utility.isInternetAvailable(this)) {
            Utility.showProgressDialog(this);
            iBaseInteractorImpl.executeService(serviceModel);
        } else {
            Utility.getInstance().showDialog(this, getResources().getString(R.string.app_name), getString(R.string.InternetConnectionMessage)).show();
        }
    }

    /**
     * Runs only after a successful "Logout" reply. It clears the stored login flag, stops location
     * updates and replaces this activity with SignInActivity.
     */
    private void setLogoutModel() {

        Bundle b = new Bundle();
        b.putBoolean("Logout", false);

        // This flag is stored before the new activity starts, so SignInActivity reads it as logged
        // out.
        mSharedPreferences.putBooleanValue("is_logged_in", false);
        JordanApplication.getInstance().stopLocationUpdates();
        startActivity(new Intent(this, SignInActivity.class));
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The fragment is read before dispatching, so both the image handlers and the forwarding
        // below act on the screen that started the request.
        Fragment mfragment = getSupportFragmentManager().findFragmentById(R.id.app_framelayout);

        switch (requestCode) {
            // Request code 1 is the gallery pick from takeImageFromDevice, and code 2 is the
            // camera capture from takeImageFromCamera. On RESULT_OK, the current fragment must
            // implement OnImageCapture, or the cast throws.
            case 1:
                super.onActivityResult(requestCode, resultCode, data);
                if (resultCode == RESULT_OK) {

                    ((OnImageCapture) mfragment).onImageCapture(data, requestCode);

                }
                break;
            case 2:

                super.onActivityResult(requestCode, resultCode, data);
                if (resultCode == RESULT_OK) {

                    ((OnImageCapture) mfragment).onImageCapture(data, requestCode);


                }

                break;
            default:

                // After onDestroy has disposed the helper, this returns early. It then also skips
                // the forwarding to the edit-profile and chat fragments below.
                if (mHelper == null) return;

                // IabHelper returns false for codes it did not start. Those results go to the
                // framework's default handling instead.
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.i(TAG, "onActivityResult handled by IABUtil.");
                }
                break;

        }
        // These three screens also receive every result through their own onActivityResult, in
        // addition to the dispatch above.
        if (mfragment instanceof CEdit_ProfileFragment) {
            mfragment.onActivityResult(requestCode, resultCode, data);
        } else if (mfragment instanceof SPEdit_ProfileFragment) {
            mfragment.onActivityResult(requestCode, resultCode, data);
        } else if (mfragment instanceof ChatFragment) {
            mfragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Opens a chooser for picking any image. The result comes back with request code 1.
     */
    public void takeImageFromDevice() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select Image"), 1);
    }

    public void takeImageFromCamera() {
        // The current time in milliseconds names the new MediaStore entry, so each capture gets a
        // distinct title.
        String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);

        // The camera writes the full image to this new MediaStore row, kept in
        // Utility.mCapturedImageURI where the fragments read it back. Clearing values afterwards
        // does not change the inserted row.
        Utility.mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Utility.mCapturedImageURI);
        values.clear();
        Utility.debug(1, TAG, "intent" + intent);
        // Request code 2 makes onActivityResult hand the result to the current fragment's
        // onImageCapture.
        startActivityForResult(intent, 2);
    }


    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        // Hides any progress dialog first, whichever service replied. Only the logout call shows
        // one here.
        Utility.hideProgressDialog(this);
        Parser mParsing = new Parser(serviceModel.getJsonObject(), this, this);
        // Only the first parsed record is used. For example, 3 jobs and 0 messages shows the jobs
        // badge as "3" and hides the message badge. An empty parse hides both badges.
        if (serviceModel.getServiceName().equals("GetJobs_MessagesCount")) {
            if (mParsing.parseCountResponse().size() > 0) {
                ArrayList<Model> countArrayList = new ArrayList<>();
                countArrayList.addAll(mParsing.parseCountResponse());

                if (countArrayList.get(0).getTotalJobs() > 0) {
                    txt_jobs_count.setVisibility(View.VISIBLE);
                    txt_jobs_count.setText("" + countArrayList.get(0).getTotalJobs());
                } else {
                    txt_jobs_count.setVisibility(View.GONE);
                }

                if (countArrayList.get(0).getTotalMessages() > 0) {
                    txt_msg_count.setVisibility(View.VISIBLE);
                    txt_msg_count.setText("" + countArrayList.get(0).getTotalMessages());
                } else {
                    txt_msg_count.setVisibility(View.GONE);
                }

            } else {
                /*** Setting count text visibility*/
                txt_jobs_count.setVisibility(View.GONE);
                txt_msg_count.setVisibility(View.GONE);

            }
        } else if (serviceModel.getServiceName().equals("Logout")) {
            // parseSignUpResponse reports whether the call succeeded. On failure, the text in
            // Constants.KEY_StatusMsg is shown and the user stays logged in.
            if (mParsing.parseSignUpResponse()) {
                setLogoutModel();
            } else {
                Utility.getInstance().showDialog(this, getResources().getString(R.string.app_name), Constants.KEY_StatusMsg).show();
            }
        } else if (serviceModel.getServiceName().equals("UpdateDeviceToken")) {
            Utility.hideProgressDialog(this);
        }

    }

    /**
     * A failed call only hides the progress dialog. The message is not shown, and no state
     * changes.
     */
    @Override
    public void onERROR(final String msg) {
        Utility.hideProgressDialog(this);
    }


    @Override
    public void onBackPressed() {
        // On any drawer destination, Back closes the whole activity instead of returning to an
        // earlier screen. Any other fragment is popped, for example a chat returning to the screen
        // below it.
        Fragment mFragmentChange = getSupportFragmentManager().findFragmentById(R.id.app_framelayout);
        if (mFragmentChange instanceof HomeFragment || mFragmentChange instanceof Received_jobsFragment || mFragmentChange instanceof MyRequestsFragment || mFragmentChange instanceof MessageFragment
                || mFragmentChange instanceof ProfileFragment || mFragmentChange instanceof ChangePasswordFragment || mFragmentChange instanceof FeedbackFragment
                || mFragmentChange instanceof PurchasePlans_Fragment || mFragmentChange instanceof SupportFragment) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }

        // The drawer is closed in both cases, so it does not stay open over the next screen.
        closeDrawer();
    }

    // check the grant permission for android and handle the gps location handling android version
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        } else {
            //check the GPS Enabling
            if (Utility.getInstance().isGPSEnabled(this)) {
                if (mApplication.mGoogleApiClient != null && !mApplication.mGoogleApiClient.isConnected()) {
                    mApplication.mGoogleApiClient.connect();
                } else {
                    JordanApplication.getInstance().startLocationUpdates();
                }
            } else {
                Utility.getInstance().showGPSAlert(this);
            }
        }
    }


    /**
     * Starts the purchase flow for a plan's Android key with RC_REQUEST. The result returns
     * through onActivityResult to the listener created here. If IabHelper is busy, it throws
     * IllegalStateException, and flagEndAsync clears its in-progress flag so that a later attempt
     * is not refused as well.
     */
    public void buyItem(AllPlans_Model mModel) {
        Utility.showProgressDialog(this);
        PurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishedListener(mModel);
        try {
            mHelper.launchPurchaseFlow(this, mModel.getAndroidKey(), RC_REQUEST, purchaseFinishedListener, payload);

        } catch (IllegalStateException e) {
            mHelper.flagEndAsync();
        }
    }

    /**
     * Keeps the chosen plan for the purchase callback. Its constructor also calls
     * hideProgressDialog right away.
     */
    private class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
        private PurchaseFinishedListener(AllPlans_Model mModel) {
            Utility.hideProgressDialog(MainActivity.this);
            this.mModel = mModel;
        }

        private AllPlans_Model mModel;

        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            Utility.hideProgressDialog(MainActivity.this);
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + info);
            } else if (result.isSuccess()) {
                // On success, the purchase token is handed to the static
                // PurchasePlans_Fragment.mObject. That fragment instance must still exist when the
                // flow finishes.
                PurchasePlans_Fragment.mObject.planPurchaseONSUCESS(info.getToken());
                Log.d(TAG, "Success purchasing: " + result);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utility.getInstance().isInforeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utility.getInstance().isInforeground = false;
        // Unregisters the receiver added in inItObjects and disposes the billing helper. Setting
        // it to null makes onActivityResult return before using it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }


    /**
     * Reads the message, type and status from a local "notif" broadcast and closes the drawer. A
     * "SendMessage" push raises no dialog while ChatFragment is on screen; every other push asks
     * through displayAlert. Each broadcast is expected to carry a "Type" extra.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            String type = intent.getStringExtra("Type");
            final String status = intent.getStringExtra("status");

            closeDrawer();
            if (type.equalsIgnoreCase("SendMessage")) {
                Fragment mFragmentChange = getSupportFragmentManager().findFragmentById(R.id.app_framelayout);
                if (!(mFragmentChange instanceof ChatFragment)) {
                    displayAlert(message, type, status);
                }
            } else {
                displayAlert(message, type, status);
            }

        }
    };

    @Override
    public void OnReceiveCode6() {
        Utility.getInstance().showDialog(this, getResources().getString(R.string.app_name), Constants.KEY_StatusMsg, getResources().getString(R.string.Purchase_TAG), getResources().getString(R.string.cancel_TAG),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Utility.ShowFragment(new PurchasePlans_Fragment(), R.id.app_framelayout, null, MainActivity.this, TAG);

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Consumes a plan the store still records as owned, so that it can be bought again. The
     * consume listener then calls buyItem for the same plan. If IabHelper is busy, the user is
     * told to retry and the in-progress flag is cleared.
     */
    private void consumeItem(Purchase purchase, AllPlans_Model mModel) {
        ConsumeFinishedListener consumeFinishedListener = new ConsumeFinishedListener(mModel);
        Utility.showProgressDialog(this);
        try {
            mHelper.consumeAsync(purchase, consumeFinishedListener);
        } catch (IllegalStateException e) {
            Utility.hideProgressDialog(this);
            Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
            mHelper.flagEndAsync();
        }
    }

    private class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
        AllPlans_Model mModel;

        private ConsumeFinishedListener(AllPlans_Model mModelPurcahse) {
            mModel = mModelPurcahse;
        }

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // Only a successful consume leads to a new purchase. A failure is logged, and the
            // chain stops there.
            if (result.isSuccess()) {
                buyItem(mModel);
            } else {
                Log.d(TAG, purchase.getSku() + ": consume failed!!!");
            }
            Utility.hideProgressDialog(MainActivity.this);
        }
    }

    /**
     * Collects the Android key of every plan in the list and queries the store for those items,
     * including their details. The selected plan then decides the next step. For example, with
     * plans A and B and B chosen, an owned B is consumed before it is bought, while an unowned B
     * is bought at once.
     */
    public void restoreInappProducts(ArrayList<AllPlans_Model> list, AllPlans_Model mModelPurcahse) {
        ArrayList<String> skuList = new ArrayList();
        for (AllPlans_Model productDTO : list) {
            skuList.add(productDTO.getAndroidKey());
        }
        QueryInventoryListener queryInventoryListener = new QueryInventoryListener(list, mModelPurcahse);
        Utility.showProgressDialog(this);
        try {
            mHelper.queryInventoryAsync(true, skuList, queryInventoryListener);
        } catch (IllegalStateException e) {
            Utility.hideProgressDialog(MainActivity.this);
            Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
            mHelper.flagEndAsync();
        }
    }

    private class QueryInventoryListener implements IabHelper.QueryInventoryFinishedListener {

        private ArrayList<AllPlans_Model> list;
        private AllPlans_Model mModel;

        private QueryInventoryListener(ArrayList<AllPlans_Model> list, AllPlans_Model mModelPurcahse) {
            this.list = list;
            mModel = mModelPurcahse;
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            // A failed query ends the purchase chain with only a log entry.
            if (result.isFailure()) {
                Utility.hideProgressDialog(MainActivity.this);
                Log.d(TAG, "Query Inventory Failed!!!");
            } else {
                if (inv.hasPurchase(mModel.getAndroidKey())) {
                    consumeItem(inv.getPurchase(mModel.getAndroidKey()), mModel);
                } else {
                    buyItem(mModel);
                }
                Utility.hideProgressDialog(MainActivity.this);
            }
        }
    }

    /**
     * Code 1 matches the request made in requestPermission. A grant repeats that method's GPS and
     * client logic. A denial or an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Utility.getInstance().isGPSEnabled(this)) {
                        if (mApplication.mGoogleApiClient != null && !mApplication.mGoogleApiClient.isConnected()) {
                            mApplication.mGoogleApiClient.connect();
                        } else {
                            JordanApplication.getInstance().startLocationUpdates();
                        }
                    } else {
                        Utility.getInstance().showGPSAlert(this);
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Lets fragments set the title, the toolbar icon's visibility and clickability, and the action
     * text's visibility. The visibility arguments take View visibility constants such as
     * View.VISIBLE or View.GONE.
     */
    public void setToolbar(String txt, int iv_visibility, boolean clickable, int tv_visibility) {
        toolbar_title.setText(txt);
        toolbar_icon.setVisibility(iv_visibility);
        toolbar_icon.setClickable(clickable);
        toolbar_tv_action.setVisibility(tv_visibility);
    }

    /**
     * Does the same as setToolbar, and also switches the toolbar icon to the search image.
     */
    public void setToolbar_icon(String txt, int iv_visibility, boolean clickable, int tv_visibility) {
        toolbar_title.setText(txt);
        toolbar_icon.setVisibility(iv_visibility);
        toolbar_icon.setClickable(clickable);
        toolbar_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_search));
        toolbar_tv_action.setVisibility(tv_visibility);

    }

    /**
     * Closes the drawer only when it is open at the start edge. Callers can therefore use it
     * before any navigation without checking the drawer themselves.
     */
    public void closeDrawer() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(left_drawer);
        }
    }

}
