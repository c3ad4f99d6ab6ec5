/*
 * Plain list entry holding a name, description, image resource id and category, which can be
 * filled from constructor arguments, setters, or a Movie.
 */
package com.welrolio.android.data;

public class KamasutraListItem {
	private String name;
	private String description;
	private int imageResourceID;
	/**
	 * Set only through setCategory; no constructor assigns it.
	 */
	private int category;
	
	
	public KamasutraListItem(String name, String description, int imageResourceID) {
		this.name = name;
		this.description = description;
		this.imageResourceID = imageResourceID;
	}
	
	public KamasutraListItem() {
		
	}
	
	/**
	 * Copies the movie's title, thumbnail and year; the year string becomes the description and
	 * category stays 0.
	 */
	public KamasutraListItem(Movie movie) {
		this.name = movie.getTitle();
		this.imageResourceID = movie.getDrawable();
		this.description = movie.getYear();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getImageResourceID() {
		return imageResourceID;
	}

	public void setImageResourceID(int imageResourceID) {
		this.imageResourceID = imageResourceID;
	}

	public void setCategory(int category) {
		this.category = category;
	}
	
	public int getCategory() {
		return category;
	}
}
