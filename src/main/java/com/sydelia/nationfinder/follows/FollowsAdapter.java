/*
 * Holds the follows list for a RecyclerView, adding each page at its offset and dropping removed
 * accounts. Each row shows the name, the follow date and a circular avatar. Tapping a row reports
 * the account through Listener. The action icon first asks for confirmation in a dialog, then
 * reports the removal. Row IDs come from the hash of the account ID.
 */
package com.sydelia.nationfinder.follows;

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
import java.util.List;

public class FollowsAdapter extends RecyclerView.Adapter<FollowsAdapter.ViewHolder> {
    private List<AccountItem> follows = new ArrayList<>();
    private Listener listener;

    public FollowsAdapter(Listener listener) {
        this.listener = listener;
        // Stable IDs let RecyclerView match rows across notifyDataSetChanged calls. Two accounts
        // whose ID strings hash to the same value would share an ID.
        this.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return follows.size();
    }

    /**
     * skip 0 replaces the whole list; any other skip inserts the page at that position. For
     * example, 10 held items and a page with skip 10 of 10 items fill positions 10 to 19.
     */
    public void update(int skip, List<AccountItem> items) {
        if (skip == 0) {
            follows.clear();
            this.notifyDataSetChanged();
        }
        // skip must not exceed the current size, or addAll throws IndexOutOfBoundsException.
        follows.addAll(skip, items);
        this.notifyItemRangeInserted(skip, items.size());
    }

    /**
     * Removes only the first account with a matching ID, and an unknown ID leaves the list
     * unchanged. Removing inside the for-each is allowed only because the loop breaks right after
     * it.
     */
    public void onFollowDeleted(String accountId) {
        for (AccountItem item : follows) {
            if (item.getId().equals(accountId)) {
                follows.remove(item);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.i_follow, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The 32-bit hashCode of the ID string, widened to long.
        return follows.get(position).getId().hashCode();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        AccountItem accountItem = follows.get(i);
        viewHolder.name.setText(accountItem.getProfile().getName());
        // The follow date is only written when the profile has one; otherwise the row shows none.
        if (accountItem.getProfile().getFollowingSince() != null) {
            viewHolder.since.setText(EmTimes.convertDate(accountItem.getProfile().getFollowingSince().getTime()));
        } else {
            viewHolder.since.setText("");
        }
        GlideApp.with(viewHolder.itemView).load(accountItem.getProfile().getAvatar()).override(200, 200).circleCrop().into(viewHolder.avatar);
        // A fresh dialog is built on each tap. Only the positive button calls onRemoveClicked, so
        // "no" or dismissing the dialog leaves the follow in place.
        viewHolder.actionButton.setOnClickListener(v -> new MaterialDialog.Builder(viewHolder.itemView.getContext())
                .typeface(Typeface.create("branding_bold", Typeface.BOLD), Typeface.create("branding_normal", Typeface.NORMAL))
                .title(R.string.delete_dialog_title)
                .content(R.string.delete_topic_content)
                .positiveColorRes(R.color.black)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive((dialog, which) -> listener.onRemoveClicked(accountItem.getId()))
                .show());
        viewHolder.itemView.setOnClickListener(v -> listener.onAccountClicked(accountItem.getId()));
    }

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

    public interface Listener {
        void onAccountClicked(String accountId);

        void onRemoveClicked(String accountId);
    }
}
