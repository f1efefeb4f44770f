/*
 * Holds forty-eight R.string ids as public static int fields. Each is assigned from the string
 * resource of the same name when the class is initialized, and they are listed in case-sensitive
 * name order. The camelCase and underscore names are mixed, following the names of the resources.
 * The class is abstract and has only these fields. Because the fields are public and mutable, a
 * reassignment anywhere changes the id that every later caller reads, and their values are not
 * compile-time constants.
 */
package com.app.mobichikitsa;

/**
 * String resource ids for messages and labels. Each field is the string resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class StringIds {
    /**
     * A field's initializer must name its resource character for character, underscores included,
     * or it does not compile.
     */
    public static int alertTitle = R.string.alertTitle;
    public static int appointmentCreated = R.string.appointmentCreated;
    public static int audioMessage = R.string.audioMessage;
    public static int bookingDateLabel = R.string.bookingDateLabel;
    public static int bookingRequested = R.string.bookingRequested;
    public static int bookingTimeLabel = R.string.bookingTimeLabel;
    public static int cancelLabel = R.string.cancelLabel;
    public static int changePasswordTitle = R.string.changePasswordTitle;
    public static int confirmMismatchError = R.string.confirmMismatchError;
    public static int dateSuffix = R.string.dateSuffix;
    public static int defaultTitle = R.string.defaultTitle;
    public static int editReview = R.string.editReview;
    public static int enterReview = R.string.enterReview;
    public static int errorTitle = R.string.errorTitle;
    public static int firstNameTooShort = R.string.firstNameTooShort;
    public static int generalErrorMessage = R.string.generalErrorMessage;
    public static int gifMessage = R.string.gifMessage;
    public static int host_access_blocked = R.string.host_access_blocked;
    public static int host_managing_listing = R.string.host_managing_listing;
    public static int invalidPhoneNumber = R.string.invalidPhoneNumber;
    public static int lastNameTooShort = R.string.lastNameTooShort;
    /**
     * loading and loadingMessage are two distinct resources, so choosing one or the other picks a
     * different string entry.
     */
    public static int loading = R.string.loading;
    public static int loadingMessage = R.string.loadingMessage;
    public static int logoutConfirmMessage = R.string.logoutConfirmMessage;
    public static int logoutYesLabel = R.string.logoutYesLabel;
    /**
     * noInternetConnection is a different resource from noInternetMessage in ResourceIds4, so
     * changing the text of one leaves the other as it is.
     */
    public static int noInternetConnection = R.string.noInternetConnection;
    public static int pageLoadError = R.string.pageLoadError;
    public static int passwordChangedMessage = R.string.passwordChangedMessage;
    public static int passwordChangedTitle = R.string.passwordChangedTitle;
    public static int passwordLengthError = R.string.passwordLengthError;
    public static int passwordMismatch = R.string.passwordMismatch;
    public static int primaryTypeTitle = R.string.primaryTypeTitle;
    /**
     * property_header_prefix and property_header_suffix are separate ids, and nothing here
     * combines them.
     */
    public static int property_header_prefix = R.string.property_header_prefix;
    public static int property_header_suffix = R.string.property_header_suffix;
    public static int requestFailed = R.string.requestFailed;
    public static int requiredFieldError = R.string.requiredFieldError;
    public static int samePasswordError = R.string.samePasswordError;
    public static int selectRating = R.string.selectRating;
    public static int select_property_type = R.string.select_property_type;
    public static int settingsTitle = R.string.settingsTitle;
    public static int show_less = R.string.show_less;
    public static int show_more = R.string.show_more;
    public static int signUpSuccess = R.string.signUpSuccess;
    public static int themeTitle = R.string.themeTitle;
    public static int transactionHeader = R.string.transactionHeader;
    public static int tripsTitle = R.string.tripsTitle;
    public static int unapproveHospitalTitle = R.string.unapproveHospitalTitle;
    public static int writeReview = R.string.writeReview;
}
