package com.elsanor.mobifitnessdemo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import clubserver.ClubServer;

/**
 * The start (README: mvn test -Dtest=AppStart): the server replacement starts, Robolectric creates the
 * application from the manifest, and the launcher activity runs until the app settles, with a screenshot of each
 * activity that comes to the front. Left out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static ClubServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ClubServer.start(ClubServer.DEFAULT_PORT, ClubServer.DEFAULT_DATA);
        sServer.pointOutsideApis();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void start() throws Exception {
        AppDriver phone = new AppDriver();
        phone.shootEach();
        phone.launch();
        phone.settle(30, 60);
        phone.screenshot();
    }
}
