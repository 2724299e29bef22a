/*
 * Binds a list of ReceivedJobsModel items into received_job_row rows for a RecyclerView. The row's
 * look comes from the adapter-wide requestType and, for "Active" lists, from each item's own
 * request type. onCreateViewHolder inflates the row, and the holder looks up its views and sends
 * clicks on six of them to one handler. onBindViewHolder fills the views and stores an action code
 * in the holder. A click hands the view, the holder's position and that code to the
 * On_RecycleViewClciked listener given to the constructor, while profile pictures go through
 * LoadingImagewithPicasso, which also shows and hides a progress dialog.
 */
package com.dalralia.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.R;
import com.dalralia.interfaces.On_RecycleViewClciked;
import com.dalralia.model.ReceivedJobsModel;
import com.dalralia.utils.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecvJobs_Adapter extends RecyclerView.Adapter<RecvJobs_Adapter.RecvJobs_ViewHolder> {

    FragmentActivity mContext;
    /**
     * The caller's list object itself, since the constructor only stores the reference;
     * getItemCount and every bind read it directly, so changes to it reach the rows once the
     * adapter is notified.
     */
    ArrayList<ReceivedJobsModel> arrayList;
    On_RecycleViewClciked itemListener;
    /**
     * Compared case-insensitively with "Active" and "history" in onBindViewHolder; with any other
     * value a bind fills only the name, address, status text and picture.
     */
    String requestType = "";
    private String TAG = RecvJobs_Adapter.class.getSimpleName();


    public RecvJobs_Adapter(FragmentActivity con, ArrayList<ReceivedJobsModel> arrayList, String requestType, On_RecycleViewClciked itemClick) {
        this.mContext = con;
        this.requestType = requestType;
        this.arrayList = arrayList;
        this.itemListener = itemClick;
    }

    @Override
    public RecvJobs_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent for its layout params but not attached, because
        // RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.received_job_row, parent, false);
        RecvJobs_ViewHolder holder = new RecvJobs_ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecvJobs_ViewHolder holder, int position) {
        holder.tv_name.setText(arrayList.get(position).getUserName());

        // A blank or whitespace-only address hides the business line rather than leaving an empty
        // gap; the else branch makes it visible again because a recycled holder may have hidden
        // it.
        if (arrayList.get(position).getAddress().trim().length() == 0) {
            holder.tv_business.setVisibility(View.GONE);
        } else {
            holder.tv_business.setVisibility(View.VISIBLE);
            holder.tv_business.setText(arrayList.get(position).getAddress());
        }

        holder.tv_status.setText(arrayList.get(position).getStatus());
        LoadingImagewithPicasso(arrayList.get(position).getProfilePicture(), holder.iv_profile);

        // Holders are reused between items, so each branch sets the visibility, colours and icons
        // of the layout it shows again instead of relying on the inflated defaults.
        if (requestType.equalsIgnoreCase("Active")) {
            // Request type "2" shows the accepted layout with a green background, white text, call
            // and message icons, and action 0.
            if (arrayList.get(position).getRequestType().equalsIgnoreCase("2")) {
                holder.ll_rec_jobsrow.setVisibility(View.GONE);
                holder.ll_jobrow_accepted.setVisibility(View.VISIBLE);
                holder.tv_dateTime.setVisibility(View.GONE);

                holder.ll_jobrow_accepted.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                holder.tv_name.setTextColor(mContext.getResources().getColor(android.R.color.white));
                holder.tv_business.setTextColor(mContext.getResources().getColor(android.R.color.white));

                holder.iv_top_accepted.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_call_btn));
                holder.iv_bottom_accepted.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_msg_btn));

                holder.action = 0;
            } else if (arrayList.get(position).getRequestType().equalsIgnoreCase("1")) {
                holder.ll_jobrow_accepted.setVisibility(View.GONE);
                holder.ll_rec_jobsrow.setVisibility(View.VISIBLE);
                holder.tv_dateTime.setVisibility(View.VISIBLE);
                holder.tv_dateTime.setText(arrayList.get(position).getDate() + " | " + arrayList.get(position).getTime());

                holder.ll_rec_jobsrow.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
                holder.tv_name.setTextColor(mContext.getResources().getColor(android.R.color.black));
                holder.tv_business.setTextColor(mContext.getResources().getColor(android.R.color.black));

                holder.iv_top.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_request_accept));
                holder.iv_bottom.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_request_reject));

                holder.tv_jobDesc.setText(Utility.getInstance().getLanguageTypeText(mContext,arrayList.get(position).getMessageEng(),arrayList.get(position).getMessageArb()));

                // Action 1 lets the listener tell a pending request apart from the rows bound with
                // action 0.
                holder.action = 1;
            }
            // In the Active list the status text is hidden whatever the item's request type.
            holder.tv_status.setVisibility(View.GONE);
        } else if (requestType.equalsIgnoreCase("history")) {
            holder.ll_rec_jobsrow.setVisibility(View.GONE);
            holder.ll_jobrow_accepted.setVisibility(View.VISIBLE);
            holder.tv_dateTime.setVisibility(View.GONE);
            holder.ll_jobrow_accepted.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
            holder.tv_name.setTextColor(mContext.getResources().getColor(android.R.color.black));
            holder.tv_business.setTextColor(mContext.getResources().getColor(android.R.color.black));
            holder.iv_top_accepted.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_call));
            holder.iv_bottom_accepted.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_msg_count));

            holder.tv_status.setVisibility(View.VISIBLE);
            // The status is matched against the localized string resources, so it gets a red or
            // green background only when the item's status text equals the string for the current
            // language; any other status keeps the background from the layout or a previous bind.
            if (arrayList.get(position).getStatus().equalsIgnoreCase(mContext.getResources().getString(R.string.str_cancelled))) {
                holder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.red_button));
            } else if (arrayList.get(position).getStatus().equalsIgnoreCase(mContext.getResources().getString(R.string.str_completed))) {
                holder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.button_green));
            }
            holder.action = 0;
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Holds one row's views plus the action code from the last bind, and is its own click listener
     * so that the code and the position reach the listener together.
     */
    public class RecvJobs_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iv_top;
        ImageView iv_bottom;
        ImageView iv_top_accepted;
        ImageView iv_bottom_accepted;
        TextView tv_dateTime;
        LinearLayout ll_jobrow_accepted;
        LinearLayout ll_rec_jobsrow;
        LinearLayout ll_top;
        LinearLayout ll_bottom;
        TextView tv_name;
        TextView tv_business;
        ImageView iv_profile;
        TextView tv_status;
        TextView tv_jobDesc;
        /**
         * Set to 0 or 1 by onBindViewHolder; it stays at Java's default of 0 until a bind sets it.
         */
        int action;

        public RecvJobs_ViewHolder(View v) {
            super(v);

            iv_top = (ImageView) v.findViewById(R.id.iv_top);
            iv_bottom = (ImageView) v.findViewById(R.id.iv_bottom);
            iv_top_accepted = (ImageView) v.findViewById(R.id.iv_top_accepted);
            iv_bottom_accepted = (ImageView) v.findViewById(R.id.iv_bottom_accepted);
            tv_dateTime = (TextView) v.findViewById(R.id.tv_dateTime);
            ll_jobrow_accepted = (LinearLayout) v.findViewById(R.id.ll_jobrow_accepted);
            ll_rec_jobsrow = (LinearLayout) v.findViewById(R.id.ll_rec_jobsrow);

            ll_top = (LinearLayout) v.findViewById(R.id.ll_top);
            ll_bottom = (LinearLayout) v.findViewById(R.id.ll_bottom);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_business = (TextView) v.findViewById(R.id.tv_business);
            iv_top = (ImageView) v.findViewById(R.id.iv_top);
            iv_bottom = (ImageView) v.findViewById(R.id.iv_bottom);
            iv_profile = (ImageView) v.findViewById(R.id.iv_profile);
            tv_status = (TextView) v.findViewById(R.id.tv_status);
            tv_jobDesc = (TextView) v.findViewById(R.id.tv_jobDesc);


            // The tap targets and both whole-row layouts all report to the same onClick, so the
            // listener gets the tapped view and can tell them apart by its id.
            ll_top.setOnClickListener(this);
            ll_bottom.setOnClickListener(this);
            iv_top_accepted.setOnClickListener(this);
            ll_jobrow_accepted.setOnClickListener(this);
            iv_bottom_accepted.setOnClickListener(this);
            ll_rec_jobsrow.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's position at click time together with this row's action value.
            itemListener.recyclerViewListClicked(v, this.getPosition(), action);
        }
    }


    /**
     * The dialog is shown before the load and hidden in both callbacks. The image view is made
     * visible only when loading succeeds. With no picture, Picasso only clears the row's image and
     * calls neither callback, so no dialog is shown, and one left by a load that recycling this
     * row cancelled is hidden.
     */
    private void LoadingImagewithPicasso(String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            Picasso.with(mContext).load((String) null).into(imageView);
            Utility.hideProgressDialog(mContext);
            return;
        }
        Utility.showProgressDialog(mContext);
        Picasso.with(mContext).load(url).into(imageView, new Callback() {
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
