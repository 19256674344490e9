/*
 * Shows language rows with a checkbox and an image, and tracks the selection as a list of ids that
 * outlives each replacement of the row list. Each row wrapper carries its own checked flag, seeded
 * from the ids when rows are set. A tap toggles that flag, updates the id list and then notifies
 * the listener.
 */
package com.sydelia.nationfinder.chooser.language;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.LanguageItem;
import com.sydelia.nationfinder.utils.Consts;
import com.sydelia.nationfinder.utils.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectionAdapter extends RecyclerView.Adapter<LanguageSelectionAdapter.ViewHolder> {

    private LanguageClickListener listener;
    private List<LanguageSelectionItem> languages = new ArrayList<>();
    private List<String> selectedIds = new ArrayList<>();

    LanguageSelectionAdapter(LanguageClickListener clickListener) {
        this.listener = clickListener;
    }

    public void setLanguages(List<LanguageItem> list) {
        languages.clear();
        for (LanguageItem languageItem : list) {
            // Checked state is derived from the ids when the rows are set, so a row that is
            // filtered out and shown again keeps its tick.
            languages.add(new LanguageSelectionItem(selectedIds.contains(languageItem.getId()), languageItem));
        }
        notifyDataSetChanged();
    }

    void setSelectedIds(List<String> ids) {
        // Stores the caller's list itself, not a copy, and rows already built keep their flags
        // because only setLanguages reads the ids.
        selectedIds = ids;
        notifyDataSetChanged();
    }

    List<String> collectSelectedIds() {
        // Returns the live list that taps keep changing, not a snapshot.
        return selectedIds;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.i_language, parent, false));
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final LanguageSelectionItem languageSelectionItem = languages.get(position);

        holder.languageName.setText(languageSelectionItem.languageItem.getName());
        holder.itemOverlay.setOnClickListener((view) -> {
            // The flag lives on the wrapper, so it survives view recycling while the same rows are
            // shown.
            languageSelectionItem.checked = !languageSelectionItem.checked;
            holder.checkBox.setChecked(languageSelectionItem.checked);
            if (languageSelectionItem.checked) {
                selectedIds.add(languageSelectionItem.languageItem.getId());
            } else {
                // The id is a String, so this calls remove(Object), which drops its first
                // occurrence.
                selectedIds.remove(languageSelectionItem.languageItem.getId());
            }
            listener.onClickLanguage(languageSelectionItem.languageItem);
        });

        // Set on every bind because a recycled holder still shows the previous row's check state.
        holder.checkBox.setChecked(languageSelectionItem.checked);

        // The image path is appended to the shared endpoint constant, and Glide fits the picture
        // inside the image view.
        GlideApp.with(holder.itemView.getContext())
                .load(Consts.IMAGE_ENDPOINT + languageSelectionItem.languageItem.getImage())
                .fitCenter()
                .into(holder.languageImage);
    }

    /**
     * Pairs a language with its mutable checked flag for the current row list.
     */
    private static class LanguageSelectionItem {
        private boolean checked;
        private LanguageItem languageItem;

        public LanguageSelectionItem(boolean checked, LanguageItem languageItem) {
            this.checked = checked;
            this.languageItem = languageItem;
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView languageName;
        ImageView languageImage;
        View itemOverlay;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.lang_checkbox);
            languageName = itemView.findViewById(R.id.text_lang);
            languageImage = itemView.findViewById(R.id.img_lang);
            itemOverlay = itemView.findViewById(R.id.item_lang_over);
        }
    }

    public interface LanguageClickListener {
        void onClickLanguage(LanguageItem languageItem);
    }
}
