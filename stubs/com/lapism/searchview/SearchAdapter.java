/*
 * Stand-in for the search-view library's suggestion adapter (the library is not served by any
 * registry; see SearchView). Lists the search history, then the caller's items (the caller may
 * change that list in place), keeping only rows that contain the typed text. A row is the layout
 * search_item, whose text view is R.id.textView_item_text.
 */
package com.lapism.searchview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renveren.ototoy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<SearchItem> items;
    private final SearchHistoryTable history;
    private final List<SearchItem> shown = new ArrayList<>();
    private final List<OnItemClickListener> listeners = new ArrayList<>();
    private String filterText = "";

    public SearchAdapter(Context context, List<SearchItem> items) {
        this.items = items;
        this.history = new SearchHistoryTable(context);
        refresh();
    }

    public void addOnItemClickListener(OnItemClickListener listener) {
        listeners.add(listener);
    }

    /** Keeps the rows containing text (case-insensitive); null or empty shows every row. */
    public void filter(CharSequence text) {
        filterText = text == null ? "" : text.toString().trim().toLowerCase(Locale.getDefault());
        refresh();
    }

    /** Reads the history and the caller's list again and shows the rows that pass the filter. */
    public void refresh() {
        shown.clear();
        List<String> seen = new ArrayList<>();
        List<SearchItem> all = new ArrayList<>(history.getAllItems());
        if (items != null) {
            all.addAll(items);
        }
        for (SearchItem item : all) {
            String text = item.getText() == null ? "" : item.getText().toString();
            if (TextUtils.isEmpty(text) || seen.contains(text)) {
                continue;
            }
            if (filterText.isEmpty() || text.toLowerCase(Locale.getDefault()).contains(filterText)) {
                seen.add(text);
                shown.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(shown.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.textView_item_text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    for (OnItemClickListener listener : listeners) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
    }
}
