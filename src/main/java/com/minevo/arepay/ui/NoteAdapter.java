/*
 * Binds each notification from the list that NoteActivity passes in to an item_note row.
 * createViewHolder inflates the row, and NoteViewHolder fills its three TextViews from their
 * @Inject ids through InjectUtil. onBindViewHolder then writes the item's title, content and
 * creation time into them. The list belongs to the activity, so rows change only after the
 * activity notifies this adapter.
 */
package com.minevo.arepay.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.response.NoteResponse;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;
import com.minevo.refreshloadmore.BaseRecyclerAdapter.BaseRecyclerViewHolder;

import java.util.List;

public class NoteAdapter extends BaseRecyclerAdapter<BaseRecyclerViewHolder, NoteResponse.DataBean> {

    public NoteAdapter(List<NoteResponse.DataBean> data) {
        super(data);
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        return new NoteViewHolder(layoutInflater.inflate(R.layout.item_note, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder viewHolder, int position, NoteResponse.DataBean item) {
        // The cast holds because createViewHolder only ever returns NoteViewHolder.
        NoteViewHolder holder = (NoteViewHolder) viewHolder;
        holder.tvTitle.setText(item.getInformtitle());
        holder.tvContent.setText(item.getInformcontent());
        holder.tvTime.setText(item.getCreatetime());
    }

    static class NoteViewHolder extends BaseRecyclerViewHolder {
        @Inject(R.id.tvTitle)
        TextView tvTitle;
        @Inject(R.id.tvContent)
        TextView tvContent;
        @Inject(R.id.tvTime)
        TextView tvTime;

        public NoteViewHolder(View itemView) {
            super(itemView);
            // The fields are filled here, at construction, so they are set before the first
            // onBindViewHolder reads them.
            InjectUtil.injectObjectFields(this, itemView);
        }
    }

}
