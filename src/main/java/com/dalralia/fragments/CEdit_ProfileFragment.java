package com.dalralia.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.dalralia.R;
import com.dalralia.ServerRequests.BaseInteractorImpl;
import com.dalralia.activities.MainActivity;
import com.dalralia.constants.Constants;
import com.dalralia.interfaces.OnImageCapture;
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.model.Model;
import com.dalralia.model.ProfileModel;
import com.dalralia.model.ServiceModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The consumer's profile editor: name, address, phone, email and picture. Opened from
 * ProfileFragment with the loaded ProfileModel under "Profile"; saves through
 * "CustomerUpdateProfile" like SPEdit_ProfileFragment, the provider's editor.
 */
public class CEdit_ProfileFragment extends Fragment implements View.OnClickListener, OnReceiveResponse, OnImageCapture, OnReceiveCode6 {

    private String TAG = CEdit_ProfileFragment.class.getSimpleName();
    BaseInteractorImpl iBaseInteractorImpl;
    private Model mModel;

    EditText et_name, et_address, et_phone1, et_email;
    ImageView iv_profile, iv_editProfile;
    Button btn_update;
    LinearLayout ll_parent;

    private Bitmap mImageBitmap;
    private String selectedImagePath;
    private Uri mCapturedImageURI = null;
    private ProfileModel profileModel;

    public CEdit_ProfileFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initObjects();
        receiveBundle();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.cedit_profile, container, false);
        initview(mView);
        return mView;
    }

    /**
     * The location permission is asked for because the update sends the device's position.
     */
    private void initObjects() {
        ((MainActivity) getActivity()).requestPermission();
        iBaseInteractorImpl = new BaseInteractorImpl(this);
        mModel = new Model();
    }

    private void receiveBundle() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            profileModel = (ProfileModel) mBundle.getSerializable("Profile");
        }
    }

    private void initview(View mView) {
        ((MainActivity) getActivity()).setToolbar(getResources().getString(R.string.my_profile), View.INVISIBLE, false, View.GONE);

        btn_update = (Button) mView.findViewById(R.id.btn_update);
        btn_update.setOnClickListener(this);
        ll_parent = (LinearLayout) mView.findViewById(R.id.ll_parent);
        ll_parent.setOnClickListener(this);
        et_name = (EditText) mView.findViewById(R.id.et_name);
        et_address = (EditText) mView.findViewById(R.id.et_address);
        et_phone1 = (EditText) mView.findViewById(R.id.et_phone1);
        et_email = (EditText) mView.findViewById(R.id.et_email);
        iv_profile = (ImageView) mView.findViewById(R.id.iv_profile);
        iv_editProfile = (ImageView) mView.findViewById(R.id.iv_editProfile);
        iv_editProfile.setOnClickListener(this);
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
        }
    }

    /**
     * Same checks and messages as the provider editor, for the fields a consumer has; only the
     * first failure is shown. The phone is required and needs at least 10 characters after
     * trimming.
     */
    private void validate() {
        if (et_name.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.name_empty)).show();
        } else if (et_address.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.address_empty)).show();
        } else if (et_phone1.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.phone_empty)).show();
        } else if (et_phone1.getText().toString().trim().length() < 10) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.invalid_contact)).show();
        } else if (et_email.getText().toString().trim().length() == 0) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.email_empty)).show();
        } else if (!Utility.isEmailValid(et_email.getText().toString().trim())) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.invalid_email)).show();
        } else {
            UpdateC_Profile();
        }
    }

    /**
     * Name and address are shown in the current language, as ProfileFragment shows them. A
     * picture picked on this screen is kept when the view is created again; otherwise the stored
     * picture is loaded, if there is one.
     */
    private void setProfileData() {
        et_name.setText(Utility.getInstance().getLanguageTypeText(getActivity(), profileModel.getNameEng(), profileModel.getNameArb()));
        et_address.setText(Utility.getInstance().getLanguageTypeText(getActivity(), profileModel.getAddressEng(), profileModel.getAddressArb()));
        et_phone1.setText(profileModel.getPhoneNumber().trim());
        et_email.setText(profileModel.getEmailID());
        if (mImageBitmap != null)
            iv_profile.setImageBitmap(mImageBitmap);
        else if (!profileModel.getProfilePic().equalsIgnoreCase(""))
            LoadingImagewithPicasso(profileModel.getProfilePic(), iv_profile);
    }

    /**
     * Name and address are written only into the field of the current language. The position
     * sent is the device's current one.
     */
    private void UpdateC_Profile() {
        mModel.setEmailID(et_email.getText().toString().trim());
        mModel.setPassword(Utility.GetUserModelData(getActivity()).getPassword());
        mModel.setUserId(Utility.GetUserModelData(getActivity()).getUserId());
        mModel.setUserTypeID(Utility.GetUserModelData(getActivity()).getUserTypeID());
        mModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        mModel.setLatitude(Utility.getInstance().myCurrentLat);
        mModel.setLongitude(Utility.getInstance().myCurrentLng);
        if (Utility.GetUserModelData(getActivity()).getLanguageID() == 1) {
            mModel.setNameEng(et_name.getText().toString().trim());
            mModel.setAddressEng(et_address.getText().toString().trim());
        } else {
            mModel.setNameArb(et_name.getText().toString().trim());
            mModel.setAddressArb(et_address.getText().toString().trim());
        }
        mModel.setPhoneNo1(et_phone1.getText().toString().trim());

        // Null (left out of the JSON) when no new picture was picked on this screen.
        if (mImageBitmap == null) {
            mModel.setImageData(null);
        } else {
            mModel.setImageData(Utility.getInstance().getStringImage(mImageBitmap));
        }

        ConvertModelToJSON();
    }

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

    /**
     * On success, confirming the dialog returns to ProfileFragment, which requests the profile
     * again.
     */
    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        Utility.hideProgressDialog(getActivity());

        Parser mParsing = new Parser(serviceModel.getJsonObject(), getActivity(), this);
        if (serviceModel.getServiceName().equals("CustomerUpdateProfile")) {
            try {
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
        if (!msg.equalsIgnoreCase("null"))
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.server_error)).show();
    }

    /**
     * The first button opens the gallery through MainActivity and the second opens the camera;
     * both results come back through onImageCapture.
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

    /**
     * Request code 1 is a gallery pick, whose URI is resolved to a file path. Request code 2 is
     * a camera shot, whose URI is held in Utility.mCapturedImageURI.
     */
    @Override
    public void onImageCapture(Intent data, int requestCode) {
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
        mCapturedImageURI = Utility.mCapturedImageURI;
        if (mCapturedImageURI != null)
            mImageBitmap = Utility.getInstance().setImageCaptured(getActivity(), mImageBitmap, selectedImagePath);

        if (mImageBitmap != null)
            iv_profile.setImageBitmap(mImageBitmap);
    }

    /**
     * An empty path or a file that no longer exists keeps the previous bitmap.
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

    /**
     * Request code 1 matches the storage permission request made when the edit-picture icon is
     * tapped. The picker opens only if it was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showDialog();
                }
                break;
        }
    }

    @Override
    public void OnReceiveCode6() {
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
