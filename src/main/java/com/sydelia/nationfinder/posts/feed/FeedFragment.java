/*
 * Shows the post feed with suggestion cards and a text search mode, and acts as the view that a
 * presenter drives. User actions from the adapter's row listeners, pull-to-refresh, scrolling and
 * the search bar go to the presenter, which reports back through the Feed.View callbacks that
 * update the adapter, spinner and dialogs. The shared field searchTerm decides whether a refresh
 * or load-more calls loadPosts or search. currentSuggestionType moves to the next suggestion kind
 * on each feed load-more. The presenter is bound at the end of onViewCreated and unbound in
 * onDestroy, so callbacks arrive only after the views and scroll listener exist.
 */
package com.sydelia.nationfinder.posts.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baoyz.widget.PullRefreshLayout;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.chooser.city.CitySelectionActivity;
import com.sydelia.nationfinder.landing.suggestions.people.PeopleViewHolder;
import com.sydelia.nationfinder.landing.suggestions.writers.WriterViewHolder;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.model.item.CityItem;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.model.item.SuggestionItem;
import com.sydelia.nationfinder.posts.create.CreatePostActivity;
import com.sydelia.nationfinder.posts.single.PostActivity;
import com.sydelia.nationfinder.profile.ProfileViewActivity;
import com.sydelia.nationfinder.repository.SuggestionsRepository;
import com.sydelia.nationfinder.ui.fragment.BaseFragment;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.Consts;
import com.sydelia.nationfinder.utils.GlideApp;
import com.sydelia.nationfinder.utils.InputUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedFragment extends BaseFragment implements Feed.View {

  public static final String TAG = "FeedFragment";

  /**
   * Built once per fragment with this fragment as its view and a new FeedModel as its data source.
   */
  private Feed.Presenter presenter = new FeedPresenter(this, new FeedModel());

  private PostsAdapter adapter;
  private LoadMoreScrollListener loadMoreScrollListener;
  private LinearLayoutManager layoutManager;

  private ImageView cityImage;
  private TextView cityText;
  private ImageView closeSearchButton;
  private EditText searchText;
  private View cityLayout;
  private RecyclerView postsRecyclerView;
  private PullRefreshLayout refreshLayout;

  /**
   * Null means normal feed mode. A non-null value means search mode: it is set only when a
   * non-empty query is submitted and is cleared by the close button.
   */
  private String searchTerm;
  /**
   * One-shot flags, so the end-of-feed and empty-feed dialogs each appear at most once per
   * fragment instance; no shown code resets them.
   */
  private boolean feedEndShowed;
  private boolean feedEmptyShowed;
  /**
   * Starts at FRIENDS, so the first page and every refresh request friend suggestions at offset 0.
   */
  private SuggestionsRepository.SuggestionType currentSuggestionType = SuggestionsRepository.SuggestionType.FRIENDS;

  /**
   * The adapter is created here so it exists before onViewCreated attaches it. Post and suggestion
   * listeners either open another screen or forward the id to the presenter.
   */
  public FeedFragment() {

    this.adapter = new PostsAdapter(new PostViewHolder.PostListener() {
      @Override
      public void onClickPost(PostItem postItem) {
        PostActivity.startMe(getContext(), postItem.getId(), false);
      }

      @Override
      public void onAccountClick(AccountItem accountItem) {
        ProfileViewActivity.startMe(getContext(), accountItem.getId());
      }

      @Override
      public void onCommentsClick(PostItem postItem) {
        PostActivity.startMe(getContext(), postItem.getId(), true);
      }

      @Override
      public void onLikePost(String postId) {
        presenter.likePost(postId);
      }

      @Override
      public void onDislikePost(String postId) {
        presenter.dislikePost(postId);
      }

      @Override
      public void onDeleteClicked(String postId) {
        presenter.deletePost(postId);
      }

      @Override
      public void onHideClicked(String postId) {
        presenter.hide(postId);
      }

      @Override
      public void onShareClick(String postId) {
        presenter.sharePost(postId);
      }

      @Override
      public void onAppreciatePost(String postId) {
        presenter.appreciatePost(postId);
      }

      @Override
      public void onDisappreciatePost(String postId) {
        presenter.disappreciatePost(postId);
      }

    }, new WriterViewHolder.SuggestionListener() {
      @Override
      public void onFollowClicked(String accountId) {
        presenter.sendFollow(accountId);

      }

      @Override
      public void onDeleteClicked(String accountId) {
        presenter.deleteWriterSuggestion(accountId);
        // The card is removed from the list at once, without waiting for the presenter's result;
        // onWriterSuggestionDeleted does nothing afterwards.
        adapter.removeWriterSuggestion(accountId);
      }

      @Override
      public void onProfileClick(String accountId) {
        ProfileViewActivity.startMe(getContext(), accountId);
      }
    }, new PeopleViewHolder.Listener() {
      @Override
      public void onSendRequestClicked(String id) {
        presenter.sendFriendRequest(id);
      }

      @Override
      public void onDeleteClicked(String id) {
        presenter.deleteSuggestion(id);
        // As with writers, the friend suggestion disappears immediately, and onSuggestionDeleted
        // is empty.
        adapter.removeFriendSuggestion(id);

      }

      @Override
      public void onProfileClick(String id) {
        ProfileViewActivity.startMe(getContext(), id);
      }
    });
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_feed, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Initialize views
    ImageView userImage = view.findViewById(R.id.user_image_avatar);
    refreshLayout = view.findViewById(R.id.refreshFeedLayout);
    postsRecyclerView = view.findViewById(R.id.topics_list);
    cityText = view.findViewById(R.id.city_text);
    cityImage = view.findViewById(R.id.city_flag_image);
    cityLayout = view.findViewById(R.id.city_layout);
    ImageView searchButton = view.findViewById(R.id.search_button);
    closeSearchButton = view.findViewById(R.id.close_search_button);
    searchText = view.findViewById(R.id.search_text);

    layoutManager = new LinearLayoutManager(getContext());
    postsRecyclerView.setLayoutManager(layoutManager);
    postsRecyclerView.setAdapter(adapter);

    // A refresh always restarts at offset 0 with a page of 10. In feed mode the suggestion offset
    // is also 0 for the current type.
    refreshLayout.setOnRefreshListener(() -> {
      if (searchTerm == null) {
        presenter.loadPosts(0, 10, currentSuggestionType, 0);
      } else {
        presenter.search(searchTerm, 0, 10);
      }
    });
    // The spinner shows before the first result arrives; onPostsLoaded, onSearchResult and onError
    // clear it.
    refreshLayout.setRefreshing(true);

    // In feed mode the post offset is adapter.postsSize() rather than the listener's offset. The
    // type is advanced first, so the suggestion offset belongs to the new type. Example: on the
    // first load-more the type becomes WRITERS_GLOBAL and the offset is
    // adapter.writersGlobalSize().
    loadMoreScrollListener = new LoadMoreScrollListener(layoutManager, (offset, count) -> {
      if (searchTerm == null) {
        changeSuggestionType();
        presenter.loadPosts(adapter.postsSize(), count, currentSuggestionType, getCurrentSuggestionSize());
      } else {
        presenter.search(searchTerm, offset, count);
      }
    });
    postsRecyclerView.addOnScrollListener(loadMoreScrollListener);
    // Offers the end-of-feed dialog when the last row is visible, no load is running and the list
    // has more than 5 rows. Example: with 12 rows and last visible index 11, 11 + 1 == 12 triggers
    // it, but only once.
    postsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (!loadMoreScrollListener.isLoading() && lastVisible + 1 == totalItemCount && adapter.getItemCount() > 5) {
          showFeedEndDialog();
        }
      }
    });

    searchButton.setOnClickListener(v -> {
      cityLayout.setVisibility(View.INVISIBLE);
      searchText.setVisibility(View.VISIBLE);
      closeSearchButton.setVisibility(View.VISIBLE);
      InputUtils.openKeyboard(getContext(), searchText);
    });

    // On the search action, empty text is still reported as handled but starts no search and
    // leaves searchTerm unchanged.
    searchText.setOnEditorActionListener((v, actionId, event) -> {
      boolean handled = false;
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        if (searchText.getText().length() > 0) {
          searchTerm = searchText.getText().toString();
          presenter.search(searchTerm, 0, 10);
        }
        handled = true;
      }
      return handled;
    });

    // Leaves search mode by clearing the term and the adapter's search text, emptying the list
    // through onStartLoading, and reloading the first feed page.
    closeSearchButton.setOnClickListener(v -> {
      searchTerm = null;
      InputUtils.closeKeyboard(getContext(), searchText);
      cityLayout.setVisibility(View.VISIBLE);
      searchText.setVisibility(View.INVISIBLE);
      closeSearchButton.setVisibility(View.INVISIBLE);
      searchText.setText("");
      adapter.setSearchText(null);
      onStartLoading();
      presenter.loadPosts(0, 10, currentSuggestionType, 0);
    });

    GlideApp.with(this)
        .load(AccountPrefs.getAvatar())
        .circleCrop()
        .override(200, 200)
        .into(userImage);

    view.findViewById(R.id.add_post_layout).setOnClickListener(v -> CreatePostActivity.startMeForResult(this));

    presenter.bind();
  }

  /**
   * Gives how many suggestions of the current kind the adapter holds, used as that kind's paging
   * offset. Any kind not listed falls back to the friends count.
   */
  private int getCurrentSuggestionSize() {
    switch (currentSuggestionType) {
      case FRIENDS:
        return adapter.suggestionsSize();
      case WRITERS_GLOBAL:
        return adapter.writersGlobalSize();
      case WRITERS_LOCAL:
        return adapter.writersLocalSize();
      default:
        return adapter.suggestionsSize();
    }
  }

  /**
   * Cycles FRIENDS to WRITERS_GLOBAL to WRITERS_LOCAL and back to FRIENDS.
   */
  private void changeSuggestionType() {
    if (currentSuggestionType == SuggestionsRepository.SuggestionType.FRIENDS) {
      currentSuggestionType = SuggestionsRepository.SuggestionType.WRITERS_GLOBAL;
    } else if (currentSuggestionType == SuggestionsRepository.SuggestionType.WRITERS_GLOBAL) {
      currentSuggestionType = SuggestionsRepository.SuggestionType.WRITERS_LOCAL;
    } else {
      currentSuggestionType = SuggestionsRepository.SuggestionType.FRIENDS;
    }
  }

  private void showFeedEndDialog() {
    if (!feedEndShowed) {
      new MaterialDialog.Builder(getContext())
          .customView(R.layout.post_end_layout, false)
          .positiveText(R.string.yes)
          .negativeText(R.string.no)
          .positiveColor(ContextCompat.getColor(getContext(), R.color.primaryBlue))
          .onPositive((dialog, which) -> CreatePostActivity.startMeForResult(FeedFragment.this))
          .build()
          .show();
      feedEndShowed = true;
    }
  }

  /**
   * Only RESULT_OK results are handled. A new post's id is fetched and later added at the top
   * through onCreatedPostLoaded, while a chosen city id goes to the presenter.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      // Both branches read a string extra from data.
      if (requestCode == CreatePostActivity.REQUEST_CODE) {
        String createdId = data.getStringExtra("CREATED_ID");
        presenter.loadCreatedPost(createdId);
      } else if (requestCode == CitySelectionActivity.REQUEST_CODE) {
        String cityId = data.getStringExtra("CITY_ID_EXTRA");
        presenter.changeCurrentCity(cityId);
      }
    }
  }

  /**
   * Pages are requested 10 at a time, so a shorter page stops further load-more. Example: 7 items
   * means no more requests. The empty-feed dialog shows only the first time the list comes back
   * empty.
   */
  @Override
  public void onPostsLoaded(int offset, List<PostItem> postItems) {
    refreshLayout.setRefreshing(false);
    adapter.update(offset, postItems);
    loadMoreScrollListener.setStopLoading(postItems.size() < 10);
    loadMoreScrollListener.setLoading(false);
    if (adapter.getItemCount() == 0 && !feedEmptyShowed) {
        new MaterialDialog.Builder(getContext())
            .customView(R.layout.post_no_layout, false)
            .positiveText(R.string.yes)
            .negativeText(R.string.no)
            .positiveColor(ContextCompat.getColor(getContext(), R.color.primaryBlue))
            .onPositive((dialog, which) -> CreatePostActivity.startMeForResult(FeedFragment.this))
            .show();
        feedEmptyShowed = true;
    }
  }

  @Override
  public void onError(Throwable message) {
    refreshLayout.setRefreshing(false);
    super.onError(message);
  }

  @Override
  public void onCreatedPostLoaded(PostItem postItem) {
    adapter.addCreatedPost(postItem);
    // Scrolls to the top so the newly created post is in view.
    postsRecyclerView.scrollToPosition(0);
  }

  @Override
  public void onFriendRequestSent(String id) {

  }

  @Override
  public void onSuggestionDeleted(String id) {

  }

  @Override
  public void onPostUpdated(PostItem postItem) {
    adapter.onPostUpdated(postItem);
  }

  /**
   * Each reaction error passes the post id to the adapter first, then shows the generic server
   * error.
   */
  @Override
  public void onPostLikedError(String postId) {
    adapter.onPostLikedError(postId);
    onError("Server Error");
  }

  @Override
  public void onPostDislikedError(String postId) {
    adapter.onPostDislikedError(postId);
    onError("Server Error");
  }

  @Override
  public void onPostAppreciateError(String postId) {
    adapter.onPostAppreciateError(postId);
    onError("Server Error");
  }

  @Override
  public void onPostDisappreciateError(String postId) {
    adapter.onPostDisappreciateError(postId);
    onError("Server Error");
  }

  /**
   * Clears all rows with an empty update at offset 0 and shows the spinner until the next result.
   */
  @Override
  public void onStartLoading() {
    refreshLayout.setRefreshing(true);
    adapter.update(0, new ArrayList<>());
  }

  @Override
  public void onPostHidden(String postId) {
    adapter.removePost(postId);
  }

  @Override
  public void onPostDeleted(String postId) {
    adapter.removePost(postId);
  }

  @Override
  public void onPostDeletedError(Throwable error) {
    onError("Server Error");
  }

  /**
   * Unlike the feed, this path does not change the stop-loading flag. The no-results dialog
   * appears every time the list comes back empty, with no one-shot flag.
   */
  @Override
  public void onSearchResult(int offset, List<PostItem> postItems) {

    adapter.setSearchText(searchTerm);
    refreshLayout.setRefreshing(false);
    adapter.update(offset, postItems);
    loadMoreScrollListener.setLoading(false);
    if (adapter.getItemCount() == 0) {
      new MaterialDialog.Builder(getContext())
          .customView(R.layout.post_no_layout, false)
          .positiveText(R.string.yes)
          .negativeText(R.string.no)
          .positiveColor(ContextCompat.getColor(getContext(), R.color.primaryBlue))
          .onPositive((dialog, which) -> CreatePostActivity.startMeForResult(FeedFragment.this))
          .show();
    }
  }

  @Override
  public void onPostShared() {
    // After a share succeeds, the feed reloads from offset 0 so the shared post can show up.
    refreshLayout.setRefreshing(true);
    presenter.loadPosts(0, 10, currentSuggestionType, 0);
  }

  @Override
  public void onPostShareError(Throwable error) {
    onError("Server Error");
  }

  @Override
  public void onSearchError(Throwable error) {
    onError("Server Error");
  }

  @Override
  public void onFriendsSuggestionLoaded(List<SuggestionItem> suggestionItemList) {
    // An empty suggestion page leaves the adapter untouched, but the loading flag is still cleared
    // so scrolling can trigger more loads.
    if (suggestionItemList.size() > 0) {
      adapter.updateFriendsSuggestion(suggestionItemList);
    }
    loadMoreScrollListener.setLoading(false);
  }

  @Override
  public void onFriendRequestFailed(String accountId) {
    adapter.onRequestSentError(accountId);
    onError("Server Error");
  }

  @Override
  public void onSuggestionDeleteFailed(String id) {
    onError("Server Error");
  }

  @Override
  public void onFollowSent(String id) {

  }

  @Override
  public void onFollowFailed(String id) {
    adapter.onRequestSentError(id);
  }

  @Override
  public void onWriterSuggestionDeleted(String id) {
  }

  @Override
  public void onWritersLocalSuggestionLoaded(List<SuggestionItem> localBloggers) {
    if (localBloggers.size() > 0) {
      adapter.updateWritersLocalSuggestion(localBloggers);
    }
    loadMoreScrollListener.setLoading(false);
  }

  @Override
  public void onWritersGlobalSuggestionLoaded(List<SuggestionItem> globalBloggers) {
    if (globalBloggers.size() > 0) {
      adapter.updateWritersGlobalSuggestion(globalBloggers);
    }
    loadMoreScrollListener.setLoading(false);
  }

  /**
   * Builds the flag image URL by adding the item's flag path to Consts.IMAGE_ENDPOINT. The click
   * handler is replaced on each load, so the city screen always opens with the latest city's id
   * and name.
   */
  @Override
  public void onCurrentCityLoaded(CityItem cityItem) {
    cityText.setText(cityItem.getName_country());
    GlideApp.with(this)
        .load(Consts.IMAGE_ENDPOINT + cityItem.getFlagUrl())
        .fitCenter()
        .into(cityImage);
    cityLayout.setOnClickListener(v -> {
      CitySelectionActivity.startMeForResult(this, cityItem.getId(), cityItem.getName_country(), CitySelectionActivity.REQUEST_CODE);
    });
  }

  @Override
  public void onCityChangeError(Throwable error) {
    onError("Server Error");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with presenter.bind() in onViewCreated.
    presenter.unbind();
  }

  public static FeedFragment newInstance() {
    return new FeedFragment();
  }

  @Override
  public int getErrorLayoutId() {
    return R.id.feed_container;
  }
}
