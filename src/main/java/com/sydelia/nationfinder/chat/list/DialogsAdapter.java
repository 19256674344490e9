/*
 * Binds each chat in the list to a row showing the other profile's name and round avatar, a
 * preview of the last message, its time and a read marker. The preview is chosen from the last
 * message's attachments, type, sender and body, and unread incoming messages are styled bold. A
 * click forwards the chat to a Listener, and the row's swipe menu stays disabled.
 */
package com.sydelia.nationfinder.chat.list;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.ChatItem;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.GlideApp;
import com.sydelia.nationfinder.utils.TimeUtils;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class DialogsAdapter extends RecyclerView.Adapter<DialogsAdapter.ViewHolder> {

    /**
     * May be null; the click handler checks before calling it.
     */
    private Listener listener;

    public interface Listener {
        void onClickChat(ChatItem item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView text;
        private TextView time;
        private ImageView readIcon;
        private ImageView icon;
        private SwipeHorizontalMenuLayout swipeLayout;

        private View item;

        public ViewHolder(View itemView) {
            super(itemView);
            this.item = itemView;
            this.readIcon = itemView.findViewById(R.id.read_icon);

            this.name = itemView.findViewById(R.id.notificationMember);
            this.text = itemView.findViewById(R.id.last_message_text);
            this.time = itemView.findViewById(R.id.last_invite_time);
            this.swipeLayout = itemView.findViewById(R.id.sml);
            this.icon = itemView.findViewById(R.id.profile_image);
        }
    }

    private List<ChatItem> chatItems = new ArrayList<>();

    public DialogsAdapter(Listener listener) {
        this.listener = listener;
        // Stable ids keep rows matched to chats across notifyDataSetChanged.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Stable ids are the hash of the chat id.
        return chatItems.get(position).get_id().hashCode();
    }

    /**
     * Keeps the given list itself; addChat later appends to it.
     */
    public void setChatItems(List<ChatItem> chatItems) {
        this.chatItems = chatItems;
        notifyDataSetChanged();
    }

    /**
     * Appends at the end of the list.
     */
    public void addChat(ChatItem chatItem) {
        this.chatItems.add(chatItem);
        notifyDataSetChanged();
    }

    @Override
    public DialogsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_connection, parent, false);
        return new DialogsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DialogsAdapter.ViewHolder holder, int position) {
        ChatItem item = chatItems.get(position);
        // Assumes every chat carries a profile; DialogsModel attaches one before the list reaches
        // the view.
        holder.name.setText(item.getProfileItem().getName());
        GlideApp.with(holder.itemView)
                .load(item.getProfileItem().getAvatar())
                .circleCrop()
                .override(200, 200)
                .into(holder.icon);
        // Preview order: any attachment, then the creation event, then our own text, then a
        // missing body or text, then the other side's text. A last message with a body, no
        // attachments, an incoming sender and the text "Hi" from Anna gives "Anna: Hi".
        if (item.getLast() != null) {
            String messageText;
            // Если пришло фото
            if (item.getLast().getBody() != null && item.getLast().getBody().getAttachments() != null
                    && item.getLast().getBody().getAttachments().length > 0) {
                // Если фото отправлено нами
                if (item.getLast().getFrom().equals(AccountPrefs.getId())) {
                    // Our own image gives the owner label, a space, then the image label.
                    messageText = holder.itemView.getContext().getString(R.string.last_message_owner) + " " + holder.itemView.getContext().getString(R.string.image_message);
                    // Если чужое
                } else {
                    // An incoming image gives the name, a colon and the image label, with no space
                    // between them.
                    messageText = item.getProfileItem().getName() + ":" + holder.itemView.getContext().getString(R.string.image_message);
                }
                holder.text.setText(messageText);
            } else if ("event_connection_created".equals(item.getLast().getType())) {
                holder.text.setText(R.string.chat_list_created);

                // Текст, отправленный нами
            } else if (item.getLast().getBody() != null && item.getLast().getFrom().equals(AccountPrefs.getId())) {
                // Our own text gives the owner label, a space and the text; a null text would show
                // as "null".
                messageText = holder.itemView.getContext().getString(R.string.last_message_owner) + " " + item.getLast().getBody().getText();
                holder.text.setText(messageText);
            } else if (item.getLast().getBody() == null || chatItems.get(position).getLast().getBody().getText() == null) {
                // An incoming message without a body or text falls back to the creation label.
                holder.text.setText(R.string.chat_list_created);
            } else {
                messageText = item.getProfileItem().getName() + ": " + item.getLast().getBody().getText();
                holder.text.setText(messageText);
            }
            // Needs a created date on every last message.
            holder.time.setText(TimeUtils.readableDate(item.getLast().getCreated().getTime(), holder.itemView.getContext()));
            //is read new message or sended new message
            if (item.getLast().getFrom().equals(AccountPrefs.getId()) || item.getLast().isRead()) {
                // Our own last messages and read incoming ones show the marker in the normal
                // style.
                holder.readIcon.setVisibility(View.VISIBLE);
                // The setTextAppearance overload taking only a style id exists from API 23; older
                // devices need the one taking a Context.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    holder.text.setTextAppearance(holder.itemView.getContext(), R.style.normalText);
                } else {
                    holder.text.setTextAppearance(R.style.normalText);
                }
            } else {//если нет
                // INVISIBLE keeps the marker's space so the row layout does not shift; the text
                // turns bold.
                holder.readIcon.setVisibility(View.INVISIBLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    holder.text.setTextAppearance(holder.itemView.getContext(), R.style.boldText);
                } else {
                    holder.text.setTextAppearance(R.style.boldText);
                }
            }
        } else {
            // Without a last message there is no time and nothing read, and the text is normal.
            holder.text.setText(R.string.chat_list_created);
            // Clears any time a recycled holder still shows from another chat.
            holder.time.setText("");
            holder.readIcon.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                holder.text.setTextAppearance(holder.itemView.getContext(), R.style.normalText);
            } else {
                holder.text.setTextAppearance(R.style.normalText);
            }
        }

        // Captures this bind's chat, so the listener gets the chat the row showed when bound.
        holder.item.setOnClickListener(v -> {
            notifyDataSetChanged();
            if (listener != null) {
                listener.onClickChat(item);
            }
        });
        // Turned off on every bind so no recycled row allows swiping.
        holder.swipeLayout.setSwipeEnable(false);
    }

    @Override
    public int getItemCount() {
        return chatItems.size();
    }
}
