/*
 * Shows a login form and a forgot-password dialog, checks what the user typed, and posts it as
 * JSON to the "CustomerLogin" or "ForgotPassword" service through BaseInteractorImpl, which is
 * given this fragment as its listener; replies are handled in onSUCCESS and onERROR. onCreate
 * reads the saved "is_remembered" flag and the userType and LanguageID arguments before
 * onCreateView builds the views, so initView can prefill stored credentials. The one loginModel
 * field serves both requests, and onSUCCESS tells the replies apart by service name. After a
 * successful login, setPreferences stores the session, then MainActivity starts and the host
 * activity finishes.
 */
package com.dalralia.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.dalralia.GCM;
import com.dalralia.JordanApplication;
import com.dalralia.R;
import com.dalralia.ServerRequests.BaseInteractorImpl;
import com.dalralia.activities.MainActivity;
import com.dalralia.activities.SignInActivity;
import com.dalralia.constants.SharedPreferences;
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.model.Model;
import com.dalralia.model.ServiceModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener, OnReceiveResponse, OnReceiveCode6 {

    /**
     * Used both as the debug log tag and as the fragment tag passed to Utility.ShowFragment.
     */
    String TAG = "LoginFragment";
    Button btn_login, btn_register;
    TextView txt_forgotPwd, txt_goBack;
    EditText et_email, edt_password;
    BaseInteractorImpl iBaseInteractorImpl;
    /**
     * Both stay 0 when the fragment has no arguments; they are sent with every request and
     * forwarded to Register_Fragment.
     */
    int userType, LanguageID;
    ToggleButton tbtn_rememberme;
    Model loginModel;
    /**
     * Auto-unboxed in initView, which works because initObjects always assigns it first; the
     * toggle changes it and setPreferences saves it.
     */
    Boolean is_remembered;
    SharedPreferences mSharedPreferences;
    /**
     * Read again on each Validate call; while it is empty no login request is sent.
     */
    private String registerationID = "";
    JordanApplication mApplication;


    /**
     * Rebuilt on each tap of the forgot-password link; onSUCCESS reads it for ForgotPassword
     * replies, which can only follow a send from this dialog.
     */
    Dialog mForgotPwdDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads is_remembered; onCreate always precedes
        // onCreateView.
        initObjects();
        receiveBundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.login_fragment, container, false);
        initView(mView);
        return mView;
    }

    /**
     * Initialize user defined class objects.
     */
    private void initObjects() {
        ((SignInActivity)getActivity()).requestPermission();
        loginModel = new Model();
        iBaseInteractorImpl = new BaseInteractorImpl(LoginFragment.this);
        mSharedPreferences = new SharedPreferences(getActivity(), null);
        mApplication = JordanApplication.getInstance();
        // Defaults to false when nothing has been stored yet.
        is_remembered = mSharedPreferences.getBooleanValue("is_remembered", false);
    }

    /**
     * Get bundle data from previous fragment.
     */
    private void receiveBundle() {
        Bundle mBundle = getArguments();
        // Without arguments both values stay at their default of 0.
        if (mBundle != null){
            userType = mBundle.getInt("userType");
            LanguageID = mBundle.getInt("LanguageID");
        }
    }

    /**
     * @param mView
     * Initialize the views.
     */
    private void initView(View mView){
        // Taps on the root view reach onClick, where the rl_parent case hides the keyboard.
        mView.setOnClickListener(this);
        et_email = (EditText)mView.findViewById(R.id.et_email);
        edt_password = (EditText)mView.findViewById(R.id.edt_password);
        tbtn_rememberme = (ToggleButton)mView.findViewById(R.id.tbtn_rememberme);
        tbtn_rememberme.setOnClickListener(this);
        if (is_remembered){
            // Fields are filled only when a stored user model with an email exists, but the toggle
            // is checked whenever the flag is set.
            if (Utility.GetUserModelData(getActivity()) != null){
                if (Utility.GetUserModelData(getActivity()).getEmailID() != null){
                    et_email.setText(Utility.GetUserModelData(getActivity()).getEmailID());
                    edt_password.setText(Utility.GetUserModelData(getActivity()).getPassword());
                }
            }
            tbtn_rememberme.setChecked(true);
        }
        btn_login = (Button)mView.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        btn_register = (Button)mView.findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        txt_forgotPwd = (TextView)mView.findViewById(R.id.txt_forgotPwd);
        txt_forgotPwd.setOnClickListener(this);
        txt_goBack = (TextView)mView.findViewById(R.id.txt_goBack);
        txt_goBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view id that initView registered with this listener.
        switch (v.getId()){

            case R.id.rl_parent:
                Utility.HideKeyboardMain(getActivity(), btn_login);
                break;

            case R.id.tbtn_rememberme:
                if (tbtn_rememberme.isChecked()){
                    is_remembered = true;
                }else{
                    is_remembered = false;
                }
                break;

            case R.id.txt_forgotPwd:
                // Disabled so a second tap can't open another dialog; cancel or a valid send
                // enables it again.
                txt_forgotPwd.setEnabled(false);
                showForgotPwdDialog();
                // showForgotPwdDialog only builds the dialog, so it is shown here.
                mForgotPwdDialog.show();
                break;

            case R.id.btn_login:
                Utility.HideKeyboardMain(getActivity(), btn_login);
                Validate();
                break;

            case R.id.btn_register:
                Utility.HideKeyboardMain(getActivity(), btn_login);
                Bundle b = new Bundle();
                b.putInt("userType", userType);
                b.putInt("LanguageID", LanguageID);
                Utility.ShowFragment(new Register_Fragment(),R.id.app_login_frame,b,getActivity(), TAG);
                break;

            case R.id.txt_goBack:
                // Returns to the fragment shown before this one.
                getActivity().getSupportFragmentManager().popBackStack();
            break;
        }
    }

    /**
     * @function Validate
     * Validate the input values from the user.
     */
    private void Validate(){
        // Read fresh each time, so a registration that finished after an earlier tap is picked up.
        registerationID =  GCM.getRegistrationId(getActivity());
        // Checks run in order: email not blank, email format, password not empty, push id present,
        // network. The first failure shows a dialog and stops. For example, an email of "   "
        // trims to "" and gives the email_empty dialog.
        if (!et_email.getText().toString().trim().equals("")){
            if (Utility.isEmailValid(et_email.getText().toString().trim())){
                // The password is checked untrimmed, so spaces alone pass here, and setLoginModel
                // trims them away before sending.
                if (!edt_password.getText().toString().equals("")){
                    if (!registerationID.equalsIgnoreCase("")) {
                        if (Utility.isInternetAvailable(getActivity())){
                            // Covers the 2000 ms wait; ConvertModelToJSON calls showProgressDialog
                            // again before sending, and the callbacks hide it.
                            Utility.showProgressDialog(getActivity());
                            Handler h = new Handler();
                            // This Handler is created on the main thread during onClick, so
                            // setLoginModel runs there 2000 ms later.
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setLoginModel();
                                }
                            },2000);
                        }else{
                            // Offline: only a message is shown, and its dismiss listener does
                            // nothing.
                            AlertDialog alertDialog = Utility.getInstance().showDialog(getActivity(),getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage));
                            alertDialog.show();
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                        }
                    }
                    else {
                        // The push registration failed at start; it is tried again for the next tap.
                        new GCM(getActivity()).doRegister();
                        // The user sees a generic server error and has to tap login again.
                        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.server_error)).show();
                    }
                }else{
                    Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.password_empty)).show();
                    edt_password.requestFocus();
                }
            }else{
                Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.invalid_email)).show();
                // An invalid email also clears the password field.
                edt_password.setText("");
                et_email.requestFocus();
            }
        }else{
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.email_empty)).show();
            et_email.requestFocus();
        }
    }

    /**
     * Set login model params to encode in json.
     */
    private void setLoginModel(){
        // Email and password are trimmed; device type is "1", and the location is read from the
        // Utility singleton when the request is built.
        loginModel.setEmailID(et_email.getText().toString().trim());
        loginModel.setPassword(edt_password.getText().toString().trim());
        loginModel.setDeviceType("1");
        // The push token is read again here rather than reused from registerationID.
        loginModel.setDeviceToken(GCM.getRegistrationId(getActivity()));  //Google Registration ID
        loginModel.setLatitude(Utility.getInstance().myCurrentLat);
        loginModel.setLongitude(Utility.getInstance().myCurrentLng);
        loginModel.setUserTypeID(userType);
        loginModel.setLanguageID(LanguageID);
        // The shared loginModel keeps these values afterwards, and setForgotPasswordModel
        // overwrites only email, user type and language.
        ConvertModelToJSON("CustomerLogin");
    }

    /**
     * Any fields that a previous login attempt set on loginModel, such as password and device
     * token, stay set and are serialized into this request too.
     */
    private void setForgotPasswordModel(String stEmail) {
        // Writes the email to the debug log at level 1.
        Utility.debug(1, "Email:= " + stEmail, TAG);
        loginModel.setEmailID(stEmail);
        loginModel.setUserTypeID(userType);
        loginModel.setLanguageID(LanguageID);
        ConvertModelToJSON("ForgotPassword");
    }

    /**
     * @function ConvertModelToJSON
     * Convert model to json and check internet connection.
     */
    private void ConvertModelToJSON(String API){
        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        // The same Gson output is stored both as the raw body string and as a JSONObject; if
        // parsing fails, only a stack trace is printed and the JSONObject is not set.
        serviceModel.setServiceRequestBody(gson.toJson(loginModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(loginModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // onSUCCESS uses this name to pick how to parse the reply.
        serviceModel.setServiceName(API);
        serviceModel.setIsPost(true);
        // Forgot-password requests are checked for network only here; login requests are checked
        // again because Validate's check ran 2000 ms earlier.
        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);
        }
        else {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
        }
    }

    private void showForgotPwdDialog() {
        // custom dialog
        mForgotPwdDialog = new Dialog(getActivity(), R.style.Dialog_No_Border);
        // Android requires window features to be requested before setContentView.
        mForgotPwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mForgotPwdDialog.setContentView(R.layout.forgotpwd_dialog);
        // Back press can't close it, so it closes only through cancel or a successful
        // ForgotPassword reply.
        mForgotPwdDialog.setCancelable(false);
        // Alpha 0 makes the window background fully transparent, so only the layout's own drawing
        // shows.
        mForgotPwdDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

        final Button btn_send = (Button) mForgotPwdDialog.findViewById(R.id.btn_send);
        final Button btn_cancel = (Button) mForgotPwdDialog.findViewById(R.id.btn_cancel);
        // This local shadows the et_email field and refers to the dialog's email box.
        final EditText et_email = (EditText) mForgotPwdDialog.findViewById(R.id.et_email);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.HideKeyboardMain(getActivity(), btn_send);
                if (et_email.getText().toString().trim().length() == 0) {
                    Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.email_empty)).show();
                    et_email.requestFocus();
                } else if (!Utility.isEmailValid(et_email.getText().toString().trim())) {
                    Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.invalid_email)).show();
                    et_email.requestFocus();
                } else {
                    // Hit ws
                    setForgotPasswordModel(et_email.getText().toString().trim());
                    // The link is enabled again once the request is sent, while the dialog stays
                    // open until a successful reply.
                    txt_forgotPwd.setEnabled(true);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.HideKeyboardMain(getActivity(), btn_cancel);
                mForgotPwdDialog.dismiss();
                txt_forgotPwd.setEnabled(true);
            }
        });
    }

    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        // The progress dialog is hidden before either service's reply is parsed.
        Utility.hideProgressDialog(getActivity());
        Parser mParsing = new Parser(serviceModel.getJsonObject(),getActivity(),this);
        if(serviceModel.getServiceName().equals("CustomerLogin")) {
            // On a failed parse the user stays on this screen with focus on the email field.
            if (mParsing.parseLoginResponse()) {
                setPreferences();
                // Connects the app-wide GoogleApiClient only if the application has created one;
                // otherwise a toast is shown.
                if(mApplication.mGoogleApiClient != null){
                    mApplication.mGoogleApiClient.connect();
                }else{
                    Toast.makeText(getContext(),"Not connected...",Toast.LENGTH_SHORT).show();
                }
                startActivity(new Intent(getActivity(), MainActivity.class));
                // Finishing the host activity means Back from MainActivity does not return to the
                // login screen.
                getActivity().finish();
            }else{
                et_email.requestFocus();
            }
        } else if (serviceModel.getServiceName().equals("ForgotPassword")) {
            // The ForgotPassword reply is checked with parseSignUpResponse.
            if (mParsing.parseSignUpResponse()) {
                mForgotPwdDialog.dismiss();
                Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.success_forgotpwd)).show();
            }else{
                // The forgot-password dialog's own email field is the one cleared.
                EditText et_forgotEmail = (EditText) mForgotPwdDialog.findViewById(R.id.et_email);
                et_forgotEmail.setText("");
                et_forgotEmail.requestFocus();
            }
        }
    }

    @Override
    public void onERROR(String msg) {
        // Every failure shows the same server_error text, whatever msg holds.
        Utility.hideProgressDialog(getActivity());
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.server_error)).show();
    }

    @Override
    public void OnReceiveCode6() {
    }

    /**
     * Set the data recieved to preferences. So that to use it next time when the app is started.
     * The password is kept only when "remember me" is on, for the login screen to fill in.
     */
    private void setPreferences() {
        // Built from the form, the arguments, and whatever the preferences already hold; keys that
        // are missing become "" or false.
        Model loginResponseModel = new Model();
        mSharedPreferences.putBooleanValue("is_logged_in" , true);
        mSharedPreferences.putBooleanValue("is_remembered" , is_remembered);
        mSharedPreferences.putStringValue("email" , et_email.getText().toString());
        loginResponseModel.setEmailID(et_email.getText().toString());
        // With "remember me" off, an empty string is stored instead of the password, in both
        // preferences and the model.
        mSharedPreferences.putStringValue("password" , is_remembered ? edt_password.getText().toString() : "");
        loginResponseModel.setPassword(is_remembered ? edt_password.getText().toString() : "");
        mSharedPreferences.putIntValue("userType", userType);
        loginResponseModel.setUserTypeID(userType);
        mSharedPreferences.putIntValue("LanguageID" , LanguageID);
        loginResponseModel.setLanguageID(LanguageID);
        // Writes back the existing name, or "" when none is stored, so the key is always present
        // afterwards.
        mSharedPreferences.putStringValue("name" , mSharedPreferences.getStringValue("name",""));
        loginResponseModel.setName(mSharedPreferences.getStringValue("name",""));
        loginResponseModel.setUserId(mSharedPreferences.getStringValue("userId",""));
        loginResponseModel.setValidUpto(mSharedPreferences.getStringValue("ValidUpto",""));
        loginResponseModel.setIsLatLongPermanent((mSharedPreferences.getBooleanValue("IsLatLongPermanent", false)));
        loginResponseModel.setProfilePic(mSharedPreferences.getStringValue("ProfilePicture",""));
        // ServiceID is set only when the stored value is not blank; otherwise the model keeps its
        // default.
        if(mSharedPreferences.getStringValue("ServiceID","").trim().length() > 0)
            loginResponseModel.setServiceID(mSharedPreferences.getStringValue("ServiceID",""));
        Gson gson = new Gson();
        String json = gson.toJson(loginResponseModel);
        // The whole model is saved as one Gson JSON string under the key "user model".
        mSharedPreferences.putStringValue("user model" , json);
    }
}
