/*
 * Shows a one-to-one chat with the user named in the fragment arguments. It loads the message
 * history, polls for new messages, and sends text messages, image messages and deletes. Each
 * request is built as a model, serialized with Gson into a ServiceModel and run through
 * BaseInteractorImpl, which is given this fragment as its OnReceiveResponse. onSUCCESS then sorts
 * each reply by service name and by the loadOldChats flag. The shared list mChatModelArrayList
 * feeds Chat_Adapter in a reversed layout, so index 0 sits at the bottom. Polling starts two
 * seconds after onResume and stops in onPause, and the main-thread Handler both refreshes the list
 * and hides the progress dialog.
 */
package com.dalralia.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalralia.R;
import com.dalralia.ServerRequests.BaseInteractorImpl;
import com.dalralia.activities.MainActivity;
import com.dalralia.adapter.Chat_Adapter;
import com.dalralia.constants.Constants;
import com.dalralia.interfaces.OnImageCapture;
import com.dalralia.interfaces.OnReceiveCode6;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.interfaces.On_RecycleViewClciked;
import com.dalralia.model.ChatModel;
import com.dalralia.model.Model;
import com.dalralia.model.ServiceModel;
import com.dalralia.parser.Parser;
import com.dalralia.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network callback, click listener, image-result receiver and row-click listener,
 * so the interactor, the views and the adapter all report back into this one object.
 */
public class ChatFragment extends Fragment implements OnReceiveResponse, View.OnClickListener, OnImageCapture, On_RecycleViewClciked, OnReceiveCode6 {

    /**
     * Both listeners are this fragment; they are passed separately to Chat_Adapter, which reports
     * taps and long presses through recyclerViewListClicked.
     */
    On_RecycleViewClciked iemClickLisetner, longClick;
    /**
     * TotMsg is a running total built from the getTotalMessage value of the last item of each
     * loaded batch. arrPosition records the list size after the first load.
     */
    int TotMsg, arrPosition;
    boolean isImage;
    /**
     * lastMsgReached becomes true once a load-more request returns nothing, which keeps the
     * load-more label hidden. loadOldChats decides which branch of onSUCCESS handles a
     * GetAllMessages reply.
     */
    private boolean lastMsgReached, loadOldChats;

    RecyclerView rv_container;
    EditText et_message;
    Bitmap mImageBitmap;
    ChatModel mChatModel;
    Uri mCapturedImageURI = null;
    private String selectedImagePath;
    /**
     * RECEIVER_ID identifies the other party and goes into every fetch and send request.
     */
    private String TAG = "ChatFragment", RECEIVER_ID = "";
    BaseInteractorImpl iBaseInteractorImpl;
    ArrayList<ChatModel> mChatModelArrayList = new ArrayList<>();
    /**
     * dateCreatedON is the paging cursor: the createdOn of the last item in the most recent
     * GetAllMessages page, sent back as LastMessageDate by load-more. SERVICEName remembers the
     * last fetch service that succeeded, for onERROR.
     */
    private String RECEIVER_NAME = "", dateCreatedON = "", SERVICEName = "",
            RECEIVER_PHOTO = "";
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;
    ImageView iv_sendImg;

    TextView tv_send, tv_loadmore;
    /**
     * Polling state: a fresh Timer and TimerTask per onResume, plus the delayed Runnable that
     * starts them, so onPause can cancel all three.
     */
    TimerTask mtTimerTask;
    Timer timer;
    Handler mHandler;
  private   ChatModel clickedMessage;
    private Runnable startPolling;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: the Handler and the interactor must exist before receiveBundle,
        // because receiveBundle may start a request whose reply posts to mHandler.
        super.onCreate(savedInstanceState);
        setHandler();
        initobjects();
        receiveBundle();

    }

    private void initobjects() {

        // The interactor is bound to this fragment, so its results arrive in onSUCCESS and onERROR
        // below.
        iBaseInteractorImpl = new BaseInteractorImpl(ChatFragment.this);
        iemClickLisetner = this;
        longClick = this;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The Runnable is kept in startPolling so that onPause can remove it if the fragment
        // pauses within the two-second delay.
        mHandler.postDelayed(startPolling = new Runnable() {
            @Override
            public void run() {
                runTimerTask();
            }
        }, 2000);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.chat_baseview, container, false);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the input row and the
        // bottom of the reversed list stay visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initview(mView);
        return mView;
    }


    /**
     * Runs from onCreate, before onCreateView, so RECEIVER_NAME and RECEIVER_PHOTO are set by the
     * time initview builds the toolbar and adapter.
     */
    private void receiveBundle() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            RECEIVER_ID = mBundle.getString("SENDERID");
            RECEIVER_NAME = mBundle.getString("SENDERNAME");
            RECEIVER_PHOTO = mBundle.getString("SENDER_PHOTO");
            if (Utility.isInternetAvailable(getActivity())) {
                Utility.showProgressDialog(getActivity());
                // A first load must replace the list, so loadOldChats is cleared before the
                // GetAllMessages request goes out.
                loadOldChats = false;
                setPostParams();
            } else
                Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
        } else
            Utility.debug(1, "bundle is null = ", TAG);
    }

    /**
     * A Handler built with no Looper binds to the calling thread's looper; here that is onCreate's
     * main thread, so handleMessage can touch views.
     */
    private void setHandler() {

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message hides the progress dialog, so a list refresh also closes a dialog
                // that a send or load left open.
                Utility.hideProgressDialog(getActivity());

                switch (msg.what) {

                    // What 1 means is a list refresh: the adapter redraws from mChatModelArrayList
                    // after a fetch or delete has changed it.
                    case 1:
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initview(View mView) {
        ((MainActivity) getActivity()).setToolbar(RECEIVER_NAME, View.INVISIBLE, false, View.GONE);
        rv_container = (RecyclerView) mView.findViewById(R.id.rv_container);
        rv_container.setOnClickListener(this);
        iv_sendImg = (ImageView) mView.findViewById(R.id.iv_sendImg);
        iv_sendImg.setOnClickListener(this);
        et_message = (EditText) mView.findViewById(R.id.et_message);
        mLayoutManager = new LinearLayoutManager(getContext());
        // With the reversed layout, item 0 is drawn at the bottom. Inserting new messages at index
        // 0 places them at the bottom, and appending places older ones at the top.
        mLayoutManager.setReverseLayout(true);

        rv_container.setLayoutManager(mLayoutManager);
        tv_send = (TextView) mView.findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        tv_loadmore = (TextView) mView.findViewById(R.id.tv_loadmore);


        // The adapter receives the same list instance, so any change to mChatModelArrayList shows
        // up after a notify call without handing the adapter a new list.
        mAdapter = new Chat_Adapter(getActivity(), mChatModelArrayList, rv_container, mLayoutManager, RECEIVER_PHOTO, iemClickLisetner, longClick);
        rv_container.setAdapter(mAdapter);

        rv_container.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(boolean val) {
                // The label appears only when the listener reports true and no empty page has yet
                // been returned. Otherwise it is hidden.
                if (val && !lastMsgReached) {
                    tv_loadmore.setVisibility(View.VISIBLE);
                    tv_loadmore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // loadOldChats becomes true here and only receiveBundle sets it false
                            // again, so from now on GetAllMessages replies take the append branch
                            // of onSUCCESS.
                            loadOldChats = true;
                            tv_loadmore.setVisibility(View.GONE);
                            Utility.showProgressDialog(getActivity());
                            setPostParamLOADMORE();
                        }
                    });
                } else
                    tv_loadmore.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv_container:
                Utility.HideKeyboardMain(getActivity(), rv_container);
                break;
            case R.id.iv_sendImg:
                Utility.HideKeyboardMain(getActivity(), iv_sendImg);
                // On API 23 and above the permission is requested at runtime, and
                // onRequestPermissionsResult opens the picker when request code 1 is granted.
                // Below API 23 there is no runtime request, so the picker opens directly.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    } else
                        showDialog();
                } else {
                    showDialog();
                }

                break;

            case R.id.tv_send:
                // A message made only of whitespace counts as empty, because the text is trimmed
                // before the length check.
                if (et_message.getText().toString().trim().length() == 0) {
                    Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.msg_empty)).show();
                } else {
                    // isImage is cleared so that a text send is not flagged as an image.
                    isImage = false;
                    if (Utility.isInternetAvailable(getActivity())) {
                        Utility.showProgressDialog(getActivity());
                        setPostParamSENDMsg();
                        // The text has already been read into the request model above, so clearing
                        // it here does not empty the outgoing message.
                        et_message.setText("");
                    } else
                        Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
                }
                // The field is cleared once the message has gone out, and refocused either way.
                et_message.requestFocus();

                break;
        }
    }

    /**
     * Requests the first page of history, with the current date from Utility as LastMessageDate.
     */
    private void setPostParams() {
        Model mModel = new Model();
        mModel.setUserType(Utility.GetUserModelData(getActivity()).getUserTypeID());
        mModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        mModel.setSenderID(Utility.GetUserModelData(getActivity()).getUserId());
        mModel.setLastMessageDate(Utility.getInstance().getDate());
        mModel.setReceiverID(RECEIVER_ID);
        ConvertModelToJSON("GetAllMessages", mModel);
    }

    /**
     * Called every two seconds by the poller. It sends no LastMessageDate, so what counts as new
     * is decided by the server.
     */
    private void setPostParamsREFRESH() {
        Model mModel = new Model();
        mModel.setUserType(Utility.GetUserModelData(getActivity()).getUserTypeID());
        mModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        mModel.setSenderID(Utility.GetUserModelData(getActivity()).getUserId());
        mModel.setReceiverID(RECEIVER_ID);
        ConvertModelToJSON("GetNewMessages", mModel);
    }


    /**
     * Builds the SendMessage request from the trimmed text. When mImageBitmap is set, the bitmap
     * is encoded by Utility and flagged with the current isImage; otherwise the image data is null
     * and the flag is false.
     */
    private void setPostParamSENDMsg() {
        mChatModel = new ChatModel();
        mChatModel.setUserType(Utility.GetUserModelData(getActivity()).getUserTypeID());
        mChatModel.setSenderID(Utility.GetUserModelData(getActivity()).getUserId());
        mChatModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        mChatModel.setMessage(et_message.getText().toString().trim());
        mChatModel.setReceiverID(RECEIVER_ID);
        if (mImageBitmap != null) {
            mChatModel.setImageData(Utility.getInstance().getStringImage(mImageBitmap));
            mChatModel.setIsImage(isImage);
        } else {
            mChatModel.setImageData(null);
            mChatModel.setIsImage(false);
        }
        ConvertModelToJSON("SendMessage", mChatModel);
    }

    /**
     * Same request as setPostParams except that the cursor is dateCreatedON, the createdOn of the
     * last item of the previous page.
     */
    private void setPostParamLOADMORE() {
        Model mModel = new Model();
        mModel.setUserType(Utility.GetUserModelData(getActivity()).getUserTypeID());
        mModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        mModel.setSenderID(Utility.GetUserModelData(getActivity()).getUserId());
        mModel.setLastMessageDate(dateCreatedON);
        mModel.setReceiverID(RECEIVER_ID);
        ConvertModelToJSON("GetAllMessages", mModel);
    }

    /**
     * Unlike the other requests, this one fills UserId rather than SenderID and checks
     * connectivity itself before executing.
     */
    private void setPostParam_DeleteMessages() {
        ChatModel mModel = new ChatModel();
        mModel.setUserId(Utility.GetUserModelData(getActivity()).getUserId());
        mModel.setLanguageID(Utility.GetUserModelData(getActivity()).getLanguageID());
        // clickedMessage must already hold the confirmed message. showDeleteDialog sets it just before
        // calling this method.
        mModel.setMessageID(clickedMessage.getMessageID());
        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(mModel).toString());

        // If JSON parsing fails, the JSONObject is left unset but the request is still sent with
        // the string body.
        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(mModel)));
        } catch (JSONException e) {

            e.printStackTrace();
        }
        serviceModel.setServiceName("MessageDelete");
        serviceModel.setIsPost(true);
        if (Utility.isInternetAvailable(getActivity()))
            iBaseInteractorImpl.executeService(serviceModel);
        else
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
    }



    /**
     * Serializes the model twice, once as the request body string and once as a JSONObject, then
     * marks the request as POST and executes it. The callers check connectivity first.
     */
    private void ConvertModelToJSON(String API, ChatModel mModel) {

        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(mModel).toString());

        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(mModel)));
        } catch (JSONException e) {

            e.printStackTrace();
        }
        serviceModel.setServiceName(API);
        serviceModel.setIsPost(true);

        iBaseInteractorImpl.executeService(serviceModel);

    }

    /**
     * Overload for Model requests, identical to the ChatModel version because the two model types
     * are unrelated.
     */
    private void ConvertModelToJSON(String API, Model mModel) {
        Gson gson = new Gson();
        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setServiceRequestBody(gson.toJson(mModel).toString());

        try {
            serviceModel.setJsonObject(new JSONObject(gson.toJson(mModel)));
        } catch (JSONException e) {

            e.printStackTrace();
        }
        serviceModel.setServiceName(API);
        serviceModel.setIsPost(true);

        iBaseInteractorImpl.executeService(serviceModel);
    }


    @Override
    public void onImageCapture(Intent data, int requestCode) {

        // Request code 1 carries a content Uri in the result Intent, which is resolved to a file
        // path. Request code 2 reads the Uri that Utility stored when the camera was launched.
        if (requestCode == 1) {

            if (data != null) {
                // A result with no data Uri is ignored, so nothing is sent.
                if (data.getData() == null) {
                    return;
                } else {
                    mCapturedImageURI = data.getData();

                    if (mCapturedImageURI != null) {
                        String path = Utility.getMediaPathFromUri(getActivity(), mCapturedImageURI);
                        manipulateImage(path);
                    }
                }
            }

        } else if (requestCode == 2)

            onImageCapturedfrmCamera();
    }

    /**
     * Sends only when the path is non-empty and the file exists; otherwise the selection is
     * silently dropped. The bitmap is loaded through Utility.getBitmapResized with 300 by 300 as
     * its size arguments.
     */
    private void manipulateImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.exists()) {
                mImageBitmap = Utility.getBitmapResized(path, 300, 300);
                isImage = true;
                if (Utility.isInternetAvailable(getActivity())) {
                    Utility.showProgressDialog(getActivity());
                    setPostParamSENDMsg();
                } else
                    Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
            }
        }
    }

    private void onImageCapturedfrmCamera() {

        mCapturedImageURI = Utility.mCapturedImageURI;

        if (mCapturedImageURI != null) {
            mImageBitmap = Utility.getInstance().setImageCaptured(getActivity(), mImageBitmap, selectedImagePath);
        }

        // The send goes ahead only when mImageBitmap is non-null after the capture step.
        if (mImageBitmap != null) {
            isImage = true;
            if (Utility.isInternetAvailable(getActivity())) {
                Utility.showProgressDialog(getActivity());
                setPostParamSENDMsg();
            } else
                Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getString(R.string.InternetConnectionMessage)).show();
        }


    }


    @Override
    public void onSUCCESS(ServiceModel serviceModel) {
        Parser mParsing = new Parser(serviceModel.getJsonObject(), getActivity(), ChatFragment.this);
        // Branch order matters because GetAllMessages is routed by loadOldChats: when false, the
        // reply replaces the whole list; when true, it falls through to the append branch further
        // down.
        if (!loadOldChats && serviceModel.getServiceName().equals("GetAllMessages")) {
            SERVICEName = serviceModel.getServiceName();
            Utility.hideProgressDialog(getActivity());
            try {
                // Clearing first makes a repeat first load replace the list instead of doubling
                // it. An empty reply leaves the list empty and TotMsg at 0.
                mChatModelArrayList.clear();
                if (mParsing.parse_ChatListResponse().size() > 0) {
                    mChatModelArrayList.addAll(mParsing.parse_ChatListResponse());
                    arrPosition = mChatModelArrayList.size();

                    // Stores the createdOn of the last item in the page as the cursor that
                    // load-more will send back.
                    dateCreatedON = mParsing.parse_ChatListResponse().get(mParsing.parse_ChatListResponse().size() - 1).getCreatedOn();
                }

                TotMsg = mChatModelArrayList.size() > 0 ? mChatModelArrayList.get(mChatModelArrayList.size() - 1).getTotalMessage() : 0;

                mHandler.sendEmptyMessage(1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (serviceModel.getServiceName().equals("GetNewMessages")) {
            SERVICEName = serviceModel.getServiceName();
            try {
                if (mParsing.parse_ChatListResponse().size() > 0) {
                    // Inserting at index 0 puts new messages at the bottom of the reversed list.
                    // TotMsg grows by the last new item's total; for example, 10 plus a batch
                    // whose last item reports 2 gives 12.
                    mChatModelArrayList.addAll(0, mParsing.parse_ChatListResponse());

                    TotMsg = TotMsg + mParsing.parse_ChatListResponse().get(mParsing.parse_ChatListResponse().size() - 1).getTotalMessage();

                    mHandler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (serviceModel.getServiceName().equals("SendMessage")) {
            // The list is not changed here. It grows only through the GetNewMessages or
            // GetAllMessages branches.
            Utility.hideProgressDialog(getActivity());
            if (mParsing.parseSignUpResponse()) {

            }
        } else if (loadOldChats && serviceModel.getServiceName().equals("GetAllMessages")) {
            Utility.hideProgressDialog(getActivity());
            // A non-empty page is appended and keeps load-more available. An empty page sets
            // lastMsgReached, which stops the label from appearing again.
            if (mParsing.parse_ChatListResponse().size() > 0) {
                ResponseofLOADMORE(mParsing.parse_ChatListResponse());
                lastMsgReached = false;
            } else
                lastMsgReached = true;
        } else if (serviceModel.getServiceName().equals("MessageDelete")) {
            if (mParsing.parseSignUpResponse()) {
                // The row is removed only after the server confirms the delete, using the same
                // clickedMessage that built the request.
                mChatModelArrayList.remove(clickedMessage);
                mHandler.sendEmptyMessage(1);
            }
        }

    }

    @Override
    public void onERROR(String msg) {
        Utility.hideProgressDialog(getActivity());
        // A server-error dialog appears only if the last successful fetch was GetAllMessages.
        // Before any success SERVICEName is empty, and after a GetNewMessages success it stays
        // GetNewMessages, so in both cases the error is not shown.
        if (SERVICEName.equalsIgnoreCase("GetAllMessages")) {
            Utility.getInstance().showDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.server_error)).show();
        }

    }

    /**
     * Advances the cursor to the last item of this page before appending, so the next load-more
     * continues from where this page ended. The caller guarantees the page is non-empty.
     */
    private void ResponseofLOADMORE(ArrayList<ChatModel> olderMessages) {
        dateCreatedON = olderMessages.get(olderMessages.size() - 1).getCreatedOn();
        mChatModelArrayList.addAll(olderMessages);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The TimerTask runs on the Timer's background thread, so it posts to mHandler to build and
     * send the refresh request on the main thread. With the two-second delay from onResume, the
     * first refresh goes out after about 2010 ms and then one follows every 2000 ms.
     */
    private void runTimerTask() {
        timer = new Timer();
        mtTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        // The getActivity check skips the request when the fragment has been
                        // detached, since the request builders read user data through the
                        // Activity.
                        if (getActivity() != null) {
                            setPostParamsREFRESH();
                        }
                    }
                });
            }
        };
        timer.schedule(mtTimerTask, 10, 2000);
    }


    private void showDialog() {

        // Offers two sources: the first button asks MainActivity to pick an image from the device,
        // and the second starts the camera through Utility and dismisses the dialog.
        Utility.getInstance()
                .showDialog(getActivity(),
                        getResources().getString(R.string.app_name),
                        getResources().getString(R.string.option),
                        getResources().getString(R.string.TAG_Gallery_open),
                        getResources().getString(R.string.TAG_Camera_open),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((MainActivity) getActivity()).takeImageFromDevice();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utility.CaptureImageViaCamera(getActivity());
                                dialog.dismiss();
                            }
                        }).show();

    }


    private void showDeleteDialog(final int position) {
        // The row is captured when the dialog opens, so if polling inserts messages at index 0
        // while the dialog is shown, the message that gets deleted is still the one that was
        // pressed.
        final ChatModel pressed = mChatModelArrayList.get(position);
        Utility.getInstance()
                .showDialog(getActivity(),
                        getResources().getString(R.string.app_name),
                        getResources().getString(R.string.deletemsg_cnf),
                        getResources().getString(R.string.confirm),
                        getResources().getString(R.string.cancel_TAG),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clickedMessage = pressed;
                                setPostParam_DeleteMessages();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Cancel redraws the list, which resets any row state the adapter
                                // changed for the press.
                                mAdapter.notifyDataSetChanged();
                            }

                        }).show();
    }

    @Override
    public void recyclerViewListClicked(View v, int position, int val) {
        switch (v.getId()) {
            // Tapping a message container always offers deletion. On an image view, val 1 opens
            // the image viewer and any other value offers deletion.
            case R.id.rl_right_chatView:
                showDeleteDialog(position);
                break;

            case R.id.iv_image:
                if (val == 1)
                    openImage(position);
                else
                    showDeleteDialog(position);
                break;

            case R.id.rl_left_chatView:
                showDeleteDialog(position);
                break;

            case R.id.iv_image_lft:
                if (val == 1)
                    openImage(position);
                else
                    showDeleteDialog(position);
                break;

        }
    }

    private void openImage(int position) {

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(mChatModelArrayList.get(position).getImage()), "image/*");
        startActivity(intent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // Only request code 1, the storage request from onClick, is handled. A denial or
                // an empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showDialog();
                }
                return;
            }
        }
    }

    /**
     * Polling stops while the fragment is not visible, and a start that onResume has delayed is
     * dropped. onResume starts a new Timer each time.
     */
    @Override
    public void onPause() {
        super.onPause();
        // startPolling was assigned by the onResume that came before this pause, so a start still
        // waiting out its two-second delay is removed here.
        mHandler.removeCallbacks(startPolling);
        if (timer != null)
            timer.cancel();
        if (mtTimerTask != null)
            mtTimerTask.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling again here covers a destroy that happens without a pause in between; calling
        // Timer.cancel more than once has no further effect.
        if (timer != null)
            timer.cancel();
        if (mtTimerTask != null)
            mtTimerTask.cancel();
    }

    /**
     * Offers the purchase plans screen with the server's status message.
     */

    @Override
    public void OnReceiveCode6() {

        // The dialog text is Constants.KEY_StatusMsg. Purchase replaces the content of
        // app_framelayout with PurchasePlans_Fragment, and cancel only closes the dialog.
        Utility.getInstance()
                .showDialog(getActivity(),
                        getActivity().getResources().getString(R.string.app_name),
                        Constants.KEY_StatusMsg,
                        getResources().getString(R.string.Purchase_TAG),
                        getResources().getString(R.string.cancel_TAG),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                Utility.ShowFragment(new PurchasePlans_Fragment(), R.id.app_framelayout, null, getActivity(), TAG);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                            }
                        }).show();

    }
}
