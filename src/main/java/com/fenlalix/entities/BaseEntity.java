/*
 * Holds an integer id and a title, both fixed at construction, for the entity subclasses.
 */
package com.fenlalix.entities;

public abstract class BaseEntity {
	private int mId;
	private String mTitle;

	public BaseEntity(int id, String title) {
		mId = id;
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getId() {
		return mId;
	}
}
