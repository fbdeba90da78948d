/*
 * These tests drive the launcher, its four tabs, the login screen and the stored session under
 * Robolectric against the server that AppHost provides. Most tests build HomeTabActivity, wait
 * with settle or waitFor for its server calls, then check views, toasts, started activities and
 * the values SPHelper keeps. Two static fields of HomeTabActivity, showLogin and identifyState,
 * carry state between builds of the launcher, so tests reset or read them around each build. Taps
 * go through click, and allowTap lets a tap pass the app's quick-click guard.
 */
package com.minevo.arepay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.ui.AboutActivity;
import com.minevo.arepay.ui.HomePageFragment;
import com.minevo.arepay.ui.MallFirstFragment;
import com.minevo.arepay.ui.MineFragment;
import com.minevo.arepay.ui.SettingsActivity;
import com.minevo.arepay.ui.ShareBusinessFragment;
import com.minevo.arepay.utils.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher with its tabs and member status, the login screen, and the stored session. */
public class StartAndMembersTest extends AppHost {

    @Test
    public void showLoginExtraOpensLoginOnceForAVisitor() {
        ActivityController<HomeTabActivity> c = Robolectric.buildActivity(HomeTabActivity.class,
                new Intent().putExtra("showLogin", true)).setup();
        settle(500);
        assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // Only the low 16 bits are compared, so a request code of 100 still matches if the start
        // went through a fragment, which the support library marks in the upper bits.
        assertEquals(100, shadowOf(c.get()).getNextStartedActivityForResult().requestCode & 0xffff);
        // The static flag is cleared once the login screen has been started, so a later resume of
        // the same launcher does not ask again.
        assertFalse(HomeTabActivity.showLogin);

        c.pause().resume();
        settle(500);
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        // the launcher is singleTop: the extra on a new intent asks again
        c.pause().newIntent(new Intent().putExtra("showLogin", true)).resume();
        settle(500);
        assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());

        // without the extra, the launcher stays on the home tab
        HomeTabActivity plain = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        settle(500);
        assertNull(shadowOf(plain).getNextStartedActivity());
    }

    @Test
    public void tabsShowOnePageEachAndKeepThem() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        int[] tabs = {R.id.tvTabHome, R.id.tvTabMall, R.id.tvTabShare, R.id.tvTabMine};
        List<Class<?>> pages = Arrays.asList(HomePageFragment.class, MallFirstFragment.class, ShareBusinessFragment.class, MineFragment.class);
        List<Fragment> firstRound = null;
        // The second round re-taps every tab so the test can check that pages are reused rather
        // than added again.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < tabs.length; i++) {
                click(home, tabs[i]);
                for (Fragment f : pages(home, pages)) {
                    // Only the page at the tapped tab's index is visible; the other three stay
                    // added but hidden.
                    assertEquals(f.getClass() == pages.get(i), f.isVisible());
                }
                assertEquals(Color.parseColor("#27A4FF"), ((TextView) home.findViewById(tabs[i])).getCurrentTextColor());
                // The (i + 1) % 4 wraps around, so after the Mine tab (i = 3) it checks that the
                // Home tab (index 0) is grey.
                assertEquals(Color.parseColor("#999999"), ((TextView) home.findViewById(tabs[(i + 1) % 4])).getCurrentTextColor());
            }
            // each page is added once and is the same object the second time round
            if (firstRound == null) firstRound = pages(home, pages);
            else assertEquals(firstRound, pages(home, pages));
        }
        // Four pages means each tab added its page exactly once across both rounds.
        assertEquals(4, firstRound.size());
    }

    /**
     * Keeps only the four tab pages, in the fragment manager's order, so the equality check in the
     * test compares the same objects in the same order.
     */
    private static List<Fragment> pages(HomeTabActivity home, List<Class<?>> pages) {
        List<Fragment> list = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (pages.contains(f.getClass())) list.add(f);
        }
        return list;
    }

    @Test
    public void resumeLoadsMemberStatusAndHomeFollowsTheGrade() {
        // The flag is static and may hold a value from an earlier launch, so it is reset to make
        // the wait below see this launch set it.
        HomeTabActivity.identifyState = false;
        login();
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        waitFor(() -> HomeTabActivity.identifyState);
        // no VIP grade bought (the VIP test buys one): the upgrade entry instead of the finance helper
        assertEquals("游客", SPHelper.getMerstatusData().getData().getMemberlevelname());
        assertEquals(View.GONE, home.findViewById(R.id.imgHelp).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llAboutCredit).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgBuyVip).getVisibility());

        // a member not yet verified
        loginAs("13700137002", "123456");
        Robolectric.buildActivity(HomeTabActivity.class).setup();
        // This second member is not verified, so the same static flag has to turn back to false
        // after the new launcher loads its status.
        waitFor(() -> !HomeTabActivity.identifyState);
    }

    @Test
    public void loginChecksItsFieldsAndThePassword() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run in screen order: an empty phone field is reported before the password is
        // looked at.
        click(a, R.id.tvLogin);
        assertEquals("请输入手机号", lastToast());
        type(a, R.id.etMobile, "13800138000");
        click(a, R.id.tvLogin);
        assertEquals("请输入密码", lastToast());

        type(a, R.id.etPassword, "654321");
        click(a, R.id.tvLogin);
        waitFor(() -> "密码错误".equals(lastToast()));
        assertFalse(a.isFinishing());
        // A refused login leaves nothing stored and keeps the login screen open.
        assertNull(SPHelper.getLoginData());

        type(a, R.id.etPassword, "123456");
        click(a, R.id.tvLogin);
        waitFor(a::isFinishing);
        // A successful login returns RESULT_OK to the screen that started it, and stores the
        // member data for later screens.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("10001", SPHelper.getLoginData().getData().getMemberid());
        assertEquals("张伟", SPHelper.getLoginData().getData().getName());
    }

    @Test
    public void backFromLoginTheTabsHaveTheMemberStatusAtOnce() {
        ActivityController<HomeTabActivity> c = Robolectric.buildActivity(HomeTabActivity.class).setup();
        HomeTabActivity home = c.get();
        click(home, R.id.tvTabMine);
        click(home, R.id.tvBtnLogin);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The launcher is paused while the login screen runs, as it would be on a device, so the
        // resume below is where it has to pick up the new session.
        c.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etMobile, "13800138000");
        type(login, R.id.etPassword, "123456");
        click(login, R.id.tvLogin);
        waitFor(login::isFinishing);
        c.resume();
        // no wait for the launcher's own status request
        assertEquals("游客", text(home, R.id.tvGradeName));
        assertEquals(View.GONE, home.findViewById(R.id.llKefu).getVisibility()); // service line for VIP grades
        click(home, R.id.tvTabHome);
        // The tab tap above started the quick-click guard's window, so it is reset before the bank
        // card entry is tapped.
        allowTap();
        click(home, R.id.tvBankCard);
        assertEquals("com.minevo.arepay.ui.bindcard.CardListActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sessionIsEmptyUntilLoginAndAfterClearAllData() {
        assertNull(SPHelper.getLoginData());
        assertNull(SPHelper.getMerstatusData());
        login();
        Robolectric.buildActivity(HomeTabActivity.class).setup();
        waitFor(() -> SPHelper.getMerstatusData() != null);
        // A pay password is stored as well, so the check below shows that clearAllData also
        // removes it.
        SPHelper.setPayPsw("112233");
        SPHelper.clearAllData();
        assertNull(SPHelper.getLoginData());
        assertNull(SPHelper.getMerstatusData());
        assertNull(SPHelper.getPayPsw());
    }

    @Test
    public void quickSecondTapIsDroppedButSettingsIsNotDebounced() {
        login();
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        waitFor(() -> SPHelper.getMerstatusData() != null);
        click(home, R.id.tvTabMine);
        allowTap();
        // The guard is reset once; Settings does not start the one-second window, so the first
        // About tap still passes, while the second About tap and the Advice tap come within it and
        // are dropped.
        click(home, R.id.rlSettings);
        click(home, R.id.rlAboutUs);
        click(home, R.id.rlAboutUs);
        click(home, R.id.rlAdvice);
        // started screens come back latest first
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Exactly two screens were started, which shows the two quick taps started nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
