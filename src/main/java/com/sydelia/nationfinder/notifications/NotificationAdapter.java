/*
 * Shows a paged list of notifications in a RecyclerView, with one swipeable row each. update
 * places each page at its offset. onBindViewHolder styles unread rows in bold, wires a tap to a
 * profile or post screen by notification type, loads the sender's avatar, and sets a delete button
 * that confirms in a dialog. On confirmation the row is dropped from the adapter's own list and
 * its id goes to the Listener, which NotificationsActivity forwards to its presenter.
 */
package com.sydelia.nationfinder.notifications;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.NotificationItem;
import com.sydelia.nationfinder.posts.single.PostActivity;
import com.sydelia.nationfinder.profile.ProfileViewActivity;
import com.sydelia.nationfinder.utils.GlideApp;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

	private Listener listener;
	private List<NotificationItem> notifications = new ArrayList<>();
	/**
	 * Both typefaces are created once and reused on every bind instead of per row.
	 */
	private Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
	private Typeface normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);

	public NotificationAdapter(Listener listener) {
		this.listener = listener;
		// Stable ids let RecyclerView keep row identity across the full redraws done by update and
		// delete.
		setHasStableIds(true);
	}

	@Override
	public long getItemId(int position) {
		// Derived from the hash of the string id, so two different ids with equal hash codes would
		// share an item id.
		return notifications.get(position).getId().hashCode();
	}

	/**
	 * offset must not exceed the current list size, or addAll throws IndexOutOfBoundsException;
	 * for example, 10 items held plus offset 10 with 10 new items inserts positions 10 to 19.
	 */
	public void update(int offset, List<NotificationItem> notifications) {
		// A page at offset 0 replaces everything, so pull-to-refresh and the first load start from
		// an empty list.
		if (offset == 0) {
			this.notifications.clear();
			notifyDataSetChanged();
		}

		this.notifications.addAll(offset, notifications);
		notifyItemRangeInserted(offset, notifications.size());
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.i_notification, parent, false);
		return new ViewHolder(root);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		NotificationItem n = notifications.get(position);
		// Unread notifications get bold title and body; read ones are reset to normal because the
		// holder may have been bold for an earlier item.
		if (!n.isRead()) {
			holder.time.setTypeface(boldTypeface);
			holder.name.setTypeface(boldTypeface);
		} else {
			holder.time.setTypeface(normalTypeface);
			holder.name.setTypeface(normalTypeface);
		}
		holder.name.setText(n.getTitle());
		// The view named time shows the notification body, not a timestamp.
		holder.time.setText(n.getBody());
		// Only these types set a click listener; any other type clears the recycled view's
		// listener.
		holder.item.setOnClickListener(null);
		switch (n.getNotification().getType()) {
		case "friend_invite":
			holder.item.setOnClickListener(v -> {
				// A friend invite opens the profile of the account that sent it.
				ProfileViewActivity.startMe(holder.itemView.getContext(), n.getAccountFrom().getId());});
			break;
		case "appreciate":
		case "comment":
		case "like":
			holder.item.setOnClickListener(v -> {
				// Appreciations, comments and likes open the post whose id is carried in the
				// notification data.
				PostActivity.startMe(v.getContext(), n.getData().getPostId(), false);});
			break;
		}

		// The sender's avatar is cropped to a circle at 200 by 200 pixels.
		GlideApp.with(holder.itemView)
				.load(n.getAccountFrom().getProfile().getAvatar())
				.circleCrop()
				.override(200, 200)
				.into(holder.icon);

		// Swiping is turned off on every bind, so the right-hand menu is not opened by a swipe on
		// this row.
		holder.swipeLayout.setSwipeEnable(false);

		holder.deleteAction.setOnClickListener(v -> new MaterialDialog.Builder(holder.itemView.getContext())
				.typeface(Typeface.create("branding_bold", Typeface.BOLD),
						Typeface.create("branding_normal", Typeface.NORMAL))
				.title(R.string.delete_dialog_title)
				.content(R.string.action_delete_notification)
				.positiveColorRes(R.color.black)
				.positiveText(R.string.yes)
				.negativeText(R.string.no)
				.onPositive((dialog, which) -> {
					// Closes the menu, reports the id to the listener, and removes the item at the
					// position captured when this row was bound.
					holder.swipeLayout.smoothCloseMenu(1);
					listener.deleteNotification(n.getId());
					// The row leaves the local list at once, without waiting for the listener's
					// deletion to finish.
					notifications.remove(position);
					notifyDataSetChanged();
				})
				.show());
	}

	@Override
	public int getItemCount() {
		return notifications.size();
	}

	/**
	 * Looks each child view up once; item is the tappable content and deleteAction is the
	 * right-hand menu view.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {

		private View item;
		private LinearLayout deleteAction;
		private TextView name;
		private TextView time;
		private SwipeHorizontalMenuLayout swipeLayout;
		private ImageView icon;

		public ViewHolder(View root) {
			super(root);

			item = root.findViewById(R.id.smContentView);
			deleteAction = root.findViewById(R.id.smMenuViewRight);
			name = root.findViewById(R.id.notificationMember);
			time = root.findViewById(R.id.last_invite_time);
			swipeLayout = root.findViewById(R.id.sml);
			icon = root.findViewById(R.id.profile_image);
		}
	}

	/**
	 * Receives the id of a notification confirmed for deletion.
	 */
	public interface Listener {
		void deleteNotification(String id);
	}
}
