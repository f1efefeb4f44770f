/*
 * Holds drawable resource ids as mutable static ints in an abstract class with no other members,
 * so it is used only through its fields and never instantiated. A caller that assigns a field
 * changes the id seen by every later reader in the process. Several names occur in both camelCase
 * and snake_case form, and each spelling is a separate field pointing at a separate resource.
 */
package com.app.mobichikitsa;

/**
 * Drawable resource ids for icons, placeholders and backgrounds. Each field is the drawable resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class DrawableRes {
    public static int abhaIcon = R.drawable.abhaIcon;
    public static int ayushmanIcon = R.drawable.ayushmanIcon;
    public static int bg_button_active = R.drawable.bg_button_active;
    public static int bg_button_normal = R.drawable.bg_button_normal;
    public static int bg_default = R.drawable.bg_default;
    public static int bg_last_page = R.drawable.bg_last_page;
    public static int bg_selected = R.drawable.bg_selected;
    public static int bookingIcon = R.drawable.bookingIcon;
    /**
     * Each bubble has a separate _rtl resource; choosing between the two is left to the caller,
     * since nothing here depends on layout direction.
     */
    public static int bubble_other = R.drawable.bubble_other;
    public static int bubble_other_rtl = R.drawable.bubble_other_rtl;
    public static int bubble_own = R.drawable.bubble_own;
    public static int bubble_own_rtl = R.drawable.bubble_own_rtl;
    public static int checked = R.drawable.checked;
    public static int checkedIcon = R.drawable.checkedIcon;
    public static int doctorListIcon = R.drawable.doctorListIcon;
    /**
     * doctorPlaceholder and doctor_placeholder are two different resources; replacing the image of
     * one does not change the other.
     */
    public static int doctorPlaceholder = R.drawable.doctorPlaceholder;
    public static int doctor_placeholder = R.drawable.doctor_placeholder;
    public static int exploreIcon = R.drawable.exploreIcon;
    public static int filter = R.drawable.filter;
    /**
     * flashOff and flashOn, like the mic, play/pause, radio and video pairs below, are independent
     * ids, so a caller toggling between them must refer to both fields.
     */
    public static int flashOff = R.drawable.flashOff;
    public static int flashOn = R.drawable.flashOn;
    public static int form_empty = R.drawable.form_empty;
    public static int form_filled = R.drawable.form_filled;
    public static int hospital_placeholder = R.drawable.hospital_placeholder;
    public static int ic_checked = R.drawable.ic_checked;
    /**
     * ic_heart_filled and ic_heart_outline sit beside like, like_fill, likedIcon, unlikedIcon and
     * the ic_wish pair; each of these is its own resource id.
     */
    public static int ic_heart_filled = R.drawable.ic_heart_filled;
    public static int ic_heart_outline = R.drawable.ic_heart_outline;
    public static int ic_mic_off = R.drawable.ic_mic_off;
    public static int ic_mic_on = R.drawable.ic_mic_on;
    public static int ic_pause = R.drawable.ic_pause;
    public static int ic_play = R.drawable.ic_play;
    public static int ic_print = R.drawable.ic_print;
    public static int ic_radio_selected = R.drawable.ic_radio_selected;
    public static int ic_radio_unselected = R.drawable.ic_radio_unselected;
    public static int ic_share = R.drawable.ic_share;
    public static int ic_unchecked = R.drawable.ic_unchecked;
    public static int ic_video_active = R.drawable.ic_video_active;
    public static int ic_video_call = R.drawable.ic_video_call;
    public static int ic_video_inactive = R.drawable.ic_video_inactive;
    public static int ic_wish_added = R.drawable.ic_wish_added;
    public static int ic_wish_not_added = R.drawable.ic_wish_not_added;
    public static int iconSelected = R.drawable.iconSelected;
    public static int iconUnselected = R.drawable.iconUnselected;
    public static int image_placeholder = R.drawable.image_placeholder;
    public static int like = R.drawable.like;
    public static int like_fill = R.drawable.like_fill;
    public static int likedIcon = R.drawable.likedIcon;
    /**
     * no_user_image and each placeholder field reference their own resources, so no two of them
     * are guaranteed to show the same image.
     */
    public static int no_user_image = R.drawable.no_user_image;
    public static int optionSelected = R.drawable.optionSelected;
    public static int optionUnselected = R.drawable.optionUnselected;
    /**
     * The passwordHiddenIcon/passwordShownIcon and password_hidden/password_visible fields are
     * four separate ids.
     */
    public static int passwordHiddenIcon = R.drawable.passwordHiddenIcon;
    public static int passwordShownIcon = R.drawable.passwordShownIcon;
    public static int password_hidden = R.drawable.password_hidden;
    public static int password_visible = R.drawable.password_visible;
    public static int patientPlaceholder = R.drawable.patientPlaceholder;
    public static int patient_placeholder = R.drawable.patient_placeholder;
    public static int profilePlaceholder = R.drawable.profilePlaceholder;
    public static int profile_placeholder = R.drawable.profile_placeholder;
    /**
     * rtlCountBackground and rtlRowBackground have no non-rtl counterpart among these fields.
     */
    public static int rtlCountBackground = R.drawable.rtlCountBackground;
    public static int rtlRowBackground = R.drawable.rtlRowBackground;
    public static int selectedBackground = R.drawable.selectedBackground;
    /**
     * The day backgrounds match the selectedDayText and unselectedDayText colors only by name;
     * nothing here links them.
     */
    public static int selectedDayBackground = R.drawable.selectedDayBackground;
    public static int testReportsIcon = R.drawable.testReportsIcon;
    public static int unchecked = R.drawable.unchecked;
    public static int uncheckedIcon = R.drawable.uncheckedIcon;
    public static int unlikedIcon = R.drawable.unlikedIcon;
    public static int unselectedBackground = R.drawable.unselectedBackground;
    public static int unselectedDayBackground = R.drawable.unselectedDayBackground;
    public static int userPlaceholder = R.drawable.userPlaceholder;
    public static int user_placeholder = R.drawable.user_placeholder;
}
