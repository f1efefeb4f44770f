/*
 * Nine public static int values kept in non-final fields, so any code can reassign them at
 * runtime; other code reads them by field name.
 */
package app.styleable;

public abstract class ViewIds {
    public static int viewId1 = 2131362368;
    public static int viewId2 = 2131363085;
    public static int viewId3 = 2131363089;
    public static int viewId4 = 2131363119;
    public static int viewId5 = 2131363195;
    public static int viewId6 = 2131363255;
    public static int viewId7 = 2131363655;
    public static int viewId8 = 2131363701;
    public static int viewId9 = 2131363848;
}
