/*
 * Base grid adapter that holds a list of models for subclasses to render. Count, item lookup and
 * page title all read the shared models list, and setItems swaps that list and notifies observers
 * so the grid redraws.
 */
package com.welrolio.android.ui.fragment.ideas;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.welrolio.android.data.BaseModel;

import java.util.ArrayList;

public abstract class BaseModelPagerAdapter extends BaseAdapter {

    protected Context context;
    protected LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    ArrayList<? extends BaseModel> models;

    public BaseModelPagerAdapter(Context context,
                                 ArrayList<? extends BaseModel> models) {

        this.models = models;
        this.context = context;

    }

    @Override
    public int getCount() {
        return models.size();
    }

    public CharSequence getPageTitle(int position) {
        BaseModel model = getItem(position);
        return model.getName();
    }

    @Override
    public BaseModel getItem(int position) {
        return models.get(position);
    }

    /**
     * Stores the given list by reference, so later changes to that list show in this adapter.
     */
    public void setItems(ArrayList<? extends BaseModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    public int getItemPosition(Object object) {
        return 0;
    }



}
