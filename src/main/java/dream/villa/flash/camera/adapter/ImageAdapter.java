/*
 * Shows a grid of image and video files with per-row margins and an optional multi-select mode.
 * Each File is wrapped in a MediaFile that carries a selected flag. A long press marks an item and
 * turns on selection mode; after that, taps toggle the item's checkbox, whose change listener
 * writes the flag and notifies ImageSelectionListener. Outside selection mode, a tap goes to
 * onImageClicked or onVideoClicked according to MediaFile.isVideo. getSelectedFiles collects the
 * marked files in list order.
 */
package dream.villa.flash.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.buttons.MediaFile;
import dream.villa.flash.camera.util.DimenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    /**
     * The margins are 10dp each, converted to pixels once. columns is used to find the first and
     * last rows and must not be zero, or the modulo in bindHolder throws ArithmeticException.
     */
    private int topMargin, bottomMargin, lastRowBottomMargin, columns;
    private ImageSelectionListener listener;
    private List<MediaFile> items;
    /**
     * When true, checkboxes are visible and taps toggle selection instead of opening the file.
     */
    private boolean selectionMode;

    public ImageAdapter(Context context, int cols, List<File> files, ImageSelectionListener listener) {
        // A null file list gives an empty grid.
        items = toItems(files);
        this.listener = listener;
        topMargin = DimenUtils.dpToPx(context, 10);
        bottomMargin = DimenUtils.dpToPx(context, 10);
        lastRowBottomMargin = DimenUtils.dpToPx(context, 10);
        columns = cols;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(view);
    }

    /**
     * Wraps each file in a new MediaFile, so selection state always starts cleared.
     */
    public List<MediaFile> toItems(List<File> files) {
        List<MediaFile> items = new ArrayList<>();
        if (files != null) {
            for (File f : files) {
                items.add(new MediaFile(f));
            }
        }
        return items;
    }

    public void bindHolder(ImageViewHolder holder, int position) {

        // Picasso loads the file into the thumbnail view asynchronously.
        Picasso.with(holder.thumb.getContext())
                .load(items.get(position).getFile())
                .into(holder.thumb);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // The first row gets both top and bottom margins; this check runs first, so a grid with a
        // single row always uses it.
        if (position >= 0 && position < columns) {
            layoutParams.topMargin = topMargin;
            layoutParams.bottomMargin = bottomMargin;
        } else {
            // With a full last row the last columns positions form it; for example, 6 items in 3
            // columns give remainder 0, so positions 3 to 5 get the last-row margin.
            if (items.size() % columns == 0 && position >= items.size() - columns) {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = lastRowBottomMargin;
            } else if (position >= items.size() - (items.size() % columns)) {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = lastRowBottomMargin;
            } else {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = bottomMargin;
            }
        }
        holder.itemView.setLayoutParams(layoutParams);


        // In selection mode both the checkbox and the background follow the item's selected flag;
        // otherwise the checkbox is hidden and the background is the plain one.
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (items.get(position).isSelected()) {
                holder.checkBox.setChecked(true);
                holder.thumb.setBackgroundDrawable( holder.thumb.getContext().getResources().getDrawable(R.drawable.rounded_background_light));
            } else {
                holder.checkBox.setChecked(false);
                holder.thumb.setBackgroundDrawable( holder.thumb.getContext().getResources().getDrawable(R.drawable.rounded_darkblue_background));
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.thumb.setBackgroundDrawable( holder.thumb.getContext().getResources().getDrawable(R.drawable.rounded_darkblue_background));
        }

        if (items.get(position).isVideo()) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }
    }

    /**
     * onSelectionStarted is called on any change of mode, including turning it off. Leaving the
     * mode clears every selection, and the full redraw shows or hides all the checkboxes.
     */
    public void setSelectionMode(boolean mode) {
        if (selectionMode != mode) {
            if (listener != null) {
                listener.onSelectionStarted();
            }
            selectionMode = mode;
            if (!selectionMode) {
                for (MediaFile item : items) {
                    item.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Returns a new list of the marked files in grid order, which is empty when nothing is
     * selected.
     */
    public List<File> getSelectedFiles() {
        List<File> selected = new ArrayList<>();
        for (MediaFile item : items) {
            if (item.isSelected()) {
                selected.add(item.getFile());
            }
        }
        return selected;
    }

    /**
     * A null list is ignored. Otherwise the files are wrapped again, so earlier selections are
     * dropped.
     */
    public void setItems(List<File> files) {
        if (files != null) {
            items = toItems(files);
            notifyDataSetChanged();
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb, videoIcon;
        View itemView;
        CheckBox checkBox;

        ImageViewHolder(final View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.image_view);
            videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
            this.itemView = itemView;
            this.checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes the new checked state into the item at this row's position before
                    // notifying the listener and updating the background.
                    items.get(getAdapterPosition()).setSelected(isChecked);
                    if (listener != null) {
                        listener.onItemToggled(getAdapterPosition());
                    }
                    if(isChecked){
                        thumb.setBackgroundDrawable( thumb.getContext().getResources().getDrawable(R.drawable.rounded_background_light));
                    }else{
                        thumb.setBackgroundDrawable( thumb.getContext().getResources().getDrawable(R.drawable.rounded_darkblue_background));
                    }
                }
            });
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (selectionMode) {
                            // Flipping the checkbox goes through the change listener above, which
                            // updates the flag and notifies the listener.
                            checkBox.setChecked(!checkBox.isChecked());
                        } else if (listener != null) {
                            MediaFile item = items.get(getAdapterPosition());
                            if (item.isVideo()) {
                                listener.onVideoClicked(item.getFile());
                            } else {
                                listener.onImageClicked(item.getFile());
                            }
                        }
                    }
                }
            });
            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The item is marked before selection mode is turned on, so the redraw
                        // that setSelectionMode triggers already shows it checked.
                        items.get(getAdapterPosition()).setSelected(true);
                        setSelectionMode(true);
                    }
                    // Consumed, so lifting the finger does not also click and unmark the item.
                    return true;
                }
            });
        }
    }

    public interface ImageSelectionListener {
        void onSelectionStarted();

        void onItemToggled(int pos);

        void onImageClicked(File imagePath);

        void onVideoClicked(File videoPath);
    }
}
