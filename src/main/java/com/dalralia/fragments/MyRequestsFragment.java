/*
 * Lists the signed-in user's job requests in two tabs, "Active" and "history", and lets the user
 * act on each row. Requests are built by serializing a model with Gson into a ServiceModel tagged
 * with a service name and sent through BaseInteractorImpl. Replies arrive in onSUCCESS, which
 * picks its branch by that name and posts to mHandler to rebind or shrink the list. The
 * RequestType field is shared state: it is sent with each "Getjobs" fetch, handed to the adapter,
 * turns swiping on or off and decides what each row button does. clickedPosition carries the row
 * chosen by a click or swipe over to the later removal, and PhoneNumber holds a number until call
 * permission is granted.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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
import com.dalralia.adapter.MyRequests_Adapter;
import com.dalralia.constants.Constants;
import com.dalralia.constants.SharedPreferences;
import com.dalralia.interfaces.OnOpenDialer;
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.interfaces.On_RecycleViewClciked;
import com.dalralia.model.MyRequestsModel;
import com.dalralia.model.ReceivedJobsModel;
import com.dalralia.model.ServiceModel;
import com.dalralia.model.ServiceProviderModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own button listener, server-response callback, row-click listener, dialer callback
 * and status-code callback, so each of these interfaces is implemented here.
 */
public class MyRequestsFragment extends Fragment implements View.OnClickListener, OnReceiveResponse, On_RecycleViewClciked, OnOpenDialer, OnReceiveCode6 {
    /**
     * Passed as the tag to Utility.ShowFragment and Utility.debug.
     */
    private String TAG = "MyRequestsFragment";
    private RecyclerView rv_container;
    /**
     * One instance is reused for both "Getjobs" and "HistoryDelete". Its fields are never reset,
     * so values set for one call are still present when the other is serialized.
     */
    ServiceProviderModel serviceProviderModel;
    BaseInteractorImpl iBaseInteractorImpl;
    Button btn_recent, btn_history;
    RecyclerView.Adapter mAdapter;
    /**
     * The adapter is built over this same list object, so clear and addAll change what is drawn
     * once the adapter is notified or rebuilt.
     */
    ArrayList<MyRequestsModel> mMyRequestsModelArrayList = new ArrayList<>();
    private RecyclerView.LayoutManager mLayoutManager;
    SharedPreferences mSharedPreferences;
    /**
     * Read by initview to pick which tab to bind when the view is created again.
     */
    boolean isRecent;
    private LinearLayout ll_header;
    private TextView errorMsg;
    /**
     * Holds "Active" or "history". Every check compares it ignoring case.
     */
    private String RequestType = "Active";
    Handler mHandler;
    /**
     * Index of the row being acted on. It is set on a row click or a confirmed swipe, and handler
     * message 2 removes this index.
     */
    private int clickedPosition;
    private String reqAction;
    On_RecycleViewClciked iemClickLisetner;
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback;
    ItemTouchHelper itemTouchHelper;
    OnOpenDialer mOnOpenDialer;
    /**
     * Number held while the CALL_PHONE permission request is pending, then read in
     * onRequestPermissionsResult.
     */
    private String PhoneNumber = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initObjects must run first because the fetch uses serviceProviderModel and
        // iBaseInteractorImpl, which it creates.
        initObjects();
        request_myRequestsAPI();
        setHandler();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // base_recy_view supplies the list, the two tab buttons, their header and the empty-state
        // text.
        View mView = inflater.inflate(R.layout.base_recy_view, container, false);
        initview(mView);
        return mView;
    }

    private void initObjects() {
        mSharedPreferences = new SharedPreferences(getActivity(), null);
        // The flag defaults to false when it has never been stored, so MainActivity is asked for
        // permission. The fetch still reads whatever lat/lng Utility holds at that moment.
        if (!mSharedPreferences.getBooleanValue("IsLatLongPermanent", false)) {
            ((MainActivity) getActivity()).requestPermission();
        }
        isRecent = true;
        serviceProviderModel = new ServiceProviderModel();
        iBaseInteractorImpl = new BaseInteractorImpl(this);
        RequestType = "Active";
        iemClickLisetner = this;
        mOnOpenDialer = this;
    }

    private void setHandler() {
        // Created with no Looper argument, so it uses the looper of the thread running onCreate.
        // handleMessage therefore runs there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Utility.hideProgressDialog(getActivity());
                // Message 1: the list is already filled, so a new adapter is bound to it with the
                // current RequestType.
                if (msg.what == 1) {
                    mAdapter = new MyRequests_Adapter(getActivity(), mMyRequestsModelArrayList, RequestType, iemClickLisetner);
                    rv_container.setAdapter(mAdapter);
                } else if (msg.what == 2) {
                    // Message 2: drops the acted-on row and rebinds. With 3 rows and
                    // clickedPosition 1, the middle row goes and 2 remain. When the last row goes,
                    // the list is hidden and the generic no-records text is shown.
                    mMyRequestsModelArrayList.remove(clickedPosition);
                    mAdapter = new MyRequests_Adapter(getActivity(), mMyRequestsModelArrayList, RequestType, iemClickLisetner);
                    rv_container.setAdapter(mAdapter);
                    if (mMyRequestsModelArrayList.size() == 0) {
                        rv_container.setVisibility(View.GONE);
                        errorMsg.setVisibility(View.VISIBLE);
                        errorMsg.setText(getContext().getString(R.string.error_record));
                    }
                }
            }
        };
    }

    /**
     * Sets the toolbar title, wires both tab buttons, binds the adapter for the current tab and
     * attaches swipe handling. It runs again every time the view is recreated.
     */
    private void initview(View mView) {
        ((MainActivity) getActivity()).setToolbar(getResources().getString(R.string.my_request), View.INVISIBLE, false, View.GONE);

        rv_container = (RecyclerView) mView.findViewById(R.id.rv_container);
        btn_recent = (Button) mView.findViewById(R.id.btn_recent);
        btn_recent.setOnClickListener(this);
        btn_history = (Button) mView.findViewById(R.id.btn_history);
        btn_history.setOnClickListener(this);
        ll_header = (LinearLayout) mView.findViewById(R.id.ll_header);
        // Makes the tab header visible, since it is shown here on purpose.
        ll_header.setVisibility(View.VISIBLE);
        errorMsg = (TextView) mView.findViewById(R.id.errorMsg);

        mLayoutManager = new LinearLayoutManager(getActivity());
        rv_container.setLayoutManager(mLayoutManager);
        // RequestType is restored from isRecent, so a recreated view keeps the tab the user last
        // chose. The two branches differ only in that value.
        if (isRecent) {
            RequestType = "Active";
            mAdapter = new MyRequests_Adapter(getActivity(), mMyRequestsModelArrayList, RequestType, iemClickLisetner);
            rv_container.setAdapter(mAdapter);
        } else {
            RequestType = "history";
            mAdapter = new MyRequests_Adapter(getActivity(), mMyRequestsModelArrayList, RequestType, iemClickLisetner);
            rv_container.setAdapter(mAdapter);
        }
        // This must follow the lookup of rv_container, because the touch helper attaches to it.
        setSwipeToDelete();
    }

    @Override
    public void onClick(View v) {
        // RequestType is set before the fetch because request_myRequestsAPI sends it and the later
        // adapter bind uses it. The other tab's rows go at once, so a fetch that fails leaves none
        // to be acted on in the new tab's mode.
        mMyRequestsModelArrayList.clear();
        mAdapter.notifyDataSetChanged();
        switch (v.getId()) {
            case R.id.btn_recent:
                isRecent = true;
                RequestType = "Active";
                request_myRequestsAPI();
                break;
            case R.id.btn_history:
                isRecent = false;
                RequestType = "history";
                request_myRequestsAPI();
                break;
        }
    }

    /**
     * Fills the shared model with the user's language and id, the current location from the
     * Utility singleton and the tab's RequestType, then posts it as "Getjobs".
     */
    private void request_myRequestsAPI() {
        serviceProviderModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        serviceProviderModel.setUserId(Utility.GetUserModelData(getActivity()).getUserId());
        serviceProviderModel.setLatitude(Utility.getInstance().myCurrentLat);
        serviceProviderModel.setLongitude(Utility.getInstance().myCurrentLng);
        serviceProviderModel.setRequestType(RequestType);
        ConvertModelToJSON("Getjobs");
    }

    /**
     * Sends the swiped row's JobID as "HistoryDelete". The reply goes through the same success
     * branch as complete or cancel and removes clickedPosition.
     */
    private void setPostParam_DeleteHistory(int position) {
        serviceProviderModel.setJobID(mMyRequestsModelArrayList.get(position).getJobID());
        serviceProviderModel.setUserID(Utility.GetUserModelData(getActivity()).getUserId());
        serviceProviderModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        ConvertModelToJSON("HistoryDelete");
    }

    /**
     * Builds a fresh ReceivedJobsModel for one row. reqType is "4" from the ll_top dialog or "5"
     * from the ll_bottom dialog, and the model is posted under reqAPI.
     */
    private void request_CompleteCancel(String reqType, int pos, String reqAPI) {
        ReceivedJobsModel mModel = new ReceivedJobsModel();
        mModel.setJobID(mMyRequestsModelArrayList.get(pos).getJobID());
        mModel.setUserId(Utility.GetUserModelData(getActivity()).getUserId());
        mModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        mModel.setRequestType(reqType);
        ConvertModelToJSON(mModel, reqAPI);
    }

    /**
     * The model is serialized twice, once into the raw body string and once into a JSONObject. A
     * JSONException is only printed, so the request still goes out without the object. The service
     * name set here is the key onSUCCESS switches on.
     */
    private void ConvertModelToJSON(String API) {
        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        // toJson already returns a String, so toString changes nothing.
        serviceModel.setServiceRequestBody(gson.toJson(serviceProviderModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(serviceProviderModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName(API);
        serviceModel.setIsPost(true);

        // The progress dialog is shown only when a request is really sent. onSUCCESS or onERROR
        // hides it. When offline, a message is shown and nothing is sent.
        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);
        } else {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name),
                    getActivity().getString(R.string.InternetConnectionMessage)).show();
        }
    }

    /**
     * Same flow as the other overload, but for a ReceivedJobsModel, and it also writes the JSON to
     * the debug log.
     */
    private void ConvertModelToJSON(ReceivedJobsModel mModel, String API) {
        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        Utility.debug(1, "mServiceProviderModel values=" + gson.toJson(mModel).toString(), TAG);
        serviceModel.setServiceRequestBody(gson.toJson(mModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(mModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName(API);
        serviceModel.setIsPost(true);

        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);
        } else {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name),
                    getActivity().getString(R.string.InternetConnectionMessage)).show();
        }
    }

    private void setSwipeToDelete() {
        // Drag flags 0 and swipe flag LEFT: rows cannot be dragged and can be swiped only
        // leftward.
        simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Returning 0 turns swiping off in the Active tab, so only history rows can be
                // swiped away.
                if (RequestType.equalsIgnoreCase("Active")) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The position is read now, before the dialog, so the confirm handler deletes the
                // row that was swiped.
                final int position = viewHolder.getLayoutPosition();
                Utility.getInstance().showDialog(getActivity(), getResources().getString(R.string.app_name)
                        , getResources().getString(R.string.deletehistory_cnf), getResources().getString(R.string.confirm),
                        getResources().getString(R.string.cancel_TAG),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // clickedPosition is set only on confirm, so cancelling leaves the
                                // earlier value untouched.
                                clickedPosition = position;
                                setPostParam_DeleteHistory(position);
                                // The swiped row is drawn back in place; handler message 2 removes
                                // it once the server confirms, and it stays if the delete fails.
                                mAdapter.notifyDataSetChanged();

                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Redraws the list so the swiped row slides back, because nothing
                                // was deleted.
                                mAdapter.notifyDataSetChanged();
                            }
                        }).show();
            }
        };

        itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(rv_container);
    }

    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        // The Parser is given the reply's JSONObject, the activity and this fragment.
        Utility.hideProgressDialog(getActivity());
        Parser mParsing = new Parser(serviceModel.getJsonObject(), getActivity(), this);
        // The name is the one ConvertModelToJSON set on the outgoing request.
        if (serviceModel.getServiceName().equals("Getjobs")) {
            try {
                // Cleared first, so old rows are gone even when the reply is empty or parsing
                // throws.
                mMyRequestsModelArrayList.clear();
                // The response is parsed twice, once to test its size and once to fill the list.
                // Only a non-empty result shows the list and triggers the rebind through message
                // 1.
                if (mParsing.parseMyRrequestsResponse().size() > 0) {
                    errorMsg.setVisibility(View.GONE);
                    rv_container.setVisibility(View.VISIBLE);
                    mMyRequestsModelArrayList.addAll(mParsing.parseMyRrequestsResponse());
                    mHandler.sendEmptyMessage(1);

                } else {
                    rv_container.setVisibility(View.GONE);
                    errorMsg.setVisibility(View.VISIBLE);
                    // The static status message is compared with the literal text "null". In that
                    // case the generic no-records text is used, and otherwise the message itself
                    // is shown.
                    if (Constants.KEY_StatusMsg.equalsIgnoreCase("null"))
                        errorMsg.setText(getContext().getString(R.string.error_record));
                    else
                        errorMsg.setText(Constants.KEY_StatusMsg);
                }
            } catch (Exception mException) {
                // Any exception while parsing shows the generic no-records text in place of the
                // list.
                rv_container.setVisibility(View.GONE);
                errorMsg.setVisibility(View.VISIBLE);
                errorMsg.setText(getContext().getString(R.string.error_record));
                mException.printStackTrace();
            }
        } else if (serviceModel.getServiceName().equals("GetUserJobResponse") || serviceModel.getServiceName().equals("HistoryDelete")) {
            if (mParsing.parseSignUpResponse()) {
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * error_msg is ignored, and the same generic server-error dialog appears for every failure.
     */
    @Override
    public void onERROR(String error_msg) {
        Utility.hideProgressDialog(getActivity());
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name),
                getActivity().getResources().getString(R.string.server_error)).show();
    }

    @Override
    public void recyclerViewListClicked(View v, int Position, int type) {
        clickedPosition = Position;
        switch (v.getId()) {
            // Tapping the row body opens the provider's profile with sendRequest set to false.
            case R.id.ll_myReq:
                Bundle b = new Bundle();
                b.putString("serviceProviderID", mMyRequestsModelArrayList.get(Position).getProviderId());
                b.putBoolean("sendRequest", false);
                Utility.ShowFragment(new ServiceProvider_ProfileFragment(), R.id.app_framelayout, b, getActivity(), TAG);
                break;
            // In the Active tab, ll_top asks to confirm, then sends action "4". In the history tab
            // it opens a chat with the provider instead.
            case R.id.ll_top:
                reqAction = "4";
                if (RequestType.equalsIgnoreCase("Active")) {
                    Utility.getInstance().showDialog(getActivity(), getResources().getString(R.string.app_name)
                            , getResources().getString(R.string.complete_cnf), getResources().getString(R.string.confirm),
                            getResources().getString(R.string.cancel_TAG),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    request_CompleteCancel("4", clickedPosition, "GetUserJobResponse");
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else if (RequestType.equalsIgnoreCase("history")) {
                    Bundle b1 = new Bundle();
                    b1.putString("SENDERID", mMyRequestsModelArrayList.get(Position).getProviderId());
                    // getLanguageTypeText is given both the Eng and Arb name fields and returns
                    // the one passed as SENDERNAME.
                    b1.putString("SENDERNAME", Utility.getInstance().
                            getLanguageTypeText(getActivity(), mMyRequestsModelArrayList.get(Position).getProviderNameEng(), mMyRequestsModelArrayList.get(Position).getProviderNameArb()));
                    b1.putString("SENDER_PHOTO", mMyRequestsModelArrayList.get(Position).getProfilePicture());
                    Utility.ShowFragment(new ChatFragment(), R.id.app_framelayout, b1, getActivity(), TAG);
                }
                break;
            // In the Active tab, ll_bottom asks to confirm, then sends action "5". In the history
            // tab it starts a phone call instead.
            case R.id.ll_bottom:
                reqAction = "5";
                if (RequestType.equalsIgnoreCase("Active")) {
                    Utility.getInstance().showDialog(getActivity(), getResources().getString(R.string.app_name)
                            , getResources().getString(R.string.cancel_cnf), getResources().getString(R.string.confirm),
                            getResources().getString(R.string.cancel_TAG),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    request_CompleteCancel("5", clickedPosition, "GetUserJobResponse");
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else if (RequestType.equalsIgnoreCase("history")) {
                    // When both trimmed numbers are non-empty, the user picks one in a dialog that
                    // calls back setOnOpenDialer. When only one is present it is dialled directly.
                    // When both are blank, no branch places a call.
                    if (mMyRequestsModelArrayList.get(Position).getPhoneNumber1().trim().length() != 0 && mMyRequestsModelArrayList.get(Position).getPhoneNumber2().trim().length() != 0) {
                        Utility.getInstance().showDialerDialog(getActivity(),
                                mMyRequestsModelArrayList.get(Position).getPhoneNumber1().trim(), mMyRequestsModelArrayList.get(Position).getPhoneNumber2().trim(), mOnOpenDialer);


                    } else if (mMyRequestsModelArrayList.get(Position).getPhoneNumber1().trim().length() != 0) {
                        openDialer(mMyRequestsModelArrayList.get(Position).getPhoneNumber1().trim());

                    } else if (mMyRequestsModelArrayList.get(Position).getPhoneNumber2().trim().length() != 0) {
                        openDialer(mMyRequestsModelArrayList.get(Position).getPhoneNumber2().trim());

                    } else if (mMyRequestsModelArrayList.get(Position).getPhoneNumber1().trim().length() != 0)
                        openDialer(mMyRequestsModelArrayList.get(Position).getPhoneNumber1().trim());
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (PhoneNumber.trim().length() != 0) {
                        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PhoneNumber));
                        startActivity(i);
                    }
                }
                return;
        }
    }

    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE. Without the permission, the
     * number is stored and the call waits for onRequestPermissionsResult. With it, a blank number
     * is ignored.
     */
    public void openDialer(String ph_number) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions is used, so the result is delivered to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                    1);

            PhoneNumber = ph_number;
        } else {
            if (ph_number.trim().length() != 0) {
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ph_number));
                startActivity(i);
            }
        }
    }

    @Override
    public void setOnOpenDialer(String number) {
        openDialer(number);
    }

    @Override
    public void OnReceiveCode6() {
        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name),
                Constants.KEY_StatusMsg, getResources().getString(R.string.Purchase_TAG), getResources().getString(R.string.cancel_TAG), new DialogInterface.OnClickListener() {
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
