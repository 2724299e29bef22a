/*
 * Shows a list of service providers fetched from the server, either by a search title and location
 * or by category and subcategory. In onCreate the fragment arguments pick which request model to
 * build. That model is serialized with Gson into a ServiceModel and handed to BaseInteractorImpl,
 * which answers through onSUCCESS or onERROR. onSUCCESS parses the reply into the list the adapter
 * was given, then posts to a Handler that hides the progress dialog and refreshes the adapter. The
 * request starts in onCreate, but the views the reply handler uses are only assigned later, in
 * onCreateView.
 */
package com.dalralia.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalralia.R;
import com.dalralia.ServerRequests.BaseInteractorImpl;
import com.dalralia.activities.MainActivity;
import com.dalralia.adapter.ServiceProvider_Adapter;
import com.dalralia.constants.Constants;
import com.dalralia.constants.SharedPreferences;
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.model.CategoriesModel;
import com.dalralia.model.ServiceModel;
import com.dalralia.model.ServiceProviderModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Service_ProviderFragment extends Fragment implements OnReceiveResponse, OnReceiveCode6 {

    View mView;
    RecyclerView rv_container;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    /**
     * Passed to the adapter in initview and refilled in onSUCCESS before the handler asks the
     * adapter to refresh.
     */
    ArrayList<ServiceProviderModel> mServiceProviderArrayList = new ArrayList<ServiceProviderModel>();
    Handler mHandler;
    TextView errorMsg;
    String searchTitle = "", CategoryId = "", SubCategoryId = "", TAG = "Service_ProviderFragment";
    BaseInteractorImpl iBaseInteractorImpl;
    SharedPreferences mSharedPreferences;
    LinearLayout ll_header;
    /**
     * A latitude of 0.00 means no searched location, and setServiceProvider_SearchModel then uses
     * the device's current position instead.
     */
    double searched_latitude = 0.00, searched_longitude = 0.00;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iBaseInteractorImpl = new BaseInteractorImpl(this);
        mSharedPreferences = new SharedPreferences(getActivity(), null);
        // If the stored "IsLatLongPermanent" flag is false or absent, the host activity is asked
        // for permission before any request reads the current coordinates.
        if (!mSharedPreferences.getBooleanValue("IsLatLongPermanent", false)) {
            ((MainActivity) getActivity()).requestPermission();
        }
        // receiveBundle may already start a network request here, before any view exists.
        receiveBundle();
        setHandler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.base_recy_view, container, false);
        initview();
        return mView;
    }

    /**
     * Three cases. With "search" true, the title and coordinates are read; a missing "Latitude"
     * key reads as 0.0, which makes the request fall back to the current location. With other
     * arguments, the category and subcategory ids are read. With no arguments at all, a search
     * runs with an empty title.
     */
    private void receiveBundle() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            if (mBundle.getBoolean("search")) {
                searchTitle = mBundle.getString("searchTitle");
                searched_latitude = mBundle.getDouble("Latitude");
                searched_longitude = mBundle.getDouble("Longitude");

                if (Utility.isInternetAvailable(getActivity())) {
                    Utility.showProgressDialog(getActivity());
                    setServiceProvider_SearchModel();

                } else {
                    Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name),
                            getActivity().getString(R.string.InternetConnectionMessage)).show();
                }
            } else {
                CategoryId = mBundle.getString("CategoryId");
                SubCategoryId = mBundle.getString("SubcategoryID");
                request_ServiceProviderList();
            }
        } else {
            // searchTitle is still "" and the coordinates are still 0.00, so this searches
            // everything near the current location.
            setServiceProvider_SearchModel();

        }
    }

    /**
     * Any message hides the progress dialog; only what == 1 also refreshes the adapter.
     */
    private void setHandler() {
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

    private void initview() {

        ((MainActivity) getActivity()).setToolbar(getResources().getString(R.string.service_provider_list), View.INVISIBLE, false, View.GONE);
        rv_container = (RecyclerView) mView.findViewById(R.id.rv_container);
        ll_header = (LinearLayout) mView.findViewById(R.id.ll_header);
        ll_header.setVisibility(View.GONE);
        errorMsg = (TextView) mView.findViewById(R.id.errorMsg);
        mLayoutManager = new LinearLayoutManager(getActivity()); // Creating a LinearLayoutManager
        rv_container.setLayoutManager(mLayoutManager);
        mAdapter = new ServiceProvider_Adapter(getActivity(), mServiceProviderArrayList, 0);
        rv_container.setAdapter(mAdapter);
    }

    /**
     * Example: with searched_latitude 0.00, the singleton's myCurrentLat and myCurrentLng are
     * sent; with 24.7 and 46.7, those values are sent as-is. Only latitude is tested, so a search
     * at latitude 0.00 with a nonzero longitude also uses both current coordinates.
     */
    private void setServiceProvider_SearchModel() {
        ServiceProviderModel mServiceProviderModel = new ServiceProviderModel();
        mServiceProviderModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        mServiceProviderModel.setSearchTitle(searchTitle);
        if (searched_latitude == 0.00) {
            mServiceProviderModel.setLatitude(Utility.getInstance().myCurrentLat);
            mServiceProviderModel.setLongitude(Utility.getInstance().myCurrentLng);
        } else {
            mServiceProviderModel.setLatitude(searched_latitude);
            mServiceProviderModel.setLongitude(searched_longitude);
        }
        mServiceProviderModel.setUserid(Utility.GetUserModelData(getActivity()).getUserId());

        ConvertModelToJSON(mServiceProviderModel);
    }

    /**
     * The model is serialized twice, once as the request body string and once as a JSONObject. If
     * building the JSONObject throws, the trace is printed, the object is not set, and the request
     * still goes out.
     */
    private void ConvertModelToJSON(ServiceProviderModel mServiceProviderModel) {
        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(mServiceProviderModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(mServiceProviderModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // onSUCCESS routes on this name, so it must match the string tested there.
        serviceModel.setServiceName("GetAllProvidersByLocation");
        serviceModel.setIsPost(true);
        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);
        } else {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name),
                    getActivity().getString(R.string.InternetConnectionMessage)).show();
        }
    }

    /**
     * Unlike the search path, this always sends the current device coordinates.
     */
    private void request_ServiceProviderList() {
        CategoriesModel categoriesModel = new CategoriesModel();
        categoriesModel.setCategoryId(CategoryId);
        categoriesModel.setSubCategoryId(SubCategoryId);
        categoriesModel.setLatitude(Utility.getInstance().myCurrentLat);
        categoriesModel.setLongitude(Utility.getInstance().myCurrentLng);
        categoriesModel.setUserid(Utility.GetUserModelData(getActivity()).getUserId());
        categoriesModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(categoriesModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(categoriesModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName("GetAllProviders");
        serviceModel.setIsPost(true);
        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);
        } else {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name),
                    getActivity().getString(R.string.InternetConnectionMessage)).show();
        }
    }


    /**
     * The Parser receives this fragment, which implements OnReceiveCode6. Replies with any service
     * name other than the two provider lists are ignored after the dialog is hidden.
     */
    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        Utility.hideProgressDialog(getActivity());
        Parser mParsing = new Parser(serviceModel.getJsonObject(), getActivity(), this);
        if (serviceModel.getServiceName().equals("GetAllProviders") || serviceModel.getServiceName().equals("GetAllProvidersByLocation")) {
            try {
                // Clearing first means each reply replaces the list rather than appending to it,
                // and an empty or failed parse leaves the list empty.
                mServiceProviderArrayList.clear();
                // The response is parsed here and parsed again on the next line to fill the list.
                if (mParsing.parseServiceProviderResponse().size() > 0) {
                    mServiceProviderArrayList.addAll(mParsing.parseServiceProviderResponse());
                    errorMsg.setVisibility(View.GONE);
                    rv_container.setVisibility(View.VISIBLE);
                    // Message 1 makes the handler hide the dialog again and call
                    // notifyDataSetChanged on the main thread.
                    mHandler.sendEmptyMessage(1);
                } else {
                    rv_container.setVisibility(View.GONE);
                    errorMsg.setVisibility(View.VISIBLE);
                    // The message shown when there are no providers is taken from
                    // Constants.KEY_StatusMsg.
                    errorMsg.setText(Constants.KEY_StatusMsg);
                }


            } catch (Exception e) {
                // Any exception during parsing or view updates ends up here and shows the
                // server_error text in place of the list.
                rv_container.setVisibility(View.GONE);
                errorMsg.setVisibility(View.VISIBLE);
                errorMsg.setText(getContext().getString(R.string.server_error));
                e.printStackTrace();
            }
        }
    }


    /**
     * The error string is not shown; a generic server_error dialog is shown instead.
     */
    @Override
    public void onERROR(String s) {
        Utility.hideProgressDialog(getActivity());
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name),
                getActivity().getResources().getString(R.string.server_error)).show();

    }

    @Override
    public void OnReceiveCode6() {
        // Purchase replaces the content of app_framelayout with PurchasePlans_Fragment under this
        // fragment's TAG; cancel only closes the dialog.
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), Constants.KEY_StatusMsg,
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
