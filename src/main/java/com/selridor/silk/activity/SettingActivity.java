/*
 * Settings screen with logout (shown only when logged in), an about page, cache size display and
 * clearing, and the choice of which main tab opens first. The cache size is the sum of two
 * folders, the image cache and the disk cache, and it is measured once when the screen opens.
 */
package com.selridor.silk.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.selridor.silk.R;
import com.selridor.silk.list.BaseActivity;
import com.selridor.silk.d.DiskCache;
import com.selridor.silk.d.TabPreference;
import com.selridor.silk.d.UserManager;
import com.selridor.silk.util.AndroidUtils;
import com.selridor.silk.util.FileUtils;
import com.selridor.silk.util.glide.GlideHelper;

import java.io.File;

public class SettingActivity extends BaseActivity {
    private TextView cacheSizeView;
    private TextView defaultTabView;

    private final UserManager userManager = UserManager.getInstance();

    @Override public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        setToolbarTitle(R.string.setting);
        View exitButton = findViewById(R.id.exit);
        exitButton.setOnClickListener((view) -> new AlertDialog.Builder(getContext(), R.style.PopupTheme)
            .setMessage(R.string.are_you_sure_to_logout)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm, (dialog, which) -> {
                UserManager.getInstance().logout();
                // The screen closes right after logout.
                finish();
            }).show());
        exitButton.setVisibility(userManager.isLoggedIn() ? View.VISIBLE : View.GONE);

        findViewById(R.id.about_layout).setOnClickListener((view) -> AndroidUtils.startActivity(getContext(), AboutActivity.class));
        cacheSizeView = findViewById(R.id.cache_count);
        // Formatter turns the byte count into a readable size with a unit such as kB or MB.
        cacheSizeView.setText(Formatter.formatFileSize(this, calculateCacheSize()));
        findViewById(R.id.clear_cache_layout).setOnClickListener((view) -> showClearCacheDialog());

        defaultTabView = findViewById(R.id.default_tab);
        defaultTabView.setText(TabPreference.getInstance().getDefaultTabName());
        findViewById(R.id.set_default_layout).setOnClickListener((view) -> showDefaultTabDialog());
    }

    private void showClearCacheDialog() {
        new AlertDialog.Builder(this, R.style.PopupTheme)
            .setMessage(R.string.clear_cache_hint)
            .setPositiveButton(R.string.confirm, (dialog, which) -> {
                // The two folders deleted here are the same ones measured in calculateCacheSize.
                FileUtils.deleteRecursively(GlideHelper.getPhotoCacheDir(SettingActivity.this));
                FileUtils.deleteRecursively(DiskCache.getInstance(SettingActivity.this).getCacheDir());
                // The label is set to fixed text instead of measuring the folders again.
                cacheSizeView.setText("0.0M");
            }).show();
    }

    private void showDefaultTabDialog() {
        String[] tabs = new String[]{getString(R.string.discover), getString(R.string.info), getString(R.string.leave_msg)};
        new AlertDialog.Builder(getContext(), R.style.PopupTheme).setItems(tabs, ((dialog, which) -> {
            // The chosen index is stored in the order of tabs (0 discover, 1 info, 2 leave
            // message), and the label is then read back from the preference rather than from tabs.
            TabPreference.getInstance().setDefaultTab(which);
            defaultTabView.setText(TabPreference.getInstance().getDefaultTabName());
        })).show();
    }

    private long calculateCacheSize() {
        File glideDir = GlideHelper.getPhotoCacheDir(this);
        File diskCacheDir = DiskCache.getInstance(this).getCacheDir();
        // Folder sizes are added as byte counts, and the sum is used only for the label.
        return FileUtils.getFolderSize(glideDir) + FileUtils.getFolderSize(diskCacheDir);
    }
}
