/*
 * Collects a feedback comment and sends it to the server as a Feedback request. Submitting hides
 * the keyboard and rejects a blank comment. Otherwise it builds a Model from the stored user data
 * plus the trimmed text, serialises it with Gson and posts it through BaseInteractorImpl. The
 * result comes back to onSUCCESS or onERROR on this fragment, and a successful reply empties the
 * text box.
 */
package com.dalralia.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener and network callback, and it is also handed to Parser as
 * that constructor's third argument.
 */
public class FeedbackFragment extends Fragment implements View.OnClickListener, OnReceiveResponse, OnReceiveCode6 {

    EditText et_comment;
    Button btn_submit;
    View mView;
    LinearLayout ll_parent;

    private String TAG = "FeedbackFragment";
    private BaseInteractorImpl iBaseInteractorImpl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.feedback, container, false);
        // The interactor is created with this fragment as its listener before any click can send a
        // request.
        iBaseInteractorImpl = new BaseInteractorImpl(this);
        initview();
        return mView;
    }


    private void initview() {
        ((MainActivity) getActivity()).setToolbar(this.getResources().getString(R.string.feedback), View.INVISIBLE, false, View.GONE);

        et_comment = (EditText) mView.findViewById(R.id.et_comment);
        btn_submit = (Button) mView.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        ll_parent = (LinearLayout) mView.findViewById(R.id.ll_parent);
        // Tapping the parent layout hides the keyboard.
        ll_parent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_parent:
                Utility.HideKeyboardMain(getActivity(), ll_parent);
                break;
            case R.id.btn_submit:
                Utility.HideKeyboardMain(getActivity(), ll_parent);
                // An empty or blank field shows a dialog and sends nothing.
                if (et_comment.getText().toString().trim().length() == 0) {
                    Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.comment_empty)).show();
                } else {
                    setFeedbackPostParams();
                }
                break;

        }
    }


    void setFeedbackPostParams() {
        Model mModel = new Model();
        // User id, name, type and language all come from the stored signed-in user. Only the
        // message comes from the screen, trimmed so that surrounding spaces are not sent.
        mModel.setUserID(Utility.GetUserModelData(getActivity()).getUserId());
        mModel.setUserName(Utility.GetUserModelData(getActivity()).getName());
        mModel.setMessage(et_comment.getText().toString().trim());
        mModel.setUserTypeID(Utility.GetUserModelData(getActivity()).getUserTypeID());
        mModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());


        ConvertModelToJSON(mModel);
    }

    private void ConvertModelToJSON(Model mModel) {
        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        // The Gson JSON becomes both the request body and a JSONObject. A JSONException is only
        // printed, and the request is still made.
        serviceModel.setServiceRequestBody(gson.toJson(mModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(mModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName("Feedback");
        serviceModel.setIsPost(true);

        // Without a connection nothing is sent and no progress dialog is shown.
        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);
        } else {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();

        }
    }


    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        Utility.hideProgressDialog(getActivity());

        Parser mParsing = new Parser(serviceModel.getJsonObject(), getActivity(), this);
        if (serviceModel.getServiceName().equals("Feedback")) {
            // Only a reply that parseSignUpResponse accepts shows the success dialog and empties
            // the field. Otherwise the typed comment stays in place.
            if (mParsing.parseSignUpResponse()) {
                Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.success_feedback)).show();
                et_comment.setText("");
                et_comment.setHint(getActivity().getResources().getString(R.string.leaveComment));
            }


        }
    }

    @Override
    public void onERROR(String msg) {
        Utility.hideProgressDialog(getActivity());
        // Every server error shows the same server_error text, and the msg argument is not
        // displayed.
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.server_error)).show();
    }

    @Override
    public void OnReceiveCode6() {
        // Shows the status text kept in Constants.KEY_StatusMsg with a purchase button that opens
        // PurchasePlans_Fragment and a cancel button that only dismisses the dialog.
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), Constants.KEY_StatusMsg, this.getResources().getString(R.string.Purchase_TAG),
                this.getResources().getString(R.string.cancel_TAG), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.ShowFragment(new PurchasePlans_Fragment(), R.id.app_framelayout, null, getActivity(), TAG);
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
