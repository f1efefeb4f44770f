/*
 * Keeps a display text returned by toString, while each construction overwrites one static value
 * that all instances share and that serialization skips.
 */
package chat;

import java.io.Serializable;

public class UserSession implements Serializable {
    private String text;
    private static String sharedValue;

    public UserSession(String text, String sharedValue) {
        this.text = text;
        UserSession.sharedValue = sharedValue;
    }

    public static String getSharedValue() {
        return sharedValue;
    }

    @Override
    public String toString() {
        return text;
    }
}
