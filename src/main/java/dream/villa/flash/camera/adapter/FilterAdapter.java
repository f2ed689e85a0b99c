/*
 * Shows one preview per color filter from ColorFilters and highlights the selected one. Each
 * preview is drawn by running the shared thumbnail bitmap through that filter. Tapping a preview
 * moves the highlight and passes the matching FilterOption to OnFilterSelectedListener.
 */
package dream.villa.flash.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.overlay.ColorFilters;
import dream.villa.flash.camera.buttons.FilterOption;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    /**
     * Defaults to 0, so the first filter starts highlighted.
     */
    private int selectedPosition;
    private Context context;
    private OnFilterSelectedListener listener;
    /**
     * The source for every preview; it is only read, and each bind draws into a new bitmap.
     */
    private Bitmap thumbnail;

    public FilterAdapter(Context context, Bitmap thumbnail, OnFilterSelectedListener listener) {
        this.context = context;
        this.thumbnail = thumbnail;
        this.listener = listener;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return ColorFilters.getInstance(context).getFilterCount();
    }

    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter, parent, false);
        return new FilterViewHolder(view);
    }

    public void bindHolder(FilterViewHolder holder, int position) {
        FilterOption option = ColorFilters.getInstance(context).getFilter(position);
        holder.label.setText(option.getName());


        // A filter with no ColorFilter shows the thumbnail unchanged.
        if (option.toColorFilter() != null) {
            // A new ARGB_8888 bitmap the size of the thumbnail is created on every bind; the Paint
            // applies the filter as the thumbnail is drawn at its origin.
            Bitmap filtered = Bitmap.createBitmap(thumbnail.getWidth(), thumbnail.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(filtered);
            Paint paint = new Paint();
            paint.setColorFilter(option.toColorFilter());
            canvas.drawBitmap(thumbnail, 0, 0, paint);
            holder.thumb.setImageBitmap(filtered);
        } else {
            holder.thumb.setImageBitmap(thumbnail);
        }

        // The selected preview gets the white rounded background and the others get the dark blue
        // one.
        if (position == selectedPosition) {
            holder.thumb.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_white_background));
        } else {
            holder.thumb.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_darkblue_background));
        }
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView label;
        View itemView;

        FilterViewHolder(final View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.image_view);
            label = (TextView) itemView.findViewById(R.id.text);
            this.itemView = itemView;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        int oldPos = selectedPosition;
                        selectedPosition = getAdapterPosition();
                        // Both rows are refreshed so the highlight moves from the old preview to
                        // the new one.
                        notifyItemChanged(selectedPosition);
                        notifyItemChanged(oldPos);
                        if (listener != null) {
                            // Looks the option up again by position so the listener gets the same
                            // FilterOption the row displays.
                            listener.onFilterSelected(ColorFilters.getInstance(context).getFilter(getAdapterPosition()));
                        }
                    }
                }
            });
        }
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterOption option);
    }
}
