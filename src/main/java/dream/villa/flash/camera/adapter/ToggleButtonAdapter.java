/*
 * Shows a list of MediaItem rows, each with an icon, a label and an on/off text, and flips an
 * item's selected flag when its row is tapped.
 */
package dream.villa.flash.camera.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.buttons.MediaItem;

import java.util.List;

public class ToggleButtonAdapter extends RecyclerView.Adapter<ToggleButtonAdapter.ToggleViewHolder> {

    /**
     * The caller's list is stored by reference, so toggles change the same MediaItem objects the
     * caller holds.
     */
    private List<MediaItem> items;

    public ToggleButtonAdapter(List<MediaItem> items) {
        this.items = items;
    }

    @Override
    public ToggleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ToggleViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public ToggleViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.toggle_button_item, parent, false);
        return new ToggleViewHolder(view);
    }

    public void bindHolder(ToggleViewHolder holder, int position) {
        MediaItem item = items.get(position);
        // The icon resource and the label come straight from the item on every bind.
        holder.icon.setImageResource(item.getIconRes());
        holder.label.setText(item.getLabel());

        // Selected rows are drawn at full alpha and show the getOnText text. Other rows are
        // drawn at half alpha with the getOffText text.
        if(item.isSelected()){
            holder.icon.setAlpha(1.0f);
            holder.label.setAlpha(1.0f);
            holder.button.setAlpha(1.0f);
            holder.button.setText(item.getOnText());
        }else{
            holder.icon.setAlpha(0.5f);
            holder.label.setAlpha(0.5f);
            holder.button.setAlpha(0.5f);
            holder.button.setText(item.getOffText());
        }

    }

    class ToggleViewHolder extends RecyclerView.ViewHolder {

        TextView button, label;
        ImageView icon;

        ToggleViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.text);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            button = (TextView) itemView.findViewById(R.id.button);
            // A tap flips the item's flag and refreshes only that row, so bindHolder redraws it
            // with the matching alpha and on/off text.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the whole item list on every tap, even when the tap is then ignored.
                    Log.e("mButtonItemList",String.valueOf(items));
                    // Taps are ignored while the row has no adapter position, such as during a
                    // layout change.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        Log.e("click","click");
                        items.get(getAdapterPosition()).toggleSelected();
                        notifyItemChanged(getAdapterPosition());
                    }
                }
            });
        }
    }
}
