/*
 * Runs a side menu with three screens in one RecyclerView: a root list with two entries, then the
 * camera's color effects or scene modes. The mode field picks which list items points to and how a
 * click is handled. On the root screen, position 0 opens color effects and any other position
 * opens scene modes. In a sub-list, a click moves the highlight and passes the chosen string to
 * SideMenuListener. setCamera supplies the camera that the sub-lists and root subtitles query, and
 * returns to the root screen.
 */
package dream.villa.flash.camera.adapter;

import android.content.Context;
import android.hardware.Camera;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.util.CameraUtils;

import java.util.ArrayList;
import java.util.List;

public class SideMenuAdapter extends RecyclerView.Adapter<SideMenuAdapter.SideMenuHolder> {
    private Context context;
    private SideMenuListener listener;

    private enum Mode {
        SETTINGS, COLOR_EFFECTS, SCENE_MODES
    }

    /**
     * Points to one of the three lists below by assignment, so what is shown changes with mode.
     */
    private List<String> items;
    private List<String> settingsItems;
    private List<String> colorEffects;
    /**
     * Highlighted row in the color effects list; kept from a previous opening when the current
     * effect is not found.
     */
    private int colorIndex;

    private List<String> sceneModes;
    private int sceneIndex;

    private Mode mode = Mode.SETTINGS;
    private Camera camera;

    public SideMenuAdapter(Context context, SideMenuListener listener) {
        this.context = context;
        this.listener = listener;

        colorEffects = new ArrayList<>();
        sceneModes = new ArrayList<>();

        settingsItems = new ArrayList<>();
        settingsItems.add(context.getString(R.string.color_effects));
        settingsItems.add(context.getString(R.string.scene_modes));

        items = new ArrayList<>();
    }

    class SideMenuHolder extends RecyclerView.ViewHolder {
        View root;
        TextView title;
        TextView subtitle;

        SideMenuHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text);
            subtitle = (TextView) itemView.findViewById(R.id.sub_text);
            root = itemView;

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // getAdapterPosition is NO_POSITION while the holder is being removed or a data
                    // change awaits layout. Ignoring the click avoids indexing the wrong list.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    if (mode == Mode.SETTINGS) {
                        if (position == 0) {
                            showColorEffects();
                        } else {
                            showSceneModes();
                        }

                    } else if (mode == Mode.COLOR_EFFECTS) {
                        // Both the old and new rows are redrawn so the highlight moves without
                        // rebinding the whole list.
                        int prev = colorIndex;
                        colorIndex = position;
                        notifyItemChanged(prev);
                        notifyItemChanged(colorIndex);

                        if (listener != null) {
                            // In this mode items is colorEffects, so the position indexes the list
                            // that is on screen.
                            listener.onColorEffectPicked(colorEffects.get(position));
                        }

                    } else if (mode == Mode.SCENE_MODES) {
                        int prev = sceneIndex;
                        sceneIndex = position;
                        notifyItemChanged(prev);
                        notifyItemChanged(sceneIndex);

                        if (listener != null) {
                            listener.onSceneModePicked(sceneModes.get(position));
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the supported effects and the current one through CameraUtils. If the list is null or
     * the current effect is empty, an empty list is shown instead. Otherwise colorIndex moves to
     * the first entry equal to the current effect.
     */
    private void showColorEffects() {
        colorEffects = CameraUtils.getSupportedColorEffects(camera);
        String currentColorEffect = CameraUtils.getColorEffect(camera);
        if (colorEffects != null && !TextUtils.isEmpty(currentColorEffect)) {
            for (int i = 0; i < colorEffects.size(); i++) {
                if (currentColorEffect.equals(colorEffects.get(i))) {
                    colorIndex = i;
                    break;
                }
            }
        } else {
            colorEffects = new ArrayList<>();
        }
        mode = Mode.COLOR_EFFECTS;
        items = colorEffects;
        // The list is swapped before the listener is told, so the listener sees the new rows
        // already in place.
        notifyDataSetChanged();

        if (listener != null) {
            listener.onColorEffectsShown();
        }
    }

    /**
     * Works the same way as showColorEffects, but for scene modes, using sceneModes and
     * sceneIndex.
     */
    private void showSceneModes() {
        sceneModes = CameraUtils.getSupportedSceneModes(camera);
        String currentSceneMode = CameraUtils.getSceneMode(camera);
        if (sceneModes != null && !TextUtils.isEmpty(currentSceneMode)) {
            for (int i = 0; i < sceneModes.size(); i++) {
                if (currentSceneMode.equals(sceneModes.get(i))) {
                    sceneIndex = i;
                    break;
                }
            }
        } else {
            sceneModes = new ArrayList<>();
        }
        mode = Mode.SCENE_MODES;
        items = sceneModes;
        notifyDataSetChanged();

        if (listener != null) {
            listener.onSceneModesShown();
        }
    }

    @Override
    public SideMenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_side_menu, parent, false);
        return new SideMenuHolder(v);
    }

    /**
     * Restores the fixed two-entry root list without querying the camera.
     */
    public void showSettings() {
        mode = Mode.SETTINGS;
        items = settingsItems;
        notifyDataSetChanged();
    }

    /**
     * Each new camera resets the menu to the root screen, so a sub-list from the previous camera
     * is not left showing.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        showSettings();
    }

    @Override
    public void onViewRecycled(SideMenuHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(SideMenuHolder holder, int position) {
        holder.title.setText(items.get(position));
        // Root rows show the camera's current value as a subtitle, read fresh on every bind. A
        // RuntimeException from getParameters is caught and leaves the subtitle empty.
        if (mode == Mode.SETTINGS) {
            holder.subtitle.setVisibility(View.VISIBLE);
            Camera.Parameters params = null;

            if (camera != null) {
                try {
                    params = camera.getParameters();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            if (position == 0) {
                holder.subtitle.setText(params != null && params.getColorEffect() != null ? params.getColorEffect() : "");
            } else {
                holder.subtitle.setText(params != null && params.getSceneMode() != null ? params.getSceneMode() : "");
            }

        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // Both colors are set because holders are recycled; a row keeps the dark color only while
        // it is the selected index of the visible sub-list.
        if ((mode == Mode.COLOR_EFFECTS && position == colorIndex) || (mode == Mode.SCENE_MODES && position == sceneIndex)) {
            holder.root.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_blue_transparent));
        } else {
            holder.root.setBackgroundColor(ContextCompat.getColor(context, R.color.light_blue_transparent));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface SideMenuListener {
        void onColorEffectsShown();

        void onSceneModesShown();

        void onColorEffectPicked(String colorEffect);

        void onSceneModePicked(String mode);
    }
}
