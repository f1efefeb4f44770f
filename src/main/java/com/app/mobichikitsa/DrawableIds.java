/*
 * Holds drawable resource ids as public static int fields, so other classes can pass them to calls
 * such as ImageView.setImageResource. PropertyTypeFragment, for example, reads drawableUpperM,
 * drawableUpperQ and drawableG for its three fixed type icons. The three lettered groups are
 * literal numbers written into the source. The last group copies its values from the generated
 * R.drawable class when this class is initialized. No field is final, so any code can reassign
 * one, and every later reader then gets the new value.
 */
package com.app.mobichikitsa;

/**
 * Abstract and made only of static members, so it is never instantiated; callers read each id
 * straight through the class name.
 */
public abstract class DrawableIds {
	/**
	 * Literal ids: unlike the named group at the end, these do not read R, so each keeps the
	 * number written here whatever the build generates for R.drawable. They are plain ints, so a
	 * number that matches no resource only shows up at runtime, when a lookup with it is made.
	 */
	public static int drawableA = 2131230839;
	public static int drawableB = 2131230841;
	public static int drawableC = 2131230842;
	public static int drawableD = 2131230844;
	public static int drawableE = 2131230861;
	public static int drawableF = 2131230867;
	public static int drawableG = 2131230869;
	public static int drawableH = 2131230873;
	public static int drawableI = 2131230874;
	public static int drawableJ = 2131230877;
	public static int drawableK = 2131230878;
	public static int drawableL = 2131230885;
	public static int drawableM = 2131230887;
	public static int drawableN = 2131230897;
	public static int drawableO = 2131230900;
	public static int drawableP = 2131230903;
	public static int drawableQ = 2131230904;
	public static int drawableR = 2131230910;
	public static int drawableS = 2131230911;
	public static int drawableT = 2131230916;
	public static int drawableU = 2131230921;
	public static int drawableV = 2131230922;
	public static int drawableW = 2131230923;
	public static int drawableX = 2131230924;
	public static int drawableY = 2131230932;
	public static int drawableZ = 2131230963;

    /**
     * Same scheme as the group above, with a 0 suffix on each name. The letters are only labels,
     * so the image a field refers to can be known only from the resource its number resolves to,
     * not from its name.
     */
    public static int drawableA0 = 2131231117;
    public static int drawableB0 = 2131231119;
    public static int drawableC0 = 2131231148;
    public static int drawableD0 = 2131231151;
    public static int drawableE0 = 2131231193;
    public static int drawableF0 = 2131231194;
    public static int drawableG0 = 2131231195;
    public static int drawableH0 = 2131231206;
    public static int drawableI0 = 2131231225;
    public static int drawableJ0 = 2131231230;
    public static int drawableK0 = 2131231239;
    public static int drawableL0 = 2131231242;
    public static int drawableM0 = 2131231245;
    public static int drawableN0 = 2131231272;
    public static int drawableO0 = 2131231276;
    public static int drawableP0 = 2131231277;
    public static int drawableQ0 = 2131231285;
    public static int drawableR0 = 2131231290;
    public static int drawableS0 = 2131231291;
    public static int drawableT0 = 2131231292;
    public static int drawableU0 = 2131231299;
    public static int drawableV0 = 2131231300;
    public static int drawableW0 = 2131231301;
    public static int drawableX0 = 2131231332;
    public static int drawableY0 = 2131231335;
    public static int drawableZ0 = 2131231336;

    /**
     * Upper-case group, with each 0 variant listed next to its letter; only A through D have a 0
     * variant.
     */
    public static int drawableUpperA = 2131230964;
    public static int drawableUpperA0 = 2131231340;
    public static int drawableUpperB = 2131230967;
    public static int drawableUpperB0 = 2131231344;
    public static int drawableUpperC = 2131230970;
    public static int drawableUpperC0 = 2131231351;
    public static int drawableUpperD = 2131230978;
    public static int drawableUpperD0 = 2131231352;
    public static int drawableUpperE = 2131230983;
    public static int drawableUpperF = 2131230989;
    public static int drawableUpperG = 2131230995;
    public static int drawableUpperH = 2131230996;
    public static int drawableUpperI = 2131230997;
    public static int drawableUpperJ = 2131231000;
    public static int drawableUpperK = 2131231002;
    public static int drawableUpperL = 2131231003;
    public static int drawableUpperM = 2131231004;
    public static int drawableUpperN = 2131231024;
    public static int drawableUpperO = 2131231027;
    public static int drawableUpperP = 2131231029;
    public static int drawableUpperQ = 2131231032;
    public static int drawableUpperR = 2131231050;
    public static int drawableUpperS = 2131231071;
    public static int drawableUpperT = 2131231075;
    public static int drawableUpperU = 2131231084;
    public static int drawableUpperV = 2131231105;
    public static int drawableUpperW = 2131231106;
    public static int drawableUpperX = 2131231107;
    public static int drawableUpperY = 2131231108;
    public static int drawableUpperZ = 2131231109;

    /** Read by the screens by name; each is the resource of the same name. */
    public static int bookingsIcon = R.drawable.bookingsIcon;
    /**
     * Each value is copied from R.drawable once, when this class is first initialized. Reassigning
     * a field here afterwards changes only this copy and leaves R untouched.
     */
    public static int chipBackground = R.drawable.chipBackground;
    public static int chipSelectedBackground = R.drawable.chipSelectedBackground;
    public static int defaultAvatar = R.drawable.defaultAvatar;
    public static int likeIcon = R.drawable.likeIcon;
    public static int likedIcon = R.drawable.likedIcon;
    public static int messagesIcon = R.drawable.messagesIcon;
    public static int notificationsIcon = R.drawable.notificationsIcon;
    public static int passwordHiddenIcon = R.drawable.passwordHiddenIcon;
    public static int passwordShownIcon = R.drawable.passwordShownIcon;
    public static int passwordVisibleIcon = R.drawable.passwordVisibleIcon;
    public static int patientListIcon = R.drawable.patientListIcon;
    public static int profilePlaceholder = R.drawable.profilePlaceholder;
    public static int rangeLeftCap = R.drawable.rangeLeftCap;
    public static int rangeRightCap = R.drawable.rangeRightCap;
    public static int reviewsIcon = R.drawable.reviewsIcon;
    public static int roomTypeOneIcon = R.drawable.roomTypeOneIcon;
    public static int roomTypeThreeIcon = R.drawable.roomTypeThreeIcon;
    public static int roomTypeTwoIcon = R.drawable.roomTypeTwoIcon;
    public static int scanQrIcon = R.drawable.scanQrIcon;
    public static int selectedDayBackground = R.drawable.selectedDayBackground;
    public static int selectedIcon = R.drawable.selectedIcon;
    public static int unselectedIcon = R.drawable.unselectedIcon;
    public static int unverifiedIcon = R.drawable.unverifiedIcon;
    public static int verifiedIcon = R.drawable.verifiedIcon;
}
