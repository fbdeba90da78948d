/*
 * Shows a repayment plan preview with one row per plan date. Each row holds a nested list of
 * detail lines built by hand from item_preview2_detail, one per PlandetailBean. The row's total
 * text is taken from the detail line whose type equals the repayment label.
 */
package com.minevo.arepay.ui.intellectpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.response.TaskResponse;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

public class TaskAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, TaskResponse.DataBean.PlaninfoBean> {
    /**
     * Used only to get a LayoutInflater for the nested detail views.
     */
    private Context context;

    public TaskAdapter(List<TaskResponse.DataBean.PlaninfoBean> mDataList, Context context) {
        super(mDataList);
        this.context = context;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new PartContentViewHolder(inflater.inflate(R.layout.item_preview2, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, TaskResponse.DataBean.PlaninfoBean data) {
        try {

            PartContentViewHolder myHolder = (PartContentViewHolder) holder;
            myHolder.tvRepayTime.setText("还款时间：" + data.getRepaydate());

            // Clearing first is needed because holders are recycled; without it a reused row would
            // keep the previous plan's detail lines and append the new ones after them.
            myHolder.llItemRepayDetail.removeAllViews();

            for (TaskResponse.DataBean.PlaninfoBean.PlandetailBean bean : data.getPlandetail()) {
                // Each detail view is inflated without a parent and added to llItemRepayDetail
                // once filled.
                View view = LayoutInflater.from(context).inflate(R.layout.item_preview2_detail, null);
                TextView tvRepayType = view.findViewById(R.id.tvRepayType);
                TextView tvRepayMoney = view.findViewById(R.id.tvRepayMoney);
                TextView tvRepayCharge = view.findViewById(R.id.tvRepayCharge);
                TextView tvRepaySimpleTime = view.findViewById(R.id.tvRepaySimpleTime);

                tvRepayType.setText(bean.getRepaytype());
                tvRepayMoney.setText(String.format("%s元", bean.getRepaymoney()));
                tvRepayCharge.setText(String.format("%s元", bean.getHandlingcharge()));
                tvRepaySimpleTime.setText(bean.getRepaytime());

                myHolder.llItemRepayDetail.addView(view);

                // Only detail lines whose type is exactly this label update the total; if several
                // match, the last one's amount remains.
                if ("还款".equals(bean.getRepaytype())) {
                    myHolder.tvRepaytotalmoney.setText(bean.getRepaymoney());
                }
            }


        } catch (Exception e) {
            // Any exception, such as a null plandetail list, is only printed, and the row keeps
            // whatever was bound before it was thrown.
            e.printStackTrace();
        }
    }

    class PartContentViewHolder extends BaseRecyclerViewHolder {


        @Inject(R.id.tvRepayTime)
        TextView tvRepayTime;
        @Inject(R.id.llItemRepayDetail)
        LinearLayout llItemRepayDetail;
        @Inject(R.id.tvRepaytotalmoney)
        TextView tvRepaytotalmoney;


        PartContentViewHolder(View itemView) {
            super(itemView);
            InjectUtil.injectObjectFields(this, itemView);
        }
    }
}
