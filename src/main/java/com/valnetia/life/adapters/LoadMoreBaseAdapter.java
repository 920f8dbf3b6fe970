package com.valnetia.life.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valnetia.life.R;

import java.util.List;

/**
 * Base of the paged lists. The items live in data, and a null entry in data stands for the
 * loading footer row. Subclasses create and bind the data rows (view type 2); this class creates
 * and binds the footer (view type 3).
 */
public abstract class LoadMoreBaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_DATA = 2;
    private static final int VIEW_TYPE_LOAD = 3;
    /**
     * The subclass's list itself, not a copy, so setLoading also changes the caller's list.
     */
    protected List<T> data;
    private boolean hasLoadingFooter = false;

    protected abstract RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DATA) {
            return onCreateDataViewHolder(parent, viewType);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
        return new ProgressViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_DATA) {
            onBindDataViewHolder(holder, position);
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The loading footer is the null entry added by setLoading.
        return (data.get(position) != null) ? VIEW_TYPE_DATA : VIEW_TYPE_LOAD;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public boolean isLoading() {
        return hasLoadingFooter;
    }

    /**
     * Adds or removes the null footer entry. The contains(null) check keeps at most one.
     */
    public void setLoading(boolean hasLoadingFooter) {
        this.hasLoadingFooter = hasLoadingFooter;
        if (hasLoadingFooter) {
            if (!data.contains(null)) {
                data.add(null);
            }
        } else {
            data.remove(null);
        }
        notifyDataSetChanged();
    }

    /**
     * Holder for the null footer entry. It only shows an indeterminate progress bar.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
