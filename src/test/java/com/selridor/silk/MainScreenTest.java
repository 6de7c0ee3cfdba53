/*
 * Covers MainActivity's shell: the default tab, tab switching that swaps the container's content,
 * the drawer, the back-press order, and the chat page's broadcast receiver being released when the
 * activity is destroyed. Which page is showing is told by views only that page holds, and private
 * state is read by name with field.
 */
package com.selridor.silk;

import android.content.BroadcastReceiver;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

import com.selridor.silk.activity.MainActivity;
import com.selridor.silk.list.LazyView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends SilkTest {

    @Test
    public void startsOnTheDefaultTabSwitchesTabsAndOpensTheDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        ViewGroup container = activity.findViewById(R.id.container);
        assertEquals(R.id.navigation_discover, navigation.getSelectedItemId());
        // post_voice exists only on the discover page, so its presence shows which page fills the
        // container.
        assertNotNull(container.findViewById(R.id.post_voice));

        navigation.setSelectedItemId(R.id.navigation_info);
        // Each switch replaces the container's single child rather than adding one.
        assertEquals(1, container.getChildCount());
        assertNotNull(container.findViewById(R.id.swipe_refresh_layout));
        assertNull(container.findViewById(R.id.post_voice));
        navigation.setSelectedItemId(R.id.navigation_chat);
        assertEquals(1, container.getChildCount());
        assertNull(container.findViewById(R.id.swipe_refresh_layout));
        navigation.setSelectedItemId(R.id.navigation_discover);
        assertNotNull(container.findViewById(R.id.post_voice));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so its state settles at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void messagesTabLetsGoOfItsReceiverOnceTheScreenIsGone() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SparseArrayCompat<LazyView> frames = field(controller.get(), "fragments");
        // The chat page's private receiver is captured before teardown so it can be looked up
        // afterwards.
        BroadcastReceiver receiver = field(frames.get(R.id.navigation_chat), "updateReceiver");
        controller.pause().stop().destroy();
        App.sendLocalAction("action_conversation_update");
        idle();
        // If LocalBroadcastManager's private receiver map no longer holds it, teardown
        // unregistered it.
        Map<?, ?> receivers = field(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mReceivers");
        assertFalse(receivers.containsKey(receiver));
    }

    @Test
    public void backClosesTheDrawerThenExitsOnASecondPress() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Back with the drawer open starts closing the drawer instead of leaving.
        activity.onBackPressed();
        int state = field(activity.findViewById(R.id.drawer_content).getLayoutParams(), "openState");
        assertEquals(4, state & 4); // closing
        assertFalse(activity.isFinishing());

        // On a separate activity with no drawer open, the first back only shows a toast and the
        // second finishes.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.onBackPressed();
        assertEquals("再按一次退出", lastToast());
        assertFalse(other.isFinishing());
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
