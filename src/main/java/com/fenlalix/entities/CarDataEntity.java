/*
 * Pairs an id, passed in as a signal id, and a title with one value kept as a string.
 */
package com.fenlalix.entities;

public class CarDataEntity extends BaseEntity {
	private String mValue;

	public CarDataEntity(int signalid, String title, String value) {
		super(signalid, title);
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}
}
