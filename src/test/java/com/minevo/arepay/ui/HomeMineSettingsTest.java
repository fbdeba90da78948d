/*
 * Robolectric tests that drive the home, mall and mine tabs of HomeTabActivity and the screens
 * they open, asserting on shown text, toasts, dialogs and the next started Intent. Most tests log
 * in through the inherited helpers, build an activity with Robolectric, act through click, tap or
 * type, and then use waitFor or settle to let the asynchronous reply land before asserting. The
 * static helpers below are shared across the tests. home() builds the launcher and, when login
 * data is stored, blocks until the member status is also stored, so tab screens that read it see a
 * complete session. next and nextClass read the started-activity queue one Intent at a time, so
 * each assertion consumes the Intent its own tap produced.
 */
package com.minevo.arepay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevo.arepay.AppHost;
import com.minevo.arepay.HomeTabActivity;
import com.minevo.arepay.LoginActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.WebViewActivity;
import com.minevo.arepay.customwebview.KeFuWebviewActivity;
import com.minevo.arepay.dialog.CancleUserDialog;
import com.minevo.arepay.dialog.CommonConfirmDialog;
import com.minevo.arepay.dialog.ConfirmIdentifyDialog;
import com.minevo.arepay.dialog.CustomProgressDialog;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.http.HttpUtilsTest;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.ui.identify.ShenfenIdentifyActivity;
import com.minevo.arepay.ui.identify.merchant.MerStateActivity;
import com.minevo.arepay.ui.lowerlevel.LowerLevelListActivity;
import com.minevo.arepay.ui.mall.AddressManageActivity;
import com.minevo.arepay.ui.mall.DetailProductActivity;
import com.minevo.arepay.ui.mall.ShoppingCarActivity;
import com.minevo.arepay.ui.safe.ChangePassWordActivity;
import com.minevo.arepay.ui.safe.PayPasswordMActivity;
import com.minevo.arepay.ui.safe.SetPayPasswordActivity;
import com.minevo.arepay.ui.share.FacetofResgistActivity;
import com.minevo.arepay.ui.vip.ActiveCodeActivity;
import com.minevo.arepay.ui.vip.VipUpgradeActivity;
import com.minevo.arepay.utils.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.minevo.arepay.ui.CardsAndPayPasswordTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home entries and products, the mall tab, the mine tab and the screens it opens, settings, face-to-face register. */
public class HomeMineSettingsTest extends AppHost {

    // ---- helpers ----

    /** The launcher; once logged in, after the member status has arrived. */
    static HomeTabActivity home() {
        // setup() runs the activity through create, start, resume and visible, so listeners are
        // attached and the first requests are sent before the caller acts.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // The wait happens only with a session: a visitor never gets a member status, so waiting
        // for one could not be satisfied.
        if (SPHelper.getLoginData() != null) waitFor(() -> SPHelper.getMerstatusData() != null);
        return home;
    }

    /**
     * Pops the oldest Intent the activity started and that has not been read yet, or returns null;
     * because each call consumes one, a second call sees the second launch.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Returns null when nothing was started, which the tests use to assert that a tap launched no
     * screen.
     */
    static String nextClass(Activity a) {
        Intent i = next(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    static void setNetwork(boolean on) {
        // Replaces the active network of the shadowed ConnectivityManager: true installs a
        // connected Wi-Fi NetworkInfo, while false installs none, which code calling
        // getActiveNetworkInfo sees as offline.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Pre-order, depth-first search: the view itself is checked before its children, and children
     * are checked in index order, so the outermost and earliest match wins; the result is null
     * when nothing matches.
     */
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * This is the holder bound at that adapter position, or null if the row is not laid out, so
     * callers settle first to get the rows bound.
     */
    static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position);
    }

    // ---- about, feedback ----

    @Test
    public void aboutShowsVersionAndOpensHotlineGuideAndAgreement() {
        login();
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("AREPAYV1.0", text(a, R.id.tvAppVersion));
        // The hotline entry fires ACTION_DIAL with a tel: URI, which only fills in the dialer and
        // does not place the call.
        click(a, R.id.llKefu);
        Intent dial = next(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008006688", dial.getDataString());
        click(a, R.id.llGuide);
        assertEquals(SuperImgActivity.class.getName(), nextClass(a));
        click(a, R.id.llAgree);
        Intent web = next(a);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The agreement page opens with no extras at all, so no url or title is handed to
        // WebViewActivity from here.
        assertNull(web.getExtras());
    }

    @Test
    public void feedbackCountsChecksFieldsAndSubmits() {
        login();
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        click(a, R.id.tvConfirmSubmit);
        // Content is validated before contact, so with both fields empty only the content message
        // appears.
        assertEquals("请输入意见内容", lastToast());
        type(a, R.id.etFeedContent, " 扫码收款后到账慢 ");
        // The text has eight characters between a leading and a trailing space, and the counter
        // shows 8, so the count is taken after trimming.
        assertEquals("8/200字", text(a, R.id.tvCountTip));
        click(a, R.id.tvConfirmSubmit);
        assertEquals("请输入联系方式", lastToast());

        type(a, R.id.etContact, "13800138000");
        click(a, R.id.tvConfirmSubmit);
        // Submitting goes through the network, so the test waits until a CommonConfirmDialog is
        // both the latest dialog and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("提交成功，感谢您的反馈", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.note_content)).getText().toString());
        // Success is reported by the dialog alone; the screen stays open.
        assertFalse(a.isFinishing());

        // past 200 characters the counter stays and a toast tells the limit; the text is not cut
        StringBuilder longText = new StringBuilder();
        // 201 characters, one over the 200 limit.
        for (int i = 0; i < 201; i++) longText.append('字');
        type(a, R.id.etFeedContent, longText.toString());
        assertEquals("限制最大输入200字数", lastToast());
        assertEquals("8/200字", text(a, R.id.tvCountTip));
        assertEquals(201, text(a, R.id.etFeedContent).length());
    }

    // ---- home tab ----

    @Test
    public void homeEntriesNeedLoginThenOpenTheirScreens() {
        HomeTabActivity visitor = home();
        // Without login data, a home entry routes to LoginActivity instead of its own screen.
        tap(visitor, R.id.tvBankCard);
        assertEquals(LoginActivity.class.getName(), nextClass(visitor));

        login();
        HomeTabActivity home = home();
        // Each pair is an entry view id and the activity it must start with no extras. One Intent
        // is read per tap, so a tap that starts nothing fails on null, and a tap that starts two
        // activities knocks the queue out of step.
        Object[][] entries = {
                {R.id.tvIdentifyMerChant, MerStateActivity.class}, {R.id.tvQrcodePay, UnionPayActivity.class},
                {R.id.tvBankCard, CardListActivity.class}, {R.id.rlBuyVip, VipUpgradeActivity.class},
                {R.id.imgBuyVip, VipUpgradeActivity.class}, {R.id.imgNewGuide, SuperImgActivity.class},
                {R.id.imgMineFriend, LowerLevelListActivity.class}};
        for (Object[] e : entries) {
            tap(home, (Integer) e[0]);
            Intent i = next(home);
            assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
            assertNull(i.getExtras());
        }
        Object[][] web = {{R.id.rlApplyCard, "apply", "在线申卡"}, {R.id.rlEvaluateurl, "evaluate", "信用卡测评"},
                {R.id.rlExchangeurl, "exchange", "积分兑换"}};
        for (Object[] e : web) {
            tap(home, (Integer) e[0]);
            Intent i = next(home);
            assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(server.url() + "/html/" + e[1] + ".html", i.getStringExtra("url"));
            assertEquals(e[2], i.getStringExtra("title"));
        }
    }

    @Test
    public void unverifiedMemberIsAskedToVerifyExceptForSettings() {
        // A second account, which the assertions below show as not verified, so the gated entries
        // raise ConfirmIdentifyDialog.
        loginAs("13700137002", "123456");
        HomeTabActivity home = home();
        tap(home, R.id.tvBankCard);
        // The gated tap starts nothing and raises the dialog instead.
        assertNull(next(home));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ConfirmIdentifyDialog && d.isShowing());
        // Confirming opens ShenfenIdentifyActivity and also dismisses the dialog.
        d.findViewById(R.id.btnConfirm).performClick();
        assertEquals(ShenfenIdentifyActivity.class.getName(), nextClass(home));
        assertFalse(d.isShowing());

        click(home, R.id.tvTabMine);
        assertEquals("未认证", text(home, R.id.tvName));
        assertEquals("实名认证>", text(home, R.id.state_identify));
        assertEquals(View.GONE, home.findViewById(R.id.llKefu).getVisibility());
        // About is gated as well: a dialog is shown and no screen is launched.
        tap(home, R.id.rlAboutUs);
        assertNull(next(home));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Settings is the exception and opens directly, even for an unverified member.
        tap(home, R.id.rlSettings);
        assertEquals(SettingsActivity.class.getName(), nextClass(home));
    }

    @Test
    public void homeProductsShowAndOpenTheProductOrLogin() {
        HomeTabActivity visitor = home();
        RecyclerView rv = visitor.findViewById(R.id.mallRecycle);
        // Products load asynchronously. settle then gives RecyclerView time to lay out the rows,
        // so row() returns holders rather than null.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        settle(200);
        String shown = screenText(rv);
        // The assertion message is the whole shown text, so a failure prints what was on screen;
        // the list must begin with the first two products, each as a name line followed by a price
        // line.
        assertTrue(shown, shown.startsWith("304不锈钢保温杯 500ml\n¥89.00\n纯棉四件套 1.8米床\n¥299.00\n"));
        // Row 1 is the second product; tapping it as a visitor sends the user to log in.
        row(rv, 1).itemView.performClick();
        assertEquals(LoginActivity.class.getName(), nextClass(visitor));

        login();
        HomeTabActivity home = home();
        RecyclerView rv2 = home.findViewById(R.id.mallRecycle);
        waitFor(() -> rv2.getAdapter().getItemCount() > 0);
        settle(200);
        row(rv2, 1).itemView.performClick();
        Intent i = next(home);
        assertEquals(DetailProductActivity.class.getName(), i.getComponent().getClassName());
        // The product id travels as a string extra, and row 1 carries id 2.
        assertEquals("2", i.getStringExtra("productid"));
    }

    @Test
    public void withoutNetworkMallShowsEmptyAndWebEntriesAndProductsSaySo() {
        login();
        HomeTabActivity home = home();
        RecyclerView rv = home.findViewById(R.id.mallRecycle);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        settle(200);
        // The network is cut only after the list has loaded, so rows exist to be clicked.
        setNetwork(false);
        // Web entries check connectivity before launching; offline they show a toast and start
        // nothing.
        tap(home, R.id.rlApplyCard);
        assertEquals("请检查网络设置", lastToast());
        assertNull(next(home));
        // A product row also starts nothing while offline.
        row(rv, 0).itemView.performClick();
        assertNull(next(home));

        // Opening the mall offline shows the empty layout. Turning the network back on and
        // re-entering the tab hides it, so the check runs on each switch to the tab.
        click(home, R.id.tvTabMall);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llMallEmpty).getVisibility());
        setNetwork(true);
        click(home, R.id.tvTabHome);
        click(home, R.id.tvTabMall);
        assertEquals(View.GONE, home.findViewById(R.id.llMallEmpty).getVisibility());
    }

    // ---- mall tab ----

    @Test
    public void mallTabShowsBannerTypesAndCartCount() {
        HomeTabActivity visitor = home();
        click(visitor, R.id.tvTabMall);
        // The cart icon is hidden from visitors.
        assertEquals(View.GONE, visitor.findViewById(R.id.ivShoppingCar).getVisibility());

        login();
        // Product 1 is added twice and product 5 three times, so the badge should reach 2 + 3 = 5.
        addToCart("1", "2");
        addToCart("5", "3");
        HomeTabActivity home = home();
        click(home, R.id.tvTabMall);
        ViewPager banner = home.findViewById(R.id.bannerView);
        waitFor(() -> banner.getAdapter() != null);
        // The dot strip holds three children once the banner has an adapter.
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.llPoints)).getChildCount());
        String tabs = screenText(home.findViewById(R.id.slidingTabLayout));
        // The tab titles appear in order, each followed by a newline as screenText gathers them.
        assertEquals("家居日用\n数码电器\n食品生鲜\n", tabs);
        View cart = home.findViewById(R.id.ivShoppingCar);
        assertEquals(View.VISIBLE, cart.getVisibility());
        // The badge count is a private field of the cart view, read by reflection. A value of 5
        // for two products shows that item counts are summed rather than products counted.
        waitFor(() -> (int) ReflectionHelpers.getField(cart, "mMessageNumber") == 5);

        // The cart is driven with a raw ACTION_DOWN then ACTION_UP at the same point, 50 ms apart
        // and sharing down time t, so the cart's touch handling sees a complete tap.
        long t = SystemClock.uptimeMillis();
        cart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(ShoppingCarActivity.class.getName(), nextClass(home));
    }

    private void addToCart(String productid, String count) {
        // Posts straight to the server as member 10001 and requires the reply to contain the
        // quoted code 00.
        assertTrue(post("AddToShoppingCart", "memberid", "10001", "productid", productid, "productcount", count).contains("\"00\""));
    }

    // ---- mine tab ----

    @Test
    public void mineShowsVisitorThenMemberProfile() {
        HomeTabActivity visitor = home();
        click(visitor, R.id.tvTabMine);
        // A visitor sees only the login button; the personal row and the service line stay hidden.
        assertEquals(View.VISIBLE, visitor.findViewById(R.id.tvBtnLogin).getVisibility());
        assertEquals(View.GONE, visitor.findViewById(R.id.llPersonal).getVisibility());
        assertEquals(View.GONE, visitor.findViewById(R.id.llKefu).getVisibility());
        tap(visitor, R.id.tvBtnLogin);
        assertEquals(LoginActivity.class.getName(), nextClass(visitor));

        login();
        HomeTabActivity home = home();
        click(home, R.id.tvTabMine);
        assertEquals(View.GONE, home.findViewById(R.id.tvBtnLogin).getVisibility());
        // The name is masked to its last character, and the phone keeps only its first three and
        // last four digits.
        assertEquals("*伟", text(home, R.id.tvName));
        assertEquals("138****8000", text(home, R.id.tvPhone));
        assertEquals("已认证", text(home, R.id.state_identify));
        assertEquals("游客", text(home, R.id.tvGradeName));
        assertEquals("工作日 9:00-21:00", text(home, R.id.tvServiceTime));
        assertEquals(View.GONE, home.findViewById(R.id.llKefu).getVisibility()); // service line for VIP grades
    }

    @Test
    public void mineMenuOpensItsScreens() {
        login();
        HomeTabActivity home = home();
        click(home, R.id.tvTabMine);
        // Each row is a view id and the screen it must open with no extras. llSafeset leads to
        // SetPayPasswordActivity here because no pay password is stored yet.
        Object[][] entries = {
                {R.id.llPersonal, PersonalActivity.class}, {R.id.ivAvatar, PersonalActivity.class},
                {R.id.llActiveCode, ActiveCodeActivity.class}, {R.id.llSafeset, SetPayPasswordActivity.class},
                {R.id.rlAboutUs, AboutActivity.class}, {R.id.rlAddress, AddressManageActivity.class},
                {R.id.rlAdvice, FeedBackActivity.class}, {R.id.rlInfo, MsgActivity.class},
                {R.id.rlSettings, SettingsActivity.class}};
        for (Object[] e : entries) {
            tap(home, (Integer) e[0]);
            Intent i = next(home);
            assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
            assertNull(i.getExtras());
        }
        // Once a pay password is stored, the same entry opens PayPasswordMActivity instead.
        SPHelper.setPayPsw("123456");
        tap(home, R.id.llSafeset);
        assertEquals(PayPasswordMActivity.class.getName(), nextClass(home));

        tap(home, R.id.rlPhone);
        Intent dial = next(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008006688", dial.getDataString());

        tap(home, R.id.rlService);
        // The service entry opens KeFuWebviewActivity and passes the chat page address in the
        // urlKey extra.
        Intent kefu = next(home);
        assertEquals(KeFuWebviewActivity.class.getName(), kefu.getComponent().getClassName());
        assertEquals("https://kefu.easemob.com/webim/im.html?tenantId=YOUR_TENANT_ID", kefu.getStringExtra("urlKey"));
    }

    @Test
    public void mineEntryWaitsForTheMemberStatus() {
        login();
        HomeTabActivity home = home();
        click(home, R.id.tvTabMine);
        // Pending work is drained before the status is cleared, so a late reply cannot store it
        // again and undo the null.
        settle(0);
        // With the member status cleared, entries that depend on it start nothing, on the mine tab
        // and on the home tab alike.
        SPHelper.setMerstatusData(null);
        tap(home, R.id.llPersonal);
        assertNull(next(home));
        click(home, R.id.tvTabHome);
        tap(home, R.id.tvBankCard);
        assertNull(next(home));
    }

    // ---- messages, personal data ----

    @Test
    public void messagesOpenNoticesOfEachTypeWhichPageAndRefresh() {
        login();
        MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();
        click(msg, R.id.llSystem);
        // System messages pass msgType 1, while notices pass 2 to NoteActivity.
        assertEquals("1", next(msg).getStringExtra("msgType"));
        click(msg, R.id.llMormal);
        Intent notices = next(msg);
        assertEquals(NoteActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals("2", notices.getStringExtra("msgType"));

        // NoteActivity is built with the very Intent the notices tap produced, so it reads the
        // real extras.
        NoteActivity a = Robolectric.buildActivity(NoteActivity.class, notices).setup().get();
        assertEquals("公告", text(a, R.id.tvMsgType));
        ViewGroup list = a.findViewById(R.id.msgRecycle);
        // msgRecycle is a container, so the RecyclerView and SwipeRefreshLayout are found inside
        // it by type.
        RecyclerView rv = first(list, RecyclerView.class);
        // The first page holds three notices.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        settle(200);
        assertEquals("会员权益升级公告", ((TextView) row(rv, 0).itemView.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("春季推广活动", ((TextView) row(rv, 2).itemView.findViewById(R.id.tvTitle)).getText().toString());

        // load more at the end of the list: the next page is empty
        rv.scrollBy(0, 10000);
        // Scrolling far past the end triggers loading the next page. The empty page yields a toast
        // and leaves the count at 3.
        waitFor(() -> "暂无更多数据".equals(lastToast()));
        assertEquals(3, rv.getAdapter().getItemCount());
        // pull to refresh: page 1 again replaces the list
        SwipeRefreshLayout srl = first(list, SwipeRefreshLayout.class);
        // setRefreshing alone does not call the listener, so the private mListener is fetched by
        // reflection and invoked the way a pull gesture would.
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
        // Refresh is done when the layout stops refreshing. A count of 3 rather than 6 shows that
        // page one replaced the list instead of being appended to it.
        waitFor(() -> !srl.isRefreshing());
        assertEquals(3, rv.getAdapter().getItemCount());

        // msgType 1 gives the screen the system-notice title.
        NoteActivity system = Robolectric.buildActivity(NoteActivity.class, new Intent().putExtra("msgType", "1")).setup().get();
        assertEquals("系统通知", text(system, R.id.tvMsgType));
    }

    @Test
    public void personalShowsMaskedDataAndTheDefaultDebitCard() {
        login();
        PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals("*伟", text(a, R.id.etName));
        assertEquals("138****8000", text(a, R.id.etPhone));
        // The ID keeps its first four and last four characters.
        assertEquals("4403**********1234", text(a, R.id.etID));
        // The bank name and card arrive from a separate request, so the test waits until the bank
        // field fills.
        waitFor(() -> !text(a, R.id.etBankName).isEmpty());
        assertEquals("工商银行", text(a, R.id.etBankName));
        // The default card keeps its first and last four digits, shown in groups of four.
        assertEquals("6222 **** **** 5678", text(a, R.id.etCardNum));
    }

    // ---- settings ----

    @Test
    public void settingsClearsTheCache() throws IOException {
        login();
        Context app = RuntimeEnvironment.getApplication();
        // A 3 x 1024 byte cache file makes the size read 3.00KB: 3072 / 1024 = 3, shown with two
        // decimals.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "img.cache"))) {
            out.write(new byte[3 * 1024]);
        }
        // The empty file in the files directory adds nothing to the shown size, yet clearing
        // deletes it too.
        new File(app.getFilesDir(), "poster1").createNewFile();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("3.00KB", text(a, R.id.txt_cache));
        click(a, R.id.llClearCache);
        // After clearing, the label reads 0K, a different format from the KB one.
        waitFor(() -> "0K".equals(text(a, R.id.txt_cache)));
        assertFalse(new File(app.getFilesDir(), "poster1").exists());
        // By the time the cache is cleared, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changePasswordFromSettingsThenLogInWithTheNewOne() {
        login();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(s, R.id.llResetPwd);
        Intent i = next(s);
        assertEquals(ChangePassWordActivity.class.getName(), i.getComponent().getClassName());
        ChangePassWordActivity a = Robolectric.buildActivity(ChangePassWordActivity.class, i).setup().get();
        type(a, R.id.etOldPwd, "123456");
        type(a, R.id.etNewPwd, "abc12345");
        type(a, R.id.etNewPwdRep, "abc12346");
        click(a, R.id.tvConfirm);
        // The repeat check runs locally, and its toast appears without any wait, before a request
        // is sent.
        assertEquals("两次输入不一致", lastToast());
        type(a, R.id.etOldPwd, "000000");
        type(a, R.id.etNewPwdRep, "abc12345");
        click(a, R.id.tvConfirm);
        // A wrong old password is refused by the server, so the test waits for that toast.
        waitFor(() -> "原密码错误".equals(lastToast()));
        type(a, R.id.etOldPwd, "123456");
        click(a, R.id.tvConfirm);
        // On success the screen finishes, the session is cleared, and the next Intent asks for the
        // login screen.
        waitFor(a::isFinishing);
        assertNull(SPHelper.getLoginData());
        assertTrue(next(a).getBooleanExtra("showLogin", false));
        // Logging in with the new password proves the server stored the change.
        loginAs("13800138000", "abc12345");
    }

    @Test
    public void logoutClearsTheSessionAndReturnsHomeAskingToLogin() {
        login();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(a, R.id.llLogout);
        waitFor(a::isFinishing);
        assertNull(SPHelper.getLoginData());
        Intent i = next(a);
        assertEquals(HomeTabActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("showLogin", false));
        // The flags are exactly new-task plus clear-task, so the home screen replaces the whole
        // back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());

        // Rebuilt with that Intent, home reacts to showLogin by opening LoginActivity after a
        // delay, which settle(500) covers.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, i).setup().get();
        settle(500);
        assertEquals(LoginActivity.class.getName(), nextClass(home));
    }

    /** A logout that fails, after a visit to another screen, or that gets an empty reply closes the spinner and keeps the session. */
    @Test
    public void logoutThatFailsOrGetsNoReplyKeepsTheSession() throws Exception {
        login();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Robolectric.buildActivity(ChangePassWordActivity.class).setup().get().finish();
        offline();
        click(a, R.id.llLogout);
        settle(700);
        assertNull(HttpUtilsTest.shown(CustomProgressDialog.class));
        // In the second round the Fake answers every request with an empty body.
        HttpUtilsTest.Fake empty = new HttpUtilsTest.Fake(uri -> "").use();
        click(a, R.id.llLogout);
        settle(700);
        empty.http.stop(0);
        assertNull(HttpUtilsTest.shown(CustomProgressDialog.class));
        // Neither round cleared the login data or finished the screen.
        assertNotNull(SPHelper.getLoginData());
        assertFalse(a.isFinishing());
    }

    @Test
    public void checkForUpdateStoresTheServersVersion() {
        login();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(a, R.id.llUpdateVersion);
        // The server's version code 1 is stored. settle then lets any follow-up run, and the test
        // asserts that no screen was started.
        waitFor(() -> SPHelper.getVersionCode() == 1);
        settle(300);
        assertNull(next(a));
    }

    @Test
    public void cancelAccountAsksNoticeThenPassword() {
        login();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(a, R.id.llCancleAccount);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipDialog);
        // The first dialog is the notice, and its text begins with the first numbered point.
        assertTrue(((TextView) tip.findViewById(R.id.note_content)).getText().toString().startsWith("1、请确认卡片都已解绑。"));
        tip.findViewById(R.id.note_comfirm).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        assertTrue(pwd instanceof CancleUserDialog && pwd.isShowing());
        // An empty password is refused locally with a toast, without a request.
        pwd.findViewById(R.id.note_comfirm).performClick();
        assertEquals("请输入登陆密码", lastToast());
        ((TextView) pwd.findViewById(R.id.note_content)).setText("000000");
        pwd.findViewById(R.id.note_comfirm).performClick();
        // A wrong password comes back from the server and leaves the session in place.
        waitFor(() -> "登录密码错误".equals(lastToast()));
        assertNotNull(SPHelper.getLoginData());

        click(a, R.id.llCancleAccount);
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();
        ((TextView) pwd.findViewById(R.id.note_content)).setText("123456");
        pwd.findViewById(R.id.note_comfirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonConfirmDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("账户已注销", ((TextView) done.findViewById(R.id.note_content)).getText().toString());
        // The session is checked after the done dialog is confirmed, and the following Intent
        // carries showLogin.
        done.findViewById(R.id.note_comfirm).performClick();
        assertNull(SPHelper.getLoginData());
        assertTrue(next(a).getBooleanExtra("showLogin", false));

        // the member is gone
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etMobile, "13800138000");
        type(login, R.id.etPassword, "123456");
        click(login, R.id.tvLogin);
        waitFor(() -> "该手机号未注册".equals(lastToast()));
    }

    // ---- face-to-face register ----

    @Test
    public void faceToFaceRegisterChecksTheFormInOrder() {
        login();
        FacetofResgistActivity a = Robolectric.buildActivity(FacetofResgistActivity.class).setup().get();
        assertEquals("13800138000", text(a, R.id.newShareCode));
        // Each step taps commit, expects the message for the first empty field, then fills that
        // field. The ids are stored as strings and parsed back so they can sit in the same table
        // as the text.
        String[][] steps = {{R.id.etNewMobile + "", "13500135000", "请输入手机号"}, {R.id.etIdentifyCode + "", "123456", "请输入验证码"},
                {R.id.passwordEdt + "", "abc123", "请设置6~12位为数字、字母密码"}, {R.id.newPwRep + "", "abc124", "请输入密码，两次输入需保持一致"}};
        for (String[] step : steps) {
            tap(a, R.id.commitBtn);
            assertEquals(step[2], lastToast());
            type(a, Integer.parseInt(step[0]), step[1]);
        }
        // With all four fields filled but the passwords different, only the equality check is left
        // to fail.
        tap(a, R.id.commitBtn);
        assertEquals("两次输入不一致", lastToast());
    }

    @Test
    public void faceToFaceRegisterANewMemberWhoThenLogsIn() {
        login();
        FacetofResgistActivity a = Robolectric.buildActivity(FacetofResgistActivity.class).setup().get();
        type(a, R.id.etNewMobile, "13500135000");
        // The log is cleared first so that only lines from this send are scanned for the code.
        ShadowLog.clear();
        tap(a, R.id.tvBtnGetIdentify);
        waitFor(() -> "发送验证码成功，请查收".equals(lastToast()));
        // After a successful send the button is disabled and counts down.
        assertFalse(a.findViewById(R.id.tvBtnGetIdentify).isEnabled());
        assertTrue(text(a, R.id.tvBtnGetIdentify).endsWith("秒后重新获取"));
        // the stand-in sends the code in its reply, as an SMS would
        String code = null;
        // The code is taken from the tag_http log lines; if several match, the last six-digit
        // match wins.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag_http")) {
            Matcher m = Pattern.compile("验证码已发送：(\\d{6})").matcher(item.msg);
            if (m.find()) code = m.group(1);
        }
        type(a, R.id.etIdentifyCode, code);
        type(a, R.id.passwordEdt, "abc123");
        type(a, R.id.newPwRep, "abc123");
        tap(a, R.id.commitBtn);
        // Success shows a dialog with that message, which then goes away on its own while the form
        // stays open.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && "注册成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString()));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());

        loginAs("13500135000", "abc123");
        // The new member starts with auth status 0.
        assertEquals("0", SPHelper.getLoginData().getData().getAuthstatus());
    }

    /** A register reply with an empty body closes the loading, as any other reply does. */
    @Test
    public void faceToFaceRegisterEmptyReplyClosesTheLoading() throws Exception {
        login();
        FacetofResgistActivity a = Robolectric.buildActivity(FacetofResgistActivity.class).setup().get();
        type(a, R.id.etNewMobile, "13500135000");
        type(a, R.id.etIdentifyCode, "123456");
        type(a, R.id.passwordEdt, "abc123");
        type(a, R.id.newPwRep, "abc123");
        HttpUtilsTest.Fake fake = new HttpUtilsTest.Fake(uri -> "").use();
        try {
            tap(a, R.id.commitBtn);
            // The loading dialog appears at once on commit, before any reply.
            assertNotNull(HttpUtilsTest.shown(CustomProgressDialog.class));
            waitFor(() -> HttpUtilsTest.shown(CustomProgressDialog.class) == null);
        } finally {
            // The Fake is stopped in finally, so it does not outlive this test even when an
            // assertion fails.
            fake.http.stop(0);
        }
    }
}
