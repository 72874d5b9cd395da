/*
 * Holds three package-visible boolean settings, initialised to true, false and false.
 */
package com.dorvivex.safehero.data;

public class PersonalSetting {

	boolean enable3GLoadImage = true;
	boolean isCheckUp = false;
	boolean isAutoCheckUp = false;
	public PersonalSetting(){
		super();
	}
}
