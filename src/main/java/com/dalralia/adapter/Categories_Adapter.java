/*
 * Fills a list of categories in which each row shows an icon loaded with Picasso and a title
 * picked from the English and Arabic titles. The type given at construction decides whether every
 * row uses the category icon URL or the sub-category icon URL. Each icon load shows a progress
 * dialog through Utility. The Picasso callback hides that dialog when the load succeeds or fails.
 */
package com.dalralia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.R;
import com.dalralia.model.CategoriesModel;
import com.dalralia.utils.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Categories_Adapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private String TAG=Categories_Adapter.class.getSimpleName();


    ArrayList<CategoriesModel> mCategoriesModelArrayList;
    /**
     * Fixed for the adapter's life: 0 selects getCategoryIcon, and any other value selects
     * getSubCategoryIcon.
     */
    int type;




    /**
     * The caller's list is kept by reference, so items the caller changes appear after the adapter
     * is notified.
     */
    public Categories_Adapter(Context mCon,  ArrayList<CategoriesModel>mCategories,int type) {
        this.mContext = mCon;
        this.mCategoriesModelArrayList = mCategories;
        this.type=type;

    }


    @Override
    public int getCount()
    {
        return mCategoriesModelArrayList.size();

    }

    /**
     * Returns the position itself, boxed as an Integer, not the CategoriesModel at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        final ViewHolder mViewHolder;
        // Views are inflated and their children looked up once per new row; a recycled view reuses
        // the holder stored in its tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.category_row, null);
            mViewHolder.categoryName=(TextView)convertView.findViewById(R.id.tv_category);
            mViewHolder.categoryImage=(ImageView) convertView.findViewById(R.id.iv_category);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

       // type 0 shows category icons, anything else sub-category icons
       if(type==0) {
           LoadingImagewithPicasso(mCategoriesModelArrayList.get(position).getCategoryIcon(), mViewHolder.categoryImage);
           mViewHolder.categoryName.setText(Utility.getInstance().getLanguageTypeText(mContext,mCategoriesModelArrayList.get(position).getTitleEng(),mCategoriesModelArrayList.get(position).getTitleArb()));

       }
else{
           LoadingImagewithPicasso(mCategoriesModelArrayList.get(position).getSubCategoryIcon(), mViewHolder.categoryImage);
           mViewHolder.categoryName.setText(Utility.getInstance().getLanguageTypeText(mContext,mCategoriesModelArrayList.get(position).getTitleEng(),mCategoriesModelArrayList.get(position).getTitleArb()));

       }


        return convertView;
    }


    /**
     * One dialog show happens per bound row, so scrolling through several rows starts several
     * loads, each hidden by its own onSuccess or onError.
     */
    private void LoadingImagewithPicasso(String url, final ImageView imageView) {
        Utility.showProgressDialog(mContext);
        Picasso.with(mContext).load(url).into(
                imageView,
                new Callback() {
                    @Override
                    public void onSuccess() {
                        Utility.hideProgressDialog(mContext);
                        // The image is made visible only after a successful load; on error it
                        // keeps whatever visibility it had.
                        imageView.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onError() {
                        Utility.hideProgressDialog(mContext);
                    }
                });

    }

    /**
     * Caches the row's title and icon views so getView avoids repeated findViewById calls on
     * recycled rows.
     */
    public class ViewHolder {

        public TextView categoryName;
        public ImageView categoryImage;


    }









}
