/*
 * A list row for one position that inflates its own layout and keeps references to the name,
 * description, icon, "tried" image and drag handle views for the adapter to fill through the
 * setters. It implements Checkable so list choice modes can drive it, and each change of the
 * checked flag is copied to the view's selected state. It can also be registered as the listener
 * of a CompoundButton: it then takes on that button's state and passes the event on to
 * checkedChangeListener.
 */
package com.welrolio.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrolio.android.R;

public class CheckablePositionItemView extends LinearLayout implements Checkable, CompoundButton.OnCheckedChangeListener {


    /**
     * Backing value for Checkable; setChecked and toggle keep it equal to isSelected().
     */
    private boolean checked;

    private TextView nameView;
    private TextView descriptionView;
    private ImageView iconView;
    private ImageView triedImageView;
    private ImageView dragView;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private boolean selectable;

    public CheckablePositionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CheckablePositionItemView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The layout is inflated with this view as its parent, so its children become children of this
     * LinearLayout. Every setter and getter below uses the views looked up here, so the layout
     * must contain all five ids.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.position_list_drag_item, this);
        nameView = findViewById(R.id.list_item_position_name);
        descriptionView = findViewById(R.id.list_item_position_description);
        iconView = findViewById(R.id.list_item_position_icon);
        triedImageView = findViewById(R.id.list_item_position_tried);
        dragView = findViewById(R.id.drag);
    }
    
    public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {

        this.checked = checked;
        // Copying the flag into the selected state lets selector drawables in the row show the
        // checked look without any other code.
        setSelected(this.checked);
    }

    @Override
    public void toggle() {
        checked = !checked;
        setSelected(checked);
    }

    public CharSequence getName() {
        return nameView.getText();
    }
    public CharSequence getDescription(){
    	return descriptionView.getText();
    }
    
    public void setDescription(String description){
    	descriptionView.setText(description);
    }
    public void setName(String name) {
    	nameView.setText(name);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The row's own state is updated before the event is passed on, so the forwarded listener
        // already sees the new value in isChecked().
        setChecked(isChecked);
        if (this.checkedChangeListener != null) {
            this.checkedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }
    
    public void setIcon(int iconId){
    	iconView.setImageResource(iconId);
    }
    
    public ImageView getIconView(){
    	return iconView;
    }
    
    public TextView getDescriptionText() {
    	return descriptionView;
    }
    
    public TextView getNameText() {
    	return nameView;
    }

    /**
     * GONE also frees the handle's space in the row, unlike INVISIBLE.
     */
    public void hideDrag() {
        dragView.setVisibility(View.GONE);
    }

    public void showDrag() {
        dragView.setVisibility(View.VISIBLE);
    }

	/**
	 * Fills the same "tried" image as setTriedImageResource; whichever is called last wins.
	 */
	public void setTriedImageBitmap(Bitmap bitmap) {
		this.triedImageView.setImageBitmap(bitmap);
		
	}
	
	public void setTriedImageResource(int res) {
		this.triedImageView.setImageResource(res);
		
	}
}
