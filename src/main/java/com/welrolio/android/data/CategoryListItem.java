/*
 * Category entry for a list that adds an int filter and formats a percentage progress label for
 * it.
 */
package com.welrolio.android.data;

import android.content.Context;

public class CategoryListItem extends KamasutraListItem {
	private int filter;
	
	public CategoryListItem(String name, String description,
			int imageResourceID, int filter) {
		super(name, description, imageResourceID);
		this.filter = filter;
	}
	
	public CategoryListItem() {
		super();
	}
	
	public void setFilter(int filter) {
		this.filter = filter;
	}
	
	public int getFilter() {
		return this.filter;
	}
	
	/**
	 * ResourceManager computes the number from filter; e.g. 42 is shown as 42%.
	 */
	public String getProgress(Context context) {
		// gets the progress number
		int progress = ResourceManager.getProgress(context, filter, true, true);
		
		// add the % sign
		return progress + "%";
	}
}
