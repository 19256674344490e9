/*
 * Shows profile photos in a grid in pages of nine, revealing one more page each time increaseBlock
 * is called. When editing is allowed and fewer than 27 photos are held, an add tile takes adapter
 * position 0 and shifts every photo down by one, so getItemCount, canLoadMore and onBindViewHolder
 * all correct for it. Photos are added, replaced and removed in place on the held list, with a
 * full rebind after each change.
 */
package com.sydelia.nationfinder.profile;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.model.item.PhotoItem;
import com.sydelia.nationfinder.ui.activity.ImageActivity;
import com.sydelia.nationfinder.utils.GlideApp;
import com.sydelia.nationfinder.utils.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class ProfileImagesAdapter extends RecyclerView.Adapter<ProfileImagesAdapter.ViewHolder> {
    /**
     * Page size; getItemCount shows at most (currentBlock + 1) times this many items.
     */
    private static final int IMAGES_CHUNK = 9;
    /**
     * Highest block index canLoadMore allows, giving blocks 0, 1 and 2, that is 27 items.
     */
    private static final int IMAGES_BLOCK_MAX = 2;
    /**
     * Once this many photos are held the add tile is no longer shown.
     */
    private static final int MAX_IMAGES = 27;

    public interface ImageListener {
        void onAddPhoto();
        void onClickImage(int position);
    }

    private boolean canEdit;

    /**
     * Index of the last visible page, starting at 0 for nine items; only increaseBlock changes it.
     */
    private int currentBlock = 0;
    private List<PhotoItem> images = new ArrayList<>();
    private ImageListener listener;

    public ProfileImagesAdapter(boolean canEdit, ImageListener listener) {
        this.listener = listener;
        this.canEdit = canEdit;
    }

    public void increaseBlock() {
        currentBlock++;
        notifyDataSetChanged();
    }

    public boolean canLoadMore() {
        // The add tile counts as getItemCount counts it. With 20 images and the tile: block 0 gives
        // 21 > 9, true; block 1 gives 21 > 18, true; block 2 gives 21 > 27, false.
        return currentBlock <= IMAGES_BLOCK_MAX && images.size() + (isAddImageEnabled() ? 1 : 0) > (currentBlock + 1) * IMAGES_CHUNK;
    }

    public void setImages(List<PhotoItem> images) {
        // Keeps the caller's list object, so addPhoto, changePhoto and deletePhoto change that
        // same list, and getImages returns it.
        this.images = images;
        notifyDataSetChanged();
    }

    public void addPhoto(Uri url) {
        // Index 0 puts the new photo first, right after the add tile.
        images.add(0, new PhotoItem(url));
        notifyDataSetChanged();
    }

    public void changePhoto(Uri url, int position) {
        // position indexes images, not the adapter, the same value onClickImage reports.
        images.set(position, new PhotoItem(url));
        notifyDataSetChanged();
    }

    public void deletePhoto(int position) {
        images.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.i_image, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int index) {
        if (index == 0 && isAddImageEnabled()) {
            GlideApp.with(viewHolder.itemView.getContext())
                    .load(R.drawable.ic_add_image)
                    .centerCrop()
                    .into(viewHolder.image);

            viewHolder.image.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onAddPhoto();
                }
            });
            viewHolder.cancelButton.setVisibility(View.GONE);
        } else {
            // Turns the adapter index into an images index: with the add tile shown, index 1 maps
            // to images[0].
            int position = index - (isAddImageEnabled() ? 1 : 0);

            PhotoItem item = images.get(position);
            viewHolder.cancelButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
            GlideApp.with(viewHolder.itemView.getContext())
                    .load(item.getUrl() == null ? item.getPath() : item.getUrl())
                    .centerCrop()
                    .into(viewHolder.image);

            viewHolder.image.setOnClickListener(view -> {
                // When editing, the listener gets the images index; otherwise, or with no
                // listener, the photo opens full screen from its url.
                if (listener != null && canEdit) {
                    listener.onClickImage(position);
                } else {
                    ImageActivity.startMe(viewHolder.itemView.getContext(), item.getUrl());
                }
            });

            viewHolder.cancelButton.setOnClickListener(view -> {
                // position was fixed at bind time; deletePhoto's full rebind gives every remaining
                // tile its new position.
                deletePhoto(position);
            });
        }
    }

    private boolean isAddImageEnabled() {
        return images.size() < MAX_IMAGES && canEdit;
    }

    @Override
    public int getItemCount() {
        // With 5 photos and editing on, realSize is 6 and block 0 allows 9, so 6 items show; with
        // 12 photos it is 13, capped at 9 until increaseBlock.
        int realSize = images.size() + (isAddImageEnabled() ? 1 : 0);
        int maxSize = (currentBlock + 1) * IMAGES_CHUNK;

        return realSize < maxSize ? realSize : maxSize;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SquareImageView image;
        private View cancelButton;

        public ViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            cancelButton = itemView.findViewById(R.id.cancel_button);
        }
    }

    public List<PhotoItem> getImages() {
        return images;
    }
}
