/*
 * Named, serializable playlist of position ids kept as strings, without duplicates when added
 * through addPosition. Two entries are equal when their names match, which PlaylistHelper relies
 * on to find, replace and remove stored playlists.
 */
package com.welrolio.android.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaylistEntry implements Serializable {
	
	/**
	 * Fixed so playlists serialized earlier still deserialize after the class is recompiled.
	 */
	private static final long serialVersionUID = -7639430694877025657L;

	ArrayList<String> ids;
	
	String name;

	public PlaylistEntry(String name) {
		ids = new ArrayList<String>();
		this.name = name;
	}
	
	public boolean addPosition(String id) {
		if (!ids.contains(id)) {
			ids.add(id);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Removes by index; the String overload removes by value.
	 */
	public void removePosition(int index) {
		ids.remove(index);
	}
	
	public void removePosition(String id) {
		ids.remove(id);
	}
	
	public ArrayList<String> getPositionIds() {
		return ids;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setIds(ArrayList<String> ids) {
		this.ids = ids;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		
		if (o instanceof PlaylistEntry) {
			return ((PlaylistEntry)o).getName().equals(name);
		}
		
		
		return false;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	@Override
	public String toString() {
		return name;
	}

	
	/**
	 * Parses each id with Integer.valueOf, e.g. ["3", "17"] becomes {3, 17}; a non-numeric id
	 * throws NumberFormatException.
	 */
	public int[] getIdsArray () {
		ArrayList<String> positionIds = getPositionIds();
		int[] ids = new int[positionIds.size()];
    	
    	for (int i = 0; i < positionIds.size(); i++) {
			ids[i] = Integer.valueOf(positionIds.get(i));
		}
    	
    	return ids;
	}

}
