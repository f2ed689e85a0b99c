/*
 * Shows a list of CameraParams as rows, each with a title and a spinner. Each row fills its
 * spinner from one of three lists: string modes, preview sizes or fps ranges. They are checked in
 * that order, so the first non-null list decides the row's kind. The spinner starts on the stored
 * value. Picking a different entry writes it back into the CameraParams and passes it to that
 * object's callback. Picking the value already stored does nothing.
 */
package dream.villa.flash.camera.adapter;

import android.content.Context;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.buttons.CameraParams;
import dream.villa.flash.camera.util.CameraUtils;
import dream.villa.flash.camera.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SpinnerHolder> {
    private List<CameraParams> items;
    /**
     * Top margin of 10dp, given only to the first row.
     */
    private int margin;

    static class SpinnerHolder extends RecyclerView.ViewHolder {
        View root;
        TextView title;
        Spinner spinner;

        SpinnerHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text);
            spinner = (Spinner) itemView.findViewById(R.id.spinner);
            root = itemView;
        }
    }

    public SettingsAdapter(Context context, List<CameraParams> items) {
        this.items = items;

        margin = DimenUtils.dpToPx(context, 10);
    }

    @Override
    public SpinnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item, parent, false);
        return new SpinnerHolder(v);
    }

    @Override
    public void onBindViewHolder(SpinnerHolder holder, int position) {
        // Both branches assign the margin because holders are recycled; without the reset, a view
        // that was row 0 would keep its gap in another position.
        if (position == 0) {
            ((RecyclerView.LayoutParams) holder.root.getLayoutParams()).topMargin = margin;
        } else {
            ((RecyclerView.LayoutParams) holder.root.getLayoutParams()).topMargin = 0;
        }

        final CameraParams params = items.get(position);
        holder.title.setText(params.getName());

        if (params.getSupportedModes() != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(holder.spinner.getContext(), R.layout.spinner_item, params.getSupportedModes());
            holder.spinner.setAdapter(adapter);

            // The loop does not stop at a match, so the last equal entry wins; with no match the
            // spinner keeps its default selection.
            for (int i = 0; i < params.getSupportedModes().size(); i++) {
                if (params.getSupportedModes().get(i).equals(params.getSelectedMode())) {
                    holder.spinner.setSelection(i);
                }
            }

            holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String mode = params.getSupportedModes().get(position);
                    // Spinner reports the current selection when it is laid out. This comparison
                    // keeps that first report, which equals the stored mode, from calling the
                    // callback. getSelectedMode must not be null here.
                    if (!params.getSelectedMode().equals(mode)) {
                        params.setSelectedMode(mode);
                        params.getCallback().onResult(mode);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } else if (params.getPreviewSizes() != null) {
            List<String> data = new ArrayList<>();
            for (Camera.Size size : params.getPreviewSizes()) {
                // Reduces the size to an aspect ratio, height first. Example: 1080x1920 has gcd
                // 120, giving "1080x1920 (9:16)".
                long gcd = gcd(size.height, size.width);
                data.add(size.height + "x" + size.width + " (" + size.height / gcd + ":" + size.width / gcd + ")");
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(holder.spinner.getContext(), R.layout.spinner_item, data);
            holder.spinner.setAdapter(adapter);

            for (int i = 0; i < params.getPreviewSizes().size(); i++) {
                // Camera.Size equality compares width and height, so a different instance with the
                // same size still matches.
                if (params.getPreviewSizes().get(i).equals(params.getPreviewSize())) {
                    holder.spinner.setSelection(i);
                }
            }

            holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Camera.Size size = params.getPreviewSizes().get(position);
                    // Compared field by field so the initial selection report for the stored size
                    // triggers no callback.
                    if (size.width != params.getPreviewSize().width || size.height != params.getPreviewSize().height) {
                        params.setPreviewSize(size);
                        params.getCallback().onResult(size);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


        } else if (params.getFpsRanges() != null) {
            List<String> data = new ArrayList<>();
            for (int i = 0; i < params.getFpsRanges().size(); i++) {
                data.add(CameraUtils.formatFpsRange(params.getFpsRanges().get(i)));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(holder.spinner.getContext(), R.layout.spinner_item, data);
            holder.spinner.setAdapter(adapter);

            for (int i = 0; i < params.getFpsRanges().size(); i++) {
                // int[] has identity equality, so the two range ends are compared one by one.
                if (params.getFpsRanges().get(i)[0] == params.getFpsRange()[0] && params.getFpsRanges().get(i)[1] == params.getFpsRange()[1]) {
                    holder.spinner.setSelection(i);
                }
            }

            holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int[] range = params.getFpsRanges().get(position);
                    if (range[0] != params.getFpsRange()[0] || range[1] != params.getFpsRange()[1]) {
                        params.setFpsRange(range);
                        params.getCallback().onResult(range);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Euclid's algorithm by recursion. Example: gcd(1080,1920) goes to (1920,1080), (1080,840),
     * (840,240), (240,120), (120,0) and returns 120.
     */
    private static long gcd(long p, long q) {
        if (q == 0) return p;
        else return gcd(q, p % q);
    }
}
