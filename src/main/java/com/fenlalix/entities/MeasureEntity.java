/*
 * Same fields and accessors as CarDataEntity, with no behavior added.
 */
package com.fenlalix.entities;

public class MeasureEntity extends CarDataEntity {
	public MeasureEntity(int signalid, String title, String value) {
		super(signalid, title, value);
	}
}
