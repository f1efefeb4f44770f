package com.app.mobichikitsa.ssl;

public abstract class SecurityUtil {
    static {
        // Runs once, on first use of the class. If the library is absent, UnsatisfiedLinkError is
        // thrown.
        System.loadLibrary("native-lib"); // loads the JNI .so
    }

    public static native boolean detectThreats();
}
