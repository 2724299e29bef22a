/*
 * Shows one customer's profile, fetched from the server, and offers call, chat and map actions for
 * it. On creation the fragment reads ConsumerId from its arguments and posts a GetCustomerProfile
 * request through BaseInteractorImpl, which reports back to onSUCCESS or onERROR on this fragment.
 * A successful parse fills mProfileArrayList, and only its first entry is ever read. A Handler
 * message then copies that entry into the views, and initview does the same when a view is built
 * after the data is already there. Calls go through openDialer, which keeps the number in
 * PhoneNumber while CALL_PHONE permission is being requested.
 */
package com.dalralia.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalralia.R;
import com.dalralia.ServerRequests.BaseInteractorImpl;
import com.dalralia.activities.MainActivity;
import com.dalralia.constants.Constants;
import com.dalralia.constants.SharedPreferences;
import com.dalralia.interfaces.OnOpenDialer;
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.model.ProfileModel;
import com.dalralia.model.ServiceModel;
import com.dalralia.model.ServiceProviderModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, network callback, dialer callback and status-code-6
 * callback, so all of these events land on the same instance and share its fields.
 */
public class Consumer_ProfileFragment extends Fragment implements View.OnClickListener, OnReceiveResponse, OnOpenDialer, OnReceiveCode6 {

    private View mView;
    TextView tv_name, tv_phonenumber, tv_address;
    ImageView iv_profile;
    RelativeLayout rl_call, rl_message, rl_loc;

    /**
     * Holds the parsed profile. The UI reads only index 0, and every click action does nothing
     * while the list is empty.
     */
    ArrayList<ProfileModel> mProfileArrayList = new ArrayList<>();
    ServiceProviderModel serviceProviderModel;

    private Handler mHandler;
    OnOpenDialer mOnOpenDialer;

    SharedPreferences mSharedPreferences;


    BaseInteractorImpl iBaseInteractorImpl;
    /**
     * Passed to Utility.ShowFragment with every screen this fragment opens.
     */
    private String TAG = "ServiceProvider_ProfileFragment";

    private String ConsumerId = "";
    /**
     * Number waiting for CALL_PHONE permission. openDialer sets it and onRequestPermissionsResult
     * reads it.
     */
    private String PhoneNumber = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initObjects must run before receiveBundle, because receiveBundle builds and sends the
        // request at once using serviceProviderModel and iBaseInteractorImpl.
        initObjects();
        receiveBundle();
        setHandler();
    }


    private void initObjects() {

        mSharedPreferences = new SharedPreferences(getActivity(), null);
        // Unless the stored flag IsLatLongPermanent is true, MainActivity is asked to request its
        // permission each time this fragment is created. The flag counts as false when it is
        // absent.
        if (!mSharedPreferences.getBooleanValue("IsLatLongPermanent", false)) {
            ((MainActivity) getActivity()).requestPermission();
        }
        serviceProviderModel = new ServiceProviderModel();
        iBaseInteractorImpl = new BaseInteractorImpl(this);
        mOnOpenDialer = this;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.consumer_profile, container, false);
        initview(mView);
        return mView;
    }

    private void receiveBundle() {
        Bundle mBundle = getArguments();
        // Without arguments no request is sent and the views stay empty.
        if (mBundle != null) {
            ConsumerId = mBundle.getString("ConsumerId");
            setC_ProfileModel();

        }
    }

    private void initview(View mView) {

        ((MainActivity) getActivity()).setToolbar(this.getResources().getString(R.string.profile), View.INVISIBLE, false, View.GONE);

        tv_name = (TextView) mView.findViewById(R.id.tv_name);
        tv_phonenumber = (TextView) mView.findViewById(R.id.tv_phonenumber);

        tv_address = (TextView) mView.findViewById(R.id.tv_address);
        iv_profile = (ImageView) mView.findViewById(R.id.iv_profile);

        rl_call = (RelativeLayout) mView.findViewById(R.id.rl_call);
        rl_call.setOnClickListener(this);

        rl_loc = (RelativeLayout) mView.findViewById(R.id.rl_loc);
        rl_loc.setOnClickListener(this);

        rl_message = (RelativeLayout) mView.findViewById(R.id.rl_message);
        rl_message.setOnClickListener(this);

        // The profile may arrive before this view exists, or the view may be rebuilt while the
        // fragment keeps its list. In either case the kept list fills the new views straight away.
        if (mProfileArrayList != null && mProfileArrayList.size() > 0) {
            setProfileData();
        }
    }

    private void setHandler() {
        // The Handler is created on the thread running onCreate, which is the main thread, so
        // setProfileData runs there whatever thread onSUCCESS is called on.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Utility.hideProgressDialog(getActivity());
                switch (msg.what) {
                    case 1:
                        // A message that runs after the user has left the screen has no views
                        // to fill.
                        if (isAdded())
                            setProfileData();
                        break;

                }
                super.handleMessage(msg);
            }
        };
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_call:
                if (mProfileArrayList.size() > 0) {
                    // Trimming makes a number made only of spaces count as blank, and a blank
                    // number places no call.
                    if (mProfileArrayList.get(0).getPhoneNumber().trim().length() != 0) {
                        openDialer(mProfileArrayList.get(0).getPhoneNumber().trim());
                    }
                }

                break;

            case R.id.rl_message:
                if (mProfileArrayList.size() > 0) {
                    Bundle b = new Bundle();
                    // The chat screen gets the profile's provider id as the sender, together with
                    // the name in the chosen language and the photo path.
                    b.putString("SENDERID", mProfileArrayList.get(0).getProviderId());
                    b.putString("SENDERNAME", Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getNameEng(), mProfileArrayList.get(0).getNameArb()));
                    b.putString("SENDER_PHOTO", mProfileArrayList.get(0).getProfilePic());
                    Utility.ShowFragment(new ChatFragment(), R.id.app_framelayout, b, getActivity(), TAG);
                }


                break;

            case R.id.rl_loc:
                if (mProfileArrayList.size() > 0) {
                    Bundle b1 = new Bundle();
                    b1.putDouble("Latitude", mProfileArrayList.get(0).getLatitude());
                    b1.putDouble("Longitude", mProfileArrayList.get(0).getLongitude());
                    b1.putString("servideProviderID", "");
                    b1.putBoolean("addMarker", false);
                    Utility.ShowFragment(new ViewLocationFragment(), R.id.app_framelayout, b1, getActivity(), TAG);
                }
                break;
        }
    }


    private void setProfileData() {

        // getLanguageTypeText picks between the Eng and Arb variants. An empty result hides the
        // address row instead of showing a bare label.
        String str_address = Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getAddressEng(), mProfileArrayList.get(0).getAddressArb());

        tv_name.setText(getActivity().getResources().getString(R.string.label_name) + " " + Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getNameEng(), mProfileArrayList.get(0).getNameArb()));
        tv_phonenumber.setText(getActivity().getResources().getString(R.string.label_phone) + " " + mProfileArrayList.get(0).getPhoneNumber());
        if (str_address.equalsIgnoreCase("")) {
            tv_address.setVisibility(View.GONE);
        } else {
            tv_address.setText(getActivity().getResources().getString(R.string.label_address) + " " + Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getAddressEng(), mProfileArrayList.get(0).getAddressArb()));
        }
        // With an empty picture path the image view is left as it is. Otherwise it becomes visible
        // only after Picasso has loaded the image.
        if (!mProfileArrayList.get(0).getProfilePic().equalsIgnoreCase("")) {
            LoadingImagewithPicasso(mProfileArrayList.get(0).getProfilePic(), iv_profile);
        }


    }

    private void setC_ProfileModel() {

        serviceProviderModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        // User type 2 is sent with the consumer's id and the signed-in user's language.
        serviceProviderModel.setUserTypeID(2);
        serviceProviderModel.setUserID(ConsumerId);

        ConvertModelToJSON();
    }

    private void ConvertModelToJSON() {
        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        // The same Gson JSON is kept twice, as the raw request body and as a JSONObject. If
        // building the JSONObject fails, the trace is printed and the request still goes out with
        // only the body set.
        serviceModel.setServiceRequestBody(gson.toJson(serviceProviderModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(serviceProviderModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName("GetCustomerProfile");
        serviceModel.setIsPost(true);

        // The progress dialog is shown only when the request is actually sent, and onSUCCESS or
        // onERROR hides it.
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
        if (serviceModel.getServiceName().equals("GetCustomerProfile")) {

            // Clearing first makes a repeated response replace the profile rather than append to
            // it.
            mProfileArrayList.clear();
            // The response is parsed once for the size test and again for the items that are
            // added.
            if (mParsing.parseSP_ProfileResponse().size() > 0) {
                mProfileArrayList.addAll(mParsing.parseSP_ProfileResponse());
                //Set the new profile image
                Utility.GetUserModelData(getActivity()).setProfilePic(mProfileArrayList.get(0).getLogoPicture());
                // Message 1 makes mHandler run setProfileData on the main thread.
                mHandler.sendEmptyMessage(1);
            } else {
                // When the response holds no profile, the three action rows are disabled; their
                // clicks would find an empty list anyway.
                rl_call.setEnabled(false);
                rl_call.setClickable(false);
                rl_message.setEnabled(false);
                rl_loc.setEnabled(false);
            }
        }
    }

    @Override
    public void onERROR(String msg) {
        Utility.hideProgressDialog(getActivity());
        // The error dialog is skipped when the fragment is no longer attached to its activity.
        if (isAdded())
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.server_error)).show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 matches the one openDialer uses. The call is placed only if the first
            // result is a grant and a non-blank number was kept, and a denial does nothing.
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (PhoneNumber.trim().length() != 0) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PhoneNumber));
                        startActivity(intent);
                    }
                }
                return;
            }
        }
    }

    private void LoadingImagewithPicasso(String url, final ImageView imageView) {
        // Each image load shows the progress dialog, and both Picasso callbacks hide it again.
        Utility.showProgressDialog(getActivity());
        Picasso.with(getActivity()).load(url).into(imageView, new Callback() {

            @Override
            public void onSuccess() {
                Utility.hideProgressDialog(getActivity());
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                Utility.hideProgressDialog(getActivity());
            }
        });
    }

    @Override
    public void setOnOpenDialer(String number) {
        openDialer(number);
    }

    public void openDialer(String ph_number) {
        // With the permission already granted, a non-blank number is called at once through
        // ACTION_CALL without a further prompt.
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // the number is kept so the call can be placed once permission is granted
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                    1);
            PhoneNumber = ph_number;
        } else {
            if (ph_number.trim().length() != 0) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ph_number));
                startActivity(intent);
            }

        }
    }

    @Override
    public void OnReceiveCode6() {
        // Shows the status text kept in Constants.KEY_StatusMsg with two buttons: purchase opens
        // PurchasePlans_Fragment, and cancel only dismisses the dialog.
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
