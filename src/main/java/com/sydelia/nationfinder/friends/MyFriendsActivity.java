/*
 * Shows a paged list of friends with pull-to-refresh and loading on scroll, opens a profile on tap
 * and removes a friend after confirmation. The activity owns a presenter and an adapter: scroll
 * and refresh events ask the presenter for pages, and the presenter answers through the
 * MyFriends.View callbacks, which feed the adapter and switch the placeholder. The first page and
 * each refresh ask for 10 items from offset 0, so a refresh replaces the whole list.
 */
package com.sydelia.nationfinder.friends;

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

public class MyFriendsActivity extends BaseActivity implements MyFriends.View {

    private MyFriends.Presenter presenter = new MyFriendsPresenter(this, new MyFriendsModel());

    private PullRefreshLayout refreshFriends;
    private TextView placeholder;

    private LoadMoreScrollListener loadMoreScrollListener;

    private MyFriendsAdapter adapter = new MyFriendsAdapter(new MyFriendsAdapter.Listener() {
        @Override
        public void onAccountClicked(String accountId) {
            ProfileViewActivity.startMe(MyFriendsActivity.this, accountId);
        }

        @Override
        public void onRemoveClicked(String accountId) {
            // The row leaves the adapter at once, without waiting for the server;
            // onFriendRemoveError reports a failure but does not put the row back.
            presenter.removeFriend(accountId);
            adapter.onFriendDeleted(accountId);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);

        RecyclerView list = findViewById(R.id.friendsList);
        refreshFriends = findViewById(R.id.refresh_friends);
        placeholder = findViewById(R.id.placeholder);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        // The listener hands over the offset and size of the next page once scrolling asks for
        // more.
        loadMoreScrollListener = new LoadMoreScrollListener(layoutManager, (skip, limit) -> {
            presenter.loadFriends(skip, limit);
        });
        list.addOnScrollListener(loadMoreScrollListener);
        // First page: offset 0, 10 items; offset 0 also makes the adapter clear its old rows.
        presenter.loadFriends(0, 10);

        findViewById(R.id.back_button).setOnClickListener((view) -> finish());
        refreshFriends.setOnRefreshListener(() -> {
            presenter.loadFriends(0, 10);
        });
        // Shows the spinner for the initial load; onFriendsLoaded or onFriendsLoadError turns it
        // off.
        refreshFriends.setRefreshing(true);
    }

    @Override
    public void onFriendsLoaded(int skip, List<AccountItem> friends) {
        refreshFriends.setRefreshing(false);
        // An empty page shows the placeholder, and empties the list, only when it is the first
        // page. An empty later page leaves the list unchanged.
        if (friends.size() > 0) {
            if (adapter != null) {
                adapter.update(skip, friends);
            }
            placeholder.setVisibility(View.INVISIBLE);
        } else if (skip == 0) {
            adapter.update(skip, friends);
            placeholder.setVisibility(View.VISIBLE);
        }
        // A page shorter than 10 sets the stop flag: 7 results set it, while exactly 10 leave it
        // cleared.
        loadMoreScrollListener.setStopLoading(friends.size() < 10);
        loadMoreScrollListener.setLoading(false);
    }

    @Override
    public void onFriendsLoadError(Throwable error) {
        refreshFriends.setRefreshing(false);
        // Clears the loading flag as on success, so the failed page does not stay marked as in
        // progress.
        loadMoreScrollListener.setLoading(false);
        onError(error);
    }

    @Override
    public void onFriendRemoved(String accountId) {

    }

    @Override
    public void onFriendRemoveError(Throwable error) {
        onError(error);
    }

    public static void startMe(Context context) {
        context.startActivity(new Intent(context, MyFriendsActivity.class));
    }

    @Override
    public boolean canShowNotification() {
        return true;
    }

    @Override
    public int getErrorLayoutId() {
        return R.id.friends_content;
    }
}
