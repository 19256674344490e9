/*
 * Shows a chat's messages in a RecyclerView. New messages and a typing placeholder (a MessageItem
 * whose type is "event_typing") go in at index 0, and pages fetched by offset are appended at the
 * end. Each row uses one of two layouts: one for messages sent from the current account, the other
 * for everyone else and for the placeholder. Binding a row near the end of a long list asks the
 * activity for the next page, and addMessagesToBack allows the next request. Every change redraws
 * the whole list through notifyDataSetChanged.
 */
package com.sydelia.nationfinder.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.MessageItem;
import com.sydelia.nationfinder.ui.activity.ImageActivity;
import com.sydelia.nationfinder.utils.AccountPrefs;
import com.sydelia.nationfinder.utils.GlideApp;
import com.sydelia.nationfinder.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    /**
     * The activity serves as the Glide and formatting context, starts the image viewer and
     * receives page requests.
     */
    private ChatActivity chatActivity;
    /**
     * True from sending a page request until addMessagesToBack runs, so binding further rows near
     * the end does not send the same offset again.
     */
    private boolean requestProceed;

    /**
     * Serves both layouts; findViewById returns null for an id a layout lacks, which is why
     * binding checks typingLoad for null on message rows.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView text;
        private TextView time;
        private ImageView imageMessage;
        private View readIcon;
        private View typingLoad;
        private View view;

        public ViewHolder(View itemView) {
            super(itemView);
            this.text = itemView.findViewById(R.id.txtMessage);
            this.time = itemView.findViewById(R.id.txtInfo);
            this.imageMessage = itemView.findViewById(R.id.imageMessage);
            this.readIcon = itemView.findViewById(R.id.read_icon);
            this.typingLoad = itemView.findViewById(R.id.typing_load);
            this.view = itemView;
        }
    }

    /**
     * Replaced by the constructor's list, which is kept as given, so the caller's list must allow
     * add and remove.
     */
    private List<MessageItem> messages = new ArrayList<>();

    public MessageAdapter(List<MessageItem> messages, ChatActivity chatActivity) {
        this.messages = messages;
        this.chatActivity = chatActivity;
        // Stable ids let RecyclerView match rows to items across the full redraws that every
        // change triggers.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // String.valueOf also accepts a null id, turning it into "null" before hashing.
        return String.valueOf(messages.get(position).get_id()).hashCode();
    }

    /**
     * Later adds and removes act on this new list.
     */
    public void setMessages(List<MessageItem> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void addMessage(MessageItem message) {
        messages.add(0, message);
        notifyDataSetChanged();
    }

    public void showTyping() {
        // Java reads this as empty || (type != null && type is not typing). With a first item of
        // type "text" the placeholder is added; a first item that is already the placeholder, or
        // one with a null type, adds nothing.
        if (messages.isEmpty() || (messages.get(0).getType() != null) && !(messages.get(0).getType().equals("event_typing"))) {
            messages.add(0, new MessageItem("event_typing"));
            notifyDataSetChanged();
        }
    }

    /**
     * The loop keeps the last placeholder it finds, so one placeholder at most is removed per
     * call; the redraw happens even when none was found.
     */
    public void hideTyping() {
        MessageItem messageItemToDel = null;
        for (MessageItem messageItem : messages) {
            if ("event_typing".equals(messageItem.getType())) {
                messageItemToDel = messageItem;
            }
        }
        if (messageItemToDel != null) {
            messages.remove(messageItemToDel);
        }
        notifyDataSetChanged();
    }

    public void addMessagesToBack(List<MessageItem> messageItems) {
        // Re-arms paging in onBindViewHolder; the new page goes after the items already shown.
        this.requestProceed = false;
        this.messages.addAll(messageItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The typing check comes first so getFrom is never read for the placeholder, which always
        // gets type 2, as do all messages from other accounts.
        if (!"event_typing".equals(messages.get(position).getType()) && messages.get(position).getFrom().equals(AccountPrefs.getId())) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                // Type 1: a message sent from the current account.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
                return new MessageAdapter.ViewHolder(view);
            case 2:
                // Type 2: the receiver layout, which also hosts the typing indicator.
                View view_rec = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_receiver_item, parent, false);
                return new MessageAdapter.ViewHolder(view_rec);
            default:
                View view_def = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
                return new MessageAdapter.ViewHolder(view_def);
        }

    }

    @Override
    public void onBindViewHolder(MessageAdapter.ViewHolder holder, int position) {
        // Load older messages when the list is scrolled close to its end
        if ((getItemCount() >= 20) && (position >= getItemCount() - 10) && !requestProceed) {
            // The offset is the count of messages, without typing placeholders. With 30 messages,
            // binding position 20 or later requests from offset 30. Lists under 20 items never ask
            // for more.
            int offset = 0;
            for (MessageItem messageItem : messages) {
                if (!"event_typing".equals(messageItem.getType())) offset++;
            }
            this.chatActivity.requestMessages(offset);
            // Set after the request so later binds skip it until addMessagesToBack clears the
            // flag.
            requestProceed = true;
        }


        // Holders are recycled, so a listener left by an earlier image row is cleared; only image
        // rows set a new one.
        holder.view.setOnClickListener(null);
        if ("event_typing".equals(messages.get(position).getType())) {
            holder.typingLoad.setVisibility(View.VISIBLE);
            holder.imageMessage.setVisibility(View.GONE);
            holder.text.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            holder.readIcon.setVisibility(View.GONE);
            // Rows without a body are hidden, so a recycled holder must be made visible again
            // here.
            holder.view.setVisibility(View.VISIBLE);
        } else {
            // Recycled holders may carry visibility from a typing row or a text row, so every part
            // is reset before the branches below.
            holder.imageMessage.setVisibility(View.VISIBLE);
            holder.text.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            if (holder.typingLoad != null)
                holder.typingLoad.setVisibility(View.GONE);
            // The created timestamp in milliseconds is formatted relative to the activity's
            // context.
            holder.time.setText(TimeUtils.readableDate(messages.get(position).getCreated().getTime(), chatActivity));
            // The read marker shows only for messages flagged read.
            holder.readIcon.setVisibility(messages.get(position).isRead() ? View.VISIBLE : View.GONE);
            // Only the first attachment counts; a message with one is drawn as an image and its
            // text is hidden.
            if (messages.get(position).getBody() != null && messages.get(position).getBody().getAttachments() != null
                    && messages.get(position).getBody().getAttachments().length > 0
                    && messages.get(position).getBody().getAttachments()[0] != null) {
                holder.text.setVisibility(View.GONE);
                // The image is decoded at 400 by 400 and centre-cropped into the row.
                GlideApp.with(chatActivity)
                        .load(messages.get(position).getBody().getAttachments()[0].getSrc())
                        .override(400, 400)
                        .centerCrop()
                        .into(holder.imageMessage);
                holder.imageMessage.setVisibility(View.VISIBLE);
                holder.view.setOnClickListener(v -> {
                    Intent intent = new Intent(chatActivity, ImageActivity.class);
                    Bundle bundle = new Bundle();
                    // The position is read again at click time, because inserts at index 0 shift
                    // items after the row was bound; a message bound at 3 sits at 4 once a new
                    // message arrives.
                    bundle.putString("imageName", messages.get(holder.getAdapterPosition()).getBody().getAttachments()[0].getSrc());
                    intent.putExtras(bundle);
                    chatActivity.startActivity(intent);
                });
            } else {
                if (messages.get(position).getBody() != null) {
                    holder.text.setText(messages.get(position).getBody().getText());
                    holder.imageMessage.setVisibility(View.GONE);
                    holder.text.setVisibility(View.VISIBLE);
                    holder.view.setVisibility(View.VISIBLE);
                } else {
                    // A message with neither an attachment nor a body keeps its position but shows
                    // nothing.
                    holder.view.setVisibility(View.GONE);
                }
            }


        }

    }


    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    /**
     * Sets every item read, placeholder included, then redraws so each read marker shows.
     */
    public void markAllRead() {
        for (MessageItem msg : messages) {
            msg.setRead(true);
        }
        notifyDataSetChanged();
    }
}
