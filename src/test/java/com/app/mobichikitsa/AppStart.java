package com.app.mobichikitsa;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (README: "Start the app"): boots MeetDocApplication and the launcher activity
 * with the stand-ins running, prints the screen it lands on and writes target/start.png.
 * Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.setUpDevice();
        Activity screen = AppDriver.startApp();
        System.out.println("=== Screen: " + screen.getClass().getName());
        System.out.println(AppDriver.text(screen));
        File png = new File("target/start.png");
        AppDriver.png(screen, png);
        System.out.println("=== Picture: " + png.getAbsolutePath());
    }
}
