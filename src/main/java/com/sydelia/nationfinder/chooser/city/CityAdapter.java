/*
 * Shows cities as rows with a name, a flag image and a checkbox, and checks the row whose id
 * equals selectedId. Tapping a row makes it the selected one and redraws all rows, then reports
 * its id to the CityClickListener. The flag is loaded by Glide from Consts.IMAGE_ENDPOINT joined
 * with the item's flag path.
 */
package com.sydelia.nationfinder.chooser.city;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.CityItem;
import com.sydelia.nationfinder.utils.Consts;
import com.sydelia.nationfinder.utils.GlideApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {
    private List<CityItem> cityItems = new ArrayList<>();
    private CityClickListener listener;
    /**
     * Compared with Objects.equals, so a null id checks no row unless some item's id is also null.
     */
    private String selectedId;

    public CityAdapter(CityClickListener listener) {
        this.listener = listener;
    }

    public void setCityItems(List<CityItem> cityItems) {
        // Keeps the caller's list as given and redraws every row; getItemCount reads this list's
        // size.
        this.cityItems = cityItems;
        this.notifyDataSetChanged();
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_city, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CityItem cityItem = cityItems.get(position);
        holder.checkBox.setChecked(Objects.equals(selectedId, cityItem.getId()));
        holder.cityName.setText(cityItem.getName_country());
        // The click listener is set again on every bind so it captures this row's item, and a
        // recycled holder never reports the city it showed before.
        holder.itemOverlay.setOnClickListener((view) -> {
            // Selection is updated before the callback, so the new check is already set when the
            // listener runs.
            setSelectedId(cityItem.getId());
            if (listener != null) {
                listener.onCityClicked(cityItem.getId());
            }
        });
        GlideApp.with(holder.itemView.getContext()).load(Consts.IMAGE_ENDPOINT + cityItem.getFlagUrl()).fitCenter().into(holder.flagImage);
    }

    @Override
    public int getItemCount() {
        return cityItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView cityName;
        ImageView flagImage;
        CheckBox checkBox;
        View itemOverlay;

        public ViewHolder(View itemView) {
            super(itemView);
            // Children are looked up once per holder, so binding only sets values on them.
            checkBox = itemView.findViewById(R.id.lang_checkbox);
            cityName = itemView.findViewById(R.id.text_lang);
            flagImage = itemView.findViewById(R.id.img_lang);
            itemOverlay = itemView.findViewById(R.id.item_lang_over);
        }
    }

    public interface CityClickListener {
        void onCityClicked(String cityId);
    }
}
