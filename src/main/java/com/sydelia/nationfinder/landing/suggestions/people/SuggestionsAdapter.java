/*
 * Keeps the people suggestions, each wrapped with a request-sent flag, and binds them to rows
 * through the shared listener. Pages are merged in by offset, with offset 0 replacing everything;
 * sent requests and deletions are looked up by account id. Stable ids come from the account id's
 * hash, so RecyclerView can keep rows across full refreshes.
 */
package com.sydelia.nationfinder.landing.suggestions.people;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.SuggestionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SuggestionsAdapter extends RecyclerView.Adapter<PeopleViewHolder> {
    private PeopleViewHolder.Listener listener;
    private List<PeopleViewHolder.Suggestion> suggestions = new ArrayList<>();

    public SuggestionsAdapter(PeopleViewHolder.Listener listener) {
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    public void update(int offset, List<SuggestionItem> suggestionItems) {
        List<PeopleViewHolder.Suggestion> suggestionList = new ArrayList<>();
        for (SuggestionItem item : suggestionItems) {
            // Every new row starts with its request not yet sent.
            suggestionList.add(new PeopleViewHolder.Suggestion(item, false));
        }

        // Offset 0 is a fresh first page, so the old rows go before the new ones are inserted.
        if (offset == 0) {
            suggestions.clear();
            notifyDataSetChanged();
        }

        // Pages are expected in order, for example offset 10 when 10 rows exist; an offset past the
        // end, left by rows deleted while the page loaded, appends the page.
        offset = Math.min(offset, suggestions.size());
        suggestions.addAll(offset, suggestionList);
        notifyItemRangeInserted(offset, suggestionItems.size());
    }

    public void onRequestSent(String accountId) {
        // Stops at the first row for the account; an id not in the list changes nothing.
        for (PeopleViewHolder.Suggestion item : suggestions) {
            if (accountId.equals(item.getSuggestionItem().getAccount().getId())) {
                int position = suggestions.indexOf(item);
                item.setRequestSent(true);
                notifyItemChanged(position);
                break;
            }
        }
    }

    public void onSuggestionDeleted(String accountId) {
        Iterator<PeopleViewHolder.Suggestion> iterator = suggestions.iterator();
        // Only the first matching row is removed; an id not in the list leaves it unchanged.
        while(iterator.hasNext()) {
            PeopleViewHolder.Suggestion item = iterator.next();
            if (item.getSuggestionItem().getAccount().getId().equals(accountId)) {
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    @NonNull
    @Override
    public PeopleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_suggestion, parent, false);
        return new PeopleViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The account id's String hash serves as the row id, so it holds across pages while the
        // account stays in the list.
        return suggestions.get(position).getSuggestionItem().getAccount().getId().hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull PeopleViewHolder holder, int position) {
        holder.init(suggestions.get(position), listener);
    }
}
