/*
 * Drives the repay-plan screens under Robolectric as a user would: the set-up screen
 * (AddTaskActivity) with its card, date, area and money inputs, the preview and commit
 * (PreviewPlanActivity), the plan list with its tabs (PayTaskListActivity), the plan detail, and
 * cancelling. The static helpers feed each other: open builds the set-up screen from card JSON,
 * pickDates and pickArea fill it, and previewIntent returns the Intent the commit starts, which
 * other tests use to build the preview screen. The helpers find dialogs through ShadowDialog's
 * latest dialog, so every step reads whichever dialog was shown last. They find views by their
 * shown text, and they rely on AppHost's login, settle, waitFor and server data, including the
 * seeded plans. PlanRulesTest imports these helpers and constants statically.
 */
package com.minevo.arepay.ui.intellectpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.minevo.arepay.AppHost;
import com.minevo.arepay.R;
import com.minevo.arepay.dialog.CommonConfirmDialog;
import com.minevo.arepay.dialog.PayPassWordDailog;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.response.CardDataResponse;
import com.minevo.arepay.response.TaskResponse;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.ui.intellectpay.adapter.PayDateAdapter2;
import com.minevo.arepay.ui.intellectpay.adapter.PayDateAdapter3;
import com.minevo.arepay.ui.intellectpay.datepick.PayDateDialog2;
import com.minevo.arepay.ui.intellectpay.datepick.PayDateDialog3;
import com.minevo.arepay.ui.quickpay.ProviceCityDialog;
import com.minevo.arepay.ui.safe.SetPayPasswordActivity;
import com.minevo.arepay.utils.SPHelper;
import com.weigan.loopview.LoopView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The repay-plan jobs: set-up screen, card / date / area picks, preview, commit, plan list, detail, cancel. */
@Config(qualifiers = "w360dp-h1400dp")
public class RepayPlanTest extends AppHost {
    /**
     * Card records in CardDataResponse.DataBean form: cardtype "2" credit cards carry a bill day
     * and a repay day, and the cardtype "1" debit card has both empty. The screens show the last
     * four digits of bankcardnumber, as in 招商银行(5678).
     */
    static final String CMB = "{\"cardtype\":\"2\",\"bankcardnumber\":\"6225880212345678\",\"bankname\":\"招商银行\",\"billday\":\"05\",\"repayday\":\"23\"}";
    static final String CCB = "{\"cardtype\":\"2\",\"bankcardnumber\":\"4367420012348888\",\"bankname\":\"建设银行\",\"billday\":\"12\",\"repayday\":\"02\"}";
    static final String ICBC = "{\"cardtype\":\"1\",\"bankcardnumber\":\"6222020200112345678\",\"bankname\":\"工商银行\",\"billday\":\"\",\"repayday\":\"\"}";

    /** AddTaskActivity as FinanceActivity starts it (a null card is left out). */
    static AddTaskActivity open(String payType, String credit, String debit) {
        Intent i = new Intent().putExtra("payType", payType);
        // Each card JSON becomes a DataBean through Gson and is put into the Intent as an extra.
        if (credit != null) i.putExtra("credittData", new Gson().fromJson(credit, CardDataResponse.DataBean.class));
        if (debit != null) i.putExtra("debittData", new Gson().fromJson(debit, CardDataResponse.DataBean.class));
        AddTaskActivity a = Robolectric.buildActivity(AddTaskActivity.class, i).setup().get();
        // Start-up work is settled before the screen is returned, so callers read views that are
        // already filled.
        settle(500);
        return a;
    }

    static Dialog latest() {
        // Robolectric's record of the dialog shown last; any dialog shown later takes its place,
        // which is why callers wait on the type before casting.
        return ShadowDialog.getLatestDialog();
    }

    static PayDateDialog3 openDates(AddTaskActivity a) {
        click(a, R.id.llPayDate);
        // The cast below holds only once the latest dialog is a showing PayDateDialog3, so the
        // wait must come first.
        waitFor(() -> latest() instanceof PayDateDialog3 && latest().isShowing());
        settle(300);
        return (PayDateDialog3) latest();
    }

    static List<PayDateBean3> cells(Dialog d) {
        // The list is read from the grid's adapter on each call, so it reflects the dialog's
        // current contents.
        return ((PayDateAdapter3) ((RecyclerView) d.findViewById(R.id.recycle_paydate)).getAdapter()).getmDataList();
    }

    /** The clickable dates the open date dialog offers. */
    static List<String> offered(Dialog d) {
        List<String> out = new ArrayList<>();
        // Clickable cells are collected in grid order, so index 0 is the earliest offered date.
        for (PayDateBean3 b : cells(d)) if (b.isClickAble()) out.add(b.getPaydate());
        return out;
    }

    static View dayCell(Dialog d, String date) {
        RecyclerView rv = d.findViewById(R.id.recycle_paydate);
        // The scan starts at position 0 and skips month headers, so it stops at the first day cell
        // with that date; a date not in the grid runs past the end of the list.
        int p = 0;
        while (!date.equals(cells(d).get(p).getPaydate()) || cells(d).get(p).isMonthYear()) p++;
        // The view holder for p exists only once that position is laid out, so the grid scrolls
        // there and settles before it is read.
        rv.scrollToPosition(p);
        settle(200);
        return rv.findViewHolderForAdapterPosition(p).itemView;
    }

    static void tapDay(Dialog d, String date) {
        dayCell(d, date).performClick();
        settle(200);
    }

    /** Chooses the first (up to) two offered dates and confirms; returns them. */
    static List<String> pickDates(AddTaskActivity a) {
        PayDateDialog3 d = openDates(a);
        // With one offered date a single date is taken; with none the dialog is confirmed with
        // nothing chosen.
        List<String> days = offered(d).subList(0, Math.min(2, offered(d).size()));
        for (String day : days) tapDay(d, day);
        d.findViewById(R.id.btnCommit).performClick();
        settle(200);
        // A copy is returned in place of the subList view over the offered list.
        return new ArrayList<>(days);
    }

    static void pickArea(AddTaskActivity a) {
        // The area dialog is confirmed with its wheels untouched, at their first items; the
        // preview test later expects area code 440100 from this pick.
        areasLoaded(a);
        click(a, R.id.llAreaCode);
        latest().findViewById(R.id.choose_confirm).performClick();
        settle(200);
    }

    /** Fills the set-up screen with the CMB / ICBC cards and asks for a preview; returns the started preview Intent. */
    static Intent previewIntent(String money) {
        AddTaskActivity a = open("1", CMB, ICBC);
        pickDates(a);
        pickArea(a);
        type(a, R.id.tvMoney, money);
        click(a, R.id.btnCommit);
        // The preview is requested in the background, so the test waits until PreviewPlanActivity
        // has been started and then pops that Intent.
        waitFor(() -> started(a, PreviewPlanActivity.class));
        return shadowOf(a).getNextStartedActivity();
    }

    static BigDecimal repaySum(TaskResponse r) {
        BigDecimal sum = BigDecimal.ZERO;
        for (TaskResponse.DataBean.PlaninfoBean day : r.getData().getPlaninfo())
            for (TaskResponse.DataBean.PlaninfoBean.PlandetailBean e : day.getPlandetail())
                if ("还款".equals(e.getRepaytype())) sum = sum.add(new BigDecimal(e.getRepaymoney()));
        return sum;
    }

    static View withText(View root, String text) {
        // The first TextView in view-tree order whose trimmed text matches exactly is returned; a
        // match by contains is not enough.
        for (TextView v : views(root, TextView.class)) if (v.getText().toString().trim().equals(text)) return v;
        throw new AssertionError("no view shows " + text);
    }

    static void tapText(View root, String text) {
        withText(root, text).performClick();
        settle(200);
    }

    static void enterPassword(Dialog pw, String psw) {
        // Each character is tapped on the dialog's keypad key that shows it, and the settle comes
        // once, after the whole code is typed.
        for (char ch : psw.toCharArray()) withText(pw.findViewById(R.id.keyboard), String.valueOf(ch)).performClick();
        settle(200);
    }

    /** Moves a wheel to the item and lets it report it, as a finger lifted there does. */
    static void spin(LoopView wheel, int index) {
        wheel.setCurrentPosition(index);
        long t = SystemClock.uptimeMillis();
        // Both events share down time t and the up comes 50 ms after it at the same point, a tap
        // without movement, so the wheel stays on the item just set.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        settle(100);
    }

    /** The rows a recycler shows, as their texts. */
    static List<String> rows(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Only children that are currently laid out are read, not every item in the adapter.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(screenText(rv.getChildAt(i)));
        return out;
    }

    static View rowWith(RecyclerView rv, String text) {
        // The first laid-out row whose text contains the given text is returned, so the text
        // should be unique to one row.
        for (int i = 0; i < rv.getChildCount(); i++) if (screenText(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    /** A CardListActivity started for a result: taps the card, hands the result back; returns what the list showed. */
    static List<String> pickCard(Activity from, int requestCode, String kind, String bank) {
        // The started-for-result Intent is consumed here, so a test must click the card row first
        // and call this once per pick.
        ShadowActivity.IntentForResult pick = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CardListActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(requestCode, pick.requestCode);
        // key_quick tells the list which cards to show: "2" for credit cards with request code
        // 100, "1" for debit cards with 200, as the tests use them.
        assertEquals(kind, pick.intent.getStringExtra("key_quick"));
        CardListActivity list = Robolectric.buildActivity(CardListActivity.class, pick.intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.cardRecycle);
        waitFor(() -> rv.getChildCount() > 0);
        // The rows are captured before the tap, so the caller can count the cards the list
        // offered.
        List<String> shown = rows(rv);
        rowWith(rv, bank).performClick();
        // Robolectric does not deliver the result by itself: the list's result code and Intent are
        // passed back to the caller's onActivityResult.
        shadowOf(from).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        settle(200);
        return shown;
    }

    static void waitLoaded() {
        // This assumes the loading dialog is the latest dialog, and it returns once that dialog is
        // no longer showing.
        waitFor(() -> !latest().isShowing());
    }

    static PayTaskListActivity planList() {
        PayTaskListActivity l = Robolectric.buildActivity(PayTaskListActivity.class).setup().get();
        // The first fragment's view and its first rows must exist before any tab is read.
        waitFor(() -> l.mFragments.get(0).getView() != null && tab(l, 0).getChildCount() > 0);
        return l;
    }

    static RecyclerView tab(PayTaskListActivity l, int i) {
        // Fragments follow mTitles order, and the tests use index 0 for 全部, 3 for 已取消 and 4 for
        // 已结束; the first RecyclerView in the fragment's view is taken.
        return views(l.mFragments.get(i).getView(), RecyclerView.class).get(0);
    }

    @Test
    public void openShowsModeAndHandedCards() {
        login();
        AddTaskActivity a = open("1", CMB, ICBC);
        // payType "1" gives the 账单预约 title and note, and payType "2" gives 快速账单.
        assertEquals("账单预约", text(a, R.id.title_card_type));
        assertEquals(a.getString(R.string.note_yuyue), text(a, R.id.tvNote));
        assertEquals("招商银行(5678)", text(a, R.id.tvCreditName));
        // Only the last four digits of the credit card number are shown in clear.
        assertEquals("**** **** **** 5678", text(a, R.id.tvCardNum));
        assertEquals("账单日：每月05日", text(a, R.id.tvBillDay));
        assertEquals("还款日：每月23日", text(a, R.id.tvRepDay));
        assertEquals("工商银行(5678)", text(a, R.id.tv_name_debit));
        AddTaskActivity quick = open("2", CMB, ICBC);
        assertEquals("快速账单", text(quick, R.id.title_card_type));
        assertEquals(a.getString(R.string.note_kuaisu), text(quick, R.id.tvNote));
    }

    @Test
    public void pickCreditCardShowsItAndAnotherResetsThePlan() {
        login();
        AddTaskActivity a = open("1", null, ICBC);
        click(a, R.id.llPayDate);
        // Dates depend on the credit card, so without one the date row only shows a toast.
        assertEquals("请先选择信用卡", lastToast());
        click(a, R.id.llChooseCredit);
        List<String> listed = pickCard(a, 100, "2", "招商银行");
        // The credit card list shows two cards, CMB and CCB.
        assertEquals(2, listed.size());
        assertEquals("招商银行(5678)", text(a, R.id.tvCreditName));
        assertEquals("还款日：每月23日", text(a, R.id.tvRepDay));

        pickDates(a);
        type(a, R.id.tvMoney, "800");
        click(a, R.id.llChooseCredit);
        // Switching to another credit card after dates and money were set clears the day count and
        // the money.
        pickCard(a, 100, "2", "建设银行");
        assertEquals("建设银行(8888)", text(a, R.id.tvCreditName));
        assertEquals("账单日：每月12日", text(a, R.id.tvBillDay));
        assertEquals("", text(a, R.id.tvTaskNum));
        assertEquals("", text(a, R.id.tvMoney));
        click(a, R.id.btnCommit);
        // The cleared dates are checked again: committing now asks for a repay date.
        assertEquals("请选择还款日", lastToast());
        // the new card's dates are fetched afresh
        assertFalse(offered(openDates(a)).isEmpty());
    }

    @Test
    public void pickDebitCard() {
        login();
        AddTaskActivity a = open("2", CMB, null);
        assertEquals("", text(a, R.id.tv_name_debit));
        click(a, R.id.btnCommit);
        // The debit card is checked before the dates: the first commit complains about it, and the
        // second one, after the pick, complains about the dates.
        assertEquals("请选择储蓄卡", lastToast());
        click(a, R.id.ll_choose_debit);
        // Exactly one debit card is listed.
        assertEquals(1, pickCard(a, 200, "1", "工商银行").size());
        assertEquals("工商银行(5678)", text(a, R.id.tv_name_debit));
        click(a, R.id.btnCommit);
        assertEquals("请选择还款日", lastToast());
    }

    @Test
    public void pickRepayDates() {
        login();
        AddTaskActivity a = open("1", CMB, ICBC);
        PayDateDialog3 d = openDates(a);
        // Confirming with no day chosen shows a toast and does not close the dialog.
        d.findViewById(R.id.btnCommit).performClick();
        assertEquals("请选择还款日期", lastToast());

        List<String> offered = offered(d);
        String first = offered.get(0), last = offered.get(offered.size() - 1), grey = null;
        // A grey cell is the first untappable cell with a full yyyy-MM-dd date, which leaves out
        // blanks ("") and month headers (yyyy-MM).
        for (PayDateBean3 b : cells(d)) if (grey == null && !b.isClickAble() && b.getPaydate().length() == 10) grey = b.getPaydate();
        tapDay(d, first);
        // The last date is tapped only when it differs from the first; with a single offer, a
        // second tap would turn the first one off again.
        if (offered.size() > 1) tapDay(d, last);
        tapDay(d, grey); // a greyed day does not toggle
        // a chosen, a clickable and a greyed day look different
        TextView chosen = dayCell(d, first).findViewById(R.id.tvPayDate), greyed = dayCell(d, grey).findViewById(R.id.tvPayDate);
        // Selected state marks a chosen cell; a greyed cell is neither selected nor activated
        // after the tap.
        assertTrue(dayCell(d, first).isSelected() && !dayCell(d, grey).isSelected() && !dayCell(d, grey).isActivated());
        assertNotEquals(chosen.getCurrentTextColor(), greyed.getCurrentTextColor());
        assertNotEquals(((ColorDrawable) dayCell(d, first).getBackground().getCurrent()).getColor(),
                ((ColorDrawable) dayCell(d, grey).getBackground().getCurrent()).getColor());
        // A third, untouched date exists only when more than two are offered, so the free-cell
        // colour check needs one.
        if (offered.size() > 2) {
            String middle = offered.get(1);
            TextView free = dayCell(d, middle).findViewById(R.id.tvPayDate);
            assertNotEquals(free.getCurrentTextColor(), chosen.getCurrentTextColor());
            assertNotEquals(free.getCurrentTextColor(), greyed.getCurrentTextColor());
            tapDay(d, middle);
            tapDay(d, middle); // tapped twice: off again
        }
        d.findViewById(R.id.btnCommit).performClick();
        settle(200);
        assertFalse(d.isShowing());
        // The middle date was toggled off again, so only the first and last count: two days, or
        // one when only one was offered.
        assertEquals(offered.size() > 1 ? "共2天" : "共1天", text(a, R.id.tvTaskNum));

        click(a, R.id.llPayDate); // the same calendar again, kept for this card
        // Reopening shows the same dialog instance, with its choices kept for this card.
        assertTrue(latest() == d && d.isShowing());
        d.findViewById(R.id.btnCancel).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void pickTradeArea() {
        login();
        AddTaskActivity a = open("1", CMB, ICBC);
        areasLoaded(a);
        click(a, R.id.llAreaCode);
        ProviceCityDialog d = (ProviceCityDialog) latest();
        // The wheels change in order, the province first, because the city wheel depends on it.
        spin(d.findViewById(R.id.provice_choose_loopview), 3); // 浙江省
        spin(d.findViewById(R.id.city_choose_loopview), 1); // 宁波市
        d.findViewById(R.id.choose_confirm).performClick();
        settle(200);
        assertFalse(d.isShowing());
        // The label joins province and city with two tab characters.
        assertEquals("浙江省\t\t宁波市", text(a, R.id.tvAreaCode));
    }

    @Test
    public void generatePreviewSumsToTheMoney() {
        login();
        AddTaskActivity a = open("1", CMB, ICBC);
        List<String> days = pickDates(a);
        pickArea(a);
        click(a, R.id.btnCommit);
        // Money is checked after dates and area, so this commit fails only on the empty amount.
        assertEquals("请输入金额", lastToast());
        type(a, R.id.tvMoney, "50");
        click(a, R.id.btnCommit);
        waitFor(() -> latest() instanceof CommonConfirmDialog && latest().isShowing());
        // 50 is rejected before any request: a confirm dialog states the per-day minimum, and no
        // screen is started.
        assertTrue(screenText(latest().getWindow().getDecorView()).contains("还款金额过低，每天至少还款100元"));
        assertNull(shadowOf(a).peekNextStartedActivity());
        latest().dismiss();

        type(a, R.id.tvMoney, "1000.5");
        click(a, R.id.btnCommit);
        waitFor(() -> started(a, PreviewPlanActivity.class));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewPlanActivity.class.getName(), next.getComponent().getClassName());
        // The preview Intent carries both the request (plandata) and the server reply
        // (taskResponse).
        PreviewPlanBuilder plan = (PreviewPlanBuilder) next.getSerializableExtra("plandata");
        assertEquals("1000.5", plan.getMoney());
        // The picked dates are sent in order, joined by "|".
        assertEquals(String.join("|", days), plan.getRepaydate());
        assertEquals("440100", plan.getTradeareacode());
        assertEquals("6222020200112345678", plan.getDebitcardnumber());
        TaskResponse r = (TaskResponse) next.getSerializableExtra("taskResponse");
        // The plan holds one day of entries for each picked date, and its repayments add up to
        // exactly 1000.5.
        assertEquals(days.size(), r.getData().getPlaninfo().size());
        assertEquals(0, new BigDecimal("1000.5").compareTo(repaySum(r)));
    }

    @Test
    public void reviewShowsThePlan() {
        login();
        Intent i = previewIntent("1000");
        TaskResponse r = (TaskResponse) i.getSerializableExtra("taskResponse");
        PreviewPlanActivity p = Robolectric.buildActivity(PreviewPlanActivity.class, i).setup().get();
        settle(200);
        assertEquals("招商银行(5678)", text(p, R.id.tvBankName));
        assertEquals("工商银行(5678)", text(p, R.id.tvDebitBankName));
        // The total is shown with two decimals, 1000 as 1000.00元.
        assertEquals("1000.00元", text(p, R.id.tvTotalMoney));
        assertEquals(r.getData().getPlaninfo().size() + "笔", text(p, R.id.tvTotalRepayNum));
        assertEquals(r.getData().getTotalhandlingcharge() + "元", text(p, R.id.tvTotalhandlingcharge));
        assertEquals(r.getData().getBankcardreservedmoney() + "元", text(p, R.id.tvReservedMoney));
        RecyclerView rv = p.findViewById(R.id.task_recycle);
        assertEquals(r.getData().getPlaninfo().size(), rv.getChildCount());
        BigDecimal shown = BigDecimal.ZERO;
        // Rows are compared with planinfo by index, so every row must be laid out in plan order.
        for (int k = 0; k < rv.getChildCount(); k++) {
            View row = rv.getChildAt(k);
            assertEquals("还款时间：" + r.getData().getPlaninfo().get(k).getRepaydate(), ((TextView) row.findViewById(R.id.tvRepayTime)).getText().toString());
            assertEquals(3, ((ViewGroup) row.findViewById(R.id.llItemRepayDetail)).getChildCount()); // 账单预约: a repayment and two purchases
            shown = shown.add(new BigDecimal(((TextView) row.findViewById(R.id.tvRepaytotalmoney)).getText().toString()));
        }
        // The shown per-day totals, summed, must equal the money exactly.
        assertEquals(0, new BigDecimal("1000").compareTo(shown));
    }

    @Test
    public void regenerateShowsANewPlanOfTheSameMoney() {
        login();
        Intent i = previewIntent("1200");
        PreviewPlanActivity p = Robolectric.buildActivity(PreviewPlanActivity.class, i).setup().get();
        // The old response is kept by reference; the wait below ends when the field holds a
        // different object.
        TaskResponse first = p.taskResponse;
        click(p, R.id.btnSwitchPlan);
        waitFor(() -> p.taskResponse != first);
        settle(600);
        TaskResponse r = p.taskResponse;
        // Regenerating gives a new task id, but its repayments still add up to 1200 and the totals
        // shown follow the new plan.
        assertNotEquals(first.getData().getRepaytaskid(), r.getData().getRepaytaskid());
        assertEquals(0, new BigDecimal("1200").compareTo(repaySum(r)));
        assertEquals(r.getData().getTotalhandlingcharge() + "元", text(p, R.id.tvTotalhandlingcharge));
        assertEquals(r.getData().getBankcardreservedmoney() + "元", text(p, R.id.tvReservedMoney));
        View row = ((RecyclerView) p.findViewById(R.id.task_recycle)).getChildAt(0);
        String firstRepay = r.getData().getPlaninfo().get(0).getPlandetail().get(0).getRepaymoney();
        // The first row shows its first entry's repay money with the 元 unit.
        assertTrue(screenText(row).contains(firstRepay + "元"));
    }

    @Test
    public void planLoadedOnOpenShowsItsCards() {
        login();
        Intent i = previewIntent("1000");
        // Without a taskResponse extra the screen has to load the plan itself, and the wait ends
        // once its field is set.
        i.removeExtra("taskResponse");
        PreviewPlanActivity p = Robolectric.buildActivity(PreviewPlanActivity.class, i).setup().get();
        waitFor(() -> p.taskResponse != null);
        assertEquals("招商银行(5678)", text(p, R.id.tvBankName));
        assertEquals("工商银行(5678)", text(p, R.id.tvDebitBankName));
        assertEquals("1000.00元", text(p, R.id.tvTotalMoney));
    }

    @Test
    public void commitPlanAfterPayPassword() {
        login();
        Intent i = previewIntent("1000");
        PreviewPlanActivity p = Robolectric.buildActivity(PreviewPlanActivity.class, i).setup().get();
        // No pay password is stored yet, so commit prompts to set one, and confirming opens
        // SetPayPasswordActivity.
        click(p, R.id.btnCommit); // no pay password yet
        assertTrue(screenText(latest().getWindow().getDecorView()).contains("为保证交易安全，请设置交易密码"));
        latest().findViewById(R.id.note_comfirm).performClick();
        assertEquals(SetPayPasswordActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

        // A stored pay password lets commit go on to the reserved-money notice and then the
        // password keypad.
        SPHelper.setPayPsw("135790");
        click(p, R.id.btnCommit);
        TaskResponse r = (TaskResponse) i.getSerializableExtra("taskResponse");
        // The notice repeats the reserved amount from the same response the preview received.
        assertEquals("执行此计划卡内预留最低金额为" + r.getData().getBankcardreservedmoney() + "元，请保证此卡金额充足",
                ((TextView) latest().findViewById(R.id.tvBankcardreservedmoney)).getText().toString());
        latest().findViewById(R.id.tvComfirm).performClick();
        PayPassWordDailog pw = (PayPassWordDailog) latest();
        enterPassword(pw, "111111");
        // A wrong code shows a toast and leaves the keypad open for the next attempt.
        assertEquals("密码输入错误，请重新输入", lastToast());
        enterPassword(pw, "135790");
        waitFor(() -> latest() instanceof TipDialog && latest().isShowing());
        assertTrue(screenText(latest().getWindow().getDecorView()).contains("是否查看计划列表?"));
        tapText(latest().getWindow().getDecorView(), "去查看");
        // Choosing 去查看 starts the plan list and finishes the preview screen.
        assertEquals(PayTaskListActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());

        // The committed plan is the newest row, at the top of 全部, as not started, on the CMB card,
        // for 1000.00元.
        String newest = rows(tab(planList(), 0)).get(0);
        assertTrue(newest, newest.contains("未开始") && newest.contains("招商银行(5678)") && newest.contains("1000.00元"));
    }

    @Test
    public void planListShowsTabsAndEveryPlan() {
        login();
        PayTaskListActivity l = planList();
        View tabs = l.findViewById(R.id.slidingTabLayout);
        // withText throws if any tab title is missing from the tab strip.
        for (String title : PayTaskListActivity.mTitles) withText(tabs, title);
        List<String> all = rows(tab(l, 0));
        // 全部 starts with the two seeded plans: a running one on CCB that offers 取消计划, and a
        // finished one on CMB that does not.
        assertEquals(2, all.size());
        assertTrue(all.get(0).contains("账单预约\n") && all.get(0).contains("建设银行(8888)") && all.get(0).contains("进行中")
                && all.get(0).contains("3000.00元") && all.get(0).contains("取消计划"));
        assertTrue(all.get(1).contains("快速账单\n") && all.get(1).contains("招商银行(5678)") && all.get(1).contains("已结束")
                && all.get(1).contains("2000.00元") && !all.get(1).contains("取消计划"));
    }

    @Test
    public void loadOneTab() {
        login();
        PayTaskListActivity l = planList();
        tapText(l.findViewById(R.id.slidingTabLayout), "已结束");
        // Only the 已结束 tab is loaded and checked here; it holds the single finished plan.
        waitFor(() -> tab(l, 4).getChildCount() > 0);
        List<String> done = rows(tab(l, 4));
        assertEquals(1, done.size());
        assertTrue(done.get(0).contains("已结束"));
        tapText(l.findViewById(R.id.slidingTabLayout), "已取消");
        waitLoaded();
        // An empty tab hides its list (GONE) and shows the empty-data text in its place.
        assertEquals(View.GONE, tab(l, 3).getVisibility());
        assertTrue(screenText(l.mFragments.get(3).getView()).contains("暂无数据"));
    }

    @Test
    public void openPlanDetail() {
        login();
        PayTaskListActivity l = planList();
        // Tapping a row opens TaskDetailActivity; the test builds it from the Intent the list
        // started.
        rowWith(tab(l, 0), "已结束").performClick();
        Intent next = shadowOf(l).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        TaskDetailActivity t = Robolectric.buildActivity(TaskDetailActivity.class, next).setup().get();
        RecyclerView rv = t.findViewById(R.id.taskDetailRecycle);
        // The finished CMB plan has two repayments of 1000.00, both done.
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("招商银行(5678)", text(t, R.id.tvBankName));
        assertEquals("到账卡：工商银行(5678)", text(t, R.id.tvDebitName));
        assertEquals("账单日：每月05日", text(t, R.id.tvBillDay));
        assertEquals("还款总次数：2次", text(t, R.id.tvTotalrepaynumber));
        assertEquals("还款总金额：2000.00元", text(t, R.id.tvRepaytotalmoney));
        assertEquals("已还次数：2次", text(t, R.id.tvRepayednumber));
        assertEquals("已还金额：2000.00元", text(t, R.id.tvRepayedmoney));
        // The first detail row carries a date 21 days before today.
        assertTrue(rows(rv).get(0).contains(LocalDate.now().minusDays(21).toString()));
        // Only the first row shows its llTitle block; the second one hides it.
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.llTitle).getVisibility());
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.llTitle).getVisibility());
        assertTrue(rows(rv).get(1).contains("+1000.00") && rows(rv).get(1).contains("成功"));
    }

    @Test
    public void cancelPlanWithPayPassword() {
        login();
        SPHelper.setPayPsw("135790");
        PayTaskListActivity l = planList();
        // The cancel button of the running row starts the confirm, then password, flow.
        rowWith(tab(l, 0), "进行中").findViewById(R.id.tv_btn_operate).performClick();
        settle(200);
        assertTrue(screenText(latest().getWindow().getDecorView()).contains("确认取消计划吗?"));
        latest().findViewById(R.id.note_comfirm).performClick();
        PayPassWordDailog pw = (PayPassWordDailog) latest();
        enterPassword(pw, "000000");
        assertEquals("密码输入错误，请重新输入", lastToast());
        enterPassword(pw, "135790");
        // After the right code, a toast confirms the cancel and the 全部 list refreshes by itself.
        waitFor(() -> "计划已取消".equals(lastToast()));
        waitFor(() -> screenText(tab(l, 0)).contains("已取消"));
        View row = rowWith(tab(l, 0), "建设银行(8888)");
        assertTrue(screenText(row).contains("已取消"));
        // A cancelled plan keeps its row in the list but no longer shows the operate button.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_btn_operate).getVisibility());
    }

    @Test
    public void payDateDialog2ReturnsTheChosenDates() {
        login();
        AddTaskActivity a = open("1", CMB, ICBC);
        List<PayDateBean2> dates = new ArrayList<>();
        for (String day : Arrays.asList("2026-03-05", "2026-03-06", "2026-03-07")) {
            PayDateBean2 b = new PayDateBean2();
            b.setPaydate(day);
            dates.add(b);
        }
        // The dialog is built directly on a hand-made adapter of three dates, and its result
        // callback collects what it returns.
        PayDateDialog2 d = new PayDateDialog2(a, new PayDateAdapter2(dates));
        List<String> chosen = new ArrayList<>();
        d.setChooseDateResult(chosen::addAll);
        d.show();
        settle(200);
        View grid = d.findViewById(R.id.recycle_paydate);
        d.findViewById(R.id.btnCommit).performClick();
        assertEquals("请选择还款日期", lastToast());
        // 03-07 is tapped twice, on then off, so only 03-06 stays chosen; each tap goes to the
        // text's parent cell.
        for (String day : Arrays.asList("03-06", "03-07", "03-07")) { // the cell, not its text, takes the tap
            ((View) withText(grid, day).getParent()).performClick();
            settle(200);
        }
        assertTrue(withText(grid, "03-06").isSelected() && !withText(grid, "03-07").isSelected());
        d.findViewById(R.id.btnCommit).performClick();
        // The callback receives the full dates, not the MM-dd text shown, and the dialog closes.
        assertEquals(Arrays.asList("2026-03-06"), chosen);
        assertFalse(d.isShowing());
    }

    @Test
    public void backLeavesEachScreen() {
        login();
        // The four screens come from the set-up, the plan list, a 600 preview and a detail opened
        // with repaytaskid "x", and each must close from its 返回 control.
        List<Activity> screens = Arrays.asList(open("1", CMB, ICBC), planList(),
                Robolectric.buildActivity(PreviewPlanActivity.class, previewIntent("600")).setup().get(),
                Robolectric.buildActivity(TaskDetailActivity.class, new Intent().putExtra("repaytaskid", "x")).setup().get());
        for (Activity s : screens) {
            settle(300);
            tapText(s.getWindow().getDecorView(), "返回");
            assertTrue(s.getClass().getSimpleName(), s.isFinishing());
        }
    }
}
