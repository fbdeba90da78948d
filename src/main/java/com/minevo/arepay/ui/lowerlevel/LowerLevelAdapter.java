/*
 * Renders a list of member records in a RecyclerView. createViewHolder inflates item_lower_level
 * rows whose view fields InjectUtil fills, and onBindViewHolder copies each record's name, phone,
 * level name and join time into them. A tap on a row's call area hands the record's phone number
 * to an onClickPhone listener supplied by the owning screen; with no listener set, the tap does
 * nothing.
 */
package com.minevo.arepay.ui.lowerlevel;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.response.LowerLevelResponse;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

public class LowerLevelAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, LowerLevelResponse.DataBean.MemberlistBean> {

    /**
     * Null until setClickPhoneListener runs. Click handlers read this field when clicked, not when
     * bound, so a listener set after rows are bound still gets their taps.
     */
    private onClickPhone clickPhoneListener;

    /**
     * The list activity passes a list that it later clears and refills in place before calling
     * notifyDataSetChanged.
     */
    public LowerLevelAdapter(List<LowerLevelResponse.DataBean.MemberlistBean> memberlistBeans) {
        super(memberlistBeans);
    }

    @Override
    public BaseRecyclerAdapter.BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new LowerLevelViewHolder(inflater.inflate(R.layout.item_lower_level, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseRecyclerViewHolder holder, int position, final LowerLevelResponse.DataBean.MemberlistBean data) {

        // A null record skips binding entirely, so a recycled row keeps whatever it showed before.
        if (data == null) {
            return;
        }
        try {
            // The cast holds because createViewHolder only ever returns LowerLevelViewHolder. Any
            // exception thrown while binding is printed, leaving the row partly filled.
            LowerLevelViewHolder holder1 = (LowerLevelViewHolder) holder;
            // When the member name is empty or missing, the row shows the auth status in its place.
            holder1.tvUserName.setText(TextUtils.isEmpty(data.getMembername()) ? data.getAuthstatus() : data.getMembername());
            // The displayed phone goes through Constant.getMerPhone, but the click handler below
            // passes on the raw mobilenumber.
            holder1.tvUserTel.setText(Constant.getMerPhone(data.getMobilenumber()));
            holder1.tvUserStatus.setText(data.getMemberlevelname());
            holder1.tvJoinTime.setText(String.format("加入时间：%s", data.getJointime()));
            // A new listener is attached on every bind so the captured data is the record now
            // shown in this recycled row.
            holder1.llCallTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickPhoneListener != null) {
                        clickPhoneListener.clickPhone(data.getMobilenumber());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void setClickPhoneListener(onClickPhone clickPhoneListener) {
        this.clickPhoneListener = clickPhoneListener;
    }

    private static class LowerLevelViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {

        @Inject(R.id.tvUserName)
        TextView tvUserName;
        @Inject(R.id.tvUserTel)
        TextView tvUserTel;
        @Inject(R.id.tvUserStatus)
        TextView tvUserStatus;
        @Inject(R.id.llCallTel)
        LinearLayout llCallTel;
        @Inject(R.id.tvJoinTime)
        TextView tvJoinTime;

        public LowerLevelViewHolder(View view) {
            super(view);
            // The @Inject fields stay null until this call fills them from the inflated row view.
            InjectUtil.injectObjectFields(this, view);
        }

    }

    /**
     * Callback used by the list screen to react to a tap on a row's call area.
     */
    public interface onClickPhone {
        void clickPhone(String phone);
    }
}
