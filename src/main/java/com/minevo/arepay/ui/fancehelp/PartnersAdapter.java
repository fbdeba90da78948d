/*
 * Binds the partner list to rows. Each row inflates item_partner_name and shows only the member's
 * name. The holder's field is filled by InjectUtil from the row view, using the id in its @Inject
 * annotation.
 */
package com.minevo.arepay.ui.fancehelp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.response.MemberLevelResponse;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

public class PartnersAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, MemberLevelResponse.DataBean.MemberNameInfoBean> {

    public PartnersAdapter(List<MemberLevelResponse.DataBean.MemberNameInfoBean> dataList) {
        super(dataList);
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new PartnerMemberViewHolder(inflater.inflate(R.layout.item_partner_name, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, MemberLevelResponse.DataBean.MemberNameInfoBean bean) {
        try {
            // The cast holds because createViewHolder creates only this holder type. Any exception
            // is logged, and the row keeps whatever text its recycled view held before.
            PartnerMemberViewHolder partnerMemberViewHolder = (PartnerMemberViewHolder) holder;
            partnerMemberViewHolder.tvPartnerName.setText(bean.getMembername());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class PartnerMemberViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        @Inject(R.id.tvPartnerName)
        TextView tvPartnerName;

        public PartnerMemberViewHolder(View itemView) {
            super(itemView);

            // Runs after super so that tvPartnerName is set before any bind reads it.
            InjectUtil.injectObjectFields(this, itemView);
        }
    }
}
