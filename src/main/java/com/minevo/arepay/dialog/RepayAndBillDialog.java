/*
 * Shows a bottom sheet with one or two day wheels, each listing "01" to "31", for picking a bill
 * day, a repay day or both. The days given to the constructor preselect the wheels in
 * afterOnCreate. Scrolling a wheel overwrites bill_day or repay_day. The confirm click reports the
 * days through Listener, choosing setBillOrRepayDay or setBillAndRepay from type. setType hides
 * the unused wheel and sets the title, so it touches views and needs initViews to have run first;
 * cancel reports onDismiss and closes the dialog.
 */
package com.minevo.arepay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class RepayAndBillDialog extends BaseDialog {

    private LoopView mLoopViewBill;
    private LoopView mLoopViewRepay;
    private TextView mTextViewCancle;
    private TextView mTextViewConfirm;
    private TextView mTextViewTitle;
    /**
     * Shared by both wheels, so a wheel index maps to the same two-digit day string in either;
     * null until getLoopData runs.
     */
    private List<String> mListData;
    private Listener mListener;
    /**
     * Holds the day passed in, then the normalized day string from setBillLoop, then whatever the
     * bill wheel last selected; repay_day follows the same path for the repay wheel.
     */
    private String bill_day;
    private String repay_day;
    private String type = null;//"bill", "repay" or null for both


    public RepayAndBillDialog(Context mContext, int themeResId) {
        super(mContext, themeResId);
    }

    protected RepayAndBillDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RepayAndBillDialog(Context context,String bill_day,String repay_day) {
        super(context);
        this.bill_day = bill_day;
        this.repay_day =repay_day;
    }

    /**
     * Every callback has an empty body, so a subclass overrides only those its mode uses:
     * setBillOrRepayDay for a single wheel, setBillAndRepay when type is null.
     */
    public static abstract class Listener {
        /**
         * 点击确定的回调
         */
        public void setBillAndRepay(String billDay,String repayDay){
        }
        public void setBillOrRepayDay(String day){
        }

        /**
         * 对话框消失的回调
         */
        public void onDismiss() {
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_repay_bill);
    }

    @Override
    protected void initViews() {
        mLoopViewBill = findViewById(R.id.bill_day);
        mLoopViewRepay = findViewById(R.id.repay_day);
        mTextViewCancle = findViewById(R.id.cancle);
        mTextViewConfirm = findViewById(R.id.confirm);
        mTextViewTitle = findViewById(R.id.bill_title);
        initWindow(1.0f, 0.35f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }


    @Override
    protected void onSetListener() {
        mLoopViewBill.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // An index of -1 is skipped, so mListData is never read below 0 and bill_day keeps
                // its last value.
                if (index != -1) {
                    bill_day = mListData.get(index);
                }
            }
        });
        mLoopViewRepay.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index != -1) {
                    repay_day = mListData.get(index);
                }
            }
        });

        mTextViewCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDismiss();
                }
                dismiss();
            }
        });
        mTextViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string match follows setType: only "bill" or "repay" send a single day,
                // while null, the value when setType is never called, sends both; the dialog stays
                // open after confirm.
                if ("bill".equals(type)){
                    mListener.setBillOrRepayDay(bill_day);
                }else if("repay".equals(type)){
                    mListener.setBillOrRepayDay(repay_day);
                }else if (type == null){
                    mListener.setBillAndRepay(bill_day,repay_day);
                }
            }
        });

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        // getLoopData must run first because both wheel setups read mListData; an out-of-range
        // bill day throws before the repay wheel is set up.
        try {
            getLoopData();
            setBillLoop(bill_day);
            setRepayLoop(repay_day);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取loopview的数据
     */
    private void getLoopData() {
        // Builds 31 entries where index i holds day i+1 zero-padded to two digits, e.g. i=6 gives
        // "07" and i=30 gives "31".
        mListData = new ArrayList<>(31);
        for (int i = 1; i <= 31; i++) {
            if (i <= 9){
                mListData.add("0" + String.valueOf(i));
            }else {
                mListData.add(String.valueOf(i));
            }
        }
    }
    private void setBillLoop(String billDay) {
        mLoopViewBill.setItems(mListData);
        mLoopViewBill.setNotLoop();
        // "05" parses to 5 and selects index 4; a null, empty or non-numeric day selects "01". An
        // out-of-range day throws, and afterOnCreate catches and only logs it.
        mLoopViewBill.setInitPosition(dayIndex(billDay));
        // Stores the list's own string rather than the argument, so a passed "5" becomes "05" and
        // a non-numeric day becomes "01" before any wheel scroll.
        bill_day = mListData.get(dayIndex(billDay));
        mLoopViewBill.setTextSize(17);
    }
    private void setRepayLoop(String repayDay) {
        mLoopViewRepay.setItems(mListData);
        mLoopViewRepay.setNotLoop();
        // Same mapping as the bill wheel, e.g. "12" gives index 11, which holds "12".
        mLoopViewRepay.setInitPosition(dayIndex(repayDay));
        repay_day = mListData.get(dayIndex(repayDay));
        mLoopViewRepay.setTextSize(17);
    }

    /**
     * The wheel index of a day "1" to "31"; a day that is not a number (a card without one) stands
     * on the first item.
     */
    private static int dayIndex(String day) {
        try {
            // Integer.parseInt accepts leading zeros, so "05" gives 4, while "0" gives -1, which
            // the callers pass on to mListData.get.
            return Integer.parseInt(day) - 1;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setType(String type){
        this.type = type;
        if ("bill".equals(type)){
            mLoopViewBill.setVisibility(View.VISIBLE);
            mLoopViewRepay.setVisibility(View.GONE);
            mTextViewTitle.setText("账单日");
        }else if ("repay".equals(type)){
            mLoopViewBill.setVisibility(View.GONE);
            mLoopViewRepay.setVisibility(View.VISIBLE);
            mTextViewTitle.setText("还款日");
        }else {
            // Any type other than the two strings, null included, shows both wheels under the
            // combined title.
            mTextViewTitle.setText("账单日/还款日");
            mLoopViewBill.setVisibility(View.VISIBLE);
            mLoopViewRepay.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 设置点击按钮后的接口
     *
     * @param listener
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

}
