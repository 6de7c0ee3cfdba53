/*
 * Starts a local stub server on port 18080 that serves stubs/feed.json and builds MainActivity
 * under Robolectric. It then selects each bottom tab in turn, printing the texts found in the
 * container, and finally prints the texts of the whole window.
 */
package com.selridor.silk;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;

import com.selridor.silk.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the stand-in server with stubs/feed.json, then App and MainActivity under
 * Robolectric; prints what each tab of the main screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(18080, new File("stubs/feed.json"));
        server.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
            for (int tab : new int[]{R.id.navigation_discover, R.id.navigation_info, R.id.navigation_chat}) {
                navigation.setSelectedItemId(tab);
                // Fifty rounds of idling the main looper, each followed by a 20 ms sleep, give
                // background loads about one second to post their results before the tab's text is
                // read.
                for (int i = 0; i < 50; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                System.out.println(navigation.getMenu().findItem(tab).getTitle() + ": "
                        + SilkTest.texts(activity.findViewById(R.id.container)));
            }
            System.out.println("main screen: " + SilkTest.texts(activity.getWindow().getDecorView()));
        } finally {
            // Stopping in finally frees the port even when a step throws.
            server.stop();
        }
    }
}
