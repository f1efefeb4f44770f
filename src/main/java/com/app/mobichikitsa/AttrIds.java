/*
 * Holds six attribute resource identifiers as fixed integer literals in public static fields, none
 * of them final.
 */
package com.app.mobichikitsa;

public abstract class AttrIds {
	public static int attr_7f010021 = 2130772001;
	public static int attr_7f010022 = 2130772002;
	public static int attr_7f010026 = 2130772006;
	public static int attr_7f010038 = 2130772024;
	public static int attr_7f010039 = 2130772025;
	public static int attr_7f01003c = 2130772028;
}
