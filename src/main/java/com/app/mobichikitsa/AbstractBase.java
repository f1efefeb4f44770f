/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.app.mobichikitsa;

public abstract class AbstractBase {

}
