/*
 * Shows contacts as a RecyclerView list, one row per ContactItem with the contact's display name
 * and a checkbox. Tapping a row flips the item's checked flag in the held list. The presenter
 * later reads those flags from the same list through getFullList.
 */
package com.sydelia.nationfinder.sharing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied, so the checked flags that taps change are the ones seen by
     * anyone holding the list passed to setFullList.
     */
    private List<ContactItem> fullList;

    public ContactsAdapter() {
        this.fullList = new ArrayList<>();
    }

    public List<ContactItem> getFullList() {
        return fullList;
    }

    public void setFullList(List<ContactItem> list) {
        this.fullList = list;
        // No diff is computed, so every visible row is rebound from the new list.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.i_contact, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final ContactItem contactItem = fullList.get(position);
        CheckBox checkBox = viewHolder.checkBox;
        viewHolder.contactName.setText(contactItem.getContact().getDisplayName());
        checkBox.setChecked(contactItem.isChecked());

        // The whole row is the tap target, so the checkbox itself need not be hit.
        viewHolder.itemView.setOnClickListener(v -> {
            // The box is set to the negated old flag before the model flips, so both end on the
            // same value; a checked item, for example, ends with the box cleared and the flag
            // false. notifyItemChanged then rebinds the row from the model.
            viewHolder.checkBox.setChecked(!contactItem.isChecked());
            contactItem.setChecked(!contactItem.isChecked());
            notifyItemChanged(position);
        });
    }

    @Override
    public int getItemCount() {
        return fullList.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply the positions.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView contactName;
        private CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            contactName = itemView.findViewById(R.id.text_contact);
            checkBox = itemView.findViewById(R.id.contact_checkbox);
        }
    }
}
