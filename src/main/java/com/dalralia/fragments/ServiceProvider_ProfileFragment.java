/*
 * Shows one service provider's profile, fetched by the ID in the fragment arguments, and offers
 * call, chat, map and send-request actions built from it. onCreate starts a "GetCustomerProfile"
 * request at once. Its reply in onSUCCESS fills mProfileArrayList and messages the handler, which
 * binds the first entry to the views through setProfileData. Both requests go through
 * ConvertModelToJSON and BaseInteractorImpl and answer in onSUCCESS or onERROR. The call action
 * may pass through a CALL_PHONE permission round trip, with the number parked in PhoneNumber until
 * the answer arrives.
 */
package com.dalralia.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalralia.R;
import com.dalralia.ServerRequests.BaseInteractorImpl;
import com.dalralia.activities.MainActivity;
import com.dalralia.constants.Constants;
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

public class ServiceProvider_ProfileFragment extends Fragment implements View.OnClickListener, OnReceiveResponse, OnOpenDialer, OnReceiveCode6 {

    TextView tv_name, tv_position, tv_wokinghrs, tv_about, tv_address;
    View v_address, v_workinghour, v_position;
    RelativeLayout rl_call, rl_message, rl_loc;
    Button btn_sendReq;
    BaseInteractorImpl iBaseInteractorImpl;
    /**
     * The ID from the arguments is used as the profile lookup ID, the provider of a sent request,
     * the chat sender and the map ID.
     */
    String servideProviderID;
    Handler mHandler;
    /**
     * Only element 0 is ever read. Every action checks the size first, so nothing happens before a
     * profile has loaded.
     */
    ArrayList<ProfileModel> mProfileArrayList = new ArrayList<>();
    ImageView iv_profile;
    /**
     * canSendrequest comes from the "sendRequest" argument and only decides whether the send
     * button is visible.
     */
    boolean requestSendSUICCESS, canSendrequest;
    OnOpenDialer mOnOpenDialer;
    String TAG = "ServiceProvider_ProfileFragment", PhoneNumber = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initObjects();
        receiveBundle();
        setHandler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View mView = inflater.inflate(R.layout.servicprovider_profile, container, false);
        initview(mView);
        return mView;
    }

    /*
       initialize the objects
    */
    private void initObjects() {
        iBaseInteractorImpl = new BaseInteractorImpl(this);
        // Kept in a field so the two-number dialer dialog can report its choice back through
        // setOnOpenDialer.
        mOnOpenDialer = this;
    }

    /*
      receiving the bundle arguments
      set service Provider Profile Model data
   */
    private void receiveBundle() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            servideProviderID = mBundle.getString("serviceProviderID");
            canSendrequest = mBundle.getBoolean("sendRequest");
            // Without arguments no profile is requested, the list stays empty, and every action
            // does nothing.
            setSP_ProfileModel();
        }
    }

    /*
   handler for setting the details
    */

    private void setHandler() {
        // Created in onCreate on the main thread, so handleMessage runs there. Message 1 means
        // mProfileArrayList has just been filled.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message hides the progress dialog, but only what == 1 binds the profile.
                Utility.hideProgressDialog(getActivity());
                if (msg.what == 1) {
                    setProfileData();
                }
            }
        };

    }

    /*
  init the view of sp profile layout and set the click listeners
*/
    private void initview(View mView) {
        ((MainActivity) getActivity()).setToolbar(getResources().getString(R.string.profile), View.INVISIBLE, false, View.GONE);
        tv_name = (TextView) mView.findViewById(R.id.tv_name);
        tv_position = (TextView) mView.findViewById(R.id.tv_position);
        tv_wokinghrs = (TextView) mView.findViewById(R.id.tv_wokinghrs);
        tv_about = (TextView) mView.findViewById(R.id.tv_about);
        tv_address = (TextView) mView.findViewById(R.id.tv_address);

        v_address = mView.findViewById(R.id.v_address);
        v_workinghour = mView.findViewById(R.id.v_workinghour);
        v_position = mView.findViewById(R.id.v_position);

        rl_call = (RelativeLayout) mView.findViewById(R.id.rl_call);
        rl_call.setOnClickListener(this);

        rl_message = (RelativeLayout) mView.findViewById(R.id.rl_message);
        rl_message.setOnClickListener(this);

        rl_loc = (RelativeLayout) mView.findViewById(R.id.rl_loc);
        rl_loc.setOnClickListener(this);

        btn_sendReq = (Button) mView.findViewById(R.id.btn_sendReq);
        btn_sendReq.setOnClickListener(this);
        // Visibility is fixed here from the argument. A successful request later disables the
        // button in onSUCCESS rather than hiding it.
        if (canSendrequest) {
            btn_sendReq.setVisibility(View.VISIBLE);
        } else {
            btn_sendReq.setVisibility(View.GONE);
        }

        iv_profile = (ImageView) mView.findViewById(R.id.iv_profile);
        // When the view is rebuilt while this instance still holds a loaded list, the profile is
        // bound again without a new request.
        if (mProfileArrayList != null && mProfileArrayList.size() > 0) {
            setProfileData();
        }

    }

    /*
        handling view click events
     */
    @Override
    public void onClick(View v) {
        Bundle b;
        switch (v.getId()) {
            case R.id.rl_call:
                if (mProfileArrayList.size() > 0) {
                    // If both numbers are non-empty, a chooser dialog opens and reports the pick
                    // through mOnOpenDialer. If only one is non-empty, that number is dialed
                    // directly; if both are empty, nothing happens.
                    if ((mProfileArrayList.get(0).getPhoneNo1().trim().length() != 0) && (mProfileArrayList.get(0).getPhoneNo2().trim().length() != 0)) {
                        Utility.getInstance().showDialerDialog(getActivity(), mProfileArrayList.get(0).getPhoneNo1().trim(), mProfileArrayList.get(0).getPhoneNo2().trim(), mOnOpenDialer);
                    } else if (mProfileArrayList.get(0).getPhoneNo1().trim().length() != 0) {
                        openDialer(mProfileArrayList.get(0).getPhoneNo1().trim());
                    } else if (mProfileArrayList.get(0).getPhoneNo2().trim().length() != 0) {
                        openDialer(mProfileArrayList.get(0).getPhoneNo2().trim());
                    }
                }


                break;
            case R.id.rl_message:
                if (mProfileArrayList.size() > 0) {
                    b = new Bundle();
                    b.putString("SENDERID", servideProviderID);
                    // The chat screen gets the provider as sender, with the name resolved from its
                    // Eng/Arb pair through getLanguageTypeText and the logo URL as the photo.
                    b.putString("SENDERNAME", Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getNameEng(), mProfileArrayList.get(0).getNameArb()));
                    b.putString("SENDER_PHOTO", mProfileArrayList.get(0).getLogoPicture());
                    Utility.ShowFragment(new ChatFragment(), R.id.app_framelayout, b, getActivity(), TAG);
                }

                break;
            case R.id.rl_loc:
                if (mProfileArrayList.size() > 0) {
                    b = new Bundle();
                    b.putDouble("Latitude",
                            mProfileArrayList.get(0).getLatitude());
                    b.putDouble("Longitude",
                            mProfileArrayList.get(0).getLongitude());

                    b.putString("servideProviderID", servideProviderID);
                    // The map opens at the provider's stored coordinates with both flags off.
                    b.putBoolean("addMarker", false);
                    b.putBoolean("permananentLoc", false);
                    Utility.ShowFragment(new ViewLocationFragment(), R.id.app_framelayout, b, getActivity(), TAG);
                }

                break;
            case R.id.btn_sendReq:
                if (mProfileArrayList.size() > 0) {
                    setRequestModel();
                }

                break;

        }
    }

    /*
     set the Main Profile Details
     */
    private void setProfileData() {

        // Each text is resolved from its Eng/Arb pair through getLanguageTypeText before the empty
        // checks below.
        String str_position = Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getSubCatNameEng(), mProfileArrayList.get(0).getSubCatNameArb());
        String str_address = Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getAddressEng(), mProfileArrayList.get(0).getAddressArb());
        String str_about = Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getAboutMeEng(), mProfileArrayList.get(0).getAboutMeArb());

        tv_name.setText(Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getNameEng(), mProfileArrayList.get(0).getNameArb()));

        // An empty value hides its row together with the divider view. A non-empty value is shown
        // after its label resource.
        if (str_position.equalsIgnoreCase("")) {
            tv_position.setVisibility(View.GONE);
            v_position.setVisibility(View.GONE);
        } else {
            tv_position.setText(getActivity().getResources().getString(R.string.label_subcategory) + " " + str_position);
        }
        if (str_about.equalsIgnoreCase("")) {
            tv_about.setVisibility(View.GONE);
        } else {
            tv_about.setVisibility(View.VISIBLE);
            tv_about.setText(getActivity().getResources().getString(R.string.label_description) + " \n" + str_about);
        }

        if (str_address.equalsIgnoreCase("")) {
            tv_address.setVisibility(View.GONE);
            v_address.setVisibility(View.GONE);
        } else {
            v_address.setVisibility(View.VISIBLE);
            tv_address.setText(getActivity().getResources().getString(R.string.label_address) + " " + str_address);
        }

        // Working hours come as a single value with no Eng/Arb pair and are shown as delivered.
        if (mProfileArrayList.get(0).getWorkingHours().equalsIgnoreCase("")) {
            v_workinghour.setVisibility(View.GONE);
            tv_wokinghrs.setVisibility(View.GONE);
        } else {
            v_workinghour.setVisibility(View.VISIBLE);
            tv_wokinghrs.setText(getActivity().getResources().getString(R.string.label_workinghours) + " " + mProfileArrayList.get(0).getWorkingHours());
        }
        // The image view is made visible only when Picasso loads the image, so an empty URL or a
        // failed load leaves it as the layout set it.
        if (!mProfileArrayList.get(0).getLogoPicture().equalsIgnoreCase("")) {
            LoadingImagewithPicasso(mProfileArrayList.get(0).getLogoPicture(), iv_profile);
        }

    }


  /*
       Model initialize to send the request
   */

    private void setRequestModel() {
        ServiceProviderModel serviceProviderModel = new ServiceProviderModel();
        // The language and user ID come from the stored user model.
        serviceProviderModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        serviceProviderModel.setProviderId(servideProviderID);
        serviceProviderModel.setUserId(Utility.GetUserModelData(getActivity()).getUserId());
        serviceProviderModel.setUserLatitude(Utility.getInstance().myCurrentLat);
        serviceProviderModel.setUserLongitude(Utility.getInstance().myCurrentLng);

        // onSUCCESS matches "Jobs" to handle the reply.
        ConvertModelToJSON("Jobs", serviceProviderModel);
    }

  /*
      Model initialize Service provider profile details
  */

    private void setSP_ProfileModel() {
        ServiceProviderModel serviceProviderModel = new ServiceProviderModel();
        serviceProviderModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        // The lookup sends user type 1 with the provider ID placed in the UserID field.
        serviceProviderModel.setUserTypeID(1);
        serviceProviderModel.setUserID(servideProviderID);
        ConvertModelToJSON("GetCustomerProfile", serviceProviderModel);
    }

   /*
  Parse the object to JSONObject
   */
    private void ConvertModelToJSON(String API, ServiceProviderModel serviceProviderModel) {
        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(serviceProviderModel).toString());
        try {
            // If parsing fails, the exception is only printed and the request still goes out with
            // just the string body.
            serviceModel.setJsonObject(new JSONObject(gson.toJson(serviceProviderModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName(API);
        serviceModel.setIsPost(true);
        // When offline, no request is sent and no progress dialog appears, only the connection
        // message, so the user has to repeat the action.
        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);
        } else {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
        }

    }

    /*
        on success of api
        1 For sending request
        2.For getting the service provider profile data
     */
    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        Utility.hideProgressDialog(getActivity());
        Parser mParsing = new Parser(serviceModel.getJsonObject(), getActivity(), this);
        if (serviceModel.getServiceName().equals("Jobs")) {
            // On success the button is disabled and dimmed. Drawable alpha runs from 0 to 255, so
            // 70 leaves it about 27% opaque.
            if (mParsing.parseSignUpResponse()) {
                requestSendSUICCESS = true;
                btn_sendReq.setEnabled(false);
                btn_sendReq.getBackground().setAlpha(70);
                Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.success_senReq)).show();


            }
        } else if (serviceModel.getServiceName().equals("GetCustomerProfile")) {
            // The list is cleared before parsing, so a reply with no profile leaves it empty.
            mProfileArrayList.clear();
            // A non-empty result replaces the list and hands binding to the handler. An empty one
            // disables all four actions so their clicks do nothing.
            if (mParsing.parseSP_ProfileResponse().size() > 0) {
                mProfileArrayList.addAll(mParsing.parseSP_ProfileResponse());
                mHandler.sendEmptyMessage(1);
            } else {
                rl_call.setEnabled(false);
                rl_message.setEnabled(false);
                rl_loc.setEnabled(false);
                btn_sendReq.setEnabled(false);

            }


        }

    }

    @Override
    public void onERROR(String msg) {
        Utility.hideProgressDialog(getActivity());
        // Both requests share this method: msg is not displayed, and every failure shows the same
        // server error text.
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.server_error)).show();

    }


    /*
      open dialer screen
     */

    public void openDialer(String ph_number) {
        // Below Android M the permission is granted at install time, so only M and later ask at
        // runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(
                getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // The request returns at once and the answer arrives later in
            // onRequestPermissionsResult with code 1. So storing the number after this call still
            // happens before the number is read.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
            PhoneNumber = ph_number;
        } else {
            // With the permission already held, the number is dialed directly through ACTION_CALL,
            // and a blank number is ignored.
            if (ph_number.trim().length() != 0) {

                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ph_number));
                startActivity(intent);
            }

        }
    }


    @Override
    public void setOnOpenDialer(String number) {
        // The chooser dialog calls this with the picked number, which then goes through the same
        // permission check.
        openDialer(number);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 is the one openDialer uses. A refused grant or empty results leave the stored
            // number unused.
            case 1: {
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    if (PhoneNumber.trim().length() != 0) {

                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PhoneNumber));
                        startActivity(intent);
                    }
                }
                break;
            }
        }
    }
    /*
loading the imageview with picasso library
 */

    private void LoadingImagewithPicasso(String url, final ImageView imageView) {
        // Each image load shows its own progress dialog, which both callbacks hide.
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
    public void OnReceiveCode6() {

        // When the parser reports code 6, Constants.KEY_StatusMsg is shown with two buttons. The
        // first opens PurchasePlans_Fragment in the main frame and the second only dismisses the
        // dialog.
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), Constants.KEY_StatusMsg, getResources().getString(R.string.Purchase_TAG),
                getResources().getString(R.string.cancel_TAG), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Utility.ShowFragment(new PurchasePlans_Fragment(), R.id.app_framelayout, null, getActivity(), TAG);

                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                    }
                }).show();

    }
}
