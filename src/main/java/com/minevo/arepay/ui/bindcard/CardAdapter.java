/*
 * Binds a list of bank card records into card-shaped rows, styling each row as a credit or debit
 * card and reporting row actions to one optional ClickListener. onBindViewHolder reads each
 * record's card type and default flag, then sets text, logo, background and height. It also
 * attaches fresh click handlers that capture that record and its position. Each handler checks for
 * a listener only at click time, so setClickListener may be called before or after the list is
 * shown; with no listener, clicks do nothing.
 */
package com.minevo.arepay.ui.bindcard;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.glide.GlideUtils;
import com.minevo.arepay.response.CardDataResponse;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

public class CardAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, CardDataResponse.DataBean> {
    /**
     * Used for image loading and dp conversion on each bind.
     */
    private Activity context;
    private ClickListener clickListener;

    public CardAdapter(List<CardDataResponse.DataBean> dataList, Activity context) {
        super(dataList);
        this.context = context;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int viewType) {
        // Inflated against the parent for its layout params but not attached, since the
        // RecyclerView attaches the row itself.
        return new CardViewHolder(layoutInflater.inflate(R.layout.item_card, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder baseHolder, int position, CardDataResponse.DataBean data) {
        try {
            CardViewHolder holder = (CardViewHolder) baseHolder;
            holder.tvCardNum.setText(CommonUtil.getCardString(data.getBankcardnumber()));
            // Holders are recycled, so the label is reset first; both branches below set it again
            // for this card.
            holder.tvDefaultAccount.setText("设为默认卡");
            // "1" marks the default card: its label has no click action, while other cards offer a
            // set-default action.
            if ("1".equals(data.getIsdefaultcard())) {
                holder.tvDefaultAccount.setText("默认账户");
                // A recycled holder may carry the set-default listener of another card.
                holder.tvDefaultAccount.setOnClickListener(null);
            } else {
                holder.tvDefaultAccount.setText("设为默认卡");
                // 设为默认账户
                holder.tvDefaultAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != clickListener) {
                            // Passes the record and position captured when this row was bound.
                            clickListener.onSetDefaultAccount(data, position);
                        }
                    }
                });
            }

            // Height is written into the row's existing layout params. A card type other than "1"
            // or "2" leaves height, background, logo and labels as this holder last had them.
            ViewGroup.LayoutParams layoutParams = baseHolder.itemView.getLayoutParams();
            // "2" is a credit card: credit background and icon, bill and repayment days shown, 120
            // dp high.
            if ("2".equals(data.getCardtype())) {
                GlideUtils.showImgNoGlideCache(context, data.getBankicon(), holder.ivCardLogo, R.mipmap.icon_default_credit);
                holder.rlItem.setBackgroundResource(R.drawable.shape_credit);
                holder.tvCardType.setText("信用卡");
                holder.tvBankName.setText(data.getBankname());
                // Both days are put into the labels as given; for example, a billday of "5" fills
                // the label as 5.
                holder.tvBillDay.setText(String.format("账单日:每月%s日", data.getBillday()));
                holder.tvRepDay.setText(String.format("还款日:每月%s日", data.getRepayday()));
                holder.llBillrepday.setVisibility(View.VISIBLE);
                holder.tvChangeBillRepday.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != clickListener) {
                            clickListener.onChangeBillRepday(data, position);
                        }
                    }
                });
                layoutParams.height = CommonUtil.dip2px(120, context);
            } else if ("1".equals(data.getCardtype())) {
                GlideUtils.showImgNoGlideCache(context, data.getBankicon(), holder.ivCardLogo, R.mipmap.icon_default_debit);
                holder.rlItem.setBackgroundResource(R.drawable.shape_debit);
                holder.llBillrepday.setVisibility(View.GONE);
                holder.tvBankName.setText(data.getBankname());
                holder.tvCardType.setText("储蓄卡");
                layoutParams.height = CommonUtil.dip2px(100, context);
            }
            // Unbind and whole-row clicks are attached for every card type.
            holder.tvUnbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != clickListener) {
                        clickListener.onUnbind(data, position);
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != clickListener) {
                        clickListener.onItemClick(data, position);
                    }
                }
            });

        } catch (Exception e) {
            // Any exception while binding is only printed; the row keeps whatever was set before
            // it.
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener; rows already bound read this field at click time, so they use
     * the new one.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class CardViewHolder extends BaseRecyclerViewHolder {
        @Inject(R.id.tvCardNum)
        TextView tvCardNum;
        @Inject(R.id.rlItem)
        LinearLayout rlItem;
        @Inject(R.id.tvUnbind)
        TextView tvUnbind;
        @Inject(R.id.tvDefaultAccount)
        TextView tvDefaultAccount;
        @Inject(R.id.llBillrepday)
        LinearLayout llBillrepday;
        @Inject(R.id.tvCardType)
        TextView tvCardType;
        @Inject(R.id.tvBillDay)
        TextView tvBillDay;
        @Inject(R.id.tvRepDay)
        TextView tvRepDay;
        @Inject(R.id.tvChangeBillRepday)
        TextView tvChangeBillRepday;
        @Inject(R.id.ivCardLogo)
        ImageView ivCardLogo;
        @Inject(R.id.tvBankName)
        TextView tvBankName;

        CardViewHolder(View view) {
            super(view);
            // Runs once per holder when it is created, before any bind reads the annotated fields.
            InjectUtil.injectObjectFields(this, view);
        }
    }

    /**
     * A class with empty methods rather than an interface, so a caller overrides only the actions
     * it handles; the rest do nothing.
     */
    public static class ClickListener {
        public void onSetDefaultAccount(CardDataResponse.DataBean data, int position) {
        }
        public void onChangeBillRepday(CardDataResponse.DataBean data, int position) {
        }
        public void onUnbind(CardDataResponse.DataBean data, int position) {
        }
        public void onItemClick(CardDataResponse.DataBean data, int position) {
        }
    }
}
