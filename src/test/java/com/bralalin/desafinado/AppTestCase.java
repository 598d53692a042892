package com.bralalin.desafinado;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralalin.server.ApiServer;
import com.bralalin.util.WeixinUtils;
import com.squareup.picasso.Picasso;
import com.peltanix.data.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The app under Robolectric, talking to a fresh API server replacement on 127.0.0.1 for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ApiServer server;

    @Before
    public void startServer() throws ReflectiveOperationException {
        // WeixinUtils keeps its API object for the process; each test has a new application.
        Field wxapi = WeixinUtils.class.getDeclaredField("wxapi");
        wxapi.setAccessible(true);
        wxapi.set(null, null);
        // So does Picasso its loader, whose thread Robolectric ends after each test.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        server = ApiServer.start();
        UserAccount.setMainHost(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where Volley and the HTTP clients answer, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
