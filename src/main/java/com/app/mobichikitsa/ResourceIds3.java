package com.app.mobichikitsa;

/**
 * Layout resource ids of the host-side listing screens. Each field is the layout resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class ResourceIds3 {
    public static int dashboardCardItem = R.layout.dashboardCardItem;
    public static int dashboardHeaderItem = R.layout.dashboardHeaderItem;
    public static int fragmentDashboard = R.layout.fragmentDashboard;
    public static int fragmentHome = R.layout.fragmentHome;
    public static int fragmentInbox = R.layout.fragmentInbox;
    public static int fragmentSelectRoomType = R.layout.fragmentSelectRoomType;
    public static int listingItem = R.layout.listingItem;
    public static int loadingItem = R.layout.loadingItem;
    public static int locationPickerLayout = R.layout.locationPickerLayout;
    public static int searchHeaderItem = R.layout.searchHeaderItem;
    public static int searchMainLayout = R.layout.searchMainLayout;
    public static int spaceListItem = R.layout.spaceListItem;
    public static int spinnerItemLayout = R.layout.spinnerItemLayout;
}
