/*
 * Holds one resource identifier as a fixed, non-final static integer.
 */
package com.app.mobichikitsa;

public abstract class MiscIds {
	public static int misc_7f030000 = 2130903040;
}
