/*
 * Achievement entry that reuses BaseModel for its data and flags and only picks a list icon from
 * its category id.
 */
package com.welrolio.android.data;

import android.content.Context;

import com.welrolio.android.R;

public class AchievementModel extends BaseModel {

	public AchievementModel(int id, int catid, String name, String description,
			int tried, int todo, int favorite) {
		super(id, catid, name, tried, todo, favorite, description);
	}
	
	@Override
	public int getIconResource(Context context) {
		// Category ids 1 to 4 each map to one drawable; any other id returns -1.
		switch (getCatid()) {
		case 1:
			return R.drawable.icon_roleplay;
		case 2:
			return R.drawable.icon_romantic;
		case 3:
			return R.drawable.icon_sexual;
		case 4:
			return R.drawable.icon_locations;
		default:
			break;
		}
		
		return -1;
	}
	
}
