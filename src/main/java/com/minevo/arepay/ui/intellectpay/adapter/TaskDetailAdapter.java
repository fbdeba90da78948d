/*
 * Binds repayment task groups to a list, one row per group showing its date and a stacked block of
 * detail entries. createViewHolder inflates the row layout, and TaskDetailViewHolder holds the
 * row's views. onBindViewHolder rebuilds the detail block from the group's RepaytaskDetailInfo
 * list on every bind, formatting each entry's amount, fee and status, and shows the title block
 * only on the first row.
 */
package com.minevo.arepay.ui.intellectpay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.response.TaskDetailResponse;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

public class TaskDetailAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, TaskDetailResponse.DataBean.RepayTaskInfoBean> {
    /**
     * Kept only so onBindViewHolder can inflate one detail view per entry.
     */
    private Context context;

    public TaskDetailAdapter(List<TaskDetailResponse.DataBean.RepayTaskInfoBean> dataBeans, Context context) {
        super(dataBeans);
        this.context = context;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_task_detail2, parent, false);
        return new TaskDetailViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position, final TaskDetailResponse.DataBean.RepayTaskInfoBean bean) {
        // Any exception during binding is caught and printed, so the row keeps whatever was set
        // before the failure; this includes the NullPointerException the for-each throws when
        // getRepaytaskDetailInfo() returns null.
        try{
            TaskDetailViewHolder viewHolder = (TaskDetailViewHolder) holder;
            viewHolder.tvRepayTime.setText(bean.getRepaydate());
            // Recycled holders still carry the previous group's entries, so the block is emptied
            // first; a holder that showed 3 entries and is rebound to a 2-entry group then shows
            // 2, not 5.
            viewHolder.llRepayDetail.removeAllViews();

            for(TaskDetailResponse.DataBean.RepayTaskInfoBean.RepaytaskDetailInfoBean detailInfoBean : bean.getRepaytaskDetailInfo()){
                // Each entry gets a freshly inflated view with no parent, so its texts and colors
                // start from the layout defaults and nothing carries over from earlier entries.
                View detailView = LayoutInflater.from(context).inflate(R.layout.item_task_detail2_detail,null);
                TextView tvRepayTime = detailView.findViewById(R.id.tvRepayTime);
                TextView tvRepayType = detailView.findViewById(R.id.tvRepayType);
                TextView tvRepayMoney = detailView.findViewById(R.id.tvRepayMoney);
                TextView tvRepayCharge = detailView.findViewById(R.id.tvRepayCharge);
                TextView tvRepayStatus = detailView.findViewById(R.id.tvRepayStatus);

                tvRepayTime.setText(detailInfoBean.getRepaytime());
                tvRepayType.setText(detailInfoBean.getRepaytype());
                // A "消费" entry gets a minus sign and a "还款" entry a plus sign, so an amount of
                // 100.00 shows as -100.00 or +100.00. Any other type leaves the amount view as the
                // layout inflated it.
                if("消费".equals(detailInfoBean.getRepaytype())){
                    tvRepayMoney.setText(String.format("-%s",detailInfoBean.getRepaymoney()));
                }else if("还款".equals(detailInfoBean.getRepaytype())){
                    tvRepayMoney.setText(String.format("+%s",detailInfoBean.getRepaymoney()));
                }
                tvRepayCharge.setText(String.format("%s",detailInfoBean.getHandlingcharge()));
                tvRepayStatus.setText(detailInfoBean.getRepaytaskstatus());

                // Only a "失败" status recolors the amount, fee and status views to #DA4C24. No
                // reset branch is needed because each entry view is newly inflated.
                if("失败".equals(detailInfoBean.getRepaytaskstatus())){
                    tvRepayMoney.setTextColor(Color.parseColor("#DA4C24"));
                    tvRepayCharge.setTextColor(Color.parseColor("#DA4C24"));
                    tvRepayStatus.setTextColor(Color.parseColor("#DA4C24"));
                }
                viewHolder.llRepayDetail.addView(detailView);
            }

            // Only position 0 shows the title block. Setting GONE on every other position also
            // undoes VISIBLE on a holder recycled from position 0.
            if(position == 0){
                viewHolder.llTitle.setVisibility(View.VISIBLE);
            }else {
                viewHolder.llTitle.setVisibility(View.GONE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    static class TaskDetailViewHolder extends BaseRecyclerViewHolder {
        @Inject(R.id.tvRepayTime)
        TextView tvRepayTime;
        @Inject(R.id.llRepayDetail)
        LinearLayout llRepayDetail;
        @Inject(R.id.llTitle)
        LinearLayout llTitle;

        public TaskDetailViewHolder(View itemView) {
            super(itemView);
            InjectUtil.injectObjectFields(this,itemView);
        }
    }
}
