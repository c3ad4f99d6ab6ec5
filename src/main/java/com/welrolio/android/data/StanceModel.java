package com.welrolio.android.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.welrolio.android.utils.Utils;

import java.io.Serializable;

public class StanceModel implements Serializable {

	private int id;
	private int catid;
	private String name;
	private String description;
	private String longDescription;
	private String truncDescription;
	private int intimacy;
	private int complexity;
	private int strength;
	private int favorite;
	private int done;
	private int todo;
	/**
	 * Starts as the empty string, and setNote refuses null, so the shown setters never make
	 * getNote return null.
	 */
	private String note = "";
	private int largeImageResourceID;
	private int smallImageResourceID;
	private boolean todays;
	private boolean downloaded;

	public StanceModel(int id, int catid, String name, String description, String longDescription, int intimacy, int complexity, int strength, int favorite, int done, int todo) {
		this.id = id;
		this.catid = catid;
		this.name = name;
		this.description = description;
		this.longDescription = longDescription;
		this.intimacy = intimacy;
		this.complexity = complexity;
		this.strength = strength;
		this.favorite = favorite;
		this.done = done;
		this.todo = todo;
		
		// Only this constructor computes the truncated text. setDescription does not refresh it,
		// so a caller changing the description must also call setTruncDescription.
		this.truncDescription = Utils.getTruncatePositionListText(description);
		
		
	}
	
	/**
	 * Every other field keeps its default (zero, null or false) and note stays empty. This is
	 * enough for equality checks, since equals compares only id.
	 */
	public StanceModel(int id) {
		this.id = id;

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
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public String getTruncDescription() {
		return truncDescription;
	}
	
	public void setTruncDescription(String truncDescription) {
		this.truncDescription = truncDescription;
	}
	
	public int getIntimacy() {
		return intimacy;
	}

	public void setIntimacy(int intimacy) {
		this.intimacy = intimacy;
	}

	public int getComplexity() {
		return complexity;
	}

	public void setComplexity(int complexity) {
		this.complexity = complexity;
	}

	public int getStrength() {
		return strength;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public int getDone() {
		return done;
	}

	public void setDone(int done) {
		this.done = done;
	}

	public int getTodo() {
		return todo;
	}

	public void setTodo(int todo) {
		this.todo = todo;
	}
	
	public void setLargeImageResourceID(int resourceID) {
		this.largeImageResourceID = resourceID;
	}
	
	public int getLargeImageResourceID() {
		return largeImageResourceID;
	}
	
	public void setSmallImageResourceID(int resourceID) {
		this.smallImageResourceID = resourceID;
	}
	
	public int getSmallImageResourceID() {
		return smallImageResourceID;
	}
	
	public void setTodays(boolean todays) {
		this.todays = todays;
	}
	
	public boolean isTodays() {
		return todays;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		// A null argument is ignored rather than stored, so the previous note stays.
		if (note != null) this.note = note;
	}
	
	/**
	 * True only for a non-empty note; a note of spaces still counts.
	 */
	public boolean hasNote() {
		if (note == null) return false;
		return !note.equals("");
	}
	
	public boolean isDownloaded() {
		return downloaded;
	}
	
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
	
	/**
	 * A downloaded stance is read from filesDir/positions/<folder>/p<id>.png, where the folder
	 * comes from the sku that ResourceManager maps the id to; for id 42 the file is p42.png.
	 * Otherwise the large bundled resource is decoded. BitmapFactory returns null when the file is
	 * missing or cannot be decoded.
	 */
	public Bitmap getPositionBitmap(Context context){
		if(isDownloaded()){
			return BitmapFactory.decodeFile(String.format("%s/%s/%s/p%d.png", context.getFilesDir(), "positions", ResourceManager.getFolderForSku(ResourceManager.getSkuForId(getId())), getId()));
		} else {
			return BitmapFactory.decodeResource(context.getResources(), getLargeImageResourceID());
		}
	}
	
	/**
	 * Makes the same choice of source and uses the same path as getPositionBitmap, but hands the
	 * bitmap straight to the view, so a null decode result clears the image.
	 */
	public void loadPositionImage(Context context, ImageView imageView){
		if(isDownloaded()){
			imageView.setImageBitmap(BitmapFactory.decodeFile(String.format("%s/%s/%s/p%d.png", context.getFilesDir(), "positions", ResourceManager.getFolderForSku(ResourceManager.getSkuForId(getId())), getId())));
		} else {
			imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), getLargeImageResourceID()));
		}
	}

	@Override
	public boolean equals(Object o) {
		// Any object that is not a StanceModel, including null, is unequal.
		if (o instanceof StanceModel) {
			return id == ((StanceModel) o).getId();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes.
		return id;
	}

}
