/*
 * Stand-in for the device's camera hardware (android.hardware.Camera) under Robolectric, listed in
 * src/test/resources/robolectric.properties so it is in place for every test and the start.
 * Robolectric's own camera has no cameras until a test adds them and hands takePicture's callbacks
 * empty byte arrays. This one:
 * - registers a back camera (id 0) and a front camera (id 1), again after every reset;
 * - gives each camera parameters that list what the app's settings and side menu offer (picture,
 *   preview and video sizes, fps ranges, focus, flash, colour effects, scene modes, antibanding,
 *   white balance, exposure, zoom, face detection);
 * - takePicture delivers, on the main looper, a real JPEG of a generated frame at the picture
 *   size the parameters hold: a plain background with a face-like oval in the middle;
 * - face detection reports that oval (in the camera's -1000..1000 coordinates) once it starts
 *   while the preview runs; autoFocus reports success.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowCameraStandIn extends ShadowCamera {

    public static final int BACK_CAMERA_ID = 0;
    public static final int FRONT_CAMERA_ID = 1;

    // Where the face sits in every frame, in the camera's -1000..1000 coordinates
    public static final Rect FACE_RECT = new Rect(-250, -350, 250, 350);

    // key, front camera's value, back camera's value
    private static final String[][] PARAMETERS = {
            {"picture-size-values", "1280x720,640x480,320x240", "1280x720,1024x768,640x480,320x240"},
            {"picture-size", "640x480", "1024x768"},
            {"preview-size-values", "1280x720,640x480,320x240", "1280x720,800x480,640x480,320x240"},
            {"video-size-values", "1280x720,640x480", "1280x720,640x480"},
            {"video-size", "640x480", "640x480"},
            {"preview-fps-range-values", "(15000,15000),(15000,30000)", "(15000,15000),(15000,30000),(30000,30000)"},
            {"preview-fps-range", "15000,30000", "15000,30000"},
            {"focus-mode-values", "auto,continuous-picture,fixed", "auto,continuous-picture,continuous-video,infinity,macro"},
            {"flash-mode-values", "off,auto,on", "off,auto,on,torch"},
            {"flash-mode", "off", "off"},
            {"effect-values", "none,mono,negative,sepia,aqua,solarize,posterize", "none,mono,negative,sepia,aqua,solarize,posterize,whiteboard,blackboard"},
            {"effect", "none", "none"},
            {"scene-mode-values", "auto,night,portrait,party,candlelight", "auto,action,portrait,landscape,night,night-portrait,sunset,party,candlelight,hdr"},
            {"scene-mode", "auto", "auto"},
            {"antibanding-values", "off,50hz,60hz,auto", "off,50hz,60hz,auto"},
            {"antibanding", "auto", "auto"},
            {"whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight,twilight,shade", "auto,incandescent,fluorescent,daylight,cloudy-daylight,twilight,shade"},
            {"whitebalance", "auto", "auto"},
            {"max-num-detected-faces-hw", "5", "5"},
            {"zoom-supported", "true", "true"},
            {"smooth-zoom-supported", "false", "false"},
            {"max-zoom", "4", "10"},
            {"zoom", "0", "0"},
            {"video-stabilization-supported", "true", "true"},
            {"jpeg-quality", "90", "90"},
    };

    @RealObject
    private Camera camera;

    private int cameraId;
    private Camera.FaceDetectionListener faceListener;
    private boolean faceDetectionRunning;

    private static void registerCameras() {
        if (ShadowCamera.getNumberOfCameras() == 0) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 90;
            back.canDisableShutterSound = true;
            addCameraInfo(BACK_CAMERA_ID, back);
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            front.orientation = 270;
            front.canDisableShutterSound = true;
            addCameraInfo(FRONT_CAMERA_ID, front);
        }
    }

    @Implementation
    protected static int getNumberOfCameras() {
        registerCameras();
        return ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        registerCameras();
        ShadowCamera.getCameraInfo(cameraId, cameraInfo);
    }

    @Implementation
    protected static Camera open() {
        return open(BACK_CAMERA_ID);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        registerCameras();
        if (cameraId < 0 || cameraId >= ShadowCamera.getNumberOfCameras()) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera opened = ShadowCamera.open(cameraId);
        ((ShadowCameraStandIn) Shadow.extract(opened)).cameraId = cameraId;
        // The parameters stay with the camera id until the test ends; fill them on the first open
        Camera.Parameters parameters = opened.getParameters();
        if (parameters.get("effect-values") == null) {
            int column = cameraId == FRONT_CAMERA_ID ? 1 : 2;
            for (String[] row : PARAMETERS) {
                parameters.set(row[0], row[column]);
            }
        }
        return opened;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                               final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        // Works whether or not the preview runs and leaves it running, while on a device
        // takePicture needs an active preview and stops the preview after the image is taken.
        final byte[] data = captureJpeg(getParameters(), cameraId == FRONT_CAMERA_ID);
        post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                // No raw or postview buffer is given, as on a device without them
                if (raw != null) {
                    raw.onPictureTaken(null, camera);
                }
                if (postview != null) {
                    postview.onPictureTaken(null, camera);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(data, camera);
                }
            }
        });
    }

    // The frame: a background that tells the cameras apart and a face-like oval at FACE_RECT
    private static byte[] captureJpeg(Camera.Parameters parameters, boolean front) {
        Camera.Size size = parameters.getPictureSize();
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(front ? Color.rgb(70, 60, 90) : Color.rgb(40, 80, 110));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(224, 172, 140));
        canvas.drawOval(new RectF(
                (FACE_RECT.left + 1000) * size.width / 2000f, (FACE_RECT.top + 1000) * size.height / 2000f,
                (FACE_RECT.right + 1000) * size.width / 2000f, (FACE_RECT.bottom + 1000) * size.height / 2000f), paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, parameters.getJpegQuality(), out);
        frame.recycle();
        return out.toByteArray();
    }

    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        // Always reports focus success, once, on the main looper; a device can report failure.
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && hasRequestedAutoFocus()) {
                    invokeAutoFocusCallback(true, camera);
                }
            }
        });
    }

    @Implementation
    protected void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
        faceListener = listener;
    }

    @Implementation
    protected void startFaceDetection() {
        if (faceDetectionRunning) {
            throw new RuntimeException("Face detection is already running");
        }
        faceDetectionRunning = true;
        // Reports the oval once, and only if the preview is running when the post is handled; a
        // device calls the listener again for each frame while detection runs.
        post(new Runnable() {
            @Override
            public void run() {
                if (faceDetectionRunning && faceListener != null && isPreviewing()) {
                    Camera.Face face = new Camera.Face();
                    face.rect = new Rect(FACE_RECT);
                    face.score = 90;
                    face.id = 1;
                    faceListener.onFaceDetection(new Camera.Face[]{face}, camera);
                }
            }
        });
    }

    @Implementation
    protected void stopFaceDetection() {
        faceDetectionRunning = false;
    }

    // Stopping the preview stops face detection, as on a device
    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        faceDetectionRunning = false;
    }

    public boolean isFaceDetectionRunning() {
        return faceDetectionRunning;
    }

    // Camera events arrive on the main looper, and not after release
    private void post(final Runnable event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isReleased()) {
                    event.run();
                }
            }
        });
    }
}
