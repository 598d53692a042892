/*
 * Checks NotificationUtils against Robolectric's shadow notification manager. It covers
 * replacement on a reused id; the content intent's target, data, request code and flags;
 * auto-cancel; the status notification; and both cancel calls. JUnit builds a new instance per
 * test, so c and nm are fetched fresh each time.
 */
package com.bralalin.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;

import com.bralalin.desafinado.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

public class NotificationUtilsTest extends AppTestCase {
    Context c = RuntimeEnvironment.getApplication();
    ShadowNotificationManager nm = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Shadow of the PendingIntent behind a notification id, used to read its saved intent, request
     * code and flags.
     */
    ShadowPendingIntent pi(int id) {
        return shadowOf(nm.getNotification(id).contentIntent);
    }

    @Test
    public void showReplaceAndCancel() {
        NotificationUtils.showNotification(c, 1, "first", Uri.parse("app://a"));
        // Same id 1: the second call replaces the first, leaving one notification with the second
        // text and uri.
        NotificationUtils.showNotification(c, 1, "second", Uri.parse("app://b"));
        assertEquals(1, nm.size());
        assertEquals("Desafinado", shadowOf(nm.getNotification(1)).getContentTitle());
        assertEquals("second", shadowOf(nm.getNotification(1)).getContentText());
        // Without an explicit class, the intent targets MainActivity.
        assertEquals(MainActivity.class.getName(), pi(1).getSavedIntent().getComponent().getClassName());
        assertEquals(Uri.parse("app://b"), pi(1).getSavedIntent().getData());
        NotificationUtils.cancelNotification(c, 1);
        assertNull(nm.getNotification(1));
    }

    @Test
    public void idIsRequestCodeFlagsAreOredAndStatusOpensNothing() {
        NotificationUtils.showNotification(c, 1, "a", Uri.parse("app://a"));
        NotificationUtils.showNotification(c, 2, "c", Uri.parse("app://c"), ProfileActivity.class, PendingIntent.FLAG_ONE_SHOT);
        assertEquals(1, pi(1).getRequestCode());
        assertEquals(2, pi(2).getRequestCode());
        assertEquals(ProfileActivity.class.getName(), pi(2).getSavedIntent().getComponent().getClassName());
        assertEquals(Uri.parse("app://c"), pi(2).getSavedIntent().getData());
        // Only these two bits are compared, so the passed FLAG_ONE_SHOT must be ORed with
        // FLAG_UPDATE_CURRENT, not replace it.
        int both = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        assertEquals(both, pi(2).getFlags() & both);
        assertEquals(Notification.FLAG_AUTO_CANCEL, nm.getNotification(2).flags & Notification.FLAG_AUTO_CANCEL);
        NotificationUtils.showStatusNotification(c, 3, "status");
        // A status notification carries no content intent, so tapping it opens nothing.
        assertNull(nm.getNotification(3).contentIntent);
        assertEquals("status", shadowOf(nm.getNotification(3)).getContentText());
        NotificationUtils.cancelAllNotification(c);
        assertEquals(0, nm.size());
    }
}
