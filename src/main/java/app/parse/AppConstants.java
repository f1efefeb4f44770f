/*
 * Holds the text keys that requests, JSON reads, intent extras and preferences must agree on, plus
 * paging limits and a few static values that screens share while the process runs. Many constants
 * are aliases set from one base key; for example, KEY_ID, userId and USER_ID_KEY all equal
 * USER_ID. Changing a base value therefore changes every alias at once, including the further
 * aliases AppConfig builds from these same fields. The non-final statics at the end exist once per
 * process: every reader, including one that reads through AppConfig, sees whatever screen wrote
 * last.
 */
package app.parse;

import android.Manifest;

import java.util.HashMap;

/**
 * Key names the app uses for request parameters, JSON fields, intent extras and preferences,
 * the page size, feature switches, and the few values shared between screens at run time.
 */
public class AppConstants {

    // Page size of every paged list (offset = page x 10).
    public static final int PAGE_SIZE = 10;
    /**
     * Aliases of PAGE_SIZE. With it, page 3 starts at offset 30, and the 100-row cap of
     * MAX_LIST_SIZE is reached after 10 pages.
     */
    public static final int pageSize = PAGE_SIZE;
    public static final int resultCount = PAGE_SIZE;
    // The most rows a paged list loads (TransactionHistoryFragment2/3 stop paging there).
    public static final int MAX_LIST_SIZE = 100;
    public static final int PaginationLimit = PAGE_SIZE;

    /**
     * Fine and coarse location together, as the String array that Android's runtime permission
     * request takes.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    // Feature switch: "true" lets PlaceDetail book.
    public static final String BOOKING_ENABLED = "true";

    // Google keys: the real ones come from the server at run time (SessionManager.getApiKey).
    public static final String GOOGLE_MAPS_API_KEY = "";
    /**
     * A second name beside GOOGLE_MAPS_API_KEY. Both are compile-time constants, so the key
     * fetched at run time is never stored in either.
     */
    public static final String mapsApiKey = "";

    // Session and profile fields (request parameters, answers and MeetDocPref keys).
    public static final String USER_ID = "user_id";
    /**
     * Six aliases of USER_ID follow. KEY_ID is also the user's id and not a general id field; the
     * bare "id" key is KEY_RESULT_ID.
     */
    public static final String USER_ID_KEY = USER_ID;
    public static final String USER_ID_PARAM = USER_ID;
    public static final String KEY_USER_ID = USER_ID;
    public static final String KEY_ID = USER_ID;
    public static final String userId = USER_ID;
    public static final String userIdKey = USER_ID;
    /**
     * This key's text differs from AppConfig.KEY_USER_TYPE, so the two name different fields and
     * cannot replace each other.
     */
    public static final String USER_TYPE = "type";
    public static final String USER_NAME = "user_name";
    public static final String KEY_USER_NAME = USER_NAME;
    public static final String KEY_NAME = "name";
    public static final String FIRST_NAME = "first_name";
    public static final String MIDDLE_NAME = "middle_name";
    public static final String LAST_NAME = "last_name";
    public static final String EMAIL = "email";
    public static final String KEY_EMAIL = EMAIL;
    public static final String EMAIL_VERIFY = "email_verified";
    public static final String MOBILE = "mobile";
    public static final String KEY_MOBILE = MOBILE;
    public static final String PHONE_NUMBER = "phone_number";
    public static final String GENDER = "gender";
    public static final String PASSWORD = "password";
    public static final String KEY_PASSWORD = PASSWORD;
    public static final String KEY_LOGIN = "login";
    public static final String KEY_CATEGORY = "category";
    public static final String CATEGORY_DOCTORS = "doctors";
    public static final String KEY_INFO = "info";
    public static final String IS_VERIFIED = "is_verified";
    /**
     * Same text as AppConfig.PREF_SESSION.
     */
    public static final String KEY_SESSION = "session";
    public static final String SESSION_KEY = KEY_SESSION;
    public static final String ACCESS_TOKEN = "access_token";
    public static final String PATIENT_ID = "patient_id";
    public static final String PATIENT_ID_KEY = PATIENT_ID;
    public static final String KEY_PATIENT_ID = PATIENT_ID;
    public static final String DOCTOR_ID = "doctor_id";
    public static final String KEY_DOCTOR_ID = DOCTOR_ID;
    public static final String DOCTOR_NAME = "doctor_name";
    public static final String DOCTOR_IMAGE = "doctor_image";

    // Device registration for push messages.
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_ID_KEY = DEVICE_ID;
    public static final String KEY_DEVICE_ID = DEVICE_ID;
    public static final String DEVICE_TYPE = "device_type";
    public static final String KEY_DEVICE_TYPE = DEVICE_TYPE;
    public static final String DEVICE_TOKEN = "device_token";
    public static final String DEVICE_TOKEN_KEY = DEVICE_TOKEN;
    public static final String FCM_TOKEN = "fcm_token";
    public static final String KEY_FCM_TOKEN = FCM_TOKEN;
    public static final String PLATFORM = "platform";
    public static final String KEY_PLATFORM = PLATFORM;
    public static final String APP_TYPE = "app_type";

    // Doctors, bookings and slots.
    public static final String DOCTOR_DATA_KEY = "doctor_details";
    public static final String CONSULT_TYPE_KEY = "consult_type";
    public static final String VISIT_TYPE_KEY = "visit_type";
    public static final String BOOKING_MODE_KEY = "booking_mode";
    /**
     * Same text as AppConfig.KEY_BOOKING_TYPE. It is not the same as BOOKING_TYPE_KEY further
     * down, which holds another field name.
     */
    public static final String bookingType = "booking_type";
    public static final String bookingTypeKey = bookingType;
    public static final String time_zone_code_param = "time_zone_code";
    public static final String slot_id = "slot_id";
    public static final String extraFee = "extra_fee";
    public static final String feeKey = "fee";
    public static final String durationKey = "duration";
    public static final String slotsKey = "slots";
    public static final String holidaysKey = "holidays";
    public static final String offdateFlagKey = "offdate_flag";
    public static final String KEY_ADMIN_VALUE = "admin_value";
    /**
     * The plain "id" field of a result, separate from the user-id aliases above.
     */
    public static final String KEY_RESULT_ID = "id";
    public static final String APPOINTMENT_ID = "appointment_id";
    public static final String ATTRIBUTE_ONE = "attribute1";
    public static final String ATTRIBUTE_TWO = "attribute2";
    public static final String SERVICE_ID = "service_id";
    public static final String SERVICE_NAME = "service_name";
    public static final String ADDRESS_KEY = "address";
    public static final String LOCATION_INFO_KEY = "location_info";
    public static final String POLICY_DETAIL_KEY = "policy_detail";

    // Listings and their calendar.
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_KEY = "extra";
    public static final String MESSAGE_KEY = "message";
    public static final String VIDEO_URL = "video_url";
    public static final String SEARCH_PARAMS_KEY = "search_params";
    public static final String KEY_FILTER_COUNT = "filter_count";
    public static final String CALENDAR_KEY = "calendar";
    public static final String LISTING_DETAIL_KEY = "listing_detail";
    public static final String AVAILABILITY_STATUS_KEY = "availability_status";
    /**
     * Same text as AppConfig.KEY_STATUS.
     */
    public static final String DATE_STATUS_KEY = "status";
    public static final String OTHER_LISTING_KEY = "special_dates";
    /**
     * Alias, so both names read and write the same special-dates field.
     */
    public static final String SPECIAL_DATES_KEY = OTHER_LISTING_KEY;
    public static final String SPECIAL_TYPE_KEY = "special_type";
    public static final String SPECIAL_EXTRA_KEY = "special_extra";
    public static final String SPECIAL_PRICE_KEY = "special_price";
    // Field name MeetDocApplication.localizeValue uses for listing statuses.
    public static final String BOOKING_TYPE_KEY = "listing_status";
    /**
     * Alias of BOOKING_TYPE_KEY, so both carry the listing-status field name.
     */
    public static final String listingStatuses = BOOKING_TYPE_KEY;
    /**
     * Same text as EMAIL, so the two keys address one field.
     */
    public static final String EMAIL_STATE = "email";
    public static final String SUPPORT_KEY = "support_email";

    // Chat.
    public static final String CHAT_ID_KEY = "chat_id";
    public static final String ROOM_ID_KEY = "room_id";
    public static final String SENDER_KEY = "sender";
    public static final String RECEIVER_KEY = "receiver";
    public static final String primaryType = "header";
    /**
     * An intent extra name in package-qualified form. Both sides of the intent must use this exact
     * text.
     */
    public static final String EXTRA_ROOMID = "org.appspot.apprtc.ROOMID";

    // Shared at run time between screens.
    public static boolean hostAccessDenied = false;
    public static boolean hostMode = false;
    /** Hourly booking, from the admin settings. */
    public static boolean hourlyBook = false;
    /**
     * These start as non-null strings, so a screen can read them before any settings have arrived
     * without a null check.
     */
    public static String currencyCode = "";
    public static String currencySymbol = "";
    public static String minimumAmount = "";
    public static String consultationFee = "";
    public static String adminValue = "";
    /**
     * One map instance shared by every screen. Changing its entries is seen everywhere, and
     * assigning a new map replaces it for all readers.
     */
    public static HashMap<String, String> selectedSpeciality = new HashMap<>();
    /**
     * Raw maps, so whatever a reader takes out must be cast to the type the writer stored.
     */
    public static HashMap filterData = new HashMap();
    public static HashMap searchParams = new HashMap();
}
