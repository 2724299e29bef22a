/*
 * Shows the home screen: a grid of categories loaded from the server, plus a search panel that can
 * be opened and closed. When the fragment is created it resets the shared search location held in
 * the Utility singleton. It then asks the host activity for location permission unless a permanent
 * location flag is stored, and posts a "GetCategories" request whose result comes back through
 * onSUCCESS or onERROR. Parsed categories refill a list that the grid adapter shares, and a
 * Handler message tells the grid to redraw. Tapping a category opens its subcategories, and the
 * search button opens the provider screen with the typed text and the chosen coordinates. The
 * coordinates come either from the current position or from a map picker.
 */
package com.dalralia.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalralia.JordanApplication;
import com.dalralia.R;
import com.dalralia.ServerRequests.BaseInteractorImpl;
import com.dalralia.activities.MainActivity;
import com.dalralia.adapter.Categories_Adapter;
import com.dalralia.constants.Constants;
import com.dalralia.constants.SharedPreferences;
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.model.CategoriesModel;
import com.dalralia.model.Model;
import com.dalralia.model.ServiceModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements OnReceiveResponse, View.OnClickListener,OnReceiveCode6 {

    /**
     * Static reference to the live instance, set in initObjects and cleared in onDestroy; it is
     * null when no HomeFragment exists.
     */
    public static HomeFragment mHomeFragmentObj;
    String TAG = "HomeFragment";
    /**
     * Static, so the panel's open state outlives the view; initview reads it to show or hide
     * ll_search, and while it is true a grid tap only hides the keyboard.
     */
    public static boolean searchOn = false;
    /**
     * Backing list shared with mAdapter; onSUCCESS clears and refills this same instance, so the
     * adapter sees new data without being replaced.
     */
    ArrayList<CategoriesModel> mCategoriesArrayList = new ArrayList<>();
    EditText et_looking_for;
    TextView tv_location,errorMsg;
    LinearLayout ll_search;
    GridView gv_categories;
    Categories_Adapter mAdapter;
    BaseInteractorImpl iBaseInteractorImpl;
    JordanApplication mApplication;
    SharedPreferences mSharedPreferences;
    Handler mHandler;
    Button btn_search;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs before any view exists, so the category request starts before onCreateView;
        // the response handlers rely on the views and adapter bound later in initview.
        initObjects();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.categories, container, false);
        Utility.getInstance().getCurrentLanguage(getActivity());

        initview(mView);
        return mView;
    }

    private void initObjects() {
        mSharedPreferences = new SharedPreferences(getActivity(), null);
        // The stored flag defaults to false when missing, so permission is requested unless a
        // permanent location was saved; the cast requires the host to be MainActivity.
        if (!mSharedPreferences.getBooleanValue("IsLatLongPermanent", false)) {
            ((MainActivity) getActivity()).requestPermission();
        }
        mHomeFragmentObj = HomeFragment.this;
        // Resets the shared search location so a previous fragment's choice does not carry over;
        // 0,0 is what btn_search sends if the user never picks a location.
        Utility.getInstance().locationcatured = false;
        Utility.getInstance().searched_latitude = 0;
        Utility.getInstance().searched_longitude = 0;
        iBaseInteractorImpl = new BaseInteractorImpl(this);
        mApplication = JordanApplication.getInstance();

        // Without connectivity only a dialog is shown and no request is made, so the grid stays
        // empty.
        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            requestCategories();
        } else {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
        }
        searchOn = false;
        setHandler();
    }


    private void setHandler() {
        // The no-argument Handler binds to the Looper of the thread running onCreate, so the
        // adapter refresh runs on that thread; only message 1 is handled.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    private void initview(View mView) {

        ((MainActivity) getActivity()).setToolbar_icon(getResources().getString(R.string.home), View.VISIBLE, true, View.GONE);
        ((MainActivity) getActivity()).toolbar_icon.setOnClickListener(this);


        ll_search = (LinearLayout) mView.findViewById(R.id.ll_search);
        ll_search.setVisibility(View.GONE);
        ll_search.setOnClickListener(this);
        et_looking_for = (EditText) mView.findViewById(R.id.et_looking_for);
        tv_location = (TextView) mView.findViewById(R.id.tv_location);
        tv_location.setOnClickListener(this);
        // When the view is rebuilt, for example on return from the map picker, the label again
        // shows that a location was captured.
        if (Utility.getInstance().locationcatured) {
            tv_location.setText(getActivity().getResources().getString(R.string.locCaptured));
        }
        btn_search = (Button) mView.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        gv_categories = (GridView) mView.findViewById(R.id.gv_categories);
        errorMsg = (TextView)mView.findViewById(R.id.errorMsg);
        if (searchOn) {
            ll_search.setVisibility(View.VISIBLE);
        } else {
            ll_search.setVisibility(View.GONE);
        }

        gv_categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // While the search panel is open, a tap only dismisses the keyboard instead of
                // navigating.
                if (searchOn) {
                    Utility.HideKeyboardMain(getActivity(), gv_categories);
                } else {
                    Bundle b = new Bundle();
                    // Position i indexes directly into the shared list, which is the same data the
                    // adapter draws from.
                    b.putString("CategoryId", mCategoriesArrayList.get(i).getID());
                    Utility.ShowFragment(new SubCategoriesFragment(), R.id.app_framelayout, b, getActivity(), TAG);
                }
            }
        });
        mAdapter = new Categories_Adapter(getActivity(), mCategoriesArrayList, 0);
        gv_categories.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.toolbar_icon:
                ((MainActivity) getActivity()).closeDrawer();
                // Toggle: a visible panel is hidden and searchOn cleared; otherwise it is shown
                // and searchOn set, keeping the flag and the view in step.
                if(ll_search.getVisibility()==View.VISIBLE){
                    searchOn = false;
                    ll_search.setVisibility(View.GONE);

                }else{
                    searchOn = true;
                    ll_search.setVisibility(View.VISIBLE);
                      }
                break;

            case R.id.ll_search:
                // Tapping the panel background just closes the soft keyboard.
                Utility.HideKeyboardMain(getActivity(), ll_search);
                break;

            case R.id.tv_location:
                Utility.HideKeyboardMain(getActivity(), tv_location);
                // With GPS on, the user goes straight to the location choice; otherwise a dialog
                // offers the system location settings.
                if (Utility.getInstance().isGPSEnabled(getActivity())) {
                    ChooseLocationOption();
                } else {
                    Utility.getInstance().showDialog(getActivity(), getResources().getString(R.string.app_name), getResources().getString(R.string.turnOnGps), getResources().getString(R.string.action_settings), getResources().getString(R.string.cancel_TAG),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    getActivity().startActivity(intent);
                                    // Runs 10000 ms later while the user may still be in settings:
                                    // a non-null, disconnected client is connected, and in every
                                    // other case, including a null client, location updates are
                                    // started.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            if (mApplication.mGoogleApiClient != null && !mApplication.mGoogleApiClient.isConnected()) {
                                                mApplication.mGoogleApiClient.connect();
                                            } else {
                                                JordanApplication.getInstance().startLocationUpdates();
                                            }
                                        }
                                    }, 10000);
                                    // The choice dialog opens immediately, whether or not GPS has
                                    // been turned on yet.
                                    ChooseLocationOption();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                break;
            case R.id.btn_search:
                // The panel is closed and searchOn cleared before navigating, so it is hidden when
                // this screen returns.
                searchOn = false;
                ll_search.setVisibility(View.GONE);
                Bundle b = new Bundle();
                // Text is trimmed; the coordinates stay 0,0 unless a location was captured, and
                // "search" true marks this as a search for the provider screen.
                b.putString("searchTitle", et_looking_for.getText().toString().trim());
                b.putDouble("Latitude", Utility.getInstance().searched_latitude);
                b.putDouble("Longitude", Utility.getInstance().searched_longitude);
                b.putBoolean("search", true);
                Utility.ShowFragment(new Service_ProviderFragment(), R.id.app_framelayout, b, getActivity(), TAG);
                break;
            default:
                break;
        }

    }

    private void requestCategories() {
        Model model = new Model();
        model.setUserTypeID(Utility.GetUserModelData(getActivity()).getUserTypeID());
        model.setUserID(Utility.GetUserModelData(getActivity()).getUserId());
        model.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());

        Gson gson = new Gson();

        ServiceModel serviceModel = new ServiceModel();
        // The body is stored both as a JSON string and as a JSONObject; if building the JSONObject
        // fails, the stack trace is printed and the request is still sent.
        serviceModel.setServiceRequestBody(gson.toJson(model).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(model)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName("GetCategories");
        serviceModel.setIsPost(true);

        // The result arrives in onSUCCESS or onERROR because the interactor was constructed with
        // this fragment as its listener.
        iBaseInteractorImpl.executeService(serviceModel);

    }

    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        Utility.hideProgressDialog(getActivity());
        // The parser is given this fragment, which also implements OnReceiveCode6.
        Parser mParsing = new Parser(serviceModel.getJsonObject(), getActivity(),HomeFragment.this);
        // Responses named GetAllProvidersByLocation are handled the same way as the category list.
        if (serviceModel.getServiceName().equals("GetCategories")||serviceModel.getServiceName().equals("GetAllProvidersByLocation")) {
            try {
                // Cleared first, so an empty or failing parse leaves no stale items;
                // parseCategoriesResponse is called once to test size and again to fill the list.
                mCategoriesArrayList.clear();
                if(mParsing.parseCategoriesResponse().size()>0){
                    errorMsg.setVisibility(View.GONE);
                    gv_categories.setVisibility(View.VISIBLE);
                    mCategoriesArrayList.addAll(mParsing.parseCategoriesResponse());
                    // The redraw goes through mHandler with what 1, the only message it acts on.
                    mHandler.sendEmptyMessage(1);
                }else{
                    gv_categories.setVisibility(View.GONE);
                    errorMsg.setVisibility(View.VISIBLE);
                    // An empty result hides the grid and shows whatever Constants.KEY_StatusMsg
                    // holds at that moment.
                    errorMsg.setText(Constants.KEY_StatusMsg);
                }
            } catch (Exception e) {
                // On any exception the grid is hidden and errorMsg shown with the text it already
                // had.
                gv_categories.setVisibility(View.GONE);
                errorMsg.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onERROR(String msg) {
        Utility.hideProgressDialog(getActivity());
        // A null message only hides the progress dialog; otherwise a generic server_error text is
        // shown, not msg itself.
        if (msg != null) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.server_error)).show();
        }

    }

    /**
     * Two-button dialog: the first button uses the current position, the second opens a map picker
     * screen.
     */
    private void ChooseLocationOption() {
        Utility.getInstance().showDialog(getActivity(), getResources().getString(R.string.app_name), getResources().getString(R.string.option),
                getResources().getString(R.string.usemyLoc),
                getResources().getString(R.string.pickLocation),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.getInstance().locationcatured = true;
                        // Copies the last known position into the search coordinates that
                        // btn_search later sends, and marks the location as captured so initview
                        // restores the label.
                        Utility.getInstance().searched_latitude = Utility.getInstance().myCurrentLat;
                        Utility.getInstance().searched_longitude = Utility.getInstance().myCurrentLng;
                        tv_location.setText(getActivity().getResources().getString(R.string.locCaptured));
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle b = new Bundle();
                        // Opens the map fragment with an empty provider ID, marker placement on
                        // and permananentLoc false.
                        b.putString("servideProviderID", "");
                        b.putBoolean("addMarker", true);
                        b.putBoolean("permananentLoc", false);

                        Utility.ShowFragment(new ViewLocationFragment(), R.id.app_framelayout, b, getActivity(), TAG);
                    }
                }).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag means the next HomeFragment starts without the captured-location
        // label; initObjects also resets it.
        Utility.getInstance().locationcatured = false;
        // Cleared so the static field does not keep pointing at a destroyed fragment.
        mHomeFragmentObj = null;
    }


    @Override
    public void OnReceiveCode6() {
        // Shows the current status message with a purchase button that opens
        // PurchasePlans_Fragment with no arguments, and a cancel button that only dismisses.
        Utility.getInstance().showDialog(getActivity(),
                getActivity().getResources().getString(R.string.app_name),
                Constants.KEY_StatusMsg,
                getResources().getString(R.string.Purchase_TAG),
                getResources().getString(R.string.cancel_TAG),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.ShowFragment(new PurchasePlans_Fragment(), R.id.app_framelayout, null, getActivity(), TAG);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
