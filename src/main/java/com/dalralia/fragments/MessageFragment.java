/*
 * Loads the current user's message list from the "GetUserListMessages" service and shows it in a
 * RecyclerView through ServiceProvider_Adapter, or shows an error text when there is nothing to
 * show. onCreate builds the request model, the interactor and a main-thread Handler. onCreateView
 * sends the request and then sets up the views that onSUCCESS later toggles. mMessageArrayList is
 * shared with the adapter, so onSUCCESS refills it and sends message 1 to the handler, which tells
 * the adapter to redraw. A code-6 callback offers to open the purchase-plans screen.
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
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.interfaces.On_RecycleViewClciked;
import com.dalralia.model.Model;
import com.dalralia.model.ServiceModel;
import com.dalralia.model.ServiceProviderModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment implements OnReceiveResponse,OnReceiveCode6{
    /**
     * Also used as the fragment tag when PurchasePlans_Fragment is shown.
     */
    private String TAG = "MessageFragment";

    private RecyclerView rv_container;
    private View mView;
    RecyclerView.Adapter mAdapter;

    Model mModel;
    BaseInteractorImpl iBaseInteractorImpl;
    Handler mHandler;
    private LinearLayout ll_header;
    On_RecycleViewClciked iemClickLisetner;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView errorMsg;
    /**
     * This same list object is handed to the adapter and never reassigned, so clear and addAll on
     * it change what the adapter displays.
     */
    ArrayList<ServiceProviderModel> mMessageArrayList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = new Model();
        iBaseInteractorImpl = new BaseInteractorImpl(this);
        // A Handler created without a Looper binds to the current thread, which in onCreate is the
        // main thread, so handleMessage runs on the UI thread.
        setHandler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.base_recy_view,container,false);
        // The request goes out before initview runs; onSUCCESS depends on rv_container and
        // errorMsg, which initview assigns.
        setPostParams();
        initview(mView);
        return mView;
    }

    private void initview(View mView) {
        ((MainActivity)getActivity()).setToolbar(getResources().getString(R.string.messages_list), View.INVISIBLE, false, View.GONE);

        // The list starts hidden and the error text visible; they change only when a non-empty
        // reply arrives.
        rv_container = (RecyclerView) mView.findViewById(R.id.rv_container);
        rv_container.setVisibility(View.GONE);
        ll_header = (LinearLayout)mView.findViewById(R.id.ll_header);
        ll_header.setVisibility(View.GONE);
        errorMsg = (TextView)mView.findViewById(R.id.errorMsg);
        errorMsg.setVisibility(View.VISIBLE);

        mLayoutManager = new LinearLayoutManager(getActivity());
        rv_container.setLayoutManager(mLayoutManager);

        mAdapter = new ServiceProvider_Adapter(getActivity(),mMessageArrayList, 1);
        rv_container.setAdapter(mAdapter);
    }

    /**
     * Initialize handler to show updated list.
     */
    private void setHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The progress dialog is hidden for every message, whatever its what value.
                Utility.hideProgressDialog(getActivity());

                // Only what == 1, which onSUCCESS sends after filling the list, triggers a redraw.
                if (msg.what == 1) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Setup the required params and hit the API.
     */
    private void setPostParams() {
        // GetUserModelData is called once per field and must return a stored user model here.
        mModel.setUserType(Utility.GetUserModelData(getActivity()).getUserTypeID());
        mModel.setUserId(Utility.GetUserModelData(getActivity()).getUserId());
        mModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        ConvertModelToJSON("GetUserListMessages", mModel);
    }

    private void ConvertModelToJSON(String API, Model mModel) {

        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        // The same Gson JSON is kept as a body string and as a JSONObject; on a parse failure only
        // a stack trace is printed.
        serviceModel.setServiceRequestBody(gson.toJson(mModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(mModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName(API);
        serviceModel.setIsPost(true);
        // When offline, a dialog is shown, no request is sent, and the screen keeps its initial
        // error state.
        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);
        }
        else {
            Utility.getInstance().showDialog(getActivity(),getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
        }

    }

    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        Utility.hideProgressDialog(getActivity());
        Parser mParsing = new Parser(serviceModel.getJsonObject(),getActivity(),this);

        // Only replies from this service are handled.
        if (serviceModel.getServiceName().equals("GetUserListMessages")) {
            try{
                // Clearing first means a later load replaces the rows instead of appending to
                // them, and an empty reply leaves the list empty.
                mMessageArrayList.clear();
                // The reply is parsed twice, once for the size test and again for the items to
                // add.
                if(mParsing.parse_MessageListResponse().size() > 0){
                    mMessageArrayList.addAll(mParsing.parse_MessageListResponse());

                    errorMsg.setVisibility(View.GONE);
                    rv_container.setVisibility(View.VISIBLE);
                    // The redraw goes through the handler, which also hides the progress dialog.
                    mHandler.sendEmptyMessage(1);
                }else{
                    rv_container.setVisibility(View.GONE);
                    errorMsg.setVisibility(View.VISIBLE);
                    // With no rows, the shared status message is shown if it is set; otherwise the
                    // generic error_record text appears.
                    if(Constants.KEY_StatusMsg.equalsIgnoreCase("")){
                        errorMsg.setText(getContext().getString(R.string.error_record));
                    }else{
                        errorMsg.setText(Constants.KEY_StatusMsg);
                    }
                }
            }
            catch (Exception e){
                // Any exception in parsing or in updating the views shows the server_error text in
                // place of the list.
                rv_container.setVisibility(View.GONE);
                errorMsg.setVisibility(View.VISIBLE);
                errorMsg.setText(getActivity().getResources().getString(R.string.server_error));
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onERROR(String msg) {
        Utility.hideProgressDialog(getActivity());
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.server_error)).show();
    }

    @Override
    public void OnReceiveCode6() {
        // A two-button dialog shows the shared status message: Purchase opens
        // PurchasePlans_Fragment in app_framelayout, and cancel only dismisses it.
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), Constants.KEY_StatusMsg, getResources().getString(R.string.Purchase_TAG), getResources().getString(R.string.cancel_TAG), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.ShowFragment(new PurchasePlans_Fragment(),R.id.app_framelayout,null,getActivity(), TAG);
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
