/*
 * Holds color resource identifiers as public static int fields for lookup by name. The hex-named
 * fields and refreshColor carry fixed integer literals, while the named fields at the end take
 * their values from the generated R.color class. None is final, so any code can reassign them.
 */
package com.app.mobichikitsa;

public abstract class ColorIds {
	public static int color_7f06001a = 2131099674;
	public static int color_7f060028 = 2131099688;
	public static int color_7f06002a = 2131099690;
	public static int color_7f060057 = 2131099735;
	public static int color_7f06008f = 2131099791;
	public static int color_7f0600a8 = 2131099816;
	/**
	 * TripFragment passes this literal, not one of the R.color-backed refresh fields below, to its
	 * swipe-refresh color scheme.
	 */
	public static int refreshColor = 2131100531;
	public static int color_7f06037b = 2131100539;
	public static int color_7f06037c = 2131100540;
	public static int color_7f060384 = 2131100548;
	public static int color_7f06038a = 2131100554;
	public static int color_7f06038f = 2131100559;
	public static int color_7f06039b = 2131100571;
	public static int color_7f06039e = 2131100574;
	public static int color_7f0603b9 = 2131100601;

	/** Read by the screens by name; each is the resource of the same name. */
	public static int addMemberTint = R.color.addMemberTint;
	public static int chipSelectedText = R.color.chipSelectedText;
	public static int dialogBackground = R.color.dialogBackground;
	public static int lastMessageText = R.color.lastMessageText;
	public static int nameText = R.color.nameText;
	public static int primary = R.color.primary;
	public static int refreshIndicator = R.color.refreshIndicator;
	public static int refreshIndicatorColor = R.color.refreshIndicatorColor;
	public static int refresh_color = R.color.refresh_color;
	public static int statusBarColor = R.color.statusBarColor;
	public static int swipeRefreshColor = R.color.swipeRefreshColor;
}
