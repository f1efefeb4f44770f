/*
 * Three public static int values, held in non-final, reassignable fields.
 */
package app.styleable;

public abstract class LayoutIds {
    public static int layoutId1 = 2131558469;
    public static int layoutId2 = 2131558681;
    public static int layoutId3 = 2131558792;
}
