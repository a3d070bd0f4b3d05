package me.ralronex.common.gui.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its items, with the state of its loading (progress or items) and whether it
 * may, or already does, ask for more. Written in Java so that callers may set a value both as
 * state = ... and as setState(...).
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public enum AdapterState { PROGRESS, ITEMS }

    public ArrayList<T> items = new ArrayList<>();
    private AdapterState state = AdapterState.ITEMS;
    /**
     * These flags are only stored here; callers decide when to ask for more items.
     */
    private boolean canRequest;
    private boolean inRequest;

    public abstract VH prepareViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void bindHolder(@NonNull VH holder, int position);

    public abstract int getViewType(int position);

    public AdapterState getState() { return state; }

    public void setState(AdapterState state) { this.state = state; }

    public boolean getCanRequest() { return canRequest; }

    public void setCanRequest(boolean canRequest) { this.canRequest = canRequest; }

    public boolean getInRequest() { return inRequest; }

    public void setInRequest(boolean inRequest) { this.inRequest = inRequest; }

    /** The item at the position, null outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void clearItems() {
        items.clear();
        // The whole list is redrawn, since every position is gone.
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        // This does not notify the adapter; the caller must notify it after adding.
        items.add(item);
    }

    public void addItems(List<? extends T> newItems) {
        int start = items.size();
        items.addAll(newItems);
        // Notifies from the old end, e.g. 10 items plus 5 new ones notifies positions 10 to 14.
        notifyItemRangeInserted(start, newItems.size());
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return prepareViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public int getItemCount() {
        // The count ignores state; PROGRESS adds no row here.
        return items.size();
    }
}
