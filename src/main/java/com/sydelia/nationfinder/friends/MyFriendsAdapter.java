/*
 * Holds the friend list for the RecyclerView and binds each account to a row with name,
 * friends-since date and round avatar. Pages arrive through update, which writes them at their
 * offset, and removals go through onFriendDeleted. Row taps and confirmed remove actions leave
 * through Listener, so the adapter itself never calls the server.
 */
package com.sydelia.nationfinder.friends;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.utils.EmTimes;
import com.sydelia.nationfinder.utils.GlideApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyFriendsAdapter extends RecyclerView.Adapter<MyFriendsAdapter.ViewHolder> {

    private List<AccountItem> friends = new ArrayList<>();
    private Listener listener;

    public interface Listener {

        void onAccountClicked(String accountId);

        void onRemoveClicked(String accountId);
    }

    public MyFriendsAdapter(Listener listener) {
        this.listener = listener;
        // Stable ids come from getItemId, so RecyclerView can keep track of rows across
        // notifyDataSetChanged.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Writes a page at index skip, which must not exceed the current size or addAll throws
     * IndexOutOfBoundsException; for skip 0 the old rows are cleared first, and with 10 rows and
     * skip 10 the new rows land at positions 10 onward.
     */
    public void update(int skip, List<AccountItem> newFriends) {
        if (skip == 0) {
            friends.clear();
            notifyDataSetChanged();
        }
        friends.addAll(skip, newFriends);
        notifyItemRangeInserted(skip, newFriends.size());
    }

    /**
     * Removes only the first row whose id equals accountId, and does nothing when none matches.
     */
    public void onFriendDeleted(String accountId) {
        Iterator<AccountItem> friendsIterator = friends.iterator();
        while (friendsIterator.hasNext()) {
            if (friendsIterator.next().getId().equals(accountId)) {
                friendsIterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public MyFriendsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.i_friend, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the account id string, so an account keeps the same id at whatever
        // position it sits.
        return friends.get(position).getId().hashCode();
    }

    @Override
    public void onBindViewHolder(MyFriendsAdapter.ViewHolder holder, int position) {
        AccountItem account = friends.get(position);
        holder.name.setText(account.getProfile().getName());
        // Without a friends-since date the row shows none.
        if (account.getProfile().getFriendsSince() != null) {
            holder.since.setText(EmTimes.convertDate(account.getProfile().getFriendsSince().getTime()));
        } else {
            holder.since.setText("");
        }

        GlideApp.with(holder.itemView).load(account.getProfile().getAvatar()).override(200, 200).circleCrop().into(holder.avatar);

        // Listeners are set on every bind because holders are reused, and each lambda captures the
        // account bound now; the dialog calls onRemoveClicked only on the positive button.
        holder.actionButton.setOnClickListener(v -> {
            new MaterialDialog.Builder(holder.itemView.getContext())
                    .typeface(Typeface.create("branding_bold", Typeface.BOLD),
                            Typeface.create("branding_normal", Typeface.NORMAL))
                    .title(R.string.delete_dialog_title)
                    .content(R.string.delete_topic_content)
                    .positiveColorRes(R.color.black)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive((dialog, action) -> listener.onRemoveClicked(account.getId()))
                    .show();
        });

        holder.itemView.setOnClickListener(view -> {
            listener.onAccountClicked(account.getId());
        });
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView since;
        private ImageView avatar;
        private ImageView actionButton;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.profile_name);
            since = itemView.findViewById(R.id.since_value);
            avatar = itemView.findViewById(R.id.profile_image);
            actionButton = itemView.findViewById(R.id.action_button);
        }

    }
}
