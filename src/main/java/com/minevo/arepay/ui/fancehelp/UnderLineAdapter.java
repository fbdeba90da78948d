/*
 * Binds offline award records to rows of item_under_line, showing each record's create time,
 * amount, operation status and status. createViewHolder builds an UnderLineAdapterHolder, and
 * onBindViewHolder fills it from the data item the base adapter passes in. Row taps reach
 * UnderLineActivity through the base adapter's item click listener.
 */
package com.minevo.arepay.ui.fancehelp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.response.GetOffLineAwardResponse;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

public class UnderLineAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, GetOffLineAwardResponse.DataBean> {

    public UnderLineAdapter(List<GetOffLineAwardResponse.DataBean> dataList) {
        super(dataList);
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        return new UnderLineAdapterHolder(layoutInflater.inflate(R.layout.item_under_line, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseRecyclerViewHolder holder, int position, final GetOffLineAwardResponse.DataBean data) {
        try {
            // The cast holds because createViewHolder only builds UnderLineAdapterHolder. Any
            // binding error is printed, which can leave the row partly filled.
            UnderLineAdapterHolder underLineHolder = (UnderLineAdapterHolder) holder;
            underLineHolder.tvCreatetimee.setText(data.getCreatetime());
            // The amount is prefixed with a yuan sign, so "100" shows as "¥100".
            underLineHolder.tvMoney.setText(String.format("¥%s", data.getMoney()));
            underLineHolder.tvOperationstatus.setText(data.getOperationstatus());
            underLineHolder.tvStatus.setText(data.getStatusX());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static class UnderLineAdapterHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        @Inject(R.id.tvCreatetimee)
        TextView tvCreatetimee;
        @Inject(R.id.tvMoney)
        TextView tvMoney;
        @Inject(R.id.tvOperationstatus)
        TextView tvOperationstatus;
        @Inject(R.id.tvStatus)
        TextView tvStatus;

        public UnderLineAdapterHolder(View itemView) {
            super(itemView);
            // Fills the @Inject fields above from views inside itemView, using the ids given in
            // their annotations.
            InjectUtil.injectObjectFields(this, itemView);
        }
    }
}
