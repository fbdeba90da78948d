/*
 * Binds repayment task orders into list rows. Each PayTaskResponse.DataBean shows its task kind,
 * order number, card, creation time, status and four amounts, and taps are forwarded to a
 * PayTaskItemClickListener. An operate button appears only for the statuses held at indices 1 and
 * 2 of PayTaskListActivity.mTitles, so that array's order decides which rows offer cancelling.
 */
package com.minevo.arepay.ui.intellectpay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.response.PayTaskResponse;
import com.minevo.arepay.ui.intellectpay.PayTaskListActivity;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

public class PayTaskAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, PayTaskResponse.DataBean> {
    /**
     * Optional and read when a tap happens; until one is set, taps do nothing.
     */
    private PayTaskItemClickListener payTaskItemClickListener;

    public PayTaskAdapter(List<PayTaskResponse.DataBean> mDataList) {
        super(mDataList);
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new PayTaskViewHolder(inflater.inflate(R.layout.item_pay_task_list, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, final PayTaskResponse.DataBean data) {
        PayTaskViewHolder myHolder = (PayTaskViewHolder) holder;
        // Only the exact string "1" picks the first label; any other value, null included, gets
        // the second.
        if ("1".equals(data.getTasktype())) {
            myHolder.tvPayType.setText("账单预约");
        } else {
            myHolder.tvPayType.setText("快速账单");
        }
        myHolder.tvOrderNum.setText(data.getOrdernumber());
        myHolder.tvPayBank.setText(data.getBankcardinfo());
        myHolder.tvOrderTime.setText(data.getCreatetime());
        // The raw status text is displayed and is also compared with PayTaskListActivity.mTitles
        // below, so both must use the same wording.
        myHolder.tvTaskStatus.setText(data.getTaskstatus());

        // Empty amounts clear the view, so a recycled row shows none of the previous item's values.
        if (!CommonUtil.isEmpty(data.getRepaytotalmoney())) {
            myHolder.tvOrderMoney.setText(String.format("%s元", data.getRepaytotalmoney()));
        } else {
            myHolder.tvOrderMoney.setText("");
        }
        if (!CommonUtil.isEmpty(data.getRepaytotalhandlingcharge())) {
            myHolder.tvOrderCharge.setText(String.format("%s元", data.getRepaytotalhandlingcharge()));
        } else {
            myHolder.tvOrderCharge.setText("");
        }
        if (!CommonUtil.isEmpty(data.getRepayedmoney())) {
            myHolder.tvRepayedmoney.setText(String.format("%s元", data.getRepayedmoney()));
        } else {
            myHolder.tvRepayedmoney.setText("");
        }
        if (!CommonUtil.isEmpty(data.getHandledcharge())) {
            myHolder.tvHandledcharge.setText(String.format("%s元", data.getHandledcharge()));
        } else {
            myHolder.tvHandledcharge.setText("");
        }


        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payTaskItemClickListener != null) {
                    payTaskItemClickListener.onPayTaskItemClick(data);
                }
            }
        });

        // For example, a status equal to mTitles[1] shows the button and wires it to
        // onCancleTaskClick, while a status matching mTitles[0] or any other text hides it.
        if (PayTaskListActivity.mTitles[1].equals(data.getTaskstatus())
                || PayTaskListActivity.mTitles[2].equals(data.getTaskstatus())) {
            myHolder.tvBtnOperate.setVisibility(View.VISIBLE);
            myHolder.tvBtnOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (payTaskItemClickListener != null) {
                        payTaskItemClickListener.onCancleTaskClick(data);
                    }
                }
            });
        } else {
            // INVISIBLE keeps the button's space in the row, and removing the listener stops a
            // recycled row from cancelling the item it showed before.
            myHolder.tvBtnOperate.setVisibility(View.INVISIBLE);
            myHolder.tvBtnOperate.setOnClickListener(null);
        }


    }

    class PayTaskViewHolder extends BaseRecyclerViewHolder {
        @Inject(R.id.tvPayType)
        TextView tvPayType;
        @Inject(R.id.tvOrderId)
        TextView tvOrderNum;
        @Inject(R.id.tvPayBank)
        TextView tvPayBank;
        @Inject(R.id.tvOrderTime)
        TextView tvOrderTime;
        @Inject(R.id.tvOrderMoney)
        TextView tvOrderMoney;
        @Inject(R.id.tvOrderCharge)
        TextView tvOrderCharge;
        @Inject(R.id.tvRepayedmoney)
        TextView tvRepayedmoney;
        @Inject(R.id.tvHandledcharge)
        TextView tvHandledcharge;
        @Inject(R.id.tv_task_status)
        TextView tvTaskStatus;
        @Inject(R.id.tv_btn_operate)
        TextView tvBtnOperate;

        public PayTaskViewHolder(View itemView) {
            super(itemView);
            InjectUtil.injectObjectFields(this, itemView);
        }
    }

    public void setPayTaskItemClickListener(PayTaskItemClickListener payTaskItemClickListener) {
        this.payTaskItemClickListener = payTaskItemClickListener;
    }

    /**
     * A concrete class with empty methods, so a caller overrides only the callbacks it needs.
     */
    public static class PayTaskItemClickListener {
        public void onPayTaskItemClick(PayTaskResponse.DataBean data) {
        }

        public void onCancleTaskClick(PayTaskResponse.DataBean data) {
        }
    }
}
