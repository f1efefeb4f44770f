/*
 * Declares an empty abstract class that has no fields or methods.
 */
package com.app.mobichikitsa;

public abstract class AbstractPlaceholder {

}
