/*
 * Renders a calendar-like list of pay dates that mixes two row kinds from one list: beans flagged
 * month-year become header rows and the rest become day cells. A day cell shows the day part, a
 * bill-day/repay-day/today tag, and a selected and activated state that depends on whether the day
 * is clickable. Taps on clickable days go to an optional OnItemClick callback.
 */
package com.minevo.arepay.ui.intellectpay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.ui.intellectpay.PayDateBean3;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

public class PayDateAdapter3 extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, PayDateBean3> {
    private List<PayDateBean3> mDataList;
    private OnItemClick onItemClick;

    public PayDateAdapter3(List<PayDateBean3> mDataList) {
        super(mDataList);
        this.mDataList = mDataList;
    }

    public List<PayDateBean3> getmDataList() {
        return mDataList;
    }

    /**
     * Type 1 picks the month-year header layout and 2 the day layout; createViewHolder and
     * onBindViewHolder both rely on this same isMonthYear split, which keeps their casts matched.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDataList.get(position).isMonthYear()) {
            return 1;
        }
        return 2;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new MonthYearViewHolder(inflater.inflate(R.layout.item_month_year, parent, false));
        }
        return new PayDateViewHolder3(inflater.inflate(R.layout.item_pay_date2, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position, final PayDateBean3 data) {
        if (!data.isMonthYear()) {
            PayDateViewHolder3 myHolder = (PayDateViewHolder3) holder;
            String paydate = data.getPaydate();

            // Keeps only the text after the last hyphen, e.g. "aaaa-bb-cc" shows "cc".
            myHolder.tvPayDate.setText(paydate.substring(paydate.lastIndexOf("-") + 1));
            // The tags are exclusive: bill day wins over repay day, which wins over today. The
            // empty-text branch clears a tag left over from a recycled cell.
            if (data.isBillDay()) {
                myHolder.tvBillOrRepdayOrToday.setText("账单日");
            } else if (data.isRepayDay()) {
                myHolder.tvBillOrRepdayOrToday.setText("还款日");
            } else if (data.isToday()) {
                myHolder.tvBillOrRepdayOrToday.setText("今日");
            } else {
                myHolder.tvBillOrRepdayOrToday.setText("");
            }
            // Only clickable days mirror the bean's selection and are activated; all others are
            // forced unselected and deactivated, even if their bean is marked selected.
            if (data.isClickAble()) {
                myHolder.tvPayDate.setSelected(data.isSelected());
                myHolder.lllayout.setSelected(data.isSelected());
                myHolder.lllayout.setActivated(true);
            } else {
                myHolder.tvPayDate.setSelected(false);
                myHolder.lllayout.setSelected(false);
                myHolder.lllayout.setActivated(false);
            }
            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clickability is checked again at tap time against the bean, so a day made
                    // unclickable after binding stops forwarding taps.
                    if (onItemClick != null && data.isClickAble()) {
                        onItemClick.clickItem(data);
                    }
                }
            });
        } else {
            MonthYearViewHolder myHolder = (MonthYearViewHolder) holder;
            String paydate = data.getPaydate();
            // Every hyphen becomes the year character and the month character is appended, e.g.
            // "aaaa-bb" reads "aaaa年bb月".
            myHolder.tvMonthYear.setText(
                    String.format("%s月",paydate.replace("-", "年")));
        }
    }

    public interface OnItemClick {
        void clickItem(PayDateBean3 data);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    static class PayDateViewHolder3 extends BaseRecyclerViewHolder {
        @Inject(R.id.tvPayDate)
        TextView tvPayDate;
        @Inject(R.id.tvBillOrRepdayOrToday)
        TextView tvBillOrRepdayOrToday;
        @Inject(R.id.lllayout)
        RelativeLayout lllayout;

        public PayDateViewHolder3(View itemView) {
            super(itemView);
            InjectUtil.injectObjectFields(this, itemView);
        }
    }

    static class MonthYearViewHolder extends BaseRecyclerViewHolder {
        @Inject(R.id.tvMonthYear)
        TextView tvMonthYear;

        public MonthYearViewHolder(View itemView) {
            super(itemView);
            InjectUtil.injectObjectFields(this, itemView);
        }
    }
}
