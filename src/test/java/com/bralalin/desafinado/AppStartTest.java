/*
 * Checks application start: the temp folder, the file manager and the channel are set up, and the
 * splash opens the record screen after about two seconds and then finishes. It also checks that
 * running onCreate again restores the saved API host and produces a device id even when
 * phone-state permission is denied.
 */
package com.bralalin.desafinado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.peltanix.data.UserAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class AppStartTest extends AppTestCase {

    @Test
    public void splashOpensRecordScreenAfterTwoSeconds() {
        assertNotNull(MyApplication.TMP_DIR);
        assertNotNull(MyApplication.instance.fileManager);
        assertEquals("official", MyApplication.channel);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity splash = controller.get();
        // Idling 1900 ms stays inside the splash delay and a further 200 ms goes past it, so the
        // delay lies between 1.9 and 2.1 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(shadowOf(splash).getNextStartedActivity() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(CameraCaptureActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedBaseUrlIsRestoredAtStartEvenWithoutPhoneState() {
        // A different host is set first, so the assert shows that onCreate replaces it with the
        // base URL AppTestCase saved.
        UserAccount.MAIN_HOST = "http://api.example";
        // without the phone-state permission the start still makes a device id
        shadowOf((TelephonyManager) MyApplication.instance.getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        // Runs onCreate again on the same application to replay start-up with the changed host and
        // the denied permission.
        MyApplication.instance.onCreate();
        assertEquals(server.getBaseUrl(), UserAccount.MAIN_HOST);
        assertNotNull(MyApplication.getUUID());
    }
}
