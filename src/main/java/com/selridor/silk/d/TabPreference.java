/*
 * Keeps the index of the default tab in its own preferences file and maps it to a navigation item
 * id and a display name through two parallel arrays. Index 0 is also the default when nothing is
 * stored.
 */
package com.selridor.silk.d;

import android.content.SharedPreferences;

import com.selridor.silk.App;
import com.selridor.silk.R;

/**
 * The tab MainActivity opens on, stored as the Settings list index: 0 discover, 1 info,
 * 2 leave_msg.
 */
public final class TabPreference {
    private static final TabPreference INSTANCE = new TabPreference();
    /**
     * TAB_IDS and TAB_NAMES share positions, so one index selects an item and its label together.
     */
    private static final int[] TAB_IDS = {R.id.navigation_discover, R.id.navigation_info, R.id.navigation_chat};
    private static final int[] TAB_NAMES = {R.string.discover, R.string.info, R.string.leave_msg};

    public static TabPreference getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPreferences() {
        return App.getPreferences("tab_preference");
    }

    private int getIndex() {
        return getPreferences().getInt("default_tab", 0);
    }

    public void setDefaultTab(int index) {
        // apply writes in the background. Any index stored here must be 0 to 2, since
        // getDefaultTab and getDefaultTabName index the arrays with it directly.
        getPreferences().edit().putInt("default_tab", index).apply();
    }

    /**
     * @return the bottom-navigation item id of the default tab
     */
    public int getDefaultTab() {
        return TAB_IDS[getIndex()];
    }

    public String getDefaultTabName() {
        return App.getResString(TAB_NAMES[getIndex()]);
    }
}
