package app.parse;

/**
 * Further keys and the feature switches. It extends AppConstants, so the keys and the shared
 * values (currencyCode, selectedSpeciality ...) read through either name are the same fields.
 */
public class AppConfig extends AppConstants {

    // Feature switches (all off: the full app).
    /** Hides pay, video and message on BookingDetails. */
    public static final boolean RESTRICTED_MODE = false;
    /** Hides the booking tab of DoctorMainActivity. */
    public static boolean hideBookingTab = false;
    /** Limits the doctor dashboard. */
    public static boolean limitedMode = false;
    /** Keeps the chosen OPD service id in the session. */
    public static boolean persistServiceId = false;

    public static final String KEY_FIRST_NAME = FIRST_NAME;
    public static final String firstNameKey = FIRST_NAME;
    public static final String KEY_USER_TYPE = "user_type";
    public static final String USER_PARAM_KEY = USER_ID;
    public static final String clientIdParam = "client_id";
    public static final String PREF_SESSION = "session";
    public static final String GOOGLE_MAPS_KEY = "";

    public static final String KEY_BOOKING_TYPE = "booking_type";
    public static final String KEY_VISIT_TYPE = VISIT_TYPE_KEY;
    public static final String KEY_PAYMENT_ID = "payment_id";
    public static final String KEY_PAYMENT_DATA = "payment_data";
    public static final String KEY_SENDER_ID = "sender_id";
    public static final String KEY_RECEIVER_ID = "receiver_id";
    public static final String BOOKING_INFO = "booking_info";
    public static final String BOOKING_DETAIL = "booking_detail";
    public static final String POLICY_INFO = "policy_info";
    public static final String POLICY_DETAIL = "policy_detail";

    public static final String KEY_DATES = "dates";
    public static final String KEY_STATUS = "status";
    public static final String KEY_NOTE = "note";
}
