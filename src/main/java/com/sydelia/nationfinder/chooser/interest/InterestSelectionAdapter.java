/*
 * Holds the interests shown for selection, each wrapped with its own checked flag. Flags are taken
 * from selectedIds when items are set, flipped by taps, and read back by collectSelectedIds.
 * Because the flags live in the wrappers and not in the views, a recycled row shows the right
 * state when it is bound again.
 */
package com.sydelia.nationfinder.chooser.interest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.InterestItem;

import java.util.ArrayList;
import java.util.List;

public class InterestSelectionAdapter extends RecyclerView.Adapter<InterestSelectionAdapter.ViewHolder> {
    private List<InterestSelectionItem> interestSelectionItems = new ArrayList<>();
    /**
     * Holds the very list passed to setSelectedIds, not a copy, and collectSelectedIds overwrites
     * its contents.
     */
    private List<String> selectedIds = new ArrayList<>();

    public void setInterestItems(List<InterestItem> interestItems) {
        // Replaces earlier items, so flags from a previous load are dropped and recomputed from
        // selectedIds.
        interestSelectionItems.clear();
        for (InterestItem interestItem : interestItems) {
            // selectedIds must be non-null here. With ids ["a"] and items a and b, only a starts
            // checked.
            interestSelectionItems.add(new InterestSelectionItem(selectedIds.contains(interestItem.getId()), interestItem));
        }
        this.notifyDataSetChanged();
    }

    public void setSelectedIds(List<String> selectedIds) {
        // Only items set after this call use the new ids; existing wrappers keep their flags.
        this.selectedIds = selectedIds;
        this.notifyDataSetChanged();
    }

    public List<String> collectSelectedIds() {
        // Rebuilt from the wrappers in list order, so unchecked ids are dropped and ids that match
        // no loaded item are not kept.
        selectedIds.clear();
        for (InterestSelectionItem interestSelectionItem : interestSelectionItems) {
            if (interestSelectionItem.checked) {
                selectedIds.add(interestSelectionItem.interestItem.getId());
            }
        }
        return selectedIds;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.i_interest_selection, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InterestSelectionItem interestSelectionItem = interestSelectionItems.get(position);
        holder.name.setText(interestSelectionItem.interestItem.getName());
        holder.checkBox.setChecked(interestSelectionItem.checked);
        holder.itemOverlay.setOnClickListener((view) -> {
            // Flips the flag and the checkbox directly without notifying the adapter, so no rebind
            // happens.
            interestSelectionItem.checked = !interestSelectionItem.checked;
            holder.checkBox.setChecked(interestSelectionItem.checked);
        });
    }

    @Override
    public int getItemCount() {
        return interestSelectionItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        CheckBox checkBox;
        View itemOverlay;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.lang_checkbox);
            name = itemView.findViewById(R.id.text_lang);
            itemOverlay = itemView.findViewById(R.id.item_lang_over);
        }
    }

    private static class InterestSelectionItem {
        private InterestItem interestItem;
        private boolean checked;

        public InterestSelectionItem(boolean checked, InterestItem interestItem) {
            this.checked = checked;
            this.interestItem = interestItem;
        }
    }
}
