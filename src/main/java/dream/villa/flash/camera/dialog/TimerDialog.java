/*
 * Lets the user pick a countdown of 5, 10, 15 or 20 seconds from a spinner and hands the number to
 * a listener when start is pressed. The spinner's selection handler keeps the duration field
 * current and the start handler reads it, so the value reported is the last one selected. The
 * dialog uses a translucent full-screen theme without a title and slides its layout in when the
 * view is built.
 */
package dream.villa.flash.camera.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import dream.villa.flash.camera.R;

import java.util.ArrayList;
import java.util.List;

public class TimerDialog extends BaseDialog {

    /**
     * Starts at 10 to match the spinner's initial position 1, in case start is pressed before any
     * selection event arrives.
     */
    private int duration = 10;
    private TimerListener listener;

    public static TimerDialog newInstance(TimerListener listener) {
        TimerDialog dialog = new TimerDialog();
        dialog.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setListener(listener);
        return dialog;
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_timer, container, false);
        view.findViewById(R.id.dialog_layout).startAnimation(AnimationUtils.makeInAnimation(getActivity(), false));
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        List<String> elements = new ArrayList<>();
        elements.add("5 sec");
        elements.add("10 sec");
        elements.add("15 sec");
        elements.add("20 sec");
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_item, elements));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps position to seconds as 5 times (position + 1), for example position 2 gives
                // 15; any other position leaves the previous value.
                switch (position) {
                    case 0: {
                        duration = 5;
                        break;
                    }
                    case 1: {
                        duration = 10;
                        break;
                    }
                    case 2: {
                        duration = 15;
                        break;
                    }
                    case 3: {
                        duration = 20;
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselects the 10 sec entry; the resulting selection event sets the same value as the
        // field's default.
        spinner.setSelection(1);
        view.findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before reporting; leaving through the close button reports nothing.
                dismiss();
                if (listener != null) {
                    listener.onDurationSelected(duration);
                }
            }
        });
        return view;
    }

    public interface TimerListener {
        void onDurationSelected(int duration);
    }
}
