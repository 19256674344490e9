/*
 * Shows the user's chats as a pull-to-refresh list backed by DialogsPresenter and DialogsAdapter,
 * both built in the constructor. Creating the view starts the first load with the spinner showing,
 * and the presenter reports back through onChatsLoaded or onChatsLoadError. The live socket is
 * bound only between onResume and onPause, and returning from a chat opened here reloads the list.
 * onDestroy detaches the presenter from this view.
 */
package com.sydelia.nationfinder.chat.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.chat.ChatActivity;
import com.sydelia.nationfinder.model.item.ChatItem;
import com.sydelia.nationfinder.ui.fragment.BaseFragment;

import java.util.List;

public class DialogsFragment extends BaseFragment implements Dialogs.View {

    public static final String TAG = DialogsFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private DialogsAdapter adapter;
    private DialogsPresenter presenter;

    private TextView connectionsEmptyPlaceholder;

    private PullRefreshLayout refreshLayout;

    /**
     * Request code for chats opened from this list, matched in onActivityResult.
     */
    private static final int CHAT_OPEN_CODE = 20;

    public DialogsFragment() {
        this.presenter = new DialogsPresenter(this, new DialogsModel());
        // A tapped row opens ChatActivity for a result, passing the chat id and the profile shown
        // in the row.
        this.adapter = new DialogsAdapter(item -> ChatActivity.startMeForResult(this, item.get_id(), item.getProfileItem(), CHAT_OPEN_CODE));
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connections, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.refresh_connections);

        recyclerView = view.findViewById(R.id.connections_list);

        connectionsEmptyPlaceholder = view.findViewById(R.id.connections_empty_placeholder);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The spinner is turned off in onChatsLoaded or onChatsLoadError.
        refreshLayout.setRefreshing(true);
        presenter.loadChats();
        // Pull-to-refresh runs the same load; the presenter cancels any load still running.
        refreshLayout.setOnRefreshListener(() -> presenter.loadChats());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Socket events reload the list only while the fragment is resumed.
        presenter.bindSocket();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops socket-driven reloads while paused; the socket itself is released only in unbind.
        presenter.unbindSocket();
    }

    @Override
    public void onChatsLoaded(List<ChatItem> chatItems) {
        refreshLayout.setRefreshing(false);
        // An empty result empties the list and shows the placeholder.
        if (chatItems.size() == 0) {
            adapter.setChatItems(chatItems);
            connectionsEmptyPlaceholder.setVisibility(android.view.View.VISIBLE);
        } else {
            adapter.setChatItems(chatItems);
            connectionsEmptyPlaceholder.setVisibility(android.view.View.GONE);
        }

    }

    @Override
    public int getErrorLayoutId() {
        // The view id the base fragment uses when showing an error.
        return R.id.connections_content;
    }

    @Override
    public void onChatsLoadError(Throwable e) {
        refreshLayout.setRefreshing(false);
        onError(e);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHAT_OPEN_CODE) {
            // Reloads on any result code, so previews and read state reflect what happened in the
            // chat.
            presenter.loadChats();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels work and drops the view, so late results are not delivered to a destroyed
        // fragment.
        presenter.unbind();
    }
}
