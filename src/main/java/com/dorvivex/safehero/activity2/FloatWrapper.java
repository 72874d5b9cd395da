/*
 * Wraps a Float in an object whose public field callers can reassign.
 */
package com.dorvivex.safehero.activity2;

/**
 * 将float型包装为可以设置的对象
 */
public class FloatWrapper {

	public Float floatValue;

	FloatWrapper(Float f) {
		this.floatValue = f;
	}

}
