/*
 * Gives every Robolectric test a shared world: one StubServer on port 18080 with a feed file,
 * reset before each test together with the signed-in user and the database handle. On top of that
 * it offers helpers that act as other users through raw OkHttp calls, helpers that pump the main
 * looper until a condition holds, reflection helpers for private fields, and helpers that read
 * toasts, dialogs and visible text. The server and feed file live in static fields, so they
 * outlive a single test, and whileServerDown swaps in a new server instance.
 */
package com.selridor.silk;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selridor.silk.d.UserManager;
import com.selridor.silk.provider.database.LocalDatabase;
import com.selridor.silk.provider.http.ApiManager;
import com.selridor.silk.provider.http.model.SendSMSReq;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubs.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in server of stubs/, started once on the port the manifest
 * names, with its state and the signed-in user cleared before every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SilkTest {
    /**
     * Created by the first test that runs and then reused; whileServerDown replaces it with a new
     * instance.
     */
    protected static StubServer stub;
    /**
     * The temporary file that backs the feed; it is rewritten to an empty array before every test.
     */
    protected static File feedFile;
    /**
     * Used for the raw calls made by peers and for uploads, apart from the app's own ApiManager.
     */
    private static final OkHttpClient http = new OkHttpClient();

    /** Another user of the stand-in, acting through its own HTTP calls. */
    protected static final class Peer {
        public long id;
        public String session;
    }

    @Before
    public void resetWorld() throws IOException {
        // The server starts once, and every later test only resets its state.
        if (stub == null) {
            feedFile = File.createTempFile("feed", ".json");
            stub = new StubServer(18080, feedFile);
            stub.start();
        }
        stub.reset();
        writeFeed("[]");
        UserManager.getInstance().logout();
        // each test's application has its own database file
        setField(LocalDatabase.getInstance(), "session", null);
        // Lets the looper settle after logout so that no work queued by the previous state runs
        // inside the test.
        idle();
    }

    protected static void writeFeed(String json) throws IOException {
        java.nio.file.Files.write(feedFile.toPath(), json.getBytes("UTF-8"));
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls for up to 20 seconds; each round runs 50 ms of looper work, checks the condition
        // and sleeps 20 ms so that request threads can run.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption fails the test instead of being swallowed, which would leave the
                // loop spinning until the deadline.
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Runs what is due on the main looper, letting 50 ms of its clock pass for layout passes. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Signs in through UserManager with the code the stand-in sent to phone. */
    protected static void login(String phone) {
        // The code is requested through the app's API so that the server issues one, and it is
        // then read back from the stub under 86 plus the phone.
        ApiManager.getInstance().getApiService().sendSms(new SendSMSReq(phone)).blockingGet();
        UserManager.getInstance().login(phone, stub.smsCode("86" + phone)).subscribe();
        // login only subscribes, so the wait is what lets the request finish and the session be
        // stored.
        waitFor(() -> UserManager.getInstance().isLoggedIn());
    }

    /**
     * Registers a user through raw HTTP with sex 2, the sign "peer sign" and the given name, and
     * returns the id and session the server assigned.
     */
    protected static Peer peer(String phone, String name) throws IOException {
        call(null, "POST", "sms/send", "{\"phone\":\"86" + phone + "\"}");
        JsonObject data = call(null, "POST", "user/enter", "{\"sex\":2,\"sign\":\"peer sign\",\"name\":\"" + name
                + "\",\"code\":\"" + stub.smsCode("86" + phone) + "\",\"phone\":\"86" + phone + "\"}").getAsJsonObject("data");
        Peer peer = new Peer();
        peer.id = data.get("id").getAsLong();
        peer.session = data.get("session").getAsString();
        return peer;
    }

    /**
     * Paths are relative to /v1/silk/; a null peer sends no identity headers, and a null json
     * sends no body, as GET needs. The body must parse as a JSON object, or the parse throws.
     */
    protected static JsonObject call(Peer peer, String method, String path, String json) throws IOException {
        Request.Builder request = new Request.Builder().url("http://localhost:18080/v1/silk/" + path);
        if (peer != null) {
            request.header("X-User-Id", String.valueOf(peer.id)).header("X-Session", peer.session);
        }
        request.method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        try (Response response = http.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Runs body while the stand-in is down, then brings up a fresh one. */
    protected static void whileServerDown(Runnable body) throws IOException {
        // The finally block always starts a new server on the same feed file, even when body
        // fails, so later tests still find one running.
        stub.stop();
        try {
            body.run();
        } finally {
            stub = new StubServer(18080, feedFile);
            stub.start();
        }
    }

    /** A voice announce by peer, its file put in the file store first. */
    protected static void announce(Peer peer, String file) throws IOException {
        // Puts three bytes into the file store first, so that the announce created next refers to
        // a file that exists.
        Request upload = new Request.Builder().url("http://localhost:18080/oss/" + file)
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), new byte[]{1, 2, 3})).build();
        http.newCall(upload).execute().close();
        call(peer, "POST", "announce/create", "{\"type\":2,\"file\":\"" + file + "\"}");
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object target, String name) {
        try {
            return (T) findField(target.getClass(), name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void setField(Object target, String name, Object value) {
        try {
            findField(target.getClass(), name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Walks from the runtime class up to Object and returns the first field with that name, so a
     * field in a subclass hides one of the same name in a parent.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown yet; otherwise it expects the toast's view to
        // be a TextView.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** The dialog shown last, if it is still showing. */
    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed counts as none, so a dialog that has already closed
        // returns null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static String dialogMessage() {
        // A dialog must be showing, or this throws; the same holds for clickDialogButton.
        TextView message = shownDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    protected static void clickDialogButton(int which) {
        ((AlertDialog) shownDialog()).getButton(which).performClick();
        // Runs the looper so the button's handlers and any dismissal take effect before the caller
        // checks.
        idle();
    }

    /** Every text shown under view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree, so gone rows and hidden states add
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped, and the rest are collected in depth-first order, parent
        // before children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
