/*
 * Serializable contract for list items: title, subtitle, list icon and details icon resource ids.
 */
package com.welrolio.android.data;

import android.content.Context;

import java.io.Serializable;

public abstract class LSListItem implements Serializable {

	public abstract String getTitle();
	public abstract String getSubTitle();
	public abstract int getIconResource(Context context);
	public abstract int getDetailsIconResource();
}
