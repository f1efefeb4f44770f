/*
 * One public static int value in a non-final, reassignable field.
 */
package app.styleable;

public abstract class XmlIds {
    public static int resourceId = 2131689476;
}
