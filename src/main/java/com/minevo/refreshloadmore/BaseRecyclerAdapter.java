package com.minevo.refreshloadmore;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter over the caller's own list: the caller changes that list and calls notifyDataSetChanged().
 * Subclasses make holders with {@link #createViewHolder(LayoutInflater, ViewGroup, int)} and bind one item with
 * {@link #onBindViewHolder(BaseRecyclerViewHolder, int, Object)}.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.BaseRecyclerViewHolder, T> extends RecyclerView.Adapter<VH> {
    /**
     * The caller's list itself: the adapter reads it on every call, so the caller's changes show
     * after notifyDataSetChanged().
     */
    private final List<T> list;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(List<T> list) {
        this.list = list;
    }

    public abstract VH createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position, T item);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // Set before the subclass binds, so a click listener the subclass sets on itemView wins.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the holder's current adapter position, not the one it was bound at,
                    // so a click after an insert or move names the right row.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition(), holder.getItemId());
                }
            });
        }
        // Throws IndexOutOfBoundsException if the list shrank and no notify has reached the
        // RecyclerView yet.
        onBindViewHolder(holder, position, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, long id);
    }

    public static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
        public BaseRecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
