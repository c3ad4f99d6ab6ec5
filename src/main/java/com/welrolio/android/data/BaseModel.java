/*
 * Holds an entry's id, category id, name, description and three yes/no flags kept as ints, and
 * adapts them to LSListItem, with the name as title and the description as subtitle. Boolean
 * setters store 1 or 0, and boolean getters accept only 1 as true. Equality and hashing use the id
 * alone.
 */
package com.welrolio.android.data;

import android.content.Context;

public class BaseModel extends LSListItem{
	protected int id;
    protected int catid;
    protected String name;
    protected String description;
    
    /**
     * The int setters store any value, but the boolean getters treat all but 1 as false, so 2
     * reads as not set.
     */
    private int tried;
    private int todo;
    private int favorite;

    public BaseModel() {
    	
    }
    
    public BaseModel(int id, int catid, String name, int tried, int todo, int favorite) {
	    this.id = id;
	    this.catid = catid;
	    this.name = name;
	    this.tried = tried;
	    this.todo = todo;
	    this.favorite = favorite;
    }
    
    public BaseModel(int id, int catid, String name, int tried, int todo, int favorite, String description) {
	    this(id, catid, name, tried, todo, favorite);
	    this.description = description;
    }

    public boolean isTried() {
    	return tried == 1;
    }
    
    public void setTried(boolean tried) {
    	this.tried = tried ? 1 : 0;
    }
    
    public boolean isTodo() {
    	return todo == 1;
    }
    public void setTodo(boolean todo) {
    	this.todo = todo ? 1 : 0;
    }
    
    public boolean isFavorite() {
    	return favorite == 1;
    }
    public void setFavorite(boolean favorite) {
    	this.favorite = favorite ? 1 : 0;
    }
    
    public String getName() {
    	return name;
    }
    
    public void setName(String name) {
    	this.name = name;
    }
    
    public int getCatid() {
		return catid;
	}
	public void setCatid(int catid) {
		this.catid = catid;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getTried() {
		return tried;
	}
	public void setTried(int tried) {
		this.tried = tried;
	}

	public int getTodo() {
		return todo;
	}
	public void setTodo(int todo) {
		this.todo = todo;
	}
	public int getFavorite() {
		return favorite;
	}
	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int getIconResource(Context context) {
		// Subclasses override this to pick a drawable by category; here no icon is chosen.
		return -1;
	}
	
	@Override
	public int getDetailsIconResource() {
		return -1;
	}
	
	@Override
	public String getTitle() {
		return getName();
	}
	
	@Override
	public String getSubTitle() {
		return description;
	}
	
	/**
	 * Any two BaseModel objects with the same id are equal, even across subclasses, e.g. an
	 * AchievementModel and an IdeaModel both with id 5; other objects fall back to identity.
	 */
	@Override
	public boolean equals(Object object) {
		if (object instanceof BaseModel) {
			return getId() == ((BaseModel) object).getId();
			
		}
		
		return super.equals(object);
	}

	/**
	 * Uses the id, consistent with equals.
	 */
	@Override
	public int hashCode() {
		return getId();
	}
}
