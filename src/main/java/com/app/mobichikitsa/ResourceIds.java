/*
 * Holds one fixed integer resource id in a mutable static field.
 */
package com.app.mobichikitsa;

public abstract class ResourceIds {

    public static int resourceId = 2131166022;

}
