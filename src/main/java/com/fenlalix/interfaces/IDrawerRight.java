package com.fenlalix.interfaces;

import com.fenlalix.adapters.CheckBoxAdapter;

/**
 * Implemented by screens that own a right-hand drawer and let callers supply its checkbox adapter.
 */
public interface IDrawerRight
{
	/**
	 * Sets the right drawer adapter.
	 *
	 * @param adapter the new right drawer adapter
	 */
	public void setRightDrawerAdapter(CheckBoxAdapter adapter);
}
