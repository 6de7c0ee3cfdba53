/*
 * Exercises the info feed, settings, about and developer screens against the stub. Feed tests
 * write JSON with writeFeed and then drive MainActivity's info tab: listing, image slots, refresh
 * merging, the server-down toast and opening a card in WebViewActivity. Settings tests measure and
 * clear the Glide and DiskCache folders and pick the default tab, which later MainActivity
 * instances obey. About tests check the intents it starts and its fallback when no mail app
 * resolves. The developer test walks its rows by child index and swaps RxJava's error handler
 * around the upload that is expected to fail.
 */
package com.selridor.silk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selridor.silk.activity.AboutActivity;
import com.selridor.silk.activity.DeveloperActivity;
import com.selridor.silk.activity.MainActivity;
import com.selridor.silk.activity.SettingActivity;
import com.selridor.silk.activity.WebViewActivity;
import com.selridor.silk.d.DiskCache;
import com.selridor.silk.list.HeaderFooterAdapter;
import com.selridor.silk.provider.http.model.ShareCard;
import com.selridor.silk.util.FileUtils;
import com.selridor.silk.widget.LoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsAndSettingsTest extends SilkTest {

    /**
     * Builds one doc card as JSON with the given number of image URLs on the local stub. A comma
     * goes before every URL except the first, so 2 images give two entries.
     */
    private static String card(String title, int images, long time) {
        StringBuilder urls = new StringBuilder();
        for (int i = 0; i < images; i++) {
            urls.append(i == 0 ? "" : ",").append("\"http://localhost:18080/oss/img").append(i).append("\"");
        }
        return "{\"type\":\"doc\",\"title\":\"" + title + "\",\"from\":\"来源\",\"url\":\"https://news.example/" + title
                + "\",\"images\":[" + urls + "],\"time\":" + time + "}";
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newsFeedListsPullsAndOpensCards() throws Exception {
        long now = System.currentTimeMillis();
        // Two docs and one video, timed so the two-image card is the newest doc.
        writeFeed("[" + card("旧闻", 2, now - 1000) + "," + card("多图", 4, now - 2000)
                + ",{\"type\":\"video\",\"title\":\"视频\",\"time\":" + now + "}]");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_info);
        RecyclerView list = activity.findViewById(R.id.container).findViewById(R.id.recycler_view);
        HeaderFooterAdapter<?> adapter = (HeaderFooterAdapter<?>) list.getAdapter();
        // Only the two doc cards are listed; the video entry is left out.
        waitFor(() -> adapter.getDataCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        // The four-image card, at position 1, shows a third image.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image3).getVisibility());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("旧闻", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("来源", ((TextView) row.findViewById(R.id.source)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.image2).getVisibility());
        // Two images fill image2 but leave image3 hidden.
        assertEquals(View.GONE, row.findViewById(R.id.image3).getVisibility());

        // The refreshed feed repeats the first card and adds one with no images and the current
        // time.
        writeFeed("[" + card("旧闻", 2, now - 1000) + "," + card("新闻", 0, System.currentTimeMillis()) + "]");
        SwipeRefreshLayout.OnRefreshListener pull = field(activity.findViewById(R.id.swipe_refresh_layout), "mListener");
        pull.onRefresh();
        // Only the new card is added, so 2 + 1 = 3, and as the newest it comes first.
        waitFor(() -> adapter.getDataCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("新闻", ((ShareCard) adapter.getData(0)).title);
        // With zero images the whole image area is hidden.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_layout).getVisibility());

        whileServerDown(() -> {
            pull.onRefresh();
            // With the server down, the pull shows a toast whose error mentions the stub's port
            // 18080.
            waitFor(() -> lastToast() != null && lastToast().contains("18080"));
        });

        // Tapping a card starts WebViewActivity, which loads the card's url.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals("https://news.example/新闻", shadowOf(webView).getLastLoadedUrl());
        // The page title reported to the chrome client becomes the action bar title.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "新闻页面");
        assertEquals("新闻页面", String.valueOf(web.getSupportActionBar().getTitle()));
        // Started with no intent, WebViewActivity finishes straight away.
        assertTrue(Robolectric.buildActivity(WebViewActivity.class).setup().get().isFinishing());
    }

    @Test
    public void emptyFeedShowsThePullAgainHeader() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_info);
        // No feed was written, so the info page shows the pull-again header.
        waitFor(() -> texts(activity.findViewById(R.id.container)).contains("下拉再试一次"));
    }

    @Test
    public void settingsMeasureAndClearTheCacheAndChooseTheDefaultTab() throws Exception {
        File glideDir = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
        Files.write(new File(glideDir, "photo").toPath(), new byte[2048]);
        File diskDir = DiskCache.getInstance(RuntimeEnvironment.getApplication()).getCacheDir();
        // The disk cache writes user_cache_key on its own, so the wait ensures it is counted. With
        // the 2048-byte photo, the total exceeds 2048.
        waitFor(() -> new File(diskDir, "user_cache_key").isFile());
        long size = FileUtils.getFolderSize(glideDir) + FileUtils.getFolderSize(diskDir);
        assertTrue(size > 2048);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Settings shows the combined size of both folders, formatted by Formatter.formatFileSize.
        assertEquals(Formatter.formatFileSize(settings, size), text(settings, R.id.cache_count));
        settings.findViewById(R.id.clear_cache_layout).performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After confirming, both folders are empty and the label reads 0.0M.
        assertEquals("0.0M", text(settings, R.id.cache_count));
        assertEquals(0, FileUtils.getFolderSize(glideDir) + FileUtils.getFolderSize(diskDir));

        assertEquals("发现", text(settings, R.id.default_tab));
        settings.findViewById(R.id.set_default_layout).performClick();
        idle();
        ((AlertDialog) shownDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("资讯", text(settings, R.id.default_tab));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.id.navigation_info, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());

        settings.findViewById(R.id.about_layout).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionDisclaimerAndFeedback() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("v1.2.5", text(about, R.id.version));
        assertEquals(View.GONE, about.findViewById(R.id.developer_options).getVisibility());
        about.findViewById(R.id.disclaimer).performClick();
        Intent disclaimer = shadowOf(about).getNextStartedActivity();
        // The disclaimer opens the bundled asset page, passed under key_url.
        assertEquals("file:///android_asset/app_statement.html", disclaimer.getStringExtra("key_url"));

        about.findViewById(R.id.feedback).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Feedback wraps an email intent in a chooser.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@app.example", email.getDataString());

        // checkActivities(true) makes Robolectric's startActivity throw when nothing resolves the
        // intent, so the app falls back to its can't-open-mail dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.findViewById(R.id.feedback).performClick();
        idle();
        assertEquals("无法打开邮件应用", dialogMessage());
    }

    @Test
    public void developerRowsUploadDownloadToastLoadAndCrash() throws Exception {
        DeveloperActivity developer = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        ViewGroup rows = developer.findViewById(R.id.linear_layout);
        File cache = developer.getExternalCacheDir();
        // an upload that finds no file fails and must leave no answer behind for later requests
        AtomicBoolean uploadFailed = new AtomicBoolean();
        // The app's RxJava error handler is saved, swapped for one that records the failure, and
        // restored once the failure is seen.
        Consumer<? super Throwable> appHandler = RxJavaPlugins.getErrorHandler();
        RxJavaPlugins.setErrorHandler(e -> uploadFailed.set(true));
        // Row 0 uploads test_upload.png from the external cache, and with no such file yet the
        // upload fails.
        rows.getChildAt(0).performClick();
        waitFor(uploadFailed::get);
        RxJavaPlugins.setErrorHandler(appHandler);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        Files.write(new File(cache, "test_upload.png").toPath(), png);
        // The same row again, now with four bytes on disk.
        rows.getChildAt(0).performClick();
        File copy = new File(cache, "copy");
        // Fetching the uploaded file back until it has 4 bytes shows the upload landed. An error
        // while it is not there yet counts as not ready.
        waitFor(() -> {
            try {
                return com.selridor.silk.provider.http.ApiManager.getInstance().downloadFile(
                        "http://localhost:18080/oss/test_upload.png", cache.getPath(), "copy").blockingGet().length() == 4;
            } catch (RuntimeException e) {
                return false;
            }
        });
        assertArrayEquals(png, Files.readAllBytes(copy.toPath()));

        // Row 1 downloads into test_download_file, and the wait ends once 4 bytes have arrived.
        rows.getChildAt(1).performClick();
        File downloaded = new File(cache, "test_download_file");
        waitFor(() -> downloaded.length() == 4);

        // Rows 2 to 4 show a toast, show a LoadingDialog, and throw from the click itself.
        rows.getChildAt(2).performClick();
        assertEquals("test toast msg", lastToast());
        rows.getChildAt(3).performClick();
        assertTrue(shownDialog() instanceof LoadingDialog);
        assertThrows(RuntimeException.class, () -> rows.getChildAt(4).performClick());
    }
}
