/*
 * Holds the suggested writers as rows that wrap each item with a follow-sent flag, and feeds them
 * to a RecyclerView. Pages are inserted at their offset, and rows are found by account id when a
 * follow succeeds or a delete is tapped. The listener given at construction is handed to every
 * bound row.
 */
package com.sydelia.nationfinder.landing.suggestions.writers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.SuggestionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WritersSuggestionsAdapter extends RecyclerView.Adapter<WriterViewHolder> {

    private WriterViewHolder.SuggestionListener listener;

    private List<WriterViewHolder.Suggestion> suggestions = new ArrayList<>();

    public WritersSuggestionsAdapter(WriterViewHolder.SuggestionListener listener) {
        this.listener = listener;
        // Stable ids come from getItemId, so rows keep their identity while pages are inserted and
        // rows are removed.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    /**
     * Offset 0 replaces the whole list. Any other offset inserts the page there; for example, offset
     * 10 with 5 items fills positions 10 to 14. An offset past the end, left by rows deleted while
     * the page loaded, appends the page.
     */
    public void update(int offset, List<SuggestionItem> writers) {
        List<WriterViewHolder.Suggestion> items = new ArrayList<>();
        for (SuggestionItem writer : writers) {
            // New rows always start with the follow request not yet sent.
            items.add(new WriterViewHolder.Suggestion(writer, false));
        }
        if (offset == 0) {
            suggestions.clear();
            // The clear is reported first; the page is then inserted at 0 like any other page.
            notifyDataSetChanged();
        }
        offset = Math.min(offset, suggestions.size());
        suggestions.addAll(offset, items);
        notifyItemRangeInserted(offset, writers.size());
    }

    public void onRequestSent(String accountId) {
        for (WriterViewHolder.Suggestion suggestion : suggestions) {
            // Only the first row with this account id is marked and redrawn; if none matches,
            // nothing changes.
            if (accountId.equals(suggestion.getSuggestionItem().getAccount().getId())) {
                int position = suggestions.indexOf(suggestion);
                suggestion.setRequestSent(true);
                notifyItemChanged(position);
                break;
            }
        }
    }

    public void onSuggestionDeleted(String accountId) {
        Iterator<WriterViewHolder.Suggestion> iterator = suggestions.iterator();
        while (iterator.hasNext()) {
            // Removes only the first matching row and redraws the whole list.
            if (iterator.next().getSuggestionItem().getAccount().getId().equals(accountId)) {
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public WriterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_blogger_suggestion, parent, false);
        return new WriterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WriterViewHolder holder, int position) {
        holder.init(suggestions.get(position), listener);
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the account id string, so it depends only on the account and not
        // on position.
        return suggestions.get(position).getSuggestionItem().getAccount().getId().hashCode();
    }
}
