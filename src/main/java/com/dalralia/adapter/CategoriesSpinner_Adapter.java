/*
 * Feeds a spinner with CategoriesModel entries. Each entry's title comes from
 * Utility.getLanguageTypeText, which receives both the English and the Arabic title. In the closed
 * spinner, placeholder entries are greyed out. In the open drop-down list every entry is black,
 * and the label of the first row is hidden.
 */
package com.dalralia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalralia.R;
import com.dalralia.model.CategoriesModel;
import com.dalralia.utils.Utility;

import java.util.ArrayList;

/**
 * The ArrayAdapter base is given no items, so the row count and every title come from arrayList
 * held here.
 */
public class CategoriesSpinner_Adapter extends ArrayAdapter<Integer> {
    private Context mContext;
    private ArrayList<CategoriesModel> arrayList;
    private String TAG=CategoriesSpinner_Adapter.class.getSimpleName();


    /**
     * singleitem goes to ArrayAdapter as its layout resource, but getView and getDropDownView
     * inflate their own layouts instead.
     */
    public CategoriesSpinner_Adapter(Context context, int singleitem, ArrayList<CategoriesModel> arrayList)
    {
        super(context, singleitem);
        mContext = context;

        this.arrayList = arrayList;

    }

    /**
     * This override is needed because the base list is empty; without it the spinner would report
     * no rows.
     */
    public int getCount()
    {
        return arrayList.size();
    }

    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored.
        View view = LayoutInflater.from(mContext).inflate(R.layout.spinner_getview, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_category);
        tv_title.setText(Utility.getInstance().getLanguageTypeText(mContext,arrayList.get(position).getTitleEng(),arrayList.get(position).getTitleArb()));


        // Placeholder entries ("category" / "sub category") are shown greyed out
        if(arrayList.get(position).getTitleEng().equalsIgnoreCase(mContext.getResources().getString(R.string.category))||
                arrayList.get(position).getTitleEng().equalsIgnoreCase(mContext.getResources().getString(R.string.sub_cat))||
                arrayList.get(position).getTitleArb().equalsIgnoreCase(mContext.getResources().getString(R.string.category))||
                arrayList.get(position).getTitleArb().equalsIgnoreCase(mContext.getResources().getString(R.string.sub_cat))){
            // A match on either title against either string is enough. For example, an entry whose
            // English title equals the sub_cat text is greyed even if its Arabic title differs.
            tv_title.setTextColor(mContext.getResources().getColor(android.R.color.secondary_text_light_nodisable));
        }else{
            tv_title.setTextColor(mContext.getResources().getColor(android.R.color.black));

        }
        return view;
    }

    @SuppressLint("InflateParams")
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.spinner_row, null);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_catName);
        // Position 0's label is hidden only in the open list; getView still shows it, greyed when
        // it is a placeholder.
        if(position==0){
            tv_title.setVisibility(View.GONE);

        }
        // Black is set on every row because the drop-down does not grey out placeholders the way
        // getView does.
        tv_title.setTextColor(mContext.getResources().getColor(android.R.color.black));
        tv_title.setText(Utility.getInstance().getLanguageTypeText(mContext,arrayList.get(position).getTitleEng(),arrayList.get(position).getTitleArb()));
        return view;
    }


}
