/*
 * ArrayAdapter that binds GridAppItem rows: each row shows the item's name and loads its icon URL
 * through AppController's shared ImageLoader. Rows are recycled, with a view holder kept in each
 * row's tag so findViewById runs only when a row is first inflated.
 */
package dream.villa.flash.camera.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import dream.villa.flash.camera.R;

import java.util.ArrayList;

public class GridAdapter extends ArrayAdapter<GridAppItem> {
    /**
     * Refers to the same list passed to super, so items and the ArrayAdapter see the same
     * contents.
     */
    ArrayList<GridAppItem> items = new ArrayList<>();
    private int layoutResId;
    Context context;

    public GridAdapter(Context context, int layoutResourceId,
                       ArrayList<GridAppItem> appItems) {
        super(context, layoutResourceId, appItems);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = appItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        GridViewHolder holder;
        if (row == null) {
            // The cast requires the adapter's context to be an Activity; any other Context throws
            // ClassCastException when the first row is inflated.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it, which the ListView does itself.
            row = inflater.inflate(layoutResId, parent, false);
            holder = new GridViewHolder();
            holder.icon = (NetworkImageView) row.findViewById(R.id.appicon);
            holder.name = (TextView) row.findViewById(R.id.txt_grid_appname);
            row.setTag(holder);
        } else {
            holder = (GridViewHolder) row.getTag();
        }

        GridAppItem app = items.get(position);
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        // A recycled NetworkImageView drops its earlier request when it is given a new URL, so a
        // row does not show a stale icon.
        holder.icon.setImageUrl(app.getAppIcon(), imageLoader);
        holder.name.setText(app.getAppName());
        return row;
    }

    private class GridViewHolder {
        TextView name;
        NetworkImageView icon;
    }
}
