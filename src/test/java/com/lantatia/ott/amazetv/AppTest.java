package com.lantatia.ott.amazetv;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test: a fresh app server stand-in and a connected network, as a device has before the app starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final AppRun run = new AppRun();

    @Before
    public void startHost() throws Exception {
        run.startServer();
        run.setNetwork(true);
    }

    @After
    public void stopHost() throws Exception {
        run.stopServer();
        AppRun.reachServer(true);
    }
}
