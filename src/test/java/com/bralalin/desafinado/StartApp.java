/*
 * Walks the app from launch to the main feed as a user would, and prints each screen's name. Each
 * screen's next started intent is fed into the next Robolectric activity build. The splash needs
 * main-looper time before it starts the record screen. The feed rows are printed only once waitFor
 * sees more than two children.
 */
package com.bralalin.desafinado;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command: MyApplication from the manifest, then the launcher activity, past the
 * splash into the record screen and on to the main screen, printing what is on screen.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class built is MainActivity; the launcher intent resolved from the manifest only
        // supplies the intent it is started with.
        Activity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("On screen: " + splash.getLocalClassName() + " (" + app.getClass().getSimpleName() + ")");
        // Two seconds of main-looper time let the splash's posted work run before
        // getNextStartedActivity is read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity record = Robolectric.buildActivity(CameraCaptureActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        System.out.println("On screen: " + record.getLocalClassName());
        record.findViewById(R.id.feed_btn).performClick();
        Activity main = Robolectric.buildActivity(MainContainerActivity.class,
                shadowOf(record).getNextStartedActivity()).setup().get();
        System.out.println("On screen: " + main.getLocalClassName());
        ListView feed = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> feed.getChildCount() > 2);
        // Starts at 1 to skip child 0, the pull header; rows without a songName_tv view print an
        // empty name.
        for (int i = 1; i < feed.getChildCount(); i++) {
            TextView name = feed.getChildAt(i).findViewById(R.id.songName_tv);
            System.out.println("  feed row: " + (name == null ? "" : name.getText()));
        }
    }
}
