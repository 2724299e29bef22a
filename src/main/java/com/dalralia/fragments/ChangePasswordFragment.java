/*
 * Runs a change-password screen for the signed-in user, who types the old password, a new one and
 * the new one again. A tap on save hides the keyboard and validates the fields, then builds a
 * request from those fields and the stored user's id, type and language. It posts the request as
 * the "ChangePassword" service through a shared interactor. The interactor's replies come back to
 * this same fragment through onSUCCESS or onERROR, and a code-6 callback can offer a move to the
 * purchase-plans screen.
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

public class ChangePasswordFragment extends Fragment implements OnReceiveResponse, View.OnClickListener,OnReceiveCode6 {
    private String TAG = "ChangePasswordFragment";


    EditText et_old_password, et_new_password, et_cnf_password;
    Button bt_save;
    LinearLayout ll_parent;

    /**
     * Built once in onCreate with this fragment as its receiver, so every request this screen
     * sends reports back here.
     */
    private BaseInteractorImpl iBaseInteractorImpl;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per fragment instance, while onCreateView can run again when the view
        // is rebuilt, so the interactor is not recreated with the view.
        iBaseInteractorImpl = new BaseInteractorImpl(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.change_password, container, false);
        initview(mView);
        return mView;
    }

    private void initview(View mView) {
        ((MainActivity) getActivity()).setToolbar(getResources().getString(R.string.change_password), View.INVISIBLE, false, View.GONE);

        et_old_password = (EditText) mView.findViewById(R.id.et_old_password);
        et_new_password = (EditText) mView.findViewById(R.id.et_new_password);
        et_cnf_password = (EditText) mView.findViewById(R.id.et_cnf_password);
        bt_save = (Button) mView.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);
        ll_parent = (LinearLayout) mView.findViewById(R.id.ll_parent);
        // A tap on the empty background hides the keyboard, which gives the user a way to close it
        // without pressing save.
        ll_parent.setOnClickListener(this);
    }

    /**
     * Click Event Handler
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_parent:
                Utility.HideKeyboardMain(getActivity(), ll_parent);
                break;
            case R.id.bt_save:
                // The keyboard is hidden before validation runs, whether the fields pass or not.
                Utility.HideKeyboardMain(getActivity(), ll_parent);
                validate();
                break;

        }
    }

    /**
     * Validate Form Fields
     */
    private void validate()
    {

        // The old password's length is checked as typed, so spaces count as filled there. The new
        // and confirmed ones are checked trimmed, as they are sent.
        if (et_old_password.getText().toString().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.oldpwd_empty)).show();

        } else if (et_new_password.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.newpwd_empty)).show();

        } else if (et_cnf_password.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.reenter_pwd)).show();

        } else if (!et_new_password.getText().toString().equals(et_cnf_password.getText().toString())) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.pwd_cnfPwd_notmatch)).show();

        } else {
            setChangePasswordModel();

        }

    }

    /**
     * This method to set model request
     */
    private void setChangePasswordModel() {
        Model mModel = new Model();
        // Reads the stored user three times, once each for the user id, the user type and the
        // language.
        mModel.setUserID(Utility.GetUserModelData(getActivity()).getUserId());
        mModel.setOldPassword(et_old_password.getText().toString().trim());
        mModel.setNewPassword(et_new_password.getText().toString().trim());
        mModel.setUserTypeID(Utility.GetUserModelData(getActivity()).getUserTypeID());
        mModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        ConvertModelToJSON(mModel);
    }

    /**
     * Convert Model to JSON Object & Initiate Interactor to call api
     *
     * @param mModel submit mModel to create JSON
     */
    private void ConvertModelToJSON(Model mModel) {
        Gson gson = new Gson();

        ServiceModel serviceModel = new ServiceModel();
        // The string body and the JSONObject come from the same Gson output. If the JSONObject
        // cannot be built, the error is only printed, and the request still goes out with the
        // string body set and the object left empty.
        serviceModel.setServiceRequestBody(gson.toJson(mModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(mModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName("ChangePassword");
        serviceModel.setIsPost(true);
        // With no connection no request is made, so no progress dialog appears and only the
        // message dialog is shown.
        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);

        } else {

            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
        }


    }


    /**
     * Handle response on Success
     */
    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        // The progress dialog is hidden before the isAdded check, so it closes even when the
        // screen has already gone.
        Utility.hideProgressDialog(getActivity());
        // A reply that lands after the user has left the screen has no screen to show on.
        if (!isAdded())
            return;
        // The parser gets this fragment as its listener, so its checks can lead to OnReceiveCode6
        // on this screen.
        Parser mParsing = new Parser(serviceModel.getJsonObject(), getActivity(), this);

        // Only replies named "ChangePassword" are handled, so any other service name is ignored
        // here.
        if (serviceModel.getServiceName().equals("ChangePassword")) {
            if (mParsing.parseSignUpResponse()) {
                Utility.debug(1, "in success", TAG);
                // The cached user's password is set to the trimmed new text, the same value that
                // was sent.
                Utility.GetUserModelData(getActivity()).setPassword(et_new_password.getText().toString().trim());
                // The message shown is the shared Constants.KEY_StatusMsg value and not a string
                // resource.
                Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), Constants.KEY_StatusMsg).show();
                // All three fields are cleared and their hints reset, so a second change starts
                // from blank fields.
                et_old_password.setText("");
                et_old_password.setHint(getActivity().getResources().getString(R.string.old_pwd));
                et_new_password.setText("");
                et_new_password.setHint(getActivity().getResources().getString(R.string.new_pwd));
                et_cnf_password.setText("");
                et_cnf_password.setHint(getActivity().getResources().getString(R.string.cnf_pwd));
                Utility.debug(1, "userid" + Utility.GetUserModelData(getActivity()).getUserId(), TAG);

            }

        }

    }

    /**
     * Handle response on Error
     */
    @Override
    public void onERROR(String msg) {
        Utility.hideProgressDialog(getActivity());
        if (!isAdded())
            return;
        // The msg argument is not shown; the user always sees the fixed server_error text instead.
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.server_error)).show();


    }

    @Override
    public void OnReceiveCode6() {

        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), Constants.KEY_StatusMsg, getResources().getString(R.string.Purchase_TAG), getResources().getString(R.string.cancel_TAG), new DialogInterface.OnClickListener() {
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
