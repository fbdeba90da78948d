/*
 * Shows withdrawal records in a RecyclerView list: createViewHolder inflates one item layout per
 * row, and onBindViewHolder copies one CashOutListResponse.DataBean into that row's text views.
 * The list is handed to the BaseRecyclerAdapter superclass, which passes each position's item to
 * the bind method.
 */
package com.minevo.arepay.ui.cashout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.response.CashOutListResponse;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

public class CashOutListAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, CashOutListResponse.DataBean> {

    public CashOutListAdapter( List<CashOutListResponse.DataBean> list) {
        super(list);
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        return new CashOutListViewHolder(layoutInflater.inflate(R.layout.item_cash_out_list, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, final CashOutListResponse.DataBean item) {
        // Any exception while binding is caught and printed, so one bad item does not stop the
        // list from binding; fields set before the failure keep their new text.
        try {
            CashOutListViewHolder viewHolder= (CashOutListViewHolder) holder;
            // Both amounts pass through CommonUtil.getDoubleDigit before the label and the 元 unit
            // are added, while the time, bank name and status are shown as received.
            viewHolder.tvCashOutMoney.setText(String.format("提现金额：%s元", CommonUtil.getDoubleDigit(item.getWithdrawmoney())));
            viewHolder.tvCashOutTime.setText(item.getWithdrawtime());
            viewHolder.tvCardNum.setText(CommonUtil.getCardString(item.getBankcardnumber()));
            viewHolder.tvBankName.setText(item.getBankname());
            viewHolder.tvCashOutState.setText(item.getWithdrawstatus());
            viewHolder.tvActualmoney.setText(String.format("到账金额：%s元", CommonUtil.getDoubleDigit(item.getActualmoney())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    static class CashOutListViewHolder extends BaseRecyclerViewHolder {
        @Inject(R.id.tvCashOutMoney)
        TextView tvCashOutMoney;
        @Inject(R.id.tvCashOutTime)
        TextView tvCashOutTime;
        @Inject(R.id.tvCardNum)
        TextView tvCardNum;
        @Inject(R.id.tvBankName)
        TextView tvBankName;
        @Inject(R.id.tvCashOutState)
        TextView tvCashOutState;
        @Inject(R.id.tvActualmoney)
        TextView tvActualmoney;


        public CashOutListViewHolder(View itemView) {
            super(itemView);
            // The text view fields are only read after this call, so it has to run before any
            // binding.
            InjectUtil.injectObjectFields(this,itemView);
        }
    }
}
