/*
 * Checks, under Robolectric, three rules the repay-plan screens rest on: the calendar grid in the
 * date dialog, the status each plan-list tab keeps, and the date wheel pickers. It reuses
 * RepayPlanTest's statically imported card constants and helpers to open AddTaskActivity, read the
 * date dialog's cells, tap views by their text and open the plan list. Requests go out through
 * AppHost's post, both to get the dates the server offers for a card and to create or cancel
 * plans. The wheel checks need no login: pick spins the LoopView wheels of the latest dialog, taps
 * 确定 and returns the static picked array that the picker listeners fill.
 */
package com.minevo.arepay.ui.intellectpay;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minevo.arepay.AppHost;
import com.minevo.arepay.R;
import com.minevo.arepay.response.PayTaskResponse;
import com.minevo.arepay.response.TaskResponse;
import com.minevo.arepay.ui.intellectpay.adapter.PayTaskAdapter;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.datepick.DatePickerDialog;
import com.minevo.datepick.DatePickerDialog2;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;
import com.weigan.loopview.LoopView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import static com.minevo.arepay.ui.intellectpay.RepayPlanTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rules the repay-plan jobs rest on: the date grid, the status per tab, the date wheels. */
@Config(qualifiers = "w360dp-h1400dp")
public class PlanRulesTest extends AppHost {

    /**
     * Each month of the calendar starts on its weekday column (Sunday first) and lists all its days in order;
     * exactly the server's dates can be tapped, and the labels sit on the bill day, repay day and today.
     */
    @Test
    public void dateGridFollowsTheCalendar() {
        login();
        LocalDate today = LocalDate.now();
        // Each row holds the card JSON, its number, its bill day and its repay day; in the second
        // card the repay day (2) is lower than the bill day (12).
        for (String[] card : new String[][]{{CMB, "6225880212345678", "5", "23"}, {CCB, "4367420012348888", "12", "2"}}) {
            AddTaskActivity a = open("1", card[0], ICBC);
            Dialog d = openDates(a);
            DateBean offer = GsonUtil.GsonToBean(post("GetRepayDate", "memberID", "10001", "bankcardnumber", card[1]), DateBean.class);
            int billDay = Integer.parseInt(card[2]), repayDay = Integer.parseInt(card[3]);
            RecyclerView rv = d.findViewById(R.id.recycle_paydate);
            List<String> clickable = new ArrayList<>();
            YearMonth month = null;
            // The column counts blank and day cells since the last month header, and nextDay is
            // the day of the month the next day cell must carry.
            int column = 0, nextDay = 1;
            for (int i = 0; i < cells(d).size(); i++) {
                PayDateBean3 c = cells(d).get(i);
                // This needs a view holder for every adapter position, so every cell must be laid
                // out; the tall w360dp-h1400dp screen set in @Config is what the test runs on.
                String shown = screenText(rv.findViewHolderForAdapterPosition(i).itemView);
                if (c.isMonthYear()) {
                    YearMonth m = YearMonth.parse(c.getPaydate());
                    if (month != null) {
                        // Before a new header, the month just walked must be complete: for
                        // February 2024 (29 days) nextDay has to have reached 30.
                        assertEquals(month.lengthOfMonth() + 1, nextDay);
                        assertEquals(month.plusMonths(1), m);
                    }
                    assertEquals(String.format("%d年%02d月\n", m.getYear(), m.getMonthValue()), shown);
                    month = m;
                    column = 0;
                    nextDay = 1;
                    continue;
                }
                if (c.getPaydate().isEmpty()) {
                    // A blank is only valid before the month's first day, while nextDay is still
                    // 1.
                    assertEquals(1, nextDay); // blanks only lead a month
                    column++;
                    continue;
                }
                LocalDate date = LocalDate.parse(c.getPaydate());
                assertEquals(month.atDay(nextDay++), date);
                // DayOfWeek values run from Monday 1 to Sunday 7, so % 7 turns Sunday into column
                // 0. For a month whose 1st is a Wednesday (value 3), three blanks must come first,
                // so the 1st lands in column 3.
                assertEquals(c.getPaydate(), date.getDayOfWeek().getValue() % 7, column++ % 7);
                // The label is read from the cell's text, and the bill-day label wins over the
                // repay-day label, which wins over today's.
                String label = shown.contains("账单日") ? "账单日" : shown.contains("还款日") ? "还款日" : shown.contains("今日") ? "今日" : "";
                if (c.isClickAble()) {
                    clickable.add(c.getPaydate());
                    int day = date.getDayOfMonth();
                    // On a tappable day, the bill-day label comes first, then the repay-day label,
                    // otherwise nothing; today's label never shows on a tappable cell.
                    assertEquals(c.getPaydate(), day == billDay ? "账单日" : day == repayDay ? "还款日" : "", label);
                } else if (date.equals(today) && today.getDayOfMonth() != billDay) {
                    assertEquals("今日", label);
                } else {
                    assertTrue(c.getPaydate(), !label.equals("今日"));
                }
            }
            // The last month must also end complete, and the clickable dates, in grid order, must
            // equal the server's list exactly, in both order and count.
            assertEquals(month.lengthOfMonth() + 1, nextDay);
            assertEquals(offer.getData().getRepaydate(), clickable);
            d.findViewById(R.id.btnCancel).performClick();
        }
    }

    /**
     * Previews a 300 plan on the CMB card for a single date three days ahead, commits it and
     * returns its repaytaskid.
     */
    String newPlan() {
        String preview = post("PreviewPlan", "memberid", "10001", "bankcardnumber", "6225880212345678", "money", "300",
                "repaydate", LocalDate.now().plusDays(3).toString(), "tradeareacode", "440100", "tradetype", "2",
                "gatheringbankcardnumber", "6222020200112345678");
        String id = GsonUtil.GsonToBean(preview, TaskResponse.class).getData().getRepaytaskid();
        post("CommitPlan", "repaytaskid", id);
        return id;
    }

    /** Every tab but 全部 keeps only the plans of its own status; only plans not yet over can be cancelled. */
    @Test
    public void tabsKeepOnlyTheirStatus() {
        login();
        // Cancelling one new plan and leaving a second one uncommitted-to-cancel gives one plan
        // per status, so the 全部 tab waits for four rows.
        post("CancelRepayTask", "memberid", "10001", "repaytaskid", newPlan());
        newPlan(); // with the seeded running and finished plans: one of each status
        PayTaskListActivity l = planList();
        waitFor(() -> tab(l, 0).getChildCount() == 4);
        for (int i = 1; i < 5; i++) {
            // Tab index i matches mTitles[i]; index 0 (全部) is skipped because it keeps every
            // status.
            String status = PayTaskListActivity.mTitles[i];
            tapText(l.findViewById(R.id.slidingTabLayout), status);
            // A lambda can only capture an effectively final variable, and the loop index i is not
            // one, so it is copied into page.
            int page = i;
            waitFor(() -> tab(l, page).getChildCount() > 0);
            assertEquals(status, 1, tab(l, i).getChildCount());
            View row = tab(l, i).getChildAt(0);
            assertEquals(status, ((TextView) row.findViewById(R.id.tv_task_status)).getText().toString());
            // The operate button is visible on the first two status tabs and invisible on the
            // others.
            assertEquals(status, i <= 2 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.tv_btn_operate).getVisibility());
        }
    }

    /** A row bound again to a task without amounts shows none of the amounts of the task before. */
    @Test
    public void reboundTaskRowShowsOnlyItsOwnAmounts() {
        List<PayTaskResponse.DataBean> tasks = new ArrayList<>();
        tasks.add(GsonUtil.GsonToBean("{'repaytotalmoney':'1000.00','repaytotalhandlingcharge':'6.30','repayedmoney':'500.00','handledcharge':'3.15'}", PayTaskResponse.DataBean.class));
        tasks.add(GsonUtil.GsonToBean("{'taskstatus':'未开始'}", PayTaskResponse.DataBean.class));
        PayTaskAdapter adapter = new PayTaskAdapter(tasks);
        // A single holder is created under a fresh activity's FrameLayout and is bound twice, the
        // way a scrolled RecyclerView reuses one holder.
        BaseRecyclerAdapter.BaseRecyclerViewHolder row = adapter.createViewHolder(new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get()), 0);
        adapter.bindViewHolder(row, 0);
        // The second task has no amount fields, so each of the four amount views must be cleared
        // and not keep the first task's 1000.00, 6.30, 500.00 or 3.15.
        adapter.bindViewHolder(row, 1);
        for (int id : new int[]{R.id.tvOrderMoney, R.id.tvOrderCharge, R.id.tvRepayedmoney, R.id.tvHandledcharge}) {
            assertEquals("", ((TextView) row.itemView.findViewById(id)).getText().toString());
        }
    }

    /**
     * Holds the last value any picker listener reported; pick returns it as it stands after the
     * confirm tap.
     */
    static int[] picked;

    /** Turns wheels (pairs: wheel, item) and confirms; returns what the picker handed over. */
    static int[] pick(Dialog d, int... wheelItems) {
        List<LoopView> wheels = views(d.getWindow().getDecorView(), LoopView.class);
        // The arguments are read in pairs, wheel index then item index, in the order the wheels
        // are found in the dialog's view tree; an odd count would run past the array.
        for (int i = 0; i < wheelItems.length; i += 2) spin(wheels.get(wheelItems[i]), wheelItems[i + 1]);
        tapText(d.getWindow().getDecorView(), "确定");
        return picked;
    }

    /** The day wheel follows the month's length, a latest date bounds all wheels, day offset -1 is the day before the 1st. */
    @Test
    public void dateWheelsKeepToRealDates() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DatePickerDialog.OnDateSelectedListener keep = v -> picked = v;
        // The test passes each select value as one less than the year, month and day it expects
        // back. Here that is January 31st 2024; moving wheel 1 to item 1 selects February, and the
        // day clamps to 29 because 2024 is a leap year.
        DatePickerDialog.Builder b = new DatePickerDialog.Builder(a).setOnDateSelectedListener(keep).setSelectYear(2024 - 1).setSelectMonth(0).setSelectDay(30);
        b.create().show();
        assertArrayEquals(new int[]{2024, 2, 29}, pick(latest(), 1, 1)); // January 31st, then February

        b = new DatePickerDialog.Builder(a).setOnDateSelectedListener(keep).setSelectYear(2026 - 1).setSelectMonth(4).setSelectDay(19);
        // The latest allowed date is 2026-03-15, and the selection (May 20th 2026) lies past it,
        // so the picker gives back the latest date.
        b.setMaxYear(2026);
        b.setMaxMonth(3);
        b.setMaxDay(15);
        b.create().show();
        assertArrayEquals(new int[]{2026, 3, 15}, pick(latest()));
        b.create().show();
        // Spinning to month item 11 and day item 30 asks for a date past the latest one, and the
        // result stays at 2026-03-15.
        assertArrayEquals(new int[]{2026, 3, 15}, pick(latest(), 1, 11, 2, 30)); // December, 31st: not offered

        // Month 2 with day -1 is the day before March 1st; 2026 is not a leap year, so the result
        // is 28 February.
        new DatePickerDialog.Builder(a).setOnDateSelectedListener(keep).setSelectYear(2026 - 1).setSelectMonth(2).setSelectDay(-1).create().show();
        assertArrayEquals(new int[]{2026, 2, 28}, pick(latest()));

        // DatePickerDialog2 hands back only a year and a month; month 11 gives December.
        new DatePickerDialog2.Builder(a).setOnDateSelectedListener(v -> picked = v).setSelectYear(2035 - 1).setSelectMonth(11).create().show();
        assertArrayEquals(new int[]{2035, 12}, pick(latest()));
    }
}
