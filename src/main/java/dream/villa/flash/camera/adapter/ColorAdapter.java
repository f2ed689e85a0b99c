/*
 * Shows a row of color swatches whose count comes from ColorScale and highlights one selected
 * position. Tapping a swatch moves the highlight and reports the index to OnColorSelectedListener,
 * while setSelectedPosition moves it without calling the listener.
 */
package dream.villa.flash.camera.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.overlay.ColorScale;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    private Context context;
    private OnColorSelectedListener listener;
    /**
     * Defaults to 0, so the first swatch is highlighted until another is chosen.
     */
    private int selectedPosition;

    public ColorAdapter(Context context, OnColorSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // The count comes from ColorScale, but bindHolder only has drawables for positions 0 to 6.
        return ColorScale.getInstance(context).getColorCount();
    }

    public ColorViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.color_item, parent, false);
        return new ColorViewHolder(view);
    }

    /**
     * Redraws every row and does not notify the listener.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    public void bindHolder(ColorViewHolder holder, int position) {
        // Each case maps a position to its own scale drawable; for any other position the switch
        // sets no background.
        switch (position) {
            case 0:
                holder.colorView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.scale_0));
                break;
            case 1:
                holder.colorView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.scale_1));
                break;
            case 2:
                holder.colorView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.scale_2));
                break;
            case 3:
                holder.colorView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.scale_3));
                break;
            case 4:
                holder.colorView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.scale_4));
                break;
            case 5:
                holder.colorView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.scale_5));
                break;
            case 6:
                holder.colorView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.scale_6));
                break;
        }

        // Only the selected row shows the selected_background view.
        if (position == selectedPosition) {
            holder.selectedBackground.setVisibility(View.VISIBLE);
        } else {
            holder.selectedBackground.setVisibility(View.GONE);
        }
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {

        View selectedBackground;
        View colorView;
        View itemView;

        ColorViewHolder(final View itemView) {
            super(itemView);
            selectedBackground = itemView.findViewById(R.id.selected_background);
            colorView = itemView.findViewById(R.id.color);
            this.itemView = itemView;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while the row has no adapter position, such as during a layout
                    // change.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        int oldPos = selectedPosition;
                        selectedPosition = getAdapterPosition();
                        // Both rows are refreshed so the old one loses its highlight and the new
                        // one gains it; tapping the selected row again refreshes that row twice.
                        notifyItemChanged(selectedPosition);
                        notifyItemChanged(oldPos);
                        if (listener != null) {
                            // The listener receives the position itself, as in ColorScale.
                            listener.onColorSelected(getAdapterPosition());
                        }
                    }
                }
            });
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int index);
    }
}
