/*
 * Shows subscription plans one at a time and buys the selected one. onCreate sends a GetAllPlans
 * request with the ServiceID saved in preferences. The parsed plans fill modelArrayList, and
 * current_position and mModelPurcahse track the shown plan as the previous and next controls step
 * through the list. Buy now records the plan id in PLANID and hands the list and plan to
 * MainActivity.restoreInappProducts. The public planPurchaseONSUCESS, reachable through the static
 * mObject, then sends PlanPurchase with a transaction id and PLANID.
 */
package com.dalralia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalralia.R;
import com.dalralia.ServerRequests.BaseInteractorImpl;
import com.dalralia.activities.MainActivity;
import com.dalralia.constants.Constants;
import com.dalralia.constants.SharedPreferences;
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.model.AllPlans_Model;
import com.dalralia.model.Model;
import com.dalralia.model.PurchasePlanModel;
import com.dalralia.model.ServiceModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasePlans_Fragment extends Fragment implements OnReceiveResponse, View.OnClickListener
        , OnReceiveCode6 {

    /*###################################
     FINAL VALUES DECLARATION SECTION
     ##################################*/
    final String TAG = "PurchasePlans_Fragment";

    /*###################################
      OBJECTS DECLARATION SECTION
     ##################################*/
    BaseInteractorImpl iBaseInteractorImpl;
    SharedPreferences mSharedPreferences;
    ArrayList<AllPlans_Model> modelArrayList = new ArrayList<>();
    /**
     * Set to the newest instance in onCreate, so code outside the fragment can reach it, for
     * example to call planPurchaseONSUCESS.
     */
    public static PurchasePlans_Fragment mObject;
    /*###################################
      VIEWS DECLARATION SECTION
     ##################################*/
    TextView tv_planPrice, tv_subexpires, tv_Purchaseplan, tv_validtill, tv_planName;
    LinearLayout ll_previous, ll_next;
    Button btn_buynow;


    /**
     * The plan on screen and the one Buy now purchases; it is null until the plans load.
     */
    AllPlans_Model mModelPurcahse;
    /**
     * Index of the shown plan in modelArrayList, from 0 to size-1. Arrow visibility keeps clicks
     * within that range.
     */
    int current_position;
    /**
     * Copied at Buy now and read later by request_PurchasePlan, so the purchase uses the plan
     * chosen when the purchase started even if the user pages on.
     */
    int PLANID;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iBaseInteractorImpl = new BaseInteractorImpl(this);
        mSharedPreferences = new SharedPreferences(getActivity(), null);
        mObject=this;
        // Plans are requested once per fragment creation, not on each view creation.
        request_getAllPurchasePlans();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.app_puchaseplans, container, false);
        initView(mView);
        return mView;
    }

    private void initView(View mView) {
        ((MainActivity) getActivity()).closeDrawer();
        ((MainActivity) getActivity()).setToolbar(getResources().getString(R.string.my_subscription), View.INVISIBLE, false, View.GONE);
        tv_planPrice = mView.findViewById(R.id.tv_planPrice);
        tv_subexpires = mView.findViewById(R.id.tv_subexpires);
        // The expiry line is built as HTML: the sub_msg string, then the saved ValidUpto value in
        // colour #33A0B0. With nothing saved, the coloured part is empty.
        tv_subexpires.setText(Html.fromHtml(getActivity().getResources().getString(R.string.sub_msg)
                + " <font color=\"#33A0B0\">" + mSharedPreferences.getStringValue("ValidUpto", "")+"</font>"));
        tv_Purchaseplan = mView.findViewById(R.id.tv_Purchaseplan);
        tv_validtill = mView.findViewById(R.id.tv_validtill);
        tv_planName = mView.findViewById(R.id.tv_planName);
        ll_previous = mView.findViewById(R.id.ll_previous);
        ll_previous.setOnClickListener(this);
        ll_next = mView.findViewById(R.id.ll_next);
        ll_next.setOnClickListener(this);
        btn_buynow = mView.findViewById(R.id.btn_buynow);
        btn_buynow.setOnClickListener(this);
    }


    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        Utility.hideProgressDialog(getActivity());
        Parser mParsing = new Parser(serviceModel.getJsonObject(), getActivity(), this);
        // Responses are told apart by service name; this fragment sends GetAllPlans and
        // PlanPurchase.
        if (serviceModel.getServiceName().equals("GetAllPlans")) {
            try {
                modelArrayList.clear();
                // With no plans, Buy now is disabled and both arrows are disabled and hidden, so
                // mModelPurcahse stays null.
                if ((mParsing.parse_AllPlansResponse()).size() > 0) {
                    modelArrayList.addAll(mParsing.parse_AllPlansResponse());
                    setUpdata();
                } else {
                    btn_buynow.setEnabled(false);
                    ll_previous.setEnabled(false);
                    ll_next.setEnabled(false);
                    ll_previous.setVisibility(View.GONE);
                    ll_next.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception from parsing or the view updates is printed, and the screen is
                // left as it was.
                e.printStackTrace();
            }
        }else if (serviceModel.getServiceName().equals("PlanPurchase")) {
            try {
                // Only a true parse result refreshes the expiry line and shows the status dialog.
                // The line rereads ValidUpto, so a new value appears only if one was stored in
                // preferences by then.
                if(mParsing.parseplanPurchaseResponse()){
                    tv_subexpires.setText(Html.fromHtml(getActivity().getResources().getString(R.string.sub_msg)
                            + " <font color=\"#33A0B0\">" +
                            (mSharedPreferences.getStringValue("ValidUpto", ""))+"</font>"));
                    Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), Constants.KEY_StatusMsg).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the first plan and sets the arrows: previous starts hidden, and next shows only when
     * there is a second plan.
     */
    private void setUpdata() {
        setCurrentPlanDetails(0);
        mModelPurcahse=modelArrayList.get(0);
        ll_previous.setVisibility(View.INVISIBLE);
        if (modelArrayList.size() > 1) {
            current_position = 0;
            ll_next.setVisibility(View.VISIBLE);
        } else {
            ll_next.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onERROR(String strError) {
        Utility.hideProgressDialog(getActivity());
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.server_error)).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_previous:
                ll_next.setVisibility(View.VISIBLE);
                setCurrentPlanDetails(current_position - 1);
                // The index current_position - 1 is used before the decrement. Previous is only
                // visible when current_position is above 0, so the index never goes below 0.
                mModelPurcahse=modelArrayList.get(current_position - 1);
                current_position = current_position - 1;
                if (current_position == 0) {
                    ll_previous.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.ll_next:
                ll_previous.setVisibility(View.VISIBLE);
                current_position = current_position + 1;
                setCurrentPlanDetails(current_position);
                mModelPurcahse=modelArrayList.get(current_position);
                // With 3 plans, two next clicks take current_position from 0 to 2, which equals
                // size-1, so next hides and cannot step past the end.
                if (current_position == modelArrayList.size() - 1) {
                    ll_next.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btn_buynow:
                // Nothing happens until plans have loaded and mModelPurcahse is set.
                if(mModelPurcahse!=null) {
                    // PLANID is saved before MainActivity starts the in-app flow, since
                    // request_PurchasePlan reads it later.
                    PLANID=mModelPurcahse.getPlanID();
                    ((MainActivity) getActivity()).restoreInappProducts(modelArrayList, mModelPurcahse);
                }
                break;
        }
    }

    /**
     * Writes the price, the validity after the for_every text in the same colour as the expiry
     * line, and the plan name through getLanguageTypeText. position must be a valid index into
     * modelArrayList.
     */
    private void setCurrentPlanDetails(int position) {
        tv_planPrice.setText(modelArrayList.get(position).getPlanPrice());
        tv_validtill.setText(Html.fromHtml(getActivity().getResources().getString(R.string.for_every)
                + " <font color=\"#33A0B0\">" + modelArrayList.get(position).getValidity() + "</font>"));
        tv_planName.setText(Utility.getInstance().getLanguageTypeText(getActivity(), modelArrayList.get(position).getPlanNameEng(), modelArrayList.get(position).getPlanNameArb()));
    }

    @Override
    public void OnReceiveCode6() {

    }

    private void request_getAllPurchasePlans() {
        Model mModel = new Model();
        // Sends ServiceID as ProfileFragment saved it; with nothing saved, an empty string is
        // sent.
        mModel.setServiceID(mSharedPreferences.getStringValue("ServiceID", ""));
        mModel.setUserID(Utility.GetUserModelData(getActivity()).getUserId());
        mModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());

        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(mModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(mModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName("GetAllPlans");
        serviceModel.setIsPost(true);
        // Offline, only a dialog is shown and the plan views keep their layout text.
        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);
        } else {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
        }
    }

    /**
     * Public entry for a finished in-app purchase; it forwards the transaction id to the
     * PlanPurchase request.
     */
    public void planPurchaseONSUCESS(String TransactionId) {
        request_PurchasePlan(TransactionId);
    }

    private void request_PurchasePlan(String TransactionId) {
        PurchasePlanModel mModel = new PurchasePlanModel();
        // PLANID holds the value stored at the last Buy now click, and it is 0 if Buy now was
        // never pressed on this instance.
        mModel.setPlanID(PLANID);
        mModel.setUserID(Utility.GetUserModelData(getActivity()).getUserId());
        mModel.setTransactionID(TransactionId);
        mModel.setUserTypeID(Utility.GetUserModelData(getActivity()).getUserTypeID());
        mModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());

        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(mModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(mModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName("PlanPurchase");
        serviceModel.setIsPost(true);
        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);
        } else {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
        }
    }
}
