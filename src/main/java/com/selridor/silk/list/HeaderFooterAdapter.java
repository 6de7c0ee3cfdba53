/*
 * RecyclerView adapter that shows header views, then data items, then footer views as one list,
 * converting adapter positions to indexes in the three lists. Each view type packs a kind flag
 * with a number: headers and footers carry their own list index, so every one has a distinct type
 * and its stored View is wrapped in a plain holder, while data items carry the subtype from
 * getDataViewType and are built by onCreateDataViewHolder. Mutators change the lists and send the
 * matching range notification, and only DataViewHolder instances are bound.
 */
package com.selridor.silk.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class HeaderFooterAdapter<DATA> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The kind flags use separate high bits; the low bits carry a header or footer index or a data
     * subtype, and a type is tested by masking for its flag.
     */
    private static final int FLAG_DATA_ITEM = 0x10000000;

    private static final int FLAG_HEADER_ITEM = 0x20000000;

    private static final int FLAG_FOOTER_ITEM = 0x40000000;


    private final List<View> headerViews = new LinkedList<>();

    private final List<View> footerViews = new LinkedList<>();

    private final List<DATA> dataList = new LinkedList<>();

    public HeaderFooterAdapter() {
    }

    private static boolean isDataViewType(int viewType) {
        return (viewType & FLAG_DATA_ITEM) == FLAG_DATA_ITEM;
    }

    private static boolean isHeaderViewType(int viewType) {
        return (viewType & FLAG_HEADER_ITEM) == FLAG_HEADER_ITEM;
    }

    private static boolean isFooterViewType(int viewType) {
        return (viewType & FLAG_FOOTER_ITEM) == FLAG_FOOTER_ITEM;
    }

    /**
     * Headers occupy adapter positions 0 to header count minus 1, so the list index is also the
     * adapter position notified.
     */
    public void addHeaderView(int index, View view) {
        headerViews.add(index, view);
        notifyItemInserted(index);
    }

    public void addHeaderView(View view) {
        addHeaderView(headerViews.size(), view);
    }

    public void removeHeaderView(View view) {
        // A null or absent view gives -1, which the int overload ignores.
        removeHeaderView(view == null ? -1 : headerViews.indexOf(view));
    }

    public void removeHeaderView(int index) {
        if (index < 0) return;
        headerViews.remove(index);
        notifyItemRemoved(index);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        // Notifies the new last position; for example with 1 header, 4 items and this footer as
        // the second, that is 1 + 4 + 2 - 1 = 6.
        notifyItemInserted(getHeaderCount() + getDataCount() + footerViews.size() - 1);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * position indexes the data list, not the adapter; it is shifted by the header count only for
     * the notification.
     */
    public void addData(int position, List<DATA> dataList) {
        if (dataList == null || dataList.isEmpty()) return;
        // all data removed
        if (this.dataList.isEmpty()) {
            // On an empty list the insert becomes a full replacement through setData, so position
            // is ignored and a full refresh is sent.
            setData(dataList);
            return;
        }
        int adapterPosition = getHeaderCount() + position;
        this.dataList.addAll(position, dataList);
        notifyItemRangeInserted(adapterPosition, dataList.size());
    }

    public void setData(List<DATA> dataList) {
        // Copies the elements into the adapter's own list and refreshes every row, headers and
        // footers included.
        this.dataList.clear();
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void appendData(List<DATA> dataList) {
        if (dataList == null || dataList.isEmpty()) return;
        // The first new item lands right after the current data, before any footer.
        int position = getHeaderCount() + this.dataList.size();
        this.dataList.addAll(dataList);
        notifyItemRangeInserted(position, dataList.size());
    }

    public DATA removeData(DATA data) {
        if (data == null) return null;
        // Found by equals; a missing item gives -1, which the index overload rejects by returning
        // null.
        int index = dataList.indexOf(data);
        return removeData(index);
    }

    public DATA removeData(int position) {
        // Out-of-range positions return null and change nothing.
        if (position < 0 || position >= dataList.size()) return null;
        DATA data = dataList.remove(position);
        if (data != null) {
            notifyItemRemoved(getHeaderCount() + position);
        }
        return data;
    }

    public DATA getData(int position) {
        return dataList.get(position);
    }

    public int getDataCount() {
        return dataList.size();
    }


    @Override
    public int getItemCount() {
        return getHeaderCount() + getDataCount() + footerViews.size();
    }

    @Override
    public final int getItemViewType(int position) {
        int viewType;
        // Example with 2 headers, 5 items and 1 footer: position 1 gives 0x20000001, position 7
        // gives footer index 0 and so 0x40000000, and position 3 gives 0x10000000 when
        // getDataViewType(1) returns the default 0.
        if (position < getHeaderCount()) {
            // header
            viewType = FLAG_HEADER_ITEM;
        } else if (position >= getHeaderCount() + getDataCount()) {
            // footer
            viewType = FLAG_FOOTER_ITEM;
            position = position - getHeaderCount() - getDataCount();
        } else {
            // data
            viewType = FLAG_DATA_ITEM;
            position = getDataViewType(position - getHeaderCount());
        }
        // position now holds the header index, the footer index or the data subtype, combined with
        // the kind flag.
        return viewType | position;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders wrap fixed views and get no binding; data holders receive the
        // item at the adapter position minus the header count.
        if (holder instanceof DataViewHolder) {
            // call bind data
            position = position - getHeaderCount();
            DataViewHolder dataViewHolder = (DataViewHolder) holder;
            dataViewHolder.bind(dataList.get(position), position);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (isDataViewType(viewType)) {
            // The inverted flag strips only that bit. Example: 0x10000002 passes subtype 2.
            viewHolder = onCreateDataViewHolder(parent, viewType & ~FLAG_DATA_ITEM);
        } else if (isHeaderViewType(viewType)) {
            // The stored header View itself becomes the holder's itemView; nothing is inflated
            // here.
            viewHolder = new RecyclerView.ViewHolder(headerViews.get(viewType & ~FLAG_HEADER_ITEM)) {
            };
        } else if (isFooterViewType(viewType)) {
            viewHolder = new RecyclerView.ViewHolder(footerViews.get(viewType & ~FLAG_FOOTER_ITEM)) {
            };
        } else {
            throw new IllegalArgumentException("unsupported view type = " + viewType);
        }
        return viewHolder;
    }

    /**
     * Subclasses override this to pick a layout subtype per item; it receives the data index, not
     * the adapter position, and the value comes back to onCreateDataViewHolder as viewType.
     */
    public int getDataViewType(int position) {
        return 0;
    }

    public abstract DataViewHolder<DATA> onCreateDataViewHolder(ViewGroup parent, int viewType);

}
