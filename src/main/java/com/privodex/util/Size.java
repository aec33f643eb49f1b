/*
 * Stores a mutable width and height of one Number type and picks the longer or shorter side by
 * comparing both as doubles.
 */
package com.privodex.util;

public class Size<T extends Number> {

	//--------------------------------------------
	// ------------ Properties
	//--------------------------------------------

	public T width;
	public T height;


	//--------------------------------------------
	// ------------ Initializer
	//--------------------------------------------

	public Size() {
	}

	/**
	 * Copies both side references from the given size; a null argument throws
	 * NullPointerException.
	 */
	public Size(Size<T> size) {
		this.width = size.width;
		this.height = size.height;
	}

	public Size(T width, T height) {
		this.width = width;
		this.height = height;
	}


	//--------------------------------------------
	// ------------ Methods
	//--------------------------------------------

	@SuppressWarnings("unchecked")
	public final T getLongSide() {
		// On equal sides, such as 5 and 5, both this and getShortSide return width, since each
		// test is strict.
		return width.doubleValue() < height.doubleValue() ? height : width;
	}

	@SuppressWarnings("unchecked")
	public final T getShortSide() {
		return width.doubleValue() > height.doubleValue() ? height : width;
	}

	public void set(T width, T height) {
		this.width = width ;
		this.height = height;
	}

}
