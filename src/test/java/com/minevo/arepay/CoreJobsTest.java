/*
 * Drives the app's screens under Robolectric against the stub server that AppHost starts for each
 * test, one test per feature. Each test builds activities and types and taps through the helpers.
 * It runs the main looper with waitFor or settle until replies land, then checks what the app
 * shows or stores: dialogs from shown, read with shows, toasts, started intents, SPHelper values
 * and views. tapUntilStarted, answer and keys are shared steps for guarded taps, permission
 * answers and on-screen keypads.
 */
package com.minevo.arepay;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minevo.arepay.customwebview.KeFuWebviewActivity;
import com.minevo.arepay.dialog.CustomProgressDialog;
import com.minevo.arepay.dialog.PayPassWordDailog;
import com.minevo.arepay.dialog.QuitConfirmDialog;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.face.DataTreasure.event.PhotoEvent;
import com.minevo.arepay.face.IDCardTakeActivity;
import com.minevo.arepay.ui.SettingsActivity;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.ui.identify.ShenfenIdentifyActivity;
import com.minevo.arepay.ui.intellectpay.PayTaskListActivity;
import com.minevo.arepay.ui.vip.VipUpgradeActivity;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.widget.MProgressWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.minevo.arepay.http.HttpUtilsTest.row;
import static com.minevo.arepay.http.HttpUtilsTest.shown;
import static com.minevo.arepay.http.HttpUtilsTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The core jobs, each run from a screen that uses it. */
public class CoreJobsTest extends AppHost {
    /**
     * Reads a dialog's window as screenText reads a screen, one visible text per line, so a single
     * contains check can span a title and its message.
     */
    static String shows(android.app.Dialog d) {
        return screenText(d.getWindow().getDecorView());
    }

    /** Job 1: a call that cannot reach the server ends in "请求失败" and closes the loading dialog. */
    @Test
    public void unreachableServerShowsRequestFailed() {
        // Set after the per-test setup, so this test's requests hit a closed loopback port and
        // fail on the network, as with offline().
        System.setProperty("arepay.server", "http://127.0.0.1:1");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etMobile, "13800138000");
        type(login, R.id.etPassword, "123456");
        click(login, R.id.tvLogin);
        waitFor(() -> "请求失败".equals(lastToast()));
        assertNull(shown(CustomProgressDialog.class));
        assertNull(SPHelper.getLoginData());
    }

    /** Jobs 7, 9: the loading dialog shows while the call runs and closes with the reply; status bar per screen. */
    @Test
    public void loadingDialogWhileCallRunsAndStatusBarColours() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(Color.parseColor("#27A4FF"), login.getWindow().getStatusBarColor());
        type(login, R.id.etMobile, "13800138000");
        type(login, R.id.etPassword, "123456");
        // performClick without click's idle step does not run the looper, so the reply cannot
        // reach the main thread and the loading dialog is still up to inspect.
        login.findViewById(R.id.tvLogin).performClick();
        CustomProgressDialog loading = shown(CustomProgressDialog.class);
        assertTrue(shows(loading).contains("登录中"));
        assertFalse(shadowOf(loading).isCancelable());
        waitFor(() -> SPHelper.getLoginData() != null);
        assertFalse(loading.isShowing());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(Color.WHITE, settings.getWindow().getStatusBarColor());
    }

    /** Job 2: the member logs in on another device (a Login straight to the stand-in): the app's next request shows the notice; confirming logs out and the launcher opens the login screen. */
    @Test
    public void loggedInElsewhereForcesLogout() throws Exception {
        login();
        // The same member logs in again straight at the stub server, as from another device, so
        // the app's stored session is the older one.
        assertTrue(post("Login", "mobilenumber", "13800138000", "password", "123456").contains("\"00\""));
        // Building the launcher sends a request, and its reply carries the logged-elsewhere
        // notice.
        Activity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        waitFor(() -> shown(QuitConfirmDialog.class) != null);
        QuitConfirmDialog quit = shown(QuitConfirmDialog.class);
        assertTrue(shows(quit).contains("当前账号已在其他设备登录，请重新登录"));
        assertFalse(shadowOf(quit).isCancelable());
        // Confirming clears the stored login and restarts the launcher as a fresh task, finishing
        // this one.
        tap(quit, R.id.note_comfirm);
        assertNull(SPHelper.getLoginData());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(home.isFinishing());
        Activity launcher = Robolectric.buildActivity(HomeTabActivity.class, next).setup().get();
        // With no stored login, the launcher starts LoginActivity. started only peeks, so the next
        // line can still take that intent.
        waitFor(() -> started(launcher, LoginActivity.class));
        assertEquals(LoginActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** Jobs 4, 6: the stand-in announces a newer version (this test's own call); the launcher downloads it and waits for "unknown sources", installing on return; settings' 检查更新 then installs at once. */
    @Test
    public void newerVersionIsDownloadedAndInstalledOnceAllowed() throws Exception {
        login();
        // Version checks now answer code 2 and name 2.0, and the app stores the code, as asserted
        // below.
        server.announceVersion("2", "2.0");
        ActivityController<HomeTabActivity> c = Robolectric.buildActivity(HomeTabActivity.class).setup();
        HomeTabActivity home = c.get();
        // Robolectric's package manager refuses package installs by default, so after the download
        // the app asks for unknown sources.
        waitFor(() -> shown(TipDialog.class) != null);
        TipDialog tip = shown(TipDialog.class);
        assertTrue(shows(tip).contains("安装权限\n需要打开允许来自未知来源，请去设置中开启此权限"));
        assertEquals(2, SPHelper.getVersionCode());
        tap(tip, R.id.note_comfirm);
        Intent allow = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
        assertEquals("package:com.minevo.arepay", allow.getDataString());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Back from the system screen with installing allowed: the installer gets the downloaded file.
        shadowOf(home.getPackageManager()).setCanRequestPackageInstalls(true);
        // Pausing and resuming plays the return from the system screen. On resume the app finds
        // installs allowed and starts the installer.
        c.pause().resume();
        assertInstalls(home);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.llUpdateVersion);
        // Installs are already allowed, so settings starts the installer without a prompt; waitFor
        // runs the looper until that start appears.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertInstalls(settings);
    }

    /**
     * The newest start must be a package-install view of a file-provider URI. Its last segment
     * names a file in the app's files dir, whose bytes must be the stub server's package text for
     * 2.0.
     */
    private static void assertInstalls(Activity a) throws Exception {
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().startsWith("content://com.minevo.arepay.fileprovider/"));
        File apk = new File(a.getFilesDir(), install.getData().getLastPathSegment());
        assertEquals("stand-in update package 2.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    /** Job 5: on the launcher, when no update is due and notifications are off, the member is asked to turn them on. */
    @Test
    public void notificationsOffPromptOpensAppSettings() {
        login();
        // Notifications are off and no version is announced, so the launcher's prompt is the
        // notification one.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        waitFor(() -> shown(TipDialog.class) != null);
        TipDialog tip = shown(TipDialog.class);
        assertTrue(shows(tip).contains("提示\n消息通知提醒已关闭，是否打开？"));
        assertTrue(shows(tip).contains("去设置"));
        tap(tip, R.id.note_comfirm);
        assertFalse(tip.isShowing());
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.minevo.arepay", details.getDataString());
    }

    /** Taps (the screen drops taps within a second of the last) until the view starts a screen; returns its intent. */
    static Intent tapUntilStarted(Activity a, int id) {
        // A one-element array, because the lambda can capture only effectively final locals. Each
        // turn taps, letting click idle the looper, and takes the next start. waitFor's turns pass
        // real time, so the one-second tap guard lets a tap through within the 15 s limit.
        Intent[] next = {null};
        waitFor(() -> {
            click(a, id);
            next[0] = shadowOf(a).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** The user's answer to a permission request, delivered as the system does. */
    static void answer(Activity a, Intent request, int result) {
        // The permission dialog is a started activity with the REQUEST_PERMISSIONS action. The
        // result repeats the requested names but carries a single grant result, so it fits
        // one-permission requests only.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /** Job 8: the ID-card step asks for the camera; refused, it asks again on the next tap; granted, the capture screen opens. */
    @Test
    public void cameraPermissionGatesTheIdCardCapture() {
        ShenfenIdentifyActivity id = Robolectric.buildActivity(ShenfenIdentifyActivity.class).setup().get();
        Intent ask = tapUntilStarted(id, R.id.rl_idcard_front);
        // The first tap asks for CAMERA alone, with request code 4.
        assertEquals(4, shadowOf(id).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(id).getLastRequestedPermission().requestedPermissions);
        // After a refusal the next tap starts another permission request instead of the capture
        // screen.
        answer(id, ask, PackageManager.PERMISSION_DENIED);
        ask = tapUntilStarted(id, R.id.rl_idcard_front);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());

        // Granted both on the application, for later permission checks, and in the answer
        // delivered to the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(id, ask, PackageManager.PERMISSION_GRANTED);
        Intent take = tapUntilStarted(id, R.id.rl_idcard_front);
        assertEquals(IDCardTakeActivity.class.getName(), take.getComponent().getClassName());
        assertEquals("请将身份证正面放入框中", take.getStringExtra("note"));
    }

    /** A granted call-phone permission reports as itself, not as the accounts one. */
    @Test
    public void grantedCallPhoneIsNotTakenForAccounts() {
        // With only CALL_PHONE granted, the two checks must differ: true for calls, false for
        // accounts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ShenfenIdentifyActivity id = Robolectric.buildActivity(ShenfenIdentifyActivity.class).setup().get();
        assertTrue(id.callPhone());
        assertFalse(id.getAccounts());
    }

    public static class Photos {
        public final List<PhotoEvent> got = new ArrayList<>();

        @Subscribe
        public void on(PhotoEvent e) {
            got.add(e);
        }
    }

    /** Job 10: the capture screen takes one picture once the preview has run a second, posts it typed by its note, and closes. */
    @Test
    public void idCardCapturePostsTheTypedPhoto() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IDCardTakeActivity.class)
                .putExtra("note", "请将身份证反面放入框中");
        IDCardTakeActivity take = Robolectric.buildActivity(IDCardTakeActivity.class, intent).setup().get();
        Photos photos = new Photos();
        EventBus.getDefault().register(photos);
        try {
            SurfaceView surface = take.findViewById(R.id.surface_view);
            // Fires surfaceCreated on each registered callback by hand so the screen starts its
            // preview.
            for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                cb.surfaceCreated(surface.getHolder());
            }
            click(take, R.id.btn_take_photo);
            // A tap right after the preview starts takes nothing, because the preview has not yet
            // run a second.
            assertTrue(photos.got.isEmpty());
            // Keeps tapping while waitFor's real time passes, until a photo is posted.
            waitFor(() -> {
                click(take, R.id.btn_take_photo);
                return !photos.got.isEmpty();
            });
            assertEquals(1, photos.got.size());
            // Exactly one event despite the repeated taps, typed 2 for the reverse-side note.
            assertEquals(2, photos.got.get(0).type);
            assertTrue(take.isFinishing());
        } finally {
            // Unregistered in finally, so a failed assertion cannot leave this subscriber on the
            // shared bus for later tests.
            EventBus.getDefault().unregister(photos);
        }
    }

    /**
     * For each digit in order, clicks every TextView under the keypad whose trimmed text is that
     * digit, so keys are found by label rather than id.
     */
    static void keys(View keyboard, String digits) {
        for (char d : digits.toCharArray()) {
            for (TextView key : views(keyboard, TextView.class)) {
                if (key.getText().toString().trim().equals(String.valueOf(d))) key.performClick();
            }
        }
    }

    /** Job 11 and the pay-password check: card chooser, refused without a stored password, delete key, accepted. */
    @Test
    public void payPasswordSheetChoosesCardAndChecksThePassword() {
        login();
        Robolectric.buildActivity(HomeTabActivity.class).setup();
        // The launcher's reply stores the member's status in SPHelper, and the VIP screen is built
        // only after that.
        waitFor(() -> SPHelper.getMerstatusData() != null);
        VipUpgradeActivity vip = Robolectric.buildActivity(VipUpgradeActivity.class).setup().get();
        waitFor(() -> text(vip, R.id.tvTwoAmount).contains("199"));
        // Lets leftover replies land, then waits until HttpUtils' client has no call queued or
        // running, so the sheet opens on a quiet screen.
        settle(300);
        click(vip, R.id.tvTwoStar);
        PayPassWordDailog sheet = shown(PayPassWordDailog.class);
        // The sheet fills in the default card only after its own reply arrives.
        waitFor(() -> shows(sheet).contains("招商银行(5678)"));
        assertTrue(shows(sheet).contains("￥199.00元"));

        // Another credit card through the card list.
        tap(sheet, R.id.ll_choose_credit);
        // Choosing a card opens CardListActivity for a result, with key_quick "2" and request code
        // 100.
        ShadowActivity.IntentForResult pick = shadowOf(vip).getNextStartedActivityForResult();
        assertEquals(CardListActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("2", pick.intent.getStringExtra("key_quick"));
        assertEquals(100, pick.requestCode);
        // The card list is built from the very intent the sheet started. Its result intent is then
        // handed back to the VIP screen as the system would.
        CardListActivity cards = Robolectric.buildActivity(CardListActivity.class, pick.intent).setup().get();
        RecyclerView list = cards.findViewById(R.id.cardRecycle);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        row(list, "建设银行").performClick();
        shadowOf(vip).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
        assertTrue(shows(sheet).contains("建设银行(8888)"));

        // No pay password stored yet: any entry is refused and cleared.
        View keyboard = sheet.findViewById(R.id.keyboard);
        EditText entry = sheet.findViewById(R.id.passwordEdt);
        // Six digits complete an entry. With no pay password stored it is refused with a toast and
        // the field is cleared.
        keys(keyboard, "123456");
        assertEquals("密码输入错误，请重新输入", lastToast());
        assertEquals("", entry.getText().toString());

        SPHelper.setPayPsw("123456");
        keys(keyboard, "12345");
        // The keypad's first ImageView deletes the last digit, turning 12345 into 1234. Then 56
        // makes 123456, which matches the stored password, so the sheet closes.
        views(keyboard, ImageView.class).get(0).performClick();
        assertEquals("1234", entry.getText().toString());
        keys(keyboard, "56");
        assertFalse(sheet.isShowing());
    }

    /** Job 20: the in-app page loads its address; the title comes from the caller or else from the page; the spinner goes at 100%. */
    @Test
    public void webPagesLoadTheirAddressAndTitle() {
        login();
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        waitFor(() -> SPHelper.getMerstatusData() != null);

        // From "about": no extras, the partner agreement, titled by the page.
        WebViewActivity agreement = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        MProgressWebView web = agreement.findViewById(R.id.webView);
        assertEquals("file:///android_asset/共享经济合作伙伴协议.html", shadowOf(web).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onReceivedTitle(web, "共享经济合作伙伴协议");
        chrome.onReceivedTitle(web, "");
        assertEquals("共享经济合作伙伴协议", text(agreement, R.id.tvTitle));
        // The spinner is a ProgressBar inside the web view, visible until progress reaches 100.
        ProgressBar spinner = views(web, ProgressBar.class).get(0);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, spinner.getVisibility());

        // From the home page: the address and title it hands over.
        click(home, R.id.rlApplyCard);
        Intent apply = shadowOf(home).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, apply).setup().get();
        MProgressWebView applyWeb = page.findViewById(R.id.webView);
        assertEquals(server.url() + "/html/apply.html", shadowOf(applyWeb).getLastLoadedUrl());
        shadowOf(applyWeb).getWebChromeClient().onReceivedTitle(applyWeb, "别的标题");
        assertEquals("在线申卡", text(page, R.id.tvTitle));

        // Online service from "mine".
        click(home, R.id.tvTabMine);
        // The tab tap just before it counts for the one-second guard, so the guard is reset before
        // tapping the service row.
        allowTap();
        click(home, R.id.rlService);
        Intent service = shadowOf(home).getNextStartedActivity();
        KeFuWebviewActivity kefu = Robolectric.buildActivity(KeFuWebviewActivity.class, service).setup().get();
        // The service screen loads exactly the address passed in urlKey.
        assertEquals(service.getExtras().getString("urlKey"), shadowOf((WebView) kefu.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Job 21: payment screens carry the member's masked name and phone tiled over the content, faint and tilted. */
    @Test
    public void paymentScreenShowsTheWatermark() {
        login();
        PayTaskListActivity tasks = Robolectric.buildActivity(PayTaskListActivity.class).setup().get();
        ViewGroup content = tasks.findViewById(android.R.id.content);
        // The watermark is the content frame's last child, drawn over the screen's views.
        View mark = content.getChildAt(content.getChildCount() - 1);
        List<String> texts = new ArrayList<>();
        float[] rotation = {0};
        int[] color = {0};
        // Records calls instead of pixels: each drawText(String, float, float, Paint) keeps its
        // text and paint colour, and each rotate(float) keeps its degrees, so the last values win.
        Canvas canvas = new Canvas(Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                color[0] = paint.getColor();
            }

            @Override
            public void rotate(float degrees) {
                rotation[0] = degrees;
            }
        };
        mark.getBackground().setBounds(0, 0, 540, 960);
        mark.getBackground().draw(canvas);
        // More than ten texts shows the mark is tiled. The mobile 13800138000 is masked to
        // 138****8000, keeping its first three and last four digits.
        assertTrue(texts.size() > 10);
        assertEquals("*伟 138****8000", texts.get(0));
        // 0x0D000000 is black at alpha 13 of 255, which makes the text faint.
        assertEquals(0x0D000000, color[0]);
        assertEquals(-20f, rotation[0], 0f);
    }
}
