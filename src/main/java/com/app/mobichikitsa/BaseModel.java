/*
 * Empty abstract class with no fields, methods or constructors declared.
 */
package com.app.mobichikitsa;

public abstract class BaseModel {
}
