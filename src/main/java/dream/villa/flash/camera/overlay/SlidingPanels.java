/*
 * Draws four gradient strips along the edges of a RelativeLayout and slides them in and out. The
 * constructor sizes them from the saved frame-size setting, places each just off screen, and
 * paints them with the saved palette colour. It then expands them if the brightness setting is on.
 * expand and collapse animate between the hidden and visible positions and record the state in
 * expanded. relayout reads that state to resize and place the panels without animation.
 */
package dream.villa.flash.camera.overlay;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import dream.villa.flash.camera.prefs.CameraSettings;
import dream.villa.flash.camera.util.DimenUtils;
import dream.villa.flash.camera.util.ViewAnimator;

public class SlidingPanels {

    /**
     * Static, so every instance shares the last measured screen size.
     */
    private static int screenWidth;
    private static int screenHeight;
    private int panelSize;

    private View topPanel;
    private View bottomPanel;
    private View leftPanel;
    private View rightPanel;

    /**
     * Only the public constructor sets this, so an instance built without views ignores expand and
     * collapse.
     */
    private boolean ready;
    private boolean expanded;

    private SlidingPanels() {

    }

    public SlidingPanels(Activity activity, RelativeLayout layout) {
        panelSize = computePanelSize(activity, CameraSettings.getInstance(activity).getFrameSize());
        screenWidth = DimenUtils.getScreenWidth(activity);
        screenHeight = DimenUtils.getScreenHeight(activity);
        if (panelSize == -1) {
            panelSize = screenWidth / 10;
            CameraSettings.getInstance(activity).setFrameSize(panelSize);
        }
        topPanel = new View(activity);
        topPanel.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, panelSize));
        topPanel.setX(0);
        // Each panel starts exactly its own thickness beyond its edge, fully hidden, which is the
        // collapsed position.
        topPanel.setY(-panelSize);
        layout.addView(topPanel);

        bottomPanel = new View(activity);
        bottomPanel.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, panelSize));
        bottomPanel.setX(0);
        bottomPanel.setY(screenHeight);
        layout.addView(bottomPanel);

        leftPanel = new View(activity);
        RelativeLayout.LayoutParams leftLayout = new RelativeLayout.LayoutParams(panelSize, screenHeight);
        leftPanel.setLayoutParams(leftLayout);
        leftPanel.setX(-panelSize);
        leftPanel.setY(0);
        layout.addView(leftPanel);

        rightPanel = new View(activity);
        RelativeLayout.LayoutParams rightLayout = new RelativeLayout.LayoutParams(panelSize, screenHeight);
        rightLayout.width = panelSize;
        leftLayout.height = screenHeight;
        rightPanel.setLayoutParams(rightLayout);
        rightPanel.setX(screenWidth);
        rightPanel.setY(0);
        layout.addView(rightPanel);

        // The saved colour setting is used as an index into ColorScale's seven-entry palette.
        setPanelColor(ColorScale.getInstance(activity).getColor(CameraSettings.getInstance(activity).getColor()));

        ready = true;
        // The panels start hidden with expanded false, so only the expand branch moves anything
        // here.
        if (CameraSettings.getInstance(activity).isBrightness()) {
            expand();
        } else {
            collapse();
        }
    }

    private int computePanelSize(Activity activity, int frameSize) {
        // The constructor computes the size before measuring the screen, so for the first instance
        // the static width is still zero and is fetched here.
        if (screenWidth == 0) {
            screenWidth = DimenUtils.getScreenWidth(activity);
        }
        int size;
        // Setting 1 gives a tenth of the width, 2 a fifth, 3 a third, and anything else a tenth;
        // on a 1080-pixel-wide screen setting 2 gives 216.
        switch (frameSize) {
            case 1:
                size = screenWidth / 10;
                break;
            case 2:
                size = screenWidth / 5;
                break;
            case 3:
                size = screenWidth / 3;
                break;
            default:
                size = screenWidth / 10;
                break;
        }
        return size;
    }

    public void expand() {
        if (ready && !expanded) {
            ViewAnimator.slideY(topPanel, 0);
            // Bottom and right panels end flush with the far screen edge; with height 1920 and
            // panel size 108 the bottom one rests at y = 1812.
            ViewAnimator.slideY(bottomPanel, screenHeight - panelSize);
            ViewAnimator.slideX(leftPanel, 0);
            ViewAnimator.slideX(rightPanel, screenWidth - panelSize);
            expanded = true;
        }
    }

    public void setPanelColor(int color) {
        // Each gradient runs from the colour at the screen edge to 0, fully transparent, toward
        // the centre.
        topPanel.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color, 0}));
        bottomPanel.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {color, 0}));
        leftPanel.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {color, 0}));
        rightPanel.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {color, 0}));
    }

    public void relayout(Activity activity) {
        // Only the panel size is recomputed; screen dimensions keep their stored values. Positions
        // are set directly to match the current expanded state.
        panelSize = computePanelSize(activity, CameraSettings.getInstance(activity).getFrameSize());
        topPanel.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, panelSize));
        topPanel.setX(0);
        if (expanded) {
            topPanel.setY(0);
        } else {
            topPanel.setY(-panelSize);
        }

        bottomPanel.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, panelSize));
        bottomPanel.setX(0);
        if (expanded) {
            bottomPanel.setY(screenHeight - panelSize);
        } else {
            bottomPanel.setY(screenHeight);
        }

        leftPanel.setLayoutParams(new RelativeLayout.LayoutParams(panelSize, screenHeight));
        if (expanded) {
            leftPanel.setX(0);
        } else {
            leftPanel.setX(-panelSize);
        }
        leftPanel.setY(0);

        rightPanel.setLayoutParams(new RelativeLayout.LayoutParams(panelSize, screenHeight));
        if (expanded) {
            rightPanel.setX(screenWidth - panelSize);
        } else {
            rightPanel.setX(screenWidth);
        }
        rightPanel.setY(0);
    }

    public void collapse() {
        // These guards make repeat calls no-ops, so panels animate only on a real change of state.
        if (ready && expanded) {
            ViewAnimator.slideY(topPanel, -panelSize);
            ViewAnimator.slideY(bottomPanel, screenHeight);
            ViewAnimator.slideX(leftPanel, -panelSize);
            ViewAnimator.slideX(rightPanel, screenWidth);
            expanded = false;
        }
    }


}
