/*
 * Fills service_provider_row rows for a RecyclerView in one of two modes chosen by the type given
 * to the constructor: a list of service providers or a list of chats. onBindViewHolder sets the
 * row's text and picture for the mode and attaches a click listener. For type 0 the listener opens
 * ServiceProvider_ProfileFragment, and for type 1 it opens ChatFragment, both in
 * R.id.app_framelayout with arguments taken from the tapped item. Names and subcategories are
 * picked in English or Arabic by Utility.getLanguageTypeText, and pictures are loaded by
 * LoadingImagewithPicasso.
 */
package com.dalralia.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralia.R;
import com.dalralia.fragments.ChatFragment;
import com.dalralia.fragments.ServiceProvider_ProfileFragment;
import com.dalralia.model.ServiceProviderModel;
import com.dalralia.utils.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ServiceProvider_Adapter extends RecyclerView.Adapter<ServiceProvider_Adapter.Message_ViewHolder> {


    /**
     * The empty list is only a starting value; the constructor replaces it with the caller's list,
     * which every bind and getItemCount then read.
     */
    ArrayList<ServiceProviderModel> arraylist = new ArrayList<>();
    FragmentActivity mContext;
    // 0: service provider list, 1: chat list
    int type;
    private String TAG = ServiceProvider_Adapter.class.getSimpleName();


    public ServiceProvider_Adapter(FragmentActivity con, ArrayList<ServiceProviderModel> arraylist, int type) {
        this.mContext = con;
        this.type = type;
        this.arraylist = arraylist;
    }

    @Override
    public Message_ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.service_provider_row, parent, false);
        Message_ViewHolder holder = new Message_ViewHolder(itemView);

        return holder;
    }

    @Override
    public void onBindViewHolder(Message_ViewHolder holder, final int position) {
        // A new listener is attached on every bind; it keeps this bind's position and reads the
        // item from arraylist only when tapped, so it sees the list as it is at click time.
        holder.ll_spList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    // The provider id goes with sendRequest set to true for the profile screen to
                    // read.
                    Bundle b = new Bundle();
                    b.putString("serviceProviderID", arraylist.get(position).getUserID());
                    b.putBoolean("sendRequest",true);
                    Utility.ShowFragment(new ServiceProvider_ProfileFragment(), R.id.app_framelayout, b, mContext, TAG);
                } else if (type == 1) {
                    // The chat screen gets the other user's id, a display name already resolved to
                    // the current language, and the photo URL.
                    Bundle b = new Bundle();
                    b.putString("SENDERID", arraylist.get(position).getUserId());
                    b.putString("SENDERNAME",Utility.getInstance().getLanguageTypeText(mContext, arraylist.get(position).getUserNameEng(),arraylist.get(position).getUserNameArb()));
                    b.putString("SENDER_PHOTO", arraylist.get(position).getProfilePicture());
                    Utility.ShowFragment(new ChatFragment(), R.id.app_framelayout, b, mContext, TAG);
                }
            }
        });

        // Holders are reused between items, so each mode sets the visibility of the distance, the
        // forward arrow and the unread badge again.
        if (type == 0) {
            holder.tv_about.setVisibility(View.VISIBLE);
           holder.tv_about.setText(Utility.getInstance().getLanguageTypeText(mContext, arraylist.get(position).getSubCatNameEng(),arraylist.get(position).getSubCatNameArb()));
            holder.tv_name.setText(Utility.getInstance().getLanguageTypeText(mContext, arraylist.get(position).getProvideNameEng(),arraylist.get(position).getProvideNameArb()));
            holder.tv_distance.setText(arraylist.get(position).getDistance());
            holder.tv_distance.setVisibility(View.VISIBLE);
            // In provider mode the subcategory line is drawn on a transparent background.
            holder.tv_about.setBackgroundColor(mContext.getResources().getColor(R.color.tw__transparent));
            holder.iv_forward.setVisibility(View.VISIBLE);
            holder.rl_messagecount.setVisibility(View.GONE);

            LoadingImagewithPicasso(arraylist.get(position).getLogoPicture(), holder.iv_serviceProvider_profile);
        } else {
            // Every type other than 0 is bound here as a chat row, showing the last message under
            // the name.
            holder.tv_about.setText(arraylist.get(position).getLastMessage());

            // A count such as 3 shows the badge with the text "3" in place of the forward arrow; a
            // count of zero shows the arrow instead.
            if (arraylist.get(position).getUnreadMessage() != 0) {
                holder.iv_forward.setVisibility(View.GONE);
                holder.rl_messagecount.setVisibility(View.VISIBLE);
                holder.tv_unreadMsg.setText(arraylist.get(position).getUnreadMessage() + "");
            } else {
                // recycled rows may still show a previous unread count
                holder.iv_forward.setVisibility(View.VISIBLE);
                holder.rl_messagecount.setVisibility(View.GONE);
            }
            holder.tv_name.setText(Utility.getInstance().getLanguageTypeText(mContext, arraylist.get(position).getUserNameEng(),arraylist.get(position).getUserNameArb()));
            holder.tv_distance.setVisibility(View.GONE);
            LoadingImagewithPicasso(arraylist.get(position).getProfilePicture(), holder.iv_serviceProvider_profile);
        }

    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    /**
     * Only looks up the row's views; the click listener is set on each bind in onBindViewHolder
     * rather than here.
     */
    public class Message_ViewHolder extends RecyclerView.ViewHolder {
        protected TextView tv_name, tv_about, tv_unreadMsg, tv_distance;
        ImageView iv_serviceProvider_profile, iv_forward;
        LinearLayout ll_spList;
        RelativeLayout rl_messagecount;

        public Message_ViewHolder(View v) {
            super(v);

            ll_spList = (LinearLayout) v.findViewById(R.id.ll_spList);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_about = (TextView) v.findViewById(R.id.tv_about);
            tv_unreadMsg = (TextView) v.findViewById(R.id.tv_unreadMsg);
            tv_distance = (TextView) v.findViewById(R.id.tv_distance);
            iv_serviceProvider_profile = (ImageView) v.findViewById(R.id.iv_serviceProvider_profile);
            iv_forward = (ImageView) v.findViewById(R.id.iv_forward);
            rl_messagecount = (RelativeLayout) v.findViewById(R.id.rl_messagecount);

        }
    }

    /**
     * No progress dialog is opened here. Both callbacks only hide one, and the image view is made
     * visible on success. An empty URL, which Picasso refuses, is passed as none, which clears the
     * row's image.
     */
    private void LoadingImagewithPicasso(String url, final ImageView imageView) {
        Picasso.with(mContext).load(TextUtils.isEmpty(url) ? null : url).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                Utility.hideProgressDialog(mContext);
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                Utility.hideProgressDialog(mContext);
            }
        });
    }
}
