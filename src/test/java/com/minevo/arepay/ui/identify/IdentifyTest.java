/*
 * Drives the identity and merchant screens end to end under Robolectric, using navigation, waiting
 * and lookup helpers inherited from ScreenHost. Identity tests log in, open the identify screen
 * from the share tab, post synthetic photo events for both card sides, run the liveness screen and
 * feed its result code back, then check the screen's text and toasts. Merchant tests first open
 * the status screen so that BaseActivity.merchantDataResponse holds a loaded record. They then
 * build each form step directly and check which fields that step writes into the shared record.
 */
package com.minevo.arepay.ui.identify;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.minevo.arepay.HomeTabActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.base.App;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.ConfirmIdentifyDialog;
import com.minevo.arepay.dialog.IdentifySuccessDialog;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.face.DataTreasure.event.PhotoEvent;
import com.minevo.arepay.face.IDCardTakeActivity;
import com.minevo.arepay.ui.ScreenHost;
import com.minevo.arepay.ui.identify.merchant.DialogChooseArea;
import com.minevo.arepay.ui.identify.merchant.DialogChooseMcc;
import com.minevo.arepay.ui.identify.merchant.IdentifyMerchantActivity;
import com.minevo.arepay.ui.identify.merchant.LegalnameActivity;
import com.minevo.arepay.ui.identify.merchant.MerStateActivity;
import com.minevo.arepay.ui.identify.merchant.SearchBankActivity;
import com.minevo.arepay.ui.identify.merchant.SettleCardActivity;
import com.minevo.arepay.ui.identify.merchant.UploadMerImageActivity;
import com.minevo.arepay.ui.lowerlevel.LowerMemberDetailActivity;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.TimeUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;

import library.cdpdata.com.cdplibrary.LivenessActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Catalogue 3 jobs 1-13: real-name identity (ID card OCR, liveness, Auth) and merchant certification. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // card photos are decoded, cropped and encoded
public class IdentifyTest extends ScreenHost {

    /** The photos the upload screen keeps in statics start empty, as in a fresh app process. */
    @Before
    public void freshProcess() {
        // The chained assignment sets all five static photo fields to the empty string in one
        // statement; uploadAsksForEachMissingPhotoInTurn relies on every slot starting empty so
        // that each missing photo is asked for in turn.
        BaseActivity.strIDCardZ = BaseActivity.strDCardF = BaseActivity.strDoorPhoto = BaseActivity.strCertPhoto = BaseActivity.strBankCardPhoto = "";
        // Granted on the application's shadow, so permission checks made through the app context
        // see CAMERA as already held.
        shadowOf(App.getApp()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** What the capture screen posts after a shot. */
    static void photoTaken(int type) {
        // A single solid colour is enough for a valid image; the native graphics mode declared on
        // the class is what lets compress produce real JPEG bytes here.
        Bitmap shot = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xff3366aa);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The encoded bytes, not the Bitmap, are what the event carries, so the receiver has to
        // decode them itself.
        shot.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        PhotoEvent event = new PhotoEvent();
        event.datas = jpeg.toByteArray();
        // type selects the slot the photo fills: shoot posts 1 and 2 for the card front and back,
        // and uploadAsksForEachMissingPhotoInTurn posts 1 to 5 in the order of its five prompts.
        event.type = type;
        // Posted on the default EventBus, so whichever screen is subscribed receives it; the short
        // settle after it lets the handling finish before the caller asserts on flags or toasts.
        EventBus.getDefault().post(event);
        settle(100);
    }

    // ---- real-name identity ----

    /** The unverified member 10003 taps the share tab and accepts the prompt. */
    static ShenfenIdentifyActivity identify() {
        loginAs("13700137002");
        HomeTabActivity home = home(R.id.tvTabShare);
        View achieve = home.findViewById(R.id.llAchieve);
        // Clicking inside the polled condition retries the tap until ConfirmIdentifyDialog is the
        // current dialog, rather than assuming the first tap is enough.
        waitFor(() -> {
            achieve.performClick();
            return dialog() instanceof ConfirmIdentifyDialog;
        });
        dialog().findViewById(R.id.btnConfirm).performClick();
        // Confirming starts the identify screen from home; next(home) takes that started intent
        // and open builds the activity from it, so the returned screen is the one the app itself
        // launched.
        return open(ShenfenIdentifyActivity.class, next(home));
    }

    /**
     * Taps a card side, checks that the tap started IDCardTakeActivity with the framing note
     * expected for that side, then posts a photo of the given type as the capture result.
     */
    static void shoot(ShenfenIdentifyActivity a, int side, String note, int type) {
        Intent camera = tapToStart(a, side);
        assertEquals(IDCardTakeActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(note, camera.getStringExtra("note"));
        photoTaken(type);
    }

    /** Both card sides shot and read; returns on the personal-data step. */
    static ShenfenIdentifyActivity cardsRead() {
        ShenfenIdentifyActivity a = identify();
        shoot(a, R.id.rl_idcard_front, "请将身份证正面放入框中", 1);
        shoot(a, R.id.rl_idcard_back, "请将身份证反面放入框中", 2);
        // Both flags must be true before the button is pressed; an earlier press gives the
        // take-front or take-back toast instead, as idCardBothSidesAreShotAndRead shows.
        waitFor(() -> a.shenfenFragment.isIDCardZ && a.shenfenFragment.isIDCardF);
        // With both sides read, this press moves on to the personal-data step, where the name,
        // number and face controls are used.
        click(a, R.id.identify_btn);
        return a;
    }

    /** Runs the stand-in liveness screen the tap opened and hands its result back. */
    static void liveness(ShenfenIdentifyActivity a) {
        View face = a.findViewById(R.id.face_identify);
        // The face tap is retried until a start-for-result is recorded; peek leaves it queued so
        // that the get below can take it.
        waitFor(() -> {
            face.performClick();
            return shadowOf(a).peekNextStartedActivityForResult() != null;
        });
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The recorded intent builds LivenessActivity, and clicking its start text makes it set
        // the result code read below.
        LivenessActivity live = open(LivenessActivity.class, started.intent);
        clickText(live.getWindow().getDecorView(), "开始检测");
        // Robolectric does not route results between activities, so the result code the liveness
        // screen set is delivered to the identify screen by hand, with no data intent.
        shadowOf(a).receiveResult(started.intent, shadowOf(live).getResultCode(), null);
        // The longer settle lets the work the result triggers finish before callers poll
        // identify_result.
        settle(300);
    }

    @Test
    public void idCardBothSidesAreShotAndRead() {
        ShenfenIdentifyActivity a = identify();
        // Pressing next with no photo is refused with a toast asking for the front side; after the
        // front alone, the toast asks for the back.
        click(a, R.id.identify_btn);
        assertEquals("请拍摄身份证正面", lastToast());
        shoot(a, R.id.rl_idcard_front, "请将身份证正面放入框中", 1);
        waitFor(() -> a.shenfenFragment.isIDCardZ);
        click(a, R.id.identify_btn);
        assertEquals("请拍摄身份证反面", lastToast());
        shoot(a, R.id.rl_idcard_back, "请将身份证反面放入框中", 2);
        waitFor(() -> a.shenfenFragment.isIDCardF);
        click(a, R.id.identify_btn);
        // After both sides the button reads submit, and the name, number and validity fields are
        // filled from what was read off the card.
        assertEquals("提交", text(a, R.id.identify_btn));
        assertEquals("张三", text(a, R.id.idcard_name));
        assertEquals("110105194912310011", text(a, R.id.idcard_card_num));
        assertEquals("2010.01.01-2030.01.01", text(a, R.id.idcard_card_date));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("110105194912310011"))); // the card's data stays out of the log
    }

    @Test
    public void faceIsComparedWithTheNameAndNumberShown() {
        ShenfenIdentifyActivity a = cardsRead();
        type(a, R.id.idcard_name, "李四"); // not the card's holder
        liveness(a);
        // The face check uses the name currently in the field, not the one read off the card, so
        // the changed name fails with the low-similarity dialog.
        waitFor(() -> text(a, R.id.identify_result).equals("认证失败，请重试"));
        assertTrue(shown(dialog()).contains("人脸对比相似度过低，认证失败，请重试"));

        // Putting back the name that was read and running liveness again succeeds, after which the
        // name field is locked.
        type(a, R.id.idcard_name, "张三");
        liveness(a);
        waitFor(() -> text(a, R.id.identify_result).equals("认证成功"));
        assertFalse(a.findViewById(R.id.idcard_name).isEnabled());
        View face = a.findViewById(R.id.face_identify);
        // A further face tap after success only shows a toast telling the user to submit.
        waitFor(() -> {
            face.performClick();
            return "已完成人脸识别,请点击提交".equals(lastToast());
        });

        View again = a.findViewById(R.id.re_sibie);
        // Tapping re_sibie resets the flow: the button reads next again, the face result text is
        // back to its start value and the front-side flag is cleared, so both cards must be shot
        // again.
        waitFor(() -> {
            again.performClick();
            return text(a, R.id.identify_btn).equals("下一步");
        });
        assertEquals("点击开始", text(a, R.id.identify_result));
        assertFalse(a.shenfenFragment.isIDCardZ);
    }

    @Test
    public void authIsSubmittedAndStoredByTheServer() {
        ShenfenIdentifyActivity a = cardsRead();
        // Submitting before a successful face check is refused with a toast.
        click(a, R.id.identify_btn);
        assertEquals("请完成人脸识别认证！", lastToast());
        liveness(a);
        waitFor(() -> text(a, R.id.identify_result).equals("认证成功"));
        click(a, R.id.identify_btn);
        waitFor(() -> dialog() instanceof IdentifySuccessDialog && dialog().isShowing());
        // Confirming the success dialog restarts HomeTabActivity as a new, cleared task and
        // finishes the identify screen.
        dialog().findViewById(R.id.btnConfirm).performClick();
        Intent home = next(a);
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(a.isFinishing());

        // Clearing the cached merchant status first proves that home fetches it again when built
        // from that intent, so the asserted authstatus comes from the fresh reply.
        SPHelper.setMerstatusData(null);
        Robolectric.buildActivity(HomeTabActivity.class, home).setup();
        waitFor(() -> SPHelper.getMerstatusData() != null);
        assertEquals("1", SPHelper.getMerstatusData().getData().getAuthstatus());
        // The member detail for the same member then shows the submitted name masked, so the name
        // reached the server.
        Intent who = new Intent(App.getApp(), LowerMemberDetailActivity.class).putExtra("memberid", "10003");
        Activity detail = Robolectric.buildActivity(LowerMemberDetailActivity.class, who).setup().get();
        waitFor(() -> text(detail, R.id.tvMemberName).equals("*三"));
    }

    @Test
    public void backStepsToTheCardsThenAsksBeforeLeaving() {
        ShenfenIdentifyActivity a = cardsRead();
        // The first back key from the personal-data step returns to the card step and keeps the
        // front-side flag set.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("下一步", text(a, R.id.identify_btn));
        assertTrue(a.shenfenFragment.isIDCardZ);
        // A second back asks through TipDialog, and the activity keeps running until the dialog's
        // confirm button is pressed.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog tip = dialog();
        assertTrue(tip instanceof TipDialog);
        assertTrue(shown(tip).contains("认证还未完成，确认退出?"));
        assertFalse(a.isFinishing());
        tip.findViewById(R.id.note_comfirm).performClick();
        assertTrue(a.isFinishing());
    }

    // ---- merchant certification ----

    /** The member's status screen, opened from the home grid; it loads the record the form steps edit. */
    static MerStateActivity merState(String mobile) {
        loginAs(mobile);
        HomeTabActivity home = home(R.id.tvTabHome);
        MerStateActivity state = open(MerStateActivity.class, tapToStart(home, R.id.tvIdentifyMerChant));
        // Waits for the status message to be filled, which shows that the status reply has
        // arrived.
        waitFor(() -> text(state, R.id.tvStateMsg).length() > 0);
        settle(0); // the screen asks twice (create and resume); a late reply would replace the record the next steps edit
        return state;
    }

    static <T extends Activity> T step(Class<T> type) {
        // Builds a form step directly with a bare intent, so the step reads whatever record
        // merState left in BaseActivity.merchantDataResponse rather than anything passed in the
        // intent.
        return Robolectric.buildActivity(type, new Intent(App.getApp(), type)).setup().get();
    }

    @Test
    public void merchantStatusLeadsANewMerchantToTheForm() {
        MerStateActivity state = merState("13900139001"); // no merchant record
        assertEquals("请完善商户资料，提交审核", text(state, R.id.tvStateMsg));
        // For a member with no record the screen offers the form and keeps its confirm button
        // visible, unlike the under-review state, where it is invisible.
        assertEquals("去完善", text(state, R.id.tvConfirm));
        assertEquals(View.VISIBLE, state.findViewById(R.id.tvConfirm).getVisibility());
        click(state, R.id.tvConfirm);
        assertEquals(IdentifyMerchantActivity.class.getName(), next(state).getComponent().getClassName());
    }

    @Test
    public void basicInfoIsCheckedAndKept() {
        merState("13800138000");
        IdentifyMerchantActivity form = step(IdentifyMerchantActivity.class);
        // The form is prefilled from the loaded record, with the area and category parts joined by
        // two tabs each.
        assertEquals("深圳市南山区张伟便利店", text(form, R.id.etMerchantname));
        assertEquals("广东省\t\t深圳市\t\t南山区", text(form, R.id.tvArea));
        assertEquals("民生类\t\t超市、便利店", text(form, R.id.tvMcc));

        // Emptying the contact address makes confirm stop with a toast before any navigation.
        type(form, R.id.etContactAddress, "");
        click(form, R.id.tvConfirm);
        assertEquals("请输入联系地址", lastToast());
        type(form, R.id.etContactAddress, "科技园北路9号");
        click(form, R.id.llEndDate);
        // Accepting the date dialog as it opens sets the end date to today's date as TimeUtil
        // formats it.
        clickText(dialog().getWindow().getDecorView(), "确定");
        assertEquals(TimeUtil.getStringDateShort(), text(form, R.id.tvBusinesslicensenddate));
        click(form, R.id.tvConfirm);
        // Only a passing confirm starts LegalnameActivity, and it writes the edited fields back
        // into the shared record while keeping the untouched category code and city name.
        assertEquals(LegalnameActivity.class.getName(), next(form).getComponent().getClassName());
        assertEquals("科技园北路9号", BaseActivity.merchantDataResponse.getData().getContactaddress());
        assertEquals(TimeUtil.getStringDateShort(), BaseActivity.merchantDataResponse.getData().getBusinesslicensenddate());
        assertEquals("5411", BaseActivity.merchantDataResponse.getData().getMcccode());
        assertEquals("深圳市", BaseActivity.merchantDataResponse.getData().getCityname()); // the kept area keeps its city name
    }

    /** The names the picker dialog lists. */
    static String names(Dialog d) {
        RecyclerView rv = list(d.getWindow().getDecorView());
        // A missing list reads as "[]", the same text as an empty one, so callers can poll before
        // the dialog has built its list.
        return rv == null ? "[]" : rows(rv, R.id.tvAreaName).toString();
    }

    /** Taps the row showing name in the picker dialog, once it is there. */
    static void pick(Dialog d, String name) {
        waitFor(() -> names(d).contains(name));
        RecyclerView rv = list(d.getWindow().getDecorView());
        // rows lists the names in child order, so the name's index in that list is the child to
        // click.
        rv.getChildAt(rows(rv, R.id.tvAreaName).indexOf(name)).performClick();
        settle(100);
    }

    @Test
    public void areaIsPickedProvinceCityCounty() {
        merState("13800138000");
        IdentifyMerchantActivity form = step(IdentifyMerchantActivity.class);
        click(form, R.id.ll_choose_area);
        Dialog d = dialog(DialogChooseArea.class);
        // The first tab lists provinces; picking one loads its cities, and picking a city loads
        // its counties.
        waitFor(() -> names(d).equals("[北京市, 上海市, 广东省, 浙江省]"));
        pick(d, "浙江省");
        pick(d, "宁波市");
        waitFor(() -> names(d).equals("[海曙区, 鄞州区]"));
        pick(d, "鄞州区");
        // Picking a county closes the dialog and fills the area text with all three names.
        assertFalse(d.isShowing());
        assertEquals("浙江省\t\t宁波市\t\t鄞州区", text(form, R.id.tvArea));

        click(form, R.id.tvConfirm);
        // Confirming copies the picked county id, city id and city name into the shared record.
        assertEquals("330212", BaseActivity.merchantDataResponse.getData().getCountyid());
        assertEquals("330200", BaseActivity.merchantDataResponse.getData().getCityid());
        assertEquals("宁波市", BaseActivity.merchantDataResponse.getData().getCityname());
    }

    @Test
    public void failedCityLoadListsNoCitiesOfTheProvincePickedBefore() {
        merState("13800138000");
        IdentifyMerchantActivity form = step(IdentifyMerchantActivity.class);
        click(form, R.id.ll_choose_area);
        Dialog d = dialog(DialogChooseArea.class);
        pick(d, "浙江省");
        waitFor(() -> names(d).contains("宁波市"));
        // Selecting the first tab goes back to the provinces after one province's cities have
        // already been listed.
        views(d.getWindow().getDecorView(), TabLayout.class).get(0).getTabAt(0).select();
        // With the network off, the city request for the newly picked province fails, and the list
        // must come up empty rather than still showing the earlier province's cities.
        offline();
        pick(d, "广东省");
        settle(0);
        assertEquals("[]", names(d));
    }

    @Test
    public void mccIsPickedTypeThenCategory() {
        merState("13800138000");
        IdentifyMerchantActivity form = step(IdentifyMerchantActivity.class);
        click(form, R.id.llChooseMcc);
        Dialog d = dialog(DialogChooseMcc.class);
        // The dialog lists types first; picking one lists its categories, and picking a category
        // closes the dialog.
        pick(d, "餐娱类");
        waitFor(() -> names(d).equals("[餐厅, 酒吧]"));
        pick(d, "酒吧");
        assertFalse(d.isShowing());
        assertEquals("餐娱类\t\t酒吧", text(form, R.id.tvMcc));
        click(form, R.id.tvConfirm);
        // Confirm stores the code that belongs to the picked category.
        assertEquals("5813", BaseActivity.merchantDataResponse.getData().getMcccode());
    }

    @Test
    public void legalRepresentativeIsCheckedAndKept() {
        merState("13800138000");
        LegalnameActivity legal = step(LegalnameActivity.class);
        assertEquals("张伟", text(legal, R.id.tvLegalname));
        // An empty ID number is refused by confirm with a toast.
        type(legal, R.id.tvLegalcertificatenumber, "");
        click(legal, R.id.tvConfirm);
        assertEquals("请输入法人身份证号码", lastToast());
        type(legal, R.id.tvLegalcertificatenumber, "440305199001015678");
        click(legal, R.id.llLegalcertificatebegindate);
        // Accepting the begin-date dialog as it opens sets the begin date to today.
        clickText(dialog().getWindow().getDecorView(), "确定");
        click(legal, R.id.tvConfirm);
        assertEquals(SettleCardActivity.class.getName(), next(legal).getComponent().getClassName());
        assertEquals("440305199001015678", BaseActivity.merchantDataResponse.getData().getLegalcertificatenumber());
        assertEquals(TimeUtil.getStringDateShort(), BaseActivity.merchantDataResponse.getData().getLegalcertificatebegindate());

        type(legal, R.id.tvLegalname, ""); // the back key keeps what is typed, unchecked
        legal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("", BaseActivity.merchantDataResponse.getData().getLegalname());
    }

    /** Runs the search screen the settlement step started for a result and hands the tapped row back. */
    static void search(SettleCardActivity settle, int row, String keyword) {
        // Takes the start-for-result the settlement step recorded, so the caller must have tapped
        // the bank or branch row just before calling this.
        ShadowActivity.IntentForResult started = shadowOf(settle).getNextStartedActivityForResult();
        SearchBankActivity search = open(SearchBankActivity.class, started.intent);
        // A null keyword skips the search, for the branch list that loads from the bank and city
        // passed in the intent.
        if (keyword != null) {
            type(search, R.id.etBankName, keyword);
            click(search, R.id.tvBankStartBtn);
        }
        View box = search.findViewById(R.id.bankRecycle);
        // Waits until the list exists and has more children than row, so the child at position row
        // can be clicked.
        waitFor(() -> list(box) != null && list(box).getChildCount() > row);
        list(box).getChildAt(row).performClick();
        // The search screen's result code and result intent are handed back to the settlement step
        // by hand.
        shadowOf(settle).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void settlementCardIsPickedAndChecked() {
        merState("13800138000");
        SettleCardActivity settle = step(SettleCardActivity.class);
        assertEquals("工商银行深圳市南山区支行", text(settle, R.id.tvSettleBranch));
        click(settle, R.id.ll_settle_bank);
        search(settle, 0, "建设");
        assertEquals("建设银行", text(settle, R.id.tvSettleBank));
        // The branch search starts with the bank just picked and the record's city name as extras.
        click(settle, R.id.ll_settle_branch);
        Intent branch = shadowOf(settle).peekNextStartedActivityForResult().intent;
        assertEquals("建设银行|深圳市", branch.getStringExtra("bankname") + "|" + branch.getStringExtra("cityname"));
        // Taking the first branch in the list sets the branch text.
        search(settle, 0, null);
        assertEquals("建设银行深圳市罗湖区支行", text(settle, R.id.tvSettleBranch));

        type(settle, R.id.rtSettleCardNum, "");
        click(settle, R.id.tvConfirm);
        assertEquals("请输入结算账号", lastToast());
        type(settle, R.id.rtSettleCardNum, "6217000010001234567");
        click(settle, R.id.tvConfirm);
        assertEquals(UploadMerImageActivity.class.getName(), next(settle).getComponent().getClassName());
        // Confirm with an account number stores the picked branch's number and name together with
        // the account.
        assertEquals("105440303001", BaseActivity.merchantDataResponse.getData().getBranchbanknumber());
        assertEquals("建设银行深圳市罗湖区支行", BaseActivity.merchantDataResponse.getData().getBranchbankname());
        assertEquals("6217000010001234567", BaseActivity.merchantDataResponse.getData().getSettlementbankaccount());
    }

    @Test
    public void branchPickedBeforeLeavingByBackKeepsItsNumber() {
        merState("13800138000");
        SettleCardActivity settle = step(SettleCardActivity.class);
        click(settle, R.id.ll_settle_branch);
        search(settle, 0, null);
        // Leaving through the back step and then building the step again shows the branch picked
        // before, so the pick was written into the shared record on the way out.
        click(settle, R.id.tvBackStep);
        SettleCardActivity again = step(SettleCardActivity.class);
        assertEquals("工商银行深圳市罗湖区支行", text(again, R.id.tvSettleBranch));
        click(again, R.id.tvConfirm);
        // The stored number belongs to the picked branch, not to the branch the record held when
        // it was first loaded.
        assertEquals("102440303001", BaseActivity.merchantDataResponse.getData().getBranchbanknumber());
    }

    @Test
    public void bankIsSearchedByKeyword() {
        loginAs("13800138000");
        SearchBankActivity search = step(SearchBankActivity.class);
        // Searching with an empty keyword is refused with a toast.
        click(search, R.id.tvBankStartBtn);
        assertEquals("请输入银行关键字", lastToast());
        type(search, R.id.etBankName, "银行");
        click(search, R.id.tvBankStartBtn);
        View box = search.findViewById(R.id.bankRecycle);
        // The broad keyword lists seven banks; the same RecyclerView is then reused for the
        // narrower keyword.
        waitFor(() -> list(box) != null && list(box).getAdapter().getItemCount() == 7);
        RecyclerView rv = list(box);
        type(search, R.id.etBankName, "招商");
        click(search, R.id.tvBankStartBtn);
        waitFor(() -> rows(rv, R.id.tvBankName).toString().equals("[招商银行]"));
        rv.getChildAt(0).performClick();
        // Tapping a bank finishes the screen with RESULT_OK and the bank name as an extra.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("招商银行", shadowOf(search).getResultIntent().getStringExtra("bankName"));
        assertTrue(search.isFinishing());
    }

    static SearchBankActivity branches() {
        loginAs("13800138000");
        // The bankname and cityname extras put the search screen in branch mode, so it lists that
        // bank's branches in that city as soon as it starts.
        Intent intent = new Intent(App.getApp(), SearchBankActivity.class).putExtra("bankname", "工商银行").putExtra("cityname", "深圳市");
        SearchBankActivity search = Robolectric.buildActivity(SearchBankActivity.class, intent).setup().get();
        waitFor(() -> list(search.findViewById(R.id.bankRecycle)) != null);
        return search;
    }

    /** The branch names shown after filtering by query. */
    static String filter(SearchBankActivity search, String query) {
        type(search, R.id.etBankName, query);
        click(search, R.id.tvBankStartBtn);
        RecyclerView rv = list(search.findViewById(R.id.bankRecycle));
        // A missing list reads as "[]", the same text as no matches.
        return rv == null ? "[]" : rows(rv, R.id.tvBankName).toString();
    }

    @Test
    public void branchIsPickedFromTheCityBranchesOfTheBank() {
        SearchBankActivity search = branches();
        // An empty query lists every branch.
        assertEquals("[工商银行深圳市罗湖区支行, 工商银行深圳市南山区支行]", filter(search, ""));
        assertEquals("[工商银行深圳市南山区支行]", filter(search, "n")); // one letter: threw before the mend
        RecyclerView rv = list(search.findViewById(R.id.bankRecycle));
        rv.getChildAt(0).performClick();
        Intent picked = shadowOf(search).getResultIntent();
        // The result carries both the branch name and its bank code.
        assertEquals("工商银行深圳市南山区支行|102440305001", picked.getStringExtra("bankName") + "|" + picked.getStringExtra("bankCode"));
    }

    @Test
    public void uploadSubmitsTheRecordAndTheServerKeepsIt() {
        merState("13800138000");
        SettleCardActivity settle = step(SettleCardActivity.class);
        // A distinct account number and holder name are typed so that any swap between the two
        // shows up when the stored record is read back.
        type(settle, R.id.rtSettleCardNum, "6217000010009876543");
        type(settle, R.id.rtSettleName, "张小伟");
        click(settle, R.id.tvConfirm);
        UploadMerImageActivity upload = open(UploadMerImageActivity.class, next(settle));
        // Submitting asks for confirmation first.
        click(upload, R.id.tvConfirm);
        Dialog tip = dialog();
        assertTrue(shown(tip).contains("已确认信息填写正确，提交审核"));
        // the server's five pictures stand in for slots not shot again once they are downloaded
        waitFor(() -> {
            tip.findViewById(R.id.note_comfirm).performClick();
            return started(upload, MerStateActivity.class);
        });
        Intent back = next(upload);
        // Going back to the status screen uses CLEAR_TOP alone, with no new-task flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        MerStateActivity state = open(MerStateActivity.class, back);
        waitFor(() -> text(state, R.id.tvStateMsg).equals("商户资料已提交，正在审核中"));
        // Once the record is under review, the status screen hides its confirm button.
        assertEquals(View.INVISIBLE, state.findViewById(R.id.tvConfirm).getVisibility());
        SettleCardActivity stored = step(SettleCardActivity.class); // shows the record the server now holds
        assertEquals("6217000010009876543", text(stored, R.id.rtSettleCardNum)); // the two were swapped before the mend
        assertEquals("张小伟", text(stored, R.id.rtSettleName));
    }

    // ---- rules ----

    @Test
    public void uploadAsksForEachMissingPhotoInTurn() {
        merState("13900139001"); // no pictures on the server
        UploadMerImageActivity upload = step(UploadMerImageActivity.class);
        // The prompts follow the slot order of photo types 1 to 5.
        String[] asks = {"请上传法人身份证正面", "请上传法人身份证反面", "请上传门头照", "请上传营业执照副本", "请上传银行卡正面照"};
        // Each round confirms, reads the toast for the first empty slot and then fills that slot,
        // so the next round asks for the next one.
        for (int type = 1; type <= 5; type++) {
            click(upload, R.id.tvConfirm);
            dialog().findViewById(R.id.note_comfirm).performClick();
            assertEquals(asks[type - 1], lastToast());
            photoTaken(type);
        }
        click(upload, R.id.tvConfirm);
        dialog().findViewById(R.id.note_comfirm).performClick();
        waitFor(() -> "商户资料不完整，请补充后提交".equals(lastToast())); // the photos pass; the empty record is refused
    }

    @Test
    public void branchFilterRules() {
        SearchBankActivity search = branches();
        assertEquals("[工商银行深圳市罗湖区支行]", filter(search, "l")); // one letter: a syllable's first letter
        assertEquals("[工商银行深圳市罗湖区支行, 工商银行深圳市南山区支行]", filter(search, "s")); // once each, though several syllables start with s
        assertEquals("[工商银行深圳市南山区支行]", filter(search, "nsq")); // under 6: first letters
        assertEquals("[工商银行深圳市罗湖区支行]", filter(search, "luohuqu")); // 6 and more: full spelling
        assertEquals("[工商银行深圳市南山区支行]", filter(search, "南山")); // Chinese text
        // A letter that starts no syllable of either branch name matches nothing.
        assertEquals("[]", filter(search, "x"));
        assertEquals("[]", filter(search, "n(")); // regex characters are plain text, in each kind of query
        assertEquals("[]", filter(search, "luohu("));
        assertEquals("[]", filter(search, "("));
        // Clearing the query restores the full list after an empty result.
        assertEquals("[工商银行深圳市罗湖区支行, 工商银行深圳市南山区支行]", filter(search, ""));
    }

    @Test
    public void livenessFailuresShowTheirMessage() {
        ShenfenIdentifyActivity a = cardsRead();
        // Each code is delivered as the liveness result with no data and mapped to a toast, while
        // the face result text stays at its start value throughout.
        int[] codes = {Activity.RESULT_CANCELED, 9, 13};
        String[] toasts = {"活体检测已取消", "检测超时，请重试", "检测超时，请重试"}; // 13 has no message
        for (int i = 0; i < codes.length; i++) {
            View face = a.findViewById(R.id.face_identify);
            waitFor(() -> {
                face.performClick();
                return shadowOf(a).peekNextStartedActivityForResult() != null;
            });
            // The recorded intent is taken and answered directly, without opening the liveness
            // screen.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, codes[i], null);
            assertEquals(toasts[i], lastToast());
        }
        assertEquals("点击开始", text(a, R.id.identify_result));
    }
}
