/*
 * Collects name, email, phone and password for a new account, checks them when the register button
 * is pressed, and posts them as a "CustomerRegistration" request. The user type and language read
 * from the arguments in onCreate, and the current coordinates held by the Utility singleton, are
 * copied into one Model. Gson serializes that Model into a ServiceModel, which is handed to
 * BaseInteractorImpl. The interactor was built with this fragment, so the reply comes back through
 * onSUCCESS or onERROR, and each first hides the progress dialog shown just before the request. A
 * successful parse shows a status dialog whose confirmation pops this fragment off the back stack.
 */
package com.dalralia.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalralia.JordanApplication;
import com.dalralia.R;
import com.dalralia.ServerRequests.BaseInteractorImpl;
import com.dalralia.activities.SignInActivity;
import com.dalralia.constants.Constants;
import com.dalralia.constants.SharedPreferences;
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.model.Model;
import com.dalralia.model.ServiceModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_Fragment extends Fragment implements View.OnClickListener, OnReceiveResponse, OnReceiveCode6 {

    JordanApplication mApplication;
    EditText et_name, et_email, et_password, et_confirm_password, et_phone;
    Button btn_register;
    TextView tv_login;
    /**
     * userType and LanguageID come only from the fragment arguments. Without arguments both stay
     * 0.
     */
    int userType;
    BaseInteractorImpl iBaseInteractorImpl;
    /**
     * One instance is reused for every attempt. Each submit sets the same fields again in
     * setRegisterModel, so values from an earlier attempt are overwritten.
     */
    Model regsiterModel;
    String TAG = "Register_Fragment";
    LinearLayout ll_parent;
    int LanguageID;
    SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initObjects();
        receiveBundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View mView = inflater.inflate(R.layout.register_fragment, container, false);
        initView(mView);
        return mView;
    }

    /*
    initialize the objects
     */
    private void initObjects() {
        // The host activity must be a SignInActivity, because getActivity() is cast to it to
        // request permissions. onCreate runs while the fragment is attached, so getActivity() is
        // available here.
        mApplication = new JordanApplication();
        regsiterModel = new Model();
        iBaseInteractorImpl = new BaseInteractorImpl(this);
        mSharedPreferences = new SharedPreferences(getActivity(), null);
        ((SignInActivity) getActivity()).requestPermission();
    }

    /*
    receiving the bundle arguments (user type and language)
     */
    private void receiveBundle() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // getInt returns 0 for a missing key, so an absent LanguageID sends the name to the
            // Arabic field in setRegisterModel.
            userType = mBundle.getInt("userType");
            LanguageID = mBundle.getInt("LanguageID");
        }
    }

    /*
    initialize the view of the register layout and set the clicklisteners
     */
    private void initView(View mView) {
        et_name = (EditText) mView.findViewById(R.id.et_name);
        et_email = (EditText) mView.findViewById(R.id.et_email);
        et_phone = (EditText) mView.findViewById(R.id.et_phone);
        et_password = (EditText) mView.findViewById(R.id.et_password);
        et_confirm_password = (EditText) mView.findViewById(R.id.et_confirm_password);

        btn_register = (Button) mView.findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);

        tv_login = (TextView) mView.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);

        ll_parent = (LinearLayout) mView.findViewById(R.id.ll_parent);
        // Tapping the parent layout outside the fields reaches onClick and hides the soft
        // keyboard.
        ll_parent.setOnClickListener(this);
    }

    /*
        handle button click events
    */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_parent:
                Utility.HideKeyboardMain(getActivity(), btn_register);
                break;
            case R.id.tv_login:
                Utility.HideKeyboardMain(getActivity(), tv_login);
                // Returns to whatever fragment lies below this one on the back stack, without
                // sending anything.
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.btn_register:
                Utility.HideKeyboardMain(getActivity(), btn_register);
                validate_registeration();
                break;
        }
    }

    /*
        validation on fields
     */
    private void validate_registeration() {
        // The checks run in order and stop at the first failure, so each press shows at most one
        // dialog. For example, a filled name with email "abc" passes the empty check but fails
        // isEmailValid, and the phone is never examined.
        if (et_name.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.name_empty)).show();
        } else if (et_email.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.email_empty)).show();
        } else if (!Utility.isEmailValid(et_email.getText().toString().trim())) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.invalid_email)).show();
        } else if (et_phone.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.phone_empty)).show();
        } else if (et_phone.getText().toString().trim().length() < 10) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.invalid_contact)).show();
        } else if (et_password.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.password_empty)).show();
        } else if (et_password.getText().toString().length() < 1) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.pwd_length)).show();
        } else if (et_confirm_password.getText().toString().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.reenter_pwd)).show();
        } else if (!et_password.getText().toString().equals(et_confirm_password.getText().toString())) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.pwd_cnfPwd_notmatch)).show();
        } else {
            // Connectivity is tested only after every field passes. The progress dialog shown here
            // stays until onSUCCESS or onERROR hides it.
            if (Utility.isInternetAvailable(getActivity())) {
                Utility.showProgressDialog(getActivity());
                setRegisterModel();
            } else {
                Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
            }
        }

    }

    /*
        setting the registration data
     */
    private void setRegisterModel() {
        regsiterModel.setEmailID(et_email.getText().toString().trim());
        regsiterModel.setPassword(et_password.getText().toString().trim());

        // Only one name column gets the entered text. LanguageID 1 fills NameEng and blanks
        // NameArb; any other value, including 0 when no argument was given, fills NameArb and
        // blanks NameEng.
        if (LanguageID == 1) {
            regsiterModel.setNameEng(et_name.getText().toString().trim());
            regsiterModel.setNameArb("");
        } else {
            regsiterModel.setNameArb(et_name.getText().toString().trim());
            regsiterModel.setNameEng("");
        }
        regsiterModel.setPhone(et_phone.getText().toString().trim());
        regsiterModel.setUserTypeID(userType);
        regsiterModel.setLanguageID(LanguageID);
        // The coordinates are whatever the Utility singleton holds at the moment of submitting.
        regsiterModel.setLatitude(Utility.getInstance().myCurrentLat);
        regsiterModel.setLongitude(Utility.getInstance().myCurrentLng);
        ConvertModelToJSON();
    }


    /*
          convert Model into JSONObject and set the service name data
     */
    private void ConvertModelToJSON() {
        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        // The same Gson output is stored twice, once as the raw request body string and once as a
        // parsed JSONObject.
        serviceModel.setServiceRequestBody(gson.toJson(regsiterModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(regsiterModel)));
        } catch (JSONException e) {
            // If parsing fails, the exception is only printed and the request is still sent, with
            // the string body set but no JSONObject.
            e.printStackTrace();
        }
        // onSUCCESS matches this service name to recognise the reply.
        serviceModel.setServiceName("CustomerRegistration");

        serviceModel.setIsPost(true);

        iBaseInteractorImpl.executeService(serviceModel);
    }

    /*
    on success of api(register api)
    If registration done then show the status message and go back on confirmation.
     */
    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        Utility.hideProgressDialog(getActivity());
        // The parser receives this fragment as its OnReceiveCode6 listener, whose callback here
        // has an empty body.
        Parser mParsing = new Parser(serviceModel.getJsonObject(), getActivity(), this);
        if (serviceModel.getServiceName().equals("CustomerRegistration")) {

            // When parseSignUpResponse returns false nothing further is shown, and the progress
            // dialog has already been hidden.
            if (mParsing.parseSignUpResponse()) {
                Utility.debug(1, "in success", TAG);
                // The dialog text is Constants.KEY_StatusMsg as it stands when the dialog is
                // built. Pressing its button pops this fragment and returns to the previous
                // screen.
                Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), Constants.KEY_StatusMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }).show();
            }
        }

    }

    @Override
    public void onERROR(String msg) {
        Utility.hideProgressDialog(getActivity());
        // msg is not displayed: every failure shows the same generic server error text.
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.server_error)).show();
    }

    @Override
    public void OnReceiveCode6() {

    }
}
