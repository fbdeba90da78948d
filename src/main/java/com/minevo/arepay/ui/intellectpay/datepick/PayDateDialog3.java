/*
 * Shows a calendar-style dialog where the user toggles repayment dates in a seven-column grid
 * whose month/year beans form full-width header rows. The caller supplies the adapter, which owns
 * the beans and their selected flags. An item click flips the first bean with the same paydate,
 * and the commit button passes every flagged date, in list order, to the ChooseDateResult callback
 * and then hides the dialog. Cancel dismisses it instead, and the flags are left as they are.
 */
package com.minevo.arepay.ui.intellectpay.datepick;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.ui.intellectpay.PayDateBean3;
import com.minevo.arepay.ui.intellectpay.adapter.PayDateAdapter3;
import com.minevo.arepay.utils.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class PayDateDialog3 extends BaseDialog {
    @Inject(R.id.recycle_paydate)
    private RecyclerView recyclerView;
    @Inject(R.id.btnCancel)
    private TextView btnCancle;
    @Inject(R.id.btnCommit)
    private TextView btnCommit;
    private PayDateAdapter3 payDateAdapter3;
    private Context context;

    public PayDateDialog3(Context context, PayDateAdapter3 payDateAdapter3) {
        super(context);
        this.context = context;
        this.payDateAdapter3 = payDateAdapter3;
    }

    /**
     * Reused buffer for each commit. It is cleared as soon as onChooseComplete returns, so a
     * receiver that keeps the list must copy it first.
     */
    private List<String> choosedDate = new ArrayList<>();

    public interface ChooseDateResult {
        void onChooseComplete(List<String> chooseDate);
    }

    private ChooseDateResult chooseDateResult;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_choose_paydate3);
    }

    @Override
    protected void initViews() {
        initWindow(0f, 0.65f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        payDateAdapter3.setOnItemClick(new PayDateAdapter3.OnItemClick() {
            @Override
            public void clickItem(PayDateBean3 dateBean3) {
                // Lookup is by paydate string, not by reference, and stops at the first match. A
                // second click on the same date turns its flag back off, and notifyDataSetChanged
                // redraws the whole grid.
                for (PayDateBean3 bean3 : payDateAdapter3.getmDataList()) {
                    if (dateBean3.getPaydate().equals(bean3.getPaydate())) {
                        bean3.setSelected(!bean3.isSelected());
                        break;
                    }
                }
                payDateAdapter3.notifyDataSetChanged();
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gathers every flagged bean in adapter order. For example, "3", "10" and "17"
                // selected in that order of the list are delivered as ["3", "10", "17"].
                for (PayDateBean3 dateBean3 : payDateAdapter3.getmDataList()) {
                    if (dateBean3.isSelected()) {
                        choosedDate.add(dateBean3.getPaydate());
                    }
                }

                // An empty selection keeps the dialog open with a toast. Otherwise the buffer is
                // cleared after the callback whether or not one is set.
                if (choosedDate.size() != 0) {
                    if (chooseDateResult != null) {
                        chooseDateResult.onChooseComplete(choosedDate);
                    }
                    choosedDate.clear();
                    // hide() hides the dialog without dismissing it, unlike cancel's dismiss().
                    hide();
                } else {
                    showToast("请选择还款日期");
                }
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The list reference is read once, and the span lookup below indexes into it on every
        // layout pass, so its size and order must match the adapter's items.
        final List<PayDateBean3> payDateBean3s = payDateAdapter3.getmDataList();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 7);
        // month/year header rows take the full width of the grid
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header followed by 31 day beans takes a row to itself with span 7. The days
                // then take one cell each, seven per row, so they fill five rows with three cells
                // in the last.
                boolean isMonthYear = payDateBean3s.get(position).isMonthYear();
                if (isMonthYear)
                    return 7;
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(payDateAdapter3);
    }


    /**
     * Without a callback, a commit still hides the dialog and discards the collected dates.
     */
    public void setChooseDateResult(ChooseDateResult result) {
        this.chooseDateResult = result;
    }
}
