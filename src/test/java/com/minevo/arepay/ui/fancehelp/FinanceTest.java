/*
 * Tests the finance helper's screens: the wallet screen, plan entries, performance, reward lists,
 * partners, repay bags and their cash-out. Each test logs in, opens its screen directly with
 * open() instead of through the launcher, waits for server replies, and then checks views,
 * activity fields read directly, started intents, dialogs and toasts. Paging tests first grow a
 * server table by reflection with copies(), so a page holds ten rows, then run
 * loadMoreFailsThenWorks, which switches the network off and back on around scrolls to the end.
 * Helpers at the bottom register members through the server, type passwords, turn the month
 * picker's wheels and find a screen's list and pull-to-refresh listener.
 */
package com.minevo.arepay.ui.fancehelp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.AppHost;
import com.minevo.arepay.R;
import com.minevo.arepay.dialog.PayPassWordDailog;
import com.minevo.arepay.response.CardDataResponse;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.ui.cashout.CashDataBuilder;
import com.minevo.arepay.ui.cashout.CashOutActivity;
import com.minevo.arepay.ui.cashout.PreviewDialog;
import com.minevo.arepay.ui.intellectpay.AddTaskActivity;
import com.minevo.arepay.ui.intellectpay.PayTaskListActivity;
import com.minevo.arepay.ui.quickpay.QuickPayActivity;
import com.minevo.arepay.utils.QuickClickUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.widget.PasswordEditText;
import com.weigan.loopview.LoopView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.minevo.arepay.ui.mall.MallTest.clickRow;
import static com.minevo.arepay.ui.mall.MallTest.find;
import static com.minevo.arepay.ui.mall.MallTest.open;
import static com.minevo.arepay.ui.mall.MallTest.root;
import static com.minevo.arepay.ui.mall.MallTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The finance helper: wallet, plan entries, performance, reward lists, partners and repay bags. */
public class FinanceTest extends AppHost {

    @Test
    public void financeShowsWalletAndStartsPlansWithTheDefaultCards() {
        login(); // the home tab's way in needs a VIP grade, which the VIP test buys
        FinanceActivity a = open(FinanceActivity.class, new Intent());
        // Both the balance text and the default credit card must have arrived before the plan
        // buttons are tapped.
        waitFor(() -> "121.15".equals(text(a, R.id.tvMoney)) && a.credittData != null);

        click(a, R.id.cwMerExact);
        Intent exact = shadowOf(a).getNextStartedActivity();
        assertEquals(AddTaskActivity.class.getName(), exact.getComponent().getClassName());
        // The exact plan opens the task screen with payType "1" and both default cards in its
        // extras.
        assertEquals("1", exact.getStringExtra("payType"));
        assertEquals("6225880212345678", ((CardDataResponse.DataBean) exact.getSerializableExtra("credittData")).getBankcardnumber());
        assertEquals("6222020200112345678", ((CardDataResponse.DataBean) exact.getSerializableExtra("debittData")).getBankcardnumber());
        click(a, R.id.cwMerQuick);
        Intent quick = shadowOf(a).getNextStartedActivity();
        // The quick plan uses payType "2" with the same credit card.
        assertEquals("2", quick.getStringExtra("payType"));
        assertEquals("6225880212345678", ((CardDataResponse.DataBean) quick.getSerializableExtra("credittData")).getBankcardnumber());
    }

    @Test
    public void financeAsksToBindCardsTheMemberLacks() {
        loginAs("13900139001");
        FinanceActivity a = open(FinanceActivity.class, new Intent());
        // A fixed settle, since nothing changes on screen for a member without cards to wait on.
        settle(1000);
        assertEquals("0.00", text(a, R.id.tvMoney));
        click(a, R.id.cwMerQuick);
        Dialog d = ShadowDialog.getLatestDialog();
        // With no credit card the quick plan opens a confirm dialog instead of the task screen.
        assertEquals("请先绑定一张信用卡", ((TextView) d.findViewById(R.id.note_content)).getText().toString());
        assertEquals("去绑卡", ((TextView) d.findViewById(R.id.note_comfirm)).getText().toString());
        d.findViewById(R.id.note_comfirm).performClick();
        Intent bind = shadowOf(a).getNextStartedActivity();
        assertEquals(CardListActivity.class.getName(), bind.getComponent().getClassName());
        // Its confirm button opens the card list in mode "2", as the membership screen does.
        assertEquals("2", bind.getStringExtra("key_quick"));

        click(a, R.id.tvCashout);
        assertEquals("请先绑定结算卡", dialogText(R.id.note_content));
        // Without a settlement card cash-out only shows its dialog and starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void financeLinksOpenQuickRepayPlanListRepayBagsAndPerformance() {
        login();
        FinanceActivity a = open(FinanceActivity.class, new Intent());
        // Parallel arrays: tapping ids[i] must start screens[i].
        int[] ids = {R.id.cwMercash, R.id.llPlanList, R.id.llSettle, R.id.llachieve};
        Class<?>[] screens = {QuickPayActivity.class, PayTaskListActivity.class, PaybackMoneyActivity.class, MineAchieveActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(a, ids[i]);
            // getNextStartedActivity also removes the start, so each loop pass sees only its own.
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void walletCashOutCarriesTheBalanceAndSettlementCard() {
        login();
        FinanceActivity a = open(FinanceActivity.class, new Intent());
        // The settlement card and the withdrawable amount are both needed to build the cash-out
        // data.
        waitFor(() -> a.debittData != null && "121.15".equals(a.canwithdrawmoney));
        click(a, R.id.tvCashout);
        Intent cash = shadowOf(a).getNextStartedActivity();
        assertEquals(CashOutActivity.class.getName(), cash.getComponent().getClassName());
        // The balance and settlement card travel as one serialized CashDataBuilder extra.
        CashDataBuilder data = (CashDataBuilder) cash.getSerializableExtra("cashData");
        assertEquals("121.15", data.getMoney());
        assertEquals("工商银行", data.getBankName());
        assertEquals("6222020200112345678", data.getCardNum());
    }

    @Test
    public void myPerformanceShowsEarningsPartnersAndIncomeRows() {
        login();
        MineAchieveActivity a = open(MineAchieveActivity.class, new Intent());
        // The partner count is waited for as the sign that the performance reply has landed.
        waitFor(() -> "3".equals(text(a, R.id.tvPartnerCount)));
        assertEquals("6.25", text(a, R.id.tvTodayProfit));
        BigDecimal month = BigDecimal.ZERO.setScale(2);
        // Income rows lie these many days back with these amounts; only those in the current
        // calendar month add to the month's profit.
        int[] daysAgo = {0, 1, 6, 3, 40};
        String[] money = {"6.25", "2.10", "12.80", "50.00", "100.00"};
        for (int i = 0; i < daysAgo.length; i++) {
            if (YearMonth.from(LocalDate.now().minusDays(daysAgo[i])).equals(YearMonth.now())) {
                // Worked example: on the tenth of a month, rows 0, 1, 6 and 3 days back count,
                // giving 6.25+2.10+12.80+50.00 = 71.15; the row 40 days back always falls in an
                // earlier month.
                month = month.add(new BigDecimal(money[i]));
            }
        }
        assertEquals(month.toPlainString(), text(a, R.id.tvMonthProfit));
        // The income list shows all five rows whatever their month.
        assertEquals(5, list(a).getAdapter().getItemCount());
        View first = list(a).getChildAt(0);
        assertEquals("业务佣金\n李娜\n" + LocalDate.now() + " 00:12:33\n¥6.25\n快捷支付 5000.00元\n", screenText(first));

        click(a, R.id.tvAlldetail);
        assertEquals(AllDetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.llPartnerCount);
        assertEquals(MyPartnerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allDetailsMenuOpensEachDetailList() {
        login();
        AllDetailsActivity a = open(AllDetailsActivity.class, new Intent());
        // The reward entry opens the same list screen with detailType "2".
        click(a, R.id.llReward);
        assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("detailType"));
        click(a, R.id.llProfit);
        Intent profit = shadowOf(a).getNextStartedActivity();
        assertEquals(RewardProfitListActivity.class.getName(), profit.getComponent().getClassName());
        assertEquals("1", profit.getStringExtra("detailType"));
        click(a, R.id.llUnderLine);
        assertEquals(UnderLineActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.llRefund);
        // The refund entry only toasts and starts nothing.
        assertEquals("功能暂未开放", lastToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void commissionListShowsThisMonthsIncomeOfItsType() {
        login();
        RewardProfitListActivity a = open(RewardProfitListActivity.class, new Intent().putExtra("detailType", "1"));
        assertEquals("业务佣金", text(a, R.id.title));
        // The month header is the year followed by the two-digit month, e.g. month 3 shows as
        // "03".
        assertEquals(String.format("%d年%02d月", LocalDate.now().getYear(), LocalDate.now().getMonthValue()), text(a, R.id.tvCurrentMonth));
        waitFor(() -> list(a).getAdapter().getItemCount() > 0);
        int expected = 0;
        for (int days : new int[]{0, 1, 6}) {
            // Counts the rows 0, 1 and 6 days back that fall in this month: on the fourth of a
            // month only 0 and 1 do, giving 2; from the seventh on all three count.
            expected += YearMonth.from(LocalDate.now().minusDays(days)).equals(YearMonth.now()) ? 1 : 0;
        }
        assertEquals(expected, list(a).getAdapter().getItemCount());
        assertEquals("业务佣金\n李娜\n" + LocalDate.now() + " 00:12:33\n¥6.25\n快捷支付 5000.00元\n", screenText(list(a).getChildAt(0)));
    }

    @Test
    public void commissionPageThatFailsComesWithTheNextLoadMore() {
        login();
        // Ten copies of the first reward row fill the first page with ten rows, so a load-more is
        // asked for.
        copies("rewards", 0, "incomeperson", 10);
        RewardProfitListActivity a = open(RewardProfitListActivity.class, new Intent().putExtra("detailType", "1"));
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);
        loadMoreFailsThenWorks(a);
    }

    @Test
    public void offlineRewardsListAndWithdrawOnlyOnce() {
        login();
        UnderLineActivity a = open(UnderLineActivity.class, new Intent());
        waitFor(() -> list(a).getChildCount() == 2);
        assertEquals(LocalDate.now().minusDays(5) + " 10:00:00\n¥200.00\n未提现\n发起提现\n", screenText(list(a).getChildAt(0)));
        // Rows keep server order; the older one already has a withdrawal under review.
        assertEquals(LocalDate.now().minusDays(30) + " 10:00:00\n¥150.00\n提现审核中\n已发起提现\n", screenText(list(a).getChildAt(1)));

        // The row is picked by its amount text through MallTest's clickRow.
        clickRow(list(a), "¥200.00");
        assertEquals("确定发起提现吗?", dialogText(R.id.note_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();
        // After the request the row's status changes to under review.
        waitFor(() -> "提现申请已提交".equals(lastToast()) && find(list(a).getChildAt(0), "提现审核中") != null);

        clickRow(list(a), "¥200.00");
        // A second attempt on the same row warns instead of asking to confirm.
        assertEquals("该笔已发起提现，请勿重复发起。", dialogText(R.id.note_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();
        settle(500);
        // Confirming the warning sends nothing new, so the last toast is still the one from the
        // first request.
        assertEquals("提现申请已提交", lastToast());
    }

    @Test
    public void offlineRewardPageThatFailsComesWithTheNextLoadMore() {
        login();
        // Copies of the first offline reward give a full first page.
        copies("offlineawards", 0, "memberwalletdetailid", 10);
        UnderLineActivity a = open(UnderLineActivity.class, new Intent());
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);
        loadMoreFailsThenWorks(a);
    }

    @Test
    public void partnersFilteredByLevel() {
        login();
        MyPartnerActivity a = open(MyPartnerActivity.class, new Intent());
        // The level labels and the total count come from separate replies, so both are waited for.
        waitFor(() -> "青铜会员".equals(text(a, R.id.radioQingtong)) && "3个".equals(text(a, R.id.tvMemberCount)));
        assertEquals("全部：", text(a, R.id.tvLevelName));
        // The list shows each partner's name, or a masked phone when there is none.
        assertEquals("李娜\n137****7002\n王磊\n", screenText(list(a)));
        assertEquals("黑钻会员", text(a, R.id.radioHeizuan));

        a.radioQingtong.performClick();
        waitFor(() -> "青铜会员:".equals(text(a, R.id.tvLevelName)));
        assertEquals("1个", text(a, R.id.tvMemberCount));
        // Choosing a level reloads the list with only that level's partners.
        assertEquals("王磊\n", screenText(list(a)));
    }

    /** Another level empties the list at once: when its request fails, no rows of the old level stay. */
    @Test
    public void partnerLevelThatFailsLeavesNoOldRows() {
        login();
        MyPartnerActivity a = open(MyPartnerActivity.class, new Intent());
        waitFor(() -> "青铜会员".equals(text(a, R.id.radioQingtong)) && list(a).getChildCount() == 3);
        // Offline, so the request for the new level fails.
        offline();
        a.radioQingtong.performClick();
        settle(200);
        // The list was emptied when the level was chosen, not when the reply came.
        assertEquals(0, list(a).getChildCount());
    }

    @Test
    public void repayBagsOfThisMonthOpenTheirDetail() {
        login();
        PaybackMoneyActivity a = open(PaybackMoneyActivity.class, new Intent());
        // Bags load asynchronously, so the test waits for the bag's amount to appear in the list.
        waitFor(() -> find(list(a), "1788.66元") != null);
        View bag = row(list(a), "1788.66元");
        assertEquals("招商银行(5678)", ((TextView) bag.findViewById(R.id.tvBankName)).getText().toString());
        assertEquals(LocalDate.now() + " 00:05:00", ((TextView) bag.findViewById(R.id.tvPayBackTime)).getText().toString());
        bag.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(PaybackMoneyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("T9001", detail.getStringExtra("repaytaskid"));
        assertEquals("RB1", detail.getStringExtra("memberrepaybagid"));
        assertEquals("6225880212345678", detail.getStringExtra("banknum"));
        // The detail gets the bag's ids, the card number and the receiving card's label as extras.
        assertEquals("工商银行(5678)", detail.getStringExtra("gatheringbankcardinfo"));
    }

    @Test
    public void repayBagDetailListsRepaymentsAndLeadsToCashOut() {
        login();
        // bag() supplies the extras the list screen would pass.
        PaybackMoneyDetailActivity a = open(PaybackMoneyDetailActivity.class, bag("T9001", "RB1"));
        waitFor(() -> "1788.66".equals(text(a, R.id.tvPayBackMoney)));
        assertEquals("招商银行(5678)", text(a, R.id.tvBankName));
        assertEquals(2, list(a).getChildCount());
        // A repayment row shows amount, state, fee, withdrawable amount and time, one text per
        // line.
        assertEquals("消费金额：1000.00元\n待提现\n手续费：6.30元\n可提现：\n993.70元\n" + LocalDate.now().minusDays(1) + " 13:10:00\n",
                screenText(list(a).getChildAt(0)));
        assertEquals(View.VISIBLE, a.tvCashout.getVisibility());
        a.tvCashout.performClick();
        Intent cash = shadowOf(a).getNextStartedActivity();
        assertEquals(CashoutPayBackActivity.class.getName(), cash.getComponent().getClassName());
        assertEquals("1788.66", cash.getStringExtra("money"));
        assertEquals("RB1", cash.getStringExtra("memberrepaybagid"));
        // Leading to cash-out also finishes the detail screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void repayBagCashOutAsksPasswordAndEmptiesTheBag() {
        login();
        SPHelper.setPayPsw("123456");
        Intent intent = bag("T9001", "RB1").putExtra("money", "1788.66");
        CashoutPayBackActivity a = open(CashoutPayBackActivity.class, intent);
        // The card shows only its last four digits.
        assertEquals("**** **** **** 5678", text(a, R.id.tvCardNum));
        assertEquals("到账卡：工商银行(5678)", text(a, R.id.tvDaoZhangCard));
        // Resets the shared click debounce so the confirm tap is not swallowed after earlier
        // clicks in the same process.
        ReflectionHelpers.setStaticField(QuickClickUtil.class, "lastClick", 0L);
        click(a, R.id.tvConfirm);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PreviewDialog);
        // The preview subtracts the fixed service fee: 1788.66 − 1.00 = 1787.66.
        assertEquals("提现确认\n此次提现将收取1.00元服务费\n提现金额：1788.66元\n到账金额：1787.66元\n取消\n确认\n",
                screenText(root(ShadowDialog.getLatestDialog())));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();

        PayPassWordDailog pwd = (PayPassWordDailog) ShadowDialog.getLatestDialog();
        enter(pwd, "654321");
        // A wrong password gives a toast and leaves the dialog for another try.
        assertEquals("密码输入错误，请重新输入", lastToast());
        enter(pwd, "123456");
        waitFor(() -> "提现成功，预计2小时内到账".equals(dialogText(R.id.note_content)));
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();
        // Confirming the success dialog finishes the cash-out screen.
        assertTrue(a.isFinishing());

        PaybackMoneyDetailActivity after = open(PaybackMoneyDetailActivity.class, bag("T9001", "RB1"));
        waitFor(() -> "0.00".equals(text(after, R.id.tvPayBackMoney)));
        // An emptied bag shows 0.00, hides cash-out and marks its rows done.
        assertEquals(View.GONE, after.tvCashout.getVisibility());
        assertNotNull(find(list(after), "提现完成"));
    }

    @Test
    public void repayBagCashOutRefusedShowsWhyAndStays() {
        login();
        SPHelper.setPayPsw("123456");
        CashoutPayBackActivity a = open(CashoutPayBackActivity.class, bag("T9001", "RB1").putExtra("money", "1788.66"));
        ReflectionHelpers.setStaticField(QuickClickUtil.class, "lastClick", 0L);
        click(a, R.id.tvConfirm);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PreviewDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        // Withdraws the whole bag on the server directly, so the bag is empty when the password is
        // entered.
        post("MemberRepayBagWithdraw", "memberid", "10001", "memberrepaybagid", "RB1", "withdrawmoney", "1788.66"); // emptied meanwhile
        enter((PayPassWordDailog) ShadowDialog.getLatestDialog(), "123456");
        waitFor(() -> "该笔款项已提现".equals(dialogText(R.id.note_content)));
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();
        // A refusal shows the server's reason and keeps the cash-out screen open.
        assertFalse(a.isFinishing());
    }

    // ---- rules ----

    /** Pages of ten: scrolling to the end appends the next page; an empty page says so; a pull starts over. */
    @Test
    public void partnerListPagesAndStopsAtAnEmptyPage() throws Exception {
        login();
        // Twelve new members invited by the starting member, who already has three partners, make
        // fifteen.
        for (int i = 0; i < 12; i++) {
            register(String.format("135000000%02d", i));
        }
        MyPartnerActivity a = open(MyPartnerActivity.class, new Intent());
        // The first page holds ten of the fifteen.
        waitFor(() -> "15个".equals(text(a, R.id.tvMemberCount)) && list(a).getAdapter().getItemCount() == 10);
        settle(200);
        // Scrolling far past the end triggers the load-more, whose page brings the other five.
        list(a).scrollBy(0, 100000);
        waitFor(() -> list(a).getAdapter().getItemCount() == 15);
        settle(200);
        list(a).scrollBy(0, 100000);
        // The third page is empty, so a toast says there is no more data and nothing is added.
        waitFor(() -> "暂无更多数据".equals(lastToast()));
        assertEquals(15, list(a).getAdapter().getItemCount());
        refresh(a);
        // A pull starts over at page one, leaving ten rows.
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);

        a.radioJinpai.performClick();
        waitFor(() -> "金牌会员:".equals(text(a, R.id.tvLevelName)));
        assertEquals("0个", text(a, R.id.tvMemberCount));
        // A level with no partners hides the list and shows the empty view.
        assertEquals(View.GONE, list(a).getVisibility());
        assertNotNull(find(root(a), "暂无数据"));
    }

    @Test
    public void partnerPageThatFailsComesWithTheNextLoadMore() {
        login();
        // The partner copies come from row 1 of the members table, each with its own member id.
        copies("members", 1, "memberid", 10);
        MyPartnerActivity a = open(MyPartnerActivity.class, new Intent());
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);
        loadMoreFailsThenWorks(a);
    }

    /** The month picker reloads the list for that month only; a month with no income shows the empty view. */
    @Test
    public void rewardListFollowsThePickedMonth() {
        login();
        RewardProfitListActivity a = open(RewardProfitListActivity.class, new Intent().putExtra("detailType", "2"));
        settle(0); // this month's page lands before another month is picked
        assertEquals("用户推广金", text(a, R.id.title));
        // Forty days back is always an earlier month, and it holds the single ¥100.00 row.
        LocalDate old = LocalDate.now().minusDays(40);
        pickMonth(a, R.id.ivChooseMonth, old.getYear(), old.getMonthValue());
        assertEquals(String.format("%d年%02d月", old.getYear(), old.getMonthValue()), text(a, R.id.tvCurrentMonth));
        waitFor(() -> list(a).getVisibility() == View.VISIBLE && list(a).getChildCount() == 1 && find(list(a), "¥100.00") != null);

        // A hundred days back no income exists, so the list is empty.
        LocalDate none = LocalDate.now().minusDays(100);
        pickMonth(a, R.id.ivChooseMonth, none.getYear(), none.getMonthValue());
        waitFor(() -> list(a).getVisibility() == View.GONE);
        assertEquals(0, list(a).getAdapter().getItemCount());
        assertNotNull(find(root(a), "暂无数据"));
    }

    /** The repay-bag list shows the picked month's bags only. */
    @Test
    public void repayBagListFollowsThePickedMonth() {
        login();
        PaybackMoneyActivity a = open(PaybackMoneyActivity.class, new Intent());
        waitFor(() -> find(list(a), "1788.66元") != null);
        LocalDate none = LocalDate.now().minusDays(100);
        pickMonth(a, R.id.ivChooseMonth, none.getYear(), none.getMonthValue());
        waitFor(() -> list(a).getVisibility() == View.GONE);
        assertEquals(0, list(a).getAdapter().getItemCount());
        LocalDate now = LocalDate.now();
        pickMonth(a, R.id.ivChooseMonth, now.getYear(), now.getMonthValue());
        // Picking the current month again brings the bag back.
        waitFor(() -> list(a).getVisibility() == View.VISIBLE && find(list(a), "1788.66元") != null);
    }

    /** Repay bags come ten a page: a failed load-more asks for that page again; a return to the screen or a picked month starts at page one, leaving no old rows. */
    @Test
    public void repayBagPagesStartAgainAtPageOne() {
        login();
        // Fourteen copies make more than one page of bags.
        copies("repaybags", 0, "memberrepaybagid", 14);
        ActivityController<PaybackMoneyActivity> screen = Robolectric.buildActivity(PaybackMoneyActivity.class, new Intent()).setup();
        PaybackMoneyActivity a = screen.get();
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);
        loadMoreFailsThenWorks(a);
        // Pausing and resuming reloads from page one, dropping the appended rows.
        screen.pause().resume();
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);

        loadMoreFailsThenWorks(a);
        LocalDate now = LocalDate.now();
        pickMonth(a, R.id.ivChooseMonth, now.getYear(), now.getMonthValue());
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);
        // Offline, so the month's reload fails after the list has been cleared.
        offline();
        pickMonth(a, R.id.ivChooseMonth, now.getYear(), now.getMonthValue());
        assertEquals(0, list(a).getChildCount());
    }

    // ---- helpers ----

    /** Adds n copies of the stand-in's record at that index of the table, each with its own key. */
    private void copies(String table, int index, String key, int n) {
        // The table is the server's own live list, so rows added here are what later replies
        // contain.
        List<Map<String, String>> rows = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "d"), table);
        for (int i = 0; i < n; i++) {
            // Each copy is a new map, so the original row keeps its key; copy i gets key plus i,
            // e.g. "memberid3".
            Map<String, String> copy = new HashMap<>(rows.get(index));
            copy.put(key, key + i);
            rows.add(copy);
        }
    }

    /** A load-more that fails on the network, then one that gets through: the page that failed comes. */
    private void loadMoreFailsThenWorks(Activity a) {
        // Lets the first page's layout settle before scrolling.
        settle(200);
        offline();
        // This scroll's load-more runs offline and fails.
        list(a).scrollBy(0, 100000);
        settle(200);
        online();
        // Scrolling back a little first, so the second scroll to the end triggers a new load-more.
        list(a).scrollBy(0, -100);
        list(a).scrollBy(0, 100000);
        // Also stops on the no-more toast so a wrong page number fails the assertion instead of
        // timing out.
        waitFor(() -> list(a).getAdapter().getItemCount() > 10 || "暂无更多数据".equals(lastToast()));
        assertTrue(list(a).getAdapter().getItemCount() > 10);
    }

    private static Intent bag(String repaytaskid, String memberrepaybagid) {
        // The extras a repay-bag detail or cash-out screen reads.
        return new Intent().putExtra("repaytaskid", repaytaskid).putExtra("memberrepaybagid", memberrepaybagid)
                .putExtra("bankname", "招商银行").putExtra("banknum", "6225880212345678").putExtra("bankIcon", "")
                .putExtra("gatheringbankcardinfo", "工商银行(5678)");
    }

    /** Signs a new member up with the starting member's invite code, through the server's own requests. */
    private void register(String mobile) throws Exception {
        // The code-request reply's message ends with the code after its last full-width colon,
        // e.g. a message ending in "：1234" gives "1234".
        String msg = new JSONObject(post("GetCheckCode", "mobilenumber", mobile, "useobject", "1")).getString("msg");
        // The invite code is the starting member's mobile, so the new member becomes a partner of
        // the logged-in member.
        post("Register", "mobilenumber", mobile, "verifycode", msg.substring(msg.lastIndexOf('：') + 1), "password", "123456",
                "invitecode", "13800138000");
    }

    private static String dialogText(int id) {
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        // Null when the latest dialog has no view with that id.
        return view == null ? null : view.getText().toString();
    }

    private static void enter(PayPassWordDailog dialog, String password) {
        PasswordEditText edit = dialog.findViewById(R.id.passwordEdt);
        for (char c : password.toCharArray()) {
            // Digits go straight into the password field, without the on-screen keyboard.
            edit.addPassword(String.valueOf(c));
        }
    }

    /** Opens the screen's month picker, turns its wheels to the month and confirms. */
    private static void pickMonth(Activity a, int opener, int year, int month) {
        click(a, opener);
        View picker = root(ShadowDialog.getLatestDialog());
        List<LoopView> wheels = views(picker, LoopView.class);
        // The year wheel starts at 1900, so year Y is at position Y − 1900, e.g. 1950 is position
        // 50; the month wheel starts at 0, so month 3 is position 2.
        wheels.get(0).setCurrentPosition(year - 1900);
        wheels.get(1).setCurrentPosition(month - 1);
        find(picker, "确定").performClick();
        // The picked month's reload needs a moment before callers check the list.
        settle(200);
    }

    /** The screen's list: the RecyclerView inside its SuperRefreshRecyclerView. */
    private static RecyclerView list(Activity a) {
        List<RecyclerView> found = views(root(a), RecyclerView.class);
        // The first RecyclerView in the view tree, found even while it is hidden.
        return found.get(0);
    }

    /** What a pull on the list does: its SwipeRefreshLayout's listener runs. */
    private static void refresh(Activity a) throws Exception {
        List<SwipeRefreshLayout> found = views(root(a), SwipeRefreshLayout.class);
        // The refresh listener is private, so it is read by reflection and called as a pull would
        // call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(found.get(0))).onRefresh();
    }
}
