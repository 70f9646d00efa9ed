/*
 * A small stand-in for the support library's android.support.v7.widget.RecyclerView, written for
 * this app because no registry serves that library. It holds only the members this app calls:
 * a vertical, scrolling list with one real child row per adapter item (no recycling, no layout
 * managers, no animations).
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * This stub is a ScrollView whose one child holds the rows, so rows come from getChildAt(0); the
 * library's RecyclerView holds its rows as direct children.
 */
public class RecyclerView extends ScrollView {
    public static final int NO_POSITION = -1;

    // The rows live in one vertical LinearLayout, so they stay real children of this view
    private final LinearLayout rows;
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows one row per item of the adapter; null clears the list.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        removeAllRows();
        if (adapter != null) {
            adapter.recyclerView = this;
            refreshRows();
        }
    }

    private void removeAllRows() {
        for (ViewHolder holder : holders) {
            holder.position = NO_POSITION;
        }
        holders.clear();
        rows.removeAllViews();
    }

    // Binds the rows already shown again, then adds or drops rows until there is one per item
    @SuppressWarnings("unchecked")
    private void refreshRows() {
        int count = adapter.getItemCount();

        while (holders.size() > count) {
            ViewHolder last = holders.remove(holders.size() - 1);
            last.position = NO_POSITION;
            rows.removeView(last.itemView);
        }
        for (int i = 0; i < count; i++) {
            ViewHolder holder;
            if (i < holders.size()) {
                holder = holders.get(i);
            } else {
                holder = adapter.onCreateViewHolder(rows, 0);
                holders.add(holder);
                rows.addView(holder.itemView);
            }
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
        }
    }

    // Drops the row of the removed item; the rows below it move up one position
    private void removeRow(int position) {
        if (position < 0 || position >= holders.size()) {
            refreshRows();
            return;
        }
        ViewHolder removed = holders.remove(position);
        removed.position = NO_POSITION;
        rows.removeView(removed.itemView);
        for (int i = position; i < holders.size(); i++) {
            holders.get(i).position = i;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * The item at position has left the data; its row goes from the list.
         */
        public final void notifyItemRemoved(int position) {
            if (recyclerView != null) {
                recyclerView.removeRow(position);
            }
        }

        /**
         * The data changed in any way; every row is bound again.
         */
        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.refreshRows();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /**
         * The position of this row as laid out, or -1 when it is not shown.
         */
        public final int getLayoutPosition() {
            return position;
        }

        /**
         * The position of this row's item in the adapter, or -1 once the item is removed.
         */
        public final int getAdapterPosition() {
            // This stub keeps adapter and layout positions equal; in the library they can differ
            // until the next layout pass.
            return position;
        }
    }
}
