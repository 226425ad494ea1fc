/*
 * Adapts a caller-held list to a RecyclerView. Every row inflates the same layout into a
 * BaseViewHolder. Each bind installs a click handler on the row and then passes the row's item to
 * the subclass's onBindViewHolder(holder, item). The list is kept by reference rather than copied,
 * so changes made to it must be followed by the usual notify calls.
 */
package com.talsaza.femas.common.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list, one layout for every item; subclasses fill an item's views.
 */
public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

    private final List<T> data;
    private final int layoutResId;
    private OnItemClickListener<T> clickListener;

    public BaseQuickAdapter(List<T> data, int layoutResId) {
        this.data = data;
        this.layoutResId = layoutResId;
    }

    public void setClickListener(OnItemClickListener<T> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The subclass fills one row from its item; it is called on every bind, after the click
     * handler is set.
     */
    protected abstract void onBindViewHolder(VH holder, T item);

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // The holder is always a plain BaseViewHolder, so VH is only usable as BaseViewHolder
        // itself.
        return (VH) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than bind time, so rows that moved since
            // binding report where they are now. NO_POSITION, for a row being removed, skips the
            // listener.
            int pos = holder.getBindingAdapterPosition();
            if (clickListener != null && pos != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(v, pos, data.get(pos));
            }
        });
        onBindViewHolder(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
