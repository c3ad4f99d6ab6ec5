/*
 * Place entry with id, category id, name, an int tried flag flipped by toggleTried, a fixed
 * unlocked state and a small image resource id set separately.
 */
package com.welrolio.android.data;

public class PlaceModel {
	
	private int id;
	private int catid;
	private String name;
	private int tried;
	/**
	 * Set only by the constructor; no setter changes it.
	 */
	private boolean unlocked;
	/**
	 * Not set by the constructor, so it reads 0 until setSmallImageResourceID is called.
	 */
	private int smallImageResourceID;
	
	public PlaceModel(int id, int catid, String name, int tried,
			boolean unlocked) {
		this.id = id;
		this.catid = catid;
		this.name = name;
		this.tried = tried;
		this.unlocked = unlocked;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCatid() {
		return catid;
	}
	public void setCatid(int catid) {
		this.catid = catid;
	}
	public String getName() {
		return name;
	}
	
	/**
	 * 1 becomes 0, and any other value, including 0, becomes 1.
	 */
	public void toggleTried() {
		if (this.tried == 1) {
			this.tried = 0;
		} else {
			this.tried = 1;
		}
	}
	
	/**
	 * Raw int; after toggleTried it is always 0 or 1.
	 */
	public int getTried() {
		return tried;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setSmallImageResourceID(int smallImageResourceID) {
		this.smallImageResourceID =smallImageResourceID;
	}
	
	public int getSmallImageResourceID() {
		return this.smallImageResourceID;
	}
	
	public boolean isUnlocked() {
		return unlocked;
	}
}
