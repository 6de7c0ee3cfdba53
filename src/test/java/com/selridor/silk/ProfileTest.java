/*
 * Drives the profile screens end to end under Robolectric against the stub server that SilkTest
 * starts and resets before each test. Each test signs in with login, seeds other users or list
 * entries through raw HTTP calls, builds the activities, clicks their views and then waits for the
 * resulting text, toast or dialog. started() moves from one screen to the next by consuming the
 * Intent the previous activity launched, so a click must happen before it is called.
 * whileServerDown covers the paths that run while the server cannot be reached.
 */
package com.selridor.silk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.selridor.silk.activity.BlackListActivity;
import com.selridor.silk.activity.CollectionActivity;
import com.selridor.silk.activity.MainActivity;
import com.selridor.silk.activity.NicknameEditActivity;
import com.selridor.silk.activity.PersonalActivity;
import com.selridor.silk.activity.SettingActivity;
import com.selridor.silk.activity.SignEditActivity;
import com.selridor.silk.activity.UserDetailActivity;
import com.selridor.silk.clip.ImageClipActivity;
import com.selridor.silk.d.ChatManager;
import com.selridor.silk.d.UserManager;
import com.selridor.silk.list.HeaderFooterAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends SilkTest {

    /**
     * Builds a Peer from the signed-in user's id and session, so that call() sends its requests as
     * the app's own user.
     */
    private static Peer self() {
        Peer self = new Peer();
        self.id = UserManager.getInstance().getUserId();
        self.session = UserManager.getInstance().getSession();
        return self;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next Intent launched from the given activity, checks that it targets the expected
     * class and builds that activity from it; each call consumes one launched Intent, so repeating
     * it without a new click finds nothing.
     */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void drawerGuardsPagesBehindTheLogin() {
        // No login has happened yet, because resetWorld signed out, so the drawer items below run
        // their logged-out branch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation leaves the drawer fully open at once, so the click below
        // starts from a known state.
        drawer.openDrawer(GravityCompat.START, false);
        activity.findViewById(R.id.black_list).performClick();
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("您还没有登录"));
        // the drawer slides shut: its state turns to closing (0x4)
        int state = field(activity.findViewById(R.id.drawer_content).getLayoutParams(), "openState");
        assertEquals(4, state & 4);
        // The guarded item shows the login prompt and launches no page, while the settings item
        // below opens even when signed out.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.setting).performClick();
        started(activity, SettingActivity.class);

        login("13800138000");
        // A fresh MainActivity is built after login so that the header reads the signed-in name.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(UserManager.getInstance().getName(), text(main, R.id.user_name));
        main.findViewById(R.id.user_avatar).performClick();
        started(main, PersonalActivity.class);
        main.findViewById(R.id.collection).performClick();
        started(main, CollectionActivity.class);
    }

    @Test
    public void userDetailShowsTheProfileAndAddsToTheLists() throws Exception {
        login("13800138000");
        // peer() registers both users with sex 2 and the sign "peer sign"; the second user has an
        // empty name.
        Peer peer = peer("13900000001", "甲");
        Peer other = peer("13900000002", "");
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra("key_target_id", peer.id)).setup().get();
        waitFor(() -> text(detail, R.id.nickname).equals("甲"));
        assertEquals("peer sign", text(detail, R.id.sign));
        // The gender icon shown for a user registered with sex 2 must be the ic_man drawable.
        assertEquals(R.drawable.ic_man, shadowOf(((ImageView) detail.findViewById(R.id.gender)).getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.add_black_list).performClick();
        waitFor(() -> "已加入黑名单".equals(lastToast()));
        // A second add of the same user must report that the user is already blacklisted, instead
        // of succeeding again.
        detail.findViewById(R.id.add_black_list).performClick();
        waitFor(() -> "已经在黑名单中".equals(lastToast()));
        detail.findViewById(R.id.add_collection).performClick();
        waitFor(() -> "收藏成功".equals(lastToast()));
        // The stub now caps lists at one entry, and the collection already holds peer, so adding
        // other must report that the list is full.
        stub.listLimit = 1;
        UserDetailActivity second = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra("key_target_id", other.id)).setup().get();
        // The empty name that other registered with is shown as "--".
        waitFor(() -> text(second, R.id.nickname).equals("--"));
        second.findViewById(R.id.add_collection).performClick();
        waitFor(() -> "收藏已满".equals(lastToast()));
        // With the server stopped, the failing request's toast carries the port, and the profile
        // of peer, which was loaded earlier, must still show its name from data kept on the
        // device.
        whileServerDown(() -> {
            second.findViewById(R.id.add_black_list).performClick();
            waitFor(() -> lastToast().contains("18080"));
            UserDetailActivity stored = Robolectric.buildActivity(UserDetailActivity.class,
                    new Intent().putExtra("key_target_id", peer.id)).setup().get();
            waitFor(() -> text(stored, R.id.nickname).equals("甲"));
        });
    }

    @Test
    public void blacklistListsRemovesAndOpensChats() throws Exception {
        login("13800138000");
        Peer peer = peer("13900000001", "甲");
        Peer other = peer("13900000002", "乙");
        // Both users are blacklisted directly on the server as the signed-in user before the
        // screen loads, so the first load must list two rows.
        call(self(), "POST", "user/black", "{\"user_id\":" + peer.id + ",\"type\":1}");
        call(self(), "POST", "user/black", "{\"user_id\":" + other.id + ",\"type\":1}");
        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        HeaderFooterAdapter<?> adapter = (HeaderFooterAdapter<?>) list.getAdapter();
        // The wait also needs the row at position 1 to be bound, because the assertions below read
        // its view.
        waitFor(() -> adapter.getDataCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("黑名单", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals("乙", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name)).getText().toString());
        assertTrue(activity.findViewById(R.id.swipe_refresh_layout).isEnabled());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping a row launches a screen for that user, passing the user's id under
        // key_target_id.
        assertEquals(other.id, shadowOf(activity).getNextStartedActivity().getLongExtra("key_target_id", 0));
        // The conversation in ChatManager is closed again before the test continues.
        ChatManager.getInstance().closeConversation();

        // The row's more button asks for confirmation, naming the user, and only the positive
        // button removes the entry, both in the adapter and on the server.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_more).performClick();
        idle();
        assertEquals("将 甲 移出黑名单吗？", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> adapter.getDataCount() == 1);
        assertFalse(call(self(), "GET", "user/black", null).toString().contains("甲"));
    }

    @Test
    public void listsShowEmptyAndLoadFailedStatus() throws Exception {
        login("13800138000");
        // No entries were seeded, so the blacklist must render its empty-state text inside the
        // RecyclerView.
        BlackListActivity empty = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        waitFor(() -> texts(empty.findViewById(R.id.recycler_view)).contains("这里什么也没有"));
        whileServerDown(() -> {
            // With the server down, the collection's first load fails and the list shows the
            // pull-to-retry hint instead of rows.
            CollectionActivity failed = Robolectric.buildActivity(CollectionActivity.class).setup().get();
            waitFor(() -> texts(failed.findViewById(R.id.recycler_view)).contains("下拉再试一次"));
        });
    }

    @Test
    public void collectionListsAndRemoves() throws Exception {
        login("13800138000");
        Peer peer = peer("13900000001", "甲");
        // One collection entry is seeded on the server; removing it through the dialog must leave
        // the adapter empty and the server's data an empty array.
        call(self(), "POST", "user/collection", "{\"user_id\":" + peer.id + ",\"type\":1}");
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        HeaderFooterAdapter<?> adapter = (HeaderFooterAdapter<?>) list.getAdapter();
        waitFor(() -> adapter.getDataCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_more).performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> adapter.getDataCount() == 0);
        assertEquals("[]", call(self(), "GET", "user/collection", null).get("data").toString());
    }

    @Test
    public void editsNicknameSignAndGender() throws Exception {
        login("13800138000");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals(UserManager.getInstance().getName(), text(personal, R.id.nickname));

        // The nickname editor opens prefilled with the current name.
        personal.findViewById(R.id.nickname_layout).performClick();
        NicknameEditActivity nickname = started(personal, NicknameEditActivity.class);
        assertEquals(UserManager.getInstance().getName(), text(nickname, R.id.edit_text));
        ((TextView) nickname.findViewById(R.id.edit_text)).setText("");
        nickname.findViewById(R.id.confirm).performClick();
        assertEquals("昵称不能为空", lastToast());
        ((TextView) nickname.findViewById(R.id.edit_text)).setText("新名字");
        nickname.findViewById(R.id.confirm).performClick();
        // The editor finishes only after the save succeeds; the public profile read without
        // session headers must then carry the new name.
        waitFor(nickname::isFinishing);
        assertTrue(call(null, "GET", "user/profile?id=" + self().id, null).toString().contains("新名字"));

        personal.findViewById(R.id.sign_layout).performClick();
        SignEditActivity sign = started(personal, SignEditActivity.class);
        ((TextView) sign.findViewById(R.id.edit_text)).setText("新签名");
        sign.findViewById(R.id.confirm).performClick();
        waitFor(sign::isFinishing);

        personal.findViewById(R.id.gender_layout).performClick();
        idle();
        AlertDialog genders = (AlertDialog) shownDialog();
        // Item 0 of the gender list is shown as 女 and is stored on the server as sex 1.
        genders.getListView().performItemClick(null, 0, 0);
        waitFor(() -> text(personal, R.id.gender).equals("女"));
        // A freshly built PersonalActivity must show all three edited values, so they persist
        // beyond the screen that changed them.
        PersonalActivity back = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals("新名字", text(back, R.id.nickname));
        assertEquals("新签名", text(back, R.id.sign));
        assertEquals("女", text(back, R.id.gender));
        assertTrue(call(null, "GET", "user/profile?id=" + self().id, null).toString().contains("\"sex\":1"));
    }

    @Test
    public void picksClipsAndUploadsTheAvatar() throws Exception {
        login("13800138000");
        // A 300 by 200 PNG is written to the cache directory to serve as the picked image.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.user_avatar).performClick();
        Intent pick = shadowOf(personal).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answering the GET_CONTENT request with the file's Uri makes PersonalActivity launch the
        // clip screen next.
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent clipRequest = shadowOf(personal).getNextStartedActivity();
        ImageClipActivity clip = Robolectric.buildActivity(ImageClipActivity.class, clipRequest).setup().get();
        clip.findViewById(R.id.confirm).performClick();
        assertTrue(clip.isFinishing());
        Intent clipped = shadowOf(clip).getResultIntent();
        Bitmap square = android.graphics.BitmapFactory.decodeFile(clipped.getStringExtra("clip_file_path"));
        // The clip is square, with a side equal to the shorter edge of the 300 by 200 source, so
        // 200 by 200.
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        // Feeding the clip result back to the original request starts the upload; the avatar key
        // becomes avatar_ plus 86 plus the phone, and that key appears in the server profile.
        shadowOf(personal).receiveResult(clipRequest, Activity.RESULT_OK, clipped);

        waitFor(() -> "头像已更新".equals(lastToast()));
        String avatar = UserManager.getInstance().getAvatar();
        assertEquals("avatar_8613800138000", avatar);
        assertTrue(call(null, "GET", "user/profile?id=" + self().id, null).toString().contains(avatar));
        ImageView avatarView = personal.findViewById(R.id.user_avatar);
        // The ImageView's tag holds the Glide request that is loading the new avatar, and the test
        // ends once that request completes.
        waitFor(() -> avatarView.getTag() instanceof Request && ((Request) avatarView.getTag()).isComplete());
    }
}
