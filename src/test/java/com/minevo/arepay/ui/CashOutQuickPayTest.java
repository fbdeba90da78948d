/*
 * Robolectric tests that drive the wallet withdrawal screens, the quick-pay screens and their
 * record lists from end to end. Each test seeds the server with post calls, builds activities,
 * taps views, and checks texts, toasts, dialogs and started intents. Server state builds up within
 * a test, so withdrawals or trades posted early appear in the record lists opened later. When a
 * screen starts another activity for a result, the test builds that activity and feeds its result
 * back by hand through the shadow. The private helpers at the end find the RecyclerView inside a
 * list view, wait for a row count and read row texts, scroll to the end to load the next page, and
 * fire a pull-to-refresh directly.
 */
package com.minevo.arepay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.minevo.arepay.AppHost;
import com.minevo.arepay.R;
import com.minevo.arepay.WebViewActivity;
import com.minevo.arepay.response.CardDataResponse;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.ui.cashout.CashDataBuilder;
import com.minevo.arepay.ui.cashout.CashOutActivity;
import com.minevo.arepay.ui.cashout.CashOutListActivity;
import com.minevo.arepay.ui.cashout.PreviewDialog;
import com.minevo.arepay.ui.quickpay.QuickPayActivity;
import com.minevo.arepay.ui.quickpay.TradeDetailActivity;
import com.minevo.arepay.ui.quickpay.TradeListActivity;
import com.minevo.arepay.ui.safe.SetPayPasswordActivity;
import com.minevo.arepay.utils.SPHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static com.minevo.arepay.ui.CardsAndPayPasswordTest.dialogText;
import static com.minevo.arepay.ui.CardsAndPayPasswordTest.enterPsw;
import static com.minevo.arepay.ui.CardsAndPayPasswordTest.pick;
import static com.minevo.arepay.ui.CardsAndPayPasswordTest.spin;
import static com.minevo.arepay.ui.CardsAndPayPasswordTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Withdrawing the wallet balance, quick pay and their records. */
@Config(qualifiers = "w360dp-h2000dp")
public class CashOutQuickPayTest extends AppHost {
    /**
     * The member's debit card, used as the withdrawal card and as the quick-pay receiving account;
     * screens show only its last four digits, 5678.
     */
    private static final String DEBIT = "6222020200112345678";

    @Test
    public void cashOut() {
        login();
        SPHelper.setPayPsw("123456");
        Activity cash = openCashOut();
        assertEquals("121.15元", text(cash, R.id.tvCashAmount));
        assertEquals("工商银行", text(cash, R.id.tvBankName));
        assertEquals("**** **** **** 5678", text(cash, R.id.tvCardNum));
        // An empty amount is checked before the agreement box, so this tap yields the amount
        // toast.
        tap(cash, R.id.tvConfirm);
        assertEquals("请输入提现金额", lastToast());
        tap(cash, R.id.tvCashOutAll);
        assertEquals("121.15", text(cash, R.id.tvCashOutMoney));
        tap(cash, R.id.tvConfirm);
        assertEquals("请确认勾选共享经济合作伙伴协议", lastToast());
        // Ticking the agreement through its control row is what unblocks the next confirm.
        tap(cash, R.id.tvCheckedControl);
        tap(cash, R.id.tvConfirm);

        // The preview: 6 % tax and a 2.00 fee.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PreviewDialog);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("此次提现将代扣代缴个人所得税（税率6%），并收取2.00元服务费", text(preview, R.id.tvWithdrawfee));
        assertEquals("提现金额：121.15元", text(preview, R.id.tvAmount));
        // 121.15 less 6 % tax (7.27) less the 2.00 fee gives 111.88.
        assertEquals("到账金额：111.88元", text(preview, R.id.tvActualmoney));
        preview.findViewById(R.id.tvConfirm).performClick();
        enterPsw("111111");
        // A wrong password only raises a toast and keeps the password entry open, so the next
        // enterPsw still has somewhere to type.
        assertEquals("密码输入错误，请重新输入", lastToast());
        enterPsw("123456");
        waitFor(() -> "提现申请已提交，预计2小时内到账".equals(dialogText()));
        // After success the balance drops to 0.00 because the whole 121.15 was withdrawn, and the
        // amount field is cleared.
        waitFor(() -> "0.00元".equals(text(cash, R.id.tvCashAmount)));
        assertEquals("", text(cash, R.id.tvCashOutMoney));
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();
        assertTrue(cash.isFinishing());
    }

    @Test
    public void withdrawToAnotherCard() {
        login();
        SPHelper.setPayPsw("123456");
        // Binds a second settlement card on the server before the screen opens, so the card list
        // offers two rows.
        post("BindSettleCard", "memberid", "10001", "bankcardnumber", "6222600012341234", "mobilenumber", "13800138000",
                "accountname", "张伟", "certificatenumber", "440305199001011234");
        Activity cash = openCashOut();
        tap(cash, R.id.rlChooseOtherDebit);
        Intent pickIntent = shadowOf(cash).getNextStartedActivityForResult().intent;
        // The extra "1" under key_quick is what makes the card list return the tapped card instead
        // of just showing it.
        assertEquals("1", pickIntent.getStringExtra("key_quick"));

        // Only settlement cards are offered; the tapped one comes back.
        Activity list = Robolectric.buildActivity(CardListActivity.class, pickIntent).setup().get();
        List<String> rows = rows(list.findViewById(R.id.cardRecycle), 2);
        assertTrue(rows.get(0).startsWith("工商银行\n储蓄卡"));
        ((RecyclerView) list.findViewById(R.id.cardRecycle)).getChildAt(1).performClick();
        // Tapping the second row picks the card bound above, which is returned serialized under
        // the same key_quick key.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("6222600012341234", ((CardDataResponse.DataBean) result.getSerializableExtra("key_quick")).getBankcardnumber());
        // The cash-out screen never sees the list's result by itself, so it is delivered by hand
        // with the original request intent.
        shadowOf(cash).receiveResult(pickIntent, Activity.RESULT_OK, result);
        assertEquals("交通银行", text(cash, R.id.tvBankName));
        assertEquals("**** **** **** 1234", text(cash, R.id.tvCardNum));

        type(cash, R.id.tvCashOutMoney, "10");
        tap(cash, R.id.tvCheckedControl);
        tap(cash, R.id.tvConfirm);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PreviewDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        enterPsw("123456");
        waitFor(() -> "提现申请已提交，预计2小时内到账".equals(dialogText()));

        Activity records = Robolectric.buildActivity(CashOutListActivity.class).setup().get();
        // The newest record comes first, so the 10.00 withdrawal just made is row 0, still in the
        // processing state.
        assertTrue(rows(records.findViewById(R.id.cashOutRecodeRecycle), -1).get(0)
                .startsWith("交通银行\n**** **** **** 1234\n处理中\n提现金额：10.00元\n"));
    }

    @Test
    public void partnerAgreement() {
        login();
        Activity cash = openCashOut();
        CheckBox box = cash.findViewById(R.id.checkBox);
        // The control row toggles the check box on each tap, so two taps leave it unchecked.
        tap(cash, R.id.tvCheckedControl);
        assertTrue(box.isChecked());
        tap(cash, R.id.tvCheckedControl);
        assertFalse(box.isChecked());
        tap(cash, R.id.tvAgree);
        Intent next = shadowOf(cash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The agreement text is a bundled asset page, not a server URL.
        assertEquals("file:///android_asset/共享经济合作伙伴协议.html", url);
    }

    @Test
    public void withdrawalRecordsByMonth() {
        login();
        // Two withdrawals of 3.00 and 5.00 give 0.82 and 2.70 to the account after 6 % tax and the
        // 2.00 fee, as checked below.
        withdraw("3.00");
        withdraw("5.00");
        Activity records = Robolectric.buildActivity(CashOutListActivity.class).setup().get();
        LocalDate today = LocalDate.now();
        // The month header starts at the current month, written as year and two-digit month.
        assertEquals(String.format("%d年%02d月", today.getYear(), today.getMonthValue()), text(records, R.id.tvCurrentMonth));
        // The starting record of 20 days ago is listed too when it falls in this month.
        int count = today.minusDays(20).getMonthValue() == today.getMonthValue() ? 3 : 2;
        View list = records.findViewById(R.id.cashOutRecodeRecycle);
        String rows = String.join("", rows(list, count));
        assertTrue(rows.contains("工商银行\n**** **** **** 5678\n处理中\n提现金额：5.00元\n到账金额：2.70元\n"));
        assertTrue(rows.contains("提现金额：3.00元\n到账金额：0.82元\n"));

        click(records, R.id.ivChooseMonth);
        // Year arguments to pick are counted from 1900, as in the trade filter test; the month
        // header asserted next confirms January 2020 was chosen.
        pick(2020 - 1900, 0);
        assertEquals("2020年01月", text(records, R.id.tvCurrentMonth));
        // No withdrawals exist in that month, so the list shows only its empty-data text.
        waitFor(() -> screenText(list).equals("暂无数据\n"));
    }

    @Test
    public void previewDialogTexts() {
        // Any set-up activity works as the dialog's context; this one is a plain WebViewActivity.
        PreviewDialog dialog = new PreviewDialog(Robolectric.buildActivity(WebViewActivity.class).setup().get());
        boolean[] cancelled = {false};
        dialog.setListener(new PreviewDialog.PreviewDialogListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancle() {
                cancelled[0] = true;
            }
        });
        // Without a tax rate only the fee is named.
        dialog.setTvWithdrawfee("", "1.00");
        dialog.setWithdrawAmount("20.00");
        dialog.setActualMoney("19.00");
        // The setters run before show, and the texts still appear once the dialog is shown.
        dialog.show();
        assertEquals("此次提现将收取1.00元服务费", ((TextView) dialog.findViewById(R.id.tvWithdrawfee)).getText().toString());
        assertEquals("提现金额：20.00元", ((TextView) dialog.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("到账金额：19.00元", ((TextView) dialog.findViewById(R.id.tvActualmoney)).getText().toString());
        // Calling the setter again after show updates the visible text in place.
        dialog.setTvWithdrawfee("6%", "2.00");
        assertEquals("此次提现将代扣代缴个人所得税（税率6%），并收取2.00元服务费",
                ((TextView) dialog.findViewById(R.id.tvWithdrawfee)).getText().toString());
        // Cancelling reaches the listener's onCancle, which the flag records.
        dialog.findViewById(R.id.tvCancle).performClick();
        assertTrue(cancelled[0]);
    }

    @Test
    public void quickPay() {
        login();
        SPHelper.setPayPsw("123456");
        Activity qp = Robolectric.buildActivity(QuickPayActivity.class).setup().get();
        // The debit and credit names load asynchronously, so the test waits for the first one.
        waitFor(() -> text(qp, R.id.tv_name_debit).equals("工商银行(5678)"));
        assertEquals("招商银行(5678)", text(qp, R.id.tv_name_credit));
        click(qp, R.id.ll_choose_credit);
        ShadowActivity.IntentForResult pickCredit = shadowOf(qp).getNextStartedActivityForResult();
        // The credit card picker is started with request code 100, and the same intent is used to
        // build the card list.
        assertEquals(100, pickCredit.requestCode);
        Activity cards = Robolectric.buildActivity(CardListActivity.class, pickCredit.intent).setup().get();
        // Row 1 is a credit card; tapping it replaces the default credit card on the quick-pay
        // screen.
        assertTrue(rows(cards.findViewById(R.id.cardRecycle), 2).get(1).startsWith("建设银行\n信用卡"));
        ((RecyclerView) cards.findViewById(R.id.cardRecycle)).getChildAt(1).performClick();
        shadowOf(qp).receiveResult(pickCredit.intent, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertEquals("建设银行(8888)", text(qp, R.id.tv_name_credit));

        click(qp, R.id.btnCommit);
        // The amount is checked first, then the trade area; both give toasts before any request is
        // made.
        assertEquals("请输入支付金额", lastToast());
        type(qp, R.id.et_nocard, "1000");
        click(qp, R.id.btnCommit);
        assertEquals("请选择交易地区", lastToast());
        areasLoaded(qp);
        click(qp, R.id.llAreaCode);
        // Confirming the area dialog without spinning keeps the wheels' first entries.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_confirm).performClick();
        click(qp, R.id.btnCommit);

        // Preview at level 00: 0.68 % plus 2 yuan.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tradeMoney) != null);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("1000.00元", text(preview, R.id.tradeMoney));
        // 1000 at 0.68 % is 6.80, plus 2 is 8.80 of charges, leaving 991.20.
        assertEquals("991.20元", text(preview, R.id.actualMoney));
        assertEquals("8.80元", text(preview, R.id.handlingCharge));
        assertEquals("费率：0.68%+2元", text(preview, R.id.handlingChargeFee));
        assertEquals("单笔限额：100元~20000元", text(preview, R.id.limit));
        preview.findViewById(R.id.note_comfirm).performClick();
        // The password dialog repeats the amount with the currency sign before payment.
        assertEquals("￥1000.00元", text(ShadowDialog.getLatestDialog(), R.id.tvPayMoney));
        enterPsw("123456");
        waitFor(() -> "是否查看订单详情?".equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();
        Intent detail = shadowOf(qp).getNextStartedActivity();
        assertEquals(TradeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1000", detail.getStringExtra("money"));
        // A trade made now is opened as today's, with istoday "1" and the amount as typed, not
        // formatted.
        assertEquals("1", detail.getStringExtra("istoday"));

        Activity shown = Robolectric.buildActivity(TradeDetailActivity.class, detail).setup().get();
        // The detail is fetched from the server, so the order number appearing marks the end of
        // loading.
        waitFor(() -> !text(shown, R.id.tvOrdernumber).isEmpty());
        assertEquals("1000.00元", text(shown, R.id.tvOrderMoney));
        assertEquals("建设银行(8888)", text(shown, R.id.tvCreditNum));
        assertEquals("工商银行(5678)", text(shown, R.id.tvDebitNum));
        assertEquals("8.80元", text(shown, R.id.tvOrderCharge));
    }

    @Test
    public void chooseTradeArea() {
        login();
        Activity qp = Robolectric.buildActivity(QuickPayActivity.class).setup().get();
        areasLoaded(qp);
        click(qp, R.id.llAreaCode);
        Dialog area = ShadowDialog.getLatestDialog();
        // Spinning to province index 3 and city index 1 yields the pair asserted below, joined by
        // two tabs.
        spin(area.findViewById(R.id.provice_choose_loopview), 3);
        spin(area.findViewById(R.id.city_choose_loopview), 1);
        area.findViewById(R.id.choose_confirm).performClick();
        assertEquals("浙江省\t\t宁波市", text(qp, R.id.tvAreaCode));
        // Confirming both writes the area and dismisses the dialog.
        assertFalse(area.isShowing());

        click(qp, R.id.llAreaCode);
        // Cancelling leaves the area chosen before untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_cancle).performClick();
        assertEquals("浙江省\t\t宁波市", text(qp, R.id.tvAreaCode));
    }

    @Test
    public void tradeRecordsFilter() {
        login();
        Activity qp = Robolectric.buildActivity(QuickPayActivity.class).setup().get();
        click(qp, R.id.tvBtnTradeRecode);
        Activity trades = Robolectric.buildActivity(TradeListActivity.class, shadowOf(qp).getNextStartedActivity()).setup().get();
        assertEquals("历史记录", text(trades, R.id.title_card_type));
        View list = trades.findViewById(R.id.tradeRecodeRecycle);
        List<String> rows = rows(list, 2);
        assertTrue(rows.get(0).startsWith("交易金额：2000.00元\n交易成功\n"));
        // 2000 at 0.68 % plus 2 gives the 14.60 charge in the first row.
        assertTrue(rows.get(0).endsWith("手续费：14.60元\n"));
        assertTrue(rows.get(1).startsWith("交易金额：500.00元\n交易失败\n"));

        // Start and end go on the year wheel only: yesterday, or the same day two years before.
        int earlier = LocalDate.now().getYear() - 2 - 1900;
        click(trades, R.id.tvFilter);
        // Filters on failed trades only, so only the 500.00 failed trade remains.
        click(trades, R.id.tvStatusRayFaile);
        click(trades, R.id.tvStartTime);
        // pick with no arguments keeps the default start date, yesterday.
        pick();
        click(trades, R.id.tvEndTime);
        pick(earlier);
        click(trades, R.id.tvFilterComfirm);
        // An end date two years before the start is refused with a toast and no request.
        assertEquals("请选择开始时间小于截止时间", lastToast());
        click(trades, R.id.tvStartTime);
        pick(earlier);
        click(trades, R.id.tvEndTime);
        pick();
        click(trades, R.id.tvFilterComfirm);
        // With start and end swapped the filter is accepted and the list reloads with one row.
        waitFor(() -> inner(list).getAdapter().getItemCount() == 1);
        assertTrue(rows(list, 1).get(0).startsWith("交易金额：500.00元\n交易失败\n"));

        inner(list).getChildAt(0).performClick();
        Intent detail = shadowOf(trades).getNextStartedActivity();
        assertEquals("O2", detail.getStringExtra("orderid"));
        // Trades opened from the history list carry istoday "0" and their formatted amount and
        // order id.
        assertEquals("0", detail.getStringExtra("istoday"));
        assertEquals("500.00", detail.getStringExtra("money"));
    }

    @Test
    public void tradeDetail() {
        login();
        Activity detail = Robolectric.buildActivity(TradeDetailActivity.class, new Intent()
                .putExtra("money", "500.00").putExtra("orderid", "O2").putExtra("istoday", "0")).setup().get();
        waitFor(() -> !text(detail, R.id.tvOrdernumber).isEmpty());
        assertEquals("交易失败", text(detail, R.id.tvOrderStatus));
        assertEquals("500.00元", text(detail, R.id.tvOrderMoney));
        assertEquals("QP2000000000002", text(detail, R.id.tvOrdernumber));
        assertEquals("建设银行(8888)", text(detail, R.id.tvCreditNum));
        assertEquals("工商银行(5678)", text(detail, R.id.tvDebitNum));
        assertEquals("5.15元", text(detail, R.id.tvOrderCharge));
    }

    // ---- rules ----

    /** Amounts take digits with one point and two decimals at most, and no leading zeros. */
    @Test
    public void amountFilter() {
        login();
        Activity cash = openCashOut();
        EditText amount = cash.findViewById(R.id.tvCashOutMoney);
        // A third decimal is dropped, giving 12.34.
        assertEquals("12.34", typeChars(amount, "12.345"));
        // A second leading zero is refused, so "00.5" becomes "0.5".
        assertEquals("0.5", typeChars(amount, "00.5"));
        // A point as the first character is refused, leaving "5".
        assertEquals("5", typeChars(amount, ".5"));
        // A second point is refused, so "1.2.3" becomes "1.23".
        assertEquals("1.23", typeChars(amount, "1.2.3"));
        // Letters are refused.
        assertEquals("80", typeChars(amount, "8a0"));
        // Deleting is always allowed.
        amount.getText().delete(0, 1);
        // Removing the leading "8" from "80" leaves a bare "0", which typing could not produce the
        // same way.
        assertEquals("0", amount.getText().toString());
    }

    /** A refused preview is a toast; a refused payment is the server's message in a dialog; no pay password leads to setting one. */
    @Test
    public void quickPayRefusals() {
        login();
        Activity qp = Robolectric.buildActivity(QuickPayActivity.class).setup().get();
        waitFor(() -> !text(qp, R.id.tv_name_credit).isEmpty());
        areasLoaded(qp);
        click(qp, R.id.llAreaCode);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_confirm).performClick();
        type(qp, R.id.et_nocard, "50");
        click(qp, R.id.btnCommit);
        // 50 is below the 100 yuan single-trade minimum, so the preview is refused with a toast.
        waitFor(() -> "单笔交易金额需在100元~20000元之间".equals(lastToast()));

        type(qp, R.id.et_nocard, "200");
        click(qp, R.id.btnCommit);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tradeMoney) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();
        // No pay password is set yet in this test, so confirming the preview asks for one instead
        // of opening password entry.
        assertEquals("为保证交易安全，请设置交易密码", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();
        assertEquals(SetPayPasswordActivity.class.getName(), shadowOf(qp).getNextStartedActivity().getComponent().getClassName());

        // The chosen credit card is unbound meanwhile: the payment is refused.
        SPHelper.setPayPsw("123456");
        // Deletes the credit card already chosen on the screen, so the screen still sends it.
        post("DeleteCardInfo", "memberid", "10001", "bankcardnumber", "6225880212345678");
        click(qp, R.id.btnCommit);
        // isShowing makes sure the preview found is on screen, not an earlier dismissed one.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tradeMoney) != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();
        enterPsw("123456");
        // The server's refusal text is shown in a dialog, not as a toast.
        waitFor(() -> "银行卡不存在".equals(dialogText()));
    }

    /** Withdrawal records come ten a page; an empty next page says so and keeps the list; a refresh starts over. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void withdrawalRecordPages() {
        login();
        for (int i = 0; i < 11; i++) {
            // Eleven withdrawals are one more than a page of ten.
            withdraw("3.00");
        }
        Activity records = Robolectric.buildActivity(CashOutListActivity.class).setup().get();
        View list = records.findViewById(R.id.cashOutRecodeRecycle);
        RecyclerView rv = inner(list);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // With the starting record 20 days ago, this month holds 12 records if that record falls
        // in it, otherwise 11; the second page holds the rest.
        int total = LocalDate.now().minusDays(20).getMonthValue() == LocalDate.now().getMonthValue() ? 12 : 11;
        scrollToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == total);
        scrollToEnd(rv);
        // A further load-more finds nothing, raises a toast, and leaves the count as it was.
        waitFor(() -> "暂无更多数据".equals(lastToast()));
        assertEquals(total, rv.getAdapter().getItemCount());
        // A refresh starts again from the first page, so the count falls back to ten before
        // another scroll restores the total.
        refresh(list);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        scrollToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == total);
    }

    /** Today's trades: no date filter, ten a page, and a status with no trades shows the empty view. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void todayTradePages() {
        login();
        for (int i = 0; i < 10; i++) {
            post("QuickPay", "memberid", "10001", "bankcardnumber", "6225880212345678", "gatheringbankaccount", DEBIT,
                    "money", "100", "tradeareacode", "440300");
        }
        // With istoday "1" the list is today's trades, titled as live records and with the
        // start-date row hidden.
        Activity trades = Robolectric.buildActivity(TradeListActivity.class, new Intent().putExtra("istoday", "1")).setup().get();
        assertEquals("实时记录", text(trades, R.id.title_card_type));
        assertEquals(View.GONE, trades.findViewById(R.id.llTitleStart).getVisibility());
        View list = trades.findViewById(R.id.tradeRecodeRecycle);
        RecyclerView rv = inner(list);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        scrollToEnd(rv);
        // Eleven trades in all, so the second page holds one row.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        scrollToEnd(rv);
        waitFor(() -> "暂无更多数据".equals(lastToast()));
        assertEquals(11, rv.getAdapter().getItemCount());

        click(trades, R.id.tvFilter);
        click(trades, R.id.tvStatusRayFaile);
        click(trades, R.id.tvFilterComfirm);
        // A status filter that matches nothing shows the empty-data text.
        waitFor(() -> screenText(list).equals("暂无数据\n"));
    }

    /** A load-more that fails on the network asks for the same page next time; a month picked meanwhile empties the list. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void failedLoadMoreAsksAgain() {
        login();
        for (int i = 0; i < 11; i++) {
            withdraw("3.00");
            // Ten trades are posted but eleven withdrawals, so both lists run over one page.
            if (i < 10) post("QuickPay", "memberid", "10001", "bankcardnumber", "6225880212345678", "gatheringbankaccount", DEBIT,
                    "money", "100", "tradeareacode", "440300");
        }
        Activity trades = Robolectric.buildActivity(TradeListActivity.class, new Intent().putExtra("istoday", "1")).setup().get();
        loadMoreAfterFailure(inner(trades.findViewById(R.id.tradeRecodeRecycle)), 11);
        Activity records = Robolectric.buildActivity(CashOutListActivity.class).setup().get();
        RecyclerView rv = inner(records.findViewById(R.id.cashOutRecodeRecycle));
        loadMoreAfterFailure(rv, LocalDate.now().minusDays(20).getMonthValue() == LocalDate.now().getMonthValue() ? 12 : 11);

        // Offline, the January 2020 request cannot get an answer, yet the list is already emptied
        // when the month is picked.
        offline();
        click(records, R.id.ivChooseMonth);
        pick(2020 - 1900, 0);
        // Scrolling back to the top before counting means no rows could be merely scrolled out of
        // view.
        rv.scrollBy(0, -100000);
        assertEquals(0, rv.getChildCount());
    }

    // ---- helpers ----

    private Activity openCashOut() {
        CashDataBuilder data = new CashDataBuilder();
        data.setMoney("121.15");
        data.setBankName("工商银行");
        data.setCardNum(DEBIT);
        // The bank icon is served by the test server, so loading it needs no outside network.
        data.setBankIcon(server.url() + "/img/bank_icbc.png");
        Activity cash = Robolectric.buildActivity(CashOutActivity.class, new Intent().putExtra("cashData", data)).setup().get();
        // Gives the screen time to lay out and load before the caller reads its texts.
        settle(300);
        return cash;
    }

    private void loadMoreAfterFailure(RecyclerView rv, int total) {
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // The load-more started while offline fails.
        offline();
        scrollToEnd(rv);
        online();
        // Scrolling up a little and back down fires load-more again; reaching the full total
        // proves the failed page was requested again rather than skipped.
        rv.scrollBy(0, -200);
        scrollToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == total);
    }

    private void withdraw(String money) {
        // Posts a withdrawal straight to the server for the member, from the shared debit card.
        post("MemberWalletWithdraw", "memberid", "10001", "withdrawmoney", money, "bankcardnumber", DEBIT);
    }

    private static String text(Dialog d, int id) {
        // Reads a text view from a dialog, as the activity overload does for an activity.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String typeChars(EditText field, String chars) {
        // Appends one character at a time, so each one passes the field's input filters on its
        // own, as typing would.
        field.setText("");
        for (char c : chars.toCharArray()) field.getText().append(c);
        return field.getText().toString();
    }

    /** The list inside a card list or a SuperRefreshRecyclerView. */
    private static RecyclerView inner(View list) {
        // Card lists are plain RecyclerViews; other lists wrap one, and the first RecyclerView
        // found inside is used, which throws if none exists.
        if (list instanceof RecyclerView) return (RecyclerView) list;
        List<RecyclerView> found = views(list, RecyclerView.class);
        return found.get(0);
    }

    /** The texts of the rows once there are that many (any number when count is -1). */
    private static List<String> rows(View list, int count) {
        RecyclerView rv = inner(list);
        // Waits until the adapter count and the laid-out child count both equal count, so every
        // row is on screen; the tall class screen lets short lists fit. With count -1 any laid-out
        // rows will do.
        waitFor(() -> rv.getChildCount() > 0 && (count < 0 || rv.getAdapter().getItemCount() == count && rv.getChildCount() == count));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(screenText(rv.getChildAt(i)));
        return out;
    }

    private static void scrollToEnd(RecyclerView rv) {
        // Settling first lets pending layout finish; the large scroll then surely reaches the end,
        // and settling after lets the load-more request run.
        settle(200);
        rv.scrollBy(0, 100000);
        settle(100);
    }

    /** What pulling the list down from its top does. */
    private static void refresh(View list) {
        // Returns to the top first, since a refresh happens from the list's top.
        inner(list).scrollToPosition(0);
        settle(200);
        List<SwipeRefreshLayout> found = views(list, SwipeRefreshLayout.class);
        try {
            // setRefreshing(true) only shows the spinner and does not call the refresh listener,
            // so the listener is read from the private field and called directly.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            found.get(0).setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(found.get(0))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
