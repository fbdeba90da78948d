/*
 * Shows repayment records, one row per item. Each row holds the bank name followed by the card's
 * last four digits in brackets, the creation time, and the balance passed through
 * CommonUtil.getDoubleDigit with 元 appended.
 */
package com.minevo.arepay.ui.fancehelp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.response.PayBackResponse;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

public class PayBackAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, PayBackResponse.DataBean> {

    public PayBackAdapter(List<PayBackResponse.DataBean> dataList) {
        super(dataList);
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new PayBackViewHolder(inflater.inflate(R.layout.item_payback, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, PayBackResponse.DataBean bean) {
        try {
            PayBackViewHolder payBackViewHolder = (PayBackViewHolder) holder;
            // substring(length - 4) keeps the last four characters: card "12345678" with bank name
            // X shows as "X(5678)". A card number shorter than four characters makes substring
            // throw, and the catch then skips the time and money fields too.
            payBackViewHolder.tvBankName.setText(String.format("%s(%s)", bean.getBankname(), bean.getBankcardnumber().substring(bean.getBankcardnumber().length() - 4)));
            payBackViewHolder.tvPayBackTime.setText(bean.getCreatetime());
            payBackViewHolder.tvPayBackMoney.setText(String.format("%s元", CommonUtil.getDoubleDigit(bean.getBalance())));
        } catch (Exception e) {
            // Once one setText fails, the fields after it keep their recycled values.
            e.printStackTrace();
        }

    }


    static class PayBackViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {


        @Inject(R.id.tvBankName)
        TextView tvBankName;
        @Inject(R.id.tvPayBackTime)
        TextView tvPayBackTime;
        @Inject(R.id.tvPayBackMoney)
        TextView tvPayBackMoney;

        public PayBackViewHolder(View itemView) {
            super(itemView);

            InjectUtil.injectObjectFields(this, itemView);
        }
    }
}
