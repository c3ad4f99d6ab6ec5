package com.welrolio.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrolio.android.R;
import com.welrolio.android.data.BaseModel;

/**
 * Root of an idea card. It knows its place in the grid and can show a model's texts, so that a
 * card can be measured for any model.
 */
public class GridViewItemLayout extends LinearLayout {

    private int position;

    public GridViewItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void updateItemDisplay(BaseModel model) {
        ((TextView) findViewById(R.id.title)).setText(model.getTitle());
        ((TextView) findViewById(R.id.description)).setText(model.getDescription());
    }
}
