/*
 * Binds the rows of the trade list. Each row shows the amount, the creation time, the fee and a
 * coloured status label, and a tap on a row goes to the one listener that the activity sets. Rows
 * are inflated from item_trade_list, and the holder fills its TextViews through InjectUtil. The
 * constructor passes the list to BaseRecyclerAdapter.
 */
package com.minevo.arepay.ui.quickpay;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.response.TradeListResponse;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

public class TradeListAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, TradeListResponse.DataBean> {


    private OnTradeItemClickListener onTradeItemClickListener;

    public TradeListAdapter(List<TradeListResponse.DataBean> dataBeanList) {
        super(dataBeanList);
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        return new TradeListViewHolder(layoutInflater.inflate(R.layout.item_trade_list, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, final TradeListResponse.DataBean data) {
        TradeListViewHolder tradeListViewHolder = (TradeListViewHolder) holder;
        // The amount goes through getDoubleDigit, while the fee two lines down is shown as the raw
        // string.
        tradeListViewHolder.tvTrademoney.setText(String.format("交易金额：%s元", CommonUtil.getDoubleDigit(data.getOrdermoney())));
        tradeListViewHolder.tvTradeTime.setText(data.getCreatetime());
        tradeListViewHolder.tvTradeCharge.setText(String.format("手续费：%s元", data.getTradehandlingcharge()));
        // Uses the same code mapping as the detail screen: "0" processing, "1" success, "2"
        // failure. Any other code leaves the label's text and colour untouched, and a null code
        // throws.
        switch (data.getOrderstatus()) {
            case "0":
                tradeListViewHolder.tvStatus.setText("处理中");
                tradeListViewHolder.tvStatus.setTextColor(Color.parseColor("#999999"));
                break;
            case "1":
                tradeListViewHolder.tvStatus.setText("交易成功");
                tradeListViewHolder.tvStatus.setTextColor(Color.parseColor("#27A4FF"));
                break;
            case "2":
                tradeListViewHolder.tvStatus.setText("交易失败");
                tradeListViewHolder.tvStatus.setTextColor(Color.parseColor("#FD652F"));
                break;
        }
        // Each bind sets a new listener that captures this row's data, so a recycled view reports
        // its current item. The null check lets rows bind before setOnTradeItemClickListener is
        // called.
        tradeListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTradeItemClickListener != null)
                    onTradeItemClickListener.onItemClick(data);
            }
        });

    }

    /**
     * Holds a single listener, and a later call replaces it.
     */
    public void setOnTradeItemClickListener(OnTradeItemClickListener tradeItemClickListener) {
        this.onTradeItemClickListener = tradeItemClickListener;
    }

    static class TradeListViewHolder extends BaseRecyclerViewHolder {


        @Inject(R.id.tvTrademoney)
        TextView tvTrademoney;//交易金额
        @Inject(R.id.tvTradeTime)
        TextView tvTradeTime;//交易时间
        @Inject(R.id.tvTradeCharge)
        TextView tvTradeCharge;//手续费
        @Inject(R.id.tvStatus)
        TextView tvStatus;//交易状态



        public TradeListViewHolder(View itemView) {
            super(itemView);
            // Fills the @Inject fields above from itemView by their view ids.
            InjectUtil.injectObjectFields(this, itemView);
        }
    }

    public interface OnTradeItemClickListener {
        void onItemClick(TradeListResponse.DataBean bean);
    }
}
