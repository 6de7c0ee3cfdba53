/*
 * Drives the discover tab of MainActivity under Robolectric against the stub that SilkTest
 * provides. The tests cover paging through posted voices, the pull-to-refresh throttle, the empty
 * and failed status headers, playback and the order of downloads, opening a chat from an avatar,
 * and posting a recording through RecorderDialog with its login, permission, length and rate
 * checks. Each test sets up posts and the stub's limits through peer, announce and stub before
 * open() builds the activity, because the first page is requested once the screen is set up.
 * Private state is reached by name with field and setField. Changes on screen are awaited with
 * waitFor rather than asserted at once.
 */
package com.selridor.silk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selridor.silk.activity.ChatActivity;
import com.selridor.silk.activity.LoginActivity;
import com.selridor.silk.activity.MainActivity;
import com.selridor.silk.activity.PermissionActivity;
import com.selridor.silk.d.ChatManager;
import com.selridor.silk.list.HeaderFooterAdapter;
import com.selridor.silk.list.LazyView;
import com.selridor.silk.provider.database.LocalDatabase;
import com.selridor.silk.widget.RecorderDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscoverTest extends SilkTest {
    /**
     * Set by open(). Each call builds a fresh MainActivity and replaces this one, so the helpers
     * below always read the latest screen.
     */
    private MainActivity activity;

    /**
     * Searches inside the container so it finds the recycler of whichever tab fills it, which is
     * the discover tab unless a test switches.
     */
    private RecyclerView grid() {
        return activity.findViewById(R.id.container).findViewById(R.id.recycler_view);
    }

    private HeaderFooterAdapter<?> adapter() {
        return (HeaderFooterAdapter<?>) grid().getAdapter();
    }

    /**
     * Reads the activity's private fragments array, keyed by bottom-navigation item id, to reach
     * the discover page and its private fields.
     */
    private LazyView discoverFrame() {
        android.support.v4.util.SparseArrayCompat<LazyView> frames = field(activity, "fragments");
        return frames.get(R.id.navigation_discover);
    }

    /**
     * findViewHolderForAdapterPosition returns null until a row has been laid out, so this waits
     * for enough data and a bound holder before using the view.
     */
    private View item(int position) {
        waitFor(() -> adapter().getDataCount() > position && grid().findViewHolderForAdapterPosition(position) != null);
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Interval 0 and an allowance of 1000 let the stub accept every post back to back. Posts
     * alternate between the two peers, starting with first.
     */
    private void seed(Peer first, Peer second, int count) throws Exception {
        stub.postIntervalMillis = 0;
        stub.postsPerDay = 1000;
        for (int i = 0; i < count; i++) {
            announce(i % 2 == 0 ? first : second, "voice_" + i);
        }
    }

    @Test
    public void browsesPagesAndSwitchesNameAndSign() throws Exception {
        Peer first = peer("13900000001", "甲");
        Peer second = peer("13900000002", "乙");
        // 25 posts is more than one page: the first load stops at 20, and the remaining 5 arrive
        // only after scrolling.
        seed(first, second, 25);
        open();
        waitFor(() -> adapter().getDataCount() == 20);
        assertEquals(2, ((GridLayoutManager) grid().getLayoutManager()).getSpanCount());
        // newest first: voice_24 is by the first peer, voice_23 by the second
        assertEquals("甲", ((TextView) item(0).findViewById(R.id.name)).getText().toString());
        assertEquals("乙", ((TextView) item(1).findViewById(R.id.name)).getText().toString());
        // Showing the page also stores each poster locally under its id.
        assertEquals("乙", LocalDatabase.getInstance().getUserEntity(second.id).getName());

        View row = item(0);
        // The switch toggles a row between showing the name and showing the sign, and a second
        // click brings the name back.
        row.findViewById(R.id.text_switch_layout).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.name).getVisibility());
        assertEquals("peer sign", ((TextView) row.findViewById(R.id.sign)).getText().toString());
        row.findViewById(R.id.text_switch_layout).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.name).getVisibility());

        // Scrolling far past the end reaches the loading footer, which requests the next page. 20
        // + 5 = 25 rows, after which the footer shows the end-of-list text.
        grid().scrollBy(0, 100000);
        waitFor(() -> adapter().getDataCount() == 25);
        waitFor(() -> ((TextView) field(adapter(), "loadingText")).getText().toString().equals("没有更多数据了"));
    }

    @Test
    public void pullReloadsAtMostOnceAMinute() throws Exception {
        Peer peer = peer("13900000001", "甲");
        seed(peer, peer, 2);
        open();
        waitFor(() -> adapter().getDataCount() == 2);
        // Posted after the first load, so only a reload can bring it in.
        announce(peer, "voice_new");
        SwipeRefreshLayout.OnRefreshListener pull = field(activity.findViewById(R.id.swipe_refresh_layout), "mListener");
        // A pull right after the initial load is ignored: the indicator stops and the count stays
        // at 2.
        pull.onRefresh();
        waitFor(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals(2, adapter().getDataCount());

        // Setting lastRequestTime to 0 makes the previous request look old enough, so this pull
        // reloads and picks up voice_new, giving 3.
        setField(discoverFrame(), "lastRequestTime", 0L);
        pull.onRefresh();
        waitFor(() -> adapter().getDataCount() == 3);
    }

    @Test
    public void showsEmptyAndLoadFailedStatus() throws Exception {
        // With nothing posted, the status header shows the empty text.
        open();
        waitFor(() -> texts(grid()).contains("这里什么也没有"));
        // the status header and the loading footer each fill a row of their own
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid().getLayoutManager()).getSpanSizeLookup();
        // Position 0 is the header and 1 is the footer. With 2 spans, a one-span header would put
        // the footer at span index 1, so index 0 shows the header took its whole row.
        assertEquals(0, spans.getSpanIndex(1, 2));
        // Opening again while the server is down shows the load-failed header instead.
        whileServerDown(() -> {
            open();
            waitFor(() -> texts(grid()).contains("下拉再试一次"));
        });
    }

    @Test
    public void playsAndStopsAVoice() throws Exception {
        Peer peer = peer("13900000001", "甲");
        announce(peer, "voice_play");
        // The test expects the clicked voice to be fetched into the app cache's download folder
        // under its file name.
        File downloaded = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "download"), "voice_play");
        // ShadowMediaPlayer only accepts data sources registered with media info. This registers a
        // 60000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        open();
        View play = item(0).findViewById(R.id.btn_play);
        play.performClick();
        waitFor(() -> {
            MediaPlayer player = field(field(discoverFrame(), "voicePlayer"), "mediaPlayer");
            return player != null && player.isPlaying();
        });
        // The button keeps its own playing flag, which is set together with the player.
        assertEquals(true, field(play, "playing"));

        // A second click stops playback: the flag clears and the page drops its MediaPlayer to
        // null.
        play.performClick();
        waitFor(() -> field(play, "playing").equals(false));
        assertEquals(null, field(field(discoverFrame(), "voicePlayer"), "mediaPlayer"));
    }

    @Test
    public void aLateDownloadLeavesTheClipPickedAfterIt() throws Exception {
        Peer peer = peer("13900000001", "甲");
        // Interval 0 lets the same peer post twice in a row. Newest first puts voice_b at position
        // 0 and voice_a at position 1.
        stub.postIntervalMillis = 0;
        announce(peer, "voice_a");
        announce(peer, "voice_b");
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download");
        for (String name : new String[]{"voice_a", "voice_b"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder, name).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        open();
        View second = item(0).findViewById(R.id.btn_play);
        View first = item(1).findViewById(R.id.btn_play);
        List<Runnable> downloads = new ArrayList<>();
        // An IO scheduler backed by downloads::add queues each download instead of running it, in
        // click order: index 0 for voice_a and index 1 for voice_b.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(downloads::add));
        try {
            first.performClick();
            second.performClick();
        } finally {
            // Restored in finally, so later IO work gets the normal scheduler even if a click
            // throws.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Completing voice_b first and voice_a last makes a download for an older pick arrive
        // after the newer one, and the player must stay on voice_b.
        downloads.get(1).run();
        downloads.get(0).run(); // the first clip's download arrives last
        idle();
        MediaPlayer player = field(field(discoverFrame(), "voicePlayer"), "mediaPlayer");
        assertEquals(DataSource.toDataSource(new File(folder, "voice_b").getAbsolutePath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void failedDownloadResetsTheBars() throws Exception {
        Peer peer = peer("13900000001", "甲");
        // Posts a voice whose file the download cannot find, so the fetch after the click fails.
        call(peer, "POST", "announce/create", "{\"type\":2,\"file\":\"missing_voice\"}");
        open();
        View play = item(0).findViewById(R.id.btn_play);
        play.performClick();
        // The flag is set at click time, before any download result arrives, and the failure puts
        // it back to false.
        assertEquals(true, field(play, "playing"));
        waitFor(() -> field(play, "playing").equals(false));
    }

    @Test
    public void avatarOpensTheChatOnlyWhenLoggedIn() throws Exception {
        Peer peer = peer("13900000001", "甲");
        announce(peer, "voice_chat");
        open();
        // While logged out, tapping the avatar shows the not-logged-in text and starts no
        // activity.
        item(0).findViewById(R.id.image_layout).performClick();
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("您还没有登录"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        login("13800138000");
        item(0).findViewById(R.id.image_layout).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens for the poster, whose id is passed as key_target_id.
        assertEquals(peer.id, chat.getLongExtra("key_target_id", 0));
        // ChatManager is reached through getInstance, so the conversation this click opened is
        // closed before other tests run.
        ChatManager.getInstance().closeConversation();
    }

    @Test
    public void postNeedsALogin() {
        open();
        // While logged out, the post button shows a snackbar whose action opens LoginActivity.
        activity.findViewById(R.id.post_voice).performClick();
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("去登录"));
        activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Other dialogs, such as a LoadingDialog, may show first, so the wait checks the dialog's
     * type.
     */
    private RecorderDialog openRecorder() {
        activity.findViewById(R.id.post_voice).performClick();
        waitFor(() -> shownDialog() instanceof RecorderDialog);
        return (RecorderDialog) shownDialog();
    }

    /** Records for the given time, writing the file as the device would, then completes. */
    private void record(RecorderDialog dialog, long millis) throws Exception {
        // The file is taken from the dialog's private recorder after the record click. The sleep
        // is wall-clock time, so here 10100 ms passes the length check and 0 ms does not.
        dialog.findViewById(R.id.record).performClick();
        File file = ((com.selridor.silk.util.AudioRecorder) field(dialog, "recorder")).getFile();
        Files.write(file.toPath(), new byte[]{7, 7, 7});
        Thread.sleep(millis);
        dialog.findViewById(R.id.complete).performClick();
    }

    @Test
    public void postsARecordingAndMeetsTheLimitsAfterRecording() throws Exception {
        // Granting RECORD_AUDIO beforehand skips the PermissionActivity round trip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        login("13800138000");
        // Interval 0 lets the second recording get past the frequency check.
        stub.postIntervalMillis = 0;
        open();
        RecorderDialog dialog = openRecorder();
        record(dialog, 10100);
        waitFor(() -> "发布成功".equals(lastToast()));
        assertFalse(dialog.isShowing());
        // Uploaded names carry the user's number with the 86 prefix.
        assertTrue(call(null, "GET", "announce/public", null).toString().contains("voice_post_8613800138000_"));

        dialog = openRecorder();
        // The allowance is lowered after the recorder is already open, so the checks before
        // recording pass and the limit is met only when the clip is submitted.
        stub.postsPerDay = 1;
        record(dialog, 10100);
        waitFor(() -> !(shownDialog() instanceof RecorderDialog) && shownDialog() != null);
        assertEquals("今天的发布次数已用完", dialogMessage());
    }

    @Test
    public void tooShortRecordingClosesTheRecorder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        login("13800138000");
        open();
        RecorderDialog dialog = openRecorder();
        record(dialog, 0);
        idle();
        assertEquals("录音时间太短", lastToast());
        assertFalse(dialog.isShowing());
    }

    /** A microphone that another app holds. */
    @Implements(android.media.MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // Throwing from start() fails every recording at once, so the dialog shows the failure
            // toast and closes.
            throw new IllegalStateException("microphone busy");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aBusyMicrophoneClosesTheRecorder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        login("13800138000");
        open();
        RecorderDialog dialog = openRecorder();
        dialog.findViewById(R.id.record).performClick();
        idle();
        assertEquals("录音失败", lastToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void limitsBeforeRecordingShowTheirDialogs() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        login("13800138000");
        // A Peer built from the logged-in user's id and session lets announce post as this user,
        // so the account already has a fresh post.
        Peer self = new Peer();
        self.id = com.selridor.silk.d.UserManager.getInstance().getUserId();
        self.session = com.selridor.silk.d.UserManager.getInstance().getSession();
        announce(self, "voice_first");
        open();
        activity.findViewById(R.id.post_voice).performClick();
        // A LoadingDialog shows while the limits are checked, so the wait skips it and ends on the
        // dialog that carries the result.
        waitFor(() -> shownDialog() != null && !(shownDialog() instanceof com.selridor.silk.widget.LoadingDialog));
        // A recent post under the stub's default interval trips the frequency limit.
        assertEquals("发布太频繁了，请稍后再试", dialogMessage());

        stub.postsPerDay = 1;
        activity.findViewById(R.id.post_voice).performClick();
        // The message is part of the condition because the earlier dialog may still be the one
        // shown.
        waitFor(() -> shownDialog() != null && !(shownDialog() instanceof com.selridor.silk.widget.LoadingDialog)
                && dialogMessage().equals("今天的发布次数已用完"));
    }

    @Test
    public void deniedPermissionShowsTheNeedAudioDialog() throws Exception {
        login("13800138000");
        open();
        activity.findViewById(R.id.post_voice).performClick();
        // Without the permission, the post click starts PermissionActivity instead of the
        // recorder.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        // Built from that exact intent and handed a denial, the activity finishes and MainActivity
        // shows the need-audio dialog.
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        permission.onRequestPermissionsResult(512, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(permission.isFinishing());
        assertEquals("需要录音权限才能发布语音", dialogMessage());
        Dialog dialog = shownDialog();
        assertNotNull(dialog);

        // an interrupted request comes back with no results
        dialog.dismiss();
        // A second request, answered with empty arrays, ends the same way as a denial.
        activity.findViewById(R.id.post_voice).performClick();
        request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        permission = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        permission.onRequestPermissionsResult(512, new String[0], new int[0]);
        idle();
        assertEquals("需要录音权限才能发布语音", dialogMessage());
    }
}
