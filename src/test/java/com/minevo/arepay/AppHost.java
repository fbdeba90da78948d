package com.minevo.arepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.utils.QuickClickUtil;
import com.minevo.arepay.utils.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server stand-in, started fresh on loopback for each
 * test and reached through the arepay.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        // The app reads its server address from this property, so it must be set before any screen
        // sends a request.
        System.setProperty("arepay.server", server.url());
        // The guard's last tap is static and outlives a test, so it is cleared for each test's
        // first tap to count.
        allowTap();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("arepay.server");
    }

    /** Points the app at a closed loopback port, so that its requests fail on the network until online(). */
    public void offline() {
        System.setProperty("arepay.server", "http://127.0.0.1:1");
    }

    public void online() {
        System.setProperty("arepay.server", server.url());
    }

    /** Lets the next tap through the app's one-second tap guard, which keeps its last tap in a static on the real clock. */
    public static void allowTap() {
        // 0 makes the last tap look long past on the real clock.
        ReflectionHelpers.setStaticField(QuickClickUtil.class, "lastClick", 0L);
    }

    /** Runs the main looper, 100 ms of its clock a turn, until the condition holds (replies come on OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) {
        // 15 s of wall time. The looper's clock moves only through idleFor.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Gives OkHttp's threads real time to post their replies to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Whether the newest start is that screen (Robolectric hands starts out newest first; earlier ones stay below it). */
    public static boolean started(Activity a, Class<? extends Activity> type) {
        Intent i = shadowOf(a).peekNextStartedActivity();
        // peek leaves the intent queued, so a later getNextStartedActivity still returns it.
        return i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName());
    }

    /** Waits until the screen's trade areas (its proviceCityBeanList) have come from the server. */
    public static void areasLoaded(Activity a) {
        waitFor(() -> !((List<?>) ReflectionHelpers.getField(a, "proviceCityBeanList")).isEmpty());
    }

    /** Lets pending replies land: the looper runs for the given time of its clock, then until the app has no request in flight. */
    public static void settle(int millis) {
        // Whole turns only, e.g. settle(250) runs two turns, 200 ms.
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        OkHttpClient app = ReflectionHelpers.getStaticField(HttpUtils.class, "mClient");
        // A call still running or queued would post its reply after this returns.
        if (app != null) waitFor(() -> app.dispatcher().runningCallsCount() + app.dispatcher().queuedCallsCount() == 0);
        // Runs what the finished calls posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request straight to the stand-in, as another device or the server's own side would send it; returns the reply. */
    public String post(String action, String... kv) {
        FormBody.Builder form = new FormBody.Builder();
        // Name, value pairs. An odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(server.url() + "/Api/Member.ashx?action=" + action).post(form.build()).build();
        // A separate client from the app's, so settle() does not wait on this request.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Logs the starting member in through LoginActivity. */
    public static void login() {
        loginAs("13800138000");
    }

    /** Logs a member of the starting data (password 123456) in through LoginActivity. */
    public static void loginAs(String mobile) {
        loginAs(mobile, "123456");
    }

    /** Logs in through LoginActivity and waits until that member's login is stored. */
    public static void loginAs(String mobile, String password) {
        loginScreen(mobile, password);
        // Checks the stored mobile, not just any login data, since an earlier member's login may
        // still be stored.
        waitFor(() -> SPHelper.getLoginData() != null && mobile.equals(SPHelper.getLoginData().getData().getMobilenumber()));
    }

    /** Types into LoginActivity and taps login, without waiting for the reply. */
    public static Activity loginScreen(String mobile, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etMobile, mobile);
        type(login, R.id.etPassword, password);
        click(login, R.id.tvLogin);
        return login;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs what the click posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the app's latest toast (its own toast_layout), or null. */
    public static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        View v = t.getView();
        // A toast with no custom view falls back to its plain text.
        return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(R.id.toast_content)).getText().toString();
    }

    /** Every text the view tree shows, one per line, for reading a screen. */
    public static String screenText(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    /** Every view of that type under v, in layout order. */
    public static <T> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    private static void collect(View v, StringBuilder sb) {
        // An INVISIBLE or GONE view hides the text of its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
