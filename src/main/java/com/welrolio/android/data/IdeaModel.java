/*
 * Idea entry built on BaseModel that adds a user note and a shortened copy of the description for
 * list display. It maps category ids 1 to 5 to small list icons and large details icons, with -1
 * for any other id.
 */
package com.welrolio.android.data;

import android.content.Context;

import com.welrolio.android.R;
import com.welrolio.android.utils.Utils;

public class IdeaModel extends BaseModel {

	private String userNote;
	private String truncatedDescription;
	
	public IdeaModel(int id, int catid, String name, String description,
			int tried, int todo, int favorite, String userNote) {
		super(id, catid, name, tried, todo, favorite, description);
		this.userNote = userNote;
		// Computed once here; a later setDescription does not refresh it, so the list text keeps
		// the original description.
		this.truncatedDescription = Utils.getTruncateIdeasListText(description);
	}
	
	public String getUserNote() {
		return userNote;
	}

	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}

	@Override
	public int getIconResource(Context context) {
		
		switch (getCatid()) {
		case 1:
			return R.drawable.icon_creative;
		case 2:
			return R.drawable.icon_outrageous;
		case 3:
			return R.drawable.icon_affordable;
		case 4:
			return R.drawable.icon_quick;
		case 5:
			return R.drawable.icon_classic;
		default:
			break;
		}
		
		return -1;
	}

	@Override
	public int getDetailsIconResource() {
		
		// Same category numbering as getIconResource, using the large variants.
		switch (getCatid()) {
		case 1:
			return R.drawable.icon_creative_large;
		case 2:
			return R.drawable.icon_outrageous_large;
		case 3:
			return R.drawable.icon_affordable_large;
		case 4:
			return R.drawable.icon_quick_large;
		case 5:
			return R.drawable.icon_classic_large;
		default:
			break;
		}
		
		return -1;
	}

	public String getTruncatedDescription() {
		return truncatedDescription;
	}

}
