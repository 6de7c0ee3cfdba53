/*
 * Hosts the app's main screen: a bottom navigation bar that switches among three tab views, and a
 * side drawer that shows the current user with shortcuts to personal data, black list, collection
 * and settings. initContent fills the tab map before it wires the drawer and the navigation bar.
 * That order matters because selecting the default tab at the end of setupBottomNavigation already
 * runs the selection listener, which reads the map. The lifecycle callbacks keep the selected
 * tab's visibility in step with the activity. The back key first closes the drawer, then needs a
 * second press within two seconds to leave.
 */
package com.selridor.silk.activity;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selridor.silk.R;
import com.selridor.silk.frame.DiscoverFrame;
import com.selridor.silk.frame.InformationFrame;
import com.selridor.silk.frame.MessageFrame;
import com.selridor.silk.list.BaseActivity;
import com.selridor.silk.list.LazyView;
import com.selridor.silk.d.ChatManager;
import com.selridor.silk.d.TabPreference;
import com.selridor.silk.d.UserManager;
import com.selridor.silk.util.AndroidUtils;
import com.selridor.silk.util.ImageUtils;
import com.selridor.silk.util.LoginGuard;
import com.selridor.silk.widget.ToastUtil;

public class MainActivity extends BaseActivity {
    BottomNavigationView bottomNavigation;
    /**
     * Maps each bottom navigation item id to its tab view; the bar's selected item id is the key
     * used for every lookup below.
     */
    SparseArrayCompat<LazyView> fragments;
    ImageView avatarView;
    TextView nameView;
    DrawerLayout drawerLayout;
    final UserManager userManager = UserManager.getInstance();
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the very first
     * press always show the hint.
     */
    long lastBackPressTime = 0;

    @Override public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        fragments = new SparseArrayCompat<>(3);
        fragments.append(R.id.navigation_discover, new DiscoverFrame(getContext()));
        fragments.append(R.id.navigation_info, new InformationFrame(getContext()));
        fragments.append(R.id.navigation_chat, new MessageFrame(getContext()));
        setupDrawer();
        setupBottomNavigation();
    }

    /**
     * Only the currently selected tab is shown or hidden here; the other tabs keep the state the
     * navigation listener left them in.
     */
    private void setTabActive(boolean visible) {
        fragments.get(bottomNavigation.getSelectedItemId()).setVisible(visible);
    }

    private void setupDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Avatar and name are read again each time the drawer opens, so changes made on
                // other screens show up.
                refreshUserInfo();
            }
        };
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // A scrim color of 0 is fully transparent, so the content behind the open drawer is not
        // dimmed.
        drawerLayout.setScrimColor(0);
        View drawerContent = findViewById(R.id.drawer_content);
        // The drawer takes 60% of the screen width; for example, a 1080 px wide screen gives a 648
        // px drawer.
        drawerContent.getLayoutParams().width = (int) (AndroidUtils.getScreenWidth(this) * 0.6f);
        avatarView = drawerContent.findViewById(R.id.user_avatar);
        nameView = drawerContent.findViewById(R.id.user_name);
        refreshUserInfo();

        avatarView.setOnClickListener((v) -> {
            // When startIfLoggedIn returns false the target screen was not opened, and the drawer
            // is closed instead.
            if (!LoginGuard.startIfLoggedIn(v, PersonalActivity.class)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        drawerContent.findViewById(R.id.black_list).setOnClickListener((v) -> {
            if (!LoginGuard.startIfLoggedIn(v, BlackListActivity.class)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        drawerContent.findViewById(R.id.collection).setOnClickListener((v) -> {
            if (!LoginGuard.startIfLoggedIn(v, CollectionActivity.class)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        // Settings opens without the login check that the other drawer entries use.
        drawerContent.findViewById(R.id.setting).setOnClickListener((v) -> AndroidUtils.startActivity(v.getContext(), SettingActivity.class));
    }

    private void setupBottomNavigation() {
        FrameLayout layout = findViewById(R.id.container);
        bottomNavigation.setOnNavigationItemSelectedListener(menuItem -> {
            LazyView lastView = fragments.get(bottomNavigation.getSelectedItemId());
            LazyView targetView = fragments.get(menuItem.getItemId());
            // Reselecting the current item skips the hide step, so the tab is not hidden and then
            // shown again at once.
            if (targetView != lastView) {
                lastView.setVisible(false);
            }
            // The container holds one tab view at a time: a tab whose view is not attached
            // replaces whatever is there, while an already attached view is left in place.
            if (targetView.getContainer().getParent() == null) {
                layout.removeAllViews();
                layout.addView(targetView.getContainer());
            }
            targetView.setVisible(true);
            // Returning true lets the bar mark the item as selected.
            return true;
        });
        int defaultTab = TabPreference.getInstance().getDefaultTab();
        // The listener is registered first, so this selection goes through it and attaches the
        // default tab's view.
        bottomNavigation.setSelectedItemId(defaultTab);
    }

    void refreshUserInfo() {
        ImageUtils.loadImage(avatarView, userManager.getAvatar(), R.drawable.icon_playlist_default);
        nameView.setText(userManager.getName());
    }

    @Override protected void onLoginExpired() {
        UserManager.getInstance().logout();
        // The dialog cannot be dismissed with back or an outside tap; its only button just closes
        // it, and the user is already logged out by then.
        new AlertDialog.Builder(this, R.style.PopupTheme).setMessage(R.string.your_login_status_has_expired)
            .setPositiveButton(R.string.i_know, null).setCancelable(false).show();
    }


    @Override public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Example: a press at time t shows the hint; another press at t+1500 ms exits, but one
            // at t+2500 ms shows the hint again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtil.showMessage(getString(R.string.one_more_press_will_exit));
            } else {
                super.onBackPressed();
            }
        }
    }


    @Override protected void onPause() {
        super.onPause();
        setTabActive(false);
    }

    @Override protected void onResume() {
        super.onResume();
        setTabActive(true);
        // Chat data is refreshed on every return to this screen, not only when the screen is
        // created.
        ChatManager.getInstance().refresh();
    }

    @Override protected void onStop() {
        super.onStop();
        // Closing on stop means the drawer is shut when the user comes back from a screen opened
        // from it.
        drawerLayout.closeDrawer(GravityCompat.START);
    }
}
