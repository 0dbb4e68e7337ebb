/*
 * Wraps whatever adapter is set in a HeaderAdapter that puts the subheader rows ahead of the
 * items, so the grid itself only sees the wrapper. Subheaders live in this view's list and are
 * read by the current wrapper. Adding one, or a new column count after measure, makes the wrapper
 * notify the grid, which lays its rows out again.
 */
package com.telvevel.logocore.utils.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.telvevel.logocore.utils.ScrollableHost;

import java.util.ArrayList;

/**
 * GridView whose subheaders scroll with the items. Each subheader fills a whole row, so it takes
 * as many positions as there are columns: with 3 columns and one subheader, the first item is at
 * position 3. Click positions are passed on unchanged.
 */
public class ScrollableHeaderGridView extends GridView implements ScrollableHost {

    /**
     * Kept in the order added; subheader i occupies positions i * columns up to (i + 1) * columns
     * - 1.
     */
    private final ArrayList<Subheader> subheaders = new ArrayList<>();
    private HeaderAdapter headerAdapter;

    public ScrollableHeaderGridView(Context context) {
        super(context);
    }

    public ScrollableHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableHeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addSubheader(View v, Object data, boolean isSelectable) {
        // Wrapped so the subheader is measured across the full grid width rather than one column.
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subheaders.add(new Subheader(container, data, isSelectable));

        // Without an adapter there is nothing to notify; the subheader shows once one is set.
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old wrapper from its adapter, so that adapter no longer pushes changes
        // into this grid.
        if (headerAdapter != null) {
            headerAdapter.release();
        }
        // A null adapter leaves no wrapper, and later subheaders wait for the next adapter.
        headerAdapter = adapter != null ? new HeaderAdapter(adapter) : null;
        super.setAdapter(headerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The column count is only known after the grid has measured, so it is handed to the
        // wrapper here rather than when the adapter is set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerAdapter != null) {
            headerAdapter.setNumColumns(getNumColumns());
        }
    }

    private static class Subheader {
        final FrameLayout container;
        final Object data;
        final boolean isSelectable;

        Subheader(FrameLayout container, Object data, boolean isSelectable) {
            this.container = container;
            this.data = data;
            this.isSelectable = isSelectable;
        }
    }

    /**
     * Measured as wide as the grid's content, though the grid places it in the first column.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec from the grid is one column wide; it is replaced by the grid's width
            // minus padding, keeping the grid's mode.
            int width = ScrollableHeaderGridView.this.getMeasuredWidth()
                    - ScrollableHeaderGridView.this.getPaddingLeft()
                    - ScrollableHeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
        }
    }

    /**
     * Puts a row per subheader before the items: the subheader in the first cell and invisible
     * fillers of the same height in the others.
     */
    private class HeaderAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;
        private int numColumns = 1;

        /**
         * Forwards changes of the wrapped adapter, so the grid hears them through the wrapper.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        void setNumColumns(int columns) {
            // Ignores zero, negative and unchanged counts, so a measure pass does not trigger a
            // notify each time.
            if (columns > 0 && columns != numColumns) {
                numColumns = columns;
                notifyDataSetChanged();
            }
        }

        private int headerCells() {
            return subheaders.size() * numColumns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Any subheader adds filler cells that are never enabled, so any subheader makes this
            // false.
            return subheaders.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                // Only a subheader's first cell can be enabled. With 3 columns, position 3 is
                // subheader 1's own cell, and 4 and 5 are its fillers.
                return position % numColumns == 0 && subheaders.get(position / numColumns).isSelectable;
            }
            return adapter.isEnabled(position - headerCells());
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                return position % numColumns == 0 ? subheaders.get(position / numColumns).data : null;
            }
            return adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            if (position < headerCells()) {
                // Header cells share the id -1; item ids come from the wrapped adapter at the
                // shifted position.
                return -1;
            }
            return adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // The grid does not recycle header cells, so a subheader container is never passed
                // back as an item's convertView.
                return AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }
            return adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                FrameLayout container = subheaders.get(position / numColumns).container;
                if (position % numColumns == 0) {
                    return container;
                }
                // A new filler is made on each call; its minimum height copies the subheader's
                // current height so the row lines up.
                View filler = new View(parent.getContext());
                filler.setVisibility(View.INVISIBLE);
                filler.setMinimumHeight(container.getHeight());
                return filler;
            }
            // Items are shifted back by the header cells: with 3 columns and two subheaders,
            // position 7 is item 1.
            return adapter.getView(position - headerCells(), convertView, parent);
        }
    }
}
