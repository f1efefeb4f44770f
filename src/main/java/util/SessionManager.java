/*
 * Keeps the session as static fields, so it lives as long as the process and every screen shares
 * it without needing an instance. Values go in through plain setters; most getters pass the value
 * through text(), so callers get "" instead of null. The exceptions are getToken and getUserId,
 * which can return null, and getPatientId, which falls back to the user id. clearSession resets
 * the login state and the user's data but keeps appLaunched and the two Google keys, so those last
 * across a logout.
 */
package util;

/**
 * The signed-in user's session, held in memory for the whole process. The screens persist it
 * themselves in the "MeetDocPref" preferences (isLogged, user_type, user_id, jwt ...) and copy it
 * back here on start (SplashActivity) and after login. Unset text values read as "", except the
 * user id, which stays null for a guest.
 */
public class SessionManager {

    /**
     * Read by isLoggedIn, written by setLoggedIn, and reset to false by clearSession.
     */
    private static boolean loggedIn;
    private static boolean appLaunched;
    private static boolean calendarLoaded;
    private static String jwt;
    /**
     * Starts as "" rather than null and clearSession restores ""; getUserType still wraps it in
     * text(), so a null passed to setUserType also reads as "".
     */
    private static String userType = "";
    /**
     * Left null, not "", when unset, so a null from getUserId marks a guest.
     */
    private static String userId;
    /**
     * When non-null, getPatientId returns this field instead of the user id.
     */
    private static String patientId;
    private static String clientId;
    private static String serviceId;
    private static String session;
    private static String userName;
    private static String name;
    private static String firstName;
    private static String middleName;
    private static String lastName;
    private static String email;
    private static String emailVerify;
    private static String mobile;
    private static String phoneNumber;
    private static String gender;
    private static String dateOfBirth;
    private static String address;
    private static String qualifications;
    private static String regNumber;
    private static String info;
    private static String category;
    private static String healthWorker;
    private static String parentId;
    private static String userImage;
    private static String referUrl;
    private static String fcmToken;
    private static String deviceToken;
    /**
     * Not reset by clearSession, so the key that getApiKey returns stays set after a logout.
     */
    private static String googleMapKey;
    private static String googleTranslateKey;
    private static String hospitalStatus;
    private static String calendarStatus;
    private static String payoutStatus;
    private static String profileUpdate;
    private static String bookingCount;
    private static String messageCount;
    private static String reviewCount;
    private static String notificationCount;

    /**
     * Maps null to "" so the getters that use it never return null; a value set to "" then reads
     * the same as one never set.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** Forgets everything (logout or an expired token). */
    public static void clearSession() {
        loggedIn = false;
        calendarLoaded = false;
        jwt = null;
        userType = "";
        // Each chained assignment sets every field in it to null; after this, the getters that use
        // text() read "".
        userId = patientId = clientId = serviceId = session = null;
        userName = name = firstName = middleName = lastName = null;
        email = emailVerify = mobile = phoneNumber = gender = dateOfBirth = address = null;
        qualifications = regNumber = info = category = healthWorker = parentId = userImage = referUrl = null;
        fcmToken = deviceToken = null;
        hospitalStatus = calendarStatus = payoutStatus = profileUpdate = null;
        // appLaunched, googleMapKey and googleTranslateKey are not reset here, so they keep their
        // values across a logout.
        bookingCount = messageCount = reviewCount = notificationCount = null;
    }

    /**
     * Reads only the in-memory flag, which is false in a new process until the screens copy the
     * stored isLogged value back with setLoggedIn.
     */
    public static boolean isLoggedIn() { return loggedIn; }
    public static void setLoggedIn(boolean value) { loggedIn = value; }
    public static void setAppLaunched(boolean value) { appLaunched = value; }
    /**
     * Reset to false by clearSession, unlike appLaunched.
     */
    public static void setCalendarLoaded(boolean value) { calendarLoaded = value; }

    /** The bearer JWT sent in every Authorization header. */
    public static String getToken() { return jwt; }
    /**
     * Stored as given; getToken returns it without text(), so an unset or cleared token reads as
     * null.
     */
    public static void setJwt(String value) { jwt = value; }

    /** "user", "doctor" or "pharmacy". */
    public static String getUserType() { return text(userType); }
    public static void setUserType(String value) { userType = value; }

    /** The signed-in user's (or doctor's) id; null for a guest. */
    public static String getUserId() { return userId; }
    /**
     * null keeps the guest state; any other value, including "", is returned by getUserId
     * unchanged.
     */
    public static void setUserId(String value) { userId = value; }

    /** The patient chosen on the dashboard, else the user himself. */
    public static String getPatientId() { return patientId != null ? patientId : text(userId); }
    /**
     * null here makes getPatientId fall back to the user id: with patientId null and userId "101"
     * it returns "101", and with both null it returns "".
     */
    public static void setPatientId(String value) { patientId = value; }

    public static String getClientId() { return text(clientId); }
    public static void setClientId(String value) { clientId = value; }
    public static void setServiceId(String value) { serviceId = value; }

    /**
     * Reads the field that setSession writes; the getter and setter have different names.
     */
    public static String getSessionKey() { return text(session); }
    public static void setSession(String value) { session = value; }

    public static String getUserName() { return text(userName); }
    public static void setUserName(String value) { userName = value; }
    public static String getName() { return text(name); }
    public static void setName(String value) { name = value; }
    public static String getFirstName() { return text(firstName); }
    public static void setFirstName(String value) { firstName = value; }
    public static String getMiddleName() { return text(middleName); }
    public static void setMiddleName(String value) { middleName = value; }
    public static String getLastName() { return text(lastName); }
    public static void setLastName(String value) { lastName = value; }

    public static String getEmail() { return text(email); }
    public static void setEmail(String value) { email = value; }
    public static String getEmailVerify() { return text(emailVerify); }
    public static void setEmailVerify(String value) { emailVerify = value; }
    public static String getMobile() { return text(mobile); }
    public static void setMobile(String value) { mobile = value; }
    public static String getPhoneNumber() { return text(phoneNumber); }
    public static void setPhoneNumber(String value) { phoneNumber = value; }
    public static String getGender() { return text(gender); }
    public static void setGender(String value) { gender = value; }
    public static String getDateOfBirth() { return text(dateOfBirth); }
    public static void setDateOfBirth(String value) { dateOfBirth = value; }
    public static String getAddress() { return text(address); }
    public static void setAddress(String value) { address = value; }
    public static String getQualifications() { return text(qualifications); }
    public static void setQualifications(String value) { qualifications = value; }
    public static String getRegNumber() { return text(regNumber); }
    public static void setRegNumber(String value) { regNumber = value; }
    /** The doctor's category from the login answer. */
    public static void setCategory(String value) { category = value; }
    public static String getInfo() { return text(info); }
    public static void setInfo(String value) { info = value; }
    public static String getHealthWorker() { return text(healthWorker); }
    public static void setHealthWorker(String value) { healthWorker = value; }
    public static String getParentId() { return text(parentId); }
    public static void setParentId(String value) { parentId = value; }
    public static String getUserImage() { return text(userImage); }
    public static void setUserImage(String value) { userImage = value; }
    public static String getReferUrl() { return text(referUrl); }
    public static void setReferUrl(String value) { referUrl = value; }

    public static void setFcmToken(String value) { fcmToken = value; }
    public static void setDeviceToken(String value) { deviceToken = value; }

    /** The Google key for the maps, geocoding and translate calls. */
    public static String getApiKey() { return text(googleMapKey); }
    /**
     * getApiKey reads this field, so the key set here is the one every autocomplete URL carries;
     * unset, it reads as "".
     */
    public static void setGoogleMapKey(String value) { googleMapKey = value; }
    public static void setGoogleTranslateKey(String value) { googleTranslateKey = value; }

    public static String getHospitalStatus() { return text(hospitalStatus); }
    public static void setHospitalStatus(String value) { hospitalStatus = value; }
    public static String getCalendarStatus() { return text(calendarStatus); }
    public static void setCalendarStatus(String value) { calendarStatus = value; }
    public static String getPayoutStatus() { return text(payoutStatus); }
    public static void setPayoutStatus(String value) { payoutStatus = value; }
    public static void setProfileUpdate(String value) { profileUpdate = value; }

    /**
     * Counts are kept as the strings they were given, with no parsing, so an unset count reads as
     * "" and not "0".
     */
    public static String getBookingCount() { return text(bookingCount); }
    public static void setBookingCount(String value) { bookingCount = value; }
    public static String getMessageCount() { return text(messageCount); }
    public static void setMessageCount(String value) { messageCount = value; }
    public static String getReviewCount() { return text(reviewCount); }
    public static void setReviewCount(String value) { reviewCount = value; }
    public static String getNotificationCount() { return text(notificationCount); }
    public static void setNotificationCount(String value) { notificationCount = value; }

    /** What InviteFriends shares: the user's referral link. */
    public static String getShareText() { return text(referUrl); }

    // Nothing in the app stores these yet; they read as not set.
    public static String getAbhaId() { return ""; }
    public static String getAbhaNumber() { return ""; }
    public static String getOpdId() { return ""; }
    public static String getSlotId() { return ""; }
    public static String getHealthStatus() { return ""; }
    public static String getEmailRowHidden() { return ""; }
    public static boolean isOptionalEnabled() { return false; }
}
