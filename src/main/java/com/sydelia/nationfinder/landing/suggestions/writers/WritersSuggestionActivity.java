/*
 * Shows a paged list of suggested writers that the user can follow or dismiss before moving on to
 * the main search screen. Clicks from the adapter's rows go to the presenter, whose callbacks
 * update the adapter or show a toast. A scroll listener asks the presenter for further pages, and
 * the page-size check in onSuggestionsLoaded tells it when to stop.
 */
package com.sydelia.nationfinder.landing.suggestions.writers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.main.SearchMainActivity;
import com.sydelia.nationfinder.model.item.SuggestionItem;
import com.sydelia.nationfinder.posts.feed.LoadMoreScrollListener;
import com.sydelia.nationfinder.utils.view.ContinueButtonView;
import com.sydelia.nationfinder.utils.view.ProgressDialog;

import java.util.List;

public class WritersSuggestionActivity extends BaseActivity implements WritersSuggestion.View {

    private WritersSuggestion.Presenter presenter = new WritersSuggestionPresenter(this, new WritersSuggestionModel());

    private WritersSuggestionsAdapter adapter = new WritersSuggestionsAdapter(new WriterViewHolder.SuggestionListener() {
        @Override
        public void onFollowClicked(String accountId) {
            presenter.sendFollow(accountId);
        }

        @Override
        public void onDeleteClicked(String accountId) {
            // The row is removed from the list at once, without waiting for the server; if the
            // delete fails, only a toast appears and the row stays gone.
            presenter.deleteSuggestion(accountId);
            adapter.onSuggestionDeleted(accountId);
        }
    });

    private LoadMoreScrollListener loadMoreScrollListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writers_suggestion);

        RecyclerView writersList = findViewById(R.id.writers_list);
        ContinueButtonView continueButton = findViewById(R.id.continue_button);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        writersList.setLayoutManager(layoutManager);
        writersList.setAdapter(adapter);
        // Scrolling near the end requests the next page through the same presenter call as the
        // first load; the listener supplies the offset and limit.
        loadMoreScrollListener = new LoadMoreScrollListener(layoutManager, (offset, limit) -> presenter.loadSuggestions(offset, limit));
        writersList.addOnScrollListener(loadMoreScrollListener);
        // The first page starts at offset 0, which makes the adapter replace its contents.
        presenter.loadSuggestions(0, 10);

        // Clearing the task means back will not return to this screen or the screens before it;
        // skip does the same.
        continueButton.setOnClickListener(v -> startActivity(new Intent(this, SearchMainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK)));

        findViewById(R.id.skip_button).setOnClickListener(v -> startActivity(new Intent(this, SearchMainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK)));

        findViewById(R.id.image_back).setOnClickListener(v -> finish());

        // Results are delivered through the main-thread scheduler, so they cannot arrive before
        // this dialog is shown in onCreate.
        ProgressDialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void onSuggestionsLoaded(int offset, List<SuggestionItem> writers) {
        ProgressDialog.dismissDialog(getSupportFragmentManager());
        adapter.update(offset, writers);
        // A page shorter than 10 means the server has no more; for example, 7 items stops further
        // loads, while exactly 10 lets the next scroll ask again.
        loadMoreScrollListener.setStopLoading(writers.size() < 10);
        loadMoreScrollListener.setLoading(false);
    }

    @Override
    public void onSuggestionDeleted(String accountId) {

    }

    @Override
    public void onSuggestionDeleteFailed(String accountId) {
        Toast.makeText(this, "Server error" , Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFollowSent(String accountId) {
        adapter.onRequestSent(accountId);
    }

    @Override
    public void onFollowFailed(String accountId) {
        Toast.makeText(this, "Server error" , Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuggestionsLoadError(Throwable e) {
        ProgressDialog.dismissDialog(getSupportFragmentManager());
        // Lets the next scroll ask for the failed page again.
        loadMoreScrollListener.setLoading(false);
        Toast.makeText(this, "Server error" , Toast.LENGTH_LONG).show();
    }

    public static void startMe(Context context) {
        context.startActivity(new Intent(context, WritersSuggestionActivity.class));

    }
}
