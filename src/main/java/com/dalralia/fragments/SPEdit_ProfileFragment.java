/*
 * Shows a service provider's saved profile in an editable form, checks the input and sends it to
 * the server as a profile update. onCreate takes the ProfileModel from the arguments and builds a
 * handler. onCreateView fills the form and, unless the static frmLocation flag is set, asks the
 * server for categories. Server replies reach onSUCCESS, which fills a list and posts a message so
 * the handler rebuilds the matching spinner; picking a category starts a subcategory request the
 * same way. Location choice is shared with other screens through Utility's singleton fields and
 * frmLocation, a new picture arrives through onImageCapture, and submitting runs validate,
 * UpdateSP_Profile and ConvertModelToJSON in that order.
 */
package com.dalralia.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.dalralia.R;
import com.dalralia.ServerRequests.BaseInteractorImpl;
import com.dalralia.activities.MainActivity;
import com.dalralia.adapter.CategoriesSpinner_Adapter;
import com.dalralia.constants.Constants;
import com.dalralia.interfaces.OnImageCapture;
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.model.CategoriesModel;
import com.dalralia.model.Model;
import com.dalralia.model.ProfileModel;
import com.dalralia.model.ServiceModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SPEdit_ProfileFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, OnReceiveResponse, OnImageCapture, OnReceiveCode6 {

    /**
     * Static reference that onDestroy sets back to null.
     */
    public static SPEdit_ProfileFragment mSpEdit_profileFragment;

    private double latitude = 0.0, longitude = 0.0;
    private String TAG = SPEdit_ProfileFragment.class.getSimpleName();
    /**
     * Runs the ServiceModel requests built below; it is given this fragment, whose onSUCCESS and
     * onERROR receive the outcome.
     */
    BaseInteractorImpl iBaseInteractorImpl;
    /**
     * Request body for the profile update, created once in initObjects and refilled on each
     * submit, so a field a later submit does not set keeps its earlier value.
     */
    private Model mModel;
    /**
     * Rebuilds a spinner after a server reply: message 1 rebuilds the category spinner, message 2
     * the subcategory spinner.
     */
    private Handler mHandler;

    EditText et_name, et_email, et_phone1, et_phone2, et_working_hour, et_business_name, et_address, et_location, et_description;
    TextView tv_location;
    ImageView iv_profile, iv_editProfile;
    ToggleButton tbtn_permanentloc;
    Button btn_update;
    LinearLayout ll_parent, ll_location;
    /**
     * locationFLAG says whether the user wants a permanent location; it starts from the saved
     * profile and follows the toggle. addModel says whether setCategorySpinner should put the
     * placeholder at the front of the category list.
     */
    boolean locationFLAG, addModel;

    /**
     * Picture chosen in this session; while it is null the update sends no image data.
     */
    private Bitmap mImageBitmap;
    private String selectedImagePath;
    /**
     * Categories from the server, with a placeholder at index 0, so validate treats spinner
     * position 0 as nothing chosen.
     */
    ArrayList<CategoriesModel> mCategoriesArrayList = new ArrayList<>();
    private CategoriesSpinner_Adapter mAdapter;
    Spinner category_spinner;
    /**
     * Subcategories for the chosen category, also with a single placeholder at index 0.
     */
    ArrayList<CategoriesModel> mSubCategoriesModelArrayList = new ArrayList<>();
    Spinner subcategory_spinner;
    /**
     * Static and reset to false in initObjects; when it is true, onCreateView keeps the lists it
     * has and does not ask for categories again.
     */
    public static boolean frmLocation = false;

    private Uri mCapturedImageURI = null;
    private ProfileModel profileModel;
    /**
     * Name in the user's language and ID of the chosen items, set by the spinner listeners; they
     * stay empty until a real item is picked.
     */
    private String selectedCategory = "", selectedCategoryId = "";
    private String selectedSubcategory = "", selectedSubCategoryId = "";

    public SPEdit_ProfileFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared location state first, so receiveBundle can then set locationcatured
        // from the saved profile.
        initObjects();
        receiveBundle();
        // The handler must exist before any request is sent, because onSUCCESS posts its messages
        // to it.
        setHandler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.sp_edit_profile, container, false);
        initview(mView);
        // After a return from the location screen, the lists still hold their items because the
        // fragment instance and its fields survive, so no new request is needed.
        if (!frmLocation) {
            requestCategories();
        }
        return mView;
    }

    private void initObjects() {
        frmLocation = false;
        // A searched coordinate of 0.0 means no place has been picked, so setProfileData keeps the
        // profile's own coordinates until a search sets them.
        Utility.getInstance().searched_latitude = 0.0;
        Utility.getInstance().searched_longitude = 0.0;
        // True on a fresh fragment, so the first category spinner gets its placeholder.
        addModel = true;
        ((MainActivity) getActivity()).requestPermission();
        iBaseInteractorImpl = new BaseInteractorImpl(this);
        mModel = new Model();
    }

    private void receiveBundle() {
        // The arguments must carry a ProfileModel under "Profile", because setProfileData and both
        // spinners read profileModel without a null check.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            profileModel = (ProfileModel) mBundle.getSerializable("Profile");
            locationFLAG = profileModel.isLatLongPermanent();
            // A profile that already has a permanent location counts as captured, so validate does
            // not ask the user to pick a place again.
            if (profileModel.isLatLongPermanent()) {
                Utility.getInstance().locationcatured = true;
            } else {
                Utility.getInstance().locationcatured = false;
            }
        }
    }

    private void setHandler() {
        // The handler is created in onCreate on the main thread and so uses its looper, which
        // means the spinner rebuilds run on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Hides the progress dialog that the request showed, before the spinner is
                // rebuilt.
                Utility.hideProgressDialog(getActivity());
                if (msg.what == 1) {
                    setCategorySpinner();
                } else if (msg.what == 2) {
                    setSubCategorySpinner();
                }
            }
        };
    }

    private void initview(View mView) {
        ((MainActivity) getActivity()).setToolbar(getResources().getString(R.string.my_profile), View.INVISIBLE, false, View.GONE);

        btn_update = (Button) mView.findViewById(R.id.btn_update);
        btn_update.setOnClickListener(this);
        ll_parent = (LinearLayout) mView.findViewById(R.id.ll_parent);
        ll_parent.setOnClickListener(this);
        ll_location = (LinearLayout) mView.findViewById(R.id.ll_location);
        et_name = (EditText) mView.findViewById(R.id.et_name);
        et_business_name = (EditText) mView.findViewById(R.id.et_business_name);
        et_address = (EditText) mView.findViewById(R.id.et_address);
        tv_location = (TextView) mView.findViewById(R.id.tv_location);
        tv_location.setOnClickListener(this);
        tbtn_permanentloc = (ToggleButton) mView.findViewById(R.id.tbtn_permanentloc);
        tbtn_permanentloc.setOnClickListener(this);
        et_location = (EditText) mView.findViewById(R.id.et_location);
        et_working_hour = (EditText) mView.findViewById(R.id.et_working_hour);
        et_phone1 = (EditText) mView.findViewById(R.id.et_phone1);
        et_phone2 = (EditText) mView.findViewById(R.id.et_phone2);
        et_email = (EditText) mView.findViewById(R.id.et_email);
        et_description = (EditText) mView.findViewById(R.id.et_description);
        iv_profile = (ImageView) mView.findViewById(R.id.iv_profile);
        iv_editProfile = (ImageView) mView.findViewById(R.id.iv_editProfile);
        iv_editProfile.setOnClickListener(this);
        category_spinner = (Spinner) mView.findViewById(R.id.category_spinner);
        category_spinner.setOnTouchListener(this);
        // Builds both spinners before any data has arrived: on a fresh fragment the category
        // spinner holds only its placeholder, and the subcategory spinner gets one if its list is
        // empty.
        setCategorySpinner();
        subcategory_spinner = (Spinner) mView.findViewById(R.id.subcategory_spinner);
        subcategory_spinner.setOnTouchListener(this);
        setSubCategorySpinner();
        // Runs last because it writes into every view found above.
        setProfileData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_parent:
                Utility.HideKeyboardMain(getActivity(), ll_parent);
                break;
            case R.id.iv_editProfile:
                Utility.HideKeyboardMain(getActivity(), iv_editProfile);
                // Gallery access needs storage read permission. On Android M and later it is
                // requested at runtime, and onRequestPermissionsResult opens the picture dialog
                // once code 1 is granted; on older versions the dialog opens straight away.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    else
                        showDialog();
                } else {
                    showDialog();
                }
                break;
            case R.id.btn_update:
                Utility.HideKeyboardMain(getActivity(), btn_update);
                validate();
                break;
            case R.id.tv_location:
                // The category list already has its placeholder, so when this view is rebuilt
                // after the location screen, setCategorySpinner must not add a second one.
                addModel = false;
                Bundle b = new Bundle();
                b.putDouble("Latitude", profileModel.getLatitude());
                b.putDouble("Longitude", profileModel.getLongitude());
                // The location screen is told a permanent location exists if the saved profile has
                // one or the user has already captured one.
                b.putBoolean("permananentLoc", profileModel.isLatLongPermanent() || Utility.getInstance().locationcatured);
                b.putString("servideProviderID", "");
                b.putBoolean("addMarker", true);
                Utility.ShowFragment(new ViewLocationFragment(), R.id.app_framelayout, b, getActivity(), TAG);
                break;
            case R.id.tbtn_permanentloc:
                // The toggle shows or hides the location row and sets locationFLAG, which validate
                // and UpdateSP_Profile read.
                if (tbtn_permanentloc.isChecked()) {
                    ll_location.setVisibility(View.VISIBLE);
                    locationFLAG = true;
                } else {
                    ll_location.setVisibility(View.GONE);
                    locationFLAG = false;
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown, and nothing is sent until
     * every check passes. For example, a name with a category chosen but the subcategory spinner
     * still at its placeholder shows only the subcategory message. At least one phone must be
     * filled, and each filled phone needs at least 10 characters after trimming, so "12345" fails
     * while an empty second phone beside a valid first one passes. Email is checked for emptiness
     * before the description and for its format after it, and a permanent location must have been
     * captured.
     */
    private void validate() {
        if (et_name.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.name_empty)).show();
        } else if (category_spinner.getSelectedItemPosition() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.cat_notSelected)).show();
        } else if (subcategory_spinner.getSelectedItemPosition() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.subcat_notSelected)).show();
        } else if (et_business_name.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.business_empty)).show();
        } else if (et_address.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.address_empty)).show();
        } else if (et_working_hour.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.workingHours_empty)).show();
        } else if (et_phone1.getText().toString().trim().length() == 0 && et_phone2.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.phone_empty)).show();
        } else if (et_phone1.getText().toString().trim().length() != 0 && et_phone1.getText().toString().trim().length() < 10) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.invalid_contact)).show();
        } else if (et_phone2.getText().toString().trim().length() != 0 && et_phone2.getText().toString().trim().length() < 10) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.invalid_contact)).show();
        } else if (et_email.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.email_empty)).show();
        } else if (et_description.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.desc_empty)).show();
        } else if (!Utility.isEmailValid(et_email.getText().toString().trim())) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.invalid_email)).show();
        } else if (locationFLAG && !Utility.getInstance().locationcatured) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.chooseLoc_Alert)).show();
        } else {
            // Internet availability is checked here before the request body is built.
            if (Utility.isInternetAvailable(getActivity())) {
                Utility.showProgressDialog(getActivity());
                UpdateSP_Profile();
            } else
                Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
        }
    }

    private void setProfileData() {
        // getLanguageTypeText picks the English or Arabic text of each field for display.
        et_name.setText(Utility.getInstance().getLanguageTypeText(getActivity(), profileModel.getNameEng(), profileModel.getNameArb()));
        et_email.setText(profileModel.getEmailID());
        // Each non-blank phone is shown; when both are blank, the first field shows the account
        // phone number instead.
        if (profileModel.getPhoneNo1().trim().length() != 0)
            et_phone1.setText(profileModel.getPhoneNo1().trim());
        if (profileModel.getPhoneNo2().trim().length() != 0)
            et_phone2.setText(profileModel.getPhoneNo2().trim());
        if (profileModel.getPhoneNo1().trim().length() == 0 && profileModel.getPhoneNo2().trim().length() == 0)
            et_phone1.setText(profileModel.getPhoneNumber().trim());
        et_address.setText(Utility.getInstance().getLanguageTypeText(getActivity(), profileModel.getAddressEng(), profileModel.getAddressArb()));
        et_business_name.setText(Utility.getInstance().getLanguageTypeText(getActivity(), profileModel.getBusinessNameEng(), profileModel.getBusinessNameArb()));
        et_working_hour.setText(profileModel.getWorkingHours());
        et_description.setText(Utility.getInstance().getLanguageTypeText(getActivity(), profileModel.getAboutMeEng(), profileModel.getAboutMeArb()));
        // An empty picture address skips loading, so the view keeps its layout image.
        if (!profileModel.getProfilePic().equalsIgnoreCase(""))
            LoadingImagewithPicasso(profileModel.getProfilePic(), iv_profile);
        // With a permanent location, the row is shown and reads as captured or blank, depending on
        // the shared locationcatured flag.
        if (locationFLAG) {
            tbtn_permanentloc.setChecked(true);
            ll_location.setVisibility(View.VISIBLE);
            if (Utility.getInstance().locationcatured)
                tv_location.setText(getActivity().getResources().getString(R.string.locCaptured));
            else
                tv_location.setText("");
        } else {
            tbtn_permanentloc.setChecked(false);
            ll_location.setVisibility(View.GONE);
        }

        // Copies the chosen names into the profile field for the user's language (1 meaning
        // English, anything else Arabic), because the spinners match their selection against these
        // profile fields.
        if (!selectedCategory.equalsIgnoreCase("")) {
            if (Utility.GetUserModelData(getActivity()).getLanguageID() == 1)
                profileModel.setCategoryNameEng(selectedCategory);
            else
                profileModel.setCategoryNameArb(selectedCategory);
        }

        if (!selectedSubcategory.equalsIgnoreCase("")) {
            if (Utility.GetUserModelData(getActivity()).getLanguageID() == 1)
                profileModel.setSubCatNameEng(selectedSubcategory);
            else
                profileModel.setSubCatNameArb(selectedSubcategory);
        }

        // A place picked on the location screen replaces the saved coordinates, and with a
        // permanent location these are the values UpdateSP_Profile sends.
        if (Utility.getInstance().searched_latitude != 0.0 && Utility.getInstance().searched_latitude != 0.0) {
            profileModel.setLatitude(Utility.getInstance().searched_latitude);
            profileModel.setLongitude(Utility.getInstance().searched_longitude);
        }
    }

    /**
     * Asks for categories with the user's type, language and ID. Gson serializes the model into
     * both a string body and a JSONObject; a JSONException is only logged, and the reply is
     * handled by onSUCCESS under "GetCategories".
     */
    private void requestCategories() {
        Model model = new Model();
        model.setUserTypeID(Utility.GetUserModelData(getActivity()).getUserTypeID());
        model.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        model.setUserID(Utility.GetUserModelData(getActivity()).getUserId());

        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(model).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(model)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName("GetCategories");
        serviceModel.setIsPost(true);

        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);
        } else {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
        }
    }

    /**
     * Asks for the subcategories of selectedCategoryId in the user's language; the reply reaches
     * onSUCCESS under "GetSubCategories" and is shown through handler message 2.
     */
    private void setSubCategoryModel() {
        CategoriesModel categoriesModel = new CategoriesModel();
        categoriesModel.setCategoryId(selectedCategoryId);
        categoriesModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        categoriesModel.setUserID(Utility.GetUserModelData(getActivity()).getUserId());

        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(categoriesModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(categoriesModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName("GetSubCategories");
        serviceModel.setIsPost(true);

        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);
        } else {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
        }
    }

    /**
     * With a permanent location, the profile's coordinates are sent, which setProfileData has set
     * to the searched ones when a place was chosen; otherwise the device's current position is
     * sent. The cached user model's flag is updated here, before the server has
     * answered. Name, business name, address and description are written only into the field for
     * the current language.
     */
    private void UpdateSP_Profile() {
        mModel.setEmailID(et_email.getText().toString().trim());
        // Password, user ID, type and language come from the cached user model, not from the form.
        mModel.setPassword(Utility.GetUserModelData(getActivity()).getPassword());
        mModel.setUserId(Utility.GetUserModelData(getActivity()).getUserId());
        mModel.setUserTypeID(Utility.GetUserModelData(getActivity()).getUserTypeID());
        mModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        if (locationFLAG) {
            mModel.setLatitude(profileModel.getLatitude());
            mModel.setLongitude(profileModel.getLongitude());
            mModel.setIsLatLongPermanent(true);
            Utility.GetUserModelData(getActivity()).setIsLatLongPermanent(true);
        } else {
            mModel.setLatitude(Utility.getInstance().myCurrentLat);
            mModel.setLongitude(Utility.getInstance().myCurrentLng);
            mModel.setIsLatLongPermanent(false);
            Utility.GetUserModelData(getActivity()).setIsLatLongPermanent(false);
        }
        if (Utility.GetUserModelData(getActivity()).getLanguageID() == 1) {
            mModel.setNameEng(et_name.getText().toString().trim());
        } else {
            mModel.setNameArb(et_name.getText().toString().trim());
        }
        // Category and subcategory values come from the spinner listeners, and validate has
        // already made sure neither spinner is left on its placeholder.
        mModel.setCategoryName(selectedCategory.trim());
        mModel.setCategoryId(selectedCategoryId);
        mModel.setSubCategoryName(selectedSubcategory.trim());
        mModel.setSubCategoryId(selectedSubCategoryId);
        if (Utility.GetUserModelData(getActivity()).getLanguageID() == 1) {
            mModel.setBusinessNameEng(et_business_name.getText().toString().trim());
        } else {
            mModel.setBusinessNameArb(et_business_name.getText().toString().trim());
        }
        if (Utility.GetUserModelData(getActivity()).getLanguageID() == 1) {
            mModel.setAddressEng(et_address.getText().toString().trim());
        } else {
            mModel.setAddressArb(et_address.getText().toString().trim());
        }
        mModel.setWorkingHours(et_working_hour.getText().toString().trim());
        mModel.setPhoneNo1(et_phone1.getText().toString().trim());
        mModel.setPhoneNo2(et_phone2.getText().toString().trim());
        if (Utility.GetUserModelData(getActivity()).getLanguageID() == 1) {
            mModel.setAboutMeEng(et_description.getText().toString().trim());
        } else {
            mModel.setAboutMeArb(et_description.getText().toString().trim());
        }

        // Without a new picture, the image data is null; otherwise Utility turns the bitmap into a
        // string for the request.
        if (mImageBitmap == null) {
            mModel.setImageData(null);
        } else {
            mModel.setImageData(Utility.getInstance().getStringImage(mImageBitmap));
        }

        ConvertModelToJSON();
    }

    /**
     * Serializes mModel into the string body and the JSONObject and posts it as
     * "CustomerUpdateProfile". Internet availability is checked again before sending, and the
     * reply arrives in onSUCCESS.
     */
    private void ConvertModelToJSON() {

        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(mModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(mModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName("CustomerUpdateProfile");
        serviceModel.setIsPost(true);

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

        // The parser reads the reply JSON, and the service name chosen when the request was built
        // decides which branch handles it.
        Parser mParsing = new Parser(serviceModel.getJsonObject(), getActivity(), this);

        if (serviceModel.getServiceName().equals("GetCategories")) {

            try {
                // The old items are cleared first. If the parse yields nothing, no message is sent
                // and the spinner is not rebuilt.
                mCategoriesArrayList.clear();
                if (mParsing.parseCategoriesResponse().size() > 0) {
                    mCategoriesArrayList.addAll(mParsing.parseCategoriesResponse());
                    // The handler runs setCategorySpinner, which adds the placeholder at index 0
                    // while addModel is true.
                    mHandler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (serviceModel.getServiceName().equals("GetSubCategories")) {
            try {
                mSubCategoriesModelArrayList.clear();
                if (mParsing.parseCategoriesResponse().size() > 0) {
                    mSubCategoriesModelArrayList.addAll(mParsing.parseCategoriesResponse());
                    CategoriesModel mModel = new CategoriesModel();
                    mModel.setTitleEng(getActivity().getResources().getString(R.string.sub_cat));
                    // The placeholder goes in here, so setSubCategorySpinner, which adds one only
                    // to an empty list, never adds a second. For example, 3 subcategories give a
                    // list of 4 with the placeholder at 0.
                    mSubCategoriesModelArrayList.add(0, mModel);
                    mHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (serviceModel.getServiceName().equals("CustomerUpdateProfile")) {
            try {
                // Only a successful parse shows the success dialog; its button pops the back stack
                // and leaves this screen.
                if (mParsing.parseSignUpResponse()) {
                    Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.success_updateProfile),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            }).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onERROR(String msg) {
        Utility.hideProgressDialog(getActivity());
        // An error text of exactly "null" (ignoring case) hides the progress dialog but shows no
        // server error.
        if (!msg.equalsIgnoreCase("null"))
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.server_error)).show();
    }

    /**
     * Sets the category adapter and picks the first item whose English title matches the profile's
     * English category name, or whose Arabic title matches its Arabic name, ignoring case and
     * skipping empty profile names. With no match, the spinner stays on its default position; with
     * only the placeholder, position 0 is set.
     */
    private void setCategorySpinner() {
        if (addModel) {
            CategoriesModel mModel = new CategoriesModel();
            mModel.setTitleEng(getActivity().getResources().getString(R.string.category));
            mCategoriesArrayList.add(0, mModel);
        }
        if (mCategoriesArrayList != null) {
            mAdapter = new CategoriesSpinner_Adapter(getActivity(), R.layout.spinner_row, mCategoriesArrayList);
            category_spinner.setAdapter(mAdapter);
            if (mCategoriesArrayList.size() > 1) {
                for (int i = 0; i < mCategoriesArrayList.size(); i++) {
                    if (!profileModel.getCategoryNameEng().equalsIgnoreCase("") && mCategoriesArrayList.get(i).getTitleEng().equalsIgnoreCase(profileModel.getCategoryNameEng()) ||
                            !profileModel.getCategoryNameArb().equalsIgnoreCase("") && mCategoriesArrayList.get(i).getTitleArb().equalsIgnoreCase(profileModel.getCategoryNameArb())) {
                        category_spinner.setSelection(i);
                        break;
                    }
                }
            } else
                category_spinner.setSelection(0);

            category_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Selections are ignored while the list holds only the placeholder. Otherwise
                    // the chosen title in the user's language and its ID are stored, and a
                    // subcategory request is sent unless the title is empty or is the category
                    // placeholder text.
                    if (mCategoriesArrayList.size() > 1) {
                        if (Utility.GetUserModelData(getActivity()).getLanguageID() == 1)
                            selectedCategory = mCategoriesArrayList.get(arg2).getTitleEng();
                        else
                            selectedCategory = mCategoriesArrayList.get(arg2).getTitleArb();
                        selectedCategoryId = mCategoriesArrayList.get(arg2).getID();
                        if (!selectedCategory.equalsIgnoreCase("") && !selectedCategory.equalsIgnoreCase(getResources().getString(R.string.category)))
                            setSubCategoryModel();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }

    /**
     * Works like setCategorySpinner for subcategories, adding the placeholder only when the list
     * is empty and matching the profile's subcategory names to restore the saved choice.
     */
    private void setSubCategorySpinner() {
        if (mSubCategoriesModelArrayList.size() == 0) {
            CategoriesModel mModel = new CategoriesModel();
            mModel.setTitleEng(getActivity().getResources().getString(R.string.sub_cat));
            mSubCategoriesModelArrayList.add(0, mModel);
        }
        if (mSubCategoriesModelArrayList != null) {
            mAdapter = new CategoriesSpinner_Adapter(getActivity(), R.layout.spinner_row, mSubCategoriesModelArrayList);
            subcategory_spinner.setAdapter(mAdapter);
            if (mSubCategoriesModelArrayList.size() > 1) {
                for (int i = 0; i < mSubCategoriesModelArrayList.size(); i++) {
                    if (!profileModel.getSubCatNameEng().equalsIgnoreCase("") && mSubCategoriesModelArrayList.get(i).getTitleEng().equalsIgnoreCase(profileModel.getSubCatNameEng()) ||
                            !profileModel.getSubCatNameArb().equalsIgnoreCase("") && mSubCategoriesModelArrayList.get(i).getTitleArb().equalsIgnoreCase(profileModel.getSubCatNameArb())) {
                        subcategory_spinner.setSelection(i);
                        break;
                    }
                }
            } else
                subcategory_spinner.setSelection(0);

            subcategory_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Stores the title and ID of a real subcategory once the list holds more than
                    // the placeholder; this selection sends no request.
                    if (mSubCategoriesModelArrayList.size() > 1) {
                        if (Utility.GetUserModelData(getActivity()).getLanguageID() == 1)
                            selectedSubcategory = mSubCategoriesModelArrayList.get(arg2).getTitleEng();
                        else
                            selectedSubcategory = mSubCategoriesModelArrayList.get(arg2).getTitleArb();
                        selectedSubCategoryId = mSubCategoriesModelArrayList.get(arg2).getID();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }

    /**
     * Offers the gallery, which goes through MainActivity, or the camera, which goes through
     * Utility. The picked image comes back through onImageCapture.
     */
    private void showDialog() {
        Utility.getInstance().showDialog(getActivity(), getResources().getString(R.string.app_name), getResources().getString(R.string.option),
                getResources().getString(R.string.TAG_Gallery_open), getResources().getString(R.string.TAG_Camera_open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).takeImageFromDevice();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.CaptureImageViaCamera(getActivity());
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onImageCapture(Intent data, int requestCode) {
        // Request code 1 carries a content URI from the gallery, which is turned into a file path
        // and loaded; code 2 means a camera capture. Any other code is ignored.
        if (requestCode == 1) {
            if (data != null && (data.getData() != null)) {
                mCapturedImageURI = data.getData();
                if (mCapturedImageURI != null)
                    manipulateImage(Utility.getMediaPathFromUri(getActivity(), mCapturedImageURI));
            }

        } else if (requestCode == 2)
            onImageCapturedfrmCamera();
    }

    private void onImageCapturedfrmCamera() {
        // The camera result is read from Utility's static URI, and the preview changes only if a
        // bitmap is produced.
        mCapturedImageURI = Utility.mCapturedImageURI;
        if (mCapturedImageURI != null)
            mImageBitmap = Utility.getInstance().setImageCaptured(getActivity(), mImageBitmap, selectedImagePath);

        if (mImageBitmap != null)
            iv_profile.setImageBitmap(mImageBitmap);
    }

    /**
     * The path must be non-empty and point to an existing file; the file is then loaded with 300
     * and 300 as the target size and becomes the picture sent on the next update.
     */
    private void manipulateImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.exists()) {
                selectedImagePath = path;
                mImageBitmap = Utility.getBitmapResized(selectedImagePath, 300, 300);
                iv_profile.setImageBitmap(mImageBitmap);
            }
        }
    }

    /**
     * A progress dialog covers the load and is hidden on success or error; the view is made
     * visible only on success.
     */
    private void LoadingImagewithPicasso(String url, final ImageView imageView) {
        Utility.showProgressDialog(getActivity());
        Picasso.with(getActivity())
                .load(url)
                .into(imageView, new com.squareup.picasso.Callback() {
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // The dialog opens only if the first result is granted; a denial does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showDialog();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSpEdit_profileFragment = null;
    }

    @Override
    public void OnReceiveCode6() {
        // Shows the status message stored in Constants.KEY_StatusMsg; the purchase button opens
        // the plans screen and the cancel button only dismisses the dialog.
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), Constants.KEY_StatusMsg, getResources()
                        .getString(R.string.Purchase_TAG),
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
