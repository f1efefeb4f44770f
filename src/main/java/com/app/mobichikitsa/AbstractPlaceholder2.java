/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.app.mobichikitsa;

public abstract class AbstractPlaceholder2 {
}
