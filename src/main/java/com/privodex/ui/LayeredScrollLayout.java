/*
 * Shows a grid of adapter items split into sections, with each section's header drawn as a
 * separate view floating above the grid rather than as a grid cell. JBLayeredScrollAdapter wraps
 * the caller's ListAdapter and inserts one row of numColumns empty placeholder cells before each
 * section start listed in rowIndexes, and it maps grid positions back to base positions. On each
 * grid scroll callback, layoutHeaderViews asks the HeaderAdapter for the headers of the first and
 * last visible sections, adds new ones to headerLayout, and sets each cached header's translationY
 * so it covers its placeholder row, sticks at the top, or is pushed up by the next section. Two
 * dirty flags let onLayout lay out the grid or header layer again only when marked, and header
 * work needs setAdapter to have run first.
 */
package com.privodex.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 그리드 뷰 위에 섹션 Header 뷰를 겹쳐서 배치하는 레이아웃
 *
 * Header 는 headerLayout 에 올리고, 그리드 스크롤 위치에 맞춰 translationY 로 이동시킨다.
 * 그리드 안에는 Header 자리만큼 빈 cell 을 끼워 넣는다.
 */
public class LayeredScrollLayout extends ViewGroup {

    private final static String TAG = LayeredScrollLayout.class.getSimpleName();

    /***********************
     *
     * Object
     *
     ***********************/

    public interface HeaderAdapter {
        /**
         * position is a section index into rowIndexes, and convertView is the view already cached
         * for that section or null; returning the same view lets the caller skip adding it again.
         */
        View getHeaderView(int position, View convertView, ViewGroup parent);
    }

    /***********************
     *
     * ui
     *
     ***********************/

    private class OffsetGridView extends GridView {

        private int horizontalScrollOffset;
        private int verticalScrollOffset;

        public OffsetGridView(Context context) {
            super(context);
        }

        /**
         * GridView children cover only the on-screen range, so the child index is the position
         * minus the first visible position; for example, with first visible 12, position 15 is
         * child 3, and an off-screen position gives null.
         */
        public View getChildView(int position) {
            int startPosition = getFirstVisiblePosition();
            int endPosition = getLastVisiblePosition();
            if (position >= startPosition && position <= endPosition) {
                return getChildAt(position - startPosition);
            }
            return null;
        }
    }

    /***********************
     *
     * Member
     *
     ***********************/

    private Map<Integer, View> headerMaps;

    private HeaderAdapter headerAdapter;
    /**
     * Null until setAdapter and again after clearAdapter; getHeaderViewPositionY reads it without
     * a check and is reached only through layoutHeaderViews, which checks it.
     */
    private JBLayeredScrollAdapter scrollAdapter;

    private OffsetGridView gridView;

    private RelativeLayout middleLayout;
    private RelativeLayout headerLayout;
    private RelativeLayout topLayout;

    /**
     * Dirty flags read and cleared by onLayout so that a pass lays out only the layers that
     * changed.
     */
    private boolean gridViewLayoutChanged;
    private boolean headerLayoutChanged;

    /***********************
     *
     * Method
     *
     ***********************/

    /**
     * 생성자
     *
     * @param context
     */
    public LayeredScrollLayout(Context context) {
        super(context);

        gridView = new OffsetGridView(context);
        middleLayout = new RelativeLayout(context);
        headerLayout = new RelativeLayout(context);
        topLayout = new RelativeLayout(context);

        // Children are drawn in the order added, so the grid is at the bottom, then middleLayout,
        // then the floating headers, with topLayout above all.
        addView(gridView);
        addView(middleLayout);
        addView(headerLayout);
        addView(topLayout);

        // Keyed by section index, not grid position, and holds every header view currently added
        // to headerLayout.
        headerMaps = new HashMap<>();

        // Both scroll callbacks lead to layoutHeaderViews, so headers track the grid on every
        // scroll step and when scrolling stops.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onGridViewScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                onGridViewScrollStateChanged(absListView);
            }
        });
        // Marks the grid dirty so the next onLayout lays it out again and, through
        // headerLayoutChanged, the header layer as well.
        gridView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                onGridViewLayoutChange();
            }
        });
    }

    public void clearAdapter() {
        // Both layers are marked dirty so the next layout pass redoes them after the views are
        // removed.
        gridViewLayoutChanged = true;
        headerLayoutChanged = true;

        // With no scroll adapter, getBasePosition returns 0 and layoutHeaderViews does nothing
        // until setAdapter is called again.
        scrollAdapter = null;
        headerMaps.clear();
        headerLayout.removeAllViews();
        gridView.setAdapter(null);
    }

    /**
     * Converts a grid position, which counts placeholder cells, to a position in the caller's
     * adapter.
     */
    public int getBasePosition(int position) {
        if (scrollAdapter != null) {
            return scrollAdapter.getBasePosition(position);
        }
        return 0;
    }

    public int getFirstVisibleBasePosition() {
        return getBasePosition(gridView.getFirstVisiblePosition());
    }

    public GridView getGridView() {
        return gridView;
    }

    /**
     * Returns the translationY for the header of section rowIndex, comparing the first cell of the
     * section's header row and the first cell of its last row with the visible range.
     */
    protected int getHeaderViewPositionY(int rowIndex) {
        int firstVisiblePosition = gridView.getFirstVisiblePosition();
        int lastVisiblePosition = gridView.getLastVisiblePosition();

        int firstHeaderPosition = scrollAdapter.getHeaderFirstPosition(rowIndex);
        int lastHeaderPosition = scrollAdapter.getHeaderLastPosition(rowIndex);

        int headerHeight = scrollAdapter.getHeaderHeight();

        // 화면을 벗어남
        if (lastHeaderPosition < firstVisiblePosition) {
            // The whole section is above the screen, so the header is parked exactly one header
            // height above the top edge.
            return -scrollAdapter.getHeaderHeight();
        }
        else if (firstHeaderPosition > lastVisiblePosition) {
            // The section starts below the screen, so the header is placed at the grid's bottom
            // edge, out of view.
            return gridView.getMeasuredHeight();
        }

        // 화면에 있음
        else if (firstHeaderPosition > firstVisiblePosition && firstHeaderPosition <= lastVisiblePosition) {
            // The header row is visible but is not the top row, so the header follows its
            // placeholder cell; for example, a placeholder at top 120 gives 120.
            View firstRowView = gridView.getChildView(firstHeaderPosition);
            if (firstRowView != null) {
                return firstRowView.getTop();
            }
            else {
                return 0;
            }
        }
        else if (lastHeaderPosition == firstVisiblePosition) {
            // The section's last row is the top visible row: once its bottom rises above the
            // header height, the header is pushed up with it, for example bottom 25 and height 40
            // give -15.
            View firstRowView = gridView.getChildView(lastHeaderPosition);
            if (firstRowView != null && firstRowView.getBottom() < headerHeight) {
                return firstRowView.getBottom() - headerHeight;
            }
            else {
                return 0;
            }
        }

        // Otherwise the section spans the top edge, so its header sticks at 0.
        return 0;
    }

    public int getLastVisibleBasePosition() {
        return getBasePosition(gridView.getLastVisiblePosition());
    }

    public RelativeLayout getMiddleLayout() {
        return middleLayout;
    }

    public RelativeLayout getTopLayout() {
        return topLayout;
    }

    /**
     * Gets the headers for the first and last visible sections, reusing the view cached for each
     * section. Views in headerMaps stay until the adapter is set or cleared, and every cached
     * header is repositioned each time.
     */
    protected void layoutHeaderViews() {
        if (scrollAdapter != null) {

            int firstVisiblePosition = gridView.getFirstVisiblePosition();
            int lastVisiblePosition = gridView.getLastVisiblePosition();

            // Section indexes that own the first and last visible cells; they are equal when one
            // section fills the screen.
            int firstRowIndex = scrollAdapter.getRowIndex(firstVisiblePosition);
            int lastRowIndex = scrollAdapter.getRowIndex(lastVisiblePosition);

            // With no sections there are no headers, and getHeaderFirstPosition would index an
            // empty list.
            if (headerAdapter != null && scrollAdapter.rowIndexes.isEmpty() == false) {
                View firstView = headerAdapter.getHeaderView(firstRowIndex, headerMaps.get(firstRowIndex), headerLayout);

                // The view is added and measured only the first time it is seen, so a
                // HeaderAdapter that returns convertView unchanged causes no further addView
                // calls.
                if (headerMaps.containsValue(firstView) == false) {
                    headerMaps.put(firstRowIndex, firstView);

                    // Full width and the fixed header height, matching the placeholder row the
                    // header covers.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrollAdapter.getHeaderHeight());
                    headerLayout.addView(firstView);
                    firstView.setLayoutParams(layoutParams);

                    // Measured immediately so it has a size before the next pass, and
                    // headerLayoutChanged makes that pass lay out headerLayout.
                    firstView.measure(MeasureSpec.makeMeasureSpec(headerLayout.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY));
                    headerLayoutChanged = true;
                }

                // A second header is needed only when the visible range crosses a section
                // boundary.
                if (firstRowIndex != lastRowIndex) {
                    View lastView = headerAdapter.getHeaderView(lastRowIndex, headerMaps.get(lastRowIndex), headerLayout);

                    if (headerMaps.containsValue(lastView) == false) {
                        headerMaps.put(lastRowIndex, lastView);

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrollAdapter.getHeaderHeight());
                        headerLayout.addView(lastView);
                        lastView.setLayoutParams(layoutParams);

                        lastView.measure(MeasureSpec.makeMeasureSpec(headerLayout.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY));
                        headerLayoutChanged = true;
                    }
                }

                // Every cached header is repositioned, including sections scrolled away, which
                // getHeaderViewPositionY parks above or below the visible area.
                for (int rowIndex : headerMaps.keySet()) {
                    View headerView = headerMaps.get(rowIndex);
                    headerView.setTranslationY(getHeaderViewPositionY(rowIndex));
                }
            }
        }
    }

    protected void onGridViewLayoutChange() {
        gridViewLayoutChanged = true;
    }

    protected void onGridViewScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        layoutHeaderViews();
    }

    protected void onGridViewScrollStateChanged(AbsListView absListView) {
        layoutHeaderViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            middleLayout.layout(0, 0, middleLayout.getMeasuredWidth(), middleLayout.getMeasuredHeight());
            topLayout.layout(0, 0, middleLayout.getMeasuredWidth(), middleLayout.getMeasuredHeight());
        }

        // gridView
        if (changed || gridViewLayoutChanged) {
            // The grid is laid out before the header layer, and it forces the header layer to
            // follow so the headers match the grid's new state.
            gridViewLayoutChanged = false;
            headerLayoutChanged = true;

            gridView.layout(0, 0, gridView.getMeasuredWidth(), gridView.getMeasuredHeight());
        }

        // Runs on a size change, after the grid changes, or after a header view was added.
        if (changed || headerLayoutChanged) {
            headerLayoutChanged = false;


            headerLayout.layout(0, 0, headerLayout.getMeasuredWidth(), headerLayout.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measure sets this view's size from the specs; the children then get exactly
        // that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int measuredWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        int measuredHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);

        // 레이아웃 사이즈
        gridView.measure(measuredWidthSpec, measuredHeightSpec);
        middleLayout.measure(measuredWidthSpec, measuredHeightSpec);
        headerLayout.measure(measuredWidthSpec, measuredHeightSpec);
        topLayout.measure(measuredWidthSpec, measuredHeightSpec);

        for (int rowIndex : headerMaps.keySet()) {
            View headerView = headerMaps.get(rowIndex);

            int widthSpec = MeasureSpec.EXACTLY;
            int heightSpec = MeasureSpec.EXACTLY;

            // Each cached header gets the full width and its own layout height, and is placed at
            // the origin so its translationY alone sets its vertical place.
            headerView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, widthSpec), MeasureSpec.makeMeasureSpec(headerView.getLayoutParams().height, heightSpec));
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        }
    }

    /**
     * With header height 0 and no section starts, the grid shows the base adapter unchanged in
     * numColumns columns.
     */
    public void setAdapter(ListAdapter baseAdapter, HeaderAdapter headerAdapter, int numColumns) {
        setAdapter(baseAdapter, headerAdapter, 0, new ArrayList<Integer>(), numColumns);
    }

    public void setAdapter(ListAdapter baseAdapter, HeaderAdapter headerAdapter, int headerHeight, List<Integer> rowIndexes, int numColumns) {
        this.headerAdapter = headerAdapter;
        // rowIndexes is stored by reference, so later changes to the caller's list change the
        // position mapping.
        this.scrollAdapter = new JBLayeredScrollAdapter(baseAdapter, headerHeight, rowIndexes, numColumns);
        headerMaps.clear();
        headerLayout.removeAllViews();

        // The grid's column count must equal the adapter's numColumns so that each block of
        // numColumns placeholder cells fills exactly one grid row.
        gridView.setNumColumns(numColumns);
        gridView.setAdapter(scrollAdapter);
    }

    /**
     * Wraps the caller's adapter and adds one placeholder row per section; section i's row starts
     * at grid position (rowIndexes[i] + i) * numColumns.
     */
    private class JBLayeredScrollAdapter implements ListAdapter {

        /***********************
         *
         * Member
         *
         ***********************/

        private ListAdapter baseAdapter;
        private int headerHeight;
        /**
         * Base row indexes where sections start; the arithmetic counts i header rows before the
         * i-th entry, which holds only when the list is ascending.
         */
        private List<Integer> rowIndexes;
        private int numColumns;

        /***********************
         *
         * Method
         *
         ***********************/

        public JBLayeredScrollAdapter(ListAdapter baseAdapter, int headerHeight, List<Integer> rowIndexes, int numColumns) {
            this.baseAdapter = baseAdapter;
            this.headerHeight = headerHeight;
            this.rowIndexes = rowIndexes;
            this.numColumns = numColumns;
        }

        /**
         * Counts numColumns cells for each header row that ends at or before position. Example
         * with 3 columns and starts [0,2]: position 12 passes both checks (12 >= 3, 12 >= 12),
         * giving offset 6 and base 6.
         */
        public int getBaseOffset(int position) {
            int rowIndex = 0;
            
            for (int existRowIndex : rowIndexes) {
                if (position >= (existRowIndex * numColumns) + rowIndex + numColumns) {
                    rowIndex += numColumns;
                }
            }

            return rowIndex;
        }

        /**
         * For a placeholder cell the result is not a real item, which is why the adapter methods
         * call isHeader first.
         */
        public int getBasePosition(int position) {
            return position - getBaseOffset(position);
        }

        /**
         * Maps the other way, base to grid: each section start at or before the base position adds
         * a row. With 3 columns and starts [0,2], base 6 gets offset 6 and grid position 12.
         */
        public int getOffset(int position) {
            int rowIndex = 0;

            for (int existRowIndex : rowIndexes) {
                if (position >= (existRowIndex * numColumns)) {
                    rowIndex += numColumns;
                }
            }

            return rowIndex;
        }

        public int getPosition(int position) {
            return position + getOffset(position);
        }

        /**
         * With 3 columns and starts [0,2], section 1 starts at (2 + 1) * 3 = 9.
         */
        public int getHeaderFirstPosition(int headerIndex) {
            int headerPosition = 0;
            headerPosition += rowIndexes.get(headerIndex);
            headerPosition += headerIndex;
            headerPosition *= numColumns;
            return headerPosition;
        }

        public int getHeaderLastPosition(int headerIndex) {
            // For a section other than the last, this gives the first cell of the row just before
            // the next section's placeholder: (2 + 0) * 3 = 6 for section 0 above.
            if (headerIndex < (rowIndexes.size() - 1)) {
                // 다음 Header 직전 row 의 첫번째
                return (rowIndexes.get(headerIndex + 1) + headerIndex) * numColumns;
            }
            else {
                return getCount() - numColumns; // 마지막 row 의 첫번째
            }
        }

        public int getHeaderHeight() {
            return headerHeight;
        }

        /**
         * Returns the first section whose next section starts after position, or the last section;
         * for example, 8 maps to section 0 and 9 to section 1. An empty list gives 0.
         */
        public int getRowIndex(int position) {
            int index = 0;
            for (int iHeaderIndex = 0; iHeaderIndex < rowIndexes.size(); iHeaderIndex++) {
                if (iHeaderIndex + 1 == rowIndexes.size()) {
                    return iHeaderIndex;
                }
                if (position < getHeaderFirstPosition(iHeaderIndex + 1)) {
                    return iHeaderIndex;
                }
                index = iHeaderIndex;
            }
            return index;
        }

        /***********************
         *
         * ListAdapter
         *
         ***********************/

        @Override
        public boolean areAllItemsEnabled() {
            return baseAdapter.areAllItemsEnabled();
        }

        @Override
        public int getCount() {
            // Each section adds one full row of numColumns placeholder cells.
            return baseAdapter.getCount() + (rowIndexes.size() * numColumns);
        }

        @Override
        public Object getItem(int position) {
            if (isHeader(position)) {
                return null;
            }
            return baseAdapter.getItem(getBasePosition(position));
        }

        @Override
        public long getItemId(int position) {
            if (isHeader(position)) {
                return 0;
            }
            return baseAdapter.getItemId(getBasePosition(position));
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                // Placeholders use the one extra type added by getViewTypeCount, so the grid
                // recycles them only with each other.
                return getViewTypeCount() - 1;
            }
            return baseAdapter.getItemViewType(getBasePosition(position));
        }

        /**
         * Tests whether position falls in any placeholder row; with 3 columns and starts [0,2],
         * cells 0–2 and 9–11 match.
         */
        public boolean isHeader(int position) {
            int rowIndex = 0;
            for (int existRowIndex : rowIndexes) {
                int target = existRowIndex + rowIndex;
                target *= numColumns;
                if (position >= target && position < target + numColumns) {
                    return true;
                }
                rowIndex++;
            }
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (isHeader(position)) {
                if (convertView == null) {
                    View headerView = new View(parent.getContext());
                    // An empty view whose height reserves the space that the floating header
                    // covers.
                    headerView.setLayoutParams(new AbsListView.LayoutParams(1, headerHeight));
                    return headerView;
                }
                else {
                    return convertView;
                }
            }
            // A recycled convertView here is of a base view type, because placeholder views carry
            // their own type.
            return baseAdapter.getView(getBasePosition(position), convertView, parent);
        }

        @Override
        public int getViewTypeCount() {
            return baseAdapter.getViewTypeCount() + 1;
        }

        @Override
        public boolean hasStableIds() {
            return baseAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return (getCount() == 0);
        }

        @Override
        public boolean isEnabled(int position) {
            // Placeholder cells cannot be clicked or selected.
            if (isHeader(position)) {
                return false;
            }
            return baseAdapter.isEnabled(getBasePosition(position));
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Change notices from the base adapter reach the grid directly.
            baseAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            baseAdapter.unregisterDataSetObserver(observer);
        }
    }
}
