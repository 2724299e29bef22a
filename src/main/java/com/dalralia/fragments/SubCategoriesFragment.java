/*
 * Loads the subcategories of one category and shows them in a grid. Tapping a subcategory opens
 * Service_ProviderFragment for it. The category id comes from the fragment arguments: onCreate
 * posts a "GetSubCategories" request through BaseInteractorImpl, with this fragment as the
 * callback. onSUCCESS parses the reply into the list that the grid adapter wraps, then messages
 * the handler to hide the progress dialog and refresh the grid. A search panel, shown or hidden
 * from the toolbar icon, takes a search text and a location (current position or a point picked on
 * a map), keeps the coordinates in Utility's singleton fields, and opens Service_ProviderFragment
 * in search mode. The reply handling expects onCreateView to have created the grid, error view and
 * adapter by the time it runs.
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
import com.dalralia.model.ServiceModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoriesFragment extends Fragment implements OnReceiveResponse,View.OnClickListener, OnReceiveCode6 {

    /**
     * Passed as the tag to every Utility.ShowFragment call in this fragment.
     */
    private String TAG = "SubCategoriesFragment";
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place instead of
     * being replaced, and grid positions index straight into it.
     */
    ArrayList<CategoriesModel> mSubCategoriesArrayList = new ArrayList<>();
    private Handler mHandler;
    BaseInteractorImpl iBaseInteractorImpl;
    GridView gv_categories;
    TextView errorMsg;
    /**
     * Replaced from the "CategoryId" argument; Bundle.getString gives null if that key is absent.
     */
    private String CategoryId = "";
    Categories_Adapter mAdapter;
    LinearLayout ll_search;
    EditText et_looking_for,et_location;
    TextView tv_location;
    Button btn_search;
    /**
     * Static, so it is shared by every instance. onCreate resets it to false, but a view rebuilt
     * without a new onCreate reopens the panel in its last state. While it is true, grid taps only
     * hide the keyboard.
     */
    public static boolean subCat_searchOn;
    SharedPreferences mSharedPreferences;
    JordanApplication mApplication;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = new SharedPreferences(getActivity(),null);
        // Asks the host activity for permission unless the location has been stored as permanent;
        // the cast needs the host to be MainActivity.
        if(!mSharedPreferences.getBooleanValue("IsLatLongPermanent",false))
        {
            ((MainActivity) getActivity()).requestPermission();
        }
        iBaseInteractorImpl = new BaseInteractorImpl(SubCategoriesFragment.this);
        mApplication = JordanApplication.getInstance();
        subCat_searchOn = false;
        // The request goes out before setHandler runs, so the reply callback is expected to arrive
        // later, once mHandler exists.
        receiveBundle();
        setHandler();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.categories, container, false);
        initview(mView);
        return mView;
    }

    /**
     * Without arguments nothing is requested, and the grid stays empty with no message.
     */
    private void receiveBundle() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            CategoryId  = mBundle.getString("CategoryId");

            if (Utility.isInternetAvailable(getActivity())) {

                // The dialog is hidden again by onSUCCESS, onERROR or the handler.
                Utility.showProgressDialog(getActivity());
                setSubCategoryModel();
            } else
                Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();

        }

    }

    private void setHandler() {
        // Created on the main thread, so handleMessage runs on the UI thread. Every message hides
        // the progress dialog, but only what == 1 refreshes the grid.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Utility.hideProgressDialog(getActivity());

                if (msg.what == 1) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    private void initview(View mView) {
        ((MainActivity) getActivity()).setToolbar_icon(getResources().getString(R.string.subcategories),View.VISIBLE,true,View.GONE);

        ((MainActivity) getActivity()).toolbar_icon.setOnClickListener(this);

        ll_search = (LinearLayout)mView.findViewById(R.id.ll_search);
        ll_search.setVisibility(View.GONE);
        ll_search.setOnClickListener(this);

        tv_location = (TextView)mView.findViewById(R.id.tv_location);
        tv_location.setOnClickListener(this);

        // Shows that a location was captured earlier, because the flag lives in the Utility
        // singleton and outlives this view.
        if (Utility.getInstance().locationcatured)
            tv_location.setText(getContext().getString(R.string.locCaptured));


        et_looking_for = (EditText)mView.findViewById(R.id.et_looking_for);
        et_location = (EditText)mView.findViewById(R.id.et_location);

        btn_search = (Button)mView.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        // Restores the panel to match the static flag when the view is rebuilt.
        if (subCat_searchOn)
        {
            ll_search.setVisibility(View.VISIBLE);
        }else
            ll_search.setVisibility(View.GONE);


        gv_categories = (GridView) mView.findViewById(R.id.gv_categories);
        errorMsg = (TextView)mView.findViewById(R.id.errorMsg);
        gv_categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (subCat_searchOn)
                {
                    Utility.HideKeyboardMain(getActivity(),gv_categories);
                }else
                {
                    Bundle b = new Bundle();
                    b.putString("CategoryId", CategoryId);
                    // The position is used directly on the backing list because the adapter was
                    // built over this same list.
                    b.putString("SubcategoryID", mSubCategoriesArrayList.get(position).getID());
                    b.putBoolean("search",false);
                    Utility.ShowFragment(new Service_ProviderFragment(),R.id.app_framelayout,b,getActivity(),TAG);
                }

            }
        });
        // Must run before any reply reaches onSUCCESS, which refreshes this adapter through the
        // handler.
        mAdapter = new Categories_Adapter(getActivity(), mSubCategoriesArrayList, 1);
        gv_categories.setAdapter(mAdapter);

    }

    /**
     * tv_location and ll_search end at break and reach the keyboard hide at the bottom. The
     * toolbar, search and unknown ids return early and skip it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_location:

                // Starts connecting the location client if it is idle, so a current position can
                // be ready for the "use my location" choice.
                if(mApplication.mGoogleApiClient!=null && !mApplication.mGoogleApiClient.isConnected())
                {
                    mApplication.mGoogleApiClient.connect();
                }

                Utility.HideKeyboardMain(getActivity(), tv_location);

                if (Utility.getInstance().isGPSEnabled(getActivity()))
                {
                    ChooseLocationOption();

                }else
                {

                    // GPS is off, so a dialog offers to open the location settings; its cancel
                    // button does nothing.
                    Utility.getInstance().showDialog(getActivity(), getResources().getString(R.string.app_name),getResources().getString(R.string.turnOnGps),
                            getResources().getString(R.string.action_settings), getResources().getString(R.string.cancel_TAG),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    getActivity().startActivity(intent);

                                    // Ten seconds (10000 ms) later, it connects the client if it
                                    // is still unconnected, or otherwise starts location updates,
                                    // giving the user time to turn GPS on.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            if(mApplication.mGoogleApiClient!=null && !mApplication.mGoogleApiClient.isConnected())
                                            {
                                                mApplication.mGoogleApiClient.connect();

                                            }else {
                                                JordanApplication.getInstance().startLocationUpdates();
                                            }


                                        }
                                    }, 10000);


                                    // The location choice dialog is shown right away, without
                                    // waiting for the user to come back from settings.
                                    ChooseLocationOption();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }

                break;
            case R.id.toolbar_icon:
                // Toggles the panel and keeps the static flag in step with its visibility.
                if (ll_search.getVisibility()==View.VISIBLE)
                {
                    subCat_searchOn = false;
                    ll_search.setVisibility(View.GONE);

                }else
                {
                    subCat_searchOn = true;
                    ll_search.setVisibility(View.VISIBLE);

                }

                return;
            case R.id.btn_search:
                // Collapses the panel and clears the flag, so the grid behaves normally when the
                // user returns.
                subCat_searchOn = false;
                ll_search.setVisibility(View.GONE);
                Bundle b = new Bundle();
                b.putString("searchTitle",et_looking_for.getText().toString().trim());
                // Takes the coordinates last set by ChooseLocationOption or by the map picker; if
                // neither ran, whatever Utility already held is sent.
                b.putDouble("Latitude",Utility.getInstance().searched_latitude);
                b.putDouble("Longitude",Utility.getInstance().searched_longitude);
                b.putBoolean("search",true);
                Utility.ShowFragment(new Service_ProviderFragment(),R.id.app_framelayout,b,getActivity(),TAG);
                return;
            case R.id.ll_search:

                break;
            default:
                return;
        }
        Utility.HideKeyboardMain(getActivity(), ll_search);
    }


    /**
     * SubCategory Model
     */
    private void setSubCategoryModel() {
        // Builds the request body from the category id plus the language and user id of the stored
        // user.
        CategoriesModel categoriesModel = new CategoriesModel();
        categoriesModel.setCategoryId(CategoryId);
        categoriesModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        categoriesModel.setUserID(Utility.GetUserModelData(getActivity()).getUserId());
        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        // The same object is serialized twice: once as the raw body string and once as a
        // JSONObject. If parsing fails, the stack trace is printed, the JSON object is left unset
        // and the request is still sent.
        serviceModel.setServiceRequestBody(gson.toJson(categoriesModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(categoriesModel)));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        serviceModel.setServiceName("GetSubCategories");
        serviceModel.setIsPost(true);
        iBaseInteractorImpl.executeService(serviceModel);
    }

    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        Utility.hideProgressDialog(getActivity());
        Parser mParsing = new Parser(serviceModel.getJsonObject(), getActivity(), this);
        // Only the subcategory reply is handled; replies for other service names are ignored apart
        // from hiding the dialog.
        if (serviceModel.getServiceName().equals("GetSubCategories")) {
            try {
                mSubCategoriesArrayList.clear();
                // parseCategoriesResponse is called twice, once for the size check and once to
                // fill the list, so the reply is parsed two times.
                if (mParsing.parseCategoriesResponse().size() > 0) {
                    mSubCategoriesArrayList.addAll(mParsing.parseCategoriesResponse());
                    errorMsg.setVisibility(View.GONE);
                    gv_categories.setVisibility(View.VISIBLE);
                    // Refreshes the grid through the handler with message 1.
                    mHandler.sendEmptyMessage(1);
                } else {
                    gv_categories.setVisibility(View.GONE);
                    errorMsg.setVisibility(View.VISIBLE);
                    // With no results, the grid gives way to the error view showing
                    // Constants.KEY_StatusMsg.
                    errorMsg.setText(Constants.KEY_StatusMsg);

                }
            } catch (Exception e) {
                // On a parsing exception, the error view is shown without setting its text, so it
                // keeps its previous or layout text.
                gv_categories.setVisibility(View.GONE);
                errorMsg.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onERROR(String msg) {
        // Any failure hides the progress dialog and shows a generic server error, whatever msg
        // holds.
        Utility.hideProgressDialog(getActivity());
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.server_error)).show();
    }

    /**
     * Offers two choices. The first copies Utility's current latitude and longitude into the
     * search coordinates and marks the location as captured. The second opens ViewLocationFragment
     * with an empty provider id, a marker enabled and the permanent-location flag off.
     */
    private void ChooseLocationOption ()
    {
        Utility.getInstance().showDialog(getActivity(), getResources().getString(R.string.app_name),getResources().getString(R.string.option),
                getResources().getString(R.string.usemyLoc), getResources().getString(R.string.pickLocation),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.getInstance().locationcatured = true;
                        Utility.getInstance().searched_latitude = Utility.getInstance().myCurrentLat;
                        Utility.getInstance().searched_longitude = Utility.getInstance().myCurrentLng;
                        tv_location.setText(getContext().getString(R.string.locCaptured));

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle b = new Bundle();
                        b.putString("servideProviderID", "");
                        b.putBoolean("addMarker", true);
                        b.putBoolean("permananentLoc", false);
                        Utility.ShowFragment(new ViewLocationFragment(), R.id.app_framelayout, b, getActivity(), TAG);
                    }
                }).show();
    }


    @Override
    public void OnReceiveCode6() {
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name),
                Constants.KEY_StatusMsg,
                getResources().getString(R.string.Purchase_TAG),
                getResources().getString(R.string.cancel_TAG),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.ShowFragment(new PurchasePlans_Fragment(), R.id.app_framelayout, null, getActivity(), TAG);

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).show();
                    }
}
