/*
 * Drives the share tab, poster preview, guide picture, union-pay entry, membership purchase,
 * welfare codes, official material and referral screens through Robolectric, on top of the
 * ScreenHost helpers and AppHost's login, waitFor, settle, toast reading and test server. A
 * typical test logs in or not, builds a launcher on one tab with home(), reaches a screen with
 * tapToStart and open(), then checks views, dialogs, toasts and started intents. Some tests change
 * shared state before acting: the server's tables through reflection, the MediaStore provider, the
 * stored pay password, the server's payment switch, or the network through offline and online.
 * Static steps such as tapPoster, vip, page and central are reused across tests, and the last test
 * calls Constant's masking methods directly.
 */
package com.minevo.arepay.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.minevo.arepay.HomeTabActivity;
import com.minevo.arepay.LoginActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.base.App;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.dialog.CommonConfirmDialog;
import com.minevo.arepay.dialog.CustomProgressDialog;
import com.minevo.arepay.dialog.PayPassWordDailog;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.http.HttpUtilsTest;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.ui.fancehelp.FinanceActivity;
import com.minevo.arepay.ui.lowerlevel.LowerLevelListActivity;
import com.minevo.arepay.ui.lowerlevel.LowerMemberDetailActivity;
import com.minevo.arepay.ui.share.CentralActivity;
import com.minevo.arepay.ui.share.CopySuccessDialog;
import com.minevo.arepay.ui.share.FacetofResgistActivity;
import com.minevo.arepay.ui.share.ShareCodeDialog;
import com.minevo.arepay.ui.share.ShowShareDialog;
import com.minevo.arepay.ui.share.ShowShareImgActivity;
import com.minevo.arepay.ui.share.ShowShareImgDialog;
import com.minevo.arepay.ui.vip.ActiveCodeActivity;
import com.minevo.arepay.ui.vip.VipUpgradeActivity;
import com.minevo.arepay.utils.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Catalogue 2 jobs 20-30, 32, 33: the share tab and its screens, membership levels, welfare codes, referrals. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded and re-encoded for the local share copies
public class ShareVipReferralTest extends ScreenHost {

    // ---- jobs ----

    @Test
    public void shareTabOpensItsScreensOnlyAfterLogin() {
        // No login yet, so the central entry on the share tab must ask for login rather than open
        // its screen.
        HomeTabActivity out = home(R.id.tvTabShare);
        View central = out.findViewById(R.id.llCentral);
        // The tap is repeated because the app's one-second debounce runs on the real clock and may
        // swallow the first taps.
        waitFor(() -> {
            central.performClick();
            // The login screen is started for a result, so the for-result queue is peeked; peeking
            // leaves the entry queued for the get below.
            return shadowOf(out).peekNextStartedActivityForResult() != null;
        });
        ShadowActivity.IntentForResult asked = shadowOf(out).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Worked example: a request code of 0x10064 masked with 0xffff gives 0x64, which is 100.
        assertEquals(100, asked.requestCode & 0xffff); // the support fragment keeps its own index in the high bits
        // Clearing here keeps the login request out of what tapToStart and next see later.
        shadowOf(App.getApp()).clearNextStartedActivities();

        login();
        // A fresh launcher is needed after login; home() also waits for the member status to be
        // stored.
        HomeTabActivity in = home(R.id.tvTabShare);
        // Each tapToStart drops older starts before its tap, so each assertion sees only the
        // screen its own tap opened.
        assertEquals(CentralActivity.class.getName(), tapToStart(in, R.id.llCentral).getComponent().getClassName());
        assertEquals(FacetofResgistActivity.class.getName(), tapToStart(in, R.id.llFacetoface).getComponent().getClassName());
    }

    /** Opens the poster sheet and taps the page shown; returns the preview it starts. */
    static Intent tapPoster(HomeTabActivity home) {
        View achieve = home.findViewById(R.id.llAchieve);
        // Tapped until the poster sheet is the latest dialog, for the same debounce reason as
        // above.
        waitFor(() -> {
            achieve.performClick();
            return dialog() instanceof ShareCodeDialog;
        });
        Dialog d = dialog();
        ViewPager pager = d.findViewById(R.id.bannerView);
        // The pager gets its adapter only after the poster list arrives, so both the adapter and
        // its three pages are waited for.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        File dir = App.getApp().getFilesDir();
        // Each poster is copied into the files directory under the name Constant.getFileName
        // gives, e.g. ".../img/poster1.png" becomes "poster1"; the tap waits until all three
        // copies have content.
        waitFor(() -> new File(dir, "poster1").length() > 0 && new File(dir, "poster2").length() > 0 && new File(dir, "poster3").length() > 0);
        // Child 0 is the first laid-out page view, which need not be poster 1, so callers accept
        // any of the three.
        pager.getChildAt(0).performClick();
        // next() fails if nothing started and clears the queue for the following steps.
        return next(home);
    }

    @Test
    public void posterSheetOpensThePreviewOfTheTappedPoster() {
        login();
        HomeTabActivity home = home(R.id.tvTabShare);
        Intent preview = tapPoster(home);
        assertEquals(ShowShareImgActivity.class.getName(), preview.getComponent().getClassName());
        // Matches server.url() followed by "/img/poster1.png", "poster2.png" or "poster3.png".
        assertTrue(preview.getStringExtra("imgUrl").matches(server.url() + "/img/poster[123]\\.png"));

        // The preview was only asked for, not built, so the poster sheet is still the latest
        // dialog.
        Dialog sheet = dialog();
        sheet.findViewById(R.id.ivClose).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void previewSavesAndSendsThePoster() {
        login();
        HomeTabActivity home = home(R.id.tvTabShare);
        ShowShareImgActivity preview = open(ShowShareImgActivity.class, tapPoster(home));

        // The share button opens a sheet with save and send choices.
        click(preview, R.id.rlShare);
        Dialog types = dialog();
        types.findViewById(R.id.ivSaveToL).performClick();
        // Saving runs off the main thread, so the test waits for the success dialog to show.
        waitFor(() -> dialog() instanceof CopySuccessDialog && dialog().isShowing());
        // shown() gives each text of the dialog on its own line, hence the trailing newline.
        assertEquals("图片保存成功\n", shown(dialog()));
        // Within 2.1 seconds the success dialog is expected to have closed itself.
        settle(2100);
        assertFalse(dialog().isShowing());

        click(preview, R.id.rlShare);
        dialog().findViewById(R.id.ivSendToF).performClick();
        Intent send = next(preview);
        // Sending hands the picture to a fixed activity of a messaging app; the stream extra
        // carries the picture's uri.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", send.getComponent().getClassName());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** An album that takes no picture, as on a full or unwritable storage. */
    private static void albumFull() {
        // Registering this provider under MediaStore's authority makes every insert into the album
        // return null, so a save to the album fails.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    @Test
    public void previewFailedSaveClosesTheLoading() {
        login();
        HomeTabActivity home = home(R.id.tvTabShare);
        ShowShareImgActivity preview = open(ShowShareImgActivity.class, tapPoster(home));
        // Installed after the preview is open, so only the save step meets the full album.
        albumFull();
        click(preview, R.id.rlShare);
        dialog().findViewById(R.id.ivSaveToL).performClick();
        // The failure shows as a toast rather than a dialog.
        waitFor(() -> "图片保存失败".equals(lastToast()));
        // The loading dialog shown for the save must be gone once the save fails.
        assertNull(HttpUtilsTest.shown(CustomProgressDialog.class));
    }

    @Test
    public void guidePictureIsDownloadedAndShown() {
        login();
        HomeTabActivity home = home(R.id.tvTabHome);
        // The new-user guide picture opens its own screen from the home tab.
        SuperImgActivity guide = open(SuperImgActivity.class, tapToStart(home, R.id.imgNewGuide));
        File copy = new File(App.getApp().getFilesDir(), "guide");
        // The guide is copied to "guide" in the files directory before the zoomable view can load
        // it.
        waitFor(() -> copy.length() > 0);
        SubsamplingScaleImageView view = guide.findViewById(R.id.ivSuperImg);
        waitFor(view::hasImage);
    }

    @Test
    public void unionPayNeedsMerchantCertification() {
        login(); // merchant certified
        HomeTabActivity home = home(R.id.tvTabHome);
        UnionPayActivity pay = open(UnionPayActivity.class, tapToStart(home, R.id.tvQrcodePay));
        // With a certified merchant, this entry only reports that the feature is coming.
        click(pay, R.id.llUnion_two);
        assertEquals("功能敬请期待", lastToast());
        settle(0); // the first member's status replies land before the switch

        // Wiping stored data removes the first member's login so loginAs starts from nothing.
        SPHelper.clearAllData();
        loginAs("13900139001"); // no merchant record
        home = home(R.id.tvTabHome);
        pay = open(UnionPayActivity.class, tapToStart(home, R.id.tvQrcodePay));
        click(pay, R.id.llUnion_one);
        // The optional title line is stripped so only the message and the confirm button remain.
        assertEquals("请先完成商户认证\n确定\n", shown(dialog()).replaceFirst("^提示\n", ""));
    }

    /**
     * Builds a new launcher each time, so later calls show the membership screen as freshly
     * loaded.
     */
    static VipUpgradeActivity vip() {
        HomeTabActivity home = home(R.id.tvTabHome);
        VipUpgradeActivity vip = open(VipUpgradeActivity.class, tapToStart(home, R.id.rlBuyVip));
        // The third level's name is filled last of the names, so its text marks that the level
        // list has arrived.
        waitFor(() -> text(vip, R.id.tvThreeName).length() > 0);
        return vip;
    }

    @Test
    public void vipShowsTheThreeLevelsAndTheCurrentOne() {
        login(); // no grade bought
        VipUpgradeActivity vip = vip();
        // The three levels come in fixed order with their names, prices and buttons; with no grade
        // held every button offers an upgrade.
        assertEquals("青铜会员|银牌会员|金牌会员", text(vip, R.id.tvOneName) + "|" + text(vip, R.id.tvTwoName) + "|" + text(vip, R.id.tvThreeName));
        assertEquals("￥99.00元|￥199.00元|￥399.00元", text(vip, R.id.tvOneAmount) + "|" + text(vip, R.id.tvTwoAmount) + "|" + text(vip, R.id.tvThreeAmount));
        assertEquals("立即升级|立即升级|立即升级", text(vip, R.id.tvOneStar) + "|" + text(vip, R.id.tvTwoStar) + "|" + text(vip, R.id.tvThreeStar));
        assertEquals("游客", text(vip, R.id.tvCurrentName));
    }

    /** The purchase check: unpaid, the grade and the home tab stay; paid (this test's own call), the grade rises and the finance helper shows. */
    @Test
    public void vipBuysALevelWithThePayPassword() {
        login();
        // The stored pay password is what the password dialog checks the typed digits against.
        SPHelper.setPayPsw("135790");
        VipUpgradeActivity vip = vip();
        settle(500); // the default credit card, asked for on create and resume, lands
        click(vip, R.id.tvTwoStar);
        Dialog pay = dialog();
        assertTrue(pay instanceof PayPassWordDailog);
        // The card line is the bank name with the last four digits, as Constant.getShowName builds
        // from "6225880212345678".
        waitFor(() -> shown(pay).contains("招商银行(5678)"));
        assertTrue(shown(pay).contains("￥199.00元"));
        typePassword(pay, "111111");
        // A password other than the stored one is refused with a toast and no purchase request.
        assertEquals("密码输入错误，请重新输入", lastToast());
        typePassword(pay, "135790");
        // With payment off on the server, the purchase check reports the order unpaid and leaves
        // the grade as it was.
        waitFor(() -> "未支付，会员等级未变更".equals(lastToast()));
        // A freshly opened membership screen still offers the silver level.
        assertEquals("立即升级", text(vip(), R.id.tvTwoStar));
        HomeTabActivity home = home(R.id.tvTabHome);
        settle(500);
        assertEquals(View.GONE, home.findViewById(R.id.imgHelp).getVisibility());
        // Without a grade the home tab shows the buy entry and hides the finance helper entry.
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgBuyVip).getVisibility());

        // From here the server reports purchases as paid.
        server.setPaymentOn(true);
        // The purchase is made again on the first membership screen, which is still alive.
        click(vip, R.id.tvTwoStar);
        typePassword(dialog(), "135790");
        waitFor(() -> dialog() instanceof CommonConfirmDialog && dialog().isShowing());
        assertTrue(shown(dialog()).contains("支付成功，您已成为银牌会员"));
        // Confirming the success dialog makes the screen reload the member's grade.
        dialog().findViewById(R.id.note_comfirm).performClick();
        waitFor(() -> text(vip, R.id.tvCurrentName).equals("银牌会员") && text(vip, R.id.tvTwoStar).equals("已享优惠"));
        assertEquals("交易费率0.58%，享推广奖励与业务佣金", text(vip, R.id.tvCurrentNote));
        click(vip, R.id.tvOneStar); // a level below the one held: nothing opens
        // The latest dialog is still the success dialog, so no password dialog was opened.
        assertFalse(dialog() instanceof PayPassWordDailog);
        HomeTabActivity vipHome = home(R.id.tvTabHome);
        // The helper entry appears only after the new launcher loads the member status with the
        // new grade.
        waitFor(() -> vipHome.findViewById(R.id.imgHelp).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, vipHome.findViewById(R.id.imgBuyVip).getVisibility());
        assertEquals(FinanceActivity.class.getName(), tapToStart(vipHome, R.id.imgHelp).getComponent().getClassName());
    }

    /**
     * Each digit is tapped on the dialog's own keyboard by the key's text; clickText fails if a
     * key is missing and settles after each tap.
     */
    static void typePassword(Dialog pay, String digits) {
        View keyboard = pay.findViewById(R.id.keyboard);
        for (char c : digits.toCharArray()) clickText(keyboard, String.valueOf(c));
    }

    @Test
    public void vipWithoutCreditCardAsksToBindOne() {
        loginAs("13900139001"); // no cards
        VipUpgradeActivity vip = vip();
        click(vip, R.id.tvThreeStar);
        Dialog tip = dialog();
        // With no credit card the upgrade asks to bind one before any password is asked for.
        assertTrue(tip instanceof TipDialog);
        assertTrue(shown(tip).contains("请先绑定一张信用卡"));
        clickText(tip.getWindow().getDecorView(), "去绑卡");
        // The card list is started for a result, and key_quick "2" is the mode it is opened in
        // here.
        Intent bind = shadowOf(vip).getNextStartedActivityForResult().intent;
        assertEquals(CardListActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("2", bind.getStringExtra("key_quick"));
    }

    /** The list of the welfare-code page at position, once it shows rows. */
    static RecyclerView page(ActiveCodeActivity codes, int position) {
        // Worked example: position 2 gives "android:switcher:" followed by the pager's id and
        // ":2".
        String tag = "android:switcher:" + R.id.vp + ":" + position; // FragmentPagerAdapter's tag
        waitFor(() -> {
            Fragment f = codes.getSupportFragmentManager().findFragmentByTag(tag);
            // Pager fragments are created lazily, so the test waits until the fragment exists and
            // its view holds a visible list.
            return f != null && list(f.getView()) != null;
        });
        return list(codes.getSupportFragmentManager().findFragmentByTag(tag).getView());
    }

    @Test
    public void welfareCodesByTab() {
        login();
        HomeTabActivity home = home(R.id.tvTabMine);
        ActiveCodeActivity codes = open(ActiveCodeActivity.class, tapToStart(home, R.id.llActiveCode));
        ViewPager pager = codes.findViewById(R.id.vp);
        RecyclerView all = page(codes, 0);
        waitFor(() -> all.getChildCount() == 3);
        // The all-codes page lists every code in server order.
        assertEquals("[福利码: FL8A2C5D, 福利码: FL3E7F1B, 福利码: FL9K4M6P]", rows(all, R.id.tvActiveCode).toString());

        // Selecting the tab by its text moves the pager to the used page, index 2.
        clickText(codes.findViewById(R.id.slidingTabLayout), "已使用");
        RecyclerView used = page(codes, 2);
        waitFor(() -> used.getChildCount() == 1);
        View row = used.getChildAt(0);
        // A used code's row shows its level and the member who used it.
        assertEquals("福利码: FL3E7F1B|青铜会员|王磊", text(row, R.id.tvActiveCode) + "|" + text(row, R.id.tvActiveLevel) + "|" + text(row, R.id.tvUserMember));

        pager.setCurrentItem(1); // swipe
        RecyclerView unused = page(codes, 1);
        waitFor(() -> unused.getChildCount() == 2);
        assertEquals("[福利码: FL8A2C5D, 福利码: FL9K4M6P]", rows(unused, R.id.tvActiveCode).toString());
        // Unused rows hide the block naming who used the code.
        assertEquals(View.GONE, unused.getChildAt(0).findViewById(R.id.llActiveCodeUser).getVisibility());
    }

    @Test
    public void welfareCodeRowReusedForAnUnusedCodeDropsTheUseTime() {
        login();
        HomeTabActivity home = home(R.id.tvTabMine);
        ActiveCodeActivity codes = open(ActiveCodeActivity.class, tapToStart(home, R.id.llActiveCode));
        RecyclerView all = page(codes, 0);
        waitFor(() -> all.getChildCount() == 3);
        View used = all.getChildAt(1); // FL3E7F1B, used
        assertFalse(text(used, R.id.tvUseTimeOrState).isEmpty());
        all.getAdapter().bindViewHolder(all.getChildViewHolder(used), 0); // recycled for FL8A2C5D, unused
        // Binding an unused code must clear the use-time text, or the recycled view would keep the
        // used code's time.
        assertEquals("", text(used, R.id.tvUseTimeOrState));
    }

    /**
     * Logs in and reaches the official material screen from the share tab.
     */
    static CentralActivity central() {
        login();
        HomeTabActivity home = home(R.id.tvTabShare);
        return open(CentralActivity.class, tapToStart(home, R.id.llCentral));
    }

    @Test
    public void officialMaterialListsAndLoadsMore() {
        CentralActivity central = central();
        RecyclerView rv = list(central.findViewById(R.id.centralRecycle));
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // rows() reads only laid-out children, so it can list fewer texts than the adapter's item
        // count.
        assertEquals("[用卡有计划，还款更轻松。智能还款计划帮你合理安排每一笔账单。, 一部手机就能收款，快捷支付实时到账。]", rows(rv, R.id.tvContent).toString());
        // The first characters of the time are the date in year-month-day form; the first item is
        // dated yesterday.
        assertEquals(text(rv.getChildAt(0), R.id.tvCentralTime).substring(0, 10), java.time.LocalDate.now().minusDays(1).toString());

        rv.scrollBy(0, 5000); // to the end: the next page is empty
        waitFor(() -> "暂无更多数据".equals(lastToast()));
        // The empty page adds nothing, so the count stays at the first page's three.
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    /** A load-more that fails on the network gives its page back, so the next one asks for it again. */
    @Test
    public void officialMaterialFailedLoadMoreKeepsItsPage() {
        CentralActivity central = central();
        RecyclerView rv = list(central.findViewById(R.id.centralRecycle));
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // Offline before the scroll, so the load-more request fails on the network.
        offline();
        rv.scrollBy(0, 5000);
        waitFor(() -> "请求失败".equals(lastToast()));
        online();
        // The page counter read by reflection is still 1 after the failure, so the next load-more
        // asks for the same page again.
        assertEquals(1, (int) ReflectionHelpers.getField(central, "startpage"));
    }

    /** The empty view of an empty first page gives way to the rows a refresh brings. */
    @Test
    public void officialMaterialRefreshAfterEmptyShowsTheRows() {
        // The server's official material table is emptied so the first page comes back empty; a
        // copy keeps the rows to put back.
        List<Object> officials = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "d"), "officials");
        List<Object> kept = new ArrayList<>(officials);
        officials.clear();
        CentralActivity central = central();
        View box = central.findViewById(R.id.centralRecycle);
        // The first RecyclerView under the container, found even while it is hidden.
        RecyclerView rv = views(box, RecyclerView.class).get(0);
        // An empty first page hides the list and shows the empty view.
        waitFor(() -> rv.getVisibility() == View.GONE);
        officials.addAll(kept);
        SwipeRefreshLayout srl = views(box, SwipeRefreshLayout.class).get(0);
        // A pull sets the refresh indicator and then calls the layout's listener, which is read by
        // reflection here.
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // The list that the empty page hid is visible again once rows arrive.
        assertEquals(View.VISIBLE, rv.getVisibility());
    }

    @Test
    public void officialMaterialRowActions() {
        CentralActivity central = central();
        RecyclerView rv = list(central.findViewById(R.id.centralRecycle));
        // Waits both for a row and for its picture's local copy, which the save-picture action
        // needs.
        waitFor(() -> rv.getChildCount() > 0 && new File(App.getApp().getFilesDir(), "official1").length() > 0);
        View row = rv.getChildAt(0);

        // The copy action puts the row's text on the clipboard and shows a short success dialog.
        row.findViewById(R.id.llSaveCentral).performClick();
        ClipboardManager cm = (ClipboardManager) central.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("用卡有计划，还款更轻松。智能还款计划帮你合理安排每一笔账单。", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制文案成功\n", shown(dialog()));
        settle(2100);
        // The success dialog has closed by itself within 2.1 seconds.
        assertEquals("", shown(dialog()));

        row.findViewById(R.id.llSavePic).performClick();
        // Saving the row's picture shows the same success dialog as the poster save.
        waitFor(() -> shown(dialog()).equals("图片保存成功\n"));

        row.findViewById(R.id.ivCentral).performClick();
        // Tapping the row's picture shows it large in a dialog; tapping that picture closes it.
        waitFor(() -> dialog() instanceof ShowShareImgDialog && dialog().isShowing());
        dialog().findViewById(R.id.iv_show_share).performClick();
        assertFalse(dialog().isShowing());

        row.findViewById(R.id.ivShareWxq).performClick();
        waitFor(() -> dialog() instanceof ShowShareDialog && dialog().isShowing());
        dialog().findViewById(R.id.llShareWxq).performClick();
        // The share sheet's timeline option starts a fixed activity of a messaging app.
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", next(central).getComponent().getClassName());
    }

    @Test
    public void officialMaterialFailedSaveClosesTheLoading() {
        CentralActivity central = central();
        RecyclerView rv = list(central.findViewById(R.id.centralRecycle));
        waitFor(() -> rv.getChildCount() > 0 && new File(App.getApp().getFilesDir(), "official1").length() > 0);
        // The same failing album as for the poster preview, now for a row's picture.
        albumFull();
        rv.getChildAt(0).findViewById(R.id.llSavePic).performClick();
        waitFor(() -> "图片保存失败".equals(lastToast()));
        assertNull(HttpUtilsTest.shown(CustomProgressDialog.class));
    }

    @Test
    public void referralsListFilterCallAndDetail() {
        login();
        HomeTabActivity home = home(R.id.tvTabHome);
        LowerLevelListActivity friends = open(LowerLevelListActivity.class, tapToStart(home, R.id.imgMineFriend));
        settle(0); // the list shows once its rows have come
        RecyclerView rv = list(friends.findViewById(R.id.rvLowerLevel));
        waitFor(() -> rv.getChildCount() == 3);
        // The header count and the rows come from the same reply.
        assertEquals("我的下级共计3人", text(friends, R.id.tvLowerAccount));
        assertEquals("[李娜, 未认证, 王磊]", rows(rv, R.id.tvUserName).toString());
        // Phones are masked to the first three and last four digits.
        assertEquals("[139****9001, 137****7002, 136****6003]", rows(rv, R.id.tvUserTel).toString());

        // Typing into the query field sends a filtered request, here by a name character.
        type(friends, R.id.tvQuerycondition, "王");
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals("我的下级共计1人", text(friends, R.id.tvLowerAccount));
        rv.getChildAt(0).findViewById(R.id.llCallTel).performClick();
        assertTrue(shown(dialog()).contains("确认拨打：13600136003"));
        dialog().findViewById(R.id.note_comfirm).performClick();
        Intent call = next(friends);
        // The dial intent carries the full number, not the masked one shown in the row.
        assertEquals("tel:13600136003", call.getDataString());

        rv.getChildAt(0).performClick();
        Intent detail = next(friends);
        assertEquals(LowerMemberDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping the row itself opens the member's detail with the member id.
        assertEquals("10004", detail.getStringExtra("memberid"));

        type(friends, R.id.tvQuerycondition, "赵");
        // A query with no match shows a count of 0.
        waitFor(() -> text(friends, R.id.tvLowerAccount).equals("我的下级共计0人"));
    }

    /** A member without a name shows the auth status and is the one dialed; a refused reply keeps the rows. */
    @Test
    public void referralRowsOfANamelessMemberAndARefusedReply() throws Exception {
        login();
        // The reply template takes an optional name or status field, then the mobile number.
        String list = "{\"status\":\"00\",\"msg\":\"\",\"data\":{\"sumchildmembercount\":\"1\",\"memberlist\":[{%s\"mobilenumber\":\"%s\"}]}}";
        String[] replies = {String.format(list, "\"membername\":\"甲\",", "13500000001"),
                String.format(list, "\"authstatus\":\"未认证\",", "13500000002"), "{\"status\":\"01\",\"msg\":\"暂不能查询\"}"};
        int[] n = {0};
        // Replies are served in order: request 0 gets the first, request 1 the second, and request
        // 2 and every later one the refusal, since Math.min caps the index at 2.
        HttpUtilsTest.Fake fake = new HttpUtilsTest.Fake(uri -> replies[Math.min(n[0]++, 2)]).use();
        // Built directly, so only the list screen's own requests reach the installed replies.
        LowerLevelListActivity friends = Robolectric.buildActivity(LowerLevelListActivity.class).setup().get();
        RecyclerView rv = list(friends.findViewById(R.id.rvLowerLevel));
        waitFor(() -> rv.getChildCount() == 1);
        type(friends, R.id.tvQuerycondition, "1");
        // The second request is the one the typed query sent.
        waitFor(() -> fake.bodies.size() == 2);
        // A member without a name shows its auth status in the name column.
        assertEquals("[未认证]", rows(rv, R.id.tvUserName).toString());
        rv.getChildAt(0).findViewById(R.id.llCallTel).performClick();
        assertTrue(shown(dialog()).contains("确认拨打：13500000002"));
        type(friends, R.id.tvQuerycondition, "2");
        waitFor(() -> "暂不能查询".equals(lastToast()));
        // Stops the HTTP server behind the installed replies so it does not outlive the test.
        fake.http.stop(0);
        // The refused reply leaves the row from the second reply in place.
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void referralDetailShowsTheMaskedMember() {
        login();
        Intent intent = new Intent(App.getApp(), LowerMemberDetailActivity.class).putExtra("memberid", "10002");
        LowerMemberDetailActivity detail = Robolectric.buildActivity(LowerMemberDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail, R.id.tvMemberName).length() > 0);
        // The name is masked down to its last character.
        assertEquals("*娜", text(detail, R.id.tvMemberName));
        assertEquals("139****9001", text(detail, R.id.tvMemberTel));
    }

    // ---- rules ----

    /** The masks the referral, profile and payment screens show. */
    @Test
    public void maskingRules() {
        // Keeps the first three and last four digits of an eleven-digit phone.
        assertEquals("138****8000", Constant.getMerPhone("13800138000"));
        assertEquals("123456", Constant.getMerPhone("123456")); // too short to mask
        assertNull(Constant.getMerPhone(null));
        assertEquals("*娜", Constant.getMerName("李娜"));
        // Every character but the last becomes a star, so four characters give three stars and
        // one.
        assertEquals("***娜", Constant.getMerName("欧阳娜娜"));
        // A single character stays as it is.
        assertEquals("张", Constant.getMerName("张"));
        assertEquals("", Constant.getMerName(""));
        // Keeps the first four and last four of eighteen digits, so ten stars sit between.
        assertEquals("4403**********1234", Constant.getCertNum("440305199001011234"));
        // The card shows its first four digits, two starred groups and its last four digits.
        assertEquals("6222 **** **** 5678", Constant.getCardString("6222020200112345678"));
        assertEquals("招商银行(5678)", Constant.getShowName("招商银行", "6225880212345678"));
        // The local copy's name is the last path segment of the url, without its extension.
        assertEquals(App.getApp().getFilesDir() + "/poster1", Constant.getFileName("http://h/img/poster1.png"));
    }
}
