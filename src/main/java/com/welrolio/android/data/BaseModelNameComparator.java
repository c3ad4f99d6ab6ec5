/*
 * Orders BaseModel objects by name with case-sensitive String.compareTo; a null name throws.
 */
package com.welrolio.android.data;

import java.util.Comparator;

public class BaseModelNameComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		BaseModel model1 = (BaseModel)o1;
		BaseModel model2 = (BaseModel)o2;
		
		return model1.getName().compareTo(model2.getName());
	}
	
}
