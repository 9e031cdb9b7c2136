/*
 * Adds a header row before each group of items that share a header id, on top of a subclass's flat
 * list. changeDatat turns the subclass data into two parallel lists indexed by adapter position:
 * one holds the data index and the other the row type. It also makes headers span a full grid row.
 * The lists are rebuilt when the adapter attaches to a RecyclerView and on every data change
 * notification while attached. The bind and type methods read them.
 */
package com.selvitia.camera.widget;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class HGridAdapter2 extends RecyclerView.Adapter {

    protected static final int ITEM_TYPE_HEADER = 1;
    protected static final int ITEM_TYPE_NORMOL = 2;
    /**
     * Number of header rows, which getItemCount adds to the subclass count.
     */
    private int headerCount;

    /**
     * Returns the data indexes of the items after a header, up to the next header, or null when
     * the position is not a header. The position must be below mHeaderTypes.size(). With types
     * [H,N,N,H,N] and ids [0,0,1,2,2], position 0 gives [0,1].
     */
    public List<Integer> getHeaderChildItems(int headerPosition) {
        if (mHeaderTypes.get(headerPosition) == ITEM_TYPE_HEADER) {
            List<Integer> childPositions = new ArrayList<Integer>();
            int i = headerPosition + 1;
            while (i < mHeaderTypes.size() && mHeaderTypes.get(i) != ITEM_TYPE_HEADER) {
                childPositions.add(mItemIds.get(i));
                i++;
            }
            return childPositions;
        }
        return null;
    }

    private void changeDatat() {
        mItemIds.clear();
        headerCount = 0;
        mHeaderTypes.clear();
        List<Long> idHeaders = new ArrayList<Long>();
        for (int i = 0; i < _getItemCount(); i++) {
            Long id = _getHeaderId(i);
            // Ids are matched against every group seen so far, not just the previous one. With
            // header ids A, B, A the third item gets no new header and falls under B's group.
            if (!idHeaders.contains(id)) {
                idHeaders.add(id);
                // A header stores the data index of its group's first item, and that index is what
                // _onBindViewHeaderViewHolder receives.
                mItemIds.add(i);
                headerCount++;
                mHeaderTypes.add(ITEM_TYPE_HEADER);
            }
            mItemIds.add(i);
            mHeaderTypes.add(ITEM_TYPE_NORMOL);
        }

        if (mRecyclerView != null) {
            RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                final int spanCount = gridManager.getSpanCount();
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Headers take all spans, so each starts its own full-width row, while
                        // normal items take one span.
                        return getItemViewType(position) == ITEM_TYPE_HEADER ? spanCount : 1;
                    }
                });
            }
        }
    }

    protected abstract RecyclerView.ViewHolder _onCreateViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder _onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract void _onBindViewHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    protected abstract void _onBindViewViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    protected abstract int _getItemCount();

    protected abstract long _getHeaderId(int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == ITEM_TYPE_HEADER ? _onCreateHeaderViewHolder(parent, viewType) : _onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // While the lists are empty, nothing is bound.
        if (mItemIds.size() == 0) {
            return;
        }
        // Positions here are adapter positions, and the subclass gets the data index. For example,
        // adapter position 2 in [H0,0,1,H2,2] maps to data index 1.
        final Integer itemId = mItemIds.get(position);
        if (getItemViewType(position) == ITEM_TYPE_HEADER)
            _onBindViewHeaderViewHolder(holder, itemId);
        else
            _onBindViewViewHolder(holder, itemId);
    }

    @Override
    public int getItemCount() {
        return _getItemCount() + headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the map, as when the subclass count grows before a rebuild, are treated
        // as normal items.
        if (position >= mHeaderTypes.size()) {
            return ITEM_TYPE_NORMOL;
        } else {
            Integer type = mHeaderTypes.get(position);
            return type != null ? type : ITEM_TYPE_NORMOL;
        }
    }

    public HGridAdapter2() {

    }

    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // A full notifyDataSetChanged() and every range notification rebuild the map.
            super.onChanged();
            changeDatat();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            changeDatat();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            changeDatat();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            changeDatat();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            changeDatat();
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
        // The span lookup needs mRecyclerView, so the map is built only while attached: now, for
        // the data already held, and on each change after.
        registerAdapterDataObserver(adapterObserver);
        changeDatat();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        unregisterAdapterDataObserver(adapterObserver);
    }

    private RecyclerView mRecyclerView;
    private List<Integer> mItemIds = new ArrayList<Integer>();
    private List<Integer> mHeaderTypes = new ArrayList<Integer>();
}
