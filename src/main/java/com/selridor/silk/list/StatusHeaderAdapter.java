/*
 * Adapter that adds one status header, a hint text with an icon for empty or failed results, on
 * top of the loading footer. The status view is inflated once and added as a header only when the
 * list has neither data nor any other header; hideStatus removes it again. setGridSpanLookup lets
 * a grid lay rows across the full width while the list is empty.
 */
package com.selridor.silk.list;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selridor.silk.R;

public abstract class StatusHeaderAdapter<DATA> extends LoadingFooterAdapter<DATA> {

    private final View statusView;

    public StatusHeaderAdapter(RecyclerView recyclerView) {
        super(recyclerView);
        statusView = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.common_status_header, recyclerView, false);
    }

    public void showStatus(@StringRes int hintRes, @DrawableRes int iconRes) {
        hideLoading();

        // When data or another header exists the view is not added, but its text and icon are
        // still updated below.
        if (getDataCount() <= 0 && getHeaderCount() == 0) {
            addHeaderView(statusView);
        }
        if (statusView != null) {
            TextView hint = statusView.findViewById(R.id.hint);
            hint.setText(hintRes);
            ImageView image = statusView.findViewById(R.id.image);
            image.setImageResource(iconRes);

        }
    }

    public void showLoadFailed() {
        showStatus(R.string.try_pull_again, R.drawable.icon_arrow_reload_fail);
        // The enabled state tells the two outcomes apart: true after a failure, false for an empty
        // result.
        statusView.setEnabled(true);
    }

    public void showEmpty() {
        showStatus(R.string.empty_result, R.drawable.icon_empty);
        statusView.setEnabled(false);
    }

    public void hideStatus() {
        if (statusView != null) {
            // When the view is not currently a header, indexOf gives -1 and nothing is removed.
            removeHeaderView(statusView);
        }
    }

    public void setGridSpanLookup() {
        // Has no effect unless a GridLayoutManager is already set on the RecyclerView.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // While there is no data every row spans the whole grid, for example 3 spans
                    // when the span count is 3; once data exists every item, headers and footer
                    // included, takes one span.
                    return getDataCount() == 0 ? layoutManager.getSpanCount() : 1;
                }

                @Override
                public int getSpanIndex(int position, int spanCount) {
                    // Full-row items start the row. Example: with data and 3 spans, position 4 gets
                    // span index 1.
                    return getDataCount() == 0 ? 0 : position % spanCount;
                }
            });
        }
    }
}
