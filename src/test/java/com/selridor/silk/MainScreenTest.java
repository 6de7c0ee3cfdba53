package com.selridor.silk;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

import com.selridor.silk.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends SilkTest {

    @Test
    public void startsOnDefaultTabAndSwitchesTabs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        ViewGroup container = activity.findViewById(R.id.container);
        assertEquals(R.id.navigation_discover, navigation.getSelectedItemId());
        assertTrue(container.findViewById(R.id.post_voice) != null);

        navigation.setSelectedItemId(R.id.navigation_chat);
        assertEquals(1, container.getChildCount());
        assertTrue(container.findViewById(R.id.post_voice) == null);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        System.out.println(texts(activity.getWindow().getDecorView()));
    }
}
