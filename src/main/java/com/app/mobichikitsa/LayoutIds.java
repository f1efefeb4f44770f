/*
 * Exposes layout resource ids as static fields named after each layout, so screens and adapters
 * inflate through LayoutIds.name. The abstract class has no methods or instances; it only groups
 * these values.
 */
package com.app.mobichikitsa;

/**
 * Layout resource ids of the chat list, trips, listings and report screens. Each field is the layout resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class LayoutIds {
    /**
     * Fields follow alphabetical order, so activity, dialog, fragment and item layouts are mixed,
     * and names keep the camelCase or snake_case of their layout resources.
     */
    public static int activityFamilyMemberList = R.layout.activityFamilyMemberList;
    public static int activityQuestionnaireList = R.layout.activityQuestionnaireList;
    public static int activityReport = R.layout.activityReport;
    public static int activitySignUp = R.layout.activitySignUp;
    public static int changePasswordDialogLayout = R.layout.changePasswordDialogLayout;
    public static int conversationHeader = R.layout.conversationHeader;
    public static int conversationItem = R.layout.conversationItem;
    public static int fragmentTransactions = R.layout.fragmentTransactions;
    public static int fragment_my_listings = R.layout.fragment_my_listings;
    public static int fragment_property_type = R.layout.fragment_property_type;
    /**
     * Several dialog layouts sit among the screens: image source, review, sign-up success, theme,
     * change password and web page.
     */
    public static int imageSourceDialog = R.layout.imageSourceDialog;
    public static int itemFamilyMember = R.layout.itemFamilyMember;
    public static int itemQuestionnaire = R.layout.itemQuestionnaire;
    public static int itemReport = R.layout.itemReport;
    public static int listing_item_header_coverage_list = R.layout.listing_item_header_coverage_list;
    public static int listings_item = R.layout.listings_item;
    /**
     * loading and loadingFooter are separate resources, so code must pick the one it means.
     */
    public static int loading = R.layout.loading;
    public static int loadingFooter = R.layout.loadingFooter;
    public static int placeholderItem = R.layout.placeholderItem;
    public static int property_type_item = R.layout.property_type_item;
    public static int reviewDialog = R.layout.reviewDialog;
    public static int settingsLayout = R.layout.settingsLayout;
    public static int signUpSuccessDialog = R.layout.signUpSuccessDialog;
    public static int spinnerItem = R.layout.spinnerItem;
    public static int themeDialogLayout = R.layout.themeDialogLayout;
    public static int tripFragment = R.layout.tripFragment;
    public static int tripHeader = R.layout.tripHeader;
    public static int tripItem = R.layout.tripItem;
    public static int webPageDialog = R.layout.webPageDialog;
    public static int wizard_property_select = R.layout.wizard_property_select;
}
