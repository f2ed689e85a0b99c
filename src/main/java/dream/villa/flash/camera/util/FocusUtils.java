/*
 * Turns a touch on the preview frame into a camera focus area and starts auto focus. The touch
 * point is scaled from view pixels into the camera's -1000..1000 space. A square a tenth of the
 * frame's shorter side is placed there and clamped inside that range. It is then written as the
 * only focus area before autoFocus runs.
 */
package dream.villa.flash.camera.util;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FocusUtils {
    public interface FocusListener {
    }

    // Keeps a focus area of the given size inside the camera's -1000..1000 coordinate range
    private static int clampFocusCoordinate(int coordinate, int focusAreaSize) {
        // For a focus area size of 108, coordinate 0 gives -54. Coordinate 980 passes the edge and
        // gives 1000 - 108 = 892. Coordinate -980 gives 54 - 1000 = -946.
        if (Math.abs(coordinate) + (focusAreaSize / 2) < 1000) {
            return coordinate - (focusAreaSize / 2);
        }
        if (coordinate > 0) {
            return 1000 - focusAreaSize;
        }
        return (focusAreaSize / 2) - 1000;
    }

    private static Rect buildFocusRect(MotionEvent motionEvent, FrameLayout drawingFrame) {
        // For a 1080x1920 frame, the area size is 1080 / 10 = 108. That value comes from view
        // pixels but is used directly in camera units.
        int focusAreaSize = Math.min(drawingFrame.getWidth(), drawingFrame.getHeight()) / 10;
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // Maps 0..width onto -1000..1000, so x = 540 on a 1080-wide frame becomes 0 and then left
        // = -54.
        int left = FocusUtils.clampFocusCoordinate((int) ((x / drawingFrame.getWidth()) * 2000.0f - 1000.0f), focusAreaSize);
        int top = FocusUtils.clampFocusCoordinate((int) ((y / drawingFrame.getHeight()) * 2000.0f - 1000.0f), focusAreaSize);
        return new Rect(left, top, left + focusAreaSize, focusAreaSize + top);
    }

    public static void setFocusArea(Camera camera, MotionEvent motionEvent, FrameLayout drawingFrame, FocusListener focusListener) {
        if (camera != null) {
            Camera.Parameters cameraParameters = CameraUtils.getCameraParameters(camera);
            if (cameraParameters != null) {
                Rect rect = buildFocusRect(motionEvent, drawingFrame);
                List<Camera.Area> focusAreas = new ArrayList<>();
                // The area is the only one in the list, so its weight of 800 has no other area to
                // be weighed against.
                focusAreas.add(new Camera.Area(rect, 800));
                try {
                    cameraParameters.setFocusAreas(focusAreas);
                    camera.setParameters(cameraParameters);
                    // The focus result is only logged. A RuntimeException from setParameters or
                    // autoFocus is caught and printed, leaving focus unchanged.
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            Log.d("CAMERA***", "auto focus " + success);
                        }
                    });
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
