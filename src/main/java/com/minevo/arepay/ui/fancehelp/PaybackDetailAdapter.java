/*
 * Shows repayment detail rows: spend amount, handling fee, withdrawable amount, creation time and
 * a status text. The amounts pass through CommonUtil.getDoubleDigit with a 元 suffix. The status is
 * one string held by the adapter, not read from each item, so every row shows the same status.
 * setStatus only replaces that string; rows already on screen keep the old text until they are
 * bound again, for example after the caller notifies the adapter.
 */
package com.minevo.arepay.ui.fancehelp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.response.PaybackDetailResponse;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

public class PaybackDetailAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, PaybackDetailResponse.DataBean.RepaydetailinfoBean> {

    /**
     * Shared by every row; set in the constructor and replaced by setStatus.
     */
    private String status;

    public PaybackDetailAdapter(List<PaybackDetailResponse.DataBean.RepaydetailinfoBean> dataList, String status) {
        super(dataList);
        this.status = status;
    }

    /**
     * Does not notify the adapter; visible rows change only when they are next bound.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new PaybackDetialViewHolder(inflater.inflate(R.layout.item_payback_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, PaybackDetailResponse.DataBean.RepaydetailinfoBean bean) {
        try {
            PaybackDetialViewHolder holder1 = (PaybackDetialViewHolder) holder;
            //消费金额
            holder1.tvPayDetailMoney.setText(String.format("消费金额：%s元", CommonUtil.getDoubleDigit(bean.getTaskMoney())));
            //手续费
            holder1.tvPayDetailChange.setText(String.format("手续费：%s元", CommonUtil.getDoubleDigit(bean.getHandlingcharge())));
            //可提现金额
            holder1.tvPayCanCashoutMoney.setText(String.format("%s元", CommonUtil.getDoubleDigit(bean.getWithdrawmoney())));
            //时间
            holder1.tvPayDetailTime.setText(bean.getCreatetime());
            //状态显示
            holder1.tvMark.setText(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class PaybackDetialViewHolder extends BaseRecyclerViewHolder {
        @Inject(R.id.tvPayDetailMoney)
        TextView tvPayDetailMoney;
        @Inject(R.id.tvPayDetailChange)
        TextView tvPayDetailChange;
        @Inject(R.id.tvPayDetailTime)
        TextView tvPayDetailTime;
        @Inject(R.id.tvPayCanCashoutMoney)
        TextView tvPayCanCashoutMoney;
        @Inject(R.id.tvMark)
        TextView tvMark;

        public PaybackDetialViewHolder(View itemView) {
            super(itemView);

            // Fills the five @Inject fields from the row view by id, after super, so binding finds
            // them set.
            InjectUtil.injectObjectFields(this, itemView);
        }
    }
}
