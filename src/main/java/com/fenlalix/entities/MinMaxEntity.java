/*
 * Stores a minimum and a maximum value as strings beside the inherited id and title, all set once
 * in the constructor.
 */
package com.fenlalix.entities;

public class MinMaxEntity extends BaseEntity {
	private String mMinValue;
	private String mMaxValue;

	public MinMaxEntity(int id, String title, String minValue, String maxValue) {
		super(id, title);
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	public String getMaxValue() {
		return mMaxValue;
	}

	public String getMinValue() {
		return mMinValue;
	}
}
