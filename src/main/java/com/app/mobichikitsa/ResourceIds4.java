/*
 * Copies thirty-three R.string ids into public static int fields, each assigned from the R.string
 * entry of the same name when the class is first initialized, and listed in case-sensitive name
 * order. The class is abstract and declares nothing but these fields, so it is read through its
 * statics. Because the fields are public and not final, code in any package can reassign one, and
 * every later reader then gets the new id. For the same reason they are not constant expressions,
 * so none can serve as a switch case label.
 */
package com.app.mobichikitsa;

/**
 * String resource ids of the host-side listing screens. Each field is the string resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class ResourceIds4 {
    /**
     * Each initializer compiles only while a string resource of exactly this name exists, so
     * renaming a resource means renaming the reference here too.
     */
    public static int approvalPendingMessage = R.string.approvalPendingMessage;
    public static int bedsLabel = R.string.bedsLabel;
    public static int bookingsLabel = R.string.bookingsLabel;
    public static int calendarApply = R.string.calendarApply;
    public static int calendarPendingMessage = R.string.calendarPendingMessage;
    public static int checkInLabel = R.string.checkInLabel;
    public static int checkOutLabel = R.string.checkOutLabel;
    public static int dashboardTitle = R.string.dashboardTitle;
    public static int datesLabel = R.string.datesLabel;
    public static int emptyInboxMessage = R.string.emptyInboxMessage;
    public static int emptyLocationMessage = R.string.emptyLocationMessage;
    public static int featuredTitle = R.string.featuredTitle;
    public static int filtersLabel = R.string.filtersLabel;
    /**
     * headerPrefix and headerSuffix are two separate ids, and nothing in this class joins them.
     */
    public static int headerPrefix = R.string.headerPrefix;
    public static int headerSuffix = R.string.headerSuffix;
    public static int hostingRoleLabel = R.string.hostingRoleLabel;
    public static int invalidLocationMessage = R.string.invalidLocationMessage;
    public static int listSpaceRestrictedMessage = R.string.listSpaceRestrictedMessage;
    public static int locationStepTitle = R.string.locationStepTitle;
    public static int locationUnavailable = R.string.locationUnavailable;
    public static int messagesLabel = R.string.messagesLabel;
    public static int monthLabelSuffix = R.string.monthLabelSuffix;
    public static int noInternetMessage = R.string.noInternetMessage;
    public static int nonHostingRoleLabel = R.string.nonHostingRoleLabel;
    public static int notificationsLabel = R.string.notificationsLabel;
    public static int recentTitle = R.string.recentTitle;
    public static int resultsHeader = R.string.resultsHeader;
    public static int resultsSuffix = R.string.resultsSuffix;
    public static int reviewsLabel = R.string.reviewsLabel;
    public static int roomTypeSeparator = R.string.roomTypeSeparator;
    public static int searchTitle = R.string.searchTitle;
    public static int selectRoomTypeTitle = R.string.selectRoomTypeTitle;
    public static int traverseTitle = R.string.traverseTitle;
}
