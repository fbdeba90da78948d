/*
 * Binds earnings records from the performance response into rows of the performance list.
 * createViewHolder inflates one row layout and wraps it in MineAchieveViewHolder. onBindViewHolder
 * copies one record's type, time, source person, avatar, amount and trade message into that
 * holder's views. The activity passes its record list in at construction and calls
 * notifyDataSetChanged after changing it.
 */
package com.minevo.arepay.ui.fancehelp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.glide.GlideUtils;
import com.minevo.arepay.response.MineAchieveResponse;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

/**
 * package: com.minevo.arepay.ui.fancehelp
 * describe: 我的业绩收益列表适配器
 */
public class MineAchieveAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, MineAchieveResponse.DataBean.EarninfoBean> {

    /**
     * Kept only as the context for GlideUtils when loading each row's avatar.
     */
    private Activity activity;
    public MineAchieveAdapter(List<MineAchieveResponse.DataBean.EarninfoBean> data, Activity context) {
        super(data);
        this.activity = context;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Inflated with the parent for layout parameters but not attached, because the
        // RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_mine_achieve, parent, false);
        return new MineAchieveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseRecyclerViewHolder holder, int position, MineAchieveResponse.DataBean.EarninfoBean entity) {
        // The cast relies on createViewHolder always returning MineAchieveViewHolder.
        MineAchieveViewHolder helper = (MineAchieveViewHolder) holder;
        // An exception on any field stops binding for that row only, leaving its later views with
        // whatever they held before.
        try {
            helper.tvRewardName.setText(entity.getEarntype() );
            helper.tvRewardTime.setText(entity.getIncometime());
            helper.tvRewardFrom.setText(entity.getIncomeperson());
            GlideUtils.showImgNoGlideCache(activity,entity.getIncomepersonicon(),helper.tvRewardIcon);
            // The amount string is shown as received after a yuan sign, for example "12.50"
            // becomes "¥12.50". It is not reformatted to two decimals.
            helper.tvRewardAmount.setText(String.format("¥%s",entity.getIncomemoney()));
            helper.tvRewardAmountFrom.setText(entity.getTrademessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class MineAchieveViewHolder extends BaseRecyclerViewHolder {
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
        @Inject(R.id.tvRewardAmountFrom)
        TextView tvRewardAmountFrom;
        /**
         * injectObjectFields is given this holder and the row view, and onBindViewHolder reads the
         * annotated fields through the cast holder.
         */
        public MineAchieveViewHolder(View itemView) {
            super(itemView);
            InjectUtil.injectObjectFields(this, itemView);
        }
    }
}
