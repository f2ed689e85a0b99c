/*
 * Opens and configures a camera through the legacy android.hardware.Camera API, and wraps its
 * parameter reads and writes. openCamera picks the first camera that faces the requested way,
 * opens it and rotates its display to match the screen. applySettings then copies every stored
 * CameraSettings value for that side into one Parameters object and writes it once; where nothing
 * is stored, it falls back to computed or auto defaults. The small setters and getters all go
 * through getCameraParameters and applyParameters, which catch RuntimeExceptions, so a failing
 * camera gives null reads and writes that silently do nothing. Setters for exposure, color effect
 * and scene mode stop the preview first and restart it afterwards.
 */
package dream.villa.flash.camera.util;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import dream.villa.flash.camera.activity.MainActivity;
import dream.villa.flash.camera.prefs.CameraSettings;

import java.util.Iterator;
import java.util.List;

public class CameraUtils {
    /**
     * Returns "min - max" only for a two-element array, so {15000, 30000} becomes "15000 - 30000";
     * null or any other length gives an empty string.
     */
    public static String formatFpsRange(int[] previewFpsRange) {
        return previewFpsRange != null && previewFpsRange.length == 2 ? previewFpsRange[0] + " - " + previewFpsRange[1] : "";
    }

    /**
     * Works in two passes. The first finds the largest width among all sizes; the second returns
     * the first size with exactly that width whose height passes a 16:9 test done in integer
     * division. For 1920x1080, 1920/16 = 120 and 1080/9 = 120, so it matches; 1920x1440 gives 120
     * against 160 and is skipped. Returns null when the list is null or empty, or when no size of
     * the widest width is 16:9.
     */
    public static Camera.Size findWidestSize(List<Camera.Size> sizes) {
        int maxWidth = 0;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width > maxWidth) {
                    maxWidth = size.width;
                }
            }
            for (Camera.Size size : sizes) {
                if (size.width == maxWidth && size.width / 16 == size.height / 9) {
                    return size;
                }
            }
        }
        return null;
    }

    /**
     * The target ratio is h/w, while each size is measured as width/height. So a portrait screen
     * of 1080x1920 (target 1.78) matches a landscape camera size of 1920x1080 (1.78). Among sizes
     * within 0.1 of that ratio, the one whose height is nearest h wins. Ties keep the earlier size
     * because the comparison is strict.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        double targetRatio = ((double) h) / ((double) w);
        if (sizes == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (Math.abs((((double) size.width) / ((double) size.height)) - targetRatio) <= 0.1d && Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        if (optimalSize != null) {
            return optimalSize;
        }
        // No size matches the aspect ratio: take the one with the closest height
        minDiff = Double.MAX_VALUE;
        // This pass ignores the ratio entirely, so a non-empty list always yields some size; an
        // empty list yields null.
        for (Camera.Size size : sizes) {
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        return optimalSize;
    }

    /**
     * Returns null when there is no camera, when reading camera info throws, when no camera has
     * the requested facing, or when opening or orienting fails. The loop stops at the first match,
     * so with several cameras facing the same way the lowest id is used.
     */
    public static Camera openCamera(Activity activity, boolean front) {
        Camera camera = null;
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras >= 1) {
            Log.d("CAMERA", "number of cameras: " + numberOfCameras);
            int cameraId = -1;
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                try {
                    Camera.getCameraInfo(i, cameraInfo);
                    Log.d("CAMERA", "camera info: " + cameraInfo.facing + " " + cameraInfo.orientation);
                    if (front && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        Log.d("CAMERA", "front camera found");
                        cameraId = i;
                        break;
                    }
                    if (!front && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        Log.d("CAMERA", "back camera found");
                        cameraId = i;
                        break;
                    }
                } catch (RuntimeException e) {
                    Log.d("CAMERA", "Fail to get camera info");
                    e.printStackTrace();
                    // A failure on any single camera id ends the whole search; the remaining ids
                    // are not tried.
                    return null;
                }
            }
            if (cameraId > -1) {
                try {
                    camera = Camera.open(cameraId);
                    setCameraDisplayOrientation(activity, cameraId, camera);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Camera.open may have succeeded before setCameraDisplayOrientation threw, so
                    // the opened camera is released rather than left held with no reference
                    // returned.
                    if (camera != null) {
                        camera.release();
                    }
                    return null;
                }
            }
        }
        return camera;
    }

    /**
     * Combines the screen rotation in degrees with the sensor's mounted orientation. Front cameras
     * are mirrored, so the sum is subtracted from 360: sensor 270 at rotation 0 gives (360 - 270)
     * % 360 = 90. Back cameras use the difference: sensor 90 at rotation 90 gives (90 - 90 + 360)
     * % 360 = 0. The outer % 360 keeps the result in 0..359.
     */
    private static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        int degrees;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (360 - ((degrees + info.orientation) % 360)) % 360;
        } else {
            degrees = ((info.orientation - degrees) + 360) % 360;
        }
        camera.setDisplayOrientation(degrees);
    }

    /**
     * Each setting follows one pattern: read the front or back value from CameraSettings. If it is
     * null, either keep the camera's current value or pick a default from the supported list.
     * Nothing reaches the camera until the final applyParameters. So if the camera rejects one
     * value, setParameters throws and the whole batch is dropped, with only a printed stack trace.
     */
    public static void applySettings(Activity activity, Camera camera, boolean front) {
        Iterator it;
        if (camera != null) {
            Camera.Parameters parameters = getCameraParameters(camera);
            if (parameters != null) {
                String antibanding;
                String value;
                List supportedValues;
                if (front) {
                    antibanding = CameraSettings.getInstance(activity).getFrontCameraAntibanding();
                } else {
                    antibanding = CameraSettings.getInstance(activity).getBackCameraAntibanding();
                }
                if (antibanding != null) {
                    parameters.setAntibanding(antibanding);
                }
                if (front) {
                    value = CameraSettings.getInstance(activity).getFrontCameraFocusMode();
                } else {
                    value = CameraSettings.getInstance(activity).getBackCameraFocusMode();
                }
                if (value != null) {
                    parameters.setFocusMode(value);
                } else {
                    // With no stored focus mode, auto is chosen only if the camera lists it;
                    // otherwise the focus mode stays as it was.
                    supportedValues = parameters.getSupportedFocusModes();
                    if (supportedValues != null) {
                        it = supportedValues.iterator();
                        while (it.hasNext()) {
                            value = (String) it.next();
                            if (value.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                parameters.setFocusMode(value);
                                break;
                            }
                        }
                    }
                }
                Camera.Size size;
                if (front) {
                    size = CameraSettings.getInstance(activity).getFrontCameraPictureSize();
                } else {
                    size = CameraSettings.getInstance(activity).getBackCameraPictureSize();
                }
                if (size != null) {
                    parameters.setPictureSize(size.width, size.height);
                } else {
                    // Without a stored picture size, the widest 16:9 size is used; if none
                    // qualifies, the camera keeps its current picture size.
                    supportedValues = parameters.getSupportedPictureSizes();
                    if (supportedValues != null) {
                        Camera.Size widestSize = findWidestSize(supportedValues);
                        if (widestSize != null) {
                            parameters.setPictureSize(widestSize.width, widestSize.height);
                        }
                    }
                }
                if (front) {
                    size = CameraSettings.getInstance(activity).getFrontCameraPreviewSize();
                } else {
                    size = CameraSettings.getInstance(activity).getBackCameraPreviewSize();
                }
                if (size != null) {
                    parameters.setPreviewSize(size.width, size.height);
                } else {
                    // Without a stored preview size, the screen width and height from DimenUtils
                    // are matched through getOptimalPreviewSize.
                    Camera.Size optimalPreviewSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), DimenUtils.getScreenWidth(activity), DimenUtils.getScreenHeight(activity));
                    if (optimalPreviewSize != null) {
                        parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
                    }
                }
                if (front) {
                    value = CameraSettings.getInstance(activity).getFrontCameraWhiteBalance();
                } else {
                    value = CameraSettings.getInstance(activity).getBackCameraWhiteBalance();
                }
                if (value != null) {
                    parameters.setWhiteBalance(value);
                }
                if (front) {
                    value = CameraSettings.getInstance(activity).getFrontCameraSceneMode();
                } else {
                    value = CameraSettings.getInstance(activity).getBackCameraSceneMode();
                }
                if (value != null) {
                    parameters.setSceneMode(value);
                } else {
                    // Scene mode falls back to auto only when the camera lists it, the same way
                    // focus mode does.
                    supportedValues = parameters.getSupportedSceneModes();
                    if (supportedValues != null) {
                        it = supportedValues.iterator();
                        while (it.hasNext()) {
                            value = (String) it.next();
                            if (value.equals(Camera.Parameters.SCENE_MODE_AUTO)) {
                                parameters.setSceneMode(value);
                                break;
                            }
                        }
                    }
                }
                if (front) {
                    value = CameraSettings.getInstance(activity).getFrontCameraColorEffect();
                } else {
                    value = CameraSettings.getInstance(activity).getBackCameraColorEffect();
                }
                if (value != null) {
                    parameters.setColorEffect(value);
                } else {
                    // Color effect falls back to none only when the camera lists it.
                    supportedValues = parameters.getSupportedColorEffects();
                    if (supportedValues != null) {
                        it = supportedValues.iterator();
                        while (it.hasNext()) {
                            value = (String) it.next();
                            if (value.equals(Camera.Parameters.EFFECT_NONE)) {
                                parameters.setColorEffect(value);
                                break;
                            }
                        }
                    }
                }
                int exposure;
                if (front) {
                    exposure = CameraSettings.getInstance(activity).getFrontCameraExposure();
                } else {
                    exposure = CameraSettings.getInstance(activity).getBackCameraExposure();
                }
                // -999 means no stored exposure: step up to half of the maximum compensation
                if (exposure == -999) {
                    // Starting from the current compensation, the step is added until the value
                    // reaches half the maximum. For example, with current 0, maximum 12 and step
                    // 0.5, twelve additions reach 6.0 and 6 is set. A maximum of 0 means
                    // compensation is unsupported, so nothing is set.
                    float maxExposureCompensation = (float) parameters.getMaxExposureCompensation();
                    float exposureCompensation = (float) parameters.getExposureCompensation();
                    if (maxExposureCompensation > 0.0f) {
                        while (exposureCompensation < maxExposureCompensation / 2.0f) {
                            exposureCompensation += parameters.getExposureCompensationStep();
                        }
                        parameters.setExposureCompensation((int) exposureCompensation);
                    }
                } else {
                    parameters.setExposureCompensation(exposure);
                }
                // Video stabilization has no stored setting; it is always turned on when
                // supported.
                if (parameters.isVideoStabilizationSupported()) {
                    parameters.setVideoStabilization(true);
                }
                if (front) {
                    value = CameraSettings.getInstance(activity).getFrontCameraFlash();
                } else {
                    value = CameraSettings.getInstance(activity).getBackCameraFlash();
                }
                if (value != null) {
                    parameters.setFlashMode(value);
                }
                int previewFpsMin;
                int previewFpsMax;
                if (front) {
                    previewFpsMin = CameraSettings.getInstance(activity).getFrontCameraPreviewFpsMin();
                    previewFpsMax = CameraSettings.getInstance(activity).getFrontCameraPreviewFpsMax();
                } else {
                    previewFpsMin = CameraSettings.getInstance(activity).getBackCameraPreviewFpsMin();
                    previewFpsMax = CameraSettings.getInstance(activity).getBackCameraPreviewFpsMax();
                }
                // -1 in either bound means no stored range, and the camera keeps its own range.
                if (previewFpsMin != -1 && previewFpsMax != -1) {
                    parameters.setPreviewFpsRange(previewFpsMin, previewFpsMax);
                }
                applyParameters(camera, parameters);
            }
        }
    }

    /**
     * Failures are only printed, so callers carry on as if the preview had restarted.
     */
    private static void startPreview(Camera camera) {
        if (camera != null) {
            try {
                camera.startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private static void stopPreview(Camera camera) {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The value is written while the preview is stopped. The preview is restarted afterwards even
     * when applying the value failed.
     */
    public static void setExposureCompensation(Camera camera, int exposureCompensation) {
        if (camera != null) {
            stopPreview(camera);
            applyExposureCompensation(camera, exposureCompensation);
            startPreview(camera);
        }
    }

    public static void setColorEffect(Camera camera, String colorEffect) {
        if (camera != null) {
            stopPreview(camera);
            applyColorEffect(camera, colorEffect);
            startPreview(camera);
        }
    }

    /**
     * setParameters throws on a rejected Parameters object. Catching it here means any caller's
     * write can silently have no effect.
     */
    private static void applyParameters(Camera camera, Camera.Parameters parameters) {
        if (!(camera == null || parameters == null)) {
            try {
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setSceneMode(Camera camera, String sceneMode) {
        if (camera != null) {
            stopPreview(camera);
            applySceneMode(camera, sceneMode);
            startPreview(camera);
        }
    }

    public static void setPreviewSize(Camera camera, Camera.Size previewSize) {
        if (camera != null && previewSize != null) {
            Camera.Parameters cameraParameters = getCameraParameters(camera);
            if (cameraParameters != null) {
                cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
                applyParameters(camera, cameraParameters);
            }
        }
    }

    public static void setFlashMode(Camera camera, String flashMode) {
        if (camera != null) {
            Camera.Parameters cameraParameters = getCameraParameters(camera);
            if (cameraParameters != null) {
                cameraParameters.setFlashMode(flashMode);
                applyParameters(camera, cameraParameters);
            }
        }
    }

    /**
     * The preview callback is cleared before release, so no further frames are delivered to it.
     * The surface holder callback is removed even if stopping or releasing threw, so the preview
     * stops reacting to surface changes.
     */
    public static void releaseCamera(Camera camera, MainActivity.CameraPreview preview) {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (preview != null) {
                preview.getHolder().removeCallback(preview);
            }
        }
    }

    /**
     * False for a null camera, for unreadable parameters, or when the camera reports zero
     * detectable faces.
     */
    public static boolean supportsFaceDetection(Camera camera) {
        Camera.Parameters cameraParameters = getCameraParameters(camera);
        return cameraParameters != null && cameraParameters.getMaxNumDetectedFaces() > 0;
    }

    /**
     * Null when the camera is null or getParameters throws; every helper here treats null as a
     * reason to do nothing.
     */
    public static Camera.Parameters getCameraParameters(Camera camera) {
        Camera.Parameters parameters = null;
        if (camera != null) {
            try {
                parameters = camera.getParameters();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return parameters;
    }

    public static void applyExposureCompensation(Camera camera, int exposureCompensation) {
        if (camera != null) {
            Camera.Parameters cameraParameters = getCameraParameters(camera);
            if (cameraParameters != null) {
                cameraParameters.setExposureCompensation(exposureCompensation);
                applyParameters(camera, cameraParameters);
            }
        }
    }

    public static void applyColorEffect(Camera camera, String colorEffect) {
        if (camera != null) {
            Camera.Parameters cameraParameters = getCameraParameters(camera);
            if (cameraParameters != null) {
                // Scene mode is reset to auto before the effect is set, and applySceneMode does
                // the reverse. Choosing either one always puts the other back to its neutral
                // value.
                cameraParameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                cameraParameters.setColorEffect(colorEffect);
                applyParameters(camera, cameraParameters);
            }
        }
    }

    public static void applySceneMode(Camera camera, String sceneMode) {
        if (camera != null) {
            Camera.Parameters cameraParameters = getCameraParameters(camera);
            if (cameraParameters != null) {
                cameraParameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
                cameraParameters.setSceneMode(sceneMode);
                applyParameters(camera, cameraParameters);
            }
        }
    }

    /**
     * These getters return null both for a null camera and for unreadable parameters, so callers
     * cannot tell the two cases apart.
     */
    public static Camera.Size getPreviewSize(Camera camera) {
        if (camera != null) {
            Camera.Parameters cameraParameters = getCameraParameters(camera);
            if (cameraParameters != null) {
                return cameraParameters.getPreviewSize();
            }
        }
        return null;
    }

    public static String getColorEffect(Camera camera) {
        if (camera != null) {
            Camera.Parameters cameraParameters = getCameraParameters(camera);
            if (cameraParameters != null) {
                return cameraParameters.getColorEffect();
            }
        }
        return null;
    }

    public static String getSceneMode(Camera camera) {
        if (camera != null) {
            Camera.Parameters cameraParameters = getCameraParameters(camera);
            if (cameraParameters != null) {
                return cameraParameters.getSceneMode();
            }
        }
        return null;
    }

    public static List<String> getSupportedSceneModes(Camera camera) {
        if (camera != null) {
            Camera.Parameters cameraParameters = getCameraParameters(camera);
            if (cameraParameters != null) {
                return cameraParameters.getSupportedSceneModes();
            }
        }
        return null;
    }

    public static List<String> getSupportedColorEffects(Camera camera) {
        if (camera != null) {
            Camera.Parameters cameraParameters = getCameraParameters(camera);
            if (cameraParameters != null) {
                return cameraParameters.getSupportedColorEffects();
            }
        }
        return null;
    }
}
