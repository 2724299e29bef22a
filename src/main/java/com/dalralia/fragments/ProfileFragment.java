/*
 * Shows the signed-in user's profile in one of two layouts, chosen by user type. Type 1 gets the
 * layout with position, company, timing, two phones and about fields, and every other type gets
 * the shorter one. onCreateView inflates the layout, binds its views and posts a
 * GetCustomerProfile request. On success the first parsed entry is kept in mProfileArrayList, a
 * few of its values go to SharedPreferences, and a handler message makes setProfileData fill the
 * views. The edit button passes that entry to the matching edit screen, and OnReceiveCode6 turns
 * editing off and offers the purchase-plans screen.
 */
package com.dalralia.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalralia.R;
import com.dalralia.ServerRequests.BaseInteractorImpl;
import com.dalralia.activities.MainActivity;
import com.dalralia.constants.Constants;
import com.dalralia.constants.SharedPreferences;
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.model.Model;
import com.dalralia.model.ProfileModel;
import com.dalralia.model.ServiceModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements View.OnClickListener, OnReceiveResponse
        , OnReceiveCode6 {

    /*###################################
     FINAL VALUES DECLARATION SECTION
     ##################################*/
    private String TAG = "ProfileFragment";


    /*###################################
      OBJECTS DECLARATION SECTION
     ##################################*/
    private BaseInteractorImpl iBaseInteractorImpl;
    /**
     * Filled only in onSUCCESS, and every reader uses index 0. onClick checks the size first, so
     * while the list is empty the edit button does nothing.
     */
    ArrayList<ProfileModel> mProfileArrayList = new ArrayList<>();
    /**
     * Created in onCreate, before onCreateView can start the request, so it exists by the time
     * onSUCCESS posts to it.
     */
    private Handler mHandler;

    /*###################################
      VIEWS DECLARATION SECTION
     ##################################*/
    TextView tv_name, tv_position, tv_company, tv_address, tv_timing, tv_phone1, tv_phone2,
            tv_mail_id, tv_about, tv_phone;
    /**
     * These views and the text views above are set by initviewSP or initviewC, and only the ones
     * that method binds are non-null. tv_position, tv_company, tv_timing, tv_phone1, tv_phone2 and
     * tv_about may only be used on the type 1 path, and tv_phone only on the other.
     */
    ImageView iv_profile;
    Button btn_edit;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interactor is given this fragment, which implements OnReceiveResponse; onSUCCESS and
        // onERROR below handle the request results.
        iBaseInteractorImpl = new BaseInteractorImpl(this);
        setHandler();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView;
        // User type 1 selects the layout with business fields, and every other value falls to the
        // shorter layout. setProfileData and onClick repeat the same test, so all three must stay
        // in agreement.
        if (Utility.GetUserModelData(getActivity()).getUserTypeID() == 1) {
            mView = inflater.inflate(R.layout.sp_userprofile, container, false);
            initviewSP(mView);

        } else {
            mView = inflater.inflate(R.layout.c_userprofile, container, false);
            initviewC(mView);

        }
        // The request is sent each time the view is created, after the views are bound, since the
        // response writes into them.
        setProfilePostParams();
        return mView;
    }

    private void setHandler() {
        // Only message 1 is handled. onSUCCESS sends it only after mProfileArrayList holds at
        // least one entry, so get(0) has an entry to read.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Utility.GetUserModelData(getActivity()).setProfilePic(mProfileArrayList.get(0).getProfilePic());
                    setProfileData();
                }
            }
        };
    }

    /**
     * Binds the type 1 layout and sets the toolbar through MainActivity, so the host activity must
     * be a MainActivity.
     */
    private void initviewSP(View mView) {
        ((MainActivity) getActivity()).setToolbar(getResources().getString(R.string.profile), View.INVISIBLE, false, View.GONE);
        tv_name = mView.findViewById(R.id.tv_name);
        tv_position = mView.findViewById(R.id.tv_position);
        tv_company = mView.findViewById(R.id.tv_company);
        tv_address = mView.findViewById(R.id.tv_address);
        tv_timing = mView.findViewById(R.id.tv_timing);
        tv_phone2 = mView.findViewById(R.id.tv_phone2);
        tv_phone1 = mView.findViewById(R.id.tv_phone1);
        tv_mail_id = mView.findViewById(R.id.tv_mail_id);
        tv_about = mView.findViewById(R.id.tv_about);
        iv_profile = mView.findViewById(R.id.iv_profile);
        btn_edit = mView.findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(this);
    }

    /**
     * Binds the shorter layout, which has a single tv_phone, and sets the toolbar title and hides
     * its icon directly through MainActivity's fields.
     */
    private void initviewC(View mView) {
        ((MainActivity) getActivity()).toolbar_title.setText(getResources().getString(R.string.profile));
        ((MainActivity) getActivity()).toolbar_icon.setVisibility(View.GONE);
        tv_name = mView.findViewById(R.id.tv_name);
        tv_address = mView.findViewById(R.id.tv_address);
        tv_phone = mView.findViewById(R.id.tv_phone);
        tv_mail_id = mView.findViewById(R.id.tv_mail_id);
        iv_profile = mView.findViewById(R.id.iv_profile);
        btn_edit = mView.findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                // Before a profile has loaded, or when the server returned none, the list is empty
                // and the click is ignored.
                if (mProfileArrayList.size() > 0) {
                    Bundle b = new Bundle();
                    // The edit screen receives the first profile entry under the key Profile, so
                    // ProfileModel has to remain Serializable for putSerializable.
                    b.putSerializable("Profile", mProfileArrayList.get(0));

                    if (Utility.GetUserModelData(getActivity()).getUserTypeID() == 1) {
                        Utility.ShowFragment(new SPEdit_ProfileFragment(), R.id.app_framelayout, b, getActivity(), TAG);
                    } else {
                        Utility.ShowFragment(new CEdit_ProfileFragment(), R.id.app_framelayout, b, getActivity(), TAG);

                    }
                }
                break;
        }
    }


    /**
     * Fills the request model from the stored user data: user id, language id and user type id.
     */
    private void setProfilePostParams() {
        Model mModel = new Model();
        mModel.setUserID(Utility.GetUserModelData(getActivity()).getUserId());
        mModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        mModel.setUserTypeID(Utility.GetUserModelData(getActivity()).getUserTypeID());
        ConvertModelToJSON(mModel);
    }

    /**
     * Serializes the model with Gson twice, once as the raw body string and once parsed into a
     * JSONObject. A JSONException only prints its trace, and the request is still sent.
     */
    private void ConvertModelToJSON(Model mModel) {

        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(mModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(mModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName("GetCustomerProfile");
        serviceModel.setIsPost(true);
        // Offline, no request is sent and only a dialog is shown. The views keep their layout
        // defaults, and the edit button stays enabled over an empty list.
        if (Utility.isInternetAvailable(getActivity())) {
            // The progress dialog opened here is closed in onSUCCESS or onERROR.
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);
        } else {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
        }
    }

    /**
     * Fills the views from the first entry, using the same type 1 test as onCreateView so it
     * writes only to views that layout bound. Each bilingual field hands its Eng and Arb values to
     * getLanguageTypeText.
     */
    private void setProfileData() {

        if (Utility.GetUserModelData(getActivity()).getUserTypeID() == 1) {
            tv_name.setText((Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getNameEng(), mProfileArrayList.get(0).getNameArb())));
            tv_mail_id.setText(mProfileArrayList.get(0).getEmailID());
            tv_position.setText((Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getCategoryNameEng(), mProfileArrayList.get(0).getCategoryNameArb())));
            tv_company.setText(Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getBusinessNameEng(), mProfileArrayList.get(0).getBusinessNameArb()));
            // Address stays visible here when either language has text. For example, Eng empty and
            // Arb set keeps it VISIBLE at this step, but the either-empty check further down then
            // hides it.
            if ((mProfileArrayList.get(0).getAddressEng().length() == 0) && (mProfileArrayList.get(0).getAddressArb().length() == 0)) {
                tv_address.setVisibility(View.GONE);
            } else tv_address.setVisibility(View.VISIBLE);
            tv_address.setText(Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getAddressEng(), mProfileArrayList.get(0).getAddressArb()));
            tv_timing.setText(mProfileArrayList.get(0).getWorkingHours());
            tv_phone1.setText(mProfileArrayList.get(0).getPhoneNo1().trim());
            tv_phone2.setText(mProfileArrayList.get(0).getPhoneNo2().trim());
            // When both extra numbers are blank after trimming, phone 1 shows the account phone
            // number instead. For example, PhoneNo1 " " and PhoneNo2 "" both trim to length 0, so
            // tv_phone1 gets getPhoneNumber().trim().
            if ((mProfileArrayList.get(0).getPhoneNo1().trim().length() == 0) && (mProfileArrayList.get(0).getPhoneNo2().trim().length() == 0)) {
                tv_phone1.setText(mProfileArrayList.get(0).getPhoneNumber().trim());
            }
            tv_about.setText(Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getAboutMeEng(), mProfileArrayList.get(0).getAboutMeArb()));

            // Address, position and about are hidden when either language is empty. Company is
            // hidden only when both are. Timing and phone 2 compare untrimmed values; phone 1 is
            // hidden only when it shows nothing, as it may show the main number. Apart from
            // tv_address, nothing here is made visible again, so a hidden field stays hidden on a
            // reload into the same view.
            if (mProfileArrayList.get(0).getAddressEng().equalsIgnoreCase("") || mProfileArrayList.get(0).getAddressArb().equalsIgnoreCase("")) {
                tv_address.setVisibility(View.GONE);
            }
            if (mProfileArrayList.get(0).getCategoryNameEng().equalsIgnoreCase("") || mProfileArrayList.get(0).getCategoryNameArb().equalsIgnoreCase("")) {
                tv_position.setVisibility(View.GONE);
            }
            if (mProfileArrayList.get(0).getBusinessNameEng().equalsIgnoreCase("") && mProfileArrayList.get(0).getBusinessNameArb().equalsIgnoreCase("")) {
                tv_company.setVisibility(View.GONE);
            }
            if (mProfileArrayList.get(0).getWorkingHours().equalsIgnoreCase("")) {
                tv_timing.setVisibility(View.GONE);
            }
            if (tv_phone1.getText().toString().equalsIgnoreCase("")) {
                tv_phone1.setVisibility(View.GONE);
            }
            if (mProfileArrayList.get(0).getPhoneNo2().equalsIgnoreCase("")) {
                tv_phone2.setVisibility(View.GONE);
            }
            if (mProfileArrayList.get(0).getAboutMeEng().equalsIgnoreCase("") || mProfileArrayList.get(0).getAboutMeArb().equalsIgnoreCase("")) {
                tv_about.setVisibility(View.GONE);
            }
            // An empty picture path skips the Picasso load, so iv_profile keeps whatever the
            // layout gives it.
            if (!mProfileArrayList.get(0).getProfilePic().equalsIgnoreCase("")) {
                LoadingImagewithPicasso(mProfileArrayList.get(0).getProfilePic(), iv_profile);
            }

        } else {
            // The shorter layout applies no visibility rules, so empty values are set as empty
            // text rather than hidden.
            tv_name.setText((Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getNameEng(), mProfileArrayList.get(0).getNameArb())));
            tv_address.setText(Utility.getInstance().getLanguageTypeText(getActivity(), mProfileArrayList.get(0).getAddressEng(), mProfileArrayList.get(0).getAddressArb()));
            tv_phone.setText(mProfileArrayList.get(0).getPhoneNumber());
            tv_mail_id.setText(mProfileArrayList.get(0).getEmailID());
            if (!mProfileArrayList.get(0).getProfilePic().equalsIgnoreCase("")) {
                LoadingImagewithPicasso(mProfileArrayList.get(0).getProfilePic(), iv_profile);
            }

        }
        // Keeps the stored user model's picture path in step with the loaded profile for either
        // layout.
        Utility.GetUserModelData(getActivity()).setProfilePic(mProfileArrayList.get(0).getProfilePic());
    }

    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        // The progress dialog is closed before parsing, whatever the service name.
        Utility.hideProgressDialog(getActivity());
        Parser mParsing = new Parser(serviceModel.getJsonObject(), getActivity(), this);
        // Only GetCustomerProfile is handled, and it is the only request this fragment sends.
        if (serviceModel.getServiceName().equals("GetCustomerProfile")) {
            // Clearing first makes a reload replace the old entry instead of appending. An empty
            // result leaves the list empty, which also makes onClick ignore the edit button.
            mProfileArrayList.clear();

            if ((mParsing.parseSP_ProfileResponse()).size() > 0) {
                mProfileArrayList.addAll(mParsing.parseSP_ProfileResponse());
                // Keeps the picture path, the category id under ServiceID and the lat-long flag in
                // preferences. PurchasePlans_Fragment reads ServiceID back for its plan request.
                SharedPreferences mSharedPreferences = new SharedPreferences(getActivity(), null);
                mSharedPreferences.putStringValue("ProfilePicture", mProfileArrayList.get(0).getProfilePic());
                mSharedPreferences.putStringValue("ServiceID", mProfileArrayList.get(0).getCategoryId());
                mSharedPreferences.putBooleanValue("IsLatLongPermanent", mProfileArrayList.get(0).isLatLongPermanent());
                // The view update goes through mHandler instead of running inline, so
                // setProfileData runs from the main thread's message queue after this callback
                // returns.
                mHandler.sendEmptyMessage(1);
            } else {
                // With no profile entry, editing is turned off. Nothing here turns it back on, so
                // it stays off until the view is rebuilt with a new button.
                btn_edit.setEnabled(false);
                btn_edit.setClickable(false);
            }
        }

    }

    @Override
    public void onERROR(String strError) {
        // Any failure closes the progress dialog and shows the generic server error; strError
        // itself is not shown.
        Utility.hideProgressDialog(getActivity());
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.server_error)).show();
    }

    private void LoadingImagewithPicasso(String ImageURL, final ImageView view) {
        // The progress dialog is shown again for the image load and is closed in both Picasso
        // callbacks.
        Utility.showProgressDialog(getActivity());
        Picasso.with(getActivity())
                .load(ImageURL).into(view
                , new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        Utility.hideProgressDialog(getActivity());
                        // iv_profile is made visible only after the image loads, and on error its
                        // visibility is left as it was.
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        Utility.hideProgressDialog(getActivity());
                    }
                });
    }


    @Override
    public void OnReceiveCode6() {
        btn_edit.setEnabled(false);
        btn_edit.setClickable(false);
        Utility.getInstance().showDialog(getActivity(),
                getActivity().getResources().getString(R.string.app_name),
                Constants.KEY_StatusMsg,
                getResources().getString(R.string.Purchase_TAG),
                getResources().getString(R.string.cancel_TAG),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Purchase opens PurchasePlans_Fragment in the same frame with no
                        // arguments.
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
