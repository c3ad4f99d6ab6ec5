/*
 * Orders stance models by their names, so lists of them can be sorted by name.
 */
package com.welrolio.android.data;

import java.util.Comparator;

public class StanceNameComparator implements Comparator {

    public int compare(Object first, Object second) {   
    	 String firstPositionName = ((StanceModel) first).getName();
    	 String secondPositionName = ((StanceModel) second).getName();           
      	// The comparison is case-sensitive, so "Zebra" sorts before "apple"; a null first name
      	// throws NullPointerException.
      	return firstPositionName.compareTo(secondPositionName);
    }
    
}
