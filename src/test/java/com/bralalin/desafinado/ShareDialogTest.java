/*
 * Checks ShareDialog's More, Twitter and WhatsApp buttons on a bare Activity, and the text
 * handling of LoadingDialog. More and WhatsApp go through the tips dialog first, confirmed with
 * ShareActivityTest.confirmTips, while Twitter sends at once. Every video share points at the
 * merged output file in TMP_DIR, and ShareActivityTest.install fakes an installed Twitter.
 */
package com.bralalin.desafinado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.peltanix.dialog.LoadingDialog;
import com.peltanix.dialog.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ShareDialogTest extends AppTestCase {

    static ShareDialog open(Activity host) {
        // Both text arguments are empty; the video sent comes from the fixed output file, not from
        // them.
        ShareDialog dialog = new ShareDialog(host, "", "");
        dialog.show();
        return dialog;
    }

    @Test
    public void twitterWhatsappAndMoreSendTheVideoOrToast() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Uri video = Uri.fromFile(new File(MyApplication.TMP_DIR, BaseShareActivity.OUTPUT_NAME));
        ShareDialog dialog = open(host);
        dialog.findViewById(R.id.shareMore_btn).performClick();
        // More closes the dialog before the tips dialog appears.
        assertFalse(dialog.isShowing());
        ShareActivityTest.confirmTips();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent more = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", more.getType());
        assertEquals(video, more.getParcelableExtra(Intent.EXTRA_STREAM));

        ShareActivityTest.install("com.twitter.android");
        // Turned on only after Twitter is installed, so the WhatsApp share that follows fails and
        // shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Each share uses a fresh dialog, since a click closes the dialog it came from.
        open(host).findViewById(R.id.shareTwitter_btn).performClick();
        Intent twitter = shadowOf(host).getNextStartedActivity();
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals(video, twitter.getParcelableExtra(Intent.EXTRA_STREAM));
        open(host).findViewById(R.id.shareWhatsapp_btn).performClick();
        ShareActivityTest.confirmTips();
        assertEquals(host.getString(R.string.whatsapp_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingDialogShowsItsText() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog shown = LoadingDialog.show(host, "Saving", false, null);
        assertEquals("Saving", ((TextView) shown.findViewById(R.id.view152)).getText().toString());
        // Empty text hides the text view instead of showing it blank.
        assertEquals(View.GONE, LoadingDialog.show(host, "", false, null).findViewById(R.id.view152).getVisibility());
        // A dialog made with createLoadingDialog takes its text later through setLoadingText.
        LoadingDialog created = LoadingDialog.createLoadingDialog(host);
        created.setLoadingText("Wait");
        assertEquals("Wait", ((TextView) created.findViewById(R.id.view152)).getText().toString());
    }
}
