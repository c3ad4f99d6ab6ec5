/*
 * Orders PlaceModel objects by name with case-sensitive String.compareTo; a null name throws.
 */
package com.welrolio.android.data;

import java.util.Comparator;

public class PlacesNameComparator implements  Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		PlaceModel p1 = (PlaceModel)o1;
		PlaceModel p2 = (PlaceModel)o2;

		return p1.getName().compareTo(p2.getName());
	}
	
}
