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
    public static String formatSize(int[] previewFpsRange) {
        return previewFpsRange != null && previewFpsRange.length == 2 ? previewFpsRange[0] + " - " + previewFpsRange[1] : "";
    }

    public static Camera.Size findWidestSize(List<Camera.Size> sizes) {
        int i = 0;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width > i) {
                    i = size.width;
                }
            }
            for (Camera.Size size2 : sizes) {
                if (size2.width == i && size2.width / 16 == size2.height / 9) {
                    return size2;
                }
            }
        }
        return null;
    }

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
                minDiff = (double) Math.abs(size.height - h);
            }
        }
        if (optimalSize != null) {
            return optimalSize;
        }
        // No size matches the aspect ratio: take the one with the closest height
        minDiff = Double.MAX_VALUE;
        for (Camera.Size size2 : sizes) {
            if (((double) Math.abs(size2.height - h)) < minDiff) {
                optimalSize = size2;
                minDiff = (double) Math.abs(size2.height - h);
            }
        }
        return optimalSize;
    }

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
                    if (front && cameraInfo.facing == 1) {
                        Log.d("CAMERA", "front camera found");
                        cameraId = i;
                        break;
                    }
                    if (!front && cameraInfo.facing == 0) {
                        Log.d("CAMERA", "back camera found");
                        cameraId = i;
                        break;
                    }
                } catch (RuntimeException e) {
                    Log.d("CAMERA", "Fail to get camera info");
                    e.printStackTrace();
                    return null;
                }
            }
            if (cameraId > -1) {
                try {
                    camera = Camera.open(cameraId);
                    setCameraDisplayOrientation(activity, cameraId, camera);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    if (camera != null) {
                        camera.release();
                    }
                    return null;
                }
            }
        }
        return camera;
    }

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
        if (info.facing == 1) {
            degrees = (360 - ((degrees + info.orientation) % 360)) % 360;
        } else {
            degrees = ((info.orientation - degrees) + 360) % 360;
        }
        camera.setDisplayOrientation(degrees);
    }

    public static void applySettings(Activity activity, Camera camera, boolean front) {
        Iterator it;
        if (camera != null) {
            Camera.Parameters parameters = getCameraParameters(camera);
            if (parameters != null) {
                String antibanding;
                String focusMode;
                List supportedFocusModes;
                if (front) {
                    antibanding = CameraSettings.getInstance(activity).getFrontCameraAntibanding();
                } else {
                    antibanding = CameraSettings.getInstance(activity).getBackCameraAntibanding();
                }
                if (antibanding != null) {
                    parameters.setAntibanding(antibanding);
                }
                if (front) {
                    focusMode = CameraSettings.getInstance(activity).getFrontCameraFocusMode();
                } else {
                    focusMode = CameraSettings.getInstance(activity).getBackCameraFocusMode();
                }
                if (focusMode != null) {
                    parameters.setFocusMode(focusMode);
                } else {
                    supportedFocusModes = parameters.getSupportedFocusModes();
                    if (supportedFocusModes != null) {
                        it = supportedFocusModes.iterator();
                        while (it.hasNext()) {
                            focusMode = (String) it.next();
                            if (focusMode.equals("auto")) {
                                parameters.setFocusMode(focusMode);
                                break;
                            }
                        }
                    }
                }
                Camera.Size pictureSize;
                if (front) {
                    pictureSize = CameraSettings.getInstance(activity).getFrontCameraPictureSize();
                } else {
                    pictureSize = CameraSettings.getInstance(activity).getBackCameraPictureSize();
                }
                if (pictureSize != null) {
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                } else {
                    supportedFocusModes = parameters.getSupportedPictureSizes();
                    if (supportedFocusModes != null) {
                        Camera.Size findWidestSize = findWidestSize(supportedFocusModes);
                        if (findWidestSize != null) {
                            parameters.setPictureSize(findWidestSize.width, findWidestSize.height);
                        }
                    }
                }
                if (front) {
                    pictureSize = CameraSettings.getInstance(activity).getFrontCameraPreviewSize();
                } else {
                    pictureSize = CameraSettings.getInstance(activity).getBackCameraPreviewSize();
                }
                if (pictureSize != null) {
                    parameters.setPreviewSize(pictureSize.width, pictureSize.height);
                } else {
                    Camera.Size optimalPreviewSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), DimenUtils.getScreenWidth(activity), DimenUtils.getScreenHeight(activity));
                    if (optimalPreviewSize != null) {
                        parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
                    }
                }
                if (front) {
                    focusMode = CameraSettings.getInstance(activity).getFrontCameraWhiteBalance();
                } else {
                    focusMode = CameraSettings.getInstance(activity).getBackCameraWhiteBalance();
                }
                if (focusMode != null) {
                    parameters.setWhiteBalance(focusMode);
                }
                if (front) {
                    focusMode = CameraSettings.getInstance(activity).getFrontCameraSceneMode();
                } else {
                    focusMode = CameraSettings.getInstance(activity).getBackCameraSceneMode();
                }
                if (focusMode != null) {
                    parameters.setSceneMode(focusMode);
                } else {
                    supportedFocusModes = parameters.getSupportedSceneModes();
                    if (supportedFocusModes != null) {
                        it = supportedFocusModes.iterator();
                        while (it.hasNext()) {
                            focusMode = (String) it.next();
                            if (focusMode.equals("auto")) {
                                parameters.setSceneMode(focusMode);
                                break;
                            }
                        }
                    }
                }
                if (front) {
                    focusMode = CameraSettings.getInstance(activity).getFrontCameraColorEffect();
                } else {
                    focusMode = CameraSettings.getInstance(activity).getBackCameraColorEffect();
                }
                if (focusMode != null) {
                    parameters.setColorEffect(focusMode);
                } else {
                    supportedFocusModes = parameters.getSupportedColorEffects();
                    if (supportedFocusModes != null) {
                        it = supportedFocusModes.iterator();
                        while (it.hasNext()) {
                            focusMode = (String) it.next();
                            if (focusMode.equals("none")) {
                                parameters.setColorEffect(focusMode);
                                break;
                            }
                        }
                    }
                }
                int i;
                if (front) {
                    i = CameraSettings.getInstance(activity).getFrontCameraExposure();
                } else {
                    i = CameraSettings.getInstance(activity).getBackCameraExposure();
                }
                // -999 means no stored exposure: step up to half of the maximum compensation
                if (i == -999) {
                    float maxExposureCompensation = (float) parameters.getMaxExposureCompensation();
                    float exposureCompensation = (float) parameters.getExposureCompensation();
                    if (maxExposureCompensation > 0.0f) {
                        while (exposureCompensation < maxExposureCompensation / 2.0f) {
                            exposureCompensation += parameters.getExposureCompensationStep();
                        }
                        parameters.setExposureCompensation((int) exposureCompensation);
                    }
                } else {
                    parameters.setExposureCompensation(i);
                }
                if (parameters.isVideoStabilizationSupported()) {
                    parameters.setVideoStabilization(true);
                }
                if (front) {
                    focusMode = CameraSettings.getInstance(activity).getFrontCameraFlash();
                } else {
                    focusMode = CameraSettings.getInstance(activity).getBackCameraFlash();
                }
                if (focusMode != null) {
                    parameters.setFlashMode(focusMode);
                }
                int frontCameraPreviewFpsMin;
                int frontCameraPreviewFpsMax;
                if (front) {
                    frontCameraPreviewFpsMin = CameraSettings.getInstance(activity).getFrontCameraPreviewFpsMin();
                    frontCameraPreviewFpsMax = CameraSettings.getInstance(activity).getFrontCameraPreviewFpsMax();
                } else {
                    frontCameraPreviewFpsMin = CameraSettings.getInstance(activity).getBackCameraPreviewFpsMin();
                    frontCameraPreviewFpsMax = CameraSettings.getInstance(activity).getBackCameraPreviewFpsMax();
                }
                if (frontCameraPreviewFpsMin != -1 && frontCameraPreviewFpsMax != -1) {
                    parameters.setPreviewFpsRange(frontCameraPreviewFpsMin, frontCameraPreviewFpsMax);
                }
                applyParameters(camera, parameters);
            }
        }
    }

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

    public static boolean supportsFaceDetection(Camera camera) {
        Camera.Parameters cameraParameters = getCameraParameters(camera);
        return cameraParameters != null && cameraParameters.getMaxNumDetectedFaces() > 0;
    }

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
                cameraParameters.setSceneMode("auto");
                cameraParameters.setColorEffect(colorEffect);
                applyParameters(camera, cameraParameters);
            }
        }
    }

    public static void applySceneMode(Camera camera, String sceneMode) {
        if (camera != null) {
            Camera.Parameters cameraParameters = getCameraParameters(camera);
            if (cameraParameters != null) {
                cameraParameters.setColorEffect("none");
                cameraParameters.setSceneMode(sceneMode);
                applyParameters(camera, cameraParameters);
            }
        }
    }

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
