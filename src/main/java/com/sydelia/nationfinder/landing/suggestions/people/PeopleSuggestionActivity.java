/*
 * Shows friend suggestions in a paged list, letting the user send a request to or drop each
 * person, then continue or skip to the writers step. The first page of 10 loads in onCreate; a
 * scroll listener asks the presenter for more, and each loaded page is placed by its offset. A
 * delete removes the row at once without waiting for the server; a failed request or delete only
 * shows a toast.
 */
package com.sydelia.nationfinder.landing.suggestions.people;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.landing.suggestions.writers.WritersSuggestionActivity;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.model.item.SuggestionItem;
import com.sydelia.nationfinder.posts.feed.LoadMoreScrollListener;
import com.sydelia.nationfinder.utils.view.ContinueButtonView;

import java.util.List;

public class PeopleSuggestionActivity extends BaseActivity implements PeopleSuggestion.View {
    private PeopleSuggestion.Presenter presenter = new PeopleSuggestionPresenter(this, new PeopleSuggestionModel());
    private SuggestionsAdapter adapter = new SuggestionsAdapter(new PeopleViewHolder.Listener() {
        @Override
        public void onSendRequestClicked(String id) {
            presenter.sendFriendRequest(id);
        }

        @Override
        public void onDeleteClicked(String id) {
            presenter.deleteSuggestion(id);
            // Removed right away rather than in onSuggestionDeleted, so the row goes even when the
            // server delete fails, which then only shows a toast.
            adapter.onSuggestionDeleted(id);
        }
    });

    private LoadMoreScrollListener loadMoreScrollListener;
    private android.view.View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_suggestion);

        loadingView = findViewById(R.id.loading_view);
        RecyclerView recyclerView = findViewById(R.id.people_list);
        ContinueButtonView buttonView = findViewById(R.id.continue_button);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The listener hands the offset and limit of the next page to the presenter.
        loadMoreScrollListener = new LoadMoreScrollListener(layoutManager, (offset, limit) ->
                presenter.loadSuggestions(offset, limit));
        recyclerView.addOnScrollListener(loadMoreScrollListener);

        // 10 matches the page size checked in onSuggestionsLoaded.
        presenter.loadSuggestions(0, 10);

        buttonView.setOnClickListener(view -> WritersSuggestionActivity.startMe(this));
        findViewById(R.id.skip_button).setOnClickListener(view -> WritersSuggestionActivity.startMe(this));
    }

    @Override
    public void onSuggestionsLoaded(int offset, List<SuggestionItem> suggestionsList) {
        loadingView.setVisibility(android.view.View.GONE);
        adapter.update(offset, suggestionsList);

        // A page shorter than 10 means no pages remain: 7 rows stop further loading, while exactly
        // 10 let the next scroll ask again.
        loadMoreScrollListener.setStopLoading(suggestionsList.size() < 10);
        loadMoreScrollListener.setLoading(false);
    }

    @Override
    public void onFriendRequestSent(String accountId) {
        adapter.onRequestSent(accountId);
    }

    @Override
    public void onFriendRequestFailed(String accountId) {
        Toast.makeText(this, "Server error", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuggestionDeleted(String accountId) {

    }

    @Override
    public void onSuggestionDeleteFailed(String accountId) {
        Toast.makeText(this, "Server error", Toast.LENGTH_LONG).show();
    }

    public static void startMe(Context context) {
        Intent intent = new Intent(context, PeopleSuggestionActivity.class);
        // Clears the existing task, so pressing back from here does not return to the landing
        // steps.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
