package com.app.mobichikitsa;

/**
 * Color resource ids for text, tints and backgrounds. Each field is the color resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class ColorRes {
    public static int booking_label_text = R.color.booking_label_text;
    public static int button_inactive = R.color.button_inactive;
    public static int colorPrimary = R.color.colorPrimary;
    public static int default_text = R.color.default_text;
    public static int dialogBackground = R.color.dialogBackground;
    public static int dialog_background = R.color.dialog_background;
    public static int dialog_button_text = R.color.dialog_button_text;
    public static int other_message_text = R.color.other_message_text;
    public static int own_message_text = R.color.own_message_text;
    public static int refreshColor = R.color.refreshColor;
    public static int selectedDayText = R.color.selectedDayText;
    public static int selectedText = R.color.selectedText;
    public static int selected_text = R.color.selected_text;
    public static int statusBar = R.color.statusBar;
    public static int status_bar = R.color.status_bar;
    public static int submitText = R.color.submitText;
    public static int themeColor = R.color.themeColor;
    public static int transactions_refresh = R.color.transactions_refresh;
    public static int unselectedDayText = R.color.unselectedDayText;
    public static int unselectedText = R.color.unselectedText;
}
