/*
 * These tests cover binding credit and debit cards, photographing a card, managing the card list
 * and its bill-day wheels, card-number masking, and setting or changing the pay password. Screens
 * are built with Robolectric, and the static helpers below tap past the app's quick-click guard,
 * turn LoopView wheels, type on the dialog keypad and read dialog messages and card-list rows.
 * Binding a card needs a pay password in SPHelper before confirming, so tests store one first or
 * go through SetPayPasswordActivity. The photo test registers this instance on EventBus so onPhoto
 * can keep the PhotoEvent in the photo field.
 */
package com.minevo.arepay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.AppHost;
import com.minevo.arepay.R;
import com.minevo.arepay.WebViewActivity;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.dialog.RepayAndBillDialog;
import com.minevo.arepay.face.DataTreasure.event.PhotoEvent;
import com.minevo.arepay.ui.bindcard.AddCreditCardActivity;
import com.minevo.arepay.ui.bindcard.AddDebitCardActivity;
import com.minevo.arepay.ui.bindcard.BankCardTakeActivity;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.ui.safe.PayPasswordMActivity;
import com.minevo.arepay.ui.safe.SetPayPasswordActivity;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.QuickClickUtil;
import com.minevo.arepay.utils.SPHelper;
import com.weigan.loopview.LoopView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bank cards (bind, photograph, list rows) and the pay-password screens. */
@Config(qualifiers = "w360dp-h2000dp")
public class CardsAndPayPasswordTest extends AppHost {
    /**
     * Set by onPhoto when the camera screen posts its result; it stays null until then.
     */
    private PhotoEvent photo;

    @Test
    public void bindCreditCard() {
        login();
        SPHelper.setPayPsw("123456");
        // startAdd gives the form the number and the bank name 交通银行, which the form shows at once.
        Activity add = startAdd(R.id.tvAddCredit, "6222600012341234");
        assertEquals("交通银行", text(add, R.id.bankName));
        fillCreditCard(add);
        assertEquals("2027-03", text(add, R.id.tvValidate));
        assertEquals("05", text(add, R.id.tvBillday));
        tap(add, R.id.tvGetIdentify);
        waitFor(() -> lastToast() != null && lastToast().startsWith("验证码已发送"));
        // The toast ends with the six-digit code, and the $ anchor takes those last six digits.
        Matcher code = Pattern.compile("(\\d{6})$").matcher(lastToast());
        assertTrue(code.find());
        type(add, R.id.tvIdentifyCode, code.group(1));
        tap(add, R.id.tvConfirm);
        // Confirming asks for the pay password on a keypad dialog, which must match the stored
        // one.
        enterPsw("123456");
        waitFor(add::isFinishing);
        assertBackToList(add);
        // The new card is the fourth row, after the three cards the list starts with.
        List<String> rows = rows(Robolectric.buildActivity(CardListActivity.class).setup().get(), 4);
        assertEquals("交通银行\n信用卡\n设为默认卡\n**** **** **** 1234\n解绑\n账单日:每月05日\n还款日:每月22日\n修改\n", rows.get(3));
    }

    /** The credit card form opened straight for a 交通银行 card. */
    private static Activity creditForm() {
        return Robolectric.buildActivity(AddCreditCardActivity.class, new Intent()
                .putExtra("bank_card_no", "6222600012341234").putExtra("bank_card_name", "交通银行")).setup().get();
    }

    /** Phone, safe code, valid-to 2027-03, bill day 05 and repay day 22 on the credit card form. */
    private static void fillCreditCard(Activity add) {
        type(add, R.id.bankCardPhone, "13800138000");
        type(add, R.id.tvSafeCode, "123");
        tap(add, R.id.llVaDay);
        // The year wheel counts from 1900 and the month wheel from 01, so month position 2 shows
        // 03.
        pick(2027 - 1900, 2);
        tap(add, R.id.llBillday);
        // Day wheels count from 01, so position 4 is bill day 05 and position 21 below is repay
        // day 22.
        pick(4);
        tap(add, R.id.llRepday);
        pick(21);
    }

    /** A failed code request closes its loading dialog, also after a pay password was set from this screen. */
    @Test
    public void creditCodeRequestFails() {
        login();
        Activity add = creditForm();
        // No pay password is stored yet, so confirming opens the dialog that leads to setting one.
        tap(add, R.id.tvConfirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();
        // The set-password screen is opened from the intent the form started and closed at once,
        // so the form goes on in the state that follows that detour.
        Robolectric.buildActivity(SetPayPasswordActivity.class, shadowOf(add).getNextStartedActivity()).setup().get().finish();
        fillCreditCard(add);
        // With the server unreachable, the code request fails and its loading dialog must still
        // close.
        offline();
        tap(add, R.id.tvGetIdentify);
        settle(200);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bindDebitCard() {
        login();
        SPHelper.setPayPsw("123456");
        Activity add = startAdd(R.id.tvAddDebit, "6222600012341234");
        tap(add, R.id.tvConfirm);
        // The debit form needs only the reserved phone before confirming.
        assertEquals("请输入银行预留手机号码", lastToast());
        type(add, R.id.bankCardNum, "13800138000");
        tap(add, R.id.tvConfirm);
        waitFor(add::isFinishing);
        assertBackToList(add);
        List<String> rows = rows(Robolectric.buildActivity(CardListActivity.class).setup().get(), 4);
        // A debit row has no bill or repay day lines.
        assertEquals("交通银行\n储蓄卡\n设为默认卡\n**** **** **** 1234\n解绑\n", rows.get(3));
    }

    @Test
    public void photographBankCard() {
        // Registering lets EventBus call onPhoto; the finally block unregisters so later tests do
        // not hold this instance.
        EventBus.getDefault().register(this);
        try {
            Activity take = Robolectric.buildActivity(BankCardTakeActivity.class,
                    new Intent().putExtra("note", "请将银行卡正面置于框内")).setup().get();
            SurfaceView surface = take.findViewById(R.id.surface_view);
            // Calling each surfaceCreated callback by hand starts the camera preview the screen
            // waits for.
            for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(surface.getHolder());
            }
            // Within a second of the preview starting the shutter does nothing.
            click(take, R.id.btn_take_photo);
            assertNull(photo);
            // The shutter is tapped again on each poll until a photo arrives, which covers the
            // one-second wait after the preview starts.
            waitFor(() -> {
                click(take, R.id.btn_take_photo);
                return photo != null;
            });
            assertEquals(3, photo.type);
            assertTrue(take.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onPhoto(PhotoEvent event) {
        photo = event;
    }

    @Test
    public void cardListManage() {
        login();
        Activity list = Robolectric.buildActivity(CardListActivity.class).setup().get();
        List<String> rows = rows(list, 3);
        // The first credit row and the debit row both say 默认账户, so each kind of card has its own
        // default.
        assertEquals("招商银行\n信用卡\n默认账户\n**** **** **** 5678\n解绑\n账单日:每月05日\n还款日:每月23日\n修改\n", rows.get(0));
        assertEquals("工商银行\n储蓄卡\n默认账户\n**** **** **** 5678\n解绑\n", rows.get(2));

        // The second credit card becomes the default one.
        row(list, 1).findViewById(R.id.tvDefaultAccount).performClick();
        waitFor(() -> rows(list, 3).get(1).contains("默认账户"));
        // Making the second credit card the default turns the first one back into 设为默认卡.
        assertTrue(rows(list, 3).get(0).contains("设为默认卡"));

        // Bill and repay days through the two wheels.
        row(list, 0).findViewById(R.id.tvChangeBillRepday).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        assertEquals("账单日/还款日", ((TextView) days.findViewById(R.id.bill_title)).getText().toString());
        // Position 9 on the day wheel is day 10, and position 27 below is day 28.
        spin(days.findViewById(R.id.bill_day), 9);
        spin(days.findViewById(R.id.repay_day), 27);
        days.findViewById(R.id.confirm).performClick();
        waitFor(() -> rows(list, 3).get(0).contains("账单日:每月10日\n还款日:每月28日"));

        // Unbinding asks first; a card in a running plan is refused in a dialog.
        row(list, 1).findViewById(R.id.tvUnbind).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The first tap only opens a confirm dialog; nothing is sent until it is confirmed.
        assertEquals("确定要解绑此银行卡吗？", dialogText());
        ask.findViewById(R.id.note_comfirm).performClick();
        waitFor(() -> "该卡有未完成的还款计划，暂不能解绑".equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();

        row(list, 0).findViewById(R.id.tvUnbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();
        waitFor(() -> "解绑成功".equals(lastToast()));
        // After the first card is unbound two rows remain, and the card made default earlier now
        // leads the list.
        rows = rows(list, 2);
        assertTrue(rows.get(0).startsWith("建设银行\n信用卡\n默认账户"));
    }

    /** The default card's row offers nothing to tap, also on a row that showed another card before. */
    @Test
    public void defaultCardRowOffersNothing() {
        login();
        Activity list = Robolectric.buildActivity(CardListActivity.class).setup().get();
        rows(list, 3);
        row(list, 1).findViewById(R.id.tvDefaultAccount).performClick();
        waitFor(() -> rows(list, 3).get(1).contains("默认账户"));
        // performClick returns false when the view has no click listener, even on a recycled row
        // that had one for another card.
        assertFalse(row(list, 1).findViewById(R.id.tvDefaultAccount).performClick());
    }

    /** A card without a bill day opens the wheels on their first day, and confirming sends the days they show. */
    @Test
    public void billDayWheelsWithoutASetDay() {
        String[] got = new String[2];
        // An empty bill day and repay day 22 are passed to see where the wheels start.
        RepayAndBillDialog d = new RepayAndBillDialog(Robolectric.buildActivity(WebViewActivity.class).setup().get(), "", "22");
        d.setListener(new RepayAndBillDialog.Listener() {
            @Override
            public void setBillAndRepay(String billDay, String repayDay) {
                got[0] = billDay;
                got[1] = repayDay;
            }
        });
        d.show();
        d.setType(null);
        d.findViewById(R.id.confirm).performClick();
        // The bill day falls back to the first wheel item, 01, while the repay day keeps 22.
        assertArrayEquals(new String[]{"01", "22"}, got);
    }

    @Test
    public void setPayPassword() {
        login();
        // ScreenHost.home opens the launcher on the Mine tab.
        Activity home = ScreenHost.home(R.id.tvTabMine);
        tap(home, R.id.llSafeset);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SetPayPasswordActivity.class.getName(), next.getComponent().getClassName());

        Activity set = Robolectric.buildActivity(SetPayPasswordActivity.class, next).setup().get();
        keys(set.findViewById(R.id.keyboard), "123456");
        // After six digits the screen asks for the same password again.
        assertEquals("请再次输入交易密码", text(set, R.id.tvPswTip));
        keys(set.findViewById(R.id.keyboard), "654321");
        assertEquals("两次输入不一致", lastToast());
        // A mismatch starts over from the first prompt and stores nothing.
        assertEquals("请设置6位数字交易密码", text(set, R.id.tvPswTip));
        assertNull(SPHelper.getPayPsw());
        keys(set.findViewById(R.id.keyboard), "123456");
        keys(set.findViewById(R.id.keyboard), "123456");
        // After two matching entries a confirm dialog closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(set.isFinishing());

        // With a password stored, the same row now leads to changing it.
        tap(home, R.id.llSafeset);
        assertEquals(PayPasswordMActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePayPassword() {
        login();
        SPHelper.setPayPsw("123456");
        Activity change = Robolectric.buildActivity(PayPasswordMActivity.class).setup().get();
        click(change, R.id.llChangePayPsw);
        enterPsw("111111");
        // A wrong current password shows a toast and keeps the screen open for another try.
        assertEquals("密码输入错误，请重新输入", lastToast());
        assertFalse(change.isFinishing());
        enterPsw("123456");
        assertTrue(change.isFinishing());
        // The right password closes this screen and opens SetPayPasswordActivity to enter the new
        // one.
        assertEquals(SetPayPasswordActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- rules ----

    /** Getting the SMS code checks the form in screen order; confirming needs a pay password and a code first. */
    @Test
    public void creditFormChecks() {
        login();
        Activity add = creditForm();
        // Each tap reports the first empty field, so filling them one by one walks through the
        // messages in order.
        tap(add, R.id.tvGetIdentify);
        assertEquals("请输入银行预留手机号码", lastToast());
        type(add, R.id.bankCardPhone, "13800138000");
        tap(add, R.id.tvGetIdentify);
        assertEquals("请输入卡背面数字后三位", lastToast());
        type(add, R.id.tvSafeCode, "123");
        tap(add, R.id.tvGetIdentify);
        assertEquals("请选择有效期", lastToast());
        tap(add, R.id.llVaDay);
        pick(2027 - 1900, 2);
        tap(add, R.id.tvGetIdentify);
        assertEquals("请选择账单日", lastToast());
        tap(add, R.id.llBillday);
        pick(4);
        tap(add, R.id.tvGetIdentify);
        assertEquals("请选择还款日", lastToast());

        tap(add, R.id.tvConfirm);
        assertEquals("为保证交易安全，请设置交易密码", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.note_comfirm).performClick();
        assertEquals(SetPayPasswordActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // Once a password is stored, confirming stops at the missing SMS code instead.
        SPHelper.setPayPsw("123456");
        tap(add, R.id.tvConfirm);
        assertEquals("请先获取验证码", lastToast());
    }

    /** Card numbers are masked to their last four digits, short or missing numbers pass as they are. */
    @Test
    public void cardMasking() {
        // CommonUtil keeps only the last four digits behind three groups of stars; a four-digit
        // number comes back unchanged and null stays null.
        assertEquals("**** **** **** 5678", CommonUtil.getCardString("6222020200112345678"));
        assertEquals("**** **** **** 1234", CommonUtil.getCardString("6222600012341234"));
        assertEquals("1234", CommonUtil.getCardString("1234"));
        assertNull(CommonUtil.getCardString(null));
        // Constant keeps the first four and last four digits; seven digits or an empty string pass
        // unchanged.
        assertEquals("6222 **** **** 5678", Constant.getCardString("6222020200112345678"));
        assertEquals("1234567", Constant.getCardString("1234567"));
        assertEquals("", Constant.getCardString(""));
        // The display name adds the last four digits in brackets, or the whole number when it is
        // shorter.
        assertEquals("工商银行(5678)", Constant.getShowName("工商银行", "6222020200112345678"));
        assertEquals("工商银行(123)", Constant.getShowName("工商银行", "123"));
    }

    // ---- helpers ----

    /** From the card list: types a number and bank, taps one of the add buttons and opens the screen it starts. */
    private Activity startAdd(int button, String number) {
        Activity list = Robolectric.buildActivity(CardListActivity.class).setup().get();
        click(list, button);
        // Tapping with an empty card number only shows a toast and starts nothing.
        assertEquals("请输入银行卡号", lastToast());
        type(list, R.id.etCardNum, number);
        type(list, R.id.etBankName, "交通银行");
        click(list, button);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(number, next.getStringExtra("bank_card_no"));
        assertEquals("交通银行", next.getStringExtra("bank_card_name"));
        // The credit button leads to the credit form, and any other button is taken as the debit
        // one.
        Class<? extends Activity> screen = button == R.id.tvAddCredit ? AddCreditCardActivity.class : AddDebitCardActivity.class;
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void assertBackToList(Activity add) {
        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(CardListActivity.class.getName(), back.getComponent().getClassName());
        // The CLEAR_TOP bit brings the existing card list back instead of stacking a new one on
        // the form.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Clicks past QuickClickUtil's one-second debounce, which runs on the real clock. */
    static void tap(Activity a, int id) {
        allowTap();
        click(a, id);
    }

    /** Turns a wheel to the item and lets go of it, so its listener hears the choice. */
    static void spin(View wheel, int position) {
        ((LoopView) wheel).setCurrentPosition(position);
        // Both events share the down time t, so the wheel sees them as one gesture lasting 50 ms
        // at point (1, 1).
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Turns the wheels of the latest dialog to the given positions and confirms. */
    static void pick(int... positions) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Wheels are taken in view-tree order, so the first position turns the first wheel on the
        // dialog.
        List<LoopView> wheels = views(d.getWindow().getDecorView(), LoopView.class);
        for (int i = 0; i < positions.length; i++) {
            spin(wheels.get(i), positions[i]);
        }
        // The dialog is confirmed by the button with the text 确定.
        clickText(d.getWindow().getDecorView(), "确定");
    }

    /** The message of the latest dialog when it is showing one. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, it is no longer showing, or it has no note_content
        // view.
        TextView content = d == null || !d.isShowing() ? null : d.findViewById(R.id.note_content);
        return content == null ? null : content.getText().toString();
    }

    /** Types the password on the keypad of the latest dialog. */
    static void enterPsw(String psw) {
        keys(ShadowDialog.getLatestDialog().findViewById(R.id.keyboard), psw);
    }

    static void keys(View keyboard, String digits) {
        // Each digit is pressed by finding the key whose text is that digit.
        for (char c : digits.toCharArray()) {
            clickText(keyboard, String.valueOf(c));
        }
    }

    /**
     * Clicks the first TextView whose text matches exactly and lets posted work run for 100 ms; a
     * missing text fails the test with an AssertionError instead of being skipped.
     */
    static void clickText(View root, String text) {
        List<TextView> views = views(root, TextView.class);
        for (TextView v : views) {
            if (text.equals(v.getText().toString())) {
                v.performClick();
                settle(100);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static View row(Activity a, int i) {
        // Uses the child index on screen, not the adapter position, so rows must be laid out
        // first, as rows does.
        return ((RecyclerView) a.findViewById(R.id.cardRecycle)).getChildAt(i);
    }

    /** The texts of the card rows once there are that many. */
    private static List<String> rows(Activity a, int count) {
        RecyclerView rv = a.findViewById(R.id.cardRecycle);
        // Waits for both the adapter count and the laid-out child count, so rows removed or added
        // by a reply are already drawn.
        waitFor(() -> rv.getAdapter().getItemCount() == count && rv.getChildCount() == count);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(screenText(rv.getChildAt(i)));
        return out;
    }
}
