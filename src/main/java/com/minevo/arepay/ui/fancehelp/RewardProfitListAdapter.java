/*
 * Binds wallet income records to rows of item_reward_list. Each row shows the record's earn type,
 * time, source person and that person's icon, the amount and the trade message. The base adapter
 * asks createViewHolder for rows and passes each row's data item to onBindViewHolder. Row clicks
 * go to an optional OnItemClick listener.
 */
package com.minevo.arepay.ui.fancehelp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.App;
import com.minevo.arepay.glide.GlideUtils;
import com.minevo.arepay.response.WalletDetailResponse;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

public class RewardProfitListAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, WalletDetailResponse.DataBean> {
    private OnItemClick onItemClick;

    public RewardProfitListAdapter(List<WalletDetailResponse.DataBean> dataList) {
        super(dataList);
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        return new RewardProfitListViewHolder(layoutInflater.inflate(R.layout.item_reward_list, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseRecyclerViewHolder holder, int position, final WalletDetailResponse.DataBean data) {
        // The cast holds because createViewHolder only builds RewardProfitListViewHolder.
        RewardProfitListViewHolder profitListViewHolder = (RewardProfitListViewHolder) holder;
        // Binding errors are printed and swallowed, which can leave the row partly filled. The
        // click listener below is attached either way.
        try {
            profitListViewHolder.tvRewardName.setText(data.getEarntype());
            profitListViewHolder.tvRewardTime.setText(data.getIncometime());
            profitListViewHolder.tvRewardFrom.setText(data.getIncomeperson());
            GlideUtils.showImgNoGlideCache(App.getCurActivity(), data.getIncomepersonicon(), profitListViewHolder.tvRewardIcon);

            // The amount gets a yuan sign in front, so "12.50" shows as "¥12.50".
            profitListViewHolder.tvRewardAmount.setText(String.format("¥%s", data.getIncomemoney()));
            profitListViewHolder.tvRewardAmountForm.setText(data.getTrademessage());

        } catch (Exception e) {
            e.printStackTrace();
        }

        profitListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click on a row does nothing.
                if (onItemClick != null) {
                    onItemClick.clickItem(data);
                }
            }
        });
    }

    static class RewardProfitListViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        @Inject(R.id.tvRewardName)
        TextView tvRewardName;
        @Inject(R.id.tvRewardTime)
        TextView tvRewardTime;
        @Inject(R.id.tvRewardFrom)
        TextView tvRewardFrom;
        @Inject(R.id.tvRewardIcon)
        ImageView tvRewardIcon;
        @Inject(R.id.tvRewardAmount)
        TextView tvRewardAmount;
        @Inject(R.id.tvRewardAmountForm)
        TextView tvRewardAmountForm;

        public RewardProfitListViewHolder(View itemView) {
            super(itemView);
            // Fills the @Inject fields above from views inside itemView, using the ids given in
            // their annotations.
            InjectUtil.injectObjectFields(this, itemView);
        }
    }

    /**
     * Receives the data item of the clicked row, captured when that row was bound.
     */
    public interface OnItemClick {
        void clickItem(WalletDetailResponse.DataBean data);
    }

    /**
     * Replaces any earlier listener. Passing null turns row clicks off.
     */
    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
}
