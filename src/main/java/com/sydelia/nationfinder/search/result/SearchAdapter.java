/*
 * Holds the RecyclerView rows for both friend suggestions and search results. Each SuggestionItem
 * is wrapped in a PeopleViewHolder.Suggestion that also tracks whether a request was sent. Pages
 * are inserted at their skip offset, and rows are found by account id when a request is sent or a
 * suggestion is deleted. Row ids come from the account id, so stable ids stay tied to accounts.
 */
package com.sydelia.nationfinder.search.result;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.landing.suggestions.people.PeopleViewHolder;
import com.sydelia.nationfinder.model.item.SuggestionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<PeopleViewHolder> {
    private String searchText;
    private PeopleViewHolder.Listener listener;

    public SearchAdapter(PeopleViewHolder.Listener listener) {
        this.listener = listener;
        this.setHasStableIds(true);
    }

    private List<PeopleViewHolder.Suggestion> suggestions = new ArrayList<>();

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    public void update(int skip, List<SuggestionItem> items) {
        List<PeopleViewHolder.Suggestion> temp = new ArrayList<>();

        for (SuggestionItem item : items) {
            temp.add(new PeopleViewHolder.Suggestion(item, false));
        }
        // A skip of 0 means a fresh first page, so the old rows are dropped before the new ones go
        // in.
        if (skip == 0) {
            this.suggestions.clear();
            notifyDataSetChanged();
        }
        // skip must not exceed the current size or addAll throws; with 10 rows shown, a page at
        // skip 10 fills positions 10 to 19.
        suggestions.addAll(skip, temp);
        notifyItemRangeInserted(skip, items.size());
    }

    public void onRequestSent(final String accountId) {
        for (PeopleViewHolder.Suggestion suggestion : suggestions) {
            // Only the first row with a matching id is marked and redrawn; an unknown id changes
            // nothing.
            if (accountId.equals(suggestion.getSuggestionItem().getAccount().getId())) {
                final int index = suggestions.indexOf(suggestion);
                suggestion.setRequestSent(true);
                notifyItemChanged(index);
                break;
            }
        }
    }

    public void onSuggestionDeleted(final String accountId) {
        for (Iterator<PeopleViewHolder.Suggestion> iterator = suggestions.iterator(); iterator.hasNext(); ) {
            PeopleViewHolder.Suggestion suggestion = iterator.next();
            if (suggestion.getSuggestionItem().getAccount().getId().equals(accountId)) {
                // Removing through the iterator avoids a concurrent modification error, and the
                // whole list is then redrawn.
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public PeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.i_suggestion, parent, false);
        return new PeopleViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return suggestions.get(position).getSuggestionItem().getAccount().getId().hashCode();
    }

    @Override
    public void onBindViewHolder(PeopleViewHolder holder, int position) {
        holder.init(suggestions.get(position), listener);
    }
}
