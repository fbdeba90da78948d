/*
 * Shows a dialog at the bottom of the window in which the user toggles repayment dates, laid out
 * five per row, and then confirms them. The caller supplies the adapter, so each date's selected
 * flag lives in the adapter's beans. Item clicks flip that flag, and the commit button gathers
 * every flagged date in list order and passes them to the ChooseDateResult callback. Cancel
 * dismisses the dialog. A successful commit hides it, and nothing here clears the flags, so they
 * remain set for the next show.
 */
package com.minevo.arepay.ui.intellectpay.datepick;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.ui.intellectpay.PayDateBean2;
import com.minevo.arepay.ui.intellectpay.adapter.PayDateAdapter2;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PayDateDialog2 extends BaseDialog {
    @Inject(R.id.recycle_paydate)
    private RecyclerView recyclerView;
    @Inject(R.id.btnCancel)
    private TextView btnCancle;
    @Inject(R.id.btnCommit)
    private TextView btnCommit;
    private Context context;
    private PayDateAdapter2 payDateAdapter2;
    /**
     * Reused buffer for each commit. It is cleared right after onChooseComplete returns, so a
     * receiver that keeps the list must copy it inside the callback.
     */
    private List<String> choosedDate = new ArrayList<>();

    public interface ChooseDateResult {
        void onChooseComplete(List<String> chooseDate);
    }


    private ChooseDateResult chooseDateResult;


    public PayDateDialog2(Context context,PayDateAdapter2 payDateAdapter2) {
        super(context);
        this.context = context;
        this.payDateAdapter2 = payDateAdapter2;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_choose_paydate2);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onSetListener() {
        payDateAdapter2.setOnItemClick(new PayDateAdapter2.OnItemClick() {
            @Override
            public void clickItem(PayDateBean2 dateBean2) {
                // Matches by paydate string rather than by reference and flips only the first
                // match, so clicking an already selected date deselects it. notifyDataSetChanged
                // then redraws every cell to show the new state.
                for(PayDateBean2 bean2:payDateAdapter2.getmDataList()){
                    if(dateBean2.getPaydate().equals(bean2.getPaydate())){
                        bean2.setSelected(!bean2.isSelected());
                        break;
                    }
                }
                payDateAdapter2.notifyDataSetChanged();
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
                // Collects dates in adapter order. For example, beans for "5", "12" and "20" with
                // "5" and "20" selected yield ["5", "20"].
                for (PayDateBean2 dateBean2 : payDateAdapter2.getmDataList()) {
                    if (dateBean2.isSelected()) {
                        choosedDate.add(dateBean2.getPaydate());
                    }
                }

                // With nothing selected, the dialog stays open and only shows a toast. The buffer
                // is cleared even when no callback is set, so the next commit starts empty.
                if (choosedDate.size() != 0) {
                    if (chooseDateResult != null) {
                        chooseDateResult.onChooseComplete(choosedDate);
                    }
                    choosedDate.clear();
                    // hide() hides the dialog without dismissing it, while the cancel button calls
                    // dismiss().
                    hide();
                } else {
                    showToast("请选择还款日期");
                }
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Five date cells per row. The decoration spaces and colors the cell dividers from the
        // given dimension and color resources.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        GridItemDecoration gridItemDecoration = new GridItemDecoration.Builder(context)
                .setHorizontalSpan(R.dimen.common_vew_column_padding)
                .setVerticalSpan(R.dimen.common_vew_raw_padding)
                .setColorResource(R.color.cDEDEDE)
                .setShowLastLine(false)
                .build();
        recyclerView.addItemDecoration(gridItemDecoration);
        recyclerView.setAdapter(payDateAdapter2);
    }


    /**
     * Without a callback, a commit still hides the dialog and discards the collected dates.
     */
    public void setChooseDateResult(ChooseDateResult result) {
        this.chooseDateResult = result;
    }
}
