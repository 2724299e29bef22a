/*
 * Binds a user's service requests to a RecyclerView. Each row shows the provider name, title,
 * distance, date, time, status and profile picture. The requestType fixed at construction sets the
 * two action areas for every row. "Active" shows complete and cancel actions and hides the status.
 * "history" shows message and call icons, with a red or green status badge. Every clickable area
 * reports to one listener with code 0, so the listener tells the areas apart by the clicked view.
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
import com.dalralia.model.MyRequestsModel;
import com.dalralia.utils.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyRequests_Adapter extends RecyclerView.Adapter<MyRequests_Adapter.MyRequest_ViewHolder> {


    ArrayList<MyRequestsModel> arrayList;
    FragmentActivity mContext;
    On_RecycleViewClciked itemListener;
    private String TAG=MyRequests_Adapter.class.getSimpleName();
    /**
     * Compared case-insensitively with "Active" and "history". Any other value leaves the action
     * views and the status as the layout, or the row's previous bind, left them.
     */
    String requestType="";



    /**
     * arrayList is kept by reference and read at bind time, so the caller must notify the adapter
     * after changing it.
     */
    public MyRequests_Adapter(FragmentActivity con, ArrayList<MyRequestsModel> arrayList, String requestType, On_RecycleViewClciked itemClick) {
        this.mContext = con;
        this.requestType=requestType;
        this.arrayList = arrayList;
        this.itemListener =itemClick;

    }

    @Override
    public MyRequest_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.myrequest_row, parent, false);

        return new MyRequest_ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyRequest_ViewHolder holder, int position) {
        // Utility.getLanguageTypeText receives both provider names and returns the text shown.
        holder.tv_name.setText(Utility.getInstance().getLanguageTypeText(mContext,arrayList.get(position).getProviderNameEng(),arrayList.get(position).getProviderNameArb()));
        holder.tv_business.setText(arrayList.get(position).getTitle());
        holder.tv_distance.setText(arrayList.get(position).getDistance());
        holder.tv_date.setText(arrayList.get(position).getDate());
        holder.tv_time.setText(arrayList.get(position).getTime());
        // The status text is set for every row, but it stays visible only in the history branch;
        // the Active branch hides it.
        holder.tv_status.setText(arrayList.get(position).getStatus());

        // The picture is reloaded on every bind, so a recycled row's old picture is replaced, or
        // cleared when the URL is empty.
        LoadingImagewithPicasso(arrayList.get(position).getProfilePicture(), holder.iv_profile);

        if(requestType.equalsIgnoreCase("Active")){
            // getDrawable is read from the activity's resources on each bind; the same two icons
            // apply to every Active row.
            holder.iv_top.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_request_accept));
            holder.iv_bottom.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_request_reject));
            holder.tv_actionTop.setText(mContext.getResources().getString(R.string.complete));
            holder.tv_actionBottom.setText(mContext.getResources().getString(R.string.cancel_TAG));
            holder.tv_status.setVisibility(View.GONE);
        }else if(requestType.equalsIgnoreCase("history")){
            holder.iv_top.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_msg_count));
            holder.iv_bottom.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_call));
            // History rows show icons only, so both action labels are blanked.
            holder.tv_actionTop.setText("");
            holder.tv_actionBottom.setText("");
            holder.tv_status.setVisibility(View.VISIBLE);

            // For a red badge, getStatus must equal the str_cancelled resource text, ignoring
            // case. Any other status, such as a completed one, gets the green badge.
            if(arrayList.get(position).getStatus().equalsIgnoreCase(mContext.getResources().getString(R.string.str_cancelled))){
                holder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.red_button));

            }else{
                holder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.button_green));

            }


        }



    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
    /**
     * Shows a progress dialog that the Picasso callback hides on success or error. The image
     * becomes visible only on success. With no picture, Picasso only clears the row's image and
     * calls neither callback, so no dialog is shown, and one left by a load that recycling this
     * row cancelled is hidden.
     */
    private void LoadingImagewithPicasso(String url, final ImageView imageView) {
        // TextUtils.isEmpty treats both null and "" as no picture.
        if (TextUtils.isEmpty(url)) {
            // Loading null also cancels any pending Picasso request for this view, so an earlier
            // picture for a recycled row cannot arrive later.
            Picasso.with(mContext).load((String) null).into(imageView);
            Utility.hideProgressDialog(mContext);
            return;
        }
        // The dialog is shown only for a real URL, and one of the two callbacks below hides it.
        Utility.showProgressDialog(mContext);
        Picasso.with(mContext).load(url).into(
                imageView,
                new Callback() {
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
    /**
     * The holder is the click listener for four views: the whole row, the profile picture and both
     * action areas.
     */
    public class MyRequest_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

       TextView tv_name,tv_business,tv_distance,tv_actionTop,tv_actionBottom,tv_time,tv_date,tv_status;
       LinearLayout ll_top,ll_bottom;
       ImageView iv_top,iv_bottom,iv_profile;
        LinearLayout ll_myReq;




         public MyRequest_ViewHolder(View v) {
            super(v);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_business = (TextView) v.findViewById(R.id.tv_business);
            tv_distance = (TextView) v.findViewById(R.id.tv_distance);

            tv_actionTop = (TextView) v.findViewById(R.id.tv_actionTop);
            tv_actionBottom = (TextView) v.findViewById(R.id.tv_actionBottom);

            tv_time = (TextView) v.findViewById(R.id.tv_time);
            tv_date = (TextView) v.findViewById(R.id.tv_date);
            tv_status = (TextView) v.findViewById(R.id.tv_status);

            ll_top = (LinearLayout) v.findViewById(R.id.ll_top);
            ll_bottom = (LinearLayout) v.findViewById(R.id.ll_bottom);
            iv_top = (ImageView) v.findViewById(R.id.iv_top);
            iv_bottom = (ImageView) v.findViewById(R.id.iv_bottom);
            iv_profile= (ImageView) v.findViewById(R.id.iv_profile);

            ll_myReq= (LinearLayout) v.findViewById(R.id.ll_myReq);

            ll_bottom.setOnClickListener(this);
            ll_top.setOnClickListener(this);
            iv_profile.setOnClickListener(this);
            ll_myReq.setOnClickListener(this);



        }

        @Override
        public void onClick(View v) {
            // Every view reports code 0, so the listener must check v's id to know which area was
            // tapped.
            itemListener.recyclerViewListClicked(v, getPosition(), 0);
        }
    }









}
