/*
 * Shows a paged list of people that starts as friend suggestions and switches to search results
 * once a search term is entered. searchTerm decides the mode: while it is null, the first page,
 * pull-to-refresh and scrolling load suggestions, and once it is set they load search results for
 * that term. Each list request goes through the presenter, whose callbacks hide the refresh
 * spinner, fill the adapter at the page's skip offset and tell the scroll listener whether more
 * pages may exist. Row buttons send invites or delete suggestions through the presenter, and the
 * presenter is unbound in onDestroy.
 */
package com.sydelia.nationfinder.search.result;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.landing.suggestions.people.PeopleViewHolder;
import com.sydelia.nationfinder.model.item.SuggestionItem;
import com.sydelia.nationfinder.posts.feed.LoadMoreScrollListener;
import com.sydelia.nationfinder.profile.ProfileViewActivity;
import com.sydelia.nationfinder.ui.fragment.BaseFragment;
import com.sydelia.nationfinder.utils.InputUtils;

import java.util.List;

public class SearchResultFragment extends BaseFragment implements PeopleSearch.View {
    public static String TAG = "SearchResultFragment";
    private PullRefreshLayout refreshSearchUsers;
    /**
     * The listener reads presenter only when a row is clicked. By then the constructor has
     * assigned it, even though this field is initialised first.
     */
    private SearchAdapter adapter = new SearchAdapter(new PeopleViewHolder.Listener() {
        @Override
        public void onSendRequestClicked(final String id) {
            presenter.sendInvite(id);
        }

        @Override
        public void onDeleteClicked(String id) {
            presenter.deleteSuggestion(id);
            // The row is removed at once rather than on the server reply, which is why
            // onSuggestionDeleted does nothing; a failed delete only shows an error and does not
            // restore the row.
            adapter.onSuggestionDeleted(id);
        }

        @Override
        public void onProfileClick(String accountId) {
            ProfileViewActivity.startMe(getContext(), accountId);
        }
    });
    private PeopleSearch.Presenter presenter;
    private ImageView closeSearchButton;
    private EditText searchText;
    private View titleLayout;
    private RelativeLayout cantFindLayout;
    private String searchTerm;
    private LoadMoreScrollListener loadMoreScrollListener;

    public SearchResultFragment() {
        this.presenter = new SearchResultPresenter(this, new PeopleSearchModel());
    }

    public static SearchResultFragment newInstance() {
        return new SearchResultFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cantFindLayout = view.findViewById(R.id.cant_find_layout);
        RecyclerView recycler = view.findViewById(R.id.search_list);
        refreshSearchUsers = view.findViewById(R.id.refresh_search_users);
        ImageView searchButton = view.findViewById(R.id.search_button);
        closeSearchButton = view.findViewById(R.id.close_search_button);
        searchText = view.findViewById(R.id.search_text);
        titleLayout = view.findViewById(R.id.title_layout);

        // Opening search swaps the title for the text field and shows the keyboard; no request is
        // made until the search action.
        searchButton.setOnClickListener(__ -> {
            searchText.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.INVISIBLE);
            closeSearchButton.setVisibility(View.VISIBLE);
            InputUtils.openKeyboard(getContext(), searchText);
        });

        searchText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            boolean ok = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Empty text is ignored, but the action is still consumed; a search always starts
                // at skip 0 with a page of 10.
                if (searchText.getText().length() > 0) {
                    searchTerm = searchText.getText().toString();
                    presenter.search(searchTerm, 0, 10);
                }
                ok = true;
            }
            return ok;
        });


        closeSearchButton.setOnClickListener(__ -> {
            // Clearing searchTerm first makes startSearch, the scroll listener and pull-to-refresh
            // go back to suggestions.
            searchTerm = null;
            InputUtils.closeKeyboard(getContext(), searchText);
            searchText.setVisibility(View.INVISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            closeSearchButton.setVisibility(View.INVISIBLE);
            searchText.setText("");
            startSearch();
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(layoutManager);
        loadMoreScrollListener = new LoadMoreScrollListener(layoutManager, (skip, count) -> {
            // Later pages follow the current mode, so a search's next pages are fetched for the
            // same term.
            if (this.searchTerm == null) {
                presenter.startSearch(skip, count);
            } else {
                presenter.search(this.searchTerm, skip, count);
            }
        });
        recycler.addOnScrollListener(loadMoreScrollListener);

        initSearch();
    }

    private void initSearch() {
        // Pull-to-refresh and the first load both go through startSearch, which reloads from skip
        // 0 in whichever mode is active.
        refreshSearchUsers.setOnRefreshListener(() -> startSearch());
        startSearch();
    }

    private void startSearch() {
        refreshSearchUsers.setRefreshing(true);
        if (this.searchTerm == null) {
            presenter.startSearch(0, 10);
        } else {
            presenter.search(this.searchTerm, 0, 10);
        }
    }

    private void notFound() {
        cantFindLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchFinished(int skip, List<SuggestionItem> suggestions) {
        refreshSearchUsers.setRefreshing(false);
        // An empty first page shows the not-found layout and empties the adapter; any other page
        // hides the layout. An empty later page just appends nothing.
        if (suggestions.size() == 0 && skip == 0) {
            notFound();
        } else {
            cantFindLayout.setVisibility(View.GONE);
        }
        adapter.update(skip, suggestions);
        // A page shorter than the page size of 10 ends paging. With 7 items, stopLoading is set;
        // with exactly 10, another request can start even if it returns nothing.
        loadMoreScrollListener.setStopLoading(suggestions.size() < 10);
        loadMoreScrollListener.setLoading(false);
    }

    @Override
    public void onError(Throwable error) {
        refreshSearchUsers.setRefreshing(false);
        // The spinner and the loading flag are reset as they are on success, before the error is
        // shown.
        loadMoreScrollListener.setLoading(false);
        super.onError(error);
    }

    @Override
    public void onFriendRequestSent(String accountId) {
        adapter.onRequestSent(accountId);
    }

    @Override
    public void onInviteError(String accountId) {
        // Invite failures show a fixed message; neither the account id nor the error itself is
        // used here.
        onError("Server error");
    }

    @Override
    public void onSuggestionDeleted(String accountId) {
        //nothing
    }

    @Override
    public void onSuggestionDeleteFailed(String accountId) {
        onError("Server error");
    }

    @Override
    public void onSearchResult(int skip, List<SuggestionItem> suggestions) {
        // Search results feed the same adapter and paging, with the same page size of 10. Results
        // hide the not-found layout, but an empty search does not show it.
        refreshSearchUsers.setRefreshing(false);
        if (suggestions.size() > 0) {
            cantFindLayout.setVisibility(View.GONE);
        }
        adapter.update(skip, suggestions);
        loadMoreScrollListener.setStopLoading(suggestions.size() < 10);
        loadMoreScrollListener.setLoading(false);
    }

    @Override
    public void onSearchError(Throwable throwable) {
        // Search errors are handled exactly like suggestion errors.
        onError(throwable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unbind();
    }

    @Override
    public int getErrorLayoutId() {
        return R.id.search_result_content;
    }
}
