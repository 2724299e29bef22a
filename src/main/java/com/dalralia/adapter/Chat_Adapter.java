/*
 * Binds a chat conversation to a RecyclerView. Each row holds a right-hand bubble for the current
 * user's messages and a left-hand bubble for the partner's, and only one of them is shown. A
 * message is either text or an image. Images and avatars load through Picasso: the partner's
 * avatar from the photo URL given at construction, the user's own from the stored ProfilePicture
 * value. Each row's time label comes from ChangeDate. Taps on an image, and long presses on an
 * image or bubble, go to the two listeners passed in, with the adapter position and a code.
 */
package com.dalralia.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralia.R;
import com.dalralia.constants.SharedPreferences;
import com.dalralia.interfaces.On_RecycleViewClciked;
import com.dalralia.model.ChatModel;
import com.dalralia.utils.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Chat_Adapter extends RecyclerView.Adapter<Chat_Adapter.Chat_ViewHolder>
 {

    FragmentActivity mContext;
    String TAG = "Chat_Adapter";
    /**
     * The empty list is replaced by the constructor's list, which is kept by reference, so the
     * caller adds messages to it and then notifies the adapter.
     */
    ArrayList<ChatModel> arrayList = new ArrayList<>();
    LinearLayoutManager mLayoutManager;
    RecyclerView recyclerView;
    /**
     * An empty string means there is no partner photo, and binding then skips loading the left
     * avatar.
     */
    String RECEIVER_PHOTO="";
    /**
     * itemListener receives taps with code 1, and longClickListener receives long presses with
     * code 2.
     */
    On_RecycleViewClciked itemListener,longClickListener;

    public Chat_Adapter(FragmentActivity con, ArrayList<ChatModel> chatList, RecyclerView rv_container,
                        LinearLayoutManager mLayoutManager, String RECEIVER_PHOTO, On_RecycleViewClciked itemClick, On_RecycleViewClciked longClick) {
        this.mContext = con;
        this.arrayList = chatList;
        this.recyclerView = rv_container;
        this.mLayoutManager = mLayoutManager;
        this.RECEIVER_PHOTO=RECEIVER_PHOTO;
        this.itemListener =itemClick;
        this.longClickListener =longClick;

    }

    @Override
    public Chat_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false inflates the row with the parent's layout params but leaves attaching it
        // to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_row, parent, false);

        return new Chat_ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final Chat_ViewHolder holder, int position) {

        // Messages sent by the current user are shown on the right, others on the left
        if(arrayList.get(position).getMessageSenderID().equalsIgnoreCase(Utility.GetUserModelData(mContext).getUserId()))
        {
            // Both sides are set on every bind because a recycled holder may have shown the other
            // side last time.
            holder.rl_left_chatView.setVisibility(View.GONE);
            holder.rl_right_chatView.setVisibility(View.VISIBLE);

            holder.tv_Time.setText(ChangeDate(position));

            // Text and image visibility are both set in each branch, so a holder reused from an
            // image message does not keep its picture above a text message, and the reverse.
            if(arrayList.get(position).getIsImage()){

                holder.tv_Message.setVisibility(View.GONE);
                holder.iv_image.setVisibility(View.VISIBLE);
                LoadingImagewithPicasso(arrayList.get(position).getImage(), holder.iv_image);

            }else{
                holder.iv_image.setVisibility(View.GONE);
                // A picture still loading for the row this view showed before must not appear here.
                Picasso.with(mContext).cancelRequest(holder.iv_image);
                holder.tv_Message.setVisibility(View.VISIBLE);
                holder.tv_Message.setText(arrayList.get(position).getMessages());

            }

            // A SharedPreferences wrapper is built on each bind of the user's own message to read
            // the stored profile picture URL.
            SharedPreferences mSharedPreferences = new SharedPreferences(mContext, null);
            // When no picture is stored, iv_profile is not touched.
            if (!mSharedPreferences.getStringValue("ProfilePicture", "").equalsIgnoreCase("")) {

                LoadingImagewithPicasso(mSharedPreferences.getStringValue("ProfilePicture", ""), holder.iv_profile);
            }

        }
        else{
            holder.rl_right_chatView.setVisibility(View.GONE);
            holder.rl_left_chatView.setVisibility(View.VISIBLE);
            // The label is the same as on the right side; when ChangeDate returns null, setText
            // leaves the TextView empty.
            holder.tv_Time_lft.setText(ChangeDate(position));
            if(arrayList.get(position).getIsImage()){
                holder.iv_image_lft.setVisibility(View.VISIBLE);
                holder.tv_Message_lft.setVisibility(View.GONE);
                LoadingImagewithPicasso(arrayList.get(position).getImage(), holder.iv_image_lft);

            }else{
                holder.iv_image_lft.setVisibility(View.GONE);
                Picasso.with(mContext).cancelRequest(holder.iv_image_lft);
                holder.tv_Message_lft.setVisibility(View.VISIBLE);
                holder.tv_Message_lft.setText(arrayList.get(position).getMessages());

            }

            // Like the current user's avatar, the partner's is loaded only when it is non-empty.
            if (!RECEIVER_PHOTO.equalsIgnoreCase(""))
                LoadingImagewithPicasso(RECEIVER_PHOTO, holder.iv_profile_lft);

        }
    }

    /**
     * Formats a message's time label. Both createdOn and the current date are parsed with "dd MMM
     * yyyy hh:mm:ss" in English, as the server writes them whatever the app's language, and a
     * parse failure returns null.
     */
    private String ChangeDate(int position) {
        String zone_date = null;
        SimpleDateFormat sdf = new SimpleDateFormat(
                "dd MMM yyyy hh:mm:ss", Locale.ENGLISH);
        try {
            Date serverdate = sdf.parse(arrayList.get(position).getCreatedOn());
            // The string from Utility.getCurrentDate must follow the same pattern; if it does not,
            // parse throws and the label is null.
            Date curdate = sdf.parse(Utility.getInstance().getCurrentDate());


            // This formatter uses the default locale and the 12-hour hh field with no AM/PM
            // marker, so 14:05:09 and 02:05:09 both print as 02:05:09.
            SimpleDateFormat curFormater = new SimpleDateFormat("hh:mm:ss");
            String timeString = curFormater.format(serverdate);

            // Date.compareTo returns 1 only when serverdate is later than curdate; equal or
            // earlier times go to the else branch. For example, on the same day, a createdOn at
            // 10:00:05 against a current time of 10:00:00 gives "Today 10:00:05". A createdOn at
            // 09:59:59 shows its raw string.
            if(serverdate.compareTo(curdate)==1){

                zone_date="Today "+timeString;

            }else{

                // The server string is shown unchanged, date part included.
                zone_date=arrayList.get(position).getCreatedOn();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return zone_date;


    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Shows no dialog of its own. Both callbacks still call hideProgressDialog, and onSuccess also
     * makes the image view visible in case it was hidden.
     */
    private void LoadingImagewithPicasso(String url, final ImageView imageView) {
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
     * Holds the views for both bubbles; rows differ only in which bubble, and which of text or
     * image, is visible.
     */
    public class Chat_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView tv_Time, tv_Message, tv_Time_lft, tv_Message_lft;
        ImageView iv_profile, iv_image, iv_profile_lft, iv_image_lft;
        RelativeLayout rl_left_chatView,rl_right_chatView;
        RelativeLayout rl_imgView;

        public Chat_ViewHolder(View v) {
            super(v);
            tv_Time = (TextView) v.findViewById(R.id.tv_Time);
            tv_Message = (TextView) v.findViewById(R.id.tv_Message);
            iv_profile = (ImageView) v.findViewById(R.id.iv_profile);
            iv_image = (ImageView) v.findViewById(R.id.iv_image);
            // Only the two message images respond to taps; the bubbles themselves respond only to
            // long presses.
            iv_image.setOnClickListener(this);
            iv_image.setOnLongClickListener(this);
            rl_imgView = (RelativeLayout) v.findViewById(R.id.rl_imgView);

            tv_Time_lft = (TextView) v.findViewById(R.id.tv_Time_lft);
            tv_Message_lft = (TextView) v.findViewById(R.id.tv_Message_lft);
            iv_profile_lft = (ImageView) v.findViewById(R.id.iv_profile_lft);
            iv_image_lft = (ImageView) v.findViewById(R.id.iv_image_lft);
            iv_image_lft.setOnClickListener(this);
            iv_image_lft.setOnLongClickListener(this);

            rl_left_chatView = (RelativeLayout) v.findViewById(R.id.rl_left_chatView);
            rl_right_chatView = (RelativeLayout) v.findViewById(R.id.rl_right_chatView);
            rl_right_chatView.setOnLongClickListener(this);
            rl_left_chatView.setOnLongClickListener(this);



        }

        @Override
        public void onClick(View v) {
            // Code 1 marks a tap, and v tells the listener which of the two images was tapped.
            itemListener.recyclerViewListClicked(v, getPosition(), 1);
        }


        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so on the image views the click handler
            // does not also run when the finger lifts.
            longClickListener.recyclerViewListClicked(v,getPosition(),2);
            return true;
        }
    }
}
