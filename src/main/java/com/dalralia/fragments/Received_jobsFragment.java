/*
 * Shows the signed-in user's received jobs in a list with two tabs, active and history. On that
 * list the user can accept or reject active jobs, delete history entries by swiping left, call or
 * chat with the consumer, or open the consumer's profile. Every server call goes through one of
 * two ConvertModelToJSON overloads, which post a Gson-serialized model through BaseInteractorImpl;
 * replies come back in onSUCCESS or onERROR and are dispatched by service name. Row changes after
 * a successful action are applied in the Handler, which reads the shared fields reqAction and
 * clickedPosition, so these must be set before the request goes out. RequestType and isRecent hold
 * the current tab and decide both the fetch parameter and the adapter mode.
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
import com.dalralia.adapter.RecvJobs_Adapter;
import com.dalralia.constants.Constants;
import com.dalralia.constants.SharedPreferences;
import com.dalralia.interfaces.OnOpenDialer;
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.interfaces.On_RecycleViewClciked;
import com.dalralia.model.ReceivedJobsModel;
import com.dalralia.model.ServiceModel;
import com.dalralia.model.ServiceProviderModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, server-response, row-click, dialer and code-6 callback; initObjects
 * stores this in iemClickLisetner and mOnOpenDialer for use by the adapters and dialogs.
 */
public class Received_jobsFragment extends Fragment implements View.OnClickListener,
        OnReceiveResponse, On_RecycleViewClciked, OnOpenDialer, OnReceiveCode6 {
    View mView;
    RecyclerView rv_container;
    Button btn_recent, btn_history;
    LinearLayout ll_header;
    private String TAG = "Received_jobsFragment";
    /**
     * Either "Active" or "history"; sent as the fetch's request type, passed to each new adapter,
     * and checked by the swipe callback to allow swiping only outside "Active".
     */
    private String RequestType = "Active";
    BaseInteractorImpl iBaseInteractorImpl;
    /**
     * True for the active tab; it is always set together with RequestType.
     */
    boolean isRecent;
    SharedPreferences mSharedPreferences;
    private RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    On_RecycleViewClciked iemClickLisetner;
    /**
     * Single list shared by every adapter built here; fetches clear and refill it, and the handler
     * removes or edits rows in it by clickedPosition.
     */
    ArrayList<ReceivedJobsModel> mReceivedJobsModelArrayList = new ArrayList<>();
    private Handler mHandler;
    /**
     * Code of the pending action: "2" or "3" is set by row taps, and "4" is set when a history
     * delete succeeds; the handler reads it to choose between removing and updating a row.
     */
    private String reqAction;
    /**
     * Index into the list of the row the pending action applies to; set on tap or on delete
     * confirmation, and read by the handler and the permission callback.
     */
    int clickedPosition;
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback;
    ItemTouchHelper itemTouchHelper;
    TextView errorMsg;
    OnOpenDialer mOnOpenDialer;
    private String PhoneNumber = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initObjects creates the interactor that setReceiveJobs uses, and
        // receiveBundle sets RequestType before the fetch reads it.
        initObjects();
        receiveBundle();
        setReceiveJobs();
        // The handler is built after the first fetch is sent; onSUCCESS posts to it, so it must
        // exist before a reply is handled.
        setHandler();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold the list, the two tab buttons, the header and the error text that
        // initview looks up.
        mView = inflater.inflate(R.layout.base_recy_view, container, false);
        initview(mView);
        return mView;
    }

    private void initObjects() {
        mSharedPreferences = new SharedPreferences(getActivity(), null);
        // When the stored flag IsLatLongPermanent is false, the host is asked for permission; the
        // cast requires the fragment to be hosted by MainActivity.
        if (!mSharedPreferences.getBooleanValue("IsLatLongPermanent", false)) {

            ((MainActivity) getActivity()).requestPermission();

        }
        iBaseInteractorImpl = new BaseInteractorImpl(this);
        // These defaults are overwritten by receiveBundle right after.
        RequestType = "Active";
        isRecent = true;
        iemClickLisetner = this;
        mOnOpenDialer = this;
    }

    private void receiveBundle() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // Argument status "1" selects the active tab and any other value selects history; with
            // no arguments at all the active tab is used.
            if (mBundle.getString("status").equalsIgnoreCase("1")) {
                isRecent = true;
                RequestType = "Active";
            } else {
                isRecent = false;
                RequestType = "history";
            }

        } else {
            isRecent = true;
            RequestType = "Active";
        }
    }

    private void setHandler() {
        // Created in onCreate, so it runs on the main thread, and list and view updates from a
        // reply are applied there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message first hides the progress dialog that was shown when the request
                // was sent.
                Utility.hideProgressDialog(getActivity());
                // Message 1 follows a successful fetch: a fresh adapter is bound to the refilled
                // list in the current tab mode.
                if (msg.what == 1) {
                    mAdapter = new RecvJobs_Adapter(getActivity(), mReceivedJobsModelArrayList, RequestType,
                            iemClickLisetner);
                    rv_container.setAdapter(mAdapter);
                }

                else if (msg.what == 2) {
                    // Message 2 follows a successful action. Reject ("3") and history delete ("4")
                    // drop the row; for example, with three rows and clickedPosition 1, the row at
                    // index 1 goes and two remain. An emptied list is swapped for the no-records
                    // message.
                    if(reqAction.equalsIgnoreCase("3") || reqAction.equalsIgnoreCase("4")){
                        mReceivedJobsModelArrayList.remove(clickedPosition);
                        if(mReceivedJobsModelArrayList.size() == 0) {
                            rv_container.setVisibility(View.GONE);
                            errorMsg.setVisibility(View.VISIBLE);
                            errorMsg.setText(getContext().getString(R.string.error_record));
                        }
                    }else {
                        // Accept keeps the row and sets its request type to "2" before the list is
                        // rebuilt.
                        mReceivedJobsModelArrayList.get(clickedPosition).setRequestType("2");
                    }

                    ((MainActivity) getActivity()).txt_jobs_count.setVisibility(View.GONE);
                    mAdapter = new RecvJobs_Adapter(getActivity(), mReceivedJobsModelArrayList, RequestType,
                            iemClickLisetner);
                    rv_container.setAdapter(mAdapter);
                }
            }
        };
    }

    private void initview(View mView) {
        ((MainActivity) getActivity()).setToolbar(getResources().getString(R.string.recv_jobs), View.INVISIBLE, false, View.GONE);
        rv_container = (RecyclerView) mView.findViewById(R.id.rv_container);
        btn_recent = (Button) mView.findViewById(R.id.btn_recent);
        btn_recent.setOnClickListener(this);
        btn_history = (Button) mView.findViewById(R.id.btn_history);
        btn_history.setOnClickListener(this);
        ll_header = (LinearLayout) mView.findViewById(R.id.ll_header);
        ll_header.setVisibility(View.VISIBLE);
        errorMsg = (TextView) mView.findViewById(R.id.errorMsg);
        mLayoutManager = new LinearLayoutManager(getActivity());
        rv_container.setLayoutManager(mLayoutManager);
        // The adapter is bound at once, with the list possibly still empty and the mode string
        // matching isRecent; the fetch reply later replaces it through the handler.
        if (isRecent) {
            RequestType = "Active";
            mAdapter = new RecvJobs_Adapter(getActivity(), mReceivedJobsModelArrayList, RequestType,
                    iemClickLisetner);
            rv_container.setAdapter(mAdapter);
        } else {
            RequestType = "history";
            mAdapter = new RecvJobs_Adapter(getActivity(), mReceivedJobsModelArrayList, RequestType,
                    iemClickLisetner);
            rv_container.setAdapter(mAdapter);
        }

        // Swipe support needs rv_container, so it is attached only after the view lookups above.
        setSwipeToDelete();
    }

    @Override
    public void onClick(View v) {
        // The other tab's rows go at once, so a fetch that fails leaves none to be acted on in
        // the new tab's mode.
        mReceivedJobsModelArrayList.clear();
        mAdapter.notifyDataSetChanged();
        // Each tab button switches the mode and refetches; the progress dialog covers the wait.
        switch (v.getId()) {
            case R.id.btn_recent:
                isRecent = true;
                RequestType = "Active";
                setReceiveJobs();
                break;
            case R.id.btn_history:
                isRecent = false;
                RequestType = "history";
                Utility.debug(1, "btn_history Fired", TAG);
                setReceiveJobs();

                break;
        }
    }

    // Requests the received jobs for the current request type
    private void setReceiveJobs() {
        ServiceProviderModel mServiceProviderModel = new ServiceProviderModel();
        mServiceProviderModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        mServiceProviderModel.setUserID(Utility.GetUserModelData(getActivity()).getUserId());
        mServiceProviderModel.setRequestType(RequestType);
        // Coordinates are read from the shared Utility instance as they stand when the request is
        // built.
        mServiceProviderModel.setLatitude(Utility.getInstance().myCurrentLat);
        mServiceProviderModel.setLongitude(Utility.getInstance().myCurrentLng);
        // Sent as service GetReceivedJobs; onSUCCESS matches that name to refill the list.
        ConvertModelToJSON(mServiceProviderModel, "GetReceivedJobs");
    }


    /**
     * Builds the history-delete request for the row at position; the reply is handled as
     * HistoryDelete, and the row is removed only after that reply succeeds.
     */
    private void setPostParam_DeleteHistory(int position) {
        ServiceProviderModel mServiceProviderModel = new ServiceProviderModel();
        mServiceProviderModel.setJobID(mReceivedJobsModelArrayList.get(position).getJobID());
        mServiceProviderModel.setUserID(Utility.GetUserModelData(getActivity()).getUserId());
        mServiceProviderModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        ConvertModelToJSON(mServiceProviderModel, "HistoryDelete");

    }

    /**
     * Sends accept ("2") or reject ("3") for the row at position, with the user's current
     * coordinates, under service GetProviderJobResponse.
     */
    private void request_AcceptReject(String reqType, int position) {
        ReceivedJobsModel mModel = new ReceivedJobsModel();
        mModel.setJobId(mReceivedJobsModelArrayList.get(position).getJobID());
        mModel.setUserId(Utility.GetUserModelData(getActivity()).getUserId());
        mModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        mModel.setProviderLatitude(Utility.getInstance().myCurrentLat);
        mModel.setProviderLongitude(Utility.getInstance().myCurrentLng);
        mModel.setRequestType(reqType);
        ConvertModelToJSON(mModel);

    }

    /**
     * Serializes the model twice with Gson, once as the raw request body string and once parsed
     * into a JSONObject. If parsing throws JSONException, the trace is printed and the JSON object
     * is left unset, but the request still proceeds.
     */
    private void ConvertModelToJSON(ReceivedJobsModel mModel) {
        Gson gson = new Gson();
        final ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(mModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(mModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName("GetProviderJobResponse");
        serviceModel.setIsPost(true);
        // Without a connection no request is made and no progress dialog opens; the user sees the
        // connection message and the list stays as it was.
        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);
        } else {
            Utility.getInstance().showDialog(getActivity(),
                    getActivity().getResources().getString(R.string.app_name),
                    getActivity().getString(R.string.InternetConnectionMessage)).show();
        }
    }

    /**
     * Same steps as the other overload, except that the caller picks the service name, which
     * onSUCCESS later switches on.
     */
    private void ConvertModelToJSON(ServiceProviderModel mServiceProviderModel,
                                    String API) {
        Gson gson = new Gson();
        final ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(mServiceProviderModel).toString());
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(mServiceProviderModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serviceModel.setServiceName(API);
        serviceModel.setIsPost(true);
        if (Utility.isInternetAvailable(getActivity())) {
            Utility.showProgressDialog(getActivity());
            iBaseInteractorImpl.executeService(serviceModel);
        } else {
            Utility.getInstance().showDialog(getActivity(),
                    getActivity().getResources().getString(R.string.app_name),
                    getActivity().getString(R.string.InternetConnectionMessage)).show();
        }
    }

    private void setSwipeToDelete() {
        // Allows left swipes only and no dragging, so onMove declines every move.
        simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            // Swiping is only allowed in history mode
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (RequestType.equalsIgnoreCase("Active")) {

                    return 0;
                } else
                    return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The layout position is captured now, so the confirm button acts on the row that
                // was swiped even if a later tap changes clickedPosition.
                final int position = viewHolder.getLayoutPosition();
                Utility.getInstance().showDialog(getActivity(), getResources().getString(R.string.app_name),
                        getResources().getString(R.string.deletehistory_cnf),
                        getResources().getString(R.string.confirm),
                        getResources().getString(R.string.cancel_TAG),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // clickedPosition is set before the request so the handler removes
                                // this same row.
                                clickedPosition = position;
                                setPostParam_DeleteHistory(position);
                                // The swiped row is drawn back in place; the handler removes it
                                // once the server confirms, and it stays if the delete fails.
                                mAdapter.notifyDataSetChanged();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On cancel the list is redrawn so the swiped item slides back.
                                dialog.dismiss();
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
        // The progress dialog is hidden for every reply before dispatching on the service name.
        Utility.hideProgressDialog(getActivity());
        // The parser gets the reply's JSON, the activity, and this fragment as a callback.
        Parser mParsing = new Parser(serviceModel.getJsonObject(), getActivity(), this);
        if (serviceModel.getServiceName().equals("GetReceivedJobs")) {
            try {

                // Old rows are cleared before parsing, so an empty reply or a parse error leaves
                // the list empty.
                mReceivedJobsModelArrayList.clear();
                // A non-empty result shows the list and leaves the rebinding to the handler.
                if (mParsing.parse_ReceivedJobsResponse().size() > 0) {
                        errorMsg.setVisibility(View.GONE);
                        rv_container.setVisibility(View.VISIBLE);
                    mReceivedJobsModelArrayList.addAll(mParsing.parse_ReceivedJobsResponse());
                    mHandler.sendEmptyMessage(1);

                } else {
                    rv_container.setVisibility(View.GONE);
                    errorMsg.setVisibility(View.VISIBLE);
                    // An empty result shows the status message from Constants, or the generic
                    // no-records text when that message is the literal string "null".
                    if(Constants.KEY_StatusMsg.equalsIgnoreCase("null")){
                        errorMsg.setText( getContext().getString(R.string.error_record));
                    }else{
                        errorMsg.setText(Constants.KEY_StatusMsg);
                    }
                }
            } catch (Exception e) {
                // Any exception while parsing hides the list and shows the app name in the error
                // text.
                rv_container.setVisibility(View.GONE);
                errorMsg.setVisibility(View.VISIBLE);
                errorMsg.setText(getContext().getString(R.string.app_name));
                e.printStackTrace();
            }

        } else if (serviceModel.getServiceName().equals("GetProviderJobResponse")) {


            // A successful accept or reject keeps reqAction from the tap ("2" or "3"), so the
            // handler updates or removes the row to match; if the parse fails, nothing changes.
            if (mParsing.parseSignUpResponse()) {
                mHandler.sendEmptyMessage(2);
            }

        } else if (serviceModel.getServiceName().equals("HistoryDelete")) {
            if (mParsing.parseSignUpResponse()) {
                // Swipes never set reqAction, so this sets it to "4" here, which makes the handler
                // remove the row.
                reqAction = "4";
                mHandler.sendEmptyMessage(2);
            }
        }

    }

    @Override
    public void onERROR(String msg) {
        // The message text is ignored; the user sees the generic server error, and the list is
        // left unchanged.
        Utility.hideProgressDialog(getActivity());
        Utility.getInstance().showDialog(getActivity(),
                getActivity().getResources().getString(R.string.app_name),
                getActivity().getResources().getString(R.string.server_error)).show();
    }

    // reqAction: 2 accept, 3 reject, 4 history delete
    @Override
    public void recyclerViewListClicked(View v, int position, int type) {
        // The position is stored before the dialog opens; the confirm buttons read reqAction and
        // clickedPosition when pressed, so they act on the most recently tapped row.
        clickedPosition = position;
        switch (v.getId()) {
            case R.id.ll_top:
                reqAction = "2";
                Utility.getInstance().showDialog(getActivity(), getResources().getString(R.string.app_name),
                        getResources().getString(R.string.accept_cnf),
                        getResources().getString(R.string.accept),
                        getResources().getString(R.string.cancel_TAG),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request_AcceptReject(reqAction, clickedPosition);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.ll_bottom:
                reqAction = "3";
                Utility.getInstance().showDialog(getActivity(), getResources().getString(R.string.app_name),
                        getResources().getString(R.string.reject_cnf),
                        getResources().getString(R.string.reject),
                        getResources().getString(R.string.cancel_TAG),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request_AcceptReject(reqAction, clickedPosition);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;

            case R.id.ll_rec_jobsrow:

                // For type 1, a message asks the user to accept the job first; other types open
                // the consumer profile with the row's user id.
                if (type == 1) {
                    Utility.getInstance().showDialog(getActivity(),
                            getResources().getString(R.string.app_name),
                            getActivity().getString(R.string.acceptjobtoContinue)).show();
                } else {
                    Bundle b = new Bundle();
                    b.putString("ConsumerId", mReceivedJobsModelArrayList.get(position).getUserID());
                    Utility.ShowFragment(new Consumer_ProfileFragment(), R.id.app_framelayout, b, getActivity(), TAG);
                }
                break;
            case R.id.ll_jobrow_accepted:
                Bundle b1 = new Bundle();
                Utility.debug(1, "consumer id" + mReceivedJobsModelArrayList.get(position).getUserID(), TAG);
                b1.putString("ConsumerId", mReceivedJobsModelArrayList.get(position).getUserID());
                Utility.ShowFragment(new Consumer_ProfileFragment(), R.id.app_framelayout, b1, getActivity(), TAG);

                break;
            case R.id.iv_top_accepted:
                // A call is attempted only when the trimmed phone number is non-empty.
                if (mReceivedJobsModelArrayList.get(clickedPosition).getPhoneNumber().trim().length() != 0)
                {
                    openDialer(mReceivedJobsModelArrayList.get(clickedPosition).getPhoneNumber().trim());
                }
                break;
            case R.id.iv_bottom_accepted:
                Bundle b2 = new Bundle();
                // Opens chat with the row's user id, name and photo; the name is passed as both
                // text arguments of getLanguageTypeText.
                b2.putString("SENDERID", mReceivedJobsModelArrayList.get(position).getUserID());
                b2.putString("SENDERNAME", Utility.getInstance().getLanguageTypeText(getActivity(),
                        mReceivedJobsModelArrayList.get(position).getUserName(),
                        mReceivedJobsModelArrayList.get(position).getUserName()));
                b2.putString("SENDER_PHOTO", mReceivedJobsModelArrayList.get(position).getProfilePicture());
                Utility.ShowFragment(new ChatFragment(), R.id.app_framelayout, b2, getActivity(), TAG);
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // Request code 1 is the one openDialer uses for CALL_PHONE. On grant, the number
                // is read again from the row at clickedPosition and called if non-empty; on denial
                // nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!mReceivedJobsModelArrayList.get(clickedPosition).getPhoneNumber().equalsIgnoreCase("")) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mReceivedJobsModelArrayList.get(clickedPosition).getPhoneNumber()));
                        startActivity(intent);
                    }

                }
                break;
            }

        }
    }

    public void openDialer(String ph_number) {
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Without CALL_PHONE permission the call waits for the permission result, where
            // onRequestPermissionsResult dials the number of the row at clickedPosition.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
            PhoneNumber = ph_number;
            return;
        } else {
            // Blank numbers are ignored; otherwise ACTION_CALL places the call directly rather
            // than opening the dialer screen.
            if (ph_number.trim().length() != 0) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ph_number));
                startActivity(intent);
            }
        }

    }

    @Override
    public void setOnOpenDialer(String number) {
        // Callback form of openDialer, with the same permission handling.
        openDialer(number);
    }

    @Override
    public void OnReceiveCode6() {

        // Shows the current status message with a Purchase button that opens
        // PurchasePlans_Fragment in the main frame; cancel just closes the dialog.
        Utility.getInstance().showDialog(getActivity(),
                getActivity().getResources().getString(R.string.app_name),
                Constants.KEY_StatusMsg,
                getResources().getString(R.string.Purchase_TAG),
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
