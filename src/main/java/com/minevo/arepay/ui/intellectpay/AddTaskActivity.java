/*
 * Runs a screen that sets up a card repayment plan: it shows a chosen credit card and debit card,
 * lets the user pick repayment days on a calendar grid, enter an amount and pick a trading area,
 * then asks the server for a plan preview. Cards arrive in the launching intent or come back from
 * CardListActivity through onActivityResult, and the repayment days, area list and preview each
 * come from a separate HttpUtils POST. The card beans and the list of calendar cells are static,
 * so every instance of this screen shares them. Picker results collect in the fields repaydate and
 * tradeareacode, which onClick checks before previewTask sends them; choosing a different credit
 * card clears that state and forces the days to be fetched again. A successful preview opens
 * PreviewPlanActivity with the inputs and the parsed reply.
 */
package com.minevo.arepay.ui.intellectpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.glide.GlideUtils;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.CardDataResponse;
import com.minevo.arepay.response.ProviceCityReponse;
import com.minevo.arepay.response.TaskResponse;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.ui.intellectpay.adapter.PayDateAdapter3;
import com.minevo.arepay.ui.intellectpay.datepick.PayDateDialog3;
import com.minevo.arepay.ui.quickpay.ProviceCityDialog;
import com.minevo.arepay.utils.CashierInputFilter;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.DateUtils;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.Watermark;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Clicks on the five views registered in onSetListener all arrive in onClick; the calendar grid is
 * built inside the success callback of the GetRepayDate request.
 */
public class AddTaskActivity extends BaseActivity {

    @Inject(R.id.llChooseCredit)
    LinearLayout llChooseCredit;
    @Inject(R.id.title_card_type)
    TextView titlCardtype;
    @Inject(R.id.btnCommit)
    TextView btnCommit;
    @Inject(R.id.tvCreditName)
    TextView tvCreditName;
    @Inject(R.id.ivCardLogo)
    ImageView ivCardLogo;
    @Inject(R.id.tvBankName)
    TextView tvBankName;
    @Inject(R.id.tvCardNum)
    TextView tvCardNum;

    @Inject(R.id.tvBillDay)
    TextView tvBillDay;
    @Inject(R.id.tvRepDay)
    TextView tvRepDay;
    /**
     * Amount input; afterOnCreate attaches the filters array to it, and its trimmed text is sent
     * as the money parameter.
     */
    @Inject(R.id.tvMoney)
    EditText tvMoney;
    @Inject(R.id.llAreaCode)
    LinearLayout llAreaCode;
    @Inject(R.id.tvAreaCode)
    TextView tvAreaCode;
    @Inject(R.id.llPayDate)
    LinearLayout llPayDate;
    @Inject(R.id.tvTaskNum)
    TextView tvTaskNum;
    @Inject(R.id.ll_choose_debit)
    LinearLayout llChooseDebit;
    @Inject(R.id.tv_name_debit)
    TextView tvNameDebit;
    @Inject(R.id.tvCardType)
    TextView tvCardType;
    @Inject(R.id.tvNote)
    TextView tvNote;

    /**
     * Static, so the chosen credit card is shared by every instance and outlives this one;
     * onGetIntent overwrites it on each launch. Null means no card yet, which blocks both the day
     * fetch and commit.
     */
    private static CardDataResponse.DataBean creditData;//贷记卡
    /**
     * Chosen debit card, static like creditData; commit is refused while it is null.
     */
    private static CardDataResponse.DataBean debittData;//借记卡
    /**
     * Filter array given to tvMoney in afterOnCreate.
     */
    InputFilter[] filters = {new CashierInputFilter()};

    /**
     * True until a calendar has been built for the current credit card; getRepayDate fetches only
     * while it is true, and choosing a different credit card sets it back to true.
     */
    private boolean isNeedGetRepday = true;
    //获取还款日
    private static List<PayDateBean3> payDateBean3List = new ArrayList<>();
    /**
     * Days last picked in the dialog; kept so a credit-card change can clear them.
     */
    private List<String> repdayList = null;
    /**
     * Parsed PreviewPlan reply; set back to null when its status is not "00".
     */
    TaskResponse taskResponse = null;

    //还款日dialog
    PayDateDialog3 payDateDialog3 = null;
    /**
     * Adapter over payDateBean3List made after each complete build; payDateDialog3 is created with
     * whichever adapter exists at that moment, so the dialog must be reset to null for a new
     * adapter to be shown.
     */
    PayDateAdapter3 payDateAdapter3 = null;
    //1 账单预约，其他 快速账单
    String payType = "";
    //成功之后 填写的内容
    String memberid = "";
    /**
     * Empty until an area is picked; onClick refuses to commit while it is empty.
     */
    String tradeareacode = "";
    /**
     * Picked days joined by '|' through listToString; empty means no days picked yet.
     */
    String repaydate = "";
    String repaytaskid = "";

    @Override
    protected void onGetIntent(Intent intent) {
        try {
            payType = intent.getStringExtra("payType");
            creditData = (CardDataResponse.DataBean) intent.getSerializableExtra("credittData");
            debittData = (CardDataResponse.DataBean) intent.getSerializableExtra("debittData");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_add_task);
        Watermark.getInstance().show(this, Constant.getWatermark());
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Filters go on before any text is typed, so every edit of the amount passes through
        // CashierInputFilter.
        tvMoney.setFilters(filters);
        // Only the exact string "1" selects the appointment title and note; null, empty or any
        // other value gets the quick-bill wording.
        if ("1".equals(payType)) {
            titlCardtype.setText("账单预约");
            tvNote.setText(getString(R.string.note_yuyue));
        } else {
            titlCardtype.setText("快速账单");
            tvNote.setText(getString(R.string.note_kuaisu));
        }
        // Fill both card areas from whatever onGetIntent stored; a null card is caught inside each
        // method and leaves its views as they were.
        setCreditData();
        setDebitData();

        // The area list is requested up front so it is usually ready when the picker opens;
        // showProviceCityDialog asks again only if it is still empty.
        getProvinceAndCity();
    }


    /**
     * Writes the credit-card views from creditData. With a null card the first line throws, the
     * exception is printed and no view changes, which is why the result handler checks for null
     * before calling it.
     */
    private void setCreditData() {
        try {
            tvBankName.setText(creditData.getBankname());
            tvCardNum.setText(CommonUtil.getCardString(creditData.getBankcardnumber()));
            // Bill and repayment days are the bean's raw strings placed into the monthly label.
            tvBillDay.setText(String.format("账单日：每月%s日", creditData.getBillday()));
            tvRepDay.setText(String.format("还款日：每月%s日", creditData.getRepayday()));

            tvCreditName.setText(Constant.getShowName(creditData.getBankname(), creditData.getBankcardnumber()));
            GlideUtils.showImgNoGlideCache(this, creditData.getBankicon(), ivCardLogo, R.mipmap.icon_default_credit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the debit card's display name is shown; a null debittData is caught and printed.
     */
    private void setDebitData() {
        try {
            tvNameDebit.setText(Constant.getShowName(debittData.getBankname(), debittData.getBankcardnumber()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetListener() {
        // All five targets route to onClick, which switches on the view id.
        llChooseCredit.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        llAreaCode.setOnClickListener(this);
        llPayDate.setOnClickListener(this);
        llChooseDebit.setOnClickListener(this);
    }

    /**
     * Handles the two card pickers started in onClick: request 100 returns a credit card and
     * request 200 a debit card, both under the key_quick extra. Any result other than RESULT_OK,
     * such as a cancelled picker, changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                // requireNonNull throws if the picker finished with RESULT_OK but no Intent.
                CardDataResponse.DataBean creditDataNew = (CardDataResponse.DataBean) Objects.requireNonNull(data).getSerializableExtra("key_quick");

                // 判断是否是首次操作
                if (creditData == null) {
                    // First credit card: nothing tied to a card exists yet, so it is only stored
                    // and shown; isNeedGetRepday is still true from its initial value.
                    creditData = creditDataNew;
                    if (creditData != null) {
                        setCreditData();
                    }
                } else {
                    //判断从选择卡页面回来的 卡是否是当前的卡
                    if (!creditData.getBankcardnumber().equals(creditDataNew.getBankcardnumber())) {
                        //获取新卡的还款日
                        isNeedGetRepday = true;
                        // A different card number makes everything tied to the old card stale.
                        // Picking the same card again keeps the days, amount and area.
                        creditData = creditDataNew;
                        setCreditData();

                        // Visible fields and their backing values are cleared together so
                        // onClick's checks match what the screen shows; the area and amount are
                        // reset too, not only the days.
                        tvTaskNum.setText(null);
                        tvMoney.setText(null);
                        tvAreaCode.setText(null);
                        // Dropping the dialog makes showPayDateDialog build a new one with the
                        // adapter from the next fetch; keeping it would reshow the old card's
                        // calendar.
                        payDateDialog3 = null;
                        tradeareacode = "";
                        repaydate = "";
                        repaytaskid = "";
                        if (repdayList != null) {
                            repdayList.clear();
                        }
                    }
                }
            } else if (requestCode == 200) {
                // A debit change needs no reset, since no other input depends on it. A null result
                // leaves debittData null while the old name stays on screen, so commit asks for a
                // debit card again.
                debittData = (CardDataResponse.DataBean) Objects.requireNonNull(data).getSerializableExtra("key_quick");
                if (debittData != null) {
                    setDebitData();
                }
            }
        }
    }

    /**
     * Dispatches by view id; ids not listed get only the base class handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llChooseCredit:
                Intent intent = new Intent(this, CardListActivity.class);
                // The card list is sent key_quick "2" for the credit picker and "1" for the debit
                // picker; the choice returns under request code 100 or 200.
                intent.putExtra("key_quick", "2");
                startActivityForResult(intent, 100);
                break;
            case R.id.btnCommit:
                //获取数据
                //获取金额
                String amount = tvMoney.getText().toString().trim();
                // Checks run in a fixed order and stop at the first failure with a toast: credit
                // card, debit card, repayment days, amount, area. The amount is only checked for
                // emptiness here; its format is shaped only by the filter on tvMoney.
                if (creditData == null) {
                    showToast("请选择信用卡");
                    return;
                }
                if (debittData == null) {
                    showToast("请选择储蓄卡");
                    return;
                }
                if (CommonUtil.isEmpty(repaydate)) {
                    showToast("请选择还款日");
                    return;
                }

                if (CommonUtil.isEmpty(amount)) {
                    showToast("请输入金额");
                    return;
                }

                if (CommonUtil.isEmpty(tradeareacode)) {
                    showToast("请选择交易地区");
                    return;
                }

                // payType goes out as the trade type, and the debit card number becomes the
                // gathering card.
                previewTask(creditData.getBankcardnumber(), amount, repaydate, tradeareacode, payType, debittData.getBankcardnumber());
                break;
            case R.id.llAreaCode:
                showProviceCityDialog();
                break;
            case R.id.llPayDate:
                getRepayDate();
                break;
            case R.id.ll_choose_debit:
                Intent intent2 = new Intent(this, CardListActivity.class);
                intent2.putExtra("key_quick", "1");
                startActivityForResult(intent2, 200);
                break;
        }
    }


    /**
     * Sends PreviewPlan and, on status "00", opens PreviewPlanActivity. The parameters repaydate
     * and tradeareacode shadow the fields of the same name; the callbacks below read these
     * parameters, which hold the values onClick passed in.
     */
    private void previewTask(String bankCardNumber, String money, String repaydate, String tradeareacode, String tradeType, String gatheringCardNumber) {
        //预览任务
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // memberid is read from the saved login data at call time; if that data is missing this
        // line throws before any request is sent.
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        params.add("bankcardnumber", bankCardNumber);
        params.add("money", money);
        params.add("repaydate", repaydate);
        params.add("tradeareacode", tradeareacode);
        params.add("tradetype", tradeType);
        params.add("gatheringbankcardnumber", gatheringCardNumber);

        // The loader stays up until the reply is handled; both the success and the non-"00" branch
        // dismiss it.
        showLoading("计划生成中", this);

        // This is the only request in the class that calls setActivity.
        HttpUtils.getInstance().method("PreviewPlan")
                .params(params)
                .setActivity(this)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onHttpSuccess(String msg) {
                        super.onHttpSuccess(msg);
                        try {

                            // Parsing and navigation are posted through btnCommit with a 500 ms
                            // delay, so they run on the UI thread after that pause.
                            btnCommit.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //解析结果
                                    taskResponse = GsonUtil.GsonToBean(msg, TaskResponse.class);
                                    // Only status "00" counts as success; any other status
                                    // dismisses the loader, clears taskResponse and does nothing
                                    // more.
                                    if ("00".equals(taskResponse.getStatus())) {

                                        // The loader text switches to a success message for
                                        // another 500 ms, so about one second passes between the
                                        // reply and opening the preview.
                                        showLoading("成功", AddTaskActivity.this);
                                        btnCommit.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoading();
                                                //进行跳转

                                                PreviewPlanBuilder builder = new PreviewPlanBuilder();
                                                // The builder carries the inputs that produced this
                                                // plan; it and taskResponse go into the Intent as
                                                // extras, which requires both types to be
                                                // Serializable or Parcelable.
                                                builder.setBankcardnumber(creditData.getBankcardnumber());
                                                builder.setDebitcardnumber(debittData.getBankcardnumber());
                                                builder.setDebitcardName(debittData.getBankname());
                                                builder.setRepaydate(repaydate);
                                                builder.setMoney(money);
                                                builder.setPayType(payType);
                                                builder.setTradeareacode(tradeareacode);

                                                Intent intent = new Intent(AddTaskActivity.this, PreviewPlanActivity.class);
                                                // Extras are put under the keys plandata and
                                                // taskResponse.
                                                intent.putExtra("plandata", builder);
                                                intent.putExtra("taskResponse", taskResponse);
                                                startActivity(intent);
                                            }
                                        }, 500);

                                    } else {
                                        dismissLoading();
                                        taskResponse = null;
                                    }
                                }
                            }, 500);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    /**
     * Opens the repayment-day picker. While isNeedGetRepday is false it reshows the built
     * calendar; otherwise it fetches the available days for the credit card and fills
     * payDateBean3List as a grid: a month header, blanks to align the first weekday, greyed days
     * before the first available day, clickable days, greyed days to month end, and, when the days
     * cross into the next month, a second header and grid.
     */
    private void getRepayDate() {
        // Without a credit card there is no card number to ask with.
        if (creditData == null) {
            showToast("请先选择信用卡");
            return;
        }
        if (!isNeedGetRepday) {
            showPayDateDialog();
        } else {
            // The static list is emptied before the request so cells from an earlier card or
            // attempt are not kept; cells are appended only on the success path.
            payDateBean3List.clear();
            HttpUtils.RequestParam param = new HttpUtils.RequestParam();
            // This endpoint is sent the key memberID with capital letters, while the other
            // requests send memberid.
            param.add("memberID", Objects.requireNonNull(SPHelper.getLoginData()).getData().getMemberid());
            param.add("bankcardnumber", creditData.getBankcardnumber());
            showLoading("正在获取中", this);

            HttpUtils.getInstance().method("GetRepayDate").params(param)
                    .executePost(new HttpUtils.HttpListener() {
                        @Override
                        public void onHttpSuccess(String msg) {
                            super.onHttpSuccess(msg);
                            // The loader is dismissed as soon as any reply arrives, before the
                            // status is checked.
                            dismissLoading();
                            try {
                                DateBean datebean = GsonUtil.GsonToBean(msg, DateBean.class);
                                // On a non-"00" status nothing is built and isNeedGetRepday stays
                                // true, so the next tap fetches again.
                                if ("00".equals(datebean.getStatus())) {
                                    List<String> repayDateList = datebean.getData().getRepaydate();
                                    // An empty list returns without a dialog and leaves
                                    // isNeedGetRepday true.
                                    if (repayDateList.size() == 0) return;

                                    // Entries are treated as ordered yyyy-MM-dd dates: the first
                                    // gives the first available day and the last gives the last
                                    // one.
                                    String startDate = repayDateList.get(0);
                                    // The day number is the text after the last '-', so an entry
                                    // ending in -08 gives 8.
                                    int monthDay = Integer.parseInt(startDate.substring(startDate.lastIndexOf("-") + 1));
                                    final String lastTime = repayDateList.get(repayDateList.size() - 1);
                                    // The last entry is cut at the index found in startDate, which
                                    // lands after its last '-' only when both entries share the
                                    // same layout, such as yyyy-MM-dd.
                                    int monthLastDay = Integer.parseInt(lastTime.substring(startDate.lastIndexOf("-") + 1));

                                    //yyyy-MM
                                    String showMonthYear = startDate.substring(0, startDate.lastIndexOf("-"));

                                    // The first cell is a header holding the yyyy-MM text; it is
                                    // flagged as a month header and is not clickable.
                                    PayDateBean3 dateBean3Begin = new PayDateBean3();
                                    dateBean3Begin.setPaydate(showMonthYear);
                                    dateBean3Begin.setSelected(false);
                                    dateBean3Begin.setClickAble(false);
                                    dateBean3Begin.setBillDay(false);
                                    dateBean3Begin.setRepayDay(false);
                                    dateBean3Begin.setToday(false);
                                    dateBean3Begin.setMonthYear(true);
                                    payDateBean3List.add(dateBean3Begin);

                                    // Current year and month in the same yyyy-MM form as
                                    // showMonthYear, so the two compare as plain strings.
                                    String nowYearMonth = CommonUtil.getCurrentDate("yyyy-MM");
                                    int startDay = 0;
                                    int daysInMonth = 0;
                                    String weekDay = null;
                                    // The first available day decides the layout: the current
                                    // month if it falls in it, otherwise the next month. A first
                                    // entry two or more months ahead would still get next month's
                                    // weekday and length.
                                    if (showMonthYear.equals(nowYearMonth)) {
                                        //本月
                                        weekDay = DateUtils.getFirstDayWeekInMonth();
                                        // startDay receives today's day of month. It is set only
                                        // for the current month; otherwise it stays 0 so that no
                                        // cell is marked as today.
                                        daysInMonth = DateUtils.getCurrentMonthDay();
                                        startDay = DateUtils.getCurrentDayInMonth();
                                    } else {
                                        //下月
                                        weekDay = DateUtils.getFirstDayWeekInNextMonth();
                                        daysInMonth = DateUtils.getNextMonthDay();
                                    }

                                    // The weekday name of the first of the month sets space:
                                    // Monday (周一) gives 0 and Saturday (周六) gives 5. Sunday (周日)
                                    // matches no case, so space stays -1.
                                    int space = -1;
                                    switch (weekDay) {
                                        case "周一":
                                            space = 0;
                                            break;
                                        case "周二":
                                            space = 1;
                                            break;
                                        case "周三":
                                            space = 2;
                                            break;
                                        case "周四":
                                            space = 3;
                                            break;
                                        case "周五":
                                            space = 4;
                                            break;
                                        case "周六":
                                            space = 5;
                                            break;
                                    }

                                    // For the six matched names blankCount is space + 1, so Monday
                                    // gives one blank and Saturday six. With space -1 it stays -1
                                    // and the fill loop below runs zero times, placing day 1 in
                                    // the first cell after the header.
                                    int blankCount = -1;
                                    switch (space) {
                                        case 0:
                                            blankCount = 1;
                                            break;
                                        case 1:
                                            blankCount = 2;
                                            break;
                                        case 2:
                                            blankCount = 3;
                                            break;
                                        case 3:
                                            blankCount = 4;
                                            break;
                                        case 4:
                                            blankCount = 5;
                                            break;
                                        case 5:
                                            blankCount = 6;
                                            break;
                                    }

                                    //填充空的日期
                                    for (int x = 0; x < blankCount; x++) {
                                        // Blank cells have an empty date and every flag false, so
                                        // they only take up a position.
                                        PayDateBean3 dateBean3 = new PayDateBean3();
                                        dateBean3.setPaydate("");
                                        dateBean3.setSelected(false);
                                        dateBean3.setClickAble(false);
                                        dateBean3.setBillDay(false);
                                        dateBean3.setRepayDay(false);
                                        dateBean3.setToday(false);
                                        dateBean3.setMonthYear(false);

                                        payDateBean3List.add(dateBean3);
                                    }

                                    // Bill and repayment days arrive as strings; a non-numeric
                                    // value throws here, and the catch below drops the whole build
                                    // without showing a dialog.
                                    int billDay = Integer.parseInt(datebean.getData().getBillday());
                                    int repayDay = Integer.parseInt(datebean.getData().getRepayday());

                                    //展示置灰掉的日期
                                    for (int x = 1; x < monthDay; x++) {
                                        // Days from 1 up to the day before the first available one
                                        // are shown greyed, zero-padded to two digits. Example: a
                                        // first entry ending -18 gives greyed days 1 to 17. In
                                        // these cells the bill day and today are flagged, the
                                        // repayment day is not.
                                        PayDateBean3 dateBean3 = new PayDateBean3();
                                        dateBean3.setPaydate(showMonthYear + "-" + (x <= 9 ? "0" + x : x));
                                        dateBean3.setSelected(false);
                                        dateBean3.setClickAble(false);
                                        dateBean3.setBillDay(false);
                                        dateBean3.setRepayDay(false);
                                        dateBean3.setToday(false);
                                        dateBean3.setMonthYear(false);

                                        //计算账单日和今天
                                        if (showMonthYear.equals(nowYearMonth) && x == startDay) {
                                            //本月 今天
                                            dateBean3.setToday(true);
                                        }
                                        if (x == billDay) {
                                            //账单
                                            dateBean3.setBillDay(true);
                                        }

                                        if (x == startDay) {
                                            dateBean3.setToday(true);
                                        }
                                        payDateBean3List.add(dateBean3);

                                    }

                                    // Same-month case, such as days 18 to 25. The server entries
                                    // themselves become the clickable cells in list order, so a
                                    // day missing from the list gets no cell at all rather than a
                                    // greyed one.
                                    if (monthDay <= monthLastDay) {

                                        for (int i = 0; i < repayDateList.size(); i++) {
                                            PayDateBean3 dateBean3 = new PayDateBean3();
                                            dateBean3.setPaydate(repayDateList.get(i));
                                            dateBean3.setSelected(false);
                                            dateBean3.setBillDay(false);
                                            dateBean3.setRepayDay(false);
                                            dateBean3.setToday(false);
                                            dateBean3.setMonthYear(false);

                                            //查看当前日期 在这个月是否是账单日和还款日

                                            int inMonthDay = Integer.parseInt(repayDateList.get(i).substring(repayDateList.get(i).lastIndexOf("-") + 1));
                                            // Flags compare only the day number, so the bill and
                                            // repayment days are marked in whichever month the
                                            // entry falls.
                                            if (billDay == inMonthDay) {
                                                dateBean3.setBillDay(true);
                                            }

                                            if (repayDay == inMonthDay) {
                                                dateBean3.setRepayDay(true);
                                            }

                                            if (startDay == inMonthDay) {
                                                dateBean3.setToday(true);
                                            }

                                            //可选日期能够点击
                                            dateBean3.setClickAble(true);
                                            payDateBean3List.add(dateBean3);
                                        }

                                        //最后可选日期之后到月末
                                        if (monthLastDay < daysInMonth) {
                                            // With days 18 to 25 in a 31-day month, days 26 to 31
                                            // are appended greyed.
                                            for (int k1 = monthLastDay + 1; k1 <= daysInMonth; k1++) {
                                                PayDateBean3 dateBean3 = new PayDateBean3();
                                                dateBean3.setPaydate(showMonthYear + "-" + (k1 <= 9 ? "0" + k1 : k1));
                                                dateBean3.setSelected(false);
                                                dateBean3.setClickAble(false);
                                                dateBean3.setBillDay(false);
                                                dateBean3.setRepayDay(false);
                                                dateBean3.setMonthYear(false);
                                                payDateBean3List.add(dateBean3);
                                            }
                                        }
                                    } else {
                                        //跨月重新计算添加日期

                                        String startYearMonth2 = lastTime.substring(0, lastTime.lastIndexOf("-"));
                                        // Cross-month case, reached when the last day number is
                                        // smaller than the first, for example first -28 and last
                                        // -05. currentMonthDay is the length returned by
                                        // getNextMonthDay and sizes the second grid, while
                                        // daysInMonth sizes the first.
                                        int currentMonthDay = DateUtils.getNextMonthDay();

                                        // Every day from the first available one to the month end
                                        // is made clickable, taken from the day range rather than
                                        // the server list. With first day 28 in a 30-day month
                                        // this adds 28, 29 and 30.
                                        for (int j = monthDay; j <= daysInMonth; j++) {
                                            PayDateBean3 dateBean3 = new PayDateBean3();
                                            String showDate = showMonthYear + "-" + (j <= 9 ? "0" + (j) : j);
                                            dateBean3.setPaydate(showDate);
                                            dateBean3.setSelected(false);
                                            dateBean3.setClickAble(true);
                                            dateBean3.setBillDay(false);
                                            dateBean3.setRepayDay(false);
                                            dateBean3.setToday(false);
                                            dateBean3.setMonthYear(false);

                                            //计算账单日和还款日日期
                                            int inMonthDay = Integer.parseInt(showDate.substring(showDate.lastIndexOf("-") + 1));

                                            if (billDay == inMonthDay) {
                                                dateBean3.setBillDay(true);
                                            }

                                            if (repayDay == inMonthDay) {
                                                dateBean3.setRepayDay(true);
                                            }

                                            if (startDay == inMonthDay) {
                                                dateBean3.setToday(true);
                                            }

                                            payDateBean3List.add(dateBean3);
                                        }


                                        //显示下月月份
                                        PayDateBean3 dateBean3Begin2 = new PayDateBean3();
                                        // The second header carries the yyyy-MM of the last entry.
                                        dateBean3Begin2.setPaydate(startYearMonth2);
                                        dateBean3Begin2.setSelected(false);
                                        dateBean3Begin2.setClickAble(false);
                                        dateBean3Begin2.setBillDay(false);
                                        dateBean3Begin2.setRepayDay(false);
                                        dateBean3Begin2.setToday(false);
                                        dateBean3Begin2.setMonthYear(true);
                                        payDateBean3List.add(dateBean3Begin2);

                                        //获取下月第一天是周几
                                        String weekDay2 = DateUtils.getFirstDayWeekInNextMonth();
                                        // Same weekday lookup as above, always using
                                        // getFirstDayWeekInNextMonth regardless of the months in
                                        // the list; Sunday again gives no blanks.
                                        int space2 = -1;
                                        switch (weekDay2) {
                                            case "周一":
                                                space2 = 0;
                                                break;
                                            case "周二":
                                                space2 = 1;
                                                break;
                                            case "周三":
                                                space2 = 2;
                                                break;
                                            case "周四":
                                                space2 = 3;
                                                break;
                                            case "周五":
                                                space2 = 4;
                                                break;
                                            case "周六":
                                                space2 = 5;
                                                break;
                                        }

                                        int blankCount2 = -1;
                                        switch (space2) {
                                            case 0:
                                                blankCount2 = 1;
                                                break;
                                            case 1:
                                                blankCount2 = 2;
                                                break;
                                            case 2:
                                                blankCount2 = 3;
                                                break;
                                            case 3:
                                                blankCount2 = 4;
                                                break;
                                            case 4:
                                                blankCount2 = 5;
                                                break;
                                            case 5:
                                                blankCount2 = 6;
                                                break;
                                        }

                                        //填充空的日期
                                        for (int x = 0; x < blankCount2; x++) {
                                            PayDateBean3 dateBean3 = new PayDateBean3();
                                            dateBean3.setPaydate("");
                                            dateBean3.setSelected(false);
                                            dateBean3.setClickAble(false);
                                            dateBean3.setBillDay(false);
                                            dateBean3.setRepayDay(false);
                                            dateBean3.setToday(false);
                                            dateBean3.setMonthYear(false);
                                            payDateBean3List.add(dateBean3);
                                        }

                                        // Days 1 through the last available day of the second
                                        // month are all clickable; a last entry of -05 gives 1 to
                                        // 5.
                                        for (int j2 = 1; j2 <= monthLastDay; j2++) {
                                            PayDateBean3 dateBean3 = new PayDateBean3();
                                            final String tempDate = startYearMonth2 + "-" + (j2 <= 9 ? "0" + (j2) : j2);
                                            dateBean3.setPaydate(tempDate);
                                            dateBean3.setSelected(false);
                                            dateBean3.setClickAble(true);
                                            dateBean3.setBillDay(false);
                                            dateBean3.setRepayDay(false);
                                            dateBean3.setToday(false);
                                            dateBean3.setMonthYear(false);

                                            //计算账单日和还款日日期
                                            int inMonthDay = Integer.parseInt(tempDate.substring(tempDate.lastIndexOf("-") + 1));

                                            // Bill and repayment days are parsed again from the
                                            // reply strings and give the same numbers as billDay
                                            // and repayDay above.
                                            if (Integer.parseInt(datebean.getData().getBillday()) == inMonthDay) {
                                                dateBean3.setBillDay(true);
                                            }

                                            if (Integer.parseInt(datebean.getData().getRepayday()) == inMonthDay) {
                                                dateBean3.setRepayDay(true);
                                            }

                                            if (startDay == inMonthDay) {
                                                dateBean3.setToday(true);
                                            }

                                            payDateBean3List.add(dateBean3);
                                        }

                                        // The rest of the second month, up to currentMonthDay, is
                                        // appended greyed.
                                        if (monthLastDay < currentMonthDay) {
                                            for (int k1 = monthLastDay + 1; k1 <= currentMonthDay; k1++) {
                                                PayDateBean3 dateBean3 = new PayDateBean3();
                                                dateBean3.setPaydate(startYearMonth2 + "-" + (k1 <= 9 ? "0" + k1 : k1));
                                                dateBean3.setSelected(false);
                                                dateBean3.setClickAble(false);
                                                dateBean3.setBillDay(false);
                                                dateBean3.setRepayDay(false);
                                                dateBean3.setMonthYear(false);
                                                payDateBean3List.add(dateBean3);
                                            }
                                        }
                                    }


                                    // The adapter wraps the static list itself, which is complete
                                    // at this point.
                                    payDateAdapter3 = new PayDateAdapter3(payDateBean3List);
                                    // Marked as fetched only after a full build, so any earlier
                                    // return or exception makes the next tap try again.
                                    isNeedGetRepday = false;
                                    showPayDateDialog();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }


    /**
     * Builds the dialog on first use or after a card change has reset it to null; otherwise it
     * reshows the same instance, which keeps the adapter it was made with. The chosen days come
     * back through ChooseDateResult.
     */
    private void showPayDateDialog() {
        if (payDateDialog3 == null) {
            payDateDialog3 = new PayDateDialog3(this, payDateAdapter3);
            payDateDialog3.setChooseDateResult(new PayDateDialog3.ChooseDateResult() {
                @Override
                public void onChooseComplete(List<String> repayDateList) {
                    payDateDialog3.dismiss();

                    // repdayList keeps the dialog's own list object; the label shows its size, so
                    // three picked days show 共3天.
                    repdayList = repayDateList;
                    tvTaskNum.setText(String.format("共%d天", repayDateList.size()));
                    //记录选择的日期
                    repaydate = listToString(repayDateList);
                }
            });
        }
        payDateDialog3.show();
        //到此 如果不需要换卡 就不需要重新拉去数据
        isNeedGetRepday = false;
    }

    /**
     * Joins entries with '|' and no trailing separator: [a, b, c] gives a|b|c and a single entry
     * gives that entry alone. A null or empty list gives the fixed text List is null!!! instead of
     * an empty string.
     */
    public static String listToString(List<String> list) {

        String string = "";
        if (list != null && list.size() > 0) {
            String[] array = list.toArray(new String[]{});
            for (int i = 0; i < array.length; i++) {
                if (i < array.length - 1) {
                    string += array[i] + "|";
                } else {
                    string += array[i];
                }
            }
        } else {
            string = "List is null!!!";
        }
        return string;
    }

    /**
     * Replaced by a new instance on every opening of the area picker.
     */
    ProviceCityDialog proviceCityDialog;
    /**
     * Filled by getProvinceAndCity; the same list object is handed to each ProviceCityDialog, so
     * entries appended by a later reply land in the list that dialog was given.
     */
    List<ProviceCityReponse.DataBean> proviceCityBeanList = new ArrayList<>();

    /**
     * Opens the province and city picker over proviceCityBeanList; a selection stores
     * tradeareacode for commit.
     */
    private void showProviceCityDialog() {
        // getProvinceAndCity is asynchronous, so with an empty list the dialog below is still
        // created at once with the list as it stands.
        if (proviceCityBeanList.size() == 0) {
            //加载数据
            getProvinceAndCity();
        }
        proviceCityDialog = null;
        proviceCityDialog = new ProviceCityDialog(this, proviceCityBeanList);

        proviceCityDialog.setProviceCityListener(new ProviceCityDialog.ProviceCityListener() {
            @Override
            public void onItemSelected(String provinceName, String provinceId, String cityName, String tradeareacode) {
                super.onItemSelected(provinceName, provinceId, cityName, tradeareacode);
                proviceCityDialog.dismiss();
                // The callback's tradeareacode parameter shadows the field, hence the qualified
                // assignment.
                AddTaskActivity.this.tradeareacode = tradeareacode;
                // Province and city are shown separated by two tabs; the area code itself lives
                // only in the field.
                tvAreaCode.setText(String.format("%s\t\t%s", provinceName, cityName));
            }

            @Override
            public void onCancled() {
                super.onCancled();
                // Cancelling only closes the dialog; an earlier area choice stays in place.
                proviceCityDialog.dismiss();
            }
        });

        if (proviceCityDialog != null) {
            proviceCityDialog.show();
        }
    }

    /**
     * Clears the list and requests it again for the logged-in member. If the login data cannot be
     * read, the exception is printed and the method returns with the list empty. On status "00"
     * the reply's entries are appended; any other status or a parse failure leaves it empty, so
     * the next opening of the picker asks again.
     */
    public void getProvinceAndCity() {
        proviceCityBeanList.clear();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        try {
            // The memberid field is assigned only here.
            memberid = SPHelper.getLoginData().getData().getMemberid();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        params.add("memberid", memberid);
        HttpUtils.getInstance().method("GetProvinceAndCity")
                .params(params)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onHttpSuccess(String msg) {
                        super.onHttpSuccess(msg);
                        try {
                            ProviceCityReponse provinceCity = GsonUtil.GsonToBean(msg, ProviceCityReponse.class);
                            if (provinceCity.getStatus().equals("00")) {
                                proviceCityBeanList.addAll(provinceCity.getData());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Lets a view click follow the same path as the system back key.
     */
    public void back(View view) {

        this.onBackPressed();
    }

}
