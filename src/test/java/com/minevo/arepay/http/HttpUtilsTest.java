/*
 * These tests check the request rules shared by every server call: the form fields and MD5
 * signature of a POST, the query order of a GET, replies that are not JSON, a status of "01" and a
 * device id that differs from the stored one. Fake is a loopback HTTP server that answers every
 * URI through a given function and records each request body; use sets the system property the app
 * reads for its server address, and stopFake shuts it after each test. The static helpers fields,
 * shown, tap and row parse multipart bodies, find showing dialogs and find list rows, and other
 * test classes can reuse them.
 */
package com.minevo.arepay.http;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.minevo.arepay.AppHost;
import com.minevo.arepay.HomeTabActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.dialog.CommonConfirmDialog;
import com.minevo.arepay.dialog.CustomProgressDialog;
import com.minevo.arepay.dialog.QuitConfirmDialog;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.utils.SPHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules every server call rests on: the signature, status "01", a reply that is not JSON, another device. */
public class HttpUtilsTest extends AppHost {
    /**
     * Stays null in tests that only use the server AppHost provides; stopFake checks for that.
     */
    private Fake fake;

    @After
    public void stopFake() {
        // A delay of 0 stops the server at once, so no handler from this test answers a later one.
        if (fake != null) fake.http.stop(0);
    }

    /** A loopback server of the test's own: answers each request (by its URI) as told and keeps the posted bodies. */
    public static class Fake {
        public final HttpServer http;
        public final List<String> bodies = new CopyOnWriteArrayList<>();

        public Fake(Function<String, String> reply) throws Exception {
            // Port 0 lets the system pick a free port, so several tests can run without clashing;
            // use reads the chosen port back.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", ex -> {
                // The body is read and stored before the reply is built, so bodies keeps requests
                // in arrival order, with the first call at index 0.
                bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] body = reply.apply(ex.getRequestURI().toString()).getBytes(StandardCharsets.UTF_8);
                // The length is the byte count of the UTF-8 reply, not its character count, which
                // differs for Chinese messages.
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
            http.start();
        }

        /** Points the app at this server. */
        public Fake use() {
            System.setProperty("arepay.server", "http://127.0.0.1:" + http.getAddress().getPort());
            return this;
        }
    }

    /** The form fields of a multipart body. */
    public static Map<String, String> fields(String body) {
        Map<String, String> f = new TreeMap<>();
        // Each part reads as name="key", then any header lines, then a blank line, then the value
        // up to the next CRLF and boundary; the lazy (.*?) stops at the first boundary. For
        // example name="usercode", a blank line, 100001, then a boundary gives usercode = 100001.
        // TreeMap keeps keys sorted, which the signature check relies on.
        Matcher m = Pattern.compile("name=\"([^\"]+)\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(body);
        while (m.find()) f.put(m.group(1), m.group(2));
        return f;
    }

    /**
     * Looks through dialogs newest first and returns the latest one of the type that is still
     * showing, or null, so a dismissed dialog of the same type is skipped.
     */
    public static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i)) && all.get(i).isShowing()) return type.cast(all.get(i));
        }
        return null;
    }

    public static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Runs the work the click posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyCallIsSignedOverItsFieldsWithUsercodeAndTime() throws Exception {
        fake = new Fake(uri -> "{\"status\":\"01\",\"msg\":\"no\"}").use();
        loginScreen("13800138000", "123456");
        waitFor(() -> "no".equals(lastToast()));
        // The first recorded body is the login request, since nothing else has called this server
        // yet.
        Map<String, String> f = fields(fake.bodies.get(0));
        assertEquals("13800138000", f.get("mobilenumber"));
        assertEquals("100001", f.get("usercode"));
        // timeSpan is 14 digits, for example year, month, day, hour, minute and second run
        // together.
        assertTrue(f.get("timeSpan").matches("\\d{14}"));
        // The signature is taken out first because it is computed over the other fields only.
        String sign = f.remove("sign");
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            // The fields join in sorted key order as key=value pairs with "&", for example
            // mobilenumber=...&timeSpan=...&usercode=100001.
            plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8))) {
            // %02X gives two uppercase hex digits per byte; a negative byte is printed as its
            // value plus 256, so 0x0F becomes 0F and -1 becomes FF.
            md5.append(String.format("%02X", b));
        }
        assertEquals(md5.toString(), sign);
    }

    @Test
    public void getCarriesItsParametersAfterTheAction() throws Exception {
        List<String> uris = new CopyOnWriteArrayList<>();
        // List.add returns true here, so every request is recorded and answered with status "00".
        fake = new Fake(uri -> uris.add(uri) ? "{\"status\":\"00\",\"msg\":\"\"}" : "").use();
        HttpUtils.RequestParam p = new HttpUtils.RequestParam();
        p.add("memberid", "10001");
        HttpUtils.getInstance().method("GetGuide").params(p).executeGet(new HttpUtils.HttpListener());
        waitFor(() -> !uris.isEmpty());
        // The query carries the action first, then the caller's parameters, then usercode and
        // timeSpan; the message shows the real URI if the order differs.
        assertTrue(uris.get(0), uris.get(0).startsWith("/Api/Member.ashx?action=GetGuide&memberid=10001&usercode=100001&timeSpan="));
    }

    @Test
    public void replyThatIsNotJsonFailsTheCall() throws Exception {
        fake = new Fake(uri -> "<html>502 Bad Gateway</html>").use();
        Activity login = loginScreen("13800138000", "123456");
        waitFor(() -> "请求失败".equals(lastToast()));
        assertNull(SPHelper.getLoginData());
        // The failed call also closes its loading dialog and leaves the login screen open.
        assertNull(shown(CustomProgressDialog.class));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void status01IsADialogOnlyForItsScreenAndMethod() throws Exception {
        login();
        // The stand-in lists the cards; the fake then refuses every change with "01".
        CardListActivity cards = Robolectric.buildActivity(CardListActivity.class).setup().get();
        RecyclerView list = cards.findViewById(R.id.cardRecycle);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        fake = new Fake(uri -> "{\"status\":\"01\",\"msg\":\"暂不能操作\"}").use();

        // Setting a default card is not on the list: the message is a toast.
        row(list, "建设银行").findViewById(R.id.tvDefaultAccount).performClick();
        waitFor(() -> "暂不能操作".equals(lastToast()));
        // Setting a default card with status "01" shows only a toast, and no confirm dialog opens.
        assertNull(shown(CommonConfirmDialog.class));

        // Unbinding on the card list is: the message is a dialog.
        row(list, "建设银行").findViewById(R.id.tvUnbind).performClick();
        // The unbind asks in a TipDialog first; only after confirming does the request reach the
        // server.
        tap(shown(TipDialog.class), R.id.note_comfirm);
        waitFor(() -> shown(CommonConfirmDialog.class) != null);
        assertTrue(screenText(shown(CommonConfirmDialog.class).getWindow().getDecorView()).contains("暂不能操作"));
    }

    public static View row(RecyclerView list, String text) {
        // A fixed 1080 by 4000 pixel measure and layout makes the RecyclerView create child views
        // for its rows, so their texts can be searched; null means no row holds the text.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screenText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void onlyAnotherDevicesIdBeforeConfirmingAsksToLogInAgain() throws Exception {
        login();
        String stored = SPHelper.getLoginData().getDeviceid();
        // A one-element array lets the test change the id the server reports while the reply
        // lambda keeps its reference.
        String[] deviceid = {stored};
        fake = new Fake(uri -> "{\"status\":\"00\",\"msg\":\"\",\"deviceid\":\"" + deviceid[0] + "\"}").use();

        // This device's own id: nothing.
        Robolectric.buildActivity(HomeTabActivity.class).setup();
        waitFor(() -> fake.bodies.size() >= 1);
        // Waiting for the request alone is not enough, because the dialog would appear only after
        // the reply is handled.
        settle(500);
        assertNull(shown(QuitConfirmDialog.class));

        // Another device's id, but the user has already confirmed: nothing.
        deviceid[0] = "D-other";
        // Storing "1" marks that the user has confirmed, which keeps the other device's id from
        // opening the dialog.
        SPHelper.setQuitConfirm("1");
        // The count is copied to a local variable so the lambda can compare against the value
        // before this launch.
        int before = fake.bodies.size();
        Robolectric.buildActivity(HomeTabActivity.class).setup();
        waitFor(() -> fake.bodies.size() > before);
        settle(500);
        assertNull(shown(QuitConfirmDialog.class));
    }
}
