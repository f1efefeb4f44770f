package util;

/** The device id (ANDROID_ID) the app registers with the server. */
public class DeviceInfo {
    public static String deviceId;
}
