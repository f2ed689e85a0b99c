/*
 * Records camera video with audio to a new file through one held MediaRecorder and reports
 * problems as text to a Reporter. start builds a recorder through createRecorder when none is
 * held, then prepares and starts it. stop ends recording, and release frees the recorder and
 * forgets the file, so the next start builds a fresh recorder and file. The Reporter is fixed by
 * the first getInstance call and also receives the recorder's error events.
 */
package dream.villa.flash.camera.overlay;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;

import dream.villa.flash.camera.util.CameraUtils;
import dream.villa.flash.camera.util.FileUtils;

import java.io.File;
import java.util.List;

public class VideoRecorder implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    private static VideoRecorder instance;

    private MediaRecorder recorder;

    /**
     * Later getInstance calls do not replace this listener.
     */
    private Reporter listener;

    private File outputFile;

    private boolean recording;

    private VideoRecorder(Reporter listener) {
        this.listener = listener;
    }

    public static synchronized VideoRecorder getInstance(Reporter listener) {
        if (instance == null) {
            instance = new VideoRecorder(listener);
        }
        return instance;
    }

    private MediaRecorder createRecorder(Context context, Camera camera, boolean reverse) {
        MediaRecorder result = null;
        // Each new recorder gets a fresh file; if none can be made this returns null, and start
        // then sends a second report.
        outputFile = FileUtils.newVideoFile(context);
        if (outputFile == null) {
            listener.report("failed to create file");
        } else if (camera != null) {
            Camera.Parameters parameters = null;
            try {
                parameters = camera.getParameters();
            } catch (RuntimeException e) {
                Log.d("ERROR", "getParameters failed (empty parameters");
            }
            Camera.Size applicableSize = null;
            if (parameters != null) {
                List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
                if (videoSizes != null) {
                    // The widest supported video size is also set as the preview size, so preview
                    // and recording match.
                    applicableSize = CameraUtils.findWidestSize(videoSizes);
                    CameraUtils.setPreviewSize(camera, applicableSize);
                }
            }
            try {
                // The camera must be unlocked before MediaRecorder can take it; a failure is only
                // printed and setup continues.
                camera.unlock();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            result = new MediaRecorder();
            result.setCamera(camera);
            // MediaRecorder needs sources before the output format, and the format before file,
            // size and encoders, so this order must stay.
            result.setAudioSource(MediaRecorder.AudioSource.MIC);
            result.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            result.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            result.setOutputFile(outputFile.getAbsolutePath());
            if (applicableSize != null) {
                result.setVideoSize(applicableSize.width, applicableSize.height);
            } else if (parameters != null) {
                Camera.Size size = CameraUtils.getPreviewSize(camera);
                if (size != null) {
                    result.setVideoSize(size.width, size.height);
                }
            }
            result.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            result.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
            // Playback is rotated 270 degrees when reverse is set, 90 otherwise.
            result.setOrientationHint(reverse ? 270 : 90);
            result.setOnErrorListener(this);
            result.setOnInfoListener(this);
        }
        return result;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void start(Context context, Camera camera, boolean reverse) {
        if (recorder == null) {
            recorder = createRecorder(context, camera, reverse);
        }
        if (recorder != null) {
            boolean prepared = true;
            try {
                recorder.prepare();
            } catch (Exception e) {
                listener.report("Failed to prepare media recorder");
                prepared = false;
            }

            if (prepared) {
                try {
                    recorder.start();
                    recording = true;
                } catch (Exception e) {
                    listener.report("Failed to start media recorder");
                }
            }
        } else {
            listener.report("Failed to create media recorder");
        }
    }

    public void stop() {
        if (recorder != null && recording) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                // MediaRecorder.stop throws when no valid data was recorded, so the unusable file
                // is deleted.
                outputFile.delete();
            }
            recording = false;
        }
    }

    public void release() {
        if (recorder != null) {
            // reset then release frees the recorder; clearing both fields makes getOutputFile
            // return null until the next start.
            recorder.reset();
            recorder.release();
            recorder = null;
            outputFile = null;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (listener != null) {
            listener.report("Media Recorder Error " + what + " " + extra);
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Info events are only logged and never reach the Reporter.
        Log.d("Media Recorder Info", "info " + what + " " + extra);

    }

    public interface Reporter {

        void report(String log);
    }
}
