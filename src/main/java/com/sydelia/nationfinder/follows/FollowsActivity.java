/*
 * Shows the accounts the user follows as a paged list with pull-to-refresh. Pages of ten are
 * requested through the presenter when the screen opens, on refresh and from the scroll listener.
 * onFollowsLoaded hands each page to the adapter, toggles the empty placeholder and tells the
 * scroll listener whether more pages remain. A removal drops the row at once while the presenter
 * sends the unfollow in the background, and only a failure is reported, through onError.
 */
package com.sydelia.nationfinder.follows;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.main.BaseActivity;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.posts.feed.LoadMoreScrollListener;
import com.sydelia.nationfinder.profile.ProfileViewActivity;

import java.util.List;

public class FollowsActivity extends BaseActivity
        implements Follows.View {
    private TextView placeholder;
    private LinearLayoutManager layoutManager;
    private LoadMoreScrollListener loadMoreScrollListener;
    private PullRefreshLayout refreshFollows;
    /**
     * Created with this activity as its view while the field is initialized, so it exists before
     * onCreate starts any load.
     */
    private Follows.Presenter presenter = new FollowsPresenter(this, new FollowsModel());
    private FollowsAdapter adapter = new FollowsAdapter(new FollowsAdapter.Listener() {
        @Override
        public void onAccountClicked(String accountId) {
            ProfileViewActivity.startMe(FollowsActivity.this, accountId);
        }

        @Override
        public void onRemoveClicked(String accountId) {
            presenter.removeFollow(accountId);
            // The row is removed locally straight away, without waiting for the server. If the
            // unfollow later fails, the row stays gone and only the error is shown.
            adapter.onFollowDeleted(accountId);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follows);
        RecyclerView followsList = findViewById(R.id.followsList);
        refreshFollows = findViewById(R.id.refresh_follows);
        placeholder = findViewById(R.id.placeholder);
        layoutManager = new LinearLayoutManager(this);
        followsList.setLayoutManager(layoutManager);
        followsList.setAdapter(adapter);
        // Scroll-triggered offsets go straight to the presenter. A new request there disposes any
        // page load still pending, so only the latest one reports.
        loadMoreScrollListener = new LoadMoreScrollListener(layoutManager, (skip, limit) -> presenter.loadFollows(skip, limit));
        followsList.addOnScrollListener(loadMoreScrollListener);
        // The first page is offset 0 with ten items, the same page size that onFollowsLoaded uses
        // to detect the last page.
        presenter.loadFollows(0, 10);
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        // A refresh reloads from offset 0, and the adapter clears its list when it receives a skip
        // of 0.
        refreshFollows.setOnRefreshListener(() -> presenter.loadFollows(0, 10));
        // Shows the spinner for the first load; both load callbacks turn it off again.
        refreshFollows.setRefreshing(true);
    }

    @Override
    public void onFollowsLoaded(int skip, List<AccountItem> items) {
        refreshFollows.setRefreshing(false);
        // An empty page after the first only means the end of the list. The placeholder appears
        // only when the first page is empty, and then the list is emptied.
        if (items.size() > 0) {
            if (adapter != null) {
                adapter.update(skip, items);
            }
            placeholder.setVisibility(View.INVISIBLE);
        } else if (skip == 0) {
            adapter.update(skip, items);
            placeholder.setVisibility(View.VISIBLE);
        }
        // A short page, for example 7 items, marks the end so scrolling stops asking for more. A
        // full page of 10 keeps paging on, even if the next page turns out to be empty.
        loadMoreScrollListener.setStopLoading(items.size() < 10);
        // Reset after every result, on success here and on error below, so scrolling can request
        // again.
        loadMoreScrollListener.setLoading(false);
    }

    @Override
    public void onFollowsLoadError(Throwable throwable) {
        refreshFollows.setRefreshing(false);
        loadMoreScrollListener.setLoading(false);
        onError(throwable);
    }

    @Override
    public void onFollowRemoved(String accountId) {

    }

    @Override
    public void onFollowRemoveError(Throwable throwable) {
        onError(throwable);
    }

    public static void startMe(Context context) {
        context.startActivity(new Intent(context, FollowsActivity.class));
    }

    @Override
    public int getErrorLayoutId() {
        return R.id.follows_content;
    }

    @Override
    public boolean canShowNotification() {
        return true;
    }
}
