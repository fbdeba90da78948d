/*
 * Lists selectable pay dates as single text cells. Each PayDateBean2 is shown without its leading
 * segment, its selected flag drives the cell's selected state, and a tap passes the bean to an
 * optional OnItemClick callback.
 */
package com.minevo.arepay.ui.intellectpay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.ui.intellectpay.PayDateBean2;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

public class PayDateAdapter2 extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, PayDateBean2> {
    /**
     * The same list handed to the base adapter, kept here so callers can read it back through
     * getmDataList.
     */
    private List<PayDateBean2> mDataList;
    private OnItemClick onItemClick;

    public PayDateAdapter2(List<PayDateBean2> mDataList) {
        super(mDataList);
        this.mDataList = mDataList;
    }

    public List<PayDateBean2> getmDataList() {
        return mDataList;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new PayDateViewHolder2(inflater.inflate(R.layout.item_pay_date, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position, final PayDateBean2 data) {
        PayDateViewHolder2 myHolder = (PayDateViewHolder2) holder;
        String paydate = data.getPaydate();

        // Drops everything up to and including the first hyphen, e.g. "aaaa-bb-cc" shows "bb-cc";
        // a value with no hyphen is shown whole because indexOf returns -1.
        myHolder.tvPayDate.setText(paydate.substring(paydate.indexOf("-") + 1));
        myHolder.tvPayDate.setSelected(data.isSelected());
        // Re-attached on every bind so a recycled cell reports its current bean; onItemClick is
        // read at tap time, so a callback set after binding still takes effect.
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.clickItem(data);
                }
            }
        });
    }

    public interface OnItemClick {
        void clickItem(PayDateBean2 data);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    static class PayDateViewHolder2 extends BaseRecyclerViewHolder {
        @Inject(R.id.tvPayDate)
        TextView tvPayDate;

        public PayDateViewHolder2(View itemView) {
            super(itemView);
            InjectUtil.injectObjectFields(this, itemView);
        }
    }

}
