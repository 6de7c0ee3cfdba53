/*
 * RecyclerView holder that remembers the item it was last bound to; the package-private bind
 * stores the item before calling the subclass's bindData, so getData already returns the new item
 * inside bindData.
 */
package com.selridor.silk.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Data view holder
 */

public abstract class DataViewHolder<DATA> extends RecyclerView.ViewHolder {

    private DATA data;

    public DataViewHolder(View itemView) {
        super(itemView);
    }

    @NonNull
    public DATA getData() {
        return data;
    }

    void bind(DATA data, int position) {
        this.data = data;
        bindData(data, position);
    }

    public abstract void bindData(DATA data, int position);


}
